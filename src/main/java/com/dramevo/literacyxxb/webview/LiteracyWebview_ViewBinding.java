/*
 * Butter Knife binding for LiteracyWebview: finds the required R.id.web view as an
 * android.webkit.WebView and stores it in mWebview, and unbind nulls it.
 */
package com.dramevo.literacyxxb.webview;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dramevo.literacyxxb.R;

public class LiteracyWebview_ViewBinding implements Unbinder {
  private LiteracyWebview target;

  public LiteracyWebview_ViewBinding(LiteracyWebview target) {
    // Uses the window's decor view as the search root.
    this(target, target.getWindow().getDecorView());
  }

  public LiteracyWebview_ViewBinding(LiteracyWebview target, View source) {
    this.target = target;

    target.mWebview = Utils.findRequiredViewAsType(source, R.id.web, "field 'mWebview'", WebView.class);
  }

  @Override
  public void unbind() {
    LiteracyWebview target = this.target;
    // Throws on a repeat unbind once target is null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebview = null;
  }
}
