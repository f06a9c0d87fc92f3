/*
 * Shows the signed-in user's friends whose user id, name, remark or phone number contain a typed
 * keyword, and lets the user pick or delete one. Submitting the search action stores the keyword
 * and starts or restarts loader 0. Its CursorLoader queries the friend table, and each finished
 * cursor is swapped into the adapter while the empty-view helper is told whether it has rows. A
 * tap either returns the user to the caller or opens their profile, depending on an intent extra;
 * a long press asks for confirmation and then runs a delete-friend task. The keyword is kept in
 * saved state, and onCreate re-initializes the loader with it after recreation.
 */
package com.zebra.android.user;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.bo.ContactUser;
import com.zebra.android.data.user.FriendDao;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.ui.lightui.EmptyViewConfig;

import app.account.ContactLoader;
import app.account.SessionManager;
import app.account.SessionManager2;
import app.dialog.DialogBuilder;

import session.Session;

import alert.ConfirmDialog;

import common.ScreenUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class FriendSearchActivity extends ActivityBase
        implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ContactLoader.SearchUpdateListener {

    /**
     * Session of the signed-in user; the loader takes the user id from it to choose the friend
     * table URI, and the adapter and the delete task also receive it.
     */
    private Session account;

    private EmptyViewConfig emptyViewHelper;
    private PtrClassicFrameLayout refreshLayout;
    private EditText searchEditText;
    private ListView resultListView;
    private ImageView clearButton;

    /**
     * Last submitted search text, set only by searchUsers after its empty check; it is saved under
     * "state_name" so the same query can run again after recreation.
     */
    private String keyword;
    /**
     * Starts with no cursor; each finished load swaps its cursor in, and a loader reset swaps in
     * null.
     */
    private CursorAdapter resultAdapter = null;

    /**
     * Read from the "cloudconstant_ispostmatch" extra, default false; when true a tapped row is
     * handed back to the caller instead of opening a profile.
     */
    private boolean postMatchMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        this.account = SessionManager.getSession(this);

        Intent intent = getIntent();
        postMatchMode = intent.getBooleanExtra("cloudconstant_ispostmatch", false);

        emptyViewHelper = new EmptyViewConfig(this, savedInstanceState);

        initViews();
        // The adapter is created and attached before any loader can start, so a load that finishes
        // later finds an adapter to swap into.
        resultAdapter = new SearchResultAdapter(this, account, null);

        resultListView.setAdapter(resultAdapter);

        // On a fresh start the loading state is shown and nothing is queried until the user
        // submits a search; on recreation the saved keyword is restored instead.
        if (savedInstanceState != null) {
            keyword = savedInstanceState.getString("state_name");
        }else {
            emptyViewHelper.showLoading();
        }

        if (keyword != null) {
            searchEditText.setTag(keyword);
            Bundle bundle = new Bundle();
            bundle.putString("constant_data", keyword);
            // initLoader with id 0 reattaches to a loader that survived recreation and redelivers
            // its last cursor, or creates one with the saved keyword.
            getSupportLoaderManager().initLoader(0, bundle, loaderCallbacks);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The helper's state goes into the same bundle it is built from in onCreate.
        emptyViewHelper.saveState(outState);
        if (keyword != null) {
            outState.putString("state_name", keyword);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        View cancelView = findViewById(R.id.tv_cancle);
        cancelView.setOnClickListener(this);
        clearButton = (ImageView) findViewById(R.id.iv_delete);
        clearButton.setOnClickListener(this);

        searchEditText = (EditText) findView(R.id.et_search);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchUsers(searchEditText.getText().toString());
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after the search starts.
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            public void afterTextChanged(Editable s) {
                if (searchEditText.getText().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the clear button's space, so the field does
                    // not shift as text comes and goes.
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        resultListView = (ListView) findViewById(R.id.listview);
        resultListView.setOnItemClickListener(this);
        resultListView.setOnItemLongClickListener(this);

        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.pulltorefresh_layout);
        emptyViewHelper.bindViews(refreshLayout, findViewById(R.id.empty_layout));
        refreshLayout.setPtrHandler(new PtrHandler() {
            public void onRefreshBegin(PtrFrameLayout frame) {

            }

            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is never allowed, so pulling does nothing; the layout is only used
                // together with the empty layout by the empty-view helper.
                return false;
            }
        });
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            onSwapCursor(loader, data);
        }

        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader cursorLoader = null;
            String userId = SessionManager2.getUserId(account);
            // Without a user id or arguments no loader is built and null is returned.
            if (userId != null && args != null) {
                String state = String.valueOf(0);
                // The keyword is wrapped in % for LIKE: typing ann gives "%ann%", which matches
                // rows with IDENTITY equal to "0" whose user id, name, remark or phone number
                // contains ann; results are ordered by SPELLKEY ignoring case.
                String str = "%" + args.getString("constant_data") + "%";
                cursorLoader = new CursorLoader(FriendSearchActivity.this, FriendDao.getContentUri(FriendSearchActivity.this, userId),
                        FriendDao.PROJECTION, "IDENTITY = ? AND (USERID LIKE ? OR USERNAME LIKE ?  OR REMARK LIKE ?  OR PHONENUMBER LIKE ?)",
                        new String[]{state, str, str, str, str}, "SPELLKEY COLLATE NOCASE");
            }
            return cursorLoader;
        }

        public void onLoaderReset(Loader loader) {
            resultAdapter.swapCursor(null);
            // Passes false, whereas onSwapCursor passes true exactly when the new cursor has no
            // rows.
            emptyViewHelper.showResult(false);
        }

        private void onSwapCursor(Loader<Cursor> loader, Cursor data) {
            resultAdapter.swapCursor(data);
            emptyViewHelper.showResult(data.getCount() == 0);
        }
    };

    @Override
    public void onSearchUpdated(String keyword, boolean hasMore) {

    }

    private void searchUsers(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            ScreenUtils.showToast(this, R.string.request_search_text);
        } else {
            ScreenUtils.hideSoftInput(this, searchEditText);
            this.keyword = keyword;
            Bundle bundle = new Bundle();
            bundle.putString("constant_data", this.keyword);
            try {
                // Once loader 0 exists, restartLoader is needed because initLoader would keep the
                // old loader and ignore the new keyword; the first search creates it with
                // initLoader.
                Loader l = getSupportLoaderManager().getLoader(0);
                if (l != null) {
                    getSupportLoaderManager().restartLoader(0, bundle, loaderCallbacks);
                }else {
                    getSupportLoaderManager().initLoader(0, bundle, loaderCallbacks);
                }
            }catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        // A CursorAdapter returns its cursor moved to the tapped row, so toContactUser reads that
        // row.
        if (item instanceof Cursor) {
            ContactUser contactUser = FriendDao.toContactUser((Cursor) item);
            if (postMatchMode) {
                // The chosen user goes back to the caller under "constant_data" with RESULT_OK,
                // and this screen closes.
                Intent intent = new Intent();
                intent.putExtra("constant_data", contactUser.getUser());
                this.setResult(Activity.RESULT_OK, intent);
                finish();
            }else {
                // Outside post-match mode the row's relation is set to 0 before its user's profile
                // opens.
                contactUser.setRelation(0);
                SessionManager.openUserProfile(this, contactUser.getUser());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancle:
                // The keyboard is hidden before the screen closes.
                ScreenUtils.hideSoftInput(this, searchEditText);
                finish();
                break;
            case R.id.iv_delete:
                // Clearing the text triggers afterTextChanged, which hides this button again.
                searchEditText.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns true only for a cursor row, consuming the long press so no ordinary click
        // follows it.
        boolean isFriend = false;
        Object item = parent.getItemAtPosition(position);
        if (item == null) {
            return false;
        }
        if (item instanceof Cursor) {
            Cursor cursor = (Cursor) item;
            isFriend = true;
            // The USERID column is read now because the dialog callback receives only this id
            // string.
            final String userId = cursor.getString(cursor.getColumnIndex("USERID"));
            confirmDeleteFriend(userId);

        }

        return isFriend;
    }

    private void confirmDeleteFriend(final String userId) {
        DialogBuilder dialogBuilder = new DialogBuilder(this);
        dialogBuilder.setText(getString(R.string.del_tip));
        dialogBuilder.show();
        dialogBuilder.setTitle("");
        dialogBuilder.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener() {
            public void onConfirm(ConfirmDialog dialog) {
                dialog.dismiss();

                // On confirm the dialog closes and the delete task runs with the session, the id
                // and this activity as its update listener.
                new ContactLoader.DeleteFriendTask(FriendSearchActivity.this, account, userId, FriendSearchActivity.this).execute();
            }
        });
    }
}
