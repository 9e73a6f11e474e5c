// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), which is not served:
// a vertical LinearLayout holding one refreshable view. Views declared inside it in XML go into
// that view. Pulling up past the end of the content and releasing calls the refresh listener, and
// so does setRefreshing().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** How far past the end the content must be pulled, in dp, before a release refreshes. */
    private static final int PULL_DISTANCE_DP = 60;

    public enum Mode {
        /** No refresh, by gesture or by setRefreshing(). */
        DISABLED,
        /** Refresh by pulling up at the end of the content (the app loads its next block there). */
        PULL_FROM_END
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    /**
     * The library's default mode is pulling from the start, while this stub starts out pulling
     * from the end.
     */
    private Mode mode = Mode.PULL_FROM_END;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private float pullStartY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshableView = createRefreshableView(context, attrs);
        super.addView(refreshableView, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    /** Children added to this layout, from XML or code, go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
        }
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
        if (mode == Mode.DISABLED) {
            refreshing = false;
        }
    }

    /** Starts a refresh as a release would: the listener is called unless one is running. */
    public final void setRefreshing() {
        if (mode == Mode.DISABLED || refreshing) {
            return;
        }
        refreshing = true;
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    /** Ends the running refresh, so that the next pull refreshes again. */
    public final void onRefreshComplete() {
        refreshing = false;
    }

    /** The content cannot scroll further down: it is at its end. */
    protected boolean isReadyForPullEnd() {
        return !refreshableView.canScrollVertically(1);
    }

    /** Watches the drag without taking it from the refreshable view. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pullStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the distance dragged while already at the end counts as pulling.
                if (!isReadyForPullEnd() || ev.getY() > pullStartY) {
                    pullStartY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                float pulled = pullStartY - ev.getY();
                if (isReadyForPullEnd()
                        && pulled >= PULL_DISTANCE_DP * getResources().getDisplayMetrics().density) {
                    setRefreshing();
                }
                break;
            default:
                break;
        }
        // Unlike the library, which takes the drag, slides the content and shows a loading view,
        // this stub never consumes the events and draws nothing.
        return super.dispatchTouchEvent(ev);
    }
}
