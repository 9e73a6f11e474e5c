package com.dramevo.literacyxxb.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dramevo.literacyxxb.R;

/**
 * Binds the pinyin view to the field layout and the text view to speck_line, matching the declared
 * field names.
 */
public class WordApdaper$ViewHolderView_ViewBinding implements Unbinder {
  private WordApdaper.ViewHolderView target;

  public WordApdaper$ViewHolderView_ViewBinding(WordApdaper.ViewHolderView target, View source) {
    this.target = target;

    target.layout = Utils.findRequiredViewAsType(source, R.id.tv_pin, "field 'layout'", TextView.class);
    target.speck_line = Utils.findRequiredViewAsType(source, R.id.tv_text, "field 'speck_line'", TextView.class);
  }

  @Override
  public void unbind() {
    WordApdaper.ViewHolderView target = this.target;
    // Unbinding twice throws. The first call nulls both view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.speck_line = null;
  }
}
