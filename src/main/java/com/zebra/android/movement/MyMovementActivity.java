/*
 * Shows a paged list of the signed-in user's movements, either those they published (SELF) or
 * those they joined (JOIN), plugged into the refresh-list base class through its paging hooks.
 * loadData fetches a page through ActivityApi and hands each result to loader.onProgress.
 * onDataLoaded then passes it to appendPage, which merges it into the movements list that the
 * adapter reads. pageEntry keeps the last page received and drives getNextPage; both it and the
 * list are saved to and restored from the instance bundle. Tapping a row either returns it to the
 * caller in select mode or opens a detail or ticket screen. A ticket result or a MovementEvent
 * reloads page 1.
 */
package com.zebra.android.movement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.DialogBuilder;
import app.http.RequestResult;
import task.ListDataCallback;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.zebra.android.R;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementPageListEntry;
import com.zebra.android.ui.ZebraActivity;
import com.zebra.android.ui.base.RefreshListActivityBase;
import com.zebra.android.view.TopTitleView;

import java.util.ArrayList;
import java.util.List;
import session.Session;
import app.account.SessionManager2;
import app.account.SessionManager;
import app.api.ActivityApi;
import app.account.EventPoster;
import app.account.EventListener;
import app.account.AppEvent;

public class MyMovementActivity extends RefreshListActivityBase implements View.OnClickListener,
  AdapterView.OnItemClickListener, EventListener {
  /**
   * Values of the "contant_type" extra; initViews and loadData treat any value other than
   * SELF_TYPE as the joined list.
   */
  public static final String SELF_TYPE = "SELF";
  public static final String JOIN_TYPE = "JOIN";

  private static final int REQUEST_CODE = 1;
  /**
   * Rows requested per page, also the threshold onLoadFinished uses to guess whether more pages
   * exist.
   */
  private static final int PAGE_SIZE = 20;
  /**
   * Backing list shared with the adapter and only changed in place. onSaveInstanceState casts it,
   * so it must stay an ArrayList.
   */
  private final List<Movement> movements = new ArrayList<>();
  private Session session;
  private MovementListAdapter adapter;
  private MovementPageListEntry pageEntry;
  private String contentType; //内容类型：参加类型、发布类型
  private boolean selectMode; //选择模式

  /**
   * Opens the joined list in browse mode, since no "contant_flag" extra means selectMode stays
   * false.
   */
  public static void start(final Activity activity) {
    Intent i = new Intent(activity, MyMovementActivity.class);
    i.putExtra("contant_type", JOIN_TYPE);
    activity.startActivity(i);
  }

  /**
   * Select mode: a tapped movement is returned to the caller under "constant_data" with RESULT_OK.
   */
  public static void startWithType(final Activity activity, String contantType, int requestCode) {
    Intent i = new Intent(activity, MyMovementActivity.class);
    i.putExtra("contant_type", contantType);
    i.putExtra("contant_flag", true);
    activity.startActivityForResult(i, requestCode);
  }

  @Override
  protected void onCreate(final Bundle savedState) {
    super.onCreate(savedState);

    session = SessionManager.getSession(this);
    contentType = getIntent().getStringExtra("contant_type");
    selectMode = getIntent().getBooleanExtra("contant_flag", false);

    // Restores the last page and rows before the adapter is built, so the first draw already shows
    // them.
    if (savedState != null) {
      pageEntry = savedState.getParcelable("state_data");
      ArrayList<Movement> list = savedState.getParcelableArrayList("state_listdata");
      if (list != null) {
        movements.addAll(list);
      }
    }

    adapter = new MovementListAdapter(this, movements, selectMode ? 4 : 2);
    initViews(savedState);

    // A fresh start, or a restore with no saved page, loads page 1. Otherwise the saved list shows.
    if (savedState == null || pageEntry == null) {
      this.loadPage(1, false);
    }
    EventPoster.getInstance().register(this);
  }

  @Override
  protected void initViews(final Bundle savedState) {
    super.initViews(savedState);
    TopTitleView titlebar = (TopTitleView) findView(R.id.title_bar);
    // contentType must be non-null here; a launch without the "contant_type" extra throws.
    if (contentType.equals(SELF_TYPE)) {
      titlebar.setTitle(R.string.my_post_movement);
    } else {
      titlebar.setTitle(R.string.my_movement);
    }
  }


  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);

    // An empty list is not saved, and restoring without it just leaves movements empty.
    if (!movements.isEmpty()) {
      outState.putParcelableArrayList("state_listdata", (ArrayList<Movement>) movements);
    }
    if (pageEntry != null) {
      outState.putParcelable("state_data", pageEntry);
    }
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventPoster.getInstance().unregister(this);
  }

  @Override
  protected void setupEmptyView(final View emptyView) {
    // The empty view starts hidden; onLoadFinished makes it visible after a load completes.
    emptyView.setVisibility(View.GONE);
    final TextView tip = (TextView) emptyView.findViewById(R.id.tip);
    tip.setText(R.string.no_movement_yet);
    final Button bt = (Button) emptyView.findViewById(R.id.bt_find);
    bt.setText(R.string.find_movement);
    bt.setOnClickListener(this);
  }

  @Override
  protected void setupListView(final ListView lv) {
    lv.setOnItemClickListener(this);
    lv.setAdapter(adapter);
  }

  @Override
  protected boolean isRefreshEnabled() {
    return false;
  }

  @Override
  protected boolean isListEmpty() {
    return movements.isEmpty();
  }

  @Override
  protected int getNextPage() {
    // Returns -1 when there is no further page. For example, a last page numbered 2 with hasNext
    // set asks for page 3.
    return pageEntry != null && pageEntry.isHasNext() ? pageEntry.getPageNo() + 1 : -1;
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent imageReturnedIntent) {
    super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    // Only a successful return from the ticket screen, started with REQUEST_CODE, triggers a fresh
    // page 1.
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == REQUEST_CODE) {
        loadPage(1, true);
      }
    }
  }


  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  public void onClick(final View v) {
    if (v.getId() == R.id.bt_find) {
      ZebraActivity.startWithTabAndSource(this, "TAG_TAB_MAIN", "MOVEMENT");
      finish();
    }
  }

  @Override
  public void onItemClick(final AdapterView<?> adapter, final View view, final int pos, final long id) {
    Movement movement = (Movement) adapter.getItemAtPosition(pos);
    // Activity status 0 shows a non-cancelable notice instead of navigating anywhere.
    if (movement.getActivityStatus() == 0) {
      DialogBuilder dlg = new DialogBuilder(this);
      dlg.setText(getString(R.string.is_block_movement));
      dlg.makeNotCancelable();
      dlg.show();
      dlg.setTitle("");
    } else {
      if (selectMode) {
        Intent intent = new Intent();
        intent.putExtra("constant_data", movement);
        setResult(Activity.RESULT_OK, intent);
        finish();
      } else {
        // The detail screen opens when codeStatus is 3, when codeStatus is 2 with refundStatus not
        // 3, or when refundStatus is 1 or 2. For example, codeStatus 2 with refundStatus 3 goes to
        // the ticket screen, whose result may reload the list.
        if (movement.getCodeStatus() == 3 || (movement.getCodeStatus() == 2 && movement.getRefundStatus() != 3)
          || movement.getRefundStatus() == 2 || movement.getRefundStatus() == 1) {
          MovementActivity.launch(this, movement);
        } else {
          MovementTicketActivity.launchForResult(this, movement, movement.getParticipantId(), REQUEST_CODE);
        }
      }
    }
  }

  private void appendPage(final MovementPageListEntry entry) {
    pageEntry = entry;
    // Page 1 replaces the whole list and later pages append. A page with null activities still
    // becomes pageEntry but adds no rows.
    if (pageEntry.getPageNo() == 1) {
      movements.clear();
    }
    List<Movement> list = pageEntry.getActivities();
    if (list != null) {
      movements.addAll(list);
    }
    adapter.notifyDataSetChanged();
  }




  @Override
  protected void onDataLoaded(final int pageIndex, final Object cachedEntry, final Object... args) {
    // Only the first argument is read, and a value of any other type is ignored.
    if (args[0] instanceof MovementPageListEntry) {
      appendPage((MovementPageListEntry) args[0]);
    }
  }

  @Override
  protected RequestResult loadData(ListDataCallback loader, int pageIndex, boolean isRefreshing, Object oldCachedEntry) {
    RequestResult response;
    String userId = SessionManager2.getUserId(session);
    // On a first, non-refresh load, the unpaged list call runs first and its result is reported at
    // once; the paged call below then runs and reports as well.
    if (pageIndex == 1 && !isRefreshing) {
      if (contentType.equals(SELF_TYPE)) {
        response = ActivityApi.loadReleaseActivityList(this, userId, PAGE_SIZE);
        if (response != null && response.isSuccess()) {
          loader.onProgress((MovementPageListEntry) response.getData());
        }
      } else {
        response = ActivityApi.getParticipateActivityList(this, userId, PAGE_SIZE);
        if (response != null && response.isSuccess()) {
          loader.onProgress((MovementPageListEntry) response.getData());
        }
      }
    }
    // The offset sent is the number of rows already held, reset to 0 for page 1. For example, 40
    // rows loaded and page 3 requested sends start 40.
    int startCount = movements.size();
    if (pageIndex == 1) {
      startCount = 0;
    }
    if (contentType.equals(SELF_TYPE)) {
      response = ActivityApi.loadReleaseActivityListByType(this, userId, startCount, pageIndex, PAGE_SIZE);
    } else {
      response = ActivityApi.getParticipateActivityPage(this, userId, startCount, pageIndex, PAGE_SIZE);
    }
    if (response != null && response.isSuccess()) {
      loader.onProgress((MovementPageListEntry) response.getData());
    }
    return response;
  }

  @Override
  protected void onLoadFinished(final RequestResult resp) {
    View empty = findViewById(R.id.empty_layout);
    empty.setVisibility(View.VISIBLE);
    if (resp != null && resp.isSuccess()) {
      MovementPageListEntry data = (MovementPageListEntry) resp.getData();
      // When the server reports no next page, one is still assumed if the page came back full: 20
      // rows set hasNext to true, while 12 rows leave it false.
      if (!data.isHasNext()) {
        data.setHasNext(data.getActivities() != null && data.getActivities().size() >= PAGE_SIZE);
      }
    }
  }

  @Override
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(AppEvent event) {
    // Any MovementEvent reloads from page 1 as a refresh, replacing the current rows.
    if (event instanceof AppEvent.MovementEvent) {
      loadPage(1, true);
    }
  }
}
