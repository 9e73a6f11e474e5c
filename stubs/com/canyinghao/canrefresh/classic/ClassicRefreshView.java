// Stand-in for CanRefresh's ClassicRefreshView (com.canyinghao.canrefresh.classic), which is not
// served: the header or footer of CanRefreshLayout, showing one line of text for each stage.
package com.canyinghao.canrefresh.classic;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.canyinghao.canrefresh.CanRefresh;

public class ClassicRefreshView extends FrameLayout implements CanRefresh {

    private final TextView textView;
    private String pullStr = "";
    private String releaseStr = "";
    private String refreshingStr = "";
    private String completeStr = "";
    private boolean released;

    public ClassicRefreshView(Context context) {
        this(context, null);
    }

    public ClassicRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    public void setPullStr(String pullStr) {
        this.pullStr = pullStr;
        if (!released) {
            textView.setText(pullStr);
        }
    }

    public void setReleaseStr(String releaseStr) {
        this.releaseStr = releaseStr;
    }

    public void setRefreshingStr(String refreshingStr) {
        this.refreshingStr = refreshingStr;
    }

    public void setCompleteStr(String completeStr) {
        this.completeStr = completeStr;
    }

    @Override
    public void onPrepare() {
        released = false;
        textView.setText(pullStr);
    }

    @Override
    public void onPositionChange(float percent) {
        if (!released) {
            textView.setText(percent >= 1f ? releaseStr : pullStr);
        }
    }

    @Override
    public void onRelease() {
        released = true;
        textView.setText(refreshingStr);
    }

    @Override
    public void onComplete() {
        textView.setText(completeStr);
    }

    @Override
    public void onReset() {
        released = false;
        textView.setText(pullStr);
    }
}
