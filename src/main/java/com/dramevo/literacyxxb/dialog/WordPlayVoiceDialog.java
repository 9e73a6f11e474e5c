/*
 * Shows a web page for a word inside a dialog and exposes two JavaScript bridges to it; one of
 * them plays online audio and closes the dialog on the page's request. palyTextVoiceH5 creates the
 * dialog and an AgentWeb view on first use or when the Activity changes. Otherwise it pushes the
 * new word and pin into the bridges already registered. Either way it clears the web cache, loads
 * the URL and optionally shows the dialog. The bridge methods act on the shared dialog field, so
 * they close whichever dialog was built last.
 */
package com.dramevo.literacyxxb.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.just.agentweb.AgentWeb;
import com.galnovel.mylibrary.util.ScreenUtil;
import com.galnovel.mylibrary.util.ToastUtil;
import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.app.App;
import com.dramevo.literacyxxb.listener.TSJSClickListener;
import com.dramevo.literacyxxb.util.TSLog;
import com.dramevo.literacyxxb.util.TSTextUtils;
import com.dramevo.literacyxxb.webview.JavaScriptMethod;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A single instance, created once per process, holds one dialog that shows a WebView page. Later
 * calls from the same Activity reuse the dialog and only change the word, the pin and the URL.
 */
public class WordPlayVoiceDialog {

    private static WordPlayVoiceDialog instance;

    /**
     * Replaced whenever palyTextVoiceH5 is called from a different Activity; the bridges close
     * whatever this field currently holds.
     */
    private Dialog dialog;

    private View inflate;

    /**
     * Owns the WebView inside the dialog and is rebuilt together with it.
     */
    private AgentWeb mAgentWeb;

    /**
     * Both bridges are created along with the dialog and updated in place on reuse, so the page
     * sees the latest word and pin.
     */
    private JavaScriptMethod mJavaScriptMethod = null;
    private WebAppInterface mWebAppInterface = null;
    private PreferencesHelper helper;

    /**
     * Synchronized so that concurrent first calls create a single instance. The context matters
     * only on that first call; later contexts are ignored.
     */
    public static synchronized WordPlayVoiceDialog getInstance(Context mContext) {
        if (instance == null){
            instance = new WordPlayVoiceDialog(mContext);
        }
        return instance;
    }

    private WordPlayVoiceDialog(Context mContext) {
        helper = new PreferencesHelper(mContext);
    }

    /**
     * An empty URL does nothing. The first call builds the dialog on the Activity it is given, and
     * later calls from the same Activity reuse that dialog and WebView; another Activity gets a
     * new one.
     */
    public void palyTextVoiceH5(final Activity activity,final String word,final String pin, boolean isShow, String url){
        if (TSTextUtils.isEmpty(url)){
            return;
        }
        if (dialog == null || dialog.getOwnerActivity() != activity) {
            dialog = new Dialog(activity);
            dialog.setOwnerActivity(activity);
            inflate = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.dialog_click_tv, null);
            dialog.setCanceledOnTouchOutside(true);
            Window win = dialog.getWindow();
            win.setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
            win.setWindowAnimations(R.style.dialoganim);
            int height = ScreenUtil.getScreenHeight(activity.getApplicationContext());
            int width = ScreenUtil.getScreenWidth(activity.getApplicationContext());
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.gravity = Gravity.CENTER;
            // 90% of the screen width and 80% of its height; for example, a 1080x1920 screen gives
            // a 972x1536 window.
            lp.width = (int) (width * 0.9); // 宽度屏幕的0.9
            lp.height = (int) (height * 0.8);
            win.setAttributes(lp);
            dialog.getWindow().setContentView(inflate);
            LinearLayout mContentLayout = (LinearLayout) inflate.findViewById(R.id.lin_web);
            mContentLayout.setVisibility(View.VISIBLE);
            // The WebView gets fixed 300x500 dp layout params inside lin_web and starts on an
            // empty URL; the real page is loaded at the end of this method.
            mAgentWeb = AgentWeb.with(activity)
                    .setAgentWebParent( mContentLayout, new LinearLayout.LayoutParams(TSTextUtils.Dp2Px(activity,300), TSTextUtils.Dp2Px(activity,500)))//传入AgentWeb 的父控件。
                    .closeIndicator()//不使用默认进度条
                    .createAgentWeb()
                    .ready()
                    .go("");
            mAgentWeb.getWebCreator().getWebView().getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//设置 缓存模式
            mAgentWeb.getWebCreator().getWebView().getSettings().setDomStorageEnabled(true);//开启 DOM storage API 功能
            mAgentWeb.getWebCreator().getWebView().getSettings().setUseWideViewPort(true);//设置支持 viewport
            mAgentWeb.getWebCreator().getWebView().getSettings().setBlockNetworkImage(false);//设置网络图片加载
            // 禁用 file 域访问及多余的 JS 接口
            if (App.isWebSecurity) {
                mAgentWeb.getWebCreator().getWebView().getSettings().setAllowFileAccess(false);
                mAgentWeb.getWebCreator().getWebView().getSettings().setSavePassword(false);
                mAgentWeb.getWebCreator().getWebView().removeJavascriptInterface("searchBoxJavaBridge_");
                mAgentWeb.getWebCreator().getWebView().removeJavascriptInterface("accessibility");
                mAgentWeb.getWebCreator().getWebView().removeJavascriptInterface("accessibilityTraversal");
                mAgentWeb.getWebCreator().getWebView().getSettings().setAllowFileAccessFromFileURLs(false);
                mAgentWeb.getWebCreator().getWebView().getSettings().setAllowUniversalAccessFromFileURLs(false);
            }
            mAgentWeb.getWebCreator().getWebView().setBackgroundColor(Color.TRANSPARENT); // 设置背景色
            // Each override only defers to the default behaviour.
            mAgentWeb.getWebCreator().getWebView().setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, final WebResourceRequest webResourceRequest) {
                    return super.shouldOverrideUrlLoading(webView, webResourceRequest);
                }

