/*
 * Binds IdentificationDialogTipsActivity's annotated fields and its click handler to views under a
 * given root, and undoes this in unbind. The constructor looks up six field views and three
 * clickable views. It keeps the clickable views so unbind can remove their listeners, and each
 * listener forwards to target.onClick. Binding must follow setContentView, and unbind can succeed
 * only once.
 */
package com.zebra.android.wallet;

import butterknife.internal.Utils;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zebra.android.R;

import butterknife.internal.DebouncingOnClickListener;

public class IdentificationDialogTipsActivity_ViewBinding implements Unbinder {
  private IdentificationDialogTipsActivity target;

  private View viewOk;
  private View viewDialogBg;
  private View viewDialog;

  @UiThread
  public IdentificationDialogTipsActivity_ViewBinding(IdentificationDialogTipsActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set or the
    // required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IdentificationDialogTipsActivity_ViewBinding(final IdentificationDialogTipsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // text names the field in that error.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.iv, "field 'imageView'", ImageView.class);
    target.tv_tip1 = Utils.findRequiredViewAsType(source, R.id.tv_tip1, "field 'tv_tip1'", TextView.class);
    target.tv_tip2 = Utils.findRequiredViewAsType(source, R.id.tv_tip2, "field 'tv_tip2'", TextView.class);
    target.tv_tip3 = Utils.findRequiredViewAsType(source, R.id.tv_tip3, "field 'tv_tip3'", TextView.class);
    target.iv_number3 = Utils.findRequiredViewAsType(source, R.id.number3, "field 'iv_number3'", ImageView.class);
    target.iv_tips = Utils.findRequiredViewAsType(source, R.id.iv_tips, "field 'iv_tips'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ok, "method 'onClick'");
    viewOk = view;
    // DebouncingOnClickListener filters rapid repeat clicks, then doClick passes the clicked view
    // on so onClick can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_dialog_bg, "method 'onClick'");
    viewDialogBg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_dialog, "method 'onClick'");
    viewDialog = view;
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
    IdentificationDialogTipsActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of touching fields that are
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.tv_tip1 = null;
    target.tv_tip2 = null;
    target.tv_tip3 = null;
    target.iv_number3 = null;
    target.iv_tips = null;

    // Removing the listeners drops the anonymous classes' hold on the activity.
    viewOk.setOnClickListener(null);
    viewOk = null;
    viewDialogBg.setOnClickListener(null);
    viewDialogBg = null;
    viewDialog.setOnClickListener(null);
    viewDialog = null;
  }
}
