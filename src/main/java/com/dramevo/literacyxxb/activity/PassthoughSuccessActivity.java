/*
 * Shows the result screen after a level. It reads the level data from the launching intent and
 * turns the ratio of learned words to total words into a star picture, a background and a sound.
 * It also prints the level number and a score capped at the total. getData fetches a word count
 * from the server, and that count later goes into the title of the mini-program message shared to
 * WeChat. The continue button saves the checkpoint and then routes by the type extra; the media
 * player is released in onDestroy.
 */
package com.dramevo.literacyxxb.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galnovel.mylibrary.base.BaseActivity;
import com.galnovel.mylibrary.base.BaseSubscriber;
import com.galnovel.mylibrary.common.Constants;
import com.galnovel.mylibrary.http.HttpHelp;
import com.galnovel.mylibrary.util.ToastUtil;
import com.galnovel.mylibrary.widget.LoadingLayout;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.Util;
import com.dramevo.literacyxxb.WechatShareManager;
import com.dramevo.literacyxxb.http.RemoApi;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PassthoughSuccessActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.tv_guan)
    TextView tvGuan;
    @BindView(R.id.tv_words)
    TextView tvWords;
    @BindView(R.id.iv_next)
    RelativeLayout ivNext;
    @BindView(R.id.iv_close)
    RelativeLayout ivClose;
    @BindView(R.id.iv_share)
    RelativeLayout ivShare;
    @BindView(R.id.iv_star)
    ImageView ivStar;
    @BindView(R.id.rll_bear)
    RelativeLayout rllBear;
    @BindView(R.id.tv_next)
    TextView tvNext;
    /**
     * Level number as text; in the "go" flow it is parsed and increased by one when mEnd is false.
     */
    private String num;
    private String checpoint;
    /**
     * Number of words the child got, compared against the total from the "words" extra.
     */
    private int learnNum;
    private PreferencesHelper helper;
    private IWXAPI iwxapi;
    private WechatShareManager mShareManager;
    private WXMediaMessage msg;
    private Bitmap thumb;
    /**
     * Filled asynchronously by count() once the server answers with success, then inserted into
     * the share title.
     */
    private String storyWords;
    private String type;
    private String taskId;
    private String taskDay;
    /**
     * From the "end" extra, default true. True shows the retry label and keeps the same level
     * number; false shows the continue label and moves to the next level.
     */
    private boolean mEnd=true;
    private MediaPlayer player;

    @Override
    public int getContentView() {
        return R.layout.activity_passthough_success;
    }

    @Override
    public void initView() {
        loadingLayout.setStatus(LoadingLayout.SUCCESS);
        // helper is created here and used later by getData for the token and by onClick to save
        // the checkpoint.
        helper = new PreferencesHelper(this);
        ButterKnife.bind(this);
        titleBar.setTitleText("闯关成功");
        titleBar.setLeftImageClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        num = intent.getStringExtra("num");
        String words = intent.getStringExtra("words");
        checpoint = intent.getStringExtra("checpoint");
        // Both learnNum and words must hold integer text, since Integer.parseInt throws
        // NumberFormatException on null or non-numeric input.
        learnNum = Integer.parseInt(intent.getStringExtra("learnNum"));
        type = intent.getStringExtra("type");
        taskId = intent.getStringExtra("taskId");
        taskDay = intent.getStringExtra("day");
        mEnd = intent.getBooleanExtra("end",true);

        // The cast makes this a floating-point division: learnNum 3 with words "10" gives 0.3, not
        // 0.
        double proportion = (double) learnNum / Integer.parseInt(words);
        if (mEnd){
            tvNext.setText("再试一次");
        }else {
            tvNext.setText("继续闯关");
        }

        // Maps the ratio to a star picture. 0 gives fraction0, up to 0.3 gives fraction1, above
        // 0.3 and below 1 gives fraction2, and 1 or more gives fraction_3. Only the last two
        // branches switch the background to cg_scuess, so 7 of 10 (0.7) shows fraction2 on
        // cg_error.
        if (proportion==0){
            ivStar.setImageResource(R.mipmap.fraction0);
            rllBear.setBackground(getDrawable(R.mipmap.cg_error));
        }else if (proportion<=0.3&&proportion>0){
            ivStar.setImageResource(R.mipmap.fraction1);
            rllBear.setBackground(getDrawable(R.mipmap.cg_error));
        }else if (proportion<=0.6&&proportion>0.3){
            ivStar.setImageResource(R.mipmap.fraction2);
            rllBear.setBackground(getDrawable(R.mipmap.cg_error));
        }else if (proportion<=0.8&&proportion>0.6){
            ivStar.setImageResource(R.mipmap.fraction2);
            rllBear.setBackground(getDrawable(R.mipmap.cg_error));
        }else if (proportion<1&&proportion>0.8){
            ivStar.setImageResource(R.mipmap.fraction2);
            rllBear.setBackground(getDrawable(R.mipmap.cg_error));
        }else if (proportion==1){
            ivStar.setImageResource(R.mipmap.fraction_3);
            rllBear.setBackground(getDrawable(R.mipmap.cg_scuess));

        }else if (proportion>1){
            // A ratio above 1, meaning more words learned than listed, is treated the same as a
            // full score.
            ivStar.setImageResource(R.mipmap.fraction_3);
            rllBear.setBackground(getDrawable(R.mipmap.cg_scuess));
        }
        // The sound threshold differs from the stars: up to 0.6 plays the failure sound, e.g. 0.7
        // plays success while still showing the error picture. The stream is prepared in the
        // background and starts once ready; the player is released in onDestroy.
        player = new MediaPlayer();
        try {
            if (proportion<=0.6){
                player.setDataSource("https://static.example/failure.mp3");
            }else{
                player.setDataSource("https://static.example/successful.mp3");
            }
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Level label built from num, e.g. num "5" becomes 第5关.
        tvGuan.setText("第" + num + "关");


        // The shown score is capped at the total: learnNum 12 with words 10 shows 10/10, while 7
        // of 10 shows 7/10.
        if(learnNum>Integer.parseInt(words)){
            tvWords.setText(words + "/" + words);
        }else {
            tvWords.setText(learnNum + "/" + words);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing frees the player even if it is still preparing the stream; nulling marks it as
        // gone.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void setListener() {
        // All three buttons share this activity as their listener, and onClick tells them apart by
        // view id.
        ivNext.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        ivShare.setOnClickListener(this);
    }

    @Override
    public void getData() {
        // Starts the async count request; only the share button uses its result.
        count(helper.getToken());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_next:
                // The checkpoint is saved before any navigation, for every type, including one
                // that matches no branch below.
                helper.saveChecpoint(checpoint);
                // Types "4" and "6" pass only the checkpoint, under the key "data", to their own
                // activities. "task" opens PassthroughMessageActivity with the same level number
                // and a word count of zero.
                if ("4".equalsIgnoreCase(type)) {
                    Intent intentWords = new Intent(this, PassthroughMessageActivity1.class);
                    intentWords.putExtra("data", checpoint);
                    startActivity(intentWords);
                    finish();
                } else if ("6".equalsIgnoreCase(type)) {
                    Intent intentWords = new Intent(this, PassthroughMessageActivity2.class);
                    intentWords.putExtra("data", checpoint);
                    startActivity(intentWords);
                    finish();
                } else if ("task".equalsIgnoreCase(type)) {
                    Intent intentWords = new Intent(this, PassthroughMessageActivity.class);
                    intentWords.putExtra("checpoint", checpoint);
                    intentWords.putExtra("num", num);
                    intentWords.putExtra("wordsNum", 0);
                    intentWords.putExtra("type", type);
                    intentWords.putExtra("taskId", taskId);
                    intentWords.putExtra("day", taskDay);
                    startActivity(intentWords);
                    finish();
                }

                // A separate check after the chain. type holds one value, so at most one branch
                // starts an activity. With mEnd false and num "5", the next screen gets "6"; with
                // mEnd true it gets "5" again.
                if ("go".equalsIgnoreCase(type)) {
                    Intent intentWords = new Intent(this, PassthroughMessageActivity.class);
                    intentWords.putExtra("checpoint", checpoint);
                    if(mEnd){
                        intentWords.putExtra("num", num);
                    } else {
                        int number = Integer.parseInt(num);
                        number++;
                        intentWords.putExtra("num", number+"");
                    }

                    intentWords.putExtra("wordsNum", 0);
                    intentWords.putExtra("type", type);
                    intentWords.putExtra("taskId", taskId);
                    intentWords.putExtra("day", taskDay);
                    startActivity(intentWords);
                    finish();
                }
                break;
            case R.id.iv_close:
                finish();
                break;

            case R.id.iv_share:
                // The API object is created and registered with the configured app id on each
                // share tap.
                iwxapi = WXAPIFactory.createWXAPI(context, Constants.APP_ID, true);
                iwxapi.registerApp(Constants.APP_ID);
                mShareManager = WechatShareManager.getInstance(context);
                //先判断是否安装微信APP
                if (!iwxapi.isWXAppInstalled()) {
                    Toast.makeText(context, "您还没有安装微信，请先安装微信客户端", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The message targets the mini-program given by Constants.WEB_ID at the listed
                // page path, and a web URL is sent alongside it.
                WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                miniProgramObj.webpageUrl = Constants.H5_URL2 + "pages/index/index?path=pages/literacy/chuangguan"; // 兼容低版本的网页链接
                miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
                miniProgramObj.userName = Constants.WEB_ID;     // 小程序原始id
                miniProgramObj.path = "/pages/index/index?path=pages/literacy/chuangguan";            //小程序页面路径
                msg = new WXMediaMessage(miniProgramObj);
                // storyWords is the value stored by the success branch of count()'s callback.
                msg.title = helper.getUserName() + "小朋友认识了" + storyWords + "个字，邀请你一起来测识字量~";                    // 小程序消息title
                msg.description = "关注魔方AI阅读小学版公众号，每天分享识字阅读小秘籍";               // 小程序消息desc
                thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.pass_success);
                msg.thumbData = Util.bmpToByteArray(thumb, true);                      // 小程序消息封面图片

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;  //分享到会话
                iwxapi.sendReq(req);
                break;
        }
    }

    /**
     * Appends the current time in milliseconds to the given type, e.g. "webpage" followed by the
     * millis; a null type yields just the millis.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Calls RemoApi.count with the token and an Access-Ajax flag. The request runs on the io
     * scheduler, and its result is handled on the main thread.
     */
    private void count(String token) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Access-Ajax", 1);
        params.put("Access-Token", token);
        HttpHelp.getInstance().create(RemoApi.class).count(params)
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
                            // The body is read once as text and parsed. meta.success decides
                            // between storing data.storyWords and showing meta.message in a toast.
                            // IO or JSON failures are printed and leave storyWords unchanged.
                            String string = responseBody.string();
                            JSONObject jsonObject = new JSONObject(string);
                            JSONObject meta = jsonObject.getJSONObject("meta");
                            boolean success = meta.getBoolean("success");
                            if (success) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                storyWords = data.getString("storyWords");
                            } else {
                                String message = meta.getString("message");
                                ToastUtil.showToast(context, message);
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
