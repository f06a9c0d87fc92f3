/*
 * Connects MovementTicketActivity's view fields to views found by resource id and sends clicks on
 * the cancel text and the detail row to its OnClick method. Lookups use required variants, so
 * binding fails when a view is missing or has another type. unbind clears every field and listener
 * so the views no longer refer to the activity.
 */
package com.zebra.android.movement;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zebra.android.R;
import com.zebra.android.view.TopTitleView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MovementTicketActivity_ViewBinding implements Unbinder {
  private MovementTicketActivity target;

  /**
   * Kept only so unbind can remove the click listeners from these two views.
   */
  private View cancelView;
  private View detailView;

  @UiThread
  public MovementTicketActivity_ViewBinding(MovementTicketActivity target) {
    // Binds against the window's decor view, so ids are searched across the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MovementTicketActivity_ViewBinding(final MovementTicketActivity target, View source) {
    this.target = target;

    View view;
    target.mTopTitleView = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTopTitleView'", TopTitleView.class);
    target.tv_theme = Utils.findRequiredViewAsType(source, R.id.tv_theme, "field 'tv_theme'", TextView.class);
    target.tv_publisher_name = Utils.findRequiredViewAsType(source, R.id.tv_publisher_name, "field 'tv_publisher_name'", TextView.class);
    target.tv_date = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tv_date'", TextView.class);
    target.tv_position = Utils.findRequiredViewAsType(source, R.id.tv_position, "field 'tv_position'", TextView.class);
    target.tv_fee = Utils.findRequiredViewAsType(source, R.id.tv_fee, "field 'tv_fee'", TextView.class);
    target.tv_num_code = Utils.findRequiredViewAsType(source, R.id.tv_num_code, "field 'tv_num_code'", TextView.class);
    target.tv_ticket_network_failed = Utils.findRequiredViewAsType(source, R.id.tv_ticket_network_failed, "field 'tv_ticket_network_failed'", TextView.class);
    // Found as a plain View first, so the same reference serves both the typed field and the click
    // listener.
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tv_cancel' and method 'OnClick'");
    target.tv_cancel = Utils.castView(view, R.id.tv_cancel, "field 'tv_cancel'", TextView.class);
    cancelView = view;
    // The debouncing listener drops rapid repeated clicks before they reach OnClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    target.mBarCodeImageView = Utils.findRequiredViewAsType(source, R.id.iv_qr_code, "field 'mBarCodeImageView'", ImageView.class);
    target.iv_code_status = Utils.findRequiredViewAsType(source, R.id.iv_code_status, "field 'iv_code_status'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_movement_detail, "field 'll_movement_detail' and method 'OnClick'");
    target.ll_movement_detail = Utils.castView(view, R.id.ll_movement_detail, "field 'll_movement_detail'", LinearLayout.class);
    detailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    target.ll_code = Utils.findRequiredViewAsType(source, R.id.ll_code, "field 'll_code'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MovementTicketActivity target = this.target;
    // Calling unbind twice throws, because the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopTitleView = null;
    target.tv_theme = null;
    target.tv_publisher_name = null;
    target.tv_date = null;
    target.tv_position = null;
    target.tv_fee = null;
    target.tv_num_code = null;
    target.tv_ticket_network_failed = null;
    target.tv_cancel = null;
    target.mBarCodeImageView = null;
    target.iv_code_status = null;
    target.ll_movement_detail = null;
    target.ll_code = null;

    // Removing the listeners drops the anonymous classes' references to the activity.
    cancelView.setOnClickListener(null);
    cancelView = null;
    detailView.setOnClickListener(null);
    detailView = null;
  }
}
