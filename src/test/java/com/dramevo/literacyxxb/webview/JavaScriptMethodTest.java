/*
 * Calls each method of the home shell's javaInterface the way the H5 page would, then checks what
 * it leaves behind. That covers preferences read through PreferencesHelper, screens started with
 * their extras, toasts, JavaScript sent back to the WebView, rows and files in the stub server's
 * store, and Intents sent to the WeChat package. setUp points the H5 URL constants at the stub
 * server, initialises the SDKs, launches BaseWebview and takes the interface registered under
 * "javaInterface" from its WebView. Calls that block run through page() on a separate looper
 * thread. The helpers next, extras, storyPrefs and sentMessage turn what was started into values
 * one assertion can compare.
 */
package com.dramevo.literacyxxb.webview;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dramevo.literacyxxb.Host;
import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.activity.FeedbackActivity;
import com.dramevo.literacyxxb.activity.LoadingActivity;
import com.dramevo.literacyxxb.activity.MyInforActivity;
import com.dramevo.literacyxxb.activity.PassthroughMessageActivity;
import com.dramevo.literacyxxb.activity.PassthroughMessageActivity1;
import com.dramevo.literacyxxb.activity.PassthroughMessageActivity2;
import com.dramevo.literacyxxb.activity.ReadMessageActivity;
import com.dramevo.literacyxxb.activity.UploadVideoActivity;
import com.dramevo.literacyxxb.app.App;
import com.dramevo.literacyxxb.dialog.WordsDialog;
import com.galnovel.mylibrary.common.Constants;
import com.google.gson.JsonObject;
import com.google.zxing.client.android.CaptureActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import server.Store;
import server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 主页 BaseWebview 和它的 javaInterface，每个方法都像 H5 页面那样调用。
 */
@RunWith(RobolectricTestRunner.class)
public class JavaScriptMethodTest {

    /**
     * Served from the stub store; the saveima test reads the same key back from it.
     */
    private static final String IMAGE = Constants.QI_NIU + "headImage/xiaoming.png";

    private StubServer server;
    private App app;
    private PreferencesHelper helper;
    private BaseWebview main;
    private WebView webView;
    private JavaScriptMethod js;

    @Before
    public void setUp() {
        server = Host.server();
        app = (App) RuntimeEnvironment.getApplication();
        helper = new PreferencesHelper(app);
        // The constants are static and shared across tests, so both are set here. H5_URL is built
        // from H5_URL2, so it must be set second.
        Constants.H5_URL2 = "http://localhost:8360/h5/";
        Constants.H5_URL = Constants.H5_URL2 + "?systemsType=ANDROID";
        // 启动页已经初始化过 SDK，再打开主页
        app.initSdk();
        main = Host.launch(new Intent(app, BaseWebview.class).putExtra("type", "app"));
        // mAgentWeb is static, so it is read only after the launch that fills it.
        webView = BaseWebview.mAgentWeb.getWebCreator().getWebView();
        // The same object the page reaches as window.javaInterface.
        js = (JavaScriptMethod) shadowOf(webView).getJavascriptInterface("javaInterface");
    }

