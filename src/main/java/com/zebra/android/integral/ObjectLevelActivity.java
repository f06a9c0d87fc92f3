package com.zebra.android.integral;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.AuthApi;
import app.api.LevelRankApi;
import app.http.RequestResult;

import com.zebra.android.R;
import com.zebra.android.bo.LevelRank;
import com.zebra.android.bo.User;
import com.zebra.android.bo.UserInfo;
import com.zebra.android.ui.base.RefreshListActivityBase;
import com.zebra.android.util.ImageLoaderHelper;
import com.zebra.android.view.TopTitleView;

import session.Session;

import task.ListDataCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Level and experience of one user: a header with the user's VIP level, over the member rank
 * lists ("rankList"). A row opens that rank's members (UserRankListActivity).
 */
public class ObjectLevelActivity extends RefreshListActivityBase implements
		AdapterView.OnItemClickListener {

	public static void start(Fragment fragment, String userId) {
		Intent intent = new Intent(fragment.getActivity(), ObjectLevelActivity.class);
		intent.putExtra("cloudconstant_userid", userId);
		fragment.startActivity(intent);
	}

	private final List<LevelRank> rankLists = new ArrayList<LevelRank>();
	private RankListAdapter adapter;
	private Session account;
	private String userId;
	/** The shown user; the session user at first when it is the same one. */
	private User user;

	private View headerView;

	@Override
	protected boolean isLoadMoreEnabled() {
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		account = SessionManager.getSession(this);
		userId = getIntent().getStringExtra("cloudconstant_userid");
		if (TextUtils.isEmpty(userId)) {
			userId = SessionManager2.getUserId(account);
		}
		if (TextUtils.isEmpty(userId)) {
			finish();
			return;
		}
		if (userId.equals(SessionManager2.getUserId(account))) {
			user = SessionManager2.getUser(account);
		}
		if (savedInstanceState != null) {
			List<LevelRank> list = savedInstanceState.getParcelableArrayList("state_listdata");
			if (list != null) {
				rankLists.addAll(list);
			}
			User saved = savedInstanceState.getParcelable("state_data");
			if (saved != null) {
				user = saved;
			}
		}
		initViews(savedInstanceState);
		bindUser();
		if (savedInstanceState == null || rankLists.isEmpty()) {
			loadPage(1, false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (!rankLists.isEmpty()) {
			outState.putParcelableArrayList("state_listdata",
					(ArrayList<? extends Parcelable>) rankLists);
		}
		if (user != null) {
			outState.putParcelable("state_data", user);
		}
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		TopTitleView titleBar = (TopTitleView) findViewById(R.id.title_bar);
		titleBar.setTitle(R.string.my_level);
	}

	@Override
	protected void setupListView(ListView listView) {
		headerView = View.inflate(this, R.layout.header_object_level, null);
		listView.addHeaderView(headerView, null, false);
		adapter = new RankListAdapter(rankLists);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected boolean isListEmpty() {
		return rankLists.isEmpty();
	}

	private void bindUser() {
		if (headerView == null || user == null) {
			return;
		}
		TextView name = (TextView) headerView.findViewById(R.id.tv_username);
		TextView level = (TextView) headerView.findViewById(R.id.tv_level);
		ImageView portrait = (ImageView) headerView.findViewById(R.id.iv_portrait);
		name.setText(user.getUserName());
		// Levels 0 and 1 both read VIP1, as on the More tab.
		level.setText("VIP" + Math.max(1, user.getExpLevel()));
		ImageLoaderHelper.displayAvatar(this, portrait, user.getUserIconUrl());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (item instanceof LevelRank) {
			UserRankListActivity.start(this, (LevelRank) item);
		}
	}

	/**
	 * The cached rank lists first, then the server's; the user's level is refreshed with them.
	 */
	@Override
	protected RequestResult loadData(ListDataCallback callback, int page, boolean refresh, Object arg) {
		if (!refresh && rankLists.isEmpty()) {
			RequestResult cached = LevelRankApi.getLevelRankList(this);
			if (cached != null && cached.isSuccess() && cached.getData() != null) {
				callback.onProgress(cached.getData());
			}
		}
		RequestResult info = AuthApi.getUserInfo(this, SessionManager2.getUserId(account), userId);
		if (info != null && info.isSuccess() && info.getData() instanceof UserInfo) {
			callback.onProgress(info.getData());
		}
		RequestResult result = LevelRankApi.getLevelRankListSync(this);
		if (result != null && result.isSuccess() && result.getData() != null) {
			callback.onProgress(result.getData());
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onDataLoaded(int page, Object arg, Object... data) {
		if (data[0] instanceof UserInfo) {
			user = ((UserInfo) data[0]).toUser();
			bindUser();
		} else if (data[0] instanceof List) {
			rankLists.clear();
			rankLists.addAll((List<LevelRank>) data[0]);
			adapter.notifyDataSetChanged();
		}
	}

	private class RankListAdapter extends BaseAdapter {
		private final List<LevelRank> ranks;

		RankListAdapter(List<LevelRank> ranks) {
			this.ranks = ranks;
		}

		@Override
		public int getCount() {
			return ranks.size();
		}

		@Override
		public Object getItem(int position) {
			return ranks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ObjectLevelActivity.this, R.layout.item_rank_list, null);
			}
			LevelRank rank = ranks.get(position);
			((TextView) convertView.findViewById(R.id.tv_rank_name)).setText(rank.getName());
			TextView desc = (TextView) convertView.findViewById(R.id.tv_rank_des);
			if (TextUtils.isEmpty(rank.getDescription())) {
				desc.setVisibility(View.GONE);
			} else {
				desc.setText(rank.getDescription());
				desc.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}
}
