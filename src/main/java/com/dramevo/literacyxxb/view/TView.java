/*
 * Extends TextView to report which character a tap landed on and to highlight keywords.
 * onTouchEvent records each touch position in layout coordinates. The click wrapper installed by
 * setOnClickListener finds the line and then the character under that position, and hands them to
 * an OnClickWordListener, or else falls back to the plain listener. getSpan and getHtmlString mark
 * regex matches of the keys as spans or HTML font tags. A static helper sizes the gap after each
 * line break with an image span.
 */
package com.dramevo.literacyxxb.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.bean.RealtimeStringBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TView extends TextView {

    /**
     * Last touch position relative to the text layout, written by onTouchEvent and read by the
     * click wrapper.
     */
    private float downX;
    private float downY;
    private Context context;

    public TView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TView(Context context) {
        super(context);
        this.context = context;
    }
    /**
     * Every event overwrites the position, so a click sees where the last event landed, normally
     * the finger-up. The position is kept in the text layout's coordinates, past padding and
     * scrolling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        downX = event.getX() - getTotalPaddingLeft() + getScrollX();
        downY = event.getY() - getTotalPaddingTop() + getScrollY();
        return super.onTouchEvent(event);
    }

    private OnClickWordListener onClickWordListener;

    /**
     * Always wraps the given listener, which may be null. A word tap takes precedence, and the
     * plain listener runs only when no word listener is set or no character lies under the touch.
     */
    @Override
    public void setOnClickListener(final OnClickListener clickListener) {
        super.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (onClickWordListener != null) {
                    Layout layout = getLayout();
                    Rect r = new Rect();
                    // Lines are scanned top to bottom. A line's bottom equals the next line's top,
                    // so a touch exactly on that boundary goes to the upper line.
                    for (int j = 0; j < layout.getLineCount(); j++) {
                        layout.getLineBounds(j, r);
                        if (pointInBounds(downX, downY, r)) {
                            CharSequence words = getWordsFor(layout, j, downX);
                            // Both lookups walk the same characters with the same test, so when
                            // words is non-empty, index is its offset in the whole text.
                            int index = getWordsForIndex(layout, j, downX);
                            if (!TextUtils.isEmpty(words)) {
                                onClickWordListener.onClick(view, words, index);
                                return;
                            }
                            // A touch inside a line's bounds but beside its characters ends the
                            // search and falls through to the plain listener.
                            break;
                        }
                    }
                }

                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });
    }

    public void setOnClickWordListener(OnClickWordListener onClickWordListener) {
        this.onClickWordListener = onClickWordListener;
        // Reinstalls the wrapper so the word listener is consulted; this also drops any plain
        // listener set earlier.
        setOnClickListener(null);
    }

    public interface OnClickWordListener {
        public void onClick(View view, CharSequence word, int index);
    }

    private boolean pointInBounds(float x, float y, Rect textBounds) {
        return x >= textBounds.left && x <= textBounds.right && y >= textBounds.top && y <= textBounds.bottom;
    }

    /**
     * 返回选定单词
     *
     * @param layout
     * @param line
     * @param x
     * @return
     */
    private CharSequence getWordsFor(Layout layout, int line, float x) {
        // Tests x against each char's layout start plus its own measured width. The left edge is
        // excluded and the right included, so a touch exactly on a char's start does not select
        // it. Returns null when no char covers x.
        int startIndex = layout.getLineStart(line);
        int endIndex = layout.getLineEnd(line);
        while (startIndex < endIndex) {
            CharSequence chars = getText().subSequence(startIndex, startIndex + 1);
            float startX = layout.getPrimaryHorizontal(startIndex);
            float endX = startX + getPaint().measureText(chars, 0, 1);
            if (x > startX && x <= endX) {
                return chars;
            }
            startIndex++;
        }
        return null;
    }

    /**
     * Same scan as getWordsFor, but returns the char's offset in the whole text. It returns 0 when
     * nothing matches; the caller ignores the index in that case because it checks the char first.
     */
    private int getWordsForIndex(Layout layout, int line, float x) {
        int startIndex = layout.getLineStart(line);
        int endIndex = layout.getLineEnd(line);
        while (startIndex < endIndex) {
            CharSequence chars = getText().subSequence(startIndex, startIndex + 1);
            float startX = layout.getPrimaryHorizontal(startIndex);
            float endX = startX + getPaint().measureText(chars, 0, 1);
            if (x > startX && x <= endX) {
                return startIndex;
            }
            startIndex++;
        }
        return 0;
    }

    public void setSpn(String text, List<String> keys) {
        setText(getSpan(text, keys));
    }

    public void setHtml(String text, List<String> keys) {
        setText(Html.fromHtml(getHtmlString(text, keys)));
    }

    public CharSequence getSpan(String text, List<String> keys) {

        int color = Color.parseColor("#000000");
        if (TextUtils.isEmpty(text) || keys == null || keys.size() == 0) {
            return text;
        }
        // Keys are joined into one regex alternation, so ["cat", "dog"] becomes cat|dog. Keys
        // therefore act as regex syntax, and where two keys match at the same start the earlier
        // one wins.
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            builder.append(key).append("|");
        }
        builder.deleteCharAt(builder.length() - 1);

        Pattern p = Pattern.compile(builder.toString());
        Matcher m = p.matcher(text);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            // Each match is coloured with black_2 and made bold. Matches never overlap because
            // find resumes after the previous one.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black_2)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }

    public String getHtmlString(String text, List<String> keys) {
        if (TextUtils.isEmpty(text) || keys == null || keys.size() == 0) {
            return text;
        }
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            builder.append(key).append("|");
        }
        builder.deleteCharAt(builder.length() - 1);


        Pattern p = Pattern.compile(builder.toString());
        Matcher m = p.matcher(text);
        StringBuilder stringBuilder = new StringBuilder(text);
        // offset counts the characters already inserted, so positions from the original text stay
        // valid. For a match at 3..6 the 22-char opening tag goes in at 3 and the 7-char closing
        // tag at 28, and later matches shift by 29 each.
        int offset = 0;
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            stringBuilder.insert(start + offset, "<font color=\"#FF0000\">");
            offset += "<font color=\"#FF0000\">".length();
            stringBuilder.insert(end + offset, "</font>");
            offset += "</font>".length();
        }
        return stringBuilder.toString();
    }

    public static void setParagraphSpacing(Context mContext, TextView tv, String textContent, int newTextViewSize, int textViewSize) {
        // Text without a newline is set as is, with no spacing spans.
        if (!textContent.contains("\n")) {
            tv.setText(textContent);
            return;
        }
        // Each \n becomes \r\n so that the \n at index + 1 can carry the image span. A \r\n that
        // is already present becomes \r\r\n.
        textContent = textContent.replace("\n", "\r\n");
        int startPosition = textContent.indexOf("\r\n");
        List<Integer> listIndex = new ArrayList<>();
        listIndex.add(startPosition);
        // The first \r\n is known to exist; adding 2 moves past each pair before the next search.
        while (startPosition != -1) {
            startPosition += 2;
            startPosition = textContent.indexOf("\r\n", startPosition);
            if (startPosition != -1) {
                listIndex.add(startPosition);
            }
        }
        Log.e("字", listIndex.size() + "");
        //获取一行textView的高度
        float lineHeight = tv.getLineHeight();
        SpannableString spaceSpan = new SpannableString(textContent);
        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.paragraph_space);
        float density = mContext.getResources().getDisplayMetrics().density;
        // Gap height in px. For example, lineHeight 48, textViewSize 14 and newTextViewSize 20 at
        // density 2 give (48 - 28) / 1.2 + 12, about 28.7, which is truncated to 28.
        double newHeight = (lineHeight - textViewSize * density)/1.2 + ((newTextViewSize - textViewSize) * density) ;
        //设置框图的大小
        drawable.setBounds(0, 0, 1, (int) (newHeight));
        // A single 1px-wide drawable is shared by a new ImageSpan per line break, so every gap has
        // the same height.
        for (Integer index : listIndex) {
            ImageSpan span = new ImageSpan(drawable);
            spaceSpan.setSpan(span, index + 1, index + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(spaceSpan);

    }

    public void setTextLine(String text, List<String> read, List<RealtimeStringBean> error, HashMap<Integer, Object> readEngines) {
    }

    private Typeface createTypeface(Context context, String typefaceName) {
        return Typeface.createFromAsset(context.getAssets(), typefaceName);
    }
}
