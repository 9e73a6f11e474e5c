/*
 * Builds a SpannableStringBuilder copy of text and colours every regex match of target with one
 * fixed colour. target is compiled as a regular expression, so metacharacters such as a dot match
 * by pattern rather than literally.
 */
package com.dramevo.literacyxxb.until;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtilTools {
    public static SpannableStringBuilder highlight(String text, String target) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        CharacterStyle span = null;
        Pattern p = Pattern.compile(target);
        Matcher m = p.matcher(text);
        while (m.find()) {
            // A fresh span per match: passing the same span object to setSpan again would move it
            // rather than add a second range.
            span = new ForegroundColorSpan(Color.parseColor("#393934"));// 需要重复！
            spannable.setSpan(span, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
