package com.dramevo.literacyxxb.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.just.agentweb.AgentWeb;
import com.galnovel.mylibrary.base.BaseActivity;
import com.galnovel.mylibrary.common.Constants;
import com.galnovel.mylibrary.util.GlideUtil;
import com.galnovel.mylibrary.util.ScreenUtil;
import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.adapter.BookAdapter;
import com.dramevo.literacyxxb.app.App;
import com.dramevo.literacyxxb.bean.DuoBean;
import com.dramevo.literacyxxb.bean.TextBean;
import com.dramevo.literacyxxb.control.ReadMessageHelper;
import com.dramevo.literacyxxb.listener.TSJSClickListener;
import com.dramevo.literacyxxb.listener.TSTextClickListener;
import com.dramevo.literacyxxb.util.TSLog;
import com.dramevo.literacyxxb.util.TSTextUtils;
import com.dramevo.literacyxxb.view.CircleProgressBar;
import com.dramevo.literacyxxb.view.lrc.ILrcViewListener;
import com.dramevo.literacyxxb.view.lrc.impl.DefaultLrcBuilder;
import com.dramevo.literacyxxb.view.lrc.impl.LrcRow;
import com.dramevo.literacyxxb.view.lrc.impl.LrcView;
import com.dramevo.literacyxxb.webview.JavaScriptMethod;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadMessageActivity extends BaseActivity implements View.OnClickListener {

    private boolean urlNull;
    private ArrayList<String> ttsList;
    public ArrayList<DuoBean> duoList;
    private ArrayList<TextBean> list;
    private String title;
    private String dataId;
    private String dataType;
    private String authCode1;
    private String author;
    private String dynasty;
    private String imgUrl;
    private String voiceUrl;
    private BookAdapter bookAdapter;
    private ReadMessageHelper pageHelper;
    private PreferencesHelper helper;
    private String goodType;
    MediaPlayer mediaPlayer;
    private Dialog dialog;
    private View inflate;
    private AgentWeb mAgentWeb;
    JavaScriptMethod mJavaScriptMethod = null;
    private ArrayList<String> knowWordsData;
    WebAppInterface mWebAppInterface = null;
    LinearLayout llWordsDiv;
    ScrollView mScrollView;
    PullToRefreshScrollView mPullRefreshScrollView;
    LrcView mLrcView;
    LinearLayout llHeaderDiv;
    LinearLayout llFooterDiv;

    RelativeLayout rlFenshu;
    TextView tvBai;
    RecyclerView rlvHuiben;

    RelativeLayout rllTixin;
    RelativeLayout rlStart;
    CircleProgressBar progressView;
    ImageView iv_anim;
    boolean isAddToBookstack = false;

    private TSTextClickListener onTextClickListener = new TSTextClickListener() {
        @Override
        public void onClick(View view) {
            String pin = (String) view.getTag(R.id.tag1);
            String words = (String) view.getTag(R.id.tag2);
            excPlayText(view, words, pin);
        }
    };

    /**
     * Splits the text into single characters, reading "char[pinyin]" as one character with its pinyin.
     *
     * @param s str
     * @return ArrayList<DuoBean>
     */
    private ArrayList<DuoBean> parseStrFullWordsBean(String s) {
        long start = System.currentTimeMillis();
        String replace = replaceStrOfChars(s);
        ArrayList<DuoBean> datas = new ArrayList<>();
        // An empty input returns an empty list before any matching is done. A null input throws in
        // replaceStrOfChars.
        if (replace.isEmpty()) {
            datas.clear();
            return datas;
        }
        int i = 0;
        // Each match is either a character followed by an optional single space and "[pinyin]"
        // (the non-greedy group stops at the first "]"), or a backslash escape such as the "\n"
        // written by replaceStrOfChars, or any single non-whitespace character. Plain spaces never
        // produce a bean.
        Pattern pattern = Pattern.compile("(((.)\\s?\\[(.*?)\\])|(\\\\[a-z]|\\S))");
        Matcher ch = pattern.matcher(replace);
        while (ch.find()) {
            String pinyinV = ch.group();
            if (pinyinV == null) {
                continue;
            }
            if (pinyinV != null) {
                if (pinyinV.contains("[") && pinyinV.contains("]")) {
                    int a = pinyinV.indexOf("[");
                    int b = pinyinV.indexOf("]");
                    if (a != -1 && b != -1) {
                        DuoBean bean = new DuoBean();
                        datas.add(bean);
                        // The character that owns the pinyin is taken right before "[", so for "好
                        // [hao]" index a lands on the space and the bean text becomes a blank
                        // rather than the character.
                        a = a - 1;
                        String str = String.valueOf(pinyinV.charAt(a));
                        bean.setText(str);
                        bean.setPing(pinyinV.substring(pinyinV.indexOf("[") + 1, pinyinV.indexOf("]")));
                        // The index counts beans, not characters of the source string, so "a[x]b"
                        // gives indexes 0 and 1.
                        bean.setIndex("" + i);
                        bean.setChinese(TSTextUtils.isChineseByScript(str));
                        // The read flag is only set when the known-words list has been loaded;
                        // otherwise it keeps the bean's default.
                        if (knowWordsData != null) {
                            boolean contains = knowWordsData.contains(str);
                            bean.setReader(contains);
                        }
                    }
                } else {
                    DuoBean bean = new DuoBean();
                    bean.setText("" + pinyinV);
                    bean.setPing("");
                    bean.setIndex("" + i);
                    bean.setChinese(TSTextUtils.isChineseByScript(pinyinV));
                    datas.add(bean);
                    if (knowWordsData != null) {
                        boolean contains = knowWordsData.contains(pinyinV);
                        bean.setReader(contains);
                    }

                }
                i++;
            }
        }
        return datas;
    }


    /**
     * Matches ignore case and surrounding whitespace on both sides; an empty or null input, or no
     * known-words list, gives false.
     */
    private boolean isReadFont(String s) {
        if (TSTextUtils.isEmpty(s)) {
            return false;
        }
        if (knowWordsData != null) {
            for (String ss : knowWordsData) {
                if (s.trim().equalsIgnoreCase(ss.trim())) {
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
        // Newlines become the two characters backslash and n so that the pattern matches them as
        // one token and the line break keeps its own bean. Carriage returns are dropped, so "\r\n"
        // yields a single "\n" token.
        String str = s.replace("\n", "\\n").replace("\r", "");
        return str;
    }


    private void setMainUI(JSONObject object, String type) throws JSONException {
        if (object == null) {
            return;
        }
        // getBoolean and getJSONObject throw when the key is missing, so the object must carry
        // "isAddToBookstack" and a section named by type.
        isAddToBookstack = object.getBoolean("isAddToBookstack");

        JSONObject userPracticeAnswer = object.getJSONObject(type);
        String score = userPracticeAnswer.getString("score");
        tvBai.setText(score + "%");
        // The score must be a numeric string; "85.5" shows as "85.5%" and selects the green theme,
        // while a non-numeric score throws NumberFormatException after the label is already set.
        Float valueFenshu = Float.valueOf(score);
        TSLog.i("float", valueFenshu + "");
        progressView.setProgress(valueFenshu);//float
        progressView.setIntermediateMode(false);
        rlFenshu.setVisibility(View.VISIBLE);
        // 70 is the boundary: exactly 70 is green, 69.9 is orange.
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
        // Only a "book" whose section marks isInfoPage shows the picture-book list; every other
        // case shows the scroll views instead.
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


        if (object.isNull("voiceUrl")) {
            urlNull = true;
            // A missing "ttsList" key throws JSONException here.
            if (object.getJSONArray("ttsList").length() == 0) {
                String s = parseVoiceString();
                // The single-argument URLEncoder.encode uses the platform default charset. The
                // timestamp makes every request URL different.
                String encode = URLEncoder.encode(s);
                voiceUrl = "https://api.app.example/api/tts/open/baidu?per=5003&time=" + System.currentTimeMillis() + "&text=" + encode;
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
            voiceUrl = object.getString("voiceUrl");
            if (voiceUrl.length() == 0) {
                rlStart.setBackground(getResources().getDrawable(R.drawable.shape_lightgreen));
                if (object.getJSONArray("ttsList").length() == 0) {
                    String s = parseVoiceString();
                    String encode = URLEncoder.encode(s);
                    voiceUrl = "https://api.app.example/api/tts/open/baidu?per=5003&time=" + System.currentTimeMillis() + "&text=" + encode;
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
        // follows the annotated reading. Chinese punctuation and values accepted by isTable are
        // kept as they are, and everything else is dropped. duoList must be filled before this is
        // called.
        if (duoList != null) {
            for (DuoBean bean : duoList) {
                if (!TSTextUtils.isEmpty(bean.getPing())) {
                    strings.add(bean.getPing());
                } else {
                    if (TSTextUtils.isChinesePunctuation(bean.getText())) {
                        strings.add(bean.getText());
                    } else if (TSTextUtils.isTable(bean.getText())) {
                        strings.add(bean.getText());
                    }
                }
            }
        }
        // String.join only exists from API 26; older devices concatenate by hand with the same
        // result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String join = String.join("", strings);
            return join;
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
                // This is the reverse of the TTS filter: only values accepted by isTable are
                // removed, so the result is the plain text of the beans.
                if (!TSTextUtils.isTable(bean.getText())) {
                    strings.add(bean.getText());
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String join = String.join("", strings);
            return join;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < strings.size(); i++) {
            builder.append(strings.get(i));
        }
        return builder.toString();
    }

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
            authCode1 = object.getString("authCode");
        }
        if (!object.isNull("dynasty")) {
            dynasty = object.getString("dynasty");
        }
        // imgUrl is always reset to "" when there is no image, so an earlier value never carries
        // over. Only the first image is used.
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


    private void useAdapterHuiBen(String title, String datataId) {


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

        // The adapter must be attached before the page request so that the result has a place to
        // land.
        infoPager(helper.getToken(), datataId, title);
    }

    /**
     * isNotify rebuilds the helper from duoList. Without it only the known-words marks are
     * refreshed before the layout is redone.
     */
    public void updateAdapterWords(boolean isNotify) {
        if (isNotify) {
            pageHelper.init(duoList);
            pageHelper.setTextClickListener(onTextClickListener);
        }
        pageHelper.setKnowWordsData(knowWordsData);
        pageHelper.extThreadForWorkData(llWordsDiv, mPullRefreshScrollView);
    }

    private void updateHeaderAndFooterUI() {
        if (pageHelper != null) {
            pageHelper.addHeaderView(llHeaderDiv, title, author, imgUrl, dynasty);
            pageHelper.addFooterView(llFooterDiv);
        }
    }

    private void updateAdapterOtherZhuanti(String zhuanti, String num) {
        if (pageHelper != null) {
            pageHelper.setZhuantiTitle(zhuanti, num);
        }
    }

    private void updateAdapterOtherImg(int id) {
        if (pageHelper != null) {
            pageHelper.setOtherImg(id);
        }
    }

    private void updateWordsOtherImg(JSONObject object, String type) throws JSONException {
        // title image for the topic type
        if (TSTextUtils.isEmpty(type)) {
            return;
        }
        // "book" passes this check but has no branch, so it gets no title image.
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

    private void saveGlobValue(JSONObject object) throws JSONException {

        dataType = object.getString("dataType");
        // Appending "" stores the text "null" when no id was parsed.
        helper.saveDataId(dataId + "");
        helper.saveAuthcode(authCode1);
        helper.saveDatatype(dataType);
    }

    private void addAdapterFooterControl(JSONObject object, String type) throws JSONException {
        // saveGlobValue must run first; a null dataType throws here.
        if (dataType.equals("song")) {
            String lyric = object.getString("lyric");
            List<LrcRow> rows = new DefaultLrcBuilder().getLrcRows(lyric);
            mLrcView.setLrc(rows);
            mLrcView.setListener(new ILrcViewListener() {
                @Override
                public void onLrcSought(int position, LrcRow row) {
                    if (mediaPlayer != null) {
                        // LrcRow.startTime is cast to int milliseconds for seekTo.
                        mediaPlayer.seekTo((int) row.startTime);
                    }

                }
            });
            mLrcView.setVisibility(View.GONE);
        } else if (dataType.equals("riddle") || dataType.equals("brain")) {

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
            // Both branches show the reminder, so isInfoPage only has to be present; if it is
            // missing the call throws.
            if (object.getBoolean("isInfoPage")) {
                rllTixin.setVisibility(View.VISIBLE);
            } else {
                rllTixin.setVisibility(View.VISIBLE);
            }
        }
    }


    boolean isPlaying = false;


    private synchronized void excPlayText(final View view, String data, String clickPlayPin) {

        // isPlaying blocks overlapping taps. With the popup enabled it stays set for 1400 ms until
        // the animation ends and the dialog opens; otherwise it is cleared straight away.
        if (isPlaying) {
            return;
        }
        if (TSTextUtils.isEmpty(data)) {
            return;
        }
        if (TSTextUtils.isChinesePunctuation(data)) {
            return;
        }
        // Empty text, Chinese punctuation and anything that is not Chinese script are ignored, so
        // only Chinese characters open the detail view.
        if (!TSTextUtils.isChineseByScript(data)) {
            return;
        }
        isPlaying = true;

        if (view != null) {
            // enlarge the clicked character
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.scale);
            view.startAnimation((ScaleAnimation) anim);
        }

        if (helper.isShowTan()) {
            iv_anim.setVisibility(View.VISIBLE);
            GlideUtil.display(this, R.mipmap.anim1, iv_anim);
            palyTextVoiceH5(data, clickPlayPin);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    iv_anim.setVisibility(View.GONE);
                    // dialog is non-null here because palyTextVoiceH5 builds it just before the
                    // delay is posted.
                    dialog.show();
                    isPlaying = false;
                }
            }, 1400);
        } else {
            palyTextVoiceH5(data, clickPlayPin);
            isPlaying = false;
        }
    }

    private void palyTextVoiceH5() {
        palyTextVoiceH5("", "");
    }

    private void palyTextVoiceH5(String data, String clickPlayPin) {
        // the dialog and its web view are built once, later only the word changes
        if (dialog == null) {
            dialog = new Dialog(context);

            inflate = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_click_tv, null);
            dialog.setCanceledOnTouchOutside(true);

            Window window = dialog.getWindow();
            window.setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
            window.setWindowAnimations(R.style.dialoganim);

            int screenHeight = ScreenUtil.getScreenHeight(getApplicationContext());
            int screenWidth = ScreenUtil.getScreenWidth(getApplicationContext());

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;

            // The window is 90% of the screen width and 80% of its height; on a 1080x1920 screen
            // that is 972x1536.
            lp.width = (int) (screenWidth * 0.9);
            lp.height = (int) (screenHeight * 0.8);

            window.setAttributes(lp);
            dialog.getWindow().setContentView(inflate);

            LinearLayout webView = (LinearLayout) inflate.findViewById(R.id.lin_web);
            webView.setVisibility(View.VISIBLE);

            String url = Constants.H5_URL2;
            String token = helper.getToken();
            long token2 = System.currentTimeMillis();

            mAgentWeb = AgentWeb.with(this)
                    .setAgentWebParent(webView, new LinearLayout.LayoutParams(TSTextUtils.Dp2Px(this, 300), TSTextUtils.Dp2Px(this, 500)))
                    .closeIndicator()
                    .createAgentWeb()
                    .ready().go("");

            mAgentWeb.getWebCreator().getWebView().getSettings()
                    .setCacheMode(WebSettings.LOAD_DEFAULT);

            mAgentWeb.getWebCreator().getWebView().getSettings().setDomStorageEnabled(true);

            mAgentWeb.getWebCreator().getWebView().getSettings().setUseWideViewPort(true);
            mAgentWeb.getWebCreator().getWebView().getSettings().setBlockNetworkImage(false);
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
            if (Build.VERSION.SDK_INT >= 21) {
                mAgentWeb.getWebCreator().getWebView().getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            mJavaScriptMethod = new JavaScriptMethod(this, mAgentWeb, data, new TSJSClickListener() {
                @Override
                public void onSuccess(String data, String word) {
                }
            });
            mWebAppInterface = new WebAppInterface(getApplicationContext(), mAgentWeb, data, clickPlayPin, new TSJSClickListener() {
                @Override
                public void onSuccess(String data, String word) {
                    excJsClickBackRefresh(data);
                }
            });
            // Both bridge objects are registered once, on the same WebView, before the first page
            // is loaded.
            mAgentWeb.getJsInterfaceHolder().addJavaObject(JavaScriptMethod.JAVAINTERFACE, mJavaScriptMethod);
            mAgentWeb.getJsInterfaceHolder().addJavaObject("android", mWebAppInterface);
        } else {
            mJavaScriptMethod.setWord(data);
            mWebAppInterface.setPin(clickPlayPin);
            mWebAppInterface.setWord(data);
        }

        // The pinyin is encoded but the word is put into the URL raw. The trailing timestamp,
        // together with clearWebCache, makes each tap fetch the page again.
        String pin = TSTextUtils.encodeToString(clickPlayPin);
        String wordID = "word=" + data + "&systemsType=ANDROID&token=" + helper.getToken() + "&isApp=YES&pinyin=" + pin + "&a=" + System.currentTimeMillis();
        String url = Constants.H5_URL2 + "pages/find/story/word-detail?" + wordID;

        mAgentWeb.clearWebCache();
        mAgentWeb.getUrlLoader().loadUrl(url);

    }
}
