// Stand-in for GeoBean (com.qweather.sdk.bean.geo, QWeather SDK), which no registry serves: the answer of a city lookup.
package com.qweather.sdk.bean.geo;

import com.qweather.sdk.bean.base.Code;

import java.util.List;

public class GeoBean {

    private Code code;
    private List<LocationBean> locationBean;

    public Code getCode() {
        return code;
    }

    /** The matching places, best first. */
    public List<LocationBean> getLocationBean() {
        return locationBean;
    }

    public static class LocationBean {

        private String name;
        private String id;

        public String getName() {
            return name;
        }

        /** Location id used by the weather calls. */
        public String getId() {
            return id;
        }
    }
}
