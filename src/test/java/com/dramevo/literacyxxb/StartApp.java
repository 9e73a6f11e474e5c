/*
 * Walks the app from the launcher intent through each activity it starts, up to twelve screens.
 * Each screen's intent is the start request the previous activity recorded, so the chain ends as
 * soon as none is found.
 */
package com.dramevo.literacyxxb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/**
 * 启动：README 的 start 命令。Robolectric 是 Android 宿主：先启动 stub server，再像 Android 一样
 * 从 launcher intent 启动 App 和启动页，跟着 App 要打开的每个 Activity 走下去，打印每个页面的类名和
 * 可见文字，并把每个页面的截图存到 target/screens/。没有断言，不在默认测试里运行。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        StubServer server = StubServer.start(StubServer.DEFAULT_PORT);
        System.out.println("stub server: " + server.baseUrl());
        Intent next = Host.launcherIntent();
        // The counter caps the walk at 12, so activities that keep starting each other cannot loop
        // forever.
        for (int screen = 1; next != null && screen <= 12; screen++) {
            Activity activity = Host.launch(next);
            Host.settle(Duration.ofSeconds(1));
            show(screen, activity);
            next = Host.nextStarted(activity);
            // A finishing activity with no next intent ends the walk; one still alive gets 4 more
            // simulated seconds in case it moves on by a delayed start.
            if (next == null && !activity.isFinishing()) {
                // 倒计时等延时跳转
                Host.settle(Duration.ofSeconds(4));
                next = Host.nextStarted(activity);
            }
        }
    }

    private static void show(int screen, Activity activity) throws IOException {
        List<String> texts = new ArrayList<>();
        View root = activity.getWindow().getDecorView();
        Host.texts(root, texts);
        List<Dialog> dialogs = Host.dialogs();
        for (Dialog dialog : dialogs) {
            // Dialog texts are appended after the activity's texts, in the order ShadowDialog
            // reports the dialogs.
            Host.texts(dialog.getWindow().getDecorView(), texts);
        }
        System.out.println("== screen " + screen + ": " + activity.getClass().getName()
                + (dialogs.isEmpty() ? "" : " (+" + dialogs.size() + " dialog)"));
        for (String text : texts) {
            System.out.println("   " + text);
        }
        File file = new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
        // mkdirs creates target/screens on the first run; its result is not checked.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            screenshot(root, dialogs).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file);
    }

    private static Bitmap screenshot(View root, List<Dialog> dialogs) {
        // Width and height are at least 1 because createBitmap rejects zero sizes, which a decor
        // view that was never laid out would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog dialog : dialogs) {
            View view = dialog.getWindow().getDecorView();
            // Each dialog first dims everything beneath it with 50 percent black, then is drawn
            // centered on the root by translating by half the size difference.
            canvas.drawColor(0x80000000);
            canvas.save();
            canvas.translate((root.getWidth() - view.getWidth()) / 2f, (root.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }
}
