// Stand-in for the Baidu search SDK's POI detail result (the SDK is not served). The stand-in
// runs no detail searches, so none is ever delivered.
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
