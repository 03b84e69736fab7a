// Stand-in for HeContext (com.qweather.sdk.view, QWeather SDK), which no registry serves: the application context the SDK keeps.
package com.qweather.sdk.view;

import android.content.Context;

/** Set by com.qweather.sdk.b.c on first use. */
public class HeContext {

    public static Context context;

    private HeContext() {
    }
}
