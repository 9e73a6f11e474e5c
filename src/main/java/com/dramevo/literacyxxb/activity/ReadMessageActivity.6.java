package com.dramevo.literacyxxb.activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.gson.Gson;
import com.galnovel.mylibrary.base.BaseActivity;
import com.galnovel.mylibrary.base.BaseSubscriber;
import com.galnovel.mylibrary.common.Constants;
import com.galnovel.mylibrary.http.HttpHelp;
import com.galnovel.mylibrary.util.GlideUtil;
import com.galnovel.mylibrary.util.ToastUtil;
import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.adapter.BookAdapter;
import com.dramevo.literacyxxb.bean.BookBean;
import com.dramevo.literacyxxb.http.RemoApi;
import com.dramevo.literacyxxb.view.RandomTextView;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ReadMessageActivity extends BaseActivity implements View.OnClickListener {
    private Dialog loadingDialog1;
    private int messageID;
    private String authCode1, isFrom,dataType,encode, encode2,encode4,encode5;
    private Dialog dialog;
    private String dataId,zhuantiID,zhuanName;
    private BookAdapter bookAdapter;
    private View inflate;
    private PreferencesHelper helper;
    TextView iv_guide_dimg_next;
    ImageView iv_guide_dimg;
    TextView tv_guide_title;
    RelativeLayout rr_guide_div ;
    View v_div_btm ;
    private void meRead(final String authCode, int readDataId, String type) {
        loadingDialog1.show();
        HashMap<String, Object> headers = new HashMap<String, Object>();
        headers.put("Access-Ajax", 1);
        headers.put("Access-Token", authCode);

        HashMap<String,Object> limitSize=new HashMap<>();//这个map存放查询的书籍的索引位置和长度
        // Page number comes straight from readDataId, and ps is fixed at 1, so each call asks for
        // exactly one record.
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
        // The source is "project" or empty: the request is filtered by type. Any other non-empty
        // isFrom asks for recommended items and sends no type at all.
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
            // If encoding fails, encode2 keeps whatever the previous call left in it, and that
            // stale value is sent as "data".
            encode2 = URLEncoder.encode(new Gson().toJson(map), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        datatwo.put("data", encode2);

        // Work runs on the io scheduler and results come back on the main thread, so the helper,
        // the dialog and the toasts below are touched only on the UI thread.
        HttpHelp.getInstance().create(RemoApi.class).meRead(headers, datatwo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    @Override
                    public void onCompleted() {

                    }

                    // Errors are swallowed here, so loadingDialog1, shown at the top of meRead, is
                    // not dismissed by this method on failure.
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
                                JSONObject data=result.getJSONObject("data");
                                JSONArray list=data.getJSONArray("list");
                                // An empty page means the index is past the end of the list;
                                // nothing is saved, so the last stored id, auth code and type stay
                                // as they were.
                                if (list.length()==0) {
                                    ToastUtil.showToast(context, "没有内容");
                                } else {
                                    JSONObject item=list.getJSONObject(0);
                                    messageID = item.getInt("id");
                                    dataType = item.getString("dataType");
                                    authCode1 = item.getString("authCode");
                                    // The record's own authCode (authCode1) goes to getReadMessage
                                    // next to the caller's token (authCode); they are separate
                                    // values.
                                    getReadMessage(authCode, messageID, authCode1, dataType);
                                    // The id, auth code and type are persisted only after a record
                                    // is found, so the stored triple always comes from the same
                                    // item.
                                    helper.saveDataId(messageID + "");
                                    helper.saveAuthcode(authCode1);
                                    helper.saveDatatype(dataType);
                                }
                            } else {
                                //首先获取错误信息的JSON数据
                                String errorInfo = mea.getString("message");
                                ToastUtil.showToast(ReadMessageActivity.this, errorInfo);
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Fetches one related record for relationId at page readDataId, sorted by createDate
     * descending, then loads it the same way meRead does.
     */
    private void relation(String authCode, String relationId, int readDataId) {
        HashMap<String, Object> headers = new HashMap<String, Object>();
        headers.put("Access-Ajax", 1);
        headers.put("Access-Token", authCode);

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
                        JSONObject data=result.getJSONObject("data");
                        JSONObject s=data.getJSONObject("SPIDERS");
                        JSONArray content=s.getJSONArray("content");
                        // Only the first element is read; an empty content array throws
                        // JSONException, which is caught below, so nothing is loaded or saved.
                        JSONObject item=content.getJSONObject(0);
                        authCode1 = item.getString("authCode");
                        dataId = item.getString("id");

                       dataType = item.getString("dataType");
                        // parseInt throws NumberFormatException on a non-numeric id, and that
                        // exception is not caught by the handlers below.
                        getReadMessage(helper.getToken(), Integer.parseInt(dataId), authCode1, dataType);
                        helper.saveDataId(dataId + "");
                        helper.saveAuthcode(authCode1);
                        helper.saveDatatype(dataType);
                    } else {
                        //首先获取错误信息的JSON数据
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

    //查询专题
    private void specialMessage(final String authCode, String zhuantiID2) {
        HashMap<String, Object> headers = new HashMap<String, Object>();
        headers.put("Access-Ajax", 1);
        headers.put("Access-Token", authCode);

        HashMap<String, String> data = new HashMap<String, String>();
        data.put("spiderInfoId", zhuantiID2);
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
                        // dataType must already be set by meRead or relation before this response
                        // arrives; if it is still null, equals throws a NullPointerException here.
                        if (dataType.equals("book")) {
                            if (msgList.length() == 0) {
                            } else {
                                JSONObject msgitem=msgList.getJSONObject(0);
                                zhuantiID = msgitem.getString("id");
                                zhuanName = msgitem.getString("name");
                                // For books the topic goes on adapter item 0, so the adapter must
                                // already hold at least one item when this response comes back.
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
     * The feedback body is nested JSON. orderInfo is serialised into the "sysFeedback" string,
     * that map is serialised again, and the result is URL-encoded into "data".
     */
    private void commitFeedback(String authCode, String correctionContent, String dataId, String dataType, String declareContent) {
        //初始化头部信息
        HashMap<String, Object> headers = new HashMap<String, Object>();
        headers.put("Access-Ajax", 1);
        headers.put("Access-Token", authCode);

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
                        // dialog is the one created by showCentreDialog; it is dismissed only when
                        // the server reports success, so on failure the user can still edit and
                        // resend.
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
     * Each call replaces the dialog and inflate fields, so only the latest dialog can be dismissed
     * by commitFeedback.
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
        // The height is 600 raw pixels, not dp, so the dialog looks different in size on screens
        // with different densities.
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

    private void showGuideWindow() {
        // Works as a toggle. When hidden, it shows the guide from step 0; when visible, it hides
        // the guide.
        if (rr_guide_div.getVisibility()==View.GONE) {
            rr_guide_div.setVisibility(View.VISIBLE);
            v_div_btm.setVisibility(View.VISIBLE);
            // The counter is a one-element array so the click listener can change it; each click
            // shows step i[0] and then moves to the next step.
            final int[] i = {0};
            setGuideCentUI(i[0]);
            i[0]++;
            // The listener is set again every time the guide opens, which resets the counter to 0
            // for that opening.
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

    private void setGuideCentUI(int type) {
        String[] guidetitle = getResources().getStringArray(R.array.guidetitle);
        String[] guideimg = getResources().getStringArray(R.array.guideimg);
        String[] guidenext = getResources().getStringArray(R.array.guidenext);
        // guidenext and guideimg are indexed by the same type, so they must have at least as many
        // entries as guidetitle.
        if (type < guidetitle.length) {
            tv_guide_title.setText(guidetitle[type]);
            iv_guide_dimg_next.setText(guidenext[type]);
            GlideUtil.display(context, Constants.GUIDE_URL + guideimg[type], iv_guide_dimg);
        } else {
            // Going past the last title calls the toggle while the guide is visible, which hides
            // it. With 3 titles, the fourth click (type 3) closes the guide.
            showGuideWindow();
        }
    }
}
