/*
 * Opens PublicWebview the way a reading screen does and drives its "android" page interface
 * against the stub server. It covers loading a relative page, a timed logout call, going back,
 * camera OCR behind a runtime permission, and file and video uploads that answer the page through
 * JavaScript. Uploads run off the main thread but report through it, so calls() runs the main
 * looper one task at a time and records each new script evaluated in the WebView. lastCall and
 * args then pull the JSON argument out of the last script. Camera pictures are drawn with AWT by
 * photograph(), and uploaded bytes are read back from the QI_NIU URL with get().
 */
package com.dramevo.literacyxxb.webview;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.dramevo.literacyxxb.Host;
import com.dramevo.literacyxxb.app.App;
import com.galnovel.mylibrary.common.Constants;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PublicWebviewTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = Host.server();
        app = RuntimeEnvironment.getApplication();
        // Static, so it is set before every launch.
        Constants.H5_URL2 = "http://localhost:8360/h5/";
        // 七牛和百度 OCR 在 initSdk 里初始化（MainActivity 启动时调用）
        ((App) app).initSdk();
    }

    /** PublicWebview as ReadMessageActivity opens it, e.g. the correction feedback page. */
    private PublicWebview open(String type) {
        Intent intent = new Intent(app, PublicWebview.class);
        // A path relative to H5_URL2.
        intent.putExtra("url", "pages/my/feedback?type=correction&orderEntry=LEARN_WORD&readDataType=book&readDataId=501");
        // The type extra chooses the extra behaviour tested below, such as "loginout".
        intent.putExtra("type", type);
        return Host.launch(intent);
    }

    private static WebView webView() {
        // Read fresh from the static field on each call.
        return PublicWebview.mAgentWeb.getWebCreator().getWebView();
    }

    private static PublicWebview.WebAppInterface android() {
        // The interface registered under "android", alongside JavaScriptMethod under
        // "javaInterface".
        return (PublicWebview.WebAppInterface) shadowOf(webView()).getJavascriptInterface("android");
    }

    @Test
    public void loadsItsPageLogsOutAfterTwoSecondsAndGoesBack() {
        PublicWebview page = open("loginout");
        // The relative path is loaded under H5_URL2.
        assertEquals(Constants.H5_URL2 + "pages/my/feedback?type=correction&orderEntry=LEARN_WORD&readDataType=book&readDataId=501",
                shadowOf(webView()).getLastLoadedUrl());
        assertTrue(shadowOf(webView()).getJavascriptInterface("javaInterface") instanceof JavaScriptMethod);

        Host.settle(Duration.ofMillis(1800));
        // At 1.8 s the page has not been told anything yet.
        assertNull(shadowOf(webView()).getLastEvaluatedJavascript());
        Host.settle(Duration.ofMillis(300));
        // By 2.1 s, the "loginout" type has called appLogOutByNot on the page.
        assertEquals("appLogOutByNot()", shadowOf(webView()).getLastEvaluatedJavascript());

        android().goBack();
        // goBack finishes this screen.
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPageWithoutTypeOpensAndKeepsItsOwnWebViewAfterAnotherPageClosedOnTop() {
        String url = Constants.H5_URL2 + "pages/my/assess?isFromApp=1";
        // No type extra here.
        PublicWebview first = Host.launch(new Intent(app, PublicWebview.class).putExtra("url", "pages/my/assess?isFromApp=1"));
        // Taken now, before another PublicWebview is created.
        WebView web = webView();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // 上面再开一页，关掉它回到第一页
        Robolectric.buildActivity(PublicWebview.class, new Intent(app, PublicWebview.class)
                .putExtra("url", "pages/my/feedback").putExtra("type", "other")).setup().pause().stop().destroy();
        // Two entries in the first page's history, so a back press can go back.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).pushEntryToHistory(url + "&next=1");
        first.onBackPressed();
        // After the screen on top is destroyed, back still reaches the first page's WebView and
        // goes back instead of finishing.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(first.isFinishing());
    }

    @Test
    public void ocrAsksForTheCameraThenTakesAPictureAndSendsTheRecognisedText() throws Exception {
        PublicWebview page = open("other");
        ShadowActivity shadow = shadowOf(page);

        android().generalBasicOCR();
        // Without the camera permission, the call requests only CAMERA, with request code 2.
        assertEquals(2, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadow.getLastRequestedPermission().requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        // The permission Intent is the only screen started; the camera is not opened yet.
        assertNull(shadow.getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // With the permission granted, the same call opens the OCR camera for result 106.
        android().generalBasicOCR();
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(106, camera.requestCode);
        // The camera is told where to write its picture.
        File picture = new File(camera.intent.getStringExtra(CameraActivity.KEY_OUTPUT_FILE_PATH));

        // 宿主当相机：在 outputFilePath 拍下两行字，带 RESULT_OK 返回
        photograph(picture, "小猫钓鱼", "天上白云");
        // No data Intent is returned; the result code alone says the picture is at that path.
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);

        // 识别（tesseract）逐行答出文字，页面拿到连在一起的文本
        Host.waitUntil("generalOCR", () -> shadowOf(webView()).getLastEvaluatedJavascript() != null);
        // The page gets both lines joined with no separator.
        assertEquals("generalOCR('小猫钓鱼天上白云')", shadowOf(webView()).getLastEvaluatedJavascript());
        // The raw recognition result is logged under "result", and its words_result_num counts the
        // two lines.
        String result = ShadowLog.getLogsForTag("result").get(0).msg;
        assertEquals(result, 2, JsonParser.parseString(result).getAsJsonObject().get("words_result_num").getAsInt());
    }

    /** A JPEG of black lines of text on white, in Debian's WenQuanYi Micro Hei. */
    private static void photograph(File file, String... lines) throws Exception {
        System.setProperty("java.awt.headless", "true");
        // 80 pixels per line plus 40, so two lines give a 400 x 200 image.
        BufferedImage image = new BufferedImage(400, 80 * lines.length + 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        // A CJK TrueType font loaded from the system font path, at 48 points.
        g.setFont(Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/wqy/wqy-microhei.ttc")).deriveFont(48f));
        for (int i = 0; i < lines.length; i++) {
            // Baselines at 70, 150 and so on leave room above each 48-point line.
            g.drawString(lines[i], 20, 80 * i + 70);
        }
        g.dispose();
        // Written as JPEG at the path the camera was given.
        assertTrue(ImageIO.write(image, "jpg", file));
    }

    @Test
    public void getQikeyUploadsThePickedFileAndServesItBackUnderQiniu() throws Exception {
        PublicWebview page = open("other");
        // getQikey opens a picker for any file type.
        android().getQikey();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("*/*", pick.intent.getType());

        byte[] bytes = "一张作业的照片".getBytes("UTF-8");
        File file = write(new File(app.getFilesDir(), "homework.txt"), bytes);
        // The file comes back as a file Uri.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        // Runs the main looper until the page gets getQiniukey, then takes its JSON.
        JsonObject answer = lastCall("getQiniukey");
        assertTrue(answer.get("success").getAsBoolean());
        String key = answer.get("key").getAsString();
        // Uploaded files get a key under "headImage/".
        assertTrue(key, key.startsWith("headImage/"));
        // The bytes served back under the key are the picked file's bytes.
        assertArrayEquals(bytes, get(Constants.QI_NIU + key));
    }

    @Test
    public void anExpiredUploadTokenTellsThePageTheUploadFailed() throws Exception {
        // The row count before the test, to show later that no file was added.
        int files = server.store().rows("files").size();
        PublicWebview page = open("other");
        android().getQikey();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        File file = write(new File(app.getFilesDir(), "late.txt"), "late".getBytes("UTF-8"));
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        // 凭证已发出、还没用上时过期（主线程暂停着，上传要等它拿到凭证）
        long end = System.currentTimeMillis() + 10_000;
        // Polls the store from the test thread for up to 10 s.
        while (server.store().rows("uploadTokens").isEmpty()) {
            assertTrue("no upload token", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        // A deadline of 0 makes the token already expired.
        server.store().rows("uploadTokens").get(0).addProperty("deadline", 0);

        // The main looper runs only from here, so the upload uses the expired token.
        JsonObject answer = lastCall("getQiniukey");
        assertFalse(answer.get("success").getAsBoolean());
        // The page is told it failed, with an empty key, and the store keeps its file count.
        assertEquals("", answer.get("key").getAsString());
        assertEquals(files, server.store().rows("files").size());
    }

    @Test
    public void getQikeyvideoUploadsAPickedVideoWithProgressAndItsLength() throws Exception {
        PublicWebview page = open("other");
        android().getQikeyvideo();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("video/*", pick.intent.getType());
        // Videos are picked with request code 2.
        assertEquals(2, pick.requestCode);

        // 相册给的是 content Uri：内容和时长由宿主提供
        byte[] video = new byte[64 * 1024];
        for (int i = 0; i < video.length; i++) {
            // 64 KB of the pattern i * 31 truncated to a byte, so a shifted or cut upload would
            // not match.
            video[i] = (byte) (i * 31);
        }
        Uri uri = Uri.parse("content://media/external/video/media/42");
        // The content resolver shadow serves these bytes for the Uri.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(video));
        // The media player shadow reports this Uri as 5300 ms long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(5300, 0));
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

        List<String> calls = calls("getQiniukeyvideo(");
        // At least three scripts ran; the last two are the 100 percent progress call and the
        // result.
        assertTrue(calls.toString(), calls.size() >= 3);
        assertEquals("getQiniukeyvideoPosi('100')", calls.get(calls.size() - 2));
        JsonObject answer = args(calls.get(calls.size() - 1));
        assertTrue(answer.get("success").getAsBoolean());
        // The time is the media length in milliseconds.
        assertEquals(5300, answer.get("time").getAsInt());
        assertArrayEquals(video, get(Constants.QI_NIU + answer.get("key").getAsString()));
    }

    @Test
    public void aCancelledPickSendsNothingAndAnEmptyVideoFails() throws Exception {
        PublicWebview page = open("other");
        android().getQikeyvideo();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        // A cancelled pick.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        Host.settle(Duration.ofMillis(500));
        // Nothing was sent to the page, and no upload token was requested.
        assertNull(shadowOf(webView()).getLastEvaluatedJavascript());
        assertTrue(server.store().rows("uploadTokens").isEmpty());

        android().getQikeyvideo();
        pick = shadowOf(page).getNextStartedActivityForResult();
        File empty = write(new File(app.getFilesDir(), "empty.mp4"), new byte[0]);
        // A zero-byte video.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(empty)));

        JsonObject answer = lastCall("getQiniukeyvideo");
        assertFalse(answer.get("success").getAsBoolean());
        // Failure answers carry empty strings for both time and key.
        assertEquals("", answer.get("time").getAsString());
        assertEquals("", answer.get("key").getAsString());
    }

    /** The JSON argument of the page call that the main looper runs next under this name. */
    private static JsonObject lastCall(String name) {
        List<String> calls = calls(name + "(");
        // The last recorded call is the one that matched the name.
        return args(calls.get(calls.size() - 1));
    }

    /** Runs the main looper one task at a time, keeping each JS call the page gets, until one starts so. */
    private static List<String> calls(String prefix) {
        List<String> calls = new ArrayList<>();
        long end = System.currentTimeMillis() + 10_000;
        // Stops once the latest recorded script starts with the prefix; earlier scripts stay in
        // the list for the timeout message.
        while (calls.isEmpty() || !calls.get(calls.size() - 1).startsWith(prefix)) {
            assertTrue("timed out waiting for " + prefix + " after " + calls, System.currentTimeMillis() < end);
            // Nothing is queued yet, but background work may still post, so it sleeps briefly and
            // checks again.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                continue;
            }
            String before = shadowOf(webView()).getLastEvaluatedJavascript();
            // Exactly one task runs between the two reads, so each change is tied to that task.
            shadowOf(Looper.getMainLooper()).runOneTask();
            String after = shadowOf(webView()).getLastEvaluatedJavascript();
            // Only a script different from the last one seen counts as a new call.
            if (after != null && !after.equals(before)) {
                calls.add(after);
            }
        }
        return calls;
    }

    /** The one quoted JSON argument of a call such as f('{"a":1}'). */
    private static JsonObject args(String call) {
        // indexOf + 2 skips "('" and lastIndexOf stops before "')", so f('{"a":1}') leaves
        // {"a":1}.
        return JsonParser.parseString(call.substring(call.indexOf("('") + 2, call.lastIndexOf("')"))).getAsJsonObject();
    }

    private static File write(File file, byte[] bytes) throws IOException {
        // Overwrites any earlier content of the file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    private static byte[] get(String url) throws IOException {
        // Fetches the URL over plain HTTP from the stub server.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Reads 8 KB at a time until read returns -1.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
