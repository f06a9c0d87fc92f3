/*
 * Shows the members of one level ranking, received as a LevelRank extra, in a refreshable list
 * that loads a single page. loadData fetches the members from LevelRankApi and passes each
 * successful result to callback.onProgress. onDataLoaded then takes the first data item as the new
 * contents of the shared ranks list, which RankAdapter reads directly. The list is saved to the
 * instance-state bundle, and onCreate reloads only when nothing was restored. The ranking's type
 * decides both how each row is drawn and where a tap leads: a user profile for type 1, otherwise a
 * circle.
 */
package com.zebra.android.integral;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.account.SessionManager;
import app.api.LevelRankApi;
import app.http.RequestResult;

import com.zebra.android.R;
import com.zebra.android.bo.LevelRank;
import com.zebra.android.circle.CircleActivity;
import com.zebra.android.ui.base.RefreshListActivityBase;
import com.zebra.android.util.ImageLoaderHelper;
import com.zebra.android.view.TopTitleView;

import session.Session;

import task.ListDataCallback;

import java.util.ArrayList;
import java.util.List;

public class UserRankListActivity extends RefreshListActivityBase implements
		AdapterView.OnItemClickListener {
	/**
	 * The extra key "constant_data" must match the one onCreate reads back with
	 * getParcelableExtra.
	 */
	public static void start(Activity activity, LevelRank rank) {
		Intent intent = new Intent(activity, UserRankListActivity.class);
		intent.putExtra("constant_data", rank);
		activity.startActivity(intent);
	}

	private RankAdapter adapter;
	/**
	 * RankAdapter holds this same list object, so it is only ever changed in place (clear/addAll)
	 * and never reassigned.
	 */
	private final List<LevelRank> ranks = new ArrayList<LevelRank>();
	private Session account;

	/**
	 * Its id keys both API calls, its name becomes the title, and its type (1 or anything else)
	 * picks user rows or circle rows.
	 */
	private LevelRank levelRank;

	@Override
	protected boolean isLoadMoreEnabled() {
		// Paging is off, so the whole member list comes from one request.
		return false;
	}

	@Override
	protected RequestResult loadData(ListDataCallback callback, int page,
			boolean isFromCache,Object obj) {
		// Unless the load is cache-only, the plain call's result is forwarded first. The sync call
		// then always runs, and its result is both forwarded and returned. One load can therefore
		// replace the list twice, and the later list is the one left on screen.
		if (!isFromCache) {
			RequestResult requestResult = LevelRankApi
					.getLevelRankMembers(this, levelRank.getId());
			if (requestResult != null && requestResult.isSuccess()) {
				callback.onProgress(requestResult.getData());
			}
		}
		RequestResult requestResult = LevelRankApi.getLevelRankMembersSync(
				this, levelRank.getId());
		if (requestResult != null && requestResult.isSuccess()) {
			callback.onProgress(requestResult.getData());
		}
		return requestResult;
	}

	/**
	 * Overrides the base handler with an empty body and does not call super.
	 */
	@Override
	protected void onLoadFinished(RequestResult result) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LevelRank rank = (LevelRank) parent.getItemAtPosition(position);
		// For type 1 the tapped entry's id and name open a user profile with the current session.
		// For any other type the same id is passed to CircleActivity as a circle id.
		if (levelRank.getType() == 1) {
			SessionManager.openUserProfile(this, account, rank.getId(),
					rank.getName());
		} else {
			CircleActivity.launch(this, rank.getId());
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be read before initViews, since initViews uses its name and setupListView hands it
		// to the adapter.
		this.levelRank = getIntent().getParcelableExtra("constant_data");
		account = SessionManager.getSession(this);

		// A list is saved only when non-empty, so a missing or empty restored list means nothing
		// was saved.
		if (savedInstanceState != null) {
			List<LevelRank> list = savedInstanceState
					.getParcelableArrayList("state_listdata");
			if (list != null && !list.isEmpty()) {
				this.ranks.addAll(list);
			}
		}

		this.initViews(savedInstanceState);
		// A restored non-empty list is shown without a network request; a first start or an empty
		// restore fetches page 1.
		if (savedInstanceState == null || ranks.isEmpty()) {
			this.loadPage(1, false);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (!ranks.isEmpty()) {
			// The cast holds because ranks is created as an ArrayList.
			outState.putParcelableArrayList("state_listdata",
					(ArrayList<? extends Parcelable>) ranks);
		}
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		TopTitleView titleBar = (TopTitleView) findViewById(R.id.title_bar);
		titleBar.setTitle(this.levelRank.getName());
	}

	@Override
	protected void setupListView(ListView refreshableView) {
		this.adapter = new RankAdapter(this, account, this.levelRank, ranks);
		refreshableView.setOnItemClickListener(this);
		refreshableView.setAdapter(adapter);
	}

	@Override
	protected boolean isListEmpty() {
		return ranks.isEmpty();
	}

	@Override
	protected void onDataLoaded(int pageIndex, Object temp, Object... data) {
		// data[0] is expected to be a List<LevelRank>; any other type throws ClassCastException
		// here.
		List<LevelRank> ranks = (List<LevelRank>) data[0];
		this.replaceRanks(ranks);
	}

	@SuppressWarnings("unchecked")
	private void replaceRanks(List<LevelRank> ranks) {
		// Clearing and refilling the same object keeps the adapter's reference valid, and
		// notifyDataSetChanged redraws the rows.
		this.ranks.clear();
		this.ranks.addAll(ranks);
		this.adapter.notifyDataSetChanged();
	}

	/**
	 * Draws one row per LevelRank from the activity's shared list, using the list position as the
	 * item id.
	 */
	class RankAdapter extends BaseAdapter {
		private final List<LevelRank> ranks;
		private final Session account;
		private final Activity activity;
		private final LevelRank levelRank;

		public RankAdapter(Activity activity, Session account,
				LevelRank levelRank, List<LevelRank> ranks) {
			this.ranks = ranks;
			this.account = account;
			this.activity = activity;
			this.levelRank = levelRank;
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
			RankViewHolder holder;
			// Recycled rows carry their RankViewHolder in the view tag, which avoids repeated
			// findViewById lookups.
			if (convertView == null) {
				convertView = View.inflate(activity, R.layout.item_rank, null);
				holder = new RankViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (RankViewHolder) convertView.getTag();
			}

			LevelRank rank = ranks.get(position);
			if (position < 3) {
				holder.rankIcon.setVisibility(View.VISIBLE);
				holder.rankText.setVisibility(View.INVISIBLE);
				if (position == 0) {
					holder.rankIcon.setImageResource(R.drawable.gold);
				} else if (position == 1) {
					holder.rankIcon.setImageResource(R.drawable.silver);
				} else if (position == 2) {
					holder.rankIcon.setImageResource(R.drawable.copper);
				}
			} else {
				holder.rankText.setVisibility(View.VISIBLE);
				holder.rankIcon.setVisibility(View.INVISIBLE);
			}

			// Every visibility is set on each call because a recycled row keeps whatever the
			// previous entry left.
			holder.matchButton.setVisibility(View.INVISIBLE);
			holder.expLayout.setVisibility(View.VISIBLE);
			holder.expText.setText(rank.getExp() + "");
			holder.rankText.setText(String.valueOf(rank.getScore()));

			// Type 1 draws a bordered avatar and hides the circle counts. Other types draw a cover
			// image and show the circle count beside its maximum.
			if (levelRank.getType() == 1) {
				ImageLoaderHelper.displayBorderedAvatar(activity, holder.avatar,
						rank.getAvatarUrl());
				holder.circleNumLayout.setVisibility(View.GONE);
			} else {
				ImageLoaderHelper.displayCoverImage(activity, holder.avatar,
						rank.getAvatarUrl());
				holder.circleNumLayout.setVisibility(View.VISIBLE);
				holder.circleNumText.setText(rank.getCircleNum() + "");
				holder.circleNumMaxText.setText(rank.getCircleNumMax());
			}
			// A null or empty description removes the line entirely (GONE), so it takes no space.
			if (TextUtils.isEmpty(rank.getDescription())) {
				holder.descText.setVisibility(View.GONE);
			} else {
				holder.descText.setText(rank.getDescription());
				holder.descText.setVisibility(View.VISIBLE);
			}
			holder.scoreLayout.setVisibility(View.GONE);
			holder.nameText.setText(rank.getName());
			// The sex value is matched against the Chinese and English words for female and male.
			// Any other non-empty value gets the neutral icon, and an empty value hides the icon.
			if (!TextUtils.isEmpty(rank.getSex())) {
				if ("女".equals(rank.getSex()) || rank.getSex().equals("female"))
					holder.sexIcon.setImageResource(R.drawable.icon_female);
				else if ("男".equals(rank.getSex())
						|| rank.getSex().equals("male"))
					holder.sexIcon.setImageResource(R.drawable.icon_male);
				else
					holder.sexIcon.setImageResource(R.drawable.icon_mw);

				holder.sexIcon.setVisibility(View.VISIBLE);
			} else {
				holder.sexIcon.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	/**
	 * Caches the child views of one item_rank row so getView can fill them without repeated
	 * lookups.
	 */
	static class RankViewHolder {
		public ImageView rankIcon; // 排名图标
		public ImageView avatar; // 头像
		public ImageView sexIcon; // 性别
		public TextView rankText; // 排名
		public TextView nameText; // 姓名
		public TextView scoreText; // 积分
		public TextView descText; // 描述
		public TextView expText; // 经验值
		public TextView circleNumText; // 圈子数量
		public TextView circleNumMaxText; // 圈子数量上限
		public Button matchButton;
		public LinearLayout scoreLayout; // 积分布局
		public LinearLayout expLayout; // 经验值布局
		public LinearLayout circleNumLayout; // 圈子数量布局

		public RankViewHolder(View convertView) {
			rankText = (TextView) convertView.findViewById(R.id.tv_rank);
			nameText = (TextView) convertView.findViewById(R.id.tv_rank_name);
			scoreText = (TextView) convertView.findViewById(R.id.tv_rank_score);
			descText = (TextView) convertView.findViewById(R.id.tv_rank_des);
			expText = (TextView) convertView.findViewById(R.id.tv_exp);
			circleNumText = (TextView) convertView.findViewById(R.id.tv_circle_num);
			circleNumMaxText = (TextView) convertView.findViewById(R.id.tv_circle_num_max);

			rankIcon = (ImageView) convertView.findViewById(R.id.iv_rank);
			// The avatar image is found inside the iv_portrait view rather than directly in the
			// row.
			avatar = (ImageView) convertView.findViewById(R.id.iv_portrait)
					.findViewById(R.id.iv_icon);
			matchButton = (Button) convertView.findViewById(R.id.bt_match);

			scoreLayout = (LinearLayout) convertView.findViewById(R.id.ll_rank_score);
			expLayout = (LinearLayout) convertView.findViewById(R.id.ll_exp);
			circleNumLayout = (LinearLayout) convertView.findViewById(R.id.ll_circle_num);

			sexIcon = (ImageView) convertView.findViewById(R.id.iv_sex);
		}
	}

}
