// Stand-in for AgentWeb (com.just.agentweb), which is not served for the support library:
// gives access to the real android.webkit.WebView that AgentWeb created.
package com.just.agentweb;

import android.webkit.WebView;

public class WebCreator {

    private final WebView webView;

    WebCreator(WebView webView) {
        this.webView = webView;
    }

    /** The WebView already exists; this returns the same creator. */
    public WebCreator create() {
        return this;
    }

    public WebView getWebView() {
        return webView;
    }
}
