/*
 * Lets the user pick a city within the province passed in the starting intent, or an "unlimited"
 * entry, and returns the choice as the activity result. A background task first shows that
 * province's stored cities from CityRepository. It then requests the full city and province lists
 * from ActivityApi, saves them, reloads the province's cities from storage and shows them. After a
 * successful request it records the day of the refresh in the session. The adapter puts the
 * unlimited entry at position 0 and returns itself as that item, which onItemClick uses to
 * recognise it.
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

public class ProvinceCityActivity extends ActivityBase implements AdapterView.OnItemClickListener {

	private final List<City> cities = new ArrayList<City>();
	private ListView listView;
	private CityAdapter adapter;
	private Session settings;

	/**
	 * Province whose cities are listed; it is read from the "constant_data" extra, and the task
	 * uses its id.
	 */
	private Province province;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);

		settings = SessionManager.getSession(this);

		province = getIntent().getParcelableExtra("constant_data");

		initListView();
		if (savedInstanceState != null) {
			List<City> array = savedInstanceState.getParcelableArrayList("state_listdata");
			if (array != null) {
				cities.addAll(array);
			}
		}

		adapter = new CityAdapter(this, cities);
		listView.setAdapter(adapter);
		// When state is restored no task is started, so only the saved cities are shown.
		if (savedInstanceState == null) {
			loadCities();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (!cities.isEmpty()) {
			// The cast holds because cities is always created as an ArrayList.
			outState.putParcelableArrayList("state_listdata", (ArrayList<City>) cities);
		}
	}

	private void initListView() {
		listView = (ListView) findView(R.id.listview);
		listView.setOnItemClickListener(this);
	}

	/**
	 * A null city sets RESULT_OK with no data, which reports the unlimited choice; a real city is
	 * returned under "constant_data".
	 */
	private void finishWithResult(City city) {
		if (city != null) {
			Intent intent = new Intent();
			intent.putExtra("constant_data", city);

			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_OK);
		}

		finish();
	}

	/**
	 * Called on the main thread from onProgressUpdate; it replaces the whole list, so the
	 * refreshed cities overwrite the stored ones shown first.
	 */
	public void setCities(List<City> cities) {
		this.cities.clear();
		this.cities.addAll(cities);

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
		Object obj = adapterView.getItemAtPosition(i);

		// Identity comparison with the adapter detects the position 0 entry.
		if (obj == adapter) {
			finishWithResult(null);
		} else if (obj instanceof City) {
			City city = (City) obj;
			finishWithResult(city);
		}
	}

	private void loadCities() {
		if (Build.VERSION.SDK_INT >= 11) {
			new LoadCitiesTask().executeOnExecutor(BackgroundExecutor.getExecutor());
		} else {
			new LoadCitiesTask().execute();
		}
	}

	private static class CityViewHolder {
		TextView name;

		TextView letter;

		RelativeLayout cityLayout;

		View titleLine;

		public CityViewHolder(View view) {
			name = (TextView) view.findViewById(R.id.tv_name);
			letter = (TextView) view.findViewById(R.id.tv_letter);
			cityLayout = (RelativeLayout) view.findViewById(R.id.rl_city);
			titleLine = view.findViewById(R.id.title_line);
		}
	}

	private static class CityAdapter extends BaseAdapter {

		private final List<City> cities;
		private final Activity activity;

		public CityAdapter(Activity activity, List<City> cities) {
			this.cities = cities;
			this.activity = activity;
		}

		@Override
		public int getCount() {
			// One extra row for the unlimited entry; for example, 12 cities give 13 rows.
			return cities.size() + 1;
		}

		// position 0 is the "unlimited" entry, represented by the adapter itself
		@Override
		public Object getItem(int position) {
			return position == 0 ? this : cities.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CityViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_city, null);
				holder = new CityViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (CityViewHolder) convertView.getTag();
			}

			bindItem(holder, position);
			return convertView;
		}

		private void bindItem(CityViewHolder holder, int position) {
			holder.letter.setVisibility(View.GONE);
			if (position == 0) {
				holder.name.setText(activity.getString(R.string.unlimit));
			} else {
				City obj = cities.get(position - 1);
				// The name comes from getCityNameTr for TW, from getCityNameEn for EN, and from
				// getCityName for any other language.
				if (Language.fromContext(activity) == Language.TW) {
					holder.name.setText(obj.getCityNameTr());
				} else if (Language.fromContext(activity) == Language.EN) {
					holder.name.setText(obj.getCityNameEn());
				} else {
					holder.name.setText(obj.getCityName());
				}
				holder.titleLine.setVisibility(View.GONE);
			}
		}

	}

	class LoadCitiesTask extends AsyncTask<Void, List<City>, RequestResult> {

		@Override
		protected RequestResult doInBackground(Void... voids) {
			// Storage is read only when no rows are shown yet, so the list appears before the
			// request finishes.
			if (cities.isEmpty()) {
				List<City> cityList = CityRepository.loadCities(activity, province.getProvinceId());
				if (cityList != null && !cityList.isEmpty()) {
					publishProgress(cityList);
				}
			}

			String dateStr = DateUtils.formatDay(new Date());
			// Here the request is sent on every run, with no LASTCITYUPDATE check.
			RequestResult result = ActivityApi.getActivityCityList(activity);
			if (result != null && result.isSuccess()) {
				CityEntity cityEntity = (CityEntity) result.getData();

				CityRepository.saveCities(activity, cityEntity.getCityList());
				CityRepository.saveProvinces(activity, cityEntity.getProvinceList());

				// The list shown is reloaded from storage by province id instead of being taken
				// from the response, so it holds only this province's cities.
				List<City> cityList = CityRepository.loadCities(activity, province.getProvinceId());
				publishProgress(cityList);
				// Written only after a successful response, so ProvinceActivity's daily check also
				// counts this refresh.
				settings.putString("LASTCITYUPDATE", dateStr);
			}

			// Returned whether or not the request succeeded, and null when the API gives no
			// result.
			return result;
		}

		@Override
		protected void onProgressUpdate(List<City>... values) {
			super.onProgressUpdate(values);
			// Only the first value is used; each publishProgress call passes one list.
			setCities(values[0]);
		}

		@Override
		protected void onPostExecute(RequestResult result) {
			super.onPostExecute(result);
		}
	}
}
