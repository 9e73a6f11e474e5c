/*
 * Nested dp-to-px helper: dp times density plus 0.5, truncated, so 10 dp at density 2.75 gives 28.
 */
package com.galnovel.mylibrary.util;

import android.content.Context;

/**
 * 弹窗相关工具
 */
public class PopwindowUtils {

    public static class Util {

        /**
         * dp 转 px
         */
        public static int dip2px(Context context, float dpValue) {
            float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5f);
        }
    }
}
