package com.zebra.android.bo;

/**
 * A located position: longitude and latitude as strings, and the province, city and district
 * names of the place.
 */
public class LocationInfo {
    private final String longitude;
    private final String latitude;
    private final String province;
    private final String city;
    private final String district;

    public LocationInfo(String longitude, String latitude, String province, String city,
                        String district) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getCity() {
        return city;
    }
}
