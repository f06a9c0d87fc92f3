/*
 * Shows a paged list of discount activities followed by recommended activities, with a one-second
 * tick that moves a server clock forward for countdowns. loadData chooses the request from the
 * current page state: first a cached discount list on a fresh non-refresh load, then discount
 * pages by lastId cursor, and recommended pages once the discount page reports no next page. Each
 * page entry is passed to loader.onProgress, and onDataLoaded routes page entries by type to
 * appendDiscountPage or appendMovementPage. Those methods fill the two lists that the adapter
 * reads directly. appendDiscountPage restarts the TickHandler, whose ticks call advanceCountdown
 * to add a second to the page's server time and redraw.
 */
package com.zebra.android.movement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zebra.android.R;
import com.zebra.android.bo.City;
import com.zebra.android.bo.DiscountMovement;
import com.zebra.android.bo.DiscountMovementPageListEntry;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementPageListEntry;
import com.zebra.android.ui.base.RefreshListActivityBase;
import com.zebra.android.view.TopTitleView;

import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.ActivityApi;
import app.api.DiscountApi;
import app.http.RequestResult;
import task.ListDataCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import session.Session;

public class DiscountMovementListActivity extends RefreshListActivityBase {
    private static final int PAGE_SIZE = 10;
    /**
     * Shared by reference with the adapter, so changes made here show after notifyDataSetChanged;
     * discount items are kept in load order.
     */
    private final List<DiscountMovement> discountMovements = new ArrayList<>();
    /**
     * Most recent discount page; its getHasNext decides when loadData switches to recommended
     * activities, and its server time drives the countdown.
     */
    private DiscountMovementPageListEntry discountPage;
    /**
     * Recommended activities appended once the discount list is exhausted; appendMovementPage
     * marks every entry hidden before adding it.
     */
    private final List<Movement> movements = new ArrayList<>();
    /**
     * Latest recommended page; it is null until the first one arrives, and getNextPage treats null
     * as more to load.
     */
    private MovementPageListEntry movementPage;
    private Session account;
    private MovementHomeAdapter adapter;
    /**
     * Cursor for the next discount request; 0 means start over, which also makes
     * appendDiscountPage clear both lists.
     */
    private long nextCursor;
    /**
     * Cleared once onLoadFinished has run its extra fetch for a short first load.
     */
    private boolean firstLoad = true;
    private DiscountMovementListActivity.TickHandler tickHandler;

    public DiscountMovementListActivity() {
    }

