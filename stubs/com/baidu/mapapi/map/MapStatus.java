// Stand-in for the Baidu map SDK's camera state (the SDK is not served): the centre and the zoom
// level (3 to 21).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {

    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static final class Builder {
        private LatLng target;
        private float zoom = 12;

        public Builder() {
        }

        public Builder(MapStatus previous) {
            target = previous.target;
            zoom = previous.zoom;
        }

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, Math.max(3, Math.min(21, zoom)));
        }
    }
}
