/*
 * Shows a single web page in a plain WebView whose address comes from the "url" intent extra.
 * initView configures the view and loads the address. Back presses walk the page history first.
 * The pause, resume and destroy callbacks are passed on to the WebView, and destroy detaches it
 * from its parent and drops the reference.
 */
package com.dramevo.literacyxxb.webview;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.ButterKnife;

import com.galnovel.mylibrary.base.BaseActivity;
import com.galnovel.mylibrary.common.Constants;
import com.galnovel.mylibrary.widget.LoadingLayout;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.app.App;

/**
 * 普通 WebView 页：打开 "url" 传入的地址。
 * A full address is loaded as it is; a bare H5 path is put after Constants.H5_URL2, as the other
 * web screens do.
 */
public class LiteracyWebview extends BaseActivity {

    /**
     * Bound by ButterKnife (LiteracyWebview_ViewBinding) to R.id.web.
     */
    WebView mWebview;

    @Override
    public int getContentView() {
        return R.layout.activity_literacy_webview;
    }

    @Override
    public void initView() {
        loadingLayout.setStatus(LoadingLayout.SUCCESS);
        ButterKnife.bind(this);
        // 设置隐藏titile
        hideTitleBar();

        WebSettings settings = mWebview.getSettings();
        // WebView leaves JavaScript off unless it is enabled here.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // The stricter file-access settings and the bridge removals apply only when
        // App.isWebSecurity is set.
        if (App.isWebSecurity) {
            //设置webview的安全性
            settings.setAllowFileAccess(false); // 禁用文件访问
            mWebview.removeJavascriptInterface("searchBoxJavaBridge_");  //移除游览器中的漏洞接口
            mWebview.removeJavascriptInterface("accessibility");
            mWebview.removeJavascriptInterface("accessibilityTraversal");
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        // 链接在本页内打开，不跳系统浏览器
        mWebview.setWebViewClient(new WebViewClient());

        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            // A value like "pages/a/index" becomes Constants.H5_URL2 + "pages/a/index", while
            // anything containing "://" is loaded unchanged. A missing or empty extra leaves the
            // page blank.
            mWebview.loadUrl(url.contains("://") ? url : Constants.H5_URL2 + url);
        }
    }

    @Override
    public void getData() {

    }

    @Override
    public void onBackPressed() {
        // 先在网页里后退
        if (mWebview != null && mWebview.canGoBack()) {
            mWebview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        if (mWebview != null) {
            mWebview.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (mWebview != null) {
            mWebview.onResume();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (mWebview != null) {
            // 先从父布局移除再销毁
            ViewGroup parent = (ViewGroup) mWebview.getParent();
            if (parent != null) {
                parent.removeView(mWebview);
            }
            mWebview.destroy();
            // Clearing the field makes the later null checks skip the destroyed view.
            mWebview = null;
        }
        super.onDestroy();
    }
}
