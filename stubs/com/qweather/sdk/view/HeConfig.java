// Stand-in for HeConfig (com.qweather.sdk.view, QWeather SDK), which no registry serves: the app's QWeather account ids and service choice.
package com.qweather.sdk.view;

/** The public id and key every request is signed with, and the choice of service. */
public final class HeConfig {

    private static volatile String publicId;
    private static volatile String appKey;

    private HeConfig() {
    }

    public static void init(String publicIdValue, String key) {
        publicId = publicIdValue;
        appKey = key;
    }

    /** Later requests go to the development service. */
    public static void switchToDevService() {
        com.qweather.sdk.a.a.a = true;
    }

    public static String getPublicId() {
        return publicId;
    }

    public static String getAppKey() {
        return appKey;
    }
}
