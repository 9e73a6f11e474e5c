/*
 * Binds the views of ReadMessageActivity's layout to fields of that activity, including custom
 * lyric, circular progress and pull-to-refresh scroll views, and releases them on unbind. The
 * two-argument constructor does the work: it resolves each id under a source view in a fixed order
 * and writes the result straight into the activity's field. The one-argument constructor passes it
 * the window's decor view. unbind is the only path that clears the fields, and it works once per
 * binder because it throws when target is already null.
 */
package com.dramevo.literacyxxb.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.view.CircleProgressBar;
import com.dramevo.literacyxxb.view.lrc.impl.LrcView;

public class ReadMessageActivity_ViewBinding implements Unbinder {
  /**
   * This field is held only between construction and unbind, and null afterwards marks the binding
   * as released.
   */
  private ReadMessageActivity target;

  /**
   * The decor view is the search root here, so setContentView must have run first, or the first
   * lookup throws.
   */
  public ReadMessageActivity_ViewBinding(ReadMessageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Lookups run top to bottom, and each one throws IllegalStateException on a missing id, or
   * throws on a view of another class, with the quoted field name in the message. If one fails,
   * fields above it are already assigned and those below keep their previous values.
   */
  public ReadMessageActivity_ViewBinding(ReadMessageActivity target, View source) {
    this.target = target;

    target.rllOperate = Utils.findRequiredViewAsType(source, R.id.rll_operate, "field 'rllOperate'", RelativeLayout.class);
    target.rlBgBookType = Utils.findRequiredViewAsType(source, R.id.rl_bgbooktype, "field 'rlBgBookType'", RelativeLayout.class);
    target.rlLeaderboard = Utils.findRequiredViewAsType(source, R.id.rl_leaderboard, "field 'rlLeaderboard'", RelativeLayout.class);
    target.rllBottom = Utils.findRequiredViewAsType(source, R.id.rll_bottom, "field 'rllBottom'", RelativeLayout.class);
    target.rlReadOver = Utils.findRequiredViewAsType(source, R.id.rl_read_over, "field 'rlReadOver'", RelativeLayout.class);
    target.rlJiucuo = Utils.findRequiredViewAsType(source, R.id.rl_jiucuo, "field 'rlJiucuo'", RelativeLayout.class);
    // The id here is R.id.progress but the field is progressView, and the quoted string reports
    // the field name, not the id.
    target.progressView = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressView'", CircleProgressBar.class);
    target.tvBai = Utils.findRequiredViewAsType(source, R.id.tv_bai, "field 'tvBai'", TextView.class);
    target.rlBgbottom = Utils.findRequiredViewAsType(source, R.id.rl_bg_bottom, "field 'rlBgbottom'", RelativeLayout.class);
    target.mLrcView = Utils.findRequiredViewAsType(source, R.id.lrcView, "field 'mLrcView'", LrcView.class);
    target.rlStart = Utils.findRequiredViewAsType(source, R.id.rl_start, "field 'rlStart'", RelativeLayout.class);
    target.rlStartRecite = Utils.findRequiredViewAsType(source, R.id.rl_start_recite, "field 'rlStartRecite'", RelativeLayout.class);
    target.rlvHuiben = Utils.findRequiredViewAsType(source, R.id.rlv_huiben, "field 'rlvHuiben'", RecyclerView.class);
    target.rllTixin = Utils.findRequiredViewAsType(source, R.id.rll_tixin, "field 'rllTixin'", RelativeLayout.class);
    target.bg = Utils.findRequiredViewAsType(source, R.id.bg, "field 'bg'", RelativeLayout.class);
    target.ivSpeaker = Utils.findRequiredViewAsType(source, R.id.iv_speaker, "field 'ivSpeaker'", ImageView.class);
    // The field prefix does not decide the class. rlAudio is looked up as a LinearLayout, and
    // llCedu and llLastcedu as RelativeLayout, so the layout's views must be of these classes or
    // subclasses.
    target.rlAudio = Utils.findRequiredViewAsType(source, R.id.rl_audio, "field 'rlAudio'", LinearLayout.class);
    target.llCedu = Utils.findRequiredViewAsType(source, R.id.ll_cedu, "field 'llCedu'", RelativeLayout.class);
    target.llLastcedu = Utils.findRequiredViewAsType(source, R.id.ll_last_cedu, "field 'llLastcedu'", RelativeLayout.class);
    target.rlAudiobt = Utils.findRequiredViewAsType(source, R.id.rl_audio_bt, "field 'rlAudiobt'", RelativeLayout.class);
    target.tvAudio = Utils.findRequiredViewAsType(source, R.id.tv_audio, "field 'tvAudio'", TextView.class);
    target.rlChonglu = Utils.findRequiredViewAsType(source, R.id.rl_chonglu, "field 'rlChonglu'", RelativeLayout.class);
    target.rlCommit = Utils.findRequiredViewAsType(source, R.id.rl_commit, "field 'rlCommit'", RelativeLayout.class);
    target.tvClse = Utils.findRequiredViewAsType(source, R.id.tv_close, "field 'tvClse'", TextView.class);
    // The id pb_gressbar resolves to the plain ProgressBar field, which is separate from the
    // circular progressView above.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pb_gressbar, "field 'progressBar'", ProgressBar.class);
    target.ivAudio = Utils.findRequiredViewAsType(source, R.id.iv_audio, "field 'ivAudio'", ImageView.class);
    // Framework widgets such as this Chronometer and the RatingBars below still get their class
    // checked at runtime by the lookup.
    target.timer = Utils.findRequiredViewAsType(source, R.id.timer, "field 'timer'", Chronometer.class);
    target.rlFenshu = Utils.findRequiredViewAsType(source, R.id.rl_fenshu, "field 'rlFenshu'", RelativeLayout.class);
    target.ivChonglu = Utils.findRequiredViewAsType(source, R.id.iv_chonglu, "field 'ivChonglu'", ImageView.class);
    // Two RatingBars are bound: ratingBar under id ratingBar, and lastRatingbar under id
    // last_ratingBar.
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar, "field 'ratingBar'", RatingBar.class);
    target.lastRatingbar = Utils.findRequiredViewAsType(source, R.id.last_ratingBar, "field 'lastRatingbar'", RatingBar.class);
    target.ivBgBottom = Utils.findRequiredViewAsType(source, R.id.iv_bg_bottom, "field 'ivBgBottom'", ImageView.class);
    target.rlUpvideo = Utils.findRequiredViewAsType(source, R.id.rl_up_video, "field 'rlUpvideo'", RelativeLayout.class);
    target.rlAlpha = Utils.findRequiredViewAsType(source, R.id.rl_alpha, "field 'rlAlpha'", RelativeLayout.class);
    target.clearTixin = Utils.findRequiredViewAsType(source, R.id.clear, "field 'clearTixin'", RelativeLayout.class);
    target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
    target.iv_sett = Utils.findRequiredViewAsType(source, R.id.iv_sett, "field 'iv_sett'", ImageView.class);
    target.iv_guide = Utils.findRequiredViewAsType(source, R.id.iv_guide, "field 'iv_guide'", ImageView.class);
    target.iv_guide_div = Utils.findRequiredViewAsType(source, R.id.iv_guide_div, "field 'iv_guide_div'", ImageView.class);
    target.rr_guide_div = Utils.findRequiredViewAsType(source, R.id.rr_guide_div, "field 'rr_guide_div'", RelativeLayout.class);
    // Unlike the other lookups, this one takes no class argument, so any View with this id is
    // accepted and only its presence is required.
    target.v_div_btm = Utils.findRequiredView(source, R.id.v_div_btm, "field 'v_div_btm'");
    target.iv_anim = Utils.findRequiredViewAsType(source, R.id.iv_anim, "field 'iv_anim'", ImageView.class);
    target.llWordsDiv = Utils.findRequiredViewAsType(source, R.id.llWordsDiv, "field 'llWordsDiv'", LinearLayout.class);
    // PullToRefreshScrollView comes from the pull-to-refresh library, and this lookup requires
    // that class or a subclass at the id.
    target.mPullRefreshScrollView = Utils.findRequiredViewAsType(source, R.id.pull_refresh_scrollview, "field 'mPullRefreshScrollView'", PullToRefreshScrollView.class);
    target.llHeaderDiv = Utils.findRequiredViewAsType(source, R.id.llHeaderDiv, "field 'llHeaderDiv'", LinearLayout.class);
    target.llFooterDiv = Utils.findRequiredViewAsType(source, R.id.llFooterDiv, "field 'llFooterDiv'", LinearLayout.class);
    target.tv_guide_title = Utils.findRequiredViewAsType(source, R.id.tv_guide_title, "field 'tv_guide_title'", TextView.class);
    target.iv_guide_dimg = Utils.findRequiredViewAsType(source, R.id.iv_guide_dimg, "field 'iv_guide_dimg'", ImageView.class);
    // This id must resolve to a TextView, while the guide image bound just above must be an
    // ImageView.
    target.iv_guide_dimg_next = Utils.findRequiredViewAsType(source, R.id.iv_guide_dimg_next, "field 'iv_guide_dimg_next'", TextView.class);
  }

