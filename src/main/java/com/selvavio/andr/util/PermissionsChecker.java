/*
 * Checks and requests runtime permissions. An instance reports whether any of a set of permissions
 * is denied, using the application context. requirePermissions walks a fixed order, storage then
 * camera, and requests only the first missing one per call; it calls the callback only when both
 * are already granted. A SharedPreferences file remembers which permissions were asked for, so a
 * repeat denial can point the user to settings.
 */
package com.selvavio.andr.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionsChecker {

    /**
     * Holds the application context, so the checker keeps no reference to the activity that
     * created it.
     */
    private final Context mContext;

    public PermissionsChecker(Context context) {
        mContext = context.getApplicationContext();
    }

    // 判断权限集合
    public boolean lacksPermissions(String... permissions) {
        // Returns on the first denied permission; an empty argument list gives false.
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    // 判断是否缺少权限
    private boolean lacksPermission(String permission) {
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED;
    }

    /**
     * Both requests use this one code, so a result handler must read the permissions array to tell
     * them apart.
     */
    public static final int PERMISSIONS_REQUEST_CODE = 8;

    /**
     * This file holds one boolean per permission name, kept across launches.
     */
    private static final String PREFS_REQUESTED = "permissions_checker_requested";

    // Records that the permission has been requested and returns whether it had been requested before.
    private static boolean markRequested(Activity activity, String permission) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_REQUESTED, Context.MODE_PRIVATE);
        boolean requested = prefs.getBoolean(permission, false);
        // apply writes in the background but updates the in-memory value at once, so the next call
        // already sees true.
        prefs.edit().putBoolean(permission, true).apply();
        return requested;
    }

    /**
     * Asks for at most one permission per call, so after storage is granted a second call is
     * needed before camera is requested.
     */
    public static void requirePermissions(Activity activity,CheckCallback checkCallback) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When the permission was requested before and the rationale flag is not set, the user
            // chose never ask again, so a toast points to the settings. The request is always made.
            boolean storageAsked = markRequested(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (storageAsked && !ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(activity, "请在 设置-应用管理 中开启此应用的储存授权。", Toast.LENGTH_SHORT).show();
            }
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST_CODE);
        } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            boolean cameraAsked = markRequested(activity, Manifest.permission.CAMERA);
            if (cameraAsked && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                Toast.makeText(activity, "请在 设置-应用管理 中开启此应用的相机授权。", Toast.LENGTH_SHORT).show();
            }
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA},
                    PERMISSIONS_REQUEST_CODE);
        } else {
            // Runs synchronously on the calling thread, and only when neither permission is
            // missing.
            checkCallback.onAgree();
        }

    }
    public interface CheckCallback {
        void onAgree();
    }


}
