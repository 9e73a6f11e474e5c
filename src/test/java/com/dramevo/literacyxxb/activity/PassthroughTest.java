/*
 * Robolectric tests of the three challenge screens and the result screen. Each test first calls
 * bridge(), which launches a home BaseWebview and returns its javaInterface, then calls a bridge
 * method, and started() pulls the screen's intent from what the home page started. The microphone
 * is simulated: voice() installs the samples every new AudioRecord reads, and speak() holds and
 * releases the 说 button. Outcomes are read from the stub server store (records, learned words),
 * from the data sources MediaPlayer was given, from dialog texts, and from log lines the screens
 * write. setUp seeds the same user, token and permissions that login would leave.
 */
package com.dramevo.literacyxxb.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramevo.literacyxxb.Host;
import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.app.App;
import com.dramevo.literacyxxb.webview.BaseWebview;
import com.dramevo.literacyxxb.webview.JavaScriptMethod;
import com.galnovel.mylibrary.common.Constants;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.Store;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 识字闯关、生字闯关、词语闯关和闯关结果页，从 H5 桥接口启动，麦克风由宿主的 AudioRecord 音源扮演。 */
@RunWith(RobolectricTestRunner.class)
public class PassthroughTest {

    /**
     * Two stages of two words each; 月 carries no pinyin, yet the screen is expected to show yuè.
     * The same string is given to the bridge and expected back as the checpoint extra.
     */
    private static final String STAGES = "[{\"num\":1,\"allLearn\":false,\"wordsViewList\":[{\"word\":\"山\",\"pinyin\":\"shān\","
            + "\"isLearn\":false},{\"word\":\"水\",\"pinyin\":\"shuǐ\",\"isLearn\":false}]},{\"num\":2,\"allLearn\":false,"
            + "\"wordsViewList\":[{\"word\":\"日\",\"pinyin\":\"rì\",\"isLearn\":false},{\"word\":\"月\",\"isLearn\":false}]}]";
    /**
     * Sine amplitude that the engine passes; amplitude 0 is silence and fails.
     */
    private static final int LOUD = 8000;

