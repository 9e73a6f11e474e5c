/*
 * Runs a word-recognition challenge screen. It reads a JSON "data" extra into a CallAppBean, turns
 * its word list into WordsBean entries and shows them in a horizontal list. For the selected word
 * it fetches the pinyin and character from the server. Holding the speak button records the child
 * reading the displayed text and sends it to App.aiengine for scoring: a score of 70 or more marks
 * the word as learned through meWords and then advances to the next word or, after the last word,
 * opens PassthoughSuccessActivity; a lower score plays a prompt and shows an error dialog. Every
 * parsed score is also posted through practice. The methods share the index cursor, the wordsBeans
 * list, the successIten counter and one reusable dialog field.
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
import com.dramevo.literacyxxb.adapter.AllLeansWordsAdapter3;
import com.dramevo.literacyxxb.app.App;
import com.dramevo.literacyxxb.bean.AllLeansWordsBean;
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

/**
 * Extends BaseActivity, whose titleBar, loadingLayout and context fields are used throughout;
 * views are bound with ButterKnife in initView before any of them is touched.
 */
public class PassthroughMessageActivity1 extends BaseActivity {

    @BindView(R.id.tv_pinyin)
    TextView tvPinyin;    //拼音
    @BindView(R.id.rl_litme)
    RelativeLayout rlPinyin;
    @BindView(R.id.iv_last)
    ImageView ivLast;   //上一页
    @BindView(R.id.rl_last)
    RelativeLayout rlLast;

    @BindView(R.id.iv_next)
    ImageView ivNext;   //下一页
    @BindView(R.id.rl_next)
    RelativeLayout rlNext;
    @BindView(R.id.rlv_words)
    RecyclerView rlvWords;      //上翻下翻的lineView
    @BindView(R.id.gv_all_words)
    GridView gvAllWords;
    @BindView(R.id.tv_message)
    TextView tvMessage;    //汉字的显示
    @BindView(R.id.rl_look_course)
    RelativeLayout rlLookCourse;    //讲解的选项
    @BindView(R.id.rl_speak)
    RelativeLayout rlSpeak;     //发音键
    @BindView(R.id.jump_tv)
    TextView jump_tv;

    private ArrayList<AllLeansWordsBean> allLeansWordsBeans;
    /**
     * One entry per challenge word, in the order the payload lists them; it is filled only by
     * parserData and handed to the list adapter, and index always points into it.
     */
    private ArrayList<WordsBean> wordsBeans = new ArrayList<WordsBean>();
    private AllLeansWordsAdapter3 allLeansWordsAdapter3;
    /**
     * Root view of the most recently inflated dialog layout; every dialog builder below overwrites
     * it.
     */
    private View inflate;
    /**
     * Shared by showClickTv, showCentreDialog and showCentreDialog2, so any dialog.dismiss() call
     * closes whichever of those dialogs was created last.
     */
    private Dialog dialog;
    private PreferencesHelper helper;
    /**
     * Scratch holder for the URL-encoded request payload, overwritten by getWordsMessage,
     * practice, record and recordTask before each request.
     */
    private String encode;
    /**
     * After checkoutPage clamps it, it stays within 0..wordsBeans.size()-1 and is the position
     * that meWords marks as learned.
     */
    private int index;  //表示自己点击的第几个点位
    /**
     * Stays null when the "data" extra is missing or cannot be parsed; after that, initView
     * finishes before any method that reads it can run.
     */
    private CallAppBean bean;  //客户端进度需要流转的数据
    private String sourseWord; //当前显示的汉字
    /**
     * Raw JSON exactly as received, forwarded unchanged as the "checpoint" extra to the success
     * page.
     */
    private String data; //传递过来的data,闯关数据（整个对象）
    /**
     * Set to 1 in parserData and sent as the "num" extra on both routes to the success page.
     */
    private int num;
    private int size;//词汇总数
    /**
     * Set by showUploadAudioDiging and closed by disUploadAudioDiging.
     */
    public Dialog mUploadLoadingDialog;
    private boolean isAllLearn;//是否完成所有词
    /**
     * Incremented once per meWords call and reset in onResume, so the "learnNum" extra counts only
     * the words passed since the screen last came to the foreground.
     */
    int successIten;//记录闯关成功多少个
    //语音评测相关
    private  String TAG = "ChivoxDemo";
    /**
     * Holds the RetValue of the latest engine start or stop; only its errId is read.
     */
    private  RetValue ret;
    /**
     * Request code passed with the RECORD_AUDIO permission request.
     */
    private static final int GET_RECODE_AUDIO = 1;
    private static String[] PERMISSION_AUDIO = { Manifest.permission.RECORD_AUDIO };
    private  Dialog mdialog;
    /**
     * Path of the last recording that the engine reported, updated after every evaluation result.
     */
    private String  recFilePath;//文件保存地址


    @Override
    public int getContentView() {
        return R.layout.activity_passthrough_message1;
    }

