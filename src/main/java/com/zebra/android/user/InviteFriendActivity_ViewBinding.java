/*
 * Connects InviteFriendActivity's annotated view fields and handlers to views found under a source
 * view, using ButterKnife's helpers, and undoes it in unbind. The constructor stores the activity,
 * fills its six view fields and wires the invite button to onClick and the list to onItemClick.
 * unbind clears the fields and listeners, and a second call throws.
 */
package com.zebra.android.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zebra.android.R;

public class InviteFriendActivity_ViewBinding implements Unbinder {
  private InviteFriendActivity target;

  private View inviteButtonView;

  private View invitedListView;

  @UiThread
  public InviteFriendActivity_ViewBinding(InviteFriendActivity target) {
    // The single-argument form searches the activity's whole window starting from its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InviteFriendActivity_ViewBinding(final InviteFriendActivity target, View source) {
    this.target = target;

    View view;
    target.iv_portrait = Utils.findRequiredViewAsType(source, R.id.iv_portrait, "field 'iv_portrait'", ImageView.class);
    target.tv_exp = Utils.findRequiredViewAsType(source, R.id.tv_exp, "field 'tv_exp'", TextView.class);
    target.tv_invite_code = Utils.findRequiredViewAsType(source, R.id.tv_invite_code, "field 'tv_invite_code'", TextView.class);
    target.rl_invite_text = Utils.findRequiredView(source, R.id.rl_invite_text, "field 'rl_invite_text'");
    target.tv_friend_number = Utils.findRequiredViewAsType(source, R.id.tv_friend_number, "field 'tv_friend_number'", TextView.class);
    target.et_invite_code = Utils.findRequiredViewAsType(source, R.id.et_invite_code, "field 'et_invite_code'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_invite, "method 'onClick'");
    inviteButtonView = view;
    // Clicks pass through DebouncingOnClickListener, which drops a click that arrives right after
    // another, before onClick applies its own fast double-click check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.listview, "method 'onItemClick'");
    invitedListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Only the parent and position are forwarded; the item view and id are dropped.
        target.onItemClick(parent, position);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InviteFriendActivity target = this.target;
    // A second unbind fails, since the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_portrait = null;
    target.tv_exp = null;
    target.tv_invite_code = null;
    target.rl_invite_text = null;
    target.tv_friend_number = null;
    target.et_invite_code = null;

    // Listeners are removed and references dropped so these views no longer call into the
    // activity.
    inviteButtonView.setOnClickListener(null);
    inviteButtonView = null;
    ((AdapterView<?>) invitedListView).setOnItemClickListener(null);
    invitedListView = null;
  }
}
