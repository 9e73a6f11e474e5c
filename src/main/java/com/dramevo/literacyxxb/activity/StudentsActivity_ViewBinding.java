/*
 * Assigns StudentsActivity's seven view fields from the layout by id, and clears them again on
 * unbind. ButterKnife.bind(this) in initView finds this class by name and builds it with the
 * activity's decor view as the search root.
 */
package com.dramevo.literacyxxb.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.canyinghao.canrefresh.classic.ClassicRefreshView;
import com.dramevo.literacyxxb.R;

public class StudentsActivity_ViewBinding implements Unbinder {

    private StudentsActivity target;

    /**
     * Uses the window's decor view as the root, so the views are found only after the activity's
     * content view has been set.
     */
    public StudentsActivity_ViewBinding(StudentsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each lookup throws IllegalStateException naming the field if the id is absent or the view is
     * of another type, so a layout mismatch fails at bind time.
     */
    public StudentsActivity_ViewBinding(StudentsActivity target, View source) {
        this.target = target;

        // The grid is bound from can_content_view, the id of the refresh layout's content view.
        target.rlvAttentionMy = Utils.findRequiredViewAsType(source, R.id.can_content_view, "field 'rlvAttentionMy'", RecyclerView.class);
        target.ll = Utils.findRequiredViewAsType(source, R.id.ll, "field 'll'", LinearLayout.class);
        // scrollView is looked up as a LinearLayout to match its field type.
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", LinearLayout.class);
        target.canRefreshHeader = Utils.findRequiredViewAsType(source, R.id.can_refresh_header, "field 'canRefreshHeader'", ClassicRefreshView.class);
        target.canRefreshFooter = Utils.findRequiredViewAsType(source, R.id.can_refresh_footer, "field 'canRefreshFooter'", ClassicRefreshView.class);
        target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", CanRefreshLayout.class);
        target.tvClassName = Utils.findRequiredViewAsType(source, R.id.tv_classname, "field 'tvClassName'", TextView.class);
    }

    /**
     * target is cleared first, so a second call throws; afterwards all seven view fields of the
     * activity are null.
     */
    @Override
    public void unbind() {
        StudentsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rlvAttentionMy = null;
        target.ll = null;
        target.scrollView = null;
        target.canRefreshHeader = null;
        target.canRefreshFooter = null;
        target.refresh = null;
        target.tvClassName = null;
    }
}
