// Stand-in for LocationClientOption (com.baidu.location, Baidu Location SDK), which no registry serves: how a LocationClient should locate.
package com.baidu.location;

public class LocationClientOption {

    private int scanSpan;

    public void setOpenGps(boolean open) {
    }

    public void setCoorType(String type) {
    }

    /** Time between reports, ms; below 1000 there is a single report. */
    public void setScanSpan(int millis) {
        scanSpan = millis;
    }

    int getScanSpan() {
        return scanSpan;
    }
}
