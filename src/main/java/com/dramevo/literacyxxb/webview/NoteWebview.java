/*
 * Hosts a full-screen web page in an AgentWeb view. initView reads the "url" extra, appends it as
 * a hash route to a fixed base page, and loads it into the linWeb container bound by ButterKnife.
 * It then adjusts the WebView settings and registers two JavaScript bridges. The page can close
 * the screen by calling android.backToApp(), and whenever the activity returns from the stopped
 * state it calls the page's loginBack function. Back presses walk the web history before leaving,
 * and pause, resume and destroy are passed to AgentWeb, so mAgentWeb must be built in initView
 * before any of them run.
 */
package com.dramevo.literacyxxb.webview;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.just.agentweb.AgentWeb;
import com.galnovel.mylibrary.base.BaseActivity;
import com.galnovel.mylibrary.util.PreferencesHelper;
import com.galnovel.mylibrary.widget.LoadingLayout;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.app.App;

import java.net.MalformedURLException;
import java.net.URL;

public class NoteWebview extends BaseActivity {

    LinearLayout linWeb;
    private URL urls;
    private AgentWeb mAgentWeb;
    private String encode;
    private PreferencesHelper helper;

    @Override
    public int getContentView() {
        return R.layout.activity_note;
    }

    @Override
    public void initView() {
        loadingLayout.setStatus(LoadingLayout.SUCCESS);
        ButterKnife.bind(this);
        helper = new PreferencesHelper(this);
        hideTitleBar();
        // Resizing the window for the soft keyboard keeps the page's input fields visible, and the
        // hidden state keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");

        try {
            // The extra becomes a client-side route after "#/", e.g. url "note/3" loads
            // .../index.html#/note/3; on a malformed URL the exception is only printed and urls
            // stays null.
            urls = new URL("https://app.example/back-up/index.html#/"+url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        Log.e("url", String.valueOf(urls));
        ButterKnife.bind(this);
        // AgentWeb fills linWeb, so ButterKnife.bind must have run before this point;
        // closeIndicator builds it without a loading progress indicator.
        mAgentWeb = AgentWeb.with(this)//传入Activity or Fragment
                .setAgentWebParent(linWeb, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb 的父控件
                .closeIndicator()
                .createAgentWeb()
                .ready()
                .go(urls.toString());


        // These settings are applied after go() has started loading; LOAD_NO_CACHE makes each load
        // go to the network, and DOM storage lets the page keep localStorage data.
        mAgentWeb.getWebCreator().getWebView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mAgentWeb.getWebCreator().getWebView().getSettings().setDomStorageEnabled(true);
        mAgentWeb.getWebCreator().getWebView().getSettings().setUseWideViewPort(true);
        // When the app-wide App.isWebSecurity flag is set, file access from the page is disabled
        // and the interfaces named searchBoxJavaBridge_, accessibility and accessibilityTraversal
        // are removed from the WebView.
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
        // JavaScriptMethod is registered under its JAVAINTERFACE name and WebAppInterface under
        // "android", which is the name the page uses to call backToApp.
        mAgentWeb.getJsInterfaceHolder().addJavaObject(JavaScriptMethod.JAVAINTERFACE, new JavaScriptMethod(this,mAgentWeb));
        mAgentWeb.getJsInterfaceHolder().addJavaObject("android",new NoteWebview.WebAppInterface(this, mAgentWeb));
        // Lets the page start audio or video without a user tap.
        mAgentWeb.getWebCreator().getWebView().getSettings().setMediaPlaybackRequiresUserGesture(false);

    }
    /**
     * Inner (non-static) class, so backToApp can call the enclosing activity's finish() directly.
     */
    public class WebAppInterface {
        Context context;
        AgentWeb agentWebView;
        /** Instantiate the interface and set the context */
        public WebAppInterface(Context c, AgentWeb mAgentWeb) {
            context = c;
            agentWebView = mAgentWeb;
        }
        @JavascriptInterface
        public void backToApp() {
            finish();
        }
    }
    @Override
    public void getData() {

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //重新进入
        mAgentWeb.getJsAccessEntrace().quickCallJs("loginBack");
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
        // AgentWeb is paused before the superclass call, so the WebView pauses together with the
        // activity.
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
