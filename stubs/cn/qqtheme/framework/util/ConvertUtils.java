// Stand-in for ConvertUtils (cn.qqtheme.framework.util, AndroidPicker), which no registry serves: unit conversion for the picker.
package cn.qqtheme.framework.util;

import android.content.Context;

public final class ConvertUtils {

    private ConvertUtils() {
    }

    /** dp to whole pixels for the context's screen density, rounded. */
    public static int toPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
