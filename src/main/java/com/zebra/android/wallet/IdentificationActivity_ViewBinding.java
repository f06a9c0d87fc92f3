/*
 * Binds IdentificationActivity's eight view fields and attaches its callbacks: text watchers on
 * the two edit fields call editTextChangeAfter, the checkbox calls onChecked, and the two photos,
 * the agreement text and the verify button call onClick. Each view that gets a listener is also
 * kept here, along with both watchers, so unbind can detach exactly what was attached. Required
 * lookups fail during construction on a missing or wrongly typed view, and unbind may run only
 * once before it throws.
 */
package com.zebra.android.wallet;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zebra.android.R;
import com.zebra.android.view.TopTitleView;

public class IdentificationActivity_ViewBinding implements Unbinder
{
  private IdentificationActivity target;

  private View realNameView;
  /**
   * The watcher object is kept because removeTextChangedListener needs the same instance that was
   * added; the same applies to the ID field's watcher.
   */
  private TextWatcher realNameTextWatcher;
  private View idNumberView;
  private TextWatcher idNumberTextWatcher;
  private View photoFrontView;
  private View photoBackView;
  private View agreeView;
  private View agreementView;
  private View verifyView;

  @UiThread
  public IdentificationActivity_ViewBinding(IdentificationActivity target)
  {
    // Binding straight to the activity uses its window's decor view as the lookup root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IdentificationActivity_ViewBinding(final IdentificationActivity target, View source)
  {
    this.target = target;

    View view;
    target.mTopTitleView = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTopTitleView'", TopTitleView.class);
    view = Utils.findRequiredView(source, R.id.et_real_name, "field 'et_real_name' and method 'editTextChangeAfter'");
    target.et_real_name = Utils.castView(view, R.id.et_real_name, "field 'et_real_name'", EditText.class);
    realNameView = view;
    // Only afterTextChanged forwards to the activity; the other two callbacks are empty, so each
    // edit reaches it once, after the text has changed.
    realNameTextWatcher = new TextWatcher()
    {
      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after)
      {
      }

      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count)
      {
      }

      @Override
      public void afterTextChanged(Editable editable)
      {
        target.editTextChangeAfter(editable);
      }
    };
    ((TextView) view).addTextChangedListener(realNameTextWatcher);
    view = Utils.findRequiredView(source, R.id.et_id_number, "field 'et_id_number' and method 'editTextChangeAfter'");
    target.et_id_number = Utils.castView(view, R.id.et_id_number, "field 'et_id_number'", EditText.class);
    idNumberView = view;
    // A separate watcher for the ID field, so each watcher can be removed from its own view.
    idNumberTextWatcher = new TextWatcher()
    {
      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after)
      {
      }

      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count)
      {
      }

      @Override
      public void afterTextChanged(Editable editable)
      {
        target.editTextChangeAfter(editable);
      }
    };
    ((TextView) view).addTextChangedListener(idNumberTextWatcher);
    view = Utils.findRequiredView(source, R.id.iv_photo_front, "field 'iv_photo_front' and method 'onClick'");
    target.iv_photo_front = Utils.castView(view, R.id.iv_photo_front, "field 'iv_photo_front'", ImageView.class);
    photoFrontView = view;
    // Clicks are debounced before reaching onClick; the four clickable views all share that one
    // method, which branches on view ID.
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_photo_back, "field 'iv_photo_back' and method 'onClick'");
    target.iv_photo_back = Utils.castView(view, R.id.iv_photo_back, "field 'iv_photo_back'", ImageView.class);
    photoBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_agree, "field 'cb_agree' and method 'onChecked'");
    target.cb_agree = Utils.castView(view, R.id.cb_agree, "field 'cb_agree'", CheckBox.class);
    agreeView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked)
      {
        target.onChecked(button, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_agreement, "field 'tv_agreement' and method 'onClick'");
    target.tv_agreement = Utils.castView(view, R.id.tv_agreement, "field 'tv_agreement'", TextView.class);
    agreementView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_verify, "field 'btn_verify' and method 'onClick'");
    target.btn_verify = Utils.castView(view, R.id.btn_verify, "field 'btn_verify'", Button.class);
    verifyView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind()
  {
    IdentificationActivity target = this.target;
    // A null target marks the bindings as already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these lets the activity drop its references to the views.
    target.mTopTitleView = null;
    target.et_real_name = null;
    target.et_id_number = null;
    target.iv_photo_front = null;
    target.iv_photo_back = null;
    target.cb_agree = null;
    target.tv_agreement = null;
    target.btn_verify = null;

    ((TextView) realNameView).removeTextChangedListener(realNameTextWatcher);
    realNameTextWatcher = null;
    realNameView = null;
    ((TextView) idNumberView).removeTextChangedListener(idNumberTextWatcher);
    idNumberTextWatcher = null;
    idNumberView = null;
    // Each listener is detached before its view reference is dropped, since that reference is the
    // only handle left to reach it.
    photoFrontView.setOnClickListener(null);
    photoFrontView = null;
    photoBackView.setOnClickListener(null);
    photoBackView = null;
    ((CompoundButton) agreeView).setOnCheckedChangeListener(null);
    agreeView = null;
    agreementView.setOnClickListener(null);
    agreementView = null;
    verifyView.setOnClickListener(null);
    verifyView = null;
  }
}
