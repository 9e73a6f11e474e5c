/*
 * Connects a ReadMessageHelper footer holder to its inflated layout. The constructor finds eleven
 * views under the source view by id and stores each one in the matching holder field. unbind sets
 * them all back to null. ButterKnife.bind in the holder constructor creates this binding, so the
 * fields are filled before any show method of ReadMessageHelper uses them.
 */
package com.dramevo.literacyxxb.control;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.view.ScratchView;

public class ReadMessageHelper$ViewHolderFooter_ViewBinding implements Unbinder {
  private ReadMessageHelper.ViewHolderFooter target;

  /**
   * Each lookup is required. If an id is missing under source, or the view has another type,
   * ButterKnife throws at bind time, and the quoted description names the field in the message.
   */
  public ReadMessageHelper$ViewHolderFooter_ViewBinding(ReadMessageHelper.ViewHolderFooter target,
      View source) {
    this.target = target;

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
    ReadMessageHelper.ViewHolderFooter target = this.target;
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
