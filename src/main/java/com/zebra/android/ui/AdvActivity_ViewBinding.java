/*
 * Connects AdvActivity to its layout: it looks up the image and skip views from a root view,
 * stores them in the activity's fields, and sends clicks on both to onClick through debouncing
 * listeners. unbind undoes this and can run only once.
 */
package com.zebra.android.ui;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zebra.android.R;

public class AdvActivity_ViewBinding implements Unbinder {
  private AdvActivity target;

  /**
   * Kept so unbind can detach the click listener from this view.
   */
  private View advClickListener;

  private View skipClickListener;

  @UiThread
  public AdvActivity_ViewBinding(AdvActivity target) {
    // Uses the window's decor view as the lookup root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AdvActivity_ViewBinding(final AdvActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description when the id is absent from the root.
    view = Utils.findRequiredView(source, R.id.iv, "field 'advView' and method 'onClick'");
    target.advView = Utils.castView(view, R.id.iv, "field 'advView'", ImageView.class);
    advClickListener = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_skip, "field 'SkipBtn' and method 'onClick'");
    target.SkipBtn = Utils.castView(view, R.id.tv_skip, "field 'SkipBtn'", TextView.class);
    skipClickListener = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    AdvActivity target = this.target;
    // A second call finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.advView = null;
    target.SkipBtn = null;

    advClickListener.setOnClickListener(null);
    advClickListener = null;
    skipClickListener.setOnClickListener(null);
    skipClickListener = null;
  }
}
