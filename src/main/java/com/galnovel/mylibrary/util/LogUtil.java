/*
 * Thin wrappers over android.util.Log that check the public isDebug flag on every call, so a
 * change takes effect from the next message. Calls without a tag log under LogUtil.
 */
package com.galnovel.mylibrary.util;

import android.util.Log;

/**
 * 日志工具，只在 isDebug 为 true 时输出。TSLog reads isDebug once when it loads.
 */
public class LogUtil {

    public static boolean isDebug = true;

    private static final String TAG = "LogUtil";

    public static void i(String tag, String msg) {
        if (isDebug) {
            // String.valueOf turns a null message into the text null.
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }
}
