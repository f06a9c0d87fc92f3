/*
 * Lists the users the signed-in user follows, 20 per request, using the same cursor rule as the
 * feed: cursor 0 fetches a first page that replaces the list, and otherwise the last id of the
 * saved page entry continues it. The list and last page are saved and restored across recreation,
 * and userList is shared with the adapter by reference. Tapping a row opens that user's profile,
 * and tapping its status area toggles following through ConcernTask.
 */
package com.zebra.android.concern;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.bo.ConcernUserPageListEntry;
import com.zebra.android.bo.UserInfo;
import com.zebra.android.ui.base.RefreshListActivityBase;
import com.zebra.android.util.ImageLoaderHelper;
import com.zebra.android.view.TopTitleView;

import app.account.SessionManager;
import app.account.SessionManager2;

import app.api.ConcernApi;

import app.http.RequestResult;

import session.Session;

import task.ListDataCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注列表页面（我的关注）
 */
public class ConcernUserListActivity extends RefreshListActivityBase implements AdapterView.OnItemClickListener {
	/**
	 * Number of users asked for in each getConcernUserList call.
	 */
	private static final int PAGE_SIZE = 20;
	private ConcernUserAdapter adapter;
	private ConcernUserPageListEntry pageEntry;
	/**
	 * The same list object is handed to the adapter, so changes made here show after
	 * notifyDataSetChanged.
	 */
	private final List<UserInfo> userList = new ArrayList<UserInfo>();
	private Session userSession;
	/**
	 * 0 marks a first-page request; any other value is the previous page's last id.
	 */
	private long cursor;

