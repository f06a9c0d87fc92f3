/*
 * Lets the user pick a city and returns it to the caller as a RESULT_OK intent with the City under
 * "constant_data". On creation it fills three lists (all cities, hot "top" cities, and the
 * filtered cities the list shows) from saved instance state or from the locally stored city list.
 * It then starts a location lookup and, on a fresh start, a background task that fetches the city
 * list from the server, stores it and pushes it to the UI through updateCityLists. A list header
 * holds the located city, the hot-city labels and a search field whose text filters
 * filteredCities, and the letter bar scrolls that filtered list. Tapping a row, a label or the
 * located city ends the activity with that city.
 */
package com.zebra.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.zebra.android.R;
import com.zebra.android.bo.City;
import com.zebra.android.bo.CityEntity;
import com.zebra.android.bo.LocationInfo;
import com.zebra.android.data.CityRepository;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.util.LocationHelper;
import com.zebra.android.view.LabelsView;
import com.zebra.android.view.LetterBarView;
import com.zebra.android.view.TopTitleView;

import session.Session;

import app.account.Language;
import app.account.SessionManager;

import app.api.ActivityApi;

import executor.BackgroundExecutor;

import app.http.RequestResult;

import utils.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CityActivity extends ActivityBase implements
		View.OnClickListener, AdapterView.OnItemClickListener, LocationHelper.LocationListener {
	private EditText searchField;
	private ImageView finishButton;
	private ImageView deleteButton;
	private ListView listView;
	private LetterBarView letterBar;
	private View cityHeaderLayout;
	private TextView cityText;
	private TextView loadingText;
	private TextView headerText;
	private View titleLayout;
	private LabelsView labelsView;
	/**
	 * Full sorted list used for searching and for name and id lookups.
	 */
	private final List<City> cities = new ArrayList<City>();
	/**
	 * Backs the label row built by updateLabels.
	 */
	private final List<City> hotCities = new ArrayList<City>();
	/**
	 * The list the adapter shows, and the same object handed to CityAdapter, so it must only be
	 * changed in place (clear/addAll) and followed by notifyDataSetChanged.
	 */
	private final List<City> filteredCities = new ArrayList<City>();

	private CityAdapter adapter;
	private LocationHelper locator;
	private Session preferences;

	/**
	 * The chosen City comes back to the fragment's onActivityResult for requestCode, in the
	 * "constant_data" extra.
	 */
	public static void start(Fragment fragment, int requestCode) {
		Intent intent = new Intent(fragment.getContext(), CityActivity.class);
		fragment.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_letterlist);
		preferences = SessionManager.getSession(this);
		locator = new LocationHelper(context);
		locator.setLocationListener(this);
		initViews();
		// Restores the lists written by onSaveInstanceState; a list that was empty was not saved,
		// so getParcelableArrayList gives null and that list stays empty.
		if (savedInstanceState != null) {
			ArrayList<City> tempCities = savedInstanceState
					.getParcelableArrayList("state_listdata");
			if (tempCities != null)
				cities.addAll(tempCities);
			tempCities = savedInstanceState.getParcelableArrayList("state_listdata1");
			if (tempCities != null)
				hotCities.addAll(tempCities);
			tempCities = savedInstanceState.getParcelableArrayList("state_listdata2");
			if (tempCities != null)
				filteredCities.addAll(tempCities);
		} else {
			// First start shows the cached cities at once; here extractTopCities only copies the
			// top cities, so the full list still contains them.
			List<City> aList = CityRepository.loadCities(context);
			if (aList != null && !aList.isEmpty()) {
				List<City> hotList = extractTopCities(aList);
				// The adapter draws a letter header wherever the first letter differs from the
				// previous row, so the list is sorted before it is shown.
				Collections.sort(aList);
				// adapter is still null at this point, so updateCityLists skips
				// notifyDataSetChanged; the adapter is created below over the already filled
				// filteredCities.
				updateCityLists(hotList, aList);
			}
		}
		// Also covers the restored path, where updateCityLists is not called, so the label row
		// reflects restored hotCities.
		updateLabels();
		adapter = new CityAdapter(this, filteredCities);
		listView.setAdapter(adapter);
		// Location runs on every creation, but the server load only on a fresh start, because a
		// re-created activity reuses its restored lists.
		startLocating();
		if (savedInstanceState == null) {
			startLoadTask();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The casts hold because all three fields are created as ArrayList; empty lists are left
		// out of the bundle.
		if (!cities.isEmpty())
			outState.putParcelableArrayList("state_listdata", (ArrayList<City>) cities);
		if (!hotCities.isEmpty())
			outState.putParcelableArrayList("state_listdata1",
					(ArrayList<City>) hotCities);
		if (!filteredCities.isEmpty())
			outState.putParcelableArrayList("state_listdata2",
					(ArrayList<City>) filteredCities);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initViews() {
		TopTitleView title = (TopTitleView) findView(R.id.title_bar);
		title.setVisibility(View.GONE);
		View mainLayout = findView(R.id.ll_main);
		mainLayout.setBackgroundResource(R.drawable.bg_city_location);
		listView = (ListView) findView(R.id.listview);
		listView.setDividerHeight(0);
		letterBar = (LetterBarView) findView(R.id.letter_bar);
		letterBar.setOrder(false);
		setupLetterBar();
		finishButton = (ImageView) findViewById(R.id.iv_finish);
		finishButton.setOnClickListener(this);
		finishButton.setVisibility(View.VISIBLE);

		// The header is added to the list so it scrolls with the cities; getItemAtPosition returns
		// null for it, not a City.
		View headerView = View.inflate(this, R.layout.item_city_header, null);
		cityHeaderLayout = headerView.findViewById(R.id.ll_city_header);
		headerView.setOnClickListener(this);
		cityText = (TextView) headerView.findViewById(R.id.tv_city);
		cityText.setOnClickListener(this);
		loadingText = (TextView) headerView.findViewById(R.id.tv_city_loading);
		deleteButton = (ImageView) headerView.findViewById(R.id.iv_delete);
		deleteButton.setOnClickListener(this);
		titleLayout = headerView.findViewById(R.id.ll_title);
		headerText = (TextView) headerView.findViewById(R.id.tv_citylist_header);
		labelsView = (LabelsView) headerView.findViewById(R.id.labels);
		// Labels hold the display text in the current language; findCityByName matches it against
		// default, TW and English names in cities, so a label with no matching city does nothing.
		labelsView.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
			@Override
			public void onLabelClick(View label, String labelText, int position) {
				City city = findCityByName(cities, labelText);
				if (city != null) {
					finishWithCity(city);
				}
			}
		});
		searchField = (EditText) headerView.findViewById(R.id.et_search);
		searchField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// INVISIBLE rather than GONE for the empty case keeps the delete button's space in
				// the layout.
				if (s.length() > 0) {
					cityHeaderLayout.setVisibility(View.GONE);
					headerText.setVisibility(View.GONE);
					deleteButton.setVisibility(View.VISIBLE);
				} else {
					cityHeaderLayout.setVisibility(View.VISIBLE);
					headerText.setVisibility(View.VISIBLE);
					deleteButton.setVisibility(View.INVISIBLE);
				}
				filterCities(s.toString());
			}

		});
		listView.addHeaderView(headerView);
		listView.setOnItemClickListener(this);
		// Null code and name show the "locating" text until onLocationResult calls this again.
		showCurrentCity(null, null);

	}

	private void startLocating() {
		locator.start();
	}

	private void finishWithCity(City city) {
		Intent intent = new Intent();
		intent.putExtra("constant_data", city);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * An empty key restores the whole list. Otherwise the key is upper-cased and matched as a
	 * substring of pinyin, name, short pinyin or English name exactly as stored; typing "bj"
	 * searches for "BJ". Matches are added in the order of cities, so the sorted order and letter
	 * headers are kept.
	 */
	private void filterCities(String key) {
		if (TextUtils.isEmpty(key)) {
			filteredCities.clear();
			filteredCities.addAll(cities);
			adapter.notifyDataSetChanged();
		} else {
			String searchKey = key.toUpperCase();
			List<City> matches = new ArrayList<City>();
			int size = cities.size();
			for (int i = 0; i < size; i++) {
				City city = cities.get(i);
				if (city.getPinyin().contains(searchKey)
						|| city.getName().contains(searchKey)
						|| city.getPinyinShort().contains(searchKey)
						|| city.getEnName().contains(searchKey)) {
					matches.add(cities.get(i));
				}
			}
			filteredCities.clear();
			filteredCities.addAll(matches);
			adapter.notifyDataSetChanged();
		}
	}

	private void setupLetterBar() {
		letterBar.setOnLetterSelectListener(new LetterBarView.OnLetterSelectListener() {
			@Override
			public void onLetterSelect(String letter) {
				// Scans filteredCities for the first city whose first letter equals the selected
				// letter's first character and selects that index. "#" jumps to the top, and no
				// match or an empty list leaves the scroll as it is.
				if (filteredCities.size() > 0) {
					if (!letter.equals("#")) {
						int pos = -1;
						int idx = 0;
						char firstChar = letter.charAt(0);
						for (City city : filteredCities) {
							if (city.getFirstLetter() == firstChar) {
								pos = idx;
								break;
							}
							idx++;
						}
						if (pos >= 0) {
							try {
								listView.setSelection(pos);
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}
					} else {
						listView.setSelection(0);
					}
				}
			}
		});
	}

	/* ----------------------------- list adapter --------------------------- */
	private static class CityAdapter extends BaseAdapter {
		/**
		 * The activity's filteredCities list itself, so changes made by the activity appear after
		 * notifyDataSetChanged.
		 */
		private final List<City> items;
		private final CityActivity activity;

		public CityAdapter(CityActivity activity, List<City> items) {
			this.items = items;
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CityViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.item_city, null);
				holder = new CityViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (CityViewHolder) convertView.getTag();
			}
			bindView(holder, position);
			return convertView;
		}

		/**
		 * The name shown follows the app language: TW name, English name, else the default name.
		 * Recycled rows are fully reset on each bind. A letter header shows on row 0 and wherever
		 * the first letter differs from the row above; for first letters A, B, B, headers show on
		 * rows 0 and 1 only.
		 */
		private void bindView(CityViewHolder holder, int position) {
			City city = items.get(position);
			if (Language.fromContext(activity) == Language.TW) {
				holder.nameText.setText(city.getTwName());
			} else if (Language.fromContext(activity) == Language.EN) {
				holder.nameText.setText(city.getEnName());
			} else {
				holder.nameText.setText(city.getName());
			}
			holder.nameText.setTextColor(activity.getResources().getColor(
					R.color.text_color_green));
			holder.letterLayout.setVisibility(View.GONE);
			holder.cityLayout.setBackgroundResource(R.color.transparent);
			holder.letterText.setText(String.valueOf(city.getFirstLetter()));
			if (position == 0) {
				holder.letterLayout.setVisibility(View.VISIBLE);
			} else {
				if (items.get(position - 1).getFirstLetter() != city.getFirstLetter()) {
					holder.letterLayout.setVisibility(View.VISIBLE);
				} else {
					holder.letterLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	private static class CityViewHolder {
		RelativeLayout cityLayout;
		TextView letterText;
		TextView nameText;
		View letterLayout;

		public CityViewHolder(View view) {
			nameText = (TextView) view.findViewById(R.id.tv_name);
			letterText = (TextView) view.findViewById(R.id.tv_letter);
			cityLayout = (RelativeLayout) view.findViewById(R.id.rl_city);
			letterLayout = view.findViewById(R.id.ll_letter);
		}
	}

	@Override
	public void onLocationResult(BDLocation bdLocation, boolean isReverseGeo,
								 String locationProvince, String cityCode, String locationCity,
								 String locationDistrict) {
		// Longitude and latitude are stored as strings in the session, with province, code and
		// city.
		preferences
				.setLocation(new LocationInfo(String
						.valueOf(bdLocation.getLongitude()), String
						.valueOf(bdLocation.getLatitude()),
						locationProvince, cityCode, locationCity));
		showCurrentCity(cityCode, locationCity);

	}

	/**
	 * Replaces cities and filteredCities with listAll and hotCities with hotLists, then refreshes
	 * the labels. filteredCities is reset to the whole list whatever the search field holds.
	 * Called on the UI thread from onCreate and onProgressUpdate.
	 */
	public void updateCityLists(List<City> hotLists, List<City> listAll) {
		cities.clear();
		cities.addAll(listAll);
		filteredCities.clear();
		filteredCities.addAll(listAll);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		hotCities.clear();
		hotCities.addAll(hotLists);
		updateLabels();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// getItemAtPosition accounts for the header row; the header yields null, so only city rows
		// finish the activity.
		Object itemAtPosition = parent.getItemAtPosition(position);
		if (itemAtPosition instanceof City) {
			finishWithCity((City) itemAtPosition);
		}
	}

	/**
	 * Chooses among three cases: a location code, else a city name, else still locating. The tag
	 * set on cityText is what onClick reads: a City finishes directly, a String is resolved to a
	 * fixed id there, and null does nothing.
	 */
	private void showCurrentCity(String cityCode, String cityName) {
		City city = null;
		// Codes "2911" and "2912" are looked up by the fixed ids 657 and 656. Any other code falls
		// through to the name branch.
		if (cityCode != null
				&& (cityCode.equals("2911") || cityCode.equals("2912"))) {
			// 特殊情况
			if (cityCode.equals("2911")) {
				city = findCityById(cities, 657);
			} else if (cityCode.equals("2912")) {
				city = findCityById(cities, 656);
			}
			if (city != null) {
				if (Language.fromContext(this) == Language.TW) {
					cityText.setText(city.getTwName());
				} else if (Language.fromContext(this) == Language.EN) {
					cityText.setText(city.getEnName());
				} else {
					cityText.setText(city.getName());
				}
				cityText.setTag(city);
			} else {
				// No city with that id: the macau or hongkong string is shown and the raw code
				// kept as tag for onClick.
				if (cityCode.equals("2911")) {
					cityText.setText(R.string.macau);
				} else {
					cityText.setText(R.string.hongkong);
				}
				cityText.setTag(cityCode);
			}
			// If the chosen text is empty, location_failed is shown in place of the city.
			if (TextUtils.isEmpty(cityText.getText())) {
				cityText.setVisibility(View.GONE);
				loadingText.setVisibility(View.VISIBLE);
				loadingText.setText(getString(R.string.location_failed));
			} else {
				cityText.setVisibility(View.VISIBLE);
				loadingText.setVisibility(View.GONE);
			}
		} else if (cityName != null) {
			// Two fixed names map to ids 656 and 657; any other name goes through findCityByName.
			if (cityName.contains("香港")) {
				city = findCityById(cities, 656);
			} else if (cityName.contains("澳门")) {
				city = findCityById(cities, 657);
			} else {
				city = findCityByName(cities, cityName);
			}
			if (city != null) {
				if (Language.fromContext(this) == Language.TW) {
					cityText.setText(city.getTwName());
				} else if (Language.fromContext(this) == Language.EN) {
					cityText.setText(city.getEnName());
				} else {
					cityText.setText(city.getName());
				}
				cityText.setTag(city);
			} else if (cityName.contains("香港")) {
				cityText.setText(R.string.hongkong);
				cityText.setTag("656");
			} else if (cityName.contains("澳门")) {
				cityText.setText(R.string.macau);
				cityText.setTag("657");
			} else {
				// Unmatched names are shown with "市" removed and no tag, so tapping them does
				// nothing.
				cityText.setText(cityName.replace("市", ""));
				cityText.setTag(null);
			}
			if (TextUtils.isEmpty(cityText.getText())) {
				cityText.setVisibility(View.GONE);
				loadingText.setVisibility(View.VISIBLE);
				loadingText.setText(getString(R.string.location_failed));
			} else {
				cityText.setVisibility(View.VISIBLE);
				loadingText.setVisibility(View.GONE);
			}
		} else {
			cityText.setVisibility(View.GONE);
			loadingText.setVisibility(View.VISIBLE);
			loadingText.setText(getString(R.string.location_ing));
		}
	}

	/**
	 * 热门城市 列表
	 */
	private void updateLabels() {
		// The label row is hidden when there are no hot cities; otherwise labels use the name
		// matching the app language.
		if (hotCities.isEmpty()) {
			titleLayout.setVisibility(View.GONE);
		} else {
			List<String> labels = new ArrayList<String>();
			if (Language.fromContext(this) == Language.EN) {
				for (City city : hotCities) {
					labels.add(city.getEnName());
				}
			} else if (Language.fromContext(this) == Language.TW) {
				for (City city : hotCities) {
					labels.add(city.getTwName());
				}
			} else {
				for (City city : hotCities) {
					labels.add(city.getName());
				}
			}
			labelsView.setLabels(labels);
			titleLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns the first city whose default or TW name equals the text, or equals it with every "市"
	 * removed, or whose English name equals the trimmed text; an input "X市" finds a city named
	 * "X". Returns null for an empty list or no match.
	 */
	private static City findCityByName(List<City> list, String labelText) {
		City city = null;
		int length = list.size();
		if (length > 0) {
			String trimmedText = labelText.replace("市", "");
			for (int i = 0; i < length; i++) {
				if (labelText.equals(list.get(i).getName())
						|| labelText.equals(list.get(i).getTwName())
						|| trimmedText.equals(list.get(i).getName())
						|| trimmedText.equals(list.get(i).getTwName())
						|| trimmedText.equals(list.get(i).getEnName())
						|| trimmedText.equals(list.get(i).getEnName())) {
					city = list.get(i);
					break;
				}
			}
		}
		return city;
	}

	/**
	 * Linear search for the first city with the given id, or null.
	 */
	private static City findCityById(List<City> list, int cityId) {
		City city = null;
		int length = list.size();
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				if (cityId == list.get(i).getId()) {
					city = list.get(i);
					break;
				}
			}
		}
		return city;
	}

	/**
	 * On API 11 and up the task runs on the shared BackgroundExecutor; older systems use
	 * AsyncTask's default execute.
	 */
	private void startLoadTask() {
		if (Build.VERSION.SDK_INT >= 11) {
			new LoadCitiesTask().executeOnExecutor(
					BackgroundExecutor.getExecutor(), new Void[0]);
		} else {
			new LoadCitiesTask().execute();
		}
	}

	/**
	 * doInBackground runs off the UI thread; the fetched lists reach updateCityLists on the UI
	 * thread through publishProgress, as (hot, all).
	 */
	class LoadCitiesTask extends
			AsyncTask<Void, List<City>, RequestResult> {

		@Override
		protected void onProgressUpdate(List<City>... data) {
			super.onProgressUpdate(data);
			updateCityLists(data[0], data[1]);
		}

		@Override
		protected void onPostExecute(RequestResult result) {
			super.onPostExecute(result);
		}

		@Override
		protected RequestResult doInBackground(Void... params) {
			if (cities.isEmpty()) {
				List<City> aList = CityRepository.loadCities(context);
				if (aList != null && !aList.isEmpty()) {
					extractTopCities(aList);
					Collections.sort(aList);
				}
			}
			// The date is taken before the request but stored under "LASTCITYUPDATE" only after a
			// successful response.
			String currentUpdate = DateUtils.formatDay(new Date());
			RequestResult result = ActivityApi.getActivityCityList(context);
			if (result != null && result.isSuccess()) {
				CityEntity entity = (CityEntity) result.getData();
				// The server lists are stored so that the next onCreate can show them through
				// CityRepository.loadCities.
				CityRepository.saveCities(context, entity.getCityList());
				CityRepository.saveProvinces(context, entity.getProvinceList());
				List<City> listAll = entity.getCityList();
				List<City> hotLists = extractTopCities(listAll);
				// Hot cities are dropped from the full list before sorting; removeAll relies on
				// City.equals, since hotLists holds new copies.
				listAll.removeAll(hotLists);
				Collections.sort(listAll);
				// data[0] is the hot list and data[1] the full list in onProgressUpdate. On
				// failure nothing is published and the UI keeps what it shows.
				publishProgress(hotLists, listAll);
				preferences.putString("LASTCITYUPDATE", currentUpdate);
			}
			return result;
		}

	}

	@Override
	public void onClick(View v) {
		// City-text clicks finish with the tagged City; a String tag of "2911" or "657" resolves
		// to id 657, any other string to 656. The delete button clears the search, which resets
		// the filter through the TextWatcher. Any other click, such as on the header, hides the
		// soft keyboard.
		switch (v.getId()) {
			case R.id.tv_city:
			case R.id.name:
				Object tag = v.getTag();
				if (tag != null) {
					if (tag instanceof City) {
						finishWithCity((City) tag);
					} else if (tag instanceof String) {
						City city = null;
						String cityCode = (String) tag;
						// the tag is either a location code or a city id
						if (cityCode.equals("2911") || cityCode.equals("657")) {
							city = findCityById(cities, 657);
						} else {
							city = findCityById(cities, 656);
						}
						if (city != null) {
							finishWithCity(city);
						}
					}
				}
				break;
			case R.id.iv_delete:
				searchField.setText("");
				break;
			case R.id.iv_finish:
				finish();
				break;
			default:
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				View focusedView = getCurrentFocus();
				if (focusedView != null) {
					imm.hideSoftInputFromWindow(focusedView.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;
		}
	}

	/**
	 * Copies each city whose type is "top" into a new City with code, province, country, names,
	 * pinyin and id, keeping input order; the input list is not changed.
	 */
	private List<City> extractTopCities(List<City> aList) {
		List<City> hotList = new ArrayList<City>();
		for (int i = 0; i < aList.size(); i++) {
			City city = aList.get(i);
			if ("top".equals(city.getType())) {
				City topCity = new City();
				topCity.setCode(city.getCode());
				topCity.setProvince(city.getProvince());
				topCity.setCountry(city.getCountry());
				topCity.setName(city.getName());
				topCity.setTwName(city.getTwName());
				topCity.setType("top");
				topCity.setPinyin(city.getPinyin());
				topCity.setEnName(city.getEnName());
				topCity.setPinyinShort(city.getPinyinShort());
				topCity.setId(city.getId());
				hotList.add(topCity);
			}
		}
		return hotList;
	}
}
