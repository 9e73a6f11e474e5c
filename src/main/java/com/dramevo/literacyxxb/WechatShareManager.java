package com.dramevo.literacyxxb;

import android.content.Context;

import com.galnovel.mylibrary.common.Constants;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dramevo.literacyxxb.app.App;

/**
 * 微信分享管理（单例）。
 * Holds the app's WeChat API: the one App.initSdk registered, or a new one registered with
 * Constants.APP_ID when the SDK has not been set up yet.
 */
public class WechatShareManager {

    private static WechatShareManager mInstance;
    private final IWXAPI mWXApi;

    private WechatShareManager(Context context) {
        // Reusing App.iwxapi keeps a single registered API. mWXApi is fixed here, so an App.iwxapi
        // set later is not picked up.
        if (App.iwxapi != null) {
            mWXApi = App.iwxapi;
        } else {
            // 只持有 ApplicationContext，避免泄漏 Activity
            mWXApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), Constants.APP_ID, true);
            mWXApi.registerApp(Constants.APP_ID);
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. context is read only on
     * that first call.
     */
    public static synchronized WechatShareManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new WechatShareManager(context);
        }
        return mInstance;
    }
}
