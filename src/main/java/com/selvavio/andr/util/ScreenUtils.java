/*
 * Reports display and content sizes in pixels for an activity, returning -1 when the window
 * service is unavailable.
 */
package com.selvavio.andr.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class ScreenUtils {

    /**
     * getRealSize gives the full physical display, including system bars, in the current rotation,
     * so width and height swap in landscape.
     */
    public static int getScreenWidth(Activity activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return -1;
        }
        Point pointReal = new Point();
        windowManager.getDefaultDisplay().getRealSize(pointReal);
        return pointReal.x;
    }

    public static int getScreenHeight(Activity activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return -1;
        }
        Point pointReal = new Point();
        windowManager.getDefaultDisplay().getRealSize(pointReal);
        return pointReal.y;
    }

    /**
     * getSize gives the area available to the app, which can be smaller than the real size by the
     * system decorations.
     */
    public static int getAppScreenWidth(Activity activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return -1;
        }
        Point pointReal = new Point();
        windowManager.getDefaultDisplay().getSize(pointReal);
        return pointReal.x;
    }

    public static int getAppScreenHeight(Activity activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return -1;
        }
        Point pointReal = new Point();
        windowManager.getDefaultDisplay().getSize(pointReal);
        return pointReal.y;
    }

    /**
     * The content view reports 0 until it has been laid out, so a call from onCreate returns 0.
     */
    public static int getContentViewWidth(Activity activity) {
        return activity.findViewById(android.R.id.content).getWidth();
    }

    public static int getContentViewHeight(Activity activity) {
        return activity.findViewById(android.R.id.content).getHeight();
    }
}
