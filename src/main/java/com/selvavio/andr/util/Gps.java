package com.selvavio.andr.util;

/**
 * A coordinate pair. The constructor takes longitude first, as NavigationUtils passes it.
 */
public class Gps {

    public double lat;
    public double lon;

    public Gps(double lon, double lat) {
        this.lon = lon;
        this.lat = lat;
    }
}
