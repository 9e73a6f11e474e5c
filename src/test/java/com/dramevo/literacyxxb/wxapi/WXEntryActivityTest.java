/*
 * Robolectric tests for the WeChat entry activities. Each receives an answer intent built the way
 * WeChat delivers one, checks what the activity shows or starts and whether it finishes. For
 * sign-in answers, the `type` saved in preferences beforehand chooses the flow. A login or
 * register answer starts the main web activity two seconds later, with a `type` and an H5 page
 * `parameter`, and an unknown type starts nothing. Pay answers read the saved order number, open
 * the pay-result page, and on success make the app ask the stub server for the order's status.
 * `Host.settle` advances time so that delayed starts can be checked.
 */
package com.dramevo.literacyxxb.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dramevo.literacyxxb.Host;
import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.app.App;
import com.dramevo.literacyxxb.webview.BaseWebview;
import com.dramevo.literacyxxb.webview.JavaScriptMethod;
import com.dramevo.literacyxxb.webview.PayMessageActivity;
import com.galnovel.mylibrary.common.Constants;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * The same order number is saved as the pending order and looked up in the stub server's order
     * store, so the two must match.
     */
    private static final String ORDER = "ORD202608010001";

    private StubServer server;
    private PreferencesHelper helper;

    @Before
    public void setUp() {
        // The server is kept so the pay tests can read its order store afterwards.
        server = Host.server();
        helper = new PreferencesHelper(RuntimeEnvironment.getApplication());
        Constants.H5_URL2 = "http://localhost:8360/h5/";
    }

    @Test
    public void loginAnswerOpensTheLoginPageTwoSecondsLater() {
        // The saved type decides what an `ERR_OK` sign-in answer leads to; `login` here.
        helper.saveType("login");
        Activity wx = Host.launch(answer(WXEntryActivity.class, auth(BaseResp.ErrCode.ERR_OK)));
        // Nothing is started at once; the login page is opened only after a delay.
        assertNull(Host.nextStarted(wx));
        // type 已在 onResp 之前读到，SDK 没有报告回调失败
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) {
            assertTrue(log.msg, log.type != Log.ERROR);
        }
        // After two seconds of settled time the delayed start has happened. The page's `code` is
        // the `wx-code-7` that `auth()` puts in every answer.
        Host.settle(Duration.ofSeconds(2));
        String page = "pages/login/app?code=wx-code-7&userSource=ANDROID&appid=" + Constants.APP_ID;
        Intent next = Host.nextStarted(wx);
        assertEquals(BaseWebview.class.getName(), next.getComponent().getClassName());
        assertEquals("login", next.getStringExtra("type"));
        assertEquals(page, next.getStringExtra("parameter"));
        assertTrue(wx.isFinishing());
        // 主页按 type 和 parameter 打开 H5 登录页
        Host.launch(next);
        assertEquals(Constants.H5_URL2 + page, shadowOf(BaseWebview.mAgentWeb.getWebCreator().getWebView()).getLastLoadedUrl());
    }

    @Test
    public void theRegisterPageGetsTheRegisterAnswerAndALaterPlainLoginTheLoginPage() throws Exception {
        ((App) RuntimeEnvironment.getApplication()).initSdk();
        Host.installWeChat();
        Host.launch(new Intent(RuntimeEnvironment.getApplication(), BaseWebview.class).putExtra("type", "app"));
        JavaScriptMethod js = (JavaScriptMethod) shadowOf(BaseWebview.mAgentWeb.getWebCreator().getWebView())
                .getJavascriptInterface("javaInterface");
        // H5 注册页先记下注册，再去登录页发起微信授权
        js.wxAuthActionRegister("{\"inviteCode\":\"A1\"}");
        Intent register = weChatAnswers(js);
        assertEquals("register", register.getStringExtra("type"));
        assertEquals("pages/login/register?code=wx-code-7&userSource=ANDROID&appid=" + Constants.APP_ID,
                register.getStringExtra("parameter"));
        assertEquals("pages/login/app?code=wx-code-7&userSource=ANDROID&appid=" + Constants.APP_ID,
                weChatAnswers(js).getStringExtra("parameter"));
    }

    /** The page's wxAuthAction opens the login screen, its button sends SendAuth, and WeChat answers; the screen that answer opens. */
    private static Intent weChatAnswers(JavaScriptMethod js) {
        js.wxAuthAction();
        // `wxAuthAction` starts the login screen from the main page instance kept in
        // `BaseWebview.instance`.
        Activity login = Host.launch(Host.nextStarted(BaseWebview.instance));
        login.findViewById(R.id.tv_wx_login).performClick();
        assertEquals("com.tencent.mm", Host.nextStarted(login).getComponent().getPackageName());
        Activity wx = Host.launch(answer(WXEntryActivity.class, auth(BaseResp.ErrCode.ERR_OK)));
        // Waits out the two-second delay before the activity that the answer opened can be read.
        Host.settle(Duration.ofSeconds(2));
        assertTrue(wx.isFinishing());
        return Host.nextStarted(wx);
    }

    @Test
    public void cancelledOrDeniedAnswersCloseAndUnknownTypesLeaveItOpen() {
        helper.saveType("login");
        // Cancelled and denied answers both finish the activity at once, even with type `login`
        // saved.
        for (int code : new int[]{BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED}) {
            assertTrue(Host.launch(answer(WXEntryActivity.class, auth(code))).isFinishing());
        }
        // A mini-program answer is a command type the entry activity does not act on, so it stays
        // open.
        WXLaunchMiniProgram.Resp otherCommand = new WXLaunchMiniProgram.Resp();
        Activity unknownCommand = Host.launch(answer(WXEntryActivity.class, otherCommand));
        // `bind` is not a type that leads anywhere. Even after three seconds, longer than the
        // login delay, nothing is started and the activity stays open.
        helper.saveType("bind");
        Activity unknownType = Host.launch(answer(WXEntryActivity.class, auth(BaseResp.ErrCode.ERR_OK)));
        Host.settle(Duration.ofSeconds(3));
        assertFalse(unknownCommand.isFinishing());
        assertFalse(unknownType.isFinishing());
        assertNull(Host.nextStarted(unknownType));
    }

    @Test
    public void shareSuccessTellsThePage() {
        Host.launch(new Intent(RuntimeEnvironment.getApplication(), BaseWebview.class).putExtra("type", "app"));
        // A fresh `Resp` has `errCode` 0, which is `ERR_OK`. The page told is the main activity
        // launched just above.
        Activity wx = Host.launch(answer(WXEntryActivity.class, new SendMessageToWX.Resp()));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals("getShareStatus(true)",
                shadowOf(BaseWebview.mAgentWeb.getWebCreator().getWebView()).getLastEvaluatedJavascript());
        assertTrue(wx.isFinishing());
    }

    @Test
    public void paidAnswerOpensThePayResultAndAsksTheOrderStatus() {
        BaseWebview main = payingUser();
        Activity pay = Host.launch(answer(WXPayEntryActivity.class, pay(BaseResp.ErrCode.ERR_OK)));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        JsonObject order = server.store().find("orders", "orderSn", ORDER);
        // Waits, under the path label `order/order/status`, until the stored order carries
        // `statusCheckTime`, the sign that the app asked for the order's status.
        Host.waitUntil("order/order/status", () -> order.has("statusCheckTime"));

        Intent result = Host.nextStarted(main);
        assertEquals(PayMessageActivity.class.getName(), result.getComponent().getClassName());
        Host.launch(result);
        assertEquals(Constants.H5_URL2 + "pages/my/order/pay-result?orderNo=" + ORDER,
                shadowOf(PayMessageActivity.mAgentWeb.getWebCreator().getWebView()).getLastLoadedUrl());
    }

    @Test
    public void cancelledPayStillSendsGetIdButAsksNothingAndAFailedPaySendsNothing() {
        BaseWebview main = payingUser();
        // A cancelled payment still opens the pay-result page from the main activity.
        Host.launch(answer(WXPayEntryActivity.class, pay(BaseResp.ErrCode.ERR_USER_CANCEL)));
        Host.settle(Duration.ofSeconds(1));
        assertEquals(PayMessageActivity.class.getName(), Host.nextStarted(main).getComponent().getClassName());

        // A communication error shows a toast and finishes, but starts nothing. No status check
        // happens for either answer, so the order never gains `statusCheckTime`.
        Activity failed = Host.launch(answer(WXPayEntryActivity.class, pay(BaseResp.ErrCode.ERR_COMM)));
        Host.settle(Duration.ofSeconds(1));
        assertEquals("支付错误", ShadowToast.getTextOfLatestToast());
        assertTrue(failed.isFinishing());
        assertNull(Host.nextStarted(main));
        assertFalse(server.store().find("orders", "orderSn", ORDER).has("statusCheckTime"));
    }

    /** The home page of a signed-in user who has just sent this order to WeChat Pay. */
    private BaseWebview payingUser() {
        // A saved token makes the app treat the user as signed in; the order number is what the
        // pay answers read back.
        helper.saveString("TOKEN", "TOKEN", "test-token-1");
        helper.saveorderId(ORDER);
        return Host.launch(new Intent(RuntimeEnvironment.getApplication(), BaseWebview.class).putExtra("type", "app"));
    }

    private static SendAuth.Resp auth(int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        // The fixed code reappears in every expected login and register `parameter` above.
        resp.code = "wx-code-7";
        return resp;
    }

    private static PayResp pay(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        return resp;
    }

    /** WeChat's answer as WeChat delivers it: resp.toBundle plus the message header and checksum the SDK checks. */
    private static Intent answer(Class<? extends Activity> entry, BaseResp resp) {
        Bundle bundle = new Bundle();
        // `toBundle` writes the answer's fields under the keys the SDK reads back from the intent.
        resp.toBundle(bundle);
        // The same content string and SDK version go in both as extras and as inputs to the
        // checksum, so they must change together.
        String content = "weixin://sendresp?appid=" + Constants.APP_ID;
        return new Intent(RuntimeEnvironment.getApplication(), entry).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"));
    }
}
