// Stand-in for BaiduMap (com.baidu.mapapi.map, Baidu Map SDK), which no registry serves: the map behind a MapView; nothing is rendered.
package com.baidu.mapapi.map;

/**
 * Takes what the app puts on the map: the view it asks for, the location layer and the overlays.
 * Map tiles cannot be had here, so nothing is drawn and the MapView shows a plain placeholder.
 */
public class BaiduMap {

    BaiduMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public void animateMapStatus(MapStatusUpdate update) {
    }

    /** Returns the described overlay (a Marker for MarkerOptions). */
    public Overlay addOverlay(OverlayOptions options) {
        return options.newOverlay();
    }
}
