/*
 * Shows short or long toasts from a string or a string resource, using the application context
 * when none is given. Every text overload ends in showToast(Context, int, String), which cancels
 * the toast held in mToast and shows a custom layout near the bottom. showToastImage shows a
 * centered, image-only toast instead. showToastOnUiThread lets a background thread show a toast
 * through an Activity.
 */
package com.selvavio.andr.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvavio.andr.R;
import com.selvavio.andr.SmartCommunityAplication;

public class ToastUtils {

    /**
     * Holds the last text toast, so that a new one cancels it instead of queueing behind it.
     */
    private static Toast mToast;

    public static void showToast(final int resId) {
        showToast(SmartCommunityAplication.getContext(), Toast.LENGTH_SHORT, resId);
    }

    public static void showToast(final String resId) {
        showToast(SmartCommunityAplication.getContext(), Toast.LENGTH_SHORT, resId);
    }

    public static void showToast(Context context, final int resId) {
        showToast(context, Toast.LENGTH_SHORT, resId);
    }

    public static void showToast(Context context, final String resId) {
        showToast(context, Toast.LENGTH_SHORT, resId);
    }

    public static void showLongToast(Context context, final int resId) {
        showToast(context, Toast.LENGTH_LONG, resId);
    }

    public static void showLongToast(final int resId) {
        showToast(SmartCommunityAplication.getContext(), Toast.LENGTH_LONG, resId);
    }

    public static void showLongToast(Context context, final String resId) {
        showToast(context, Toast.LENGTH_LONG, resId);
    }

    public static void showLongToast(final String resId) {
        showToast(SmartCommunityAplication.getContext(), Toast.LENGTH_LONG, resId);
    }

    public static void showToast(Context context, int duration, final int resId) {
        // Resolves the resource to text first, so resId must be a string resource.
        showToast(context, duration, context.getString(resId));
    }

    public static Toast showToastImage(Context mContext, int resId) {
        Toast toast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
        View toastView = toast.getView();
        // When getView returns null, the toast is shown without the background image.
        if (toastView != null)
            toastView.setBackgroundResource(resId);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        return toast;
    }

    public static void showToast(Context context, int duration, final String str) {
        // With a null context, nothing is shown and mToast is left as it was.
        if (context == null) return;
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(context, str, duration);

        View layout = RelativeLayout.inflate(
                context, R.layout.toast_layout, null);
        // The inflated toast_layout must contain a TextView with the id toast_name, or the setText
        // below fails.
        TextView viewById = (TextView) layout.findViewById(R.id.toast_name);

        mToast.setView(layout);
        // 改变文字
        viewById.setText(str);
        // 改变位置
        mToast.setGravity(Gravity.BOTTOM, 0, 200);
        mToast.show();
    }

    public static void showToastOnUiThread(final Activity ctx, final String text) {
        if (ctx != null) {
            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(ctx, text);
                }
            });
        }
    }
}
