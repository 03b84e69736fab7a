// Stand-in for WeatherDailyBean (com.qweather.sdk.bean.weather, QWeather SDK), which no registry serves: the answer of a daily forecast query.
package com.qweather.sdk.bean.weather;

import com.qweather.sdk.bean.base.Code;

import java.util.List;

public class WeatherDailyBean {

    private Code code;
    private List<DailyBean> daily;

    public Code getCode() {
        return code;
    }

    /** One entry per day, today first. */
    public List<DailyBean> getDaily() {
        return daily;
    }

    public static class DailyBean {

        private String iconDay;

        /** Icon code of the day-time weather. */
        public String getIconDay() {
            return iconDay;
        }
    }
}
