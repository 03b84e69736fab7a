// Stand-in for Marker (com.baidu.mapapi.map, Baidu Map SDK), which no registry serves: a marker placed on the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

    final LatLng position;
    final int yOffset;
    final BitmapDescriptor icon;
    final boolean draggable;

    Marker(LatLng position, int yOffset, BitmapDescriptor icon, boolean draggable) {
        this.position = position;
        this.yOffset = yOffset;
        this.icon = icon;
        this.draggable = draggable;
    }
}
