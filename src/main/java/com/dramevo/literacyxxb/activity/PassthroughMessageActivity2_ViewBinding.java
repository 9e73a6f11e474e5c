/*
 * Connects PassthroughMessageActivity2's eleven view fields to views found under a root view, and
 * clears them in unbind. It shares most field names with PassthroughMessageActivity1_ViewBinding
 * but has no pinyin or message text fields, and it adds rl_fang and flex_words. unbind may run
 * only once.
 */
package com.dramevo.literacyxxb.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.flexbox.FlexboxLayout;
import com.dramevo.literacyxxb.R;

public class PassthroughMessageActivity2_ViewBinding implements Unbinder {
  private PassthroughMessageActivity2 target;

  public PassthroughMessageActivity2_ViewBinding(PassthroughMessageActivity2 target) {
    // Searches the window's decor view, which holds the activity's layout once it is set.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws if the id is absent or the view is not of the given class, naming the field
   * in the error.
   */
  public PassthroughMessageActivity2_ViewBinding(PassthroughMessageActivity2 target, View source) {
    this.target = target;

    target.gvAllWords = Utils.findRequiredViewAsType(source, R.id.gv_allWords, "field 'gvAllWords'", GridView.class);
    target.rlLookCourse = Utils.findRequiredViewAsType(source, R.id.rl_look_course, "field 'rlLookCourse'", RelativeLayout.class);
    target.rlSpeak = Utils.findRequiredViewAsType(source, R.id.rl_speak, "field 'rlSpeak'", RelativeLayout.class);
    target.rlLast = Utils.findRequiredViewAsType(source, R.id.rl_last, "field 'rlLast'", RelativeLayout.class);
    target.ivLast = Utils.findRequiredViewAsType(source, R.id.iv_last, "field 'ivLast'", ImageView.class);
    target.rlNext = Utils.findRequiredViewAsType(source, R.id.rl_next, "field 'rlNext'", RelativeLayout.class);
    target.ivNext = Utils.findRequiredViewAsType(source, R.id.iv_next, "field 'ivNext'", ImageView.class);
    target.rlvWords = Utils.findRequiredViewAsType(source, R.id.rlv_words, "field 'rlvWords'", RecyclerView.class);
    target.jump_tv = Utils.findRequiredViewAsType(source, R.id.jump_tv, "field 'jump_tv'", TextView.class);
    // rl_fang is bound as a LinearLayout and flex_words as a FlexboxLayout from the Google flexbox
    // library, so the layout must use exactly those classes.
    target.rl_fang = Utils.findRequiredViewAsType(source, R.id.rl_fang, "field 'rl_fang'", LinearLayout.class);
    target.flex_words = Utils.findRequiredViewAsType(source, R.id.flex_words, "field 'flex_words'", FlexboxLayout.class);
  }

  @Override
  public void unbind() {
    PassthroughMessageActivity2 target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are nulled, so the binding no longer holds the
    // activity.
    this.target = null;

    target.gvAllWords = null;
    target.rlLookCourse = null;
    target.rlSpeak = null;
    target.rlLast = null;
    target.ivLast = null;
    target.rlNext = null;
    target.ivNext = null;
    target.rlvWords = null;
    target.jump_tv = null;
    target.rl_fang = null;
    target.flex_words = null;
  }
}
