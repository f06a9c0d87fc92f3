/*
 * Fills the activity's nine TextView fields from a view tree and clears them again on unbind. The
 * one-argument constructor searches the window's decor view, so it works only after the content
 * view is set, as initView does before binding. Each lookup requires a view with the given id that
 * is a TextView; otherwise it throws, with the field name in the message.
 */
package com.zebra.android.wallet;

import butterknife.internal.Utils;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zebra.android.R;

public class WalletDetailStatementActivity_ViewBinding implements Unbinder {
  private WalletDetailStatementActivity target;

  @UiThread
  public WalletDetailStatementActivity_ViewBinding(WalletDetailStatementActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WalletDetailStatementActivity_ViewBinding(WalletDetailStatementActivity target,
      View source) {
    this.target = target;

    target.tv_orderId = Utils.findRequiredViewAsType(source, R.id.tv_orderId, "field 'tv_orderId'", TextView.class);
    target.tv_type = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tv_type'", TextView.class);
    target.tv_budget_title = Utils.findRequiredViewAsType(source, R.id.tv_budget_title, "field 'tv_budget_title'", TextView.class);
    target.tv_budget = Utils.findRequiredViewAsType(source, R.id.tv_budget, "field 'tv_budget'", TextView.class);
    target.tv_source_title = Utils.findRequiredViewAsType(source, R.id.tv_source_title, "field 'tv_source_title'", TextView.class);
    target.tv_source = Utils.findRequiredViewAsType(source, R.id.tv_source, "field 'tv_source'", TextView.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    target.tv_status = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tv_status'", TextView.class);
    target.tv_remark = Utils.findRequiredViewAsType(source, R.id.tv_remark, "field 'tv_remark'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WalletDetailStatementActivity target = this.target;
    // Clearing target first makes a second unbind call throw instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the views once unbind has run.
    target.tv_orderId = null;
    target.tv_type = null;
    target.tv_budget_title = null;
    target.tv_budget = null;
    target.tv_source_title = null;
    target.tv_source = null;
    target.tv_time = null;
    target.tv_status = null;
    target.tv_remark = null;
  }
}
