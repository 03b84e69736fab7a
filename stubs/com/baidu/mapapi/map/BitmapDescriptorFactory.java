// Stand-in for BitmapDescriptorFactory (com.baidu.mapapi.map, Baidu Map SDK), which no registry serves: makes marker images.
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /** A marker image from a drawable or mipmap resource of the app. */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
