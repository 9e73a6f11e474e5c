/*
 * Shows the payment-result web page for the stored order in a full-screen AgentWeb view. initView
 * builds the URL from Constants.H5_URL2, the path pages/my/order/pay-result and the order number
 * read through PreferencesHelper. It loads the page into the bound linWeb container, applies the
 * shared WebView settings and registers the JavaScriptMethod bridge. Back presses step back
 * through the page history first, and pause, resume and destroy are passed to AgentWeb, which
 * initView must have created.
 */
package com.dramevo.literacyxxb.webview;

import android.util.Log;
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

public class PayMessageActivity extends BaseActivity {

    LinearLayout linWeb;
    private URL url;
    /**
     * Static, so the current AgentWeb instance can be reached from other classes; each initView
     * overwrites it.
     */
    public static AgentWeb mAgentWeb;
    private String encode;
    private PreferencesHelper helper;

    @Override
    public int getContentView() {
        return R.layout.activity_pay_message;
    }

    @Override
    public void getData() {

    }

    @Override
    public void initView() {
        loadingLayout.setStatus(LoadingLayout.SUCCESS);
        ButterKnife.bind(this);
        hideTitleBar();
        helper = new PreferencesHelper(this);

        Log.e("url2", Constants.H5_URL2+"pages/my/order/pay-result?orderNo="+helper.getOrderId());

        try {
            // E.g. with order id 42 the page is H5_URL2 + "pages/my/order/pay-result?orderNo=42";
            // the id is appended as-is, without URL encoding.
            url = new URL(Constants.H5_URL2+"pages/my/order/pay-result?orderNo="+helper.getOrderId());
        } catch (MalformedURLException e) {
            // On a malformed URL, only the trace is printed and url stays null.
            e.printStackTrace();

        }
        mAgentWeb = AgentWeb.with(this)//传入Activity or Fragment
                .setAgentWebParent(linWeb, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb 的父控件
                .closeIndicator()
                .createAgentWeb()
                .ready()
                .go(url.toString());


        // No cache, so each visit fetches the result page from the network instead of showing a
        // stored copy.
        mAgentWeb.getWebCreator().getWebView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mAgentWeb.getWebCreator().getWebView().getSettings().setDomStorageEnabled(true);
        mAgentWeb.getWebCreator().getWebView().getSettings().setUseWideViewPort(true);
        // File access and the named JavaScript interfaces are restricted only when the app-wide
        // App.isWebSecurity flag is set.
        if (App.isWebSecurity) {
            //禁止WebView webview加载file
            mAgentWeb.getWebCreator().getWebView().getSettings().setAllowFileAccess(false);
            mAgentWeb.getWebCreator().getWebView().getSettings().setSavePassword(false);
            mAgentWeb.getWebCreator().getWebView().removeJavascriptInterface("searchBoxJavaBridge_");
            mAgentWeb.getWebCreator().getWebView().removeJavascriptInterface("accessibility");
            mAgentWeb.getWebCreator().getWebView().removeJavascriptInterface("accessibilityTraversal");
            mAgentWeb.getWebCreator().getWebView().getSettings().setAllowFileAccessFromFileURLs(false);
            mAgentWeb.getWebCreator().getWebView().getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        // Only the shared JavaScriptMethod bridge is registered; this screen adds no bridge of its
        // own.
        mAgentWeb.getJsInterfaceHolder().addJavaObject(JavaScriptMethod.JAVAINTERFACE, new JavaScriptMethod(this,mAgentWeb));


    }

    @Override
    public void onBackPressed() {
        //判断AgentWeb控件是否可以回退
        if (mAgentWeb.getWebCreator().getWebView().canGoBack()) {
            mAgentWeb.back();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Lets AgentWeb release its WebView before the activity is torn down.
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }
}
