/*
 * Application subclass that keeps itself in a static instance and sets up third-party SDKs in two
 * calls made by other code. initSdk registers the WeChat API, loads the shared text font, builds
 * the Qiniu UploadManager and asks Baidu OCR for a token, which it saves through
 * PreferencesHelper. initThreeSDK runs once: it starts JPush, reports the registration ID to the
 * server through registration, and creates the Chivox Engine asynchronously into the static
 * aiengine. initSdk must run first because it assigns the helper that initThreeSDK reads the
 * access token from.
 */
package com.dramevo.literacyxxb.app;

import android.app.Application;
import android.graphics.Typeface;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.chivox.aiengine.Engine;
import com.chivox.aiengine.RetValue;
import com.google.gson.Gson;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.galnovel.mylibrary.base.BaseSubscriber;
import com.galnovel.mylibrary.common.Constants;
import com.galnovel.mylibrary.http.HttpHelp;
import com.galnovel.mylibrary.util.LogUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.http.RemoApi;
import com.dramevo.literacyxxb.until.AIEngineHelper;
import com.dramevo.literacyxxb.util.TSTextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class App extends Application {
    /**
     * Set in onCreate, so getInstance returns null until the platform has created the Application.
     */
    private static App instance;
    private String TAG="ChivoxDemo";
    /**
     * Stays null until Engine.create reports success in initThreeSDK; if creation fails or is
     * skipped it is not set.
     */
    public static Engine aiengine;
    /**
     * Flipped to true on the first initThreeSDK call and not reset here, so later calls return at
     * once.
     */
    public boolean isInitSDK=false;//三方是否初始化

    @Override
    public void onCreate() {
        super.onCreate();
        instance=this;
    }

    public static App getInstance(){
        return instance;
    }
    public static IWXAPI iwxapi;
    private PreferencesHelper helper;
    public static Typeface typefaceText;
    public static boolean isWebSecurity=true;//webView是否开启安全模式
    public static UploadManager uploadManager;
    /**
     * Creates the shared WeChat API, preference helper, font and upload manager, then requests an
     * OCR token whose result arrives later in a callback. The upload manager splits files above
     * the 1024*1024-byte threshold into 512*1024-byte chunks, so a 3 MiB file is sent as 6 chunks.
     */
    public void initSdk(){
        //微信，百度初始化
        iwxapi = WXAPIFactory.createWXAPI(this, Constants.APP_ID,false);
        iwxapi.registerApp(Constants.APP_ID);
        helper = new PreferencesHelper(this);
        // The font is loaded from the app's assets and kept in a static field for shared use.
        typefaceText = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonnts/kaiti_GB2312.ttf");
        /**
         * 七牛初始化
         */
        Configuration config = new Configuration.Builder()
                .chunkSize(512 * 1024)        //分片上传时，每片的大小
                .putThreshhold(1024 * 1024)   // 启用分片上传阀值
                .connectTimeout(30)           // 链接超时
                .useHttps(true)               // 是否使用https上传域名
                .responseTimeout(60)          // 服务器响应超时
                .zone(FixedZone.zone2)        // 设置区域，指定不同区域的上传域名、备用域名、备用IP。
                .build();
// 重用uploadManager。一般地，只需要创建一个uploadManager对象
        uploadManager = new UploadManager(config);
        // 百度OCR通过AK/SK方式获取token
        OCR.getInstance(this).initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                // Runs asynchronously after the token request, and the new token overwrites the
                // stored one through the helper assigned above.
                String token =result.getAccessToken(); //更新令牌到sharedPreference
                helper.saveBaitoken(token);
                Log.e("OCRtoken", "token updated");
            }
            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
                Log.e("AK，SK方式获取token失败", error.getMessage());
            }
        }, getApplicationContext(), Constants.bai_key, Constants.bai_secret);
    }

    /**
     * The synchronized modifier together with the isInitSDK check means only the first call does
     * the work, even if threads race.
     */
    public synchronized void initThreeSDK(){
        if(isInitSDK){
            return;
        }
        // The flag is set before any setup, so a call that returns early on a JSON error still
        // counts as done.
        isInitSDK=true;
        JPushInterface.setDebugMode(false);    // 设置开启日志,发布时请关闭日志
        JPushInterface.init(this);            // 初始化 JPush
        String registrationID = JPushInterface.getRegistrationID(this);
        // The server is told about the ID only when JPush has a non-empty registration ID at this
        // moment.
        if (!TSTextUtils.isEmpty(registrationID)) {
            Log.e("registrationID", registrationID);
            // helper is assigned in initSdk, so calling this method before initSdk would leave it
            // null here.
            registration(helper.getToken(),registrationID);
        }
        // The values returned for the two resource names go into the engine config as provision
        // and as the vad res.
        String provision = AIEngineHelper.extractResourceOnce(getApplicationContext(), "aiengine.provision", false);
        String vad = AIEngineHelper.extractResourceOnce(getApplicationContext(), "vad.bin", false);
        JSONObject json = new JSONObject();
        // Config for Engine.create: credentials from Constants, vad off (enable 0) with its
        // resource path, cloud on (enable 1), profiling off (enable 0).
        try {
            json.put("appKey", Constants.ce_key);
            json.put("secretKey", Constants.ce_secret);
            json.put("provision", provision);
            JSONObject vadJson = new JSONObject();
            vadJson.put("enable", 0);
            vadJson.put("res", vad);
            json.put("vad", vadJson);
            JSONObject cloudJson = new JSONObject();
            cloudJson.put("enable", 1);
            json.put("cloud", cloudJson);
            JSONObject profJson = new JSONObject();
            profJson.put("enable", 0);
            profJson.put("output", "/path/to/agn_prof.log");
            json.put("prof", profJson);
        } catch (JSONException e) {
            return;
        }

        try{
        // Creation is skipped when an engine already exists, so the static engine is not replaced.
        if (aiengine == null) {
            Engine.create(getApplicationContext(), json, new Engine.CreateCallback() {
                @Override
                public void onSuccess(Engine engine) {
                    // The result arrives in a callback, not when Engine.create returns, so
                    // aiengine may still be null right after initThreeSDK returns.
                    aiengine = engine;
                    LogUtil.i("aiengine", "true : " + aiengine);
                }

                @Override
                public void onFail(RetValue ret) {
                    LogUtil.e("aiengine", "false : " + ret.errId + ", " + ret.error);
                }
            });
        }}catch (Exception e){ }
    }

    /**
     * 极光推送，上报registrationId
     */
    private void registration(String token,String id){
        //头信息
        Map<String,Object> headMap=new HashMap<>();
        // Headers sent with the request are Access-Ajax 1 and the caller's token under
        // Access-Token.
        headMap.put("Access-Ajax",1);
        headMap.put("Access-Token",token);

        Map<String,Object> jgRegistration=new HashMap<>();
        jgRegistration.put("type","ANDROID");
        jgRegistration.put("registrationId",id);

        // The body is serialized to a JSON string. For id "abc" it becomes
        // {"jgRegistration":{"type":"ANDROID","registrationId":"abc"}}, with key order following
        // the HashMap.
        Map<String,Object> registrationBody=new HashMap<>();
        registrationBody.put("jgRegistration",jgRegistration);

        Gson gson=new Gson();
        String registrationStr=gson.toJson(registrationBody);

        Map<String,Object> parmasMap=new HashMap<>();
        // The JSON string travels as the single parameter named data rather than as a raw body.
        parmasMap.put("data",registrationStr);

        //请求Api
        LogUtil.i("jiguan", "" + id);
        // The request runs on an IO thread and its callbacks are delivered on the main thread.
        HttpHelp.getInstance().create(RemoApi.class).registration(headMap,parmasMap)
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
                    public void onNext(ResponseBody bean) {
                        try {
                            // ResponseBody.string() reads and consumes the body, so it can be read
                            // only once; read errors are printed.
                            LogUtil.i("jiguan", "" + bean.string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }
}
