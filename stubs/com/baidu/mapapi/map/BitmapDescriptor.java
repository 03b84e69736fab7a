// Stand-in for BitmapDescriptor (com.baidu.mapapi.map, Baidu Map SDK), which no registry serves: names the image of a map marker.
package com.baidu.mapapi.map;

/** The image a marker is drawn with, named by its resource id; no bitmap is loaded. */
public class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** Lets the image go; nothing is loaded, so nothing is held. */
    public void recycle() {
    }
}
