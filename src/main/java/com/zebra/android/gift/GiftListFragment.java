/*
 * Shows the user's coupons of one state, chosen by the contant_type argument, in a refreshable
 * list backed by GiftAdapter in normal mode. requestData fetches the whole list in one call and
 * passes the entry to onProgress. onProgress replaces the contents of the shared gifts list and
 * notifies the adapter. The entry and the list are saved in the instance state, so a recreated
 * fragment with a saved entry skips the first load.
 */
package com.zebra.android.gift;

import android.os.Bundle;
import android.widget.ListView;

import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.CouponApi;
import app.http.RequestResult;

import com.zebra.android.R;
import com.zebra.android.bo.Gift;
import com.zebra.android.bo.GiftListEntry;
import com.zebra.android.ui.base.BaseRefreshListFragment;

import task.ListDataCallback;

import session.Session;

import java.util.ArrayList;
import java.util.List;

public class GiftListFragment extends BaseRefreshListFragment {
    /**
     * The adapter holds this same list, so it is changed in place and never replaced.
     */
    private final List<Gift> gifts = new ArrayList<>();
    private GiftAdapter adapter;
    private GiftListEntry entry;
    private Session prefs;
    private int contentType;
    private boolean loaded = false;
    private MyGiftActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = SessionManager.getSession(getActivity());
        if (getArguments() != null) {
            contentType = getArguments().getInt("contant_type", 0);
        }

        if (savedInstanceState != null) {
            entry = savedInstanceState.getParcelable("state_data");
            ArrayList<Gift> giftArrayList = savedInstanceState.getParcelableArrayList("state_listdata");
            if (giftArrayList != null) {
                gifts.addAll(giftArrayList);
            }
        }

        if (getActivity() instanceof MyGiftActivity) {
            activity = (MyGiftActivity) getActivity();
        }

        adapter = new GiftAdapter(getActivity(), gifts);
        // Loads page 1 only when no entry was restored.
        if (savedInstanceState == null || entry == null) {
            startLoad(1, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!gifts.isEmpty()) {
            // The cast holds because the field is created as an ArrayList.
            outState.putParcelableArrayList("state_listdata", (ArrayList) gifts);
        }
        if (entry != null) {
            outState.putParcelable("state_data", entry);
        }
    }

    @Override
    protected void onListReady(ListView listView) {
        listView.setAdapter(adapter);
        listView.setBackgroundColor(getActivity().getResources().getColor(R.color.bg_grey));
    }

    @Override
    public void onResume() {
        super.onResume();
        // loaded is set in onPageResult after a successful request, so the footer is refreshed
        // only once data has arrived.
        if (footerLoader != null && loaded) {
            footerLoader.showResult(hasMoreData());
        }
    }

    @Override
    protected boolean hasMoreData() {
        return gifts.isEmpty();
    }

    @Override
    protected RequestResult requestData(final ListDataCallback callback, int page, boolean refresh) {
        // The page and refresh arguments are not passed on; each call fetches the full list for
        // contentType.
        String account = SessionManager2.getUserId(prefs);
        RequestResult result = CouponApi.getUserCouponsByState(getActivity(), account, contentType);
        if (result != null && result.isSuccess()) {
            callback.onProgress((GiftListEntry) result.getData());
        }
        return result;
    }

    @Override
    protected void onPageResult(RequestResult result) {
        if (result == null || !result.isSuccess()) {
            footerLoader.showError();
        } else {
            loaded = true;
        }
    }

    @Override
    protected void onProgress(Object... progress) {
        updateEntry((GiftListEntry) progress[0]);
    }

    /**
     * Null entries are ignored. Otherwise the host's counts are updated when the host is a
     * MyGiftActivity, and the list contents are replaced with the entry's gifts, or left empty if
     * it has none.
     */
    private void updateEntry(GiftListEntry entry) {
        if (entry == null) {
            return;
        }

        if (activity != null) {
            activity.updateCounts(entry);
        }

        gifts.clear();
        this.entry = entry;

        if (this.entry.getGifts() != null) {
            gifts.addAll(this.entry.getGifts());
        }
        adapter.notifyDataSetChanged();
    }
}
