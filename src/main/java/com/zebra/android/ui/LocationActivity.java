/*
 * Lets the user pick a place on a Baidu map and returns the chosen PoiInfo to the caller. At start
 * the map centres on the intent coordinates when both are nonzero, otherwise on the device
 * location from LocationHelper. Every centre reached, whether from a location fix, a search result
 * or the map settling elsewhere, is reverse-geocoded, and the nearby POIs fill poiList, which
 * PoiResultAdapter shows. Search opens SearchLocationActivity with the last known city, and its
 * result recentres the map. Tapping a row returns that PoiInfo under "constant_data" with
 * RESULT_OK.
 */
package com.zebra.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zebra.android.R;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.util.LocationHelper;
import com.zebra.android.view.TopTitleView;

import adapter.PoiResultAdapter;

import java.util.ArrayList;
import java.util.List;

public class LocationActivity extends ActivityBase implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		OnGetGeoCoderResultListener, LocationHelper.LocationListener {

	private MapView mapView;
	private BaiduMap baiduMap;

	private GeoCoder geoCoder;

	private LocationHelper locator;
	
	private TopTitleView titleBar;
	
	private TextView searchView;

	private ListView listView;
	
	private PoiResultAdapter poiAdapter;
	private List<PoiInfo> poiList = new ArrayList<PoiInfo>();

	/**
	 * Intent extras holding the start latitude and longitude, read in applyIntentLocation.
	 */
	public static final String LAT_KEY = "EXTRA_LAT";
	public static final String LNG_KEY = "EXTRA_LNG"; 
	
	// 反查结果的state 地址 city等信息
	private ReverseGeoCodeResult.AddressComponent addressComponent;
	
	/**
	 * City from the latest reverse geocode, passed to the search screen. It stays null until the
	 * first result arrives.
	 */
	private String city;
	
	// 地址选点的结果
	private LatLng selectedLatLng; 
	
	// 请求定位的code
	private int requestCode = 1;

	/**
	 * The order matters: initViews creates listView before initAdapter attaches to it, and initMap
	 * creates baiduMap and locator before applyIntentLocation uses them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		// 初始化视图
		initViews();
		// 初始化地图
		initMap();
		// 初始化 adapter
		initAdapter();
		applyIntentLocation();
	}

	private void applyIntentLocation() {
		double lat = getIntent().getDoubleExtra(LAT_KEY, 0);
		double lng = getIntent().getDoubleExtra(LNG_KEY, 0);
		// Both values must be nonzero. If either is 0, as when the extras are absent and the
		// default of 0 is returned, the device location is requested instead.
		if (lat != 0 && lng != 0) {
			// Centres the map at zoom 18 and geocodes the point directly. selectedLatLng is left
			// unchanged here, so a status-change finish at this point is not filtered out.
			MapStatus status = new MapStatus.Builder().target(new LatLng(lat, lng)).zoom(18).build();
			MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(status);
			baiduMap.setMapStatus(update);
			reverseGeocode(status.target.latitude, status.target.longitude);
		}
		else {
			locator.start();
		}
	}

	private void initViews() {
		listView = (ListView) findView(R.id.listview);
		titleBar = (TopTitleView) findView(R.id.title_bar);
		searchView = (TextView)findViewAndClick(R.id.tv_search, this);
		
		// 配置listview
		View emptyView = findViewById(android.R.id.empty);
		listView.setEmptyView(emptyView);
		// Hides the loading spinner and shows a plain empty message while the POI list is empty.
		findViewById(R.id.comm_iv_loading).setVisibility(View.GONE);
		TextView emptyText0 = (TextView) findView(R.id.comm_tv_loading_tips);
		emptyText0.setText(R.string.common_loading_empty);
		
		listView.setOnItemClickListener(this);
	}

	private void initAdapter() {
		poiAdapter = new PoiResultAdapter(this, poiList);
		listView.setAdapter(poiAdapter);
	}
	
	// 初始化地图
	private void initMap() {
		locator = new LocationHelper(activity);
		locator.setLocationListener(this);
		mapView = (MapView) findViewById(R.id.mapview);
		baiduMap = mapView.getMap();
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		baiduMap.getUiSettings().setAllGesturesEnabled(true);
		// 设置地图回调
		baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus status) {
			}
			@Override
			public void onMapStatusChangeStart(MapStatus status, int reason) {
			}
			@Override
			public void onMapStatusChange(MapStatus status) {
			}
			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				// 刷新列表
				if (selectedLatLng == null || !(status.target.latitude == selectedLatLng.latitude && status.target.longitude == selectedLatLng.longitude)) {
					reverseGeocode(status.target.latitude, status.target.longitude);
				}
			}
		});
		// 初始化 geocoder
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);
	}

	@Override
	protected void onPause() {
		// Pause and resume are forwarded to the MapView along with the activity.
		mapView.onPause();
		super.onPause();
	}
	
	/**
	 * 反地理编码
	 */
	private void reverseGeocode(double latitude, double longitude) {
		ReverseGeoCodeOption option = new ReverseGeoCodeOption();
		option.location(new LatLng(latitude, longitude));
		// The request runs asynchronously, and its answer arrives in onGetReverseGeoCodeResult.
		geoCoder.reverseGeoCode(option);
	}

