/*
 * Wraps text in an HTML font tag colored from a color resource, optionally placed between
 * uncolored prefix and suffix text.
 */
package com.selvavio.andr.util;

import android.content.Context;

public class TextColorUtil {

    public static String colorOne(String doneData, String data, String unDoneData, Context mContext, int color) {
        // Masking with 0xFFFFFF drops the alpha byte: 0xFF3366CC becomes "#3366CC".
        return doneData + "<font color=\"" + String.format("#%06X", 0xFFFFFF & mContext.getResources().getColor(color)) + "\">" + data + "</font>" + unDoneData;
    }

    public static String colorText(String data, Context mContext, int color) {
        return "<font color=\"" + String.format("#%06X", 0xFFFFFF & mContext.getResources().getColor(color)) + "\">" + data + "</font>";
    }

}
