// Stand-in for the Tencent X5 WebChromeClient (com.tencent.smtt.sdk), which is not served. The app
// sets a plain instance, which lets the page show its JavaScript dialogs.
package com.tencent.smtt.sdk;

/**
 * Empty, unlike the X5 class, whose callbacks a subclass can override.
 */
public class WebChromeClient {
}
