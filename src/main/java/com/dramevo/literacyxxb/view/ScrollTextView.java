/*
 * Lets a text view scroll its own lines by touch while handing the gesture back to the parent once
 * the content reaches an edge. Every constructor installs the shared scrolling movement method.
 * onTouchEvent then compares each move with the previous raw Y before passing the event to the
 * default handling.
 */
package com.dramevo.literacyxxb.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class ScrollTextView extends AppCompatTextView {

    public ScrollTextView(Context context) {
        super(context);
        setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    /**
     * Raw screen Y of the previous down or move event.
     */
    float lastScrollY = 0;
    /**
     * 内容可滚动时，根据是否已滚动到边界决定父布局能否拦截触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //内容大于一页
        if (getLineCount()>getMaxLines()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                lastScrollY = event.getRawY();
                Log.d("lldd","down:"+lastScrollY);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                //最大值
                int scroll = getLineCount() * getLineHeight() - getLineHeight() * getMaxLines();
                // scroll is the largest scrollY: 20 lines, 5 max and 40px each give 600. A
                // positive diff means the finger moved up.
                float diff = lastScrollY - event.getRawY();
                if (diff > 0f) {
                    // Within 5px of that maximum (scrollY 596 to 604) the parent may intercept.
                    if (Math.abs(scroll - getScrollY()) < 5) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                } else if (diff < 0f) {
                    // When the finger moves down, the parent gets the gesture only at the very
                    // top.
                    if (getScrollY() == 0) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                lastScrollY = event.getRawY();
            }else {
                // Up, cancel or any other action lets the parent intercept again.
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.onTouchEvent(event);
    }
}
