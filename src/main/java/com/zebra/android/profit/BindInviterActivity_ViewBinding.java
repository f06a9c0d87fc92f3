/*
 * Wires BindInviterActivity's annotated view fields to the views in its layout and routes clicks
 * on the cancel and bind views to its OnClick method. The constructor finds each required view by
 * id, casts it to the field type, and gives the two clickable views debouncing listeners. It keeps
 * references to those two views so that unbind can detach the listeners. unbind nulls every bound
 * field on the activity and can succeed only once.
 */
package com.zebra.android.profit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zebra.android.R;

public class BindInviterActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; set to null by unbind, which marks the bindings as cleared.
   */
  private BindInviterActivity target;

  /**
   * Kept only so that unbind can remove the click listener set on this view.
   */
  private View cancelView;
  private View bindView;

  @UiThread
  public BindInviterActivity_ViewBinding(BindInviterActivity target) {
    // Looks views up under the window's decor view, so the activity's content view must already be
    // set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindInviterActivity_ViewBinding(final BindInviterActivity target, View source) {
    this.target = target;

    target.tv_bind_tips = Utils.findRequiredViewAsType(source, R.id.tv_bind_tips, "field 'tv_bind_tips'", TextView.class);
    // The description string names the field and method in ButterKnife's error when the view is
    // missing.
    View cancelView = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tv_cancel' and method 'OnClick'");
    target.tv_cancel = Utils.castView(cancelView, R.id.tv_cancel, "field 'tv_cancel'", TextView.class);
    this.cancelView = cancelView;
    // The debouncing listener drops a second click that arrives in the same frame, so OnClick is
    // not run twice for a double tap.
    cancelView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    View bindView = Utils.findRequiredView(source, R.id.tv_bind, "field 'tv_bind' and method 'OnClick'");
    target.tv_bind = Utils.castView(bindView, R.id.tv_bind, "field 'tv_bind'", TextView.class);
    this.bindView = bindView;
    bindView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.tv_level = Utils.findRequiredViewAsType(source, R.id.tv_level, "field 'tv_level'", TextView.class);
    target.tv_username = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tv_username'", TextView.class);
    target.iv_portrait = Utils.findRequiredViewAsType(source, R.id.iv_portrait, "field 'iv_portrait'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BindInviterActivity target = this.target;
    // A second call throws rather than doing nothing, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_bind_tips = null;
    target.tv_cancel = null;
    target.tv_bind = null;
    target.tv_level = null;
    target.tv_username = null;
    target.iv_portrait = null;

    // Clearing the listeners drops the anonymous classes that hold the activity, so the views no
    // longer reference it.
    cancelView.setOnClickListener(null);
    cancelView = null;
    bindView.setOnClickListener(null);
    bindView = null;
  }
}
