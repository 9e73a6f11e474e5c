/*
 * Fills the five view fields of WordApdaper.ViewHolderHeader from the header layout when
 * ButterKnife.bind runs the constructor, and sets them back to null in unbind. A missing id or a
 * view of another class fails the bind with an IllegalStateException naming the field. unbind
 * works once; a second call throws because target is cleared first.
 */
package com.dramevo.literacyxxb.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.flexbox.FlexboxLayout;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.image.RoundedImageView;

public class WordApdaper$ViewHolderHeader_ViewBinding implements Unbinder {
  private WordApdaper.ViewHolderHeader target;

  public WordApdaper$ViewHolderHeader_ViewBinding(WordApdaper.ViewHolderHeader target,
      View source) {
    this.target = target;

    // iv_message_img must be a RoundedImageView and both flex fields FlexboxLayouts, since
    // WordApdaper adds word views into those two.
    target.iv_message_img = Utils.findRequiredViewAsType(source, R.id.iv_message_img, "field 'iv_message_img'", RoundedImageView.class);
    target.fex_titler = Utils.findRequiredViewAsType(source, R.id.fex_titler, "field 'fex_titler'", FlexboxLayout.class);
    target.flex_author = Utils.findRequiredViewAsType(source, R.id.flex_author, "field 'flex_author'", FlexboxLayout.class);
    target.tv_zhuanji = Utils.findRequiredViewAsType(source, R.id.tv_zhuanji, "field 'tv_zhuanji'", TextView.class);
    target.iv_miyu = Utils.findRequiredViewAsType(source, R.id.iv_miyu, "field 'iv_miyu'", ImageView.class);
  }

  @Override
  public void unbind() {
    WordApdaper.ViewHolderHeader target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_message_img = null;
    target.fex_titler = null;
    target.flex_author = null;
    target.tv_zhuanji = null;
    target.iv_miyu = null;
  }
}
