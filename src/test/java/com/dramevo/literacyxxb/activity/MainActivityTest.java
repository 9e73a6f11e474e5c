/*
 * Robolectric tests of the launch screen, each starting it through the Host helpers and following
 * it into the screens it opens. setUp resets the static H5 addresses in Constants and rewrites the
 * stub server's mini_param dictionary row, so a test can tell whether the app adopted the server
 * value. The tests then trace four paths: the first-run consent dialog, the countdown or skip
 * button leading to login or home, the back button stopping the countdown, and the login button
 * sending an auth request to the WeChat client. State is shared through static fields (Constants,
 * App.aiengine), the app's preferences and the server store, so each test resets what it reads.
 */
package com.dramevo.literacyxxb.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dramevo.literacyxxb.Host;
import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.app.App;
import com.dramevo.literacyxxb.webview.BaseWebview;
import com.dramevo.literacyxxb.webview.NoteWebview;
import com.galnovel.mylibrary.common.Constants;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The stub backend; its store holds the rows the app reads and writes, so tests both seed and
     * inspect data through it.
     */
    private StubServer server;
    private App app;
    private PreferencesHelper helper;

    @Before
    public void setUp() {
        server = Host.server();
        app = (App) RuntimeEnvironment.getApplication();
        helper = new PreferencesHelper(app);
        // 安装包里的 H5 地址（别的测试可能已换成服务器下发的）
        Constants.H5_URL2 = "http://localhost:8360/h5/";
        Constants.H5_URL = Constants.H5_URL2 + "?systemsType=ANDROID";
        // 服务器下发一个新的 H5 地址，才能看出它确实来自 open/dict
        JsonObject dict = server.store().find("dicts", "typeCode", "mini_param");
        // dictValue is a JSON document held as a string. The first test checks two of its values:
        // h5Url (ending in /h5/v2/) and androidUpdateVersion 11, read back through getSaveVersion.
        dict.addProperty("dictValue", "{\"h5Url\":\"http://localhost:8360/h5/v2/\",\"androidUpdateVersion\":11,"
                + "\"androidUpdateUrl\":\"http://localhost:8360/h5/app.apk\",\"androidUpdateContent\":\"新版本\"}");
    }

    @Test
    public void splashShowsVersionTakesH5BaseAndAgreeOpensBaseWebview() {
        Activity splash = Host.launch(Host.launcherIntent());
        assertEquals(MainActivity.class, splash.getClass());
        assertEquals("V1.0.10", ((TextView) splash.findViewById(R.id.tv_version)).getText().toString());

        // Polls until the dictionary request has replaced H5_URL2; the label names the request in
        // the failure message.
        Host.waitUntil("open/dict", () -> Constants.H5_URL2.endsWith("/h5/v2/"));
        // H5_URL is rebuilt from the new base plus the same query suffix that setUp appends to the
        // packaged base.
        assertEquals("http://localhost:8360/h5/v2/?systemsType=ANDROID", Constants.H5_URL);
        assertEquals(11, new PreferencesHelper(splash).getSaveVersion());

        // With no stored agreement, the consent dialog is the first dialog shown.
        Dialog consent = Host.dialogs().get(0);
        consent.findViewById(R.id.tv_agree).performClick();

        // nextStarted hands back the next intent the splash started, or null when it started
        // nothing more.
        Intent next = Host.nextStarted(splash);
        assertEquals(BaseWebview.class.getName(), next.getComponent().getClassName());
        assertEquals("app", next.getStringExtra("type"));
        assertTrue(splash.isFinishing());
        BaseWebview main = Host.launch(next);
        // mAgentWeb is static, so it holds the web view of the BaseWebview launched just before.
        WebView webView = BaseWebview.mAgentWeb.getWebCreator().getWebView();
        assertEquals(Constants.H5_URL, shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("javaInterface") != null);
    }

    @Test
    public void consentLinksOpenThePoliciesAndCancelClosesTheApp() {
        Activity splash = Host.launch(Host.launcherIntent());
        Dialog consent = Host.dialogs().get(0);
        TextView text = consent.findViewById(R.id.tv_1);
        Spanned spanned = (Spanned) text.getText();
        // The spans come back in text order, matching the order of the pages table: the privacy
        // link first, the agreement second.
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        String[][] pages = {{"《隐私政策》", "pages/policy/index"}, {"《用户协议》", "pages/policy/agreement"}};
        assertEquals(2, links.length);
        for (int i = 0; i < links.length; i++) {
            assertEquals(pages[i][0], spanned.subSequence(spanned.getSpanStart(links[i]), spanned.getSpanEnd(links[i])).toString());
            // Each link opens NoteWebview with the relative page path as its url extra; the splash
            // stays open, so the loop can click both links.
            links[i].onClick(text);
            Intent page = Host.nextStarted(splash);
            assertEquals(NoteWebview.class.getName(), page.getComponent().getClassName());
            assertEquals(pages[i][1], page.getStringExtra("url"));
        }
        consent.findViewById(R.id.tv_cancel).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(consent.isShowing());
        // Cancel must not start anything after finishing the splash.
        assertNull(Host.nextStarted(splash));
    }

    @Test
    public void agreeingIsRememberedAndWithoutATokenTheCountdownOpensLogin() {
        Activity first = Host.launch(Host.launcherIntent());
        Host.dialogs().get(0).findViewById(R.id.tv_agree).performClick();
        assertEquals(BaseWebview.class.getName(), Host.nextStarted(first).getComponent().getClassName());

        // The second launch must read the agreement stored by the first, so no dialog appears and
        // the guide image shows instead.
        Activity later = Host.launch(Host.launcherIntent());
        assertTrue(Host.dialogs().isEmpty());
        assertEquals(View.VISIBLE, later.findViewById(R.id.iv_guide).getVisibility());
        // Worked timing: 2.5 s in, the label reads 1s and nothing has started; one more second
        // starts LoadingActivity, because no token is stored.
        Host.settle(Duration.ofMillis(2500));
        assertEquals("1s 跳过", ((TextView) later.findViewById(R.id.tv_next)).getText().toString());
        assertNull(Host.nextStarted(later));
        Host.settle(Duration.ofSeconds(1));
        assertEquals(LoadingActivity.class.getName(), Host.nextStarted(later).getComponent().getClassName());
        assertTrue(later.isFinishing());
    }

    @Test
    public void backDuringTheCountdownClosesTheSplashAndOpensNothingLater() {
        // Writes the flag that agreeing stores, so the splash skips the dialog and starts counting
        // at once.
        helper.saveBoolean("first_pref", "isFirstIn", false);
        // A controller rather than Host.launch, so the test can drive the splash through destroy
        // itself.
        ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class, Host.launcherIntent()).setup();
        Host.settle(Duration.ofSeconds(1));
        splash.get().onBackPressed();
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();
        // Three seconds is longer than what is left of the countdown, so a timer surviving the
        // destroyed splash would have started a screen by now.
        Host.settle(Duration.ofSeconds(3));
        assertNull(Host.nextStarted(splash.get()));
    }

    @Test
    public void withATokenSkipAndTheCountdownBothStartTheSdksAndOpenHome() {
        helper.saveBoolean("first_pref", "isFirstIn", false);
        // 之前登录过；saveToken 本身会启动三方 SDK，所以直接写偏好
        helper.saveString("TOKEN", "TOKEN", "test-token-1");
        // Cleared so the wait below proves the engine was created again during this launch.
        App.aiengine = null;
        Activity splash = Host.launch(Host.launcherIntent());
        // The skip button bypasses the countdown but must still start the SDKs.
        splash.findViewById(R.id.tv_next).performClick();
        assertHome(Host.nextStarted(splash));
        assertTrue(app.isInitSDK);
        Host.waitUntil("the push id on the server", () -> !server.store().registrations().isEmpty());
        Host.waitUntil("the speech engine", () -> App.aiengine != null);
        // Running past the countdown checks that the timer, after a skip, does not start the home
        // screen a second time.
        Host.settle(Duration.ofMillis(3500));
        assertNull(Host.nextStarted(splash));

        // 倒计时走完也一样（像新启动的进程那样，SDK 还没初始化）
        app.isInitSDK = false;
        Activity again = Host.launch(Host.launcherIntent());
        Host.settle(Duration.ofMillis(3500));
        assertHome(Host.nextStarted(again));
        assertTrue(app.isInitSDK);
    }

    @Test
    public void loginSavesTheTypeAndSendsWeChatsAuthRequest() {
        // Runs the SDK setup the app performs after consent, before the login screen exists.
        app.initSdk();
        LoadingActivity login = Host.launch(new Intent(app, LoadingActivity.class));
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registers a package with the WeChat client's name; the started auth intent is then
        // expected to target that package.
        shadowOf(app.getPackageManager()).installPackage(weChat);
        login.findViewById(R.id.tv_wx_login).performClick();
        assertEquals("login", helper.getType());
        Intent toWeChat = Host.nextStarted(login);
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        SendAuth.Req req = new SendAuth.Req();
        // Rebuilds the auth request from the extras the SDK packed into the intent.
        req.fromBundle(toWeChat.getExtras());
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("literacyxxb_login", req.state);
    }

    /**
     * Home is BaseWebview opened with type app, on the skip path and on the countdown path alike.
     */
    private static void assertHome(Intent next) {
        assertEquals(BaseWebview.class.getName(), next.getComponent().getClassName());
        assertEquals("app", next.getStringExtra("type"));
    }
}
