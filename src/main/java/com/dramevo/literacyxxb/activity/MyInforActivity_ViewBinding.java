/*
 * Connects MyInforActivity's view fields to the views in its layout, and later clears them again.
 * A constructor looks up each id under a root view and assigns the result to the matching field of
 * the activity. unbind then drops the binding's own reference and sets every one of those fields
 * to null. Binding must come before the activity touches the fields, and unbind may run only once
 * per binding.
 */
package com.dramevo.literacyxxb.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dramevo.literacyxxb.R;

public class MyInforActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity only between construction and unbind; null afterwards marks the binding as
   * cleared.
   */
  private MyInforActivity target;

  /**
   * Uses the activity window's decor view as the search root, so the content view must already be
   * set or the required lookups fail.
   */
  public MyInforActivity_ViewBinding(MyInforActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws if no view with the id exists under source, or if the view is not of the
   * given class; the quoted text names the field in that error.
   */
  public MyInforActivity_ViewBinding(MyInforActivity target, View source) {
    this.target = target;

    target.ivMy = Utils.findRequiredViewAsType(source, R.id.iv_my, "field 'ivMy'", ImageView.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
    target.rllName = Utils.findRequiredViewAsType(source, R.id.rll_name, "field 'rllName'", RelativeLayout.class);
    // etBirthday is looked up as a TextView and llBirthday as a RelativeLayout, so changing those
    // views in the layout also means changing the activity's field types.
    target.etBirthday = Utils.findRequiredViewAsType(source, R.id.et_birthday, "field 'etBirthday'", TextView.class);
    target.llBirthday = Utils.findRequiredViewAsType(source, R.id.ll_birthday, "field 'llBirthday'", RelativeLayout.class);
    target.ivBoy = Utils.findRequiredViewAsType(source, R.id.iv_boy, "field 'ivBoy'", ImageView.class);
    target.rllBoy = Utils.findRequiredViewAsType(source, R.id.rll_boy, "field 'rllBoy'", RelativeLayout.class);
    target.ivGril = Utils.findRequiredViewAsType(source, R.id.iv_gril, "field 'ivGril'", ImageView.class);
    target.rllGril = Utils.findRequiredViewAsType(source, R.id.rll_gril, "field 'rllGril'", RelativeLayout.class);
    target.llSex = Utils.findRequiredViewAsType(source, R.id.ll_sex, "field 'llSex'", LinearLayout.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    target.rlAmend = Utils.findRequiredViewAsType(source, R.id.rl_amend, "field 'rlAmend'", RelativeLayout.class);
    target.rllPhone = Utils.findRequiredViewAsType(source, R.id.rll_phone, "field 'rllPhone'", RelativeLayout.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    target.rllChangePhone = Utils.findRequiredViewAsType(source, R.id.rll_change_phone, "field 'rllChangePhone'", RelativeLayout.class);
    target.etYzm = Utils.findRequiredViewAsType(source, R.id.et_yzm, "field 'etYzm'", EditText.class);
    target.rllYzm = Utils.findRequiredViewAsType(source, R.id.rll_yzm, "field 'rllYzm'", RelativeLayout.class);
    target.rllPhoneYzm = Utils.findRequiredViewAsType(source, R.id.rll_phone_yzm, "field 'rllPhoneYzm'", RelativeLayout.class);
    target.rlBoy = Utils.findRequiredViewAsType(source, R.id.rl_boy, "field 'rlBoy'", RelativeLayout.class);
    target.rlGril = Utils.findRequiredViewAsType(source, R.id.rl_gril, "field 'rlGril'", RelativeLayout.class);
    target.rlSave = Utils.findRequiredViewAsType(source, R.id.rl_save, "field 'rlSave'", RelativeLayout.class);
    target.tvBoy = Utils.findRequiredViewAsType(source, R.id.tv_boy, "field 'tvBoy'", TextView.class);
    target.tvGril = Utils.findRequiredViewAsType(source, R.id.tv_gril, "field 'tvGril'", TextView.class);
    target.tvGetsms = Utils.findRequiredViewAsType(source, R.id.tv_get_sms, "field 'tvGetsms'", TextView.class);
  }

  @Override
  public void unbind() {
    MyInforActivity target = this.target;
    // A second unbind arrives here with target already null and throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are nulled, so the binding no longer holds the
    // activity.
    this.target = null;

    // From here on, any activity code that reads these fields gets null, so unbind belongs at the
    // end of the activity's life.
    target.ivMy = null;
    target.etName = null;
    target.rllName = null;
    target.etBirthday = null;
    target.llBirthday = null;
    target.ivBoy = null;
    target.rllBoy = null;
    target.ivGril = null;
    target.rllGril = null;
    target.llSex = null;
    target.tvPhone = null;
    target.rlAmend = null;
    target.rllPhone = null;
    target.etPhone = null;
    target.rllChangePhone = null;
    target.etYzm = null;
    target.rllYzm = null;
    target.rllPhoneYzm = null;
    target.rlBoy = null;
    target.rlGril = null;
    target.rlSave = null;
    target.tvBoy = null;
    target.tvGril = null;
    target.tvGetsms = null;
  }
}
