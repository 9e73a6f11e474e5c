/*
 * Wraps android.util.Log so a message is written only when debug is on and the configured level
 * allows it. Each message is prefixed with the caller's class, method and line. The tag, level and
 * class-name form are static and shared, so a setter call changes every later log from any caller.
 */
package com.dramevo.literacyxxb.util;

import android.util.Log;

import com.galnovel.mylibrary.util.LogUtil;

public class TSLog {

    private static boolean IS_FULL_CLASSNAME = false;
    /**
     * Copied once when the class loads, so later changes to LogUtil.isDebug are not seen here.
     */
    private static boolean isDebug = LogUtil.isDebug;
    private static String TAG = "ALOG";
    /**
     * Minimum level to print; the Log constants rise from VERBOSE to ERROR, so setting Log.WARN
     * drops v, d and i.
     */
    private static int LOG_LEVEL = Log.VERBOSE;

    // Log.VERBOSE | Log.DEBUG | Log.INFO |	Log.WARN | Log.ERROR

    public static void setFullClassName(boolean full) {
        IS_FULL_CLASSNAME = full;
    }

    public static void setLogLevel(int level) {
        LOG_LEVEL = level;
    }

    public static void setAppTAG(String tag) {
        TAG = tag;
    }

    public static void v(String log) {
        if (isDebug && LOG_LEVEL <= Log.VERBOSE) {
            Log.v(TAG, getLogTitle() + log);
        }
    }

    public static void d(String log) {
        if (isDebug && LOG_LEVEL <= Log.DEBUG) {
            Log.d(TAG, getLogTitle() + log);
        }
    }

    public static void i(String log) {
        if (isDebug && LOG_LEVEL <= Log.INFO) {
            Log.i(TAG, getLogTitle() + log);
        }
    }

    /**
     * Same as i(String) but writes under the given tag instead of the shared TAG.
     */
    public static void i(String tag, String log) {
        if (isDebug && LOG_LEVEL <= Log.INFO) {
            Log.i(tag, getLogTitle() + log);
        }
    }

    public static void w(String log) {
        if (isDebug && LOG_LEVEL <= Log.WARN) {
            Log.w(TAG, getLogTitle() + log);
        }
    }

    public static void e(String log) {
        if (isDebug && LOG_LEVEL <= Log.ERROR) {
            Log.e(TAG, getLogTitle() + log);
        }
    }

    // 生成 "类名.方法名(行号): " 前缀，指向调用日志方法的位置
    private static String getLogTitle() {

        // Index 4 assumes getLogTitle is called directly from one of the public log methods;
        // calling it through another helper would shift the reported caller.
        StackTraceElement stackTraceElement = Thread.currentThread()
                .getStackTrace()[4];

        String className = stackTraceElement.getClassName();

        // In the short form, a class named com.example.Foo is printed as Foo.
        if (!IS_FULL_CLASSNAME) {
            int index = className.lastIndexOf('.');
            if (index != -1) {
                className = className.substring(index + 1);
            }
        }

        StringBuilder builder = new StringBuilder();
        builder.append(className);
        builder.append('.');
        builder.append(stackTraceElement.getMethodName());
        builder.append('(');
        builder.append(stackTraceElement.getLineNumber());
        builder.append("): ");

        return builder.toString();
    }

}
