/*
 * Assigns the two views of a bank row, the logo image and the name text, to the holder's fields by
 * id, and clears them on unbind. A second unbind throws, because the first one nulls target.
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

public class WalletBankActivity$BankListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled. unbind sets this to null, and a later unbind detects that and throws.
   */
  private WalletBankActivity.BankListAdapter.ViewHolder target;

  @UiThread
  public WalletBankActivity$BankListAdapter$ViewHolder_ViewBinding(WalletBankActivity.BankListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.iv_bank = Utils.findRequiredViewAsType(source, R.id.iv_bank, "field 'iv_bank'", ImageView.class);
    target.tv_bank_name = Utils.findRequiredViewAsType(source, R.id.tv_bank_name, "field 'tv_bank_name'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WalletBankActivity.BankListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_bank = null;
    target.tv_bank_name = null;
  }
}
