// Stand-in for Domain (com.qweather.sdk.bean.base, QWeather SDK), which no registry serves: the answer of the domain service, read by com.qweather.sdk.b.c.
package com.qweather.sdk.bean.base;

/** Service hosts to use, and for how many seconds they hold. */
public class Domain {

    private String domainApi;
    private String domainDevApi;
    private String domainGeoApi;
    private String domainDatasetApi;
    private Long domainTimeout;

    public String getDomainApi() {
        return domainApi;
    }

    public String getDomainDevApi() {
        return domainDevApi;
    }

    public String getDomainGeoApi() {
        return domainGeoApi;
    }

    public String getDomainDatasetApi() {
        return domainDatasetApi;
    }

    /** Seconds the hosts hold, or null. */
    public Long getDomainTimeout() {
        return domainTimeout;
    }
}
