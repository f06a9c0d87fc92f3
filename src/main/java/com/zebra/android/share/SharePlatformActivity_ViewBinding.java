/*
 * Connects SharePlatformActivity's annotated fields and its onClick handler to the views of its
 * layout, and disconnects them again. The constructor looks up each required view by id, failing
 * when one is missing or of the wrong type, and stores it on the activity. It routes clicks on
 * five views into the activity's single onClick through DebouncingOnClickListener. unbind clears
 * the same fields and listeners and may run only once.
 */
package com.zebra.android.share;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zebra.android.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SharePlatformActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null target means the bindings were already released.
   */
  private SharePlatformActivity target;

  /**
   * The view fields are kept only so unbind can remove the click listeners set in the constructor.
   */
  private View viewShareMovementCode;

  private View viewShareForGift;

  private View viewCancel;

  private View viewMainLayout;

  private View viewLogo;

  @UiThread
  public SharePlatformActivity_ViewBinding(SharePlatformActivity target) {
    // Searches from the window's decor view, so the activity's content view must be set before
    // this binding is built.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SharePlatformActivity_ViewBinding(final SharePlatformActivity target, View source) {
    this.target = target;

    View view;
    target.page0_select = Utils.findRequiredViewAsType(source, R.id.page0_select, "field 'page0_select'",
        ImageView.class);
    target.page1_select = Utils.findRequiredViewAsType(source, R.id.page1_select, "field 'page1_select'",
        ImageView.class);
    target.page_select = Utils.findRequiredViewAsType(source, R.id.page_select, "field 'page_select'",
        LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_share_movement_code, "field 'tv_share_movement_code' and method 'onClick'");
    // tv_share_movement_code is both a bound field and a click target, so it is cast to TextView
    // and also given a listener.
    target.tv_share_movement_code = Utils.castView(view, R.id.tv_share_movement_code, "field 'tv_share_movement_code'", TextView.class);
    viewShareMovementCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_share_for_gift, "method 'onClick'");
    viewShareForGift = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_cancel, "method 'onClick'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_layout, "method 'onClick'");
    viewMainLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.logo, "method 'onClick'");
    viewLogo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SharePlatformActivity target = this.target;
    // A second unbind throws instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.page0_select = null;
    target.page1_select = null;
    target.page_select = null;
    target.tv_share_movement_code = null;

    viewShareMovementCode.setOnClickListener(null);
    viewShareMovementCode = null;
    viewShareForGift.setOnClickListener(null);
    viewShareForGift = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewMainLayout.setOnClickListener(null);
    viewMainLayout = null;
    viewLogo.setOnClickListener(null);
    viewLogo = null;
  }
}
