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

public class ReadMessageActivity extends BaseActivity implements View.OnClickListener {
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
    Chronometer timer;
    private String data;
    private String taskType;
    private String dataType;
    private String extend;
    private String dataId;
    private String authCode1;
    private int messageID;
    private String title;
    private String imgUrl;
    private String qiniuKey;
    private String author;
    private String dynasty;
    private String duoyin;
    private String clockType;
    private String clockId;
    private String isFrom;
    private String intenttype;
    private String zhuanWords;
    private boolean isCustom;
    private boolean urlNull;
    private ArrayList<TextBean> list;
    private String correcTionBeanname;
    private ArrayList<BookBean> bookBeans;
    public ArrayList<DuoBean> duoList;
    public HashMap<Integer, Object> duoMap;
    private String evaluationId;
    private String topicId;
    private float rating;
    private String userId;
    private double growthValue;
    private double growthValue2;
    private double growthValue3;
    private HashMap<Integer, ArrayList<Integer>> map1;
    private ProgressBar videoProgressBar;
    private Dialog videoDialog;
    private Dialog dialog;
    private Dialog loadingDialog1;
    public Dialog mTestloadingDialog;
    private BookAdapter bookAdapter;
    private String encode, encode2, encode3, encode4, encode5, encode6, encode7, encode8, encode10, encode11, encode12;
    private String encodeBookRack, deleteBookstack, zhuanName, goodType, zhuantiID;
    private String audioPath;
    private RetValue ret;
    private JSONObject result;
    private String voiceUrl;
    private long wavDuration;
    private boolean isReadError;
    private Timer mTimer;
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
    public JSONArray knowWords;
    private PopupWindow mPopupWindow;
    private View inflate;
    private ArrayList<String> knowWordsData;
    private ArrayList<String> ttsList;
    private Bitmap thumb;
    private TextView tvMoren, tvKaiti2, tvMoren2, tvKaiti;
    private ImageView ivMoren, ivKaiti;
    private EditText etMessage;
    private int pn;
    private static final int COMPLETED = 0;
    private static final int GET_RECODE_AUDIO = 1012;
    private static String[] PERMISSION_AUDIO = {"android.permission.RECORD_AUDIO"};
    private static final String FILE_PATH_REDS = Environment.getExternalStorageDirectory() + "/MfAutoRes";
    private boolean isShowSetting = false;
    private MediaPlayer bottomPlayer;
    MediaPlayer mediaPlayer;
    private AgentWeb mAgentWeb;
    PullToRefreshScrollView mPullRefreshScrollView;
    ScrollView mScrollView;
    private ReadMessageHelper pageHelper;
    private RecordManager recordManager;
    int count;
    boolean bottomIsPlay = false;
    boolean mInvalidVip = false;
    private int mPlayerTimerDuration = 100;
    private String TAG = "ChivoxDemo";
    private boolean isStart = false;
    int miss = 0;
    private boolean isTest = false;
    private boolean isTestError = false;
    private int constLcDuration = 600;
    private int constCsDuration = 270;
    private int testTotal = 10;
    int playIndex = 0;
    /**
     * Text views carry their playback data in the tag1 and tag2 tags. tag2 is passed before tag1.
     */
    private TSTextClickListener onTextClickListener = new TSTextClickListener() {
        @Override
        public void onClick(View view) {
            String tag1 = (String) view.getTag(R.id.tag1);
            String tag2 = (String) view.getTag(R.id.tag2);
            excPlayText(view, tag2, tag1);
        }
    };
    boolean isPlaying = false;
    JavaScriptMethod mJavaScriptMethod = null;
    WebAppInterface mWebAppInterface = null;
    int overall = -1;
    int anInt = -1;
    Map<Integer, Integer> indexMap = new HashMap<>();
    /**
     * indexMap and cacheIndex start empty. overall and anInt start at -1 until they are assigned.
     */
    List<Integer> cacheIndex = new ArrayList<>();


    @Override
    public void initView() {
        // Hardware acceleration is requested for the whole window before any views are bound.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams

                .FLAG_HARDWARE_ACCELERATED);

