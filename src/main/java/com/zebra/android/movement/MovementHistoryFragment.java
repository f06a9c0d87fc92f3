/*
 * Shows the current user's joined movements as a paged list of ten per page, driven by the base
 * refresh-list fragment through startLoad, requestData, onProgress and onPageResult. requestData
 * fetches a page by offset and hands it to the callback; applyPage appends it to historyMovements,
 * or replaces the list on page 1, and refreshes the adapter. The list and last page entry go into
 * the instance state bundle and are restored in onCreate. Tapping a row shows a blocked notice,
 * opens the movement, or starts ticket ordering, whose OK result reloads page 1.
 */
package com.zebra.android.movement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zebra.android.R;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementPageListEntry;
import com.zebra.android.ui.base.BaseRefreshListFragment;

import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.ActivityApi;
import app.dialog.DialogBuilder;
import app.http.RequestResult;
import task.ListDataCallback;
import session.Session;

import java.util.ArrayList;
import java.util.List;

public class MovementHistoryFragment extends BaseRefreshListFragment implements AdapterView.OnItemClickListener {
  private static final int PAGE_SIZE = 10;

  private static final int REQUEST_HISTORY = 1;


  private final List<Movement> historyMovements = new ArrayList<Movement>();

  private Activity activity;
  private Session userAccount;

  private boolean hasMore = false;

  private MovementJoinedAdapter historyAdapter;

  private MovementPageListEntry pageEntry;


  public MovementHistoryFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activity = getActivity();
    // The session is read once here and used later by requestData for the user id.
    userAccount = SessionManager.getSession(getActivity());

    if (savedInstanceState != null) {
      pageEntry = savedInstanceState.getParcelable("state_data");
      ArrayList<? extends Movement> data = savedInstanceState.getParcelableArrayList("state_listdata");
      if (data != null) {
        this.historyMovements.addAll(data);
      }
    }

    historyAdapter = new MovementJoinedAdapter(activity, historyMovements, null);

    // A bundle that held rows but no page entry still triggers a load, and the page-1 result then
    // clears the restored rows in applyPage.
    if (savedInstanceState == null || pageEntry == null) {
      startLoad(1, false);
    }

  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (!historyMovements.isEmpty()) {
      outState.putParcelableArrayList("state_listdata", (ArrayList<? extends Parcelable>) historyMovements);
    }
    if (pageEntry != null) {
      outState.putParcelable("state_data", pageEntry);
    }
  }

  @Override
  protected void onListReady(final ListView list) {
    list.setOnItemClickListener(this);
    list.setAdapter(historyAdapter);
    list.setBackgroundColor(getResources().getColor(R.color.bg_grey));
  }

  @Override
  public void onResume() {
    super.onResume();
    // hasMore only becomes true after onPageResult sees a successful page, so the footer is left
    // alone before the first successful load.
    if (footerLoader != null && hasMore) {
      footerLoader.showResult(hasMoreData());
    }
  }

  @Override
  protected boolean hasMoreData() {
    return historyMovements.isEmpty();
  }


  @Override
  public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
    Movement movement = (Movement) parent.getItemAtPosition(position);
    // An activity status of 0 shows a non-cancelable notice instead of navigating anywhere.
    if (movement.getActivityStatus() == 0) {
      final DialogBuilder dialog = new DialogBuilder(activity);
      dialog.setText(getString(R.string.is_block_movement));
      dialog.makeNotCancelable();
      dialog.show();
      dialog.setTitle("");
    } else if ((movement.getCodeStatus() == 3)
        || (movement.getCodeStatus() == 2 && movement.getRefundStatus() != 3)
        || (movement.getRefundStatus() == 2) || (movement.getRefundStatus() == 1)) {
      // Reached when code status is 3, or code status is 2 with refund status other than 3, or
      // refund status is 1 or 2; for example code status 2 with refund status 3 falls through to
      // ticket ordering.
      MovementActivity.launchFromFragment(this, movement);
    } else {
      // Started for a result with REQUEST_HISTORY so that onActivityResult reloads page 1 when
      // ordering returns RESULT_OK.
      MovementTicketOrderActivity.startBuyForResult(activity, movement, movement.getParticipantId(), REQUEST_HISTORY);
    }
  }

  @Override
  protected int getPrevPage() {
    int i = 0;
    if (pageEntry != null && pageEntry.getActivities() != null) {
      i = pageEntry.getActivities().size();
    }
    // A next page is offered only when the last page had entries and the held count is a multiple
    // of PAGE_SIZE; for example page 2 with 20 rows held gives 3, while 25 rows held gives -1.
    return pageEntry != null && i > 0 && historyMovements.size() % PAGE_SIZE == 0 ? pageEntry.getPageNo() + 1 : -1;
  }

  @Override
  protected RequestResult requestData(ListDataCallback callback, int nextPage, boolean force) {
    RequestResult result;
    String userId = SessionManager2.getUserId(userAccount);
    // Page 1 starts at offset 0 and later pages start after the rows already held; for example 10
    // rows held gives offset 10.
    int offset = nextPage == 1 ? 0 : historyMovements.size();
    final RequestResult r = ActivityApi.getParticipateActivityPage(activity, userId, offset, nextPage, PAGE_SIZE);
    if (r != null && r.isSuccess()) {
      // Only a successful page is passed on to the progress step, but the result is returned
      // either way so onPageResult can see failures.
      callback.onProgress((MovementPageListEntry) r.getData());
    }
    result = r;
    return result;
  }

  @Override
  protected void onPageResult(RequestResult result) {
    if (result != null && result.isSuccess()) {
      hasMore = true;
    } else {
      // A failed or missing result resets the footer loader.
      footerLoader.reset();
    }
  }

  @Override
  protected void onProgress(Object... objects) {
    applyPage((MovementPageListEntry) objects[0]);
  }

  private void applyPage(final MovementPageListEntry same) {
    if (same != null) {
      // Page 1 replaces the list instead of appending, so a reload does not show rows twice.
      if (same.getPageNo() == 1) {
        this.historyMovements.clear();
      }
      this.pageEntry = same;
      if (this.pageEntry.getActivities() != null) {
        this.historyMovements.addAll(this.pageEntry.getActivities());
      }
      historyAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == REQUEST_HISTORY) {
        startLoad(1, true);
      }
    }
  }
}
