/*
 * Shows a word-detail web page inside a dialog, using the com.tencent.smtt WebView with two
 * JavaScript bridge objects exposed to the page. The constructor inflates the layout, sets up the
 * window and a test button, configures the WebView, and loads a placeholder word-detail page at
 * once so the web content is warm before first use. loadUrl later hands the English and Chinese
 * word to both bridges before navigating. Results reported through the second bridge are passed on
 * to the listener given to setTSJSClickListener.
 */
package com.dramevo.literacyxxb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;

import com.galnovel.mylibrary.common.Constants;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.listener.TSJSClickListener;
import com.dramevo.literacyxxb.util.TSTextUtils;
import com.dramevo.literacyxxb.webview.JavaScriptMethod1;
import com.dramevo.literacyxxb.webview.JavaScriptMethod3;

public class WordsDialog extends Dialog {

    private Context mContext;
    private WebView webView;
    private JavaScriptMethod1 mJavaScriptMethod1;
    /**
     * Outside listener for word results; it is read at callback time, so it may be set or replaced
     * after construction, and results are dropped while it is null.
     */
    private TSJSClickListener mTSJSClickListener;
    private JavaScriptMethod3 mJavaScriptMethod3;

    /**
     * Order matters: the layout must be set before findViewById in initView, and initView must
     * assign webView before initWebViewSettings dereferences it.
     */
    public WordsDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_words);
        mContext = context;
        initView();
        initWebViewSettings();
    }

    private void initView() {
        webView = findViewById(R.id.web_view_dlg);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        getWindow().setWindowAnimations(R.style.dialoganim);
        // The click can only arrive after the constructor has finished, so mJavaScriptMethod1 has
        // already been created by initWebViewSettings.
        findViewById(R.id.test_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mJavaScriptMethod1.appEdition();
            }
        });
    }

    private void initWebViewSettings() {
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Results from the first bridge are only logged, never forwarded.
        mJavaScriptMethod1 = new JavaScriptMethod1(mContext, webView, new TSJSClickListener() {
            @Override
            public void onSuccess(String word_en, String word_cn) {
                Log.e("mJavaScriptMethod1", word_en + " ; " + word_cn);
            }
        });
        // Only this bridge receives the dialog itself and feeds the outside listener.
        mJavaScriptMethod3 = new JavaScriptMethod3(mContext, webView, WordsDialog.this, new TSJSClickListener() {
            @Override
            public void onSuccess(String word_en, String word_cn) {
                if (mTSJSClickListener != null) {
                    mTSJSClickListener.onSuccess(word_en, word_cn);
                }
            }
        });
        // The page's scripts reach these objects as window.javaInterface and window.android, so
        // renaming either breaks the H5 side.
        webView.addJavascriptInterface(mJavaScriptMethod1, "javaInterface");
        webView.addJavascriptInterface(mJavaScriptMethod3, "android");
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        preloadTemp();
    }

    /**
     * An empty URL returns before anything changes, so the bridges keep the previous words. The
     * words are set before navigation so the new page can read them once loaded, and cache and
     * history are cleared so going back does not return to an earlier word.
     */
    public void loadUrl(String url_zi, String word_en, String word_cn) {
        if (TSTextUtils.isEmpty(url_zi)) {
            return;
        }

        mJavaScriptMethod1.setWords(word_en, word_cn);
        mJavaScriptMethod3.setWords(word_en, word_cn);

        webView.clearCache(true);
        webView.clearHistory();
        webView.loadUrl(url_zi);
    }

    public void setTSJSClickListener(TSJSClickListener mTSJSClickListener) {
        this.mTSJSClickListener = mTSJSClickListener;
    }

    /**
     * Builds a word-detail URL with empty word and pinyin, the stored token and the current time
     * in milliseconds as parameter a, so each call produces a different URL; nothing is loaded if
     * webView is still null.
     */
    public void preloadTemp() {

        if (webView != null) {

            PreferencesHelper mPreferencesHelper = new PreferencesHelper(mContext);
            String url_message = Constants.H5_URL2 + "pages/find/story/word-detail" + "?word=&systemsType=ANDROID&token=" +
                    mPreferencesHelper.getToken() + "&isApp=YES&pinyin=&a=" + System.currentTimeMillis();
            webView.loadUrl(url_message);
        }
    }
}
