// Stand-in for MyLocationData (com.baidu.mapapi.map, Baidu Map SDK), which no registry serves: the device position shown on the map's location layer.
package com.baidu.mapapi.map;

public class MyLocationData {

    public final double latitude;
    public final double longitude;
    public final float accuracy;
    public final float direction;

    MyLocationData(double latitude, double longitude, float accuracy, float direction) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.direction = direction;
    }

    public static class Builder {

        private double latitude;
        private double longitude;
        private float accuracy;
        private float direction;

        /** Radius of uncertainty, m. */
        public Builder accuracy(float metres) {
            accuracy = metres;
            return this;
        }

        /** Heading, degrees clockwise from north. */
        public Builder direction(float degrees) {
            direction = degrees;
            return this;
        }

        public Builder latitude(double value) {
            latitude = value;
            return this;
        }

        public Builder longitude(double value) {
            longitude = value;
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData(latitude, longitude, accuracy, direction);
        }
    }
}
