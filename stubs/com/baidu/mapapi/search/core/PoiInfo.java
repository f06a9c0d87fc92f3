// Stand-in for the Baidu search SDK's point of interest, which is not served: a named place with
// its address and coordinates, as the POI search and the reverse geocoder stand-ins return it.
package com.baidu.mapapi.search.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

import org.json.JSONObject;

public class PoiInfo implements Parcelable {

    public String name;
    public String uid;
    public String address;
    public String city;
    public String phoneNum;
    public LatLng location;

    public PoiInfo() {
    }

    /**
     * One place of the backend stand-in's answer: {"name", "uid", "address", "city", "telephone",
     * "location": {"lat", "lng"}}. A place without "location" has a null location.
     */
    public static PoiInfo fromJson(JSONObject jo) {
        PoiInfo poi = new PoiInfo();
        poi.name = jo.optString("name", null);
        poi.uid = jo.optString("uid", null);
        poi.address = jo.optString("address", null);
        poi.city = jo.optString("city", null);
        poi.phoneNum = jo.optString("telephone", null);
        JSONObject location = jo.optJSONObject("location");
        if (location != null) {
            poi.location = new LatLng(location.optDouble("lat"), location.optDouble("lng"));
        }
        return poi;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(uid);
        dest.writeString(address);
        dest.writeString(city);
        dest.writeString(phoneNum);
        dest.writeParcelable(location, flags);
    }

    protected PoiInfo(Parcel in) {
        name = in.readString();
        uid = in.readString();
        address = in.readString();
        city = in.readString();
        phoneNum = in.readString();
        location = in.readParcelable(LatLng.class.getClassLoader());
    }

    public static final Creator<PoiInfo> CREATOR = new Creator<PoiInfo>() {
        @Override
        public PoiInfo createFromParcel(Parcel in) {
            return new PoiInfo(in);
        }

        @Override
        public PoiInfo[] newArray(int size) {
            return new PoiInfo[size];
        }
    };
}
