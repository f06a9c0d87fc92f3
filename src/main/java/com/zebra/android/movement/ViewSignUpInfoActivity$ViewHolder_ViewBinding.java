/*
 * Fills a sign-up row holder's four text views and its divider by looking each one up by id in the
 * given root, with every lookup failing if the view is missing or has the wrong type. unbind
 * clears those fields again.
 */
package com.zebra.android.movement;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.zebra.android.R;

public class ViewSignUpInfoActivity$ViewHolder_ViewBinding implements Unbinder {
  private ViewSignUpInfoActivity.ViewHolder target;

  @UiThread
  public ViewSignUpInfoActivity$ViewHolder_ViewBinding(ViewSignUpInfoActivity.ViewHolder target,
      View source) {
    this.target = target;

    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_need = Utils.findRequiredViewAsType(source, R.id.tv_need, "field 'tv_need'", TextView.class);
    target.tv_question = Utils.findRequiredViewAsType(source, R.id.tv_question, "field 'tv_question'", TextView.class);
    target.tv_answer = Utils.findRequiredViewAsType(source, R.id.tv_answer, "field 'tv_answer'", TextView.class);
    target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewSignUpInfoActivity.ViewHolder target = this.target;
    // unbind works only once: the first call clears target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_name = null;
    target.tv_need = null;
    target.tv_question = null;
    target.tv_answer = null;
    target.line = null;
  }
}
