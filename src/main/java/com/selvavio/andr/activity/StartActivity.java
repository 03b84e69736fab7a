/*
 * Runs the splash screen. One second after start it loads the stored user and then either opens
 * MainActivity, if the "isAgree" preference is set, or shows a policy dialog. The dialog buttons
 * send message 101 or 102 to policyhandler: 101 records agreement and moves on, and 102 ends the
 * process. getNewVersion asks the server for the latest version, compares it with the installed
 * version name, and then routes to the guide, login or main screen or offers an upgrade dialog.
 * checkPermission requests any runtime permissions not yet granted with code 100, and the
 * permission result restarts the delayed start by calling initView.
 */
package com.selvavio.andr.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.bean.UserBean;
import com.selvavio.andr.bean.VersionBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.SpUtils;
import com.selvavio.andr.util.SqlUtil;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.PolicyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.activity_start)
public class StartActivity extends BaseActivity {
    /**
     * Holds the installed versionName; getNewVersion fills it before it compares versions.
     */
    private String version;
    /**
     * Read from preferences inside the delayed start runnable, so it stays false until that
     * runnable runs.
     */
    private boolean isAgree = false;

    /**
     * Only used for the delayed start, and emptied in onDestroy.
     */
    Handler handler = new Handler();
    /**
     * Handles the two policy dialog buttons: what 101 means agree and what 102 means decline. Any
     * other code is ignored.
     */
    Handler policyhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101:
                    // Saving agreement here lets the next launch skip the dialog.
                    SpUtils.setBool(StartActivity.this, "isAgree", true);
                    tojump();
                    break;
                case 102:
                    // Ends the whole process, not just this activity.
                    System.exit(0);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Dropping pending callbacks keeps the delayed start from running on a destroyed activity
        // and opening screens after it has closed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void initView() {
        super.initView();
        // The one-second delay keeps the splash layout on screen before any routing happens.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SqlUtil.getUser();
                isAgree = SpUtils.getBool(StartActivity.this, "isAgree");
                if (isAgree) {
                    SpUtils.setBool(StartActivity.this, "isAgree", true);
                    tojump();
                } else {
                    // Reached on a first launch, or until the user has agreed to the policy.
                    openAgreeMentDialog();
                }
            }
        }, 1000);
    }

    /**
     * Always opens MainActivity, whether or not a user is stored. The splash is finished so that
     * Back does not return to it.
     */
    private void tojump() {
        SqlUtil.getUser();
        Intent intent = null;
        intent = new Intent(context, MainActivity.class);
        enterActivity(intent);
        finish();
        dialogDismiss();
    }

    private void openAgreeMentDialog() {
        // The decline button sends 102 and the agree button sends 101, and both are handled by
        // policyhandler.
        final PolicyDialog sendDialog = new PolicyDialog.Builder(context)
                .setCancelButton("不同意并退出APP", new View.OnClickListener() {
                    public void onClick(View v) {
                        policyhandler.sendEmptyMessage(102);
                    }
                }).setConfirmButton("同意并继续", new View.OnClickListener() {
                    public void onClick(View v) {
                        policyhandler.sendEmptyMessage(101);
                    }
                })
                .create();
        // runOnUiThread shows the dialog at once when called on the UI thread, which is where the
        // handler runnable that calls this method runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendDialog.show();
            }
        });
    }

    /**
     * The reply's data field must be a JSON array. Only its first element is used, and an empty
     * array leads to no navigation at all.
     */
    private void getNewVersion() {
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up this app's own package should not fail, so the checked exception is
            // rethrown as an unchecked one.
            throw new RuntimeException(e);
        }
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("plat", "androidJS");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams entity = Tool.getParams(jsonObject.toString(), StartActivity.this, "https://wx.selvavio.example/rest/user/getVersion");
        x.http().post(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseBean obj = BaseBean.praseJSONObject(result);
                if (obj != null) {
                    if (obj.getRet() == 0) {
                        Gson gson = new Gson();
                        JsonArray array = gson.fromJson(obj.getData(), JsonArray.class);
                        if (array.size() != 0) {
                            VersionBean bean = gson.fromJson(array.get(0).toString(), VersionBean.class);
                            if (bean != null) {
                                //比较版本  版本更新
                                if (version.compareTo(bean.getVersion()) >= 0) {
                                    UserBean user = SqlUtil.getUser();
                                    // The "isfirstin" flag makes the guide appear once; later
                                    // launches go to login or main depending on whether a user is
                                    // stored.
                                    if (!SpUtils.getBool(StartActivity.this, "isfirstin")) {
                                        SpUtils.setBool(StartActivity.this, "isfirstin", true);
                                        Intent intent = new Intent(context, GuideActivity.class);
                                        enterActivity(intent);
                                        finish();
                                    } else {
                                        // When no user is stored in SqlUtil, the login screen
                                        // opens instead of the main one.
                                        if (user == null) {
                                            enterActivity(new Intent().setClass(StartActivity.this, LoginActivity.class));
                                            finish();
                                        } else {
                                            Intent intent = new Intent(context, MainActivity.class);
                                            enterActivity(intent);
                                            finish();
                                        }
                                    }
                                } else {
                                    // The dialog answers through this handler: 101 opens the
                                    // download and 102 declines.
                                    Tool.createNoticeDialog(StartActivity.this, "确定", "取消", "升级提示", "当前有新版本是否立即升级？\n" + bean.getRemark(), "", new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            super.handleMessage(msg);
                                            switch (msg.what) {
                                                case 101:
                                                    //升级
                                                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(bean.getCreateBy()));
                                                    startActivity(intent);
                                                    finish();
                                                    break;
                                                case 102:
                                                    // When compel is 1, declining finishes the splash
                                                    // without opening any other screen.
                                                    if (bean.getCompel() == 1) {
                                                        finish();
                                                    } else {
                                                        dialogDismiss();
                                                        // Declining an optional update also records policy
                                                        // agreement, then routes the same way as when the
                                                        // app is up to date.
                                                        SpUtils.setBool(StartActivity.this, "isAgree", true);
                                                        UserBean user = SqlUtil.getUser();
                                                        if (!SpUtils.getBool(StartActivity.this, "isfirstin")) {
                                                            SpUtils.setBool(StartActivity.this, "isfirstin", true);
                                                            Intent intent1 = new Intent(context, GuideActivity.class);
                                                            enterActivity(intent1);
                                                            finish();
                                                        } else {
                                                            if (user == null) {
                                                                enterActivity(new Intent().setClass(StartActivity.this, LoginActivity.class));
                                                                finish();
                                                            } else {
                                                                Intent intent1 = new Intent(context, MainActivity.class);
                                                                enterActivity(intent1);
                                                                finish();
                                                            }
                                                        }
                                                    }
                                                    break;
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                } else {
                    // Only a reply that cannot be parsed is reported; a non-zero ret leaves the
                    // splash as it is.
                    httpDataError();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                httpError(ex);
                dialogDismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the loading dialog is dismissed on every
                // outcome.
                dialogDismiss();
            }
        });
    }

    /**
     * Returns true only when all seven listed permissions are granted. Otherwise it requests the
     * missing ones with request code 100 and returns false.
     */
    private boolean checkPermission() {
        List<String> needPermissions = new ArrayList<>();
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PermissionChecker.PERMISSION_GRANTED) {
            needPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA) != PermissionChecker.PERMISSION_GRANTED) {
            needPermissions.add(Manifest.permission.CAMERA);
        }
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PermissionChecker.PERMISSION_GRANTED) {
            needPermissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PermissionChecker.PERMISSION_GRANTED) {
            needPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PermissionChecker.PERMISSION_GRANTED) {
            needPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) != PermissionChecker.PERMISSION_GRANTED) {
            needPermissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
        }
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CHANGE_NETWORK_STATE) != PermissionChecker.PERMISSION_GRANTED) {
            needPermissions.add(Manifest.permission.CHANGE_NETWORK_STATE);
        }

        if (needPermissions.size() != 0) {
            // With one missing permission, the given one-element array is filled; with more,
            // toArray allocates an array of the right size.
            ActivityCompat.requestPermissions(this, needPermissions.toArray(new String[1]), 100);
            return false;
        }
        return true;
    }

    /**
     * 重写onRequestPermissionsResult()回调处理权限申请结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any permission result, granted or denied and for any request code, restarts the delayed
        // start by calling initView again.
        this.initView();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