    private StubServer server;
    private App app;
    private BaseWebview main;
    /**
     * Every data source handed to a MediaPlayer, recorded by the media info provider installed in
     * setUp.
     */
    private final List<DataSource> played = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        server = Host.server();
        app = (App) RuntimeEnvironment.getApplication();
        Constants.H5_URL2 = "http://localhost:8360/h5/";
        // Cleared so saveToken has to create the engine again for this test.
        App.aiengine = null;
        // 像登录后一样：initSdk，再保存 token（它会 initThreeSDK 创建测评引擎）
        app.initSdk();
        PreferencesHelper helper = new PreferencesHelper(app);
        // The user id 1001 reappears as userId and sourceId in server rows, and the name in the
        // share title.
        helper.saveUserID("1001");
        helper.saveUserName("小明");
        helper.saveToken("test-token-1");
        // Granted so the screens record without asking; one test denies it again.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            // Duration 100 ms and no preparation delay, so each cue prepares at once.
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        // Cleared so logs() and lastScore() see only lines from this test.
        ShadowLog.clear();
    }

    @Test
    public void taskChallengePassesVoiceFailsSilenceRecordsAttemptsAndOpensResultAfterLastWord() {
        // The result extras below echo several of these arguments: num 1, taskId 88 and day 3.
        bridge().breakThroughTask("[{\"word\":\"山\",\"pinyin\":null,\"isLearn\":false},{\"word\":\"水\"}]", "1", "2", "任务", "88", "3");
        Activity p = Host.launch(started(PassthroughMessageActivity.class));
        TextView word = p.findViewById(R.id.tv_message);
        Host.waitUntil("the first word", () -> "山".equals(word.getText().toString()));
        assertEquals("shān", ((TextView) p.findViewById(R.id.tv_pinyin)).getText().toString());
        ShadowLegacyTypeface font = Shadow.extract(word.getTypeface());
        assertEquals("fonnts/kaiti_GB2312.ttf", font.getFontDescription().getFamilyName());
        // Opening the task screen writes one common task record for task 88.
        Host.waitUntil("the task record", () -> server.store().count("commonTaskRecords", "taskId", "88") == 1);

        voice(LOUD);
        speak(p.findViewById(R.id.rl_speak));
        Host.waitUntil("the next word", () -> "水".equals(word.getText().toString()));
        assertTrue(played.contains(DataSource.toDataSource("https://media.example/passthrough/right_mf.mp3")));
        // A pass also stores the word as learned for user 1001.
        assertEquals("山", Store.str(server.store().find("learnedWords", "userId", 1001), "word"));
        Host.waitUntil("two records", () -> records("山", true).size() == 2);
        // One pass writes two word records, one per source; sources() sorts them.
        assertEquals("CLOCK_TASK,COMMON_TASK", sources(records("山", true)));

        // Silence fails: an error dialog and error cue appear, two failed records are written, and
        // the word stays.
        voice(0);
        speak(p.findViewById(R.id.rl_speak));
        Host.waitUntil("the error dialog", () -> dialogTexts().contains("读错了，再试一次吧"));
        assertTrue(played.contains(DataSource.toDataSource("https://media.example/passthrough/error_mf.mp3")));
        Host.waitUntil("two failed records", () -> records("水", false).size() == 2);
        assertEquals("水", word.getText().toString());

        voice(LOUD);
        speak(p.findViewById(R.id.rl_speak));
        // Passing the last word finishes the screen and opens the result with end set and both
        // words counted as learned.
        Host.waitUntil("the result screen", p::isFinishing);
        Intent result = started(PassthoughSuccessActivity.class);
        assertExtras(result, "num", "1", "words", "2", "type", "task", "learnNum", "2", "taskId", "88", "day", "3");
        assertTrue(result.getBooleanExtra("end", false));
        assertEquals(2, server.store().count("learnedWords", "userId", 1001));
    }

    @Test
    public void stageChallengeAsksForMicStepsThroughWordsAndBackAStageAndSkipsToResult() {
        // Denied so that opening the screen must request the microphone.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // Starting at num 2 opens stage 2, whose first word is 日.
        bridge().breakThrough(STAGES, "2", "2");
        Intent intent = started(PassthroughMessageActivity.class);
        assertExtras(intent, "type", "go", "num", "2", "taskId", "");
        Activity p = Host.launch(intent);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(p).getLastRequestedPermission().requestedPermissions[0]);
        TextView word = p.findViewById(R.id.tv_message);
        Host.waitUntil("stage 2", () -> "日".equals(word.getText().toString()));

        p.findViewById(R.id.rl_next).performClick();
        Host.waitUntil("the next word", () -> "月".equals(word.getText().toString()));
        assertEquals("yuè", ((TextView) p.findViewById(R.id.tv_pinyin)).getText().toString());
        p.findViewById(R.id.rl_last).performClick();
        Host.waitUntil("back to the first word", () -> "日".equals(word.getText().toString()));
        // 第一个字再点上一个：回到上一关
        p.findViewById(R.id.rl_last).performClick();
        Host.waitUntil("stage 1", () -> "山".equals(word.getText().toString()));
        assertEquals(View.GONE, p.findViewById(R.id.iv_last).getVisibility());

        // jump_tv skips a word without recording; on the last word it goes to the result with
        // learnNum 0 and end false.
        p.findViewById(R.id.jump_tv).performClick();
        Host.waitUntil("the last word", () -> "水".equals(word.getText().toString()));
        p.findViewById(R.id.jump_tv).performClick();
        Intent result = started(PassthoughSuccessActivity.class);
        assertExtras(result, "num", "1", "words", "2", "type", "go", "learnNum", "0", "checpoint", STAGES);
        assertFalse(result.getBooleanExtra("end", true));
        assertTrue(p.isFinishing());
    }

    @Test
    public void explanationOpensWordDetailPageThatClosesItself() {
        bridge().breakThrough(STAGES, "1", "2");
        Activity p = Host.launch(started(PassthroughMessageActivity.class));
        Host.waitUntil("the word", () -> "山".equals(((TextView) p.findViewById(R.id.tv_message)).getText().toString()));
        // The detail URL is built from H5_URL2, the word, the saved token and fixed flags.
        assertEquals(Constants.H5_URL2 + "pages/find/story/word-detail?word=山&token=test-token-1&isApp=YES&showBut=false&pinyin=",
                explain(p));
    }

    @Test
    public void engineErrorLeavesWordAndRecordsNothing() {
        bridge().breakThrough(STAGES, "1", "2");
        Activity p = Host.launch(started(PassthroughMessageActivity.class));
        TextView word = p.findViewById(R.id.tv_message);
        Host.waitUntil("the word", () -> "山".equals(word.getText().toString()));
        // 麦克风读取失败：引擎答 onError
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
                // A negative read result, so the engine reports an error instead of a score.
                return -3;
            }
        });
        speak(p.findViewById(R.id.rl_speak));
        Host.waitUntil("the engine error", () -> logs("recordonError").size() == 1);
        // Half a second more lets any late reaction to the error surface before nothing is
        // asserted to have changed.
        Host.settle(java.time.Duration.ofMillis(500));
        assertEquals("山", word.getText().toString());
        assertTrue(server.store().rows("wordRecords").isEmpty());
        assertTrue(played.isEmpty());
        assertTrue(dialogTexts().isEmpty());

        // A normal recording then passes, so the screen recovers from the engine error.
        voice(LOUD);
        speak(p.findViewById(R.id.rl_speak));
        Host.waitUntil("the next word", () -> "水".equals(word.getText().toString()));
    }

    @Test
    public void unfamiliarCharactersFailJustBelow70PassAt70AndEndOnResult() {
        // The one-argument breakThroughTask takes the whole challenge JSON; code 4 selects
        // PassthroughMessageActivity1.
        String data = "{\"code\":4,\"content\":{\"words\":[\"山\",\"水\"],\"taskId\":\"\"}}";
        bridge().breakThroughTask(data);
        Activity p = Host.launch(started(PassthroughMessageActivity1.class));
        TextView word = p.findViewById(R.id.tv_message);
        Host.waitUntil("the word", () -> "山".equals(word.getText().toString()));
        Host.waitUntil("the task record", () -> server.store().count("taskRecords", "taskType", "STUDY_UNFAMILIAR") == 1);

        // Worked scores from the asserted log: amplitude 747 scores 69 and fails, while 778 scores
        // 70 and passes, so 70 is the lowest passing score.
        voice(747);
        speak(p.findViewById(R.id.rl_speak));
        Host.waitUntil("the error dialog", () -> dialogTexts().contains("读错了，再试一次吧"));
        assertEquals(69, lastScore());
        Host.waitUntil("the failed record", () -> records("山", false).size() == 1);
        // Failed records here come from REVIEW_WORDS, with the user id as sourceId.
        assertEquals("REVIEW_WORDS", sources(records("山", false)));
        assertEquals("1001", Store.str(records("山", false).get(0), "sourceId"));

        voice(778);
        speak(p.findViewById(R.id.rl_speak));
        Host.waitUntil("the next word", () -> "水".equals(word.getText().toString()));
        assertEquals(70, lastScore());
        assertEquals(1, server.store().count("learnedWords", "word", "山"));

        voice(LOUD);
        speak(p.findViewById(R.id.rl_speak));
        Host.waitUntil("the result screen", p::isFinishing);
        Intent result = started(PassthoughSuccessActivity.class);
        assertExtras(result, "checpoint", data, "type", "4", "words", "2", "learnNum", "2");
    }

    @Test
    public void wordChallengeShowsOneCellPerCharacterAndScoresTheWholeWord() throws Exception {
        String data = "{\"code\":6,\"content\":{\"words\":[\"小猫\",\"钓鱼\"],\"taskId\":\"99\"}}";
        // callApp with code 6 opens PassthroughMessageActivity2.
        bridge().callApp(data);
        Activity p = Host.launch(started(PassthroughMessageActivity2.class));
        ViewGroup cells = p.findViewById(R.id.flex_words);
        Host.waitUntil("the word cells", () -> cells.getChildCount() == 2);
        // One cell per character of the first word; each cell gives its pinyin and then its
        // character, e.g. xiǎo 小.
        assertEquals("xiǎo 小 māo 猫", String.join(" ", texts(cells)));
        assertTrue(explain(p).contains("word-detail?word=小猫&"));
        // Opening writes both a common task record for task 99 and an unfamiliar-study record.
        Host.waitUntil("the task records", () -> server.store().count("commonTaskRecords", "taskId", "99") == 1
                && server.store().count("taskRecords", "taskType", "STUDY_UNFAMILIAR") == 1);

        voice(LOUD);
        speak(p.findViewById(R.id.rl_speak));
        Host.waitUntil("the next word", () -> texts(cells).contains("钓"));
        assertEquals("COMMON_TASK", sources(records("小猫", true)));
        assertEquals("99", Store.str(records("小猫", true).get(0), "sourceId"));
        // This screen plays its cue from a different path than the stage screen.
        assertTrue(played.contains(DataSource.toDataSource("https://media.example/chuangguan/right_mf.mp3")));

        // The source set above still reads LOUD, so the second word passes too.
        speak(p.findViewById(R.id.rl_speak));
        Host.waitUntil("the result screen", p::isFinishing);
        assertExtras(started(PassthoughSuccessActivity.class), "checpoint", data, "type", "6", "learnNum", "2");
    }

    @Test
    public void anEmptyOrMissingLevelClosesTheUnfamiliarAndWordChallengesWithAToast() throws Exception {
        // Each case is a level whose words are empty, whose content is missing, or with no data
        // extra at all; each closes its screen with the same toast.
        bridge().breakThroughTask("{\"code\":4,\"content\":{\"words\":[]}}");
        assertTrue(Host.launch(started(PassthroughMessageActivity1.class)).isFinishing());
        assertEquals("加载内容失败！", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        bridge().callApp("{\"code\":6,\"content\":{\"words\":[]}}");
        assertTrue(Host.launch(started(PassthroughMessageActivity2.class)).isFinishing());
        assertEquals("加载内容失败！", ShadowToast.getTextOfLatestToast());
        // 页面没给 content
        ShadowToast.reset();
        bridge().breakThroughTask("{\"code\":4}");
        assertTrue(Host.launch(started(PassthroughMessageActivity1.class)).isFinishing());
        assertEquals("加载内容失败！", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        bridge().callApp("{\"code\":6}");
        assertTrue(Host.launch(started(PassthroughMessageActivity2.class)).isFinishing());
        assertEquals("加载内容失败！", ShadowToast.getTextOfLatestToast());
        // 没有 data
        for (Class<? extends Activity> screen : java.util.Arrays.asList(PassthroughMessageActivity1.class, PassthroughMessageActivity2.class)) {
            ShadowToast.reset();
            assertTrue(Host.launch(new Intent(app, screen)).isFinishing());
            assertEquals("加载内容失败！", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void onASlowNetworkTheCuesAndResultSoundHoldNoThreadAndAreReleased() throws Exception {
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        // Collects every player's shadow as it is created, including players that never get a data
        // source.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // 每个声音要 5 秒才准备好
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 5000));
        String data = "{\"code\":4,\"content\":{\"words\":[\"山\",\"水\"],\"taskId\":\"\"}}";
        bridge().breakThroughTask(data);
        Activity p1 = Host.launch(started(PassthroughMessageActivity1.class));
        Host.waitUntil("the word", () -> "山".equals(((TextView) p1.findViewById(R.id.tv_message)).getText().toString()));
        bridge().callApp("{\"code\":6,\"content\":{\"words\":[\"小猫\",\"钓鱼\"],\"taskId\":\"99\"}}");
        Activity p2 = Host.launch(started(PassthroughMessageActivity2.class));
        Host.waitUntil("the word cells", () -> ((ViewGroup) p2.findViewById(R.id.flex_words)).getChildCount() == 2);

        long start = SystemClock.uptimeMillis();
        int cues = 0;
        for (Activity p : new Activity[]{p1, p2}) {
            for (int amplitude : new int[]{0, LOUD}) {
                voice(amplitude);
                speak(p.findViewById(R.id.rl_speak));
                // A fresh final copy of the counter for the lambda; the wait expects exactly that
                // many cues so far.
                int count = ++cues;
                Host.waitUntil("cue " + count, () -> cues(players).size() == count);
            }
        }
        // All four cues were created within less than one preparation delay, so no step waited for
        // a cue to prepare.
        assertTrue(SystemClock.uptimeMillis() - start < 5000);
        // After the delay has passed, every cue must have played and then been released.
        Host.settle(Duration.ofMillis(5500));
        for (ShadowMediaPlayer cue : cues(players)) {
            assertEquals(ShadowMediaPlayer.State.END, cue.getState());
        }

        start = SystemClock.uptimeMillis();
        ActivityController<PassthoughSuccessActivity> result = Robolectric.buildActivity(PassthoughSuccessActivity.class,
                new Intent(app, PassthoughSuccessActivity.class).putExtra("checpoint", data).putExtra("num", "1")
                        .putExtra("words", "2").putExtra("type", "4").putExtra("learnNum", "2")).setup();
        // Setting up the result screen must not wait for its 5 s sound either.
        assertTrue(SystemClock.uptimeMillis() - start < 5000);
        // The result sound is the last player created.
        ShadowMediaPlayer sound = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource("https://static.example/successful.mp3"), sound.getDataSource());
        Host.settle(Duration.ofMillis(5500));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, sound.getState());
        result.pause().stop().destroy();
        // Destroying the result screen releases its finished player.
        assertEquals(ShadowMediaPlayer.State.END, sound.getState());
    }

    /** 已经给了声音地址的播放器（闯关页里只有对错提示音）。 */
    private static List<ShadowMediaPlayer> cues(List<ShadowMediaPlayer> players) {
        // Keeps only players given a data source, which on the challenge screens are the right and
        // wrong cues.
        List<ShadowMediaPlayer> cues = new ArrayList<>();
        for (ShadowMediaPlayer player : players) {
            if (player.getDataSource() != null) {
                cues.add(player);
            }
        }
        return cues;
    }

    @Test
    public void theAnswerDialogClosesOnTimeThoughTheChildRecordsAgainAtOnceInEachChallenge() throws Exception {
        bridge().breakThrough(STAGES, "1", "2");
        Activity p = Host.launch(started(PassthroughMessageActivity.class));
        Host.waitUntil("the word", () -> "山".equals(((TextView) p.findViewById(R.id.tv_message)).getText().toString()));
        // The same check runs for each challenge screen in turn.
        errorDialogClosesWhileRecording(p);
        bridge().breakThroughTask("{\"code\":4,\"content\":{\"words\":[\"山\",\"水\"],\"taskId\":\"\"}}");
        Activity p1 = Host.launch(started(PassthroughMessageActivity1.class));
        Host.waitUntil("the word", () -> "山".equals(((TextView) p1.findViewById(R.id.tv_message)).getText().toString()));
        errorDialogClosesWhileRecording(p1);
        bridge().callApp("{\"code\":6,\"content\":{\"words\":[\"小猫\",\"钓鱼\"],\"taskId\":\"99\"}}");
        Activity p2 = Host.launch(started(PassthroughMessageActivity2.class));
        Host.waitUntil("the word cells", () -> ((ViewGroup) p2.findViewById(R.id.flex_words)).getChildCount() == 2);
        errorDialogClosesWhileRecording(p2);
    }

    /** Reads wrong, then presses "说" again within the 2 s: the 读错了 dialog still closes, the recording one stays. */
    private static void errorDialogClosesWhileRecording(Activity p) {
        // Silence first, to raise the error dialog within its 2 s.
        View button = p.findViewById(R.id.rl_speak);
        voice(0);
        speak(button);
        Host.waitUntil("the error dialog", () -> dialogTexts().contains("读错了，再试一次吧"));
        voice(LOUD);
        // Pressed again without releasing, so the recording dialog opens while the error dialog is
        // still up.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The newest dialog is the recording dialog that the second press opened.
        Dialog recording = Host.dialogs().get(Host.dialogs().size() - 1);
        Host.waitUntil("the error dialog to close", () -> !dialogTexts().contains("读错了，再试一次吧"));
        assertTrue(recording.isShowing());
        // Releasing ends the held recording, so the next challenge starts from a clean state.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void resultShowsStarsPlaysSoundSharesKnownWordCountAndCloses() throws Exception {
        // Sharing needs the WeChat client to be present.
        Host.installWeChat();
        bridge().breakThrough(STAGES, "1", "2");
        Activity p = Host.launch(started(PassthroughMessageActivity.class));
        TextView word = p.findViewById(R.id.tv_message);
        Host.waitUntil("the word", () -> "山".equals(word.getText().toString()));
        voice(LOUD);
        speak(p.findViewById(R.id.rl_speak));
        Host.waitUntil("the next word", () -> "水".equals(word.getText().toString()));
        speak(p.findViewById(R.id.rl_speak));
        Host.waitUntil("the result screen", p::isFinishing);
        Activity s = Host.launch(started(PassthoughSuccessActivity.class));
        // Texts are collected depth-first from the whole window, so the order follows the layout.
        assertEquals("[闯关成功, 第1关, 本关读对：, 2/2, 继续闯关, 关闭, 分享]", texts(s.getWindow().getDecorView()).toString());
        // Both words read right (2/2), which shows the three-star image.
        assertEquals(R.mipmap.fraction_3, shadowOf(((ImageView) s.findViewById(R.id.iv_star)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.cg_scuess, shadowOf(s.findViewById(R.id.rll_bear).getBackground()).getCreatedFromResId());
        assertTrue(played.contains(DataSource.toDataSource("https://static.example/successful.mp3")));
        // storyWords is filled asynchronously; the share title below uses this count.
        Host.waitUntil("count", () -> "2".equals(ReflectionHelpers.getField(s, "storyWords")));

        s.findViewById(R.id.iv_share).performClick();
        Intent wx = Host.nextStarted(s);
        assertEquals("com.tencent.mm", wx.getComponent().getPackageName());
        SendMessageToWX.Req req = new SendMessageToWX.Req(wx.getExtras());
        // WXSceneSession sends the share to a chat.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("小明小朋友认识了2个字，邀请你一起来测识字量~", req.message.title);
        WXMiniProgramObject mini = (WXMiniProgramObject) req.message.mediaObject;
        assertTrue(mini.userName.startsWith(Constants.WEB_ID));
        assertEquals(Constants.H5_URL2 + "pages/index/index?path=pages/literacy/chuangguan", mini.webpageUrl);
        assertTrue(req.message.thumbData.length > 0);
        s.findViewById(R.id.iv_close).performClick();
        assertTrue(s.isFinishing());
    }

    @Test
    public void nextReopensTheChallengeOfEachType() {
        String words = "{\"code\":4,\"content\":{\"words\":[\"山\"]}}";
        // Each case is: result type, end flag, checpoint, expected next screen, then the key and
        // value pairs expected on that screen's intent.
        Object[][] cases = {
                {"4", true, words, PassthroughMessageActivity1.class, "data", words},
                {"6", true, words, PassthroughMessageActivity2.class, "data", words},
                {"task", true, "[]", PassthroughMessageActivity.class, "num", "1", "type", "task", "taskId", "88", "day", "3"},
                {"go", true, STAGES, PassthroughMessageActivity.class, "num", "1", "type", "go", "checpoint", STAGES},
                {"go", false, STAGES, PassthroughMessageActivity.class, "num", "2"},
        };
        for (Object[] c : cases) {
            // 闯关页给结果页的 extras
            Activity s = Host.launch(new Intent(app, PassthoughSuccessActivity.class).putExtra("checpoint", (String) c[2])
                    .putExtra("num", "1").putExtra("words", "2").putExtra("type", (String) c[0]).putExtra("learnNum", "1")
                    .putExtra("taskId", "88").putExtra("day", "3").putExtra("end", (boolean) c[1]));
            // A finished run (end true) offers a retry; otherwise it offers to continue.
            assertEquals((boolean) c[1] ? "再试一次" : "继续闯关", ((TextView) s.findViewById(R.id.tv_next)).getText().toString());
            s.findViewById(R.id.iv_next).performClick();
            Intent next = Host.nextStarted(s);
            assertEquals(((Class<?>) c[3]).getName(), next.getComponent().getClassName());
            // Copies the trailing key and value pairs from the case to check them as extras.
            String[] extras = new String[c.length - 4];
            System.arraycopy(c, 4, extras, 0, extras.length);
            assertExtras(next, extras);
            assertTrue(s.isFinishing());
        }
    }

    private Intent started(Class<? extends Activity> screen) {
        Intent next = Host.nextStarted(main);
        // Skips other intents the home page started, popping at most ten more, until one targets
        // the wanted screen.
        for (int i = 0; next != null && !next.getComponent().getClassName().equals(screen.getName()) && i < 10; i++) {
            next = Host.nextStarted(main);
        }
        assertTrue("no " + screen.getSimpleName() + " started", next != null);
        return next;
    }

    private JavaScriptMethod bridge() {
        // A fresh home page on each call; main is reassigned, so started() reads from this newest
        // page.
        main = Host.launch(new Intent(app, BaseWebview.class).putExtra("type", "app"));
        return (JavaScriptMethod) shadowOf(BaseWebview.mAgentWeb.getWebCreator().getWebView()).getJavascriptInterface("javaInterface");
    }

    private List<JsonObject> records(String word, boolean correct) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : server.store().where("wordRecords", "word", word)) {
            // Keeps only the records whose isCorrect matches the wanted outcome.
            if (r.get("isCorrect").getAsBoolean() == correct) {
                list.add(r);
            }
        }
        return list;
    }

    private static String sources(List<JsonObject> records) {
        List<String> list = new ArrayList<>();
        for (JsonObject r : records) {
            list.add(Store.str(r, "source"));
        }
        // Sorted so the assertion does not depend on the order the records were written.
        java.util.Collections.sort(list);
        return String.join(",", list);
    }

    private static void assertExtras(Intent intent, String... pairs) {
        // The arguments alternate key and value; the key also serves as the assertion message, and
        // an odd count throws at the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            assertEquals(pairs[i], pairs[i + 1], intent.getStringExtra(pairs[i]));
        }
    }

    private static List<String> logs(String prefix) {
        List<String> list = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.startsWith(prefix)) {
                // Returns what follows the prefix, e.g. the raw result text after
                // recordEvalResult.text:.
                list.add(item.msg.substring(prefix.length()));
            }
        }
        return list;
    }

    /** 引擎最近一次答出的 overall 分（屏幕把结果原文写进日志）。 */
    private static int lastScore() {
        List<String> results = logs("recordEvalResult.text:");
        try {
            // Reads result.overall from the newest logged result; with no result logged, get
            // throws and the test fails.
            return new JSONObject(results.get(results.size() - 1)).getJSONObject("result").getInt("overall");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        for (Dialog dialog : Host.dialogs()) {
            // Collects texts from every dialog Host tracks, whether or not it is still showing.
            Host.texts(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        Host.texts(view, texts);
        return texts;
    }

    /** 点“讲解”：答弹框里字词详情页的地址，再像页面一样调 android.refreshContent("0") 关上弹框。 */
    private static String explain(Activity screen) {
        screen.findViewById(R.id.rl_look_course).performClick();
        Dialog dialog = Host.dialogs().get(Host.dialogs().size() - 1);
        // The detail page is the first WebView found in the dialog's view tree.
        WebView page = find(dialog.getWindow().getDecorView(), WebView.class);
        Object android = shadowOf(page).getJavascriptInterface("android");
        // Called by reflection because the page's android interface is an unshown type.
        ReflectionHelpers.callInstanceMethod(android, "refreshContent", ReflectionHelpers.ClassParameter.from(String.class, "0"));
        Host.waitUntil("the dialog closed", () -> !dialog.isShowing());
        // The page's URL is read only after the dialog has closed.
        return shadowOf(page).getLastLoadedUrl();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search that checks the view itself first and returns the first match, or
        // null.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** 麦克风音源：500 Hz 的正弦波，amplitude 为 0 时是静音。 */
    private static void voice(int amplitude) {
        // Every new AudioRecord gets its own source with its own sample counter, so each recording
        // starts at t = 0.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            private long t;

            @Override
            public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    // A sine with a 32-sample period: with amplitude 8000, t = 8 gives 8000 and t
                    // = 16 gives 0.
                    audio[offset + i] = (short) Math.round(amplitude * Math.sin(Math.PI * t++ / 16));
                }
                // Always reports the full size as read; amplitude 0 fills the buffer with zeros.
                return size;
            }
        });
    }

    /** 按住“说”0.3 秒再松开。 */
    private static void speak(View button) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        try {
            // A real sleep, so the engine reads audio for 0.3 s before the release.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }
}
