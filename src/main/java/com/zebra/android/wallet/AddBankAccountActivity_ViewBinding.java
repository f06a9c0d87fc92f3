/*
 * Fills AddBankAccountActivity's annotated view fields from a source view and routes clicks on the
 * name and location rows to its onClick. Every lookup is required, so a missing view ID fails
 * during construction instead of leaving a null field. The two clickable rows are kept here so
 * unbind can detach their listeners; unbind clears the activity's fields and may run only once, a
 * second call throwing.
 */
package com.zebra.android.wallet;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import com.xw.repo.xedittext.XEditText;
import com.zebra.android.R;
import com.zebra.android.view.ImageTextItemView;
import com.zebra.android.view.TopTitleView;

public class AddBankAccountActivity_ViewBinding implements Unbinder
{
  private AddBankAccountActivity target;

  /**
   * Kept only so unbind can remove the click listener set on it; the same holds for the location
   * row below.
   */
  private View nameItemView;

  private View locationItemView;

  @UiThread
  public AddBankAccountActivity_ViewBinding(AddBankAccountActivity target)
  {
    // Binding straight to an activity uses its window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddBankAccountActivity_ViewBinding(final AddBankAccountActivity target, View source)
  {
    this.target = target;

    View view;
    target.mTopTitleView = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTopTitleView'", TopTitleView.class);
    // Found once as a plain View so the same object serves both the typed field and the click
    // listener.
    view = Utils.findRequiredView(source, R.id.it_iv_name, "field 'it_iv_name' and method 'onClick'");
    target.it_iv_name = Utils.castView(view, R.id.it_iv_name, "field 'it_iv_name'", ImageTextItemView.class);
    nameItemView = view;
    // Clicks pass through DebouncingOnClickListener to doClick; both rows call the same
    // target.onClick, which tells them apart by view ID.
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
    target.et_bank_username = Utils.findRequiredViewAsType(source, R.id.et_bank_username, "field 'et_bank_username'", EditText.class);
    view = Utils.findRequiredView(source, R.id.it_iv_location, "field 'it_iv_location' and method 'onClick'");
    target.it_iv_location = Utils.castView(view, R.id.it_iv_location, "field 'it_iv_location'", ImageTextItemView.class);
    locationItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
    target.et_bank_number = Utils.findRequiredViewAsType(source, R.id.et_bank_number, "field 'et_bank_number'", XEditText.class);
  }

  @Override
  @CallSuper
  public void unbind()
  {
    AddBankAccountActivity target = this.target;
    // The target field doubles as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these lets the activity drop its references to the views.
    target.mTopTitleView = null;
    target.it_iv_name = null;
    target.et_bank_username = null;
    target.it_iv_location = null;
    target.et_bank_number = null;

    // Listeners are detached before the references are dropped, since nothing else here could
    // reach those views afterwards.
    nameItemView.setOnClickListener(null);
    nameItemView = null;
    locationItemView.setOnClickListener(null);
    locationItemView = null;
  }
}
