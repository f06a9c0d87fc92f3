package com.zebra.android.xmpp;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.data.SessionTable.SessionColumns;
import com.zebra.android.data.user.UnreadCountStore;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.view.TopTitleView;

import app.account.SessionManager;
import app.account.SessionManager2;

/**
 * Picks the chat to forward or share to, among the user's conversations (newest first). Returns
 * RESULT_OK with the contact's or group's id ("cloudconstant_userid"), its name
 * ("cloudconstant_name") and whether it is a group ("group_chat"); the caller's extras come back
 * with them, so a caller can pass what it forwards ("EXTRA_FORWARD_LIST").
 */
public class ForwardActivity extends ActivityBase implements TopTitleView.TopTitleClickListener {

	private Cursor cursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		TopTitleView titleView = (TopTitleView) findViewById(R.id.title_bar);
		titleView.setTitle(R.string.forward_choose_chat);
		titleView.setTopTitleViewClickListener(this);

		String userId = SessionManager2.getUserId(SessionManager.getSession(this));
		cursor = getContentResolver().query(UnreadCountStore.getUri(this, userId), UnreadCountStore.PROJECTION,
				SessionColumns.ROSTER_NUMBER + " IS NOT NULL OR " + SessionColumns.GROUP_ID + " IS NOT NULL", null,
				SessionColumns.TIME_STAMP + " DESC," + SessionColumns._ID);

		ListView listView = (ListView) findViewById(R.id.listview);
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor,
				new String[] { SessionColumns.ROSTER_NAME }, new int[] { android.R.id.text1 }, 0);
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor c, int columnIndex) {
				((TextView) view).setText(nameOf(c));
				return true;
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Cursor c = (Cursor) parent.getItemAtPosition(position);
				String groupId = c.getString(c.getColumnIndex(SessionColumns.GROUP_ID));
				boolean group = groupId != null;
				Intent data = new Intent();
				if (getIntent().getExtras() != null) {
					data.putExtras(getIntent().getExtras());
				}
				data.putExtra("cloudconstant_userid", group ? groupId
						: c.getString(c.getColumnIndex(SessionColumns.ROSTER_NUMBER)));
				data.putExtra("cloudconstant_name", nameOf(c));
				data.putExtra("group_chat", group);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		findViewById(R.id.empty_layout).setVisibility(cursor == null || cursor.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	private static String nameOf(Cursor c) {
		String groupId = c.getString(c.getColumnIndex(SessionColumns.GROUP_ID));
		return c.getString(c.getColumnIndex(groupId != null ? SessionColumns.GROUP_NAME : SessionColumns.ROSTER_NAME));
	}

	@Override
	public void onTitleBarClick(TopTitleView titleBar, View view, int index) {
		if (index == 0) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cursor != null) {
			cursor.close();
		}
	}
}
