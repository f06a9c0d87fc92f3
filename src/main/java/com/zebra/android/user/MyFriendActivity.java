package com.zebra.android.user;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zebra.android.R;
import com.zebra.android.bo.ContactUser;
import com.zebra.android.data.ContactDataHelper;
import com.zebra.android.data.FriendTable.FriendColumns;
import com.zebra.android.data.user.FriendDao;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.view.TopTitleView;

import app.account.SessionManager;
import app.account.SessionManager2;

import executor.BackgroundExecutor;

import session.Session;

/**
 * My friends (from the More tab): the entries to add a friend, search the friends, the phone's
 * contacts, the blacklist and invitations, above the list of friends stored in FriendDao. Opening
 * the screen reloads the friend list from the server; the list follows the store.
 */
public class MyFriendActivity extends ActivityBase implements TopTitleView.TopTitleClickListener,
        View.OnClickListener, AdapterView.OnItemClickListener {

    private Session session;
    private SearchResultAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = SessionManager.getSession(this);
        if (!SessionManager2.hasUser(session)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_list);
        TopTitleView titleBar = (TopTitleView) findViewById(R.id.title_bar);
        titleBar.setTopTitleViewClickListener(this);
        titleBar.setTitle(R.string.my_friend);
        titleBar.setRightButtonDrawable(R.drawable.btn_search_green);

        ListView listView = (ListView) findViewById(R.id.listview);
        View header = View.inflate(this, R.layout.header_my_friend, null);
        header.findViewById(R.id.ll_add_friend).setOnClickListener(this);
        header.findViewById(R.id.ll_contact_friend).setOnClickListener(this);
        header.findViewById(R.id.ll_blacklist).setOnClickListener(this);
        header.findViewById(R.id.ll_invite_friend).setOnClickListener(this);
        listView.addHeaderView(header, null, false);
        adapter = new SearchResultAdapter(this, session, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        getSupportLoaderManager().initLoader(0, null, loaderCallbacks);
        if (savedInstanceState == null) {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    ContactDataHelper.sync(getApplicationContext(), session);
                }
            });
        }
    }

    @Override
    public void onTitleBarClick(TopTitleView titleBar, View view, int index) {
        if (index == 0) {
            finish();
        } else if (index == 1) {
            startActivity(new Intent(this, FriendSearchActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_add_friend) {
            startActivity(new Intent(this, AddFriendActivity.class));
        } else if (id == R.id.ll_contact_friend) {
            startActivity(new Intent(this, ContactFriendActivity.class));
        } else if (id == R.id.ll_blacklist) {
            startActivity(new Intent(this, BlackListActivity.class));
        } else if (id == R.id.ll_invite_friend) {
            startActivity(new Intent(this, InviteFriendActivity.class));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof Cursor) {
            ContactUser contact = FriendDao.toContactUser((Cursor) item);
            SessionManager.openUserProfile(this, contact.getUser());
        }
    }

    private final LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Friends only (relation 0), by the pinyin of their shown names.
            return new CursorLoader(MyFriendActivity.this,
                    FriendDao.getContentUri(MyFriendActivity.this, SessionManager2.getUserId(session)),
                    FriendDao.PROJECTION, FriendColumns.IDENTITY + " = ?", new String[] { "0" },
                    FriendColumns.SPELL_KEY + " COLLATE NOCASE");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            adapter.swapCursor(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            adapter.swapCursor(null);
        }
    };
}
