// Stand-in for MapStatusUpdateFactory (com.baidu.mapapi.map, Baidu Map SDK), which no registry serves: makes changes of the map's view.
package com.baidu.mapapi.map;

public final class MapStatusUpdateFactory {

    private MapStatusUpdateFactory() {
    }

    /** Moves the map to the given status. */
    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate();
    }
}
