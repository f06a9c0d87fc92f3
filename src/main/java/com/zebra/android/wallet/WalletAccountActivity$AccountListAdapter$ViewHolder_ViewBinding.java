/*
 * Wires the four views of one account row into the row holder and clears them again. The
 * constructor looks up each view by id in the inflated row and assigns it to the holder's field.
 * unbind nulls those same fields once and throws on any later call.
 */
package com.zebra.android.wallet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zebra.android.R;

public class WalletAccountActivity$AccountListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled. unbind sets this to null, which is how a repeated unbind is detected.
   */
  private WalletAccountActivity.AccountListAdapter.ViewHolder target;

  @UiThread
  public WalletAccountActivity$AccountListAdapter$ViewHolder_ViewBinding(WalletAccountActivity.AccountListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Fails if the id is missing from the row or the view has another type; the quoted text names
    // the field in that error.
    target.iv_account = Utils.findRequiredViewAsType(source, R.id.iv_account, "field 'iv_account'", ImageView.class);
    target.tv_account = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'tv_account'", TextView.class);
    target.tv_account_id = Utils.findRequiredViewAsType(source, R.id.tv_account_id, "field 'tv_account_id'", TextView.class);
    target.tv_symbol = Utils.findRequiredViewAsType(source, R.id.tv_symbol, "field 'tv_symbol'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WalletAccountActivity.AccountListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_account = null;
    target.tv_account = null;
    target.tv_account_id = null;
    target.tv_symbol = null;
  }
}
