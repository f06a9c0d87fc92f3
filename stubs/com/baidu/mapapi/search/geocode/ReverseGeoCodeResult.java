// Stand-in for the Baidu search SDK's reverse geocoding result (the SDK is not served): the
// address parts of a position and the places around it; both are null when nothing was found.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class ReverseGeoCodeResult {

    public static class AddressComponent {
        public String province;
        public String city;
        public String district;
        public String street;
        public String streetNumber;
    }

    private final LatLng location;
    private final String address;
    private final AddressComponent addressDetail;
    private final List<PoiInfo> poiList;

    public ReverseGeoCodeResult(LatLng location, String address, AddressComponent addressDetail,
                                List<PoiInfo> poiList) {
        this.location = location;
        this.address = address;
        this.addressDetail = addressDetail;
        this.poiList = poiList;
    }

    public LatLng getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }
}
