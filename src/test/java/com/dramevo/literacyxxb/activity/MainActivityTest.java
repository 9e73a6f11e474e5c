package com.dramevo.literacyxxb.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dramevo.literacyxxb.Host;
import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.webview.BaseWebview;
import com.galnovel.mylibrary.common.Constants;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = Host.server();
        // 服务器下发一个新的 H5 地址，才能看出它确实来自 open/dict
        JsonObject dict = server.store().find("dicts", "typeCode", "mini_param");
        dict.addProperty("dictValue", "{\"h5Url\":\"http://localhost:8360/h5/v2/\",\"androidUpdateVersion\":11,"
                + "\"androidUpdateUrl\":\"http://localhost:8360/h5/app.apk\",\"androidUpdateContent\":\"新版本\"}");
    }

    @Test
    public void splashShowsVersionTakesH5BaseAndAgreeOpensBaseWebview() {
        Activity splash = Host.launch(Host.launcherIntent());
        assertEquals(MainActivity.class, splash.getClass());
        assertEquals("V1.0.10", ((TextView) splash.findViewById(R.id.tv_version)).getText().toString());

        Host.waitUntil("open/dict", () -> Constants.H5_URL2.endsWith("/h5/v2/"));
        assertEquals("http://localhost:8360/h5/v2/?systemsType=ANDROID", Constants.H5_URL);
        assertEquals(11, new PreferencesHelper(splash).getSaveVersion());

        Dialog consent = Host.dialogs().get(0);
        consent.findViewById(R.id.tv_agree).performClick();

        Intent next = Host.nextStarted(splash);
        assertEquals(BaseWebview.class.getName(), next.getComponent().getClassName());
        assertEquals("app", next.getStringExtra("type"));
        assertTrue(splash.isFinishing());
        BaseWebview main = Host.launch(next);
        WebView webView = BaseWebview.mAgentWeb.getWebCreator().getWebView();
        assertEquals(Constants.H5_URL, shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("javaInterface") != null);
    }
}
