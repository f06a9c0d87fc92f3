// Stand-in for the Baidu location SDK's client (the SDK is not served). The device's position is
// the setting: the system property zebra.location, "lat,lng,city[,province[,district[,cityCode]]]"
// (for example "22.543,114.058,深圳市,广东省,福田区,340"). Each start, requestLocation and, with a
// scan span of 1000 ms or more, each span after that hands one fix to the listeners on the main
// thread: a network fix with the address parts (when the options ask for them), or, while the
// setting is unset or unreadable, a fix of type TypeServerError with no position.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    public static final String LOCATION_PROPERTY = "zebra.location";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<BDAbstractLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = readSetting(option.needAddress);
            for (BDAbstractLocationListener listener : new ArrayList<BDAbstractLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option != null ? option : new LocationClientOption();
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(deliver);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    public boolean isStarted() {
        return started;
    }

    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.removeCallbacks(deliver);
        handler.post(deliver);
        return 0;
    }

    static BDLocation readSetting(boolean withAddress) {
        BDLocation location = new BDLocation();
        String setting = System.getProperty(LOCATION_PROPERTY);
        if (TextUtils.isEmpty(setting)) {
            return location;
        }
        String[] parts = setting.split(",", -1);
        try {
            location.setLatitude(Double.parseDouble(parts[0].trim()));
            location.setLongitude(Double.parseDouble(parts[1].trim()));
        } catch (RuntimeException e) {
            return new BDLocation();
        }
        location.setLocType(BDLocation.TypeNetWorkLocation);
        if (withAddress) {
            location.setCity(part(parts, 2));
            location.setProvince(part(parts, 3));
            location.setDistrict(part(parts, 4));
            location.setCityCode(part(parts, 5));
        }
        return location;
    }

    private static String part(String[] parts, int index) {
        return index < parts.length && !parts[index].trim().isEmpty() ? parts[index].trim() : null;
    }
}