    @Test
    public void backGoesBackInTheWebHistoryThenClosesTheShell() {
        ShadowWebView web = shadowOf(webView);
        web.pushEntryToHistory(Constants.H5_URL);
        // Two entries let the page go back once. The first back press is spent on goBack, and the
        // second closes the shell.
        web.pushEntryToHistory(Constants.H5_URL2 + "pages/my/index");
        main.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void saveTokenAppStoresTheUserAndLoadsTheNameUntilLogout() {
        String user = "{\"user\":{\"id\":\"1001\"}}";
        // The page passes the user as JSON, and the id 1001 inside it becomes the stored user id.
        js.saveTokenApp("test-token-1", user);
        assertEquals("test-token-1", helper.getToken());
        assertEquals(user, helper.getUserInfo());
        assertEquals("1001", helper.getUserID());
        assertTrue(app.isInitSDK);
        // The name is fetched from the server after login, so the test waits for it rather than
        // reading it straight away.
        Host.waitUntil("the name from member/user/me", () -> "小明".equals(helper.getUserName()));
        // 学生不是老师：不打开学生列表
        Host.settle(Duration.ofMillis(500));
        // Nothing was started after 500 ms: this user is not a teacher, so no student list opens.
        assertNull(Host.nextStarted(main));

        js.writeWxInfo("{\"nickname\":\"小明妈妈\"}");
        assertEquals("{\"nickname\":\"小明妈妈\"}", js.getWXState());
        // logout leaves empty strings, not nulls, in the token, the user id and the WeChat state.
        js.logout();
        assertEquals("", helper.getToken());
        assertEquals("", helper.getUserID());
        assertEquals("", js.getWXState());
    }

    @Test
    public void wxAuthActionOpensLoginThenClosesHomeAndRegisterIsRemembered() {
        js.wxAuthAction();
        // LoadingActivity starts at once, but home finishes only after a delay, which the 2 s
        // settle covers.
        next(LoadingActivity.class);
        assertFalse(main.isFinishing());
        Host.settle(Duration.ofSeconds(2));
        assertTrue(main.isFinishing());

        js.wxAuthActionRegister("{\"inviteCode\":\"A1\"}");
        // Register mode is kept as type "register", and the page's JSON is stored as-is.
        assertEquals("register", helper.getType());
        assertEquals("{\"inviteCode\":\"A1\"}", helper.getO());
    }

    @Test
    public void bridgeOpensTheScreensWithTheirExtras() {
        js.goBabyinfo();
        // Baby info opens MyInforActivity in "change" mode.
        assertEquals("change", next(MyInforActivity.class).getStringExtra("type"));
        js.goFeedback();
        next(FeedbackActivity.class);
        js.goSelectVideo();
        next(UploadVideoActivity.class);

        js.breakThrough("2", "10", "30");
        Intent pass = next(PassthroughMessageActivity.class);
        // The three-argument call uses type "go". taskId and day must be empty strings, because a
        // missing extra would show as "null" in the joined string.
        assertEquals("2|10|30|go||", extras(pass, "checpoint", "num", "wordsNum", "type", "taskId", "day"));
        js.breakThroughTask("3", "5", "20", "第一关", "41", "2");
        pass = next(PassthroughMessageActivity.class);
        // The six-argument call uses type "task" and also saves the checkpoint in preferences.
        assertEquals("3|5|20|task|41|2", extras(pass, "checpoint", "num", "wordsNum", "type", "taskId", "day"));
        assertEquals("3", helper.getChecpoint());
        js.breakThroughTask("{\"code\":3}");
        // The one-argument overload forwards its JSON unchanged as "data".
        assertEquals("{\"code\":3}", next(PassthroughMessageActivity1.class).getStringExtra("data"));

        js.goBack();
        assertTrue(main.isFinishing());
    }

    @Test
    public void feedbackFromTheHomePageIsStoredAndAnEmptyOneIsRefused() {
        // Logged in first, so the feedback carries user id 1001.
        js.saveTokenApp("test-token-1", "{\"user\":{\"id\":\"1001\"}}");
        js.goFeedback();
        Activity feedback = Host.launch(next(FeedbackActivity.class));
        feedback.findViewById(R.id.rl_commit).performClick();
        // An empty submit only shows this toast; the single stored row checked below shows it
        // posted nothing.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.et_content)).setText("字太小了");
        feedback.findViewById(R.id.rl_commit).performClick();
        Host.waitUntil("open/sys/feedback", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(feedback.isFinishing());
        JsonObject row = server.store().find("feedbacks", "userId", 1001);
        // Feedback from the home page is stored with type "feedback".
        assertEquals("feedback|字太小了", Store.str(row, "feedbackType") + "|" + Store.str(row, "feedbackContent"));
        assertEquals(1, server.store().rows("feedbacks").size());
    }

    @Test
    public void aVideoFromTheHomePageUploadsStraightAfterLogin() throws Exception {
        js.saveTokenApp("test-token-1", "{\"user\":{\"id\":\"1001\"}}");
        js.goSelectVideo();
        Activity upload = Host.launch(next(UploadVideoActivity.class));
        upload.findViewById(R.id.rl_select_video).performClick();
        Intent pick = shadowOf(upload).getNextStartedActivity();
        assertEquals("video/*", pick.getType());
        File video = new File(app.getCacheDir(), "clip.mp4");
        // 32 KB of zeros stand for the clip, and the stored file length checks that every byte
        // arrived.
        Files.write(video.toPath(), new byte[32 * 1024]);
        // Hands the file back as the picker's result.
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        TextView status = upload.findViewById(R.id.tv_status);
        Host.waitUntil("user/video", () -> "上传成功".equals(status.getText().toString()));
        JsonObject row = server.store().find("userVideos", "userId", 1001);
        assertEquals(32 * 1024, server.store().file(Store.str(row, "url")).length);
        // Opened from home, the video is tied to no reading, so readDataId is empty.
        assertEquals("", Store.str(row, "readDataId"));
    }

    @Test
    public void storyPagesSaveTheirPreferencesAndOpenReading() {
        js.goToStoryPage("{\"id\":501}", "test-token-1", "2", "true", "小猫", "project", "7", "301", "live-1");
        Intent read = next(ReadMessageActivity.class);
        // The extras take the words, source, topic and extend arguments as given, with type "app".
        assertEquals("{\"id\":501}|project|7|live-1|app|小猫",
                extras(read, "data", "isFrom", "topicId", "extend", "type", "zhuanWords"));
        // The preferences get class task 301, show-up true, pn 3 and homework 1.
        assertEquals("301|true|3|1", storyPrefs());

        js.goToStoryTaskPage("{\"id\":501}", "test-token-1", "undefined", "false", "", "other", "", "undefined",
                "READ", "88", "DAY");
        // With "undefined" and empty arguments and the source "other", isFrom is empty and the
        // screen opens in "traning" mode with clock id 88 and clock type DAY.
        assertEquals("|traning|88|DAY", extras(next(ReadMessageActivity.class), "isFrom", "type", "clockId", "clockType"));
        // The same call leaves empty or zero story preferences.
        assertEquals("|false|0|0", storyPrefs());
        js.goToStoryTaskPage("{\"id\":501}", "test-token-1", "0", "true", "", "recommend", "", "301", "READ", "undefined", "");
        // A "recommend" source is kept, and with clock id "undefined" the screen opens in "task"
        // mode with READ as its task type.
        assertEquals("recommend|task|READ", extras(next(ReadMessageActivity.class), "isFrom", "type", "taskType"));
    }

    @Test
    public void anEmptyTokenInTheStoryPageSignsOutAndAGivenOneIsNotStored() {
        // A token saved directly, as an earlier login would leave it.
        helper.saveString("TOKEN", "TOKEN", "test-token-1");
        js.goToStoryPage("{\"id\":501}", "test-token-2", "-1", "2", "", "", "", "", "");
        // A different non-empty token from the page is not stored over the saved one.
        assertEquals("test-token-1", helper.getToken());
        js.goToStoryPage("{\"id\":501}", "", "-1", "2", "", "", "", "", "");
        // An empty token from the page signs out and clears the saved one.
        assertEquals("", helper.getToken());
    }

    @Test
    public void callAppCodesAndAppEdition() throws Exception {
        js.callApp("{\"code\":1}");
        next(CaptureActivity.class);
        // Code 1 opens the scanner for a result with request code 1002.
        assertEquals(1002, shadowOf(main).getNextStartedActivityForResult().requestCode);
        js.callApp("{\"code\":2}");
        // Code 2 answers the page through loadUrl with the request's code plus a content object
        // holding version 10.
        assertEquals("javascript:functionForApp('{\"code\":2,\"content\":{\"version\":10}}')",
                shadowOf(webView).getLastLoadedUrl());
        js.callApp("{\"code\":6}");
        assertEquals("{\"code\":6}", next(PassthroughMessageActivity2.class).getStringExtra("data"));
        // Code 5 starts nothing, as the null check below confirms; code 0 and an empty string only
        // show a toast.
        js.callApp("{\"code\":5}");
        js.callApp("{\"code\":0}");
        assertEquals("bean.getCode() 参数错误", ShadowToast.getTextOfLatestToast());
        js.callApp("");
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        assertNull(Host.nextStarted(main));

        js.appEdition();
        // appEdition uses evaluateJavascript rather than loadUrl, with the version name as its
        // argument.
        assertEquals("appEditionCode('版本1.0.10')", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void wxpayStoresTheOrderAndSendsWeChatAPayRequest() throws Exception {
        Host.installWeChat();
        // The JSON holds no package field, so "Sign=WXPay" in the request comes from the bridge
        // itself.
        js.Wxpay("ORD202608010001", "{\"appid\":\"wx_app_id_placeholder\",\"partnerid\":\"1900000109\","
                + "\"prepayid\":\"wx-prepay-1\",\"noncestr\":\"n1\",\"timestamp\":\"1785000000\",\"paySign\":\"SIGN1\"}");
        assertEquals("ORD202608010001", helper.getOrderId());
        PayReq req = new PayReq();
        // The request is rebuilt from the extras of the Intent that reached the WeChat package.
        req.fromBundle(sentToWeChat().getExtras());
        assertEquals("wx_app_id_placeholder|1900000109|wx-prepay-1|n1|1785000000|Sign=WXPay|SIGN1", req.appId + "|"
                + req.partnerId + "|" + req.prepayId + "|" + req.nonceStr + "|" + req.timeStamp + "|" + req.packageValue
                + "|" + req.sign);
    }

    @Test
    public void sharesBuildAndSendTheirWeChatMessages() throws Exception {
        Host.installWeChat();
        // page() returning null means the call threw nothing on the bridge thread.
        assertNull(page(() -> js.shareAction("WXSceneSession", "小猫钓鱼", "babymoments", "来读故事", "pages/story/index")));
        SendMessageToWX.Req session = sentMessage();
        assertEquals(SendMessageToWX.Req.WXSceneSession, session.scene);
        assertEquals("小猫钓鱼|来读故事", session.message.title + "|" + session.message.description);
        // A session share goes out as a mini program whose web page URL is H5_URL2 plus the page
        // path; the image argument here is not a URL.
        assertEquals(Constants.H5_URL2 + "pages/story/index", ((WXMiniProgramObject) session.message.mediaObject).webpageUrl);
        // The thumbnail must be present and no larger than 128 KB.
        assertTrue(session.message.thumbData.length > 0 && session.message.thumbData.length <= 128 * 1024);

        String url = Constants.H5_URL2 + "pages/story/index";
        assertNull(page(() -> js.shareAction("WXSceneTimeline", "小猫钓鱼", IMAGE, "来读故事", url)));
        SendMessageToWX.Req timeline = sentMessage();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, timeline.scene);
        // A timeline share goes out as a web page with the full URL as given.
        assertEquals(url, ((WXWebpageObject) timeline.message.mediaObject).webpageUrl);
        assertTrue(timeline.message.thumbData.length > 0);

        assertNull(page(() -> js.shareWXSceneTimeline(IMAGE)));
        SendMessageToWX.Req picture = sentMessage();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, picture.scene);
        // A picture share carries non-empty image data.
        assertTrue(((WXImageObject) picture.message.mediaObject).imageData.length > 0);
    }

    @Test
    public void aPictureThatDoesNotLoadIsNotSharedAndAPhotoGetsASmallThumbnail() throws Exception {
        Host.installWeChat();
        // 单词弹窗（X5 页面）的 javaInterface
        JavaScriptMethod1 x5 = (JavaScriptMethod1) shadowOf((WebView) ((ViewGroup) new WordsDialog(main)
                .findViewById(R.id.web_view_dlg)).getChildAt(0)).getJavascriptInterface("javaInterface");
        // Not in the store, so fetching it fails.
        String missing = Constants.QI_NIU + "headImage/missing.png";
        assertNull(page(() -> js.shareWXSceneTimeline(IMAGE)));
        // Consumes this send, so a resend of the old picture would show up in the null check
        // below.
        sentMessage();
        // 取不到的图：什么也不发，也不发上一次的图
        assertNull(page(() -> js.shareWXSceneTimeline(missing)));
        assertNull(page(() -> js.shareAction("WXSceneSession", "小猫钓鱼", missing, "来读故事", "pages/story/index")));
        assertNull(page(() -> x5.shareWXSceneTimeline(missing)));
        assertNull(page(() -> x5.shareAction("WXSceneSession", "小猫钓鱼", missing, "来读故事", "pages/story/index")));
        // None of the four calls with the missing picture, two on each interface, started
        // anything.
        assertNull(Host.nextStarted(main));
        // The toast can arrive after the calls return, so the test waits for it.
        Host.waitUntil("the toast", () -> "图片不能为空".equals(ShadowToast.getTextOfLatestToast()));

        // 手机拍的照片发朋友圈：缩略图在微信的 64 KB 以内
        server.store().putFile("headImage/photo.jpg", photo(), "image/jpeg");
        // The grained 1000 x 750 JPEG from photo(), stored under this key just above.
        String photo = Constants.QI_NIU + "headImage/photo.jpg";
        assertNull(page(() -> js.shareWXSceneTimeline(photo)));
        // Both interfaces keep a photo's thumbnail within 64 KB.
        assertTrue(sentMessage().message.thumbData.length <= 64 * 1024);
        assertNull(page(() -> x5.shareWXSceneTimeline(photo)));
        assertTrue(sentMessage().message.thumbData.length <= 64 * 1024);
    }

    /** A 1000 x 750 JPEG with the fine grain of a phone photo. */
    private static byte[] photo() throws Exception {
        // Set before any AWT class is used, so no display is needed.
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(1000, 750, BufferedImage.TYPE_INT_RGB);
        // A fixed seed gives the same bytes on every run.
        Random grain = new Random(7);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // Each channel is a base, a gradient and 0 to 31 of noise. At the far corner red
                // is 120 + 99 + 31 = 250 and green is 90 + 74 + 31 = 195, and blue is at most 91,
                // so no channel passes 255 into its neighbour.
                image.setRGB(x, y, ((120 + x / 10 + grain.nextInt(32)) << 16) | ((90 + y / 10 + grain.nextInt(32)) << 8)
                        | (60 + grain.nextInt(32)));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO.write returns false when no writer handles "jpg".
        assertTrue(ImageIO.write(image, "jpg", out));
        return out.toByteArray();
    }

    @Test
    public void playVoicePlaysAReachableMp3() throws Exception {
        // The app's own asset is served, so a real MP3 comes back from the URL.
        server.store().putFile("voice/grow_score.mp3",
                Files.readAllBytes(Paths.get("src/main/assets/music/grow_score.mp3")), "audio/mpeg");
        String url = Constants.QI_NIU + "voice/grow_score.mp3";
        // Tells the media player shadow that the URL is a 1000 ms clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created from here on.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        assertNull(page(() -> js.playVoice(Constants.QI_NIU + "voice/missing.mp3")));
        // A URL the server cannot serve creates no player at all.
        assertTrue(players.isEmpty());
        assertNull(page(() -> js.playVoice(url)));
        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(url), shadowOf(players.get(0)).getDataSource());
        // The reachable URL gets exactly one player, set to that URL and playing.
        assertTrue(players.get(0).isPlaying());
    }

    @Test
    public void saveimaDownloadsTheImageAndSavesItToTheCameraFolder() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // 手机上本来就有的相册目录
        new File(storage, Environment.DIRECTORY_DCIM).mkdirs();
        // MediaStore.insertImage then decodes the file with ImageDecoder, which this host's legacy
        // graphics cannot open on SDK 35 (native graphics would need java.io opened to Robolectric).
        page(() -> js.saveima(IMAGE));
        // The download is first written at the storage root under this name, byte for byte as the
        // server holds it.
        assertArrayEquals(server.store().file("headImage/xiaoming.png"),
                Files.readAllBytes(new File(storage, "魔方客服.jpg").toPath()));
        byte[] saved = Files.readAllBytes(new File(storage, "DCIM/Camera/魔方客服.jpg").toPath());
        // The copy in the camera folder starts with the JPEG marker FF D8.
        assertEquals("ffd8", String.format("%02x%02x", saved[0], saved[1]));

        // 地址给的不是图片：像手机上一样解不出来，不保存
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Text bytes under an image path. With invalid data refused they fail to decode, and
        // saveima must return without throwing.
        server.store().putFile("headImage/note.txt", "不是图片".getBytes("UTF-8"), "text/plain");
        assertNull(page(() -> js.saveima(Constants.QI_NIU + "headImage/note.txt")));
    }

