/*
 * Binds WordApdaper.ViewHolder for a list row: layout comes from the id flex_layout rather than an
 * id of its own name, and speck_line is taken as a plain View. unbind nulls both fields and throws
 * if called again.
 */
package com.dramevo.literacyxxb.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.flexbox.FlexboxLayout;
import com.dramevo.literacyxxb.R;

public class WordApdaper$ViewHolder_ViewBinding implements Unbinder {
  private WordApdaper.ViewHolder target;

  public WordApdaper$ViewHolder_ViewBinding(WordApdaper.ViewHolder target, View source) {
    this.target = target;

    target.layout = Utils.findRequiredViewAsType(source, R.id.flex_layout, "field 'layout'", FlexboxLayout.class);
    target.speck_line = Utils.findRequiredView(source, R.id.speck_line, "field 'speck_line'");
  }

  @Override
  public void unbind() {
    WordApdaper.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.speck_line = null;
  }
}
