package com.selvavio.andr.bean;

/**
 * Shipment of a wish order with its tracking page.
 */
public class LogisticsInfoBean {

    private String orderName;
    private String trackUrl;

    public String getOrderName() {
        return orderName;
    }

    public String getTrackUrl() {
        return trackUrl;
    }
}
