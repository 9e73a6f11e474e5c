/*
 * Runs a word-by-word pronunciation run. It reads a JSON task payload from the "data" intent
 * extra, builds one WordsBean per word, shows the words in a horizontal list, and for the selected
 * word fetches pinyin and draws one cell per character. Holding the speak button records the
 * learner through the global aiengine and scores the recording against chWords. A score of 70 or
 * more posts a practice record, marks the word learned and moves on; a lower score plays an error
 * cue and shows an error dialog. The shared index field ties together the list selection, the
 * previous and next buttons, the skip text and the scoring callback, and once index would pass the
 * last word the success screen opens and this activity finishes. Several helpers share the encode
 * and dialog fields, so each newer call overwrites what an earlier one stored there.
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.chivox.aiengine.AudioSrc;
import com.chivox.aiengine.EvalResult;
import com.chivox.aiengine.EvalResultListener;
import com.chivox.aiengine.RetValue;
import com.chivox.media.AudioPlayer;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.just.agentweb.AgentWeb;
import com.galnovel.mylibrary.base.BaseActivity;
import com.galnovel.mylibrary.base.BaseSubscriber;
import com.galnovel.mylibrary.base.OnRVItemClickListener;
import com.galnovel.mylibrary.common.Constants;
import com.galnovel.mylibrary.http.HttpHelp;
import com.galnovel.mylibrary.util.LogUtil;
import com.galnovel.mylibrary.util.ScreenUtil;
import com.galnovel.mylibrary.util.ToastUtil;
import com.galnovel.mylibrary.widget.LoadingLayout;
import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.adapter.AllLeansWordsAdapter5;
import com.dramevo.literacyxxb.app.App;
import com.dramevo.literacyxxb.bean.CallAppBean;
import com.dramevo.literacyxxb.bean.WordsBean;
import com.dramevo.literacyxxb.dialog.WordPlayVoiceDialog;
import com.dramevo.literacyxxb.http.RemoApi;
import com.dramevo.literacyxxb.until.loadDialogUtils;
import com.dramevo.literacyxxb.util.TSTextUtils;
import com.dramevo.literacyxxb.webview.JavaScriptMethod;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PassthroughMessageActivity2 extends BaseActivity {
    /**
     * Holds the loading dialog returned by showCenterCommit, so disUploadAudioDiging can dismiss
     * it later.
     */
    public Dialog mUploadLoadingDialog;
    /**
     * Loading dialog shown while the word detail page loads. onPageStarted replaces it on each
     * page start, and onDestroy dismisses whichever one is current.
     */
    private Dialog mdialog;
    @BindView(R.id.rl_articlecontent)
    RelativeLayout rlLookCourse;
    /**
     * Single slot reused by the web dialog, the recording dialog and the result dialogs. Whichever
     * of them opened last is the one that ACTION_UP, onDestroy, WebAppInterface and the end-of-run
     * branches dismiss.
     */
    private Dialog dialog;
    @BindView(R.id.rvWords)
    RecyclerView rlvWords;
    @BindView(R.id.gv_allwords)
    GridView gvAllWords;
    @BindView(R.id.ll_last)
    RelativeLayout rlLast;
    @BindView(R.id.ll_next)
    RelativeLayout rlNext;
    @BindView(R.id.ll_speak)
    RelativeLayout rlSpeak;
    /**
     * Set to 1 by parserData and forwarded as the "num" extra to the success screen.
     */
    private int num;
    /**
     * Word count taken after parsing, forwarded as the "words" extra.
     */
    private int size;
    ImageView ivLast;
    ImageView ivNext;
    private String tasktype;
    private String sourseWord;
    /**
     * URL-encoded JSON body shared by getWordsMessage, practice, record and recordTask. Each call
     * overwrites it, so it only ever holds the most recent request's value.
     */
    private String encode;
    private String taskday;
    private View inflate;
    private boolean learn;
    private CallAppBean bean;
    /**
     * Raw payload string, kept so it can be forwarded unchanged as the "checpoint" extra.
     */
    private String data;
    /**
     * One entry per payload word, in payload order. A word's position here matches its adapter
     * position and the value of index while it is selected.
     */
    private ArrayList<WordsBean> wordsBeans = new ArrayList<>();
    private boolean isAllLearn;
    /**
     * Position of the current word. checkoutPage clamps it to 0..size-1, and item clicks and
     * practice set it directly.
     */
    private int index;
    private AllLeansWordsAdapter5 allLeansWordsAdapter5;
    /**
     * Toggled only by playerListener.
     */
    private boolean playing = false;
    private String TAG = "ChivoxDemo";
    private RetValue ret;
    /**
     * Word text returned by the pinyin service. It becomes the engine's refText and the word that
     * practice reports, so it follows the last pinyin response rather than the list selection.
     */
    private String chWords = "";
    private PreferencesHelper helper;
    private String s;
    private String recFilePath;
    private String s2;
    /**
     * Incremented in practice and reset in onResume; sent to the success screen as "learnNum".
     */
    int successIten; // 识别正确数
    private String taskId;
    FlexboxLayout flex_words;

    @BindView(R.id.rl_fang)
    LinearLayout rl_fang;
    @BindView(R.id.jump_tv)
    TextView jump_tv;
    /**
     * Static body for meWordsFins, kept apart from the instance field encode.
     */
    private static String encode1;
    // 检测录音权限
    private static String[] PERMISSION_AUDIO = {
            "android.permission.RECORD_AUDIO" };

    /**
     * Request code passed with the RECORD_AUDIO permission request.
     */
    private static final int GET_RECODE_AUDIO = 1;

    /**
     * Keeps the playing flag in step with the player: true on start, false on stop or error.
     */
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

    @Override
    public void initView() {
        // The permission request is asynchronous, so setup goes on without waiting for the user's
        // answer.
        verifyAudioPermissions(PassthroughMessageActivity2.this);
        ButterKnife.bind(this);
        // Must run before parserData, because parserData calls helper.getToken() when it starts
        // the task.
        valueAssignment();
        parserData();
        // 没有词语（没有或解析不了的 data 也一样）时 parserData 已提示并 finish()，不再往下走
        if (wordsBeans.isEmpty()) {
            return;
        }
        initImageActionUI();
        getAllLeansWords();
        // Loads pinyin for the first word, matching the selection that parserData set on entry 0.
        getWordsMessage(wordsBeans.get(0).getWord());
        // Fires a task record request whose response is only logged.
        recordTask();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_passthrough_message2;
    }

    @Override
    public void getData() {

    }

    @Override
    public void setListener() {
        titleBar.setLeftImageClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //跳转课文理解
        rlLookCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sourseWord holds the word text from the most recent pinyin response.
                showClickTv(sourseWord, helper.getToken());
            }
        });
        //上一个
        rlLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 steps back one word, and type 1 below steps forward; checkoutPage clamps
                // both at the ends.
                checkoutPage(0);
            }
        });
        //下一个
        rlNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkoutPage(1);
            }
        });
        jump_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Worked case: with 3 words at index 2, checkpage is 3, which is not less than 3,
                // so the success screen opens; at index 0 it behaves like the next button.
                int checkpage = index + 1;
                if (checkpage < 0 || checkpage >= wordsBeans.size()) {
                    // These extras match the ones practice sends when the last word is passed, so
                    // both ways of ending reach the success screen with the same fields.
                    Intent intent = new Intent(PassthroughMessageActivity2.this, PassthoughSuccessActivity.class);
                    intent.putExtra("checpoint", data);
                    intent.putExtra("num", num + "");
                    intent.putExtra("words", size + "");
                    intent.putExtra("type", bean.getCode() + "");
                    intent.putExtra("learnNum",successIten+"");
                    intent.putExtra("taskId", "");
                    intent.putExtra("day", "");
                    intent.putExtra("end",true);
                    startActivity(intent);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    finish();
                } else {
                    checkoutPage(1);
                }
            }
        });
        rlSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        Typeface mtype = Typeface.createFromAsset(getAssets(), "fonnts/kaiti_GB2312.ttf");  //根据路径得到Typeface
        // Returning true consumes the whole gesture, so this view keeps receiving MOVE and UP and
        // the empty click listener above is not triggered by touches.
        rlSpeak.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //录音
                SpeakerOnTouchAction(event);
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first start as well as on every return to this screen, so learnNum counts
        // correct answers since the last resume.
        successIten = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both dialogs are dismissed here so no dialog window stays attached after the activity is
        // gone.
        if (dialog != null) {
            dialog.dismiss();
        }
        if (mdialog != null) {
            mdialog.dismiss();
        }
    }

    private void valueAssignment() {
        titleBar.setTitleText("词语闯关");
        // Marks the loading layout as loaded so the content is visible at once.
        loadingLayout.setStatus(LoadingLayout.SUCCESS);
        // Creates the preferences helper that supplies the access token for every request in this
        // activity.
        helper = new PreferencesHelper(this);
    }

    private void parserData() {
        data = getIntent().getStringExtra("data");
        // finish() does not return from this method, so each failure returns at once.
        if (TSTextUtils.isEmpty(data)) {
            ToastUtil.showToast(PassthroughMessageActivity2.this, "加载内容失败！");
            finish();
            return;
        }
        try {
            // fastjson maps the payload onto CallAppBean, and any parse exception is handled the
            // same way as an empty payload.
            bean = JSON.parseObject(data, CallAppBean.class);
        } catch (Exception e) {
            ToastUtil.showToast(PassthroughMessageActivity2.this, "加载内容失败！");
            finish();
            return;
        }
        // A payload without content has no taskId; the next condition then closes the screen.
        if (bean != null && bean.getContent() != null) {
            // Starts the task on the server; meWordsFins returns at once when taskId is empty.
            meWordsFins(helper.getToken(), bean.getContent().taskId);
        }
        // Missing content, a missing word list or an empty one all lead to the toast and finish in
        // the else branch, leaving wordsBeans empty for initView's check.
        if (bean.getContent() != null && bean.getContent().words != null && bean.getContent().words.size() > 0) {

            // Every word starts as not learned and not selected.
            for (int i = 0; i < bean.getContent().words.size(); i++) {
                WordsBean wordsBean = new WordsBean();
                wordsBean.setLearn(false);//是否掌握
                wordsBean.setWord(bean.getContent().words.get(i));
                wordsBean.setSelected(false); //是否选中
                wordsBeans.add(wordsBean);
            }
            // Example: words ["a","b","c"] give size 3 and num 1, select entry 0 and set index 0.
            size = wordsBeans.size();
            num = 1;
            wordsBeans.get(0).setSelected(true);
            index = 0;
        } else {
            ToastUtil.showToast(PassthroughMessageActivity2.this, "加载内容失败！");
            finish();
        }
    }

    private void initImageActionUI() {
        initImageActionUI(0);
    }

    private void initImageActionUI(int checkIndex) {
        if (bean.getCode() == 4) {
            if (bean.getContent().words.size() == 1) {
            } else {
                if (checkIndex == 0) {
                } else if (checkIndex == wordsBeans.size()) {
                }
            }
        }
    }

    /**
     * Type 0 moves back and type 1 moves forward; any other value does nothing. Bounds are checked
     * against bean's word list, which has the same length as wordsBeans.
     */
    private void checkoutPage(int type) {
        if (type == 0) {
            index--;
            // Example: at index 0, going back gives -1, which is reset to 0 without reloading the
            // word.
            if (index < 0 || index >= bean.getContent().words.size()) {
                index = 0;
            } else {
                allLeansWordsAdapter5.select(index);
                getWordsMessage(wordsBeans.get(index).getWord());
            }
        } else if (type == 1) {
            index++;
            // Example: with 4 words at index 3, going forward gives 4, which is set back to 3;
            // nothing is reselected or reloaded.
            if (index < 0 || index >= bean.getContent().words.size()) {
                index = bean.getContent().words.size() - 1;
            } else {
                allLeansWordsAdapter5.select(index);
                getWordsMessage(wordsBeans.get(index).getWord());
            }
        }
    }

    private void getAllLeansWords() {
        // Horizontal list of all words, backed by the same wordsBeans list, so learned and
        // selected flags set here show in the list.
        allLeansWordsAdapter5 = new AllLeansWordsAdapter5(rlvWords);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(PassthroughMessageActivity2.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rlvWords.setLayoutManager(linearLayoutManager);
        rlvWords.setAdapter(allLeansWordsAdapter5);
        allLeansWordsAdapter5.setData(wordsBeans);
        allLeansWordsAdapter5.setOnRVItemClickListener(new OnRVItemClickListener() {
            @Override
            public void onRVItemClick(ViewGroup parent, View view, int position) {
                allLeansWordsAdapter5.select(position);
                index = position;
                initImageActionUI(position);
                getWordsMessage(wordsBeans.get(position).getWord());
            }
        });
    }

    /**
     * 获取词语拼音
     *
     * @param word
     */
    private void getWordsMessage(String word) {
        Map<String, Object> header = new HashMap<>();
        header.put("Access-Ajax", 1);
        header.put("Access-Token", helper.getToken());

        Map<String, Object> stringMap = new HashMap<>();
        stringMap.put("words", word);

        Gson gson = new Gson();
        String json = gson.toJson(stringMap);
        try {
            // UTF-8 is a charset every Java platform must support, so this catch exists only to
            // satisfy the checked exception.
            encode = URLEncoder.encode(json, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Map<String, String> map = new HashMap<>();
        map.put("data", encode);

        // The request runs on the io scheduler, and results are observed on the main thread, so
        // onNext can change views directly.
        HttpHelp.getInstance().create(RemoApi.class).wordCYMessage(header, map).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    @Override
                    public void onCompleted() {

                    }

                    // Errors are ignored, so the cells of the previous word stay on screen.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // Both containers are cleared before parsing, so a failed or unsuccessful
                        // response leaves them empty.
                        rl_fang.removeAllViews();
                        flex_words.removeAllViews();
                        try {
                            String json = responseBody.string();
                            JSONObject jsonObject = new JSONObject(json);
                            JSONObject meta = jsonObject.getJSONObject("meta");
                            boolean success = meta.getBoolean("success");
                            if (success) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                JSONObject detail = data.getJSONObject("detail");
                                // Only the first pinyin entry is used.
                                JSONArray array = detail.getJSONArray("wordsPinyinList");
                                if (array != null && array.length() > 0) {
                                    JSONObject wordsPinyin = array.getJSONObject(0);
                                    String pinyin = wordsPinyin.getString("pinyin");
                                    String voice = "";
                                    // voice is read only when it is not JSON null, and it is then
                                    // only logged.
                                    if (!wordsPinyin.isNull("voice")) {
                                        voice = wordsPinyin.getString("voice");
                                    }
                                    String words = wordsPinyin.getString("words");
                                    LogUtil.i(pinyin + " " + voice + words);
                                    com.alibaba.fastjson.JSONArray  parseArray = null;
                                    // pinyin is a JSON array string with one entry per character;
                                    // when it is empty, parseArray stays null and every cell is
                                    // left without pinyin.
                                    if (!TextUtils.isEmpty(pinyin)){ //判断拼音是否为空
                                        parseArray = JSON.parseArray(pinyin);
                                    }
                                    // The server's word text becomes both the scoring reference
                                    // and the detail page word.
                                    chWords = words;
                                    sourseWord = words;
                                    int length = words.length();     //循环字
                                    // Example: a two-character word with a two-entry pinyin array
                                    // gives two cells, each with its pinyin above the character;
                                    // with a one-entry array, the second cell has no pinyin.
                                    for (int j = 0; j < length; j++) {
                                        View view = LayoutInflater.from(context).inflate(R.layout.item_words6, null);
                                        char c = words.charAt(j);
                                        TextView tv_pinyin = view.findViewById(R.id.tv_pinyin);
                                        TextView tv_words = view.findViewById(R.id.tv_words);
                                        if (parseArray != null) {
                                            String charPinyin = "";
                                            // Guards against a pinyin array shorter than the word.
                                            if (parseArray.size() > j) {
                                                charPinyin = parseArray.getString(j);
                                                if(!TextUtils.isEmpty(charPinyin)){ //判拼音是否为空
                                                    tv_pinyin.setText(charPinyin);
                                                }
                                            }
                                        }
                                        tv_words.setText(String.valueOf(c));
                                        // The kaiti font is loaded from assets again for every
                                        // character cell.
                                        Typeface mtype1 = Typeface.createFromAsset(getAssets(), "fonnts/kaiti_GB2312.ttf");  //根据路径得到Typeface
                                        tv_words.setTypeface(mtype1);
                                        flex_words.addView(view);
                                    }
                                }
                            } else {
                                //请求接口失败的提示
                                ToastUtil.showToast(context, "");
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
     * 课文理解
     *
     * @param sourseWord
     */
    private void showClickTv(String sourseWord) {
        String url = Constants.H5_URL2 + "pages/find/story/word-detail?word=" + sourseWord + "&token=" + helper.getToken() + "&isApp=YES&showBut=false&pinyin=";
        WordPlayVoiceDialog.getInstance(this).palyTextVoiceH5(this, sourseWord, "", true, url);
    }

    /**
     * 课文理解
     *
     * @param sourseWord
     */
    private void showClickTv(String sourseWord, String token) {
        String url = Constants.H5_URL2 + "pages/find/story/word-detail?word=" + sourseWord + "&token=" + token + "&isApp=YES&showBut=false&pinyin=";
        inflate = LayoutInflater.from(context).inflate(R.layout.dialog_click_tv, null);
        LinearLayout lin_web = inflate.findViewById(R.id.lin_web);
        AgentWeb mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(lin_web, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb的父控件。
                .closeIndicator()
                .createAgentWeb()
                .ready()
                .go(url);

        // The replacement client keeps the default URL handling and only adds the loading dialog
        // around each page load.
        mAgentWeb.getWebCreator().create().getWebView().setWebViewClient(new WebViewClient() {

            //页面开始请求
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            //页面开始加载
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start creates a new loading dialog in mdialog; onPageFinished
                // dismisses whichever one is current.
                mdialog = loadDialogUtils.createLoadingDialog(PassthroughMessageActivity2.this, "");
                //显示dialog
                mdialog.show();
            }

            //页面加载结束
            @Override
            public void onPageFinished(WebView view, String url) {
                //关闭dialog
                mdialog.dismiss();
            }
        });
        // LOAD_NO_CACHE means pages are always fetched from the network.
        mAgentWeb.getWebCreator().getWebView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // DOM storage and wide viewport are turned on for the embedded page.
        mAgentWeb.getWebCreator().getWebView().getSettings().setDomStorageEnabled(true);
        mAgentWeb.getWebCreator().getWebView().getSettings().setUseWideViewPort(true);
        // Only when App.isWebSecurity is set does this block turn off file access and password
        // saving, remove three built-in JavaScript interfaces and block access from file URLs.
        if (App.isWebSecurity) {
            mAgentWeb.getWebCreator().getWebView().getSettings().setAllowFileAccess(false);
            mAgentWeb.getWebCreator().getWebView().getSettings().setSavePassword(false);
            mAgentWeb.getWebCreator().getWebView().removeJavascriptInterface("searchBoxJavaBridge_");
            mAgentWeb.getWebCreator().getWebView().removeJavascriptInterface("accessibility");
            mAgentWeb.getWebCreator().getWebView().removeJavascriptInterface("accessibilityTraversal");
            mAgentWeb.getWebCreator().getWebView().getSettings().setAllowFileAccessFromFileURLs(false);
            mAgentWeb.getWebCreator().getWebView().getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        // The page can reach JavaScriptMethod under its constant name and WebAppInterface under
        // "android"; refreshContent("0") from the page closes this dialog.
        mAgentWeb.getJsInterfaceHolder().addJavaObject(JavaScriptMethod.JAVAINTERFACE, new JavaScriptMethod(PassthroughMessageActivity2.this, mAgentWeb));
        mAgentWeb.getJsInterfaceHolder().addJavaObject("android", new WebAppInterface(context, mAgentWeb));
        // Stored in the shared dialog field so WebAppInterface and onDestroy can dismiss it.
        dialog = new Dialog(context, R.style.DialogCentre);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        int screenHeight = ScreenUtil.getScreenHeight(context);
        int screenWidth = ScreenUtil.getScreenWidth(context);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Example: on a 1080x1920 screen the dialog is 972 by 1536 pixels.
        lp.width = (int) (screenWidth * 0.9);
        lp.height = (int) (screenHeight * 0.8);
        dialogWindow.setAttributes(lp);
        // The web lifecycle is resumed before showing; it is destroyed only if the dialog did not
        // become visible.
        mAgentWeb.getWebLifeCycle().onResume();
        dialog.show();
        if (!dialog.isShowing()) {
            mAgentWeb.getWebLifeCycle().onDestroy();
        }
    }

    /**
     * DOWN starts a scoring session, MOVE keeps the pressed background, and UP stops the engine
     * and closes the recording dialog. Only these three actions are handled.
     */
    private void SpeakerOnTouchAction(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                rlSpeak.setBackground(getResources().getDrawable(R.drawable.shape_over_red2));
                // Opens the recording indicator, which replaces whatever dialog was in the shared
                // field.
                showCentreDialog2(this);
                // Engine parameters: cloud core, voice activity detection with refDuration 3, mono
                // 16-bit 16000 Hz wav audio compressed with speex, and a "cn.word.raw" request
                // scored against chWords.
                JSONObject object = new JSONObject();

                try {
                    object.put("coreProvideType", "cloud");

                    JSONObject vad = new JSONObject();
                    vad.put("vadEnable", 1);
                    vad.put("refDuration", 3);
                    object.put("vad", vad);

                    JSONObject app = new JSONObject();
                    // A fixed literal is sent as the user id.
                    app.put("userId", "this-is-userid");
                    object.put("app", app);

                    JSONObject audio = new JSONObject();
                    audio.put("audioType", "wav");
                    audio.put("channel", 1);
                    audio.put("sampleBytes", 2);
                    audio.put("sampleRate", 16000);
                    audio.put("compress", "speex");
                    object.put("audio", audio);

                    JSONObject request = new JSONObject();
                    request.put("coreType", "cn.word.raw");
                    request.put("refText", chWords);
                    object.put("request", request);
                } catch (JSONException e) {
                    // If a put fails, the message is discarded and the engine is started with the
                    // partly built object.
                    e.getMessage();
                }
                //准备录音器


                AudioSrc.InnerRecorder recorder = new AudioSrc.InnerRecorder();
                // These recorder settings match the sampleBytes and sampleRate sent in the audio
                // block.
                recorder.recordParam.sampleBytes = 2; ////目前支持2bytes/1-Channel
                recorder.recordParam.sampleRate = 16000;

                File filesDir = getFilesDir(context);
                File save = new File(getAviFile(context));
                // getAviFile gives the same test.wav path each time, so each recording overwrites
                // the last one.
                recorder.recordParam.saveFile = save;

                StringBuilder builder = new StringBuilder();
                // Starts recording and evaluation together; the score arrives in onEvalResult, and
                // ret holds the start status.
                ret = App.aiengine.start(context, recorder, builder, object, new EvalResultListener() {
                    @Override
                    public void onEvalResult(String sessionId, EvalResult evalResult) {
                        LogUtil.i(TAG, "recordEvalResult" + evalResult);
                        LogUtil.i(TAG, "recordEvalResult.recFilePath:" + evalResult.recFilePath());
                        LogUtil.i(TAG, "recordEvalResult.text:" + evalResult.text());
                        try {
                            // Example: overall 65 plays the error cue and shows the error dialog;
                            // overall 70 or more calls practice with chWords.
                            JSONObject jsonObject = new JSONObject(evalResult.text());
                            JSONObject result = jsonObject.getJSONObject("result");
                            int overall = result.getInt("overall");
                            if (overall < 70) { //显示错误的dailog
                                try {
                                    // Fire-and-forget cue for a score under 70: the remote file is
                                    // prepared in the background, starts once ready and the player
                                    // is released when it is done.
                                    MediaPlayer mediaPlayer = new MediaPlayer();
                                    mediaPlayer.setDataSource("https://media.example/chuangguan/error_mf.mp3");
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
                                // Posted with runOnUiThread, so the error dialog is created on the
                                // UI thread whichever thread delivers the result.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showCentreDialog(context, R.layout.dialog_passthrough_error, false);
                                    }
                                });
                            } else {
                                practice(chWords);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Stored after the score is handled, and also when parsing the result
                        // fails.
                        recFilePath = evalResult.recFilePath();
                    }

                    @Override
                    public void onBinResult(String sessionId, EvalResult evalResult) {
                    }

                    @Override
                    public void onOther(String sessionId, EvalResult evalResult) {
                    }

                    @Override
                    public void onError(String sessionId, EvalResult evalResult) {
                        // Engine errors are only logged; there is no dialog and the run does not
                        // advance.
                        LogUtil.i(TAG, "recordonError" + evalResult.text());
                    }

                    @Override
                    public void onSoundIntensity(String sessionId, EvalResult evalResult) {
                    }

                    @Override
                    public void onVad(String sessionId, EvalResult evalResult) {

                    }
                });
                if (ret.errId != 0) {
                }
                break;
            case MotionEvent.ACTION_MOVE:
                rlSpeak.setBackground(getResources().getDrawable(R.drawable.shape_over_red2));
                break;
            case MotionEvent.ACTION_UP:
                rlSpeak.setBackground(getResources().getDrawable(R.drawable.shape_over_red));
                // Ends the session started on ACTION_DOWN; any non-zero errId is only logged.
                ret = App.aiengine.stop();
                if (ret.errId != 0) {
                    LogUtil.i(TAG, "stop_errorid" + ret.errId);
                }
                // Dismisses whatever dialog is then in the shared field, normally the recording
                // indicator.
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
        }
    }

    /**
     * Returns <external storage>/Android/data/<package>/files when external storage is mounted,
     * creating it if needed. Otherwise, or if that directory still does not exist, it returns the
     * app's internal files directory.
     */
    public static File getFilesDir(Context context) {
        File appFilesDir = null;
        // 获取有读写权限的目录
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) { // 外部存储已挂载时，使用应用的外部文件目录
            // sd卡的目录，Android/data/应用包名/files
            appFilesDir = new File(Environment.getExternalStorageDirectory(),
                    "Android/data/" + context.getApplicationInfo().packageName
                            + "/files");
            if (!appFilesDir.exists()) {
                appFilesDir.mkdirs();
            }
        }

        if (appFilesDir == null || !appFilesDir.exists()) {
            // 否则使用内部存储目录
            appFilesDir = context.getFilesDir();
        }
        return appFilesDir;
    }


    /**
     * Always names test.wav inside the directory chosen by getFilesDir, and logs the path.
     */
    public static String getAviFile(Context context) {
        File fileDir = getFilesDir(context);
        String avifile = fileDir.getAbsolutePath() + "/test.wav";
        Log.d("Test", "wav file path: " + avifile);
        return avifile;
    }

    /**
     * Shows an animated microphone GIF in a centred dialog sized 80% of screen width by 60% of
     * screen height, stored in the shared dialog field.
     */
    public void showCentreDialog2(Context context) {
        inflate = LayoutInflater.from(context).inflate(R.layout.layout_audio, null);
        ImageView iv_mai = inflate.findViewById(R.id.iv_mai);
        Glide.with(this).asGif().load(R.mipmap.iv_yuyin).into(iv_mai);
        this.dialog = new Dialog(context, R.style.DialogCentre2);

        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.setContentView(inflate);
        Window dialogWindow = this.dialog.getWindow();
        int screenHeight = ScreenUtil.getScreenHeight(context);
        int screenWidth = ScreenUtil.getScreenWidth(context);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = (int) (screenWidth * 0.8);
        lp.height = (int) (screenHeight * 0.6);
        dialogWindow.setAttributes(lp);
        this.dialog.show();
    }

    //判断是否有录音的权限
    private static void verifyAudioPermissions(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSION_AUDIO,
                    GET_RECODE_AUDIO
            );
        }
    }

    /**
     * Counts a correct answer, then posts a practice record for the word. On a successful response
     * it marks the current word learned and either advances or, after the last word, opens the
     * success screen.
     */
    private void practice(String word) {
        // Incremented before the request is sent, so a correct score counts even if the request
        // then fails.
        successIten = successIten + 1;
        Map<String, Object> head = new HashMap<>();
        head.put("Access-Ajax", 1);
        head.put("Access-Token", helper.getToken());

        Map<String, Object> map = new HashMap<>();
        // The record names the task as its source, with day 1, word and optionWord both set to the
        // word, and isCorrect true.
        map.put("source", "COMMON_TASK");
        map.put("sourceId", bean.getContent().getTaskId());
        map.put("day", 1);
        map.put("word", word);
        map.put("optionWord", word);
        map.put("isCorrect", true);

        Gson gson = new Gson();
        String json = gson.toJson(map);
        try {
            // This encoded value is stored in the shared field but not sent; the body carries the
            // raw JSON in recordJson, wrapped with wordRecord and type.
            encode = URLEncoder.encode(json, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Map<String, Object> stringMap = new HashMap<>();
        stringMap.put("wordRecord", map);
        // The body is {"wordRecord": {...}, "type": "REVIEW_WORD"} as raw JSON under "data".
        stringMap.put("type", "REVIEW_WORD");

        String recordJson = gson.toJson(stringMap);

        Map<String, String> map1 = new HashMap<>();
        map1.put("data", recordJson);

        HttpHelp.getInstance().create(RemoApi.class).meWordsRecord(head, map1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged, so the word is not marked learned and the run
                        // does not advance.
                        Log.e("dafdasf", e.getMessage());
                    }

                    @Override
                    public void onCompleted() {
                        // The "right" cue plays in onCompleted, which follows onNext only when the
                        // stream completes without error. It is prepared in the background, starts
                        // once ready and is released when done.
                        try {
                            MediaPlayer mediaPlayer = new MediaPlayer();
                            mediaPlayer.setDataSource("https://media.example/chuangguan/right_mf.mp3");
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
                            // The learned flag is set on the bean and in the adapter, so the list
                            // shows it at once.
                            wordsBeans.get(index).setLearn(true);//是否掌握
                            allLeansWordsAdapter5.learn(index);
                            // Worked case: with 5 words and index 4, nextIndex becomes 5, which
                            // equals size, so the run ends and the success screen opens instead of
                            // advancing.
                            int nextIndex = index + 1;
                            if (nextIndex < 0 || nextIndex >= wordsBeans.size()) {
                                Intent intent = new Intent(PassthroughMessageActivity2.this, PassthoughSuccessActivity.class);
                                intent.putExtra("checpoint", data);
                                intent.putExtra("num", num + "");
                                intent.putExtra("words", size + "");
                                intent.putExtra("type", bean.getCode() + "");
                                intent.putExtra("learnNum",successIten+"");
                                intent.putExtra("taskId", "");
                                intent.putExtra("day", "");
                                intent.putExtra("end",true);
                                startActivity(intent);
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                finish();
                            } else {
                                // Advances to the next word, selects it, loads its pinyin and
                                // shows the success dialog, which closes itself after two seconds.
                                index = nextIndex;
                                allLeansWordsAdapter5.select(index);
                                getWordsMessage(wordsBeans.get(index).getWord());
                                showCentreDialog(context, R.layout.dialog_pasthrough_success, true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Inflates layoutId into a full-width centred dialog 1000 pixels tall, stores it in the shared
     * field and closes it after 2000 ms.
     */
    public void showCentreDialog(Context context, int layoutId, boolean isSuccess) {
        inflate = LayoutInflater.from(context).inflate(layoutId, null);
        this.dialog = new Dialog(context, R.style.DialogCentre);
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.setContentView(inflate);
        Window dialogWindow = this.dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        // WindowManager.LayoutParams sizes are in pixels, so the height does not scale with screen
        // density.
        lp.height = 1000;
        dialogWindow.setAttributes(lp);
        this.dialog.show();
        final Dialog shown = this.dialog;
        // Each call creates its own Timer, and cancelling it inside the task ends that Timer's
        // thread after the one run.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, not the UI thread. It dismisses the
                // dialog that this call created, after 2000 ms.
                shown.dismiss();
                timer.cancel();
            }
        }, 2000);
    }

    /**
     * 记录
     */
    private void record(String token, String day, boolean isCorrect, String optionWord, String sourceId, String word) {
        Map<String, Object> head = new HashMap<>();
        head.put("Access-Ajax", 1);
        head.put("Access-Token", token);

        Map<String, Object> map = new HashMap<>();
        map.put("day", day);
        map.put("isCorrect", isCorrect);
        map.put("optionWord", optionWord);
        map.put("source", "CLOCK_TASK");
        map.put("sourceId", sourceId);
        map.put("word", word);

        Map<String, Object> stringMap = new HashMap<>();
        stringMap.put("wordRecord", map);

        Gson gson = new Gson();
        String json = gson.toJson(stringMap);
        Log.e("闯关任务", json);
        try {
            encode = URLEncoder.encode(json, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Map<String, String> map1 = new HashMap<>();
        map1.put("data", encode);

        HttpHelp.getInstance().create(RemoApi.class).record(head, map1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new BaseSubscriber<ResponseBody>(context, null) {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    String string = responseBody.string();
                    Log.e("结果", string);
                    JSONObject jsonObject = new JSONObject(string);
                    JSONObject meta = jsonObject.getJSONObject("meta");
                    boolean success = meta.getBoolean("success");
                    if (success) {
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
     * 调用任务的第一个接口
     *
     * @param token
     * @param id
     */
    private void meWordsFins(String token, String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        Map<String, Object> head = new HashMap<>();
        head.put("Access-Ajax", 1);
        head.put("Access-Token", token);
        Map<String, String> map = new HashMap<>();
        map.put("taskId", id);
        Gson gson = new Gson();
        String json = gson.toJson(map);
        try {
            encode1 = URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> map2 = new HashMap<>();
        map2.put("data", encode1);
        Log.e("wordspath", json);
        HttpHelp.getInstance().create(RemoApi.class).meWordsFist(head, map2).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onCompleted() {
                        Log.e("wordspath", "dd");
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                    }
                });
    }

    /**
     * Posts {"taskType": "STUDY_UNFAMILIAR"}, URL-encoded under "data"; the response body is only
     * logged.
     */
    private void recordTask() {
        Map<String, Object> head = new HashMap<>();
        head.put("Access-Ajax", 1);
        head.put("Access-Token", helper.getToken());

        Map<String, String> map = new HashMap<>();
        map.put("taskType", "STUDY_UNFAMILIAR");

        Gson gson = new Gson();
        String json = gson.toJson(map);
        Log.e("闯关任务111", json);
        try {
            encode = URLEncoder.encode(json, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Map<String, String> map1 = new HashMap<>();
        map1.put("data", encode);


        HttpHelp.getInstance().create(RemoApi.class).recordTask(head, map1).observeOn(AndroidSchedulers.mainThread()).
                subscribeOn(Schedulers.io()).subscribe(new BaseSubscriber<ResponseBody>(context, null) {
            @Override
            public void onNext(ResponseBody responseBody) {
                if (responseBody != null) {
                    try {
                        LogUtil.i("recordTask", responseBody.string());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    private void showUploadAudioDiging() {
        // The dialog is shown only while the activity is not finishing.
        if (!isFinishing()) {
            mUploadLoadingDialog = showCenterCommit("加载中...");
        }
    }

    private void disUploadAudioDiging() {
        // The null and isShowing checks let this be called when no dialog was ever shown, or more
        // than once.
        if (null != mUploadLoadingDialog && mUploadLoadingDialog.isShowing()) {
            mUploadLoadingDialog.dismiss();
        }
    }

    /**
     * Builds a loading dialog showing the given text with the tip text hidden. It cannot be
     * cancelled by back or outside touch, spans the full width with wrapped height, is centred,
     * and is returned so the caller can dismiss it.
     */
    private Dialog showCenterCommit(String text) {
        LinearLayout dialogLoadingView = null;
        LayoutInflater mLoadingInflater = LayoutInflater.from(context);
        View mLoginLodingView = mLoadingInflater.inflate(R.layout.dialog_loading1, null);
        dialogLoadingView = (LinearLayout) mLoginLodingView
                .findViewById(R.id.dialog_loading_view);
        TextView loadingTipTextView = (TextView) mLoginLodingView
                .findViewById(R.id.tipTextView);
        TextView tv_mess = mLoginLodingView.findViewById(R.id.tv_mess);
        loadingTipTextView.setVisibility(View.GONE);
        tv_mess.setText(text);

        Dialog dialogLoading = new Dialog(this, R.style.MyDialogStyle);
        dialogLoading.setCancelable(false);
        dialogLoading.setCanceledOnTouchOutside(false);
        dialogLoading.setContentView(dialogLoadingView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        Window window = dialogLoading.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.PopWindowAnimStyle);
        dialogLoading.show();
        return dialogLoading;
    }

    /**
     * An inner class, so it can reach the activity's shared dialog field. The web dialog exposes
     * it to the page as "android".
     */
    public class WebAppInterface {
        AgentWeb agentWebView;
        Context context;

        public WebAppInterface(Context context, AgentWeb agentWeb) {
            this.context = context;
            this.agentWebView = agentWeb;
        }

        @JavascriptInterface
        public void refreshContent(String message) {
            // "0" closes the dialog in the shared field; any other message is shown as a toast.
            if (message.equals("0")) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            } else {
                ToastUtil.showToast(context, message);
            }
        }
    }
}
