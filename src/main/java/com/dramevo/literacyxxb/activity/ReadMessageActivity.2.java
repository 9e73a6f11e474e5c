package com.dramevo.literacyxxb.activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;
import com.galnovel.mylibrary.base.BaseActivity;
import com.galnovel.mylibrary.base.BaseSubscriber;
import com.galnovel.mylibrary.common.Constants;
import com.galnovel.mylibrary.http.HttpHelp;
import com.galnovel.mylibrary.util.GlideUtil;
import com.galnovel.mylibrary.util.ToastUtil;
import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.app.App;
import com.dramevo.literacyxxb.http.RemoApi;
import com.dramevo.literacyxxb.until.GetPathFromUri4kitkat;
import com.dramevo.literacyxxb.util.TSLog;
import com.dramevo.literacyxxb.view.lrc.impl.LrcView;
import com.dramevo.literacyxxb.webview.EvaluationresultsWebview;
import com.dramevo.literacyxxb.webview.PublicWebview;
import com.dramevo.literacyxxb.webview.TopicWebview;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Reading screen: plays a text's audio (a song with synced lyrics, or plain narration), records
 * and submits a reading, and keeps the reader's background, typeface and font-size choices in
 * PreferencesHelper.
 */
public class ReadMessageActivity extends BaseActivity implements View.OnClickListener {
    RelativeLayout rllOperate;
    ImageView iv_sett,iv_guide;
    ImageView ivSpeaker;
    TextView tvAudio;
    RelativeLayout bg;
    LrcView mLrcView;
    MediaPlayer mediaPlayer;

    private String dataId, dataType, data,authCode1;
    private String audioPath;

    private long wavDuration;

    private String evaluationId;
    private boolean isTest=false;
    private boolean isStart = false;

    private String voiceUrl;

    private CheckBox ckGray;
    private CheckBox ckGreen;
    private CheckBox ckMi;
    private Dialog dialog;
    private PreferencesHelper helper;
    private String intenttype;
    private ImageView ivKaiti;
    private ImageView ivMoren;
    private RelativeLayout rlAdd;
    private RelativeLayout rlDown;
    private RelativeLayout rll26;
    private RelativeLayout rll30;
    private RelativeLayout rll36;
    private RelativeLayout rll42;
    private RelativeLayout rll48;
    private String taskType;
    private TextView tvAdd;
    private TextView tvDown;
    private TextView tvKaiti;
    private TextView tvKaiti2;
    private TextView tvMoren;
    private TextView tvMoren2;
    private ProgressBar videoProgressBar;
    private String zhuanName;
    private String zhuantiID;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The three background checkboxes act as one radio group: each case checks itself,
            // clears the others and saves its key for the next launch.
            case R.id.ck_green:
                //保存背景颜色
                ckGreen.setChecked(true);
                ckMi.setChecked(false);
                ckGray.setChecked(false);
                bg.setBackgroundColor(Color.parseColor("#d4ecd7"));
                helper.saveBg("green");
                break;
            case R.id.ck_gray:
                //保存背景颜色
                ckGray.setChecked(true);
                ckMi.setChecked(false);
                ckGreen.setChecked(false);
                bg.setBackgroundColor(Color.parseColor("#eae7d7"));
                helper.saveBg("gray");
                break;
            case R.id.ck_mi:
                //保存背景颜色
                ckMi.setChecked(true);
                ckGreen.setChecked(false);
                ckGray.setChecked(false);
                bg.setBackgroundColor(Color.parseColor("#F8F8F8"));
                helper.saveBg("mi");
                break;

            case R.id.iv_sett:
                showPopupWindow(rllOperate);
                break;
            case R.id.iv_guide:
                showGuideWindow();
                break;
            // Highlights the default typeface row, saves it and applies font type 1; rll_kaiti
            // does the same for type 2.
            case R.id.rll_moren:
                tvMoren.setTextColor(Color.parseColor("#FF9E3C"));
                tvKaiti.setTextColor(Color.parseColor("#393934"));
                ivMoren.setVisibility(View.VISIBLE);
                ivKaiti.setVisibility(View.GONE);
                tvMoren2.setTextColor(Color.parseColor("#FF9E3C"));
                tvKaiti2.setTextColor(Color.parseColor("#676356"));

