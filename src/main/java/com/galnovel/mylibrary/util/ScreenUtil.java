/*
 * Reads pixel width and height from the context's resource display metrics on each call; nothing
 * is cached, so results follow whatever those metrics hold at the time.
 */
package com.galnovel.mylibrary.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕宽高（像素）
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
