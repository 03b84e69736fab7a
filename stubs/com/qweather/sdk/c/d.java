// Stand-in for the QWeather SDK's local storage (com.qweather.sdk.c.d), which no registry serves: keeps the SDK's saved values (domains, deadlines, licence) in preferences.
package com.qweather.sdk.c;

import android.content.Context;
import android.content.SharedPreferences;

/** Values the SDK keeps between runs, in the app's own preferences file for the SDK. */
public final class d {

    private static final String FILE = "qweather_sdk";

    private d() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** The saved text, or "" if there is none. */
    public static String a(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /** The saved number, or 0 if there is none. */
    public static long b(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public static void a(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void a(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
