package com.dramevo.literacyxxb.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.just.agentweb.AgentWeb;
import com.galnovel.mylibrary.base.BaseActivity;
import com.galnovel.mylibrary.common.Constants;
import com.galnovel.mylibrary.widget.LoadingLayout;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.app.App;

/**
 * 主 H5 页：按 type / parameter 打开对应的 H5 地址。
 * type "app" opens the H5 home (Constants.H5_URL). "login", "register" and "student" open
 * Constants.H5_URL2 + parameter. "seven" (a teacher entering as a student) carries that student's
 * token, and opens the H5 login page with it, the same page WXEntryActivity uses to sign a known
 * token in. The page's bridge JavaScriptMethod is registered as javaInterface.
 */
public class BaseWebview extends BaseActivity {

    /**
     * Bound by ButterKnife (BaseWebview_ViewBinding); the AgentWeb parent.
     */
    LinearLayout linWeb;
    ImageView image_test;
    /**
     * Static so JavaScriptMethod and WXEntryActivity can reach the page; each new instance
     * overwrites them, so they always point at the latest one.
     */
    public static BaseWebview instance;
    public static AgentWeb mAgentWeb;
    /**
     * This page's own AgentWeb, for its lifecycle; the static one may already belong to a newer
     * page.
     */
    private AgentWeb agentWeb;
    /**
     * 微信支付结果：WXPayEntryActivity 发出 "getId" 广播，打开支付结果页
     */
    private final BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any "getId" broadcast opens the pay result page; the intent's extras are not read.
            startActivity(new Intent(BaseWebview.this, PayMessageActivity.class));
        }
    };

    @Override
    public int getContentView() {
        return R.layout.activity_base_webview;
    }

    @Override
    public void initView() {
        loadingLayout.setStatus(LoadingLayout.SUCCESS);
        // Set before the page loads, so the static reference is ready before the page can call
        // into Java.
        instance = this;
        // Must come after BaseActivity's setContentView, which runs before initView, and before
        // linWeb is used as the AgentWeb parent.
        ButterKnife.bind(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置隐藏titile
        hideTitleBar();
        // 获取传递过来的值
        Intent intent = getIntent();
        // Missing extras arrive as null, and getH5Url then falls back to the H5 home.
        String url = getH5Url(intent.getStringExtra("type"), intent.getStringExtra("parameter"),
                intent.getStringExtra("token"));
        Log.e("url", url);

        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(linWeb, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .closeIndicator()
                .createAgentWeb()
                .ready()
                .go(url);
        mAgentWeb = agentWeb;

        agentWeb.getWebCreator().getWebView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//设置 缓存模式
        // 开启 DOM storage API 功能
        agentWeb.getWebCreator().getWebView().getSettings().setDomStorageEnabled(true);
        // 显示视口
        agentWeb.getWebCreator().getWebView().getSettings().setUseWideViewPort(true);
        if (App.isWebSecurity) {
            //设置webview的安全性
            agentWeb.getWebCreator().getWebView().getSettings().setAllowFileAccess(false); // 禁用文件访问
            agentWeb.getWebCreator().getWebView().getSettings().setSavePassword(false);//禁用密码保存
            agentWeb.getWebCreator().getWebView().removeJavascriptInterface("searchBoxJavaBridge_");  //移除游览器中的漏洞接口
            agentWeb.getWebCreator().getWebView().removeJavascriptInterface("accessibility");
            agentWeb.getWebCreator().getWebView().removeJavascriptInterface("accessibilityTraversal");
            //禁止file域加载的JS代码访问其他的本地文件
            agentWeb.getWebCreator().getWebView().getSettings().setAllowFileAccessFromFileURLs(false);
            //禁止file域加载的JS代码访问其他的源(包括http,https等源)
            agentWeb.getWebCreator().getWebView().getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        // Page scripts reach Java under the name JavaScriptMethod.JAVAINTERFACE.
        agentWeb.getJsInterfaceHolder().addJavaObject(JavaScriptMethod.JAVAINTERFACE, new JavaScriptMethod(this, agentWeb));
        // RECEIVER_NOT_EXPORTED exists from API 33. It stops other apps from delivering "getId" to
        // this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payReceiver, new IntentFilter("getId"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payReceiver, new IntentFilter("getId"));
        }
    }

    /**
     * 按 type 得到要打开的 H5 地址
     *
     * @param type      app / login / register / student / seven
     * @param parameter H5 页面路径，如 pages/index/index
     * @param token     type 为 seven 时学生的 token
     */
    private static String getH5Url(String type, String parameter, String token) {
        // "seven" without a token falls through to the parameter rule. The token is URI-encoded so
        // characters such as & or + survive in the query.
        if ("seven".equals(type) && !TextUtils.isEmpty(token)) {
            // 老师进入学生账号：用学生的 token 登录 H5
            return Constants.H5_URL2 + "pages/login/app?systemsType=ANDROID&token=" + Uri.encode(token);
        }
        // Any type other than "app", null included, opens H5_URL2 + parameter when a parameter is
        // given. For example, "pages/index/index" becomes H5_URL2 + "pages/index/index".
        if (!"app".equals(type) && !TextUtils.isEmpty(parameter)) {
            return Constants.H5_URL2 + parameter;
        }
        // 首页
        return Constants.H5_URL;
    }

    @Override
    public void getData() {

    }

    @Override
    public void onBackPressed() {
        // 先在网页里后退，退到头再关闭页面
        if (agentWeb != null && agentWeb.getWebCreator().getWebView().canGoBack()) {
            agentWeb.back();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onResume();//恢复
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onDestroy();
        }
        // Pairs with registerReceiver in initView. Unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(payReceiver);
        super.onDestroy();
    }
}
