/*
 * Binds DiscoverFragment's views from its inflated layout and sends taps on the movement entry,
 * the label button and the choose-all button to the fragment's OnClick through debouncing
 * listeners. The constructor fails when a required view is missing. unbind clears the fragment's
 * fields and detaches the three click listeners.
 */
package com.zebra.android.ui.tab;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zebra.android.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

/**
 * 发现 界面
 */
public class DiscoverFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the binding as already cleared.
   */
  private DiscoverFragment target;

  /**
   * The three clickable views are kept only so unbind can remove their listeners.
   */
  private View viewChooseAll;

  private View viewLabel;

  private View viewMovementDynamic;

  @UiThread
  public DiscoverFragment_ViewBinding(final DiscoverFragment target, View source) {
    this.target = target;

    View view;
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.iv_movement_dynamic, "field 'iv_movement_dynamic' and method 'OnClick'");
    target.iv_movement_dynamic = Utils.castView(view, R.id.iv_movement_dynamic, "field 'iv_movement_dynamic'", ImageView.class);
    viewMovementDynamic = view;
    // The debouncing listener ignores rapid repeat taps before calling the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    target.mPtrFrame = Utils.findRequiredViewAsType(source, R.id.pulltorefresh_layout, "field 'mPtrFrame'", PtrClassicFrameLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_label, "field 'iv_label' and method 'OnClick'");
    target.iv_label = Utils.castView(view, R.id.iv_label, "field 'iv_label'", ImageView.class);
    viewLabel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    target.viewStub = Utils.findRequiredViewAsType(source, R.id.viewstub_label_list, "field 'viewStub'", ViewStub.class);
    target.pulltorefresh_layout_empty = Utils.findRequiredView(source, R.id.pulltorefresh_layout_empty, "field 'pulltorefresh_layout_empty'");
    // tv_choose_all has no field in the fragment, only the click handler.
    view = Utils.findRequiredView(source, R.id.tv_choose_all, "method 'OnClick'");
    viewChooseAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DiscoverFragment target = this.target;
    // A second unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.iv_movement_dynamic = null;
    target.mPtrFrame = null;
    target.iv_label = null;
    target.viewStub = null;
    target.pulltorefresh_layout_empty = null;

    // Removing the listeners stops the views from keeping a reference to the fragment.
    viewMovementDynamic.setOnClickListener(null);
    viewMovementDynamic = null;
    viewLabel.setOnClickListener(null);
    viewLabel = null;
    viewChooseAll.setOnClickListener(null);
    viewChooseAll = null;
  }
}
