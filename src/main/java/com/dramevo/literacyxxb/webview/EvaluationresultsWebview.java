/*
 * Shows a web page inside lin_web through AgentWeb, loading Constants.H5_URL2 followed by the
 * "url" intent extra, and lets page scripts close the activity. initView binds views, builds the
 * AgentWeb, adjusts WebView settings and registers two JavaScript bridge objects. The back, pause,
 * resume and destroy overrides then forward to the same instance through agentWeb. agentWeb is
 * assigned only in initView, so those overrides rely on initView having run first.
 */
package com.dramevo.literacyxxb.webview;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.just.agentweb.AgentWeb;
import com.galnovel.mylibrary.base.BaseActivity;
import com.galnovel.mylibrary.common.Constants;
import com.galnovel.mylibrary.widget.LoadingLayout;
import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.app.App;

import java.net.URL;

public class EvaluationresultsWebview extends BaseActivity {
    public static AgentWeb mAgentWeb;
    /**
     * This page's own AgentWeb, for its lifecycle; the static one may already belong to a newer
     * page.
     */
    private AgentWeb agentWeb;
    private PreferencesHelper helper;
    private URL url;
    private String encode;
    LinearLayout linWeb;

    @Override
    public void initView() {
        loadingLayout.setStatus(LoadingLayout.SUCCESS);
        // Fills linWeb through the generated binding; this must happen before linWeb is handed to
        // AgentWeb as the parent.
        ButterKnife.bind(this);
        hideTitleBar();
        String path = getIntent().getStringExtra("url");
        Log.e("url", path);
        // The static mAgentWeb is overwritten on every call, so with two of these pages open it
        // refers to the later one.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(linWeb, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .closeIndicator()
                .createAgentWeb()
                .ready()
                .go(Constants.H5_URL2 + path);
        agentWeb = mAgentWeb;

        mAgentWeb.getWebCreator().getWebView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);        //不使用缓存

        mAgentWeb.getWebCreator().getWebView().getSettings().setDomStorageEnabled(true);        //启用 DOM 存储

        mAgentWeb.getWebCreator().getWebView().getSettings().setUseWideViewPort(true);     //viewport的标签可以正确解析
        // File access, saved passwords and the pre-injected JavaScript objects are disabled only
        // when App.isWebSecurity is set; otherwise the WebView defaults stand.
        if (App.isWebSecurity) {
            mAgentWeb.getWebCreator().getWebView().getSettings().setAllowFileAccess(false);             //禁止 WebView 访问文件
            mAgentWeb.getWebCreator().getWebView().getSettings().setSavePassword(false);               //禁用保存密码
            mAgentWeb.getWebCreator().getWebView().removeJavascriptInterface("searchBoxJavaBridge_");  // 移除系统默认注入的 JS 接口
            mAgentWeb.getWebCreator().getWebView().removeJavascriptInterface("accessibility");        // 移除系统默认注入的 JS 接口
            mAgentWeb.getWebCreator().getWebView().removeJavascriptInterface("accessibilityTraversal");// 移除系统默认注入的 JS 接口
            mAgentWeb.getWebCreator().getWebView().getSettings().setAllowFileAccessFromFileURLs(false);     //禁止 file 协议下的 js 访问其他文件
            mAgentWeb.getWebCreator().getWebView().getSettings().setAllowUniversalAccessFromFileURLs(false); //禁止通过 file 协议跨域 js 访问
        }
        //js调用android的方法
        mAgentWeb.getJsInterfaceHolder().addJavaObject(JavaScriptMethod.JAVAINTERFACE, new JavaScriptMethod(this, mAgentWeb));
        // Page scripts reach the inner WebAppInterface under the name android.
        mAgentWeb.getJsInterfaceHolder().addJavaObject("android", new WebAppInterface(context, mAgentWeb));

    }

    public class WebAppInterface {//与html交互
        Context context;
        AgentWeb agentWebView;

        public WebAppInterface(Context context, AgentWeb agentWeb) {
            this.context = context;
            this.agentWebView = agentWeb;
        }

        /**
         * Callable from page script; it finishes the activity outright instead of going back in
         * web history.
         */
        @JavascriptInterface
        public void goBack() {
            finish();
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_evaluationresults_webview;
    }

    @Override
    public void getData() {
    }

    @Override
    public void onBackPressed() {
        // System back walks the WebView's history first and leaves the activity only from its
        // first page.
        if (agentWeb.getWebCreator().getWebView().canGoBack()) {
            agentWeb.back();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        // Keeps the WebView's pause and resume in step with the activity.
        agentWeb.getWebLifeCycle().onPause();
        super.onPause();

    }

    @Override
    public void onResume() {
        agentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }


    @Override
    public void onDestroy() {
        // Destroys the WebView through AgentWeb before the activity's own teardown.
        agentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }
}
