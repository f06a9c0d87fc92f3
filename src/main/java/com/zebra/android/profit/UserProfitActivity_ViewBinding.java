/*
 * Fills UserProfitActivity's @BindView fields with views found in a source view and routes the
 * seven clickable ids to its onClick through DebouncingOnClickListener. The activity uses the
 * two-argument constructor by calling ButterKnife.bind(this, headerView), so every view here comes
 * from the list header. unbind reverses this: it nulls the fields and detaches each listener, and
 * it must run at most once.
 */
package com.zebra.android.profit;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zebra.android.R;

public class UserProfitActivity_ViewBinding implements Unbinder {
  private UserProfitActivity target;

  /**
   * Each clickable view is kept so unbind can remove its listener; iv_share and tv_cash have
   * listeners but no field in the activity.
   */
  private View viewTvOk;

  private View viewIvQrCode;

  private View viewBtnProfit1;

  private View viewBtnProfit2;

  private View viewBtnProfit3;

  private View viewIvShare;

  private View viewTvCash;

  @UiThread
  public UserProfitActivity_ViewBinding(UserProfitActivity target) {
    // One-argument form: looks the views up in the activity's whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserProfitActivity_ViewBinding(final UserProfitActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the field name in its message if the id is missing or has
    // another type.
    target.tv_incentive = Utils.findRequiredViewAsType(source, R.id.tv_incentive, "field 'tv_incentive'", TextView.class);
    target.tv_invite_code_text = Utils.findRequiredViewAsType(source, R.id.tv_invite_code_text, "field 'tv_invite_code_text'", TextView.class);
    target.tv_my_invite = Utils.findRequiredViewAsType(source, R.id.tv_my_invite, "field 'tv_my_invite'", TextView.class);
    target.tv_my_invite_name = Utils.findRequiredViewAsType(source, R.id.tv_my_invite_name, "field 'tv_my_invite_name'", TextView.class);
    // Views that are both fields and click targets are found once, cast into the field, then given
    // the listener.
    view = Utils.findRequiredView(source, R.id.tv_ok, "field 'tv_ok' and method 'onClick'");
    target.tv_ok = Utils.castView(view, R.id.tv_ok, "field 'tv_ok'", TextView.class);
    viewTvOk = view;
    // DebouncingOnClickListener passes a click on only when no other click was just handled, so
    // quick taps on several buttons do not all reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.et_invite_code = Utils.findRequiredViewAsType(source, R.id.et_invite_code, "field 'et_invite_code'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_qr_code, "field 'mBarCodeImageView' and method 'onClick'");
    target.mBarCodeImageView = Utils.castView(view, R.id.iv_qr_code, "field 'mBarCodeImageView'", ImageView.class);
    viewIvQrCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_profit1, "field 'btn_profit1' and method 'onClick'");
    target.btn_profit1 = Utils.castView(view, R.id.btn_profit1, "field 'btn_profit1'", ImageButton.class);
    viewBtnProfit1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_profit2, "field 'btn_profit2' and method 'onClick'");
    target.btn_profit2 = Utils.castView(view, R.id.btn_profit2, "field 'btn_profit2'", ImageButton.class);
    viewBtnProfit2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_profit3, "field 'btn_profit3' and method 'onClick'");
    target.btn_profit3 = Utils.castView(view, R.id.btn_profit3, "field 'btn_profit3'", ImageButton.class);
    viewBtnProfit3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // Found as a plain View, so any view type works for the empty placeholder.
    target.iv_empty = Utils.findRequiredView(source, R.id.iv_empty, "field 'iv_empty'");
    // Found only for its click; no activity field takes it.
    view = Utils.findRequiredView(source, R.id.iv_share, "method 'onClick'");
    viewIvShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cash, "method 'onClick'");
    viewTvCash = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserProfitActivity target = this.target;
    // A second unbind fails here, because target is set to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are cleared so the activity holds no views after unbinding.
    target.tv_incentive = null;
    target.tv_invite_code_text = null;
    target.tv_my_invite = null;
    target.tv_my_invite_name = null;
    target.tv_ok = null;
    target.et_invite_code = null;
    target.mBarCodeImageView = null;
    target.btn_profit1 = null;
    target.btn_profit2 = null;
    target.btn_profit3 = null;
    target.iv_empty = null;

    // Listeners are removed so the views no longer call back into the activity.
    viewTvOk.setOnClickListener(null);
    viewTvOk = null;
    viewIvQrCode.setOnClickListener(null);
    viewIvQrCode = null;
    viewBtnProfit1.setOnClickListener(null);
    viewBtnProfit1 = null;
    viewBtnProfit2.setOnClickListener(null);
    viewBtnProfit2 = null;
    viewBtnProfit3.setOnClickListener(null);
    viewBtnProfit3 = null;
    viewIvShare.setOnClickListener(null);
    viewIvShare = null;
    viewTvCash.setOnClickListener(null);
    viewTvCash = null;
  }
}
