/*
 * Keeps screen metrics in static fields and converts sizes between dp, sp and px. init fills every
 * field at once from the application's default display and resources. Each getter runs init on
 * first use, when its cached value is still zero.
 */
package com.selvavio.andr.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.selvavio.andr.SmartCommunityAplication;

public class DisplayUtils {

    private static int mWidthPixels;
    private static int mHeightPixels;
    private static int mDpi;
    private static float mFontScale;
    private static float mScale;

    public static void init() {
        // Width and height come from the default display, while density, dpi and the font scale
        // come from the application's resources.
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) SmartCommunityAplication.getInstance()
                .getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(dm);
        mWidthPixels = dm.widthPixels;
        mHeightPixels = dm.heightPixels;
        DisplayMetrics dms = SmartCommunityAplication.getInstance().getResources()
                .getDisplayMetrics();
        mScale = dms.density;
        mDpi = dms.densityDpi;
        mFontScale = dms.scaledDensity;
    }

    public static int dip2px(float dp) {

        if (mScale == 0)
            init();
        // Adding 0.5 rounds to the nearest pixel for positive input. For example, 3dp at density
        // 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
        return (int) (dp * mScale + 0.5f);
    }

    public static int px2dip(float px) {
        if (mScale == 0)
            init();
        // For example, 100px at density 3.0 gives 33.33 + 0.5, which becomes 33.
        return (int) (px / mScale + 0.5f);
    }

    public static int getWidthPx() {
        if (mWidthPixels == 0)
            init();
        return mWidthPixels;
    }

    public static int getHeightPx() {
        if (mHeightPixels == 0)
            init();
        return mHeightPixels;
    }

    public static int getDensityDpi() {
        if (mDpi == 0)
            init();
        return mDpi;
    }

    public static int getStatusHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow()
                .getDecorView()
                .getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame is where the app window starts below the status
        // bar, so it gives that bar's height.
        return frame.top;
    }

    public static int px2sp(float pxValue) {
        if (mFontScale == 0)
            init();
        // scaledDensity includes the user's font-size setting, so sp conversions follow it while
        // dp conversions do not.
        return (int) (pxValue / mFontScale + 0.5f);
    }

    public static int sp2px(float spValue) {
        if (mFontScale == 0)
            init();
        return (int) (spValue * mFontScale + 0.5f);
    }
}
