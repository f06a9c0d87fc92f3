/*
 * Shows the signed-in user's blocked users and lets each one be unblocked from its row. loadData
 * fetches the list from SocialContactApi, copies it into BlacklistStore and the blocked-id set in
 * ContactDataHelper, and passes it to callback.onProgress. onDataLoaded then replaces the contents
 * of blacklist, the single list instance that BlackListAdapter also reads. An unblock button
 * starts ContactLoader.FriendActionTask with this activity as listener, and onBlockResult removes
 * the user from that shared list. The rows survive recreation through the saved-instance bundle,
 * which lets onCreate skip the first request.
 */
package com.zebra.android.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zebra.android.R;
import com.zebra.android.bo.ContactUser;
import com.zebra.android.bo.User;
import com.zebra.android.data.ContactDataHelper;
import com.zebra.android.data.user.BlacklistStore;
import com.zebra.android.ui.base.RefreshListActivityBase;
import com.zebra.android.ui.lightui.EmptyViewConfig;
import com.zebra.android.util.ImageLoaderHelper;
import com.zebra.android.view.TopTitleView;

import app.account.ContactLoader;
import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.SocialContactApi;
import app.http.RequestResult;

import task.ListDataCallback;

import session.Session;

import common.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑名单
 */

public class BlackListActivity extends RefreshListActivityBase implements AdapterView.OnItemClickListener,
        ContactLoader.OnUnblockListener {

    private BlackListAdapter adapter;
    private Session session;

    /**
     * Never reassigned: the adapter keeps this same instance, so every change mutates it in place
     * and then notifies the adapter.
     */
    private final List<User> blacklist = new ArrayList<User>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = SessionManager.getSession(this);
        // Restores rows saved by onSaveInstanceState under the same key; an absent or empty saved
        // list leaves blacklist empty.
        if (savedInstanceState != null) {
            List<User> data = savedInstanceState.getParcelableArrayList("state_listdata");
            if (data != null && !data.isEmpty()) {
                blacklist.addAll(data);
            }
        }
        initViews(savedInstanceState);
        // Requests page 1 on a fresh start, or after recreation when nothing was saved; restored
        // rows are shown without a new request.
        if (savedInstanceState == null || blacklist.isEmpty()) {
            loadPage(1, false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!blacklist.isEmpty()) {
            // The cast holds because the field is an ArrayList. An empty list is not saved, so
            // recreation then triggers a reload.
            outState.putParcelableArrayList("state_listdata", (ArrayList<User>) blacklist);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        ((TopTitleView) findView(R.id.title_bar)).setTitle(R.string.blacklist);
    }

    @Override
    protected void setupEmptyView(EmptyViewConfig config) {
        config.setMessages(R.string.block_list_request, R.string.block_list_empty);
    }

    @Override
    protected void setupListView(ListView listView) {
        adapter = new BlackListAdapter(this, session, blacklist);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        // The whole blacklist arrives in one request, so there is no further page to load.
        return false;
    }

    @Override
    public void onBlockResult(User u, boolean isBlocked, boolean isSuccess) {
        // A failed unblock only shows a toast and leaves the row in place.
        if (!isSuccess) {
            ScreenUtils.showToast(this, R.string.unblock_fail);
        } else {
            ScreenUtils.showToast(this, R.string.unblock_success);
            try {
                // Removal uses User equality; afterwards the adapter is refreshed and
                // updateEmptyView is called, so the empty state can follow the shorter list, for
                // example after the last row is removed.
                blacklist.remove(u);
                adapter.notifyDataSetChanged();
                updateEmptyView(true);
            } catch (Throwable e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    @Override
    protected boolean isListEmpty() {
        return blacklist.isEmpty();
    }

    private void replaceData(List<User> items) {
        // Clearing first makes a reload replace the rows rather than append to them; a null list
        // leaves the screen empty.
        blacklist.clear();
        if (items != null) {
            blacklist.addAll(items);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDataLoaded(int listSize, Object pageInfo, Object... callbackData) {
        // Cast to a user list, matching what loadData hands to callback.onProgress.
        replaceData((List<User>) callbackData[0]);
    }

    @Override
    protected RequestResult loadData(ListDataCallback callback, int currentPage, boolean loadMore,
            Object pageBundle) {

        String uid = SessionManager2.getUserId(session);
        RequestResult result = SocialContactApi.getBlacklist(this, uid);
        // The local stores change only on a successful response; after a failure they stay as they
        // were, and the result is still returned.
        if (result != null && result.isSuccess()) {
            callback.onProgress(result.getData());
            List<User> list = (List<User>) result.getData();
            List<String> blockedIds;
            // An empty or missing list clears the stored blacklist and passes an empty id list, so
            // saveBlockedIds receives no stale ids.
            if (list == null || list.isEmpty()) {
                BlacklistStore.clearBlacklist(this, uid);
                blockedIds = new ArrayList<String>(0);
            } else {
                BlacklistStore.saveBlacklist(this, uid, list);
                // Example: three blocked users give a list of three ids, in the server's order.
                blockedIds = new ArrayList<String>(list.size());
                for (User item : list) {
                    blockedIds.add(item.getUserId());
                }
            }
            ContactDataHelper.saveBlockedIds(this, blockedIds);
        }

        return result;
    }

    @Override
    protected void onLoadFinished(RequestResult result) {
        if (result != null && !result.isSuccess()) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the row itself, not its unblock button, opens a chat with that user.
        User item = (User) parent.getItemAtPosition(position);
        SessionManager.openChat(this, item.getUserId(), item.getUserName());
    }

    private static class BlackListAdapter extends BaseAdapter {

        private final BlackListActivity activity;
        private final List<User> items;
        private final Session session;

        public BlackListAdapter(BlackListActivity activity, Session session, List<User> items) {
            this.activity = activity;
            this.items = items;
            this.session = session;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BlockedUserViewHolder holder;
            // Row views are reused through the holder kept in the view's tag, so the id lookups
            // run only when a row is first inflated.
            if (convertView == null) {
                holder = new BlockedUserViewHolder();
                convertView = View.inflate(activity, R.layout.item_block, null);
                // The portrait image is found inside the iv_portrait container rather than
                // directly in the row.
                holder.portrait = (ImageView) convertView.findViewById(R.id.iv_portrait)
                        .findViewById(R.id.iv_icon);
                holder.unblockButton = (TextView) convertView.findViewById(R.id.tv_unblock);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (BlockedUserViewHolder) convertView.getTag();
            }

            User item = items.get(position);
            ImageLoaderHelper.displayBorderedAvatar(activity, holder.portrait,
                    item.getUserIconUrlSmall());

            ContactUser contact = ContactDataHelper.getContactUser(activity, session,
                    item.getUserId());
            // Prefers the phone value from the stored contact record; with no record or an empty
            // value it falls back to the user name from the blacklist entry.
            if (contact == null || TextUtils.isEmpty(contact.getUserPhone())) {
                holder.nameText.setText(item.getUserName());
            } else {
                holder.nameText.setText(contact.getUserPhone());
            }

            // A single listener serves every row. The tag is reset on each bind, so a recycled
            // row's button always carries the user it currently shows.
            holder.unblockButton.setTag(item);
            holder.unblockButton.setOnClickListener(unblockClickListener);

            return convertView;
        }

        private final View.OnClickListener unblockClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = (User) v.getTag();
                // The activity is passed as the listener, so the outcome arrives in
                // onBlockResult.
                new ContactLoader.FriendActionTask(BlackListAdapter.this.activity, session, user,
                        false, BlackListAdapter.this.activity).execute(new Void[0]);
            }
        };

        private static final class BlockedUserViewHolder {
            ImageView portrait;
            TextView nameText;
            TextView unblockButton;
        }
    }
}
