/*
 * Frame container whose other children are the page content. A message TextView is created the
 * first time a non-success status arrives and then stays as a child. Each status change sets the
 * visibility of every other child at that moment, so children added later are not changed until
 * the next call.
 */
package com.galnovel.mylibrary.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 页面内容的容器。setStatus(0) 显示内容；其它状态隐藏内容，显示一行提示文字。
 */
public class LoadingLayout extends FrameLayout {

    public static final int SUCCESS = 0;    // 显示内容
    public static final int EMPTY = 1;      // 暂无数据
    public static final int ERROR = 2;      // 加载失败
    public static final int NO_NETWORK = 3; // 无网络
    public static final int LOADING = 4;    // 加载中

    private TextView tvMessage;

    public LoadingLayout(Context context) {
        super(context);
    }

    public void setStatus(int status) {
        if (status == SUCCESS) {
            if (tvMessage != null) {
                tvMessage.setVisibility(GONE);
            }
            setContentVisibility(VISIBLE);
            return;
        }
        // Created lazily, so a page that only ever shows content gets no extra view.
        if (tvMessage == null) {
            tvMessage = new TextView(getContext());
            tvMessage.setGravity(Gravity.CENTER);
            tvMessage.setTextColor(Color.parseColor("#999999"));
            tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            addView(tvMessage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        switch (status) {
            case EMPTY:
                tvMessage.setText("暂无数据");
                break;
            case ERROR:
                tvMessage.setText("加载失败");
                break;
            case NO_NETWORK:
                tvMessage.setText("网络不可用，请检查网络设置");
                break;
            // LOADING and any unknown status show the loading text.
            default:
                tvMessage.setText("加载中…");
                break;
        }
        setContentVisibility(GONE);
        tvMessage.setVisibility(VISIBLE);
        // bringToFront moves the message to the end of the child list, so it draws above children
        // added after it.
        tvMessage.bringToFront();
    }

    private void setContentVisibility(int visibility) {
        // The message is skipped by reference; before it exists tvMessage is null, so every child
        // is changed.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != tvMessage) {
                child.setVisibility(visibility);
            }
        }
    }
}
