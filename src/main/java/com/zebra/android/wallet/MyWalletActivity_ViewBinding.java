/*
 * Binds MyWalletActivity's six annotated view fields and four click targets to views under a root,
 * and clears them in unbind. Each clickable view is kept in a field so unbind can remove its
 * listener. Every listener forwards to target.onClick, which switches on the view id. The password
 * item is both a field and a click target, so it is looked up once and then cast. Binding must
 * follow setContentView, and unbind can succeed only once.
 */
package com.zebra.android.wallet;

import butterknife.internal.Utils;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zebra.android.R;
import com.zebra.android.view.ImageTextItemView;

import butterknife.internal.DebouncingOnClickListener;

public class MyWalletActivity_ViewBinding implements Unbinder {
  private MyWalletActivity target;

  private View viewWithdraw;
  private View viewPassword;
  private View viewDetail;
  private View viewBack;

  @UiThread
  public MyWalletActivity_ViewBinding(MyWalletActivity target) {
    // Uses the window's decor view as the root, so the layout must already be set or the required
    // lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyWalletActivity_ViewBinding(final MyWalletActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view has another type, and the
    // quoted text names the field in that message.
    target.tv_withdraw_rmb = Utils.findRequiredViewAsType(source, R.id.tv_withdraw_rmb, "field 'tv_withdraw_rmb'", TextView.class);
    target.tv_withdraw_hd = Utils.findRequiredViewAsType(source, R.id.tv_withdraw_hd, "field 'tv_withdraw_hd'", TextView.class);
    target.tv_incentive_hd = Utils.findRequiredViewAsType(source, R.id.tv_incentive_hd, "field 'tv_incentive_hd'", TextView.class);
    target.tv_incentive_rmb = Utils.findRequiredViewAsType(source, R.id.tv_incentive_rmb, "field 'tv_incentive_rmb'", TextView.class);
    // A single lookup serves both roles, and castView checks that the view is an ImageTextItemView
    // before the field is assigned.
    view = Utils.findRequiredView(source, R.id.it_iv_password, "field 'it_iv_password' and method 'onClick'");
    target.it_iv_password = Utils.castView(view, R.id.it_iv_password, "field 'it_iv_password'", ImageTextItemView.class);
    viewPassword = view;
    // DebouncingOnClickListener filters rapid repeat clicks before forwarding the view to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_wallet_tips = Utils.findRequiredViewAsType(source, R.id.tv_wallet_tips, "field 'tv_wallet_tips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bt_left, "method 'onClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_detail, "method 'onClick'");
    viewDetail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.it_iv_withdraw, "method 'onClick'");
    viewWithdraw = view;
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
    MyWalletActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of running on cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_withdraw_rmb = null;
    target.tv_withdraw_hd = null;
    target.tv_incentive_hd = null;
    target.tv_incentive_rmb = null;
    target.it_iv_password = null;
    target.tv_wallet_tips = null;

    // The listeners are removed as well as the fields nulled, since each listener holds the
    // activity as its target.
    viewPassword.setOnClickListener(null);
    viewPassword = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewDetail.setOnClickListener(null);
    viewDetail = null;
    viewWithdraw.setOnClickListener(null);
    viewWithdraw = null;
  }
}