                @Override
                public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                    super.onPageStarted(webView, url, bitmap);
                }

                @Override
                public void onPageFinished(WebView webView, String url) {
                    super.onPageFinished(webView, url);
                }
            });
            mAgentWeb.getWebLifeCycle().onResume();//恢复
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Mixed content mode exists only from Lollipop on; compatibility mode lets a
                // secure page load some insecure resources.
                mAgentWeb.getWebCreator().getWebView().getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            //方法交互管理实例
            mJavaScriptMethod = new JavaScriptMethod(activity, mAgentWeb, word, new TSJSClickListener() {
                @Override
                public void onSuccess(String pin, String word) {

                }
            });
            // Both listeners are empty, so a refreshContent call with a nonzero code only shows
            // its toast and closes the dialog.
            mWebAppInterface = new WebAppInterface(activity.getApplicationContext(), mAgentWeb,word, pin,new TSJSClickListener() {
                @Override
                public void onSuccess(String pin, String word) {

                }
            }); //new Android版 JSSDK 交互管理实例

            // The page reaches the two objects under the JavaScriptMethod.JAVAINTERFACE name and
            // under "android".
            mAgentWeb.getJsInterfaceHolder().addJavaObject(JavaScriptMethod.JAVAINTERFACE, mJavaScriptMethod);
            mAgentWeb.getJsInterfaceHolder().addJavaObject("android", mWebAppInterface);

        } else {
            //H5中方法是JS自带的则使用改方法传入参数
            mJavaScriptMethod.setWord(word);

            //H5使用的是创建方法传入参数
            mWebAppInterface.setPin(pin);
            mWebAppInterface.setWord(word);
        }
        // The cache is cleared before every load so the page is fetched again rather than served
        // from cache.
        mAgentWeb.clearWebCache();
        mAgentWeb.getUrlLoader().loadUrl(url);
        // With isShow false, the page still loads into the hidden dialog.
        if (isShow) {
            dialog.show();
        }
    }


    /**
     * Called from page JavaScript under the "android" name. word and pin can be changed so that a
     * reused dialog can point it at a new word.
     */
    private class WebAppInterface {
        Context context;
        private String word,pin;
        AgentWeb agentWebView;
        private MediaPlayer mediaPlayer;
        private TSJSClickListener onListener;

        /**
         * Leaves word, pin and the listener null.
         */
        public WebAppInterface(Context c, AgentWeb cwv) {
            context = c;
            agentWebView = cwv;
        }

        public WebAppInterface(Context c, AgentWeb cwv,String word,String pin, TSJSClickListener listener) {
            context = c;
            agentWebView = cwv;
            onListener = listener;
            this.word = word;
            this.pin = pin;
        }

        /** 播放在线音频 */
        @JavascriptInterface
        public void playVoice(String url) {
            // A null or empty URL is ignored.
            if (url == null || url.equals("")) {
                return;
            } else {
                // Checks first that the audio URL answers HTTP 200. Any other code, or a failed
                // connection reported as 404, skips playback.
                int refCode = getUrlConnectionState(url);
                if (refCode != 200) {
                    return;
                }
                //定义多媒体对象，上一个先释放，播完即释放
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                try {
                    mediaPlayer.reset();//重置多媒体
                    mediaPlayer.setDataSource(url);//为多媒体对象设置播放路径
                    // prepare blocks while the online audio buffers; JavaScript interface calls
                    // run on a WebView background thread, not the UI thread.
                    mediaPlayer.prepare();//准备播放
                    mediaPlayer.start();//开始播放
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /** 提示结果并关闭弹窗 */
        @JavascriptInterface
        public void refreshContent(String code) {
            // "0" closes the dialog quietly. Any other code is shown as toast text, then the
            // dialog closes and the listener is notified.
            if(code.equals("0")){
                dialog.dismiss();
            }else {
                ToastUtil.showToast(context, code);
                dialog.dismiss();
                if(onListener != null){
                    onListener.onSuccess(word,pin);
                }
            }
        }

        public void setWord(String word) {
            this.word = word;
        }

        public void setPin(String pin) {
            this.pin = pin;
        }
    }

    private int getUrlConnectionState(String urlStr) {
        // Stays 404 when opening the connection fails, so callers treat errors like a missing
        // file.
        int statusCode = 404;
        try {
            URL url = new URL(urlStr);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setUseCaches(false);
            // A three-second connect timeout limits how long an unreachable host blocks playVoice.
            con.setConnectTimeout(3000);
            con.connect();
            statusCode = con.getResponseCode();
            if (200 == statusCode) {
                return statusCode;
            }

        } catch (Exception ex) {
            TSLog.e("检查在线音频 Media getUrlConnectionState error=" + ex.getMessage());
        }
        return statusCode;
    }
}
