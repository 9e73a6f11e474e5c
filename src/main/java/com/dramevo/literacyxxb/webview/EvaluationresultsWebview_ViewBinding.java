/*
 * Butter Knife binding for EvaluationresultsWebview: the constructor finds the required lin_web
 * LinearLayout under the source view and stores it in linWeb, and unbind sets that field back to
 * null.
 */
package com.dramevo.literacyxxb.webview;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dramevo.literacyxxb.R;

public class EvaluationresultsWebview_ViewBinding implements Unbinder {
  private EvaluationresultsWebview target;

  public EvaluationresultsWebview_ViewBinding(EvaluationresultsWebview target) {
    // Searches from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public EvaluationresultsWebview_ViewBinding(EvaluationresultsWebview target, View source) {
    this.target = target;

    target.linWeb = Utils.findRequiredViewAsType(source, R.id.lin_web, "field 'linWeb'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    EvaluationresultsWebview target = this.target;
    // Unbinding twice throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.linWeb = null;
  }
}
