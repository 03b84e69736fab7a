/*
 * Shows the latest app version published by the server and opens its download link. onCreate calls
 * getNewVersion, which reads the installed versionName and posts the platform tag. On ret 0 it
 * takes the first entry of the returned array as versionBean and fills the version and notes views
 * from it. The confirm button opens the link held in versionBean and does nothing until a response
 * has set it.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.bean.VersionBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.Tool;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_version_tip)
public class VersionTipActivity extends BaseActivity {

    private static final String TAG = VersionTipActivity.class.getCanonicalName();

    @ViewInject(R.id.version_tv)
    private TextView version_tv;
    @ViewInject(R.id.version_msg_tv)
    private TextView version_msg_tv;
    @ViewInject(R.id.title)
    private TextView title;

    /**
     * Installed versionName, read before the network check so it is set even offline.
     */
    private String version;

    /**
     * Stays null until a successful response with a non-empty array, and sure_tv ignores taps
     * while it is null.
     */
    private VersionBean versionBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
        getNewVersion();
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("版本更新");
    }

    @Event(value = {R.id.back, R.id.sure_tv}, type = View.OnClickListener.class)
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.sure_tv:
                if (versionBean == null) {
                    break;
                }
                // The link is taken from the bean's createBy field and handed to whatever app
                // handles ACTION_VIEW for that URI.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(versionBean.getCreateBy())));
                break;
        }
    }

    private void getNewVersion() {
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for the app's own package, so a miss becomes an unchecked crash rather
            // than being handled.
            throw new RuntimeException(e);
        }
        version = info.versionName;
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        JSONObject param = new JSONObject();
        try {
            param.put("plat", "androidJS");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams params = Tool.getParams(param.toString(), this, "https://api.service.example/rest/user/getVersion");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseBean praseJSONObject = BaseBean.praseJSONObject(result);
                if (praseJSONObject != null) {
                    if (praseJSONObject.getRet() == 0) {
                        Gson gson = new Gson();
                        // data is read as a JSON array; an empty array leaves the views and
                        // versionBean untouched.
                        JsonArray jsonArray = gson.fromJson(praseJSONObject.getData(), JsonArray.class);
                        if (jsonArray.size() != 0) {
                            // Only the first element is used; it is serialised back to text and
                            // parsed as a VersionBean.
                            versionBean = gson.fromJson(jsonArray.get(0).toString(), VersionBean.class);
                            if (versionBean != null) {
                                version_tv.setText(versionBean.getVersion());
                                version_msg_tv.setText(versionBean.getRemark());
                                version.compareTo(versionBean.getVersion());
                            }
                        }
                    }
                } else {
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
                dialogDismiss();
            }
        });
    }

}
