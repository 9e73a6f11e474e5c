/*
 * Hosts an H5 page in an AgentWeb view, loaded from Constants.H5_URL2 followed by the "url" intent
 * extra, and lets the page drive native features through two script bridges. Page calls on the
 * inner WebAppInterface start the camera for text recognition, or a picker for a video or for any
 * file, and each result returns through onActivityResult under its request code. Recognized text
 * goes straight back to the page. Picked files first fetch an upload token through getQNtoken, are
 * then uploaded, and the keys, progress and video length are reported by calling named page
 * functions. The static instance and mAgentWeb are set in initView, while lifecycle and back
 * handling use the private agentWeb.
 */
package com.dramevo.literacyxxb.webview;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.google.gson.Gson;
import com.just.agentweb.AgentWeb;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;
import com.galnovel.mylibrary.base.BaseActivity;
import com.galnovel.mylibrary.base.BaseSubscriber;
import com.galnovel.mylibrary.common.Constants;
import com.galnovel.mylibrary.http.HttpHelp;
import com.galnovel.mylibrary.widget.LoadingLayout;
import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.app.App;
import com.dramevo.literacyxxb.http.RemoApi;
import com.dramevo.literacyxxb.until.FileUtilOCR;
import com.dramevo.literacyxxb.until.GetPathFromUri4kitkat;
import com.dramevo.literacyxxb.view.RecognizeService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 公共webview
 */
public class PublicWebview extends BaseActivity {

    /**
     * Parent layout for the web view; ButterKnife.bind fills it through PublicWebview_ViewBinding,
     * and it stays null until that call.
     */
    LinearLayout linWeb;
    /**
     * Static so other code can reach the page, but each new instance overwrites it, so it always
     * points at the latest page.
     */
    public static AgentWeb mAgentWeb;
    /**
     * This page's own AgentWeb, for its lifecycle and callbacks; the static one may already belong
     * to a newer page.
     */
    private AgentWeb agentWeb;
    private PreferencesHelper helper;
    private URL url;
    private StringBuffer stringBuffer;
    private String encode;
    /**
     * Request code for the camera recognition screen; the pickers use 1 (any file) and 2 (video),
     * so onActivityResult can tell the three results apart.
     */
    private static final int REQUEST_CODE_GENERAL_BASIC = 106;
    /**
     * Content Uri of the last picked file; each pick overwrites it, and the video path also reads
     * the duration through it.
     */
    private Uri uri;
    /**
     * Last video upload progress as a whole percent from 0 to 100, written by the upload progress
     * handler.
     */
    private int videoProgress;
    /**
     * Points at the most recent page, since initView assigns it on every new instance.
     */
    public static PublicWebview instance = null;

    @Override
    public int getContentView() {
        return R.layout.activity_public_webview;
    }

