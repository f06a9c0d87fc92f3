/*
 * Connects WalletWithdrawActivity's annotated fields and handlers to its layout. The constructor
 * looks up each view by id under a root view and assigns it to the matching activity field. It
 * then attaches listeners that forward clicks, text changes and checkbox changes to onClick,
 * editTextChangeChanged, editTextChangeAfter and onChecked. Every view carrying a listener, and
 * both text watchers, are kept so unbind can detach exactly those listeners. unbind clears the
 * activity's fields and listeners and works only once per binding.
 */
package com.zebra.android.wallet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zebra.android.R;

public class WalletWithdrawActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled first in unbind, which is how a second unbind call is
   * detected.
   */
  private WalletWithdrawActivity target;

  /**
   * Kept only so unbind can remove their listeners. The watcher fields hold the very instances
   * that were added, since removeTextChangedListener needs the same object.
   */
  private View tvCurrencyView;
  private View etMoneyView;
  private TextWatcher moneyWatcher;
  private View tvWithdrawAllView;
  private View etPasswordView;
  private TextWatcher passwordWatcher;
  private View btnWithdrawView;
  private View cbAgreeView;
  private View rlAccountView;
  private View tvForgetPasswordView;
  private View tvAgreementView;
  private View rlWithdrawTypeView;

  @UiThread
  public WalletWithdrawActivity_ViewBinding(WalletWithdrawActivity target) {
    // Binding an activity uses its window's decor view as the root for every id lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WalletWithdrawActivity_ViewBinding(final WalletWithdrawActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout, using the description string
    // in the message. DebouncingOnClickListener filters clicks that follow the previous one too
    // closely, so one tap does not run onClick twice.
    view = Utils.findRequiredView(source, R.id.tv_currency, "field 'tv_currency' and method 'onClick'");
    target.tv_currency = Utils.castView(view, R.id.tv_currency, "field 'tv_currency'", TextView.class);
    tvCurrencyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });

    view = Utils.findRequiredView(source, R.id.et_money, "field 'et_money', method 'editTextChangeChanged', and method 'editTextChangeAfter'");
    target.et_money = Utils.castView(view, R.id.et_money, "field 'et_money'", EditText.class);
    etMoneyView = view;
    // The amount watcher forwards both onTextChanged and afterTextChanged, so the amount gets the
    // decimal and leading-zero filtering as well as the button update.
    moneyWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.editTextChangeChanged(s, start, before, count);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.editTextChangeAfter(s);
      }
    };
    ((TextView) view).addTextChangedListener(moneyWatcher);
    target.tv_can_withdraw_money = Utils.findRequiredViewAsType(source, R.id.tv_can_withdraw_money, "field 'tv_can_withdraw_money'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_withdraw_all, "field 'tv_withdraw_all' and method 'onClick'");
    target.tv_withdraw_all = Utils.castView(view, R.id.tv_withdraw_all, "field 'tv_withdraw_all'", TextView.class);
    tvWithdrawAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });

    view = Utils.findRequiredView(source, R.id.et_password, "field 'et_password' and method 'editTextChangeAfter'");
    target.et_password = Utils.castView(view, R.id.et_password, "field 'et_password'", EditText.class);
    etPasswordView = view;
    // The password watcher forwards only afterTextChanged, so password input is never filtered and
    // only updates the submit button.
    passwordWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.editTextChangeAfter(s);
      }
    };
    ((TextView) view).addTextChangedListener(passwordWatcher);
    target.tv_password_fail_tips = Utils.findRequiredViewAsType(source, R.id.tv_password_fail_tips, "field 'tv_password_fail_tips'", TextView.class);
    target.tv_cash_tips = Utils.findRequiredViewAsType(source, R.id.tv_cash_tips, "field 'tv_cash_tips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_withdraw, "field 'btn_cash' and method 'onClick'");
    target.btn_cash = Utils.castView(view, R.id.btn_withdraw, "field 'btn_cash'", Button.class);
    btnWithdrawView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });

    view = Utils.findRequiredView(source, R.id.cb_agree, "field 'cb_agree' and method 'onChecked'");
    target.cb_agree = Utils.castView(view, R.id.cb_agree, "field 'cb_agree'", CheckBox.class);
    cbAgreeView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onChecked(buttonView, isChecked);
      }
    });
    target.iv_account_icon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'iv_account_icon'", ImageView.class);
    target.tv_account_symbol = Utils.findRequiredViewAsType(source, R.id.tv_symbol, "field 'tv_account_symbol'", TextView.class);
    target.tv_account_text = Utils.findRequiredViewAsType(source, R.id.tv_text, "field 'tv_account_text'", TextView.class);
    target.tv_withdraw_type = Utils.findRequiredViewAsType(source, R.id.tv_withdraw_type, "field 'tv_withdraw_type'", TextView.class);
    // These four views have no field; they are looked up only to attach the click handler.
    view = Utils.findRequiredView(source, R.id.rl_account, "method 'onClick'");
    rlAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });

    view = Utils.findRequiredView(source, R.id.tv_forget_password, "method 'onClick'");
    tvForgetPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });

    view = Utils.findRequiredView(source, R.id.tv_agreement, "method 'onClick'");
    tvAgreementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });

    view = Utils.findRequiredView(source, R.id.rl_withdraw_type, "method 'onClick'");
    rlWithdrawTypeView = view;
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
    WalletWithdrawActivity target = this.target;
    // A second unbind fails here instead of touching views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's view fields lets the views be released while the activity object
    // itself remains.
    target.tv_currency = null;
    target.et_money = null;
    target.tv_can_withdraw_money = null;
    target.tv_withdraw_all = null;
    target.et_password = null;
    target.tv_password_fail_tips = null;
    target.tv_cash_tips = null;
    target.btn_cash = null;
    target.cb_agree = null;
    target.iv_account_icon = null;
    target.tv_account_symbol = null;
    target.tv_account_text = null;
    target.tv_withdraw_type = null;

    // Each listener is removed from the view it was added to, and the reference is then dropped.
    tvCurrencyView.setOnClickListener(null);
    tvCurrencyView = null;
    ((TextView) etMoneyView).removeTextChangedListener(moneyWatcher);
    moneyWatcher = null;
    etMoneyView = null;
    tvWithdrawAllView.setOnClickListener(null);
    tvWithdrawAllView = null;
    ((TextView) etPasswordView).removeTextChangedListener(passwordWatcher);
    passwordWatcher = null;
    etPasswordView = null;
    btnWithdrawView.setOnClickListener(null);
    btnWithdrawView = null;
    ((CompoundButton) cbAgreeView).setOnCheckedChangeListener(null);
    cbAgreeView = null;
    rlAccountView.setOnClickListener(null);
    rlAccountView = null;
    tvForgetPasswordView.setOnClickListener(null);
    tvForgetPasswordView = null;
    tvAgreementView.setOnClickListener(null);
    tvAgreementView = null;
    rlWithdrawTypeView.setOnClickListener(null);
    rlWithdrawTypeView = null;
  }
}
