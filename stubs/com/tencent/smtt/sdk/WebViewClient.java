// Stand-in for the Tencent X5 WebViewClient (com.tencent.smtt.sdk), which is not served. The app
// sets a plain instance, which keeps page navigation inside the WebView.
package com.tencent.smtt.sdk;

/**
 * Empty, unlike the X5 class, whose callbacks a subclass can override.
 */
public class WebViewClient {
}
