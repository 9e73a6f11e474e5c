/*
 * Connects a WebView page to native Android features. Each @JavascriptInterface method takes
 * string arguments from JavaScript and turns them into saved preferences, started activities,
 * WeChat payment or share requests, audio playback or saved images. Values that must last beyond
 * one call go into PreferencesHelper: token, user info, class task id, punch-in progress and the
 * homework flag. Results go back to the page only through the AgentWeb handle, by calling page
 * functions, and back to native code through the two listener fields. The static bitmap helpers
 * pad share thumbnails to 5:4 and shrink them until their JPEG encoding fits a size limit.
 */
package com.dramevo.literacyxxb.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.zxing.client.android.CaptureActivity;
import com.just.agentweb.AgentWeb;
import com.galnovel.mylibrary.base.BaseSubscriber;
import com.galnovel.mylibrary.common.Constants;
import com.galnovel.mylibrary.http.HttpHelp;
import com.galnovel.mylibrary.util.APKVersionCodeUtils;
import com.galnovel.mylibrary.util.LogUtil;
import com.galnovel.mylibrary.util.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dramevo.literacyxxb.PayBean;
import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.Util;
import com.dramevo.literacyxxb.WechatShareManager;
import com.dramevo.literacyxxb.activity.FeedbackActivity;
import com.dramevo.literacyxxb.activity.LoadingActivity;
import com.dramevo.literacyxxb.activity.MyInforActivity;
import com.dramevo.literacyxxb.activity.PassthroughMessageActivity;
import com.dramevo.literacyxxb.activity.PassthroughMessageActivity1;
import com.dramevo.literacyxxb.activity.PassthroughMessageActivity2;
import com.dramevo.literacyxxb.activity.ReadMessageActivity;
import com.dramevo.literacyxxb.activity.StudentsActivity;
import com.dramevo.literacyxxb.activity.UploadVideoActivity;
import com.dramevo.literacyxxb.bean.CallAppBean;
import com.dramevo.literacyxxb.http.RemoApi;
import com.dramevo.literacyxxb.listener.TSJSClickListener;
import com.dramevo.literacyxxb.listener.TSJSClickListener1;
import com.dramevo.literacyxxb.util.TSTextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class JavaScriptMethod {
    public static String JAVAINTERFACE = "javaInterface";

    /**
     * Counts replays for playVoice's completion listener. It belongs to this object and is never
     * reset, so once one replay has started, later clips played through this instance play only
     * once.
     */
    private int cishu = 0;

    private Activity mContext;
    /**
     * Only the two- and four-argument constructors set this. appEdition and case 2 of callApp
     * dereference it, so those calls need one of those constructors.
     */
    private AgentWeb agent;

    /**
     * Backing store for most bridge calls; getWXState reads user info back from it.
     */
    private PreferencesHelper helper;

    /**
     * Recreated and registered on every share call rather than once per object.
     */
    private IWXAPI iwxapi;
    private WechatShareManager mShareManager;

    /**
     * Holds the bitmap from the most recent Glide load in a share method; shareWXSceneTimeline
     * also uses it as the full shared image.
     */
    private Bitmap thumb;
    /**
     * Keeps the last bitmap decoded by downloadFile; null when the download could not be decoded
     * as an image.
     */
    private Bitmap downloadedImage;
    /**
     * Passed back as the first argument of onListener.onSuccess in refreshContent; set by the
     * four-argument constructor or by setWord.
     */
    private String word;

    /**
     * Leaves agent and both listeners null, so bridge calls that use them do nothing useful with
     * an instance built this way.
     */
    public JavaScriptMethod(Activity context) {
        mContext = context;
        helper = new PreferencesHelper(context);
    }

    public JavaScriptMethod(Activity context, AgentWeb agentWeb) {
        helper = new PreferencesHelper(context);
        mContext = context;
        agent = agentWeb;
    }

    /**
     * The only constructor that sets onListener, so refreshContent reports to native code only for
     * instances built here.
     */
    public JavaScriptMethod(Activity context, AgentWeb agentWeb, String word, TSJSClickListener listener) {
        helper = new PreferencesHelper(context);
        mContext = context;
        agent = agentWeb;
        onListener = listener;
        this.word = word;
    }

    public void setWord(String word){
        this.word = word;
    }

    /**
     * The string "0" is treated as a no-op. Any other title is shown as a toast and handed, with
     * the current word, to onListener.onSuccess if a listener is set.
     */
    @JavascriptInterface
    public void refreshContent(String title) {
        if (!title.equals("0")) {
            ToastUtil.showToast(mContext,title);
            if(onListener != null){
                onListener.onSuccess(word,title);
            }
        }
    }

    /**
     * 跳转宝贝资料页面
     */
    @JavascriptInterface
    public void goBabyinfo() {
        Intent intent = new Intent(mContext, MyInforActivity.class);
        intent.putExtra("type", "change");
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void goToStoryPage(String data, String token, String isShowup, String isHomeWork, String words, String form, String topicId, String clssId, String live) {
        Log.e("专辑",words+live);
        // Before ReadMessageActivity starts, the class task id, punch-in progress and homework
        // flag for this story are written to preferences. A clssId that is empty or "undefined" is
        // stored as "".
        if (!TextUtils.isEmpty(clssId) && clssId != null&&!clssId.equals("")&&!clssId.equals("undefined")) {
            helper.saveClasstaskid(clssId);
            Log.e("classId", clssId);
        } else {
            helper.saveClasstaskid("");
        }
        // isShowup is a zero-based index: "2" stores isShowup "true" and pn "3", while empty,
        // "undefined" or "-1" store "false" and "0". A non-numeric value makes parseInt throw
        // NumberFormatException before any activity starts.
        if(!TextUtils.isEmpty(isShowup)&& !isShowup.equals("undefined")&&isShowup!=null&&!isShowup.equals("-1")){
            helper.saveisShowup("true");
            helper.savePn((Integer.parseInt(isShowup)+1)+"");//保存打卡进度
        } else{
            helper.saveisShowup("false");
            helper.savePn("0");//保存打卡进度
        }
        // Booleans arrive from JavaScript as strings: "true" becomes "1", "false" becomes "0", and
        // anything else is stored as given. A null is turned into the text "null" by the
        // concatenation.
        if ("false".equalsIgnoreCase(isHomeWork)) {
            helper.saveIshomework("0");//保存作业判断
        } else if ("true".equalsIgnoreCase(isHomeWork)) {
            helper.saveIshomework("1");//保存作业判断
        } else {
            helper.saveIshomework(isHomeWork + "");//保存作业判断
        }

        // A missing token clears the saved one. A non-empty token is not saved here, so the stored
        // token stays whatever saveTokenApp last wrote.
        if (token == null || token.equals("")) {
            helper.saveToken("");
        }
        Intent intent = new Intent(mContext, ReadMessageActivity.class);
        intent.putExtra("data", data);
        // "other", "undefined" and empty all map to an empty isFrom. "recommend" passes through,
        // and "project" also carries topicId. Any other value puts no isFrom extra on the Intent
        // at all.
        if (TextUtils.isEmpty(form) || form.equals("other") || form.equals("undefined") || form == null || form.equals("") || form.length() == 0) {
            intent.putExtra("isFrom", "");
        } else if (form.equals("recommend")) {
            intent.putExtra("isFrom", form);
        } else if (form.equals("project")) {
            intent.putExtra("isFrom", form);
            intent.putExtra("topicId", topicId + "");
        }
        intent.putExtra("extend", live);
        intent.putExtra("type", "app");
        intent.putExtra("zhuanWords", words);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * 跳转阅读详情页面
     *
     * @param data
     * @param token
     * @param isShowup
     * @param isHomeWork
     * @param words
     * @param form
     * @param topicId
     * @param clssId
     */
    @JavascriptInterface
    public void goToStoryTaskPage(String data, String token, String isShowup, String isHomeWork, String words, String form, String topicId, String clssId, String taskType, String clockId, String clockType) {
        // Handles preferences the same way as goToStoryPage. The difference is that the Intent
        // type depends on clockId instead of always being "app", and no "extend" extra is sent.
        Log.e("阅读详情", "详情：" + data + "index：" + isShowup + "isHomeWork:" + isHomeWork + "words:" + words + "foem:" + form + "topicId:" + topicId + "clssTaskid:" + clssId+"taskType"+taskType+"clockId:"+clockId+"clockType:"+clockType);

        if (!TextUtils.isEmpty(clssId) && clssId != null&&!clssId.equals("")&&!clssId.equals("undefined")) {
            helper.saveClasstaskid(clssId);
            Log.e("classId", clssId);
        } else {
            helper.saveClasstaskid("");
        }
        if(!TextUtils.isEmpty(isShowup)&& !isShowup.equals("undefined")&&isShowup!=null&&!isShowup.equals("-1")){
            helper.saveisShowup("true");
            helper.savePn((Integer.parseInt(isShowup)+1)+"");//保存打卡进度
        } else{
            helper.saveisShowup("false");
            helper.savePn("0");//保存打卡进度
        }
        if ("false".equalsIgnoreCase(isHomeWork)) {
            helper.saveIshomework("0");//保存作业判断
        } else if ("true".equalsIgnoreCase(isHomeWork)) {
            helper.saveIshomework("1");//保存作业判断
        } else {
            helper.saveIshomework(isHomeWork + "");//保存作业判断
        }

        if (token == null || token.equals("")) {
            helper.saveToken("");
        }
        Intent intent = new Intent(mContext, ReadMessageActivity.class);
        intent.putExtra("data", data);
        if (TextUtils.isEmpty(form) || form.equals("other") || form.equals("undefined") || form == null || form.equals("") || form.length() == 0) {
            intent.putExtra("isFrom", "");
        } else if (form.equals("recommend")) {
            intent.putExtra("isFrom", form);
        } else if (form.equals("project")) {
            intent.putExtra("isFrom", form);
            intent.putExtra("topicId", topicId + "");
        }
        // A real clockId (not empty or "undefined") opens the page in "traning" mode with clockId
        // and clockType. Otherwise it opens in "task" mode carrying taskType.
        if(!TextUtils.isEmpty(clockId)&&!clockId.equals("undefined")&&!clockId.equals("")&&clockId.length()!= 0){
            intent.putExtra("type", "traning");
            intent.putExtra("clockId",clockId);
            intent.putExtra("clockType",clockType);
        }else {
            intent.putExtra("type", "task");
            intent.putExtra("taskType", taskType);
        }
        intent.putExtra("zhuanWords", words);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * 跳转登录页面
     */
    @JavascriptInterface
    public void wxAuthAction() {
        // Starts LoadingActivity, then finishes the activity held in BaseWebview.instance 2000 ms
        // later. The Handler that runs this is bound to the calling thread's looper.
        Intent intent = new Intent(mContext, LoadingActivity.class);
        mContext.startActivity(intent);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseWebview.instance.finish();
            }
        }, 2000);
    }

    /**
     * 清除token信息，退出登录
     */
    @JavascriptInterface
    public void logout() {
        // Clears only the token, user id and user info. Other preferences, such as class task id
        // and punch-in progress, keep their values.
        helper.saveToken("");
        helper.saveUserID("");
        helper.saveUserInfo("");
    }

    /**
     * 跳转回答和闯关页面
     *
     * @param checkpoint 是否是闯关或复习
     * @param num        题目数量
     */
    @JavascriptInterface
    public void breakThrough(String checkpoint, String num, String wordsNum) {
        LogUtil.i("breakThrough : ","num : " + num + "wordsNum : " + wordsNum + "checkpoint : "+ checkpoint );
        // Checkpoint is stored in preferences as well as sent as an extra. Type "go" with empty
        // taskId and day marks this entry, while breakThroughTask sends type "task".
        helper.saveChecpoint(checkpoint);
        Intent pass = new Intent(mContext, PassthroughMessageActivity.class);
        pass.putExtra("checpoint", checkpoint);
        pass.putExtra("num", num);
        pass.putExtra("wordsNum", wordsNum);
        pass.putExtra("type", "go");
        pass.putExtra("taskId","");
        pass.putExtra("day","");
        mContext.startActivity(pass);
    }
    /**
     * 跳转回答和闯关页面
     *
     * @param checkpoint 是否是闯关或复习
     * @param num        题目数量
     */
    @JavascriptInterface
    public void breakThroughTask(String checkpoint, String num, String wordsNum,String title,String taskId,String day) {
        // Same as breakThrough except that it sends type "task" with the real taskId and day;
        // title is only logged.
        LogUtil.i("breakThroughTask : ","num : " + num + "wordsNum : " + wordsNum + " titler : " + title + "taskId : " +taskId +" day : "+ day+"checkpoint : "+checkpoint);
        helper.saveChecpoint(checkpoint);
        Intent pass = new Intent(mContext, PassthroughMessageActivity.class);
        pass.putExtra("checpoint", checkpoint);
        pass.putExtra("num", num);
        pass.putExtra("wordsNum", wordsNum);
        pass.putExtra("type", "task");
        pass.putExtra("taskId",taskId);
        pass.putExtra("day",day);
        mContext.startActivity(pass);
    }

    /**
     * 跳转回答和闯关页面
     * @param json
     */
    @JavascriptInterface
    public void breakThroughTask(String json) {
        // In this one-argument form, fastjson parses the payload only to check that its code is
        // positive. PassthroughMessageActivity1 receives the untouched JSON string under "data".
        CallAppBean bean = JSON.parseObject(json, CallAppBean.class);
        if (bean == null) return;
        if (bean.getCode() <= 0) {
            ToastUtil.showToast(mContext, "bean.getCode() 参数错误" );
            return;
        }
        Intent intent = new Intent(mContext, PassthroughMessageActivity1.class);
        intent.putExtra("data",json);
        LogUtil.i("breakThroughTask : ", " ->" + "json : " + json);
        mContext.startActivity(intent);
    }

    /**
     * 记录注册类型及数据
     *
     * @param data
     */
    @JavascriptInterface
    public void wxAuthActionRegister(String data) {
        // Marks the pending login as a registration and stores the raw data string through saveO.
        helper.saveType("register");
        helper.saveO(data);
    }

    /**
     * 保存Token  以及用户信息
     *
     * @param token
     * @param u
     */
    @JavascriptInterface
    public void saveTokenApp(String token, String u) {
        // Both lookups are asynchronous and use the token argument directly, so they run before,
        // and independently of, the save at the end of this method. getUser may also open
        // StudentsActivity.
        getUserName(token);
        getUser(token);
        LogUtil.i("saveTokenApp : "," u :"+ u);
        // u is stored as it is, then user.id is pulled from it. If u lacks that path, the
        // JSONException is only printed, leaving the new user info saved beside the previous user
        // id.
        if (null != u && !u.equals("undefined")) {
            helper.saveUserInfo(u);
            String id = null;
            try {
                id = new JSONObject(u).getJSONObject("user").getString("id");
                helper.saveUserID(id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Saved in every case, even when u is null or "undefined".
        helper.saveToken(token);
    }

    /**
     * 微信支付
     *
     * @param orderId 订单Id
     * @param wxpay   微信支付参数
     */
    @JavascriptInterface
    public void Wxpay(String orderId, String wxpay) {
        // The order id is stored before the request is sent, so it stays available after control
        // passes to the WeChat app.
        helper.saveorderId(orderId);
        Log.e("orderId", orderId);
        Log.e("wxpay", wxpay);
        Gson gson = new Gson();
        // wxpay must be the JSON of a PayBean; its fields are copied into the PayReq. packageValue
        // is the fixed string "Sign=WXPay" rather than a value from the page.
        PayBean bean = gson.fromJson(wxpay, PayBean.class);
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, Constants.APP_ID, false);
        api.registerApp(Constants.APP_ID);
        PayReq req = new PayReq();
        req.appId = bean.getAppid();
        req.partnerId = bean.getPartnerid();
        req.prepayId = bean.getPrepayid();
        req.nonceStr = bean.getNoncestr();
        req.timeStamp = bean.getTimestamp();
        req.packageValue = "Sign=WXPay";
        req.sign = bean.getPaySign();
        api.sendReq(req);
    }

    /**
     * 返回上一个页面
     */
    @JavascriptInterface
    public void goBack() {
        // Closes the hosting activity, whichever page made the call.
        this.mContext.finish();
    }

    /**
     * 上传视频
     */
    @JavascriptInterface
    public void goSelectVideo() {
        Intent intent = new Intent(mContext, UploadVideoActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * 保存微信用户信息
     *
     * @param json
     */
    @JavascriptInterface
    public void writeWxInfo(String json) {
        // Overwrites the same user info that saveTokenApp writes and getWXState returns.
        helper.saveUserInfo(json);
    }

    @JavascriptInterface
    public String getWXState() {
        // Returns the stored user info, or null when none is stored.
        if (helper.getUserInfo() != null) {
            return helper.getUserInfo();
        } else {
            return null;
        }
    }

    @JavascriptInterface
    public void goFeedback() {
        Intent intent = new Intent(mContext, FeedbackActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * web 分享微信
     */
    @JavascriptInterface
    public void shareAction(String type, String title, String imageUrl, String brief, String url) {
        // type selects the target. "WXSceneSession" sends a mini program card to a chat, and
        // "WXSceneTimeline" sends a web page link to Moments. Any other type creates and registers
        // the API, then returns without sending anything.
        Log.e("image", imageUrl);
        iwxapi = WXAPIFactory.createWXAPI(mContext, Constants.APP_ID, true);
        iwxapi.registerApp(Constants.APP_ID);
        mShareManager = WechatShareManager.getInstance(mContext);
        if (type.equals("WXSceneSession")) {
            // Only the chat branch checks whether WeChat is installed; the timeline branch sends
            // without this check.
            if (!iwxapi.isWXAppInstalled()) {
                Toast.makeText(mContext, "您还没有安装微信，请先安装微信客户端", Toast.LENGTH_SHORT).show();
                return;
            } else {
                WXMiniProgramObject miniProgram = new WXMiniProgramObject();
                // The same relative url is used twice: appended to Constants.H5_URL2 as the
                // fallback web page, and prefixed with "/" as the mini program path. For example,
                // "a?b=1" becomes the path "/a?b=1".
                miniProgram.webpageUrl = Constants.H5_URL2+url;
                miniProgram.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
                miniProgram.userName = Constants.WEB_ID;
                miniProgram.path = "/" + url;
                WXMediaMessage msg = new WXMediaMessage(miniProgram);
                msg.title = title;
                msg.description = brief;
                // The keywords "babymoments", "invite", "report_share" and "leaderboard" select
                // bundled images instead of a download. Each one is padded and shrunk by
                // drawWXMiniBitmap before being converted to bytes.
                if (imageUrl.equals("babymoments")) {
                    Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.share);
                    Bitmap thumbBmp = drawWXMiniBitmap(bmp);
                    msg.thumbData = Util.bmpToByteArray(thumbBmp, false);
                } else if (imageUrl.equals("invite")) {
                    Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.invite);
                    Bitmap thumbBmp = drawWXMiniBitmap(bmp);
                    msg.thumbData = Util.bmpToByteArray(thumbBmp, false);
                }else if(imageUrl.equals("report_share")){
                    Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.report_share);
                    Bitmap thumbBmp = drawWXMiniBitmap(bmp);
                    msg.thumbData = Util.bmpToByteArray(thumbBmp, false);
                }else if(imageUrl.equals("leaderboard")){
                    Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.result_share);
                    Bitmap thumbBmp = drawWXMiniBitmap(bmp);
                    msg.thumbData = Util.bmpToByteArray(thumbBmp, false);
                } else {
                    // 上次分享的图不能留到这次
                    thumb = null;
                    try {
                        // submit().get() blocks the calling thread until Glide finishes. The image
                        // loads at full size, and drawWXMiniBitmap does the shrinking afterwards.
                        thumb = Glide.with(mContext)
                                .asBitmap()
                                .load(imageUrl)
                                .submit()
                                .get();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // 小程序卡片没有封面图微信不收
                    if (thumb == null) {
                        ToastUtil.showToast(mContext, "图片不能为空");
                        return;
                    }
                    Bitmap thumbBmp = drawWXMiniBitmap(thumb);
                    msg.thumbData = Util.bmpToByteArray(thumbBmp, false);
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // buildTransaction tags the request with the prefix plus the current time in
                // milliseconds, so each request gets its own transaction string.
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;//分享的类型（朋友，朋友圈，收藏）
                iwxapi.sendReq(req);
            }
        } else if (type.equals("WXSceneTimeline")) {
            WXWebpageObject webpage = new WXWebpageObject();
            // Here url is used as a complete link, not appended to H5_URL2 as in the chat branch.
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);

            msg.title = title;
            msg.description = brief;

            thumb = null;
            try {
                // Asks Glide for a 200x200 target, so the thumbnail stays small without going
                // through drawWXMiniBitmap.
                thumb = Glide.with(mContext)
                        .asBitmap()
                        .load(imageUrl)
                        .submit(200, 200)
                        .get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Unlike the chat branch, a missing thumbnail only shows a toast; the link is still
            // sent, without thumbData.
            if (thumb == null) {
                Toast.makeText(mContext, "图片不能为空", Toast.LENGTH_SHORT).show();
            } else {
                msg.thumbData = Util.bmpToByteArray(thumb, false);
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;//分享的类型（朋友，朋友圈，收藏）
            iwxapi.sendReq(req);
        }
    }


    /**
     * 分享好友圈  图片
     *
     * @param imageUrl
     */
    @JavascriptInterface
    public void shareWXSceneTimeline(String imageUrl) {
        // Sends the downloaded bitmap itself as the shared image, with a scaled copy as the
        // thumbnail.
        iwxapi = WXAPIFactory.createWXAPI(mContext, Constants.APP_ID, true);
        iwxapi.registerApp(Constants.APP_ID);
        thumb = null;
        try {
            thumb = Glide.with(mContext)
                    .asBitmap()
                    .load(imageUrl)
                    .submit()
                    .get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (thumb == null) {
            ToastUtil.showToast(mContext, "图片不能为空");
            return;
        }
        // WXImageObject receives the full-size bitmap; only the thumbnail is scaled down.
        WXImageObject imgObj = new WXImageObject(thumb);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // 缩略图限 64 KB：缩成 120x120，不压缩也只有 56 KB
        msg.thumbData = Util.bmpToByteArray(Bitmap.createScaledBitmap(thumb, 120, 120, true), false);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("imgshareappdata");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;//分享的类型（朋友，朋友圈，收藏）
        iwxapi.sendReq(req);
    }

    /**
     * 播放音频
     *
     * @param url
     */
    @JavascriptInterface
    public void playVoice(String url) {
        // The URL is probed first, synchronously, by getUrlConnectionState. A null or malformed
        // url makes the probe fail and return 404, so playback is skipped.
        int connectionState = getUrlConnectionState(url);
        if (url != null && !url.equals("") && connectionState == HttpURLConnection.HTTP_OK) {
            // Each call creates its own player, and nothing here stops a player started by an
            // earlier call.
            final MediaPlayer media = new MediaPlayer();
            try {
                media.reset();
                media.setDataSource(url);
                // prepare() is synchronous: it buffers the stream on the calling thread before
                // start() begins playback.
                media.prepare();
                media.start();
            } catch (IOException e) {
                e.printStackTrace();
                media.release();
            }
            media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    //循环播放一次
                    try {
                        // On the first completion for this object, prepare() readies the same
                        // source again for one replay. Because cishu is shared, this happens once
                        // per JavaScriptMethod object, not once per clip.
                        if (cishu == 0) {
                            mp.prepare();
                            mp.start();
                            cishu++;
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 播完释放
                    mp.release();
                }
            });
        }
    }

    public int getUrlConnectionState(String murl) {
        // Defaults to 404, so any exception (a bad URL, a timeout, no network) reads to playVoice
        // as unreachable.
        int state = HttpURLConnection.HTTP_NOT_FOUND;
        try {
            URL url = new URL(murl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setUseCaches(false);
            // Only the connect step is limited, to 3000 ms; no read timeout is set for getting the
            // response code.
            connection.setConnectTimeout(3000);
            connection.connect();
            state = connection.getResponseCode();
        } catch (Exception e) {
            Log.e("检查在线音频", " Media getUrlConnectionState error=" + e.getMessage());
        }
        return state;
    }

    /**
     * 保存图片
     *
     * @param url
     */
    @JavascriptInterface
    public void saveima(String url) {
        // Download and save both run on the calling thread, and nothing is reported back to the
        // page.
        downloadFile(url);
    }

    /**
     * 获取app版本号
     */
    @JavascriptInterface
    public void appEdition(){
        // Calls the page's appEditionCode function with the version name after a fixed prefix;
        // needs agent to be set.
        agent.getJsAccessEntrace()
                .quickCallJs("appEditionCode", "版本"+APKVersionCodeUtils.getVerName(mContext));
    }

    private void getUserName(String token) {
        // The two header entries go to RemoApi.userMe as a map; Access-Ajax is sent as the integer
        // 1.
        HashMap<String, Object> map = new HashMap<>();
        map.put("Access-Ajax", 1);
        map.put("Access-Token", token);
        // The request runs on the io scheduler and results arrive on the main thread, so the toast
        // and the preference write in onNext happen there.
        HttpHelp.getInstance().create(RemoApi.class).userMe(map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(mContext, null) {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String data = responseBody.string();
                            JSONObject object = new JSONObject(data);
                            JSONObject meta = object.getJSONObject("meta");
                            // meta.success decides the outcome. On success,
                            // data.memberUser.babyName is stored as the user name; otherwise
                            // meta.message is shown as a toast.
                            if (meta.getBoolean("success")) {
                                JSONObject da = object.getJSONObject("data");
                                String babyName = da.getJSONObject("memberUser").getString("babyName");
                                helper.saveUserName(babyName);
                            } else {
                                ToastUtil.showToast(mContext, meta.getString("message"));
                            }
                            Log.e("158", data);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void downloadFile(String url) {
        // Uses a fixed file name under the external storage root and deletes any existing file
        // first, so each call overwrites the previous download.
        File file = new File(Environment.getExternalStorageDirectory(), "魔方客服.jpg");
        if (file.exists()) file.delete();
        BufferedInputStream input = null;
        FileOutputStream output = null;
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoInput(true);
            conn.connect();
            // A non-200 response writes nothing and gives the page no feedback.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                input = new BufferedInputStream(conn.getInputStream());
                // 下面是把输入流写到文件中
                output = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = input.read(buffer)) != -1) {
                    output.write(buffer, 0, len);
                }
                output.flush();
                // The raw bytes are decoded back into a bitmap and re-encoded by saveImage, so the
                // gallery copy is a JPEG whatever format was downloaded.
                downloadedImage = BitmapFactory.decodeFile(file.getPath());
                // 下载的不是图片时解不出来，不保存
                if (downloadedImage != null) {
                    saveImage("魔方客服", downloadedImage);
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed here on every path, including after an exception.
            try {
                if (input != null) input.close();
                if (output != null) output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public String saveImage(String fileName, Bitmap bmp) {
        //1.拿到SD卡上的相机目录
        File appDir = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator);
        // mkdir creates only the last directory level. If the parent is missing, the
        // FileOutputStream below throws and null is returned.
        if (!appDir.exists()) {
            //2.若目录不存在，则直接创建指定路径文件夹
            appDir.mkdir();
        }
        // Saving under the same name replaces the earlier image; downloadFile always passes one
        // fixed name.
        fileName = fileName + ".jpg";
        //3.创建指定文件
        File file = new File(appDir, fileName);
        // The bitmap is written to DCIM/Camera as a quality-100 JPEG. insertImage then adds a
        // separate MediaStore entry from that file, and a media-scan broadcast indexes the file
        // itself.
        try {
            //4.创建文件流
            FileOutputStream output = new FileOutputStream(file);
            //5.把Bitmap转成流写入指定文件中
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
            output.flush();
            output.close();
            //6.然后通知相册，更新相册
            try {
                MediaStore.Images.Media.insertImage(mContext.getContentResolver(), file.getAbsolutePath(), fileName, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            Uri uri = Uri.fromFile(file);
            ToastUtil.showToast(mContext, "保存成功");
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            mContext.sendBroadcast(intent);
            // Returns the absolute path on success, or null on IOException; downloadFile does not
            // use the return value.
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 判断微信是否安装
     *
     * @param context
     * @return
     */
    public static boolean isWeixinAvilible(Context context) {
        // 获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        // Scans the installed packages for "com.tencent.mm". Returns false when the list is null
        // or the package is absent.
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 生成带时间戳的 transaction 标识
     *
     * @return
     */
    private String buildTransaction(final String type) {
        // For example, "webpage" gives "webpage" followed by the millisecond count; a null type
        // gives the number alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Draws the source onto a white canvas in 5:4 proportion that is larger than the source, then
     * shrinks the result until its JPEG encoding is 128 KB or less. For a landscape 500x300
     * source: width 500 and height 400, then times 5/4 gives a 625x500 canvas with the image at
     * (0, 50).
     */
    public static Bitmap drawWXMiniBitmap(Bitmap bitmap) {
        int BITMAP_WIDTH;
        int BITMAP_HEIGHT;
        int times1 = 5;
        int times2 = 4;
        boolean isLandscape = bitmap.getWidth() > bitmap.getHeight();
        if (isLandscape) {
            BITMAP_WIDTH = bitmap.getWidth();
            BITMAP_HEIGHT = BITMAP_WIDTH * times2 / times1;
        } else {
            // For a portrait or square source such as 300x500: height 500 and width 625, then
            // 781x625 after the 5/4 step, with the image at x = (781-300)/4 = 120, y = 0.
            BITMAP_HEIGHT = bitmap.getHeight();
            BITMAP_WIDTH = BITMAP_HEIGHT * times1 / times2;
        }
        // Enlarges both sides by 5/4 using integer division, keeping the 5:4 ratio and leaving a
        // margin around the source.
        BITMAP_WIDTH = BITMAP_WIDTH * times1 / times2;
        BITMAP_HEIGHT = BITMAP_HEIGHT * times1 / times2;

        // 小程序默认大图比例是5:4
        Bitmap bmp = Bitmap.createBitmap(BITMAP_WIDTH, BITMAP_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvasDraw = new Canvas(bmp);
        canvasDraw.drawColor(Color.WHITE);  // 防止bitmap全透明的时候被保存为黑色背景
        Paint paint = new Paint();
        canvasDraw.drawBitmap(bmp, 0, 0, paint);

        int bitmapWidth = bitmap.getWidth();
        int bitmapheight = bitmap.getHeight();

        // The offsets divide the spare space by 4, not 2, so the source sits nearer the top or
        // left edge than the centre; for example, 200 px of spare height gives y = 50.
        if (isLandscape) {
            canvasDraw.drawBitmap(bitmap, 0, (BITMAP_HEIGHT - bitmapheight) / times2, paint);
        } else {
            canvasDraw.drawBitmap(bitmap, (BITMAP_WIDTH - bitmapWidth) / times2, 0, paint);
        }
        canvasDraw.save();
        canvasDraw.restore();
        // Each pass scales by the square root of the size ratio. The loop ends once isOverSize,
        // counting in whole KB, reports 128 or less.
        while (isOverSize(bmp, 128)) {
            bmp = imageZoom(bmp);
        }
        return bmp;
    }

    /**
     * bytes.length / 1024 is integer division before the cast, so sizes are whole KB rounded down.
     * For example, 131,000 bytes counts as 127 and is not over a limit of 128, while 132,100 bytes
     * counts as 129 and is.
     */
    public static boolean isOverSize(Bitmap bitmap, int maxSize) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        //将bitmap中的内容写到outputstream中
        byte[] bytes = baos.toByteArray();
        double size = bytes.length / 1024;
        LogUtils.d("isOverSize : " + size);
        return (double) (bytes.length / 1024) > maxSize;
    }

    /**
     * For a 512 KB encoding, i = 512/128 = 4 and each side shrinks by sqrt(4) = 2. That quarters
     * the pixel count, so the next encoding lands near 128 KB. Encodings of 128 KB or less are
     * returned unchanged.
     */
    public static Bitmap imageZoom(Bitmap bitmap) {
        int maxSize = 128;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        //将bitmap中的内容写到outputstream中
        byte[] bytes = baos.toByteArray();

        double size = bytes.length / 1024;
        if (size > maxSize) {
            //获取bitmap大小 是允许最大大小的多少倍
            double i = size / maxSize;
            LogUtils.d("i : " + i);
            // 长宽同时缩小根号i倍
            bitmap = zoomImage(bitmap, bitmap.getWidth() / Math.sqrt(i), bitmap.getHeight() / Math.sqrt(i));
        }
        return bitmap;
    }

    //按尺寸缩放
    public static Bitmap zoomImage(Bitmap src, double newWidth, double newHeight) {
        // 记录src的宽高
        float width = src.getWidth();
        float height = src.getHeight();
        // 创建一个matrix容器
        Matrix matrix = new Matrix();
        // 计算缩放比例
        float scaleWidth = (float) newWidth / width;
        // The scale factors are newWidth/width and newHeight/height; for example, 1000 px wide to
        // 500 gives 0.5. createBitmap with the matrix and filtering then produces the resized
        // copy.
        float scaleHeight = (float) newHeight / height;
        // 开始缩放
        matrix.postScale(scaleWidth, scaleHeight);
        // 创建缩放后的图片
        return Bitmap.createBitmap(src, 0, 0, (int) width, (int) height, matrix, true);
    }

    private void getUser(String token) {
        // Sends the same userMe request as getUserName, but reads the teacher fields of the reply
        // and opens StudentsActivity with them.
        HashMap<String, Object> map = new HashMap<>();
        map.put("Access-Ajax", 1);
        map.put("Access-Token", token);
        HttpHelp.getInstance().create(RemoApi.class).userMe(map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(mContext, null) {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String data = responseBody.string();
                            Log.e("teacher", data);
                            JSONObject object = new JSONObject(data);
                            JSONObject meta = object.getJSONObject("meta");
                            // On success it expects data.teacherClassId,
                            // data.teacherClassInfo.name and data.memberUser.id. If any of them is
                            // missing, the JSONException is printed and no activity starts.
                            if (meta.getBoolean("success")) {
                                JSONObject da = object.getJSONObject("data");
                                String classId = da.getString("teacherClassId");
                                String name = da.getJSONObject("teacherClassInfo").getString("name");
                                String teacherId = da.getJSONObject("memberUser").getString("id");
                                Intent intent = new Intent(mContext, StudentsActivity.class);
                                intent.putExtra("type", "teacher");
                                intent.putExtra("classId", classId);
                                intent.putExtra("token", token);
                                intent.putExtra("name", name);
                                intent.putExtra("teacherId", teacherId);
                                mContext.startActivity(intent);
                            } else {
                                ToastUtil.showToast(mContext, meta.getString("message"));
                            }
                            Log.e("158", data);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 解析调起App
     *
     * @param json
     */
    @JavascriptInterface
    public void callApp(String json) throws JSONException {
        // An empty payload shows a toast and returns. Otherwise fastjson parses it into
        // CallAppBean, and only a positive code is dispatched.
        if (TSTextUtils.isEmpty(json)) {
            ToastUtil.showToast(mContext, "参数错误");
            return;
        }
        Log.e("callApp", "call : " + json);

        CallAppBean bean = JSON.parseObject(json, CallAppBean.class);
        if (bean == null) return;
        if (bean.getCode() <= 0) {
            ToastUtil.showToast(mContext, "bean.getCode() 参数错误" );
            return;
        } else {
            final int code = bean.getCode();
            //        Info: 1-调起扫码，2-调起版本信息
            switch (code) {
                // 1-调起扫码
                case 1:
                    Intent intent = new Intent(mContext, CaptureActivity.class);
                    // Started for a result with request code 1002, so the scan result goes to the
                    // hosting activity's onActivityResult, not to this object.
                    mContext.startActivityForResult(intent, 1002);
                    break;
                // 2-调起版本信息
                case 2:
                    // Builds {"code":2,"content":{"version":<versionCode>}} to hand to the page.
                    final JSONObject object = new JSONObject();
                    object.put("code", 2);
                    JSONObject versionObject = new JSONObject();
                    versionObject.put("version", APKVersionCodeUtils.getVersionCode(mContext));//返回json格式.
                    object.put("content", versionObject);
                    //调用Html页面functionForApp方法
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            agent.getWebCreator().getWebView().loadUrl("javascript:functionForApp('" + object.toString() + "')");
                        }
                    });
                    break;
                // Code 5 has no native action here and reaches only the listener below.
                case 5:

                    break;
                //6-跳转答题页面，并附带参数
                case 6:
                    // As in the one-argument breakThroughTask, the untouched JSON goes to the
                    // answer page, here PassthroughMessageActivity2.
                    intent = new Intent(mContext, PassthroughMessageActivity2.class);
                    intent.putExtra("data",json);
                    mContext.startActivity(intent);
                    break;


            }
            // Runs after the switch for every positive code, including 5 and codes with no case,
            // so the native listener sees every accepted call.
            if (onListener1 != null) {
                onListener1.onActon(code, json);
            }
        }

    }

    /**
     * Set only by the four-argument constructor; refreshContent reports through it.
     */
    private TSJSClickListener onListener;

    /**
     * Set through setOnListener1; receives every accepted callApp code together with its raw JSON.
     */
    private TSJSClickListener1 onListener1;

    public void setOnListener1(TSJSClickListener1 listener) {
        onListener1 = listener;
    }

    @JavascriptInterface
    public void goToLoginApp() {

    }

}
