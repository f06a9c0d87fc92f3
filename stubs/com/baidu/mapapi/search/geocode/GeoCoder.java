// Stand-in for the Baidu search SDK's geocoder (the SDK is not served). A reverse geocoding posts
// {"location": "lat,lng"} to the backend stand-in's /baidu/geocoder/reverse and hands the served
// answer to the listener on the main thread:
// {"result": {"formatted_address", "addressComponent": {"province", "city", "district", "street",
// "street_number"}, "pois": [PoiInfo JSON...]}} (see PoiInfo.fromJson). No answer gives a result
// with a null address detail and a null POI list.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.BackendQuery;
import com.baidu.mapapi.search.core.PoiInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {

    public static final String REVERSE_PATH = "/baidu/geocoder/reverse";

    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        if (destroyed || option == null || option.location == null) {
            return false;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("location", option.location.latitude + "," + option.location.longitude);
        } catch (JSONException e) {
            return false;
        }
        BackendQuery.post(REVERSE_PATH, body, new BackendQuery.Callback() {
            @Override
            public void onAnswer(JSONObject answer) {
                if (destroyed || listener == null) {
                    return;
                }
                JSONObject result = answer == null ? null : answer.optJSONObject("result");
                String address = null;
                ReverseGeoCodeResult.AddressComponent detail = null;
                List<PoiInfo> pois = null;
                if (result != null) {
                    address = result.optString("formatted_address", null);
                    JSONObject parts = result.optJSONObject("addressComponent");
                    if (parts != null) {
                        detail = new ReverseGeoCodeResult.AddressComponent();
                        detail.province = parts.optString("province", null);
                        detail.city = parts.optString("city", null);
                        detail.district = parts.optString("district", null);
                        detail.street = parts.optString("street", null);
                        detail.streetNumber = parts.optString("street_number", null);
                    }
                    JSONArray items = result.optJSONArray("pois");
                    if (items != null) {
                        pois = new ArrayList<PoiInfo>();
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.optJSONObject(i);
                            if (item != null) {
                                pois.add(PoiInfo.fromJson(item));
                            }
                        }
                    }
                }
                listener.onGetReverseGeoCodeResult(
                        new ReverseGeoCodeResult(option.location, address, detail, pois));
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
