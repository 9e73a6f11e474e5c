/*
 * Runs a word-by-word reading drill. Each word is shown with its pinyin, the child holds a button
 * to read it aloud, and the recording is scored through the speech evaluation engine in
 * App.aiengine. The word list comes from the intent. getAllLeansWords turns that text into
 * wordsBeans, builds the adapter and resets the cursor index. Every later move of index then calls
 * getWordsMessage, which loads the word's text and pinyin from the server; these moves come from
 * the score callback, the next and back buttons and taps on the list. Results are reported through
 * practice, record (task mode only) and meWords. Moving past the last word opens
 * PassthoughSuccessActivity and finishes this screen.
 */
package com.dramevo.literacyxxb.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.chivox.aiengine.AudioSrc;
import com.chivox.aiengine.EvalResult;
import com.chivox.aiengine.EvalResultListener;
import com.chivox.aiengine.RetValue;
import com.chivox.media.AudioPlayer;
import com.google.gson.Gson;
import com.just.agentweb.AgentWeb;
import com.galnovel.mylibrary.base.BaseActivity;
import com.galnovel.mylibrary.base.BaseSubscriber;
import com.galnovel.mylibrary.base.OnRVItemClickListener;
import com.galnovel.mylibrary.common.Constants;
import com.galnovel.mylibrary.http.HttpHelp;
import com.galnovel.mylibrary.util.ScreenUtil;
import com.galnovel.mylibrary.util.ToastUtil;
import com.galnovel.mylibrary.widget.LoadingLayout;
import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.adapter.AllLeansWordsAdapter2;
import com.dramevo.literacyxxb.app.App;
import com.dramevo.literacyxxb.bean.AllLeansWordsBean;
import com.dramevo.literacyxxb.bean.WordsBean;
import com.dramevo.literacyxxb.http.RemoApi;
import com.dramevo.literacyxxb.until.loadDialogUtils;
import com.dramevo.literacyxxb.webview.JavaScriptMethod;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Handles clicks for the course, back, next and skip views through one switch in onClick; the
 * speak view is driven by its touch listener instead.
 */