    private Intent next(Class<?> screen) {
        // Takes the next started screen; if there is none, the next line throws.
        Intent next = Host.nextStarted(main);
        // Compares the target class by name.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private String storyPrefs() {
        // Four story preferences joined by "|" in this order.
        return helper.getClasstaskid() + "|" + helper.isShowup() + "|" + helper.getPn() + "|" + helper.getIshomework();
    }

    private static String extras(Intent intent, String... keys) {
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            // The first key adds no separator even when its value is empty, while every later key
            // adds one. So an empty isFrom followed by "traning" gives "|traning", and a null
            // extra appends "null".
            sb.append(sb.length() > 0 || key != keys[0] ? "|" : "").append(intent.getStringExtra(key));
        }
        return sb.toString();
    }

    /** Runs a blocking call on a "JavaBridge" looper thread, as WebView does; answers what it threw. */
    private static Throwable page(Runnable call) {
        HandlerThread bridge = new HandlerThread("JavaBridge");
        bridge.start();
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        // Set last in the posted task, so the wait ends whether or not the call threw.
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        new Handler(bridge.getLooper()).post(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                thrown.set(t);
            }
            done.set(true);
        });
        // Blocks the test thread until the bridge thread has run the call.
        Host.waitUntil("the page's call", done::get);
        // Stops the thread after its task; each call gets a new thread.
        bridge.quitSafely();
        return thrown.get();
    }

    private Intent sentToWeChat() {
        Intent sent = Host.nextStarted(main);
        // Sends must target the WeChat package.
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        return sent;
    }

    private SendMessageToWX.Req sentMessage() {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Rebuilds the share request from the sent Intent's extras.
        req.fromBundle(sentToWeChat().getExtras());
        return req;
    }
}
