/*
 * Robolectric tests for the activities that show H5 pages. They check that each page loads the
 * expected URL and registers a `javaInterface` bridge. They also check how the page leaves: the
 * back key first steps back through the WebView's history and finishes the activity only once no
 * history is left, and a call through the page's bridge finishes it directly. The tests read each
 * activity's WebView through a static `mAgentWeb` field, which the next instance of the same
 * activity reassigns. The last test checks that an earlier page still drives its own WebView after
 * a later instance has been destroyed.
 */
package com.dramevo.literacyxxb.webview;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dramevo.literacyxxb.Host;
import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.R;
import com.galnovel.mylibrary.common.Constants;
import com.just.agentweb.AgentWeb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    private Application app;

    @Before
    public void setUp() {
        // The expected URLs below are built from `Constants.H5_URL2`, a static field, so it is set
        // here before any page is launched.
        Host.server();
        app = RuntimeEnvironment.getApplication();
        Constants.H5_URL2 = "http://localhost:8360/h5/";
    }

    @Test
    public void policyLinkOpensNoteWebviewWhichClosesComesBackAndWalksItsHistory() {
        // 首次启动的同意弹窗里点《隐私政策》
        Activity splash = Host.launch(Host.launcherIntent());
        TextView consent = Host.dialogs().get(0).findViewById(R.id.tv_1);
        Spanned text = (Spanned) consent.getText();
        // The one-character span range starting at the title picks the `ClickableSpan` that covers
        // the 《隐私政策》 link in the consent text.
        int at = text.toString().indexOf("《隐私政策》");
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(consent);
        Intent intent = Host.nextStarted(splash);
        assertEquals(NoteWebview.class.getName(), intent.getComponent().getClassName());

        // `setup()` takes the activity through create, start and resume, using the intent the link
        // produced, so the page sees exactly the extras the splash screen passed.
        ActivityController<NoteWebview> controller = Robolectric.buildActivity(NoteWebview.class, intent).setup();
        NoteWebview note = controller.get();
        WebView webView = (WebView) ((ViewGroup) note.findViewById(R.id.lin_web)).getChildAt(0);
        // 写在代码里的地址，Robolectric 下不会去取
        assertEquals("https://app.example/back-up/index.html#/pages/policy/index", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("javaInterface") instanceof JavaScriptMethod);

        // Stopping the page and bringing it back through restart is expected to make it evaluate
        // `loginBack()` in the page.
        controller.pause().stop().restart().start().resume();
        assertEquals("loginBack()", shadowOf(webView).getLastEvaluatedJavascript());

        // 页面里点进了下一页（Robolectric 的 WebView 不记历史，这里记上两页）：返回先回到上一页
        shadowOf(webView).pushEntryToHistory(shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).pushEntryToHistory("https://app.example/back-up/index.html#/pages/policy/agreement");
        // With two history entries the back key must go back once in the WebView and leave the
        // activity open.
        note.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(note.isFinishing());

        ((NoteWebview.WebAppInterface) shadowOf(webView).getJavascriptInterface("android")).backToApp();
        assertTrue(note.isFinishing());
    }

    @Test
    public void topicEvaluationAndPayResultLoadTheirPagesAndGoBack() throws Exception {
        // 专题：ReadMessageActivity 的 rll_zhuanti
        Intent topic = new Intent(app, TopicWebview.class)
                .putExtra("url", "pages/find/project/detail?type=read&id=7&isFromApp=1&showBtn=true")
                .putExtra("name", "动物专题");
        // Each `mAgentWeb` is a static field assigned when its activity is created, so it is read
        // through a `Supplier` only after `checkPage` has launched the page.
        checkPage(topic, () -> TopicWebview.mAgentWeb, Constants.H5_URL2 + topic.getStringExtra("url"));

        // 测评结果：ReadMessageActivity 的 ll_last_cedu
        Intent review = new Intent(app, EvaluationresultsWebview.class)
                .putExtra("url", "pages/find/story/review?id=501&authCode=&type=book&reviewId=9&isFromApp=1&showBtn=true");
        checkPage(review, () -> EvaluationresultsWebview.mAgentWeb, Constants.H5_URL2 + review.getStringExtra("url"));

        // 支付结果：订单号是 Wxpay 存下的
        new PreferencesHelper(app).saveorderId("XXB20240601001");
        checkPage(new Intent(app, PayMessageActivity.class), () -> PayMessageActivity.mAgentWeb,
                Constants.H5_URL2 + "pages/my/order/pay-result?orderNo=XXB20240601001");
    }

    @Test
    public void anEarlierResultsPageKeepsItsOwnWebViewAfterALaterOneCloses() {
        Intent review = new Intent(app, EvaluationresultsWebview.class).putExtra("url", "pages/find/story/review?id=501");
        Activity first = Host.launch(review);
        // The WebView is captured now, before the second instance below reassigns the static
        // `mAgentWeb`.
        WebView webView = EvaluationresultsWebview.mAgentWeb.getWebCreator().getWebView();
        // 从结果页又进了一本书的结果页，看完关掉，回到第一页
        Robolectric.buildActivity(EvaluationresultsWebview.class, review).setup().pause().stop().destroy();
        shadowOf(webView).pushEntryToHistory(Constants.H5_URL2 + "pages/find/story/review?id=501");
        shadowOf(webView).pushEntryToHistory(Constants.H5_URL2 + "pages/find/story/review?id=502");
        // The first activity's back key must still go back in its own captured WebView, even
        // though the other instance was destroyed.
        first.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(first.isFinishing());
    }

    /** Loads the page, goes back through its history with the back key, then closes with goBack(). */
    private static void checkPage(Intent intent, Supplier<AgentWeb> agentWeb, String url) throws Exception {
        Activity page = Host.launch(intent);
        WebView webView = agentWeb.get().getWebCreator().getWebView();
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("javaInterface") instanceof JavaScriptMethod);

        shadowOf(webView).pushEntryToHistory(url);
        shadowOf(webView).pushEntryToHistory(url + "&next=1");
        page.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(page.isFinishing());
        // After the single `goBack`, no earlier entry remains, so this second back press is
        // expected to finish the page.
        page.onBackPressed();
        assertTrue(page.isFinishing());

        // 新开一次，页面调 goBack 关闭（PayMessageActivity 只有 javaInterface）
        page = Host.launch(intent);
        webView = agentWeb.get().getWebCreator().getWebView();
        Object android = shadowOf(webView).getJavascriptInterface("android");
        // Falls back to `javaInterface` when no `android` bridge is registered. `goBack` is looked
        // up by reflection because the two bridges are different classes, and `getMethod` finds
        // only a public no-argument `goBack`.
        Object bridge = android != null ? android : shadowOf(webView).getJavascriptInterface("javaInterface");
        Method goBack = bridge.getClass().getMethod("goBack");
        goBack.invoke(bridge);
        assertTrue(page.isFinishing());
    }
}