                //改变字体
                helper.saveTvpace("默认");
                changeTextFontType(1);
                break;
            case R.id.rll_kaiti:
                tvMoren.setTextColor(Color.parseColor("#393934"));
                tvKaiti.setTextColor(Color.parseColor("#FF9E3C"));
                ivMoren.setVisibility(View.GONE);
                ivKaiti.setVisibility(View.VISIBLE);
                tvMoren2.setTextColor(Color.parseColor("#676356"));
                tvKaiti2.setTextColor(Color.parseColor("#FF9E3C"));

                //改变字体
                helper.saveTvpace("楷体");
                changeTextFontType(2);
                break;

            // Font size steps down through 26, 30, 36, 42, 48, stored as a string. At 26 nothing
            // changes and the down button stays detached, so it is disabled at the floor.
            case R.id.rl_down:
                // A stored size outside the five steps matches no branch, and only the font is
                // reapplied.
                if (helper.getTvsize().equals("26")) {
                    rlAdd.setOnClickListener(this);
                    rlDown.setOnClickListener(null);
                } else if (helper.getTvsize().equals("30")) {
                    rll26.setVisibility(View.VISIBLE);
                    rll30.setVisibility(View.GONE);
                    rll36.setVisibility(View.GONE);
                    rll42.setVisibility(View.GONE);
                    rll48.setVisibility(View.GONE);
                    helper.saveTvsize("26");
                    rlAdd.setOnClickListener(this);
                    rlDown.setOnClickListener(this);
                    // The grey #8E8B80 on the down label marks it inactive at the smallest size.
                    tvAdd.setTextColor(Color.parseColor("#676356"));
                    tvDown.setTextColor(Color.parseColor("#8E8B80"));

                } else if (helper.getTvsize().equals("36")) {
                    rll26.setVisibility(View.GONE);
                    rll30.setVisibility(View.VISIBLE);
                    rll36.setVisibility(View.GONE);
                    rll42.setVisibility(View.GONE);
                    rll48.setVisibility(View.GONE);
                    helper.saveTvsize("30");
                    rlAdd.setOnClickListener(this);
                    rlDown.setOnClickListener(this);
                    tvAdd.setTextColor(Color.parseColor("#676356"));
                    tvDown.setTextColor(Color.parseColor("#676356"));

                } else if (helper.getTvsize().equals("42")) {
                    rll26.setVisibility(View.GONE);
                    rll30.setVisibility(View.GONE);
                    rll36.setVisibility(View.VISIBLE);
                    rll42.setVisibility(View.GONE);
                    rll48.setVisibility(View.GONE);
                    helper.saveTvsize("36");
                    rlAdd.setOnClickListener(this);
                    rlDown.setOnClickListener(this);
                    tvAdd.setTextColor(Color.parseColor("#676356"));
                    tvDown.setTextColor(Color.parseColor("#676356"));

                } else if (helper.getTvsize().equals("48")) {
                    rll26.setVisibility(View.GONE);
                    rll30.setVisibility(View.GONE);
                    rll36.setVisibility(View.GONE);
                    rll42.setVisibility(View.VISIBLE);
                    rll48.setVisibility(View.GONE);
                    helper.saveTvsize("42");
                    rlAdd.setOnClickListener(this);
                    rlDown.setOnClickListener(this);
                    tvAdd.setTextColor(Color.parseColor("#676356"));
                    tvDown.setTextColor(Color.parseColor("#676356"));
                }
                // Applied after saving so the view uses the new stored size; getFontSize is
                // assumed to reflect saveTvsize.
                changeTextFontSize(helper.getFontSize());
                break;
            case R.id.rl_add:
                //添加字体大小
                if (helper.getTvsize().equals("26")) {
                    rlDown.setOnClickListener(this);
                    rlAdd.setOnClickListener(this);

                    rll26.setVisibility(View.GONE);
                    rll30.setVisibility(View.VISIBLE);
                    rll36.setVisibility(View.GONE);
                    rll42.setVisibility(View.GONE);
                    rll48.setVisibility(View.GONE);
                    helper.saveTvsize("30");
                    tvDown.setTextColor(Color.parseColor("#676356"));
                    tvAdd.setTextColor(Color.parseColor("#676356"));

                } else if (helper.getTvsize().equals("30")) {
                    rlDown.setOnClickListener(this);
                    rlAdd.setOnClickListener(this);

                    rll26.setVisibility(View.GONE);
                    rll30.setVisibility(View.GONE);
                    rll36.setVisibility(View.VISIBLE);
                    rll42.setVisibility(View.GONE);
                    rll48.setVisibility(View.GONE);
                    helper.saveTvsize("36");
                    tvDown.setTextColor(Color.parseColor("#676356"));
                    tvAdd.setTextColor(Color.parseColor("#676356"));

                } else if (helper.getTvsize().equals("36")) {
                    rlDown.setOnClickListener(this);
                    rlAdd.setOnClickListener(this);

                    rll26.setVisibility(View.GONE);
                    rll30.setVisibility(View.GONE);
                    rll36.setVisibility(View.GONE);
                    rll42.setVisibility(View.VISIBLE);
                    rll48.setVisibility(View.GONE);
                    helper.saveTvsize("42");

                    tvDown.setTextColor(Color.parseColor("#676356"));
                    tvAdd.setTextColor(Color.parseColor("#676356"));
                } else if (helper.getTvsize().equals("42")) {
                    rll26.setVisibility(View.GONE);
                    rll30.setVisibility(View.GONE);
                    rll36.setVisibility(View.GONE);
                    rll42.setVisibility(View.GONE);
                    rll48.setVisibility(View.VISIBLE);
                    helper.saveTvsize("48");

                    rlDown.setOnClickListener(this);
                    rlAdd.setOnClickListener(null);
                    tvDown.setTextColor(Color.parseColor("#676356"));
                    tvAdd.setTextColor(Color.parseColor("#8E8B80"));
                }
                changeTextFontSize(helper.getFontSize());
                break;
            // A direct size pick does not reattach or grey the add/down buttons, so their state
            // can lag until the next step click.
            case R.id.rl_26:
                rll26.setVisibility(View.VISIBLE);
                rll30.setVisibility(View.GONE);
                rll36.setVisibility(View.GONE);
                rll42.setVisibility(View.GONE);
                rll48.setVisibility(View.GONE);
                changeTextFontSize(26);
                helper.saveTvsize("26");
                break;
            case R.id.rl_30:
                rll26.setVisibility(View.GONE);
                rll30.setVisibility(View.VISIBLE);
                rll36.setVisibility(View.GONE);
                rll42.setVisibility(View.GONE);
                rll48.setVisibility(View.GONE);
                changeTextFontSize(30);

