/*
 * Tests WordsDialog's embedded word page and its two JavaScript bridges. setUp clears the saved
 * token and serves a playable MP3 through WordPlayVoiceDialogTest.servePlayable. The first test
 * checks the URL loaded at construction, then loads a word, plays audio and closes through the
 * android bridge. There, refreshContent with 0 closes without reporting, and other text shows a
 * toast and passes the word and pinyin to the listener. The second test calls each navigation
 * method on a JavaScriptMethod and on the javaInterface bridge with the same arguments, and
 * requires both to start identical screens as rendered by describe.
 */
package com.dramevo.literacyxxb.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dramevo.literacyxxb.Host;
import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.activity.FeedbackActivity;
import com.dramevo.literacyxxb.webview.JavaScriptMethod;
import com.dramevo.literacyxxb.webview.JavaScriptMethod1;
import com.dramevo.literacyxxb.webview.JavaScriptMethod3;
import com.galnovel.mylibrary.common.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WordsDialogTest {

    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private String mp3;

    @Before
    public void setUp() throws Exception {
        Constants.H5_URL2 = "http://localhost:8360/h5/";
        // The empty token gives the token= parameter with no value in the URL built at
        // construction.
        new PreferencesHelper(RuntimeEnvironment.getApplication()).saveToken("");
        mp3 = WordPlayVoiceDialogTest.servePlayable(Host.server(), "word/hua.mp3", players);
    }

    @Test
    public void loadsWordPageAndAndroidBridgePlaysAndCloses() throws Exception {
        Activity host = Host.launch(new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class));
        WordsDialog dialog = new WordsDialog(host);
        List<String> picked = new ArrayList<>();
        dialog.setTSJSClickListener((word, pin) -> picked.add(word + " " + pin));
        // X5 替身里的系统 WebView
        WebView web = (WebView) ((ViewGroup) dialog.findViewById(R.id.web_view_dlg)).getChildAt(0);
        // Only the prefix is fixed; whatever follows a= is not checked.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(Constants.H5_URL2
                + "pages/find/story/word-detail?word=&systemsType=ANDROID&token=&isApp=YES&pinyin=&a="));
        JavaScriptMethod3 android = (JavaScriptMethod3) shadowOf(web).getJavascriptInterface("android");

        String url = Constants.H5_URL2 + "pages/find/story/word-detail?word=花&isApp=YES&pinyin=huā";
        // loadUrl is given the word and pinyin that a later refreshContent reports to the
        // listener.
        dialog.loadUrl(url, "花", "huā");
        dialog.show();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        android.playVoice(mp3);
        Host.waitUntil("playback", () -> players.size() == 1 && players.get(0).isReallyPlaying());
        // 0 closes the dialog without calling the listener.
        android.refreshContent("0");
        assertFalse(dialog.isShowing());
        assertTrue(picked.isEmpty());

        dialog.show();
        // Any other text shows as a toast and reports the loaded word and pinyin.
        android.refreshContent("已学会");
        Host.waitUntil("toast", () -> "已学会".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        assertEquals("[花 huā]", picked.toString());
    }

    @Test
    public void javaInterfaceOpensTheSameScreensAsJavaScriptMethod() {
        Activity host = Host.launch(new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class));
        WordsDialog dialog = new WordsDialog(host);
        WebView web = (WebView) ((ViewGroup) dialog.findViewById(R.id.web_view_dlg)).getChildAt(0);
        // The javaInterface bridge is a JavaScriptMethod1, compared against a JavaScriptMethod
        // built on the host.
        JavaScriptMethod1 x5 = (JavaScriptMethod1) shadowOf(web).getJavascriptInterface("javaInterface");
        JavaScriptMethod agent = new JavaScriptMethod(host);

        // Each row is a method name followed by its String arguments; breakThroughTask appears
        // both with separate arguments and with a single JSON argument.
        String[][] calls = {
                {"goBabyinfo"},
                {"goToStoryPage", "{\"id\":3}", "t", "2", "true", "春,花", "project", "9", "c1", "live"},
                {"goToStoryTaskPage", "{\"id\":3}", "t", "-1", "false", "", "recommend", "", "", "READ", "", ""},
                {"goToStoryTaskPage", "{\"id\":3}", "t", "0", "1", "", "other", "", "c2", "READ", "k7", "DAY"},
                {"breakThrough", "3", "10", "20"},
                {"breakThroughTask", "3", "10", "20", "第一天", "t5", "1"},
                {"breakThroughTask", "{\"code\":2,\"content\":{}}"},
                {"goSelectVideo"},
                {"goFeedback"}};
        // Each bridge's intent is consumed with nextStarted right after its call, so the two
        // intents compared come from the same row.
        for (String[] call : calls) {
            invoke(agent, call);
            String expected = describe(Host.nextStarted(host));
            invoke(x5, call);
            assertEquals(expected, describe(Host.nextStarted(host)));
        }
    }

    private static void invoke(Object bridge, String[] call) {
        // Every bridge method here takes only Strings, so the argument count alone fixes the
        // signature.
        Class<?>[] types = new Class<?>[call.length - 1];
        Arrays.fill(types, String.class);
        try {
            bridge.getClass().getMethod(call[0], types).invoke(bridge, (Object[]) Arrays.copyOfRange(call, 1, call.length));
        } catch (ReflectiveOperationException e) {
            // A missing method or an exception inside it fails the test under that method's name.
            throw new AssertionError(call[0], e);
        }
    }

    /** The screen and its extras; an empty extra reads the same as a missing one. */
    private static String describe(Intent intent) {
        // TreeMap sorts the keys, so the text does not depend on Bundle order.
        TreeMap<String, Object> extras = new TreeMap<>();
        Bundle bundle = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        for (String key : bundle.keySet()) {
            // Empty-string extras are dropped, so a bridge that omits an extra matches one that
            // sets it to empty.
            if (!"".equals(bundle.get(key))) {
                extras.put(key, bundle.get(key));
            }
        }
        // Flags are included, so both bridges must also launch with the same flags.
        return intent.getComponent().getClassName() + " " + intent.getFlags() + " " + extras;
    }
}
