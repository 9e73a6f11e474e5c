/*
 * Binds one ReadMessageHelper row holder: the flex layout that receives character cells and a
 * separator view. unbind releases both.
 */
package com.dramevo.literacyxxb.control;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.flexbox.FlexboxLayout;
import com.dramevo.literacyxxb.R;

public class ReadMessageHelper$ViewHolderWordParent_ViewBinding implements Unbinder {
  private ReadMessageHelper.ViewHolderWordParent target;

  public ReadMessageHelper$ViewHolderWordParent_ViewBinding(
      ReadMessageHelper.ViewHolderWordParent target, View source) {
    this.target = target;

    // The field is named layout but its id is flex_layout, so renaming either side must keep this
    // pairing.
    target.layout = Utils.findRequiredViewAsType(source, R.id.flex_layout, "field 'layout'", FlexboxLayout.class);
    target.speck_line = Utils.findRequiredView(source, R.id.speck_line, "field 'speck_line'");
  }

  @Override
  public void unbind() {
    ReadMessageHelper.ViewHolderWordParent target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.speck_line = null;
  }
}
