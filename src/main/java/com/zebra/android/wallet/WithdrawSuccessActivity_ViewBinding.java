package com.zebra.android.wallet;

import butterknife.internal.Utils;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

import com.zebra.android.R;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Wires the back button of the withdraw success screen to its onClick. The screen binds no fields;
 * the lookup is required, so a layout without bt_left fails when binding.
 */
public class WithdrawSuccessActivity_ViewBinding implements Unbinder {
  private WithdrawSuccessActivity target;

  private View viewBack;

  @UiThread
  public WithdrawSuccessActivity_ViewBinding(WithdrawSuccessActivity target) {
    // Searches the whole window's decor view for the id.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WithdrawSuccessActivity_ViewBinding(final WithdrawSuccessActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.bt_left, "method 'onClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * May run only once; a second call throws. The listener is cleared so the button stops holding
   * the activity.
   */
  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
