/*
 * Shows the signed-in user's follow feed, a list mixing posted movements, new-follow entries and
 * comments, fetched from ConcernApi with a cursor taken from the previous page's last id. onCreate
 * either restores the list and last page from saved state or starts loading page 1. loadData runs
 * the request and passes successful data to the callback, and onDataLoaded and handlePageData
 * merge it into pushList, which the inner adapter reads directly. With no signed-in user, loading
 * is skipped and a no-login view replaces the content; user events from the event bus redo this
 * check and reload. Rows route taps by view type and, for avatars and status buttons, by the
 * object stored in the view's tag.
 */
package com.zebra.android.concern;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zebra.android.R;
import com.zebra.android.bo.ConcernDetail;
import com.zebra.android.bo.ConcernPageListEntry;
import com.zebra.android.bo.ConcernPush;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementComment;
import com.zebra.android.bo.UserInfo;
import com.zebra.android.movement.MovementActivity;
import com.zebra.android.ui.ZebraActivity;
import com.zebra.android.ui.base.RefreshListActivityBase;
import com.zebra.android.user.RegisterActivity;
import com.zebra.android.util.DateTextFormatter;
import com.zebra.android.util.ImageLoaderHelper;
import com.zebra.android.view.TopTitleView;

import app.account.AppEvent;
import app.account.EventListener;
import app.account.EventPoster;
import app.account.SessionManager;
import app.account.SessionManager2;

import app.api.ConcernApi;

import app.http.RequestResult;

import session.Session;

import task.ListDataCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.zebra.android.util.MovementViewHelper;

/**
 * 关注页面
 */
