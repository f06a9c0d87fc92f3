/*
 * Binds the views of a user detail screen to fields of its activity and routes clicks on four of
 * them to the activity's OnClick method. The constructor looks up each view by id under a root
 * view and stores it on the activity. It also keeps the clickable views in its own fields. Unbind
 * later clears both sets of references and may run only once.
 */
package com.zebra.android.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import butterknife.Unbinder;

import com.zebra.android.R;

public class UserDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as released and makes a second unbind throw.
   */
  private UserDetailActivity target;

  /**
   * Kept only so unbind can detach the click listener.
   */
  private View viewPortrait;

  private View viewSetting;

  private View viewBack;

  private View viewCircle;

  @UiThread
  public UserDetailActivity_ViewBinding(UserDetailActivity target) {
    // Uses the window's decor view as the root, so any view in the activity's content can be found
    // by id.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserDetailActivity_ViewBinding(final UserDetailActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view is not of the given class; the
    // quoted text names the field in that error.
    target.iv_background = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'iv_background'", ImageView.class);
    // Clickable views are fetched as plain View first, so one reference serves both the typed
    // field and the listener.
    view = Utils.findRequiredView(source, R.id.iv_portrait, "field 'iv_portrait' and method 'OnClick'");
    target.iv_portrait = Utils.castView(view, R.id.iv_portrait, "field 'iv_portrait'", ImageView.class);
    viewPortrait = view;
    // DebouncingOnClickListener drops a click that follows another too closely, so a quick double
    // tap calls OnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All four listeners call the same OnClick, which must tell the views apart by the id of
        // v.
        target.OnClick(v);
      }
    });
    target.iv_user_info_gender = Utils.findRequiredViewAsType(source, R.id.iv_user_info_gender, "field 'iv_user_info_gender'", ImageView.class);
    target.tv_level = Utils.findRequiredViewAsType(source, R.id.tv_level, "field 'tv_level'", TextView.class);
    target.iv_vip = Utils.findRequiredViewAsType(source, R.id.iv_vip, "field 'iv_vip'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_setting, "field 'iv_setting' and method 'OnClick'");
    target.iv_setting = Utils.castView(view, R.id.iv_setting, "field 'iv_setting'", ImageView.class);
    viewSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'iv_back' and method 'OnClick'");
    target.iv_back = Utils.castView(view, R.id.iv_back, "field 'iv_back'", ImageView.class);
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    target.tv_username = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tv_username'", TextView.class);
    target.tv_user_hobby = Utils.findRequiredViewAsType(source, R.id.tv_user_hobby, "field 'tv_user_hobby'", TextView.class);
    target.tv_area = Utils.findRequiredViewAsType(source, R.id.tv_area, "field 'tv_area'", TextView.class);
    target.tv_intro = Utils.findRequiredViewAsType(source, R.id.tv_intro, "field 'tv_intro'", TextView.class);
    target.tv_movement_count = Utils.findRequiredViewAsType(source, R.id.tv_movement_count, "field 'tv_movement_count'", TextView.class);
    // iv_empty is stored as a plain View, with no cast to a widget type.
    target.iv_empty = Utils.findRequiredView(source, R.id.iv_empty, "field 'iv_empty'");
    target.tv_circle_tips = Utils.findRequiredViewAsType(source, R.id.tv_circle_tips, "field 'tv_circle_tips'", TextView.class);
    target.iv_arrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'iv_arrow'", ImageView.class);
    // ll_circle gets a listener but has no field on the activity, so only viewCircle holds it.
    view = Utils.findRequiredView(source, R.id.ll_circle, "method 'OnClick'");
    viewCircle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserDetailActivity target = this.target;
    // A second call throws here, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_background = null;
    target.iv_portrait = null;
    target.iv_user_info_gender = null;
    target.tv_level = null;
    target.iv_vip = null;
    target.iv_setting = null;
    target.iv_back = null;
    target.tv_username = null;
    target.tv_user_hobby = null;
    target.tv_area = null;
    target.tv_intro = null;
    target.tv_movement_count = null;
    target.iv_empty = null;
    target.tv_circle_tips = null;
    target.iv_arrow = null;

    // Removing the listeners stops the views from holding the anonymous listeners, which reference
    // the activity.
    viewPortrait.setOnClickListener(null);
    viewPortrait = null;
    viewSetting.setOnClickListener(null);
    viewSetting = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewCircle.setOnClickListener(null);
    viewCircle = null;
  }
}
