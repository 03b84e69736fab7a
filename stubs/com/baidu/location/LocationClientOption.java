// Stand-in for LocationClientOption (com.baidu.location, Baidu Location SDK), which no registry serves: how a LocationClient should locate.
package com.baidu.location;

public class LocationClientOption {

    private boolean openGps;
    private String coorType = "gcj02";
    private int scanSpan;

    public void setOpenGps(boolean open) {
        openGps = open;
    }

    /** Coordinate system of the reports, e.g. "bd09ll". */
    public void setCoorType(String type) {
        coorType = type;
    }

    /** Time between reports, ms; below 1000 there is a single report. */
    public void setScanSpan(int millis) {
        scanSpan = millis;
    }

    int getScanSpan() {
        return scanSpan;
    }
}
