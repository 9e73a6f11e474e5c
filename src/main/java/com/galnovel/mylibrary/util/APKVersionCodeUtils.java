/*
 * Both lookups ask the package manager for this app's own package info with no extra flags. A
 * missing-package failure becomes a fallback value instead of an exception: 0 for the code and an
 * empty string for the name.
 */
package com.galnovel.mylibrary.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 当前应用的版本号和版本名
 */
public class APKVersionCodeUtils {

    /**
     * 版本号（versionCode），取不到时为 0
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 版本名（versionName），取不到时为空串
     */
    public static String getVerName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName can be null when the manifest declares none, so callers always receive a
            // non-null string.
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
