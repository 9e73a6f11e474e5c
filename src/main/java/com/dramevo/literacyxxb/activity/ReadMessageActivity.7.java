package com.dramevo.literacyxxb.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import com.google.gson.Gson;
import com.galnovel.mylibrary.base.BaseActivity;
import com.galnovel.mylibrary.base.BaseSubscriber;
import com.galnovel.mylibrary.common.Constants;
import com.galnovel.mylibrary.http.HttpHelp;
import com.galnovel.mylibrary.util.ToastUtil;
import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.adapter.BookAdapter;
import com.dramevo.literacyxxb.bean.Bean;
import com.dramevo.literacyxxb.bean.BookBean;
import com.dramevo.literacyxxb.bean.DuoBean;
import com.dramevo.literacyxxb.bean.SearchBean;
import com.dramevo.literacyxxb.bean.TextBean;
import com.dramevo.literacyxxb.bean.WxShareBean;
import com.dramevo.literacyxxb.http.RemoApi;
import com.dramevo.literacyxxb.util.TSTextUtils;
import com.dramevo.literacyxxb.webview.PDFActivity;
import com.dramevo.literacyxxb.webview.PublicWebview;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 阅读详情页面
 */
public class ReadMessageActivity extends BaseActivity implements View.OnClickListener {

    CheckBox ckBookStack;
    RelativeLayout rlAlpha;
    private View inflate;
    private PopupWindow mPopupWindow;
    private RelativeLayout rlAdd, rlDown, rl26, rll26, rll30, rl30, rl36, rll36, rl42, rll42, rl48, rll48;
    private CheckBox ckMi, ckGreen, ckGray;

    private ArrayList<TextBean> list;
    private PreferencesHelper helper;
    private TextView tvDown, tvAdd, tvMoren, tvMoren2, tvKaiti, tvKaiti2;
    private ImageView ivMoren, ivKaiti;
    private BookAdapter bookAdapter;
    private ArrayList<BookBean> bookBeans;
    private String dataType, dataId,userId,intenttype,taskType;
    private String imgUrl;
    private String encode,encode12,authCode1;

    private HashMap<Integer, ArrayList<Integer>> map1;

    private WxShareBean wxShareBean;
    private String title;
    public ArrayList<DuoBean> duoList;
    public JSONArray knowWords;
    boolean isAddToBookstack = false;
    private boolean isTest=false;

