// Stand-in for CanRefresh (com.canyinghao.canrefresh), which is not served: a layout with a header
// (child 0), the content (child 1) and a footer (child 2). At the top of the content a pull down
// and release refreshes; at its end a pull up and release loads more. autoRefresh() and
// autoLoadMore() do the same from code.
package com.canyinghao.canrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class CanRefreshLayout extends FrameLayout {

    /** Header and content move together; the other styles keep the content still. */
    public static final int CLASSIC = 0;

    private static final int DEFAULT_TRIGGER_DP = 60;
    private static final long COMPLETE_SHOW_MS = 300;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private View headerView;
    private View contentView;
    private View footerView;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private int maxFooterHeight;
    private int headStyle = CLASSIC;
    private int footStyle = CLASSIC;
    /** Positive: header pulled into view; negative: footer pulled into view. */
    private int offset;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean pulling;
    private float downY;

    public CanRefreshLayout(Context context) {
        this(context, null);
    }

    public CanRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The content is drawn first, so header and footer stay visible over it in any style.
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headerView = getChildCount() > 0 ? getChildAt(0) : null;
        contentView = getChildCount() > 1 ? getChildAt(1) : null;
        footerView = getChildCount() > 2 ? getChildAt(2) : null;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    /** The farthest the footer can be pulled out, in pixels. */
    public void setMaxFooterHeight(int height) {
        maxFooterHeight = height;
    }

    public void setStyle(int headStyle, int footStyle) {
        this.headStyle = headStyle;
        this.footStyle = footStyle;
        requestLayout();
    }

    /** Refreshes as a release of the header would. */
    public void autoRefresh() {
        if (refreshing || loadingMore || onRefreshListener == null) {
            return;
        }
        refreshing = true;
        setOffset(triggerHeight(headerView));
        notifyView(headerView, 2);
        onRefreshListener.onRefresh();
    }

    /** Loads more as a release of the footer would. */
    public void autoLoadMore() {
        if (refreshing || loadingMore || onLoadMoreListener == null) {
            return;
        }
        loadingMore = true;
        setOffset(-triggerHeight(footerView));
        notifyView(footerView, 2);
        onLoadMoreListener.onLoadMore();
    }

    public void refreshComplete() {
        if (refreshing) {
            refreshing = false;
            finish(headerView);
        }
    }

    public void loadMoreComplete() {
        if (loadingMore) {
            loadingMore = false;
            finish(footerView);
        }
    }

    private void finish(final View view) {
        notifyView(view, 3);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!refreshing && !loadingMore && !pulling) {
                    setOffset(0);
                    notifyView(view, 4);
                }
            }
        }, COMPLETE_SHOW_MS);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (contentView != null && !refreshing && !loadingMore) {
            trackPull(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Follows the finger past the top or the end of the content, and acts on release. */
    private void trackPull(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - downY;
                boolean canPullDown = dy > 0 && onRefreshListener != null
                        && !contentView.canScrollVertically(-1);
                boolean canPullUp = dy < 0 && onLoadMoreListener != null
                        && !contentView.canScrollVertically(1);
                if (!canPullDown && !canPullUp) {
                    // Measure the pull only from where the content stops scrolling.
                    downY = ev.getY();
                    if (pulling) {
                        pulling = false;
                        setOffset(0);
                    }
                    break;
                }
                View view = canPullDown ? headerView : footerView;
                if (!pulling) {
                    pulling = true;
                    notifyView(view, 0);
                }
                int max = canPullDown ? 2 * triggerHeight(headerView)
                        : (maxFooterHeight > 0 ? maxFooterHeight : 2 * triggerHeight(footerView));
                int pulled = Math.min((int) (Math.abs(dy) / 2), max);
                setOffset(canPullDown ? pulled : -pulled);
                if (view instanceof CanRefresh) {
                    ((CanRefresh) view).onPositionChange(pulled / (float) triggerHeight(view));
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    boolean released = ev.getActionMasked() == MotionEvent.ACTION_UP;
                    if (released && offset >= triggerHeight(headerView)) {
                        autoRefresh();
                    } else if (released && -offset >= triggerHeight(footerView)) {
                        autoLoadMore();
                    } else {
                        notifyView(offset > 0 ? headerView : footerView, 4);
                        setOffset(0);
                    }
                }
                break;
            default:
                break;
        }
    }

    private int triggerHeight(View view) {
        int height = view != null ? view.getMeasuredHeight() : 0;
        return height > 0 ? height
                : (int) (DEFAULT_TRIGGER_DP * getResources().getDisplayMetrics().density);
    }

    /** 0 prepare, 2 release, 3 complete, 4 reset. */
    private static void notifyView(View view, int event) {
        if (!(view instanceof CanRefresh)) {
            return;
        }
        CanRefresh canRefresh = (CanRefresh) view;
        switch (event) {
            case 0: canRefresh.onPrepare(); break;
            case 2: canRefresh.onRelease(); break;
            case 3: canRefresh.onComplete(); break;
            default: canRefresh.onReset(); break;
        }
    }

    private void setOffset(int offset) {
        if (this.offset != offset) {
            this.offset = offset;
            requestLayout();
        }
    }

    /** The header sits just above the content's top, the footer just below its bottom. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (contentView == null) {
            return;
        }
        int l = getPaddingLeft();
        int t = getPaddingTop();
        int b = bottom - top - getPaddingBottom();
        int contentShift = (offset > 0 && headStyle == CLASSIC) || (offset < 0 && footStyle == CLASSIC)
                ? offset : 0;
        contentView.layout(l, t + contentShift, l + contentView.getMeasuredWidth(),
                t + contentShift + contentView.getMeasuredHeight());
        if (headerView != null) {
            int h = headerView.getMeasuredHeight();
            int headerBottom = t + Math.max(offset, 0);
            headerView.layout(l, headerBottom - h, l + headerView.getMeasuredWidth(), headerBottom);
        }
        if (footerView != null) {
            int h = footerView.getMeasuredHeight();
            int footerTop = b + Math.min(offset, 0);
            footerView.layout(l, footerTop, l + footerView.getMeasuredWidth(), footerTop + h);
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (contentView == null || childCount < 2) {
            return i;
        }
        // Draw child 1 (content) first, then 0 (header), then the rest in order.
        if (i == 0) {
            return 1;
        }
        if (i == 1) {
            return 0;
        }
        return i;
    }
}
