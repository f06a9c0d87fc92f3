/*
 * Generated ButterKnife binder that fills the activity's pager, two tab labels and tab-line image
 * fields from its layout, and routes clicks on both labels to the activity's onClick. The
 * constructor does all lookups at once; each required lookup throws if the id is missing or has
 * the wrong type. unbind reverses every step, and it may be called only once per binder.
 */
package com.zebra.android.movement;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import butterknife.Unbinder;

import com.zebra.android.R;
import com.zebra.android.view.NoScrollViewPager;

public class MyJoinMovementActivity_ViewBinding implements Unbinder {
  private MyJoinMovementActivity target;

  /**
   * Kept only so unbind can detach this label's click listener; the activity's own field is
   * cleared separately.
   */
  private View detailAllView;

  private View detailOutView;

  @UiThread
  public MyJoinMovementActivity_ViewBinding(MyJoinMovementActivity target) {
    // Uses the window's decor view as the search root, so every id is looked up across the whole
    // activity window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyJoinMovementActivity_ViewBinding(final MyJoinMovementActivity target, View source) {
    this.target = target;

    View view;
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", NoScrollViewPager.class);
    // The view is found once and then cast, because the same instance serves both as the field
    // value and as the click source.
    view = Utils.findRequiredView(source, R.id.tv_detail_all, "field 'tv_detail_all' and method 'onClick'");
    target.tv_detail_all = Utils.castView(view, R.id.tv_detail_all, "field 'tv_detail_all'", TextView.class);
    detailAllView = view;
    // The debouncing listener filters rapid repeated taps before they reach the activity's
    // onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_detail_out, "field 'tv_detail_out' and method 'onClick'");
    target.tv_detail_out = Utils.castView(view, R.id.tv_detail_out, "field 'tv_detail_out'", TextView.class);
    detailOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.iv_tab_line = Utils.findRequiredViewAsType(source, R.id.iv_tab_line, "field 'iv_tab_line'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyJoinMovementActivity target = this.target;
    // Clearing target before the fields makes a second unbind call fail fast instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.tv_detail_all = null;
    target.tv_detail_out = null;
    target.iv_tab_line = null;

    // Removing the listeners drops the anonymous classes' reference back to the activity.
    detailAllView.setOnClickListener(null);
    detailAllView = null;
    detailOutView.setOnClickListener(null);
    detailOutView = null;
  }
}
