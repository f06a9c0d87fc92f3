package com.zebra.android.util;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Locates the device once per start() through the Baidu location SDK, with the address, and
 * hands each fix that has a position to the listener on the main thread. Fixes without a position
 * are dropped, so the listener never sees made-up coordinates.
 */
public class LocationHelper {

    public interface LocationListener {
        /**
         * @param success  true when the fix came back with its address (the names are then set)
         * @param cityCode Baidu's city code ("2911" is Macau, "2912" Hong Kong)
         */
        void onLocationResult(BDLocation location, boolean success, String province,
                              String cityCode, String city, String district);
    }

    private final LocationClient client;
    private LocationListener listener;

    public LocationHelper(Context context) {
        client = new LocationClient(context.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        option.setCoorType("bd09ll");
        option.setOpenGps(true);
        // 0: one fix for each start().
        option.setScanSpan(0);
        client.setLocOption(option);
        client.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                onFix(location);
            }
        });
    }

    public void setLocationListener(LocationListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (client.isStarted()) {
            client.requestLocation();
        } else {
            client.start();
        }
    }

    public void stop() {
        client.stop();
    }

    private void onFix(BDLocation location) {
        if (location == null || listener == null) {
            return;
        }
        int type = location.getLocType();
        if (type != BDLocation.TypeGpsLocation && type != BDLocation.TypeNetWorkLocation) {
            return;
        }
        boolean withAddress = location.getCity() != null;
        listener.onLocationResult(location, withAddress, location.getProvince(),
                location.getCityCode(), location.getCity(), location.getDistrict());
    }
}
