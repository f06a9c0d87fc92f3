/*
 * Shows one coordinate as a marker on a Baidu map. launch packs the latitude and longitude into
 * extras, and onCreate reads them back, builds the map and centres it on the point at zoom 18. The
 * pause, resume and destroy lifecycle calls are passed on to the MapView.
 */
package com.zebra.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.zebra.android.R;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.view.TopTitleView;

/**
 * 显示一个坐标点
 *
 */
public class ShowLocationActivity extends ActivityBase {

    private BaiduMap baiduMap;
    private MapView mapView;
    private double latitude;
    private double longitude;
    private TopTitleView titleBar;

    /**
     * Extra keys shared by launch and onCreate; the two must match for the point to arrive.
     */
    public static final String lngExtraKey = "EXTRA_LNG";
    public static final String latExtraKey = "EXTRA_LAT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_location);
        // A missing extra reads as 0, so a bare intent shows latitude 0, longitude 0.
        this.latitude = getIntent().getDoubleExtra(latExtraKey, 0);
        this.longitude = getIntent().getDoubleExtra(lngExtraKey, 0);
        initTitleBar();
        initMap();

        showLocation();
    }

    private void initTitleBar() {
        titleBar = (TopTitleView) findView(R.id.title_bar);
    }

    private void initMap() {
        mapView = (MapView) findViewById(R.id.mapview);
        baiduMap = mapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
    }

    @Override
    protected void onPause() {
        // The MapView gets each lifecycle call before the activity's own super call.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    private void showLocation() {
        // Any Throwable is caught and printed, so a failure leaves a plain map instead of ending
        // the activity.
        try {
            LatLng point = new LatLng(latitude, longitude);
            BitmapDescriptor marker = BitmapDescriptorFactory.fromResource(R.drawable.marker);
            MarkerOptions options = new MarkerOptions().position(point).icon(marker);
            baiduMap.addOverlay(options);
            // Centres the camera on the marker at zoom level 18.
            MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(point).zoom(18).build());
            baiduMap.setMapStatus(update);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts both coordinates under the keys onCreate reads and starts the screen from the given
     * activity.
     */
    public static void launch(Activity activity, double latitude, double longitude) {
        Intent intent = new Intent(activity, ShowLocationActivity.class);
        intent.putExtra(latExtraKey, latitude);
        intent.putExtra(lngExtraKey, longitude);
        activity.startActivity(intent);
    }
}
