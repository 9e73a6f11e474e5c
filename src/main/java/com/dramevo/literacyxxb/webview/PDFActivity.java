/*
 * Shows a web page from the "url" extra in an AgentWeb view whose bridge lets the page hand over
 * HTML to be turned into a PDF. createPDF posts that HTML with the user's token to the pdf
 * endpoint. A successful reply's pdfUrl is opened in a RemotePDFViewPager, which fetches it
 * itself, and is also saved by OkHttp to Download/<name>.pdf on external storage. The pager
 * reports back through onSuccess, which installs a PDFPagerAdapter, puts the pager into root and
 * dismisses the loading dialog shown since initView. The share button sends that saved file to a
 * WX chat, so it depends on the separate download having finished.
 */
package com.dramevo.literacyxxb.webview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.just.agentweb.AgentWeb;
import com.galnovel.mylibrary.base.BaseActivity;
import com.galnovel.mylibrary.base.BaseSubscriber;
import com.galnovel.mylibrary.common.Constants;
import com.galnovel.mylibrary.http.HttpHelp;
import com.galnovel.mylibrary.util.ToastUtil;
import com.galnovel.mylibrary.widget.LoadingLayout;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.app.App;
import com.dramevo.literacyxxb.http.RemoApi;
import com.dramevo.literacyxxb.until.loadDialogUtils;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PDFActivity extends BaseActivity implements DownloadFile.Listener {

    LinearLayout linWeb;
    private URL url;
    /**
     * Static, so the current AgentWeb instance can be reached from other classes; each initView
     * overwrites it.
     */
    public static AgentWeb mAgentWeb;
    private String encode;
    private PreferencesHelper helper;
    PDFPagerAdapter adapter;
    /**
     * Set by creatPdf to the URL-encoded JSON that is sent as the "data" parameter.
     */
    private String encode1;
    /**
     * Title from the "name" extra; it is also the base file name for the saved PDF and for the
     * file shared to WX.
     */
    private String name;
    IWXAPI iwxapi;
    /**
     * Container bound to R.id.remote_pdf_root that receives the PDF pager in updateLayout.
     */
    LinearLayout root;
    /**
     * Created only after the server returns a pdfUrl, so it is null until then; onDestroy checks
     * for that.
     */
    RemotePDFViewPager remotePDFViewPager;
    Uri uri;
    private Dialog mDialog;

    @Override
    public int getContentView() {
        return R.layout.activity_p_d_f;
    }

    @Override
    public void getData() {

    }

    @Override
    public void initView() {
        loadingLayout.setStatus(LoadingLayout.SUCCESS);
        ButterKnife.bind(this);
        // The WX API is created and registered with Constants.APP_ID here, and again in
        // ShareFileToWeiXin before each share.
        iwxapi = WXAPIFactory.createWXAPI(context, Constants.APP_ID,
                true);
        iwxapi.registerApp(Constants.APP_ID);
        titleBar.setLeftImageClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        helper = new PreferencesHelper(this);
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        titleBar.setTitleText(name);
        titleBar.setRightImageRes(R.mipmap.iv_share);
        titleBar.setRightImageClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareFileToWeiXin();
            }
        });
        // The dialog stays up across the web load, the PDF request and the pager download. It is
        // closed on a request error, on a failure reply, on a failed save download, or in
        // onSuccess.
        mDialog = loadDialogUtils.createLoadingDialog(this, "相关资源文件");
        mDialog.show();
        String url = intent.getStringExtra("url");
        try {
            // The local String url shadows the URL field, hence this.url. The extra must be a full
            // URL; if it is malformed, the exception is only printed and the field stays null.
            this.url = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        mAgentWeb = AgentWeb.with(this)//传入Activity or Fragment
                .setAgentWebParent(linWeb, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb 的父控件
                .closeIndicator()
                .createAgentWeb()
                .ready()
                .go(this.url.toString());


        // Same WebView setup as the other web screens: no cache, DOM storage and a wide viewport,
        // plus the file-access restrictions when App.isWebSecurity is set.
        mAgentWeb.getWebCreator().getWebView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mAgentWeb.getWebCreator().getWebView().getSettings().setDomStorageEnabled(true);
        mAgentWeb.getWebCreator().getWebView().getSettings().setUseWideViewPort(true);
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
        mAgentWeb.getJsInterfaceHolder().addJavaObject(JavaScriptMethod.JAVAINTERFACE, new JavaScriptMethod(this,mAgentWeb));
        // The page calls createPDF through this bridge, which is registered under the
        // JAVAINTERFACE name.
        mAgentWeb.getJsInterfaceHolder().addJavaObject(JavaScriptMethod.JAVAINTERFACE, new PDFActivity.WebAppInterface(this, mAgentWeb));
    }

    /**
     * Inner class, so createPDF can reach the activity's helper and creatPdf.
     */
    public class WebAppInterface {
        Context context;
        AgentWeb agentWebView;

        /**
         * Instantiate the interface and set the context
         */
        public WebAppInterface(Context c, AgentWeb mAgentWeb) {
            context = c;
            agentWebView = mAgentWeb;
        }

        @JavascriptInterface
        public void createPDF(String html) {
            creatPdf(helper.getToken(), html);
            Log.e("html", html);
        }
    }

    /**
     * Builds a file message that points at Download/<name>.pdf, where downloadPdf saves the file,
     * and sends it to a chat session (WXSceneSession).
     */
    private void ShareFileToWeiXin() {
        iwxapi = WXAPIFactory.createWXAPI(this, Constants.APP_ID,
                true);
        iwxapi.registerApp(Constants.APP_ID);
        WXFileObject pdfObj = new WXFileObject();
        // 10 * 1024 * 1024 = 10485760 bytes, a 10 MB limit on the shared file.
        pdfObj.setContentLengthLimit(10*1024*1024);//设置分享的文件大小
        pdfObj.setFilePath(Environment.getExternalStorageDirectory() + "/Download/" + name + ".pdf");

        WXMediaMessage wxMediaMessage = new WXMediaMessage();
        wxMediaMessage.mediaObject = pdfObj;
        wxMediaMessage.title=name;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is the type followed by the current milliseconds, e.g. "file" with
        // 1234567 gives "file1234567".
        req.transaction = buildTransaction("file");
        req.message = wxMediaMessage;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        // The logged id comes from a second buildTransaction call, so it can differ from
        // req.transaction by a few milliseconds.
        LogUtils.i("SendToWXActivity", "mTargetScene---"+buildTransaction("file")+"---"+wxMediaMessage);
        iwxapi.sendReq(req);


    }

    private String buildTransaction(final String type) {
        // With a null type, only the timestamp is returned.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Reads the whole file into memory one byte at a time. data is assigned only after the loop
     * ends, so any exception makes the method return null.
     */
    public static byte[] inputStreamToByte(String file_path) {
        byte[] data = null;
        try {
            FileInputStream in = new FileInputStream(file_path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int ch;
            while ((ch = in.read()) != -1) {
                out.write(ch);
            }
            data = out.toByteArray();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    protected void createPdfViewPager(String url) {
        // The pager downloads url itself and reports back to this activity through the
        // DownloadFile.Listener callbacks below.
        remotePDFViewPager = new RemotePDFViewPager(this, url, this);
        remotePDFViewPager.setId(R.id.pdfViewPager);

    }

    public void updateLayout() {
        // Clears whatever root held, so the pager becomes its only child, full width and wrapping
        // its height.
        root.removeAllViewsInLayout();
        root.addView(remotePDFViewPager, FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    private void creatPdf(String token, String html) {
        // The HTML is wrapped as {"html": ...} JSON, URL-encoded as UTF-8 and sent as the single
        // "data" field, with Access-Ajax 1 and the token as headers. E.g. html "hi" becomes
        // {"html":"hi"}, which is sent as %7B%22html%22%3A%22hi%22%7D.
        Map<String, Object> headMap = new HashMap<>();
        headMap.put("Access-Ajax", 1);
        headMap.put("Access-Token", token);

        Map<String, String> mapParams1 = new HashMap<>();
        mapParams1.put("html", html);
        Gson gson1 = new Gson();
        String entity1 = gson1.toJson(mapParams1);
        try {
            encode1 = URLEncoder.encode(entity1, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Map<String, String> map1 = new HashMap<>();
        map1.put("data", encode1);
        // subscribeOn(io) runs the network call off the main thread; observeOn(mainThread) lets
        // the callbacks touch the dialog and views.
        Observable<ResponseBody> xxb = HttpHelp.getInstance().create(RemoApi.class).pdf(headMap, map1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());

        xxb.subscribe(new BaseSubscriber<ResponseBody>(context, null) {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                loadDialogUtils.closeDialog(mDialog);
                ToastUtil.showToast(PDFActivity.this.context, "PDF 生成失败");
            }

            @Override
            public void onNext(ResponseBody responseBody) {

                try {
                    // The reply is expected as
                    // {"meta":{"success":..,"message":..},"data":{"pdfUrl":..}}; when success is
                    // false, only the message is shown.
                    String msg = responseBody.string();
                    JSONObject jsonObject = new JSONObject(msg);
                    JSONObject meta = jsonObject.getJSONObject("meta");
                    if (meta.getBoolean("success")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String pdfUrl = data.getString("pdfUrl");
                        Log.e("pdfUrl", pdfUrl);
                        // The same pdfUrl feeds both the on-screen pager and the copy that is
                        // saved for sharing.
                        createPdfViewPager(pdfUrl);
                        downloadPdf(pdfUrl, name);
                    } else {
                        loadDialogUtils.closeDialog(mDialog);
                        ToastUtil.showToast(PDFActivity.this.context, meta.getString("message"));
                    }

                } catch (IOException | JSONException e) {
                    // A read or parse error is only printed, and the loading dialog stays open in
                    // that case.
                    e.printStackTrace();
                }


            }
        });

    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        adapter = new PDFPagerAdapter(this, FileUtil.extractFileNameFromURL(url));
        remotePDFViewPager.setAdapter(adapter);
        updateLayout();
        mDialog.dismiss();
    }

    @Override
    public void onFailure(Exception e) {

    }

    @Override
    public void onProgressUpdate(int progress, int total) {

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

    /**
     * Saves the PDF on OkHttp's background thread with a new OkHttpClient. The file is written to
     * <external storage>/Download/<name>.pdf, overwriting any existing file with that name.
     */
    private void downloadPdf(final String url, final String name) { //url:要下载的文件的链接地址,name:要保存的文件的名字
        final long startTime = System.currentTimeMillis();
        Log.i("DOWNLOAD", "startTime=" + startTime);
        Request request = new Request.Builder().url(url).build();
        new OkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // 下载失败
                Log.i("DOWNLOAD", "download failed");
                loadDialogUtils.closeDialog(mDialog);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                BufferedSink sink = null;
                try {
                    String savePath = Environment.getExternalStorageDirectory() + "/Download/";
                    sink = Okio.buffer(Okio.sink(new File(savePath + name + ".pdf")));
                    // writeAll streams the whole response body to the file; the result is only
                    // logged, and no callback reports it to the UI.
                    sink.writeAll(response.body().source());
                    sink.close();
                    //下载成功
                    Log.i("DOWNLOAD", "download success");
                    // Elapsed milliseconds since downloadPdf was called, e.g. a start at 1000 and
                    // an end at 3500 log totalTime=2500.
                    Log.i("DOWNLOAD", "totalTime=" + (System.currentTimeMillis() - startTime));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("DOWNLOAD", "download failed");
                } finally {
                    if (sink != null) {
                        sink.close();
                    }
                }
            }
        });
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
        mAgentWeb.getWebLifeCycle().onDestroy();
        // the viewer only exists once a PDF has been created and loaded
        if (remotePDFViewPager != null && remotePDFViewPager.getAdapter() != null) {
            ((PDFPagerAdapter) remotePDFViewPager.getAdapter()).close();
        }
        super.onDestroy();
    }

    /**
     * Makes horizontal swipes look vertical. Pages within one position of the centre stay visible,
     * and the others are made transparent.
     */
    private class VerticalPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);
            } else if (position <= 1) { // [-1, 1]
                view.setAlpha(1);
                // Counteract the default slide transition
                view.setTranslationX(view.getWidth() * -position);
                //set Y position to swipe in from top
                float yPosition = position * view.getHeight();
                // Y moves by position * height, so at position 1 the next page sits one full
                // height below the current one.
                view.setTranslationY(yPosition);
            } else { // (1, +Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }
}