    /**
     * The order matters: views must be bound before valueAssignment sets the title, and parserData
     * must fill bean and wordsBeans before the list, the first word request and the task record
     * can use them. Only a code-4 payload adds words, so a payload with any other code shows no
     * toast and the screen closes silently at the emptiness check.
     */
    @Override
    public void initView() {
      // Only asks for the permission; the request is asynchronous, so setup continues before the
      // user answers.
      verifyAudioPermissions(this);
        ButterKnife.bind(this);
        valueAssignment();
        parserData();       //首先需要对客户端进行解析
        // 没有词语（没有或解析不了的 data、code 4 的空列表 parserData 已提示“加载内容失败！”）就关闭，不再往下走
        if (wordsBeans.isEmpty()) {
            finish();
            return;
        }
        // With index 0 this call changes nothing on screen.
        initImageActionUI();
        getAllLeansWords();  //获取闯关的列表
        getWordsMessage(wordsBeans.get(0).getWord());  //获取闯关第一个词汇的信息
        // Sent once per screen opening, after the word list and the first word request have been
        // issued.
        recordTask();//记录这道闯关任务

    }

    @Override
    public void setListener() {

        titleBar.setLeftImageClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PassthroughMessageActivity1.this.finish();
            }
        });
        rlLookCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showClickTv(sourseWord, helper.getToken());
            }
        });
        rlLast.setOnClickListener(new View.OnClickListener() {  //上一页
            @Override
            public void onClick(View view) {
                checkoutPage(0);
            }
        });

        rlNext.setOnClickListener(new View.OnClickListener() {  //下一页
            @Override
            public void onClick(View view) {
                checkoutPage(1);
            }
        });
        /**
         * 跳过按钮
         */
        jump_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // index is never negative, so only the upper bound matters: with three words and
                // index 1 the jump moves to word 2; at index 2, 3 is not below 3, so the success
                // page opens.
                if (index + 1 >= 0 && index + 1 < wordsBeans.size()) {
                    checkoutPage(1);
                } else {
                    //已经是最后一个
                    Intent  intentSuccess  = new Intent(PassthroughMessageActivity1.this, PassthoughSuccessActivity.class);
                    // These extras match the ones meWords sends after the last word, except that
                    // learnNum here counts only the words actually passed, not the skipped ones.
                    intentSuccess.putExtra("checpoint", data);
                    intentSuccess.putExtra("num",num+"");
                    intentSuccess.putExtra("words",size+"");
                    intentSuccess.putExtra("type",bean.getCode()+"");
                    intentSuccess.putExtra("learnNum",successIten+"");
                    intentSuccess.putExtra("taskId","");
                    intentSuccess.putExtra("day","");
                    intentSuccess.putExtra("end",true);

                    startActivity(intentSuccess);
                    if (dialog!=null)
                    dialog.dismiss();
                    finish();
                }
            }
        });
    rlSpeak.setOnClickListener(new View.OnClickListener() {  		//发音
          @Override
            public void onClick(View view) {
          }
        });


        /**
         * 重新定义字体
         */
   Typeface fontFace1 = Typeface.createFromAsset(getAssets(), "fonnts/kaiti_GB2312.ttf");
       // The typeface is loaded from the app's assets each time listeners are set and applies only
       // to the large character view.
       tvMessage.setTypeface(fontFace1);
                // Returning true consumes every touch on the speak button, so press and release
                // are handled entirely by SpeakerOnTouchAction.
                rlSpeak.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                SpeakerOnTouchAction(motionEvent);
                return true;
            }
        });

    }

    @Override
    public void getData() {

    }
    /**
     * 数据传递的方式,通过webview传递的方式进行交互
     */

    public class WebAppInterface {
        /**
         * Registered with the web page under the name "android" in showClickTv, so page script
         * calls refreshContent on it.
         */
        Context context;
        AgentWeb agentWebView;
        /** 应用程序的上下文*/
        public WebAppInterface(Context context, AgentWeb agentWeb) {
            this.context = context;
            agentWebView = agentWeb;
        }

        /**
         * The string "0" is the page's signal to close the explanation dialog; any other string is
         * shown to the user as a toast.
         */
        @JavascriptInterface
        public void refreshContent(String word) {
            if (word.equals("0")) {
                //跳出h5需要的方法
                if (dialog != null)
                    dialog.dismiss();
            } else {
                ToastUtil.showToast(context, word);
            }
        }}

    @Override
    protected void onResume() {
        super.onResume();
        // The counter restarts whenever the screen returns to the foreground, including after a
        // permission prompt or the explanation dialog.
        successIten=0;
    }

    @Override
    protected void onDestroy() {
        // Closes the shared dialog and the page-loading dialog so that neither outlives the
        // activity window.
        super.onDestroy();
        if (dialog!=null)
            dialog.dismiss();
            if (mdialog!=null){
                mdialog.dismiss();
            }

    }
    /**
     * 设置标题、加载状态并初始化偏好设置
     */
    private void valueAssignment() {
        titleBar.setTitleText("识字闯关");
        loadingLayout.setStatus(LoadingLayout.SUCCESS);
        helper=new PreferencesHelper(this);
    }
    /**
     * Every failure path shows the same toast and finishes. Only payloads whose code is 4 and
     * whose content has a non-empty word list produce entries; for example, a list of three words
     * gives size 3, num 1, index 0, and only the first entry is selected.
     */
    private void parserData() {
        //校验客户端是否有通过点位的内容
        data = getIntent().getStringExtra("data");
        // finish() only schedules the close, so each failure returns at once and bean stays null.
        if (TSTextUtils.isEmpty(data)) {
            ToastUtil.showToast(this, "加载内容失败！");
            finish();
            return;
        }
        // fastjson maps the payload onto CallAppBean; any parse exception is treated like a
        // missing payload.
        try {
            bean =  JSON.parseObject(data, CallAppBean.class);
        } catch (Exception e) {
            ToastUtil.showToast(this, "加载内容失败！");
            finish();
            return;
        }
        if (bean.getCode() == 4) {
            if (bean.getContent()!=null&&bean.getContent().words!=null&&bean.getContent().words.size()>0){
                for (int i = 0; i <bean.getContent().words.size() ; i++) {
                    WordsBean wordsBean = new WordsBean();
                   //防止状态的错误
                    wordsBean.setLearn(false);
                    wordsBean.setWord(bean.getContent().words.get(i));
                    wordsBean.setSelected(false);
                    wordsBeans.add(wordsBean);
                }
                //获取总数
                size = wordsBeans.size();
                // num and size are set only here, so both stay 0 if the payload has no words.
                num = 1;
                wordsBeans.get(0).setSelected(true);
                index=0;
            } else {
                ToastUtil.showToast(this, "加载内容失败！");
                finish();
            }
        }

    }
    /**
     * 选项的布局画面
     */
    private void initImageActionUI() {
        initImageActionUI(0);
    }
    private void initImageActionUI(int index) {
        //目前只读取数量，不改变界面
        if (bean.getCode() == 4 && bean.getContent().words.size() != 1 && index != 0) {
            wordsBeans.size();
        }
    }
    /**
     * 切换上一页(0)或下一页(1)
     *
     * @param code
     */
    private void checkoutPage(int code) {
        // index is moved first and checked afterwards. At index 0, code 0 gives -1, which fails
        // the check and is reset to 0 with no request. With three words at index 2, code 1 gives
        // 3, which is reset to 2. The bound comes from the payload's word list, which has the same
        // length as wordsBeans because parserData copies every word.
        if (code == 0) {
            index--;
            //上一页
            if (index >= 0 && index < bean.getContent().words.size()) {
                allLeansWordsAdapter3.select(index);
                //发出请求获取当前的词语
                getWordsMessage(wordsBeans.get(index).getWord());
            } else {
                index = 0;
            }
        } else if (code == 1) {
            index++;
            //下一页
            if (index >= 0 && index < bean.getContent().words.size()) {
                allLeansWordsAdapter3.select(index);
                //发出请求获取当前的词语
                getWordsMessage(wordsBeans.get(index).getWord());
            } else {
                index = bean.getContent().words.size()-1;
            }
        }
    }
    /**
     * 获取到所有的学习的集合
     */
    private void getAllLeansWords() {
        // The adapter is given rlvWords and the word list; a tap on an item moves the selection
        // and index together, then reloads that word's details.
        allLeansWordsAdapter3 = new AllLeansWordsAdapter3(rlvWords);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rlvWords.setLayoutManager(layoutManager);
        rlvWords.setAdapter(allLeansWordsAdapter3);
        allLeansWordsAdapter3.setData(wordsBeans);
        allLeansWordsAdapter3.setOnRVItemClickListener(new OnRVItemClickListener() {
            @Override
            public void onRVItemClick(ViewGroup parent, View view, int position) {
                allLeansWordsAdapter3.select(position);
                //记录点击的位置
                index = position;
                initImageActionUI(position);
                //发出请求进行重新获得它的内容
                getWordsMessage(wordsBeans.get(position).getWord());
            }
        });
    }



    /**
     * 获取到每个汉字的对应的信息
     */
    private void getWordsMessage(String word) {
        // Builds the request shared by every call here: Access-Ajax and Access-Token headers, plus
        // a form field "data" holding the URL-encoded Gson JSON, here {"word": word}. The request
        // runs on the io scheduler and the result is delivered on the main thread, so the view
        // updates in onNext run on the UI thread.
        HashMap<String, Object> headMap = new HashMap<>();
        headMap.put("Access-Ajax", 1);
        headMap.put("Access-Token", helper.getToken());
        HashMap<String, Object> map = new HashMap<>();
        map.put("word", word);
        //获取拼音要求
        Gson gson = new Gson();
        String json = gson.toJson(map);
        // UTF-8 is always supported by Java, so this catch is not reached in practice.
        try {
            encode = URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("data", encode);
        HttpHelp.getInstance()
                .create(RemoApi.class)
                .wordMessage(headMap, dataMap)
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
                            String resultJson = responseBody.string();
                            JSONObject resultObject = new JSONObject(resultJson);
                            JSONObject meta = resultObject.getJSONObject("meta");
                            boolean success = meta.getBoolean("success");
                            // Only a response whose meta.success is true updates the screen; a
                            // malformed response throws JSONException, which is caught, so the
                            // previous pinyin and character stay on screen.
                            if (success) {
                                JSONObject data = resultObject.getJSONObject("data");
                                JSONObject m = data.getJSONObject("m");
                                //单个文字的内容
                                String id = m.getString("id");
                                JSONArray pinyinList = m.getJSONArray("pinyinList");
                                // Only the first pinyin reading is shown; an empty pinyinList
                                // throws JSONException before either view changes.
                                JSONObject pinyinListObject = pinyinList.getJSONObject(0);
                                String pinyin = pinyinListObject.getString("pinyin");
                                tvPinyin.setText(pinyin);
                                String voice = pinyinListObject.getString("voice");
                                // The character from the response, not the requested word, becomes
                                // sourseWord and the tvMessage text, which the explanation dialog,
                                // the speech reference text, meWords and practice all read.
                                sourseWord = m.getString("word");
                                tvMessage.setText(sourseWord);
                                //标识此字是否存在
                                boolean isLearn = data.getBoolean("isLearn");
                            } else {
                                ToastUtil.showToast(PassthroughMessageActivity1.this.context, "");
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
     * 进入课程讲解的查询
     */
    private void showClickTv(String word) {
        String path = Constants.H5_URL2 + "pages/find/story/word-detail?word="+word+"&token="+  helper.getToken()+"&isApp=YES&showBut=false&pinyin=";
        WordPlayVoiceDialog.getInstance(this).palyTextVoiceH5(this,word,"",true, path);

    }
    /**
     * Opens the explanation page for the given word and token inside a web view hosted by a
     * dialog. The query string is built by plain concatenation. The dialog takes 90% of the screen
     * width and 80% of its height; on a 1080×1920 screen that is 972×1536 pixels.
     */
    private void showClickTv(String word,String token) {
        String path = Constants.H5_URL2 + "pages/find/story/word-detail?word="+word+"&token="+  token+"&isApp=YES&showBut=false&pinyin=";
        // The layout is inflated first because AgentWeb needs lin_web as its parent before the
        // page is loaded.
        inflate = LayoutInflater.from(context).inflate(R.layout.dialog_click_tv, null);
        LinearLayout lin_web = inflate.findViewById(R.id.lin_web);
        AgentWeb  mAgentWeb = AgentWeb.with(this)//传入AgentWeb 的父控件
                .setAgentWebParent(lin_web, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .closeIndicator()
                .createAgentWeb()
                .ready()
                .go(path);
        // The custom client shows a loading dialog each time a page starts loading and hides it
        // when the page finishes, while keeping the default URL handling.
        mAgentWeb.getWebCreator().create().getWebView().setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            /**
             * 页面开始加载的时候加载进度条
             * @param view
             * @param url
             * @param favicon
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A new loading dialog is created for every page start and stored in mdialog, and
                // onPageFinished dismisses whatever mdialog holds at that moment.
                mdialog = loadDialogUtils.createLoadingDialog(PassthroughMessageActivity1.this, "");
                mdialog.show();
            }

            /**
             * 页面加载完成的时候取消进度条显示
             * @param view
             * @param url
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                mdialog.dismiss();

            }
        });
        // Caching is turned off so the page is fetched again each time, and DOM storage is enabled
        // for the page's scripts.
        mAgentWeb.getWebCreator().getWebView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mAgentWeb.getWebCreator().getWebView().getSettings().setDomStorageEnabled(true);
        mAgentWeb.getWebCreator().getWebView().getSettings().setUseWideViewPort(true);

        // When App.isWebSecurity is set, file access and password saving are turned off, and the
        // listed built-in JavaScript bridge names are removed from the web view.
        if (App.isWebSecurity) {
            //使用WebView可能带来的安全隐患:
            //1.布尔型的Setting
            mAgentWeb.getWebCreator().getWebView().getSettings().setAllowFileAccess(false);
            mAgentWeb.getWebCreator().getWebView().getSettings().setSavePassword(false);
//2.API需要小于17；Android 4.2之后对于允许JavaScrip访问的函数都加了一个@JavascriptInterface的声明
            mAgentWeb.getWebCreator().getWebView().removeJavascriptInterface("searchBoxJavaBridge_");
            mAgentWeb.getWebCreator().getWebView().removeJavascriptInterface("accessibility");
            mAgentWeb.getWebCreator().getWebView().removeJavascriptInterface("accessibilityTraversal");
//3.外界可以通过file协议访问到WebView内部的内容，可能引发安全问题归根究底，是因为多了一个通信的入口
            mAgentWeb.getWebCreator().getWebView().getSettings().setAllowFileAccessFromFileURLs(false);
            mAgentWeb.getWebCreator().getWebView().getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        // Two objects are exposed to page script: JavaScriptMethod under its JAVAINTERFACE name,
        // and WebAppInterface under "android", which lets the page close this dialog.
        mAgentWeb.getJsInterfaceHolder().addJavaObject(JavaScriptMethod.JAVAINTERFACE,new JavaScriptMethod(PassthroughMessageActivity1.this,mAgentWeb));
        mAgentWeb.getJsInterfaceHolder().addJavaObject("android",new WebAppInterface(context, mAgentWeb));

        // Assigning the shared field means that a later dismiss through refreshContent, the jump
        // button or onDestroy reaches this dialog.
        dialog = new Dialog(context, R.style.DialogCentre);
        dialog.setCanceledOnTouchOutside(true);  //参数为布尔值，true表示点击dialog以外的区域关闭dialog;false表示不关闭dialog
        dialog.setContentView(inflate);
        Window window = dialog.getWindow();
        int screenHeight = ScreenUtil.getScreenHeight(context);
        int screenWidth = ScreenUtil.getScreenWidth(context);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;                //设置dialog在屏幕居中
        wlp.width = (int) (screenWidth * 0.9);
        wlp.height = (int) (screenHeight * 0.8);
        window.setAttributes(wlp);
        mAgentWeb.getWebLifeCycle().onResume();
        dialog.show();
        if(!dialog.isShowing()){
            mAgentWeb.getWebLifeCycle().onDestroy();
        }

    }

    /**
     * Press starts a recording session and release stops it; the engine then delivers the score
     * through the listener. An overall score of 69 counts as a failure and 70 as a pass. Both
     * branches post a practice record, and only a pass calls meWords.
     */
    private void SpeakerOnTouchAction(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {

            // The pressed background and the recording dialog appear before the engine starts, so
            // the user sees feedback while the session opens.
            case MotionEvent.ACTION_DOWN:
                rlSpeak.setBackground(getResources().getDrawable(R.drawable.shape_over_red2));
                showCentreDialog2(PassthroughMessageActivity1.this);
                // Evaluation parameters: cloud scoring, voice-activity detection with a 3-second
                // reference duration, 16 kHz mono audio with 2 bytes per sample compressed with
                // speex, and the displayed character as the reference text for the cn.word.raw
                // core.
                JSONObject param = new JSONObject();
                try {
                    param.put("coreProvideType", "cloud");
                    JSONObject vad = new JSONObject();
                    vad.put("vadEnable", 1);     //是否需要进行断尾操作
                    vad.put("refDuration", 3);
                    param.put("vad", vad);

                    JSONObject app = new JSONObject();  //认证的标识，填写用户ID 标记
                    app.put("userId", "this-is-userid");
                    param.put("app", app);

                    JSONObject audio = new JSONObject();
                    audio.put("audioType", "wav");  // 音频类型
                    audio.put("channel", 1);        // 声音的通道数
                    audio.put("sampleBytes", 2);     // 每个采样的字节数
                    audio.put("sampleRate", 16000);  //识别语言的采样率
                    audio.put("compress", "speex");  //压缩的类型
                    param.put("audio", audio);

                    JSONObject request = new JSONObject();
                    request.put("coreType", "cn.word.raw");
                    request.put("refText", tvMessage.getText().toString());
                    param.put("request", request);
                } catch (JSONException e) {
                }
                // The recorder's sampleBytes and sampleRate must match the values in the audio
                // block above, or the engine would receive audio in a format it was not told
                // about.
                AudioSrc.InnerRecorder rec = new AudioSrc.InnerRecorder();
                // 采样参数
                rec.recordParam.sampleBytes = 2;
                rec.recordParam.sampleRate = 16000;
                //wav文件内容的地址
                File wavFileDir = getFilesDir(context);
                // Every recording is saved to the same test.wav path, so each new session
                // overwrites the previous file.
                File wavFile = new File(getAviFile(context));
                rec.recordParam.saveFile = wavFile;
                StringBuilder sessionID = new StringBuilder();
                // The session ID is filled in by the engine; the listener is the only route by
                // which the score comes back.
                ret = App.aiengine.start(context, rec, sessionID, param, new EvalResultListener() {
                    @Override
                    public void onEvalResult(String sessionId, EvalResult result) {
                        LogUtil.i(TAG, "recordEvalResult" + result);
                        LogUtil.i(TAG,  "recordEvalResult.recFilePath:" + result.recFilePath());
                        LogUtil.i(TAG,  "recordEvalResult.text:" + result.text());
                        try {
                            JSONObject jsonObject = new JSONObject(result.text());
                            JSONObject resultObject = jsonObject.getJSONObject("result");
                            // overall is the total score that the pass mark of 70 is compared
                            // against; a response without result.overall throws JSONException, so
                            // neither branch runs.
                            int overall = resultObject.getInt("overall");
                            //进行评测的操作。
                            if (overall<70){
                                //播放错误提示音
                                    try {
                                        // The prompt sound is streamed: it is prepared in the
                                        // background, starts once ready and is released when done.
                                        MediaPlayer mediaPlayer2 = new MediaPlayer();
                                            mediaPlayer2.setDataSource("https://static.media.example/chuangguan/error_mf.mp3");
                                            mediaPlayer2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                @Override
                                                public void onPrepared(MediaPlayer mp) {
                                                    mp.start();
                                                }
                                            });
                                            mediaPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer mp) {
                                                    mp.release();
                                                }
                                            });
                                            mediaPlayer2.prepareAsync();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                // The error dialog replaces the shared dialog field and closes
                                // itself after two seconds.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showCentreDialog(context, R.layout.dialog_passthrough_error, false);
                                    }
                                });
                                // Without a taskId, the attempt is recorded as REVIEW_WORDS
                                // against the user ID; with a taskId, it is recorded as
                                // COMMON_TASK against that task.
                                if (TextUtils.isEmpty(bean.getContent().taskId)) {
                                    practice(tvMessage.getText().toString(), helper.getUserID(), "REVIEW_WORDS", false);
                                } else {
                                    practice(tvMessage.getText().toString(), bean.getContent().taskId, "COMMON_TASK", false);
                                }
                            }else {
                                  // meWords is started before the practice record, but the two
                                  // requests run independently, so their responses can arrive in
                                  // either order.
                                  meWords(tvMessage.getText().toString());
                                if (TextUtils.isEmpty(bean.getContent().taskId)) {
                                    practice(tvMessage.getText().toString(), helper.getUserID(), "REVIEW_WORDS", true);
                                } else {
                                    practice(tvMessage.getText().toString(), bean.getContent().taskId, "COMMON_TASK", true);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The recording path is stored even when the score could not be parsed.
                        recFilePath = result.recFilePath();
                    }

                    @Override
                    public void onBinResult(String sessionId, EvalResult evalResult) {

                    }

                    @Override
                    public void onSoundIntensity(String sessionId, EvalResult evalResult) {

                    }

                    @Override
                    public void onVad(String sessionId, EvalResult evalResult) {

                    }

                    @Override
                    public void onError(String sessionId, EvalResult result) {
                        LogUtil.i(TAG,  "recordonError" + result.text());
                    }

                    @Override
                    public void onOther(String sessionId, EvalResult evalResult) {

                    }
                });
                int errId = ret.errId;
                break;
            // Stopping the engine ends the recording and triggers scoring; a non-zero errId is
            // only logged. The shared dialog dismissed here is the recording dialog unless another
            // dialog has replaced it since the press.
            case MotionEvent.ACTION_UP:
                rlSpeak.setBackground(getResources().getDrawable(R.drawable.shape_over_red));
                ret = App.aiengine.stop();
                if (ret.errId != 0) {
                    LogUtil.i(TAG,  "stop_errorid" + ret.errId);
                }
                if (dialog != null)  dialog.dismiss();
                break;
            // Moving a finger over the button keeps the pressed background.
            case MotionEvent.ACTION_MOVE:
                rlSpeak.setBackground(getResources().getDrawable(R.drawable.shape_over_red2));
                break;


        }

    }

    /**
     * Builds the recording path as test.wav inside the directory chosen by getFilesDir, and logs
     * it.
     */
    public static String getAviFile(Context context) {
        String path = getFilesDir(context).getAbsolutePath() + "/" + "test.wav";
        Log.d("Test", "wav file path: " + path);
        return path;
    }
    /**
     * Prefers Android/data/<package>/files on external storage when it is mounted, creating it if
     * needed. If storage is not mounted, or the directory still does not exist after mkdirs, it
     * falls back to the app's internal files directory, so a directory is always returned.
     */
    public static File getFilesDir(Context context) {
        File dir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = new File(
                    Environment.getExternalStorageDirectory(),
                    "Android/data/" + context.getApplicationInfo().packageName + "/files");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        if (dir == null || !dir.exists()) {
            dir = context.getFilesDir();
        }
        return dir;
    }

    /**
     * 开启录音权限
     * @param activity
     */
    private static void verifyAudioPermissions(Activity activity) {
        // Requests only when the permission is missing; GET_RECODE_AUDIO identifies this request
        // in the permission result.
        int permission = ActivityCompat.checkSelfPermission(activity,Manifest.permission.RECORD_AUDIO);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity,PERMISSION_AUDIO,GET_RECODE_AUDIO);
        }
    }

    /**
     * 我认识这个汉字,请求接口
     */
    private  static  String encode1;
    /**
     * Marks the current word as known on the server. The counter is raised before the request, so
     * a word whose request fails is still counted. The body is {"words":[word]}, stored in the
     * static encode1, which is shared with meWordsFins.
     */
    private void meWords(String word) {
        successIten++;
        HashMap<String, Object> headMap = new HashMap<>();
        headMap.put("Access-Ajax", 1);
        headMap.put("Access-Token", helper.getToken());
        List<String> wordsList = new ArrayList<>();
        wordsList.add(word);
        HashMap<String, Object> map = new HashMap<>();
        map.put("words", wordsList);
        //学习的成功记录
        Gson gson = new Gson();
        String json = gson.toJson(map);
        try {
            encode1 = URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("data", encode1);
        // onNext advances the challenge and onCompleted plays the sound, so the sound follows the
        // move to the next word.
        HttpHelp.getInstance()
                .create(RemoApi.class)
                .meWords(headMap, dataMap)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {

                    @Override
                    public void onCompleted() {
                        try {
                            MediaPlayer mediaPlayer = new MediaPlayer();
                            // The correct-answer sound plays only when the request completes
                            // normally, which happens after onNext has already moved to the next
                            // word. It is prepared in the background, starts once ready and is
                            // released when done.
                            mediaPlayer.setDataSource("https://static.media.example/chuangguan/right_mf.mp3");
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
                    public void onError(Throwable e) {

                    }
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            try {
                                // The word is marked learned at the current index, so this assumes
                                // that index has not moved since the passing recording began.
                                wordsBeans.get(index).setLearn(true);
                                allLeansWordsAdapter3.learn(index);
                               // With three words, index 1 gives nextPage 2: selection moves
                               // there, its details are requested, and the success dialog appears.
                               // At index 2, nextPage 3 is out of range, so the success page opens
                               // and this screen closes.
                               int nextPage = index + 1;       //进入下一页
                                //还有下一个字
                                if (nextPage >= 0 && nextPage < wordsBeans.size()) {
                                    index = nextPage;
                                    allLeansWordsAdapter3.select(index);
                                    getWordsMessage(wordsBeans.get(index).getWord());
                                    //成功的提示展示
                                    showCentreDialog(PassthroughMessageActivity1.this.context, R.layout.dialog_pasthrough_success, true);
                                } else {
                                    //跳转分享成功页面
                                    Intent  intentSuccess  = new Intent(PassthroughMessageActivity1.this, PassthoughSuccessActivity.class);
                                    intentSuccess.putExtra("checpoint", data);
                                    intentSuccess.putExtra("num",num+"");
                                    intentSuccess.putExtra("words",size+"");
                                    intentSuccess.putExtra("type",bean.getCode()+"");
                                    intentSuccess.putExtra("learnNum",successIten+"");
                                    intentSuccess.putExtra("taskId","");
                                    intentSuccess.putExtra("day","");
                                    intentSuccess.putExtra("end",true);

                                    startActivity(intentSuccess);
                                    //表示闯关成功,关闭整个数据流
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    finish();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * 记录练习结果
     */
    private void practice(String word, String sourceId, String source, boolean isCorrect) {
        // Builds a wordRecord with day fixed at 1 and optionWord equal to word. It is wrapped as
        // {"wordRecord":..., "type":"REVIEW_WORD"}. Unlike the other requests here, the "data"
        // field carries that plain Gson JSON instead of a URL-encoded string.
        HashMap<String, Object> headMap = new HashMap<>();
        headMap.put("Access-Ajax", 1);
        headMap.put("Access-Token", helper.getToken());
        HashMap<String, Object> map = new HashMap<>();
        map.put("source", source);
        map.put("sourceId", sourceId);
        map.put("day", 1);
        map.put("word", word);
        map.put("optionWord", word);
        map.put("isCorrect", isCorrect);
        //学习的成功记录
        Gson gson = new Gson();
        String json = gson.toJson(map);
        try {
            encode = URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> dataMap = new HashMap<>();
        // backMap nests the record map instead of copying it, so the record's fields appear under
        // the wordRecord key.
        HashMap<String, Object> backMap = new HashMap<>();
        backMap.put("wordRecord",map);
        backMap.put("type", "REVIEW_WORD");
        Gson gson1 = new Gson();
        String recordJson = gson1.toJson(backMap);
        dataMap.put("data", recordJson);
        HttpHelp.getInstance()
                .create(RemoApi.class)
                .meWordsRecord(headMap, dataMap)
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
                            // Only the sent JSON is logged; the response body is not read.
                            Log.e("dafdasf","pma2 onNext"+recordJson);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 闯关记录
     */
    private void record(String token, String day, boolean isCorrect, String optionWord, String sourceId, String word) {
        // Posts a CLOCK_TASK word record with day passed as a string and no type wrapper field,
        // URL-encoded like getWordsMessage. The response's meta.success is parsed and logged.
        HashMap<String, Object> headMap = new HashMap<>();
        headMap.put("Access-Ajax", 1);
        headMap.put("Access-Token", token);
        HashMap<String, Object> map = new HashMap<>();
        map.put("day", day);
        map.put("isCorrect", isCorrect);
        map.put("optionWord", optionWord);
        // The source is fixed, unlike practice, which takes it as an argument.
        map.put("source", "CLOCK_TASK");
        map.put("sourceId", sourceId);
        map.put("word", word);
        Map<String, Object> backMap = new HashMap<>();
        backMap.put("wordRecord", map);
        //学习的成功记录
        Gson gson = new Gson();
        String json = gson.toJson(backMap);
        Log.e("闯关任务", json);
        try {
            encode = URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("data", encode);
        HttpHelp.getInstance()
                .create(RemoApi.class)
                .record(headMap, dataMap)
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
                            String resultJson = responseBody.string();
                            Log.e("结果", resultJson);
                            JSONObject jsonObject = new JSONObject(resultJson);
                            JSONObject meta = jsonObject.getJSONObject("meta");
                            boolean success = meta.getBoolean("success");
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * 结果提示的Dialog,2秒后会自动消失掉
     */
    public void showCentreDialog(Context context, int layoutResouse, boolean isTrue) {

        // Shows a result layout centered on screen and replaces the shared dialog field. The
        // dialog is captured in the final local shown so that the timer dismisses this dialog even
        // if the field is reassigned within the two seconds.
        inflate = LayoutInflater.from(context).inflate(layoutResouse, null);
        // Tapping outside can close it before the timer does.
        dialog = new Dialog(context, R.style.DialogCentre);
        dialog.setCanceledOnTouchOutside(true);  //参数为布尔值，true表示点击dialog以外的区域关闭dialog;false表示不关闭dialog
        dialog.setContentView(inflate);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;                //设置dialog在屏幕居中
        // The width matches the parent; the height is a fixed 1000 pixels, whatever the screen
        // size.
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = 1000;
        window.setAttributes(wlp);
        dialog.show();
        // After 2000 ms this dialog is dismissed from the Timer's thread, and cancel() ends that
        // thread.
        final Dialog shown = dialog;
        // A new Timer, and with it a new thread, is created for every call.
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                shown.dismiss();
                t.cancel();
            }
        }, 2000);
    }

    /**
     * Shows the recording indicator: an animated GIF loaded with Glide into iv_mai, in a dialog
     * sized 80% × 60% of the screen, which is 864×1152 pixels on a 1080×1920 screen. It replaces
     * the shared dialog field, which is how the ACTION_UP branch closes it.
     */
    public void showCentreDialog2(Context context) {
        inflate = LayoutInflater.from(context).inflate(R.layout.layout_audio, null);
        ImageView view = inflate.findViewById(R.id.iv_mai);
        Glide.with(this).asGif().load(R.mipmap.iv_yuyin).into(view);
        // The DialogCentre2 style sets this dialog apart from the result dialogs, which use
        // DialogCentre.
        dialog = new Dialog(context, R.style.DialogCentre2);
        dialog.setCanceledOnTouchOutside(true);  //参数为布尔值，true表示点击dialog以外的区域关闭dialog;false表示不关闭dialog
        dialog.setContentView(inflate);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        int screenHeight = ScreenUtil.getScreenHeight(context);
        int screenWidth = ScreenUtil.getScreenWidth(context);
        wlp.gravity = Gravity.CENTER;                //设置dialog在屏幕居中
        wlp.width = (int) (screenWidth * 0.8);
        wlp.height = (int) (screenHeight * 0.6);
        window.setAttributes(wlp);
        dialog.show();
    }



    private void meWordsFins(String token, String taskId) {
        // An empty or null taskId sends nothing; otherwise {"taskId": taskId} is URL-encoded into
        // encode1 and posted, and only completion is logged.
        if (TextUtils.isEmpty(taskId)) {
            return;
        }
        HashMap<String, Object> headMap = new HashMap<>();
        headMap.put("Access-Ajax", 1);
        headMap.put("Access-Token", token);
        HashMap<String, Object> map = new HashMap<>();
        map.put("taskId", taskId);
        //学习的成功记录
        Gson gson = new Gson();
        String json = gson.toJson(map);
        try {
            encode1 = URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("data", encode1);
        Log.e("wordspath", json);
        HttpHelp.getInstance()
                .create(RemoApi.class)
                .meWordsFist(headMap, dataMap)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {

                    @Override
                    public void onCompleted() {
                        Log.e("wordspath", "dd");
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {

                    }
                });
    }

    private boolean learn;

    /**
     * Keeps the playing flag in step with the audio player: true once playback starts, false when
     * it stops or reports an error.
     */
    public AudioPlayer.Listener playerListener = new AudioPlayer.Listener() {
        @Override
        public void onStarted(AudioPlayer audioPlayer) {
            playing = true;
        }

        @Override
        public void onStopped(AudioPlayer audioPlayer) {
            playing = false;
        }

        @Override
        public void onError(AudioPlayer audioPlayer, String error) {
            playing = false;
        }
    };
    private boolean playing = false;

    /**
     * 创建微学习任务的记录
     */
    private void recordTask() {
        // Posts {"taskType":"STUDY_UNFAMILIAR"} URL-encoded in the usual "data" field, and logs
        // the response body when one arrives.
        HashMap<String, Object> headMap = new HashMap<>();
        headMap.put("Access-Ajax", 1);
        headMap.put("Access-Token", helper.getToken());
        HashMap<String, Object> map = new HashMap<>();
        map.put("taskType", "STUDY_UNFAMILIAR");
        Gson gson = new Gson();
        String json = gson.toJson(map);
        Log.e("闯关任务111", json);
        try {
            encode = URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("data", encode);
        HttpHelp.getInstance()
                .create(RemoApi.class)
                .recordTask(headMap, dataMap)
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
                        // The body is read inside the try because string() can throw IOException.
                        if (responseBody != null) {
                            try {
                                LogUtil.i("recordTask",responseBody.string());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
    /**
     * 显示加载中的Dialog
     */
    private void showUploadAudioDiging() {
        // Does nothing while the activity is finishing, so no dialog is attached to a window that
        // is closing.
        if (!isFinishing()) {
            mUploadLoadingDialog = showCenterCommit("加载中...");
        }
    }

    /**
     * 关闭加载
     */
    private void disUploadAudioDiging() {
        // Dismisses only a dialog that exists and is showing, so calling it twice, or before any
        // loading dialog was created, has no effect.
        if (this.mUploadLoadingDialog != null) {
            if (this.mUploadLoadingDialog.isShowing()) {
                this.mUploadLoadingDialog.dismiss();
            }
        }
    }
    /**
     * Builds a loading dialog that cannot be canceled by the back key or by an outside tap, so
     * only disUploadAudioDiging closes it. The local dialog hides the shared field, leaving that
     * field untouched.
     */
    private Dialog showCenterCommit(String strContent) {
        //定义布局
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_loading1, null);
        LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.dialog_loading_view);
        TextView tipTextView = (TextView) inflate.findViewById(R.id.tipTextView);
        TextView tvMess = (TextView) inflate.findViewById(R.id.tv_mess);


        // Only tv_mess shows text; the second text view is hidden.
        tipTextView.setVisibility(View.GONE);
        tvMess.setText(strContent);
        Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The content view is the inner dialog_loading_view, not the inflated root, stretched to
        // fill the dialog.
        dialog.setContentView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Full width, with height following the content, centered, and using the
        // PopWindowAnimStyle enter and exit animations.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;   //宽度
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;   //高度
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.PopWindowAnimStyle);
        dialog.show();
        return dialog;
    }

}
