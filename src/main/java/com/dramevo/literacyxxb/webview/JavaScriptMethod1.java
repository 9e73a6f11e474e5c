/*
 * Bridges a web page to native Android code. JavaScript in the WebView calls the
 * @JavascriptInterface methods, which store page values through PreferencesHelper, launch
 * activities with intent extras, send WeChat payment and share requests, play audio, save a
 * downloaded image to the gallery, and push the app version back into the page. Every method
 * shares helper, mContext and agent, which the constructor sets once. A share method reloads thumb
 * each time before it is used. The static drawWXMiniBitmap pads a cover image onto a white canvas,
 * then repeatedly calls isOverSize and imageZoom, which uses zoomImage, until the JPEG is no
 * larger than 128 KB.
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
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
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
import com.tencent.smtt.sdk.WebView;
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
import com.dramevo.literacyxxb.activity.ReadMessageActivity;
import com.dramevo.literacyxxb.activity.StudentsActivity;
import com.dramevo.literacyxxb.activity.UploadVideoActivity;
import com.dramevo.literacyxxb.bean.CallAppBean;
import com.dramevo.literacyxxb.http.RemoApi;
import com.dramevo.literacyxxb.listener.TSJSClickListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

public class JavaScriptMethod1 {
    public static String JAVAINTERFACE = "javaInterface";
    private PreferencesHelper helper;
    private Context mContext;
    /**
     * Replaced by a new instance and registered again on each share call, so no state carries over
     * between shares.
     */
    private IWXAPI iwxapi;//微信
    /**
     * Cover bitmap of the current share; each share path sets it to null before loading so that a
     * failed load is seen as null and the previous cover is never reused.
     */
    private Bitmap thumb;
    private WebView agent;
    private TSJSClickListener onListener;
    private String word, pin;
    /**
     * Replay counter shared by every player created in playVoice; it is never reset, so only the
     * first completion after construction tries a replay.
     */
    private int cishu = 0;
    /**
     * Bitmap decoded from the most recent downloadFile call; it stays null when the download did
     * not decode as an image.
     */
    private Bitmap downloadedImage;
    private WechatShareManager mShareManager;
    /**
     * Stores the word that refreshContent later passes to the listener.
     */
    public void setWords(String word, String pin) {
        this.word = word;
        this.pin = pin;
    }

    /**
     * The context is used both to start activities and, in goBack, as an Activity, so it must be
     * an Activity for goBack to work.
     */
    public JavaScriptMethod1(Context context, WebView webView, TSJSClickListener onclickListener) {
        helper = new PreferencesHelper(context);
        mContext = context;
        agent = webView;
        onListener = onclickListener;
    }

    /**
     * A content of "0" shows no toast and skips the listener; any other text is shown and sent
     * with the stored word. A null content throws, because equals is called on it.
     */
    @JavascriptInterface
    public void refreshContent(String content) {
        if (!content.equals("0")) {
            ToastUtil.showToast(mContext, content);
            if (onListener != null) {
                onListener.onSuccess(word, content);
            }
        }
    }


    /**
     * 转到宝宝信息页
     */
    @JavascriptInterface
    public void goBabyinfo() {
        // Opens the baby info screen with the extra type set to "change".
        Intent intent = new Intent(mContext, MyInforActivity.class);
        intent.putExtra("type", "change");
        mContext.startActivity(intent);

    }

    /**
     * Saves reading state to preferences, then opens ReadMessageActivity. If the current context
     * is already a ReadMessageActivity, it is finished after the new one starts, so the old reader
     * is replaced instead of stacked.
     */
    @JavascriptInterface
    public void goToStoryPage(String data, String token, String id, String homework, String wors, String isFrom, String tId, String clssTaskid, String extend) {
        Log.e("专辑", wors + extend);
        // TextUtils.isEmpty already covers null, so the first test short-circuits before equals
        // can run on a null value; a blank or "undefined" class task id is stored as an empty
        // string.
        if (TextUtils.isEmpty(clssTaskid) || clssTaskid == null || clssTaskid.equals("") || clssTaskid.equals("undefined")) {
            helper.saveClasstaskid("");
        } else {
            helper.saveClasstaskid(clssTaskid);
        }
        // The page sends a zero-based index. For example, id "2" stores pn "3" and isShowup
        // "true", while "-1", "undefined" or empty store pn "0". Any other non-numeric id throws
        // NumberFormatException from parseInt.
        if (TextUtils.isEmpty(id) || id.equals("undefined") || id == null || id.equals("-1")) {
            helper.saveisShowup("false");
            helper.savePn("0");
        } else {
            helper.saveisShowup("true");
            String pn = (Integer.parseInt(id) + 1) + "";
            helper.savePn(pn);//1开始
        }

        // Maps "true"/"false" in any case to "1"/"0". Any other value is stored as it stands, and
        // null becomes the text "null" through the string concatenation.
        if ("false".equalsIgnoreCase(homework)) {
            helper.saveIshomework("0");
        } else if ("true".equalsIgnoreCase(homework)) {
            helper.saveIshomework("1");
        } else {
            helper.saveIshomework("" + homework);
        }
        // The token is only cleared here; a non-empty token is not saved by this method.
        if (token == null || token.equals("")) {
            helper.saveToken("");
        }
        Intent intent = new Intent(mContext, ReadMessageActivity.class);
        intent.putExtra("data", data);
        // Only "recommend" and "project" set a real isFrom, and "project" also carries the topic
        // id. Blank, "undefined" and "other" set isFrom to "", while any other non-blank value
        // adds no isFrom extra at all.
        if (!TextUtils.isEmpty(isFrom) && !isFrom.equals("other") && !isFrom.equals("undefined") && isFrom != null && !isFrom.equals("") && isFrom.length() != 0) {
            if (isFrom.equals("recommend")) {
                intent.putExtra("isFrom", isFrom);
            } else if (isFrom.equals("project")) {//从专辑进入
                intent.putExtra("isFrom", isFrom);
                intent.putExtra("topicId", tId + "");
            }
        } else {
            intent.putExtra("isFrom", "");
        }
        intent.putExtra("extend", extend);
        intent.putExtra("type", "app");
        intent.putExtra("zhuanWords", wors);
        // The new-task flag lets startActivity work even when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);

        if (mContext instanceof ReadMessageActivity) {
            ((ReadMessageActivity) mContext).finish();
        }
    }

    /**
     * Stores preferences with the same rules as goToStoryPage, but does not finish the current
     * screen and sends no extend extra. The clock id decides whether the reader opens in task or
     * training mode.
     */
    @JavascriptInterface
    public void goToStoryTaskPage(String data, String token, String id, String homework, String wors, String isFrom, String tId, String clssTaskid, String taskType, String clockId, String clockType) {

        Log.e("阅读详情", "详情：" + data + "index：" + id + "isHomeWork:" + homework + "words:" + wors + "foem:" + isFrom + "topicId:" + tId + "clssTaskid:" + clssTaskid + "taskType" + taskType + "clockId:" + clockId + "clockType:" + clockType);
        if (!TextUtils.isEmpty(clssTaskid) && clssTaskid != null && !clssTaskid.equals("") && !clssTaskid.equals("undefined")) {
            helper.saveClasstaskid(clssTaskid);

        } else {
            helper.saveClasstaskid("");
        }
        if (!TextUtils.isEmpty(id) && !id.equals("undefined") && id != null && !id.equals("-1")) {
            helper.saveisShowup("true");
            String pn = (Integer.parseInt(id) + 1) + "";
            helper.savePn(pn);//1开始
        } else {
            helper.saveisShowup("false");
            helper.savePn("0");
        }
        if ("false".equalsIgnoreCase(homework)) {
            helper.saveIshomework("0");
        } else if ("true".equalsIgnoreCase(homework)) {
            helper.saveIshomework("1");
        } else {
            helper.saveIshomework("" + homework);
        }
        if (token == null || token.equals("")) {
            helper.saveToken("");
        }
        Intent intent = new Intent(mContext, ReadMessageActivity.class);
        intent.putExtra("data", data);
        if (!TextUtils.isEmpty(isFrom) && !isFrom.equals("other") && !isFrom.equals("undefined") && isFrom != null && !isFrom.equals("") && isFrom.length() != 0) {
            if (isFrom.equals("recommend")) {
                intent.putExtra("isFrom", isFrom);
            } else if (isFrom.equals("project")) {//从专辑进入
                intent.putExtra("isFrom", isFrom);
                intent.putExtra("topicId", tId + "");
            }
        } else {
            intent.putExtra("isFrom", "");
        }
        // A null, blank or "undefined" clockId gives type "task" with taskType. Any other value,
        // for example "17", gives type "traning" with clockId and clockType. The readers match on
        // these exact spellings.
        if (TextUtils.isEmpty(clockId) || clockId.equals("undefined") || clockId.equals("") || clockId.length() == 0) {
            intent.putExtra("type", "task");
            intent.putExtra("taskType", taskType);
        } else {
            intent.putExtra("type", "traning");
            intent.putExtra("clockId", clockId);
            intent.putExtra("clockType", clockType);
        }
        intent.putExtra("zhuanWords", wors);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Starts the loading screen, then calls finish on BaseWebview.instance two seconds later, so
     * the loading screen is launched before the web screen closes.
     */
    @JavascriptInterface
    public void wxAuthAction() {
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
     * Clears only the token, user id and user info; the other stored values such as checkpoint and
     * class task id are kept.
     */
    @JavascriptInterface //登出
    public void logout() {
        helper.saveToken("");
        helper.saveUserID("");
        helper.saveUserInfo("");
    }

    /**
     * Stores the checkpoint and opens the pass-through screen in "go" mode. The extra key is
     * spelled "checpoint", and that spelling is what the receiver has to read.
     */
    @JavascriptInterface
    public void breakThrough(String checkpoint, String num, String wordsNum) {
        LogUtil.i("breakThrough : ", "num : " + num + "wordsNum : " + wordsNum + "checkpoint : " + checkpoint);
        helper.saveChecpoint(checkpoint);
        Intent intent = new Intent(mContext, PassthroughMessageActivity.class);
        intent.putExtra("checpoint", checkpoint);
        intent.putExtra("num", num);
        intent.putExtra("wordsNum", wordsNum);
        intent.putExtra("type", "go");
        mContext.startActivity(intent);
    }

    /**
     * Task variant of breakThrough: it adds taskId and day with type "task". The title is only
     * written to the log.
     */
    @JavascriptInterface
    public void breakThroughTask(String checkpoint, String num, String wordsNum, String title, String taskId, String day) {
        LogUtil.i("breakThroughTask : ", "num : " + num + "wordsNum : " + wordsNum + " titler : " + title + "taskId : " + taskId + " day : " + day + "checkpoint : " + checkpoint);
        helper.saveChecpoint(checkpoint);
        Intent intent = new Intent(mContext, PassthroughMessageActivity.class);
        intent.putExtra("checpoint", checkpoint);
        intent.putExtra("num", num);
        intent.putExtra("wordsNum", wordsNum);
        intent.putExtra("type", "task");
        intent.putExtra("taskId", taskId);
        intent.putExtra("day", day);
        mContext.startActivity(intent);
    }

    /**
     * Parses the JSON with fastjson only to check it: the method returns quietly when parsing
     * yields null, and shows a toast when code is zero or negative. The activity receives the raw
     * JSON string, not the parsed bean.
     */
    @JavascriptInterface
    public void breakThroughTask(String json) {
        CallAppBean callAppBean = JSON.parseObject(json, CallAppBean.class);
        if (callAppBean == null) {
            return;
        }
        if (callAppBean.getCode() <= 0) {
            ToastUtil.showToast(mContext, "bean.getCode() 参数错误");
            return;
        }

        Intent intent = new Intent(mContext, PassthroughMessageActivity1.class);
        intent.putExtra("data", json);
        LogUtil.i("breakThroughTask : ", " ->json : " + json);

        mContext.startActivity(intent);
    }

    /**
     * Marks the flow as registration and stores the page's info string for later use.
     */
    @JavascriptInterface //此处的注册按钮存入信息
    public void wxAuthActionRegister(String info) {
        helper.saveType("register");
        helper.saveO(info);
    }

    /**
     * Starts the asynchronous user-name request with the token argument, then saves user info and
     * the user id taken from user.id, and saves the token last. If user.id cannot be read, the
     * exception is printed and the previously stored user id is kept, although the new userInfo
     * has already been saved.
     */
    @JavascriptInterface
    public void saveTokenApp(String token, String userInfo) {
        getUserName(token);
        if (userInfo != null && !userInfo.equals("undefined")) {
            helper.saveUserInfo(userInfo);
            try {
                JSONObject jsonObject = new JSONObject(userInfo);
                String id = jsonObject.getJSONObject("user").getString("id");
                helper.saveUserID(id);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        helper.saveToken(token);
    }

    /**
     * Persists the order id before anything else, then builds a WeChat PayReq from the page's
     * JSON. A null or unparsable bean makes the field reads throw. The package value is the fixed
     * "Sign=WXPay" that the WeChat pay request expects.
     */
    @JavascriptInterface
    public void Wxpay(String orderId, String json) {
        helper.saveorderId(orderId);
        Gson gson = new Gson();
        PayBean bean = gson.fromJson(json, PayBean.class);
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

    @JavascriptInterface
    public void goToLoginApp() {
    }

    /**
     * Casts the context to Activity, so a non-Activity context throws ClassCastException here.
     */
    @JavascriptInterface //关闭原生webView
    public void goBack() {
        ((Activity) mContext).finish();

    }

    @JavascriptInterface //进入视频上传界面
    public void goSelectVideo() {
        Intent intent = new Intent(mContext, UploadVideoActivity.class);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void writeWxInfo(String userInfo) {
        helper.saveUserInfo(userInfo);
    }

    /**
     * Returns the stored user info, or null when none is stored.
     */
    @JavascriptInterface
    public String getWXState() {
        String userInfo = helper.getUserInfo();
        if (userInfo != null) {
            return userInfo;
        }
        return null;
    }

    @JavascriptInterface //跳转到意见反馈
    public void goFeedback() {
        Intent intent = new Intent(mContext, FeedbackActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * A type of "WXSceneSession" sends a mini-program card to a chat, and "WXSceneTimeline" sends
     * a web page to Moments. Any other type sends nothing, and a null type throws. Glide's
     * blocking get() waits on the calling thread for the image, so this must not run on the main
     * thread.
     */
    @JavascriptInterface
    public void shareAction(String type, String title, String imageUrl, String description, String path) {

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        iwxapi = WXAPIFactory.createWXAPI(mContext, Constants.APP_ID, true);
        // 将应用的appId注册到微信
        iwxapi.registerApp(Constants.APP_ID);
        mShareManager = WechatShareManager.getInstance(mContext);
        if (type.equals("WXSceneSession")) {
            if (!iwxapi.isWXAppInstalled()) {
                Toast.makeText(mContext, "您还没有安装微信，请先安装微信客户端", Toast.LENGTH_SHORT).show();
                return;
            }
            // 初始化一个WXMiniProgramObject，填写跳转小程序原始id
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            // Older WeChat clients that cannot open mini programs fall back to this web URL, built
            // from the H5 base plus the page path.
            miniProgramObj.webpageUrl = Constants.H5_URL2 + path; // 兼容低版本的网页链接
            miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
            miniProgramObj.userName = Constants.WEB_ID;     // 小程序原始id
            miniProgramObj.path = "/" + path;            //小程序页面路径

            // 用WXMiniProgramObject对象初始化一个WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            msg.title = title;                    // 小程序消息title
            msg.description = description;               // 小程序消息desc

            // These fixed keywords choose a bundled cover image; any other value is treated as an
            // image URL and downloaded.
            if (imageUrl.equals("babymoments")) { //宝贝时刻
                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.share);
                Bitmap bitmap_thumb = drawWXMiniBitmap(bitmap);
                msg.thumbData = Util.bmpToByteArray(bitmap_thumb, false);  // 小程序消息封面图片，小于128k
            } else if (imageUrl.equals("invite")) {
                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.invite);
                Bitmap bitmap_thumb = drawWXMiniBitmap(bitmap);
                msg.thumbData = Util.bmpToByteArray(bitmap_thumb, false);  // 小程序消息封面图片，小于128k
            } else if (imageUrl.equals("report_share")) {//报告分享
                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.report_share);
                Bitmap bitmap_thumb = drawWXMiniBitmap(bitmap);
                msg.thumbData = Util.bmpToByteArray(bitmap_thumb, false);  // 小程序消息封面图片，小于128k
            } else if (imageUrl.equals("leaderboard")) {//排行榜分享
                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.result_share);
                Bitmap bitmap_thumb = drawWXMiniBitmap(bitmap);
                msg.thumbData = Util.bmpToByteArray(bitmap_thumb, false);  // 小程序消息封面图片，小于128k
            } else {
                // 上次分享的图不能留到这次
                thumb = null;
                try {
                    thumb = Glide.with(mContext).asBitmap().load(imageUrl).submit().get();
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
                // Chat cards are padded and shrunk so the cover stays within 128 KB.
                Bitmap bitmap_thumb = drawWXMiniBitmap(thumb);
                msg.thumbData = Util.bmpToByteArray(bitmap_thumb, false);  // 小程序消息封面图片，小于128k
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction is "webpage" followed by the current time in milliseconds, which
            // keeps requests made in different milliseconds apart.
            req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;//微信好友
            iwxapi.sendReq(req);
        } else if (type.equals("WXSceneTimeline")) {
            // 初始化一个WXWebpageObject对象
            WXWebpageObject webpage = new WXWebpageObject();
            // Unlike the chat branch, the path is used as the full URL here, with no base prefix.
            webpage.webpageUrl = path;
            // 用WXWebpageObject对象初始化一个WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage(webpage);

            msg.title = title;
            msg.description = description;
            thumb = null;
            try {
                // The image is loaded with a 200 by 200 target size and used as the thumbnail
                // without padding.
                thumb = Glide.with(mContext).asBitmap().load(imageUrl).submit(200, 200).get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // If the image fails to load, the share is still sent, just without a thumbnail,
            // unlike the chat branch, which stops.
            if (thumb == null) {
                Toast.makeText(mContext, "图片不能为空", Toast.LENGTH_SHORT).show();
            } else {
                msg.thumbData = Util.bmpToByteArray(thumb, false);  // 设置缩略图

            }

            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;//微信朋友圈
            iwxapi.sendReq(req);
        }


    }

    /**
     * Shares the downloaded image itself to Moments, not a link. A failed download stops with a
     * toast before any request is built.
     */
    @JavascriptInterface    //分享到朋友圈
    public void shareWXSceneTimeline(String imageUrl) {
        iwxapi = WXAPIFactory.createWXAPI(mContext, Constants.APP_ID, true);
        // 将应用的appId注册到微信
        iwxapi.registerApp(Constants.APP_ID);
        thumb = null;
        try {
            thumb = Glide.with(mContext).asBitmap().load(imageUrl).submit().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (thumb == null) {
            ToastUtil.showToast(mContext, "图片不能为空");
            return;
        }
        WXImageObject imageObject = new WXImageObject(thumb);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        // 设置缩略图：限 64 KB，缩成 120x120，不压缩也只有 56 KB
        msg.thumbData = Util.bmpToByteArray(Bitmap.createScaledBitmap(thumb, 120, 120, true), false);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The prefix marks image shares in the transaction id, while the timestamp suffix
        // separates repeated calls.
        req.transaction = buildTransaction("imgshareappdata");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        iwxapi.sendReq(req);
    }

    /**
     * First checks the URL with a blocking request from getUrlConnectionState, and plays only on
     * HTTP 200. A null or malformed URL makes that check return 404, so nothing plays. prepare()
     * buffers synchronously on the calling thread.
     */
    @JavascriptInterface
    public void playVoice(String url) {
        int code = getUrlConnectionState(url);
        if (url != null && !url.equals("") && code == HttpURLConnection.HTTP_OK) {
            MediaPlayer player = new MediaPlayer();
            try {
                player.reset();
                player.setDataSource(url);
                player.prepare();//进行的缓冲
                player.start();//开始播放
            } catch (IOException e) {
                e.printStackTrace();
                player.release();
            }
            // On completion, while the shared counter is still 0, it tries prepare and start once
            // more and increments the counter. Otherwise, or if that throws, the player is
            // released.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    try {
                        if (cishu == 0) {
                            player.prepare();//进行的缓冲
                            player.start();//开始播放
                            cishu++;
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 播完释放
                    player.release();
                }
            });
        }
    }

    /**
     * Connects with a 3-second connect timeout and returns the HTTP status. Any exception,
     * including a bad URL or no network, is reported as 404, so callers cannot tell a failure from
     * a real not-found response.
     */
    public int getUrlConnectionState(String url) {
        HttpURLConnection urlConnection;
        int state = HttpURLConnection.HTTP_NOT_FOUND;
        try {
            URL address = new URL(url);
            urlConnection = (HttpURLConnection) address.openConnection();
            urlConnection.setUseCaches(false);
            urlConnection.setConnectTimeout(3000);
            urlConnection.connect(); // 连接
            state = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == state) {
                return state;
            }
            return state;
        } catch (Exception e) {
            return HttpURLConnection.HTTP_NOT_FOUND;
        }
    }

    /**
     * Runs the whole download and save synchronously on the calling thread.
     */
    @JavascriptInterface
    public void saveima(String url) {
        downloadFile(url);

    }

    /**
     * Sends the version to the page by calling its appEditionCode function. For a version name
     * "1.2.0", the script is appEditionCode with the prefix text followed by 1.2.0 inside double
     * quotes. The text is not escaped.
     */
    @JavascriptInterface
    public void appEdition() {

        String versionName = APKVersionCodeUtils.getVerName(mContext);
        final String versionText = "版本" + versionName;
        // JS 桥的线程不能直接调 WebView，回到主线程
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                agent.evaluateJavascript("appEditionCode" + "(\"" + versionText + "\")", null);
            }
        });

    }

    /**
     * Requests the current user with the Access-Ajax flag and the token. When meta.success is
     * true, it stores data.memberUser.babyName as the user name; otherwise it shows meta.message.
     * Results arrive on the main thread, and request errors are ignored.
     */
    private void getUserName(String token) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Access-Ajax", 1);
        params.put("Access-Token", token);
        HttpHelp.getInstance().create(RemoApi.class)
                .userMe(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new BaseSubscriber<ResponseBody>(mContext, null) {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onNext(ResponseBody body) {
                try {
                    String string = body.string();
                    JSONObject jsonObject = new JSONObject(string);
                    JSONObject meta = jsonObject.getJSONObject("meta");
                    boolean success = meta.getBoolean("success");
                    if (success) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject memberUser = data.getJSONObject("memberUser");
                        String babyName = memberUser.getString("babyName");
                        helper.saveUserName(babyName);
                    } else {
                        ToastUtil.showToast(mContext, meta.getString("message"));
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Downloads the URL to a fixed file and, if that file decodes as a bitmap, saves a copy to the
     * gallery through saveImage. Only an HTTP 200 response is written.
     */
    private void downloadFile(String url) {
        FileOutputStream output = null;
        BufferedInputStream bis = null;
        final File imageFile = new File("/sdcard/魔方客服.jpg");
        // The old file is deleted first, so a failed download cannot leave a stale image to be
        // decoded and saved again.
        if (imageFile.exists()) {
            imageFile.delete();
        }
        try {
            try {
                URL imageUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
                connection.setRequestMethod("GET");
                // Both connect and read are limited to 10 seconds, so a stalled server cannot hold
                // the thread indefinitely.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setDoInput(true);
                connection.connect();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is = connection.getInputStream();
                    bis = new BufferedInputStream(is);
                    output = new FileOutputStream("/sdcard/魔方客服.jpg");
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    // Copies the body in 1 KB chunks until read returns -1 at end of stream.
                    while ((len = bis.read(buffer)) != -1) {
                        output.write(buffer, 0, len);
                    }
                    output.flush();


                    downloadedImage = BitmapFactory.decodeFile("/sdcard/魔方客服.jpg");
                    // 下载的不是图片时解不出来，不保存
                    if (downloadedImage != null) {
                        saveImage("魔方客服", downloadedImage);
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (output != null) {
                    output.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG named fileName plus ".jpg" into DCIM/Camera,
     * replacing any file of that name. It then inserts the file into MediaStore and broadcasts a
     * media scan so the gallery shows it. Returns the absolute path, or null on an IOException.
     */
    public String saveImage(String fileName, Bitmap bitmap) {
        String savePath;
        File filePic;
        savePath = Environment.getExternalStorageDirectory()
                + File.separator + Environment.DIRECTORY_DCIM
                + File.separator + "Camera" + File.separator;
        File dir = new File(savePath);
        if (!dir.exists()) {
            // mkdir creates only the last directory, so this relies on DCIM already existing.
            dir.mkdir();
        }
        String imageName = fileName + ".jpg";
        filePic = new File(dir, imageName);
        try {
            FileOutputStream fos = new FileOutputStream(filePic);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();


            try {
                // A missing file here is only printed; the success toast and scan broadcast still
                // follow.
                MediaStore.Images.Media.insertImage(mContext.getContentResolver(), filePic.getAbsolutePath(), imageName, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            Uri uri = Uri.fromFile(filePic);
            ToastUtil.showToast(mContext, "保存成功");
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            mContext.sendBroadcast(intent);

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return filePic.getAbsolutePath();
    }

    /**
     * Scans the installed-package list for the WeChat package name and returns true on the first
     * match. It returns false when the list is null or holds no match.
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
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
     * For a null type the id is just the current milliseconds; otherwise the type is prefixed, for
     * example "webpage" followed by those same digits.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Builds a white canvas with a 5:4 ratio that is 5/4 larger on each side. For a 500x300 image,
     * the canvas is 625x500 and the image is drawn at y=(500-300)/4=50. For a 300x400 image, the
     * canvas is 625x500 and the image is drawn at x=(625-300)/4=81. With integer rounding, the
     * source always fits inside the canvas.
     */
    public static Bitmap drawWXMiniBitmap(Bitmap idBitmap) {

        Bitmap finalBitmap;
        boolean isLandscape = false;//是否宽大于高
        if (idBitmap.getWidth() > idBitmap.getHeight()) {
            isLandscape = true;
        }
        int width, height;
        if (isLandscape) {
            width = idBitmap.getWidth();
            height = width * 4 / 5;
        } else {
            height = idBitmap.getHeight();
            width = height * 5 / 4;
        }

        int bitmapWidth = width * 5 / 4;
        int bitmapHeight = height * 5 / 4;

        finalBitmap = Bitmap.createBitmap(bitmapWidth,
                bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);
        canvas.drawColor(Color.WHITE);

        final Paint paint = new Paint();
        canvas.drawBitmap(finalBitmap, 0, 0, paint);

        int srcWidth = idBitmap.getWidth();
        int srcHeight = idBitmap.getHeight();
        if (isLandscape) {
            canvas.drawBitmap(idBitmap, 0, (bitmapHeight - srcHeight) / 4, paint);
        } else {
            canvas.drawBitmap(idBitmap, (bitmapWidth - srcWidth) / 4, 0, paint);
        }
        canvas.save();
        canvas.restore();
        //处理到128kb之内
        while (isOverSize(finalBitmap, 128)) {
            finalBitmap = imageZoom(finalBitmap);
        }
        return finalBitmap;

    }

    /**
     * 判断图片大小(kb),超过返回true
     */
    public static boolean isOverSize(Bitmap bitmap, int size) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        double sizeKb = baos.toByteArray().length / 1024;

        LogUtils.d("isOverSize : " + sizeKb);
        if (sizeKb > size) {
            return true;
        }
        return false;
    }

    /**
     * 图片超过128kb时按比例缩小宽高
     */
    public static Bitmap imageZoom(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        double sizeKb = baos.toByteArray().length / 1024;
        //判断bitmap占用空间是否大于允许最大空间(128KB)
        if (sizeKb > 128) {

            //获取bitmap大小 是允许最大大小的多少倍
            double i = sizeKb / 128;
            LogUtils.d("i : " + i);
            //开始压缩  此处用到平方根 将宽带和高度压缩掉对应的平方根倍
            bitmap = zoomImage(bitmap, bitmap.getWidth() / Math.sqrt(i), bitmap.getHeight() / Math.sqrt(i));
        }
        return bitmap;
    }
    /**
     * Builds a scale matrix from the ratio of the target size to the current size and draws the
     * whole source through it with filtering. The output size comes from that scale, not directly
     * from the arguments.
     */
    public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bgimage, 0, 0, (int) width,
                (int) height, matrix, true);
    }

    /**
     * Sends the same user request as getUserName but reads the teacher's class id, class name and
     * member id. On success it opens the student list in teacher mode with these values and the
     * token; otherwise it shows the server message.
     */
    private void getUser(String token) {//获取老师班级信息
        HashMap<String, Object> params = new HashMap<>();
        params.put("Access-Ajax", 1);
        params.put("Access-Token", token);
        HttpHelp.getInstance().create(RemoApi.class)
                .userMe(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new BaseSubscriber<ResponseBody>(mContext, null) {
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onNext(ResponseBody body) {
                try {
                    String string = body.string();
                    JSONObject jsonObject = new JSONObject(string);
                    JSONObject meta = jsonObject.getJSONObject("meta");
                    boolean success = meta.getBoolean("success");
                    if (success) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String teacherClassId = data.getString("teacherClassId");
                        JSONObject teacherClassInfo = data.getJSONObject("teacherClassInfo");
                        String name = teacherClassInfo.getString("name");
                        JSONObject memberUser = data.getJSONObject("memberUser");
                        String teacherId = memberUser.getString("id");
                        Intent intent = new Intent(mContext, StudentsActivity.class);
                        intent.putExtra("type", "teacher");
                        intent.putExtra("classId", teacherClassId);
                        intent.putExtra("token", token);
                        intent.putExtra("name", name);
                        intent.putExtra("teacherId", teacherId);
                        mContext.startActivity(intent);
                    } else {
                        ToastUtil.showToast(mContext, meta.getString("message"));
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
