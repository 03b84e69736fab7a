// Stand-in for MapStatusUpdate (com.baidu.mapapi.map, Baidu Map SDK), which no registry serves: a change of the map's view.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
}