                helper.saveTvsize("30");
                break;
            case R.id.rl_36:
                rll26.setVisibility(View.GONE);
                rll30.setVisibility(View.GONE);
                rll36.setVisibility(View.VISIBLE);
                rll42.setVisibility(View.GONE);
                rll48.setVisibility(View.GONE);
                changeTextFontSize(36);
                helper.saveTvsize("36");
                break;
            case R.id.rl_42:
                rll26.setVisibility(View.GONE);
                rll30.setVisibility(View.GONE);
                rll36.setVisibility(View.GONE);
                rll42.setVisibility(View.VISIBLE);
                rll48.setVisibility(View.GONE);
                changeTextFontSize(42);

                helper.saveTvsize("42");
                break;
            case R.id.rl_48:
                rll26.setVisibility(View.GONE);
                rll30.setVisibility(View.GONE);
                rll36.setVisibility(View.GONE);
                rll42.setVisibility(View.GONE);
                rll48.setVisibility(View.VISIBLE);
                changeTextFontSize(48);
                helper.saveTvsize("48");
                break;
            case R.id.ll_last_cedu:
                Intent intent = new Intent(ReadMessageActivity.this, EvaluationresultsWebview.class);
                // authCode1 and evaluationId are put into the query string as is; if they are
                // unset the literal "null" is sent.
                intent.putExtra("url", "pages/find/story/review?id=" + dataId + "&authCode=" + authCode1 + "&type="+dataType+"&reviewId="+evaluationId+"&isFromApp=1&showBtn=true");
                startActivity(intent);
                break;
            case R.id.rl_commit:
                //提交录音
                eStopAndCheckRectieMode();
                // The file name comes from audioPath, so audioPath must be set before submitting
                // or the path ends in "null.wav".
                String wavPath = getFilesDir(context).getAbsolutePath() + "/" + audioPath + ".wav";
                // Recordings shorter than 3000 ms are rejected; wavDuration is expected to be in
                // milliseconds and set when recording stops, so the stop call above must run
                // first.
                if (wavDuration < 3000) {
                    ToastUtil.showToast(context, "您录制的时间过短,请重新录入！");
                } else {
                    showUploadAudioDiging();
                    getQNtoken(wavPath, dataType);
                }
                break;
            case R.id.rl_chonglu:
                startRerecording();
                break;
            case R.id.rl_read_over:
                readOverAction();
                break;
            case R.id.rl_audio_bt:
                // The label text is the state: "音频录制中" means recording, " " or "点击按钮试听" means a
                // take exists to play back, and "点击开始录制" means idle. Changing these strings
                // elsewhere breaks this switch.
                if (tvAudio.getText().toString().equals("音频录制中")) {
                    stopRecord();

                } else if (tvAudio.getText().toString().equals(" ") ||
                        tvAudio.getText().toString().equals("点击按钮试听")) {
                    listenTestRecord();

                } else if (tvAudio.getText().toString().equals("点击开始录制")) {
                    // Text audio is stopped before recording starts so it is not picked up in the
                    // take.
                    stopAudioPlayOfWords();
                    startRecord();

                }
                break;
            case R.id.rl_top:
                onNxtOrPrePageOfWords(false);
                break;
            case R.id.rl_bottom:
                onNxtOrPrePageOfWords(true);
                break;
            case R.id.rl_start_recite:
                startRectie();
                break;
            case R.id.rl_up_video:
                myCurrent(helper.getToken());
                break;
            case R.id.rl_leaderboard:
                showRankingList();
                break;
            case R.id.rl_start:
                //播放声音或者歌曲
                if (isTest) {
                    ToastUtil.showToast(this, "AI测读期间禁止使用");
                } else {
                    boolean b = isStart;

                    // intenttype must be non-null here, or equals throws; for pages opened from a
                    // task, each start tap also reports the task.
                    if (intenttype.equals("task")) {
                        //任务进来的页面，点击开始之后就发一个接口
                        taskType(helper.getToken(), taskType);

                    }


                    if (dataType.equals("song")) {
                        mLrcView.setVisibility(View.VISIBLE);
                        // b holds isStart from before this tap, so one tap either starts the lyric
                        // playback or pauses it, never both.
                        if (b == false) {
                            beginLrcPlay(Constants.QI_NIU + voiceUrl);
                            isStart = true;
                        } else {
                            if (mediaPlayer != null) {
                                mediaPlayer.pause();  // 暂停

                                isStart = false;

                                GlideUtil.display(this, R.mipmap.iv_speaker, ivSpeaker);
                            }
                        }

                    } else {
                        mLrcView.setVisibility(View.GONE);
                        // Only a non-empty voiceUrl counts as a ready-made recording; otherwise
                        // the text falls back to the ttsList clips or to voiceUrl as given.
                        boolean isNewVoice = voiceUrl != null && !voiceUrl.isEmpty() && !voiceUrl.equals("");
                        if (!isNewVoice) {
                            if (ttsList != null && ttsList.size() != 0) {
                                playIndex = 0;
                                // With a player already present this tap only stops and releases
                                // it, so playback toggles off; a second tap is needed to start the
                                // list again from clip 0.
                                if (mediaPlayer != null) {
                                    mediaPlayer.stop();
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                } else {
                                    music(ttsList);
                                }
                            } else {
                                music(voiceUrl);
                            }
                        } else {
                            if (mediaPlayer != null) {
                                if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.pause();
                                    ivSpeaker.setImageResource(R.mipmap.iv_speaker);
                                } else {
                                    mediaPlayer.start();
                                    GlideUtil.display(this, R.mipmap.laba, ivSpeaker);
                                }
                                // The listener is reattached on every tap so the speaker icon goes
                                // back to idle when the clip ends, whether playback was just
                                // started or paused.
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        ivSpeaker.setImageResource(R.mipmap.iv_speaker);
                                    }
                                });
                            } else {
                                // urlNull is read here but not set in this file; when true,
                                // voiceUrl is played as given instead of being prefixed with
                                // Constants.QI_NIU.
                                if (urlNull == true) {
                                    if (ttsList != null && ttsList.size() != 0) {
                                        playIndex = 0;
                                        if (mediaPlayer != null) {
                                            mediaPlayer.stop();
                                            mediaPlayer.release();
                                            mediaPlayer = null;
                                        } else {
                                            music(ttsList);
                                        }
                                    } else {
                                        music(voiceUrl);
                                    }
                                } else {
                                    music(Constants.QI_NIU + voiceUrl);
                                }
                            }
                        }
                    }
                }
                break;

            case R.id.rl_jiucuo:
                Intent intent2 = new Intent(ReadMessageActivity.this, PublicWebview.class);
                intent2.putExtra("url", "pages/my/feedback?type=correction&orderEntry=LEARN_WORD&readDataType=" + dataType + "&readDataId=" + dataId);
                intent2.putExtra("type", "other");
                startActivity(intent2);
                break;
            case R.id.rll_zhuanti:
                Intent intent3 = new Intent(ReadMessageActivity.this, TopicWebview.class);
                intent3.putExtra("url", "pages/find/project/detail?type=read&id=" + zhuantiID + "&isFromApp=1&showBtn=true");
                intent3.putExtra("name", zhuanName);
                startActivity(intent3);
                break;
            default:
                break;
        }
    }

    private String qiniuKey;
    int playIndex = 0;
    boolean isPlaying = false;
    private boolean urlNull;
    private ArrayList<String> ttsList;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. Request 1 is the video pick; the chosen Uri is turned into a
        // file path for the upload, and the Uri is kept to read the video length.
        if (requestCode == 1 && resultCode == -1) {
            Uri result = data.getData();
            String pathStr = GetPathFromUri4kitkat.getPath(this, result);
            TSLog.i("onActivityResult", "{onActivityResult}pathStr=" + pathStr);
            getQNtoken2(pathStr, "video", result);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fetches an upload token of the given type, uploads the file to Qiniu, then registers the
     * stored key with the server. The progress dialog opens in onCompleted, after onNext has
     * already started the upload.
     */
    private void getQNtoken2(final String videoPath, final String type, final Uri result) {
        HttpHelp.getInstance().create(RemoApi.class).getQNToken(type)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    @Override
                    public void onCompleted() {
                        showCentreDialog2(context);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ResponseBody responseObj) {
                        try {
                            // ResponseBody.string() can be read only once and throws IOException
                            // on a read failure.
                            String responseStr = responseObj.string();
                            try {
                                JSONObject jsonObj = new JSONObject(responseStr);
                                JSONObject jmo = jsonObj.getJSONObject("data");
                                String mUploadToken = jmo.getString("token");
                                UpCompletionHandler qiniuHandler = new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, ResponseInfo info, JSONObject response) {
                                        // The dialog is dismissed only on success; on failure it
                                        // stays open behind the toast.
                                        if (info.isOK()) {
                                            try {
                                                dialog.dismiss();
                                                // The key comes from the Qiniu response body; the
                                                // key passed to this callback is not used for
                                                // registration.
                                                qiniuKey = response.getString("key");
                                                userVideo2(helper.getToken(), "STORY", dataType, dataId, qiniuKey, getVideoTime(context, result));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            ToastUtil.showToast(context, "上传失败");
                                        }
                                        TSLog.i("qiniu", key + ",\r\n " + info + ",\r\n " + response);
                                    }

                                };
                                UploadOptions options = new UploadOptions(null, null, false,
                                        new UpProgressHandler() {
                                            @Override
                                            public void progress(String key, double percent) {
                                                // percent runs 0.0–1.0, scaled to the bar's 0–100;
                                                // e.g. 0.374 becomes 37.
                                                videoProgressBar.setProgress(new Double(percent * 100).intValue());
                                                TSLog.i("qiniu", key + ": " + percent);
                                            }
                                        }, null);

                                // A null key lets the storage service name the object; the real
                                // key is read from the response on completion.
                                App.uploadManager.put(videoPath, null, mUploadToken, qiniuHandler, options);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

}
