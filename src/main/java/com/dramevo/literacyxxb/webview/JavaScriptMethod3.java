/*
 * Bridge object that page scripts in a WebView call into: playVoice plays a remote audio URL, and
 * refreshContent reports a result back. playVoice probes the URL with getUrlConnectionState and
 * plays only on HTTP 200. setWords stores word and pin, which refreshContent hands to the
 * listener, so it should be called before a result other than "0" arrives, or the listener gets
 * nulls. The dialog passed to the constructor is dismissed on every result.
 */
package com.dramevo.literacyxxb.webview;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.webkit.JavascriptInterface;

import com.galnovel.mylibrary.util.ToastUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.smtt.sdk.WebView;
import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.WechatShareManager;
import com.dramevo.literacyxxb.listener.TSJSClickListener;
import com.dramevo.literacyxxb.util.TSLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * JavaScript 调用本地方法
 */
public class JavaScriptMethod3 {


    public static String JAVAINTERFACE = "javaInterface";
    private PreferencesHelper helper;
    private Context mContext;
    private String word;
    private String pin;
    private IWXAPI iwxapi;
    private WebView agent;
    private TSJSClickListener onListener;
    private Dialog mDialog;
    private WechatShareManager mShareManager;


    /**
     * 构造方法，必须传递平台定义的实现了 WebView 的代理对象
     *
     * @param context
     * @param agent
     */
    public JavaScriptMethod3(Context context, WebView agent, Dialog mDialog, TSJSClickListener listener) {
        this.helper = new PreferencesHelper(context);
        this.mContext = context;
        this.agent = agent;
        this.onListener = listener;
        this.mDialog = mDialog;
    }

    public void setWords(String word, String pin) {
        this.word = word;
        this.pin = pin;
    }

    /**
     * 播放音频
     *
     * @param data
     */
    @JavascriptInterface
    public void playVoice(String data) {
        if (data == null || data.equals("")) {
            return;
        }
        // This probe is a blocking network call on the calling thread; any status other than 200,
        // including the 404 used for errors, skips playback without notice.
        if (getUrlConnectionState(data) == HttpURLConnection.HTTP_OK) {
            // Each call creates its own player, released on completion or on IOException, so calls
            // share no player state.
            MediaPlayer mp = new MediaPlayer();
            try {
                mp.reset();
                mp.setDataSource(data);
                mp.prepare(); // might take long! (for buffering, etc)
                // 播完释放
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                mp.start();
            } catch (IOException e) {
                e.printStackTrace();
                mp.release();
            }
        }
    }

    @JavascriptInterface
    public void refreshContent(String result) {
        // "0" only dismisses the dialog; any other text is shown as a toast, then the listener, if
        // set, receives the stored word and pin.
        if (result.equals("0")) {
            mDialog.dismiss();
        } else {
            ToastUtil.showToast(mContext, result);
            mDialog.dismiss();
            if (onListener != null) {
                onListener.onSuccess(word, pin);
            }
        }
    }



    /**
     * 检查 url 的连接状态
     *
     * @param httpUrl :连接的 url 地址
     * @return 响应状态码，出错时为 404
     */
    public int getUrlConnectionState(String httpUrl) {
        // Opens the connection without caching and with a 3-second connect timeout, then returns
        // the response code. Any exception, from a malformed URL to a failed connect or status
        // read, yields 404, so an error looks the same as a real 404.
        HttpURLConnection conn = null;
        try {
            URL url = new URL(httpUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setUseCaches(false); // 取消 http 缓存
            conn.setConnectTimeout(3000);
            // 实际连接
            conn.connect();
            try {
                int status_code = conn.getResponseCode(); // 获得状态码
                if (HttpURLConnection.HTTP_OK == status_code) {
                    return conn.getResponseCode();  // 200成功
                } else {
                    return status_code;
                }
            } catch (Exception e) {
                TSLog.e("检查在线音频 Media getUrlConnectionState error=" + e.getMessage());
                return HttpURLConnection.HTTP_NOT_FOUND;
            }
        } catch (Exception e) {
            TSLog.e("检查在线音频 Media getUrlConnectionState error=" + e.getMessage());
            return HttpURLConnection.HTTP_NOT_FOUND;
        }
    }
}
