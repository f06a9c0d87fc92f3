// Stand-in for the Baidu search SDK's geocoding result (the SDK is not served). The stand-in
// geocodes no addresses, so none is ever delivered.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
