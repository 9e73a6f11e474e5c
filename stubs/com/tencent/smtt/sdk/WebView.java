// Stand-in for the Tencent X5 WebView (com.tencent.smtt.sdk), which is not served: like X5 without
// its core, a FrameLayout that shows a system android.webkit.WebView (its only child).
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

public class WebView extends FrameLayout {

    private final android.webkit.WebView systemWebView;
    private final WebSettings settings;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        systemWebView = new android.webkit.WebView(context);
        addView(systemWebView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        settings = new WebSettings(systemWebView.getSettings());
    }

    public WebSettings getSettings() {
        return settings;
    }

    public void addJavascriptInterface(Object object, String name) {
        systemWebView.addJavascriptInterface(object, name);
    }

    /** The X5 client keeps navigation inside this view, so the system view gets a plain client. */
    public void setWebViewClient(WebViewClient client) {
        // The given client's overrides are never called, unlike X5, which passes page events on to
        // the client that was set.
        systemWebView.setWebViewClient(client != null ? new android.webkit.WebViewClient() : null);
    }

    public void setWebChromeClient(WebChromeClient client) {
        systemWebView.setWebChromeClient(client != null ? new android.webkit.WebChromeClient() : null);
    }

    public void loadUrl(String url) {
        systemWebView.loadUrl(url);
    }

    /** Runs on the main thread, also when called from a @JavascriptInterface method's thread. */
    public void evaluateJavascript(final String script, final ValueCallback<String> resultCallback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            systemWebView.evaluateJavascript(script, resultCallback);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                systemWebView.evaluateJavascript(script, resultCallback);
            }
        });
    }

    public void clearCache(boolean includeDiskFiles) {
        systemWebView.clearCache(includeDiskFiles);
    }

    public void clearHistory() {
        systemWebView.clearHistory();
    }
}
