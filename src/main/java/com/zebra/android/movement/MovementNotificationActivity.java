/*
 * Lists the signed-in user's movement notification messages from MessageStore through a
 * CursorLoader, and lets the user open one, delete one or delete all. onCreate closes the screen
 * when there is no user. Otherwise it builds the adapter without a cursor, wires the title bar and
 * list, and starts loader 0. The loader queries the user's message URI, newest first, and every
 * cursor it delivers is swapped into the adapter. Deletions run on BackgroundExecutor rather than
 * on the UI thread.
 */
package com.zebra.android.movement;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zebra.android.R;
import com.zebra.android.bo.Movement;
import com.zebra.android.data.MessageStore;
import com.zebra.android.data.user.UnreadCountStore;
import com.zebra.android.view.TopTitleView;
import com.zebra.android.xmpp.NotificationActivityBase;

import app.dialog.BottomButtonDialog;
import app.dialog.DialogBuilder;
import executor.BackgroundExecutor;
import alert.ConfirmDialog;

import org.json.JSONObject;
import session.Session;
import app.account.SessionManager2;
import app.account.SessionManager;

/**
 * 活动通知消息 Activity
 */
public class MovementNotificationActivity extends NotificationActivityBase implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, TopTitleView.TopTitleClickListener  {
	private TopTitleView titleBar;
	private static final String TAG = MovementNotificationActivity.class.getName();
	private CircleNotificationAdapter adapter;
	private ListView listView;
	private Session user; // 登录信息
	/**
	 * Columns read from each message row; onItemLongClick uses _id as the message id and
	 * onItemClick parses CONTENT.
	 */
	private static final String[] PROJECTION = {
			"SENDER",
			"CONTENT",
			"SENDERNAME",
			"RECEIVER",
			"MESSAGETIME",
			"_id"};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);

		user = SessionManager.getSession(this);
		// Without a user the screen finishes and the loader is never started, so the callbacks
		// below never run.
		if (!SessionManager2.hasUser(user)) {
			finish();
		} else {
			// Starts with a null cursor, so the list is empty until the loader delivers one.
			adapter = new CircleNotificationAdapter(this, user, null);
			// Must follow the adapter's creation, because the list is given the adapter here.
			loadPendingTarget();
			getSupportLoaderManager().initLoader(0, null, loaderCallbacks);
		}
	}

	/**
	 * 初始化标题栏与列表
	 */
	private void loadPendingTarget() {
		titleBar = (TopTitleView) findViewById(R.id.title_bar);
		titleBar.setTopTitleViewClickListener(this);
		// Gives the title bar its right button, which onTitleBarClick handles as index 1.
		titleBar.setRightButtonDrawable(R.drawable.dian);
		titleBar.setTitle(this.getString(R.string.activity_message));

		listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onTargetLoaded(String targetName) {
		MessageStore.resetTarget(this, targetName);
	}

	@Override
	public void onTitleBarClick(TopTitleView titleView, View view, int index) {
		// Index 0 closes the screen; index 1 opens a one-button panel that deletes all of this
		// user's messages.
		if (index == 0) {
			finish();
		} else if (index == 1) {
			BottomButtonDialog panel = new BottomButtonDialog(this);
			panel.setButtonClickListener(new BottomButtonDialog.ButtonClickListener() {
				@Override
				public void onButtonClick(View view) {
					if (view.getId() == R.id.bt_one) {
						// 全部删除
						BackgroundExecutor.execute(new Runnable() {
							@Override
							public void run() {
								MessageStore.deleteAllMessages(MovementNotificationActivity.this, SessionManager2.getUserId(user));
							}
						});
					}
				}
			});
			panel.showOneButton(getString(R.string.delete_all));
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
		Object obj = adapterView.getItemAtPosition(position);
		if (obj instanceof Cursor) {
			Cursor cursor = (Cursor) obj;
			// The id is read now, while the cursor is on the pressed row, because the same cursor
			// may be moved before the dialog button is tapped.
			final String messageId = cursor.getString(cursor.getColumnIndex("_id"));
			BottomButtonDialog panel = new BottomButtonDialog(this);
			panel.setButtonClickListener(new BottomButtonDialog.ButtonClickListener() {
				@Override
				public void onButtonClick(View view) {
					if (view.getId() == R.id.bt_one) {
						BackgroundExecutor.execute(new Runnable() {
							@Override
							public void run() {
								MessageStore.deleteMessage(MovementNotificationActivity.this, SessionManager2.getUserId(user), messageId);
							}
						});
					}
				}
			});
			panel.showOneButton(getString(R.string.remove));
		}
		// Returning true consumes the long press even when the item is not a Cursor, so no
		// ordinary click follows it.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Object obj = adapterView.getItemAtPosition(position);
		if (obj instanceof Cursor) {
			Cursor cursor = (Cursor) obj;
			int index = cursor.getColumnIndex("CONTENT");
			try {
				// CONTENT holds a JSON object; if parsing fails, the exception is printed and
				// nothing is shown.
				JSONObject json = new JSONObject(cursor.getString(index));
				if (json != null) {
					// When activityStatus is the string "3", a one-button notice is shown instead
					// of opening the movement.
					if ("3".equals(json.optString("activityStatus"))) {
						DialogBuilder messageDialogBuilder = new DialogBuilder(this);
						messageDialogBuilder.setText(getString(R.string.is_block_movement));
						messageDialogBuilder.getDialog().setCancelVisible(false);
						messageDialogBuilder.setTitle("");
						messageDialogBuilder.show();
						messageDialogBuilder.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener() {
							@Override
							public void onConfirm(ConfirmDialog confirmDialog) {
								confirmDialog.dismiss();
							}
						});
					} else {
						// Otherwise a Movement is filled from the same JSON and its detail screen
						// is launched.
						Movement movement = new Movement();
						movement.readFromJson(json);
						MovementActivity.launch(this, movement);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Callbacks for loader 0; they share the adapter and user with the activity.
	 */
	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            swapCursor(loader, cursor);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        	String currentUser = SessionManager2.getUserId(user);
        	// The query URI is built from the current user's id, so each user reads only their own
        	// message table.
        	Uri uri = MessageStore.getMessageUri(MovementNotificationActivity.this, currentUser);
            return new CursorLoader(MovementNotificationActivity.this, uri, PROJECTION, null,
                    null, "MESSAGETIME DESC ");
        }


        public void swapCursor(Loader<Cursor> loader, Cursor cursor) {
            adapter.changeCursor(cursor);
            // Checked once the cursor has reloaded: when no notice is left, this user's
            // 'activity' unread-count rows are deleted as well.
            if (adapter.getCount() == 0) {
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Uri uri = UnreadCountStore.getUri(MovementNotificationActivity.this, SessionManager2.getUserId(user));
                        getContentResolver().delete(uri, "MESSAGETYPE ='activity'", null);
                    }
                });
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        	// Dropping the cursor here stops the adapter from using one the loader is about to
        	// release.
        	adapter.changeCursor(null);
        }

    };
	
	
}
