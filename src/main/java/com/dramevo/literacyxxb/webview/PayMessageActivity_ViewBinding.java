/*
 * Looks up R.id.lin_web in PayMessageActivity's decor view, or in a given source view, and stores
 * it in linWeb. unbind nulls the field and throws IllegalStateException on a second call.
 */
package com.dramevo.literacyxxb.webview;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dramevo.literacyxxb.R;

public class PayMessageActivity_ViewBinding implements Unbinder {
  private PayMessageActivity target;

  public PayMessageActivity_ViewBinding(PayMessageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PayMessageActivity_ViewBinding(PayMessageActivity target, View source) {
    this.target = target;

    target.linWeb = Utils.findRequiredViewAsType(source, R.id.lin_web, "field 'linWeb'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PayMessageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.linWeb = null;
  }
}