public class ConcernActivity extends RefreshListActivityBase implements View.OnClickListener,
		AdapterView.OnItemClickListener, EventListener {
	/**
	 * Number of entries asked for in each getConcernPagePush call.
	 */
	private static final int PAGE_SIZE = 10;
	private ConcernAdapter adapter;
	/**
	 * Last page returned by the server: it supplies the cursor for the next request and whether
	 * more pages exist, and it is saved across recreation.
	 */
	private ConcernPageListEntry pageEntry;
	/**
	 * The same list object is handed to the adapter, so changes made here show once
	 * notifyDataSetChanged is called.
	 */
	private final List<ConcernPush> pushList = new ArrayList<ConcernPush>();
	private Session userSession;
	private ViewStub noLoginStub;
	/**
	 * Inflated from noLoginStub the first time it is needed and then kept, because a ViewStub can
	 * be inflated only once.
	 */
	private View noLoginView;
	/** The list and its empty view, hidden while the no-login view shows. */
	private View contentView;
	/**
	 * Cursor of the latest request: 0 asks for the first page and tells handlePageData to replace
	 * the list; any other value is the previous page's last id, and that page is appended.
	 */
	private long cursor;

	public static void launch(Activity context) {
		context.startActivity(new Intent(context, ConcernActivity.class));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_refreshlist_emptyconcern;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userSession = SessionManager.getSession(activity);
		adapter = new ConcernAdapter(this, pushList);

		// On recreation the saved list and page entry are reused and no request is started here.
		if (savedInstanceState != null) {
			List<ConcernPush> list = savedInstanceState.getParcelableArrayList("state_listdata");
			if (list != null && !list.isEmpty()) {
				pushList.addAll(list);
			}
			pageEntry = savedInstanceState.getParcelable("state_data");
		} else {
			loadPage(1, false);// first time load
		}

		// Comes after userSession is set, because updateLoginView reads it to choose between the
		// content and the no-login view.
		initViews(savedInstanceState);
		// Lets onEvent receive app events; onDestroy unregisters it.
		EventPoster.getInstance().register(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (pageEntry != null) {
			outState.putParcelable("state_data", pageEntry);
		}

		if (!pushList.isEmpty()) {
			// The cast holds because pushList is always created as an ArrayList.
			outState.putParcelableArrayList("state_listdata", (ArrayList<ConcernPush>) pushList);
		}
	}

	@Override
	protected boolean loadPage(int page, boolean replace) {
		// Without a signed-in user, no request is made and false is returned.
		if (!SessionManager2.hasUser(userSession)) {
			return false;
		}
		return super.loadPage(page, replace);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		noLoginStub = (ViewStub) findViewById(R.id.vs_nologin);
		contentView = findViewById(R.id.rl_content);
		TopTitleView titleBar = (TopTitleView) findViewById(R.id.title_bar);
		titleBar.setTitle(R.string.concern);
		titleBar.setRightButtonDrawable(R.drawable.icon_concern_user_list);
		titleBar.setTopTitleViewClickListener(new TopTitleView.TopTitleClickListener() {
			@Override
			public void onTitleBarClick(TopTitleView view, View clickedView, int id) {
				// Id 0 closes the screen; id 1 opens the followed-user list, but only when a user
				// is signed in.
				if (id == 0) {
					finish();
				} else if (id == 1) {
					if (SessionManager2.hasUser(userSession)) {
						ConcernUserListActivity.launch(activity);
					}
				}
			}
		});
		updateLoginView();
	}

	/**
	 * Called on create and again on every user event, so each branch undoes what the other branch
	 * may have set.
	 */
	private void updateLoginView() {
		if (SessionManager2.hasUser(userSession)) {
			if (noLoginView != null) {
				noLoginView.setVisibility(View.GONE);
			}
			contentView.setVisibility(View.VISIBLE);
		} else {
			if (noLoginView == null) {
				noLoginView = noLoginStub.inflate();
			}
			noLoginView.setVisibility(View.VISIBLE);
			// The same listener is set on every call, so repeating it has no extra effect.
			noLoginView.findViewById(R.id.bt_login).setOnClickListener(this);
			contentView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.bt_login:
			RegisterActivity.launch(this);
			break;
		default:
			break;
		}
	}

	@Override
	protected boolean isLoadMoreEnabled() {
		return false;
	}

	@Override
	protected void setupEmptyView(View view) {
		// The given empty view starts hidden; the ll_find link, if the layout has it, opens the
		// app's find tab.
		view.setVisibility(View.GONE);
		View ll_find = findViewById(R.id.ll_find);
		if (ll_find != null) {
			ll_find.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ZebraActivity.startWithTab(activity, "TAG_TAB_FIND");
				}
			});
		}
	}

	@Override
	protected void setupListView(ListView listView) {
		super.setupListView(listView);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventPoster.getInstance().unregister(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ConcernPush push = (ConcernPush) parent.getItemAtPosition(position);
		// The target comes from the adapter's view type, not the raw push type: 0 opens the
		// movement, 1 the followed user's profile, 2 the comments of a Movement that carries only
		// its activity id.
		int itemViewType = parent.getAdapter().getItemViewType(position);
		if (itemViewType == 0) {
			MovementActivity.launch(activity, push.getActivityDetail());
		} else if (itemViewType == 1) {
			ConcernDetail concernDetail = push.getConcernDetail();
			SessionManager.openUserProfile(activity, userSession, concernDetail.getUserId(),
					concernDetail.getUserName());
		} else if (itemViewType == 2) {
			Movement m = new Movement();
			m.setActivityId(String.valueOf(push.getCommentDetail().getActivityId()));
			MovementActivity.launchForComment(activity, m);
		}
	}

	public class ConcernAdapter extends BaseAdapter {
		/**
		 * View type values; they must stay within 0 to getViewTypeCount() - 1.
		 */
		public static final int TYPE_MOVEMENT = 0;
		public static final int TYPE_DETAIL = 1;
		public static final int TYPE_COMMENT = 2;
		private final List<ConcernPush> pushList;
		private final Activity activity;

		public ConcernAdapter(Activity activity, List<ConcernPush> pushList) {
			this.activity = activity;
			this.pushList = pushList;
		}

		@Override
		public int getCount() {
			return pushList.size();
		}

		@Override
		public Object getItem(int position) {
			return pushList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Maps the server push type: 1 becomes a movement row, 3 a comment row, and any other
		 * value a follow-detail row, e.g. type 2 gives TYPE_DETAIL.
		 */
		@Override
		public int getItemViewType(int position) {
			ConcernPush push = pushList.get(position);
			if (push.getType() == 1) {
				return TYPE_MOVEMENT;
			} else if (push.getType() == 3) {// comment
				return TYPE_COMMENT;
			}
			return TYPE_DETAIL;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ConcernPush push = pushList.get(position);
			// Movement rows use their own layout; detail and comment rows share one and are split
			// in getPushView.
			if (getItemViewType(position) == 0) {
				return getMovementView(push.getActivityDetail(), position, convertView);
			}
			return getPushView(push, position, convertView);
		}

		private View getMovementView(Movement movement, int position, View convertView) {
			View view = convertView;
			if (view == null) {
				view = View.inflate(activity, R.layout.item_movement_concern, null);
			}
			bindMovement(movement, position, view);
			return view;
		}

		private void bindMovement(Movement movement, int position,
				View view) {
			MovementViewHolder holder;
			// The holder is stored in the row's tag, so findViewById runs once per inflated row.
			if (view.getTag() == null) {
				holder = new MovementViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (MovementViewHolder) view.getTag();
			}

			holder.titleText.setText(movement.getTitle());
			holder.feeText.setText(MovementViewHelper.buildDetailText(activity, movement));
			holder.collectText.setText(String.valueOf(movement.getCollectionTimes()));
			holder.msgText.setText(MovementViewHelper.getDateAndTime(activity, movement, true));
			holder.readCountText.setText(String.valueOf(movement.getActivityPageView()));
			holder.commentCountText.setText(String.valueOf(movement.getCommentCount()));
			holder.usernameText.setText(movement.getPublisherName());

			MovementViewHelper.loadMovementImageNoCache(activity, holder.coverIcon, movement, position);
			ImageLoaderHelper.displayBorderedAvatar(activity, holder.avatarIcon,
					movement.getPublisherIconUrl());
			// The avatar is tagged with the movement so that itemClickListener can open the
			// publisher's profile.
			holder.avatarIcon.setTag(movement);
			holder.avatarIcon.setOnClickListener(itemClickListener);

			holder.vipIcon.setVisibility(movement.isPublisherVip() ? View.VISIBLE : View.INVISIBLE);
		}

		/**
		 * View types keep detail rows and comment rows apart, so a recycled row always comes back
		 * to the same binder. Visibility changes made by bindDetail (cover gone) or bindComment
		 * (status hidden) therefore stay correct.
		 */
		private View getPushView(ConcernPush push, int position, View convertView) {
			View view = convertView;
			if (view == null) {
				view = View.inflate(activity, R.layout.item_concern_msg, null);
			}
			if (getItemViewType(position) == 1) {
				bindDetail(push.getConcernDetail(), position, view);
			} else {
				bindComment(push.getCommentDetail(), position, view);
			}
			return view;
		}

		private void bindDetail(ConcernDetail detail, int position, View view) {
			ConcernViewHolder holder;
			if (view.getTag() == null) {
				holder = new ConcernViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (ConcernViewHolder) view.getTag();
			}
			holder.usernameText.setText(detail.getUserName());
			holder.operationText.setText(activity.getString(R.string.concern_start_follow));
			String date = DateTextFormatter.formatMonthDayLocalizedMillis(activity, detail.getTime());
			holder.dateText.setText(date);
			holder.coverIcon.setVisibility(View.GONE);

			if (detail.isVip()) {
				holder.vipIcon.setVisibility(View.VISIBLE);
				ImageLoaderHelper.displayRound360Avatar(activity, holder.iconView, detail.getIconUrl());
			} else {
				holder.vipIcon.setVisibility(View.INVISIBLE);
				ImageLoaderHelper.displayBorderedAvatar(activity, holder.iconView, detail.getIconUrl());
			}

			// Status 1 shows "concerned" and 2 shows mutual; any other value shows the follow
			// button with no icon. The status views are selected unless the status is 0 or 3, so
			// status 2 is selected and status 3 is unselected.
			if (detail.getConcernStatus() == 1) {
				holder.statusText.setText(R.string.concerned);
				holder.statusIcon.setImageResource(R.drawable.icon_concerned);
			} else if (detail.getConcernStatus() == 2) {
				holder.statusText.setText(R.string.concerned_each);
				holder.statusIcon.setImageResource(R.drawable.icon_concern_each);
			} else {
				holder.statusText.setText(R.string.button_concern);
				holder.statusIcon.setImageResource(0);
			}
			holder.statusText.setSelected(detail.getConcernStatus() != 0 && detail.getConcernStatus() != 3);
			holder.statusLayout.setSelected(!(detail.getConcernStatus() == 0 || detail.getConcernStatus() == 3));
			// Tagged with the detail so that a tap toggles following for that user.
			holder.statusLayout.setTag(detail);
			holder.statusLayout.setOnClickListener(itemClickListener);
		}

		private void bindComment(MovementComment comment, int position, View view) {
			ConcernViewHolder holder;
			if (view.getTag() == null) {
				holder = new ConcernViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (ConcernViewHolder) view.getTag();
			}
			holder.usernameText.setText(comment.getUserName());
			holder.operationText.setText(activity.getString(R.string.concern_comment));

			holder.contentText.setText(comment.getText());
			// getCreateTime() must not be null here, or this line throws.
			String date = DateTextFormatter.formatMonthDayLocalizedMillis(activity, comment.getCreateTime()
					.getTime());
			holder.dateText.setText(date);
			// hide status
			holder.statusLayout.setVisibility(View.INVISIBLE);

			// Tagged with the comment so that a tap on the avatar opens the commenter's profile.
			holder.iconView.setOnClickListener(itemClickListener);
			holder.iconView.setTag(comment);
			ImageLoaderHelper.displayBorderedAvatar(activity, holder.iconView,
					comment.getUserIconUrl());
			// Cover of the commented movement, with a size suffix added to its URL.
			String movementImgUrl = ImageLoaderHelper.appendSizeSuffix(
					comment.getHomeImgUrl(), true);
			ImageLoaderHelper.displayMovementFallback(activity,
					holder.coverIcon, movementImgUrl, position);

			holder.vipIcon.setVisibility(comment.isVip() ? View.VISIBLE : View.INVISIBLE);
		}

		/**
		 * One listener serves every row and chooses its action by the tag's class. A Movement
		 * opens the publisher's profile, and a MovementComment opens the commenter's profile. A
		 * ConcernDetail toggles following through ConcernTask, with an updater bound to the tapped
		 * view. Any other tag is ignored.
		 */
		private View.OnClickListener itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				if (tag instanceof Movement) {
					Movement movement = (Movement) v.getTag();
					SessionManager.openUserProfile(ConcernActivity.this.activity, userSession,
							movement.getPublisherUserId(), movement.getPublisherName());
				} else if (tag instanceof ConcernDetail) {
					ConcernDetail concernDetail = (ConcernDetail) v.getTag();

					// Only the user id and current follow status are copied over; ConcernTask gets
					// them as the state to toggle.
					UserInfo userInfo = new UserInfo();
					userInfo.setUserId(concernDetail.getUserId());
					userInfo.setStatus(concernDetail.getConcernStatus());
					ConcernTask.toggleConcern(activity, userInfo,
							new ConcernTask.ConcernViewUpdater(activity, concernDetail, v));
				} else if (tag instanceof MovementComment) {
					MovementComment comment = (MovementComment) v.getTag();
					SessionManager.openUserProfile(ConcernActivity.this.activity, userSession,
							comment.getUserId(), comment.getUserName());
				}
			}
		};

		public class MovementViewHolder {
			ImageView avatarIcon;
			TextView titleText;
			TextView usernameText;
			TextView msgText;
			TextView feeText;
			TextView collectText;
			TextView commentCountText;
			TextView readCountText;
			ImageView coverIcon;
			ImageView vipIcon;

			public MovementViewHolder(View view) {
				titleText = (TextView) view.findViewById(R.id.tv_title);
				usernameText = (TextView) view.findViewById(R.id.tv_username);
				msgText = (TextView) view.findViewById(R.id.tv_movement_msg);
				feeText = (TextView) view.findViewById(R.id.tv_fee);
				collectText = (TextView) view.findViewById(R.id.tv_collect);
				commentCountText = (TextView) view.findViewById(R.id.tv_comment_number);
				readCountText = (TextView) view.findViewById(R.id.tv_read_number);
				coverIcon = (ImageView) view.findViewById(R.id.iv_movement_cover);
				vipIcon = (ImageView) view.findViewById(R.id.iv_vip);
				avatarIcon = (ImageView) view.findViewById(R.id.iv_icon);
			}
		}

		public class ConcernViewHolder {
			public TextView operationText;
			public TextView dateText;
			public TextView usernameText;
			public ImageView vipIcon;
			public ImageView coverIcon;
			public ImageView iconView;
			public TextView contentText;
			public TextView statusText;
			public ImageView statusIcon;
			public View statusLayout;

			public ConcernViewHolder(View view) {
				operationText = (TextView) view.findViewById(R.id.tv_operation);
				dateText = (TextView) view.findViewById(R.id.tv_date);
				usernameText = (TextView) view.findViewById(R.id.tv_username);
				vipIcon = (ImageView) view.findViewById(R.id.iv_vip);
				coverIcon = (ImageView) view.findViewById(R.id.iv_movement_cover);
				iconView = (ImageView) view.findViewById(R.id.iv_icon);
				contentText = (TextView) view.findViewById(R.id.tv_content);
				statusText = (TextView) view.findViewById(R.id.tv_status);
				statusIcon = (ImageView) view.findViewById(R.id.iv_status);
				statusLayout = view.findViewById(R.id.ll_status);
			}
		}
	}

	@Override
	protected boolean isListEmpty() {
		return pushList.isEmpty();
	}

	@Override
	protected int getNextPage() {
		// Returns 1 while the last page reports more data and -1 otherwise; the cursor, not the
		// page number, picks which data comes next.
		if (pageEntry != null && pageEntry.getHasNext()) {
			return 1;
		} else {
			return -1;
		}
	}

	@Override
	protected RequestResult loadData(ListDataCallback pageDataCallback, int page, boolean fromCache,
			Object data) {
		// Loading from cache, or having no previous page, restarts at cursor 0; otherwise the
		// request continues after the previous page's last id.
		if (fromCache || pageEntry == null) {
			cursor = 0;
		} else {
			cursor = pageEntry.getLastId();
		}

		String userId = SessionManager2.getUserId(userSession);
		// The request runs inside this call and its result is returned; only a successful result's
		// data is passed to onProgress.
		RequestResult result = ConcernApi.getConcernPagePush(activity, userId,
				cursor, PAGE_SIZE);
		if (result != null && result.isSuccess()) {
			pageDataCallback.onProgress(result.getData());
		}
		return result;
	}

	@Override
	protected void onDataLoaded(int page, Object data, Object... extras) {
		// extras[0] must be a ConcernPageListEntry, or the cast throws.
		handlePageData((ConcernPageListEntry) extras[0]);
	}

	@Override
	protected void onLoadFinished(RequestResult result) {
		// Made visible after every load, whatever the result.
		View empty = findViewById(R.id.empty_layout);
		empty.setVisibility(View.VISIBLE);
	}

	private void handlePageData(ConcernPageListEntry pageList) {
		// cursor still holds the value the request used, so 0 means a first page that replaces the
		// list.
		if (cursor == 0) {
			pushList.clear();
		}
		pageEntry = pageList;
		pushList.addAll(pageEntry.getPushList());
		// When the first page is empty, the tip reads no_dynamic if the page status is 1, and
		// no_concern otherwise.
		if (cursor == 0 && pushList.isEmpty()) {
			TextView textView = (TextView) findView(R.id.tip);
			textView.setText(getString(pageEntry.getStatus() == 1 ? R.string.no_dynamic
					: R.string.no_concern));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(final AppEvent event) {
		// A UserEvent runs updateLoginView again and reloads page 1; any throwable is printed
		// instead of being passed on.
		if (event instanceof AppEvent.UserEvent) {
			try {
				updateLoginView();
				loadPage(1, true);
			} catch (Throwable e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

}
