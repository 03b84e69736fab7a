/*
 * Builds an ECharts option holding a zoomable, single-select "china" map series and an empty
 * scatter series on the geo coordinate system, which the caller fills with data.
 */
package com.selvavio.andr.util;

import com.github.abel533.echarts.json.GsonOption;
import com.github.abel533.echarts.series.Map;
import com.github.abel533.echarts.series.Scatter;

public class EchartsOptionUtil {

    public static GsonOption getMapOption(){
        GsonOption option = new GsonOption();

        Map map = new Map();
        map.setName("china");
        map.setRoam(true);
        map.setSelectedMode("single");
        // When a region is highlighted it is drawn pink with a 1-pixel black border.
        map.itemStyle().emphasis().color("#FC9CAC").borderColor("#000000").borderWidth(1);
        Scatter scatter = new Scatter();
        scatter.setName("scatter");
        scatter.setCoordinateSystem("geo");
        option.series().add(map);
        option.series().add(scatter);
        return option;
    }
}
