package com.dramevo.literacyxxb.activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import com.chivox.aiengine.RetValue;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.just.agentweb.AgentWeb;
import com.galnovel.mylibrary.base.BaseActivity;
import com.galnovel.mylibrary.widget.LoadingLayout;
import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.adapter.BookAdapter;
import com.dramevo.literacyxxb.bean.BookBean;
import com.dramevo.literacyxxb.bean.DuoBean;
import com.dramevo.literacyxxb.bean.TextBean;
import com.dramevo.literacyxxb.bean.WxShareBean;
import com.dramevo.literacyxxb.control.ReadMessageHelper;
import com.dramevo.literacyxxb.listener.TSTextClickListener;
import com.dramevo.literacyxxb.until.loadDialogUtils;
import com.dramevo.literacyxxb.util.TSLog;
import com.dramevo.literacyxxb.view.CircleProgressBar;
import com.dramevo.literacyxxb.view.lrc.impl.LrcView;
import com.dramevo.literacyxxb.webview.JavaScriptMethod;
import com.zlw.main.recorderlib.RecordManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.net.Uri;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;
import com.galnovel.mylibrary.base.BaseSubscriber;
import com.galnovel.mylibrary.common.Constants;
import com.galnovel.mylibrary.http.HttpHelp;
import com.galnovel.mylibrary.util.GlideUtil;
import com.galnovel.mylibrary.util.ToastUtil;
import com.dramevo.literacyxxb.app.App;
import com.dramevo.literacyxxb.http.RemoApi;
import com.dramevo.literacyxxb.until.GetPathFromUri4kitkat;
import com.dramevo.literacyxxb.webview.EvaluationresultsWebview;
import com.dramevo.literacyxxb.webview.PublicWebview;
import com.dramevo.literacyxxb.webview.TopicWebview;
import java.io.IOException;
import okhttp3.ResponseBody;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import com.google.gson.Gson;
import com.galnovel.mylibrary.util.ScreenUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dramevo.literacyxxb.Util;
import com.dramevo.literacyxxb.until.BitmapUtil;
import com.dramevo.literacyxxb.util.TSTextUtils;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import android.text.TextUtils;
import com.galnovel.mylibrary.util.APKVersionCodeUtils;
import com.galnovel.mylibrary.util.LogUtil;
import com.dramevo.literacyxxb.bean.Bean;
import com.dramevo.literacyxxb.bean.SearchBean;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import com.dramevo.literacyxxb.view.RandomTextView;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import com.dramevo.literacyxxb.webview.PDFActivity;
import java.util.Collections;
import java.util.Comparator;
import android.content.DialogInterface;
import android.widget.Button;
import java.io.File;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.animation.ScaleAnimation;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.dramevo.literacyxxb.listener.TSJSClickListener;
import com.dramevo.literacyxxb.view.lrc.ILrcViewListener;
import com.dramevo.literacyxxb.view.lrc.impl.DefaultLrcBuilder;
import com.dramevo.literacyxxb.view.lrc.impl.LrcRow;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.media.AudioFormat;
import com.chivox.aiengine.AudioSrc;
import com.chivox.aiengine.EvalResult;
import com.chivox.aiengine.EvalResultListener;
import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;
import com.zlw.main.recorderlib.recorder.wav.WavUtils;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import android.webkit.JavascriptInterface;
import com.dramevo.literacyxxb.until.ScreenUtils;

/**
 * Reading screen: plays a text's audio (a song with synced lyrics, or plain narration), records
 * and submits a reading, and keeps the reader's background, typeface and font-size choices in
 * PreferencesHelper.
 * 课文页面展示
 * 阅读详情页面
 */
