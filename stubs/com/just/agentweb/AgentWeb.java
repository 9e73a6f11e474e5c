// Stand-in for AgentWeb (com.just.agentweb), which is not served for the support library (5.x is
// androidx-only and not served either): one real android.webkit.WebView added to the given parent,
// with the members the app calls.
package com.just.agentweb;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AgentWeb {

    private final WebView webView;
    private final WebCreator webCreator;
    private final JsInterfaceHolder jsInterfaceHolder;
    private final JsAccessEntrace jsAccessEntrace;
    private final WebLifeCycle webLifeCycle;
    private final IUrlLoader urlLoader;

    AgentWeb(Activity activity, ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Like AgentWeb's own clients: links open inside this WebView, and JS dialogs work.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        if (parent != null) {
            parent.addView(webView, layoutParams);
        }
        webCreator = new WebCreator(webView);
        jsInterfaceHolder = new JsInterfaceHolder(webView);
        jsAccessEntrace = new JsAccessEntrace(this);
        webLifeCycle = new WebLifeCycle(webView);
        urlLoader = new IUrlLoader() {
            @Override
            public void loadUrl(final String url) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(url);
                    }
                });
            }
        };
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public WebCreator getWebCreator() {
        return webCreator;
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return jsInterfaceHolder;
    }

    public JsAccessEntrace getJsAccessEntrace() {
        return jsAccessEntrace;
    }

    public WebLifeCycle getWebLifeCycle() {
        return webLifeCycle;
    }

    public IUrlLoader getUrlLoader() {
        return urlLoader;
    }

    /** Goes back in the page history; false when there is nothing to go back to. */
    public boolean back() {
        // The library's back() first leaves a full-screen video if one is shown; this stub only
        // steps back in the page history.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void clearWebCache() {
        webView.clearCache(true);
    }

    AgentWeb go(String url) {
        // An empty URL only creates the view; the page comes later through getUrlLoader().
        if (!TextUtils.isEmpty(url)) {
            urlLoader.loadUrl(url);
        }
        return this;
    }

    WebView getWebView() {
        return webView;
    }

    /** WebView calls must run on the main thread; @JavascriptInterface methods run on another one. */
    void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static class AgentBuilder {

        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        /** No progress bar is drawn above the page (this stand-in draws none anyway). */
        public AgentBuilder closeIndicator() {
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(new AgentWeb(activity, parent, layoutParams));
        }
    }
}
