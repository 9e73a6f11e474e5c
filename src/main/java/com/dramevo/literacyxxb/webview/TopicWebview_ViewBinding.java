package com.dramevo.literacyxxb.webview;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dramevo.literacyxxb.R;

/**
 * Binds TopicWebview's linWeb field to the lin_web view, looked up in the activity's decor view
 * when no root is given; unbind clears the field and throws if it is called a second time.
 */
public class TopicWebview_ViewBinding implements Unbinder {
  private TopicWebview target;

  public TopicWebview_ViewBinding(TopicWebview target) {
    this(target, target.getWindow().getDecorView());
  }

  public TopicWebview_ViewBinding(TopicWebview target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if lin_web is missing or is not a LinearLayout.
    target.linWeb = Utils.findRequiredViewAsType(source, R.id.lin_web, "field 'linWeb'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    TopicWebview target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.linWeb = null;
  }
}
