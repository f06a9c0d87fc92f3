/*
 * Shows the logged-in user's conversation list, or a login prompt when the session is not logged
 * in. The list is fed by a cursor loader over UnreadCountStore rows for that user. onCreate reads
 * the session, builds the adapter and starts the loader only when logged in, and onCreateView
 * binds views, adds a search header and chooses which view is visible. Taps open a notification or
 * chat screen and schedule marking the row read, while long presses offer deletion routed by
 * message type. User events from EventPoster refresh the login state and rebuild the loader, and
 * string-pair events redraw the rows for new unread counts.
 */
package com.zebra.android.ui.tab;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.account.AppEvent;
import app.account.AuthActions;
import app.account.EventListener;
import app.account.EventPoster;
import app.account.SessionManager;
import app.account.SessionManager2;
import app.dialog.DialogBuilder;

import cc.velroro.im.xmpp.IXMPPMessage;

import com.zebra.android.R;
import com.zebra.android.circle.CircleNotificationActivity;
import com.zebra.android.data.user.CircleNoticeStore;
import com.zebra.android.data.user.DynamicNoticeStore;
import com.zebra.android.data.user.UnreadCountStore;
import com.zebra.android.data.user.VerifyNoticeStore;
import com.zebra.android.movement.MovementNotificationActivity;
import com.zebra.android.movement.MyJoinMovementActivity;
import com.zebra.android.user.ContactSearchActivity;
import com.zebra.android.ui.StatusBarHelper;
import com.zebra.android.ui.base.BaseFragment;
import com.zebra.android.user.RegisterActivity;
import com.zebra.android.view.TopTitleView;
import com.zebra.android.xmpp.ChatActivity;

import alert.ConfirmDialog;

import session.Session;

