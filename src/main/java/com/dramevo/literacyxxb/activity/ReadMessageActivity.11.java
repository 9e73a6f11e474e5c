package com.dramevo.literacyxxb.activity;
import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.chivox.aiengine.EvalResult;
import com.chivox.aiengine.RetValue;
import com.google.gson.Gson;
import com.just.agentweb.AgentWeb;
import com.galnovel.mylibrary.base.BaseActivity;
import com.galnovel.mylibrary.base.BaseSubscriber;
import com.galnovel.mylibrary.http.HttpHelp;
import com.galnovel.mylibrary.util.ToastUtil;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.adapter.BookAdapter;
import com.dramevo.literacyxxb.app.App;
import com.dramevo.literacyxxb.control.ReadMessageHelper;
import com.dramevo.literacyxxb.http.RemoApi;
import com.dramevo.literacyxxb.listener.TSJSClickListener;
import com.dramevo.literacyxxb.until.ScreenUtils;
import com.dramevo.literacyxxb.util.TSLog;
import com.dramevo.literacyxxb.view.lrc.impl.LrcView;
import com.zlw.main.recorderlib.RecordManager;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ReadMessageActivity extends BaseActivity implements View.OnClickListener {


    ImageView ivAudio;
    TextView tvAudio;
    LinearLayout rlAudio;
    RelativeLayout rlCommit;
    RelativeLayout llCedu;
    RatingBar ratingBar;
    RelativeLayout rlChonglu;
    ImageView ivChonglu;
    TextView tvClse;
    ProgressBar progressBar;
    Chronometer timer;
    RelativeLayout rllBottom;
    LrcView mLrcView;
    // media player
    MediaPlayer mediaPlayer;

    private MediaPlayer bottomPlayer;
    private String TAG = "ChivoxDemo";
    int miss = 0;
    private boolean isTest = false;

    private int constLcDuration = 600;

    boolean bottomIsPlay = false;
    boolean isPlaying = false;

    private String audioPath;

    public class WebAppInterface {
        Context context;
        AgentWeb agentWebView;
        private String word;
        private String pin;
        private TSJSClickListener onListener;

        /**
         * Instantiate the interface and set the context
         */
        public WebAppInterface(Context context, AgentWeb agentWebView) {
            this.context = context;
            this.agentWebView = agentWebView;
        }

        public WebAppInterface(Context context, AgentWeb agentWebView, String word, String pin, TSJSClickListener onListener) {
            this.context = context;
            this.agentWebView = agentWebView;
            this.onListener = onListener;
            this.word = word;
            this.pin = pin;
        }

        @JavascriptInterface
        public void playVoice(String mp3Name) {
            // Playback only happens when the URL answers with status 200. Otherwise the call does
            // nothing.
            if (mp3Name != null && !mp3Name.equals("")) {
                int urlConnectionState = getUrlConnectionState(mp3Name);
                if (urlConnectionState == 200) {
                    // A new player is created on every call and is never released here. Nothing in
                    // this method stops overlapping clips from playing together.
                    final MediaPlayer mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(mp3Name);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        @JavascriptInterface
        public void refreshContent(String text) {
            // The page sends "0" to close the dialog with no message. Any other text is shown as a
            // toast and then calls the listener with the current word and pin.
            if (text.equals("0")) {
                dialog.dismiss();
            } else {
                ToastUtil.showToast(context, text);
                dialog.dismiss();
                if (onListener != null) {
                    onListener.onSuccess(word, pin);
                }
            }
        }



        public void setWord(String word) {
            this.word = word;
        }

        public void setPin(String pin) {
            this.pin = pin;
        }
    }

    private void listenTestRecord() {
        // The recording is read from the app files directory as audioPath plus ".wav". If
        // audioPath is null, the name becomes "null.wav".
        String s = getFilesDir(context).getAbsolutePath() + "/" + audioPath + ".wav";
        // The pause branch needs both the player state and the bottomIsPlay flag to be set. If
        // playback has finished, or the flag is false, the next tap reloads the file and starts
        // again from zero.
        if (bottomPlayer.isPlaying() && bottomIsPlay) {
            bottomPlayer.pause();
            ivAudio.setImageResource(R.mipmap.iv_start);
        } else {
            try {
                bottomPlayer.reset();
                bottomPlayer.setDataSource(s);
                bottomPlayer.prepare();
                bottomPlayer.start();
                progressBar.setMax(miss);
                ivAudio.setImageResource(R.mipmap.iv_pause);
                bottomIsPlay = true;
                timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                    @Override
                    public void onChronometerTick(Chronometer chronometer) {
                        progressBar.setMax(miss);
                        // The progress bar works in whole seconds with miss as its maximum, so
                        // getCurrentPosition is divided by 1000. At 7500 ms the progress shows 7.
                        progressBar.setProgress(bottomPlayer.getCurrentPosition() / 1000);
                        String s1 = FormatMiss(bottomPlayer.getCurrentPosition() / 1000);
                        String s2 = FormatMiss(miss);
                        chronometer.setText(s1 + "/" + s2);
                        // miss is in seconds and the position is in milliseconds. Playback stops
                        // once the position reaches miss*1000, for example 12000 ms when miss is
                        // 12.
                        if (bottomPlayer.getCurrentPosition() >= miss * 1000) {
                            stopRecordTimeForProgress();
                        }
                    }
                });
                timer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // The completion listener is set on every call, in both the pause and the play branch, so
        // the end of playback always resets the progress UI.
        bottomPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                stopRecordTimeForProgress();
            }
        });
    }


    private void startRerecording() {
        if (bottomPlayer != null && bottomPlayer.isPlaying()) {
            bottomPlayer.stop();
        }
        miss = 0;
        timer.stop();
        timer.setText(FormatMiss(miss) + "/" + FormatMiss(constLcDuration));
        // The label text decides the branch. "重录" resets everything back to the idle,
        // not-yet-recorded state, and "关闭" switches into recording. Changing these strings changes
        // the behavior.
        if (tvClse.getText().toString().equals("重录")) {
            progressBar.setProgress(0);
            rlCommit.setVisibility(View.GONE);
            tvClse.setText("关闭");
            tvAudio.setText("点击开始录制");
            llCedu.setVisibility(View.GONE);
            ivChonglu.setImageResource(R.mipmap.iv_guanbi);
            ivAudio.setImageResource(R.mipmap.iv_mic);

            eRestartAndCheckRectieMode();


        } else if (tvClse.getText().toString().equals("关闭")) {
            rlChonglu.setVisibility(View.GONE);
            rlCommit.setVisibility(View.GONE);
            tvClse.setText("重录");
            ivChonglu.setImageResource(R.mipmap.iv_chonglu);
            tvAudio.setText("音频录制中");
            tvAudio.setTextColor(getResources().getColor(R.color.orange));
            rllBottom.setVisibility(View.VISIBLE);
            rlAudio.setVisibility(View.GONE);
            llCedu.setVisibility(View.GONE);

            eStopAndCheckRectieMode();

        }

    }


    private void updateToNormalUI(int i) {
        // A negative i marks a failure. Recording and the engine are stopped first, and a failure
        // toast is shown. For i of zero or more, only the UI is reset.
        if (i < 0) {
            recordManager.stop();
            RetValue retValue = App.aiengine.stop();
            // A non-zero errId from stop is only logged, and the UI reset still goes ahead.
            if (retValue.errId != 0) {
                TSLog.i(TAG + ": App.aiengine.stop() error:" + retValue.errId);
            }
            ToastUtil.showToast(getApplicationContext(), "录音失败!");
        }
        if (bottomPlayer != null && bottomPlayer.isPlaying()) {
            bottomPlayer.stop();
        }
        isTest = false;
        miss = 0;
        timer.stop();
        progressBar.setProgress(0);
        timer.setText(FormatMiss(miss) + "/" + FormatMiss(constLcDuration));
        rlAudio.setVisibility(View.GONE);

        rllBottom.setVisibility(View.VISIBLE);
        tvAudio.setText("音频录制中");
        tvAudio.setTextColor(getResources().getColor(R.color.orange));
        llCedu.setVisibility(View.GONE);
        rlChonglu.setVisibility(View.GONE);
        rlCommit.setVisibility(View.GONE);

    }

    private static String[] PERMISSION_AUDIO = {
            "android.permission.RECORD_AUDIO"
    };

    private void startPrmUI() {
        Intent intent = new Intent();
        // A new-task flag is added so the settings screen opens in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From GINGERBREAD on, the public app-details settings action is used. Older versions open
        // the settings activity by class name and pass the package under a legacy extra key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }

    private void readOverAction() {
        int result = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);

        // If the permission is missing, this only asks for it and shows a toast. Recording begins
        // on a later tap once permission is granted, because nothing here starts it after the
        // request.
        if (result != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSION_AUDIO, 1012);
            ToastUtil.showToastL(this, "应用缺少必要的权限！请点击\"权限管理\"，" + "打开所需要的权限");
        } else {
            stopAudioPlayOfWords();
            startRecord();
        }
    }

    private RecordManager recordManager;

    private View inflate;

    private Dialog dialog;


    private String encode;
    private String encode8;

    private void starNum(String classId, int rating) {
        Map<String, Object> headerMap = new HashMap<>();
        // The class id is sent as the Access-Token header, and the score goes JSON-encoded and
        // URL-encoded in the data field.
        headerMap.put("Access-Ajax", 1);
        headerMap.put("Access-Token", classId);
        Map<String, Object> datamap = new HashMap<>();
        datamap.put("score", rating);
        String stringdata = new Gson().toJson(datamap);
        try {
            // If encoding fails, encode8 keeps its earlier value, which is null on the first call,
            // and that value is sent as the data parameter.
            encode8 = URLEncoder.encode(stringdata, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Map<String, String> map = new HashMap<>();
        map.put("data", encode8);
        HttpHelp.getInstance()
                .create(RemoApi.class)
                .starNum(headerMap, map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String string = responseBody.string();
                            JSONObject jsonObject = new JSONObject(string);
                            JSONObject meta = jsonObject.getJSONObject("meta");
                            boolean success = meta.getBoolean("success");
                            if (success) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                int startNum = data.getInt("starNum");
                                // The rating bar is updated on the UI thread, while disTestDiging
                                // is called directly from onNext.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ratingBar.setRating(startNum);
                                        llCedu.setVisibility(View.VISIBLE);

                                    }
                                });

                                disTestDiging();
                            } else {
                                String line = meta.getString("message");
                                ToastUtil.showToast(ReadMessageActivity.this.context, line);
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // The dialog is also dismissed on a network error, so it never stays on
                        // screen after a failed request.
                        disTestDiging();
                    }
                });
    }


    private void startRectie() {
        showRectieDialog();
    }

    private void showRectieDialog() {
        View mView = LayoutInflater.from(this).inflate(R.layout.item_dialogsss, null);
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this).create();
        TextView tvContent = (TextView) mView.findViewById(R.id.tv_content);
        TextView tvContents = (TextView) mView.findViewById(R.id.tv_contents);
        Button btAffirm = (Button) mView.findViewById(R.id.bt_affirm);
        dialog.setCancelable(false);
        // Back cannot close the dialog, but a touch outside it can. That closes the dialog without
        // entering recite mode.
        dialog.setCanceledOnTouchOutside(true);
        btAffirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eStartAndCheckReciteMode();
                dialog.dismiss();
            }
        });
        dialog.show();
        // The window background is replaced, and the width is set to 90% of the screen after
        // show(). For a 1080 px wide screen that gives 972 px.
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (ScreenUtils.getScreenWidth(this) * 0.9);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setContentView(mView);

    }


    Map<Integer, Integer> indexMap = new HashMap<>();
    List<Integer> cacheIndex = new ArrayList<>();

    private void parseReciteChishenResult(EvalResult result) {
        // Scores are applied only while recite mode is on in the page helper or in the adapter.
        // Otherwise the result is dropped without parsing.
        if (!pageHelper.isRectisMode() && (bookAdapter == null || !bookAdapter.isRectisMode()))
            return;
        if (result == null)
            return;
        String text = result.text();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            JSONObject resultJson = new JSONObject(text);
            JSONObject result_object = resultJson.optJSONObject("result");
            // A missing result object or a null details field ends the call quietly. Any other
            // malformed JSON is caught below and only printed.
            if (result_object == null || result_object.isNull("details"))
                return;
            JSONArray details = result_object.getJSONArray("details");
            if (details.length() > 0) {

                // Only the last element of details is read, and each of its entries carries
                // chn_char, beginindex and score. The earlier elements are ignored on each result.
                JSONArray array = details.getJSONArray(details.length() - 1);
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject charScore = array.getJSONObject(i);
                    String chn_char = charScore.optString("chn_char");
                    int beginindex = charScore.optInt("beginindex");
                    int score = charScore.optInt("score");
                    updateReciteChnCharUI(score, beginindex, chn_char);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void updateReciteChnCharUI(final int score, final int beginindex, final String chn_char) {
        if (indexMap != null) {
            // This auto-unboxes the Integer from get, so a beginindex that has no entry throws a
            // NullPointerException here, before the containsKey check inside the Runnable is
            // reached.
            int index = indexMap.get(beginindex);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (indexMap.containsKey(beginindex)) {
                        int showindex = indexMap.get(beginindex);
                        // A negative index is skipped so that neither helper is asked to show a
                        // view outside the page.
                        if (showindex < 0) return;
                        pageHelper.visibleViewByIndex(showindex, score);

                        if (bookAdapter != null) {
                            bookAdapter.visibleViewByIndex(showindex, score);
                        }
                    }
                }
            });
        }
    }

    private void eDataAndCheckReciteMode(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        if (!pageHelper.isRectisMode() && (bookAdapter == null || !bookAdapter.isRectisMode()))
            return;
        // maps the byte offset of each character to its character index
        int viewIndex = 0;
        for (int i = 0; i < data.length(); i++) {
            char c = data.charAt(i);
            // Key is the running byte offset of each character in the platform default charset,
            // value is its index in data, so a multi-byte character advances the key by its byte
            // length. For "a中b" under UTF-8 the map becomes {0→0, 1→1, 4→2}.
            indexMap.put(viewIndex, i);
            byte[] bytes = String.valueOf(c).getBytes();
            // Line breaks always count as one offset unit no matter what getBytes returns, so the
            // offsets line up with the beginindex values that parseReciteChishenResult looks up.
            if (c == '\r' || c == '\n') {
                viewIndex += 1;
            } else {
                viewIndex += bytes.length;
            }

        }
        pageHelper.restoreFontStyleMode();
        pageHelper.inVisibleView(false);
        if (bookAdapter != null) {
            bookAdapter.inVisibleView(false);
            bookAdapter.restoreFontStyleMode();
        }
    }

    private void eStartAndCheckReciteMode() {
        // Recite mode is turned on before the permission check, so it stays on even when recording
        // cannot start yet.
        pageHelper.setRectisMode(true);
        if (bookAdapter != null)
            bookAdapter.setRectisMode(true);
        readOverAction();
    }

    private void eStopAndCheckRectieMode() {
        if (!pageHelper.isRectisMode() && (bookAdapter == null || !bookAdapter.isRectisMode()))
            return;
        // Clearing cacheIndex when stopping or restarting drops any indices carried over from the
        // previous attempt.
        cacheIndex.clear();
        pageHelper.restoreFontStyle();
        if (bookAdapter != null)
            bookAdapter.restoreFontStyle();
    }

    private void eRestartAndCheckRectieMode() {
        if (!pageHelper.isRectisMode() && (bookAdapter == null || !bookAdapter.isRectisMode()))
            return;
        cacheIndex.clear();
        pageHelper.restoreFontStyleMode();
        pageHelper.inVisibleView(false);
        if (bookAdapter != null) {
            bookAdapter.restoreFontStyleMode();
            bookAdapter.inVisibleView(false);
        }
    }


    private BookAdapter bookAdapter;

    private void eFinshAndCheckRectieMode() {
        if (!pageHelper.isRectisMode() && (bookAdapter == null || !bookAdapter.isRectisMode()))
            return;
        pageHelper.inVisibleView(true);
        if (bookAdapter != null)
            bookAdapter.inVisibleView(true);
    }

    private ReadMessageHelper pageHelper;

    @Override
    public int getContentView() {
        return R.layout.activity_read_message;
    }

    private void initSongPlayView() {
    }

    private String getTitleString() {
        String artiCleName = "";
        return artiCleName;
    }


    private boolean isVipAndHomeWork() {
        return false;
    }

    /**
     * Runs on the timer thread, so the player position is read there and the lyric view is moved
     * only on the UI thread.
     */
    class LrcTask extends TimerTask {
        @Override
        public void run() {
            // update lrc view
            final long timePassed = mediaPlayer.getCurrentPosition();
            ReadMessageActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLrcView.seekLrcToTime(timePassed);
                }
            });
        }
    }

}
