package com.dramevo.literacyxxb.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.chivox.aiengine.RetValue;
import com.google.gson.Gson;
import com.galnovel.mylibrary.base.BaseActivity;
import com.galnovel.mylibrary.base.BaseSubscriber;
import com.galnovel.mylibrary.common.Constants;
import com.galnovel.mylibrary.http.HttpHelp;
import com.galnovel.mylibrary.util.GlideUtil;
import com.galnovel.mylibrary.util.ScreenUtil;
import com.galnovel.mylibrary.util.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.Util;
import com.dramevo.literacyxxb.adapter.BookAdapter;
import com.dramevo.literacyxxb.app.App;
import com.dramevo.literacyxxb.bean.BookBean;
import com.dramevo.literacyxxb.bean.DuoBean;
import com.dramevo.literacyxxb.bean.WxShareBean;
import com.dramevo.literacyxxb.control.ReadMessageHelper;
import com.dramevo.literacyxxb.http.RemoApi;
import com.dramevo.literacyxxb.until.BitmapUtil;
import com.dramevo.literacyxxb.util.TSLog;
import com.dramevo.literacyxxb.util.TSTextUtils;
import com.dramevo.literacyxxb.webview.JavaScriptMethod;
import com.zlw.main.recorderlib.RecordManager;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ReadMessageActivity extends BaseActivity implements View.OnClickListener {
    private MediaPlayer bottomPlayer;
    public JSONArray knowWords;
    private RetValue ret;
    private TimerTask mTask;
    private Timer mTimer;
    private int mPlayerTimerDuration = 100;//显示时间的时间间隔
    private String TAG = "ChivoxDemo";
    private boolean isStart = false;
    private ArrayList<BookBean> bookBeans;
    private BookAdapter bookAdapter;
    MediaPlayer mediaPlayer;
    ImageView ivSpeaker;
    private ReadMessageHelper pageHelper;
    private View inflate;
    private Dialog dialog;
    private String encode;
    private double growthValue3;
    Map<Integer, Integer> indexMap = new HashMap<>();
    List<Integer> cacheIndex = new ArrayList<>();
    private ArrayList<String> knowWordsData;

    public ArrayList<DuoBean> duoList;

    private RecordManager recordManager;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping playback before stopLrcPlay ends both the sound and the lyric timer, so LrcTask
        // cannot read a dead player afterwards.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            isStart = false;
            stopLrcPlay();
        }
        if (bottomPlayer != null) {
            bottomPlayer.stop();
        }
        // The scoring engine is a shared object on App, so it is stopped here; a nonzero errId is
        // only logged and teardown carries on.
        ret = App.aiengine.stop();
        if (ret.errId != 0) {
            TSLog.i(TAG, "stop_errorid" + ret.errId);
        }
        recordManager.stop();
        if (pageHelper != null) {
            pageHelper.onDestroy();
        }
        if (bookAdapter != null) {
            bookAdapter.onDestroy();
        }
        if (bookBeans != null) {
            bookBeans.clear();
        }
        // The JSON array cannot be cleared, so the reference is dropped instead, while the lists
        // are emptied in place.
        if (knowWords != null) {
            knowWords = null;
        }
        if (knowWordsData != null) {
            knowWordsData.clear();
        }
        if (duoList != null) {
            duoList.clear();
        }
        indexMap.clear();
        cacheIndex.clear();

    }


    /**
     * Runs on the Timer thread, so it only reads the playback position there and hands the scroll
     * to the UI thread, where views may be touched.
     */
    class LrcTask extends TimerTask {
        @Override
        public void run() {
            //获取歌曲播放的位置
            final long timePassed = mediaPlayer.getCurrentPosition();
            ReadMessageActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //滚动歌词
                    mLrcView.seekLrcToTime(timePassed);
                }
            });
        }
    }

    /**
     * 视频上传接口
     */
    private void userVideo2(String token, String dataType, String readDataType, String readDataId, String url, long time) {
        final HashMap<String, Object> map = new HashMap<>();
        // These two entries travel as request headers; the token identifies the logged-in user to
        // the upload endpoint.
        map.put("Access-Ajax", 1);
        map.put("Access-Token", token);

        final HashMap<String, Object> map1 = new HashMap<>();
        map1.put("dataType", dataType);
        map1.put("url", url);
        map1.put("time", time);
        map1.put("readDataType", readDataType);
        map1.put("readDataId", readDataId);
        // extend is read from the field set elsewhere in this activity and may be null when no
        // value has been assigned.
        map1.put("extend",extend);
        Log.e("userVideo2------",extend+"");

        Gson gson = new Gson();
        // The whole payload is serialized to JSON and URL-encoded as UTF-8, then sent as a single
        // "data" form field.
        String data = gson.toJson(map1);
        try {
            // The result goes into the field encode, so if encoding throws, the value left from an
            // earlier call is what gets sent.
            encode = URLEncoder.encode(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> bodyMap = new HashMap<>();
        bodyMap.put("data", encode);

        HttpHelp.getInstance().create(RemoApi.class).userVideo(map, bodyMap)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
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
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                JSONObject meta = jsonObject.getJSONObject("meta");
                                // Only a response whose meta.success is true is treated as
                                // accepted; otherwise the server's meta.message is shown to the
                                // user.
                                if (meta.getBoolean("success")) {
                                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                    ToastUtil.showToast(ReadMessageActivity.this.context, "上传成功");
                                    // growScoreLogList may be absent or null, and in that case no
                                    // growth points are added.
                                    if (!jsonObject1.isNull("growScoreLogList")) {
                                        JSONArray growScoreLogList = jsonObject1.getJSONArray("growScoreLogList");
                                        for (int i = 0; i < growScoreLogList.length(); i++) {
                                            JSONObject jsonObject2 = growScoreLogList.getJSONObject(i);
                                            String changeNum = jsonObject2.getString("changeNum");
                                            // changeNum arrives as a string and is parsed to
                                            // double; a non-numeric value throws
                                            // NumberFormatException, which the JSONException catch
                                            // does not handle.
                                            growthValue3 = growthValue3 + Double.valueOf(changeNum);

                                        }
                                    }
                                    // The growth dialog only appears when the running total is
                                    // positive, so zero or negative changes show no popup.
                                    if (growthValue3 > 0) {
                                        showGrowTask(growthValue3);
                                    }
                                } else {
                                    ToastUtil.showToast(ReadMessageActivity.this.context, meta.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }


                    }

                    private void showGrowTask(Double growScore) {

                        ReadMessageActivity.this.inflate = LayoutInflater.from(ReadMessageActivity.this.context).inflate(R.layout.layout_grow, null);
                        ((TextView) ReadMessageActivity.this.inflate.findViewById(R.id.tv_grow)).setText("成长值+" + growScore);
                        ReadMessageActivity.this.dialog = new Dialog(ReadMessageActivity.this.context, R.style.DialogCentre);
                        ReadMessageActivity.this.dialog.setCanceledOnTouchOutside(true);
                        ReadMessageActivity.this.dialog.setContentView(ReadMessageActivity.this.inflate);
                        Window dialogWindow = ReadMessageActivity.this.dialog.getWindow();
                        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                        // The screen height is fetched but not used; only the width sizes the
                        // dialog.
                        ScreenUtil.getScreenHeight(ReadMessageActivity.this.context);
                        int width = ScreenUtil.getScreenWidth(ReadMessageActivity.this.context);
                        lp.gravity = Gravity.CENTER;
                        // The dialog takes 65% of the screen width, e.g. 702 px on a 1080 px wide
                        // screen; the height follows its content.
                        lp.width = (int) (width * 0.65); // 宽度
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
                        dialogWindow.setAttributes(lp);
                        ReadMessageActivity.this.dialog.show();
                        // A new player is created for every popup and plays synchronously once
                        // prepare returns.
                        final MediaPlayer player = new MediaPlayer();
                        AssetManager assets = getResources().getAssets();
                        try {
                            // Assets opened through openFd must be stored uncompressed in the APK,
                            // otherwise openFd throws IOException and no sound plays.
                            AssetFileDescriptor fileDescriptor = assets.openFd("music/grow_score.mp3");
                            player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                            player.prepare();
                            player.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }

    private ProgressBar videoProgressBar;
    private Dialog videoDialog;

    /**
     * 视频上传进度框
     *
     * @param mContext
     */
    public void showCentreDialog2(Context mContext) {
        // The progress dialog cannot be dismissed by the user; it stays until code closes it, with
        // progress measured on a 0 to 100 scale.
        inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_video_up, null);
        videoProgressBar = (ProgressBar) inflate.findViewById(R.id.progress);
        videoProgressBar.setMax(100);
        dialog = new Dialog(mContext, R.style.DialogCentre);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(inflate);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 未登录情况下，语音测试提示框
     */
    private void showUnLogin() {
        // The login prompt can only be closed through its own buttons, because back-press and
        // outside taps are both disabled.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_un_login, null);
        builder.setView(view);
        final AlertDialog dialogProtocol = builder.create();
        dialogProtocol.setCanceledOnTouchOutside(false);
        dialogProtocol.setCancelable(false);
        dialogProtocol.show();
        Window window = dialogProtocol.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        RelativeLayout rlClose = (RelativeLayout) view.findViewById(R.id.rl_close);
        RelativeLayout rlLogin = (RelativeLayout) view.findViewById(R.id.rl_login);
        rlClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogProtocol.dismiss();
            }
        });
        rlLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Login goes through the WeChat authorization flow, and the prompt is dismissed
                // right after that flow is started.
                JavaScriptMethod javaScriptMethod = new JavaScriptMethod(ReadMessageActivity.this);
                javaScriptMethod.wxAuthAction();
                dialogProtocol.dismiss();
            }
        });

    }

    /**
     * 免费时长语音测试提示框
     */
    private void showTesttimeout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_message, null);
        builder.setView(view);
        final AlertDialog dialogProtocol = builder.create();
        // Unlike the login prompt, this notice may be dismissed by tapping outside or pressing
        // back.
        dialogProtocol.setCanceledOnTouchOutside(true);
        dialogProtocol.setCancelable(true);
        dialogProtocol.show();
        Window window = dialogProtocol.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        RelativeLayout rlClose = (RelativeLayout) view.findViewById(R.id.rl_close);
        rlClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogProtocol.dismiss();
            }
        });

    }

    /**
     * 上传视频提示框
     */
    private void showReadStar() {
        inflate = LayoutInflater.from(this).inflate(R.layout.dialog_gowx, null);
        RelativeLayout rlLogin = (RelativeLayout) inflate.findViewById(R.id.rl_login);
        RelativeLayout rlClose = (RelativeLayout) inflate.findViewById(R.id.rl_close);

        TextView tv_lo = (TextView) inflate.findViewById(R.id.tv_lo);
        TextView tv_ok = (TextView) inflate.findViewById(R.id.tv_ok);
        TextView tv_remind = (TextView) inflate.findViewById(R.id.tv_remind);
        tv_remind.setVisibility(View.VISIBLE);
        tv_ok.setText("我知道了");
        // Warns that uploading an unrelated video will deduct growth points before the picker
        // opens.
        tv_lo.setText("上传无关视频，将扣除成长值");
        videoDialog = new Dialog(context, R.style.DialogCentre);
        videoDialog.setCanceledOnTouchOutside(true);
        videoDialog.setContentView(inflate);
        videoDialog.show();
        Window window = videoDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        ScreenUtil.getScreenHeight(context);
        ScreenUtil.getScreenWidth(context);
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        window.setAttributes(lp);

        rlClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                videoDialog.dismiss();
            }
        });
        rlLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Picks any video through the system content chooser; the result returns to
                // onActivityResult with request code 1.
                videoDialog.dismiss();
                Intent intent = new Intent();
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, 1);

            }
        });
    }

    /**
     * 屏幕方向改变时的回调方法
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The orientation is read but never acted on; this callback only fires if the manifest
        // declares that the activity handles configuration changes itself.
        int mOrientation = newConfig.orientation;//这是获取屏幕的方向
    }

    /***
     * 动态申请录音权限
     */
    private static String[] PERMISSION_AUDIO = {//运行时权限权限
            Manifest.permission.RECORD_AUDIO,
    };

    /**
     * Requests the permission only when it is missing; the answer arrives in
     * onRequestPermissionsResult under request code 1012.
     */
    private static void verifyAudioPermissions(Activity activity) {

        // Check if we have record audio permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSION_AUDIO,
                    1012
            );
        }
    }


    private Bitmap thumb;
    private String title;
    private String extend;
    private void wxShare(final WxShareBean wxShare) {
        // The app id comes from Constants and must be registered before sendReq, or the WeChat
        // client will not accept the request.
        final IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, Constants.APP_ID, true);
        iwxapi.registerApp(Constants.APP_ID);
        WXMiniProgramObject wxMiniProgramObject = new WXMiniProgramObject();
        wxMiniProgramObject.webpageUrl = Constants.H5_URL2 + wxShare.getRoute();// 兼容低版本的网页链接
        // 0 selects the release build of the mini program, as the trailing note lists.
        wxMiniProgramObject.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
        wxMiniProgramObject.userName = Constants.WEB_ID;// 小程序原始id
        wxMiniProgramObject.path = wxShare.getRoute();//小程序页面路径；对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"
        final WXMediaMessage msg = new WXMediaMessage(wxMiniProgramObject);
        msg.title = "我正在阅读《" + wxShare.getName() + "》";// 小程序消息title
        msg.description = "我正在阅读《" + wxShare.getName() + "》";// 小程序消息desc

        // With no image URL the bundled share icon is used, and the request is sent straight away
        // without a background download.
        if (TSTextUtils.isEmpty(wxShare.getUrl())) {
            thumb = BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.share);
            Bitmap bitmap = BitmapUtil.drawWXMiniBitmap(thumb);
            msg.thumbData = Util.bmpToByteArray(bitmap, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            // Session scene sends the card to a chat rather than to Moments.
            req.scene = SendMessageToWX.Req.WXSceneSession;  // 分享到会话
            iwxapi.sendReq(req);
        } else {
            // The thumbnail is fetched over the network, which Android forbids on the main thread,
            // so the download runs on a worker thread.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    URL url = null;
                    try {
                        url = new URL(wxShare.getUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        HttpURLConnection conn;
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setDoInput(true);
                        conn.connect();
                        InputStream is;
                        is = conn.getInputStream();
                        final Bitmap bitmap = BitmapFactory.decodeStream(is);
                        // The share request is built and sent back on the UI thread; if the image
                        // could not be decoded, nothing is shared at all.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (bitmap != null) {
                                    Bitmap bitmap2 = BitmapUtil.drawWXMiniBitmap(bitmap);
                                    msg.thumbData = Util.bmpToByteArray(bitmap2, true);
                                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                                    req.transaction = buildTransaction("webpage");
                                    req.message = msg;
                                    req.scene = SendMessageToWX.Req.WXSceneSession;  // 分享到会话
                                    iwxapi.sendReq(req);
                                }
                            }
                        });

                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }).start();


        }
    }

    private String buildTransaction(final String type) {
        // Appending the current time in milliseconds gives each share request its own transaction
        // id, e.g. "webpage1700000000000"; a null type yields the bare timestamp.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    public void beginLrcPlay(String uri) {
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(uri); // 指定音频文件路径

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();//播放需要同步的音乐

                    // The null check keeps a second onPrepared from starting a second timer;
                    // stopLrcPlay nulls mTimer, so the next playback can create a fresh one.
                    if (mTimer == null) {//当计时器为空的时候才创建该计时器
                        mTimer = new Timer();
                        mTask = new LrcTask();
                        // Ticks every mPlayerTimerDuration ms (100 ms by default) with no initial
                        // delay, so the lyric view is moved about ten times a second.
                        mTimer.scheduleAtFixedRate(mTask, 0, mPlayerTimerDuration);
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // When the track ends, the lyric timer stops and the speaker icon returns to
                    // its idle image.
                    stopLrcPlay();
                    GlideUtil.display(ReadMessageActivity.this, R.mipmap.iv_speaker, ivSpeaker);


                }
            });

            // The player is prepared asynchronously, and the lyric timer starts in onPrepared
            // rather than here.
            mediaPlayer.prepareAsync();// 让MediaPlayer进入到准备状态
            mediaPlayer.start();
            // The animated speaker image shows while audio plays, and onCompletion restores the
            // idle icon.
            GlideUtil.display(ReadMessageActivity.this, R.mipmap.laba, ivSpeaker);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the lyric timer is stopped here; the MediaPlayer itself is left to the caller
     * (onDestroy stops it first, then calls this).
     */
    public void stopLrcPlay() {

        // Timer.cancel stops future LrcTask runs, and nulling the field lets onPrepared schedule a
        // new timer for the next track.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

    }

}
