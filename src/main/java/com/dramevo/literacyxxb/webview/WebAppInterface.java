/*
 * Script bridge for H5 pages: playVoice checks that an audio address answers HTTP 200 and then
 * plays it in a new MediaPlayer, and refreshContent passes the page's HTML, together with the
 * stored word and pin, to a listener. The five-argument constructor or the setters supply the
 * word, pin and listener; when built with two arguments, refreshContent does nothing.
 */
package com.dramevo.literacyxxb.webview;

import android.content.Context;
import android.media.MediaPlayer;
import android.webkit.JavascriptInterface;

import com.just.agentweb.AgentWeb;
import com.dramevo.literacyxxb.listener.TSJSClickListener2;
import com.dramevo.literacyxxb.util.TSLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 类说明：供h5页面调用的JS接口
 */
public class WebAppInterface {
    Context context;
    AgentWeb agentWebView;

    private TSJSClickListener2 onListener;
    private String word;
    private String pin;


    /**
     * Instantiate the interface and set the context
     */
    public WebAppInterface(Context context, AgentWeb agentWebView) {
        this.context = context;
        this.agentWebView = agentWebView;
    }

    /**
     * Instantiate the interface and set the context
     */
    public WebAppInterface(Context context, AgentWeb agentWebView, String word, String pin, TSJSClickListener2 onListener) {
        this.context = context;
        this.agentWebView = agentWebView;
        this.onListener = onListener;
        this.word = word;
        this.pin = pin;
    }

    @JavascriptInterface
    public void playVoice(String mp3Url) {
        // A null or empty address returns at once, without any network request.
        if (mp3Url == null || mp3Url.equals("")) {
            return;
        }

        // Probes the address first, which blocks the calling bridge thread for up to the 3000 ms
        // connect timeout; any status other than 200 skips playback without notice.
        int statusCode = getUrlConnectionState(mp3Url);
        if (statusCode == HttpURLConnection.HTTP_OK) {
            // A new player for each call, released when it finishes or fails to prepare.
            MediaPlayer player = new MediaPlayer();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            try {
                player.reset();
                player.setDataSource(mp3Url);
                //播放
                player.prepare();
                player.start();
            } catch (IOException e) {
                e.printStackTrace();
                player.release();
            }
        }
    }

    @JavascriptInterface
    public void refreshContent(String bodyHtml) {

        // Without a listener, the HTML is dropped.
        if (onListener != null)
            onListener.onSuccess(word, pin, bodyHtml);

    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    /**
     * 检查url连接网络是否成功返回
     * 连接出错时返回404
     */
    private int getUrlConnectionState(String url) {
        int state = HttpURLConnection.HTTP_NOT_FOUND;
        try {
            // A fresh connection with caching off; connect followed by getResponseCode sends a GET
            // request and waits for the status line.
            HttpURLConnection httpConn = (HttpURLConnection) new URL(url).openConnection();
            httpConn.setUseCaches(false);
            httpConn.setConnectTimeout(3000);
            httpConn.connect();
            state = httpConn.getResponseCode();
            if (HttpURLConnection.HTTP_OK == state)
                return state;
        } catch (Exception e) {
            TSLog.e("检查在线音频 Media getUrlConnectionState error=" + e.getMessage());
            return state;
        }
        return state;
    }

}
