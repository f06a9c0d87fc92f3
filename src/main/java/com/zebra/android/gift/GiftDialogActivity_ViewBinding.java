/*
 * ButterKnife binding for GiftDialogActivity. The constructors look up its four annotated views
 * from the window's decor view or from a given root, and fail if a view is missing or of another
 * type. unbind clears those fields and may run only once; a second call throws
 * IllegalStateException.
 */
package com.zebra.android.gift;

import butterknife.internal.Utils;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zebra.android.R;

public class GiftDialogActivity_ViewBinding implements Unbinder {
  private GiftDialogActivity target;

  @UiThread
  public GiftDialogActivity_ViewBinding(GiftDialogActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GiftDialogActivity_ViewBinding(GiftDialogActivity target, View source) {
    this.target = target;

    target.tv_login = Utils.findRequiredViewAsType(source, R.id.tv_login, "field 'tv_login'", TextView.class);
    target.text1 = Utils.findRequiredViewAsType(source, R.id.text1, "field 'text1'", TextView.class);
    target.text2 = Utils.findRequiredViewAsType(source, R.id.text2, "field 'text2'", TextView.class);
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GiftDialogActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before the fields are cleared, so the null check above trips on any
    // later call.
    this.target = null;

    target.tv_login = null;
    target.text1 = null;
    target.text2 = null;
    target.listview = null;
  }
}
