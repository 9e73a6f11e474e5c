package com.dramevo.literacyxxb.until;

import android.graphics.Rect;
import android.text.Layout;
import android.widget.TextView;

import com.dramevo.literacyxxb.bean.DuoBean;

import java.util.Map;

/**
 * Maps character offsets in a laid-out TextView to rectangles, and touch points back to
 * characters.
 */
public class TextViewUtils {
    /**
     * 获得textview中selectstart的字符所在的位置
     *
     * @param textView
     * @param selectStart
     * @return
     */
    public static Rect getTextViewSelectionRect(TextView textView, int selectStart) {
        // Requires the view to be laid out already, since getLayout() is only filled after layout.
        Layout layout = textView.getLayout();
        int line = layout.getLineForOffset(selectStart);
        Rect bound = new Rect();
        layout.getLineBounds(line, bound);

        int x_left = (int) layout.getPrimaryHorizontal(selectStart);
        int x_right = (int) layout.getSecondaryHorizontal(selectStart);
        // Zero width means no glyph advance, so the width is measured from the character itself
        // with the view's paint.
        if (x_left == x_right) { //如果是回车符, right == left
            String character = textView.getText().toString().substring(selectStart, selectStart + 1);
            float length = textView.getPaint().measureText(character);
            x_right = (int) (x_left + length);
        }
        int y_bottom = bound.bottom;
        int y_top = bound.top;

        // textView在父容器中，可能存在滚动的情况
        int scrollY = textView.getScrollY();

        // Takes off the view's scroll offset so the rectangle matches what is shown on screen.
        return new Rect(x_left, y_top - scrollY, x_right, y_bottom - scrollY);
    }

    /**
     * 根据屏幕坐标找到所点击字符
     *
     * @param textView
     * @param x
     * @param y
     * @return
     */
    public static String getTextViewSelectionByTouch(TextView textView, int x, int y) {
        // Tests every character in turn; the bounds are strict, so a touch exactly on an edge
        // matches nothing.
        for (int i = 0; i < textView.getText().length(); i++) {
            Rect itemRect = getTextViewSelectionRect(textView, i);
            if (x < itemRect.right && x > itemRect.left && y < itemRect.bottom && y > itemRect.top) {
                return textView.getText().toString().substring(i, i + 1);
            }
        }
        return "";
    }

    /**
     * Looks up the map with the tapped character's index as a string, such as "3".
     */
    public static DuoBean getTextViewSelectionIndex(Map<String, DuoBean> map, TextView textView, int x, int y) {
        for (int i = 0; i < textView.getText().length(); i++) {
            Rect itemRect = getTextViewSelectionRect(textView, i);
            if (x < itemRect.right && x > itemRect.left && y < itemRect.bottom && y > itemRect.top) {
                return map.get(i + "");
            }
        }
        return null;
    }
}
