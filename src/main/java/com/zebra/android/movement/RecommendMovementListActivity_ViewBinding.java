/*
 * Generated ButterKnife binder that assigns the activity's class-strip RecyclerView and its
 * ViewPager from the layout, throwing if either id is missing or has the wrong type. unbind clears
 * both fields and may run only once.
 */
package com.zebra.android.movement;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;
import butterknife.Unbinder;

import com.zebra.android.R;

public class RecommendMovementListActivity_ViewBinding implements Unbinder {
  private RecommendMovementListActivity target;

  @UiThread
  public RecommendMovementListActivity_ViewBinding(RecommendMovementListActivity target) {
    // Searches from the window's decor view, so the ids may be anywhere in the activity window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RecommendMovementListActivity_ViewBinding(RecommendMovementListActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendMovementListActivity target = this.target;
    // The target is cleared first, so a repeated unbind throws instead of nulling the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mViewPager = null;
  }
}