    @Override
    public void initView() {
        // Shows the content at once; getData is empty, so the only loading is the web page itself.
        loadingLayout.setStatus(LoadingLayout.SUCCESS);

        instance = this;
        // Runs PublicWebview_ViewBinding, which looks up lin_web and throws if the layout lacks it
        // or if it is not a LinearLayout.
        ButterKnife.bind(this);
        // Keeps the keyboard hidden on entry and resizes the window when it opens, so page inputs
        // near the bottom are not covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置隐藏titile
        hideTitleBar();
        // 获取传递过来的值
        Intent intent = getIntent();
        // Only compared against "loginout" below; a missing extra is no logout.
        String type = intent.getStringExtra("type");
        String murl = intent.getStringExtra("url");
        // Logs the full address that is about to be loaded.
        Log.e("url2", Constants.H5_URL2 + murl);


        try {
            // The extra is appended as is, with no separator added, so it must carry any slash or
            // query it needs itself.
            url = new URL(Constants.H5_URL2 + murl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // linWeb must already be bound here.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(linWeb, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .closeIndicator()
                .createAgentWeb()
                .ready()
                .go(url.toString());
        // Taken right after creation, before a later page can replace the static, so every
        // callback and lifecycle call here reaches this page's own view.
        agentWeb = mAgentWeb;

        // With no cache, every open of the page goes to the network.
        mAgentWeb.getWebCreator().getWebView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//设置 缓存模式
        // 开启 DOM storage API 功能
        mAgentWeb.getWebCreator().getWebView().getSettings().setDomStorageEnabled(true);
        // 显示视口
        mAgentWeb.getWebCreator().getWebView().getSettings().setUseWideViewPort(true);
        // The hardening below applies only when App.isWebSecurity is set; otherwise the WebView
        // keeps its default file access and interfaces.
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

        // Registers JavaScriptMethod under the name held in JavaScriptMethod.JAVAINTERFACE,
        // handing it this activity and the view.
        mAgentWeb.getJsInterfaceHolder().addJavaObject(JavaScriptMethod.JAVAINTERFACE, new JavaScriptMethod(PublicWebview.this, mAgentWeb));
        // Inside this class, WebAppInterface names the inner class below, which shadows the
        // package-level class of the same name, so page script reaches generalBasicOCR,
        // getQikeyvideo, getQikey and goBack through "android".
        mAgentWeb.getJsInterfaceHolder().addJavaObject("android", new WebAppInterface(PublicWebview.this, mAgentWeb));
        // Only the "loginout" type triggers the page logout call; with any other type, the page
        // just loads.
        if ("loginout".equals(type)) {
            // The call is posted 2000 ms later on a Handler bound to the current thread's looper,
            // which gives the page load started above time to define appLogOutByNot before it is
            // invoked.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Uses this page's agentWeb rather than the static, which a newer page may
                    // have replaced during the delay.
                    agentWeb.getJsAccessEntrace().quickCallJs("appLogOutByNot");

                    Log.e("9999", "diao");
                }
            }, 2000);

        }
    }

    /**
     * Nothing is fetched here; all content comes from the web page.
     */
    @Override
    public void getData() {

    }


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
        public void generalBasicOCR() {

            // Without camera permission, this call only requests it, with request code 2, and
            // opens no camera.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(PublicWebview.this, new String[]{Manifest.permission.CAMERA}, 2);
            } else {
                // The capture is written to FileUtilOCR.getSaveFile, the same file that
                // onActivityResult reads for recognition, so both calls must resolve to one path.
                Intent intent = new Intent(PublicWebview.this, CameraActivity.class);
                intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                        FileUtilOCR.getSaveFile(getApplication()).getAbsolutePath());
                intent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                        CameraActivity.CONTENT_TYPE_GENERAL);
                startActivityForResult(intent, REQUEST_CODE_GENERAL_BASIC);
            }
        }

        @JavascriptInterface
        public void getQikeyvideo() {

            // Opens a picker limited to video types; the result arrives with request code 2 and is
            // uploaded as type "video".
            Intent intent = new Intent();
            /* 选择视频文件 */
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
             /* 启动 */
            startActivityForResult(intent, 2);
        }

        @JavascriptInterface
        public void getQikey() {
            // Opens a picker for any content type; the result arrives with request code 1 and is
            // uploaded as type "headImage".
            Intent intent = new Intent();
            intent.setType("*/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, 1);
        }

        @JavascriptInterface
        public void goBack() {
            // Closes the whole activity at once, unlike the back key, which first walks the page
            // history.
            finish();
        }
    }


    /**
     * Routes by request code: 106 runs recognition, 1 uploads a picked file and 2 uploads a picked
     * video, each only when the result is RESULT_OK; cancelled results and other codes do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 通用印刷体
        if ((requestCode == REQUEST_CODE_GENERAL_BASIC) && (resultCode == RESULT_OK)) {
            // Recognizes the photo that the camera screen saved; the listener receives the raw
            // JSON response text.
            RecognizeService.recGeneralBasic(this, FileUtilOCR.getSaveFile(getApplicationContext()).getAbsolutePath(),
                    new RecognizeService.ServiceListener() {
                        @Override
                        public void onResult(String result) {
                            Log.e("result", result);
                            // A fresh buffer per result; all "words" entries are joined with no
                            // separator, so the lines "ab" and "cd" become "abcd".
                            stringBuffer = new StringBuffer();
                            try {
                                JSONObject object = new JSONObject(result);
                                JSONArray jsonArray = object.getJSONArray("words_result");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject wordResult = jsonArray.getJSONObject(i);
                                    String words = wordResult.getString("words");
                                    stringBuffer.append(words);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            // Runs even after a parse error, so the page gets the words read
                            // before the error, or an empty string if "words_result" was missing.
                            agentWeb.getJsAccessEntrace().quickCallJs("generalOCR", stringBuffer.toString());
                        }
                    });
        } else if(requestCode == 1){
            if (resultCode == RESULT_OK) {

                // The picker returns a content Uri; GetPathFromUri4kitkat turns it into the file
                // path that the uploader takes.
                uri = data.getData();
                String pathStr = GetPathFromUri4kitkat.getPath(this, uri);
                Log.e("159", "{onActivityResult}pathStr=" + pathStr);

                // "headImage" selects the token type requested from the server for this upload.
                getQNtoken(pathStr,"headImage");
            }
        }
        else if(requestCode == 2){
            if(resultCode == RESULT_OK){
                uri = data.getData();
                String pathStr = GetPathFromUri4kitkat.getPath(this, uri);
                // The Uri is passed on as well, so the upload callback can read the video's length
                // from it.
                getQNtoken(pathStr,"video",uri);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Back first steps through the page's own history and leaves the activity only when there
        // is none left.
        if (agentWeb.getWebCreator().getWebView().canGoBack()) {
            agentWeb.back();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        // Forwarded to this page's own AgentWeb before the activity's own handling.
        agentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        agentWeb.getWebLifeCycle().onResume();//恢复
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Lets AgentWeb tear down this page's web view before the activity itself is destroyed.
        agentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }

    /**
     * Fetches an upload token of the given type, then uploads the file at pathStr and reports the
     * outcome to the page function getQiniukey. The request runs on the io scheduler and is
     * observed on the main thread, so onNext and the upload call start there.
     */
    private void getQNtoken(String pathStr,String type) {
        //获取七牛Token
        HttpHelp.getInstance().create(RemoApi.class)
                .getQNToken(type)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(this, null) {
                    @Override
                    public void onCompleted() {

                    }

                    // A failed token request ends here, with no call into the page.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ResponseBody body) {
                        try {
                            // Reads the whole body once as text; the token is expected at
                            // data.token, and a missing field lands in the JSONException branch
                            // below, so no upload happens.
                            String bodyString = body.string();
                            try {
                                JSONObject object = new JSONObject(bodyString);
                                JSONObject data = object.getJSONObject("data");
                                String token = data.getString("token");
                                // Uploads with a null key and no upload options; the stored key
                                // comes back in the response's "key" field.
                                App.uploadManager.put(pathStr, null, token, new UpCompletionHandler() {

                                    @Override
                                    public void complete(String key, ResponseInfo info, JSONObject response) {
                                        //res包含hash、key等信息，具体字段取决于上传策略的设置
                                        if (info.isOK()) {
                                            try {
                                                // On success, Gson turns the map into a JSON object
                                                // such as {"success":true,"key":"k1"}; a HashMap
                                                // gives no fixed field order.
                                                String shangchuan = response.getString("key");

                                                HashMap<String, Object> params = new HashMap<>();
                                                params.put("key", shangchuan);
                                                params.put("success", true);
                                                String toJson = new Gson().toJson(params);
                                                Log.e("json", toJson);
                                                agentWeb.getJsAccessEntrace().quickCallJs("getQiniukey", toJson);

                                                Log.e("shangchuan", shangchuan);

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            Log.i("qiniu", "Upload Success");

                                        } else {
                                            // On failure, the page gets "key" as an empty string
                                            // and "success" as false, in whatever field order the
                                            // HashMap yields.
                                            HashMap<String, Object> params = new HashMap<>();
                                            params.put("key", "");
                                            params.put("success", false);
                                            String toJson = new Gson().toJson(params);
                                            Log.e("json", toJson);
                                            agentWeb.getJsAccessEntrace().quickCallJs("getQiniukey", toJson);
                                            Log.i("qiniu", "Upload Fail");
                                        }
                                        // Logs every outcome with its key, status info and
                                        // response.
                                        Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + response);
                                    }
                                }, null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Video variant of getQNtoken: the same token and upload steps, but it also reports upload
     * progress to getQiniukeyvideoPosi and, on success, the video length in milliseconds to
     * getQiniukeyvideo.
     */
    private void getQNtoken(String pathStr,String type,Uri uri) {
        //获取七牛Token
        HttpHelp.getInstance().create(RemoApi.class)
                .getQNToken(type)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(this, null) {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ResponseBody body) {
                        try {
                            String bodyString = body.string();
                            try {
                                JSONObject object = new JSONObject(bodyString);
                                JSONObject data = object.getJSONObject("data");
                                String token = data.getString("token");
                                App.uploadManager.put(pathStr, null, token, new UpCompletionHandler() {

                                    @Override
                                    public void complete(String key, ResponseInfo info, JSONObject response) {
                                        //res包含hash、key等信息，具体字段取决于上传策略的设置
                                        if (info.isOK()) {
                                            try {
                                                String shangchuan = response.getString("key");
                                                // Reads the length through a MediaPlayer on the
                                                // picked Uri; it is 0 if the file cannot be opened.
                                                int time = getVideoTime(PublicWebview.this,uri);
                                                HashMap<String, Object> params = new HashMap<>();
                                                params.put("key", shangchuan);
                                                params.put("time",time);
                                                params.put("success", true);
                                                String toJson = new Gson().toJson(params);
                                                Log.e("json", toJson);
                                                agentWeb.getJsAccessEntrace().quickCallJs("getQiniukeyvideo", toJson);

                                                Log.e("shangchuan", response.toString());

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            Log.i("qiniu", "Upload Success");

                                        } else {
                                            // On failure, "time" is an empty string instead of a
                                            // number, so the page gets key "", time "" and success
                                            // false.
                                            HashMap<String, Object> params = new HashMap<>();
                                            params.put("key","");
                                            params.put("time", "");
                                            params.put("success",false);

                                            String toJson = new Gson().toJson(params);
                                            Log.e("json", toJson);
                                            agentWeb.getJsAccessEntrace().quickCallJs("getQiniukeyvideo", toJson);

                                            Log.i("qiniu", "Upload Fail");
                                        }
                                        Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + response);
                                    }
                                },new UploadOptions(null, null, false, new UpProgressHandler() {
                                    @Override
                                    public void progress(String key, double percent) {
                                        videoProgress = (int) (percent * 100);
                                        agentWeb.getJsAccessEntrace().quickCallJs("getQiniukeyvideoPosi",(int) (percent*100)+"");
                                        Log.i("qiniu", key + ": " + percent);
                                    }
                                }, null));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Duration in milliseconds. IOException gives 0, and the player is released either way.
     */
    private int getVideoTime(Context context, Uri uri) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(context,uri);
            mediaPlayer.prepare();
            return mediaPlayer.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The duration is already read by the return above before this release runs, so
            // releasing does not change the returned value.
            mediaPlayer.release();
        }
        return 0;
    }

}
