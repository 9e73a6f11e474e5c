/*
 * Exercises the reading screen end to end under Robolectric. Each test opens it the way the home
 * H5 page does, through the javaInterface bridge, against a StubServer whose store rows the tests
 * edit before opening and query afterwards. Helpers launch the screen, wait on its views, walk its
 * view tree for character cells by their tag2 text, and read started intents, dialogs and popups.
 * MediaPlayer and AudioRecord are shadowed: every media source reports 5000 ms, each created
 * player is kept in players, and a microphone helper feeds either a sine tone or silence.
 * Host.waitUntil and Host.settle do the waiting, because loading, playback, scoring and uploads
 * finish on other threads or in delayed posts.
 */
package com.dramevo.literacyxxb.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.chivox.aiengine.AudioSrc;
import com.chivox.aiengine.Engine;
import com.chivox.aiengine.EvalResultListener;
import com.chivox.aiengine.RetValue;
import com.dramevo.literacyxxb.Host;
import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.adapter.BookAdapter;
import com.dramevo.literacyxxb.app.App;
import com.dramevo.literacyxxb.webview.BaseWebview;
import com.dramevo.literacyxxb.webview.EvaluationresultsWebview;
import com.dramevo.literacyxxb.webview.JavaScriptMethod;
import com.dramevo.literacyxxb.webview.PDFActivity;
import com.dramevo.literacyxxb.webview.PublicWebview;
import com.dramevo.literacyxxb.webview.TopicWebview;
import com.galnovel.mylibrary.common.Constants;
import com.just.agentweb.AgentWeb;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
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
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 阅读页：由 H5 桥 goToStoryPage / goToStoryTaskPage 打开，跑它的每个功能。 */
@RunWith(RobolectricTestRunner.class)
public class ReadMessageActivityTest {

    /**
     * Bridge payloads that name a spiders row by id, with its authCode and dataType: 801 is a
     * story, 802 a song, 803 a picture book and 804 a poem. Tests edit and look up rows by these
     * ids.
     */
    private static final String STORY = "{\"id\":801,\"authCode\":\"ac801\",\"dataType\":\"story\"}";
    private static final String POETRY = "{\"id\":804,\"authCode\":\"ac804\",\"dataType\":\"poetry\"}";
    private static final String BOOK = "{\"id\":803,\"authCode\":\"ac803\",\"dataType\":\"book\"}";
    private static final String SONG = "{\"id\":802,\"authCode\":\"ac802\",\"dataType\":\"song\"}";

    /**
     * Shared backend whose store is both the fixture tests edit and the record they assert on, for
     * example by counting taskRecords or bookstacks rows.
     */
    private StubServer server;
    private Application app;
    /**
     * Every MediaPlayer created during the test, in creation order. Tests use it to reach players
     * the activity no longer references, such as a released word sound or the growth-value sound;
     * the last entry is the newest.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        server = Host.server();
        app = RuntimeEnvironment.getApplication();
        ((App) app).initSdk();
        // App.aiengine is static, so it is reset here and a test does not start with an engine
        // that an earlier test left behind.
        App.aiengine = null;
        // Clearing preferences resets the saved data id, background, font size and switches that
        // the settings tests read back.
        new PreferencesHelper(app).clear();
        // 媒体文件都当作 5 秒长；记下每个新建的播放器
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // This listener only records players and keeps the shadow's default state handling;
        // devicePlayers replaces it when a test needs device-like strictness.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** From here on, new players act as a device's do when called in a wrong state: they go to error or throw. */
    private void devicePlayers() {
        // Unlike the setUp listener, a call in the wrong order now shows up as an error state or
        // an exception instead of being passed over, so a player that starts before it is prepared
        // cannot reach STARTED.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(player);
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
    }

    private static Dialog loading(ReadMessageActivity a) {
        // loadingDialog is private, so it is read by reflection; the paging tests check that it is
        // not left showing.
        return ReflectionHelpers.getField(a, "loadingDialog");
    }

    /** 首页 H5 调用 javaInterface.goToStoryPage，再打开它要启动的页面，等课文加载完。 */
    private ReadMessageActivity open(String data, String isShowup, String form, String topicId) {
        JavaScriptMethod bridge = bridge();
        // Arguments by position are data, token, isShowup, a fixed "false", an empty string, form,
        // topicId and two empty strings; only the named ones vary across tests.
        bridge.goToStoryPage(data, "reader-token-1", isShowup, "false", "", form, topicId, "", "");
        // The bridge starts the reading screen from the home web screen, so its intent is taken
        // from BaseWebview.instance, launched, and then held until loaded.
        return loaded(Host.launch(Host.nextStarted(BaseWebview.instance)));
    }

    private ReadMessageActivity open(String data) {
        return open(data, "0", "", "");
    }

    /** 首页 H5 登录后保存 token 和用户信息，再把桥交给测试。 */
    private JavaScriptMethod bridge() {
        // The home web screen of type app must be running first, because the bridge used here is
        // the object registered on its WebView under the name javaInterface.
        Host.launch(new Intent(app, BaseWebview.class).putExtra("type", "app"));
        JavaScriptMethod bridge = (JavaScriptMethod) shadowOf(BaseWebview.mAgentWeb.getWebCreator().getWebView())
                .getJavascriptInterface("javaInterface");
        // Logs in user 1801 with token reader-token-1. Share and download URLs carry userId=1801,
        // and server rows are counted by that id.
        bridge.saveTokenApp("reader-token-1", "{\"user\":{\"id\":1801}}");
        return bridge;
    }

    private static ReadMessageActivity loaded(ReadMessageActivity a) {
        // Ready means rl_fenshu shows and either the character grid has some text or rlvHuiben
        // shows instead. A poem or story meets the first condition, a picture book the second.
        Host.waitUntil("the text", () -> a.findViewById(R.id.rl_fenshu).isShown()
                && (texts(a.findViewById(R.id.llWordsDiv)).size() > 0 || a.rlvHuiben.isShown()));
        return a;
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // The tests compare these lists in order, for example pinyin before each character, so
        // they rely on the order in which Host.texts appends.
        Host.texts(view, out);
        return out;
    }

