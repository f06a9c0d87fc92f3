/*
 * Binds MovementActivity's view fields to views found by id and routes their clicks to its
 * onClick. The constructor looks up each id in the given root (the window's decor view when none
 * is passed) and assigns it to the target field. For clickable ids it also installs a
 * DebouncingOnClickListener that forwards to target.onClick. Clickable views are kept in this
 * object's own fields so unbind can detach their listeners. unbind may run only once per binding:
 * it clears the target reference first and throws on a second call.
 */
package com.zebra.android.movement;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zebra.android.R;
import com.zebra.android.view.NoScrollViewPager;

public class MovementActivity_ViewBinding implements Unbinder {
  private MovementActivity target;

  /**
   * Views that received a click listener, kept so unbind can remove it; the target's view fields
   * are cleared separately.
   */
  private View tvFirstView;

  private View tvSecondView;

  private View tvCommentView;

  private View ivCollectView;

  private View ivShareView;

  private View btActionView;

  private View tvCancelView;

  private View btLeftView;

  @UiThread
  public MovementActivity_ViewBinding(MovementActivity target) {
    // Uses the whole window's view tree as the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MovementActivity_ViewBinding(final MovementActivity target, View source) {
    // Each binding serves one target; unbind clears this reference.
    this.target = target;

    View view;
    // findRequiredView throws with this description if the id is absent, and castView checks the
    // view's type; the same view then backs both the field and the click handler.
    view = Utils.findRequiredView(source, R.id.tv_first, "field 'tv_first' and method 'onClick'");
    target.tv_first = Utils.castView(view, R.id.tv_first, "field 'tv_first'", TextView.class);
    tvFirstView = view;
    // DebouncingOnClickListener filters rapid repeat clicks before calling doClick. Every
    // clickable id here forwards to the single target.onClick, which must tell the views apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_second, "field 'tv_second' and method 'onClick'");
    target.tv_second = Utils.castView(view, R.id.tv_second, "field 'tv_second'", TextView.class);
    tvSecondView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_comment, "field 'tv_comment' and method 'onClick'");
    target.tv_comment = Utils.castView(view, R.id.tv_comment, "field 'tv_comment'", TextView.class);
    tvCommentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Display-only views are bound by type and get no listener.
    target.tv_fee = Utils.findRequiredViewAsType(source, R.id.tv_fee, "field 'tv_fee'", TextView.class);
    target.tv_origin_fee = Utils.findRequiredViewAsType(source, R.id.tv_origin_fee, "field 'tv_origin_fee'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_collect, "field 'iv_collect' and method 'onClick'");
    target.iv_collect = Utils.castView(view, R.id.iv_collect, "field 'iv_collect'", ImageView.class);
    ivCollectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_share, "field 'iv_share' and method 'onClick'");
    target.iv_share = Utils.castView(view, R.id.iv_share, "field 'iv_share'", ImageView.class);
    ivShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_action, "field 'bt_action' and method 'onClick'");
    // bt_action is stored as a plain View, with no cast.
    target.bt_action = view;
    btActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tv_action = Utils.findRequiredViewAsType(source, R.id.tv_action, "field 'tv_action'", TextView.class);
    target.tv_seckill_origin = Utils.findRequiredViewAsType(source, R.id.tv_seckill_origin, "field 'tv_seckill_origin'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tv_cancel' and method 'onClick'");
    target.tv_cancel = Utils.castView(view, R.id.tv_cancel, "field 'tv_cancel'", TextView.class);
    tvCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ll_title = Utils.findRequiredView(source, R.id.ll_title, "field 'll_title'");
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.iv_tab_line = Utils.findRequiredViewAsType(source, R.id.iv_tab_line, "field 'iv_tab_line'", ImageView.class);
    target.line_sign = Utils.findRequiredView(source, R.id.line_sign, "field 'line_sign'");
    target.mSignUpView = Utils.findRequiredView(source, R.id.foot_layout, "field 'mSignUpView'");
    target.ll_countdown = Utils.findRequiredView(source, R.id.ll_countdown, "field 'll_countdown'");
    target.tv_countdown_day = Utils.findRequiredViewAsType(source, R.id.tv_countdown_day, "field 'tv_countdown_day'", TextView.class);
    target.tv_countdown_hour = Utils.findRequiredViewAsType(source, R.id.tv_countdown_hour, "field 'tv_countdown_hour'", TextView.class);
    target.tv_countdown_min = Utils.findRequiredViewAsType(source, R.id.tv_countdown_min, "field 'tv_countdown_min'", TextView.class);
    target.tv_countdown_sec = Utils.findRequiredViewAsType(source, R.id.tv_countdown_sec, "field 'tv_countdown_sec'", TextView.class);
    target.tv_countdown_status = Utils.findRequiredViewAsType(source, R.id.tv_countdown_status, "field 'tv_countdown_status'", TextView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", NoScrollViewPager.class);
    // bt_left only gets a click listener; no target field holds it.
    view = Utils.findRequiredView(source, R.id.bt_left, "method 'onClick'");
    btLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MovementActivity target = this.target;
    // A null target means unbind already ran, so a second call throws instead of clearing fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every target field so the activity stops referencing these views.
    target.tv_first = null;
    target.tv_second = null;
    target.tv_comment = null;
    target.tv_fee = null;
    target.tv_origin_fee = null;
    target.iv_collect = null;
    target.iv_share = null;
    target.bt_action = null;
    target.tv_action = null;
    target.tv_seckill_origin = null;
    target.tv_cancel = null;
    target.ll_title = null;
    target.tv_title = null;
    target.iv_tab_line = null;
    target.line_sign = null;
    target.mSignUpView = null;
    target.ll_countdown = null;
    target.tv_countdown_day = null;
    target.tv_countdown_hour = null;
    target.tv_countdown_min = null;
    target.tv_countdown_sec = null;
    target.tv_countdown_status = null;
    target.mViewPager = null;

    // Listeners are removed too, so the views no longer hold the anonymous listeners, which
    // reference the target.
    tvFirstView.setOnClickListener(null);
    tvFirstView = null;
    tvSecondView.setOnClickListener(null);
    tvSecondView = null;
    tvCommentView.setOnClickListener(null);
    tvCommentView = null;
    ivCollectView.setOnClickListener(null);
    ivCollectView = null;
    ivShareView.setOnClickListener(null);
    ivShareView = null;
    btActionView.setOnClickListener(null);
    btActionView = null;
    tvCancelView.setOnClickListener(null);
    tvCancelView = null;
    btLeftView.setOnClickListener(null);
    btLeftView = null;
  }
}
