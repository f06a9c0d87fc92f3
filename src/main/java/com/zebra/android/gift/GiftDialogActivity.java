/*
 * Dialog-style screen that lists the gifts handed to it and prompts for login when no user is
 * signed in. The list comes from the launch intent on a fresh start and from the saved state after
 * recreation, and GiftAdapter shows it in mode 4. The screen registers with EventPoster in
 * onCreate and unregisters in onDestroy. A user event after login runs GiftTask and then refreshes
 * which texts are visible.
 */
package com.zebra.android.gift;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.account.AppEvent;
import app.account.EventListener;
import app.account.EventPoster;
import app.account.SessionManager;
import app.account.SessionManager2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zebra.android.R;
import com.zebra.android.bo.Gift;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.user.RegisterActivity;

import session.Session;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GiftDialogActivity extends ActivityBase implements EventListener {
  @BindView(R.id.tv_login)
  TextView tv_login;

  @BindView(R.id.text1)
  TextView text1;
  @BindView(R.id.text2)
  TextView text2;
  @BindView(R.id.listview)
  ListView listview;

  private GiftAdapter adapter;
  private Session userManager;
  private final List<Gift> gifts = new ArrayList<Gift>();

  public static void launch(Activity context, List<Gift> giftList) {
    Intent intent = new Intent(context, GiftDialogActivity.class);
    // The cast requires callers to pass an ArrayList; any other List type throws here.
    intent.putParcelableArrayListExtra("constant_data", (ArrayList<Gift>) giftList);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dialog_gift);
    ButterKnife.bind(this);

    userManager = SessionManager.getSession(this);
    // Saved state is used instead of the intent, so the list survives recreation; a missing or
    // empty list leaves the screen empty.
    if (savedInstanceState != null) {
      List<Parcelable> parcelables = savedInstanceState.getParcelableArrayList("state_listdata");
      if (parcelables != null && !parcelables.isEmpty()) {
        for (Parcelable parcelable : parcelables) {
          gifts.add((Gift) parcelable);
        }
      }
    }else{
      List<Parcelable> parcelables = getIntent().getParcelableArrayListExtra("constant_data");
      if (parcelables != null && !parcelables.isEmpty()) {
        for (Parcelable parcelable : parcelables) {
          gifts.add((Gift) parcelable);
        }
      }
    }

    adapter = new GiftAdapter(this, gifts, 4);
    listview.setAdapter(adapter);
    updateLoginState();
    EventPoster.getInstance().register(this);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (!gifts.isEmpty()) {
      outState.putParcelableArrayList("state_listdata", (ArrayList<? extends Parcelable>) gifts);
    }
  }

  private void updateLoginState() {
    // When a user is signed in, both info texts show and the login prompt is hidden but keeps its
    // space; when signed out, the reverse.
    if (SessionManager2.hasUser(userManager)) {
      text1.setVisibility(View.VISIBLE);
      text2.setVisibility(View.VISIBLE);
      tv_login.setVisibility(View.INVISIBLE);
    } else {
      text1.setVisibility(View.INVISIBLE);
      text2.setVisibility(View.INVISIBLE);
      tv_login.setVisibility(View.VISIBLE);
    }
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventPoster.getInstance().unregister(this);
  }

  public void onClickLogin(View view) {
    // Registration opens only when no user is signed in; otherwise the tap does nothing.
    if (!SessionManager2.hasUser(userManager)) {
      RegisterActivity.launch(this);
    }
  }

  public void onClickClose(View view) {
    finish();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  @Override
  public void onEvent(AppEvent event) {
    // Only user events count, and only once a user is present; the texts are refreshed after
    // GiftTask finishes, whether or not it succeeded.
    if(event instanceof AppEvent.UserEvent) {
      if (SessionManager2.hasUser(userManager)) {
        GiftTask.start(this, SessionManager2.getUserId(userManager), new GiftTask.Callback() {
          @Override
          public void onResult(boolean success, Object data) {
            updateLoginState();
          }
        });
      }
    }
  }
}
