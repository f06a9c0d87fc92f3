/*
 * Binds AddPaypalAccountDialogActivity's name and number fields and sends taps on the OK button
 * and close icon to its onClick. The two clickable views have no matching field in the activity,
 * so they are kept here only to detach their listeners in unbind. A missing view ID fails during
 * construction; unbind clears the fields and listeners and throws if called a second time.
 */
package com.zebra.android.wallet;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import com.zebra.android.R;

public class AddPaypalAccountDialogActivity_ViewBinding implements Unbinder
{
  private AddPaypalAccountDialogActivity target;

  private View okView;

  private View closeView;

  @UiThread
  public AddPaypalAccountDialogActivity_ViewBinding(AddPaypalAccountDialogActivity target)
  {
    // Binding straight to the activity uses its window's decor view as the lookup root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddPaypalAccountDialogActivity_ViewBinding(final AddPaypalAccountDialogActivity target,
      View source)
  {
    this.target = target;

    target.et_name = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'et_name'", EditText.class);
    target.et_number = Utils.findRequiredViewAsType(source, R.id.et_number, "field 'et_number'", EditText.class);
    // The OK view has no field to fill, so it is found without a typed cast.
    View view = Utils.findRequiredView(source, R.id.ok, "method 'onClick'");
    okView = view;
    // Both buttons are debounced and call the one onClick, which branches on view ID.
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onClick'");
    closeView = view;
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
    AddPaypalAccountDialogActivity target = this.target;
    // A null target marks the bindings as already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_name = null;
    target.et_number = null;

    // Each listener is removed before its view reference is dropped, since the reference is the
    // only handle to it.
    okView.setOnClickListener(null);
    okView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
