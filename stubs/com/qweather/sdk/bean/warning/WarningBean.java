// Stand-in for WarningBean (com.qweather.sdk.bean.warning, QWeather SDK), which no registry serves: the answer of a weather-warning query.
package com.qweather.sdk.bean.warning;

import com.qweather.sdk.bean.base.Code;

import java.util.List;

public class WarningBean {

    private Code code;
    private List<WarningBeanBase> warningList;

    public Code getCode() {
        return code;
    }

    /** Warnings in force; empty when there are none. */
    public List<WarningBeanBase> getWarningList() {
        return warningList;
    }

    public static class WarningBeanBase {

        private String status;

        /** State of the warning, e.g. active or updated. */
        public String getStatus() {
            return status;
        }
    }
}