import executor.BackgroundExecutor;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IMFragment extends BaseFragment implements View.OnClickListener,
    AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, EventListener {
    /**
     * Identifies the single loader that onCreate starts and onEvent destroys and restarts; both
     * must use this same id.
     */
    public static final int LOADER_ID = 10;

    @BindView(R.id.listview)
    ListView mListView;
    @BindView(R.id.vs_nologin)
    ViewStub mNoLoginViewStub;
    @BindView(R.id.title_bar)
    TopTitleView mTopTitleView;

    /**
     * Session read once in onCreate; every login check and every user id used for queries and
     * deletes comes from it.
     */
    private Session user;
    /**
     * Created in onCreate with no cursor, so it exists before onCreateView attaches it and before
     * any load finishes.
     */
    private MessageListAdapter adapter = null;
    /**
     * Inflated from the view stub the first time the logged-out state is shown, then reused by
     * later calls.
     */
    private View noLoginView;
    /**
     * Sentinel compared by identity in onItemClick; a list item that is this object opens the
     * joined-movements screen, or registration when logged out.
     */
    private final Object joinMovementMarker = new Object();

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks() {

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            swapCursor(loader, (Cursor) data);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
            // Without a user id there is nothing to query, so no loader is created.
            String userId = SessionManager2.getUserId(user);
            if (userId == null) {
                return null;
            }

            // Selects this user's rows that are either contact sessions (no GROUPID) or group
            // sessions whose GROUPNAME is known, so unnamed groups stay hidden; newest TIME_STAMP
            // comes first, with _id breaking ties.
            return new CursorLoader(
                getActivity(),
                UnreadCountStore.getUri(getActivity(), userId),
                UnreadCountStore.PROJECTION,
                "userid  = ? AND (GROUPID IS NULL OR (GROUPID IS NOT NULL AND GROUPNAME IS NOT NULL))",
                new String[] { userId }, "TIME_STAMP DESC,_id");
        }

        public void swapCursor(Loader<Cursor> loader, Cursor cursor) {
            adapter.swapCursor(cursor);
        }

        @Override
        public void onLoaderReset(Loader loader) {
            // Drops the adapter's reference to the old cursor so it is not read after the loader
            // releases it.
            adapter.swapCursor(null);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The session must be read before the adapter and loader are set up, since both use it.
        user = SessionManager.getSession(getActivity());
        adapter = new MessageListAdapter(getActivity(), user, null);

        // Prepare the loader. Either re-connect with an existing one,
        // or start a new one.
        if (SessionManager2.isLoggedIn(user)) {
            // 如果用户登录 则显示消息列表
            getLoaderManager().initLoader(LOADER_ID, null, loaderCallbacks);
        }
        // Paired with unregister in onDestroy; onEvent receives user and unread-count events
        // between the two.
        EventPoster.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPoster.getInstance().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View contentView = inflater.inflate(R.layout.fragment_im, null);
        ButterKnife.bind(this, contentView);
        // A fresh layout brings a fresh stub, so the view kept from an earlier layout is dropped
        // and updateLoginState inflates the new stub when needed.
        noLoginView = null;

        mTopTitleView.setLeftButtonVisible(View.GONE);

        // Called after ButterKnife.bind because it uses the bound list, stub and title fields.
        setupList(contentView);

        // update status bar
        StatusBarHelper.setupStatusBarView(getContext(), contentView.findViewById(R.id.view_status_bar));

        return contentView;
    }

    private void setupList(View contentView) {
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        // The search row is added as a list header, so it takes position 0; tapping it opens
        // contact search when logged in and registration otherwise.
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_search_text, null);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SessionManager2.isLoggedIn(user)) {
                    ContactSearchActivity.start(getActivity(), null);
                } else {
                    RegisterActivity.start(getActivity());
                }
            }
        });
        mListView.addHeaderView(footerView);
        mListView.setAdapter(adapter);
        updateLoginState();
    }

    /**
     * Toggles between the list with its title bar and the no-login view; the null check matters
     * because a ViewStub can be inflated only once.
     */
    private void updateLoginState() {
        if (SessionManager2.isLoggedIn(user)) {
            if (noLoginView != null) {

                noLoginView.setVisibility(View.GONE);
            }

            mListView.setVisibility(View.VISIBLE);
            mTopTitleView.setVisibility(View.VISIBLE);
        } else {
            if (noLoginView == null) {
                noLoginView = mNoLoginViewStub.inflate();
            }

            noLoginView.setVisibility(View.VISIBLE);
            // The button listener is set on each logged-out pass, and onClick routes it to
            // registration.
            noLoginView.findViewById(R.id.bt_login).setOnClickListener(this);

            mListView.setVisibility(View.GONE);
            mTopTitleView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Items that are not cursors, such as the header, are ignored, yet returning true still
        // consumes the long press.
        Object item = parent.getItemAtPosition(position);
        if (item instanceof Cursor) {
            Cursor cursor = (Cursor) item;
            final int accountColumn = cursor.getColumnIndex("ROSTERNUMBER");
            final int groupColumn = cursor.getColumnIndex("GROUPID");
            final int checkMsgType = cursor.getColumnIndex("CHECKMSGTYPE");
            // The contact number, group id and check type are read now, while the cursor sits on
            // this row, because the dialog acts on them later.
            showDeleteDialog(view, cursor.getString(accountColumn), cursor.getString(groupColumn),
                cursor.getInt(checkMsgType));
        }
        return true;
    }

    private void showDeleteDialog(final View view, final String rosterNumber, final String groupId,
        final int checkMsgType) {

        final String userId = SessionManager2.getUserId(user);
        DialogBuilder builder = new DialogBuilder(getActivity());

        builder.setText(getString(R.string.del_session));
        builder.show();
        builder.setTitle("");

        // On confirm, CHECKMSGTYPE is tested first: 5, 4 and 6 each clear a whole notice store for
        // the user. Otherwise an empty group id means a contact session, whose session row and
        // messages are both removed, and any other row deletes its group session. Example: type 1
        // with a null group id deletes the contact session keyed by its roster number.
        builder.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(ConfirmDialog dialog) {
                dialog.dismiss();
                // 如果是系统通知
                if (checkMsgType == 5) {

                    CircleNoticeStore.clear(getActivity(), userId);

                } else if (checkMsgType == 4) {

                    DynamicNoticeStore.clear(getActivity(), userId);

                } else if (checkMsgType == 6) {

                    VerifyNoticeStore.clear(getActivity(), userId);

                } else if (TextUtils.isEmpty(groupId)) {

                    UnreadCountStore.deleteContactSession(getActivity(), userId, rosterNumber);
                    UnreadCountStore.clearContactMessages(getActivity(), userId, rosterNumber);

                } else {

                    UnreadCountStore.deleteGroupSession(getActivity(), userId, groupId);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Object item = parent.getItemAtPosition(position);
        if (item == joinMovementMarker) {
            if (SessionManager2.isLoggedIn(user)) {
                MyJoinMovementActivity.start(getActivity());
            } else {
                RegisterActivity.start(getActivity());
            }
        }

        // Only cursor rows go past this point; the header and the marker stop here.
        if (!(item instanceof Cursor)) {
            return;
        }

        Cursor cursor = (Cursor) item;
        String lastmessage = cursor.getString(cursor.getColumnIndex("LASTMESSAGE"));
        int packetType = cursor.getInt(cursor.getColumnIndex("PACKETTYPE"));
        int unreadmessagecount = cursor.getInt(cursor.getColumnIndex("UNREADMESSAGECOUNT"));
        String messageType = cursor.getString(cursor.getColumnIndex("MESSAGETYPE"));
        Intent startIntent = new Intent();
        // The target screen is chosen from MESSAGETYPE first, then from a "#Circle" prefix on a
        // VERIFY-kind packet, and otherwise a chat is opened.
        if ("activity".equals(messageType)) {
            startIntent.setClass(getActivity(), MovementNotificationActivity.class);
        } else if ("battle".equals(messageType)) {
            // battle messages have no target screen
        } else if (lastmessage != null && lastmessage.startsWith("#Circle")
            && packetType == IXMPPMessage.MessageKind.VERIFY.getValue()) {
            startIntent.setClass(getActivity(), CircleNotificationActivity.class);
        } else {
            final String groupId = cursor.getString(cursor.getColumnIndex("GROUPID"));
            String name = cursor.getString(cursor.getColumnIndex("ROSTERNAME"));
            int id1 = cursor.getInt(cursor.getColumnIndex("CONTACTID"));
            String rosterNumber = cursor.getString(cursor.getColumnIndex("ROSTERNUMBER"));

            startIntent.setClass(getActivity(), ChatActivity.class);
            // Contact chats are keyed by contact id and roster number, group chats by group id
            // plus the group_chat flag; the title falls back to the roster number, so an empty
            // ROSTERNAME with number 1001 shows 1001.
            if (TextUtils.isEmpty(groupId)) {
                // 联系人
                startIntent.putExtra("cloudconstant_contactid", id1);
                startIntent.putExtra("cloudconstant_userid", rosterNumber);
            } else {
                name = cursor.getString(cursor.getColumnIndex("GROUPNAME"));
                // 群组
                startIntent.putExtra("cloudconstant_id", groupId);
                startIntent.putExtra("group_chat", true);
            }
            startIntent.putExtra("cloudconstant_name", TextUtils.isEmpty(name) ? rosterNumber : name);
        }

        // Only rows with unread messages are marked; the row _id is read now because the cursor
        // may move or be swapped before the task runs.
        if (unreadmessagecount > 0) {
            final int msgid = cursor.getInt(cursor.getColumnIndex("_id"));

            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Waits two seconds on the background thread before marking the row read;
                        // any exception from the wait or the store call is only printed.
                        Thread.sleep(2000);
                        String userId = SessionManager2.getUserId(user);
                        UnreadCountStore.markAsRead(getActivity(), userId, msgid);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // an intent without a target would fail to start
        if (startIntent.getComponent() != null) {
            startActivity(startIntent);
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // Only the no-login view's button is routed here; the search header has its own listener.
        if (id == R.id.bt_login) {
            RegisterActivity.startFromFragment(this);
        }
    }

    /**
     * Delivered on the main thread, so the view updates below may run directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(AppEvent event) {
        if (event instanceof AppEvent.UserEvent) {
            try {
                updateLoginState();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // 重新拉数据
            Loader loader = getLoaderManager().getLoader(LOADER_ID);
            // Destroying first makes onCreateLoader run again with the current session's user id;
            // initLoader alone would reuse an existing loader with its old query.
            if (loader != null) {
                getLoaderManager().destroyLoader(LOADER_ID);
            }
            getLoaderManager().initLoader(LOADER_ID, null, loaderCallbacks);
        } else if (event instanceof AppEvent.StringPairEvent) {
            try {
                // 更新未读数字
                if (mListView.getChildCount() > 0) {
                    // Redraws the visible rows to show new unread counts without reloading the
                    // cursor, and only when rows are attached.
                    adapter.notifyDataSetChanged();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
