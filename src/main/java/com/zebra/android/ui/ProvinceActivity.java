/*
 * Lets the user pick a province, or an "unlimited" entry, and returns the choice to the caller as
 * the activity result. A background task first shows the provinces stored through CityRepository.
 * It then refreshes cities and provinces from ActivityApi when nothing was stored or the last
 * refresh was on an earlier day, and records that day in the session. Each list the task publishes
 * replaces the provinces list the adapter reads. The adapter puts the unlimited entry at position
 * 0 and stands for it by returning itself as that item, which lets onItemClick tell it apart from
 * a province.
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
import com.zebra.android.bo.CityEntity;
import com.zebra.android.bo.Province;
import com.zebra.android.data.CityRepository;
import com.zebra.android.ui.base.ActivityBase;

import app.account.Language;
import app.account.SessionManager;

import app.api.ActivityApi;

import app.http.RequestResult;

import session.Session;

import executor.BackgroundExecutor;

import utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProvinceActivity extends ActivityBase implements AdapterView.OnItemClickListener {

	/**
	 * Backing list shared by reference with the adapter; it is filled either from saved state or
	 * from the task's published lists.
	 */
	private final List<Province> provinces = new ArrayList<Province>();
	private ListView listView;
	private ProvinceAdapter adapter;
	private Session settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);

		settings = SessionManager.getSession(this);

		initListView();
		// When state is restored no task is started, so the list shows only what was saved.
		if (savedInstanceState != null) {
			List<Province> array = savedInstanceState.getParcelableArrayList("state_listdata");
			if (array != null) {
				provinces.addAll(array);
			}
		}

		adapter = new ProvinceAdapter(this, provinces);
		listView.setAdapter(adapter);
		if (savedInstanceState == null) {
			loadProvinces();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (!provinces.isEmpty()) {
			// The cast holds because provinces is always created as an ArrayList.
			outState.putParcelableArrayList("state_listdata", (ArrayList<Province>) provinces);
		}
	}

	private void initListView() {
		listView = (ListView) findView(R.id.listview);
		listView.setOnItemClickListener(this);
	}

	/**
	 * A null province still sets RESULT_OK, but with no data; this is how the unlimited choice
	 * reaches the caller. A real choice travels under the "constant_data" extra.
	 */
	private void finishWithResult(Province province) {
		if (province != null) {
			Intent intent = new Intent();
			intent.putExtra("constant_data", province);

			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_OK);
		}

		finish();
	}

	/**
	 * Called on the main thread from onProgressUpdate. It replaces the list rather than appending
	 * to it, so a list published later overwrites the stored one shown earlier.
	 */
	public void setProvinces(List<Province> provinces) {
		this.provinces.clear();
		this.provinces.addAll(provinces);

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
		Object obj = adapterView.getItemAtPosition(i);
		// Identity comparison with the adapter detects the position 0 entry.
		if (obj == adapter) {
			finishWithResult(null);
		} else if (obj instanceof Province) {
			Province province = (Province) obj;
			finishWithResult(province);
		}
	}

	private void loadProvinces() {
		// From API 11 the task runs on the shared BackgroundExecutor; older versions use execute()
		// and its default scheduling.
		if (Build.VERSION.SDK_INT >= 11) {
			new LoadProvincesTask().executeOnExecutor(BackgroundExecutor.getExecutor());
		} else {
			new LoadProvincesTask().execute();
		}
	}

	private static class ProvinceViewHolder {
		TextView name;

		TextView letter;

		RelativeLayout cityLayout;

		View titleLine;

		public ProvinceViewHolder(View view) {
			name = (TextView) view.findViewById(R.id.tv_name);
			letter = (TextView) view.findViewById(R.id.tv_letter);
			cityLayout = (RelativeLayout) view.findViewById(R.id.rl_city);
			titleLine = view.findViewById(R.id.title_line);
		}
	}

	private static class ProvinceAdapter extends BaseAdapter {

		private final List<Province> provinces;
		private final Activity activity;

		public ProvinceAdapter(Activity activity, List<Province> provinces) {
			this.provinces = provinces;
			this.activity = activity;
		}

		@Override
		public int getCount() {
			// One extra row for the unlimited entry; for example, 34 provinces give 35 rows.
			return provinces.size() + 1;
		}

		// position 0 is the "unlimited" entry, represented by the adapter itself
		@Override
		public Object getItem(int position) {
			return position == 0 ? this : provinces.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProvinceViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_city, null);
				holder = new ProvinceViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ProvinceViewHolder) convertView.getTag();
			}

			bindItem(holder, position);
			return convertView;
		}

		private void bindItem(ProvinceViewHolder holder, int position) {
			// The letter view is hidden on every row.
			holder.letter.setVisibility(View.GONE);
			if (position == 0) {
				holder.name.setText(activity.getString(R.string.unlimit));
			} else {
				Province obj = provinces.get(position - 1);
				// The name comes from getProvinceNameTr for TW, from getProvinceNameEn for EN, and
				// from getProvinceName for any other language.
				if (Language.fromContext(activity) == Language.TW) {
					holder.name.setText(obj.getProvinceNameTr());
				} else if (Language.fromContext(activity) == Language.EN) {
					holder.name.setText(obj.getProvinceNameEn());
				} else {
					holder.name.setText(obj.getProvinceName());
				}
				holder.titleLine.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Progress values are province lists, and each published list replaces the shown one on the
	 * main thread.
	 */
	class LoadProvincesTask extends AsyncTask<Void, List<Province>, RequestResult> {

		@Override
		protected RequestResult doInBackground(Void... voids) {
			// Becomes 1 only when a non-empty stored list was found and shown.
			int loadedNumber = 0;
			// Storage is read only when no rows are shown yet, as after a fresh start.
			if (provinces.isEmpty()) {
				List<Province> provinceList = CityRepository.loadProvinces(activity);
				if (provinceList != null && !provinceList.isEmpty()) {
					loadedNumber++;
					publishProgress(provinceList);
				}
			}

			// the city list is fetched at most once a day when a local copy exists
			String dateStr = DateUtils.formatDay(new Date());
			// For example, if stored provinces were shown and LASTCITYUPDATE equals today's
			// formatted day, no request is sent and null is returned. When nothing is stored, the
			// request is always sent.
			if (loadedNumber == 0 || !dateStr.equals(settings.getString("LASTCITYUPDATE"))) {
				RequestResult result = ActivityApi.getActivityCityList(activity);
				if (result != null && result.isSuccess()) {
					CityEntity cityEntity = (CityEntity) result.getData();

					// Both tables are saved before the provinces are published, and the day is
					// recorded only after a successful response, so a failed request is tried
					// again on the next run.
					CityRepository.saveCities(activity, cityEntity.getCityList());
					CityRepository.saveProvinces(activity, cityEntity.getProvinceList());
					publishProgress(cityEntity.getProvinceList());
					settings.putString("LASTCITYUPDATE", dateStr);
				}

				// Returned whether or not the request succeeded.
				return result;
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(List<Province>... values) {
			super.onProgressUpdate(values);

			// Only the first value is used; each publishProgress call passes one list.
			setProvinces(values[0]);

		}

		@Override
		protected void onPostExecute(RequestResult result) {
			super.onPostExecute(result);
		}
	}
}