	@Override
	protected void onStop() {
		super.onStop();
		locator.stop();
	}
	
	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each teardown step is in its own try, so a failure in one does not skip the other.
		try {
			mapView.onDestroy();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		try {
			geoCoder.destroy();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLocationResult(final BDLocation location,
                                   boolean success, String province, String city, String district,
                                   String street) {
		// Failed fixes are ignored. Successful ones are handled on the UI thread because they
		// touch the map.
		if (success) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					moveToLocation(location.getLatitude(), location.getLongitude());
				}
			});
		}
	}

	private void moveToLocation(double lat, double lng) {
        // Recording the point before moving lets onMapStatusChangeFinish ignore this centre, so
        // the point is geocoded only once.
        selectedLatLng = new LatLng(lat, lng);
		LatLng center = new LatLng(lat, lng);
		// 设置地图中心点 默认放大到18级
		MapStatus status = new MapStatus.Builder().target(center).zoom(18).build();
		// 刷新地图
		MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(status);
		baiduMap.setMapStatus(update);
		// 发起反向地理编码请求，从而可以获得城市名
		reverseGeocode(lat, lng);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only the search request and only a RESULT_OK answer. The returned data is
		// expected to hold a PoiInfo under "constant_data".
		if (resultCode == RESULT_OK && requestCode == this.requestCode) {
			// 更新地图坐标
			PoiInfo poi = data.getParcelableExtra(
					"constant_data");
			moveToLocation(poi.location.latitude, poi.location.longitude);
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// 不需要
	}

	@Override
	public void onGetReverseGeoCodeResult(final ReverseGeoCodeResult result) {
		// A result with no POI list is ignored and the previous list stays. The fields and adapter
		// are updated on the UI thread.
		if (result != null && result.getPoiList() != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					addressComponent = result.getAddressDetail();
					if (addressComponent != null) {
						city = addressComponent.city;
					}
					// New POIs replace the old ones instead of being appended.
					poiList.clear();
					poiList.addAll(result.getPoiList());
					poiAdapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// bt_left finishes without setting a result.
		if (id == R.id.bt_left) {
			finish();
		} else if (id == R.id.tv_search) {
			Intent intent = new Intent(activity, SearchLocationActivity.class);
			// The city may still be null if no reverse geocode has completed yet.
			intent.putExtra("city", city); 
			startActivityForResult(intent, requestCode);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View item, int pos,
			long id) {
		// Returns the tapped PoiInfo under the same "constant_data" key that onActivityResult
		// reads from the search screen.
		Object o = adapterView.getItemAtPosition(pos);
		PoiInfo poi = (PoiInfo) o;
		Intent intent = new Intent();
		intent.putExtra("constant_data", poi);
		setResult(RESULT_OK, intent);
		finish();
	}
	
}
