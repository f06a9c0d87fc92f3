/*
 * Binds the views of the ticketed sign-up screen to fields of SignUpWithTicketActivity and clears
 * them again. The constructor looks up each view by resource id inside a source view and writes it
 * straight into the activity's field. For that to work, those fields must be non-private and the
 * layout must already be set when binding runs. unbind() reverses this by nulling the same fields
 * and dropping the target, and it may be called only once.
 */
package com.zebra.android.movement;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zebra.android.R;
import com.zebra.android.view.ImageTextItemView;

import butterknife.internal.Utils;

/**
 * Implements ButterKnife's Unbinder so whoever holds this object can release the activity's view
 * references through unbind().
 */
public class SignUpWithTicketActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled. unbind() sets it to null, which is how a second unbind()
   * is detected.
   */
  private SignUpWithTicketActivity target;

  @UiThread
  public SignUpWithTicketActivity_ViewBinding(SignUpWithTicketActivity target) {
    // Uses the window's decor view as the lookup root, so any view in the activity's window can be
    // found. The window's content must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignUpWithTicketActivity_ViewBinding(SignUpWithTicketActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source, and the quoted field text names the
    // field in that error. The AsType variant also casts to the given class, so a layout view of
    // another type fails here instead of at first use.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
    target.tv_num = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'tv_num'", TextView.class);
    target.cb_voucher = Utils.findRequiredViewAsType(source, R.id.cb_voucher, "field 'cb_voucher'", CheckBox.class);
    target.bt_payment = Utils.findRequiredViewAsType(source, R.id.bt_payment, "field 'bt_payment'", Button.class);
    // Plain findRequiredView returns the view as View, so these fields are typed View and need no
    // cast.
    target.rl_alipay = Utils.findRequiredView(source, R.id.rl_alipay, "field 'rl_alipay'");
    target.rl_weixin = Utils.findRequiredView(source, R.id.rl_weixin, "field 'rl_weixin'");
    target.rl_paypal = Utils.findRequiredView(source, R.id.rl_paypal, "field 'rl_paypal'");
    target.rb_alipay = Utils.findRequiredViewAsType(source, R.id.rb_alipay, "field 'rb_alipay'", RadioButton.class);
    target.rb_weixin = Utils.findRequiredViewAsType(source, R.id.rb_weixin, "field 'rb_weixin'", RadioButton.class);
    target.rb_paypal = Utils.findRequiredViewAsType(source, R.id.rb_paypal, "field 'rb_paypal'", RadioButton.class);
    // The empty-state layout and the sign-up area use ids whose names differ from the fields
    // (empty_layout, sv_center). Renaming either side means changing this line.
    target.mViewEmptyLayout = Utils.findRequiredView(source, R.id.empty_layout, "field 'mViewEmptyLayout'");
    target.mViewSignup = Utils.findRequiredView(source, R.id.sv_center, "field 'mViewSignup'");
    target.rl_phonenumber = Utils.findRequiredView(source, R.id.rl_phonenumber, "field 'rl_phonenumber'");
    target.rl_voucher = Utils.findRequiredView(source, R.id.rl_voucher, "field 'rl_voucher'");
    target.rl_vouchertip = Utils.findRequiredView(source, R.id.rl_vouchertip, "field 'rl_vouchertip'");
    target.iv_cover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'iv_cover'", ImageView.class);
    target.tv_theme = Utils.findRequiredViewAsType(source, R.id.tv_theme, "field 'tv_theme'", TextView.class);
    target.tv_area = Utils.findRequiredViewAsType(source, R.id.tv_area, "field 'tv_area'", TextView.class);
    target.tv_date = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tv_date'", TextView.class);
    target.tv_ticket_name = Utils.findRequiredViewAsType(source, R.id.tv_ticket_name, "field 'tv_ticket_name'", TextView.class);
    target.tv_price = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tv_price'", TextView.class);
    target.tv_single_price = Utils.findRequiredViewAsType(source, R.id.tv_single_price, "field 'tv_single_price'", TextView.class);
    target.tv_number = Utils.findRequiredViewAsType(source, R.id.tv_number, "field 'tv_number'", TextView.class);
    target.it_iv_info = Utils.findRequiredViewAsType(source, R.id.it_iv_info, "field 'it_iv_info'", ImageTextItemView.class);
    target.tv_count = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tv_count'", TextView.class);
    target.tv_gift_price = Utils.findRequiredViewAsType(source, R.id.tv_gift_price, "field 'tv_gift_price'", TextView.class);
    target.tv_gift_pay = Utils.findRequiredViewAsType(source, R.id.tv_gift_pay, "field 'tv_gift_pay'", TextView.class);
    target.ll_after_gift = Utils.findRequiredView(source, R.id.ll_after_gift, "field 'll_after_gift'");
    target.rl_gift = Utils.findRequiredView(source, R.id.rl_gift, "field 'rl_gift'");
    target.tv_gift_name = Utils.findRequiredViewAsType(source, R.id.tv_gift_name, "field 'tv_gift_name'", TextView.class);
    target.tv_gift_discount = Utils.findRequiredViewAsType(source, R.id.tv_gift_discount, "field 'tv_gift_discount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies the target to a local before clearing the field, so the nulling below still reaches
    // the activity after this.target is dropped.
    SignUpWithTicketActivity target = this.target;
    // A second unbind() finds target null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field set in the constructor, in the same order. A field added to the
    // constructor must also be added here, or the activity keeps that view after unbinding.
    target.mListView = null;
    target.tv_num = null;
    target.cb_voucher = null;
    target.bt_payment = null;
    target.rl_alipay = null;
    target.rl_weixin = null;
    target.rl_paypal = null;
    target.rb_alipay = null;
    target.rb_weixin = null;
    target.rb_paypal = null;
    target.mViewEmptyLayout = null;
    target.mViewSignup = null;
    target.rl_phonenumber = null;
    target.rl_voucher = null;
    target.rl_vouchertip = null;
    target.iv_cover = null;
    target.tv_theme = null;
    target.tv_area = null;
    target.tv_date = null;
    target.tv_ticket_name = null;
    target.tv_price = null;
    target.tv_single_price = null;
    target.tv_number = null;
    target.it_iv_info = null;
    target.tv_count = null;
    target.tv_gift_price = null;
    target.tv_gift_pay = null;
    target.ll_after_gift = null;
    target.rl_gift = null;
    target.tv_gift_name = null;
    target.tv_gift_discount = null;
  }
}
