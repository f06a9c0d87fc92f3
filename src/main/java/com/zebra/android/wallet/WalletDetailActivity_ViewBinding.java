/*
 * Binds WalletDetailActivity's pager, three tab labels and indicator line by id. It routes clicks
 * on the labels and the back button to the activity's onClick. The one-argument constructor
 * searches the window's decor view. Each clickable view is kept so that unbind can remove its
 * listener; unbind also nulls the activity's fields and throws if called twice.
 */
package com.zebra.android.wallet;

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

public class WalletDetailActivity_ViewBinding implements Unbinder {
  private WalletDetailActivity target;

  /**
   * The clickable views are held only so that unbind can detach their listeners.
   */
  private View tabAllView;

  private View tabInView;

  private View tabOutView;

  private View backView;

  @UiThread
  public WalletDetailActivity_ViewBinding(WalletDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WalletDetailActivity_ViewBinding(final WalletDetailActivity target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", NoScrollViewPager.class);
    View view;
    // Each label is fetched once as a plain View, because it serves both as a TextView field and
    // as a click source.
    view = Utils.findRequiredView(source, R.id.tv_detail_all, "field 'tv_detail_all' and method 'onClick'");
    target.tv_detail_all = Utils.castView(view, R.id.tv_detail_all, "field 'tv_detail_all'", TextView.class);
    tabAllView = view;
    // DebouncingOnClickListener filters out rapid repeated clicks before calling doClick, which
    // forwards to the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_detail_in, "field 'tv_detail_in' and method 'onClick'");
    target.tv_detail_in = Utils.castView(view, R.id.tv_detail_in, "field 'tv_detail_in'", TextView.class);
    tabInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_detail_out, "field 'tv_detail_out' and method 'onClick'");
    target.tv_detail_out = Utils.castView(view, R.id.tv_detail_out, "field 'tv_detail_out'", TextView.class);
    tabOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    target.iv_tab_line = Utils.findRequiredViewAsType(source, R.id.iv_tab_line, "field 'iv_tab_line'", ImageView.class);
    // bt_left is only a click source and has no field on the activity.
    view = Utils.findRequiredView(source, R.id.bt_left, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WalletDetailActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.tv_detail_all = null;
    target.tv_detail_in = null;
    target.tv_detail_out = null;
    target.iv_tab_line = null;

    // Listeners are removed before the references are dropped, so the views no longer call back
    // into the activity.
    tabAllView.setOnClickListener(null);
    tabAllView = null;
    tabInView.setOnClickListener(null);
    tabInView = null;
    tabOutView.setOnClickListener(null);
    tabOutView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