    public static void start(Activity fromActivity) {
        Intent intent = new Intent(fromActivity, DiscountMovementListActivity.class);
        fromActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.account = SessionManager.getSession(this);
        // Must exist before appendDiscountPage runs below, because that method schedules a tick.
        this.tickHandler = new DiscountMovementListActivity.TickHandler(this);
        List listData;
        if (savedInstanceState != null) {
            // Restoring through appendDiscountPage clears both lists (nextCursor is still 0) and
            // restarts the tick; the saved lists are then put back over that result.
            this.discountPage = savedInstanceState.getParcelable("state_data");
            this.appendDiscountPage(this.discountPage);
            this.discountMovements.clear();
            listData = savedInstanceState.getParcelableArrayList("state_listdata");
            if (listData != null && !listData.isEmpty()) {
                this.discountMovements.addAll(listData);
            }

            listData = savedInstanceState.getParcelableArrayList("state_listdata1");
            if (listData != null && !listData.isEmpty()) {
                this.movements.addAll(listData);
            }

            // Restored last because the appendDiscountPage call above sets movementPage to null.
            this.movementPage = savedInstanceState.getParcelable("state_data1");
        } else {
            this.loadPage(1, false);
        }

        this.initViews(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each key is written only when there is data, and onCreate treats an absent key as empty.
        if (!this.discountMovements.isEmpty()) {
            outState.putParcelableArrayList("state_listdata", (ArrayList) this.discountMovements);
        }

        if (this.discountPage != null) {
            outState.putParcelable("state_data", this.discountPage);
        }

        if (!this.movements.isEmpty()) {
            outState.putParcelableArrayList("state_listdata1", (ArrayList) this.movements);
        }

        if (this.movementPage != null) {
            outState.putParcelable("state_data1", this.movementPage);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending tick, so the countdown stops with the activity.
        this.tickHandler.removeCallbacksAndMessages((Object) null);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        TopTitleView title = (TopTitleView) findView(R.id.title_bar);
        title.setTitle(R.string.coupon_movement_title);
    }

    @Override
    protected void setupListView(final ListView listView) {
        super.setupListView(listView);
        // The adapter gets the same list instances this activity mutates, plus the current time as
        // its starting clock.
        this.adapter = new MovementHomeAdapter(this, this.account, this.discountMovements, this.movements, System.currentTimeMillis());
        listView.setAdapter(this.adapter);
        listView.setBackgroundColor(this.getResources().getColor(R.color.bg_grey));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object o = parent.getItemAtPosition(position);
                if (o != null) {
                    // The DiscountMovement test comes first, so those items go to launchWithType;
                    // the cast to Movement relies on the clicked object also being a Movement.
                    if (o instanceof DiscountMovement) {
                        MovementActivity.launchWithType(mActivity, (Movement) o);
                    } else if (o instanceof Movement) {
                        MovementActivity.launch(mActivity, (Movement) o);
                    }
                }

            }
        });
    }

    @Override
    protected boolean isListEmpty() {
        // Empty only when neither source has items, so a screen holding only recommended
        // activities does not count as empty.
        return this.discountMovements.isEmpty() && this.movements.isEmpty();
    }

    private void appendDiscountPage(DiscountMovementPageListEntry pageNew) {
        if (pageNew != null) {
            // A zero cursor means a first load or a refresh, so earlier discount and recommended
            // results are discarded.
            if (this.nextCursor == 0L) {
                this.discountMovements.clear();
                this.movements.clear();
                this.movementPage = null;
            }

            this.discountPage = pageNew;
            // Server times within 30 s of the device clock are snapped to device time. For
            // example, a server 10,000 ms ahead gives diff 10000 and is replaced, while one 45,000
            // ms ahead is kept.
            long diff = this.discountPage.getServerTime() - System.currentTimeMillis();
            if (diff < 30000L && diff > -30000L) {
                this.discountPage.setServerTime(System.currentTimeMillis());
            }

            this.discountMovements.addAll(pageNew.getActivityList());
            // Restarts the one-second tick; scheduleTick removes any pending tick first, so
            // repeated pages do not stack timers.
            this.tickHandler.scheduleTick();
        }

    }

    private void appendMovementPage(MovementPageListEntry pageNew) {
        this.movementPage = pageNew;
        Iterator iterator = this.movementPage.getActivities().iterator();

        while (iterator.hasNext()) {
            Movement movement = (Movement) iterator.next();
            // Each recommended item is flagged hidden before it is appended to the shared list.
            movement.setHidden(true);
        }

        this.movements.addAll(this.movementPage.getActivities());
        // Needs the adapter that setupListView creates.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    protected int getNextPage() {
        // Returns 1 while either source may have more and -1 otherwise; loadData positions by
        // cursor, not by this page number. With the discount page exhausted and no recommended
        // page yet, movementPage == null still yields 1, which lets the next load reach the
        // recommended branch.
        return this.discountPage != null && this.discountPage.getHasNext() || this.movementPage == null || this.movementPage.isHasNext() ? 1 : -1;
    }

    @Override
    protected void onDataLoaded(int workerId, Object request, Object... values) {
        // Routes by the type of values[0]; a null value or any other type is ignored.
        Object v = values[0];
        if (v instanceof DiscountMovementPageListEntry) {
            DiscountMovementPageListEntry response = (DiscountMovementPageListEntry) values[0];
            if (response != null) {
                this.appendDiscountPage(response);
            }
        } else if (v instanceof MovementPageListEntry) {
            this.appendMovementPage((MovementPageListEntry) v);
        }

    }

    @Override
    protected RequestResult loadData(ListDataCallback loader, int page, boolean refresh, Object pageState) {
        // Zero when there is no discount page yet or on refresh; otherwise loading continues after
        // the last loaded discount id.
        this.nextCursor = this.discountPage == null || refresh ? 0L : this.discountPage.getLastId();
        String userId = SessionManager2.getUserId(this.account);
        City city = this.account.getCity();
        // fallback city id when none is selected
        int cityId = city != null ? city.getId() : 66;
        RequestResult response;
        // On a fresh non-refresh load the cached discount list is pushed first, so it can show
        // before the network result arrives.
        if (this.nextCursor == 0L && !refresh) {
            response = DiscountApi.getCachedActivityList(this.mActivity, cityId, userId);
            if (response != null && response.isSuccess()) {
                loader.onProgress((DiscountMovementPageListEntry) response.getData());
            }
        }

        // once the discount activities are exhausted, page through the recommended ones
        if (!refresh && this.discountPage != null && !this.discountPage.getHasNext()) {
            // Recommended paging starts at cursor 0 and continues from movementPage's last id, 10
            // items per request.
            long cursor = 0L;
            if (this.movementPage != null) {
                cursor = this.movementPage.getLastId();
            }

            response = ActivityApi.fetchRecommendActivityByCity(this.mActivity, cityId, userId, cursor, 10, false);
            if (response != null && response.isSuccess()) {
                loader.onProgress((MovementPageListEntry) response.getData());
            }
        } else {
            // Refreshes always land here, which restarts the discount list even after it was
            // exhausted.
            response = DiscountApi.getActivityList(this.mActivity, cityId, userId, this.nextCursor, 10);
            if (response != null && response.isSuccess()) {
                loader.onProgress((DiscountMovementPageListEntry) response.getData());
            }
        }

        // Only the last request's result is returned; any cached result was delivered only through
        // onProgress.
        return response;
    }

    @Override
    protected void onLoadFinished(RequestResult result) {
        if (result != null && result.isSuccess()) {
            Object entry = result.getData();
            // A successful empty result with no discount page yet creates an empty page with
            // hasNext false, so the next loadData goes to the recommended branch.
            if (entry == null) {
                if (this.discountPage == null) {
                    this.discountPage = new DiscountMovementPageListEntry();
                    this.discountPage.setHasNext(false);
                }
            } else if (entry instanceof DiscountMovementPageListEntry) {
                DiscountMovementPageListEntry activities = (DiscountMovementPageListEntry) entry;
                if (activities == null) {
                    this.discountPage.setHasNext(false);
                }
            }

            // too few items after the first load: fetch the next page right away
            if (this.firstLoad && this.discountMovements.size() + this.movements.size() < 5) {
                // Runs at most once, since firstLoad is cleared here. For example, 3 discount
                // items and 0 recommended give 3 < 5 and trigger one extra load.
                this.loadPage(2, false);
                this.firstLoad = false;
            }
        }

        super.onLoadFinished(result);
    }

    /**
     * Moves the stored server time forward one second (field 13 is Calendar.SECOND), passes it to
     * the adapter and redraws. It always returns true, so ticking goes on until onDestroy removes
     * the pending messages. It assumes discountPage and adapter are set.
     */
    private boolean advanceCountdown() {
        Date date = new Date(this.discountPage.getServerTime());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(13, 1);
        Date nextDateTime = calendar.getTime();
        this.discountPage.setServerTime(nextDateTime.getTime());
        this.adapter.setServerTime(nextDateTime.getTime());
        this.adapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Posts what=1 (MSG_TICK) messages once per second and reaches the activity through a
     * WeakReference, doing nothing once that reference has been cleared.
     */
    private class TickHandler extends Handler {
        private static final int MSG_TICK = 1;
        private final WeakReference<DiscountMovementListActivity> activityRef;

        public TickHandler(DiscountMovementListActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public void scheduleTick() {
            // Removing a pending tick first means scheduleTick never leaves two queued.
            if (this.hasMessages(1)) {
                this.removeMessages(1);
            }

            this.sendMessageDelayed(this.obtainMessage(1), 1000L);
        }

        public void cancelTick() {
            if (this.hasMessages(1)) {
                this.removeMessages(1);
            }

        }

        @Override
        public void handleMessage(Message msg) {
            DiscountMovementListActivity activity = (DiscountMovementListActivity) this.activityRef.get();
            if (activity != null) {
                if (msg.what == 1) {
                    boolean shouldContinue = activity.advanceCountdown();
                    if (shouldContinue) {
                        // Re-arms itself after each tick, which produces the one-second loop.
                        this.sendMessageDelayed(this.obtainMessage(1), 1000L);
                    }
                }

            }
        }
    }
}