    /** The character cell showing text (its tag2), the first one in layout order. */
    private static View cell(View view, String text) {
        // Searches depth-first, parent before children, so the first match in layout order wins.
        // text.equals tolerates a view with no tag2, because a null tag just compares false.
        if (text.equals(view.getTag(R.id.tag2))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = cell(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null while no cell shows the text yet; callers of waitUntil poll on this to wait
        // for text that is still loading.
        return null;
    }

    /** The next screen the activity starts, once it has asked for one. */
    private static Intent started(Activity a) {
        // Starts can be posted after a server reply, so this waits until one is queued before
        // taking it.
        Host.waitUntil("a started screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        return Host.nextStarted(a);
    }

    private static void assertTopic(Intent intent, String id, String name) {
        assertEquals(TopicWebview.class.getName(), intent.getComponent().getClassName());
        // Topic pages are opened by a relative url built from the topic id, with the topic name
        // passed alongside.
        assertEquals("pages/find/project/detail?type=read&id=" + id + "&isFromApp=1&showBtn=true", intent.getStringExtra("url"));
        assertEquals(name, intent.getStringExtra("name"));
    }

    private static int color(View cell) {
        // The current text color of the cell's tv_text is what tells known (#393934), unknown
        // (#f15757) and scored (#56BDA2) characters apart in the tests below.
        return ((TextView) cell.findViewById(R.id.tv_text)).getCurrentTextColor();
    }

    @Test
    public void loadShowsTitleAuthorPinyinGridTopicAndFooterFromTheServer() {
        // 有的字和拼音之间隔一个空格
        server.store().find("spiders", "id", 804).addProperty("content",
                "床 [chuáng]前[qián]明[míng]月[yuè]光[guāng]，\n疑[yí]是[shì]地[dì]上 [shàng]霜[shuāng]。");
        // Row 804 is edited before opening, so the screen parses this content. The stray spaces
        // after 床 and 上 must not add extra cells, as the flat pinyin and character list below
        // shows.
        ReadMessageActivity a = open(POETRY);
        // 专题一行来自另一个请求（special），在字之后才到
        Host.waitUntil("the topic line", () -> texts(a.findViewById(R.id.llHeaderDiv)).contains("《唐诗》专题阅读 ->"));
        List<String> header = texts(a.findViewById(R.id.llHeaderDiv));
        // Header cells hold the title, the bracketed 唐 and the author, each character preceded by
        // its pinyin, and the topic line comes last.
        assertEquals("[jìng, 静, yè, 夜, sī, 思, 【, táng, 唐, 】, lǐ, 李, bái, 白, 《唐诗》专题阅读 ->]", header.toString());
        Host.waitUntil("all of the text", () -> cell(a.findViewById(R.id.llWordsDiv), "。") != null);
        assertEquals("[chuáng, 床, qián, 前, míng, 明, yuè, 月, guāng, 光, ，, yí, 疑, shì, 是, dì, 地, shàng, 上, shuāng, 霜, 。]",
                texts(a.findViewById(R.id.llWordsDiv)).toString());
        // iv_text_bg is the per-cell background that the settings switches later make INVISIBLE.
        assertTrue(cell(a.findViewById(R.id.llWordsDiv), "床").findViewById(R.id.iv_text_bg).isShown());
        assertEquals("[释义, 床前洒满明亮的月光，好像地上铺了一层白霜。]", texts(a.findViewById(R.id.llFooterDiv)).toString());
        assertEquals("0%", ((TextView) a.findViewById(R.id.tv_bai)).getText().toString());
        // tv_zhuanji opens the topic page directly on the click, so Host.nextStarted needs no
        // wait; 702 is the poem's topic.
        a.findViewById(R.id.tv_zhuanji).performClick();
        assertTopic(Host.nextStarted(a), "702", "唐诗");
    }

    @Test
    public void pictureBookPagesComeFromInfopageInPageOrderWithTheTopicLink() {
        ReadMessageActivity a = open(BOOK);
        Host.waitUntil("the topic on page 1", () -> texts(a.rlvHuiben).contains("《动物故事》专题阅读 ->"));
        BookAdapter pages = (BookAdapter) a.rlvHuiben.getAdapter();
        // Pages arrive in page-number order, so item 0 is page 1 and item 1 carries the next
        // page's content.
        assertEquals(1, pages.getItem(0).getPageNumber());
        assertEquals("它[tā]吃[chī]了[le]一[yí]个[gè]苹[píng]果[guǒ]。", pages.getItem(1).getContent());
        // rll_zhuanti is looked up anywhere in the list, which here means the topic row shown on
        // page 1.
        a.rlvHuiben.findViewById(R.id.rll_zhuanti).performClick();
        assertTopic(Host.nextStarted(a), "701", "动物故事");
    }

    @Test
    public void pagingLoadsTheNextAndPreviousTextAndPullingLoadsTheRestOfALongText() {
        ReadMessageActivity a = open(STORY);
        // rl_bottom moves to the text after 801, which is 805; its characters are laid out one
        // block at a time.
        a.findViewById(R.id.rl_bottom).performClick();
        // 第 2 篇是 805，一百个字一块，先排第一块
        Host.waitUntil("the next text", () -> cell(a.findViewById(R.id.llWordsDiv), "松") != null);
        Host.waitUntil("the topic line", () -> texts(a.findViewById(R.id.llHeaderDiv)).contains("《动物故事》专题阅读 ->"));
        assertEquals("[xiǎo, 小, mǎ, 马, guò, 过, hé, 河, 《动物故事》专题阅读 ->]", texts(a.findViewById(R.id.llHeaderDiv)).toString());
        assertEquals("[xiǎo, 小, mǎ, 马, yào, 要]", texts(a.findViewById(R.id.llWordsDiv)).subList(0, 6).toString());
        Host.waitUntil("the first block", () -> cell(a.findViewById(R.id.llWordsDiv), "笑") != null);
        // 做 lies past the first 100-character block, so it must be absent until the pull refresh.
        assertEquals(null, cell(a.findViewById(R.id.llWordsDiv), "做"));
        // setRefreshing fires the scroll view's refresh listener, which must lay out the rest of
        // the long text.
        a.mPullRefreshScrollView.setRefreshing();
        Host.waitUntil("the rest", () -> cell(a.findViewById(R.id.llWordsDiv), "做") != null);
        // rl_top goes back to 801, whose text has 蜓 but not 805's 松, and the saved data id follows
        // it back to 801.
        a.findViewById(R.id.rl_top).performClick();
        Host.waitUntil("the text before", () -> cell(a.findViewById(R.id.llWordsDiv), "蜓") != null);
        assertEquals(null, cell(a.findViewById(R.id.llWordsDiv), "松"));
        assertEquals("801", new PreferencesHelper(app).getDataId());
        // 翻过最后一篇：没有内容，加载框关掉
        a.findViewById(R.id.rl_bottom).performClick();
        Host.waitUntil("the next text", () -> cell(a.findViewById(R.id.llWordsDiv), "松") != null);
        // A second rl_bottom from the last text must raise the no-content toast and must not leave
        // the loading dialog up.
        a.findViewById(R.id.rl_bottom).performClick();
        Host.waitUntil("no more texts", () -> "没有内容".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!loading(a).isShowing());
    }

    @Test
    public void pagingInATopicFollowsTheTopicsTexts() {
        // 专题 701 按时间倒序是 803、801、805，从第 2 篇（801）翻到第 3 篇
        ReadMessageActivity a = open(STORY, "1", "project", "701");
        // With isShowup "1", form "project" and topicId 701, paging follows the topic's order, and
        // the saved data id records the text now shown.
        a.findViewById(R.id.rl_bottom).performClick();
        Host.waitUntil("the topic's next text", () -> cell(a.findViewById(R.id.llWordsDiv), "松") != null);
        assertEquals("805", new PreferencesHelper(app).getDataId());
        // 805 是专题最后一篇，再往后翻没有内容，加载框关掉
        a.findViewById(R.id.rl_bottom).performClick();
        // Nothing follows 805 in topic 701, so the id stays 805, and the wait only ends once the
        // dialog closes.
        Host.waitUntil("the loading dialog to close", () -> !loading(a).isShowing());
        assertEquals("805", new PreferencesHelper(app).getDataId());
    }

    @Test
    public void playingATaskSongRecordsTheTaskAndScrollsTheLyrics() {
        // Emulated players make the later wait for STARTED meaningful, because a start before
        // prepare would not reach that state.
        devicePlayers();
        // The task variant carries a task type. READ_SONG is the type that the taskRecords row is
        // counted by once playing begins.
        bridge().goToStoryTaskPage(SONG, "reader-token-1", "0", "false", "", "", "", "", "READ_SONG", "", "");
        ReadMessageActivity a = loaded(Host.launch(Host.nextStarted(BaseWebview.instance)));
        a.findViewById(R.id.rl_start).performClick();
        Host.waitUntil("the task record", () -> server.store().count("taskRecords", "taskType", "READ_SONG") == 1);
        assertTrue(a.mLrcView.isShown());
        // 准备好了才开始唱
        Host.waitUntil("the song", () -> shadowOf(a.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED);
        // The song's voice file is Constants.QI_NIU plus voice/ and the row id, here
        // voice/802.wav.
        assertEquals(DataSource.toDataSource(Constants.QI_NIU + "voice/802.wav"), shadowOf(a.mediaPlayer).getDataSource());
        // Four seconds of simulated time passes the 3 s mark where the second row begins, while
        // staying inside the 5 s media length.
        Host.settle(Duration.ofSeconds(4));
        // 第二行歌词从 3 秒开始（歌词由计时线程推进）
        Host.waitUntil("the second lyric row", () -> (int) ReflectionHelpers.getField(a.mLrcView, "mHighlightRow") == 1);
        // A tap while the song plays pauses the same player rather than replacing it.
        a.findViewById(R.id.rl_start).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(a.mediaPlayer).getState());
        // 再点从头唱：新的播放器，暂停的那个放掉
        MediaPlayer paused = a.mediaPlayer;
        a.findViewById(R.id.rl_start).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
        Host.waitUntil("the song again", () -> shadowOf(a.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED);
    }

    @Test
    public void tappingAWordOpensItsPageWhichPlaysItsSoundAndMarksItKnown() {
        ReadMessageActivity a = open(STORY);
        View words = a.findViewById(R.id.llWordsDiv);
        Host.waitUntil("the text", () -> cell(words, "鱼") != null);
        // 小、猫 是已认识的字（墨色），鱼 还不认识（红色）
        assertEquals(Color.parseColor("#393934"), color(cell(words, "猫")));
        assertEquals(Color.parseColor("#f15757"), color(cell(words, "鱼")));
        // The word page is posted after a delay of about 1.4 s, as the next test notes, so 1500 ms
        // of settle lets it show.
        cell(words, "鱼").performClick();
        Host.settle(Duration.ofMillis(1500));
        Dialog page = null;
        // Keeps the last dialog that has lin_web, so an earlier trial notice or any other dialog
        // is not picked.
        for (Dialog d : Host.dialogs()) {
            page = d.findViewById(R.id.lin_web) != null ? d : page;
        }
        // The page's WebView is the first child added to lin_web.
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.lin_web)).getChildAt(0);
        // Only a prefix is matched, so the pinyin parameter at the end is not checked.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(Constants.H5_URL2
                + "pages/find/story/word-detail?word=鱼&systemsType=ANDROID&token=reader-token-1&isApp=YES&pinyin="));
        assertTrue(shadowOf(web).getJavascriptInterface("javaInterface") instanceof JavaScriptMethod);
        // The page's WebView carries two interfaces: javaInterface, the same bridge class as the
        // home page, and android, the activity's own WebAppInterface. Calling them here does what
        // the page's script would do.
        ReadMessageActivity.WebAppInterface android =
                (ReadMessageActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("android");
        android.playVoice(Constants.QI_NIU + "words/mao.wav");
        // playVoice makes its own player instead of using a.mediaPlayer, so the newest entry in
        // players is taken.
        MediaPlayer sound = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(Constants.QI_NIU + "words/mao.wav"), shadowOf(sound).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sound).getState());
        // 5 秒放完就放掉
        Host.settle(Duration.ofSeconds(6));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
        // refreshContent must show its message as a toast, close the page and recolor 鱼 as known,
        // the same #393934 as 猫.
        android.refreshContent("已加入认识的字");
        Host.settle(Duration.ofMillis(100));
        assertEquals("已加入认识的字", ShadowToast.getTextOfLatestToast());
        assertTrue(!page.isShowing());
        assertEquals(Color.parseColor("#393934"), color(cell(words, "鱼")));
    }

    @Test
    public void leavingRightAfterTappingAWordShowsNoPageAndReleasesThePlayersAndTheWebView() {
        bridge().goToStoryPage(STORY, "reader-token-1", "0", "false", "", "", "", "", "");
        // buildActivity returns a controller, which is needed here to step the screen through
        // pause, stop and destroy by hand.
        ActivityController<ReadMessageActivity> screen =
                Robolectric.buildActivity(ReadMessageActivity.class, Host.nextStarted(BaseWebview.instance)).setup();
        ReadMessageActivity a = loaded(screen.get());
        View words = a.findViewById(R.id.llWordsDiv);
        Host.waitUntil("the text", () -> cell(words, "鱼") != null);
        // The full-text voice must be playing before leaving, so the test can check that it gets
        // released.
        a.findViewById(R.id.rl_start).performClick();
        Host.waitUntil("the voice", () -> a.mediaPlayer != null && shadowOf(a.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED);
        MediaPlayer voice = a.mediaPlayer;
        // mAgentWeb is private; destroy must be called on its WebView when the screen goes away.
        WebView web = ((AgentWeb) ReflectionHelpers.getField(a, "mAgentWeb")).getWebCreator().getWebView();
        // 字的页面 1.4 秒后才弹出，在这之前就返回
        cell(words, "鱼").performClick();
        // finish alone does not run the remaining lifecycle callbacks under Robolectric, so the
        // controller then steps through pause, stop and destroy.
        a.finish();
        screen.pause().stop().destroy();
        // Waiting past the word page's delay means a post still scheduled would have shown its
        // dialog by now.
        Host.settle(Duration.ofMillis(1500));
        for (Dialog d : Host.dialogs()) {
            assertEquals(null, d.findViewById(R.id.lin_web));
        }
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(voice).getState());
        // bottomPlayer is a second private player of the activity, and it must be ended as well.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) ReflectionHelpers.getField(a, "bottomPlayer")).getState());
    }

    private static View settings(ReadMessageActivity a) {
        // iv_sett opens a PopupWindow, and the newest one known to the application shadow is the
        // settings panel. Each call clicks again and returns the popup that this click opened.
        a.findViewById(R.id.iv_sett).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static float size(View cell) {
        // getTextSize is in pixels, so tests compare it with the stored size times density; at
        // density 2, size 36 would be 72 px.
        return ((TextView) cell.findViewById(R.id.tv_text)).getTextSize();
    }

    @Test
    public void settingsKeepBackgroundFontSizeAndSwitchesAndApplyThemAtOnce() {
        ReadMessageActivity a = open(STORY);
        View words = a.findViewById(R.id.llWordsDiv);
        Host.waitUntil("the text", () -> cell(words, "鱼") != null);
        PreferencesHelper prefs = new PreferencesHelper(app);
        float density = a.getResources().getDisplayMetrics().density;
        View popup = settings(a);
        // The background choice is applied to a.bg without reopening the screen and is stored as
        // green.
        popup.findViewById(R.id.ck_green).performClick();
        assertEquals(Color.parseColor("#d4ecd7"), ((ColorDrawable) a.bg.getBackground()).getColor());
        assertEquals("green", prefs.getBg());
        // The two typeface rows map to Typeface.MONOSPACE and App.typefaceText respectively, and
        // the cells change right away.
        popup.findViewById(R.id.rll_moren).performClick();
        assertEquals("默认", prefs.getTvpave());
        assertEquals(Typeface.MONOSPACE, ((TextView) cell(words, "鱼").findViewById(R.id.tv_text)).getTypeface());
        popup.findViewById(R.id.rll_kaiti).performClick();
        assertEquals(App.typefaceText, ((TextView) cell(words, "鱼").findViewById(R.id.tv_text)).getTypeface());
        // 30 is the starting size with cleared preferences, and one rl_add tap raises it to 36,
        // here a step of 6.
        assertEquals(30 * density, size(cell(words, "鱼")), 0.1);
        popup.findViewById(R.id.rl_add).performClick();
        assertEquals("36", prefs.getTvsize());
        assertEquals(36 * density, size(cell(words, "鱼")), 0.1);
        ((Switch) popup.findViewById(R.id.st_pin)).setChecked(false);
        ((Switch) popup.findViewById(R.id.st_tian)).setChecked(false);
        ((Switch) popup.findViewById(R.id.st_tan)).setChecked(false);
        // Each switch writes its own preference at once; setChecked fires the change listeners
        // just as a user toggle would.
        assertEquals("false|false|false", prefs.getIsShowpin() + "|" + prefs.getIsShowcase() + "|" + prefs.getIsShowTan());
        // Hidden parts are INVISIBLE rather than GONE, so each cell keeps its space in the grid.
        assertEquals(View.INVISIBLE, cell(words, "鱼").findViewById(R.id.tv_pin).getVisibility());
        assertEquals(View.INVISIBLE, cell(words, "鱼").findViewById(R.id.iv_text_bg).getVisibility());
    }

    @Test
    public void fontSizeStaysWithin26And48() {
        ReadMessageActivity a = open(STORY);
        View words = a.findViewById(R.id.llWordsDiv);
        Host.waitUntil("the text", () -> cell(words, "鱼") != null);
        PreferencesHelper prefs = new PreferencesHelper(app);
        float density = a.getResources().getDisplayMetrics().density;
        View popup = settings(a);
        // rl_48 jumps straight to 48, and the extra rl_add leaves the size at the top of the
        // range.
        popup.findViewById(R.id.rl_48).performClick();
        popup.findViewById(R.id.rl_add).performClick();
        assertEquals("48", prefs.getTvsize());
        assertEquals(48 * density, size(cell(words, "鱼")), 0.1);
        // 再打开时，最大号的 A+ 不能点
        assertTrue(!settings(a).findViewById(R.id.rl_add).hasOnClickListeners());
        popup = settings(a);
        // rl_26 and then two rl_down taps that would go below the minimum leave the size at 26.
        popup.findViewById(R.id.rl_26).performClick();
        popup.findViewById(R.id.rl_down).performClick();
        popup.findViewById(R.id.rl_down).performClick();
        assertEquals("26", prefs.getTvsize());
        assertEquals(26 * density, size(cell(words, "鱼")), 0.1);
        assertTrue(!settings(a).findViewById(R.id.rl_down).hasOnClickListeners());
    }

    @Test
    public void bookshelfAddsAndRemovesTheText() {
        ReadMessageActivity a = open(STORY);
        settings(a).findViewById(R.id.rl_add_book).performClick();
        // The row count and the success toast come from separate steps, so each gets its own wait.
        Host.waitUntil("added", () -> server.store().count("bookstacks", "userId", 1801) == 1);
        Host.waitUntil("checked", () -> "加入收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        View popup = settings(a);
        // A new popup reads the shelf state again, so the checkbox reflects the added row.
        assertTrue(((CheckBox) popup.findViewById(R.id.ck_bookStack)).isChecked());
        popup.findViewById(R.id.rl_add_book).performClick();
        Host.waitUntil("removed", () -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.store().count("bookstacks", "userId", 1801));
        // 移出后书架勾选框不再勾上，再点一次又加回去
        popup = settings(a);
        assertTrue(!((CheckBox) popup.findViewById(R.id.ck_bookStack)).isChecked());
        popup.findViewById(R.id.rl_add_book).performClick();
        Host.waitUntil("added again", () -> server.store().count("bookstacks", "userId", 1801) == 1);
    }

    @Test
    public void withoutATokenTheBookshelfAsksToLogInAndShareSendsNoKnownWords() throws Exception {
        JavaScriptMethod bridge = bridge();
        // logout drops the saved token, and the screen is then opened with an empty token, so the
        // reader is a guest.
        bridge.logout();
        bridge.goToStoryPage(STORY, "", "0", "false", "", "", "", "", "");
        ReadMessageActivity a = loaded(Host.launch(Host.nextStarted(BaseWebview.instance)));
        settings(a).findViewById(R.id.rl_add_book).performClick();
        // The login prompt is the newest dialog, and its rl_login button leads to LoadingActivity.
        Dialog login = Host.dialogs().get(Host.dialogs().size() - 1);
        login.findViewById(R.id.rl_login).performClick();
        assertEquals(LoadingActivity.class.getName(), Host.nextStarted(a).getComponent().getClassName());
        // A short settle confirms that no shelf row reached the server in the meantime.
        Host.settle(Duration.ofMillis(100));
        assertEquals(0, server.store().rows("bookstacks").size());
        // 游客还没有认识的字
        Host.installWeChat();
        settings(a).findViewById(R.id.rl_share).performClick();
        // The SDK hands the request over as intent extras; fromBundle rebuilds it so the test can
        // read the mini program path, where a guest has words=0.
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(started(a).getExtras());
        assertTrue(((WXMiniProgramObject) req.message.mediaObject).path.contains("&title=小猫钓鱼&words=0&"));
    }

    @Test
    public void downloadOpensThePdfPageAndShareSendsTheMiniProgramMessage() throws Exception {
        ReadMessageActivity a = open(STORY);
        // rl_download opens PDFActivity directly on the click. The URL carries the text's id, type
        // and authCode, userId 1801, and fontSize=30, the starting size from the settings test.
        settings(a).findViewById(R.id.rl_download).performClick();
        Intent pdf = Host.nextStarted(a);
        assertEquals(PDFActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals(Constants.H5_URL2 + "pages/find/story/pdf?systemsType=ANDROID&id=801&type=story&words=&userId=1801"
                + "&lineHeight=1.33&fontFamily=0&fontSize=30&authCode=ac801&matts=true&pinyin=true", pdf.getStringExtra("url"));
        // The PDF page's name is the raw title with its inline pinyin.
        assertEquals("小[xiǎo]猫[māo]钓[diào]鱼[yú]", pdf.getStringExtra("name"));
        // 装上签名对得上的微信，SDK 才会把消息交给它
        Host.installWeChat();
        settings(a).findViewById(R.id.rl_share).performClick();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(started(a).getExtras());
        WXMiniProgramObject mini = (WXMiniProgramObject) req.message.mediaObject;
        // SDK 打包时给小程序页面补上 .html，给原始 id 补上 @app
        assertEquals("/pages/story/detail.html?id=801&authCode=ac801&type=story&title=小猫钓鱼&words=2&userId=1801", mini.path);
        assertEquals(Constants.WEB_ID + "@app", mini.userName);
        assertEquals("我正在阅读《小猫钓鱼》", req.message.title);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(req.message.thumbData.length > 0);
    }

    /** The microphone hears a loud 440 Hz tone (a voice), or silence. */
    private static void microphone(boolean voice) {
        // The provider is static on ShadowAudioRecord, so it feeds every AudioRecord read after
        // this call, across threads.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            // n counts samples across calls, so the sine wave continues from one buffer to the
            // next instead of restarting at 0.
            long n;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, n++) {
                    // The formula assumes 16000 samples per second, so one 440 Hz period is about
                    // 36.4 samples. At n=9, near a quarter period, 12000·sin(2π·440·9/16000) is
                    // almost the full 12000 peak.
                    buffer[offset + i] = voice ? (short) (12000 * Math.sin(2 * Math.PI * 440 * n / 16000)) : 0;
                }
                // Reporting the whole size as read means every call, blocking or not, gets a full
                // buffer.
                return size;
            }
        });
    }

    /** Reads aloud for the given real time, then taps the record button to stop. */
    private static void readFor(ReadMessageActivity a, long millis) {
        // Fails fast if recording did not start, before any waiting is done.
        assertEquals("音频录制中", a.tvAudio.getText().toString());
        long end = System.currentTimeMillis() + millis;
        // The wait uses wall-clock time because the recording runs on real threads, not on
        // Robolectric's simulated clock.
        Host.waitUntil("the reading", () -> System.currentTimeMillis() > end);
        a.findViewById(R.id.rl_audio_bt).performClick();
        // 测评引擎在自己的线程上给出结果，屏幕每秒查一次
        Host.waitUntil("the engine's result", () -> a.overall >= 0 || (boolean) ReflectionHelpers.getField(a, "isReadError"));
        // Two more seconds let the once-a-second check carry the result into the views.
        Host.settle(Duration.ofSeconds(2));
    }

    @Test
    public void aiReadTestNeedsTheMicrophoneScoresEachRecitedCharacterAndShowsStars() {
        ReadMessageActivity a = open(STORY);
        View words = a.findViewById(R.id.llWordsDiv);
        Host.waitUntil("the text", () -> cell(words, "妈") != null);
        // The trial notice arrives first; waiting for it means the later confirmation is the
        // newest dialog when it is looked up.
        dialog("还可体验");
        a.findViewById(R.id.rl_read_over).performClick();
        // 1012 is the request code the screen uses when it asks for the record-audio permission.
        assertEquals(1012, shadowOf(a).getLastRequestedPermission().requestCode);
        // A denial must send the reader to this app's system details page, addressed by the
        // package name.
        a.onRequestPermissionsResult(1012, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent settings = Host.nextStarted(a);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // 课文朗读在听，开始测读时先停掉
        a.findViewById(R.id.rl_start).performClick();
        // 200 ms is enough for the voice to prepare and start.
        Host.settle(Duration.ofMillis(200));
        assertEquals(DataSource.toDataSource(Constants.QI_NIU + "voice/801.wav"), shadowOf(a.mediaPlayer).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(a.mediaPlayer).getState());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        microphone(true);
        // With the permission granted and a tone on the microphone, rl_start_recite asks for
        // confirmation, and bt_affirm on the newest dialog starts the take.
        a.findViewById(R.id.rl_start_recite).performClick();
        Host.dialogs().get(Host.dialogs().size() - 1).findViewById(R.id.bt_affirm).performClick();
        // 背诵：每句第一个字以外的汉字先藏起来
        assertEquals(View.INVISIBLE, cell(words, "妈").findViewById(R.id.tv_text).getVisibility());
        // Starting the take released the full-text voice, and mediaPlayer is cleared rather than
        // left paused.
        assertEquals(null, a.mediaPlayer);
        readFor(a, 2000);
        Host.waitUntil("the stars", () -> a.llCedu.isShown());
        // Scoring reveals the hidden characters again and colors them as read.
        assertEquals(View.VISIBLE, cell(words, "妈").findViewById(R.id.tv_text).getVisibility());
        assertEquals(Color.parseColor("#56BDA2"), color(cell(words, "妈")));
        assertEquals(5, (int) a.ratingBar.getRating());
    }

    private ReadMessageActivity record(long millis) {
        // Because the permission is granted before the screen opens, rl_read_over starts recording
        // directly instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        microphone(true);
        ReadMessageActivity a = open(STORY);
        a.findViewById(R.id.rl_read_over).performClick();
        readFor(a, millis);
        return a;
    }

    @Test
    public void submitUploadsTheReadingThenOpensItsReview() {
        // 3.5 s is above the 3 s minimum that the next test checks.
        ReadMessageActivity a = record(3500);
        Host.waitUntil("the score", () -> a.llCedu.isShown());
        a.findViewById(R.id.rl_commit).performClick();
        // started(a) waits through the upload until the result screen is started.
        Intent review = started(a);
        assertEquals(EvaluationresultsWebview.class.getName(), review.getComponent().getClassName());
        // 成长值：这篇第一次上传朗读 +2（测评以前做过，不再加）
        assertEquals("pages/find/story/review?id=801&authCode=ac801&type=story&reviewId=2&isFromApp=1&showBtn=true&growScore=2.0",
                review.getStringExtra("url"));
        JsonObject video = server.store().find("userVideos", "userId", 1801);
        // The uploaded voice file must be larger than 3 * 32000 bytes, which is three seconds at
        // 16000 samples per second and 2 bytes per sample.
        assertTrue(server.store().file(video.get("voiceUrl").getAsString()).length > 3 * 32000);
        // reviewId=2 is the new assess row, since row 1 is the earlier one that the links test
        // opens; the steady tone scores 100.
        assertEquals("100", server.store().find("assesses", "id", 2).get("score").getAsString());
    }

    @Test
    public void aReadingUnderThreeSecondsIsNotSubmitted() {
        ReadMessageActivity a = record(1500);
        // Waits for the measured length, so that commit judges this take's duration.
        Host.waitUntil("the recording's length", () -> (long) ReflectionHelpers.getField(a, "wavDuration") > 0);
        a.findViewById(R.id.rl_commit).performClick();
        assertEquals("您录制的时间过短,请重新录入！", ShadowToast.getTextOfLatestToast());
        // One second of settle shows that nothing followed: no upload token was requested and no
        // video row was stored.
        Host.settle(Duration.ofSeconds(1));
        assertEquals(0, server.store().rows("uploadTokens").size());
        assertEquals(0, server.store().rows("userVideos").size());
    }

    @Test
    public void whenTheEngineIsBusyTheReadingIsQueuedAndTheAssessListOpens() throws Exception {
        // Capping CLOUD_CONCURRENCY at 1 lets a single other engine take all of the cloud's
        // capacity.
        System.setProperty(Engine.CLOUD_CONCURRENCY, "1");
        // An array, so the anonymous callback can hand the created engine back to the test.
        Engine[] other = new Engine[1];
        try {
            // 另一台设备正占着云端唯一的测评名额
            Engine.create(app, new JSONObject("{\"appKey\":\"k\",\"secretKey\":\"s\"}"), new Engine.CreateCallback() {
                public void onSuccess(Engine engine) {
                    other[0] = engine;
                }

                public void onFail(RetValue ret) {
                }
            });
            microphone(true);
            // The dynamic proxy implements EvalResultListener with every method returning null, so
            // the other engine's results are ignored.
            other[0].start(app, new AudioSrc.InnerRecorder(), null, new JSONObject("{\"request\":{\"coreType\":\"cn.word.raw\"}}"),
                    (EvalResultListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                            new Class<?>[]{EvalResultListener.class}, (proxy, method, args) -> null));
            ReadMessageActivity a = record(3500);
            Host.waitUntil("the busy notice", () -> "由于当前AI测读的用户过多，本次测评结果将延迟推送".equals(ShadowToast.getTextOfLatestToast()));
            a.findViewById(R.id.rl_commit).performClick();
            Intent list = started(a);
            assertEquals(PublicWebview.class.getName(), list.getComponent().getClassName());
            assertEquals("pages/my/assess?isFromApp=1", list.getStringExtra("url"));
            // The reading is queued for data 801, and no new assess row is made: the one row for
            // user 1801 is the earlier one.
            assertEquals("QUEUED", server.store().find("assessQueue", "dataId", "801").get("status").getAsString());
            assertEquals(1, server.store().count("assesses", "userId", 1801));
        } finally {
            // Stopping the engine and clearing the property keep the cap from carrying over to
            // later tests.
            other[0].stop();
            System.clearProperty(Engine.CLOUD_CONCURRENCY);
        }
    }

    @Test
    public void anEngineErrorEndsTheTakeAtOnce() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // 录音照常录到声音，测评引擎那一路读麦克风出错
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // Only reads on the thread named chivox-record fail, so the screen's own recording
                // still gets sound while the engine's feed returns ERROR_INVALID_OPERATION.
                if (Thread.currentThread().getName().equals("chivox-record")) {
                    return AudioRecord.ERROR_INVALID_OPERATION;
                }
                for (int i = 0; i < size; i++) {
                    // Alternating +12000 and -12000 samples give a loud square wave at half the
                    // sample rate.
                    buffer[offset + i] = (short) (i % 2 == 0 ? 12000 : -12000);
                }
                return size;
            }
        });
        ReadMessageActivity a = open(STORY);
        a.findViewById(R.id.rl_read_over).performClick();
        assertEquals("音频录制中", a.tvAudio.getText().toString());
        // One second of recording, then a stop; the failure must end the take without any score.
        Host.settle(Duration.ofSeconds(1));
        a.findViewById(R.id.rl_audio_bt).performClick();
        Host.waitUntil("the failure", () -> "录音失败!".equals(ShadowToast.getTextOfLatestToast()));
        // Both the test loading dialog and the score panel stay closed after the failure.
        assertTrue(!a.mTestloadingDialog.isShowing());
        assertTrue(!a.llCedu.isShown());
    }

    @Test
    public void uploadingAVideoWarnsDuringAnActivityThenUploadsWithProgressAndShowsTheGrowth() throws Exception {
        ReadMessageActivity a = open(STORY);
        // 试用提示先到，提醒框在它上面
        dialog("还可体验");
        a.findViewById(R.id.rl_up_video).performClick();
        assertEquals("video/*", started(a).getType());
        // 加入有“朗读之星”活动的班级后，先提醒
        server.store().userById(1801).addProperty("classId", 301);
        a.findViewById(R.id.rl_up_video).performClick();
        dialog("上传无关视频，将扣除成长值");
        // rl_login on the warning dialog is its confirm button.
        Host.dialogs().get(Host.dialogs().size() - 1).findViewById(R.id.rl_login).performClick();
        Intent pick = started(a);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File video = new File(app.getCacheDir(), "reading.mp4");
        // 64 KiB of zeros; only its length is checked on the server.
        Files.write(video.toPath(), new byte[64 * 1024]);
        // receiveResult delivers the picked file's Uri to the activity as the picker's result.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        dialog("成长值+5.0");
        JsonObject row = server.store().find("userVideos", "userId", 1801);
        assertEquals(64 * 1024, server.store().file(row.get("url").getAsString()).length);
        // time 5000 is the 5000 ms that every source reports, as set in setUp.
        assertEquals("5000", row.get("time").getAsString());
        // 上传进度走到 100，进度框随后关掉；成长值框放 grow_score.mp3
        int bars = 0;
        // getShownDialogs keeps dialogs that were already dismissed, so the closed progress dialog
        // can still be found; exactly one must exist, at 100.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.progress) instanceof ProgressBar) {
                assertEquals(100, ((ProgressBar) d.findViewById(R.id.progress)).getProgress());
                assertTrue(!d.isShowing());
                bars++;
            }
        }
        assertEquals(1, bars);
        // The newest player is the growth-value sound, which is still playing.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(players.size() - 1)).getState());
    }

    /** Taps the upload button and picks the file as the video. */
    private static void pickVideo(ReadMessageActivity a, File video) {
        a.findViewById(R.id.rl_up_video).performClick();
        // started(a) waits for the picker intent before the result is delivered against it.
        shadowOf(a).receiveResult(started(a), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
    }

    @Test
    public void aSecondUploadShowsOnlyItsOwnGrowthAndAFailedUploadClosesItsProgress() throws Exception {
        ReadMessageActivity a = open(STORY);
        dialog("还可体验");
        File video = new File(app.getCacheDir(), "reading.mp4");
        Files.write(video.toPath(), new byte[64 * 1024]);
        pickVideo(a, video);
        dialog("成长值+5.0");
        // Dismissing the growth dialog means any growth text after the second upload would have to
        // come from a new dialog.
        Host.dialogs().get(Host.dialogs().size() - 1).dismiss();
        // 同一篇再传：这次没有成长值，也就不弹
        pickVideo(a, video);
        Host.waitUntil("the second video", () -> server.store().count("userVideos", "userId", 1801) == 2);
        // Half a second after the row appears gives a growth dialog time to show, if one were
        // coming.
        Host.settle(Duration.ofMillis(500));
        for (Dialog d : Host.dialogs()) {
            assertTrue(!texts(d.getWindow().getDecorView()).toString().contains("成长值"));
        }
        // 空文件七牛不收：提示失败，进度框关掉
        File empty = new File(app.getCacheDir(), "empty.mp4");
        Files.write(empty.toPath(), new byte[0]);
        // A zero-byte file is refused by the upload, and the screen shows the failure toast.
        pickVideo(a, empty);
        Host.waitUntil("the failure", () -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // No dialog with a progress view is left behind, and the video count stays at 2.
        for (Dialog d : Host.dialogs()) {
            assertEquals(null, d.findViewById(R.id.progress));
        }
        assertEquals(2, server.store().count("userVideos", "userId", 1801));
        // 再点一个字：弹出的是字的页面，不是用过的进度框
        View words = a.findViewById(R.id.llWordsDiv);
        Host.waitUntil("the text", () -> cell(words, "鱼") != null);
        // After a word tap the newest dialog must be the word page, not a progress dialog from an
        // earlier upload.
        cell(words, "鱼").performClick();
        Host.settle(Duration.ofMillis(1500));
        for (Dialog d : Host.dialogs()) {
            assertEquals(null, d.findViewById(R.id.progress));
        }
        assertTrue(Host.dialogs().get(Host.dialogs().size() - 1).findViewById(R.id.lin_web) != null);
    }

    @Test
    public void linksOpenTheLastReviewTheLeaderboardAndCorrection() {
        // 这篇测评过：显示最近一次的星级，点开它的点评
        ReadMessageActivity a = open(STORY);
        // Row 801 already has a 4-star result in the store, and it shows once its request returns.
        Host.waitUntil("the last result", () -> a.llLastcedu.isShown());
        assertEquals(4, (int) a.lastRatingbar.getRating());
        a.findViewById(R.id.ll_last_cedu).performClick();
        Intent last = started(a);
        assertEquals(EvaluationresultsWebview.class.getName(), last.getComponent().getClassName());
        // reviewId=1 is that earlier result; unlike after a submit, no growScore parameter is
        // added.
        assertEquals("pages/find/story/review?id=801&authCode=ac801&type=story&reviewId=1&isFromApp=1&showBtn=true",
                last.getStringExtra("url"));
        a.findViewById(R.id.rl_leaderboard).performClick();
        Intent rank = started(a);
        assertEquals(PublicWebview.class.getName(), rank.getComponent().getClassName());
        // The title in the rank URL keeps its inline pinyin.
        assertEquals("pages/find/story/review_rank?id=801&dataType=story&title=小[xiǎo]猫[māo]钓[diào]鱼[yú]&showBtn=true&isFromApp=1",
                rank.getStringExtra("url"));
        a.findViewById(R.id.rl_jiucuo).performClick();
        Intent fix = started(a);
        assertEquals(PublicWebview.class.getName(), fix.getComponent().getClassName());
        // The correction page opens with type other, plus the data type and id of the text.
        assertEquals("other", fix.getStringExtra("type"));
        assertEquals("pages/my/feedback?type=correction&orderEntry=LEARN_WORD&readDataType=story&readDataId=801", fix.getStringExtra("url"));
        // 没测评过的一篇不显示
        ReadMessageActivity poem = open(POETRY);
        Host.settle(Duration.ofMillis(500));
        assertTrue(!poem.llLastcedu.isShown());
    }

    @Test
    public void aTextWithNoVoiceFilePlaysSpeechFetchedFromThisMachine() throws Exception {
        // A null voiceUrl makes the screen build a speech URL on the backend instead.
        server.store().find("spiders", "id", 801).add("voiceUrl", JsonNull.INSTANCE);
        ReadMessageActivity a = open(STORY);
        a.findViewById(R.id.rl_start).performClick();
        Host.waitUntil("playing", () -> a.mediaPlayer != null && shadowOf(a.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED);
        String url = ReflectionHelpers.getField(a, "voiceUrl");
        // The URL is passed as the assertion message, so a failure prints the actual value.
        assertTrue(url, url.startsWith(Constants.BASE_URL + "tts/open/baidu?per=5003&time="));
        assertEquals(DataSource.toDataSource(url), shadowOf(a.mediaPlayer).getDataSource());
        // 合成的朗读（espeak-ng）：有声音，不是静音
        try (AudioInputStream speech = AudioSystem.getAudioInputStream(new BufferedInputStream(new URL(url).openStream()))) {
            assertEquals(16, speech.getFormat().getSampleSizeInBits());
            // The buffer is sized at two bytes per frame, which fits the 16-bit samples checked
            // above with one channel.
            byte[] pcm = new byte[(int) speech.getFrameLength() * 2];
            new DataInputStream(speech).readFully(pcm);
            int loudest = 0;
            for (int i = 0; i + 1 < pcm.length; i += 2) {
                // Samples are little-endian: the low byte is masked to 0..255 and the high byte
                // keeps its sign after the shift. So bytes 0x18, 0xFC give -1024 | 24 = -1000, a
                // loudness of 1000.
                loudest = Math.max(loudest, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
            }
            // 3000 out of 32767 is a floor that silence or near-silence cannot pass.
            assertTrue("loudest sample " + loudest, loudest > 3000);
        }
    }

    @Test
    public void aTextsVoiceClipsPlayInTurnAndEachIsReleasedWhenDone() {
        // With no voiceUrl and a ttsList of two rows, the screen must play the rows' clips in list
        // order.
        JsonArray clips = new JsonArray();
        for (String clip : new String[]{"voice/801.wav", "voice/805.wav"}) {
            JsonObject row = new JsonObject();
            row.addProperty("voiceUrl", clip);
            clips.add(row);
        }
        server.store().find("spiders", "id", 801).add("voiceUrl", JsonNull.INSTANCE);
        server.store().find("spiders", "id", 801).add("ttsList", clips);
        ReadMessageActivity a = open(STORY);
        a.findViewById(R.id.rl_start).performClick();
        Host.waitUntil("the first clip", () -> a.mediaPlayer != null && shadowOf(a.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED);
        MediaPlayer first = a.mediaPlayer;
        // 5.5 s passes the first clip's 5 s length, so its completion hands over to the second
        // clip.
        Host.settle(Duration.ofMillis(5500));
        Host.waitUntil("the second clip", () -> a.mediaPlayer != first && a.mediaPlayer != null
                && shadowOf(a.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(Constants.QI_NIU + "voice/805.wav"), shadowOf(a.mediaPlayer).getDataSource());
        // The finished first player is released, not just stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void aVoiceThatCannotBeOpenedPlaysNothing() {
        devicePlayers();
        // setDataSource for voice/801.wav throws this IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(Constants.QI_NIU + "voice/801.wav"), new IOException("unsupported format"));
        ReadMessageActivity a = open(STORY);
        a.findViewById(R.id.rl_start).performClick();
        // After the failed open, mediaPlayer stays null and the player that was created is ended.
        assertEquals(null, a.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 1)).getState());
    }

    /** The texts of the dialog on top, once one shows them. */
    private static List<String> dialog(String text) {
        // Polls until a dialog exists and the top one contains the text, then returns that
        // dialog's texts for an exact comparison.
        Host.waitUntil(text, () -> !Host.dialogs().isEmpty() && top().toString().contains(text));
        return top();
    }

    private static List<String> top() {
        // Tests treat the last entry of Host.dialogs as the dialog on top.
        return texts(Host.dialogs().get(Host.dialogs().size() - 1).getWindow().getDecorView());
    }

    private void storedVideos(int n) {
        // Inserts n bare video rows for user 1801, which the trial counts: 3 rows leave 10 − 3 = 7
        // tries, and 10 rows end the trial.
        for (int i = 0; i < n; i++) {
            JsonObject row = new JsonObject();
            row.addProperty("userId", 1801);
            server.store().insert("userVideos", row);
        }
    }

    @Test
    public void withoutVipTheTrialTellsTheTriesLeftAndBuyOpensThePurchasePage() {
        storedVideos(3);
        ReadMessageActivity a = open(STORY);
        assertEquals("[您正在体验VIP阅读服务，还可体验7次, 开通会员后可无限次阅读, 关闭, 开通会员]", dialog("还可体验").toString());
        // bt_buy opens the purchase page and closes the dialog without finishing the screen.
        Host.dialogs().get(Host.dialogs().size() - 1).findViewById(R.id.bt_buy).performClick();
        Intent buy = started(a);
        assertEquals(PublicWebview.class.getName(), buy.getComponent().getClassName());
        assertEquals("app", buy.getStringExtra("type"));
        assertEquals("pages/my/defray?systemsType=ANDROID", buy.getStringExtra("url"));
        assertTrue(Host.dialogs().isEmpty() && !a.isFinishing());
        // VIP 用户不再提示
        server.store().setVip(1801, true);
        open(STORY);
        Host.settle(Duration.ofSeconds(1));
        assertTrue(Host.dialogs().isEmpty());
    }

    @Test
    public void atTenTriesTheTrialIsOverAndClosingLeavesTheText() {
        storedVideos(10);
        ReadMessageActivity a = open(STORY);
        assertEquals("[您的VIP会员已到期, 续费会员后可继续阅读, 关闭, 开通会员]", dialog("已到期").toString());
        // bt_close on the expired dialog finishes the screen.
        Host.dialogs().get(0).findViewById(R.id.bt_close).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void anExpiredSchoolDateShowsTheExpiredDialog() {
        // A schoolExpireDate one day in the past, in epoch milliseconds, brings up the school
        // variant of the expired dialog.
        server.store().userById(1801).addProperty("schoolExpireDate", System.currentTimeMillis() - 24 * 3600 * 1000L);
        open(STORY);
        assertEquals("[您的VIP会员已到期, 请联系学校续费会员, 关闭, 知道了]", dialog("已到期").toString());
    }

    /** The guide step's title, and its image from GUIDE_URL (guide1/3 are orange, guide2 blue). */
    private static void assertGuide(ReadMessageActivity a, String title, int color) {
        assertEquals(title, a.tv_guide_title.getText().toString());
        // Images load asynchronously, and the top-left pixel tells the served images apart by
        // color.
        Host.waitUntil("the guide image", () -> a.iv_guide_dimg.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) a.iv_guide_dimg.getDrawable()).getBitmap().getPixel(0, 0) == color);
    }

    @Test
    public void theGuideStepsThroughItsImagesAndCloses() {
        ReadMessageActivity a = open(STORY);
        // iv_guide shows the guide, and each iv_guide_dimg_next tap moves it one step forward.
        a.findViewById(R.id.iv_guide).performClick();
        assertTrue(a.rr_guide_div.isShown());
        assertGuide(a, "点击文字，听读音和字义", Color.rgb(255, 200, 120));
        a.iv_guide_dimg_next.performClick();
        assertGuide(a, "点击喇叭，听全文朗读", Color.rgb(120, 200, 255));
        a.iv_guide_dimg_next.performClick();
        assertGuide(a, "点击开始朗读，AI为你打分", Color.rgb(255, 200, 120));
        // On the last step the next button's label changes, and one more tap hides the guide.
        assertEquals("我知道了", a.iv_guide_dimg_next.getText().toString());
        a.iv_guide_dimg_next.performClick();
        assertTrue(!a.rr_guide_div.isShown());
    }
}
