// Stand-in for AgentWeb (com.just.agentweb), which is not served for the support library:
// registers Java objects on the WebView for its pages' JavaScript.
package com.just.agentweb;

import android.webkit.WebView;

public class JsInterfaceHolder {

    private final WebView webView;

    JsInterfaceHolder(WebView webView) {
        this.webView = webView;
    }

    /** Registers the object as window.{name}; its @JavascriptInterface methods become callable. */
    public JsInterfaceHolder addJavaObject(String name, Object object) {
        webView.addJavascriptInterface(object, name);
        return this;
    }
}
