/*
 * Binds twelve views from PassthroughMessageActivity's layout to fields of that activity, and
 * releases them again. A constructor looks up each view by resource id under a source view and
 * stores it in the matching activity field. unbind later sets every one of those fields back to
 * null. The binder keeps the activity in target until unbind, so a second unbind throws because
 * target is already null.
 */
package com.dramevo.literacyxxb.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dramevo.literacyxxb.R;

public class PassthroughMessageActivity_ViewBinding implements Unbinder {
  private PassthroughMessageActivity target;

  /**
   * The window's decor view is the search root here, so the activity's content view must already
   * be set before this runs, or the required lookups fail.
   */
  public PassthroughMessageActivity_ViewBinding(PassthroughMessageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws if the id is absent under source or the view is not of the given class, and
   * the quoted string names the field in that error. A failure stops the constructor: fields above
   * it are already assigned and the later ones stay untouched.
   */
  public PassthroughMessageActivity_ViewBinding(PassthroughMessageActivity target, View source) {
    this.target = target;

    target.rlPinyin = Utils.findRequiredViewAsType(source, R.id.rl_pinyin, "field 'rlPinyin'", RelativeLayout.class);
    target.tvPinyin = Utils.findRequiredViewAsType(source, R.id.tv_pinyin, "field 'tvPinyin'", TextView.class);
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'tvMessage'", TextView.class);
    target.gvAllWords = Utils.findRequiredViewAsType(source, R.id.gv_allWords, "field 'gvAllWords'", GridView.class);
    target.rlLookCourse = Utils.findRequiredViewAsType(source, R.id.rl_look_course, "field 'rlLookCourse'", RelativeLayout.class);
    target.rlSpeak = Utils.findRequiredViewAsType(source, R.id.rl_speak, "field 'rlSpeak'", RelativeLayout.class);
    target.rlLast = Utils.findRequiredViewAsType(source, R.id.rl_last, "field 'rlLast'", RelativeLayout.class);
    target.ivLast = Utils.findRequiredViewAsType(source, R.id.iv_last, "field 'ivLast'", ImageView.class);
    target.rlNext = Utils.findRequiredViewAsType(source, R.id.rl_next, "field 'rlNext'", RelativeLayout.class);
    target.ivNext = Utils.findRequiredViewAsType(source, R.id.iv_next, "field 'ivNext'", ImageView.class);
    target.rlvWords = Utils.findRequiredViewAsType(source, R.id.rlv_words, "field 'rlvWords'", RecyclerView.class);
    target.jump_tv = Utils.findRequiredViewAsType(source, R.id.jump_tv, "field 'jump_tv'", TextView.class);
  }

  @Override
  public void unbind() {
    PassthroughMessageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field assigned in the constructor is reset here, so a field added above needs a
    // matching line in this list.
    target.rlPinyin = null;
    target.tvPinyin = null;
    target.tvMessage = null;
    target.gvAllWords = null;
    target.rlLookCourse = null;
    target.rlSpeak = null;
    target.rlLast = null;
    target.ivLast = null;
    target.rlNext = null;
    target.ivNext = null;
    target.rlvWords = null;
    target.jump_tv = null;
  }
}
