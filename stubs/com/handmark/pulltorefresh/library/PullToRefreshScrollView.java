// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), which is not served:
// the pull-to-refresh layout around a ScrollView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        // The XML attributes (id among them) belong to the outer layout, not to this ScrollView.
        return new ScrollView(context);
    }
}
