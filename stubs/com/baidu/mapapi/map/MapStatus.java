// Stand-in for MapStatus (com.baidu.mapapi.map, Baidu Map SDK), which no registry serves: where the map looks and how close.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {

    public static class Builder {

        public Builder target(LatLng latLng) {
            return this;
        }

        public Builder zoom(float level) {
            return this;
        }

        public MapStatus build() {
            return new MapStatus();
        }
    }
}