    /**
     * Loads the pages of one item. It rebuilds bookBeans and map1 from scratch, so a repeated call
     * replaces the earlier pages instead of appending to them.
     */
    private void infoPager(String token, String dataType, String dataId) {
        bookBeans = new ArrayList<>();
        map1 = new HashMap<Integer, ArrayList<Integer>>();
        HashMap<String, Object> map = new HashMap<>();
        map.put("Access-Ajax", 1);
        map.put("Access-Token", token);
        // The search filter has two "eq" conditions, dataType and dataId, so only pages of this
        // one item match.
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
        // A single default SortBean is sent. The order that matters here is applied locally by
        // pageNumber after the response arrives.
        Bean.SortBean sort = new Bean.SortBean();
        ArrayList<Bean.SortBean> sortlist = new ArrayList<>();
        sortlist.add(sort);

        Bean stringObjectHashMap = new Bean();
        stringObjectHashMap.setSearch(list);
        stringObjectHashMap.setSort(sortlist);
        String json = new Gson().toJson(stringObjectHashMap);
        // This local map1 shadows the field map1 that was reset above. Only this local map carries
        // the request body.
        HashMap<String, String> map1 = new HashMap<>();
        try {
            // The JSON is URL-encoded into the "data" parameter. UTF-8 is always supported by the
            // Java platform, so the catch branch is not reached in practice.
            map1.put("data", URLEncoder.encode(json, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        HttpHelp.getInstance().create(RemoApi.class)
                .infopage(map, map1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // If reading the body or parsing the JSON throws, the adapter is left
                        // untouched and keeps whatever it already showed.
                        try {
                            String result = responseBody.string();
                            try {
                                JSONObject userJson = new JSONObject(result);
                                JSONObject meta = userJson.getJSONObject("meta");
                                boolean success = meta.getBoolean("success");

                                if (success) {
                                    JSONObject data = userJson.getJSONObject("data");
                                    // An empty "list" still reaches setData, with an empty
                                    // collection.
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
                                        // Each page's content is split into word entries up front,
                                        // so the adapter receives ready-made lists.
                                        bookBean.setList(parseStrFullWordsBean(content));

                                        bookBeans.add(bookBean);
                                    }
                                    // The duo list is handed to the adapter before setData, so it
                                    // is in place when the pages are bound.
                                    bookAdapter.getDuoList(duoList);
                                    // Pages are sorted ascending by pageNumber whatever order the
                                    // server returns. For example, pages 3, 1, 2 become 1, 2, 3.
                                    // Collections.sort is stable, so pages with equal numbers keep
                                    // their response order.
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

                                } else {
                                    // When meta.success is false, the server's own message is
                                    // shown and the page list is not touched.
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
     * Submits a recorded reading for assessment. All values are nested under the key
     * "spiderAssess" before being encoded into "data".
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
            // encode12 is a field, so it keeps the last encoded value between calls.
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

                        // The upload progress is closed on failure here and on success below, so
                        // it never stays open after a response.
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
                                // The assessment results open in the web view only when
                                // meta.success is true.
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
                        // This runs after the try/catch, so the progress closes even when the body
                        // cannot be read or parsed.
                        disUploadAudioDiging();
                    }
                });

    }

    /**
     * Builds a new settings popup on every call. Views looked up from the previous popup are
     * replaced, and listeners and current state are re-applied from the stored preferences.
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
            mPopupWindow.showAsDropDown(v, 0, 0, Gravity.BOTTOM);
        }
        mPopupWindow.update();
        // The window is dimmed to half alpha while the popup is open. onDismiss restores full
        // alpha and hides rlAlpha.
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
        // The checkbox mirrors whether this item is already in the bookstack.
        if(isAddToBookstack) {
            ckBookStack.setChecked(true);
        }else {
            ckBookStack.setChecked(false);
        }
        rl_add_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                // The bookstack action runs only with a non-empty token. Otherwise the login
                // prompt is shown.
                if (!helper.getToken().equals("")&&helper.getToken() != null) {
                    // Task progress is reported only when the screen was opened as "task". Other
                    // non-"app" values report nothing.
                    if (!intenttype.equals("app")){
                        if (intenttype.equals("task")){
                            taskType(helper.getToken(), taskType);
                        }
                    }
                    // A checked box means the item is already stored, so the tap removes it. An
                    // unchecked box means the tap adds it.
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
                // Download and share are blocked while an AI reading test is running.
                if (isTest){
                    ToastUtil.showToast(ReadMessageActivity.this, "AI测读期间禁止使用");
                }else {
                    if (!intenttype.equals("app")){
                        if (intenttype.equals("task")){
                            taskType(helper.getToken(), taskType);
                        }
                    }
                    Intent intent = new Intent(context, PDFActivity.class);
                    // The PDF page is built with the user's current font size and display
                    // switches. The "words" parameter is sent with an empty value, and the line
                    // height and font family are fixed at 1.33 and 0.
                    intent.putExtra("url", Constants.H5_URL2 + "pages/find/story/pdf?systemsType=ANDROID" + "&id=" + dataId + "&type=" + dataType + "&words=" + "&userId=" + helper.getUserID() + "&lineHeight=1.33&fontFamily=0&fontSize=" + helper.getTvsize()
                            + "&authCode=" + authCode1 + "&matts=" + helper.isShowcase() + "&pinyin=" + helper.isShowPin());
                    // The PDF title is the book title for books and a fixed label for riddles and
                    // allegorical sayings. Any other dataType leaves "name" unset.
                    if (dataType.equals("book")) {
                        intent.putExtra("name", title);
                    }else if (dataType.equals("riddle")) {
                        intent.putExtra("name", "猜谜语");
                    }else if (dataType.equals("allegorical")) {
                        intent.putExtra("name", "歇后语");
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
                    // The title is run through the same word parsing as the page content, and then
                    // flattened back to plain text for sharing.
                    String s = parseTxtContentString(parseStrFullWordsBean(title));
                    wxShareBean = new WxShareBean();
                    wxShareBean.setName(s);
                    // The thumbnail is set only when an image path exists. The suffix asks the
                    // image service for a 320×260 version.
                    if (!TSTextUtils.isEmpty(imgUrl)) {
                        wxShareBean.setUrl(Constants.QI_NIU + imgUrl + "?imageView2/1/w/320/h/260");
                    }
                    // "words" carries the number of known words, taken from the length of
                    // knowWords.
                    wxShareBean.setRoute("/pages/story/detail?" + "id=" + dataId + "&authCode=" + authCode1 + "&type=" + dataType + "&title=" + s + "&words=" + knowWords.length() + "&userId=" + userId);
                    wxShare(wxShareBean);
                }
                // Unlike the other actions, share dismisses the popup after its work, in both
                // branches.
                mPopupWindow.dismiss();

            }
        });
        switch_tian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch states are stored as the strings "true" and "false".
                if (isChecked) {
                    helper.saveisShowcase("true");
                } else {
                    helper.saveisShowcase("false");
                }
                // The fill-in display is re-rendered at once. The tan switch below only saves its
                // value.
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
                // Pinyin display is re-rendered as soon as the switch changes.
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

        // Only the two font values "默认" and "楷体" are highlighted. Any other stored value leaves
        // the layout's default styling.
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
        // Each branch writes back the same background value it just read, so the stored value is
        // unchanged.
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

        // 26 is the smallest size, so the decrease control loses its listener and is greyed out.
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


}
