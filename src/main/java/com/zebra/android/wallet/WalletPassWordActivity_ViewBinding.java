/*
 * Connects WalletPassWordActivity's bound fields to views found under a root view and routes view
 * events back to the activity. The constructor looks up each required view and assigns it to the
 * target's field. It attaches debounced click listeners that call onClick, and text watchers whose
 * afterTextChanged calls editTextChangeAfter. Each listened view and its watcher are kept so
 * unbind can detach them and null every field. unbind may run only once.
 */
package com.zebra.android.wallet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zebra.android.R;
import com.zebra.android.view.TopTitleView;

public class WalletPassWordActivity_ViewBinding implements Unbinder {
  private WalletPassWordActivity target;

  /**
   * Kept only so unbind can remove the exact listeners added here.
   */
  private View enterView;
  private TextWatcher newPasswordWatcher;
  private View newPasswordView;
  private TextWatcher passwordWatcher;
  private View passwordView;
  private TextWatcher verifyCodeWatcher;
  private View verifyCodeView;
  private View getCodeView;

  @UiThread
  public WalletPassWordActivity_ViewBinding(WalletPassWordActivity target) {
    // Uses the window's decor view as the search root, so it must run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WalletPassWordActivity_ViewBinding(final WalletPassWordActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws with the field's description when the id is missing from the
    // layout. A layout change that drops one of these ids therefore fails at bind time.
    target.mTopTitleView = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTopTitleView'", TopTitleView.class);
    target.mGetCodeView = Utils.findRequiredView(source, R.id.rl_get_code, "field 'mGetCodeView'");
    target.mEnterPasswordView = Utils.findRequiredView(source, R.id.ll_enter_password, "field 'mEnterPasswordView'");
    target.tvPasswordTitle = Utils.findRequiredViewAsType(source, R.id.tv_new_password_title, "field 'tvPasswordTitle'", TextView.class);
    // One view serves as both a field and a click source, so it is looked up once, cast for the
    // field, and saved for unbind.
    view = Utils.findRequiredView(source, R.id.btn_enter, "field 'btn_enter' and method 'onClick'");
    target.btn_enter = Utils.castView(view, R.id.btn_enter, "field 'btn_enter'", Button.class);
    enterView = view;
    // The debouncing listener drops further clicks until the main thread next runs its queued
    // work, so a fast double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_new_password, "field 'et_new_password' and method 'editTextChangeAfter'");
    target.et_new_password = Utils.castView(view, R.id.et_new_password, "field 'et_new_password'", EditText.class);
    newPasswordView = view;
    // Only afterTextChanged forwards; the other two callbacks are empty because the handler reads
    // all three fields itself.
    newPasswordWatcher = new TextWatcher() {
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
    ((TextView) view).addTextChangedListener(newPasswordWatcher);
    // Same watcher pattern, with one instance per field so each can be removed on its own.
    view = Utils.findRequiredView(source, R.id.et_password, "field 'et_password' and method 'editTextChangeAfter'");
    target.et_password = Utils.castView(view, R.id.et_password, "field 'et_password'", EditText.class);
    passwordView = view;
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
    view = Utils.findRequiredView(source, R.id.et_verify_code, "field 'et_verify_code' and method 'editTextChangeAfter'");
    target.et_verify_code = Utils.castView(view, R.id.et_verify_code, "field 'et_verify_code'", EditText.class);
    verifyCodeView = view;
    verifyCodeWatcher = new TextWatcher() {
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
    ((TextView) view).addTextChangedListener(verifyCodeWatcher);
    // The get-code view shares onClick with the confirm button, and onClick tells them apart by
    // view id.
    view = Utils.findRequiredView(source, R.id.tv_get_verify_code, "field 'tv_get_verify_code' and method 'onClick'");
    target.tv_get_verify_code = Utils.castView(view, R.id.tv_get_verify_code, "field 'tv_get_verify_code'", TextView.class);
    getCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tv_area_code = Utils.findRequiredViewAsType(source, R.id.tv_area_code, "field 'tv_area_code'", TextView.class);
    target.tv_number = Utils.findRequiredViewAsType(source, R.id.tv_number, "field 'tv_number'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WalletPassWordActivity target = this.target;
    // A second call throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to the bound views.
    target.mTopTitleView = null;
    target.mGetCodeView = null;
    target.mEnterPasswordView = null;
    target.tvPasswordTitle = null;
    target.btn_enter = null;
    target.et_new_password = null;
    target.et_password = null;
    target.et_verify_code = null;
    target.tv_get_verify_code = null;
    target.tv_area_code = null;
    target.tv_number = null;

    // Listeners are removed through the saved views, not the target fields, which are already null
    // at this point.
    enterView.setOnClickListener(null);
    enterView = null;
    ((TextView) newPasswordView).removeTextChangedListener(newPasswordWatcher);
    newPasswordWatcher = null;
    newPasswordView = null;
    ((TextView) passwordView).removeTextChangedListener(passwordWatcher);
    passwordWatcher = null;
    passwordView = null;
    ((TextView) verifyCodeView).removeTextChangedListener(verifyCodeWatcher);
    verifyCodeWatcher = null;
    verifyCodeView = null;
    getCodeView.setOnClickListener(null);
    getCodeView = null;
  }
}
