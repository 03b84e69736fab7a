// Stand-in for BitmapDescriptor (com.baidu.mapapi.map, Baidu Map SDK), which no registry serves: names the image of a map marker.
package com.baidu.mapapi.map;

/** The image a marker is drawn with; no bitmap is loaded. */
public class BitmapDescriptor {

    /** Lets the image go; nothing is loaded, so nothing is held. */
    public void recycle() {
    }
}
