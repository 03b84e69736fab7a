// Stand-in for MapView (com.baidu.mapapi.map, Baidu Map SDK), which no registry serves: a plain placeholder view in place of the map renderer.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Takes the map's place in the layout and keeps its BaiduMap. Map tiles cannot be had here, so it
 * shows a plain light-grey area.
 */
public class MapView extends View {

    private final BaiduMap map = new BaiduMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE8, 0xE8, 0xE0));
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
        // Nothing is rendered, so there is nothing to resume or pause.
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.setMyLocationEnabled(false);
    }
}
