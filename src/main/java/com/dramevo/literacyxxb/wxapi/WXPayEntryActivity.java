/*
 * Handles WeChat payment results. onCreate reads the stored access token, registers the app ID and
 * passes the intent to the SDK, which calls onResp. For pay responses, cancel and success both
 * broadcast "getId" carrying the stored order id to this app's own package, and success also
 * reports the order number to the backend's resultOrder endpoint. Every pay response ends with
 * finish, while non-pay responses leave the activity open.
 */
package com.dramevo.literacyxxb.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galnovel.mylibrary.base.BaseSubscriber;
import com.galnovel.mylibrary.common.Constants;
import com.galnovel.mylibrary.http.HttpHelp;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.http.RemoApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import okhttp3.ResponseBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 微信支付
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    
	private static final String TAG = "WXPayEntryActivity";
    private IWXAPI api;
    private String token;
    private String encode;
    private PreferencesHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper=new PreferencesHelper(this);
        // Read once at creation and later sent as the Access-Token parameter of the result
        // request.
        token = helper.getToken();
        // The API is created without an app id and registered with Constants.APP_ID before
        // handleIntent, so the callbacks are tied to that id.
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp(Constants.APP_ID);
        api.handleIntent(getIntent(), this);
    }

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {

        // Only pay responses are handled; any other type returns without finishing the activity.
        if(resp.getType()==ConstantsAPI.COMMAND_PAY_BY_WX){
            switch (resp.errCode){
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    // setPackage limits delivery to this app's own receivers; the "select" extra
                    // carries the order id from preferences.
                    sendBroadcast(new Intent("getId").setPackage(getPackageName()).putExtra("select",helper.getOrderId()));

                    finish();
                    Log.d(TAG, "onResp: resp.errCode = -2  用户取消");
                    Toast.makeText(this,"用户取消",Toast.LENGTH_SHORT).show();
                    break;
                // A general error only shows a toast and a log entry; the finish after the switch
                // closes the activity.
                case BaseResp.ErrCode.ERR_COMM:
                    Toast.makeText(this,"支付错误",Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "onResp: resp.errCode = -1  支付错误"+resp.errStr);
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    Toast.makeText(this,"支付成功",Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "onResp: resp.errCode = 0   支付成功");
                    sendBroadcast(new Intent("getId").setPackage(getPackageName()).putExtra("select",helper.getOrderId()));
                    // finish only marks the activity as finishing, so the code below still runs
                    // and the request is still sent.
                    finish();
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("Access-Ajax", 1);
                    params.put("Access-Token", token);
                    HashMap<String, String> map = new HashMap<>();
                    // Example: order id "123" becomes {"orderSn":"123"}, which URL-encodes to
                    // %7B%22orderSn%22%3A%22123%22%7D.
                    map.put("orderSn",helper.getOrderId());
                    Gson gson = new Gson();
                    String json = gson.toJson(map);
                    try {
                        // If encoding fails, encode stays null and is sent as the "data" field.
                        encode = URLEncoder.encode(json, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    HashMap<String, String> map2 = new HashMap<>();
                    map2.put("data", encode);
                    // The request's result is not used; the callbacks are empty, so success and
                    // failure look the same to the user.
                    HttpHelp.getInstance().create(RemoApi.class)

                            .resultOrder(params,map2)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(new BaseSubscriber<ResponseBody>(this, null){
                                @Override
                                public void onError(Throwable e) {

                                }
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onNext(ResponseBody responseBody) {

                                }
                            });
                    break;
            }
            // Runs for every pay response, including codes with no case above, such as an
            // authorization denial.
            finish();
        }
	}
}
