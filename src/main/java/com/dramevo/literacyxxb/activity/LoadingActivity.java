package com.dramevo.literacyxxb.activity;

import android.view.View;

import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.app.App;
import com.dramevo.literacyxxb.webview.JavaScriptMethod;
import com.galnovel.mylibrary.base.BaseActivity;
import com.galnovel.mylibrary.util.ToastUtil;
import com.galnovel.mylibrary.widget.LoadingLayout;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * 登录页：微信授权登录。
 * The type "login" is saved first, because WXEntryActivity only acts on the SendAuth answer when
 * PreferencesHelper.getType() is "login", or "register" when the H5 register page set it
 * (wxAuthActionRegister); WXEntryActivity clears the type once it has read it.
 */
public class LoadingActivity extends BaseActivity {

    @Override
    public int getContentView() {
        return R.layout.activity_loading;
    }

    @Override
    public void initView() {
        loadingLayout.setStatus(LoadingLayout.SUCCESS);
        titleBar.setTitleText("登录");
        titleBar.setLeftImageClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void setListener() {
        findViewById(R.id.tv_wx_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxLogin();
            }
        });
    }

    @Override
    public void getData() {

    }

    /**
     * 发起微信授权
     */
    private void wxLogin() {
        // Checked first, so no type is saved when WeChat is not installed.
        if (!JavaScriptMethod.isWeixinAvilible(context)) {
            ToastUtil.showToast(context, "您还没有安装微信，请先安装微信客户端");
            return;
        }
        PreferencesHelper helper = new PreferencesHelper(context);
        // A pending "register" is kept, so WXEntryActivity still treats the answer as a
        // registration. Any other value becomes "login".
        if (!"register".equals(helper.getType())) {
            helper.saveType("login");
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // WeChat returns this state with its answer.
        req.state = "literacyxxb_login";
        // App.iwxapi is used here without a null check.
        App.iwxapi.sendReq(req);
    }
}
