// Stand-in for the Baidu map SDK's gesture settings (the SDK is not served): whether a drag on
// the map view moves the map.
package com.baidu.mapapi.map;

public final class UiSettings {

    boolean gesturesEnabled = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }
}
