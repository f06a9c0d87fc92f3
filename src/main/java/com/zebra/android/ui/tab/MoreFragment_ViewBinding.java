/*
 * Connects MoreFragment's view fields and click handling to an inflated layout. The constructor
 * looks up each required view by id, stores it in the fragment's field, and for each of the 17
 * clickable ids installs a debouncing listener that forwards to MoreFragment.OnClick.
 * Utils.findRequiredView throws when an id is missing, and the descriptive strings name the field
 * or method in that error. unbind undoes all of it and may run only once.
 */
package com.zebra.android.ui.tab;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zebra.android.R;
import com.zebra.android.view.HeadZoomScrollView;
import com.zebra.android.view.LabelsView;

public class MoreFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first in unbind; null marks the bindings as already
   * cleared.
   */
  private MoreFragment target;

  /**
   * Clickable views are kept here, including those with no fragment field, only so unbind can
   * remove their listeners.
   */
  private View usernameView;
  private View levelView;
  private View portraitView;
  private View editView;
  private View recommendToFriendView;
  private View myCircleView;
  private View myFriendView;
  private View myActivityView;
  private View myGiftView;
  private View gainGiftView;
  private View managerMovementView;
  private View myCollectView;
  private View myPaperView;
  private View myExpView;
  private View myWalletView;
  private View myCouponView;
  private View settingView;

  @UiThread
  public MoreFragment_ViewBinding(final MoreFragment target, View source) {
    this.target = target;

    View view;
    // The description string appears in the exception message when the view is absent or, in
    // castView, of the wrong type.
    view = Utils.findRequiredView(source, R.id.tv_username, "field 'tv_username' and method 'OnClick'");
    target.tv_username = Utils.castView(view, R.id.tv_username, "field 'tv_username'", TextView.class);
    usernameView = view;
    // A debouncing listener drops further clicks until the main thread re-enables clicks after the
    // first, so a double tap does not start two screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_level, "field 'tv_level' and method 'OnClick'");
    target.tv_level = Utils.castView(view, R.id.tv_level, "field 'tv_level'", TextView.class);
    levelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    // Views with no click handler use findRequiredViewAsType, which finds and casts in one step.
    target.tv_label_empty = Utils.findRequiredViewAsType(source, R.id.tv_label_empty, "field 'tv_label_empty'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_portrait, "field 'iv_portrait' and method 'OnClick'");
    target.iv_portrait = Utils.castView(view, R.id.iv_portrait, "field 'iv_portrait'", ImageView.class);
    portraitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.iv_sex = Utils.findRequiredViewAsType(source, R.id.iv_sex, "field 'iv_sex'", ImageView.class);
    target.iv_level = Utils.findRequiredViewAsType(source, R.id.iv_level, "field 'iv_level'", ImageView.class);
    // Fields declared as plain View need no cast, so findRequiredView is used directly.
    target.ll_label = Utils.findRequiredView(source, R.id.ll_label, "field 'll_label'");
    target.labels = Utils.findRequiredViewAsType(source, R.id.labels, "field 'labels'", LabelsView.class);
    target.iv_background = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'iv_background'", ImageView.class);
    target.iv_background_cover = Utils.findRequiredViewAsType(source, R.id.iv_background_cover, "field 'iv_background_cover'", ImageView.class);
    target.zoomScrollView = Utils.findRequiredViewAsType(source, R.id.zoomScrollView, "field 'zoomScrollView'", HeadZoomScrollView.class);
    target.empty_distance = Utils.findRequiredView(source, R.id.empty_distance, "field 'empty_distance'");
    target.ll_content = Utils.findRequiredView(source, R.id.ll_content, "field 'll_content'");
    target.tv_gift_num = Utils.findRequiredViewAsType(source, R.id.tv_gift_num, "field 'tv_gift_num'", TextView.class);
    target.tv_collect_num = Utils.findRequiredViewAsType(source, R.id.tv_collect_num, "field 'tv_collect_num'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_edit, "field 'iv_edit' and method 'OnClick'");
    target.iv_edit = Utils.castView(view, R.id.iv_edit, "field 'iv_edit'", ImageView.class);
    editView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.ll_gift_collect = Utils.findRequiredView(source, R.id.ll_gift_collect, "field 'll_gift_collect'");
    // From here on the ids have a handler but no fragment field; the view is kept only in this
    // class.
    view = Utils.findRequiredView(source, R.id.it_iv_recommend_to_friend, "method 'OnClick'");
    recommendToFriendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.it_iv_mycircle, "method 'OnClick'");
    myCircleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.it_iv_myfriend, "method 'OnClick'");
    myFriendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.it_iv_myactivity, "method 'OnClick'");
    myActivityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.it_iv_mygift, "method 'OnClick'");
    myGiftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.it_iv_gaingift, "method 'OnClick'");
    gainGiftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.it_iv_manager_movement, "method 'OnClick'");
    managerMovementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.it_iv_mycollect, "method 'OnClick'");
    myCollectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.it_iv_mypaper, "method 'OnClick'");
    myPaperView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.it_iv_my_exp, "method 'OnClick'");
    myExpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.it_iv_my_wallet, "method 'OnClick'");
    myWalletView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.it_iv_my_coupon, "method 'OnClick'");
    myCouponView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    // Settings is bound like the others; OnClick lets it through even when no user is signed in.
    view = Utils.findRequiredView(source, R.id.iv_setting, "method 'OnClick'");
    settingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MoreFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that any later call sees the bindings as already released.
    this.target = null;

    // After this every bound field in the fragment is null, so fragment code that uses views must
    // not rely on them past unbinding.
    target.tv_username = null;
    target.tv_level = null;
    target.tv_label_empty = null;
    target.iv_portrait = null;
    target.iv_sex = null;
    target.iv_level = null;
    target.ll_label = null;
    target.labels = null;
    target.iv_background = null;
    target.iv_background_cover = null;
    target.zoomScrollView = null;
    target.empty_distance = null;
    target.ll_content = null;
    target.tv_gift_num = null;
    target.tv_collect_num = null;
    target.iv_edit = null;
    target.ll_gift_collect = null;

    // Each listener captures the fragment, so removing it lets the views stop referencing the
    // fragment; the label views found in onCreateView are not touched here.
    usernameView.setOnClickListener(null);
    usernameView = null;
    levelView.setOnClickListener(null);
    levelView = null;
    portraitView.setOnClickListener(null);
    portraitView = null;
    editView.setOnClickListener(null);
    editView = null;
    recommendToFriendView.setOnClickListener(null);
    recommendToFriendView = null;
    myCircleView.setOnClickListener(null);
    myCircleView = null;
    myFriendView.setOnClickListener(null);
    myFriendView = null;
    myActivityView.setOnClickListener(null);
    myActivityView = null;
    myGiftView.setOnClickListener(null);
    myGiftView = null;
    gainGiftView.setOnClickListener(null);
    gainGiftView = null;
    managerMovementView.setOnClickListener(null);
    managerMovementView = null;
    myCollectView.setOnClickListener(null);
    myCollectView = null;
    myPaperView.setOnClickListener(null);
    myPaperView = null;
    myExpView.setOnClickListener(null);
    myExpView = null;
    myWalletView.setOnClickListener(null);
    myWalletView = null;
    myCouponView.setOnClickListener(null);
    myCouponView = null;
    settingView.setOnClickListener(null);
    settingView = null;
  }
}
