/*
 * Looks up each annotated view of MovementTicketOrderActivity, assigns it to the activity's field
 * and sends clicks on five views to the single OnClick method through debounced listeners. unbind
 * reverses this by nulling the fields and removing the listeners, and it may run only once.
 */
package com.zebra.android.movement;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zebra.android.R;
import com.zebra.android.view.ImageTextItemView;
import com.zebra.android.view.TopTitleView;

public class MovementTicketOrderActivity_ViewBinding implements Unbinder {
  private MovementTicketOrderActivity target;

  /**
   * Clickable views are kept here so unbind can remove their listeners after the activity's fields
   * are nulled.
   */
  private View cancelView;

  private View detailView;

  private View infoView;

  private View contactView;

  private View shareView;

  @UiThread
  public MovementTicketOrderActivity_ViewBinding(MovementTicketOrderActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MovementTicketOrderActivity_ViewBinding(final MovementTicketOrderActivity target,
      View source) {
    // Each required lookup fails with an exception naming the field when the id is absent or the
    // view has the wrong type.
    this.target = target;

    View view;
    target.mTopTitleView = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTopTitleView'", TopTitleView.class);
    target.tv_theme = Utils.findRequiredViewAsType(source, R.id.tv_theme, "field 'tv_theme'", TextView.class);
    target.tv_date = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tv_date'", TextView.class);
    target.tv_fee = Utils.findRequiredViewAsType(source, R.id.tv_fee, "field 'tv_fee'", TextView.class);
    target.tv_ticket_name = Utils.findRequiredViewAsType(source, R.id.tv_ticket_name, "field 'tv_ticket_name'", TextView.class);
    target.tv_ticket_network_failed = Utils.findRequiredViewAsType(source, R.id.tv_ticket_network_failed, "field 'tv_ticket_network_failed'", TextView.class);
    // tv_cancel is both a bound field and a click source, so it is looked up once, cast and then
    // given a listener.
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tv_cancel' and method 'OnClick'");
    target.tv_cancel = Utils.castView(view, R.id.tv_cancel, "field 'tv_cancel'", TextView.class);
    cancelView = view;
    // DebouncingOnClickListener collapses rapid repeated taps, so OnClick runs once per burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    target.tv_sign_number = Utils.findRequiredViewAsType(source, R.id.tv_sign_number, "field 'tv_sign_number'", TextView.class);
    target.iv_cover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'iv_cover'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_movement_detail, "field 'll_movement_detail' and method 'OnClick'");
    target.ll_movement_detail = view;
    detailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    target.tv_sign_tips = Utils.findRequiredViewAsType(source, R.id.tv_sign_tips, "field 'tv_sign_tips'", TextView.class);
    target.ll_use_intro = Utils.findRequiredView(source, R.id.ll_use_intro, "field 'll_use_intro'");
    target.tv_use_intro = Utils.findRequiredViewAsType(source, R.id.tv_use_intro, "field 'tv_use_intro'", TextView.class);
    view = Utils.findRequiredView(source, R.id.it_iv_info, "field 'it_iv_info' and method 'OnClick'");
    target.it_iv_info = Utils.castView(view, R.id.it_iv_info, "field 'it_iv_info'", ImageTextItemView.class);
    infoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    target.ll_main_content = Utils.findRequiredView(source, R.id.ll_main_content, "field 'll_main_content'");
    // ll_contact and iv_share have no activity field; they are looked up only to attach the click
    // listener.
    view = Utils.findRequiredView(source, R.id.ll_contact, "method 'OnClick'");
    contactView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_share, "method 'OnClick'");
    shareView = view;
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
    MovementTicketOrderActivity target = this.target;
    // A second unbind throws because target has already been cleared.
    if(target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopTitleView = null;
    target.tv_theme = null;
    target.tv_date = null;
    target.tv_fee = null;
    target.tv_ticket_name = null;
    target.tv_ticket_network_failed = null;
    target.tv_cancel = null;
    target.tv_sign_number = null;
    target.iv_cover = null;
    target.ll_movement_detail = null;
    target.tv_sign_tips = null;
    target.ll_use_intro = null;
    target.tv_use_intro = null;
    target.it_iv_info = null;
    target.ll_main_content = null;

    // Listeners are removed so the views no longer hold references back to the activity.
    cancelView.setOnClickListener(null);
    cancelView = null;
    detailView.setOnClickListener(null);
    detailView = null;
    infoView.setOnClickListener(null);
    infoView = null;
    contactView.setOnClickListener(null);
    contactView = null;
    shareView.setOnClickListener(null);
    shareView = null;
  }
}