	public static void launch(Activity context) {
		context.startActivity(new Intent(context, ConcernUserListActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userSession = SessionManager.getSession(activity);
		adapter = new ConcernUserAdapter(activity, userList);

		// On recreation the saved users are reused and no request is started.
		if (savedInstanceState != null) {
			List<UserInfo> list = savedInstanceState.getParcelableArrayList("state_listdata");
			if (list != null && !list.isEmpty()) {
				userList.addAll(list);
			}
			pageEntry = savedInstanceState.getParcelable("state_data");
		} else {
			loadPage(1, false);// first time load
		}

		initViews(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (pageEntry != null) {
			outState.putParcelable("state_data", pageEntry);
		}

		if (!userList.isEmpty()) {
			// The cast holds because userList is always created as an ArrayList.
			outState.putParcelableArrayList("state_listdata", (ArrayList<UserInfo>) userList);
		}
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		TopTitleView titleBar = (TopTitleView) findViewById(R.id.title_bar);
		titleBar.setTitle(R.string.my_concern);
	}

	@Override
	protected void setupListView(ListView listView) {
		super.setupListView(listView);
		listView.setAdapter(adapter);
		listView.setBackgroundColor(getResources().getColor(R.color.bg_grey));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UserInfo userInfo = (UserInfo) parent.getItemAtPosition(position);
		SessionManager.openUserProfile(activity, userSession, userInfo.getUserId(), userInfo.getUserName());
	}

	private class ConcernUserAdapter extends BaseAdapter {
		private final List<UserInfo> userList;
		private final Activity activity;

		public ConcernUserAdapter(Activity activity, List<UserInfo> userList) {
			this.userList = userList;
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public Object getItem(int position) {
			return userList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UserViewHolder holder;
			// A new row gets its holder stored in its tag; a recycled row reuses it.
			if (convertView == null) {
				convertView = View.inflate(activity, R.layout.item_concern_user, null);
				holder = new UserViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (UserViewHolder) convertView.getTag();
			}

			UserInfo userInfo = userList.get(position);
			// A non-empty remark is shown instead of the user name; with an empty or null remark,
			// the user name is used.
			if (!TextUtils.isEmpty(userInfo.getRemark())) {
				holder.nameText.setText(userInfo.getRemark());
			} else {
				holder.nameText.setText(userInfo.getUserName());
			}
			ImageLoaderHelper.displayBorderedAvatar(activity, holder.avatarIcon, userInfo.getUserIconUrl());
			holder.vipIcon.setVisibility(userInfo.isVip() ? View.VISIBLE : View.INVISIBLE);

			// Same mapping as the feed: 1 shows "concerned", 2 mutual, and any other value the
			// follow button; the status views are selected unless the status is 0 or 3.
			if (userInfo.getStatus() == 1) {
				holder.statusText.setText(R.string.concerned);
				holder.statusIcon.setImageResource(R.drawable.icon_concerned);
			} else if (userInfo.getStatus() == 2) {
				holder.statusText.setText(R.string.concerned_each);
				holder.statusIcon.setImageResource(R.drawable.icon_concern_each);
			} else {
				holder.statusText.setText(R.string.button_concern);
				holder.statusIcon.setImageResource(0);
			}
			holder.statusText.setSelected(userInfo.getStatus() != 0 && userInfo.getStatus() != 3);
			holder.statusLayout.setSelected(!(userInfo.getStatus() == 0 || userInfo.getStatus() == 3));
			// Tagged with the user so that a tap toggles following for that user.
			holder.statusLayout.setTag(userInfo);
			holder.statusLayout.setOnClickListener(itemClickListener);
			return convertView;
		}

		private View.OnClickListener itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UserInfo userInfo = (UserInfo) view.getTag();
				// A view without a tag is ignored; the updater gets null for the detail because
				// this list has only a UserInfo.
				if (userInfo != null) {
					ConcernTask.toggleConcern(activity, userInfo,
							new ConcernTask.ConcernViewUpdater(activity, null, view));
				}
			}
		};

		public class UserViewHolder {
			public TextView nameText;
			public ImageView vipIcon;
			public ImageView avatarIcon;
			public TextView statusText;
			public ImageView statusIcon;
			public View statusLayout;

			UserViewHolder(View view) {
				nameText = (TextView) view.findViewById(R.id.tv_name);
				vipIcon = (ImageView) view.findViewById(R.id.iv_vip);
				avatarIcon = (ImageView) view.findViewById(R.id.iv_icon);
				statusText = (TextView) view.findViewById(R.id.tv_status);
				statusIcon = (ImageView) view.findViewById(R.id.iv_status);
				statusLayout = view.findViewById(R.id.ll_status);
			}
		}
	}

	@Override
	protected boolean isListEmpty() {
		return userList.isEmpty();
	}

	@Override
	protected int getNextPage() {
		// Returns 1 while the last page reports more data, -1 otherwise.
		if (pageEntry != null && pageEntry.getHasNext()) {
			return 1;
		} else {
			return -1;
		}
	}

	@Override
	protected RequestResult loadData(ListDataCallback pageDataCallback, int page, boolean fromCache,
			Object data) {
		// Loading from cache, or having no saved page, restarts at cursor 0; otherwise the request
		// continues after the last id.
		if (fromCache || pageEntry == null) {
			cursor = 0;
		} else {
			cursor = pageEntry.getLastId();
		}

		String userId = SessionManager2.getUserId(userSession);
		RequestResult result = ConcernApi.getConcernUserList(activity, userId,
				cursor, PAGE_SIZE);
		if (result != null && result.isSuccess()) {
			pageDataCallback.onProgress(result.getData());
		}
		return result;
	}

	@Override
	protected void onDataLoaded(int page, Object data, Object... extras) {
		// extras[0] must be a ConcernUserPageListEntry, or the cast throws.
		handlePageData((ConcernUserPageListEntry) extras[0]);
	}

	private void handlePageData(ConcernUserPageListEntry pageList) {
		// With cursor 0 the new page replaces the list; otherwise it is appended.
		if (cursor == 0) {
			userList.clear();
		}
		pageEntry = pageList;
		userList.addAll(pageEntry.getUserList());
		adapter.notifyDataSetChanged();
	}

}
