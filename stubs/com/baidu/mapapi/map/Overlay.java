// Stand-in for the Baidu map SDK's overlay on the map (the SDK is not served): what addOverlay
// put there, until removed.
package com.baidu.mapapi.map;

public class Overlay {

    private final BaiduMap map;
    final OverlayOptions options;

    Overlay(BaiduMap map, OverlayOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
