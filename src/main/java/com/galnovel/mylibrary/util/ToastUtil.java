/*
 * Both public methods differ only in duration and funnel into show. show uses the application
 * context and posts to a main-looper Handler when called off the main thread.
 */
package com.galnovel.mylibrary.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 吐司工具。可以在任何线程调用（JS 桥的回调不在主线程），统一切到主线程显示。
 */
public class ToastUtil {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void showToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToastL(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    private static void show(Context context, final String msg, final int duration) {
        // A null context is dropped silently, with no toast and no error.
        if (context == null) {
            return;
        }
        // The application context outlives an activity, so a posted toast does not keep the passed
        // activity reachable; the passed context is the fallback when none is returned.
        final Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, msg, duration).show();
        } else {
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, msg, duration).show();
                }
            });
        }
    }
}
