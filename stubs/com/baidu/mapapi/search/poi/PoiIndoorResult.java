// Stand-in for the Baidu search SDK's indoor POI result (the SDK is not served). The stand-in
// runs no indoor searches, so none is ever delivered.
package com.baidu.mapapi.search.poi;

public class PoiIndoorResult {
}
