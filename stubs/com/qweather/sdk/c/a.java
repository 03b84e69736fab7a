// Stand-in for the QWeather SDK's device-information helper (com.qweather.sdk.c.a), which no registry serves: the device details sent with a licence request.
package com.qweather.sdk.c;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

/** Device details that com.qweather.sdk.b.c puts into a licence request. */
public final class a {

    private a() {
    }

    /** The phone's hardware id. Apps cannot read it since Android 10, so it is empty. */
    public static String a(Context context) {
        return "";
    }

    /** The make and model of the device. */
    public static String a() {
        return Build.MANUFACTURER + "-" + Build.MODEL;
    }

    /** The device's Android id, empty when it has none. */
    public static String b(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The app asking: its package name and version. */
    public static String c(Context context) {
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName == null ? "" : info.versionName;
        } catch (Exception ignored) {
        }
        return context.getPackageName() + ":" + version;
    }
}
