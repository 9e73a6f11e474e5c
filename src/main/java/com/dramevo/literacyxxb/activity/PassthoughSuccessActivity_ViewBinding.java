/*
 * Connects PassthoughSuccessActivity's eight view fields to views under a root view and clears
 * them in unbind. The fields filled here are the buttons, labels and images that initView and
 * setListener use. unbind nulls them all, and a second call throws.
 */
package com.dramevo.literacyxxb.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dramevo.literacyxxb.R;

public class PassthoughSuccessActivity_ViewBinding implements Unbinder {
  private PassthoughSuccessActivity target;

  public PassthoughSuccessActivity_ViewBinding(PassthoughSuccessActivity target) {
    // Searches from the activity window's decor view, so the layout must be set first.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * ivNext, ivClose and ivShare are looked up as RelativeLayout and ivStar as ImageView. Each
   * lookup throws if the id is missing or the type differs.
   */
  public PassthoughSuccessActivity_ViewBinding(PassthoughSuccessActivity target, View source) {
    this.target = target;

    target.tvGuan = Utils.findRequiredViewAsType(source, R.id.tv_guan, "field 'tvGuan'", TextView.class);
    target.tvWords = Utils.findRequiredViewAsType(source, R.id.tv_words, "field 'tvWords'", TextView.class);
    target.ivNext = Utils.findRequiredViewAsType(source, R.id.iv_next, "field 'ivNext'", RelativeLayout.class);
    target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", RelativeLayout.class);
    target.ivShare = Utils.findRequiredViewAsType(source, R.id.iv_share, "field 'ivShare'", RelativeLayout.class);
    target.ivStar = Utils.findRequiredViewAsType(source, R.id.iv_star, "field 'ivStar'", ImageView.class);
    target.rllBear = Utils.findRequiredViewAsType(source, R.id.rll_bear, "field 'rllBear'", RelativeLayout.class);
    target.tvNext = Utils.findRequiredViewAsType(source, R.id.tv_next, "field 'tvNext'", TextView.class);
  }

  @Override
  public void unbind() {
    PassthoughSuccessActivity target = this.target;
    // A null target means unbind already ran, so this throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvGuan = null;
    target.tvWords = null;
    target.ivNext = null;
    target.ivClose = null;
    target.ivShare = null;
    target.ivStar = null;
    target.rllBear = null;
    target.tvNext = null;
  }
}
