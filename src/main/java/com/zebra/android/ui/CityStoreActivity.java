/*
 * Shows the stores for a type id and city passed in the starting intent ("constant_id" and
 * "constant_data") and returns the chosen store, or no data for the first "unlimit" row, as
 * RESULT_OK. The adapter reads the activity's stores list directly and puts one fixed row before
 * it, so list position equals store index plus one. A background task loads stores through RankApi
 * and hands each successful list to setStores on the UI thread. Saved instance state keeps the
 * list across re-creation.
 */
package com.zebra.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.bo.City;
import com.zebra.android.bo.MatchStore;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.view.TopTitleView;

import session.Session;

import app.account.SessionManager;

import app.api.RankApi;

import executor.BackgroundExecutor;

import app.http.RequestResult;

import java.util.ArrayList;
import java.util.List;

public class CityStoreActivity extends ActivityBase implements
		AdapterView.OnItemClickListener {
	private ListView listView;
	private TopTitleView titleBar;
	private StoreAdapter adapter;
	private City selectedCity;
	private int typeId;
	private final List<MatchStore> stores = new ArrayList<MatchStore>();
	private Session preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		preferences = SessionManager.getSession(this);
		// typeId defaults to 0 when absent; selectedCity is read by the load task through getId,
		// so the intent must carry it.
		typeId = getIntent().getIntExtra("constant_id", 0);
		selectedCity = getIntent().getParcelableExtra(
				"constant_data");
		initViews();
		if (savedInstanceState != null) {
			ArrayList<MatchStore> tempCities = savedInstanceState
					.getParcelableArrayList("state_listdata");
			if (tempCities != null)
				stores.addAll(tempCities);
		}
		adapter = new StoreAdapter(this, stores);
		listView.setAdapter(adapter);
		// After re-creation the saved stores are reused and nothing is reloaded. If the saved list
		// was empty, the stores are loaded again.
		if (savedInstanceState == null || stores.isEmpty()) {
			startLoadTask();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The cast holds because stores is created as an ArrayList; an empty list is not saved,
		// which triggers a reload in onCreate.
		if (!stores.isEmpty()) {
			outState.putParcelableArrayList("state_listdata",
					(ArrayList<MatchStore>) stores);
		}
	}

	private void initViews() {
		listView = (ListView) findView(R.id.listview);
		titleBar = (TopTitleView) findView(R.id.title_bar);
		titleBar.setTitle(R.string.please_select);
		listView.setOnItemClickListener(this);
	}

	/**
	 * With null the result is OK but carries no data, so the caller treats a missing
	 * "constant_data" extra as the unlimited choice.
	 */
	private void finishWithStore(MatchStore store) {
		Intent intent = new Intent();
		if (store != null) {
			intent.putExtra("constant_data", store);
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_OK);
		}
		finish();
	}

	/* ----------------------------- list adapter --------------------------- */
	private static class StoreAdapter extends BaseAdapter {
		private final List<MatchStore> stores;
		private final Activity activity;

		public StoreAdapter(Activity activity, List<MatchStore> stores) {
			this.stores = stores;
			this.activity = activity;
		}

		@Override
		public int getCount() {
			// One extra row for the unlimited entry at position 0.
			return stores.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			if (position == 0) {
				// The adapter itself marks row 0; onItemClick tests for it by identity.
				return this;
			} else {
				return stores.get(position - 1);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StoreViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.item_city, null);
				holder = new StoreViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (StoreViewHolder) convertView.getTag();
			}
			bindView(holder, position);
			return convertView;
		}

		/**
		 * The letter text is always hidden; store rows hide the title line.
		 */
		private void bindView(StoreViewHolder holder, int position) {
			holder.letterText.setVisibility(View.GONE);
			if (position == 0) {
				holder.nameText.setText(activity.getString(R.string.unlimit));
			} else {
				MatchStore store = stores.get(position - 1);
				holder.nameText.setText(store.getName());
				holder.titleLine.setVisibility(View.GONE);
			}
		}
	}

	private static class StoreViewHolder {
		RelativeLayout cityLayout;
		TextView letterText;
		TextView nameText;
		View titleLine;

		public StoreViewHolder(View view) {
			nameText = (TextView) view.findViewById(R.id.tv_name);
			letterText = (TextView) view.findViewById(R.id.tv_letter);
			cityLayout = (RelativeLayout) view.findViewById(R.id.rl_city);
			titleLine = view.findViewById(R.id.title_line);
		}
	}

	/**
	 * A null list just clears the stores. Must run on the UI thread after the adapter exists,
	 * since it notifies it.
	 */
	public void setStores(List<MatchStore> aList) {
		stores.clear();
		if (aList != null) {
			stores.addAll(aList);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object itemAtPosition = parent.getItemAtPosition(position);
		if (itemAtPosition == adapter) {
			// 不限
			finishWithStore(null);
		} else if (itemAtPosition instanceof MatchStore) {
			finishWithStore((MatchStore) itemAtPosition);
		}
	}

	private void startLoadTask() {
		if (Build.VERSION.SDK_INT >= 11) {
			new LoadStoresTask().executeOnExecutor(
					BackgroundExecutor.getExecutor(), new Void[0]);
		} else {
			new LoadStoresTask().execute();
		}
	}

	class LoadStoresTask extends
			AsyncTask<Void, List<MatchStore>, RequestResult> {

		@Override
		protected void onProgressUpdate(List<MatchStore>... data) {
			super.onProgressUpdate(data);
			setStores(data[0]);
		}

		@Override
		protected void onPostExecute(RequestResult result) {
			super.onPostExecute(result);
		}

		@Override
		protected RequestResult doInBackground(Void... params) {
			// With an empty list, loadStoreList runs first and its list is published;
			// fetchStoreList then always runs, and a successful result replaces what is shown. The
			// returned result is from the last request, so the first list stays if the second
			// fails.
			RequestResult result = null;
			if (stores.isEmpty()) {
				result = RankApi.loadStoreList(context, typeId,
						selectedCity.getId());
				if (result != null && result.isSuccess()) {
					publishProgress((List<MatchStore>) result.getData());
				}
			}
			result = RankApi.fetchStoreList(context, typeId,
					selectedCity.getId());
			if (result != null && result.isSuccess()) {
				publishProgress((List<MatchStore>) result.getData());
			}
			return result;
		}

	}

}
