/*
 * Butter Knife binding for BaseWebview: the constructor finds the required lin_web LinearLayout
 * and image_test ImageView under the source view and stores them in linWeb and image_test, and
 * unbind nulls both.
 */
package com.dramevo.literacyxxb.webview;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dramevo.literacyxxb.R;

public class BaseWebview_ViewBinding implements Unbinder {
  private BaseWebview target;

  public BaseWebview_ViewBinding(BaseWebview target) {
    // Searches from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public BaseWebview_ViewBinding(BaseWebview target, View source) {
    this.target = target;

    target.linWeb = Utils.findRequiredViewAsType(source, R.id.lin_web, "field 'linWeb'", LinearLayout.class);
    target.image_test = Utils.findRequiredViewAsType(source, R.id.image_test, "field 'image_test'", ImageView.class);
  }

  @Override
  public void unbind() {
    BaseWebview target = this.target;
    // A second unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.linWeb = null;
    target.image_test = null;
  }
}
