// Stand-in for MyLocationData (com.baidu.mapapi.map, Baidu Map SDK), which no registry serves: the device position shown on the map's location layer.
package com.baidu.mapapi.map;

public class MyLocationData {

    public static class Builder {

        public Builder accuracy(float metres) {
            return this;
        }

        public Builder direction(float degrees) {
            return this;
        }

        public Builder latitude(double value) {
            return this;
        }

        public Builder longitude(double value) {
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData();
        }
    }
}
