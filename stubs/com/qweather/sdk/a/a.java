// Stand-in for the QWeather SDK's service switch (com.qweather.sdk.a.a), which no registry serves: whether the SDK talks to the development service.
package com.qweather.sdk.a;

/** Switch read by com.qweather.sdk.b.c when it builds addresses; set by HeConfig.switchToDevService(). */
public class a {

    /** true: the development service; false: the production service. */
    public static volatile boolean a;

    private a() {
    }
}
