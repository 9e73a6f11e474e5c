// Stand-in for AgentWeb (com.just.agentweb), which is not served for the support library:
// loads a URL into AgentWeb's WebView.
package com.just.agentweb;

public interface IUrlLoader {

    void loadUrl(String url);
}
