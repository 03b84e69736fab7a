// Stand-in for WeatherNowBean (com.qweather.sdk.bean.weather, QWeather SDK), which no registry serves: the answer of a current-weather query.
package com.qweather.sdk.bean.weather;

import com.qweather.sdk.bean.base.Code;

public class WeatherNowBean {

    private Code code;
    private Basic basic;
    private NowBaseBean now;

    public Code getCode() {
        return code;
    }

    public Basic getBasic() {
        return basic;
    }

    public NowBaseBean getNow() {
        return now;
    }

    /** About the answer itself. */
    public static class Basic {

        private String fxLink;

        /** Web page with the full weather for the place. */
        public String getFxLink() {
            return fxLink;
        }
    }

    public static class NowBaseBean {

        private String icon;

        /** Icon code of the current weather. */
        public String getIcon() {
            return icon;
        }
    }
}
