/*
 * Binds views from the fragment's layout into its fields and sends clicks from six of those views
 * to its onClick, then undoes both in unbind. The constructor looks each view up by id in the
 * given source view. Where the field type needs it, the view is cast. Each clickable view is also
 * kept in a private field so its listener can be removed later. The binding is built once and
 * unbind may run only once after that, because the first call nulls the target and a second call
 * throws.
 */
package com.zebra.android.movement;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jude.rollviewpager.RollPagerView;
import com.zebra.android.R;
import com.zebra.android.view.SlideDetailsLayout;

public class MovementDetailMainTabFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value marks the bindings as already
   * cleared.
   */
  private MovementDetailMainTabFragment target;

  /**
   * Each clickable view is held here as well as in the target's field, so unbind can detach its
   * listener after the target's fields are nulled.
   */
  private View viewIvPublisher;

  private View viewRlCircle;

  private View viewBtnContact;

  private View viewBtnTel;

  private View viewRlLocation;

  /**
   * The pull-up view has no field on the target, so this reference is the only handle unbind has
   * on it.
   */
  private View viewLlPullUp;

  /**
   * Must run on the UI thread; source is the root view that every required id is searched in.
   */
  @UiThread
  public MovementDetailMainTabFragment_ViewBinding(final MovementDetailMainTabFragment target,
      View source) {
    this.target = target;

    View view;
    target.tv_subject = Utils.findRequiredViewAsType(source, R.id.tv_subject, "field 'tv_subject'", TextView.class);
    target.tv_date = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tv_date'", TextView.class);
    target.tv_end_date = Utils.findRequiredViewAsType(source, R.id.tv_end_date, "field 'tv_end_date'", TextView.class);
    target.tv_location = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tv_location'", TextView.class);
    // The message string names the field and method, so a missing view can be traced to what
    // needed it.
    view = Utils.findRequiredView(source, R.id.iv_publisher, "field 'iv_publisher' and method 'onClick'");
    target.iv_publisher = view;
    viewIvPublisher = view;
    // ButterKnife's debouncing listener drops a repeat click that arrives in quick succession,
    // which stops a double tap from running onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All six listeners call the same onClick, so the fragment must tell the views apart by
        // the id of v.
        target.onClick(v);
      }
    });
    target.tv_publisher_name = Utils.findRequiredViewAsType(source, R.id.tv_publisher_name, "field 'tv_publisher_name'", TextView.class);
    target.tv_sign = Utils.findRequiredViewAsType(source, R.id.tv_sign, "field 'tv_sign'", TextView.class);
    target.rl_joined = Utils.findRequiredViewAsType(source, R.id.rl_joined, "field 'rl_joined'", RelativeLayout.class);
    target.tv_sign_info = Utils.findRequiredViewAsType(source, R.id.tv_sign_info, "field 'tv_sign_info'", TextView.class);
    target.mRollPagerView = Utils.findRequiredViewAsType(source, R.id.ll_gallery_view, "field 'mRollPagerView'", RollPagerView.class);
    target.rl_circle_top = Utils.findRequiredView(source, R.id.rl_circle_top, "field 'rl_circle_top'");
    view = Utils.findRequiredView(source, R.id.rl_circle, "field 'rl_circle' and method 'onClick'");
    target.rl_circle = view;
    viewRlCircle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tv_circle_name = Utils.findRequiredViewAsType(source, R.id.tv_circle_name, "field 'tv_circle_name'", TextView.class);
    target.tv_circle_number = Utils.findRequiredViewAsType(source, R.id.tv_circle_number, "field 'tv_circle_number'", TextView.class);
    target.tv_circle_des = Utils.findRequiredViewAsType(source, R.id.tv_circle_des, "field 'tv_circle_des'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_contact, "field 'btn_contact' and method 'onClick'");
    // The view is found as a plain View first and then cast, because the uncast view is also
    // needed for the listener and for viewBtnContact.
    target.btn_contact = Utils.castView(view, R.id.btn_contact, "field 'btn_contact'", ImageButton.class);
    viewBtnContact = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_tel, "field 'btn_tel' and method 'onClick'");
    target.btn_tel = Utils.castView(view, R.id.btn_tel, "field 'btn_tel'", ImageButton.class);
    viewBtnTel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.sv_switch = Utils.findRequiredViewAsType(source, R.id.sv_switch, "field 'sv_switch'", SlideDetailsLayout.class);
    target.mListDescPics = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListDescPics'", ListView.class);
    target.rl_movement_host = Utils.findRequiredView(source, R.id.rl_movement_host, "field 'rl_movement_host'");
    target.line_host_contact = Utils.findRequiredView(source, R.id.line_host_contact, "field 'line_host_contact'");
    target.ll_detail = Utils.findRequiredView(source, R.id.ll_detail, "field 'll_detail'");
    view = Utils.findRequiredView(source, R.id.rl_location, "field 'rl_location' and method 'onClick'");
    target.rl_location = view;
    viewRlLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.iv_vip = Utils.findRequiredViewAsType(source, R.id.iv_vip, "field 'iv_vip'", ImageView.class);
    target.ll_coupon_rule = Utils.findRequiredView(source, R.id.ll_coupon_rule, "field 'll_coupon_rule'");
    target.tv_coupon_date = Utils.findRequiredViewAsType(source, R.id.tv_coupon_date, "field 'tv_coupon_date'", TextView.class);
    target.tv_coupon_intro = Utils.findRequiredViewAsType(source, R.id.tv_coupon_intro, "field 'tv_coupon_intro'", TextView.class);
    // Only a click handler is bound here; nothing on the target stores this view.
    view = Utils.findRequiredView(source, R.id.ll_pull_up, "method 'onClick'");
    viewLlPullUp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Clears every field set by the constructor and removes every click listener, so nothing here
   * keeps referring to the fragment.
   */
  @Override
  @CallSuper
  public void unbind() {
    MovementDetailMainTabFragment target = this.target;
    // A second call to unbind fails here instead of running on with nulled state.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding's own reference is dropped first; the local copy keeps the fragment reachable
    // for the nulling below.
    this.target = null;

    target.tv_subject = null;
    target.tv_date = null;
    target.tv_end_date = null;
    target.tv_location = null;
    target.iv_publisher = null;
    target.tv_publisher_name = null;
    target.tv_sign = null;
    target.rl_joined = null;
    target.tv_sign_info = null;
    target.mRollPagerView = null;
    target.rl_circle_top = null;
    target.rl_circle = null;
    target.tv_circle_name = null;
    target.tv_circle_number = null;
    target.tv_circle_des = null;
    target.btn_contact = null;
    target.btn_tel = null;
    target.sv_switch = null;
    target.mListDescPics = null;
    target.rl_movement_host = null;
    target.line_host_contact = null;
    target.ll_detail = null;
    target.rl_location = null;
    target.iv_vip = null;
    target.ll_coupon_rule = null;
    target.tv_coupon_date = null;
    target.tv_coupon_intro = null;

    // Removing the listener matters because each anonymous listener holds the target; without
    // this, a view that outlives the fragment would keep it in memory.
    viewIvPublisher.setOnClickListener(null);
    viewIvPublisher = null;
    viewRlCircle.setOnClickListener(null);
    viewRlCircle = null;
    viewBtnContact.setOnClickListener(null);
    viewBtnContact = null;
    viewBtnTel.setOnClickListener(null);
    viewBtnTel = null;
    viewRlLocation.setOnClickListener(null);
    viewRlLocation = null;
    viewLlPullUp.setOnClickListener(null);
    viewLlPullUp = null;
  }
}
