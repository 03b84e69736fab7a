/*
 * Asks for a set of runtime permissions and reports the result to the starting activity. The
 * permissions arrive in an intent extra. onResume checks whether any are missing and either
 * requests them or finishes at once with PERMISSIONS_GRANTED. onRequestPermissionsResult finishes
 * with PERMISSIONS_GRANTED only when every requested permission was granted, and otherwise with
 * PERMISSIONS_DENIED.
 */
package com.selvavio.andr.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.selvavio.andr.util.PermissionsChecker;

/**
 * 权限请求页面：BaseActivity.isPermissionCheckout 在缺少权限时打开。
 * It asks for the permissions it was given and finishes with PERMISSIONS_GRANTED when all are
 * granted, or PERMISSIONS_DENIED when any is refused. Back gives RESULT_CANCELED.
 */
public class PermissionsActivity extends BaseActivity {

    /**
     * RESULT_OK is reused, so callers can test the result as an ordinary success.
     */
    public static final int PERMISSIONS_GRANTED = Activity.RESULT_OK; // 权限授权
    public static final int PERMISSIONS_DENIED = Activity.RESULT_FIRST_USER; // 权限拒绝

    private static final int PERMISSION_REQUEST_CODE = 0; // 系统权限请求码
    private static final String EXTRA_PERMISSIONS = "com.selvavio.andr.permission.extra_permission";

    private PermissionsChecker mChecker;
    /** false once the answer to the request has come, so onResume does not ask again. */
    private boolean isRequireCheck;

    /**
     * 启动当前权限页面的公开接口
     */
    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        // The permissions travel as a String array and are read back by getPermissions.
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mChecker = new PermissionsChecker(this);
        isRequireCheck = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs again after the system permission dialog closes. The flag stops a second
        // request from being made at that point.
        if (isRequireCheck) {
            String[] permissions = getPermissions();
            if (mChecker.lacksPermissions(permissions)) {
                requestLackPermissions(permissions); // 请求权限
            } else {
                allPermissionsGranted(); // 全部权限都已获取
            }
        } else {
            // Re-arms the check, so a later resume checks the permissions again.
            isRequireCheck = true;
        }
    }

    private String[] getPermissions() {
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // A missing extra becomes an empty array, so the code after this never gets null.
        return permissions == null ? new String[]{} : permissions;
    }

    private void requestLackPermissions(String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
    }

    private void allPermissionsGranted() {
        setResult(PERMISSIONS_GRANTED);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A different request code is treated the same as a refusal.
        if (requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
            isRequireCheck = true;
            allPermissionsGranted();
        } else {
            isRequireCheck = false;
            setResult(PERMISSIONS_DENIED);
            finish();
        }
    }

    private boolean hasAllPermissionsGranted(int[] grantResults) {
        // An empty result array, as when the request is interrupted, counts as not granted.
        if (grantResults.length == 0) {
            return false;
        }
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
}
