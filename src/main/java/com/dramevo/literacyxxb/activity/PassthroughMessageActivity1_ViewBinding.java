/*
 * Connects PassthroughMessageActivity1's twelve view fields to views found under a root view, and
 * clears them in unbind. Construction must come before the activity uses any of these fields.
 * unbind is allowed only once and leaves all of them null.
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

public class PassthroughMessageActivity1_ViewBinding implements Unbinder {
  private PassthroughMessageActivity1 target;

  /**
   * The decor view of the activity's window is the search root, so views are found only after the
   * content view is in place.
   */
  public PassthroughMessageActivity1_ViewBinding(PassthroughMessageActivity1 target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every id is required: a missing view, or one of another class, throws with the quoted field
   * name in the message. Here ivLast and ivNext are ImageViews, while rlLast and rlNext are
   * RelativeLayouts.
   */
  public PassthroughMessageActivity1_ViewBinding(PassthroughMessageActivity1 target, View source) {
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
    // rlvWords uses the support-library RecyclerView class, so the layout must declare that same
    // class.
    target.rlvWords = Utils.findRequiredViewAsType(source, R.id.rlv_words, "field 'rlvWords'", RecyclerView.class);
    target.jump_tv = Utils.findRequiredViewAsType(source, R.id.jump_tv, "field 'jump_tv'", TextView.class);
  }

  @Override
  public void unbind() {
    PassthroughMessageActivity1 target = this.target;
    // Throws on a second call, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops its own reference before nulling the activity's fields.
    this.target = null;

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