public class PassthroughMessageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Raw JSON text of the word list from the intent. It is parsed again each time the back button
     * changes stage, and it is passed unchanged to the success screen.
     */
    private String checpoint;
    /**
     * Current stage number, parsed from a string extra, so a missing or non-numeric extra makes
     * Integer.parseInt throw in initView. The back button lowers it at the first word. The num
     * parameter of getAllLeansWords shadows this field, so the reset to 1 inside that method
     * leaves the field unchanged.
     */
    private int num;
    /**
     * The value "task" selects the flat word format and the task-mode rules: the back button is
     * hidden, record is called after each score, and the success screen always gets end=true.
     * initView compares it ignoring case; every other check uses equals.
     */
    private String tasktype;
    /**
     * An empty or null taskId makes practice report with the user id and source REVIEW_WORDS, and
     * makes meWordsFins send nothing.
     */
    private String taskId, taskday;
    private String s;
    /**
     * A new adapter is created on every call to getAllLeansWords, so a reference kept from before
     * a stage change points at a detached adapter.
     */
    private AllLeansWordsAdapter2 allLeansWordsAdapter2;
    /**
     * Words of the current stage, in display order; index always points into this list.
     */
    private ArrayList<WordsBean> wordsBeans;
    /**
     * All stages parsed in non-task mode; its size decides the end flag sent to the success
     * screen. In task mode it stays empty.
     */
    private ArrayList<AllLeansWordsBean> allLeansWordsBeans;

    /**
     * Word count of the current stage, sent to the success screen as the "words" extra.
     */
    int size;
    /**
     * Incremented at the start of meWords, before its request returns, and reset to zero in
     * onResume. The success screen receives it as "learnNum".
     */
    int successIten;
    private boolean isAllLearn;
    private boolean learn;
    /**
     * Cursor into wordsBeans for the word on screen. getAllLeansWords sets it to 0; meWords,
     * jumpNextWord, the back button and list taps move it.
     */
    private int index;
    private PreferencesHelper helper;
    /**
     * Holds the last URL-encoded payload built by getWordsMessage, practice or record. Each method
     * writes it just before building its own request, so a failed encoding leaves the previous
     * payload in place.
     */
    private String encode;
    /**
     * Static, so every instance of this activity writes the same value; meWords and meWordsFins
     * encode into it just before reading it back.
     */
    private static String encode1;
    /**
     * Word text as returned by the server in getWordsMessage. The course button uses it to open
     * the detail page; before the first response arrives it is null, and string concatenation
     * turns that into the text "null".
     */
    private String sourseWord;

    private String s2;

    @Override
    public int getContentView() {
        return R.layout.activity_passthrough_message;
    }

    @Override
    public void initView() {
        // Nothing is loaded asynchronously before the content is usable, so the loading layout is
        // switched straight to its content state.
        loadingLayout .setStatus(LoadingLayout.SUCCESS);
        helper = new PreferencesHelper(this);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // The permission request runs asynchronously and this method returns at once, so a
        // recording can start before the user has answered.
        verifyAudioPermissions(this);
        titleBar.setTitleText("识字闯关");
        titleBar.setLeftImageClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Every extra is read as a string, including num, which is then parsed to int.
        checpoint = intent.getStringExtra("checpoint");
        num = Integer.parseInt(intent.getStringExtra("num"));
        tasktype = intent.getStringExtra("type");
        taskId = intent.getStringExtra("taskId");
        taskday = intent.getStringExtra("day");
        // Parse errors are caught inside getAllLeansWords, so a bad extra leaves wordsBeans empty
        // instead of throwing; the size check below then shows an error toast and finishes the
        // activity.
        getAllLeansWords(checpoint, num, "task".equalsIgnoreCase(tasktype));

        if (wordsBeans != null && wordsBeans.size() > 0) {
            // The stored pinyin of the first word is passed along so it overrides the server's
            // pinyin whenever it is non-empty.
            getWordsMessage(helper.getToken(), wordsBeans.get(0).getWord(), wordsBeans.get(0).getPinyin());
        } else {
            ToastUtil.showToast(this, "加载错误！");
            finish();
        }
        // Sends the task id once when the screen opens; the call returns immediately when taskId
        // is empty.
        meWordsFins(helper.getToken(), taskId);
    }

    @Override
    public void getData() {

    }

    @Override
    public void setListener() {
        // The next button and the skip text both end in jumpNextWord, so they behave the same.
        rlLookCourse.setOnClickListener(this);
        rlSpeak.setOnClickListener(this);
        rlLast.setOnClickListener(this);
        rlNext.setOnClickListener(this);
        jump_tv.setOnClickListener(this);
        // The font is read from the assets folder each time listeners are set; createFromAsset
        // throws if the file is missing.
        Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonnts/kaiti_GB2312.ttf");
        tvMessage.setTypeface(typeFace);
        // Pressing starts a recording and releasing stops it. Returning true consumes every event,
        // so a plain click on this view never reaches onClick, which has no case for it anyway.
        rlSpeak.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rlSpeak.setBackground(getResources().getDrawable(R.drawable.shape_over_red2));
                        // The recording dialog is stored in the shared dialog field, which
                        // ACTION_UP later dismisses.
                        showCentreDialog2(PassthroughMessageActivity.this);
                        // Builds the engine request: cloud scoring, voice activity detection with
                        // a reference duration of 3, 16 kHz mono 16-bit wav audio compressed with
                        // speex, and the Chinese word core type. The reference text is whatever
                        // tvMessage shows, which is the server's spelling from getWordsMessage.
                        JSONObject config = new JSONObject();
                        try {
                            config.put("coreProvideType", "cloud");
                            JSONObject vad = new JSONObject();
                            vad.put("vadEnable", 1);
                            vad.put("refDuration", 3);
                            config.put("vad", vad);

                            JSONObject app = new JSONObject();
                            app.put("userId", "this-is-userid");
                            config.put("app", app);

                            JSONObject audio = new JSONObject();
                            audio.put("audioType", "wav");
                            audio.put("channel", 1);
                            audio.put("sampleBytes", 2);
                            audio.put("sampleRate", 16000); //录音音频的采样率
                            audio.put("compress", "speex"); //使用 speex 压缩
                            config.put("audio", audio);

                            JSONObject request = new JSONObject();
                            request.put("coreType", "cn.word.raw"); //开放汉语词
                            request.put("refText", tvMessage.getText().toString());
                            config.put("request", request);
                        } catch (JSONException e) {
                        }

                        // The recorder settings repeat the audio block of the config: 2 bytes
                        // times 16000 samples gives 32000 bytes of raw audio per second.
                        AudioSrc.InnerRecorder recorder = new AudioSrc.InnerRecorder();
                        recorder.recordParam.sampleBytes = 2; //采样精度：2(16bit)
                        recorder.recordParam.sampleRate = 16000; //采样率：16000
                        // This call only makes sure the directory exists; getAviFile below calls
                        // it again to build the path.
                        getFilesDir(context);
                        // The path always ends in test.wav, so each new recording overwrites the
                        // previous one.
                        File file = new File(getAviFile(context));
                        Log.e(TAG, "file" + file);
                        recorder.recordParam.saveFile = file; //录音保存到该文件

                        StringBuilder tokenId = new StringBuilder();
                        Log.e(TAG, "tokenId" + tokenId);
                        Log.e(TAG, "aiengine" + App.aiengine);
                        // start returns a RetValue at once, and the score arrives later through
                        // the listener. UI work inside the listener goes through runOnUiThread.
                        // tokenId is an empty builder handed to the engine for it to fill.
                        ret = App.aiengine.start(context, recorder, tokenId, config, new EvalResultListener() {
                            @Override
                            public void onVad(final String id, final EvalResult r) {}

                            @Override
                            public void onSoundIntensity(final String id, final EvalResult r) {}

                            @Override
                            public void onBinResult(final String id, final EvalResult r) {}

                            // Engine errors are only logged; the recording dialog is still closed
                            // on release.
                            @Override
                            public void onError(final String id, final EvalResult r) {
                                Log.e(TAG, "recordonError" + r.text());
                            }

                            @Override
                            public void onOther(final String id, final EvalResult r) {}

                            @Override
                            public void onEvalResult(final String id, final EvalResult r) {
                                Log.e(TAG, "recordEvalResult" + r);
                                Log.e(TAG, "recordEvalResult.recFilePath:" + r.recFilePath());
                                Log.e(TAG, "recordEvalResult.text:" + r.text());

                                //得分低于70视为读错
                                JSONObject object = null;
                                try {
                                    object = new JSONObject(r.text());
                                    JSONObject result = object.getJSONObject("result");
                                    int overall = result.getInt("overall");
                                    if (overall < 70) {
                                        // Task mode also stores the attempt through record, using
                                        // the current word as both word and option word and taskId
                                        // as source id.
                                        if (tasktype.equals("task")) {
                                            record(helper.getToken(), taskday, false, wordsBeans.get(index).getWord(), taskId, wordsBeans.get(index).getWord());

                                        }
                                        try {
                                            // 提示音在后台准备，准备好就播放，播完释放
                                            MediaPlayer mediaPlayer = new MediaPlayer();
                                            mediaPlayer.setDataSource("https://media.example/passthrough/error_mf.mp3");
                                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                @Override
                                                public void onPrepared(MediaPlayer mp) {
                                                    mp.start();
                                                }
                                            });
                                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer mp) {
                                                    mp.release();
                                                }
                                            });
                                            mediaPlayer.prepareAsync();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        // Shows the error dialog and reloads the current word.
                                        // index is not changed, so the child repeats the same
                                        // word.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // showCentreDialog overwrites the dialog field that
                                                // held the recording dialog; its own timer closes
                                                // the error dialog after 2 seconds.
                                                showCentreDialog(context, R.layout.dialog_passthrough_error, false);
                                                // With 5 words, indexes 0 to 2 reselect the word and
                                                // reset the back button. Index 3 hides or changes
                                                // the next button. At index 4, the last word,
                                                // nothing is reloaded.
                                                if (index < wordsBeans.size() - 2) {
                                                    allLeansWordsAdapter2.select(index);
                                                    getWordsMessage(helper.getToken(), wordsBeans.get(index).getWord(), wordsBeans.get(index).getPinyin());
                                                    if (tasktype.equals("task")) {
                                                        ivLast.setVisibility(View.GONE);
                                                        ivLast.setBackground(getResources().getDrawable(R.mipmap.iv_last));
                                                    } else {
                                                        ivLast.setVisibility(View.VISIBLE);
                                                        ivLast.setBackground(getResources().getDrawable(R.mipmap.iv_last));

                                                    }
                                                } else if (index == wordsBeans.size() - 2) {
                                                    allLeansWordsAdapter2.select(index);
                                                    getWordsMessage(helper.getToken(), wordsBeans.get(index).getWord(), wordsBeans.get(index).getPinyin());
                                                    if (tasktype.equals("task")) {
                                                        ivNext.setVisibility(View.GONE);
                                                    } else {
                                                        ivNext.setBackground(getResources().getDrawable(R.mipmap.iv_next_guan));
                                                    }
                                                } else if (index == wordsBeans.size() - 1) {

                                                }
                                            }
                                        });
                                        // Without a task the user id is sent as source id with
                                        // REVIEW_WORDS; with a task the task id is sent with
                                        // COMMON_TASK.
                                        if (TextUtils.isEmpty(taskId)) {
                                            practice(tvMessage.getText().toString(), helper.getUserID(), "REVIEW_WORDS", false);
                                        } else {
                                            practice(tvMessage.getText().toString(), taskId, "COMMON_TASK", false);
                                        }
                                    } else {
                                        //评分成功的话,就调接口转下一个~
                                        if (tasktype.equals("task")) {
                                            record(helper.getToken(), taskday, true, wordsBeans.get(index).getWord(), taskId, wordsBeans.get(index).getWord());

                                        }
                                        // meWords does the advancing: its response marks the word
                                        // as learned and moves index forward, so the practice call
                                        // below does not depend on it.
                                        meWords(helper.getToken(), tvMessage.getText().toString());
                                        if (TextUtils.isEmpty(taskId)) {
                                            practice(tvMessage.getText().toString(), helper.getUserID(), "REVIEW_WORDS", true);
                                        } else {
                                            practice(tvMessage.getText().toString(), taskId, "COMMON_TASK", true);
                                        }

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Keeps the engine's path of the recorded file for this attempt.
                                recFilePath = r.recFilePath();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });

                            }
                        });

                        int errId = ret.errId;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Keeps the pressed background while the finger moves over the button.
                        rlSpeak.setBackground(getResources().getDrawable(R.drawable.shape_over_red2));
                        break;
                    case MotionEvent.ACTION_UP:
                        rlSpeak.setBackground(getResources().getDrawable(R.drawable.shape_over_red));
                        // Stopping ends capture and triggers scoring, which arrives later in
                        // onEvalResult; a non-zero errId is only logged.
                        ret = App.aiengine.stop();
                        if (ret.errId != 0) {
                            Log.i(TAG, "stop_errorid" + ret.errId);
                        }
                        // Closes whatever the dialog field holds at release time, normally the
                        // recording dialog opened on press.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        break;
                }
                return true;
            }
        });

    }

    /**
     * Reports one correctly read word, then advances on the response. The body is {"words":[word]}
     * as JSON, URL-encoded into the data entry. On the main thread, onNext marks the word and
     * moves index; onCompleted then plays the success tone.
     */
    private void meWords(String token, String word) {
        // Counted before the request is sent, so a failed request still raises the total sent as
        // learnNum.
        successIten++;
        HashMap<String, Object> map = new HashMap<>();
        map.put("Access-Ajax", 1);
        map.put("Access-Token", token);
        ArrayList<String> strings = new ArrayList<>();
        strings.add(word);
        HashMap<String, Object> objectMap = new HashMap<>();
        objectMap.put("words", strings);
        // For a word ab the JSON is {"words":["ab"]}, which URL-encodes to
        // %7B%22words%22%3A%5B%22ab%22%5D%7D.
        String json = new Gson().toJson(objectMap);
        try {
            encode1 = URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> stringMap = new HashMap<>();
        stringMap.put("data", encode1);
        Log.e("wordspath", json);
        // The request runs on the IO scheduler and the callbacks run on the main thread, which
        // lets onNext change views directly.
        HttpHelp.getInstance().create(RemoApi.class).meWords(map, stringMap)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    @Override
                    public void onCompleted() {
                        // The tone is prepared in the background and released after it plays, even
                        // when the activity has already finished.
                        try {
                            // 提示音在后台准备，准备好就播放，播完释放
                            MediaPlayer mediaPlayer = new MediaPlayer();
                            mediaPlayer.setDataSource("https://media.example/passthrough/right_mf.mp3");
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mp.start();
                                }
                            });
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            });
                            mediaPlayer.prepareAsync();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            // The learned flag is set both in the list and in the adapter, so the
                            // row shows it without a full rebind.
                            wordsBeans.get(index).setLearn(true);
                            allLeansWordsAdapter2.learn(index);
                            // With 5 words, indexes 0 to 2 step forward and show the back button.
                            // Index 3 moves to the last word and changes the next button. Index 4
                            // opens the success screen.
                            if (index < wordsBeans.size() - 2) {
                                index++;
                                allLeansWordsAdapter2.select(index);
                                getWordsMessage(helper.getToken(), wordsBeans.get(index).getWord(), wordsBeans.get(index).getPinyin());
                                ivLast.setVisibility(View.VISIBLE);
                                ivLast.setBackground(getResources().getDrawable(R.mipmap.iv_last));

                            } else if (index == wordsBeans.size() - 2) {
                                // On the last word, task mode hides the next button; otherwise it
                                // switches to the next-stage icon.
                                index++;
                                allLeansWordsAdapter2.select(index);
                                if (tasktype.equals("task")) {
                                    ivNext.setVisibility(View.GONE);
                                } else {
                                    ivNext.setBackground(getResources().getDrawable(R.mipmap.iv_next_guan));
                                }
                                getWordsMessage(helper.getToken(), wordsBeans.get(index).getWord(), wordsBeans.get(index).getPinyin());
                            } else if (index == wordsBeans.size() - 1) {
                                if (tasktype.equals("task")) {
                                    Intent intent = new Intent(PassthroughMessageActivity.this, PassthoughSuccessActivity.class);
                                    intent.putExtra("checpoint",checpoint);
                                    // Numbers are sent as strings by concatenating them with an
                                    // empty string, matching how num was read in initView.
                                    intent.putExtra("num", "" + num);
                                    intent.putExtra("words", "" + size);
                                    intent.putExtra("type", tasktype);
                                    intent.putExtra("learnNum", "" + successIten);
                                    intent.putExtra("taskId", taskId);
                                    intent.putExtra("day", taskday);
                                    intent.putExtra("end", true);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(PassthroughMessageActivity.this, PassthoughSuccessActivity.class);
                                    intent.putExtra("checpoint",checpoint);
                                    intent.putExtra("num", "" + num);
                                    intent.putExtra("words", "" + size);
                                    intent.putExtra("type", tasktype);
                                    intent.putExtra("learnNum", "" + successIten);
                                    intent.putExtra("taskId", taskId);
                                    intent.putExtra("day", taskday);
                                    // Outside task mode the run is final when num reaches the
                                    // stage count; for example, with 3 stages, num 3 gives true.
                                    intent.putExtra("end", num >= allLeansWordsBeans.size());
                                    startActivity(intent);
                                }
                                // Closes the result dialog before finishing so it does not outlive
                                // the activity window.
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                finish();
                            }
                            // The success dialog is skipped after the last word because the
                            // activity is already finishing.
                            if (!isFinishing()) {
                                showCentreDialog(context, R.layout.dialog_pasthrough_success, true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }
    /**
     * Sends {"taskId":taskId}, URL-encoded, once per opening in task mode; the response body is
     * ignored.
     */
    private void meWordsFins(String token, String taskId) {
        if (TextUtils.isEmpty(taskId)){
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("Access-Ajax", 1);
        map.put("Access-Token", token);

        HashMap<String, Object> objectMap = new HashMap<>();

        objectMap.put("taskId", taskId);
        String json = new Gson().toJson(objectMap);
        try {
            encode1 = URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> stringMap = new HashMap<>();
        stringMap.put("data", encode1);
        Log.e("wordspath", json);
        HttpHelp.getInstance().create(RemoApi.class).meWordsFist(map, stringMap)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    @Override
                    public void onCompleted() {
                        Log.e("wordspath", "dd");
                    }
                    @Override
                    public void onNext(ResponseBody responseBody) {
                    }
                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * 记录闯关
     */
    private void practice(String word, String sourceId, String source, boolean isCorrect) {
        // Sends one practice attempt. The data entry is the plain JSON of backMap, a wordRecord
        // object plus type REVIEW_WORD, and is not URL-encoded. The URL-encoded copy kept in
        // encode is not part of this request.
        HashMap<String, Object> map = new HashMap<>();
        map.put("Access-Ajax", 1);
        map.put("Access-Token", helper.getToken());
        // Raw HashMap, so Gson writes the keys in hash order; day is always 1, and word and
        // optionWord carry the same text.
        HashMap recordWord = new HashMap();
        recordWord.put("source", source);
        recordWord.put("sourceId", sourceId);
        recordWord.put("day", 1);
        recordWord.put("word", word);
        recordWord.put("optionWord", word);
        recordWord.put("isCorrect", isCorrect);
        String json = new Gson().toJson(recordWord);
        try {
            encode = URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap backMap = new HashMap();
        backMap.put("wordRecord", recordWord);
        // The outer type is REVIEW_WORD whatever source was passed in, so COMMON_TASK appears only
        // inside wordRecord.
        backMap.put("type", "REVIEW_WORD");
        final String recordJson = new Gson().toJson(backMap);
        HashMap<String, String> stringMap = new HashMap<>();
        stringMap.put("data", recordJson);
        HttpHelp.getInstance().create(RemoApi.class).meWordsRecord(map, stringMap)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {

                            // Logs the JSON that was sent; the response itself is not read.
                            Log.i("dafdasf", "pma1 onNext" + recordJson);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("dafdasf", e.getMessage());
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_look_course:
                // Opens the detail dialog for the word on screen using the server's spelling.
                showClickTv(sourseWord, helper.getToken());
                break;
            case R.id.rl_last:
                if (index < 1 && index != 0) {
                    index--;
                    allLeansWordsAdapter2.select(index);
                    getWordsMessage(helper.getToken(), wordsBeans.get(index).getWord(), wordsBeans.get(index).getPinyin());

                    ivNext.setBackground(getResources().getDrawable(R.mipmap.iv_next));

                } else if (index == 1) {
                    index--;
                    allLeansWordsAdapter2.select(index);
                    getWordsMessage(helper.getToken(), wordsBeans.get(index).getWord(), wordsBeans.get(index).getPinyin());

                    if (num == 1) {
                        ivLast.setVisibility(View.GONE);
                    } else {
                        if (tasktype.equals("task")) {
                            ivLast.setVisibility(View.GONE);
                        } else {
                            ivLast.setBackground(getResources().getDrawable(R.mipmap.iv_last_guan));
                        }
                    }

                } else if (index == 0) {
                    if (num > 0) {
                        num--;
                        if (num <= 0) {
                            ivLast.setVisibility(View.GONE);

                        } else {
                            ivLast.setVisibility(View.VISIBLE);
                            if (tasktype.equals("task")) {
                                getAllLeansWords(checpoint, num, true);
                            } else {
                                getAllLeansWords(checpoint, num, false);
                            }
                            // getAllLeansWords has just rebuilt wordsBeans, so element 0 is the
                            // first word of the newly loaded stage.
                            getWordsMessage(helper.getToken(), wordsBeans.get(0).getWord(), wordsBeans.get(0).getPinyin());
                        }
                    }
                } else {
                    // From the third word onward the back button steps one word back and restores
                    // the normal next icon.
                    index--;
                    allLeansWordsAdapter2.select(index);
                    getWordsMessage(helper.getToken(), wordsBeans.get(index).getWord(), wordsBeans.get(index).getPinyin());

                    ivNext.setBackground(getResources().getDrawable(R.mipmap.iv_next));
                }
                break;
            case R.id.rl_next:
                // Both the next button and the skip text use the same forward step.
                jumpNextWord();
                break;
            case R.id.jump_tv:
                jumpNextWord();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The learned count starts from zero each time the activity returns to the foreground.
        successIten = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both dialog fields may still be showing when the activity is destroyed; the upload
        // dialog is handled separately.
        if (dialog != null) {
            dialog.dismiss();
        }
        if (mdialog != null) {
            mdialog.dismiss();
        }
    }

    private boolean playing = false;
    /**
     * Shared by the recording dialog, the result dialogs and the detail dialog, so each opening
     * replaces the reference. ACTION_UP and refreshContent close whichever one was stored last.
     */
    private Dialog dialog;
    public Dialog mUploadLoadingDialog;
    private String TAG = "ChivoxDemo";
    /**
     * Holds the RetValue of the latest start or stop call on the engine.
     */
    private RetValue ret;
    private String recFilePath;
    // 播放状态监听
    public AudioPlayer.Listener playerListener = new AudioPlayer.Listener() {
        @Override
        public void onStarted(AudioPlayer player) {
            playing = true;
        }

        @Override
        public void onStopped(AudioPlayer player) {
            playing = false;
        }

        @Override
        public void onError(AudioPlayer player, String error) {
            playing = false;
        }
    };


    /**
     * 解析闯关词语并初始化词语列表
     */
    private void getAllLeansWords(String text, int num, boolean isTask) {
        // Fresh lists on every call drop the previous stage's words before parsing.
        wordsBeans = new ArrayList<>();
        allLeansWordsBeans = new ArrayList<>();
        try {
            // The isTask flag picks the input format. When it is false, text is a JSON array of
            // stages, each with its own word list. When it is true, text is a flat array of words,
            // where pinyin and isLearn may be null or missing.
            if (!isTask) {
                JSONArray jsonArray = new JSONArray(text);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Gson maps each stage object, including its word list and learned flags, to
                    // AllLeansWordsBean.
                    AllLeansWordsBean allLeansWordsBean = new Gson().fromJson(jsonObject.toString(), AllLeansWordsBean.class);
                    allLeansWordsBeans.add(allLeansWordsBean);
                }
                // An out-of-range stage falls back to stage 1; for example, num 4 with 3 stages
                // loads stage 1. Only the parameter changes.
                if (num > allLeansWordsBeans.size()) {
                    num = 1;
                }
                for (int i = 0; i < allLeansWordsBeans.size(); i++) {
                    // Stages are matched by their num value, not by position, so if no stage
                    // matches, wordsBeans stays empty.
                    if (allLeansWordsBeans.get(i).getNum() == num) {
                        isAllLearn = allLeansWordsBeans.get(i).isAllLearn();
                        List<AllLeansWordsBean.WordsViewListBean> wordsViewList = allLeansWordsBeans.get(i).getWordsViewList();
                        for (int j = 0; j < wordsViewList.size(); j++) {
                            AllLeansWordsBean.WordsViewListBean wordsViewListBean = wordsViewList.get(j);
                            WordsBean wordsBean = new WordsBean();
                            wordsBean.setLearn(wordsViewListBean.isIsLearn());
                            wordsBean.setWord(wordsViewListBean.getWord());
                            wordsBean.setPinyin(wordsViewListBean.getPinyin());
                            wordsBean.setSelected(false);
                            wordsBeans.add(wordsBean);
                        }
                        // A stage with an empty word list throws here and is caught below, leaving
                        // wordsBeans empty.
                        wordsBeans.get(0).setSelected(true);
                        size = allLeansWordsBeans.get(i).getWordsViewList().size();
                        index = 0;
                        break;
                    }

                }
            } else {
                JSONArray jsonArray = new JSONArray(text);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // getString throws when word is missing, which stops the loop; words parsed up
                    // to that point are kept.
                    String word =  jsonObject.getString("word");
                    WordsBean wordsBean = new WordsBean();
                    wordsBean.setWord(word);
                    // isNull is true for a missing key as well as a JSON null, so the pinyin stays
                    // unset and getWordsMessage falls back to the server's pinyin.
                    if (!jsonObject.isNull("pinyin")){
                        String pinyin =  jsonObject.getString("pinyin");
                        wordsBean.setPinyin(pinyin);
                    }
                    wordsBean.setSelected(false);
                    if (!jsonObject.isNull("isLearn")){
                        boolean isLearn =  jsonObject.getBoolean("isLearn");
                        wordsBean.setLearn(isLearn);
                    }
                    wordsBeans.add(wordsBean);
                }
                size = wordsBeans.size();
                wordsBeans.get(0).setSelected(true);
                index = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Uses the parameter num, so an out-of-range stage that fell back to 1 also hides the back
        // button.
        if (num == 1) {
            ivLast.setVisibility(View.GONE);
        } else {
            if (tasktype.equals("task")) {
                ivLast.setVisibility(View.GONE);
            } else {
                ivLast.setVisibility(View.VISIBLE);
                ivLast.setBackground(getResources().getDrawable(R.mipmap.iv_last_guan));
            }
        }
        ivNext.setBackground(getResources().getDrawable(R.mipmap.iv_next));
        // Each call replaces the adapter and its click listener on the RecyclerView.
        allLeansWordsAdapter2 = new AllLeansWordsAdapter2(rlvWords);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rlvWords.setLayoutManager(linearLayoutManager);
        rlvWords.setAdapter(allLeansWordsAdapter2);
        allLeansWordsAdapter2.setData(wordsBeans);
        // Tapping a word sets the back and next buttons for its position and mode, then makes it
        // the current word; in task mode the first word hides back and the last hides next.
        allLeansWordsAdapter2.setOnRVItemClickListener(new OnRVItemClickListener() {
            @Override
            public void onRVItemClick(ViewGroup parent, View view, int position) {
                if (tasktype.equals("task")) {
                    if (position == 0) {
                        ivLast.setVisibility(View.GONE);
                        ivNext.setBackground(getResources().getDrawable(R.mipmap.iv_next));
                    } else if (position == wordsBeans.size() - 1) {
                        ivLast.setBackground(getResources().getDrawable(R.mipmap.iv_last));
                        ivNext.setVisibility(View.GONE);
                    } else {
                        ivLast.setBackground(getResources().getDrawable(R.mipmap.iv_last));
                        ivNext.setBackground(getResources().getDrawable(R.mipmap.iv_next));
                    }
                } else {
                    if (position == 0) {
                        ivLast.setBackground(getResources().getDrawable(R.mipmap.iv_last_guan));
                        ivNext.setBackground(getResources().getDrawable(R.mipmap.iv_next));
                    } else if (position == wordsBeans.size() - 1) {
                        ivLast.setBackground(getResources().getDrawable(R.mipmap.iv_last));
                        ivNext.setBackground(getResources().getDrawable(R.mipmap.iv_next_guan));
                    } else {
                        ivLast.setBackground(getResources().getDrawable(R.mipmap.iv_last));
                        ivNext.setBackground(getResources().getDrawable(R.mipmap.iv_next));
                    }
                }
                allLeansWordsAdapter2.select(position);
                index = position;
                getWordsMessage(helper.getToken(), wordsBeans.get(position).getWord(), wordsBeans.get(position).getPinyin());
            }
        });

    }

    /**
     * Opens the server's detail page for a word inside a centred dialog. The word and token are
     * added to the query as they are, and pinyin is left empty.
     */
    private void showClickTv(String word, String token) {
        String url = Constants.H5_URL2 + "pages/find/story/word-detail?word=" + word + "&token=" + token + "&isApp=YES" + "&showBut=false" + "&pinyin=";
        LinearLayout mContainer;
        AgentWeb mAgentWeb;
        // Overwrites the shared inflate field with the dialog's layout.
        inflate = LayoutInflater.from(context).inflate(R.layout.dialog_click_tv, null);
        mContainer = (LinearLayout) inflate.findViewById(R.id.lin_web);
        // AgentWeb creates a WebView inside lin_web and starts loading the URL.
        mAgentWeb = AgentWeb.with(this)//传入Activity or Fragment
                .setAgentWebParent(mContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .closeIndicator()
                .createAgentWeb()
                .ready()
                .go(url);
        // Each page start creates and shows a new loading dialog in mdialog, and page finish
        // closes it; onDestroy also closes it.
        mAgentWeb.getWebCreator().create().getWebView().setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mdialog = loadDialogUtils.createLoadingDialog(PassthroughMessageActivity.this, "");
                mdialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mdialog.dismiss();
            }
        });
        // No cache, DOM storage on, and wide viewport, so every opening reloads the page fully.
        mAgentWeb.getWebCreator().getWebView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mAgentWeb.getWebCreator().getWebView().getSettings().setDomStorageEnabled(true);
        mAgentWeb.getWebCreator().getWebView().getSettings().setUseWideViewPort(true);
        // When App.isWebSecurity is set, file access and password saving are turned off and three
        // named JavaScript interfaces are removed from the WebView.
        if (App.isWebSecurity) {
            mAgentWeb.getWebCreator().getWebView().getSettings().setAllowFileAccess(false);
            mAgentWeb.getWebCreator().getWebView().getSettings().setSavePassword(false);
            mAgentWeb.getWebCreator().getWebView().removeJavascriptInterface("searchBoxJavaBridge_");
            mAgentWeb.getWebCreator().getWebView().removeJavascriptInterface("accessibility");
            mAgentWeb.getWebCreator().getWebView().removeJavascriptInterface("accessibilityTraversal");
            mAgentWeb.getWebCreator().getWebView().getSettings().setAllowFileAccessFromFileURLs(false);
            mAgentWeb.getWebCreator().getWebView().getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        mAgentWeb.getJsInterfaceHolder().addJavaObject(JavaScriptMethod.JAVAINTERFACE, new JavaScriptMethod(this, mAgentWeb));
        // The page reaches refreshContent through the object registered as android.
        mAgentWeb.getJsInterfaceHolder().addJavaObject("android", new WebAppInterface(context, mAgentWeb));

        // The dialog takes 90 percent of the screen width and 80 percent of its height; on a 1080
        // by 1920 screen that is 972 by 1536.
        dialog = new Dialog(context, R.style.DialogCentre);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(inflate);

        Window dialogWindow = dialog.getWindow();
        int screenHeight = ScreenUtil.getScreenHeight(context);
        int screenWidth = ScreenUtil.getScreenWidth(context);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = (int) (screenWidth * 0.9);
        layoutParams.height = (int) (screenHeight * 0.8);
        dialogWindow.setAttributes(layoutParams);

        // The web lifecycle is resumed before the dialog is shown.
        mAgentWeb.getWebLifeCycle().onResume();
        dialog.show();
        if (!dialog.isShowing()) {
            mAgentWeb.getWebLifeCycle().onDestroy();
        }
    }

    /**
     * JavaScript bridge for the detail page. refreshContent is called from script, which on
     * Android runs on a WebView thread, not the main thread.
     */
    public class WebAppInterface {
        Context context;
        AgentWeb agentWebView;

        public WebAppInterface(Context c, AgentWeb mAgentWeb) {
            context = c;
            agentWebView = mAgentWeb;
        }

        /**
         * 页面关闭事件
         */
        @JavascriptInterface
        public void refreshContent(String text) {
            // The text "0" closes the dialog stored in the dialog field; any other text is shown
            // as a toast. A null text makes equals throw.
            if (text.equals("0")) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            } else {
                ToastUtil.showToast(context, text);
            }
        }
    }

    /**
     * Loads one word's details. The body is {"word":word}, URL-encoded. When meta.success is true
     * it reads data.m and shows the first pinyinList entry, unless the caller's pinyin is
     * non-empty. It also stores m.word in sourseWord and tvMessage, which becomes the reference
     * text for the next recording.
     */
    private void getWordsMessage(String token, String word, String pinyin) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("Access-Ajax", 1);
        map.put("Access-Token", token);
        HashMap<String, Object> objectMap = new HashMap<>();
        objectMap.put("word", word);
        String json = new Gson().toJson(objectMap);
        try {
            encode = URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> stringMap = new HashMap<>();
        stringMap.put("data", encode);
        // Requests are not cancelled when index moves on, so after quick taps the word shown comes
        // from whichever response arrives last.
        HttpHelp.getInstance().create(RemoApi.class).wordMessage(map, stringMap)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            // The response body can be read only once, so it is copied into a
                            // string first.
                            String string = responseBody.string();
                            JSONObject jsonObject = new JSONObject(string);
                            JSONObject meta = jsonObject.getJSONObject("meta");
                            boolean success = meta.getBoolean("success");
                            if (success) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                JSONObject m = data.getJSONObject("m");
                                String id = m.getString("id");
                                JSONArray jsonArray = m.getJSONArray("pinyinList");
                                // An empty pinyinList throws here and is caught, leaving the
                                // previous word on screen.
                                JSONObject pinyinListObject = jsonArray.getJSONObject(0);
                                String shownPinyin = pinyinListObject.getString("pinyin");
                                // Caller pinyin wins: for a stored pinyin the server value is
                                // replaced, and for null or empty the server value stays.
                                if (!TextUtils.isEmpty(pinyin)) {
                                    shownPinyin = pinyin;
                                }
                                tvPinyin.setText(shownPinyin);
                                String voice = pinyinListObject.getString("voice");
                                sourseWord = m.getString("word");
                                tvMessage.setText(sourseWord);
                                boolean isLearn = data.getBoolean("isLearn");
                            } else {
                                ToastUtil.showToast(context, "");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });

    }


    /**
     * Request code passed with the microphone permission request.
     */
    private static final int GET_RECODE_AUDIO = 1;

    private static String[] PERMISSION_AUDIO = {
            Manifest.permission.RECORD_AUDIO
    };
    private View inflate;
    private Dialog mdialog;
    GridView gvAllWords;
    TextView tvPinyin;
    TextView tvMessage;
    ImageView ivLast;
    ImageView ivNext;
    RelativeLayout rlLookCourse;
    RelativeLayout rlSpeak;
    RelativeLayout rlLast;
    RelativeLayout rlNext;
    TextView jump_tv;
    RelativeLayout rlPinyin;
    RecyclerView rlvWords;

    /**
     * Asks for the microphone permission only when it is not yet granted; the answer arrives later
     * through the activity's permission callback.
     */
    private static void verifyAudioPermissions(Activity activity) {
        // 检查录音权限
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSION_AUDIO,
                    GET_RECODE_AUDIO);
        }
    }

    /**
     * This shows a result dialog for 2 seconds. The timer fires on a background thread and
     * dismisses this dialog, even when the dialog field holds a newer one by then.
     * The finish argument is not used.
     */
    public void showCentreDialog(Context context, int layout, boolean finish) {
        // Overwrites both inflate and dialog with the result dialog: full width and a fixed height
        // of 1000 px.
        inflate = LayoutInflater.from(context).inflate(layout, null);
        dialog = new Dialog(context, R.style.DialogCentre);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = 1000;
        dialogWindow.setAttributes(layoutParams);

        dialog.show();
        // The local copy ties the timer to this dialog, because the dialog field may change within
        // the 2 seconds.
        final Dialog shown = dialog;
        Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                shown.dismiss();
                // Cancelling inside the task ends the timer's thread once the single run is done.
                t.cancel();
            }
        }, 2000);
    }

    /**
     * 语音评测过程中
     *
     */
    public void showCentreDialog2(Context context) {
        inflate = LayoutInflater.from(context).inflate(R.layout.layout_audio, null);
        ImageView im = (ImageView) inflate.findViewById(R.id.iv_mai);
        // Glide loads the resource as an animated GIF into the microphone image.
        Glide.with(this).asGif().load(R.mipmap.iv_yuyin).into(im);
        dialog = new Dialog(context, R.style.DialogCentre2);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();

        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        int screenHeight = ScreenUtil.getScreenHeight(context);
        int screenWidth = ScreenUtil.getScreenWidth(context);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = (int) (screenWidth * 0.8);
        layoutParams.height = (int) (screenHeight * 0.6);
        dialogWindow.setAttributes(layoutParams);

        dialog.show();
    }

    // 获取文件路径
    public static String getAviFile(Context context) {
        File filesDir = getFilesDir(context);
        return filesDir.getAbsolutePath() + "/test.wav";
    }
    //获取文件路径
    public static File getFilesDir(Context context)
    {
        // 存在仍可用的扩展存储器时返回指定的扩展存储文件路径
        File filesDir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            filesDir = new File(Environment
                    .getExternalStorageDirectory(), "Android/data/"
                    + context.getApplicationInfo().packageName + "/files");
            if (!filesDir.exists())
            {
                filesDir.mkdirs();
            }
        }

        // Covers both no external storage and a failed mkdirs, so the caller always gets a
        // directory path.
        if (filesDir == null || !filesDir.exists())
        {
            // 不存在扩展存储器是返回内置存储器的保存路径
            filesDir = context.getFilesDir();
        }
        return filesDir;
    }

    /**
     * Shows a blocking loading dialog only while the activity is not finishing, which avoids
     * attaching a window to a closing activity.
     */
    private void showUploadAudioDiging() {

        if (!isFinishing()) {

            mUploadLoadingDialog = showCenterCommit("加载中...");
        }
    }

    /**
     * Closes the loading dialog when it exists and is showing; otherwise it does nothing.
     */
    private void disUploadAudioDiging() {
        if (mUploadLoadingDialog != null && mUploadLoadingDialog.isShowing()) {
            mUploadLoadingDialog.dismiss();
        }
    }

    /**
     * Builds a centred loading dialog with msg as its text and the tip text hidden. It cannot be
     * closed by the back key or an outside touch, so it stays until disUploadAudioDiging or
     * another dismiss call closes it.
     */
    private Dialog showCenterCommit(String msg) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading1, null);
        // main layout of the dialog
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_loading_view);
        TextView tipTextView = (TextView) view.findViewById(R.id.tipTextView);
        TextView tv_mess = (TextView) view.findViewById(R.id.tv_mess);
        tipTextView.setVisibility(View.GONE);
        tv_mess.setText(msg);

        Dialog loadingDialog = new Dialog(this, R.style.MyDialogStyle);
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setCanceledOnTouchOutside(false);
        // The inner layout, not the inflated root, becomes the content and fills the dialog.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Window window = loadingDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.PopWindowAnimStyle);

        loadingDialog.show();

        return loadingDialog;

    }
    /**
     * 跳转下个词语按钮
     */
    private void jumpNextWord() {
        try {
            if (index < wordsBeans.size() - 2) {
                index++;
                allLeansWordsAdapter2.select(index);
                getWordsMessage(helper.getToken(), wordsBeans.get(index).getWord(), wordsBeans.get(index).getPinyin());
                ivLast.setVisibility(View.VISIBLE);
                ivLast.setBackground(getResources().getDrawable(R.mipmap.iv_last));
            } else if (index == wordsBeans.size() - 2) {
                index++;
                allLeansWordsAdapter2.select(index);
                if (tasktype.equals("task")) {
                    ivNext.setVisibility(View.GONE);
                } else {
                    ivNext.setBackground(getResources().getDrawable(R.mipmap.iv_next_guan));
                }
                getWordsMessage(helper.getToken(), wordsBeans.get(index).getWord(), wordsBeans.get(index).getPinyin());
            } else if (index == wordsBeans.size() - 1) {
                if (tasktype.equals("task")) {
                    Intent intent = new Intent(PassthroughMessageActivity.this, PassthoughSuccessActivity.class);
                    intent.putExtra("checpoint",checpoint);
                    intent.putExtra("num", "" + num);
                    intent.putExtra("words", "" + size);
                    intent.putExtra("type", tasktype);
                    intent.putExtra("learnNum", "" + successIten);
                    intent.putExtra("taskId", taskId);
                    intent.putExtra("day", taskday);
                    intent.putExtra("end", true);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(PassthroughMessageActivity.this, PassthoughSuccessActivity.class);
                    intent.putExtra("checpoint",checpoint);
                    intent.putExtra("num", "" + num);
                    intent.putExtra("words", "" + size);
                    intent.putExtra("type", tasktype);
                    intent.putExtra("learnNum", "" + successIten);
                    intent.putExtra("taskId", taskId);
                    intent.putExtra("day", taskday);
                    // Outside task mode the run is final when num reaches the number of parsed
                    // stages.
                    intent.putExtra("end", num >= allLeansWordsBeans.size());
                    startActivity(intent);
                }
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores one task-mode attempt. The body is {"wordRecord":{...}} with source CLOCK_TASK and
     * the day as a string from the intent, URL-encoded into data. The response is logged and its
     * meta.success is read.
     */
    private void record(String token, String day, boolean isCorrect, String optionWord, String sourceId, String word) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("Access-Ajax", 1);
        map.put("Access-Token", token);
        HashMap objectMap = new HashMap();
        // day is the string extra from the intent, so Gson writes it quoted, unlike the number 1
        // that practice sends.
        objectMap.put("day", day);
        objectMap.put("isCorrect", isCorrect);
        objectMap.put("optionWord", optionWord);
        objectMap.put("source", "CLOCK_TASK");
        objectMap.put("sourceId", sourceId);
        objectMap.put("word", word);
        HashMap backMap = new HashMap();
        backMap.put("wordRecord", objectMap);
        String json = new Gson().toJson(backMap);
        Log.e("闯关任务", json);

        try {
            encode = URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> stringMap = new HashMap<>();
        stringMap.put("data", encode);
        HttpHelp.getInstance().create(RemoApi.class).record(map, stringMap)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String string = responseBody.string();
                            Log.e("结果", string);
                            // A response without meta throws a JSONException, which is only
                            // printed.
                            JSONObject jsonObject = new JSONObject(string);
                            JSONObject meta = jsonObject.getJSONObject("meta");
                            boolean success = meta.getBoolean("success");
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });

    }

}
