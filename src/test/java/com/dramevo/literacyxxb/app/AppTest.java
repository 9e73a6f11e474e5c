/*
 * Robolectric tests of App's SDK start-up. initSdk sets the static clients, and initThreeSDK,
 * reached through PreferencesHelper.saveToken, creates App.aiengine and reports the push
 * registration id to the stub server. The tests also check that an empty token starts nothing and
 * that a second initThreeSDK returns early.
 */
package com.dramevo.literacyxxb.app;

import com.dramevo.literacyxxb.Host;
import com.dramevo.literacyxxb.PreferencesHelper;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;
import server.Store;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private StubServer server;
    private App app;

    @Before
    public void setUp() {
        server = Host.server();
        app = (App) RuntimeEnvironment.getApplication();
        // aiengine is static, so it is cleared here to keep one test's engine from satisfying
        // another test's assertions.
        App.aiengine = null;
    }

    @Test
    public void initSdkThenInitThreeSdkCreatesEngineAndReportsPushId() {
        app.initSdk();
        assertNotNull(App.iwxapi);
        assertNotNull(App.uploadManager);
        assertNotNull(App.typefaceText);

        // 登录保存 token 时 PreferencesHelper 会调用 initThreeSDK()
        new PreferencesHelper(app).saveToken("test-token-1");

        assertNotNull(App.aiengine);
        String id = JPushInterface.getRegistrationID(app);
        assertFalse(id.isEmpty());
        // The id reaches the server asynchronously, so the test polls the stub server's store.
        Host.waitUntil("the push id on the server", () -> !server.store().registrations().isEmpty());
        JsonObject user = server.store().userByToken("test-token-1");
        assertEquals(id, Store.str(user, "registrationId"));
        // 百度 OCR 的 token 交换结果存在偏好里
        Host.waitUntil("the OCR token", () -> !new PreferencesHelper(app).getBaitoken().isEmpty());
    }

    @Test
    public void emptyTokenStartsNoThirdPartySdk() {
        app.initSdk();
        new PreferencesHelper(app).saveToken("");
        // An empty token leaves isInitSDK false and creates no engine.
        assertFalse(app.isInitSDK);
        assertNull(App.aiengine);
    }

    @Test
    public void initThreeSdkRunsOnce() {
        app.initSdk();
        app.initThreeSDK();
        assertNotNull(App.aiengine);
        // Clearing the engine by hand shows whether a second call would build it again.
        App.aiengine = null;
        app.initThreeSDK();
        // 第二次调用直接返回，不会再创建引擎
        assertNull(App.aiengine);
    }
}
