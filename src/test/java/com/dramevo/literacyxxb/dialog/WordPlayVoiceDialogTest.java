/*
 * Tests WordPlayVoiceDialog, reached through getInstance, which shows an H5 word page whose
 * JavaScript bridge plays audio and closes the dialog. setUp points H5_URL2 at the stub server and
 * calls servePlayable, which stores a real MP3 there and registers its media length so a bridge
 * call with that URL can play. servePlayable and call are package-level, so WordsDialogTest reuses
 * them. The test plays one served file and one missing file, checks the player is released after
 * playing, closes the dialog through refreshContent with and without a toast, and checks a new
 * activity gets its own dialog.
 */
package com.dramevo.literacyxxb.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dramevo.literacyxxb.Host;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.activity.FeedbackActivity;
import com.galnovel.mylibrary.common.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WordPlayVoiceDialogTest {

    /**
     * Shadows of each created MediaPlayer, filled by the create listener that servePlayable
     * installs.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private String mp3;

    @Before
    public void setUp() throws Exception {
        Constants.H5_URL2 = "http://localhost:8360/h5/";
        mp3 = servePlayable(Host.server(), "word/chun.mp3", players);
    }

    /** Serves the app's tiny MP3 under QI_NIU; the host plays it and, like a phone, throws on a call in the wrong state. */
    static String servePlayable(StubServer server, String key, List<ShadowMediaPlayer> players) throws Exception {
        // The bytes come from an MP3 packaged in the app's assets.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("music/grow_score.mp3")) {
            server.store().putFile(key, in.readAllBytes(), "audio/mpeg");
        }
        // Registers a 1000 ms length for the served URL so the shadow player accepts that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constants.QI_NIU + key), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(shadow);
        });
        return Constants.QI_NIU + key;
    }

    /** Calls a bridge method as the page's JavaScript would. */
    static void call(Object bridge, String method, String arg) throws Exception {
        // getMethod finds only a public method taking one String, the shape these bridge methods
        // use.
        Method m = bridge.getClass().getMethod(method, String.class);
        // setAccessible lets the call succeed even when the bridge class itself is not public.
        m.setAccessible(true);
        m.invoke(bridge, arg);
    }

    @Test
    public void showsWordPagePlaysVoiceAndRefreshContentCloses() throws Exception {
        Activity host = Host.launch(new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class));
        String url = Constants.H5_URL2 + "pages/find/story/word-detail?word=春&token=&isApp=YES&showBut=false&pinyin=";
        WordPlayVoiceDialog.getInstance(host).palyTextVoiceH5(host, "春", "chūn", true, url);

        // The first dialog tracked by Host is the one just opened.
        Dialog dialog = Host.dialogs().get(0);
        WebView web = (WebView) ((ViewGroup) dialog.findViewById(R.id.lin_web)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The page gets two bridges: android, used below, and javaInterface, which is only checked
        // to exist.
        Object android = shadowOf(web).getJavascriptInterface("android");
        assertNotNull(shadowOf(web).getJavascriptInterface("javaInterface"));

        call(android, "playVoice", mp3);
        // 不存在的音频：GET 检查不是 200，不播放
        call(android, "playVoice", Constants.QI_NIU + "word/none.mp3");
        // Exactly one player means the missing file never created one.
        Host.waitUntil("playback", () -> players.size() == 1 && players.get(0).isReallyPlaying());
        assertEquals(DataSource.toDataSource(mp3), players.get(0).getDataSource());
        // 播完就释放
        Host.settle(Duration.ofSeconds(2));
        // END is the player's state after release.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        // refreshContent with 0 closes the dialog; other text also appears as a toast, as checked
        // below.
        call(android, "refreshContent", "0");
        assertFalse(dialog.isShowing());

        // Calling getInstance again shows the dialog again and loads the new URL into the same
        // WebView.
        WordPlayVoiceDialog.getInstance(host).palyTextVoiceH5(host, "花", "huā", true, url.replace("春", "花"));
        assertTrue(dialog.isShowing());
        assertEquals(url.replace("春", "花"), shadowOf(web).getLastLoadedUrl());
        call(android, "refreshContent", "已加入生词本");
        Host.waitUntil("toast", () -> "已加入生词本".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());

        // 这一页关了，另一页再点字：对话框开在新的一页上
        host.finish();
        // After the first activity finishes, getInstance for a new activity must give a dialog
        // owned by that new activity.
        Activity next = Host.launch(new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class));
        WordPlayVoiceDialog.getInstance(next).palyTextVoiceH5(next, "春", "chūn", true, url);
        assertSame(next, Host.dialogs().get(0).getOwnerActivity());
    }
}