  @Override
  public void unbind() {
    // The field is nulled before the clearing starts, so the binder stops referencing the
    // activity, and the local copy is what the following lines clear.
    ReadMessageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is reset here, so the activity holds no view references
    // after unbind; a field added above needs a matching line in this list.
    target.rllOperate = null;
    target.rlBgBookType = null;
    target.rlLeaderboard = null;
    target.rllBottom = null;
    target.rlReadOver = null;
    target.rlJiucuo = null;
    target.progressView = null;
    target.tvBai = null;
    target.rlBgbottom = null;
    target.mLrcView = null;
    target.rlStart = null;
    target.rlStartRecite = null;
    target.rlvHuiben = null;
    target.rllTixin = null;
    target.bg = null;
    target.ivSpeaker = null;
    target.rlAudio = null;
    target.llCedu = null;
    target.llLastcedu = null;
    target.rlAudiobt = null;
    target.tvAudio = null;
    target.rlChonglu = null;
    target.rlCommit = null;
    target.tvClse = null;
    target.progressBar = null;
    target.ivAudio = null;
    target.timer = null;
    target.rlFenshu = null;
    target.ivChonglu = null;
    target.ratingBar = null;
    target.lastRatingbar = null;
    target.ivBgBottom = null;
    target.rlUpvideo = null;
    target.rlAlpha = null;
    target.clearTixin = null;
    target.ivClose = null;
    target.iv_sett = null;
    target.iv_guide = null;
    target.iv_guide_div = null;
    target.rr_guide_div = null;
    target.v_div_btm = null;
    target.iv_anim = null;
    target.llWordsDiv = null;
    target.mPullRefreshScrollView = null;
    target.llHeaderDiv = null;
    target.llFooterDiv = null;
    target.tv_guide_title = null;
    target.iv_guide_dimg = null;
    target.iv_guide_dimg_next = null;
  }
}
