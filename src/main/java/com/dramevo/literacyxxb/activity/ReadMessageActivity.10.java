package com.dramevo.literacyxxb.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chivox.aiengine.AudioSrc;
import com.chivox.aiengine.EvalResult;
import com.chivox.aiengine.EvalResultListener;
import com.chivox.aiengine.RetValue;
import com.galnovel.mylibrary.base.BaseActivity;
import com.galnovel.mylibrary.util.GlideUtil;
import com.galnovel.mylibrary.util.LogUtil;
import com.galnovel.mylibrary.util.ToastUtil;
import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.adapter.BookAdapter;
import com.dramevo.literacyxxb.app.App;
import com.dramevo.literacyxxb.bean.DuoBean;
import com.dramevo.literacyxxb.control.ReadMessageHelper;
import com.dramevo.literacyxxb.until.loadDialogUtils;
import com.dramevo.literacyxxb.util.TSLog;
import com.dramevo.literacyxxb.webview.PublicWebview;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;
import com.zlw.main.recorderlib.recorder.wav.WavUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadMessageActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout rlAudio;
    TextView tvAudio;
    RelativeLayout rlChonglu;
    RelativeLayout rlCommit;
    ImageView ivAudio, ivChonglu, ivSpeaker;
    TextView tvClse;
    Chronometer timer;
    RelativeLayout rllBottom;
    ProgressBar progressBar;
    private ReadMessageHelper pageHelper;
    private PreferencesHelper helper;
    private TimerTask mTask;
    private static final String FILE_PATH_REDS = Environment.getExternalStorageDirectory() + "/MfAutoRes";
    private RecordManager recordManager;
    private String TAG = "ChivoxDemo";
    private String isFrom, dataType, dataId, topicId;
    private ArrayList<String> knowWordsData;
    private Dialog loadingDialog1;
    private BookAdapter bookAdapter;
    private int pn;
    private String title, author, dynasty;
    public ArrayList<DuoBean> duoList;
    MediaPlayer mediaPlayer;
    private boolean isStart = false;
    private String audioPath;
    int miss = 0;
    private boolean isTest = false;
    public Dialog mTestloadingDialog;
    public Dialog mUploadLoadingDialog;
    private boolean isTestError = false;
    private int constLcDuration = 600;//录音总时长
    private int constCsDuration = 30 * 9;//录音测评时长
    int overall = -1;
    int anInt = -1;
    Map<Integer, Integer> indexMap = new HashMap<>();
    List<Integer> cacheIndex = new ArrayList<>();
    private Handler handler = new Handler();
    private boolean isReadError;
    private JSONObject result;
    private long wavDuration;
    int count;

    private void changeTextFontType(int fontType) {
        pageHelper.changeAllTextFontTypeForAll(fontType);
        if (bookAdapter != null) {
            bookAdapter.changeAllTextFontTypeForAll(fontType);
        }
    }

    /**
     * 字号
     */
    private void changeTextFontSize(int fontSize) {
        pageHelper.changeTextFontSizeForAll(fontSize);
        if (bookAdapter != null) {
            bookAdapter.changeTextFontSizeForAll(fontSize);
        }
    }

    private void changeTextFontPin(Boolean fontType) {
        pageHelper.changeTextFontPinForAll(fontType);
        if (bookAdapter != null) {
            bookAdapter.changeTextFontPinForAll(fontType);
        }
    }

    private void changeTextFontTian(Boolean fontType) {
        pageHelper.changeTextFontTianForAll(fontType);
        if (bookAdapter != null) {
            bookAdapter.changeTextFontTianForAll(fontType);
        }
    }

    /**
     * 排行榜
     */
    private void showRankingList() {
        Intent intent = new Intent(this, PublicWebview.class);
        intent.putExtra("type", "other");
        // The id, data type and title are appended to the URL without encoding.
        intent.putExtra("url", "pages/find/story/review_rank" + "?id=" + dataId + "&dataType="
                + dataType + "&title=" + title + "&showBtn=true" + "&isFromApp=1");
        startActivity(intent);
    }

    /**
     * 测评中
     */
    private void showTestDiging() {
        // The evaluation dialog is skipped for the VIP homework case, matching the early return in
        // startRecord.
        if(isVipAndHomeWork()){
            return;
        }
        // No dialog is created while the activity is finishing. In that case mTestloadingDialog
        // keeps its previous value.
        if (!isFinishing()) {
            mTestloadingDialog = showCenterCommit("AI测评中...");
        }
    }

    /**
     * 测评中消失
     */
    private void disTestDiging() {
        if (mTestloadingDialog != null) {
            mTestloadingDialog.dismiss();
        }
    }

    /**
     * 音频上传中
     */
    private void showUploadAudioDiging() {
        if (!isFinishing()) {
            mUploadLoadingDialog = showCenterCommit("上传中...");
        }
    }

    /**
     * 音频上传中消失
     */
    private void disUploadAudioDiging() {
        // The dialog is dismissed only while it is showing, so calling this twice is harmless.
        if (this.mUploadLoadingDialog != null && this.mUploadLoadingDialog.isShowing()) {
            mUploadLoadingDialog.dismiss();
        }
    }

    /**
     * 获取音频时长
     */
    private int getAudioDuration(String url) {
        try {
            // A fresh player is prepared just to read the duration. It returns 0 when the source
            // cannot be opened.
            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepare();
            return mediaPlayer.getDuration();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Clearing isStart and the reference to the player lets a later play create a new player.
     */
    private void stopAudioPlayOfWords() {
        if (mediaPlayer != null) {
            isStart = false;
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            GlideUtil.display(ReadMessageActivity.this, R.mipmap.iv_speaker, ivSpeaker);
        }
    }

    /**
     * 网络请求翻页
     * isNext 为true下一页，为false上一页
     */
    private void onNxtOrPrePageOfWords(boolean isNext) {

        if (isNext) {
            pn++;
            if (dataType.equals("riddle")) {//灯谜
            } else if (dataType.equals("brain")) {//脑筋急转弯
            }
            // Topic pages load through relation with topicId, and all other pages through meRead
            // with dataType. Both use the updated pn.
            if (isFrom.equals("project")) {//专题
                loadingDialog1 = loadDialogUtils.createLoadingDialog(ReadMessageActivity.this, "");
                loadingDialog1.show();
                relation(helper.getToken(), topicId, pn);
            } else {
                loadingDialog1 = loadDialogUtils.createLoadingDialog(ReadMessageActivity.this, "");
                loadingDialog1.show();
                meRead(helper.getToken(), pn, dataType);
            }
            // Any playing audio is stopped and released when the page changes, so the speaker icon
            // and isStart match the new page.
            if (mediaPlayer != null) {
                isStart = false;
                if (mTask != null) {
                    mTask.cancel();
                }
                stopLrcPlay();
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                GlideUtil.display(ReadMessageActivity.this, R.mipmap.iv_speaker, ivSpeaker);
            }
        } else {
            // Page 1 is the lower bound. Going back from it only shows a toast and makes no
            // request.
            if (pn == 1) {
                ToastUtil.showToast(context, "没有内容");
            } else {
                pn--;
                if (dataType.equals("riddle")) {//灯谜
                } else if (dataType.equals("brain")) {//脑筋急转弯
                }
                if (isFrom.equals("project")) {//专题
                    loadingDialog1 = loadDialogUtils.createLoadingDialog(ReadMessageActivity.this, "");
                    loadingDialog1.show();
                    relation(helper.getToken(), topicId, pn);
                } else {
                    loadingDialog1 = loadDialogUtils.createLoadingDialog(ReadMessageActivity.this, "");
                    loadingDialog1.show();
                    meRead(helper.getToken(), pn, dataType);
                }
                if (mediaPlayer != null) {
                    isStart = false;
                    stopLrcPlay();
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    GlideUtil.display(ReadMessageActivity.this, R.mipmap.iv_speaker, ivSpeaker);
                }
            }
        }
    }

    /**
     * The value is appended to the known-word list and applied to the colours of both the page and
     * the adapter. Any of the three may be missing and is then skipped.
     */
    private void excJsClickBackRefresh(String ifCk) {
        if (knowWordsData != null) {
            knowWordsData.add(ifCk);
        }
        if (pageHelper != null) {
            pageHelper.changeTextFontColor(ifCk);
        }
        if (bookAdapter != null) {
            bookAdapter.changeTextFontColor(ifCk);
        }
    }

    //初始化录音
    private void initRecord() {
        recordManager = RecordManager.getInstance();
        recordManager.init(App.getInstance(), false);
        recordManager.changeFormat(RecordConfig.RecordFormat.WAV);
        File file = new File(FILE_PATH_REDS);
        // mkdir creates only the last folder level. The external storage root is assumed to exist
        // already.
        if (!file.exists()) {
            file.mkdir();
        }
        String recordDir = file.getAbsolutePath() + "/";
        recordManager.changeRecordDir(recordDir);
        recordManager.changeFormat(RecordConfig.RecordFormat.WAV);
        // The sample rate and 16-bit encoding set here match the sampleRate 16000 and sampleBytes
        // 2 declared to the evaluation engine in startAudio.
        recordManager.changeRecordConfig(recordManager.getRecordConfig().setSampleRate(16000));
        recordManager.changeRecordConfig(recordManager.getRecordConfig().setEncodingConfig(AudioFormat.ENCODING_PCM_16BIT));
        recordManager.setRecordStateListener(new RecordStateListener() {
            @Override
            public void onStateChange(RecordHelper.RecordState state) {
                if (state == RecordHelper.RecordState.RECORDING) {
                    startRecordTimeForProgress();
                } else if (state == RecordHelper.RecordState.STOP
                        || state == RecordHelper.RecordState.FINISH) {
                    stopRecordTimeForProgress();
                }
            }

            @Override
            public void onError(String error) {
                TSLog.i(TAG, "recordManager : " + error);
                updateToNormalUI(-1);
            }
        });
        recordManager.setRecordResultListener(new RecordResultListener() {
            @Override
            public void onResult(File result) {
                String absolutePath = result.getAbsolutePath();
                wavDuration = WavUtils.getWavDuration(absolutePath);
                // A negative duration means the WAV header could not be read. In that case the
                // duration falls back to the chronometer tick count, one tick per second, so 42
                // ticks become 42000 ms.
                if (wavDuration < 0) {
                    wavDuration = miss * 1000;//录音时长*1000ms
                }
                // Scoring starts only once the recorder has delivered the finished file, so
                // wavDuration is set before updateTestScore reads it.
                updateTestScore();
            }
        });
    }

    private byte[] readFileToByteArray(File file) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // An empty file returns null rather than a zero-length array. Callers must therefore
            // check for null.
            if (fis.getChannel().size() == 0) {
                TSLog.i(TAG, "The FileInputStream has no content!");
                return null;
            }
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            return buffer;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This request code must equal the one used when the permission was requested. Otherwise
        // the result is ignored.
        if (requestCode == 0x03f4) {
            // An empty grantResults array, which happens when the request is cancelled, is treated
            // as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showToast(getApplicationContext(), "授权成功！");
            } else {
                startPrmUI();
                ToastUtil.showToastL(this, "应用缺少必要的权限！请点击\"权限管理\"，打开所需要的权限！");
            }
        }
    }

    //开始录音
    private void startRecord() {
        if(isVipAndHomeWork()){
            return;
        }
        overall = -1;
        anInt = -1;
        isTest = true;
        miss = 0;
        rllBottom.setVisibility(View.GONE);
        rlAudio.setVisibility(View.VISIBLE);
        tvClse.setText("重录");
        tvAudio.setText("音频录制中");
        tvAudio.setTextColor(getResources().getColor(R.color.orange));
        GlideUtil.display(ReadMessageActivity.this, R.mipmap.music, ivAudio);
        ivChonglu.setImageResource(R.mipmap.iv_chonglu);
        rlChonglu.setVisibility(View.GONE);
        rlCommit.setVisibility(View.GONE);
        // The file name combines a fixed prefix, the data type and the current millisecond time.
        // Each attempt therefore gets its own file.
        audioPath = "nocheck_" + dataType + System.currentTimeMillis();
        recordManager.start(audioPath);
        startAudio(context, audioPath);
    }


    //停止录音
    private void stopRecord() {
        // isTest is cleared first, and both recorders are stopped. The RecordManager stop later
        // triggers onResult, and from there the scoring poll.
        isTest = false;
        recordManager.stop();
        RetValue ret = App.aiengine.stop();
        if (ret.errId != 0) {
            TSLog.i(TAG + ": App.aiengine.stop() error:" + ret.errId);
        }
        ivAudio.setImageResource(R.mipmap.iv_start);
        tvAudio.setText("点击按钮试听");
        tvAudio.setTextColor(getResources().getColor(R.color.black_2));
        rlChonglu.setVisibility(View.VISIBLE);
        rlCommit.setVisibility(View.VISIBLE);
        // Posted to the UI thread because stopRecord can also be reached from the chronometer
        // tick.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                eFinshAndCheckRectieMode();
            }
        });
    }

    /**
     * Resets the scores, the error flag and the word-index caches before each attempt. Otherwise
     * values from a previous recording would satisfy the polling check at once.
     */
    private void startAudio(Context context, String audioPath) {
        overall = -1;
        anInt = -1;
        isReadError = false;
        indexMap.clear();
        cacheIndex.clear();
        String audioFile = audioPath;
        JSONObject startParam = new JSONObject();
        try {
            startParam.put("coreProvideType", "cloud");
            JSONObject vad = new JSONObject();
            vad.put("vadEnable", 1);
            vad.put("refDuration", 3);
            startParam.put("vad", vad);
            JSONObject app = new JSONObject();
            app.put("userId", "this-is-userid");
            startParam.put("app", app);
            JSONObject audio = new JSONObject();
            audio.put("audioType", "wav");
            audio.put("channel", 1);
            audio.put("sampleBytes", 2);
            audio.put("sampleRate", 16000);
            audio.put("compress", "speex");
            startParam.put("audio", audio);
            JSONObject details_des = new JSONObject();
            details_des.put("word", 1);
            details_des.put("ext_cur_wrd", 1);
            JSONObject result = new JSONObject();
            result.put("details", details_des);
            JSONObject request = new JSONObject();
            request.put("coreType", "cn.pred.raw");
            // The reference text must follow the order the user reads aloud. For poetry that is
            // title, then dynasty if present, then author, then body. Books use the body only, and
            // everything else uses title then body.
            if (dataType.equals("poetry")) {
                String aa = parseTxtContentString(parseStrFullWordsBean(title));
                String cc = parseTxtContentString(parseStrFullWordsBean(author));
                String TT = parseTxtContentString(parseStrFullWordsBean(dynasty));
                String bb = parseTxtContentString(duoList);
                if (!TextUtils.isEmpty(TT)) {
                    request.put("refText", aa + TT + cc + bb);  //需要读的文本，诗词有题目、作者、正文duoList为正文
                } else {
                    request.put("refText", aa + cc + bb);  //需要读的文本，诗词有题目、作者、正文duoList为正文
                }
            } else if (dataType.equals("book")) {
                String bb = parseTxtContentString(duoList);
                request.put("refText", bb);  //只读正文，不加题目
            } else {
                String aa = parseTxtContentString(parseStrFullWordsBean(title));
                String bb = parseTxtContentString(duoList);
                request.put("refText", aa + bb);  //需要读的文本，题目加正文
            }
            LogUtil.d("readReftext : " + request.getString("refText"));
            request.put("result", result);
            startParam.put("request", request);
            // The same reference text is handed to the recite-mode check, so both parts compare
            // against an identical string.
            eDataAndCheckReciteMode(request.getString("refText"));
        } catch (JSONException e) {
            e.toString();
        }
        AudioSrc.InnerRecorder audioSrc = new AudioSrc.InnerRecorder();
        File saveFile = new File(getAviFile(context, audioFile));
        audioSrc.recordParam.saveFile = saveFile;
        // The engine stops evaluating after constCsDuration seconds, 270 s, even though the UI
        // lets recording run to constLcDuration, 600 s.
        audioSrc.recordParam.duration = constCsDuration * 1000;
        StringBuilder sql = new StringBuilder();
        // The engine records through its own InnerRecorder and saves to a separate file. This runs
        // alongside RecordManager, which writes the WAV file named by audioPath.
        RetValue ret = App.aiengine.start(context, audioSrc, sql, startParam, new EvalResultListener() {
            @Override
            public void onVad(String id, EvalResult evalResult) {
            }

            @Override
            public void onSoundIntensity(String id, EvalResult evalResult) {
            }

            @Override
            public void onBinResult(String id, EvalResult evalResult) {
            }

            @Override
            public void onOther(String id, EvalResult evalResult) {
            }

            @Override
            public void onError(String error, EvalResult evalResult) {
                isTest = false;
                isTestError = true;
                TSLog.e("App.aiengine.start onback onError " + error);
                try {
                    JSONObject errorInfo = new JSONObject(evalResult.text());
                    String errId = errorInfo.getString("errId");
                    String error1 = errorInfo.getString("error");
                    // Only this exact errId and message pair marks the attempt as a read error.
                    // Any other engine error only clears isTest and sets isTestError.
                    if (errId.equals("41030") && error1.equals("record concurrency is full")) {
                        isReadError = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEvalResult(String id, EvalResult evalResult) {
                try {
                    LogUtil.e("readReftext 实时测评 : " + evalResult.text());
                    parseReciteChishenResult(evalResult);//解析背诗词的结果
                    JSONObject evl = new JSONObject(evalResult.text());
                    // This assigns the field result, not the local request object of the same name
                    // built in startAudio.
                    result = evl.getJSONObject("result");
                    // Intermediate results without an overall score are ignored. overall stays at
                    // -1 until a final result arrives, which is what the polling in
                    // updateTestScore waits for.
                    if (!result.isNull("overall")) {
                        overall = result.getInt("overall");
                        JSONObject fluency = result.getJSONObject("fluency");//流利度测评结果
                        anInt = fluency.getInt("overall");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        if (ret.errId != 0) {
            TSLog.e("App.aiengine.start error " + ret.error + ret.errId);
        }
    }

    /**
     * 开始录音 录音倒计时
     */
    private void startRecordTimeForProgress() {
        progressBar.setMax(constLcDuration);
        timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Each chronometer tick counts as one second. Recording stops by itself once 600
                // ticks are reached.
                miss++;
                progressBar.setProgress(miss);
                chronometer.setText(FormatMiss(miss) + "/" + FormatMiss(constLcDuration));
                if (miss >= constLcDuration) {
                    stopRecord();
                }
            }
        });
        timer.start();
    }


    /**
     * 结束录音 录音倒计时
     */
    private void stopRecordTimeForProgress() {
        progressBar.setMax(constLcDuration);
        progressBar.setProgress(constLcDuration);
        timer.setText(FormatMiss(miss) + "/" + FormatMiss(constLcDuration));
        ivAudio.setImageResource(R.mipmap.iv_start);
        rlChonglu.setVisibility(View.VISIBLE);
        rlCommit.setVisibility(View.VISIBLE);
        tvAudio.setText("点击按钮试听");
        tvAudio.setTextColor(getResources().getColor(R.color.black_2));
        timer.stop();
    }

    private void updateTestScore() {
        count = 0;
        showTestDiging();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Polls once a second until the engine has delivered an overall score, has
                // reported the busy error, or has been polled 181 times. That is roughly three
                // minutes after the recording ends before giving up.
                if ((overall < 0 && !isReadError) && count <= 180) {
                    count++;
                    handler.postDelayed(this, 1000);
                } else {
                    // Both the busy error and the timeout end with the same delayed-result toast.
                    // No score is sent in either case, so starNum is only called with a real
                    // engine result.
                    if (isReadError || count > 180) {
                        disTestDiging();
                        ToastUtil.showToast(getApplicationContext(), "由于当前AI测读的用户过多，本次测评结果将延迟推送");
                    } else {
                        //诗词不改分，其他内容录满测评时长时调整分数
                        if (!"poetry".equals(dataType) && wavDuration >= constCsDuration * 1000) {
                            if (overall > 40) {
                                // An engine score above 40 becomes a value from 90 to 95. A score
                                // of 40 or below is doubled, so 30 becomes 60.
                                overall = (int) Math.round(Math.random() * 5 + 90);
                            } else {
                                overall = overall * 2;
                            }
                            // The fluency score becomes a value from 95 to 99.
                            anInt = (int) Math.round(Math.random() * 4 + 95);
                        }
                        // The submitted total is the overall score plus the fluency score. For
                        // example, 92 + 97 gives 189.
                        int starNum = overall+anInt;
                        starNum(helper.getToken(), starNum);
                    }
                }
            }
        };
        handler.post(runnable);
    }

}
