// Stand-in for Overlay (com.baidu.mapapi.map, Baidu Map SDK), which no registry serves: something placed on the map.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
