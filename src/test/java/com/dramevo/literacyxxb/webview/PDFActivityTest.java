/*
 * Opens PDFActivity the way a reading screen's settings do, then calls its page interface's
 * createPDF with page HTML against the stub server. The first test follows a successful PDF from
 * the server's store to the on-screen viewer, the cache, the Download folder and a WeChat file
 * share. The other two check a page with no text and a stopped server. Progress is judged from the
 * text of open dialogs, collected by texts(), where "相关资源文件" marks the dialog shown once the
 * screen opens.
 */
package com.dramevo.literacyxxb.webview;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dramevo.literacyxxb.Host;
import com.dramevo.literacyxxb.app.App;
import com.galnovel.mylibrary.common.Constants;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import es.voghdev.pdfviewpager.library.util.FileUtil;
import server.Store;
import server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PDFActivityTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = Host.server();
        app = RuntimeEnvironment.getApplication();
        // Static, so it is set in every test.
        Constants.H5_URL2 = "http://localhost:8360/h5/";
        ((App) app).initSdk();
        // 手机上本来就有下载目录
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
    }

    /** PDFActivity as ReadMessageActivity's settings open it for a book. */
    private PDFActivity open() {
        Intent intent = new Intent(app, PDFActivity.class);
        // The query carries the book id, user id and reading settings the page would pass.
        intent.putExtra("url", Constants.H5_URL2 + "pages/find/story/pdf?systemsType=ANDROID&id=501&type=book&words=&userId=1001"
                + "&lineHeight=1.33&fontFamily=0&fontSize=18&authCode=&matts=true&pinyin=true");
        intent.putExtra("name", "小猫钓鱼");
        PDFActivity pdf = Host.launch(intent);
        WebView webView = PDFActivity.mAgentWeb.getWebCreator().getWebView();
        // The URL is loaded exactly as given, with no prefix added.
        assertEquals(intent.getStringExtra("url"), shadowOf(webView).getLastLoadedUrl());
        // A dialog with this text is up as soon as the screen opens.
        assertTrue(texts().contains("相关资源文件"));
        return pdf;
    }

    /** What the page reaches as window.javaInterface: this screen's own interface, registered last. */
    private static PDFActivity.WebAppInterface javaInterface() {
        WebView webView = PDFActivity.mAgentWeb.getWebCreator().getWebView();
        return (PDFActivity.WebAppInterface) shadowOf(webView).getJavascriptInterface("javaInterface");
    }

    @Test
    public void createPdfMakesTheServerPdfShowsItDownloadsItAndSharesItToWechat() throws Exception {
        PDFActivity pdf = open();
        // The HTML has a title, a style, a heading, pinyin, an escaped ampersand and a line break,
        // each checked in the extracted text below.
        javaInterface().createPDF("<html><head><title>PDF</title><style>h1{}</style></head><body>"
                + "<h1>小猫钓鱼</h1><p>xiǎo māo diào yú</p><p>Mother cat &amp; kitten<br>go fishing.</p></body></html>");

        // The dialog text going away marks the viewer being in place.
        Host.waitUntil("the PDF viewer", () -> !texts().contains("相关资源文件"));
        // The viewer is the first child of root.
        assertSame(pdf.remotePDFViewPager, pdf.root.getChildAt(0));
        // The server's PDF is found by its MIME type, and its key gives both the bytes and the
        // public URL.
        JsonObject stored = server.store().find("files", "mimeType", "application/pdf");
        byte[] made = server.store().file(Store.str(stored, "key"));
        String url = Constants.QI_NIU + Store.str(stored, "key");
        // The cached copy is named after the URL's file name and must match the server's bytes.
        assertArrayEquals(made, Files.readAllBytes(new File(app.getCacheDir(), FileUtil.extractFileNameFromURL(url)).toPath()));

        File download = new File(Environment.getExternalStorageDirectory() + "/Download/小猫钓鱼.pdf");
        // Written in the background, so the test waits until its length equals the server's PDF.
        Host.waitUntil("the download", () -> download.length() == made.length);
        try (PDDocument doc = Loader.loadPDF(download)) {
            String text = new PDFTextStripper().getText(doc);
            // The heading and the paragraph become separate lines.
            assertTrue(text, text.contains("小猫钓鱼\nxiǎo māo diào yú"));
            // The entity is decoded and the line break is kept.
            assertTrue(text, text.contains("Mother cat & kitten\ngo fishing."));
            // Title and style text are not printed.
            assertTrue(text, !text.contains("PDF") && !text.contains("h1{}"));
        }

        // 手机上装着微信：分享图标把下载的文件发给微信好友
        Host.installWeChat();
        // The title bar is the first child of the content view's first child, and the share icon
        // is its last child.
        ViewGroup titleBar = (ViewGroup) ((ViewGroup) ((ViewGroup) pdf.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        titleBar.getChildAt(titleBar.getChildCount() - 1).performClick();

        Intent sent = Host.nextStarted(pdf);
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // The share request is read back from the Intent's extras.
        SendMessageToWX.Req req = new SendMessageToWX.Req(sent.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("小猫钓鱼", req.message.title);
        // The file path points to the downloaded PDF, not the cached one.
        assertEquals(download.getPath(), ((WXFileObject) req.message.mediaObject).filePath);
    }

    @Test
    public void aPageWithoutTextGetsTheServersMessageAndNoPdf() {
        PDFActivity pdf = open();
        // Only blank space and a script, so the server finds no text.
        javaInterface().createPDF("<html><body><div>  </div><script>render()</script></body></html>");

        Host.waitUntil("the toast", () -> ShadowToast.getLatestToast() != null);
        // The toast carries the server's own message.
        assertEquals("页面没有内容，无法生成 PDF", ShadowToast.getTextOfLatestToast());
        assertFalse(texts().contains("相关资源文件"));
        // Waits 300 ms so that a late viewer or upload would have time to show.
        Host.settle(Duration.ofMillis(300));
        // Neither a viewer nor a stored PDF appears.
        assertNull(pdf.remotePDFViewPager);
        assertNull(server.store().find("files", "mimeType", "application/pdf"));
    }

    @Test
    public void aPdfRequestWithoutNetworkClosesTheLoadingDialogAndSaysSo() {
        open();
        // 网络断了
        server.stop();
        try {
            // The request is made while the server is stopped.
            javaInterface().createPDF("<html><body><h1>小猫钓鱼</h1></body></html>");
            Host.waitUntil("the toast", () -> ShadowToast.getLatestToast() != null);
            // A failure toast appears, and the dialog is gone.
            assertEquals("PDF 生成失败", ShadowToast.getTextOfLatestToast());
            assertFalse(texts().contains("相关资源文件"));
        } finally {
            // Runs even when an assertion above fails.
            Host.server();
        }
    }

    private static List<String> texts() {
        List<String> texts = new ArrayList<>();
        // Collects text from every open dialog's decor view.
        for (android.app.Dialog d : Host.dialogs()) {
            Host.texts(d.getWindow().getDecorView(), texts);
        }
        return texts;
    }
}