        // Binding must come before any use of the view fields below, because they are populated by
        // ButterKnife.
        ButterKnife.bind(this);
        loadingLayout.setStatus(0);
        // mutate() gives this background its own drawable state. Without it, the alpha change
        // could also affect other views sharing the same drawable. 250 of 255 is almost opaque.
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

        // The loading dialog is shown here, before the intent is parsed. It is created with an
        // empty message.
        loadingDialog1 = loadDialogUtils.createLoadingDialog(this, "");
        loadingDialog1.show();
        hideTitleBar();
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The user id is optional. Empty or malformed user info leaves userId null, and a JSON
        // error is only printed.
        if (!(helper.getUserInfo() == null) && !helper.getUserInfo().equals("")) {

            try {
                JSONObject jsonObject = new JSONObject(helper.getUserInfo());

                JSONObject jsonObject1 = jsonObject.getJSONObject("user");
                userId = jsonObject1.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // getPn must hold an integer string. Any other value makes parseInt throw
        // NumberFormatException and initView stops here.
        pn = Integer.parseInt(helper.getPn());
        TSLog.i("pn2", pn + "");


        // Each known colour name is written back unchanged. An empty or missing value falls back
        // to "mi" and persists it. An unrecognised name keeps the layout's own background and is
        // not overwritten.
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
    isFrom = intent.getStringExtra("isFrom");
    intenttype = intent.getStringExtra("type");
        TSLog.i("dataType",intenttype+"");
    extend = intent.getStringExtra("extend");
        TSLog.i("extend",extend+"");
    zhuanWords = intent.getStringExtra("zhuanWords");
    // The "type" and "isFrom" extras must be present. equals is called on them directly, so a null
    // extra throws NullPointerException. A type other than task, app or traning leaves data,
    // messageID, authCode1 and dataType unset.
    if (intenttype.equals("task"))

    {
        taskType = intent.getStringExtra("taskType");
        data = intent.getStringExtra("data");
        try {
            JSONObject jsonObject = new JSONObject(data);

            // Without "webUrl", the id, authCode and dataType come straight from the JSON fields.
            // getString and getInt throw JSONException when a field is absent. In that case the
            // catch leaves earlier fields set and later ones at their defaults.
            if (jsonObject.isNull("webUrl")) {


                dataType = jsonObject.getString("dataType");

                if (!jsonObject.isNull("goodType")) {
                    goodType = jsonObject.getString("goodType");
                }
                // Every listed homework value reads the same "id" field. Any other value leaves
                // messageID at 0, and 0 is then saved and requested.
                if (helper.getIshomework().equals("0")) {
                    messageID = jsonObject.getInt("id");
                } else if (helper.getIshomework().equals("1")) {
                    messageID = jsonObject.getInt("id");

                } else if (helper.getIshomework().equals("2")) {
                    messageID = jsonObject.getInt("id");
                }


                authCode1 = jsonObject.getString("authCode");
            } else {
                String webUrl = jsonObject.getString("webUrl");
                // The query string must carry "?id=", "&authCode=", "&type=" and "&title=" in that
                // order. A missing or reordered key makes substring throw
                // StringIndexOutOfBoundsException, which the JSONException handler does not catch.
                String substring = webUrl.substring(webUrl.lastIndexOf("?id="), webUrl.indexOf
                        ("&authCode="));
                // Skip the 4 characters of "?id=". For example
                // "...?id=12&authCode=ab&type=3&title=x" yields "12". A non-numeric id throws
                // NumberFormatException from parseInt.
                String substring1 = substring.substring(4, substring.length());
                messageID = Integer.parseInt(substring1);


                String substring2 = webUrl.substring(webUrl.lastIndexOf("&authCode="), webUrl
                        .indexOf("&type="));
                // Skip the 10 characters of "&authCode=". With the example above this gives "ab".
                authCode1 = substring2.substring(10, substring2.length());
                String substring3 = webUrl.substring(webUrl.lastIndexOf("&type="), webUrl.indexOf
                        ("&title="));
                // Skip the 6 characters of "&type=". In the example dataType becomes "3".
                dataType = substring3.substring(6, substring3.length());
                String substring4 = webUrl.substring(webUrl.lastIndexOf("&title="));
                // Skip the 7 characters of "&title=". The title runs to the end of the URL and is
                // only logged.
                String substring5 = substring4.substring(7, substring4.length());


                TSLog.i("任务id", substring1 + "\\\\\\" + "***" + "//////////" + dataType + "-----------------------" +
                        substring5);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


    } else if (intenttype.equals("app"))

    {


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

            authCode1 = jsonObject.getString("authCode");

        } catch (JSONException e) {
            e.printStackTrace();
        }


    } else if (intenttype.equals("traning"))

    {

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

                authCode1 = jsonObject.getString("authCode");
            } else {
                String webUrl = jsonObject.getString("webUrl");
                // The parsing is the same as in the "task" branch. The same key order is required
                // and the same 4/10/6/7 prefix lengths apply.
                String substring = webUrl.substring(webUrl.lastIndexOf("?id="), webUrl.indexOf
                        ("&authCode="));
                String substring1 = substring.substring(4, substring.length());
                messageID = Integer.parseInt(substring1);


                String substring2 = webUrl.substring(webUrl.lastIndexOf("&authCode="), webUrl
                        .indexOf("&type="));
                authCode1 = substring2.substring(10, substring2.length());
                String substring3 = webUrl.substring(webUrl.lastIndexOf("&type="), webUrl.indexOf
                        ("&title="));
                dataType = substring3.substring(6, substring3.length());
                String substring4 = webUrl.substring(webUrl.lastIndexOf("&title="));
                String substring5 = substring4.substring(7, substring4.length());


                TSLog.i("任务id", substring1 + "\\\\\\" + "***" + "//////////" + dataType + "-----------------------" +
                        substring5);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the "traning" type reads the clock extras. For the other types they stay null.
        clockId = intent.getStringExtra("clockId");
        clockType = intent.getStringExtra("clockType");
    }
    // topicId is only read when the screen is opened from a project. Otherwise it stays null.
    if (isFrom.equals("project"))

    {
        topicId = intent.getStringExtra("topicId");
    }


    // These values are stored even when parsing failed. In that case the id is saved as "0" and
    // the auth code and data type may be null.
    helper.saveDataId(messageID + "");
    helper.saveAuthcode(authCode1);

    helper.saveDatatype(dataType);

    bottomPlayer = new

    MediaPlayer();

    clearTixin.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            rllTixin.setVisibility(View.GONE);
        }
    });

    mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
    // Pulling to refresh calls updateAdapterWords(false).
    mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            updateAdapterWords(false);
        }
    });

    // mScrollView is the inner ScrollView wrapped by the pull-to-refresh view. Scrolling has to be
    // done on it rather than on the wrapper.
    mScrollView = mPullRefreshScrollView.getRefreshableView();


    pageHelper

            =

            new

                    ReadMessageHelper(ReadMessageActivity.this);
        // The saved font type, size and display switches are applied to the helper before
        // recording and voice setup start.
        pageHelper.setFontType(helper.getFontType());
        pageHelper.setFontSize(helper.getFontSize());
        pageHelper.setShowPin(helper.isShowPin());
        pageHelper.setShowTian(helper.isShowcase());
        pageHelper.setShwoDig(helper.isShowTan());

    TSLog.e("dataType : "+

    dataType);

    initRecord();


    palyTextVoiceH5();

        getUser_2();
}


    @Override
    protected void onResume() {
        super.onResume();
    }



    @Override
    public void getData()

    {

        rlReadOver.setVisibility(View.VISIBLE);
        rlUpvideo.setVisibility(View.VISIBLE);
        rlLeaderboard.setVisibility(View.GONE);

        setMainBgByType(dataType);

    getReadMessage(helper.getToken(),

    messageID,

    authCode1,

    dataType
    )

    ;
}

}
