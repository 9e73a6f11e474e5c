package com.dramevo.literacyxxb.view.scrollview;

/**
 * 滚动状态变化监听器。
 */
public interface OnScrollChangedListener {
    /**
     * 当滚动到底部发出通知。
     */
    void onScrollBottom();

    /**
     * 当滚动到顶部发出通知。
     */
    void onScrollTop();

    /**
     * @param t
     *            新的垂直滚动偏移量，以像素为单位。
     * @param oldt
     *            以像素为单位的上一个垂直滚动偏移量
     * 
     * @see android.view.View#onScrollChanged(int, int, int, int)
     */
    void onScrollChanged(int l, int t, int oldl, int oldt);

}
