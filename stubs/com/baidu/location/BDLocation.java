// Stand-in for BDLocation (com.baidu.location, Baidu Location SDK), which no registry serves: one location report; here always a report without a fix.
package com.baidu.location;

/**
 * A location report. This device has no positioning, so every report is one without a fix: its
 * coordinates are the smallest positive double (no real place), with no address, radius or
 * heading.
 */
public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final float direction;
    private final String addrStr;

    BDLocation(double latitude, double longitude, float radius, float direction, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.direction = direction;
        this.addrStr = addrStr;
    }

    /** A report with no fix. */
    static BDLocation noFix() {
        return new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, 0f, -1f, null);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Radius of uncertainty, m. */
    public float getRadius() {
        return radius;
    }

    /** Heading, degrees clockwise from north; -1 when unknown. */
    public float getDirection() {
        return direction;
    }

    /** Street address, or null when unknown. */
    public String getAddrStr() {
        return addrStr;
    }
}
