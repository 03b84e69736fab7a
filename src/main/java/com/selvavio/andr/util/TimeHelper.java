package com.selvavio.andr.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date strings for display.
 */
public class TimeHelper {

    /**
     * Today as "yyyy-MM-dd".
     */
    public static String getStringNowDay() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    /**
     * Formats a Unix time (milliseconds, or seconds when it has at most 10 digits) as
     * "yyyy-MM-dd HH:mm" in the device's time zone. A value that is not a number is returned as
     * given, and null as "".
     */
    public static String getCurrentTimeFromGMTUnix(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        String value = time.trim();
        long millis;
        try {
            millis = Long.parseLong(value);
        } catch (NumberFormatException e) {
            return time;
        }
        if (value.length() <= 10) {
            millis = millis * 1000;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
