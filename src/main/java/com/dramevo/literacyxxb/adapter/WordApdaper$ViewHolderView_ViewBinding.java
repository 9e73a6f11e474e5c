/*
 * Gives WordApdaper.ViewHolderView its two TextViews when ButterKnife.bind runs the constructor,
 * and clears them in unbind. If either id is missing under source, the bind throws an
 * IllegalStateException naming the field.
 */
package com.dramevo.literacyxxb.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dramevo.literacyxxb.R;

/**
 * Binds the pinyin view to tv_pin and the text view to tv_text.
 */
public class WordApdaper$ViewHolderView_ViewBinding implements Unbinder {
  private WordApdaper.ViewHolderView target;

  public WordApdaper$ViewHolderView_ViewBinding(WordApdaper.ViewHolderView target, View source) {
    this.target = target;

    target.tv_pin = Utils.findRequiredViewAsType(source, R.id.tv_pin, "field 'tv_pin'", TextView.class);
    target.tv_text = Utils.findRequiredViewAsType(source, R.id.tv_text, "field 'tv_text'", TextView.class);
  }

  @Override
  public void unbind() {
    WordApdaper.ViewHolderView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw rather than repeat.
    this.target = null;

    target.tv_pin = null;
    target.tv_text = null;
  }
}
