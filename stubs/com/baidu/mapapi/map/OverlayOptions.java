// Stand-in for OverlayOptions (com.baidu.mapapi.map, Baidu Map SDK), which no registry serves: the description of something to put on the map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    /** The overlay these options describe, as BaiduMap.addOverlay returns it. */
    abstract Overlay newOverlay();
}
