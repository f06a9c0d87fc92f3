/*
 * Binds the four TextViews of one statement row holder from the row view passed in, and nulls them
 * on unbind. The adapter's ViewHolder constructor triggers this through ButterKnife.bind(this,
 * view).
 */
package com.zebra.android.wallet;

import butterknife.internal.Utils;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zebra.android.R;

public class WalletDetailTabFragment$WalletStatementAdapter$ViewHolder_ViewBinding implements Unbinder {
  private WalletDetailTabFragment.WalletStatementAdapter.ViewHolder target;

  @UiThread
  public WalletDetailTabFragment$WalletStatementAdapter$ViewHolder_ViewBinding(WalletDetailTabFragment.WalletStatementAdapter.ViewHolder target, View source) {
    // The target kept here is what unbind checks; once it is null, any further unbind call throws.
    this.target = target;

    // Each id must exist in the row layout as a TextView, or construction fails with an error that
    // names the field.
    target.tv_statement_name = Utils.findRequiredViewAsType(source, R.id.tv_statement_name, "field 'tv_statement_name'", TextView.class);
    target.tv_statement_budget = Utils.findRequiredViewAsType(source, R.id.tv_statement_budget, "field 'tv_statement_budget'", TextView.class);
    target.tv_statement_time = Utils.findRequiredViewAsType(source, R.id.tv_statement_time, "field 'tv_statement_time'", TextView.class);
    target.tv_statement_status = Utils.findRequiredViewAsType(source, R.id.tv_statement_status, "field 'tv_statement_status'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WalletDetailTabFragment.WalletStatementAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_statement_name = null;
    target.tv_statement_budget = null;
    target.tv_statement_time = null;
    target.tv_statement_status = null;
  }
}
