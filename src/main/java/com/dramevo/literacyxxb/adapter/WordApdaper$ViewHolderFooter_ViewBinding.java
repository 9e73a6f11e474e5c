/*
 * Connects each view field of WordApdaper.ViewHolderFooter to its view in a footer layout and
 * later releases them. ButterKnife.bind finds this class by the holder's class name plus
 * "_ViewBinding", runs the constructor to look up every id under source, and returns it as an
 * Unbinder. The holder's fields stay filled until unbind, which must follow the constructor and
 * may run only once.
 */
package com.dramevo.literacyxxb.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.view.ScratchView;

public class WordApdaper$ViewHolderFooter_ViewBinding implements Unbinder {
  private WordApdaper.ViewHolderFooter target;

  public WordApdaper$ViewHolderFooter_ViewBinding(WordApdaper.ViewHolderFooter target,
      View source) {
    this.target = target;

    // Each lookup throws an IllegalStateException naming the quoted field if the id is absent
    // under source, and the AsType form also checks the view's class, so a layout that drops or
    // retypes one of these views fails here at bind time.
    target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
    target.rl_guagua = Utils.findRequiredViewAsType(source, R.id.rl_guagua, "field 'rl_guagua'", RelativeLayout.class);
    target.tv_gua = Utils.findRequiredViewAsType(source, R.id.tv_gua, "field 'tv_gua'", TextView.class);
    target.scratch_main = Utils.findRequiredViewAsType(source, R.id.scratch_main, "field 'scratch_main'", ScratchView.class);
    target.rll_xiehou = Utils.findRequiredViewAsType(source, R.id.rll_xiehou, "field 'rll_xiehou'", LinearLayout.class);
    target.ll_shiyi = Utils.findRequiredViewAsType(source, R.id.ll_shiyi, "field 'll_shiyi'", LinearLayout.class);
    target.tv_explain = Utils.findRequiredViewAsType(source, R.id.tv_explain, "field 'tv_explain'", TextView.class);
    target.ll_liju = Utils.findRequiredViewAsType(source, R.id.ll_liju, "field 'll_liju'", LinearLayout.class);
    target.tv_example = Utils.findRequiredViewAsType(source, R.id.tv_example, "field 'tv_example'", TextView.class);
    target.ll_from = Utils.findRequiredViewAsType(source, R.id.ll_from, "field 'll_from'", LinearLayout.class);
    target.tv_from = Utils.findRequiredViewAsType(source, R.id.tv_from, "field 'tv_from'", TextView.class);
  }

  @Override
  public void unbind() {
    WordApdaper.ViewHolderFooter target = this.target;
    // target is cleared before the fields, so a second unbind finds null and throws instead of
    // passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.line = null;
    target.rl_guagua = null;
    target.tv_gua = null;
    target.scratch_main = null;
    target.rll_xiehou = null;
    target.ll_shiyi = null;
    target.tv_explain = null;
    target.ll_liju = null;
    target.tv_example = null;
    target.ll_from = null;
    target.tv_from = null;
  }
}
