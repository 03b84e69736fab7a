// Stand-in for Marker (com.baidu.mapapi.map, Baidu Map SDK), which no registry serves: a marker placed on the map.
package com.baidu.mapapi.map;

public class Marker extends Overlay {
}
