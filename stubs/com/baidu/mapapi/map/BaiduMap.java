// Stand-in for BaiduMap (com.baidu.mapapi.map, Baidu Map SDK), which no registry serves: the map's state behind a MapView (view, location layer, overlays); nothing is rendered.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds what the app puts on the map: the view it asks for, the location layer and the
 * overlays. Map tiles cannot be had here, so the MapView shows a plain placeholder.
 */
public class BaiduMap {

    private final List<Overlay> overlays = new ArrayList<>();
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MapStatus mapStatus = new MapStatus.Builder().build();

    BaiduMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (!enabled) {
            myLocationData = null;
        }
    }

    /** Shown only while the location layer is on. */
    public void setMyLocationData(MyLocationData data) {
        if (myLocationEnabled) {
            myLocationData = data;
        }
    }

    /** Moves the view; with nothing rendered, the move takes effect at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        if (update != null && update.status != null) {
            mapStatus = update.status;
        }
    }

    /** Puts the described overlay on the map and returns it (a Marker for MarkerOptions). */
    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlays.add(overlay);
        return overlay;
    }
}
