/*
 * Shows a paged, refreshable list of activity operations fetched from DiscoverApi, and opens the
 * related movement when a row is tapped. Paging uses a cursor: loadData sends the last id of the
 * previous page, or 0 for the first page. onDataLoaded then hands the received page to appendPage,
 * which replaces or extends the operations list that the adapter reads directly. The rows and the
 * current page entry survive recreation through the saved-state bundle, so a restored screen that
 * has rows skips the first request. Tapping a row's portrait opens a chat with the user who signed
 * up.
 */
package com.zebra.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementOperation;
import com.zebra.android.bo.MovementOperationPageListEntry;
import com.zebra.android.movement.MovementActivity;
import com.zebra.android.ui.base.RefreshListActivityBase;
import com.zebra.android.util.DateTextFormatter;
import com.zebra.android.util.ImageLoaderHelper;
import com.zebra.android.view.TopTitleView;

import app.account.SessionManager;

import app.api.DiscoverApi;

import app.http.RequestResult;

import task.ListDataCallback;

import session.Session;

import java.util.ArrayList;
import java.util.List;

public class MovementOperationActivity 
extends RefreshListActivityBase
implements AdapterView.OnItemClickListener{
	/**
	 * Number of rows asked for in each request, passed as the page size to
	 * getActivityOperationPushPage.
	 */
	private final static int PAGE_SIZE = 15;
	private Session settings;
	/**
	 * Cursor for the request in progress; 0 means start from the first page. loadData sets it and
	 * appendPage reads it to decide whether to clear the list, so it must describe the page being
	 * appended.
	 */
	private long lastId;
	/**
	 * Last page received. Its hasNext flag drives getNextPage and its last id becomes the next
	 * cursor. It starts as an empty entry and becomes null after a restore whose bundle holds no
	 * entry.
	 */
	private MovementOperationPageListEntry pageEntry = new MovementOperationPageListEntry();
	/**
	 * Backing list shared by reference with the adapter, so updating it and calling
	 * notifyDataSetChanged is enough to refresh the list view.
	 */
	private final List<MovementOperation> operations = new ArrayList<MovementOperation>();
	private MovementOperationAdapter adapter;

	public static void start(Activity activity) {
		Intent intent = new Intent(activity, MovementOperationActivity.class);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		settings = SessionManager.getSession(this);
		if (savedInstanceState != null) {
			// Present only when the list was non-empty at save time, because onSaveInstanceState
			// writes this key only then.
			List<MovementOperation> array = savedInstanceState.getParcelableArrayList("state_listdata");
			if (array != null && !array.isEmpty()) {
				operations.addAll(array);
			}
			
			// Bundle.getParcelable returns null when no entry was saved; loadData and getNextPage
			// both treat a null entry as a restart with no next page.
			pageEntry = savedInstanceState.getParcelable("state_data");
		}
		
		// Runs after the restore so the adapter is built over the list that is already filled.
		initViews(savedInstanceState);
		
		// A fresh start, or a restore with no saved rows, loads the first page.
		if (savedInstanceState == null || operations.isEmpty()) {
			loadPage(1, false);
		}
	}
	
	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);

		((TopTitleView)findView(R.id.title_bar)).setTitle(R.string.movement_dynamic);
		// The adapter gets the same list instance, not a copy.
		adapter = new MovementOperationAdapter(activity, operations);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if (!operations.isEmpty()) {
			// The cast holds because operations is always created as an ArrayList.
			outState.putParcelableArrayList("state_listdata", (ArrayList<MovementOperation>) operations);
		}
		
		if (pageEntry != null) {
			outState.putParcelable("state_data", pageEntry);
		}
	}
	
	@Override
	protected boolean isListEmpty() {
		return operations.isEmpty();
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
		Object obj = adapterView.getItemAtPosition(i);
		MovementOperation mativity = (MovementOperation) obj;
		// The tapped row's operation is converted to a Movement before the movement screen is
		// opened.
		Movement movement = mativity.toMovement();
		
		MovementActivity.launch(activity, movement);
	}

	// 1 when another page can be loaded, -1 otherwise
	@Override
	protected int getNextPage() {
		// Returns a fixed 1 rather than a page index, since the real position comes from lastId;
		// for example, a page with hasNext false gives -1 and no further load.
		return pageEntry == null || !pageEntry.isHasNext() ? -1 : 1;
	}

	@Override
	protected RequestResult loadData(ListDataCallback callback, int pageIndex,
			boolean firstLoad, Object param) {
		// A first load, or a missing page entry, restarts from cursor 0; otherwise the request
		// continues after the previous page's last id. A refresh therefore starts over, while a
		// scroll extends the list.
		if (firstLoad || pageEntry == null) {
			lastId = 0;
		} else {
			lastId = pageEntry.getLastId();
		}
		
		// Only a successful result's data is passed to callback.onProgress; the result is returned
		// in every case for the base class to handle.
		RequestResult result = DiscoverApi.getActivityOperationPushPage(activity, lastId, PAGE_SIZE);
		if (result != null && result.isSuccess()) {
			callback.onProgress(result.getData());
		}
		
		return result;
	}

	@Override
	protected void onDataLoaded(int pageIndex, Object param, Object... list) {
		// The first progress value is the page data that loadData forwarded.
		MovementOperationPageListEntry pageList = (MovementOperationPageListEntry) list[0];
		appendPage(pageList);
	}
	
	private void appendPage(MovementOperationPageListEntry pageList) {
		// first load
		if (lastId == 0) {
			// lastId was set by the loadData call for this same page, so 0 means this page is the
			// first one and the old rows are dropped. For example, after a refresh with 30 rows
			// shown, the 15 new rows replace them instead of being appended.
			operations.clear();
		}
		
		// Stored before the next load so getNextPage and loadData see this page's hasNext flag and
		// last id.
		pageEntry = pageList;
		operations.addAll(pageList.getOperations());
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onLoadFinished(RequestResult result) {
		super.onLoadFinished(result);
		
		if (result != null && !result.isSuccess()) {
		}
	}

	/**
	 * Child views of one row, looked up once when the row is inflated and kept in the row's tag.
	 */
	class ItemViewHolder {
		
		public TextView username;
		
	    public TextView theme;
		
		public TextView operation;
		
		public TextView position;
		
		public TextView date;
		
		public ImageView cover;
		
		public ImageView vip;
		
		private View portrait;
		
		public ImageView icon;
		
		public TextView collectNum;
		
		public ItemViewHolder(View view) {
			username = (TextView) view.findViewById(R.id.tv_username);
			theme = (TextView) view.findViewById(R.id.tv_theme);
			operation = (TextView) view.findViewById(R.id.tv_operation);
			position = (TextView) view.findViewById(R.id.tv_position);
			date = (TextView) view.findViewById(R.id.tv_date);
			cover = (ImageView) view.findViewById(R.id.iv_cover);
			portrait = view.findViewById(R.id.iv_portrait);
			icon = (ImageView) view.findViewById(R.id.iv_icon);
			vip = (ImageView) view.findViewById(R.id.iv_vip);
			collectNum = (TextView) view.findViewById(R.id.tv_collect_num);
		}
	}
	
	/**
	 * Reads straight from the activity's operations list and keeps no copy of it.
	 */
	public class MovementOperationAdapter extends BaseAdapter {

		private final List<MovementOperation> operations;
		private final Activity activity;
		
		public MovementOperationAdapter(Activity activity, List<MovementOperation> operations) {
			this.activity = activity;
			this.operations = operations;
		}
		
		@Override
		public int getCount() {
			return operations.size();
		}

		@Override
		public Object getItem(int position) {
			return operations.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder;
			// A new row is inflated and tagged only when there is no view to reuse; reused rows
			// take the holder from their tag.
			if (convertView == null) {
				convertView = View.inflate(activity, R.layout.item_movement_operation, null);
				holder = new ItemViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			
			bindItem(holder, position, operations.get(position));
			return convertView;
		}

		/**
		 * One listener is shared by all rows; it finds the clicked row's operation through the tag
		 * that bindItem puts on the portrait.
		 */
		private final View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Object obj = v.getTag();
				MovementOperation mativity = (MovementOperation) obj;
				
				SessionManager.openChat(activity, mativity.getSignUpUserId(), mativity.getSignUpUserName());
			}
		};
		
		private void bindItem(ItemViewHolder holder, int position, MovementOperation mativity) {
			holder.username.setText(mativity.getSignUpUserName());
			
			holder.theme.setText(mativity.getTheme());
			holder.position.setText(mativity.getCityName());
			
			// Formats the period from the operation's start and end times.
			String date = DateTextFormatter.formatPeriodAuto(activity, mativity.getStartingTime(), mativity.getEndTime());
			holder.date.setText(date);
			
			// Types 1 to 4 select operation_pulish, operation_signup, operation_collect and
			// operation_share in turn; any other value leaves the label as it was.
			int type = mativity.getType();
			if (type == 1) {
				holder.operation.setText(R.string.operation_pulish);
			} else if (type == 2) {
				holder.operation.setText(R.string.operation_signup);
			} else if (type == 3) {
				holder.operation.setText(R.string.operation_collect);
			} else if (type == 4) {
				holder.operation.setText(R.string.operation_share);
			}
			holder.collectNum.setText(getString(R.string.operation_collect_num, mativity.getCollectionTimes()));
			// The tag is set again on every bind, so a reused row's portrait opens the chat for
			// the operation the row now shows.
			holder.portrait.setOnClickListener(clickListener);
			holder.portrait.setTag(mativity);
			
			String url = mativity.getHomeImgUrl();
			// The size suffix is added to the cover URL first; the row position is also passed to
			// the fallback display call.
			url = ImageLoaderHelper.appendSizeSuffix(url, true);
			ImageLoaderHelper.displayMovementFallback(activity, holder.cover, url, position);
			ImageLoaderHelper.displayBorderedAvatar(activity, holder.icon, mativity.getSignUpUserIconUrlSmall());
			// INVISIBLE keeps the badge's space, so the row layout does not shift between VIP and
			// other users.
			holder.vip.setVisibility(mativity.isVip()? View.VISIBLE : View.INVISIBLE);
		}
	}

}
