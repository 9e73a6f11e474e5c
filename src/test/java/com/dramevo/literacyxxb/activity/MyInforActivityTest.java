/*
 * Robolectric tests of the baby-profile screen in its two modes: change, opened through the H5
 * bridge's goBabyinfo(), and register, opened directly with a code extra. Each test edits fields,
 * taps save, and then reads the stub server's user row to see what the PUT wrote. The row for the
 * test token is fetched once in setUp, and the save assertions expect the store to update that
 * same object. Helpers type into fields, read labels, and detect an avatar download by matching
 * the stored file's bytes against Glide's disk cache.
 */
package com.dramevo.literacyxxb.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dramevo.literacyxxb.Host;
import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.app.App;
import com.dramevo.literacyxxb.webview.BaseWebview;
import com.dramevo.literacyxxb.webview.JavaScriptMethod;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyInforActivityTest {

    private StubServer server;
    /**
     * The server's user row for test-token-1. Assertions read it again after a save, relying on
     * the store updating this object in place.
     */
    private JsonObject me;

    @Before
    public void setUp() {
        server = Host.server();
        me = server.store().userByToken("test-token-1");
        // Glide 是单例：每个测试重建，磁盘缓存落在本测试的 cache 目录
        Glide.tearDown();
        // 同意隐私政策后 App 初始化 SDK（七牛上传要用），登录后存 token
        App.getInstance().initSdk();
        // The token is saved after initSdk, in the order the app uses after login.
        new PreferencesHelper(RuntimeEnvironment.getApplication()).saveToken("test-token-1");
    }

    /** The profile screen as the H5 page opens it: the bridge's goBabyinfo(). */
    private MyInforActivity openFromBridge() {
        // The profile screen is reached the way the H5 page reaches it: a home BaseWebview, its
        // javaInterface, then the intent it starts.
        Intent main = new Intent(RuntimeEnvironment.getApplication(), BaseWebview.class).putExtra("type", "app");
        BaseWebview page = Host.launch(main);
        WebView webView = BaseWebview.mAgentWeb.getWebCreator().getWebView();
        ((JavaScriptMethod) shadowOf(webView).getJavascriptInterface("javaInterface")).goBabyinfo();
        Intent next = Host.nextStarted(page);
        assertEquals("change", next.getStringExtra("type"));
        MyInforActivity activity = Host.launch(next);
        // The name field showing the stored name is the sign that the profile request has
        // answered.
        Host.waitUntil("member/user/me", () -> text(activity, R.id.et_name).equals("小明"));
        return activity;
    }

    @Test
    public void loadsProfileAndSavesNameSexBirthdayAndNewAvatar() throws Exception {
        MyInforActivity activity = openFromBridge();
        // The expected birthday formats the server's millisecond value in the default time zone,
        // as a yyyy-MM-dd string.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(me.get("birthday").getAsLong()));
        assertEquals(day, text(activity, R.id.et_birthday));
        assertEquals("13800000001", text(activity, R.id.tv_phone));
        Host.waitUntil("avatar from QI_NIU", () -> glideFetched(activity, "headImage/xiaoming.png"));

        // setText returns rl_gril, and clicking it selects the sex later saved as female.
        setText(activity, R.id.et_name, "小明明", R.id.rl_gril).performClick();
        activity.findViewById(R.id.ll_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDatePickerDialog.getLatestDialog();
        // Months are zero-based in updateDate, so 5 gives June and the field shows 2016-06-01.
        picker.updateDate(2016, 5, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the callbacks the positive button posted to the main looper before the field is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2016-06-01", text(activity, R.id.et_birthday));

        activity.findViewById(R.id.iv_my).performClick();
        // The avatar tap starts a picker for a result; the test answers it by hand below.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File image = new File(activity.getCacheDir(), "new-avatar.png");
        // An 8x8 PNG written to the cache dir serves as the image the user picked.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Row count before the upload, so the new file row is the one at index files.
        int files = server.store().rows("files").size();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        Host.waitUntil("upload", () -> server.store().rows("files").size() == files + 1);
        String key = server.store().rows("files").get(files).get("key").getAsString();
        // The avatar counts as shown once the uploaded bytes appear in Glide's cache.
        Host.waitUntil("new avatar from QI_NIU", () -> glideFetched(activity, key));

        activity.findViewById(R.id.rl_save).performClick();
        // Save finishes the screen only after the PUT answers, so isFinishing marks the request as
        // done.
        Host.waitUntil("PUT member/user/me", activity::isFinishing);
        assertEquals("小明明", me.get("babyName").getAsString());
        assertEquals("female", me.get("babySex").getAsString());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2016-06-01").getTime(), me.get("birthday").getAsLong());
        assertEquals(key, me.get("photo").getAsString());
        // The phone was not edited, so the saved phone keeps its old value.
        assertEquals("13800000001", me.get("mobilePhone").getAsString());
    }

    @Test
    public void changesPhoneWithTheCodeTheServerSent() {
        MyInforActivity activity = openFromBridge();
        // rl_amend reveals the phone and code row.
        activity.findViewById(R.id.rl_amend).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rll_phone_yzm).getVisibility());
        TextView getCode = setText(activity, R.id.et_phone, "13812345678", R.id.tv_get_sms);
        getCode.performClick();
        // After a send, the button shows a 60 s countdown and is disabled.
        Host.waitUntil("open/sms/send", () -> getCode.getText().toString().equals("60s后重新获取"));
        assertFalse(getCode.isEnabled());
        JsonObject sms = server.store().find("smsCodes", "mobile", "13812345678");
        assertEquals("updateMobile", sms.get("type").getAsString());
        // Idling 61 s, past the 60 s countdown, restores the label and re-enables the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取验证码", getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        setText(activity, R.id.et_yzm, sms.get("code").getAsString(), R.id.rl_save).performClick();
        Host.waitUntil("PUT member/user/me", activity::isFinishing);
        assertEquals("13812345678", me.get("mobilePhone").getAsString());
        assertEquals("小明", me.get("babyName").getAsString());
    }

    @Test
    public void registerAsksForEachFieldThenSavesWithThePhone() {
        // A user row carrying only a token and type; the register flow fills in the rest.
        JsonObject fresh = new JsonObject();
        fresh.addProperty("token", "new-token");
        fresh.addProperty("userType", "student");
        server.store().insert("users", fresh);
        new PreferencesHelper(RuntimeEnvironment.getApplication()).saveToken("new-token");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyInforActivity.class)
                .putExtra("type", "register").putExtra("code", "wx-code");
        MyInforActivity activity = Host.launch(intent);
        // Register mode hides the rll_phone row, but the phone and code fields are still used
        // below.
        assertEquals(View.GONE, activity.findViewById(R.id.rll_phone).getVisibility());
        View save = setText(activity, R.id.et_name, "小新", R.id.rl_save);
        // Save checks one missing field per tap, in this order: birthday, sex, phone, code. Each
        // step fills the last reported field and taps again.
        save.performClick();
        assertEquals("请选择宝宝出生日期", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.ll_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDatePickerDialog.getLatestDialog();
        // The picker bounds are fixed values the register screen sets.
        assertEquals(946656000000L, picker.getDatePicker().getMinDate());
        assertEquals(1609344000000L, picker.getDatePicker().getMaxDate());
        // Zero-based month 2 is March.
        picker.updateDate(2018, 2, 8);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        save.performClick();
        assertEquals("请选择宝宝性别", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.rl_boy).performClick();
        save.performClick();
        assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
        // A valid number starts a code request, yet save still refuses until a code is typed.
        setText(activity, R.id.et_phone, "13812345678", R.id.tv_get_sms).performClick();
        save.performClick();
        assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());

        // Waits for exactly one code row before reading it.
        Host.waitUntil("open/sms/send", () -> server.store().count("smsCodes", "mobile", "13812345678") == 1);
        String code = server.store().find("smsCodes", "mobile", "13812345678").get("code").getAsString();
        setText(activity, R.id.et_yzm, code, R.id.rl_save).performClick();
        Host.waitUntil("PUT member/user/me", activity::isFinishing);
        assertEquals("小新", fresh.get("babyName").getAsString());
        assertEquals("male", fresh.get("babySex").getAsString());
        assertEquals("13812345678", fresh.get("mobilePhone").getAsString());
    }

    @Test
    public void formAndServerChecksKeepTheFormOpen() {
        MyInforActivity activity = openFromBridge();
        // An empty name is refused before anything else is checked.
        setText(activity, R.id.et_name, "", R.id.rl_save).performClick();
        assertEquals("请填写宝宝信息", ShadowToast.getTextOfLatestToast());
        setText(activity, R.id.et_name, "小明明", R.id.rl_amend).performClick();

        // Ten digits fail the local format check, so no request is made.
        setText(activity, R.id.et_phone, "1381234567", R.id.tv_get_sms).performClick();
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        // 别人已经绑定的号码：status 不通过，不发短信
        setText(activity, R.id.et_phone, "13800000002", R.id.tv_get_sms).performClick();
        Host.waitUntil("status refused", () -> "该手机号已绑定其他账号".equals(ShadowToast.getTextOfLatestToast()));
        // No code row means the status check refused before any send.
        assertEquals(0, server.store().rows("smsCodes").size());

        setText(activity, R.id.et_phone, "13812345678", R.id.tv_get_sms).performClick();
        Host.waitUntil("open/sms/send", () -> server.store().rows("smsCodes").size() == 1);
        int code = server.store().rows("smsCodes").get(0).get("code").getAsInt();
        // Worked example: code 123456 yields "123457" and 999999 wraps to "000000", so the typed
        // code always differs from the real one.
        setText(activity, R.id.et_yzm, String.format("%06d", (code + 1) % 1_000_000), R.id.rl_save).performClick();
        Host.waitUntil("wrong code refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code keeps the form open and leaves the server row untouched, including the
        // name edited above.
        assertFalse(activity.isFinishing());
        assertEquals("小明", me.get("babyName").getAsString());
        assertEquals("13800000001", me.get("mobilePhone").getAsString());
    }

    /** Types text into the field and answers the view to tap next. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T setText(Activity activity, int field, String text, int next) {
        ((EditText) activity.findViewById(field)).setText(text);
        // The cast is unchecked, so a mismatched target type fails with ClassCastException at the
        // caller's assignment.
        return (T) activity.findViewById(next);
    }

    /** Whether Glide has fetched the stored file: its disk cache keeps each image it loaded. */
    private boolean glideFetched(Activity activity, String key) {
        // listFiles returns null while the cache directory does not exist yet, for example before
        // the first load.
        File[] cached = new File(activity.getCacheDir(), "image_manager_disk_cache").listFiles();
        for (File file : cached == null ? new File[0] : cached) {
            try {
                // Matching the whole byte content ties a cache entry to this stored file, whatever
                // name Glide gave it.
                if (Arrays.equals(server.store().file(key), Files.readAllBytes(file.toPath()))) {
                    return true;
                }
            } catch (NoSuchFileException e) {
                // Glide renamed its temporary file since the listing: the next look sees the new name
            } catch (IOException e) {
                // Any other read failure fails the test instead of counting as not fetched.
                throw new AssertionError(e);
            }
        }
        return false;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