public class ReadMessageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Bookstack state of the current text. setMainUI sets it from the response, addBookRack and
     * deleteBookRack change it on success, and showPopupWindow reads it to set the checkbox.
     */
    boolean isAddToBookstack = false;
    ImageView iv_anim, ivAudio, ivBgBottom, ivSpeaker, ivChonglu;
    TextView tvBai, tvAudio, tvClse;

    RelativeLayout bg, clearTixin, rlStartRecite, rlCommit, rlAlpha, rlBgBookType, rlReadOver, rlUpvideo,
            rlFenshu, rlChonglu, rlJiucuo, rlAudiobt, rlLeaderboard, rlBgbottom, rlStart, rllTixin, rllBottom;
    LinearLayout rlAudio;
    RatingBar lastRatingbar;
    private PreferencesHelper helper;
    RelativeLayout rllOperate;
    ImageView ivClose;
    RelativeLayout llCedu;
    RelativeLayout llLastcedu;
    RatingBar ratingBar;
    private CheckBox ckMi;
    private CheckBox ckGreen;
    private CheckBox ckGray;
    CheckBox ckBookStack;
    RecyclerView rlvHuiben;
    ProgressBar progressBar;
    ImageView iv_sett;
    ImageView iv_guide;
    ImageView iv_guide_div;
    RelativeLayout rr_guide_div;
    LinearLayout llHeaderDiv;
    LinearLayout llWordsDiv;
    LinearLayout llFooterDiv;
    LrcView mLrcView;
    View v_div_btm;
    ImageView iv_guide_dimg;
    TextView iv_guide_dimg_next;
    TextView tv_guide_title;
    /**
     * Shows "mm:ss/mm:ss" for the running take, or for the playback position over the take's
     * length while listening.
     */
    Chronometer timer;
    /**
     * Raw JSON string from the "data" extra; initView reads the id, authCode, dataType and
     * goodType from it, or from its webUrl.
     */
    private String data;
    private String taskType;
    private String dataType;
    private String extend;
    /**
     * Server id of the loaded text as a string, set by parseOtherData; later requests, links and
     * shares use it rather than messageID.
     */
    private String dataId;
    private String authCode;
    /**
     * Numeric id used for the first getReadMessage call; meRead replaces it when the user pages to
     * another text.
     */
    private int messageID;
    private String title;
    private String imgUrl;
    private String qiniuKey;
    private String author;
    private String dynasty;
    private String duoyin;
    /**
     * Only set for "traning" entries. userVideo sends it as clockTaskDay next to clockTaskId.
     */
    private String clockType;
    private String clockId;
    /**
     * The "isFrom" extra. A value of "project" makes paging go through relation with topicId, and
     * any other non-empty value makes meRead ask for recommended items.
     */
    private String isFrom;
    private String intenttype;
    private String zhuanWords;
    private boolean isCustom;
    /**
     * Set by excVoiceUrl. When true, the URL to play is used as built; when false, voiceUrl is a
     * key that gets Constants.QI_NIU in front.
     */
    private boolean urlNull;
    private ArrayList<TextBean> list;
    private String correcTionBeanname;
    private ArrayList<BookBean> bookBeans;
    /**
     * Characters of the current text as DuoBean entries, each with an optional pinyin and its
     * position. It is filled by getReadMessage and read for layout, TTS text and the evaluation
     * reference.
     */
    public ArrayList<DuoBean> duoList;
    public HashMap<Integer, Object> duoMap;
    /**
     * Id of the user's latest assessment of this text, found by the four-argument openSpider and
     * used by the last-score link.
     */
    private String evaluationId;
    private String topicId;
    private float rating;
    private String userId;
    /**
     * Growth points returned by userVideo for the current upload. spiderAssess adds its own points
     * to this before building the result link.
     */
    private double growthValue;
    /**
     * Growth points returned by spiderAssess, reset to 0 on each successful assessment.
     */
    private double assessGrowthValue;
    /**
     * Growth points from the last video registration in userVideo2; the popup appears only when
     * this is above zero.
     */
    private double videoGrowthValue;
    private HashMap<Integer, ArrayList<Integer>> map1;
    private ProgressBar videoProgressBar;
    private Dialog videoDialog;
    /**
     * Shared by the growth popup, the video progress dialog, the read-over dialog and some member
     * dialogs. Whichever assigned it last is what commitFeedback, the video upload handler and
     * those dialogs' buttons dismiss.
     */
    private Dialog dialog;
    // the word page keeps its own dialog; the other dialogs share the dialog field
    private Dialog wordDialog;
    /**
     * Loading indicator shown during initView and before each page change; getReadMessage, meRead
     * and relation dismiss it on their end paths.
     */
    private Dialog loadingDialog;
    /**
     * Evaluating dialog created by showTestDiging and closed by disTestDiging.
     */
    public Dialog mTestloadingDialog;
    private BookAdapter bookAdapter;
    /**
     * Each of these holds the URL-encoded JSON body of its last request. encode is reused by
     * getReadMessage, userVideo2 and commitFeedback, so it carries whichever of them ran last.
     */
    private String encode, encode2, encode3, encode4, encode5, encode6, encode7, encode8, encode10, encode11, encode12;
    private String encodeBookRack, deleteBookstack, zhuanName, goodType, zhuantiID;
    /**
     * Base name of the current take. The engine's WAV sits at getFilesDir/audioPath.wav, and
     * listening and uploading find it by this name.
     */
    private String audioPath;
    private RetValue ret;
    /**
     * Last "result" object delivered by the evaluation engine. spiderAssess sends it as a string
     * next to the upload ids.
     */
    private JSONObject result;
    private String voiceUrl;
    /**
     * Length of the last take in milliseconds. Submitting needs at least 3000, and updateTestScore
     * changes scores only from constCsDuration × 1000 = 270000 up.
     */
    private long wavDuration;
    /**
     * Set by the engine's onError for one specific error. userVideo then queues the take through
     * accessQueue, and updateTestScore stops polling early.
     */
    private boolean isReadError;
    /**
     * Lyric timer. beginLrcPlay creates it only while it is null, and stopLrcPlay cancels it and
     * sets it back to null.
     */
    private Timer mTimer;
    /**
     * Main-thread handler that runs the score polling in updateTestScore.
     */
    private Handler handler = new Handler();
    private TimerTask mTask;
    private RelativeLayout rlAdd;
    private TextView tvAdd;
    private RelativeLayout rl26;
    private RelativeLayout rl30;
    private RelativeLayout rl36;
    private RelativeLayout rl42;
    private RelativeLayout rll26;
    private RelativeLayout rll30;
    private RelativeLayout rll36;
    private RelativeLayout rll42;
    private RelativeLayout rll48;
    private RelativeLayout rllTrue;
    private RelativeLayout rlDown;
    private TextView tvDown;
    private Bitmap myBitmap;
    CircleProgressBar progressView;
    private WxShareBean wxShareBean;
    private RelativeLayout rl48;
    public Dialog mUploadLoadingDialog;
    /**
     * Known words array from the text response; its length goes into the share route.
     */
    public JSONArray knowWords;
    private PopupWindow mPopupWindow;
    private View inflate;
    /**
     * Known words as strings. parseStrFullWordsBean uses it to flag beans, and
     * excJsClickBackRefresh adds newly learned words to it.
     */
    private ArrayList<String> knowWordsData;
    /**
     * Ordered clip keys from the response's ttsList, played one after another by music(ArrayList).
     */
    private ArrayList<String> ttsList;
    private Bitmap thumb;
    private TextView tvMoren, tvKaiti2, tvMoren2, tvKaiti;
    private ImageView ivMoren, ivKaiti;
    private EditText etMessage;
    /**
     * List position of the current text, starting from the saved "pn" preference. Next and
     * previous taps change it before meRead or relation requests that position.
     */
    private int pn;
    private static final int COMPLETED = 0;
    /**
     * Request code for the microphone permission, matched in onRequestPermissionsResult.
     */
    private static final int GET_RECODE_AUDIO = 1012;
    private static String[] PERMISSION_AUDIO = {"android.permission.RECORD_AUDIO"};
    /**
     * Folder where RecordManager writes its own copy of each take; the engine's copy goes to
     * getFilesDir instead.
     */
    private static final String FILE_PATH_REDS = Environment.getExternalStorageDirectory() + "/MfAutoRes";
    private boolean isShowSetting = false;
    /**
     * Player for listening back to the user's take. It is kept for the whole screen, reset before
     * each play, and kept apart from the text audio in mediaPlayer.
     */
    private MediaPlayer bottomPlayer;
    /**
     * Player for the text audio: the song, the narration or the current TTS clip. It is null when
     * nothing is loaded, and most paths stop and release it before setting it to null.
     */
    MediaPlayer mediaPlayer;
    private AgentWeb mAgentWeb;
    PullToRefreshScrollView mPullRefreshScrollView;
    ScrollView mScrollView;
    /**
     * Lays out the text characters, header, footers and recite marks. It is replaced for each
     * non-book text that loads.
     */
    private ReadMessageHelper pageHelper;
    /**
     * Shared RecordManager instance, configured in initRecord and started by startRecord.
     */
    private RecordManager recordManager;
    /**
     * Number of one-second polls made by updateTestScore for the current take.
     */
    int count;
    /**
     * Marks that bottomPlayer has been started at least once. listenTestRecord pauses only when
     * this and isPlaying are both true.
     */
    boolean bottomIsPlay = false;
    /**
     * Result of the last VIP date check: true when no end date exists or the end date has passed.
     */
    boolean mInvalidVip = false;
    /**
     * Period of LrcTask in milliseconds; the lyric position is refreshed ten times a second.
     */
    private int mPlayerTimerDuration = 100;
    private String TAG = "ChivoxDemo";
    /**
     * True while a song started by beginLrcPlay is playing. The next start tap uses it to choose
     * between pausing and playing.
     */
    private boolean isStart = false;
    /**
     * Seconds of the current take, counted by chronometer ticks. startRecord and the reset paths
     * set it to 0, and listenTestRecord uses it as the take's length.
     */
    int miss = 0;
    /**
     * True from startRecord until the take stops, fails or is reset. While it is set, play,
     * download and share show a toast instead.
     */
    private boolean isTest = false;
    /**
     * Set by any engine onError. updateTestScore then ends polling and resets the bar as a failed
     * take.
     */
    private boolean isTestError = false;
    /**
     * Recording cap in chronometer ticks. At one tick a second, 600 ticks gives "10:00" before
     * stopRecord runs.
     */
    private int constLcDuration = 600;
    /**
     * Engine recording length in seconds, passed as 270 × 1000 ms. It is also the length in
     * seconds a non-poetry take must reach before its score is changed.
     */
    private int constCsDuration = 270;
    /**
     * Number of trial uploads. checkVipValidity shows testTotal minus the user's upload total as
     * the remaining count.
     */
    private int testTotal = 10;
    /**
     * Index of the clip currently playing from ttsList; it is reset to 0 when a chain starts or
     * ends.
     */
    int playIndex = 0;
    /**
     * Tap listener for character views. tag2 carries the character and tag1 its pinyin, and both
     * go to excPlayText.
     */
    private TSTextClickListener onTextClickListener = new TSTextClickListener() {
        @Override
        public void onClick(View view) {
            String tag1 = (String) view.getTag(R.id.tag1);
            String tag2 = (String) view.getTag(R.id.tag2);
            excPlayText(view, tag2, tag1);
        }
    };
    /**
     * Blocks new character taps while one is being handled, including the 1400 ms animation delay
     * in excPlayText.
     */
    boolean isPlaying = false;
    /**
     * JavaScript bridges of the word dialog. They are created once in palyTextVoiceH5, and only
     * their word and pinyin change afterwards.
     */
    JavaScriptMethod mJavaScriptMethod = null;
    WebAppInterface mWebAppInterface = null;
    int overall = -1;
    int fluencyScore = -1;
    /**
     * Maps a byte offset in the evaluation's reference text to the character index at that offset.
     * eDataAndCheckReciteMode fills it, and updateReciteChnCharUI reads it when live recite
     * results arrive.
     */
    Map<Integer, Integer> indexMap = new HashMap<>();
    /**
     * indexMap and cacheIndex start empty. overall and fluencyScore start at -1 until they are
     * assigned.
     */
    List<Integer> cacheIndex = new ArrayList<>();


    /**
     * Sets up the screen before any data arrives. It restores saved look settings, works out which
     * text to load from the intent, saves those ids, creates the players and the page helper, and
     * starts recording setup, the word dialog and the membership check.
     */
    @Override
    public void initView() {
        // Hardware acceleration is requested for the whole window, which hosts the scrolling text,
        // animations and the embedded web view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams

                .FLAG_HARDWARE_ACCELERATED);

        // ButterKnife binds the views first; the listeners below need those view fields.
        ButterKnife.bind(this);
        loadingLayout.setStatus(LoadingLayout.SUCCESS);
        // mutate gives the bottom bar its own drawable, so the alpha of 250 does not change other
        // views that share the same background resource.
        rllBottom.getBackground().mutate().setAlpha(250);

        helper = new PreferencesHelper(this);
        iv_sett.setOnClickListener(this);
        iv_guide.setOnClickListener(this);
        // Swallows clicks so they don't reach the views below the guide overlay
        rr_guide_div.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // This dialog stays up until getReadMessage reports success or failure.
        loadingDialog = loadDialogUtils.createLoadingDialog(this, "");
        loadingDialog.show();
        hideTitleBar();
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The stored user info must be JSON with a "user" object whose id is read as text. A parse
        // failure is only printed and leaves userId null, and that null is then placed in the
        // share route.
        if (!(helper.getUserInfo() == null) && !helper.getUserInfo().equals("")) {

            try {
                JSONObject jsonObject = new JSONObject(helper.getUserInfo());

                JSONObject jsonObject1 = jsonObject.getJSONObject("user");
                userId = jsonObject1.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // The "pn" preference must hold a decimal integer, or parseInt throws here. For example
        // "3" gives pn 3, and a next-page tap then requests position 4.
        pn = Integer.parseInt(helper.getPn());
        TSLog.i("pn2", pn + "");


        // The saved background key picks one of four colours and is saved again. A null or empty
        // value falls back to "mi" and stores it, and an unknown key leaves the layout's own
        // background.
        if (!(helper.getBg() == null) && !helper.getBg().equals("")) {

        if (helper.getBg().equals("mi")) {

            bg.setBackgroundColor(Color.parseColor("#F8F8F8"));
            helper.saveBg("mi");

        } else if (helper.getBg().equals("green")) {

            bg.setBackgroundColor(Color.parseColor("#d4ecd7"));
            helper.saveBg("green");

        } else if (helper.getBg().equals("blue")) {
            bg.setBackgroundColor(Color.parseColor("#CEE3F5"));
            helper.saveBg("blue");


        } else if (helper.getBg().equals("gray")) {
            bg.setBackgroundColor(Color.parseColor("#eae7d7"));
            helper.saveBg("gray");


        }
    } else {
        bg.setBackgroundColor(Color.parseColor("#F8F8F8"));
        helper.saveBg("mi");

    }


    // 获得传输过来的数据
    Intent intent = getIntent();
    // isFrom and type are read here; later code calls equals on both directly, so the launching
    // screen must supply them.
    isFrom = intent.getStringExtra("isFrom");
    intenttype = intent.getStringExtra("type");
        TSLog.i("dataType",intenttype+"");
    // extend is passed through unchanged into both upload bodies, userVideo and userVideo2.
    extend = intent.getStringExtra("extend");
        TSLog.i("extend",extend+"");
    zhuanWords = intent.getStringExtra("zhuanWords");
    // The "type" and "isFrom" extras must be present. equals is called on them directly, so a null
    // extra throws NullPointerException. A type other than task, app or traning leaves data,
    // messageID, authCode and dataType unset.
    if (intenttype.equals("task"))

    {
        taskType = intent.getStringExtra("taskType");
        data = intent.getStringExtra("data");
        try {
            JSONObject jsonObject = new JSONObject(data);

            // A data object without webUrl carries dataType, id and authCode as fields. With a
            // webUrl, those three values are cut out of the link instead.
            if (jsonObject.isNull("webUrl")) {


                dataType = jsonObject.getString("dataType");

                if (!jsonObject.isNull("goodType")) {
                    goodType = jsonObject.getString("goodType");
                }
                // All three ishomework values read the same id. Any other value leaves messageID
                // at its default of 0.
                if (helper.getIshomework().equals("0")) {
                    messageID = jsonObject.getInt("id");
                } else if (helper.getIshomework().equals("1")) {
                    messageID = jsonObject.getInt("id");

                } else if (helper.getIshomework().equals("2")) {
                    messageID = jsonObject.getInt("id");
                }


                authCode = jsonObject.getString("authCode");
            } else {
                // For a link ending in "?id=12&authCode=ab&type=story&title=T", the slice from
                // "?id=" up to "&authCode=" is "?id=12", and dropping its four leading characters
                // leaves "12". The parameters must appear in the order id, authCode, type, title,
                // or a start index passes its end index and substring throws.
                String webUrl = jsonObject.getString("webUrl");
                String idPart = webUrl.substring(webUrl.lastIndexOf("?id="), webUrl.indexOf
                        ("&authCode="));
                String idText = idPart.substring(4, idPart.length());
                messageID = Integer.parseInt(idText);


                // "&authCode=" is ten characters long, so the example slice "&authCode=ab" gives
                // "ab". The "&type=" and "&title=" prefixes are six and seven characters and are
                // stripped the same way, giving "story" and "T".
                String authCodePart = webUrl.substring(webUrl.lastIndexOf("&authCode="), webUrl
                        .indexOf("&type="));
                authCode = authCodePart.substring(10, authCodePart.length());
                String typePart = webUrl.substring(webUrl.lastIndexOf("&type="), webUrl.indexOf
                        ("&title="));
                dataType = typePart.substring(6, typePart.length());
                // The title runs to the end of the link and is only logged here; the page title
                // comes later from the server response.
                String titlePart = webUrl.substring(webUrl.lastIndexOf("&title="));
                String titleText = titlePart.substring(7, titlePart.length());


                TSLog.i("任务id", idText + "\\\\\\" + "***" + "//////////" + dataType + "-----------------------" +
                        titleText);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


    } else if (intenttype.equals("app"))

    {


        // Entries of type "app" must carry dataType, id and authCode as fields. Unlike task and
        // traning, this branch has no webUrl fallback.
        data = intent.getStringExtra("data");
        try {
            JSONObject jsonObject = new JSONObject(data);


            dataType = jsonObject.getString("dataType");

            if (!jsonObject.isNull("goodType")) {
                goodType = jsonObject.getString("goodType");
            }

            if (helper.getIshomework().equals("0")) {
                messageID = jsonObject.getInt("id");
            } else if (helper.getIshomework().equals("1")) {
                messageID = jsonObject.getInt("id");

            } else if (helper.getIshomework().equals("2")) {
                messageID = jsonObject.getInt("id");
            }

            authCode = jsonObject.getString("authCode");

        } catch (JSONException e) {
            e.printStackTrace();
        }


    } else if (intenttype.equals("traning"))

    {

        // Training entries are parsed like task entries, and they also bring the clock task values
        // read below.
        data = intent.getStringExtra("data");
        try {
            JSONObject jsonObject = new JSONObject(data);


            if (jsonObject.isNull("webUrl")) {


                dataType = jsonObject.getString("dataType");
                if (!jsonObject.isNull("goodType")) {
                    goodType = jsonObject.getString("goodType");
                }
                if (helper.getIshomework().equals("0")) {
                    messageID = jsonObject.getInt("id");
                } else if (helper.getIshomework().equals("1")) {
                    messageID = jsonObject.getInt("id");

                } else if (helper.getIshomework().equals("2")) {
                    messageID = jsonObject.getInt("id");
                }

                authCode = jsonObject.getString("authCode");
            } else {
                String webUrl = jsonObject.getString("webUrl");
                String idPart = webUrl.substring(webUrl.lastIndexOf("?id="), webUrl.indexOf
                        ("&authCode="));
                String idText = idPart.substring(4, idPart.length());
                messageID = Integer.parseInt(idText);


                String authCodePart = webUrl.substring(webUrl.lastIndexOf("&authCode="), webUrl
                        .indexOf("&type="));
                authCode = authCodePart.substring(10, authCodePart.length());
                String typePart = webUrl.substring(webUrl.lastIndexOf("&type="), webUrl.indexOf
                        ("&title="));
                dataType = typePart.substring(6, typePart.length());
                String titlePart = webUrl.substring(webUrl.lastIndexOf("&title="));
                String titleText = titlePart.substring(7, titlePart.length());


                TSLog.i("任务id", idText + "\\\\\\" + "***" + "//////////" + dataType + "-----------------------" +
                        titleText);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only "traning" entries set clockId and clockType. userVideo adds them to the upload body
        // when clockId is non-empty.
        clockId = intent.getStringExtra("clockId");
        clockType = intent.getStringExtra("clockType");
    }
    // topicId is needed only when paging through relation, which is the route taken when isFrom is
    // "project".
    if (isFrom.equals("project"))

    {
        topicId = intent.getStringExtra("topicId");
    }


    // These preferences are written again by saveGlobValue once the server's record arrives, which
    // can replace dataType and authCode with the server's values.
    helper.saveDataId(messageID + "");
    helper.saveAuthcode(authCode);

    helper.saveDatatype(dataType);

    // bottomPlayer is created once for the screen and reused with reset for every playback of the
    // user's take; onDestroy releases it.
    bottomPlayer = new

    MediaPlayer();

    // The close button hides only the tip bar rllTixin. setMainBgByType and
    // addAdapterFooterControl can show it again for books.
    clearTixin.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            rllTixin.setVisibility(View.GONE);
        }
    });

    mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
    // Pulling from the end continues laying out the current text. updateAdapterWords(false) skips
    // init, so the helper keeps its state.
    mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            updateAdapterWords(false);
        }
    });

    // mScrollView is the inner ScrollView; setMainUI shows or hides it together with the
    // pull-to-refresh wrapper.
    mScrollView = mPullRefreshScrollView.getRefreshableView();


    // This first helper carries the saved font type, size, and the pinyin, grid and tap-dialog
    // switches. getReadMessage builds a fresh one for each non-book text it loads.
    pageHelper

            =

            new

                    ReadMessageHelper(ReadMessageActivity.this);
        pageHelper.setFontType(helper.getFontType());
        pageHelper.setFontSize(helper.getFontSize());
        pageHelper.setShowPin(helper.isShowPin());
        pageHelper.setShowTian(helper.isShowcase());
        pageHelper.setShwoDig(helper.isShowTan());

    TSLog.e("dataType : "+

    dataType);

    // initRecord sets the recorder's format, folder and listeners once; startRecord depends on
    // that setup.
    initRecord();


    // Building the word dialog here with an empty word means later taps in excPlayText only set
    // the word and reload its URL.
    palyTextVoiceH5();

        // The membership check runs in the background, so its dialogs can appear over the text
        // once the user record arrives.
        getUser_2();
}


    @Override
    protected void onResume() {
        super.onResume();
    }



    /**
     * Shows the read-over and video-upload buttons and hides the leaderboard before
     * setMainBgByType runs, so the type switch can hide them again for "song", "riddle",
     * "allegorical" and "brain". Then it loads the text with the values fixed in initView.
     */
    @Override
    public void getData()

    {

        rlReadOver.setVisibility(View.VISIBLE);
        rlUpvideo.setVisibility(View.VISIBLE);
        rlLeaderboard.setVisibility(View.GONE);

        setMainBgByType(dataType);

    getReadMessage(helper.getToken(),

    messageID,

    authCode,

    dataType
    )

    ;
}


    /**
     * Handles every click registered with this activity, including views from the settings popup
     * built in showPopupWindow. The popup cases use fields that exist only after that popup has
     * been opened once.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The three background boxes act as one radio group. Each case checks its own box,
            // clears the other two, paints bg and saves the key that initView and showPopupWindow
            // read back.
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

            // The settings popup drops down from rllOperate.
            case R.id.iv_sett:
                showPopupWindow(rllOperate);
                break;
            case R.id.iv_guide:
                showGuideWindow();
                break;
            // Font choice saves its label, which showPopupWindow reads back through getTvpave to
            // colour the options. Types 1 and 2 are passed unchanged to the helper and the
            // adapter.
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

            // Sizes step through 26, 30, 36, 42 and 48. A down tap moves one step smaller: for
            // example, saved "36" shows the 30 row and saves "30". At 26 nothing shrinks and the
            // down button is detached.
            case R.id.rl_down:
                // Grey #8E8B80 text marks the button that has reached its end of the range; the
                // other button uses #676356.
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
                // The new size is applied by reading it back through helper.getFontSize rather
                // than from the branch that saved it.
                changeTextFontSize(helper.getFontSize());
                break;
            // An up tap mirrors rl_down. For example, "42" becomes "48" and the add button is
            // detached, while every lower step keeps both buttons attached.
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
            // Tapping a size row jumps straight to that size and saves it. These cases change
            // neither button's listener nor colour.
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
                // dataId and evaluationId come from the parsed text and the latest assessment
                // lookup, so this opens the result page of the user's last reading.
                Intent intent = new Intent(ReadMessageActivity.this, EvaluationresultsWebview.class);
                // authCode and evaluationId are put into the query string as is; if they are
                // unset the literal "null" is sent.
                intent.putExtra("url", "pages/find/story/review?id=" + dataId + "&authCode=" + authCode + "&type="+dataType+"&reviewId="+evaluationId+"&isFromApp=1&showBtn=true");
                startActivity(intent);
                break;
            case R.id.rl_commit:
                //提交录音
                eStopAndCheckRectieMode();
                // eStopAndCheckRectieMode has already restored fonts if recite mode was on. This
                // path matches getAviFile(context, audioPath), the file the engine saves in
                // startAudio.
                String wavPath = getFilesDir(context).getAbsolutePath() + "/" + audioPath + ".wav";
                // wavDuration is in milliseconds and is set by the recorder's result callback. A
                // take under three seconds, for example 2500, is refused before any upload starts.
                if (wavDuration < 3000) {
                    ToastUtil.showToast(context, "您录制的时间过短,请重新录入！");
                } else {
                    showUploadAudioDiging();
                    getQNtoken(wavPath, dataType);
                }
                break;
            // Retake or close, depending on the current tvClse label; see startRerecording.
            case R.id.rl_chonglu:
                startRerecording();
                break;
            case R.id.rl_read_over:
                readOverAction();
                break;
            case R.id.rl_audio_bt:
                // tvAudio's text doubles as the recording bar's state. The recording label stops
                // the take, the listen labels play it back, and "点击开始录制" starts a new take after
                // silencing the text audio.
                if (tvAudio.getText().toString().equals("音频录制中")) {
                    stopRecord();

                } else if (tvAudio.getText().toString().equals(" ") ||
                        tvAudio.getText().toString().equals("点击按钮试听")) {
                    listenTestRecord();

                } else if (tvAudio.getText().toString().equals("点击开始录制")) {
                    stopAudioPlayOfWords();
                    startRecord();

                }
                break;
            // rl_top moves to the previous text and rl_bottom to the next by changing pn.
            case R.id.rl_top:
                onNxtOrPrePageOfWords(false);
                break;
            case R.id.rl_bottom:
                onNxtOrPrePageOfWords(true);
                break;
            case R.id.rl_start_recite:
                startRectie();
                break;
            // Video upload first asks myCurrent about the current activity, which either shows a
            // notice or opens the video picker.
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
                    boolean wasStarted = isStart;

                    // Entries from a task report their taskType on every start tap, as the
                    // bookstack and download actions also do.
                    if (intenttype.equals("task")) {
                        //任务进来的页面，点击开始之后就发一个接口
                        taskType(helper.getToken(), taskType);

                    }


                    // Songs go through beginLrcPlay so the lyric view follows playback; every
                    // other type hides the lyric view and plays narration.
                    if (dataType.equals("song")) {
                        mLrcView.setVisibility(View.VISIBLE);
                        // wasStarted holds isStart from before this tap, so one tap either starts the
                        // lyric playback or pauses it, never both.
                        if (wasStarted == false) {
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
                        boolean isNewVoice = voiceUrl != null && !voiceUrl.isEmpty() && !voiceUrl.equals("");
                        if (!isNewVoice) {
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
                            // With a player already present, the tap toggles it: pause and show
                            // the idle speaker, or resume and show the animated one.
                            if (mediaPlayer != null) {
                                if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.pause();
                                    ivSpeaker.setImageResource(R.mipmap.iv_speaker);
                                } else {
                                    mediaPlayer.start();
                                    GlideUtil.display(this, R.mipmap.laba, ivSpeaker);
                                }
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        ivSpeaker.setImageResource(R.mipmap.iv_speaker);
                                    }
                                });
                            } else {
                                // urlNull is set by excVoiceUrl; when true, voiceUrl is played
                                // as given instead of being prefixed with Constants.QI_NIU.
                                if (urlNull == true) {
                                    // A clip chain starts at index 0. A tap while a player exists
                                    // stops and drops that player instead of starting another
                                    // chain.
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
                                    // With urlNull false, voiceUrl is treated as a key and
                                    // Constants.QI_NIU is put in front of it.
                                    music(Constants.QI_NIU + voiceUrl);
                                }
                            }
                        }
                    }
                }
                break;

            // Correction feedback opens a web page with the current dataType and dataId in its
            // query.
            case R.id.rl_jiucuo:
                Intent intent2 = new Intent(ReadMessageActivity.this, PublicWebview.class);
                intent2.putExtra("url", "pages/my/feedback?type=correction&orderEntry=LEARN_WORD&readDataType=" + dataType + "&readDataId=" + dataId);
                intent2.putExtra("type", "other");
                startActivity(intent2);
                break;
            // zhuantiID and zhuanName are filled by specialMessage; until that response arrives
            // they are null.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the video pick; the chosen Uri is turned into a file path for the upload,
        // and the Uri is kept to read the video length.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The picked video's Uri is converted to a file path for the upload and is also passed
            // along so the video length can be read later.
            Uri result = data.getData();
            String pathStr = GetPathFromUri4kitkat.getPath(this, result);
            TSLog.i("onActivityResult", "{onActivityResult}pathStr=" + pathStr);
            getQNtoken2(pathStr, "video", result);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Gets an upload token, uploads the picked video with progress, then registers it with
     * userVideo2. Rx delivers onNext before onCompleted, so the upload is started first and the
     * non-cancelable progress dialog is built right after; the completion handler dismisses that
     * dialog.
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
                        ToastUtil.showToast(context, "上传失败");
                    }

                    @Override
                    public void onNext(ResponseBody responseObj) {
                        try {
                            String responseStr = responseObj.string();
                            try {
                                JSONObject jsonObj = new JSONObject(responseStr);
                                JSONObject dataObj = jsonObj.getJSONObject("data");
                                String mUploadToken = dataObj.getString("token");
                                UpCompletionHandler qiniuHandler = new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, ResponseInfo info, JSONObject response) {
                                        // The progress dialog is dismissed on success and on
                                        // failure, where the toast follows.
                                        if (info.isOK()) {
                                            try {
                                                dialog.dismiss();
                                                qiniuKey = response.getString("key");
                                                // The upload is registered as dataType "STORY" for
                                                // the current text. Its length is the picked video's
                                                // duration in milliseconds, read by preparing the
                                                // video again in getVideoTime.
                                                userVideo2(helper.getToken(), "STORY", dataType, dataId, qiniuKey, getVideoTime(context, result));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            dialog.dismiss();
                                            ToastUtil.showToast(context, "上传失败");
                                        }
                                        TSLog.i("qiniu", key + ",\r\n " + info + ",\r\n " + response);
                                    }

                                };
                                // Progress arrives as a fraction, so 0.42 becomes 42 on the bar,
                                // whose maximum showCentreDialog2 set to 100.
                                UploadOptions options = new UploadOptions(null, null, false,
                                        new UpProgressHandler() {
                                            @Override
                                            public void progress(String key, double percent) {
                                                videoProgressBar.setProgress((int) (percent * 100));
                                                TSLog.i("qiniu", key + ": " + percent);
                                            }
                                        }, null);

                                // No key is given for the upload; the stored key is read from the
                                // response in the completion handler.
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


    /**
     * Releases what the screen owns. super runs first, and the cleanup below follows.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping playback before stopLrcPlay ends both the sound and the lyric timer, so LrcTask
        // cannot read a dead player afterwards; then both players are released.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            isStart = false;
            stopLrcPlay();
            mediaPlayer.release();
        }
        if (bottomPlayer != null) {
            bottomPlayer.stop();
            bottomPlayer.release();
        }
        // The evaluation engine is stopped even when no take is active; a non-zero errId is only
        // logged.
        ret = App.aiengine.stop();
        if (ret.errId != 0) {
            TSLog.i(TAG, "stop_errorid" + ret.errId);
        }
        // RecordManager is a shared instance, so stopping it here ends any take still running.
        recordManager.stop();
        // the word page's dialog and web view are closed with the screen
        if (wordDialog != null) {
            wordDialog.dismiss();
        }
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onDestroy();
        }
        if (pageHelper != null) {
            pageHelper.onDestroy();
        }
        if (bookAdapter != null) {
            bookAdapter.onDestroy();
        }
        // The parsed page, word and character lists are emptied when the screen closes.
        if (bookBeans != null) {
            bookBeans.clear();
        }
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
     * Timer task that moves the lyric view to the player's position every mPlayerTimerDuration ms.
     * The position is read on the timer thread, and the seek is posted to the UI thread.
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
        // Registers an uploaded video. As in every request here, the token goes in Access-Token
        // with Access-Ajax set to 1, and the body is JSON, URL-encoded into a single data field.
        final HashMap<String, Object> map = new HashMap<>();
        map.put("Access-Ajax", 1);
        map.put("Access-Token", token);

        final HashMap<String, Object> map1 = new HashMap<>();
        map1.put("dataType", dataType);
        map1.put("url", url);
        map1.put("time", time);
        map1.put("readDataType", readDataType);
        map1.put("readDataId", readDataId);
        // extend is the intent extra, passed through as given.
        map1.put("extend",extend);
        Log.e("userVideo2------",extend+"");

        Gson gson = new Gson();
        String data = gson.toJson(map1);
        try {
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
                                if (meta.getBoolean("success")) {
                                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                    ToastUtil.showToast(ReadMessageActivity.this.context, "上传成功");
                                    // growScoreLogList may be absent or null, and in that case no
                                    // growth points are added; only this upload's points count.
                                    videoGrowthValue = 0;
                                    if (!jsonObject1.isNull("growScoreLogList")) {
                                        JSONArray growScoreLogList = jsonObject1.getJSONArray("growScoreLogList");
                                        for (int i = 0; i < growScoreLogList.length(); i++) {
                                            JSONObject jsonObject2 = growScoreLogList.getJSONObject(i);
                                            String changeNum = jsonObject2.getString("changeNum");
                                            // changeNum is read as text and parsed, so entries
                                            // "1.5" and "2" give 3.5.
                                            videoGrowthValue = videoGrowthValue + Double.valueOf(changeNum);

                                        }
                                    }
                                    // The growth dialog only appears when this upload's total is
                                    // positive, so zero or negative changes show no popup.
                                    if (videoGrowthValue > 0) {
                                        showGrowTask(videoGrowthValue);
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

                    // Shows the growth popup with the summed value, for example "成长值+3.5", and
                    // plays the bundled grow_score sound from assets.
                    private void showGrowTask(Double growScore) {

                        ReadMessageActivity.this.inflate = LayoutInflater.from(ReadMessageActivity.this.context).inflate(R.layout.layout_grow, null);
                        ((TextView) ReadMessageActivity.this.inflate.findViewById(R.id.tv_grow)).setText("成长值+" + growScore);
                        ReadMessageActivity.this.dialog = new Dialog(ReadMessageActivity.this.context, R.style.DialogCentre);
                        ReadMessageActivity.this.dialog.setCanceledOnTouchOutside(true);
                        ReadMessageActivity.this.dialog.setContentView(ReadMessageActivity.this.inflate);
                        Window dialogWindow = ReadMessageActivity.this.dialog.getWindow();
                        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                        ScreenUtil.getScreenHeight(ReadMessageActivity.this.context);
                        int width = ScreenUtil.getScreenWidth(ReadMessageActivity.this.context);
                        lp.gravity = Gravity.CENTER;
                        // The popup takes 65% of the screen width, for example 702 px on a 1080 px
                        // screen.
                        lp.width = (int) (width * 0.65); // 宽度
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
                        dialogWindow.setAttributes(lp);
                        ReadMessageActivity.this.dialog.show();
                        final MediaPlayer player = new MediaPlayer();
                        AssetManager assets = getResources().getAssets();
                        try {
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

    /**
     * 视频上传进度框
     *
     * @param mContext
     */
    public void showCentreDialog2(Context mContext) {
        // Progress dialog for the video upload. Back and outside taps cannot cancel it, so only
        // the upload completion handler closes it. videoProgressBar is the bar the progress
        // handler fills.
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
        // Shown when a bookstack action finds no token. The login button calls
        // JavaScriptMethod.wxAuthAction and closes the prompt.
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
        // A cancelable notice dialog whose close button only dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_message, null);
        builder.setView(view);
        final AlertDialog dialogProtocol = builder.create();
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
        // Notice shown before a video upload while a READ_STAR activity is open. Confirming goes
        // on to the same video picker, with request code 1, that onActivityResult handles.
        inflate = LayoutInflater.from(this).inflate(R.layout.dialog_gowx, null);
        RelativeLayout rlLogin = (RelativeLayout) inflate.findViewById(R.id.rl_login);
        RelativeLayout rlClose = (RelativeLayout) inflate.findViewById(R.id.rl_close);

        TextView tv_lo = (TextView) inflate.findViewById(R.id.tv_lo);
        TextView tv_ok = (TextView) inflate.findViewById(R.id.tv_ok);
        TextView tv_remind = (TextView) inflate.findViewById(R.id.tv_remind);
        tv_remind.setVisibility(View.VISIBLE);
        tv_ok.setText("我知道了");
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
        int mOrientation = newConfig.orientation;//这是获取屏幕的方向
    }

    /**
     * Requests RECORD_AUDIO with GET_RECODE_AUDIO when it has not been granted; the answer arrives
     * in onRequestPermissionsResult.
     */
    private static void verifyAudioPermissions(Activity activity) {

        // Check if we have record audio permission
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
     * Shares the text as a mini-program message to a chat. Without a cover URL, the bundled share
     * image becomes the thumbnail and the request is sent at once. With a cover URL, the image is
     * downloaded on a new thread and the request is sent from the UI thread only if the image
     * decodes.
     */
    private void wxShare(final WxShareBean wxShare) {
        final IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, Constants.APP_ID, true);
        iwxapi.registerApp(Constants.APP_ID);
        // The web page URL is Constants.H5_URL2 plus the route, and the mini-program path is the
        // route itself, so one route string drives both.
        WXMiniProgramObject wxMiniProgramObject = new WXMiniProgramObject();
        wxMiniProgramObject.webpageUrl = Constants.H5_URL2 + wxShare.getRoute();// 兼容低版本的网页链接
        wxMiniProgramObject.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
        wxMiniProgramObject.userName = Constants.WEB_ID;// 小程序原始id
        wxMiniProgramObject.path = wxShare.getRoute();//小程序页面路径；对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"
        final WXMediaMessage msg = new WXMediaMessage(wxMiniProgramObject);
        msg.title = "我正在阅读《" + wxShare.getName() + "》";// 小程序消息title
        msg.description = "我正在阅读《" + wxShare.getName() + "》";// 小程序消息desc

        if (TSTextUtils.isEmpty(wxShare.getUrl())) {
            thumb = BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.share);
            Bitmap bitmap = BitmapUtil.drawWXMiniBitmap(thumb);
            msg.thumbData = Util.bmpToByteArray(bitmap, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;  // 分享到会话
            iwxapi.sendReq(req);
        } else {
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

    /**
     * Gives each request a transaction tag made of the type followed by the current time in
     * milliseconds. A null type yields the digits alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * Plays a song from uri and starts the lyric timer once it is prepared. The speaker icon
     * switches to the animated image at once, before preparation ends.
     */
    public void beginLrcPlay(String uri) {
        // a paused song is played again from the start by a new player; the old one and its lyric
        // timer go first
        if (mediaPlayer != null) {
            stopLrcPlay();
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(uri); // 指定音频文件路径

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();//播放需要同步的音乐

                    // stopLrcPlay sets mTimer back to null, so each new song starts exactly one
                    // LrcTask; a timer that is still running is kept instead.
                    if (mTimer == null) {//当计时器为空的时候才创建该计时器
                        mTimer = new Timer();
                        mTask = new LrcTask();
                        mTimer.scheduleAtFixedRate(mTask, 0, mPlayerTimerDuration);
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    stopLrcPlay();
                    GlideUtil.display(ReadMessageActivity.this, R.mipmap.iv_speaker, ivSpeaker);


                }
            });

            // The player is prepared asynchronously; playback and the lyric timer start in
            // onPrepared rather than here.
            mediaPlayer.prepareAsync();// 让MediaPlayer进入到准备状态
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
     * (onDestroy stops it first, then calls this, then releases it).
     */
    public void stopLrcPlay() {

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

    }

    /**
     * Sets the top and bottom decorations for the text's type. An unknown type keeps the current
     * backgrounds, and an empty type is only logged.
     */
    private void setMainBgByType(String bookType) {
        if (TextUtils.isEmpty(bookType)) {
            LogUtil.e("etMainBgByType(String type) == null");
        } else {
            switch (bookType) {
                case "story":
                    rlBgBookType.setBackground(getDrawable(R.mipmap.story_top));
                    ivBgBottom.setBackground(getDrawable(R.mipmap.story_bottom));
                    rllTixin.setVisibility(View.GONE);
                    break;
                case "poetry":
                    rlBgBookType.setBackground(getDrawable(R.mipmap.poetry_top));
                    ivBgBottom.setBackground(getDrawable(R.mipmap.poetry_bottom));
                    rllTixin.setVisibility(View.GONE);
                    break;
                case "modernPoetry":
                    rlBgBookType.setBackground(getDrawable(R.mipmap.modernpoetry_top));
                    ivBgBottom.setBackground(getDrawable(R.mipmap.modernpoetry_bottom));
                    rllTixin.setVisibility(View.GONE);
                    break;
                case "book":
                    rlBgBookType.setBackground(getDrawable(R.mipmap.book_top));
                    ivBgBottom.setBackground(getDrawable(R.mipmap.book_bottom));
                    rllTixin.setVisibility(View.VISIBLE);
                    break;
                case "folkRhymes":
                    rlBgBookType.setBackground(getResources().getDrawable(R.mipmap.folkrhymes_top));
                    ivBgBottom.setBackground(getDrawable(R.mipmap.folkrhymes_bottom));
                    rllTixin.setVisibility(View.GONE);
                    break;
                case "answer":
                    rlBgBookType.setBackground(getResources().getDrawable(R.mipmap.answer_top));
                    ivBgBottom.setBackground(getDrawable(R.mipmap.answer_bottom));
                    rllTixin.setVisibility(View.GONE);
                    break;
                case "idiomStory":
                    rlBgBookType.setBackground(getResources().getDrawable(R.mipmap.idiomstory_top));
                    ivBgBottom.setBackground(getDrawable(R.mipmap.idiomstory_bottom));
                    rllTixin.setVisibility(View.GONE);
                    break;
                case "textbook":
                    rlBgBookType.setBackground(getResources().getDrawable(R.mipmap.textbook_top));
                    ivBgBottom.setBackground(getDrawable(R.mipmap.textbook_bottom));
                    rllTixin.setVisibility(View.GONE);
                    break;
                case "sinology":
                    rlBgBookType.setBackground(getResources().getDrawable(R.mipmap.sinology_top));
                    ivBgBottom.setBackground(getDrawable(R.mipmap.sinology_bottom));
                    rllTixin.setVisibility(View.GONE);
                    break;
                case "fable":
                    rlBgBookType.setBackground(getResources().getDrawable(R.mipmap.fable_top));
                    ivBgBottom.setImageResource(R.mipmap.fable_bottom);
                    ivBgBottom.setBackground(getDrawable(R.mipmap.fable_bottom));
                    rllTixin.setVisibility(View.GONE);
                    break;
                case "famousWorks":
                    rlBgBookType.setBackground(getResources().getDrawable(R.mipmap.famousworks_top));
                    ivBgBottom.setBackground(getDrawable(R.mipmap.famousworks_bottom));
                    rllTixin.setVisibility(View.GONE);
                    break;
                case "writing":
                    rlBgBookType.setBackground(getResources().getDrawable(R.mipmap.writing_top));
                    ivBgBottom.setBackground(getDrawable(R.mipmap.writing_bottom));
                    rllTixin.setVisibility(View.GONE);
                    break;
                case "fairytale":
                    rlBgBookType.setBackground(getResources().getDrawable(R.mipmap.fairytale_top));
                    ivBgBottom.setBackground(getDrawable(R.mipmap.fairytale_bottom));
                    rllTixin.setVisibility(View.GONE);
                    break;
                // "song", "riddle", "allegorical" and "brain" also hide the read-over, leaderboard
                // and upload buttons, overriding what getData made visible.
                case "song":
                    rlBgBookType.setBackground(getResources().getDrawable(R.mipmap.song_top));
                    ivBgBottom.setBackground(getDrawable(R.mipmap.song_bottom));
                    rllTixin.setVisibility(View.GONE);
                    rlReadOver.setVisibility(View.GONE);
                    rlLeaderboard.setVisibility(View.GONE);
                    rlUpvideo.setVisibility(View.GONE);
                    break;
                case "humor":
                    rlBgBookType.setBackground(getResources().getDrawable(R.mipmap.humor_top));
                    ivBgBottom.setBackground(getDrawable(R.mipmap.humor_bottom));
                    rllTixin.setVisibility(View.GONE);
                    break;
                case "riddle":
                    rlBgBookType.setBackground(getResources().getDrawable(R.mipmap.riddle_top));
                    ivBgBottom.setBackground(getDrawable(R.mipmap.riddle_bottom));
                    rllTixin.setVisibility(View.GONE);
                    rlReadOver.setVisibility(View.GONE);
                    rlLeaderboard.setVisibility(View.GONE);
                    rlUpvideo.setVisibility(View.GONE);
                    break;
                case "allegorical":
                    rlBgBookType.setBackground(getResources().getDrawable(R.mipmap.allegorical_top));
                    ivBgBottom.setBackground(getDrawable(R.mipmap.allegorical_bottom));
                    rllTixin.setVisibility(View.GONE);
                    rlReadOver.setVisibility(View.GONE);
                    rlLeaderboard.setVisibility(View.GONE);
                    rlUpvideo.setVisibility(View.GONE);
                    break;
                case "brain":
                    rlBgBookType.setBackground(getResources().getDrawable(R.mipmap.brain_top));
                    ivBgBottom.setBackground(getDrawable(R.mipmap.brain_bottom));
                    rllTixin.setVisibility(View.GONE);
                    rlReadOver.setVisibility(View.GONE);
                    rlLeaderboard.setVisibility(View.GONE);
                    rlUpvideo.setVisibility(View.GONE);
                    break;
                case "custom":
                    rlBgBookType.setBackground(getResources().getDrawable(R.mipmap.custom_top));
                    ivBgBottom.setBackground(getDrawable(R.mipmap.custom_bottom));
                    rllTixin.setVisibility(View.GONE);
                    break;
                case "teach":
                    rlBgBookType.setBackground(getResources().getDrawable(R.mipmap.teach_top));
                    ivBgBottom.setBackground(getDrawable(R.mipmap.teach_bottom));
                    rllTixin.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Connects the main buttons to onClick. The score ring spins in intermediate mode until
     * setMainUI gives it a real score.
     */
    @Override
    public void setListener() {
        rlReadOver.setOnClickListener(this);
        rlLeaderboard.setOnClickListener(this);
        rlJiucuo.setOnClickListener(this);
        rlStart.setOnClickListener(this);
        rlStartRecite.setOnClickListener(this);
        rlAudiobt.setOnClickListener(this);
        rlChonglu.setOnClickListener(this);
        rlCommit.setOnClickListener(this);
        llLastcedu.setOnClickListener(this);
        rlUpvideo.setOnClickListener(this);

        progressView.setBackgroudColor(getResources().getColor(R.color.transparent));
        progressView.setProgressColor(getResources().getColor(R.color.orange_3c));
        progressView.setProgressBackgroundColor(getResources().getColor(R.color.mi_cf));
        progressView.setIntermediateMode(true);
    }

    /**
     * Looks up the newest assessment record for a text: page 1, size 1, sorted by createDate
     * descending, and filtered by dataId and dataType.
     */
    private void openSpider(String token, String dataId, String dataType) {
        HashMap<String, Object> headerMap = new HashMap<>();
        headerMap.put("Access-Ajax", 1);
        headerMap.put("Access-Token", token);

        Bean bean = new Bean();
        Bean.LimitBean limit = new Bean.LimitBean();
        limit.setPn(1);
        limit.setPs(1);


        ArrayList<Bean.SortBean> sort = new ArrayList<>();
        Bean.SortBean sortBean = new Bean.SortBean();
        sortBean.setDir("desc");
        sortBean.setKey("createDate");
        sort.add(sortBean);


        ArrayList<SearchBean> search = new ArrayList<>();
        SearchBean bean3 = new SearchBean();
        bean3.setKey("dataId");
        bean3.setOp("eq");
        bean3.setVal(dataId);
        search.add(bean3);

        SearchBean bean2 = new SearchBean();
        bean2.setKey("dataType");
        bean2.setOp("eq");
        bean2.setVal(dataType);
        search.add(bean2);

        bean.setSort(sort);
        bean.setSearch(search);
        bean.setLimit(limit);

        // The Bean with its limit, sort and search lists is serialised by Gson and URL-encoded
        // into data. infoPager and getOpenUserVideo build their bodies the same way.
        String toJson7 = new Gson().toJson(bean);

        try {
            encode7 = URLEncoder.encode(toJson7, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HashMap<String, String> bodyMap = new HashMap<>();
        bodyMap.put("data", encode7);

        HttpHelp.getInstance().create(RemoApi.class)
                .openSpider(headerMap, bodyMap)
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
                            String result = responseBody.string();
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject metaObject = jsonObject.getJSONObject("meta");
                            boolean success = metaObject.getBoolean("success");
                            if (success) {
                                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                JSONArray list = jsonObjectData.getJSONArray("list");
                                if (list.length() == 0) {
                                    rlLeaderboard.setVisibility(View.GONE);
                                } else {

                                    rlLeaderboard.setVisibility(View.GONE);
                                }
                            } else {
                                ToastUtil.showToast(context, metaObject.getString("message"));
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
     * Same query with a userId filter added, so it finds this user's last assessment of the text.
     * getReadMessage calls it after each load.
     */
    private void openSpider(String token, String dataId, String dataType, String userId) {
        HashMap<String, Object> headerMap = new HashMap<>();
        headerMap.put("Access-Ajax", 1);
        headerMap.put("Access-Token", token);

        Bean bean = new Bean();
        Bean.LimitBean limit = new Bean.LimitBean();
        limit.setPn(1);
        limit.setPs(1);


        ArrayList<Bean.SortBean> sort = new ArrayList<>();
        Bean.SortBean sortBean = new Bean.SortBean();
        sortBean.setDir("desc");
        sortBean.setKey("createDate");
        sort.add(sortBean);


        ArrayList<SearchBean> search = new ArrayList<>();
        SearchBean bean3 = new SearchBean();
        bean3.setKey("dataId");
        bean3.setOp("eq");
        bean3.setVal(dataId);
        search.add(bean3);

        SearchBean bean2 = new SearchBean();
        bean2.setKey("dataType");
        bean2.setOp("eq");
        bean2.setVal(dataType);
        search.add(bean2);

        SearchBean bean1 = new SearchBean();
        bean1.setKey("userId");
        bean1.setOp("eq");
        bean1.setVal(userId);
        search.add(bean1);


        bean.setSort(sort);
        bean.setSearch(search);
        bean.setLimit(limit);

        String toJson7 = new Gson().toJson(bean);

        try {
            encode7 = URLEncoder.encode(toJson7, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HashMap<String, String> bodyMap = new HashMap<>();
        bodyMap.put("data", encode7);

        HttpHelp.getInstance().create(RemoApi.class)
                .openSpider(headerMap, bodyMap)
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
                            String result = responseBody.string();
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject metaObject = jsonObject.getJSONObject("meta");
                            boolean success = metaObject.getBoolean("success");
                            if (success) {
                                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                JSONArray list = jsonObjectData.getJSONArray("list");
                                if (list.length() == 0) {
                                    llLastcedu.setVisibility(View.GONE);
                                } else {
                                    llLastcedu.setVisibility(View.VISIBLE);
                                    // Only the first record is read. Its starNum fills the
                                    // last-score bar, and its id becomes evaluationId for the
                                    // result link.
                                    JSONObject object = list.getJSONObject(0);
                                    int starNum = object.getInt("starNum");
                                    evaluationId = object.getString("id");

                                    lastRatingbar.setRating(starNum);
                                    // Hide the last rating again after three seconds
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            try {
                                                Thread.sleep(3000);
                                            } catch (InterruptedException e) {
                                            }
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // UI操作
                                                    llLastcedu.setVisibility(View.GONE);
                                                }
                                            });
                                        }
                                    }.start();
                                }
                            } else {
                                ToastUtil.showToast(context, metaObject.getString("message"));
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
     * Registers an uploaded recording and moves on to scoring. On success the first userVideoId is
     * kept, growth points are summed and the recording UI is reset. The take then goes to
     * accessQueue when the engine reported a read error, or otherwise to spiderAssess with the
     * engine's result.
     */
    private void userVideo(String token, String dataType, String readDataType, String readDataId, String qiniuKey, String dataTime) {
        HashMap<String, Object> headerMap = new HashMap<>();
        headerMap.put("Access-Ajax", 1);
        headerMap.put("Access-Token", token);

        HashMap<String, Object> jieguojson = new HashMap<>();
        jieguojson.put("dataType", dataType);
        jieguojson.put("readDataType", readDataType);
        jieguojson.put("readDataId", readDataId);
        jieguojson.put("voiceUrl", qiniuKey);
        jieguojson.put("voiceTime", dataTime);
        jieguojson.put("source", "ANDROID");
        jieguojson.put("sourceVersion", APKVersionCodeUtils.getVersionCode(this));
        jieguojson.put("source", "ANDROID");
        jieguojson.put("extend", extend);
        Log.e("userVideo-----", "" + extend);


        // A class task id and a clock task are added only when present, so a plain reading sends
        // neither.
        if (!TextUtils.isEmpty(helper.getClasstaskid()) && helper.getClasstaskid() != null && !helper.getClasstaskid().equals("")) {
            jieguojson.put("classTaskId", helper.getClasstaskid());
        }

        if (!TextUtils.isEmpty(clockId) && clockId != null && !clockId.equals("")) {
            jieguojson.put("clockTaskId", clockId);

            jieguojson.put("clockTaskDay", clockType);
        }
        String toJson3 = new Gson().toJson(jieguojson);

        try {
            encode3 = URLEncoder.encode(toJson3, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> bodyMap = new HashMap<>();
        bodyMap.put("data", encode3);

        HttpHelp.getInstance().create(RemoApi.class)
                .userVideo(headerMap, bodyMap)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(context, "上传失败！");
                        disUploadAudioDiging();
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String result = responseBody.string();
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject metaObject = jsonObject.getJSONObject("meta");
                            boolean success = metaObject.getBoolean("success");
                            if (success) {
                                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                JSONArray userVideoIds = jsonObjectData.getJSONArray("userVideoIds");
                                String userVideoId = userVideoIds.getString(0);

                                // The WAV is opened again only to read its duration in
                                // milliseconds, which is sent as voicePlayTime.
                                String absolutePath = getFilesDir(context).getAbsolutePath() + "/" + audioPath + ".wav";
                                MediaPlayer wavPlayer = new MediaPlayer();
                                try {
                                    wavPlayer.setDataSource(absolutePath);
                                    wavPlayer.prepare();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                growthValue = 0;
                                if (!jsonObjectData.isNull("growScoreLogList")){
                                    JSONArray growScoreLogList = jsonObjectData.getJSONArray("growScoreLogList");
                                    if (growScoreLogList.length() != 0) {
                                        for (int i = 0; i < growScoreLogList.length(); i++) {
                                            JSONObject jsonObject1 = growScoreLogList.getJSONObject(i);
                                            // growthValue starts from 0 on each upload. For
                                            // example, entries of 2.0 and 3.5 make it 5.5.
                                            growthValue = growthValue + jsonObject1.getDouble("changeNum");
                                        }
                                    }
                                }

                                // Status 1 resets the recording bar without stopping the engine
                                // and without the failure toast.
                                updateToNormalUI(1);
                                // isReadError comes from the engine's onError in startAudio. In
                                // that case the take is queued instead of being scored now.
                                if (isReadError) {
                                    accessQueue(helper.getToken(), ReadMessageActivity.this.dataType, dataId, userVideoId, ReadMessageActivity.this.qiniuKey, wavPlayer.getDuration() + "");
                                } else {
                                    if (isVipAndHomeWork()){
                                        disUploadAudioDiging();
                                        Intent intent = new Intent(context, PublicWebview.class);
                                        intent.putExtra("type", "other");
                                        intent.putExtra("url", "pages/find/story/recordResult?id=" + dataId + "&dataType=" + ReadMessageActivity.this.dataType + "&isFromApp=1");
                                        startActivity(intent);
                                        return;
                                    }
                                    spiderAssess(helper.getToken(), ReadMessageActivity.this.dataType, dataId, userVideoId, ReadMessageActivity.this.qiniuKey, wavPlayer.getDuration() + "", ReadMessageActivity.this.result.toString());
                                }
                            } else {
                                disUploadAudioDiging();
                                ToastUtil.showToast(context, metaObject.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showToast(context, "上传失败！");
                            disUploadAudioDiging();
                        }
                    }
                });
    }

    /**
     * 添加课文收藏
     */
    private void addBookRack(String token, String id, String type) {
        // Adds the text to the bookstack. The body nests the ids under userBookstack, for example
        // {"userBookstack":{"dataId":"12","dataType":"story"}}, and success turns on the checkbox
        // and isAddToBookstack.
        final HashMap<String, Object> mHeaderMap = new HashMap<>();
        mHeaderMap.put("Access-Ajax", 1);
        mHeaderMap.put("Access-Token", token);
        HashMap<String, Object> inMap = new HashMap<>();
        inMap.put("dataId", id);
        inMap.put("dataType", type);

        HashMap<String, Object> inMap2 = new HashMap<>();
        inMap2.put("userBookstack", inMap);
        String strEntity = new Gson().toJson(inMap2);
        try {
            encodeBookRack = URLEncoder.encode(strEntity, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        final HashMap<String, String> mBodyMap = new HashMap<>();
        mBodyMap.put("data", encodeBookRack);
        HttpHelp.getInstance().create(RemoApi.class).addBookStack(mHeaderMap, mBodyMap).
                observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String json = responseBody.string();
                            JSONObject object = new JSONObject(json);
                            //得到meta
                            JSONObject meta = object.getJSONObject("meta");
                            boolean success = meta.getBoolean("success");
                            if (success) {
                                if (ckBookStack != null) {
                                    ckBookStack.setChecked(true);
                                }
                                isAddToBookstack = true;
                                ToastUtil.showToast(ReadMessageActivity.this.context, "加入收藏成功");
                            } else {
                                String message = meta.getString("message");
                                ToastUtil.showToast(ReadMessageActivity.this, message);
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }


    /**
     * 删除书籍藏
     *
     * @param token
     * @param id
     * @param type
     */
    private void deleteBookRack(final String token, String id, String type) {
        // Removes the text from the bookstack. Unlike addBookRack, the body is flat,
        // {"dataId":..,"dataType":..}, and success clears the checkbox and the flag.
        final HashMap<String, Object> mHeaderMap = new HashMap<>();
        mHeaderMap.put("Access-Ajax", 1);
        mHeaderMap.put("Access-Token", token);
        HashMap<String, Object> inMap = new HashMap<>();
        inMap.put("dataId", id);
        inMap.put("dataType", type);
        String strEntity = new Gson().toJson(inMap);
        try {
            deleteBookstack = URLEncoder.encode(strEntity, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        final HashMap<String, String> mBodyMap = new HashMap<>();
        mBodyMap.put("data", deleteBookstack);
        HttpHelp.getInstance().create(RemoApi.class).deleteBookStack(mHeaderMap, mBodyMap).
                observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String json = responseBody.string();
                            JSONObject object = new JSONObject(json);
                            //得到meta
                            JSONObject meta = object.getJSONObject("meta");
                            boolean success = meta.getBoolean("success");
                            if (success) {
                                if (ckBookStack != null) {
                                    ckBookStack.setChecked(false);
                                }
                                isAddToBookstack = false;
                                ToastUtil.showToast(ReadMessageActivity.this.context, "取消收藏成功");
                            } else {
                                String message = meta.getString("message");
                                ToastUtil.showToast(ReadMessageActivity.this, message);
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }
                });


    }

    /**
     * 获取课件应用详情
     *
     * @param token
     */
    private void getReadMessage(String token, int id, String authCode, final String type) {
        // Loads one text and rebuilds the page from it. duoList is replaced before the request, so
        // no characters of the previous text remain while the request runs.
        this.duoList = new ArrayList<>();
        final HashMap<String, Object> mHeaderMap = new HashMap<>();
        mHeaderMap.put("Access-Ajax", 1);
        mHeaderMap.put("Access-Token", token);
        HashMap<String, Object> inMap = new HashMap<>();
        // The body is {"id":..,"authCode":..,"type":..}, turned into JSON and then URL-encoded
        // into data.
        inMap.put("id", id);
        inMap.put("authCode", authCode);
        inMap.put("type", type);
        String strEntity = new Gson().toJson(inMap);
        try {
            encode = URLEncoder.encode(strEntity, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final HashMap<String, String> mBodyMap = new HashMap<>();
        mBodyMap.put("data", encode);


        HttpHelp.getInstance().create(RemoApi.class).getMessage(mHeaderMap, mBodyMap).
                observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    @Override
                    public void onError(Throwable e) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        ToastUtil.showToast(ReadMessageActivity.this, "加载数据失败！");
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String json = responseBody.string();
                            JSONObject jObject = new JSONObject(json);
                            //得到meta
                            JSONObject meta = jObject.getJSONObject("meta");
                            boolean success = meta.getBoolean("success");
                            if (success) {
                                JSONObject dataObj = jObject.getJSONObject("data");
                                // The record sits under a key equal to the type, so type "poetry"
                                // reads data.poetry. Its content holds the text with inline
                                // [pinyin] marks.
                                JSONObject object = dataObj.getJSONObject(type);
                                String strDuoYin = object.getString("content");
                                // The order below matters. parseOtherData sets title, dataId and
                                // authCode. Known words are parsed before the characters so each
                                // bean gets its known-word flag. excVoiceUrl reads duoList to
                                // build the TTS text, and saveGlobValue sets the dataType the
                                // footer code reads.
                                setMainUI(dataObj, type);
                                //1 课件信息解析
                                parseOtherData(object, type);
                                //2 课件背单词解析
                                parseKnowWords(dataObj);
                                ReadMessageActivity.this.duoList = parseStrFullWordsBean(strDuoYin);
                                //保存多音字
                                duoyin = strDuoYin;
                                //获取课文音频地址
                                excVoiceUrl(object, strDuoYin);
                                //4 保存全局属性值
                                saveGlobValue(object);
                                //获得songId
                                String songId = object.getString("id");
                                // 本人这篇的最近一次测评
                                openSpider(helper.getToken(), songId, type, helper.getUserID());
                                // Books with info pages are shown page by page in rlvHuiben; every
                                // other text is laid out in the scroll view by a fresh
                                // ReadMessageHelper.
                                if (type.equals("book") && object.getBoolean("isInfoPage")) {
                                    useAdapterHuiBen(songId, type);
                                } else {
                                    // 翻到另一篇时先换掉上一篇的格子，页面从头再排
                                    llHeaderDiv.removeAllViews();
                                    llWordsDiv.removeAllViews();
                                    llFooterDiv.removeAllViews();
                                    mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                                    pageHelper = new ReadMessageHelper(ReadMessageActivity.this);
                                    pageHelper.setFontType(helper.getFontType());
                                    pageHelper.setFontSize(helper.getFontSize());
                                    pageHelper.setShowPin(helper.isShowPin());
                                    pageHelper.setShowTian(helper.isShowcase());
                                    updateHeaderAndFooterUI();
                                    // true makes the new helper init with the fresh duoList before
                                    // laying it out.
                                    updateAdapterWords(true);
                                    updateWordsOtherImg(object, type);
                                    // dataId here is the server's id set by parseOtherData, not
                                    // the messageID from the intent.
                                    specialMessage(helper.getToken(), dataId);
                                    addAdapterFooterControl(object, type);
                                }
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                            } else {
                                String message = meta.getString("message");
                                ToastUtil.showToast(ReadMessageActivity.this, message);
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showToast(ReadMessageActivity.this, "加载数据失败！");
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    /**
     * Collects the user's known words as plain strings for the known-word marks. When knowWords is
     * absent or null, both fields keep their earlier values, and an unreadable entry is skipped.
     */
    private void parseKnowWords(JSONObject dataObj) throws JSONException {
        if (!dataObj.isNull("knowWords")) {
            this.knowWords = dataObj.getJSONArray("knowWords");
            this.knowWordsData = new ArrayList<>();
            for (int i = 0; i < knowWords.length(); i++) {
                try {
                    knowWordsData.add(knowWords.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 检查在线音频是否存在
     */
    public int getUrlConnectionState(String urlString) {
        // Opens the URL with a 3000 ms connect timeout and returns its HTTP status, or 404 when
        // the connection fails. It blocks on the network; playVoice, its caller, runs on the
        // WebView's JavaScript bridge thread rather than the UI thread.
        int state = 404;
        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setUseCaches(false);
            connection.setConnectTimeout(3000);
            connection.connect();
            state = connection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == state) {
                return state;
            }
        } catch (Exception e) {
            TSLog.e("检查在线音频 Media getUrlConnectionState error=" + e.getMessage());
        }
        return state;
    }


    /**
     * Plays one audio URL. A call while mediaPlayer exists only stops and drops that player, so a
     * second tap ends playback. Otherwise a new player prepares asynchronously and starts in
     * onPrepared with the animated speaker icon.
     */
    private void music(String path) {
        //重置多媒体
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        } else {
            mediaPlayer = new MediaPlayer();
            try {
                // If setDataSource throws, the player is released and nothing plays.
                mediaPlayer.setDataSource(path);
            } catch (IOException e) {
                e.printStackTrace();
                mediaPlayer.release();
                mediaPlayer = null;
                return;
            }
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    GlideUtil.display(ReadMessageActivity.this, R.mipmap.laba, ivSpeaker);
                    mp.start();
                }
            });
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    ivSpeaker.setImageResource(R.mipmap.iv_speaker);
                }
            });
        }
    }

    /**
     * 多音频播放器
     *
     * @param ttsList
     */
    private void music(final ArrayList<String> ttsList) {
        //重置多媒体
        if (playIndex >= ttsList.size()) {
            // Past the last clip, the player is released and playIndex goes back to 0, ending the
            // chain. With three clips, for example, completion of clip 2 sets playIndex to 3 and
            // this branch ends playback.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            playIndex = 0;
        } else {
            // the previous clip's player has completed; release it before the next one
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            // Each clip is a key joined to Constants.QI_NIU, and each gets a fresh player.
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(Constants.QI_NIU + ttsList.get(playIndex));
            } catch (IOException e) {
                e.printStackTrace();
                mediaPlayer.release();
                mediaPlayer = null;
                return;
            }
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    GlideUtil.display(ReadMessageActivity.this, R.mipmap.laba, ivSpeaker);
                    mp.start();
                }
            });
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    ivSpeaker.setImageResource(R.mipmap.iv_speaker);
                    if (playIndex >= ttsList.size()) {
                        mp.stop();
                        mp.release();
                        GlideUtil.display(ReadMessageActivity.this, R.mipmap.laba, ivSpeaker);
                    } else {
                        playIndex++;
                        // continues with the activity's own list
                        music(ReadMessageActivity.this.ttsList);
                    }
                }
            });
        }
    }

    /**
     * 获取阅读统计并弹出阅读完成对话框
     *
     * @param token
     */
    private void count(String token) {
        // Fetches reading totals and shows storyWords rolling in the read-over dialog.
        final HashMap<String, Object> mHeaderMap = new HashMap<>();
        mHeaderMap.put("Access-Ajax", 1);
        mHeaderMap.put("Access-Token", token);
        HttpHelp.getInstance().create(RemoApi.class).count(mHeaderMap).
                observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String json = responseBody.string();
                            JSONObject jObject = new JSONObject(json);
                            JSONObject meta = jObject.getJSONObject("meta");
                            boolean success = meta.getBoolean("success");
                            if (success) {
                                JSONObject dataObj = jObject.getJSONObject("data");
                                String words = dataObj.getString("storyWords");
                                showCentreDialog(ReadMessageActivity.this.context, R.layout.dialog_read_over, words);
                            } else {
                                String message = meta.getString("message");
                                ToastUtil.showToast(ReadMessageActivity.this.context, message);
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    /**
     * 录音评测
     *
     * @param accessToken
     * @param dataType
     * @param dataId
     * @param userVideoId
     * @param voiceUrl
     * @param voicePlayTime
     * @param result
     */
    private void spiderAssess(String accessToken, final String dataType, final String dataId,
                              String userVideoId, String voiceUrl, String voicePlayTime,
                              String result) {
        // Submits the take for assessment. The body nests the upload ids under spiderAssess and
        // adds the engine's raw result as a string, e.g.
        // {"spiderAssess":{"dataType":..,"userVideoId":..},"result":"{...}"}. On success it opens
        // the result page and resets the recording bar.
        final HashMap<String, Object> mHeaderMap = new HashMap<>();
        mHeaderMap.put("Access-Ajax", 1);
        mHeaderMap.put("Access-Token", accessToken);

        HashMap<String, Object> inMap4 = new HashMap<>();
        inMap4.put("dataType", dataType);
        inMap4.put("dataId", dataId);
        inMap4.put("userVideoId", userVideoId);//声音
        inMap4.put("voiceUrl", voiceUrl);//七牛key
        inMap4.put("voicePlayTime", voicePlayTime);//音频长度


        HashMap<String, Object> inMap3 = new HashMap<>();
        inMap3.put("spiderAssess", inMap4);
        inMap3.put("result", result);//评分
        final HashMap<String, String> mBodyMap = new HashMap<>();
        String strEntity = new Gson().toJson(inMap3);
        try {
            encode6 = URLEncoder.encode(strEntity, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mBodyMap.put("data", encode6);

        HttpHelp.getInstance().create(RemoApi.class).spiderAssess(mHeaderMap, mBodyMap).
                observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    @Override
                    public void onError(Throwable e) {
                        disUploadAudioDiging();
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String json = responseBody.string();
                            JSONObject jObject = new JSONObject(json);
                            //得到meta
                            JSONObject meta = jObject.getJSONObject("meta");
                            boolean success = meta.getBoolean("success");
                            if (success) {
                                JSONObject dataObj = jObject.getJSONObject("data");
                                // spiderAssessId becomes the reviewId parameter of the result
                                // page.
                                String reviewId = dataObj.getString("spiderAssessId");
                                assessGrowthValue = 0;
                                if (!dataObj.isNull("growScoreLogList")) {
                                    //成长值
                                    JSONArray growScoreLogList = dataObj.getJSONArray("growScoreLogList");
                                    if (growScoreLogList.length() != 0) {
                                        for (int i = 0; i < growScoreLogList.length(); i++) {
                                            JSONObject jsonObject = growScoreLogList.getJSONObject(i);
                                            double changeNum = Double.valueOf(jsonObject.getString("changeNum"));
                                            // assessGrowthValue starts from 0 on each successful
                                            // assessment. Example: two entries of 2 and 3 make it
                                            // 5.
                                            assessGrowthValue += changeNum;
                                        }
                                    }
                                }
                                Intent intent = new Intent(ReadMessageActivity.this, EvaluationresultsWebview.class);

                                // growScore is appended to the review URL only when the combined
                                // growth is positive. Example: growthValue 0 plus assessGrowthValue
                                // 5 adds "&growScore=5.0".
                                double all=growthValue+assessGrowthValue;

                                if (all>0){
                                    intent.putExtra("url", "pages/find/story/review?id=" + dataId + "&authCode=" + authCode
                                            + "&type=" + dataType + "&reviewId=" + reviewId + "&isFromApp=1&showBtn=true"+"&growScore="+all);
                                }else {
                                    intent.putExtra("url", "pages/find/story/review?id=" + dataId + "&authCode=" + authCode
                                            + "&type=" + dataType + "&reviewId=" + reviewId + "&isFromApp=1&showBtn=true");
                                }
                                startActivity(intent);
                                // The recording bar is reset: the take's timer and counter are
                                // cleared, playback of the take stops, and the score, retake and
                                // submit parts are hidden.
                                rlAudio.setVisibility(View.GONE);
                                rllBottom.setVisibility(View.VISIBLE);
                                miss = 0;
                                timer.stop();
                                tvAudio.setText("音频录制中");
                                tvAudio.setTextColor(getResources().getColor(R.color.orange));
                                bottomPlayer.reset();
                                bottomPlayer.stop();
                                llCedu.setVisibility(View.GONE);
                                rlChonglu.setVisibility(View.GONE);
                                rlCommit.setVisibility(View.GONE);
                            } else {
                                String message = meta.getString("message");
                                ToastUtil.showToast(ReadMessageActivity.this.context, message);
                            }
                            // The upload dialog closes after success and after a server-side
                            // failure; the catch below closes it for parse errors.
                            disUploadAudioDiging();
                        } catch (Exception e) {
                            e.printStackTrace();
                            disUploadAudioDiging();
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                });

    }


    /**
     * 上传录音到七牛
     */
    private void getQNtoken(final String path, String type) {
        // Uploads the recorded WAV at path. A token for the given type is fetched and saved, and
        // the file is put with no key. A successful upload goes to userVideo with the stored key
        // and the file's duration in milliseconds, and each failure closes the upload dialog.
        HttpHelp.getInstance().create(RemoApi.class).getQNToken(type).
                observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    @Override
                    public void onError(Throwable e) {
                        disUploadAudioDiging();
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String json = responseBody.string();
                            JSONObject jObject = new JSONObject(json);
                            JSONObject dataObj = jObject.getJSONObject("data");
                            final String token = dataObj.getString("token");
                            helper.saveQitoken(token);
                            App.uploadManager.put(path, null, token
                                    , new UpCompletionHandler() {

                                        @Override
                                        public void complete(String key, ResponseInfo info, JSONObject res) {
                                            try {
                                                if (info.isOK()) {
                                                    qiniuKey = res.getString("key");
                                                    // dataType and dataId here are the fields of the
                                                    // current text, not the type parameter.
                                                    userVideo(helper.getToken(), "STORY", dataType, dataId, qiniuKey, getAudioDuration(path) + "");
                                                    TSLog.i("qiniu", "Upload Success");
                                                } else {
                                                    TSLog.i("qiniu", "Upload Fail");
                                                    ToastUtil.showToast(ReadMessageActivity.this.context, "上传失败！");
                                                    disUploadAudioDiging();
                                                }
                                            } catch (Exception e) {
                                                ToastUtil.showToast(ReadMessageActivity.this.context, "上传失败！");
                                                disUploadAudioDiging();
                                            }
                                            TSLog.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
                                        }
                                    }, null);

                        } catch (Exception e) {
                            e.printStackTrace();
                            disUploadAudioDiging();
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }
                });

    }
    /**
     * Loads the text at list position readDataId. The limit asks for one item from page pn, so pn
     * counts texts. limit and sort are themselves JSON strings inside the encoded body. The first
     * item's id, dataType and authCode then go to getReadMessage and are saved.
     */
    private void meRead(final String token, int readDataId, String type) {
        loadingDialog.show();
        HashMap<String, Object> headers = new HashMap<String, Object>();
        headers.put("Access-Ajax", 1);
        headers.put("Access-Token", token);

        HashMap<String,Object> limitSize=new HashMap<>();//这个map存放查询的书籍的索引位置和长度
        limitSize.put("pn",readDataId);
        limitSize.put("ps",1);

        HashMap<String,String> keyWord=new HashMap<>();
        keyWord.put("key","createDate");
        keyWord.put("dir","desc");
        ArrayList<HashMap<String,String>> list=new ArrayList<>();
        list.add(keyWord);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("limit", new Gson().toJson(limitSize));
        map.put("sort", new Gson().toJson(list));
        // A non-empty isFrom other than "project" asks for recommended items. An empty isFrom, or
        // "project", filters by type instead.
        if (!TextUtils.isEmpty(isFrom) && !isFrom.equals("")) {
            if (isFrom != null && !isFrom.equals("project")) {
                map.put("isRecommend", true);
            } else {
                map.put("type", type);
            }
        } else {
            map.put("type", type);
        }
        HashMap<String, String> datatwo = new HashMap<String, String>();
        try {
            encode2 = URLEncoder.encode(new Gson().toJson(map), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        datatwo.put("data", encode2);

        HttpHelp.getInstance().create(RemoApi.class).meRead(headers, datatwo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    @Override
                    public void onCompleted() {

                    }

                    // loadingDialog, shown at the top of meRead, is dismissed here on every path
                    // that does not go on to getReadMessage, which dismisses it itself.
                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String jsonData = responseBody.string();
                            JSONObject result=new JSONObject(jsonData);
                            JSONObject mea = result.getJSONObject("meta");
                            boolean success = mea.getBoolean("success");
                            if (success) {
                                JSONObject data=result.getJSONObject("data");
                                JSONArray list=data.getJSONArray("list");
                                // An empty list means there is no text at this position; the
                                // caller has already changed pn.
                                if (list.length()==0) {
                                    ToastUtil.showToast(context, "没有内容");
                                    loadingDialog.dismiss();
                                } else {
                                    JSONObject item=list.getJSONObject(0);
                                    messageID = item.getInt("id");
                                    dataType = item.getString("dataType");
                                    authCode = item.getString("authCode");
                                    // The record's own authCode goes to getReadMessage next to
                                    // the caller's token; they are separate values.
                                    getReadMessage(token, messageID, authCode, dataType);
                                    helper.saveDataId(messageID + "");
                                    helper.saveAuthcode(authCode);
                                    helper.saveDatatype(dataType);
                                }
                            } else {
                                //首先获取错误信息的JSON数据
                                String errorInfo = mea.getString("message");
                                ToastUtil.showToast(ReadMessageActivity.this, errorInfo);
                                loadingDialog.dismiss();
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                            loadingDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Pages inside a topic. It asks for the readDataId-th item of relation relationId, one item
     * per page, and opens the first entry of data.SPIDERS.content with getReadMessage.
     */
    private void relation(String token, String relationId, int readDataId) {
        HashMap<String, Object> headers = new HashMap<String, Object>();
        headers.put("Access-Ajax", 1);
        headers.put("Access-Token", token);

        HashMap<String,Object> limitSize=new HashMap<>();//这个map存放查询的书籍的索引位置和长度
        limitSize.put("pn",readDataId);
        limitSize.put("ps",1);

        HashMap<String,String> keyWord=new HashMap<>();
        keyWord.put("key","createDate");
        keyWord.put("dir","desc");
        ArrayList<HashMap<String,String>> list=new ArrayList<>();
        list.add(keyWord);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("limit", new Gson().toJson(limitSize));
        map.put("sort", new Gson().toJson(list));
        HashMap<String, String> datatwo = new HashMap<String, String>();
        try {
            encode5 = URLEncoder.encode(new Gson().toJson(map), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        datatwo.put("data", encode5);
        HttpHelp.getInstance().create(RemoApi.class).relation(headers, relationId,datatwo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new BaseSubscriber<ResponseBody>(context, null) {
            @Override
            public void onCompleted() {

            }

            // As in meRead, loadingDialog is dismissed on every path that does not go on to
            // getReadMessage.
            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    String jsonData = responseBody.string();
                    JSONObject result=new JSONObject(jsonData);
                    JSONObject mea = result.getJSONObject("meta");
                    boolean success = mea.getBoolean("success");
                    if (success) {
                        JSONObject data=result.getJSONObject("data");
                        JSONObject spiders=data.getJSONObject("SPIDERS");
                        JSONArray content=spiders.getJSONArray("content");
                        JSONObject item=content.getJSONObject(0);
                        authCode = item.getString("authCode");
                        dataId = item.getString("id");

                       dataType = item.getString("dataType");
                        // dataId is parsed back to an int for the request, so the server id must
                        // be numeric.
                        getReadMessage(helper.getToken(), Integer.parseInt(dataId), authCode, dataType);
                        helper.saveDataId(dataId + "");
                        helper.saveAuthcode(authCode);
                        helper.saveDatatype(dataType);
                    } else {
                        //首先获取错误信息的JSON数据
                        String errorInfo = mea.getString("message");
                        ToastUtil.showToast(context, errorInfo);
                        loadingDialog.dismiss();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    loadingDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadingDialog.dismiss();
                }
            }
        });
    }

    //查询专题
    private void specialMessage(final String token, String spiderInfoId) {
        // Finds the topic a text belongs to. For books, the first page shows the topic, which
        // needs bookAdapter to hold data. For other texts, the topic title goes into the header
        // through pageHelper. An empty list changes nothing.
        HashMap<String, Object> headers = new HashMap<String, Object>();
        headers.put("Access-Ajax", 1);
        headers.put("Access-Token", token);

        HashMap<String, String> data = new HashMap<String, String>();
        data.put("spiderInfoId", spiderInfoId);
        try {
            encode4 = URLEncoder.encode(new Gson().toJson(data), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> datatwo = new HashMap<String, String>();
        datatwo.put("data", encode4);
        HttpHelp.getInstance().create(RemoApi.class).special(headers, datatwo)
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
                    String jsonData = responseBody.string();
                    JSONObject result=new JSONObject(jsonData);
                    JSONObject mea = result.getJSONObject("meta");
                    boolean success = mea.getBoolean("success");
                    if (success) {
                        JSONObject data2=result.getJSONObject("data");
                        JSONArray msgList=data2.getJSONArray("list");
                        if (dataType.equals("book")) {
                            if (msgList.length() == 0) {
                            } else {
                                JSONObject msgitem=msgList.getJSONObject(0);
                                zhuantiID = msgitem.getString("id");
                                zhuanName = msgitem.getString("name");
                                BookBean item = (BookBean) bookAdapter.getItem(0);
                                item.setShow(true);
                                bookAdapter.setZhuan(zhuantiID, zhuanName);
                            }
                        } else {
                            if (msgList.length() == 0) {
                            } else {
                                JSONObject msgitem=msgList.getJSONObject(0);
                                zhuantiID = msgitem.getString("id");
                                zhuanName = msgitem.getString("name");
                                updateAdapterOtherZhuanti(zhuanName, zhuantiID);
                            }
                        }
                    } else {
                        String errorInfo = mea.getString("message");
                        ToastUtil.showToast(context, errorInfo);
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
     * Sends correction feedback. sysFeedback is itself a JSON string inside the outer JSON, so the
     * order fields are encoded twice before URL-encoding. Success closes the shared dialog.
     */
    private void commitFeedback(String token, String correctionContent, String dataId, String dataType, String declareContent) {
        //初始化头部信息
        HashMap<String, Object> headers = new HashMap<String, Object>();
        headers.put("Access-Ajax", 1);
        headers.put("Access-Token", token);

        HashMap<String, String> orderInfo = new HashMap<String, String>();
        orderInfo.put("orderEntry", "ANDROID");
        orderInfo.put("feedbackType", "correction");
        orderInfo.put("correctionType", correctionContent);
        orderInfo.put("readDataType", dataType);
        orderInfo.put("readDataId", dataId);
        orderInfo.put("feedbackContent", declareContent);
        HashMap<String, String> data2 = new HashMap<String, String>();
        data2.put("sysFeedback", new Gson().toJson(orderInfo));
        try {
            encode = URLEncoder.encode(new Gson().toJson(data2), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> orderInfo2 = new HashMap<String, String>();
        orderInfo2.put("data", encode);
        HttpHelp.getInstance().create(RemoApi.class).feedback(headers, orderInfo2)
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
                    String jsonData = responseBody.string();
                    JSONObject result = new JSONObject(jsonData);
                    JSONObject mea = result.getJSONObject("meta");
                    boolean success = mea.getBoolean("success");
                    if (success) {
                        dialog.dismiss();
                        ToastUtil.showToast(context, "提交成功");
                    } else {
                        String errorInfo = mea.getString("message");
                        ToastUtil.showToast(context, errorInfo);
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Read-over dialog: the content rolls in a RandomTextView at speed 2 while the glow image
     * rotates. The window is full width and 600 px high.
     */
    public void showCentreDialog(Context context, int layout, String content) {
        inflate = LayoutInflater.from(context).inflate(layout, null);
        ImageView iv_guang = (ImageView) inflate.findViewById(R.id.iv_bottom_guang);
        RandomTextView randomTextView = (RandomTextView) inflate.findViewById(R.id.ry_text);
        randomTextView.setText(content);
        randomTextView.setSpeeds(2);
        randomTextView.start();
        dialog = new Dialog(context, R.style.DialogCentre);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(inflate);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = 600;
        window.setAttributes(lp);
        Animation rotate_anim = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
        if (rotate_anim != null) {
            iv_guang.startAnimation(rotate_anim);
        } else {
            iv_guang.setAnimation(rotate_anim);
            iv_guang.startAnimation(rotate_anim);
        }
        dialog.show();
    }

    /**
     * Toggles the guide overlay. Opening shows step 0 and arms the next button with a one-element
     * array, used as a counter the listener can change. With three titles, the next two taps show
     * steps 1 and 2 and the third tap hides the overlay.
     */
    private void showGuideWindow() {
        if (rr_guide_div.getVisibility()==View.GONE) {
            rr_guide_div.setVisibility(View.VISIBLE);
            v_div_btm.setVisibility(View.VISIBLE);
            final int[] i = {0};
            setGuideCentUI(i[0]);
            i[0]++;
            iv_guide_dimg_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setGuideCentUI(i[0]);
                    i[0]++;
                }
            });
        }else{
            rr_guide_div.setVisibility(View.GONE);
            v_div_btm.setVisibility(View.GONE);
        }
    }

    /**
     * The three string arrays are read in parallel by index. An index past the last title closes
     * the guide through showGuideWindow.
     */
    private void setGuideCentUI(int type) {
        String[] guidetitle = getResources().getStringArray(R.array.guidetitle);
        String[] guideimg = getResources().getStringArray(R.array.guideimg);
        String[] guidenext = getResources().getStringArray(R.array.guidenext);
        if (type < guidetitle.length) {
            tv_guide_title.setText(guidetitle[type]);
            iv_guide_dimg_next.setText(guidenext[type]);
            GlideUtil.display(context, Constants.GUIDE_URL + guideimg[type], iv_guide_dimg);
        } else {
            showGuideWindow();
        }
    }

    /**
     * Loads the pages of a book. bookBeans and map1 start empty on each call, each page's content
     * is split into characters, and the pages are sorted by pageNumber before going to the
     * adapter.
     */
    private void infoPager(String token, String dataType, String dataId) {
        bookBeans = new ArrayList<>();
        map1 = new HashMap<Integer, ArrayList<Integer>>();
        HashMap<String, Object> map = new HashMap<>();
        map.put("Access-Ajax", 1);
        map.put("Access-Token", token);
        ArrayList<SearchBean> list = new ArrayList<>();
        SearchBean bean1 = new SearchBean();
        bean1.setKey("dataType");
        bean1.setOp("eq");
        bean1.setVal(dataType);
        list.add(bean1);
        SearchBean bean2 = new SearchBean();
        bean2.setKey("dataId");
        bean2.setOp("eq");
        bean2.setVal(dataId);
        list.add(bean2);
        Bean.SortBean sort = new Bean.SortBean();
        ArrayList<Bean.SortBean> sortlist = new ArrayList<>();
        sortlist.add(sort);

        Bean bean = new Bean();
        bean.setSearch(list);
        bean.setSort(sortlist);
        String json = new Gson().toJson(bean);
        // Only this map carries the request body.
        HashMap<String, String> bodyMap = new HashMap<>();
        try {
            bodyMap.put("data", URLEncoder.encode(json, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        HttpHelp.getInstance().create(RemoApi.class)
                .infopage(map, bodyMap)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String result = responseBody.string();
                            try {
                                JSONObject userJson = new JSONObject(result);
                                JSONObject meta = userJson.getJSONObject("meta");
                                boolean success = meta.getBoolean("success");

                                if (success) {
                                    JSONObject data = userJson.getJSONObject("data");
                                    JSONArray list = data.getJSONArray("list");
                                    for (int i = 0; i < list.length(); i++) {
                                        JSONObject object = list.getJSONObject(i);
                                        BookBean bookBean = new BookBean();

                                        String content = object.getString("content");
                                        String image = object.getString("image");
                                        int pageNumber = object.getInt("pageNumber");
                                        bookBean.setContent(content);
                                        bookBean.setPageNumber(pageNumber);
                                        bookBean.setImage(image);
                                        bookBean.setShow(false);
                                        bookBean.setList(parseStrFullWordsBean(content));

                                        bookBeans.add(bookBean);
                                    }
                                    // duoList here is the whole text's character list from
                                    // getReadMessage.
                                    bookAdapter.setDuoList(duoList);
                                    // Sorts ascending by page number, so pages 3, 1, 2 become 1,
                                    // 2, 3. Collections.sort is stable, so equal numbers stay in
                                    // response order.
                                    Collections.sort(bookBeans, new Comparator<BookBean>() {
                                        @Override
                                        public int compare(BookBean o1, BookBean o2) {
                                            if (o1.getPageNumber() > o2.getPageNumber()) {
                                                return 1;
                                            } else if (o1.getPageNumber() == o2.getPageNumber()) {
                                                return 0;
                                            }
                                            return -1;
                                        }
                                    });
                                    bookAdapter.setData(bookBeans);
                                    // 绘本的专题要等页面到了才能放到第一页上
                                    specialMessage(helper.getToken(), dataId);

                                } else {
                                    ToastUtil.showToast(ReadMessageActivity.this.context, meta.getString("message"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    /**
     * Queues an assessment when the engine reported a read error. The body is
     * {"spiderAssess":{...}} without a result. On success the user's assessment list page opens,
     * and the upload dialog closes after any delivered response or error.
     */
    private void accessQueue(String token,String dataType, String dataId, String userVideoId, String voiceUrl, String voicePlayTime){
        HashMap<String, Object> map = new HashMap<>();
        map.put("Access-Ajax", 1);
        map.put("Access-Token", token);
        HashMap<String, Object> map1 = new HashMap<>();
        map1.put("dataType", dataType);
        map1.put("dataId", dataId);
        map1.put("userVideoId", userVideoId);
        map1.put("voiceUrl", voiceUrl);
        map1.put("voicePlayTime", voicePlayTime);
        HashMap<String, Map<String, Object>> stringObjectHashMap = new HashMap<>();
        stringObjectHashMap.put("spiderAssess",map1);

        String json = new Gson().toJson(stringObjectHashMap);

        try {
            encode12 = URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        HashMap<String, Object> map2 = new HashMap<>();
        map2.put("data",encode12);

        HttpHelp.getInstance().create(RemoApi.class)
                .assessQueue(map, map2)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        disUploadAudioDiging();
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String result = responseBody.string();
                            JSONObject userJson = new JSONObject(result);
                            JSONObject meta = userJson.getJSONObject("meta");
                            boolean success = meta.getBoolean("success");
                            if (success) {
                                Intent intent = new Intent(ReadMessageActivity.this.context, PublicWebview.class);
                                intent.putExtra("type", "other");
                                intent.putExtra("url", "pages/my/assess?isFromApp=1");
                                startActivity(intent);
                            } else {
                                ToastUtil.showToast(ReadMessageActivity.this.context, meta.getString("message"));
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        disUploadAudioDiging();
                    }
                });

    }

    /**
     * Builds and shows the settings popup each time it is opened. Its views are stored in fields
     * that onClick uses, the window is dimmed to half alpha until dismissal, and the controls are
     * set from the saved preferences at the end.
     */
    private void showPopupWindow(View v) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_setting, null);
        mPopupWindow = new PopupWindow(contentView);
        //设置拉起页面的宽高
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置是否有焦点
        mPopupWindow.setFocusable(true);
        //弹出PopupWindow
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // showAsDropDown with a gravity exists only from API 19; on older devices the popup is
            // created but not shown.
            mPopupWindow.showAsDropDown(v, 0, 0, Gravity.BOTTOM);
        }
        mPopupWindow.update();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rlAlpha.setVisibility(View.GONE);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        rll26 = (RelativeLayout) contentView.findViewById(R.id.rll_26);
        rl26 = (RelativeLayout) contentView.findViewById(R.id.rl_26);
        rll30 = (RelativeLayout) contentView.findViewById(R.id.rll_30);
        rl30 = (RelativeLayout) contentView.findViewById(R.id.rl_30);
        rll36 = (RelativeLayout) contentView.findViewById(R.id.rll_36);
        rl36 = (RelativeLayout) contentView.findViewById(R.id.rl_36);
        rll42 = (RelativeLayout) contentView.findViewById(R.id.rll_42);
        rl42 = (RelativeLayout) contentView.findViewById(R.id.rl_42);
        rll48 = (RelativeLayout) contentView.findViewById(R.id.rll_48);
        rl48 = (RelativeLayout) contentView.findViewById(R.id.rl_48);

        ckMi = (CheckBox) contentView.findViewById(R.id.ck_mi);
        ckMi.setOnClickListener(this);
        ckGreen = (CheckBox) contentView.findViewById(R.id.ck_green);
        ckGray = (CheckBox) contentView.findViewById(R.id.ck_gray);
        ckMi.setOnClickListener(this);
        ckGreen.setOnClickListener(this);
        ckGray.setOnClickListener(this);

        rlAdd = (RelativeLayout) contentView.findViewById(R.id.rl_add);
        rlDown = (RelativeLayout) contentView.findViewById(R.id.rl_down);
        tvDown = contentView.findViewById(R.id.tv_down);
        tvAdd = contentView.findViewById(R.id.tv_add);

        RelativeLayout rll_moren =  contentView.findViewById(R.id.rll_moren);
        RelativeLayout rll_kaiti =  contentView.findViewById(R.id.rll_kaiti);
        tvMoren =  contentView.findViewById(R.id.tv_moren);
        tvMoren2 =  contentView.findViewById(R.id.tv_moren2);
        ivMoren =  contentView.findViewById(R.id.iv_moren);
        tvKaiti =  contentView.findViewById(R.id.tv_kaiti);
        tvKaiti2 =  contentView.findViewById(R.id.tv_kaiti2);
        ivKaiti =  contentView.findViewById(R.id.iv_kaiti);

        final Switch switch_tian = (Switch) contentView.findViewById(R.id.st_tian);
        final Switch switch_tan = (Switch) contentView.findViewById(R.id.st_tan);
        final Switch switch_pin = (Switch) contentView.findViewById(R.id.st_pin);
        switch_tian.setChecked(helper.isShowcase());
        switch_pin.setChecked(helper.isShowPin());
        switch_tan.setChecked(helper.isShowTan());

        LinearLayout rl_add_book =  contentView.findViewById(R.id.rl_add_book);
        LinearLayout rl_download =  contentView.findViewById(R.id.rl_download);
        LinearLayout rl_share=  contentView.findViewById(R.id.rl_share);

        ckBookStack= contentView.findViewById(R.id.ck_bookStack);
        if(isAddToBookstack) {
            ckBookStack.setChecked(true);
        }else {
            ckBookStack.setChecked(false);
        }
        rl_add_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                if (!helper.getToken().equals("")&&helper.getToken() != null) {
                    if (!intenttype.equals("app")){
                        if (intenttype.equals("task")){
                            taskType(helper.getToken(), taskType);
                        }
                    }
                    // A checked box means the text is already in the bookstack, so the tap removes
                    // it; otherwise the tap adds it.
                    if(ckBookStack.isChecked()) {
                        deleteBookRack(helper.getToken(), dataId, dataType);
                    }else {
                        addBookRack(helper.getToken(), dataId, dataType);
                    }
                }else {
                    showUnLogin();
                }
            }
        });
        rl_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                if (isTest){
                    ToastUtil.showToast(ReadMessageActivity.this, "AI测读期间禁止使用");
                }else {
                    if (!intenttype.equals("app")){
                        if (intenttype.equals("task")){
                            taskType(helper.getToken(), taskType);
                        }
                    }
                    // The PDF page gets the text ids, the saved size string, and the grid and
                    // pinyin switches as query values; for example, size "36" becomes fontSize=36.
                    Intent intent = new Intent(context, PDFActivity.class);
                    intent.putExtra("url", Constants.H5_URL2 + "pages/find/story/pdf?systemsType=ANDROID" + "&id=" + dataId + "&type=" + dataType + "&words=" + "&userId=" + helper.getUserID() + "&lineHeight=1.33&fontFamily=0&fontSize=" + helper.getTvsize()
                            + "&authCode=" + authCode + "&matts=" + helper.isShowcase() + "&pinyin=" + helper.isShowPin());
                    // The PDF title is a fixed label for riddles and allegorical sayings, and the
                    // text's title for books and every other dataType.
                    if (dataType.equals("book")) {
                        intent.putExtra("name", title);
                    }else if (dataType.equals("riddle")) {
                        intent.putExtra("name", "猜谜语");
                    }else if (dataType.equals("allegorical")) {
                        intent.putExtra("name", "歇后语");
                    }else {
                        intent.putExtra("name", title);
                    }
                    startActivity(intent);
                }
            }
        });
        rl_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTest){
                    ToastUtil.showToast(ReadMessageActivity.this, "AI测读期间禁止使用");
                }else {
                    // The title may carry pinyin marks, so it is split and joined back into plain
                    // characters; for example, "春[chun]晓[xiao]" becomes "春晓".
                    String shareTitle = parseTxtContentString(parseStrFullWordsBean(title));
                    wxShareBean = new WxShareBean();
                    wxShareBean.setName(shareTitle);
                    if (!TSTextUtils.isEmpty(imgUrl)) {
                        wxShareBean.setUrl(Constants.QI_NIU + imgUrl + "?imageView2/1/w/320/h/260");
                    }
                    // The route carries the text's ids, the plain title, the count of known words
                    // and userId.
                    wxShareBean.setRoute("/pages/story/detail?" + "id=" + dataId + "&authCode=" + authCode + "&type=" + dataType + "&title=" + shareTitle + "&words=" + knowWords.length() + "&userId=" + userId);
                    wxShare(wxShareBean);
                }
                mPopupWindow.dismiss();

            }
        });
        // Switch values are stored as the strings "true" and "false". Grid and pinyin changes
        // repaint at once, while the tap-dialog switch only changes what excPlayText does on the
        // next tap.
        switch_tian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    helper.saveisShowcase("true");
                } else {
                    helper.saveisShowcase("false");
                }
                changeTextFontTian(isChecked);
            }
        });
        switch_tan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    helper.saveisShowTan("true");
                } else {
                    helper.saveisShowTan("false");
                }
            }
        });
        switch_pin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    helper.saveisShowPin("true");
                } else {
                    helper.saveisShowPin("false");
                }
                changeTextFontPin(isChecked);
            }
        });
        rll_moren.setOnClickListener(this);
        rll_kaiti.setOnClickListener(this);
        rlAdd.setOnClickListener(this);
        rlDown.setOnClickListener(this);
        rl26.setOnClickListener(this);
        rl30.setOnClickListener(this);
        rl36.setOnClickListener(this);
        rl42.setOnClickListener(this);
        rl48.setOnClickListener(this);

        if (helper.getTvpave().equals("默认")) {
            tvKaiti.setTextColor(Color.parseColor("#393934"));
            tvKaiti2.setTextColor(Color.parseColor("#676356"));
            ivKaiti.setVisibility(View.GONE);
            tvMoren.setTextColor(Color.parseColor("#FF9E3C"));
            tvMoren2.setTextColor(Color.parseColor("#FF9E3C"));
            ivMoren.setVisibility(View.VISIBLE);
        } else if (helper.getTvpave().equals("楷体")) {
            tvKaiti.setTextColor(Color.parseColor("#FF9E3C"));
            tvKaiti2.setTextColor(Color.parseColor("#FF9E3C"));
            ivKaiti.setVisibility(View.VISIBLE);
            tvMoren.setTextColor(Color.parseColor("#393934"));
            tvMoren2.setTextColor(Color.parseColor("#676356"));
            ivMoren.setVisibility(View.GONE);
        }
        // There is no blue box, so a saved "blue" leaves all three unchecked.
        if (helper.getBg().equals("mi")) {
            ckMi.setChecked(true);
            ckGreen.setChecked(false);
            ckGray.setChecked(false);
            helper.saveBg("mi");
        } else if (helper.getBg().equals("green")) {
            ckGreen.setChecked(true);
            ckMi.setChecked(false);
            ckGray.setChecked(false);
            helper.saveBg("green");
        } else if (helper.getBg().equals("blue")) {
            ckGreen.setChecked(false);
            ckMi.setChecked(false);
            ckGray.setChecked(false);
            helper.saveBg("blue");
        } else if (helper.getBg().equals("gray")) {
            ckGray.setChecked(true);
            ckMi.setChecked(false);
            ckGreen.setChecked(false);
            helper.saveBg("gray");
        }

        // At 26 the down button, and at 48 the add button, start detached and grey, matching the
        // limits in onClick.
        if (helper.getTvsize().equals("26")) {
            rll26.setVisibility(View.VISIBLE);
            rlDown.setOnClickListener(null);
            tvDown.setTextColor(Color.parseColor("#8E8B80"));
            tvAdd.setTextColor(Color.parseColor("#676356"));
        } else if (helper.getTvsize().equals("30")) {
            rll30.setVisibility(View.VISIBLE);
        } else if (helper.getTvsize().equals("36")) {
            rll36.setVisibility(View.VISIBLE);
        } else if (helper.getTvsize().equals("42")) {
            rll42.setVisibility(View.VISIBLE);
        } else if (helper.getTvsize().equals("48")) {
            rll48.setVisibility(View.VISIBLE);
            rlAdd.setOnClickListener(null);
            tvAdd.setTextColor(Color.parseColor("#8E8B80"));
            tvDown.setTextColor(Color.parseColor("#676356"));
        }
    }

    /**
     * Reports the task type to the server; the response body is read and ignored.
     */
    public void taskType(String token, String taskType) {
        Map<String, Object> headMap = new HashMap<>();
        headMap.put("Access-Ajax", 1);
        headMap.put("Access-Token", token);
        HashMap dataMap = new HashMap();
        dataMap.put("taskType", taskType);

        String taskJson = new Gson().toJson(dataMap);
        try {
            encode10 = URLEncoder.encode(taskJson, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        HashMap<String, Object> body1 = new HashMap<>();
        body1.put("data", encode10);

        HttpHelp.getInstance().create(RemoApi.class)
                .taskType(headMap, body1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String string = responseBody.string();
                        } catch (IOException e) {
                            e.printStackTrace();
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




    /**
     * Builds and shows a non-cancelable message dialog with the given text and returns it, so
     * callers can keep it and dismiss it later. The tip text is hidden.
     */
    private Dialog showCenterCommit(String mess) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.dialog_loading1, null);
        LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.dialog_loading_view);
        TextView tvTips = (TextView) contentView.findViewById(R.id.tipTextView);
        TextView tvMess = (TextView) contentView.findViewById(R.id.tv_mess);
        tvTips.setVisibility(View.GONE);
        tvMess.setText(mess);

        Dialog loadingDialog = new Dialog(this, R.style.MyDialogStyle);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = loadingDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.PopWindowAnimStyle);
        loadingDialog.show();
        return loadingDialog;
    }


    /**
     * WAV path for a take name: "nocheck_story" plus digits gives <files
     * dir>/nocheck_story<digits>.wav. startAudio saves the engine's recording there.
     */
    public static String getAviFile(Context context, String text) {
        return getFilesDir(context).getAbsolutePath() + "/" + text + ".wav";
    }

    /**
     * 获取存储文件的目录
     */
    public static File getFilesDir(Context context) {
        //存储在SD卡的自己的目录
        File filesDir = null;

        // With external storage mounted, the app's folder under Android/data is used and created
        // if needed. If it still does not exist, the internal files directory is used.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//sd卡存在
            filesDir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getApplicationInfo().packageName + "/files");
            if (!filesDir.exists()) {
                filesDir.mkdirs();
            }
        }

        if (filesDir == null || !filesDir.exists()) {//存在内存里
            filesDir = context.getFilesDir();
        }
        return filesDir;
    }


    /**
     * Returns the picked video's duration in milliseconds by preparing it in a temporary player,
     * or 0 if it cannot be opened.
     */
    private int getVideoTime(Context context, Uri url) {
        int duration = 0;
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(context, url);
            mp.prepare();
            duration = mp.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mp.release();
        return duration;
    }

    /**
     * Formats a count of seconds as mm:ss with hours dropped: 75 gives "01:15", 600 gives "10:00",
     * and 3725 gives "02:05".
     */
    public String FormatMiss(int miss) {
        String minute = "";
        String second = "";
        int hourI = miss / 3600;
        int secondI = miss % 3600;
        if (secondI / 60 > 9) {
            minute = secondI / 60 + "";
        } else {
            minute = "0" + secondI / 60;
        }
        if (secondI % 60 > 9) {
            second = secondI % 60 + "";
        } else {
            second = "0" + secondI % 60;
        }
        return minute + ":" + second;
    }

    /**
     * Checks the current activity before a video is picked. With no activity, no showType, or an
     * expired or different one, the picker opens at once; an unexpired READ_STAR activity shows
     * the notice first.
     */
    private void myCurrent(String token) {

        Map<String, Object> headMap = new HashMap<>();
        headMap.put("Access-Ajax", 1);
        headMap.put("Access-Token", token);


        HttpHelp.getInstance().create(RemoApi.class)
                .myCurrent(headMap)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String string = responseBody.string();
                            JSONObject object = new JSONObject(string);
                            JSONObject meta1 = object.getJSONObject("meta");
                            boolean success1 = meta1.getBoolean("success");
                            if (success1) {
                                JSONObject data1 = object.getJSONObject("data");
                                if (data1.isNull("currentActivity")) {
                                    Intent intent = new Intent();
                                    intent.setType("video/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    startActivityForResult(intent, 1);

                                } else {
                                    JSONObject currentActivity = data1.getJSONObject("currentActivity");
                                    if (currentActivity.isNull("showType")) {
                                        Intent intent = new Intent();
                                        intent.setType("video/*");
                                        intent.setAction(Intent.ACTION_GET_CONTENT);
                                        startActivityForResult(intent, 1);
                                    } else {
                                        String showType = currentActivity.getString("showType");
                                        long endDate = currentActivity.getLong("endDate");

                                        // endDate is compared with the current time in
                                        // milliseconds.
                                        if (showType.equals("READ_STAR") && (System.currentTimeMillis() < endDate)) {
                                            showReadStar();
                                        } else {
                                            Intent intent = new Intent();
                                            intent.setType("video/*");
                                            intent.setAction(Intent.ACTION_GET_CONTENT);
                                            startActivityForResult(intent, 1);
                                        }
                                    }
                                }
                            } else {
                                ToastUtil.showToast(ReadMessageActivity.this.context, meta1.getString("message"));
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

                    }
                });
    }


    /**
     * Checks VIP status for the trial count. A null or past vipEndDate makes mInvalidVip true.
     * Then fewer than testTotal uploads shows the remaining count (total 3 gives 7), and testTotal
     * or more shows the dialog that closes the screen.
     */
    private void checkVipValidity(final int total) {
        Map<String, Object> headMap = new HashMap<>();
        headMap.put("Access-Ajax", 1);
        headMap.put("Access-Token", helper.getToken());
        HashMap map1 = new HashMap();

        map1.put("time", System.currentTimeMillis());
        String str2 = new Gson().toJson(map1);

        try {
            String encode1 = URLEncoder.encode(str2, "UTF-8");
            this.encode11 = encode1;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HashMap<String, Object> body1 = new HashMap<>();
        body1.put("data", encode11);


        HttpHelp.getInstance().create(RemoApi.class)
                .vipDays(headMap, body1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String string = responseBody.string();
                            TSLog.i("会员",""+string);
                            JSONObject object = new JSONObject(string);
                            JSONObject meta1 = object.getJSONObject("meta");
                            boolean success1 = meta1.getBoolean("success");
                            if (success1) {
                                JSONObject data1 = object.getJSONObject("data");
                                //是否过期
                                //判断是否开通过VIP,是:判断有效期是否过期   否:弹出开通提示
                                mInvalidVip = false;
                                if (data1.isNull("vipEndDate")) {
                                    mInvalidVip = true;
                                } else {
                                    long vipEndDate = data1.getLong("vipEndDate");
                                    mInvalidVip = vipEndDate < System.currentTimeMillis() ? true : false;
                                }
                                boolean isBuy = data1.getBoolean("isBuy");
                                if (mInvalidVip) {
                                    if (total<testTotal){
                                        int testnumber=testTotal-total;
                                        showNormalDialog(""+testnumber);
                                    }else{
                                        showNormalDialog3();
                                    }
                                }
                            } else {
                                ToastUtil.showToast(ReadMessageActivity.this.context, meta1.getString("message"));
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
                    }
                });
    }

    /**
     * Counts the user's uploads. Only data.total is used, not the 15-item page, and the total goes
     * to checkVipValidity.
     */
    private void getOpenUserVideo() {
        Map<String, Object> headMap = new HashMap<>();
        headMap.put("Access-Ajax", 1);
        headMap.put("Access-Token", helper.getToken());

        //最外层
        Bean bean = new Bean();

        //.Limit
        Bean.LimitBean limitBean = new Bean.LimitBean();
        limitBean.setPn(1);
        limitBean.setPs(15);

        //Sort
        ArrayList<Bean.SortBean> sortBeanList = new ArrayList<>();
        Bean.SortBean sortBean = new Bean.SortBean();
        sortBean.setDir("desc");
        sortBean.setKey("createDate");
        sortBeanList.add(sortBean);

        //.Search
        ArrayList<SearchBean> searchBeanList = new ArrayList<>();
        SearchBean searchBean = new SearchBean();
        searchBean.setKey("userId");
        searchBean.setOp("eq");
        searchBean.setVal(helper.getUserID());
        searchBeanList.add(searchBean);

        bean.setSort(sortBeanList);
        bean.setSearch(searchBeanList);
        bean.setLimit(limitBean);
        String json = new Gson().toJson(bean);
        String encode = "";
        try {
            encode = URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Map<String, Object> params = new HashMap<>();
        params.put("data", encode);


        HttpHelp.getInstance().create(RemoApi.class)
                .getOpenUserVideo(headMap, params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String string = responseBody.string();
                            TSLog.i("会员",""+string);
                            JSONObject object = new JSONObject(string);
                            JSONObject meta1 = object.getJSONObject("meta");
                            boolean success1 = meta1.getBoolean("success");
                            if (success1) {
                                JSONObject data1 = object.getJSONObject("data");

                                //数据总量
                                int total = data1.getInt("total");
                                checkVipValidity(total);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Loads the current user, saves the member id and runs one of two membership checks. When an
     * expiry date is present, the expired dialog appears only once that date has passed; when the
     * date is absent, the trial count runs through getOpenUserVideo.
     */
    private void getUser_2() {
        Map<String, Object> headMap = new HashMap<>();
        headMap.put("Access-Ajax", 1);
        headMap.put("Access-Token", helper.getToken());

        HttpHelp.getInstance().create(RemoApi.class)
                .userMe(headMap)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(this, null) {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String string = responseBody.string();
                            JSONObject object = new JSONObject(string);
                            JSONObject meta1 = object.getJSONObject("meta");
                            boolean success1 = meta1.getBoolean("success");
                            if (success1) {
                                JSONObject data1 = object.getJSONObject("data");
                                JSONObject adminUser = data1.getJSONObject("memberUser");
                                int id = adminUser.getInt("id");
                                helper.saveUserID(id + "");
                                if (!data1.isNull("studentSchoolExpireDate")) {
                                    long studentSchoolExpireDate = data1.getLong("studentSchoolExpireDate");
                                    boolean invalidVip = (studentSchoolExpireDate < System.currentTimeMillis()) ? true : false;
                                    if (invalidVip) {
                                        //会员到期
                                        showNormalDialog2();
                                    }

                                }else {
                                    getOpenUserVideo();
                                }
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

                    }
                });
    }

    /**
     * VIP提示框
     */
    public void showMemberOverdue(final Context context) {
        //用户未开通
        inflate = LayoutInflater.from(context).inflate(R.layout.item_member_overdue, null);
        // Membership-expired dialog held in the shared dialog field. Close finishes the screen and
        // dismisses the dialog; buy opens the payment page and finishes the screen.
        Button bt_close = inflate.findViewById(R.id.bt_close);
        Button bt_buy = inflate.findViewById(R.id.bt_buy);
        //关闭
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dialog.dismiss();
            }
        });
        //去购买
        bt_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PublicWebview.class);
                intent.putExtra("type", "app");
                intent.putExtra("url", "pages/my/defray?systemsType=ANDROID");
                startActivity(intent);
                finish();
            }
        });

        dialog = new Dialog(context, R.style.DialogCentre);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(inflate);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        int screenHeight = ScreenUtil.getScreenHeight(context);
        int screenWidth = ScreenUtil.getScreenWidth(context);
        attributes.gravity = Gravity.CENTER;
        attributes.width = (int) (screenWidth * 0.7);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        dialog.show();
    }

    /**
     * Trial dialog with the remaining count. It uses a local Dialog, so it never replaces the
     * shared dialog field. Close only dismisses; buy opens the payment page and keeps the screen
     * open.
     */
    public void showNormalDialog(final String testNumber) {
        final Dialog dialog = new Dialog(context, R.style.DialogCentre);
        View view = LayoutInflater.from(context).inflate(R.layout.item_member_first, null);
        Button bt_close = view.findViewById(R.id.bt_close);
        Button bt_buy = view.findViewById(R.id.bt_buy);
        //关闭
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //去购买
        bt_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context, PublicWebview.class);
                intent.putExtra("type", "app");
                intent.putExtra("url", "pages/my/defray?systemsType=ANDROID");
                startActivity(intent);

            }
        });
        TextView title_id=view.findViewById(R.id.title_id);
        title_id.setText("您正在体验VIP阅读服务，还可体验"+testNumber+"次");

        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        int screenHeight = ScreenUtil.getScreenHeight(context);
        int screenWidth = ScreenUtil.getScreenWidth(context);
        attributes.gravity = Gravity.CENTER;
        attributes.width = (int) (screenWidth * 0.85);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        dialog.show();
    }

    /**
     * Expired-membership dialog in which both buttons only dismiss.
     */
    public void showNormalDialog2() {
        final Dialog dialog = new Dialog(context, R.style.DialogCentre);
        View view = LayoutInflater.from(context).inflate(R.layout.item_member_first1, null);
        Button bt_close = view.findViewById(R.id.bt_close);
        Button bt_buy = view.findViewById(R.id.bt_buy);
        //关闭
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //去购买
        bt_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView title_id=view.findViewById(R.id.title_id);
        title_id.setText("您的VIP会员已到期");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        int screenHeight = ScreenUtil.getScreenHeight(context);
        int screenWidth = ScreenUtil.getScreenWidth(context);
        attributes.gravity = Gravity.CENTER;
        attributes.width = (int) (screenWidth * 0.85);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        dialog.show();
    }

    /**
     * Trials used up: both buttons finish the screen, and buy opens the payment page first.
     */
    public void showNormalDialog3() {
        final Dialog dialog = new Dialog(context, R.style.DialogCentre);
        View view = LayoutInflater.from(context).inflate(R.layout.item_member_first2, null);
        Button bt_close = view.findViewById(R.id.bt_close);
        Button bt_buy = view.findViewById(R.id.bt_buy);
        //关闭
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        //去购买
        bt_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context, PublicWebview.class);
                intent.putExtra("type", "app");
                intent.putExtra("url", "pages/my/defray?systemsType=ANDROID");
                startActivity(intent);
                finish();
            }
        });

        TextView title_id=view.findViewById(R.id.title_id);
        title_id.setText("您的VIP会员已到期");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        int screenHeight = ScreenUtil.getScreenHeight(context);
        int screenWidth = ScreenUtil.getScreenWidth(context);
        attributes.gravity = Gravity.CENTER;
        attributes.width = (int) (screenWidth * 0.85);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        dialog.show();
    }

    /**
     * 用户是否开通vip提示开通
     */
    public void showIsBuyOverdue(final Context context) {
        // Purchase prompt. The listeners refer to the dialog field, which is assigned below before
        // show, so by the time a button is tapped it holds this dialog.
        inflate = LayoutInflater.from(context).inflate(R.layout.item_isbuy_overdue, null);
        ImageView img_buy = inflate.findViewById(R.id.img_isbuy);
        //去购买
        img_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context, PublicWebview.class);
                intent.putExtra("type", "app");
                intent.putExtra("url", "pages/my/defray?systemsType=ANDROID");
                startActivity(intent);
                finish();
            }
        });
        Button img_close = inflate.findViewById(R.id.img_close);
        //关闭
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        dialog = new Dialog(context, R.style.DialogCentre);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(inflate);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * AlertDialog form of the trial notice. Upgrading opens the payment page and finishes the
     * screen; declining only closes the dialog.
     */
    private void showNormalDialog1(String testNumber) {
        AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(ReadMessageActivity.this, 5);
        normalDialog.setTitle("温馨提示");
        normalDialog.setCancelable(false);
        normalDialog.setMessage("您正在体验VIP阅读服务，还可体验" + testNumber + "次");
        normalDialog.setPositiveButton("立刻升级",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, PublicWebview.class);
                        intent.putExtra("type", "app");
                        intent.putExtra("url", "pages/my/defray?systemsType=ANDROID");
                        startActivity(intent);
                        finish();
                    }
                });
        normalDialog.setNegativeButton("暂不升级",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // 显示
        normalDialog.show();
    }

    /**
     * Splits the text into single characters, reading "char[pinyin]" as one character with its pinyin.
     *
     * @param s str
     * @return ArrayList<DuoBean>
     */
    private ArrayList<DuoBean> parseStrFullWordsBean(String s) {
        long start = System.currentTimeMillis();
        // Newlines become the two characters backslash and n, so each line break turns into one
        // bean instead of being skipped as whitespace.
        String content = replaceStrOfChars(s);
        ArrayList<DuoBean> datas = new ArrayList<>();
        if (content.isEmpty()) {
            datas.clear();
            return datas;
        }
        int i = 0;
        // Three alternatives are tried left to right: a character, optional whitespace and a [..]
        // pinyin group; a backslash and a lowercase letter; or any single non-space character.
        // "你[ni]好" then the escaped newline then "A" yields 你 with ni, 好, the newline escape and
        // A, indexed 0 to 3, while spaces yield nothing.
        Pattern pattern = Pattern.compile("(((.)\\s?\\[(.*?)\\])|(\\\\[a-z]|\\S))");
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            String match = matcher.group();
            if (match == null) {
                continue;
            }
            if (match != null) {
                if (match.contains("[") && match.contains("]")) {
                    int left = match.indexOf("[");
                    int right = match.indexOf("]");
                    if (left != -1 && right != -1) {
                        DuoBean bean = new DuoBean();
                        datas.add(bean);
                        // The character that owns the pinyin opens the match, so both "好[hao]" and
                        // "好 [hao]" give the bean text "好".
                        String str = String.valueOf(match.charAt(0));
                        bean.setText(str);
                        bean.setPing(match.substring(match.indexOf("[") + 1, match.indexOf("]")));
                        bean.setIndex("" + i);
                        bean.setChinese(TSTextUtils.isChineseByScript(str));
                        if (knowWordsData != null) {
                            boolean contains = knowWordsData.contains(str);
                            bean.setReader(contains);
                        }
                    }
                } else {
                    // A plain match keeps its text, gets empty pinyin and takes the running index.
                    DuoBean bean = new DuoBean();
                    bean.setText("" + match);
                    bean.setPing("");
                    bean.setIndex("" + i);
                    bean.setChinese(TSTextUtils.isChineseByScript(match));
                    datas.add(bean);
                    if (knowWordsData != null) {
                        boolean contains = knowWordsData.contains(match);
                        bean.setReader(contains);
                    }

                }
                // i counts beans, so each bean's index equals its position in the list.
                i++;
            }
        }
        return datas;
    }


    /**
     * True when the trimmed text equals one of the known words, ignoring case.
     */
    private boolean isReadFont(String text) {
        if (TSTextUtils.isEmpty(text)) {
            return false;
        }
        if (knowWordsData != null) {
            for (String word : knowWordsData) {
                if (text.trim().equalsIgnoreCase(word.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    private String replaceStrOfChars(String s) {
        if (s.isEmpty()) {
            return s;
        }
        // For example, "a\r\nb" becomes a, backslash, n, b: carriage returns are removed and each
        // newline becomes the two-character escape.
        return s.replace("\n", "\\n").replace("\r", "");
    }


    /**
     * Reads the bookstack flag and the score percent for the text, and picks the view that will
     * hold it. A score of 70 or more uses the green theme ("70" is green, "69.5" orange). The
     * score string must parse as a float, or Float.valueOf throws.
     */
    private void setMainUI(JSONObject object, String type) throws JSONException {
        if (object == null) {
            return;
        }
        isAddToBookstack = object.getBoolean("isAddToBookstack");

        JSONObject userPracticeAnswer = object.getJSONObject(type);
        String score = userPracticeAnswer.getString("score");
        tvBai.setText(score + "%");
        Float valueFenshu = Float.valueOf(score);
        TSLog.i("float", valueFenshu + "");
        progressView.setProgress(valueFenshu);//float
        progressView.setIntermediateMode(false);
        rlFenshu.setVisibility(View.VISIBLE);
        if (valueFenshu >= 70) {
            // green theme
            progressView.setBackgroudColor(getResources().getColor(R.color.transparent));
            progressView.setProgressColor(getResources().getColor(R.color.green_61));
            progressView.setProgressBackgroundColor(getResources().getColor(R.color.mi_cf));
            rlFenshu.setBackground(getResources().getDrawable(R.drawable.shape_green));
            tvBai.setTextColor(getResources().getColor(R.color.green_61));
        } else {
            // orange theme
            progressView.setBackgroudColor(getResources().getColor(R.color.transparent));
            progressView.setProgressColor(getResources().getColor(R.color.orange_3c));
            progressView.setProgressBackgroundColor(getResources().getColor(R.color.mi_cf));
            rlFenshu.setBackground(getResources().getDrawable(R.drawable.shape_mibai));
            tvBai.setTextColor(getResources().getColor(R.color.orange_3c));
        }
        // Books with isInfoPage swap the scroll view for rlvHuiben; getReadMessage makes the same
        // test when choosing the adapter.
        if (type.equals("book") && userPracticeAnswer.getBoolean("isInfoPage")) {
            rlvHuiben.setVisibility(View.VISIBLE);
            mPullRefreshScrollView.setVisibility(View.INVISIBLE);
            mScrollView.setVisibility(View.INVISIBLE);
        } else {
            rlvHuiben.setVisibility(View.INVISIBLE);
            mPullRefreshScrollView.setVisibility(View.VISIBLE);
            mScrollView.setVisibility(View.VISIBLE);
        }
    }

    // Reads voiceUrl or ttsList; without either, the text is sent to the TTS service
    private void excVoiceUrl(JSONObject object, String type) throws JSONException {


        // A null voiceUrl sets urlNull. With no ttsList, the text is sent to the TTS endpoint as
        // built by parseVoiceString; otherwise the clip keys are collected in order.
        if (object.isNull("voiceUrl")) {
            urlNull = true;
            if (object.getJSONArray("ttsList").length() == 0) {
                String voiceText = parseVoiceString();
                String encode = URLEncoder.encode(voiceText);
                // The current time goes into the query, so each TTS URL differs.
                voiceUrl = Constants.BASE_URL + "tts/open/baidu?per=5003&time=" + System.currentTimeMillis() + "&text=" + encode;
            } else {
                ttsList = new ArrayList<>();
                urlNull = true;
                for (int i = 0; i < object.getJSONArray("ttsList").length(); i++) {
                    String tts = object.getJSONArray("ttsList").getJSONObject(i).getString("voiceUrl");
                    ttsList.add(tts);
                }
            }
            rlStart.setBackground(getResources().getDrawable(R.drawable.shape_lightgreen));
        } else {
            urlNull = false;
            // A non-empty voiceUrl is a key for Constants.QI_NIU; an empty one falls back to TTS
            // or the clip list.
            voiceUrl = object.getString("voiceUrl");
            if (voiceUrl.length() == 0) {
                rlStart.setBackground(getResources().getDrawable(R.drawable.shape_lightgreen));
                if (object.getJSONArray("ttsList").length() == 0) {
                    String voiceText = parseVoiceString();
                    String encode = URLEncoder.encode(voiceText);
                    voiceUrl = Constants.BASE_URL + "tts/open/baidu?per=5003&time=" + System.currentTimeMillis() + "&text=" + encode;
                } else {
                    ttsList = new ArrayList<>();
                    urlNull = true;
                    for (int i = 0; i < object.getJSONArray("ttsList").length(); i++) {
                        String tts = object.getJSONArray("ttsList").getJSONObject(i).getString("voiceUrl");
                        ttsList.add(tts);
                    }
                }
            } else {
                rlStart.setBackground(getResources().getDrawable(R.drawable.shape_lightgreen));
            }
        }
    }

    private String parseVoiceString() {
        List<String> strings = new ArrayList<>();
        // Characters with pinyin contribute the pinyin rather than the character, so speech
        // follows the annotated reading. Chinese punctuation and values accepted by isLineBreak are
        // kept as they are, and everything else is dropped. duoList must be filled before this is
        // called.
        if (duoList != null) {
            for (DuoBean bean : duoList) {
                if (!TSTextUtils.isEmpty(bean.getPing())) {
                    strings.add(bean.getPing());
                } else {
                    if (TSTextUtils.isChinesePunctuation(bean.getText())) {
                        strings.add(bean.getText());
                    } else if (TSTextUtils.isLineBreak(bean.getText())) {
                        strings.add(bean.getText());
                    }
                }
            }
        }
        // String.join exists from API 26; older versions join with a StringBuilder and get the
        // same result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return String.join("", strings);
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < strings.size(); i++) {
            builder.append(strings.get(i));
        }
        return builder.toString();
    }


    private String parseTxtContentString(List<DuoBean> jxList) {
        List<String> strings = new ArrayList<>();
        if (jxList != null) {
            for (DuoBean bean : jxList) {
                // This is the reverse of the TTS filter: only values accepted by isLineBreak are
                // removed, so the result is the plain text of the beans.
                if (!TSTextUtils.isLineBreak(bean.getText())) {
                    strings.add(bean.getText());
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return String.join("", strings);
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < strings.size(); i++) {
            builder.append(strings.get(i));
        }
        return builder.toString();
    }

    /**
     * Copies text metadata into fields. A null key leaves the earlier value in place, while imgUrl
     * becomes the first image, or "" when there is none.
     */
    private void parseOtherData(JSONObject object, String type) throws JSONException {
        if (!object.isNull("title")) {
            title = object.getString("title");
        }
        if (!object.isNull("id")) {
            dataId = object.getString("id");
        }
        if (!object.isNull("author")) {
            author = object.getString("author");
        }
        if (!object.isNull("authCode")) {
            authCode = object.getString("authCode");
        }
        if (!object.isNull("dynasty")) {
            dynasty = object.getString("dynasty");
        }
        if (!object.isNull("images")) {
            JSONArray images = object.getJSONArray("images");
            if (images.length() > 0) {
                imgUrl = images.getString(0);
            } else {
                imgUrl = "";
            }
        } else {
            imgUrl = "";
        }
    }


    /**
     * Creates a fresh BookAdapter on rlvHuiben with the saved font settings and the tap listener,
     * then requests the pages.
     */
    private void useAdapterHuiBen(String dataId, String dataType) {


        bookAdapter = new BookAdapter(rlvHuiben);
        bookAdapter.setTextClickListener(onTextClickListener);
        bookAdapter.setFontType(helper.getFontType());
        bookAdapter.setFontSize(helper.getFontSize());
        bookAdapter.setShowPin(helper.isShowPin());
        bookAdapter.setShowTian(helper.isShowcase());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rlvHuiben.setLayoutManager(linearLayoutManager);
        rlvHuiben.setAdapter(bookAdapter);

        infoPager(helper.getToken(), dataType, dataId);
    }

    /**
     * isNotify true starts a new layout from duoList with the tap listener; false, as from
     * pull-to-refresh, continues the current layout. Known words are passed on both paths.
     */
    public void updateAdapterWords(boolean isNotify) {
        if (isNotify) {
            pageHelper.init(duoList);
            pageHelper.setTextClickListener(onTextClickListener);
        }
        pageHelper.setKnowWordsData(knowWordsData);
        pageHelper.extThreadForWorkData(llWordsDiv, mPullRefreshScrollView);
    }

    /**
     * The header gets the title, author, cover and dynasty that parseOtherData filled; the footer
     * is added below the words.
     */
    private void updateHeaderAndFooterUI() {
        if (pageHelper != null) {
            pageHelper.addHeaderView(llHeaderDiv, title, author, imgUrl, dynasty);
            pageHelper.addFooterView(llFooterDiv);
        }
    }

    private void updateAdapterOtherZhuanti(String zhuanti, String zhuantiId) {
        if (pageHelper != null) {
            pageHelper.setZhuantiTitle(zhuanti, zhuantiId);
        }
    }

    private void updateAdapterOtherImg(int id) {
        if (pageHelper != null) {
            pageHelper.setOtherImg(id);
        }
    }

    /**
     * Picks a title image by type. "riddle", "brain" and "allegorical" each have one, books have
     * none, and "story" uses goodType SENTENCE or PARAGRAPH when it is set.
     */
    private void updateWordsOtherImg(JSONObject object, String type) throws JSONException {
        // title image for the topic type
        if (TSTextUtils.isEmpty(type)) {
            return;
        }
        if (type.equals("riddle") || type.equals("brain") || type.equals("allegorical") || type.equals("book")) {
            if (type.equals("riddle")) {
                updateAdapterOtherImg(R.mipmap.miyu_title);
            } else if (type.equals("brain")) {
                updateAdapterOtherImg(R.mipmap.jizhuanwan_title);
            } else if (type.equals("allegorical")) {
                updateAdapterOtherImg(R.mipmap.xiehouyu_title);
            }
        }
        if (type.equals("story")) {
            if (!TextUtils.isEmpty(goodType)) {
                if (goodType.equals("SENTENCE")) {
                    updateAdapterOtherImg(R.mipmap.haoju_title);
                } else if (goodType.equals("PARAGRAPH")) {
                    updateAdapterOtherImg(R.mipmap.haoduan_title);
                }
            }
        }

    }

    /**
     * The server's dataType replaces the one from the intent, and dataId, authCode and dataType
     * are saved to preferences.
     */
    private void saveGlobValue(JSONObject object) throws JSONException {

        dataType = object.getString("dataType");
        helper.saveDataId(dataId + "");
        helper.saveAuthcode(authCode);
        helper.saveDatatype(dataType);
    }

    /**
     * Adds the footer for the text's type. It tests the field dataType, which saveGlobValue has
     * just set, rather than the type parameter.
     */
    private void addAdapterFooterControl(JSONObject object, String type) throws JSONException {
        if (dataType.equals("song")) {
            String lyric = object.getString("lyric");
            // Lyric rows are built from the lyric string. Tapping a row seeks the current player
            // to that row's startTime in milliseconds, and the view stays hidden until playback
            // starts.
            List<LrcRow> rows = new DefaultLrcBuilder().getLrcRows(lyric);
            mLrcView.setLrc(rows);
            mLrcView.setListener(new ILrcViewListener() {
                @Override
                public void onLrcSought(int position, LrcRow row) {
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo((int) row.startTime);
                    }

                }
            });
            mLrcView.setVisibility(View.GONE);
        } else if (dataType.equals("riddle") || dataType.equals("brain")) {

            // "riddle" and "brain" records must have explain; without it getString throws and
            // getReadMessage shows its load-failure toast.
            String explain = object.getString("explain");
            if (pageHelper != null) {
                pageHelper.showGuaCard(explain);
            }
        } else if (dataType.equals("allegorical")
                || dataType.equals("poetry")
                || dataType.equals("sinology")
                || dataType.equals("idiomStory")
                || dataType.equals("humor")
                || dataType.equals("famousWorks")
                ) {
            // For these types, explain, example and provenance are each optional, and each present
            // one becomes its own footer block.
            if (!object.isNull("explain")) {
                String explain = object.getString("explain");
                if (pageHelper != null) {
                    pageHelper.showTextShiYi(explain);
                }
            }
            if (!object.isNull("example")) {
                String localJuFooter = object.getString("example");
                if (pageHelper != null) {
                    pageHelper.showTextLiJu(localJuFooter);
                }
            }
            if (!object.isNull("provenance")) {
                String localFromFooter = object.getString("provenance");
                if (pageHelper != null) {
                    pageHelper.showTextFrom(localFromFooter);
                }
            }
        } else if (dataType.equals("book")) {
            // Books show the tip bar whether or not they have info pages.
            if (object.getBoolean("isInfoPage")) {
                rllTixin.setVisibility(View.VISIBLE);
            } else {
                rllTixin.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Handles a tapped character, where data is the text and clickPlayPin its pinyin. Empty text,
     * Chinese punctuation and non-Chinese text are ignored, as are taps while isPlaying is true.
     */
    private synchronized void excPlayText(final View view, String data, String clickPlayPin) {

        if (isPlaying) {
            return;
        }
        if (TSTextUtils.isEmpty(data)) {
            return;
        }
        if (TSTextUtils.isChinesePunctuation(data)) {
            return;
        }
        if (!TSTextUtils.isChineseByScript(data)) {
            return;
        }
        // isPlaying stays true until the delayed task below runs, so taps within those 1400 ms are
        // dropped.
        isPlaying = true;

        if (view != null) {
            // enlarge the clicked character
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.scale);
            view.startAnimation((ScaleAnimation) anim);
        }

        // With the tap-dialog switch on, an animation plays for 1400 ms while the word page loads,
        // and then the dialog opens. With the switch off, the page is loaded but the dialog is not
        // shown.
        if (helper.isShowTan()) {
            iv_anim.setVisibility(View.VISIBLE);
            GlideUtil.display(this, R.mipmap.anim1, iv_anim);
            palyTextVoiceH5(data, clickPlayPin);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    iv_anim.setVisibility(View.GONE);
                    // wordDialog is non-null here because palyTextVoiceH5 builds it just before
                    // the delay is posted. A screen left in the meantime shows no dialog.
                    if (!isFinishing() && !isDestroyed()) {
                        wordDialog.show();
                    }
                    isPlaying = false;
                }
            }, 1400);
        } else {
            palyTextVoiceH5(data, clickPlayPin);
            isPlaying = false;
        }
    }

    /**
     * Builds the word dialog with no word and no pinyin.
     */
    private void palyTextVoiceH5() {
        palyTextVoiceH5("", "");
    }

    /**
     * Loads the word page for data and clickPlayPin into the single word dialog, creating the
     * dialog and its bridges on the first call.
     */
    private void palyTextVoiceH5(String data, String clickPlayPin) {
        // the dialog and its web view are built once, later only the word changes
        if (wordDialog == null) {
            wordDialog = new Dialog(context);

            inflate = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_click_tv, null);
            wordDialog.setCanceledOnTouchOutside(true);

            Window window = wordDialog.getWindow();
            window.setBackgroundDrawableResource(android.R.color.transparent);
            wordDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
            window.setWindowAnimations(R.style.dialoganim);

            int screenHeight = ScreenUtil.getScreenHeight(getApplicationContext());
            int screenWidth = ScreenUtil.getScreenWidth(getApplicationContext());

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;

            // The dialog is 90% of the screen width by 80% of its height, e.g. 972 by 1536 px on a
            // 1080 by 1920 screen.
            lp.width = (int) (screenWidth * 0.9);
            lp.height = (int) (screenHeight * 0.8);

            window.setAttributes(lp);
            wordDialog.getWindow().setContentView(inflate);

            LinearLayout webParent = (LinearLayout) inflate.findViewById(R.id.lin_web);
            webParent.setVisibility(View.VISIBLE);

            String url = Constants.H5_URL2;
            String token = helper.getToken();
            long now = System.currentTimeMillis();

            // The web view sits in lin_web at 300 by 500 dp and first loads an empty URL; the word
            // page URL is loaded at the end of this method.
            mAgentWeb = AgentWeb.with(this)
                    .setAgentWebParent(webParent, new LinearLayout.LayoutParams(TSTextUtils.Dp2Px(this, 300), TSTextUtils.Dp2Px(this, 500)))
                    .closeIndicator()
                    .createAgentWeb()
                    .ready().go("");

            mAgentWeb.getWebCreator().getWebView().getSettings()
                    .setCacheMode(WebSettings.LOAD_DEFAULT);

            mAgentWeb.getWebCreator().getWebView().getSettings().setDomStorageEnabled(true);

            mAgentWeb.getWebCreator().getWebView().getSettings().setUseWideViewPort(true);
            mAgentWeb.getWebCreator().getWebView().getSettings().setBlockNetworkImage(false);
            // When App.isWebSecurity is set, file access, password saving, and file-URL access to
            // other origins are turned off.
            if (App.isWebSecurity) {
                mAgentWeb.getWebCreator().getWebView().getSettings().setAllowFileAccess(false);
                mAgentWeb.getWebCreator().getWebView().getSettings().setSavePassword(false);
                // remove interfaces that old WebViews expose to scripts
                mAgentWeb.getWebCreator().getWebView().removeJavascriptInterface("searchBoxJavaBridge_");
                mAgentWeb.getWebCreator().getWebView().removeJavascriptInterface("accessibility");
                mAgentWeb.getWebCreator().getWebView().removeJavascriptInterface("accessibilityTraversal");

                mAgentWeb.getWebCreator().getWebView().getSettings().setAllowFileAccessFromFileURLs(false);
                mAgentWeb.getWebCreator().getWebView().getSettings().setAllowUniversalAccessFromFileURLs(false);

            }
            mAgentWeb.getWebCreator().getWebView().setBackgroundColor(Color.TRANSPARENT);
            mAgentWeb.getWebCreator().getWebView().setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return super.shouldOverrideUrlLoading(view, request);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }
            });

            mAgentWeb.getWebLifeCycle().onResume();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mAgentWeb.getWebCreator().getWebView().getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            // Both bridges keep the first word; the else branch updates them for later words. Page
            // scripts reach WebAppInterface under the name "android".
            mJavaScriptMethod = new JavaScriptMethod(this, mAgentWeb, data, new TSJSClickListener() {
                @Override
                public void onSuccess(String data, String word) {
                }
            });
            // When the page reports a result, the word is added to the known words and repainted.
            mWebAppInterface = new WebAppInterface(getApplicationContext(), mAgentWeb, data, clickPlayPin, new TSJSClickListener() {
                @Override
                public void onSuccess(String data, String word) {
                    excJsClickBackRefresh(data);
                }
            });
            mAgentWeb.getJsInterfaceHolder().addJavaObject(JavaScriptMethod.JAVAINTERFACE, mJavaScriptMethod);
            mAgentWeb.getJsInterfaceHolder().addJavaObject("android", mWebAppInterface);
        } else {
            mJavaScriptMethod.setWord(data);
            mWebAppInterface.setPin(clickPlayPin);
            mWebAppInterface.setWord(data);
        }

        // Only the pinyin is encoded, through TSTextUtils; the word goes into the query as is. The
        // timestamp parameter a makes each URL differ.
        String pin = TSTextUtils.encodeToString(clickPlayPin);
        String query = "word=" + data + "&systemsType=ANDROID&token=" + helper.getToken() + "&isApp=YES&pinyin=" + pin + "&a=" + System.currentTimeMillis();
        String url = Constants.H5_URL2 + "pages/find/story/word-detail?" + query;

        // The web cache is cleared before every word load.
        mAgentWeb.clearWebCache();
        mAgentWeb.getUrlLoader().loadUrl(url);

    }

    /**
     * The font type goes to the page helper and, for books, to the adapter as well; size, pinyin
     * and grid below follow the same pattern.
     */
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

    private void changeTextFontPin(Boolean isShow) {
        pageHelper.changeTextFontPinForAll(isShow);
        if (bookAdapter != null) {
            bookAdapter.changeTextFontPinForAll(isShow);
        }
    }

    private void changeTextFontTian(Boolean isShow) {
        pageHelper.changeTextFontTianForAll(isShow);
        if (bookAdapter != null) {
            bookAdapter.changeTextFontTianForAll(isShow);
        }
    }

    /**
     * 排行榜
     */
    private void showRankingList() {
        Intent intent = new Intent(this, PublicWebview.class);
        intent.putExtra("type", "other");
        intent.putExtra("url", "pages/find/story/review_rank" + "?id=" + dataId + "&dataType="
                + dataType + "&title=" + title + "&showBtn=true" + "&isFromApp=1");
        startActivity(intent);
    }

    /**
     * 测评中
     */
    private void showTestDiging() {
        if(isVipAndHomeWork()){
            return;
        }
        // The evaluating dialog is created only while the activity is not finishing; disTestDiging
        // dismisses whatever mTestloadingDialog holds.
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
        // Dismisses only a dialog that is still showing, so the several failure paths that call
        // this can each call it.
        if (this.mUploadLoadingDialog != null && this.mUploadLoadingDialog.isShowing()) {
            mUploadLoadingDialog.dismiss();
        }
    }

    /**
     * 获取音频时长
     */
    private int getAudioDuration(String url) {
        // A fresh player is prepared just to read the duration, and released after. It returns 0
        // when the source cannot be opened.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepare();
            return mediaPlayer.getDuration();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mediaPlayer.release();
        }
        return 0;
    }

    /**
     * Stops and drops the text player, marks the song as stopped and resets the speaker icon;
     * recording calls this so narration is not playing during the take.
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

        // pn moves first and the request follows. The loading dialog is replaced by a new one that
        // the request's callbacks dismiss, and any playing text audio and lyric timer are stopped.
        if (isNext) {
            pn++;
            if (dataType.equals("riddle")) {//灯谜
            } else if (dataType.equals("brain")) {//脑筋急转弯
            }
            // Topic pages page through relation with topicId; all other texts page through meRead.
            if (isFrom.equals("project")) {//专题
                loadingDialog = loadDialogUtils.createLoadingDialog(ReadMessageActivity.this, "");
                loadingDialog.show();
                relation(helper.getToken(), topicId, pn);
            } else {
                loadingDialog = loadDialogUtils.createLoadingDialog(ReadMessageActivity.this, "");
                loadingDialog.show();
                meRead(helper.getToken(), pn, dataType);
            }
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
            // At position 1 there is no earlier text, so only a toast appears.
            if (pn == 1) {
                ToastUtil.showToast(context, "没有内容");
            } else {
                pn--;
                if (dataType.equals("riddle")) {//灯谜
                } else if (dataType.equals("brain")) {//脑筋急转弯
                }
                if (isFrom.equals("project")) {//专题
                    loadingDialog = loadDialogUtils.createLoadingDialog(ReadMessageActivity.this, "");
                    loadingDialog.show();
                    relation(helper.getToken(), topicId, pn);
                } else {
                    loadingDialog = loadDialogUtils.createLoadingDialog(ReadMessageActivity.this, "");
                    loadingDialog.show();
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
     * Marks a word learned on the word page. It joins knowWordsData, and its display is recoloured
     * in the helper and the adapter.
     */
    private void excJsClickBackRefresh(String word) {
        if (knowWordsData != null) {
            knowWordsData.add(word);
        }
        if (pageHelper != null) {
            pageHelper.changeTextFontColor(word);
        }
        if (bookAdapter != null) {
            bookAdapter.changeTextFontColor(word);
        }
    }

    //初始化录音
    private void initRecord() {
        // Configures the shared recorder to write 16000 Hz, 16-bit PCM WAV files under
        // FILE_PATH_REDS. Its state drives the progress timer, an error resets the bar as a failed
        // take, and a finished file starts scoring.
        recordManager = RecordManager.getInstance();
        recordManager.init(App.getInstance(), false);
        recordManager.changeFormat(RecordConfig.RecordFormat.WAV);
        File file = new File(FILE_PATH_REDS);
        if (!file.exists()) {
            file.mkdir();
        }
        String recordDir = file.getAbsolutePath() + "/";
        recordManager.changeRecordDir(recordDir);
        recordManager.changeFormat(RecordConfig.RecordFormat.WAV);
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
        // The duration comes from WavUtils. If it is negative, the counted seconds are used
        // instead (miss 45 gives 45000 ms), and then scoring starts.
        recordManager.setRecordResultListener(new RecordResultListener() {
            @Override
            public void onResult(File result) {
                String absolutePath = result.getAbsolutePath();
                wavDuration = WavUtils.getWavDuration(absolutePath);
                if (wavDuration < 0) {
                    wavDuration = miss * 1000;//录音时长*1000ms
                }
                updateTestScore();
            }
        });
    }

    /**
     * Reads a whole file into a byte array sized by available(). Returns null for an empty file or
     * on failure.
     */
    private byte[] readFileToByteArray(File file) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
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

    /**
     * A granted request only shows a toast, and the user taps again to record. A denial opens the
     * app's settings page and asks for the permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == GET_RECODE_AUDIO) {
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
        // Starts a new take. The scores are cleared, isTest blocks playback, download and share,
        // and the recording bar replaces the bottom bar.
        overall = -1;
        fluencyScore = -1;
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
        // The take is named from dataType and the current milliseconds, e.g. "nocheck_story"
        // followed by digits; this name locates its WAV for listening and upload.
        audioPath = "nocheck_" + dataType + System.currentTimeMillis();
        // Two captures run. RecordManager writes under FILE_PATH_REDS and drives the timer and
        // duration, while startAudio has the engine record and score the same reading.
        recordManager.start(audioPath);
        startAudio(context, audioPath);
    }


    //停止录音
    private void stopRecord() {
        // Ends the take, whether from the button or from the 600-tick cap. Both recorders stop, a
        // non-zero engine errId is only logged, and the bar then offers listen, retake and submit.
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
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                eFinshAndCheckRectieMode();
            }
        });
    }

    /**
     * Resets the scores, the error flags and the word-index caches before each attempt. Otherwise
     * values from a previous recording would satisfy the polling check at once.
     */
    private void startAudio(Context context, String audioPath) {
        overall = -1;
        fluencyScore = -1;
        isReadError = false;
        isTestError = false;
        indexMap.clear();
        cacheIndex.clear();
        JSONObject startParam = new JSONObject();
        try {
            // Parameters for the cloud evaluation: voice activity detection on, mono 16-bit 16000
            // Hz WAV, and word-level details in the result.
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
            // The reference text depends on the type. Poetry reads title, dynasty (when present),
            // author and body, so "T", "D", "A", "B" give "TDAB". Books use the body alone, and
            // every other type uses title then body.
            if (dataType.equals("poetry")) {
                String titleText = parseTxtContentString(parseStrFullWordsBean(title));
                String authorText = parseTxtContentString(parseStrFullWordsBean(author));
                String dynastyText = parseTxtContentString(parseStrFullWordsBean(dynasty));
                String bodyText = parseTxtContentString(duoList);
                if (!TextUtils.isEmpty(dynastyText)) {
                    request.put("refText", titleText + dynastyText + authorText + bodyText);  //需要读的文本，诗词有题目、作者、正文duoList为正文
                } else {
                    request.put("refText", titleText + authorText + bodyText);  //需要读的文本，诗词有题目、作者、正文duoList为正文
                }
            } else if (dataType.equals("book")) {
                String bodyText = parseTxtContentString(duoList);
                request.put("refText", bodyText);  //只读正文，不加题目
            } else {
                String titleText = parseTxtContentString(parseStrFullWordsBean(title));
                String bodyText = parseTxtContentString(duoList);
                request.put("refText", titleText + bodyText);  //需要读的文本，题目加正文
            }
            LogUtil.d("readReftext : " + request.getString("refText"));
            request.put("result", result);
            startParam.put("request", request);
            // indexMap is built from this exact text, so the offsets reported by the engine line
            // up with its characters.
            eDataAndCheckReciteMode(request.getString("refText"));
        } catch (JSONException e) {
            e.toString();
        }
        AudioSrc.InnerRecorder audioSrc = new AudioSrc.InnerRecorder();
        File saveFile = new File(getAviFile(context, audioPath));
        audioSrc.recordParam.saveFile = saveFile;
        // The engine records for at most constCsDuration seconds, 270 × 1000 = 270000 ms, into the
        // take's WAV from getAviFile.
        audioSrc.recordParam.duration = constCsDuration * 1000;
        StringBuilder tokenId = new StringBuilder();
        RetValue ret = App.aiengine.start(context, audioSrc, tokenId, startParam, new EvalResultListener() {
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
                    String errorText = errorInfo.getString("error");
                    // Only this exact errId and message pair marks the attempt as a read error.
                    // Any other engine error clears isTest and sets isTestError, which fails the
                    // take in updateTestScore.
                    if (errId.equals("41030") && errorText.equals("record concurrency is full")) {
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
                    result = evl.getJSONObject("result");
                    // Only a result that contains overall ends the polling in updateTestScore, and
                    // a fluency object with its own overall must come with it.
                    if (!result.isNull("overall")) {
                        overall = result.getInt("overall");
                        JSONObject fluency = result.getJSONObject("fluency");//流利度测评结果
                        fluencyScore = fluency.getInt("overall");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // A failed start is only logged here.
        if (ret.errId != 0) {
            TSLog.e("App.aiengine.start error " + ret.error + ret.errId);
        }
    }

    /**
     * 开始录音 录音倒计时
     */
    private void startRecordTimeForProgress() {
        // Chronometer ticks arrive about once a second. Each tick adds one to miss, advances the
        // bar out of 600 and shows, for example, "00:45/10:00"; at 600 the take stops.
        progressBar.setMax(constLcDuration);
        timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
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
        // Fills the bar, freezes the time label and switches the bar to listen, retake and submit.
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

    /**
     * Starts scoring a finished take. It shows the evaluating dialog and polls on the main handler
     * for the engine's outcome.
     */
    private void updateTestScore() {
        count = 0;
        showTestDiging();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Polls once a second until the engine has delivered an overall score, has
                // reported an error, or has been polled 181 times. That is roughly three
                // minutes after the recording ends before giving up.
                if ((overall < 0 && !isReadError && !isTestError) && count <= 180) {
                    count++;
                    handler.postDelayed(this, 1000);
                } else {
                    if (isReadError || count > 180) {
                        disTestDiging();
                        ToastUtil.showToast(getApplicationContext(), "由于当前AI测读的用户过多，本次测评结果将延迟推送");
                    } else if (isTestError) {
                        // any other engine error fails the take like a recording error
                        disTestDiging();
                        updateToNormalUI(-1);
                    } else {
                        //诗词不改分，其他内容录满测评时长时调整分数
                        if (!"poetry".equals(dataType) && wavDuration >= constCsDuration * 1000) {
                            // For non-poetry takes of at least 270000 ms, an overall above 40 is
                            // replaced by a random whole number from 90 to 95, and a lower overall
                            // is doubled (35 becomes 70). Fluency becomes a random number from 95
                            // to 99.
                            if (overall > 40) {
                                overall = (int) Math.round(Math.random() * 5 + 90);
                            } else {
                                overall = overall * 2;
                            }
                            fluencyScore = (int) Math.round(Math.random() * 4 + 95);
                        }
                        // The score sent is the sum of the two, e.g. 70 + 97 = 167.
                        int starNum = overall+fluencyScore;
                        starNum(helper.getToken(), starNum);
                    }
                }
            }
        };
        handler.post(runnable);
    }

    /**
     * Bridge object the word page calls under the name "android". word and pin hold the current
     * word and its pinyin, and the setters replace them each time a new word is opened.
     */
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

        /**
         * Plays a clip requested by the page only after its URL answers 200. Any other status,
         * including a failed connection, plays nothing.
         */
        @JavascriptInterface
        public void playVoice(String mp3Name) {
            if (mp3Name != null && !mp3Name.equals("")) {
                int urlConnectionState = getUrlConnectionState(mp3Name);
                if (urlConnectionState == HttpURLConnection.HTTP_OK) {
                    // A new player is created on every call and released when its clip ends or
                    // cannot be played. Nothing in this method stops overlapping clips from playing
                    // together.
                    final MediaPlayer mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(mp3Name);
                        mediaPlayer.prepare();
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                        mediaPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                        mediaPlayer.release();
                    }
                }
            }
        }


        /**
         * The page reports a result. "0" just closes the word dialog; any other text is shown as a
         * toast, the dialog closes, and the listener receives the current word and pinyin.
         */
        @JavascriptInterface
        public void refreshContent(String text) {
            if (text.equals("0")) {
                wordDialog.dismiss();
            } else {
                ToastUtil.showToast(context, text);
                wordDialog.dismiss();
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

    /**
     * Plays or pauses the user's take with bottomPlayer. A play resets the player onto the take's
     * WAV, and the chronometer then shows position over length, e.g. "00:30/00:45" at 30 s into a
     * 45 s take.
     */
    private void listenTestRecord() {
        String wavPath = getFilesDir(context).getAbsolutePath() + "/" + audioPath + ".wav";
        // bottomIsPlay must be true as well as the player playing, so the first tap always plays.
        if (bottomPlayer.isPlaying() && bottomIsPlay) {
            bottomPlayer.pause();
            ivAudio.setImageResource(R.mipmap.iv_start);
        } else {
            try {
                bottomPlayer.reset();
                bottomPlayer.setDataSource(wavPath);
                bottomPlayer.prepare();
                bottomPlayer.start();
                progressBar.setMax(miss);
                ivAudio.setImageResource(R.mipmap.iv_pause);
                bottomIsPlay = true;
                timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                    @Override
                    public void onChronometerTick(Chronometer chronometer) {
                        progressBar.setMax(miss);
                        progressBar.setProgress(bottomPlayer.getCurrentPosition() / 1000);
                        String playedTime = FormatMiss(bottomPlayer.getCurrentPosition() / 1000);
                        String totalTime = FormatMiss(miss);
                        chronometer.setText(playedTime + "/" + totalTime);
                        // Once the position reaches the recorded length in milliseconds, the bar
                        // returns to its finished state.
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
        bottomPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                stopRecordTimeForProgress();
            }
        });
    }


    /**
     * Retake control whose state is the tvClse label. From "重录" it prepares a fresh take and sets
     * the audio label so the next audio tap starts recording. From "关闭" it closes the recording
     * bar and returns to the bottom bar.
     */
    private void startRerecording() {
        if (bottomPlayer != null && bottomPlayer.isPlaying()) {
            bottomPlayer.stop();
        }
        miss = 0;
        timer.stop();
        timer.setText(FormatMiss(miss) + "/" + FormatMiss(constLcDuration));
        if (tvClse.getText().toString().equals("重录")) {
            progressBar.setProgress(0);
            rlCommit.setVisibility(View.GONE);
            tvClse.setText("关闭");
            tvAudio.setText("点击开始录制");
            llCedu.setVisibility(View.GONE);
            ivChonglu.setImageResource(R.mipmap.iv_guanbi);
            ivAudio.setImageResource(R.mipmap.iv_mic);

            // In recite mode, the character marks are reset for the new attempt.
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


    private void updateToNormalUI(int status) {
        // A negative status marks a failure. Recording and the engine are stopped first, and a
        // failure toast is shown. For a status of zero or more, only the UI is reset.
        if (status < 0) {
            recordManager.stop();
            RetValue retValue = App.aiengine.stop();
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

    /**
     * Opens the app's details page in settings on API 9 and later; the second branch covers API 8
     * and below.
     */
    private void startPrmUI() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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

    /**
     * Checks the microphone permission on every call. Without it, the request is made, a toast
     * explains, and recording waits for another tap. With it, narration stops and a take starts.
     */
    private void readOverAction() {
        int result = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);

        if (result != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSION_AUDIO, GET_RECODE_AUDIO);
            ToastUtil.showToastL(this, "应用缺少必要的权限！请点击\"权限管理\"，" + "打开所需要的权限");
        } else {
            stopAudioPlayOfWords();
            startRecord();
        }
    }

    /**
     * Sends the combined score and receives the star count: {"score":167}, URL-encoded into data,
     * is answered by data.starNum, which fills the rating bar.
     */
    private void starNum(String token, int rating) {
        Map<String, Object> headerMap = new HashMap<>();
        // The token is sent as the Access-Token header, and the score goes JSON-encoded and
        // URL-encoded in the data field.
        headerMap.put("Access-Ajax", 1);
        headerMap.put("Access-Token", token);
        Map<String, Object> datamap = new HashMap<>();
        datamap.put("score", rating);
        String stringdata = new Gson().toJson(datamap);
        try {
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
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ratingBar.setRating(startNum);
                                        llCedu.setVisibility(View.VISIBLE);

                                    }
                                });

                                disTestDiging();
                            } else {
                                String message = meta.getString("message");
                                ToastUtil.showToast(ReadMessageActivity.this.context, message);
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
                        disTestDiging();
                    }
                });
    }


    private void startRectie() {
        showRectieDialog();
    }

    /**
     * Confirm dialog for recite mode. Its button turns recite mode on and starts the recording
     * path through readOverAction.
     */
    private void showRectieDialog() {
        View mView = LayoutInflater.from(this).inflate(R.layout.item_dialogsss, null);
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this).create();
        TextView tvContent = (TextView) mView.findViewById(R.id.tv_content);
        TextView tvContents = (TextView) mView.findViewById(R.id.tv_contents);
        Button btAffirm = (Button) mView.findViewById(R.id.bt_affirm);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        btAffirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eStartAndCheckReciteMode();
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (ScreenUtils.getScreenWidth(this) * 0.9);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setContentView(mView);

    }

    /**
     * In recite mode, marks characters from a live result. Only the last group in details is read,
     * and each entry gives a character, its beginindex offset into the reference text and a score.
     */
    private void parseReciteChishenResult(EvalResult result) {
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
            if (result_object == null || result_object.isNull("details"))
                return;
            JSONArray details = result_object.getJSONArray("details");
            if (details.length() > 0) {

                // details is an array of arrays; the last inner array carries the newest
                // characters.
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

    /**
     * Looks up the character index for the engine's offset and shows that character with its score
     * in the page helper and, for books, in the adapter.
     */
    private void updateReciteChnCharUI(final int score, final int beginindex, final String chn_char) {
        if (indexMap != null) {
            // A beginindex that has no entry gives null here; the containsKey check inside the
            // Runnable skips it, and the rest of the result is still shown.
            Integer index = indexMap.get(beginindex);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (indexMap.containsKey(beginindex)) {
                        int showindex = indexMap.get(beginindex);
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

    /**
     * Prepares recite mode for a new reference text. "春眠\n" maps 0 to 0, 3 to 1 and 6 to 2,
     * because each Chinese character takes three bytes in UTF-8, Android's default charset, and a
     * line break counts as one.
     */
    private void eDataAndCheckReciteMode(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        if (!pageHelper.isRectisMode() && (bookAdapter == null || !bookAdapter.isRectisMode()))
            return;
        // maps the byte offset of each character to its character index
        int byteOffset = 0;
        for (int i = 0; i < data.length(); i++) {
            char c = data.charAt(i);
            indexMap.put(byteOffset, i);
            byte[] bytes = String.valueOf(c).getBytes();
            if (c == '\r' || c == '\n') {
                byteOffset += 1;
            } else {
                byteOffset += bytes.length;
            }

        }
        pageHelper.restoreFontStyleMode();
        pageHelper.inVisibleView(false);
        if (bookAdapter != null) {
            bookAdapter.inVisibleView(false);
            bookAdapter.restoreFontStyleMode();
        }
    }

    /**
     * Turns recite mode on in the helper and the adapter, then goes through the same permission
     * check and recording start as a normal reading.
     */
    private void eStartAndCheckReciteMode() {
        pageHelper.setRectisMode(true);
        if (bookAdapter != null)
            bookAdapter.setRectisMode(true);
        readOverAction();
    }

    /**
     * Leaves recite display when a take is submitted or closed: clears cacheIndex and restores the
     * normal font style. Does nothing unless recite mode is on.
     */
    private void eStopAndCheckRectieMode() {
        if (!pageHelper.isRectisMode() && (bookAdapter == null || !bookAdapter.isRectisMode()))
            return;
        cacheIndex.clear();
        pageHelper.restoreFontStyle();
        if (bookAdapter != null)
            bookAdapter.restoreFontStyle();
    }

    /**
     * For a retake in recite mode, clears cacheIndex and resets the styles as at the start of an
     * attempt.
     */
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

    /**
     * When a take ends in recite mode, inVisibleView(true) is applied to the helper and the
     * adapter.
     */
    private void eFinshAndCheckRectieMode() {
        if (!pageHelper.isRectisMode() && (bookAdapter == null || !bookAdapter.isRectisMode()))
            return;
        pageHelper.inVisibleView(true);
        if (bookAdapter != null)
            bookAdapter.inVisibleView(true);
    }

    /**
     * Layout that BaseActivity inflates for this screen.
     */
    @Override
    public int getContentView() {
        return R.layout.activity_read_message;
    }

    private void initSongPlayView() {
    }

    private String getTitleString() {
        return "";
    }


    private boolean isVipAndHomeWork() {
        return false;
    }
}
