/*
 * Receives WeChat SDK callbacks for authorization and share results, then routes the user onward.
 * onCreate creates the API handle, reads a one-shot type flag from PreferencesHelper and clears
 * it, then passes the launch intent to the SDK, which calls back into onResp. On a successful
 * authorization, the returned code is put into a page path and handed to BaseWebview: after a
 * two-second delay for login, at once for register. A successful share instead calls a JavaScript
 * function on BaseWebview's shared web view. The private helpers send the code to a backend login
 * endpoint, then fetch the user with the returned token and open StudentsActivity for teachers and
 * BaseWebview for everyone else.
 */
package com.dramevo.literacyxxb.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galnovel.mylibrary.base.BaseSubscriber;
import com.galnovel.mylibrary.common.Constants;
import com.galnovel.mylibrary.http.HttpHelp;
import com.galnovel.mylibrary.util.ToastUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.activity.StudentsActivity;
import com.dramevo.literacyxxb.http.RemoApi;
import com.dramevo.literacyxxb.webview.BaseWebview;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 微信授权登录
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * SDK handle created in onCreate and reused by onNewIntent, so it must exist before any
     * handleIntent call.
     */
    private IWXAPI api;

    private String unionid;
    private String openid;
    /**
     * One-shot flag read once in onCreate; onNewIntent does not reread it, so a later response is
     * routed with the same value.
     */
    private String type;
    /**
     * URL-encoded JSON built by loginWechat; it stays null if encoding throws and is then sent as
     * null.
     */
    private String encode;
    /**
     * Shared preferences wrapper; it supplies the type flag and stores the teacher token in
     * getUser.
     */
    private PreferencesHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_loading);
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, false);
        // type is read before the intent is delivered to onResp below, which compares it.
        helper=new PreferencesHelper(getApplicationContext());
        type = helper.getType();
        // 用过一次就清掉，之后的普通登录仍是 "login"
        helper.saveType("");

        // A throwing intent is only printed, which leaves the activity showing its loading layout
        // with nothing started.
        try {
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * When this activity is reused, the SDK response arrives here instead of onCreate; setIntent
     * keeps getIntent pointing at the newest response.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }




    @Override
    public void onReq(BaseReq baseReq) {

    }
    @Override
    public void onResp(BaseResp baseResp) {
        // Only ERR_OK goes on to route by response type; cancel, denial and any other code simply
        // close the activity.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                switch (baseResp.getType()) {
                    case ConstantsAPI.COMMAND_SENDAUTH:
                        //拿到了微信返回的code,交给网页端处理

                        final String code = ((SendAuth.Resp) baseResp).code;
                        // type comes from PreferencesHelper, read in onCreate; any value other
                        // than "login" or "register" leaves the activity open with nothing started.
                        if (type.equals("login")){
                            // The Handler posts to the main looper, so the Runnable fires on the
                            // UI thread 2000 ms later. For example, code "abc" gives the parameter
                            // pages/login/app?code=abc&userSource=ANDROID&appid= followed by
                            // Constants.APP_ID.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {//两秒后执行
                                    Intent intent = new Intent(WXEntryActivity.this, BaseWebview.class);
                                    intent.putExtra("type", "login");
                                    intent.putExtra("parameter", "pages/login/app?code=" + code + "&userSource=ANDROID&"
                                            +"appid="+Constants.APP_ID);
                                    startActivity(intent);
                                    finish();
                                }
                            },2000);

                        }else if (type.equals("register")){
                            // Register skips the delay and opens the page at once, with the same
                            // code and app id but the register path.
                            Intent intent = new Intent(this, BaseWebview.class);
                            intent.putExtra("type", "register");

                            intent.putExtra("parameter", "pages/login/register?code=" + code + "&userSource=ANDROID&"
                                    +"appid="+Constants.APP_ID);
                            startActivity(intent);
                            finish();
                        }
                        break;
                    case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                        //分享成功的处理
                        Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                        // Reads the static BaseWebview.mAgentWeb directly, so a BaseWebview must
                        // already have set it before a share result arrives here.
                        BaseWebview.mAgentWeb.getJsAccessEntrace().quickCallJs("getShareStatus(true)");
                        finish();
                        break;
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                finish();
                break;
            default:
                finish();
                break;
        }

    }
    @Override
    protected void onPause() {
        // Called before super.onPause so that no transition animation plays when this activity
        // leaves.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    /**
     * Builds the JSON {code, appid, userSource: "ANDROID"}, URL-encodes it and sends it as the
     * single "data" parameter. On success it waits 300 ms and calls getUser with the token; on a
     * NO_USER failure it opens the register page.
     */
    private void loginWechat(String code, String appid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("code", code);
        map.put("appid", appid);
        map.put("userSource", "ANDROID");
        Gson gson = new Gson();
        String data = gson.toJson(map);
        try {
            encode = URLEncoder.encode(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("data", encode);
        // subscribeOn runs the request on the IO scheduler and observeOn delivers callbacks on the
        // main thread, so startActivity and toasts in onNext run on the UI thread.
        HttpHelp
                .getInstance()
                .create(RemoApi.class)
                .loginWechat(
                        params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(WXEntryActivity.this, null) {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        String json = null;
                        try {
                            // The body can be read only once. The response must contain a "meta"
                            // object with a boolean "success" and, on success, a "data" object
                            // with a string "token".
                            json = responseBody.string();
                            JSONObject jsonObject = new JSONObject(json);

                                JSONObject meta = jsonObject.getJSONObject("meta");
                                boolean success = meta.getBoolean("success");
                                if (success) {

                                    JSONObject data = jsonObject.getJSONObject("data");
                                    final String token= data.getString("token");
                                    // Delays the profile request by 300 ms on the main looper,
                                    // passing the token captured from the login response.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {//300毫秒后执行
                                            getUser(token,code);

                                        }
                                    },300);

                                } else {

                                    String failMessage= meta.optString("message");

                                    // The comparison ignores case, so "no_user" also matches; the
                                    // register page is then opened with the same authorization
                                    // code and appid.
                                    if ("NO_USER".equalsIgnoreCase(failMessage)){
                                        Intent intent = new Intent(WXEntryActivity.this, BaseWebview.class);
                                        intent.putExtra("type", "register");
                                        intent.putExtra("parameter", "pages/login/register?code=" + code + "&userSource=ANDROID&"
                                                +"appid="+appid);
                                        startActivity(intent);
                                        finish();

                                    }else {
                                        // Any other failure shows the server message and closes
                                        // the activity.
                                        String message = meta.getString("message");
                                        ToastUtil.showToast(WXEntryActivity.this, message);
                                        finish();
                                    }

                                }


                        } catch (Exception e) {
                            // A missing key or malformed body lands here; the error is only
                            // printed and no screen is started.
                            e.printStackTrace();
                        }
                    }

                });
    }
    /**
     * Sends the token as Access-Ajax and Access-Token parameters to userMe. The "teacherClassId"
     * field in the response decides between the teacher screen and the web view.
     */
    private void getUser(String token,String code) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Access-Ajax", 1);
        params.put("Access-Token", token);
        //是否是教师
        HttpHelp
                .getInstance()
                .create(RemoApi.class)
                .userMe(
                        params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(this, null) {
                    @Override
                    public void onError(Throwable e) {


                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        String json = null;
                        try {
                            json = responseBody.string();
                            JSONObject jsonObject = new JSONObject(json);
                            //meta
                            JSONObject meta = jsonObject.getJSONObject("meta");
                            boolean success = meta.getBoolean("success");
                            if (success) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                // isNull is true both when the key is absent and when it holds
                                // JSON null, and either case takes the non-teacher path.
                                if (data.isNull("teacherClassId")) {

                                    Intent intent = new Intent(WXEntryActivity.this, BaseWebview.class);
                                    intent.putExtra("type", "login");
                                    // Uri.encode escapes the token for the query string, so a
                                    // token "a b" becomes "a%20b".
                                    intent.putExtra("parameter", "pages/login/app?systemsType=ANDROID&token=" + Uri.encode(token));
                                    startActivity(intent);
                                    finish();
                                } else {//是教师
                                    // A missing teacherClassInfo or name throws JSONException,
                                    // which is caught below, so nothing is started.
                                    String classId = data.getString("teacherClassId");
                                    JSONObject teacherClassInfo = data.getJSONObject("teacherClassInfo");
                                    String name = teacherClassInfo.getString("name");
                                    //老师登陆存token
                                    helper.saveTeacherToken(token);
                                    Intent intent = new Intent(WXEntryActivity.this, StudentsActivity.class);
                                    intent.putExtra("type","teacher");
                                    intent.putExtra("classId",classId);
                                    intent.putExtra("token",token);
                                    intent.putExtra("name",name);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {

                                // Unlike the login step, a failure here shows the message but
                                // leaves the activity open.
                                String message = meta.getString("message");
                                ToastUtil.showToast(WXEntryActivity.this, message);
                            }


                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });
    }


}
