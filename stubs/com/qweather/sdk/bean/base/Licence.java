// Stand-in for Licence (com.qweather.sdk.bean.base, QWeather SDK), which no registry serves: the answer of the licence server, read by com.qweather.sdk.b.c.
package com.qweather.sdk.bean.base;

/** A licence answer: status "ok" with the licence and its issue time (yyyyMMddHHmmss), or a refusal. */
public class Licence {

    private String status;
    private String licence;
    private String time;

    public String getStatus() {
        return status;
    }

    public String getLicence() {
        return licence;
    }

    public String getTime() {
        return time;
    }
}
