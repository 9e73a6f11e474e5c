/*
 * Static helpers for TextView size, typeface and colour, classifying a string by the Unicode block
 * of its first char, dp and px conversion, and Base64 encoding. changeTextFontColor relies on
 * isChinesePunctuation, and isEmpty makes several methods treat null and "" alike.
 */
package com.dramevo.literacyxxb.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Base64;
import android.widget.TextView;

import com.dramevo.literacyxxb.app.App;

public class TSTextUtils {

    public static boolean isEmpty(CharSequence str) {
        if (str == null || str.length() == 0)
            return true;
        else
            return false;
    }

    // 改变字体大小
    public static void changeTextFontSize(TextView textView, int size) {
        // Sizes outside 0 to 60 are ignored without notice; setTextSize with one argument takes sp
        // units.
        if (textView != null && size >= 0 && size <= 60) {
            textView.setTextSize(size);
        }
    }

    // 改变字体样式 2-》App中的字体  其他-》等宽字体
    public static void changeTextFontStyle(TextView textView, int typeface) {
        if (textView == null) {
            return;
        }
        // Any value other than 2, such as 0 or 1, selects monospace.
        if (typeface == 2) {
            // Depends on App's typefaceText already being set.
            textView.setTypeface(App.typefaceText);
        } else {
            textView.setTypeface(Typeface.MONOSPACE);
        }
    }

    // 改变字体颜色 1-》红色  2-》墨色
    public static void changeTextFontColor(TextView textView, int type) {
        if (textView == null) {
            return;
        }
        // Text starting with punctuation always gets the same colour as type 2, whatever type
        // says.
        if (isChinesePunctuation(textView.getText().toString())) {
            textView.setTextColor(Color.parseColor("#393934"));
            return;
        }
        // Any type other than 2 falls to the red colour.
        if (type == 2) {
            textView.setTextColor(Color.parseColor("#393934"));
        } else {
            textView.setTextColor(Color.parseColor("#f15757"));
        }
    }

    /**
     * 判断是否为中文
     *
     * @param string
     * @return
     */
    public static boolean isChineseByScript(String string) {
        if (isEmpty(string)) {
            return false;
        }
        char[] chars = string.toCharArray();
        // Only the first char decides, so "a字" returns false and "字a" returns true.
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(chars[0]);
        return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_C
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_D || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT;
    }

    /**
     * 判断是否为中文标点符号
     * @param string
     * @return
     */

    public static boolean isChinesePunctuation(String string) {
        if (isEmpty(string)) {
            return false;
        }
        char[] chars = string.toCharArray();
        // Again only the first char counts: an ASCII comma lies in Basic Latin and returns false,
        // while a fullwidth comma returns true.
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(chars[0]);
        return ub == Character.UnicodeBlock.GENERAL_PUNCTUATION || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS
                || ub == Character.UnicodeBlock.VERTICAL_FORMS;
    }

    /**
     * 判断是否换行符
     *
     * @param string
     * @return
     */
    public static boolean isLineBreak(String string) {
        // The literal is a backslash followed by n, two chars, not a newline char;
        // equalsIgnoreCase also accepts a backslash followed by N.
        if ("\\n".equalsIgnoreCase(string)) {
            return true;
        }
        return false;
    }

    // 根据手机的分辨率从 dp 的单位 转成为 px(像素)
    public static int Dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for positive values; at density 2.75,
        // 10dp gives 27.5 + 0.5, cast to 28.
        return (int) (dp * scale + 0.5f);
    }

    // 根据手机的分辨率从 px(像素) 的单位 转成为 dp
    public static int Px2Dp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding the other way; at density 3, 10px gives 3.33 + 0.5, cast to 3.
        return (int) (px / scale + 0.5f);
    }

    /**
     * 字符串转换为base64位字符串
     * @param body
     */
    public static String encodeToString(String body) {

        // Null or empty input yields an empty string instead of being encoded.
        if(isEmpty(body)){
            return "";
        }

        // getBytes uses the platform default charset, and Base64.DEFAULT wraps long output and
        // ends it with a line break.
        return Base64.encodeToString(body.getBytes(), Base64.DEFAULT);

    }
}
