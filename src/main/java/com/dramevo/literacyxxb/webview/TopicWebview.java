/*
 * Shows a course page in an AgentWeb view, loaded from Constants.H5_URL2 followed by the "url"
 * extra, with the same cache and hardening settings as PublicWebview. It registers
 * JavaScriptMethod and an inner bridge under "android" that only offers goBack. Back handling and
 * every lifecycle call go through the static mAgentWeb, which each new instance reassigns in
 * initView.
 */
package com.dramevo.literacyxxb.webview;

import android.content.Context;
import android.content.Intent;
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

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 课程详情webview
 */
public class TopicWebview extends BaseActivity {

    /**
     * Parent for the web view, filled by ButterKnife.bind through TopicWebview_ViewBinding.
     */
    LinearLayout linWeb;
    /**
     * Static and reassigned by every initView, so it refers to the most recently opened course
     * page.
     */
    public static AgentWeb mAgentWeb;
    private PreferencesHelper helper;
    private String encode;
    private URL url;

    @Override
    public int getContentView() {
        return R.layout.activity_topic_webview;
    }

    @Override
    public void initView() {
        loadingLayout.setStatus(LoadingLayout.SUCCESS);
        // Must run before the AgentWeb is built, because the builder attaches the view to linWeb.
        ButterKnife.bind(this);
        // 设置隐藏titile
        hideTitleBar();
        // 获取传递过来的值
        Intent intent = getIntent();
        String murl = intent.getStringExtra("url");

        Log.e("url2", Constants.H5_URL2);
        Log.e("url2", murl);

        try {
            // The extra is appended as is, with nothing inserted between it and Constants.H5_URL2.
            url = new URL(Constants.H5_URL2 + murl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        intent.getStringExtra("name");

        // Builds the web view inside linWeb at full width and height, without a progress
        // indicator, and starts loading the address.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(linWeb, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .closeIndicator()
                .createAgentWeb()
                .ready()
                .go(url.toString());


        // With no cache, each open loads the page from the network.
        mAgentWeb.getWebCreator().getWebView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//设置 缓存模式
        // 开启 DOM storage API 功能
        mAgentWeb.getWebCreator().getWebView().getSettings().setDomStorageEnabled(true);
        // 显示视口
        mAgentWeb.getWebCreator().getWebView().getSettings().setUseWideViewPort(true);
        // The hardening below applies only when App.isWebSecurity is set.
        if (App.isWebSecurity) {
            //设置webview的安全性
            mAgentWeb.getWebCreator().getWebView().getSettings().setAllowFileAccess(false); // 禁用文件访问
            mAgentWeb.getWebCreator().getWebView().getSettings().setSavePassword(false);//禁用密码保存
            mAgentWeb.getWebCreator().getWebView().removeJavascriptInterface("searchBoxJavaBridge_");  //移除游览器中的漏洞接口
            mAgentWeb.getWebCreator().getWebView().removeJavascriptInterface("accessibility");
            mAgentWeb.getWebCreator().getWebView().removeJavascriptInterface("accessibilityTraversal");
            //禁止file域加载的JS代码访问其他的本地文件
            mAgentWeb.getWebCreator().getWebView().getSettings().setAllowFileAccessFromFileURLs(false);
            //禁止file域加载的JS代码访问其他的源(包括http,https等源)
            mAgentWeb.getWebCreator().getWebView().getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        mAgentWeb.getJsInterfaceHolder().addJavaObject(JavaScriptMethod.JAVAINTERFACE, new JavaScriptMethod(TopicWebview.this, mAgentWeb));
        // WebAppInterface here is the inner class below, which shadows the package-level class of
        // the same name.
        mAgentWeb.getJsInterfaceHolder().addJavaObject("android", new WebAppInterface(context, mAgentWeb));
    }


    /**
     * Bridge seen by page script as "android"; its methods run on a WebView background thread.
     */
    public class WebAppInterface {
        Context context;
        AgentWeb agentWebView;

        /**
         * Instantiate the interface and set the context
         */
        public WebAppInterface(Context context, AgentWeb agentWebView) {
            this.context = context;
            this.agentWebView = agentWebView;
        }

        @JavascriptInterface
        public void goBack() {
            // Closes the activity directly, without regard to the page's history.
            finish();
        }
    }

    @Override
    public void getData() {

    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and leaves the activity only when none remains.
        if (mAgentWeb.getWebCreator().getWebView().canGoBack()) {
            mAgentWeb.back();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        // Forwards the pause to the static view before the activity's own handling.
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();//恢复
        super.onResume();
    }

    @Override
    public void onDestroy() {
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }
}
