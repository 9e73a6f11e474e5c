package com.dramevo.literacyxxb.view.scrollview;

/**
 * Simple implementation of {@link OnScrollChangedListener} for convenience of
 * subclass to override only needed methods.
 */
public class OnScrollChangedListenerSimple implements
        OnScrollChangedListener {

    /**
     * Empty by design so subclasses override only the callbacks they need.
     */
    @Override
    public void onScrollBottom() {
    }

    @Override
    public void onScrollTop() {
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
    }
}
