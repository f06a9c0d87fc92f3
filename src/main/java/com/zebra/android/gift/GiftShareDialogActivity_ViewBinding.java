/*
 * ButterKnife binding for GiftShareDialogActivity. It looks up the login text view from the decor
 * view or from a given root, fails if that view is missing or not a TextView, and clears it in
 * unbind.
 */
package com.zebra.android.gift;

import butterknife.internal.Utils;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zebra.android.R;

public class GiftShareDialogActivity_ViewBinding implements Unbinder {
  private GiftShareDialogActivity target;

  @UiThread
  public GiftShareDialogActivity_ViewBinding(GiftShareDialogActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GiftShareDialogActivity_ViewBinding(GiftShareDialogActivity target, View source) {
    this.target = target;

    target.tv_login = Utils.findRequiredViewAsType(source, R.id.tv_login, "field 'tv_login'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GiftShareDialogActivity target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_login = null;
  }
}
