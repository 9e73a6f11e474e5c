/*
 * Shows a feedback form and posts its text to the server. The commit click trims the input and
 * stops with a toast when it is empty. Otherwise it passes the saved token and the text to
 * commitFeedback. That method builds the headers and a body that is JSON-encoded twice, sends it
 * on the io scheduler and handles the reply on the main thread. A reply whose meta.success is true
 * closes the screen; otherwise meta.message is shown as a toast.
 */
package com.dramevo.literacyxxb.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.http.RemoApi;
import com.galnovel.mylibrary.base.BaseActivity;
import com.galnovel.mylibrary.base.BaseSubscriber;
import com.galnovel.mylibrary.http.HttpHelp;
import com.galnovel.mylibrary.util.ToastUtil;
import com.galnovel.mylibrary.widget.LoadingLayout;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import okhttp3.ResponseBody;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 意见反馈：与 ReadMessageActivity.commitFeedback 相同的提交格式，
 * {"sysFeedback": "<json>"} URL 编码后放进 "data"。
 */
public class FeedbackActivity extends BaseActivity {

    /**
     * Assigned in initView; the commit click in setListener reads its text.
     */
    private EditText etContent;

    @Override
    public int getContentView() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initView() {
        loadingLayout.setStatus(LoadingLayout.SUCCESS);
        titleBar.setTitleText("意见反馈");
        titleBar.setLeftImageClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etContent = (EditText) findViewById(R.id.et_content);
    }

    @Override
    public void setListener() {
        findViewById(R.id.rl_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input of only spaces becomes empty and is refused with a toast.
                String content = etContent.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showToast(context, "请输入反馈内容");
                    return;
                }
                commitFeedback(new PreferencesHelper(context).getToken(), content);
            }
        });
    }

    @Override
    public void getData() {

    }

    private void commitFeedback(String authCode, String content) {
        //初始化头部信息
        HashMap<String, Object> headers = new HashMap<String, Object>();
        headers.put("Access-Ajax", 1);
        headers.put("Access-Token", authCode);

        HashMap<String, String> orderInfo = new HashMap<String, String>();
        orderInfo.put("orderEntry", "ANDROID");
        orderInfo.put("feedbackType", "feedback");
        orderInfo.put("feedbackContent", content);
        HashMap<String, String> data = new HashMap<String, String>();
        // The inner map is turned into a JSON string first, so sysFeedback carries a string value,
        // not a nested object.
        data.put("sysFeedback", new Gson().toJson(orderInfo));
        HashMap<String, String> fields = new HashMap<String, String>();
        try {
            // UTF-8 is a charset every Java platform must support, so the catch branch below is
            // not expected to run.
            fields.put("data", URLEncoder.encode(new Gson().toJson(data), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // subscribeOn puts the network call on the io scheduler, and observeOn delivers onNext and
        // onError on the main thread, where toasts and finish can run.
        HttpHelp.getInstance().create(RemoApi.class).feedback(headers, fields)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(context, "提交失败");
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            // Only the meta object of the reply is read; a missing meta or success
                            // key throws JSONException, which is only printed, so no toast
                            // appears.
                            JSONObject meta = new JSONObject(responseBody.string()).getJSONObject("meta");
                            if (meta.getBoolean("success")) {
                                ToastUtil.showToast(context, "提交成功");
                                finish();
                            } else {
                                ToastUtil.showToast(context, meta.getString("message"));
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
