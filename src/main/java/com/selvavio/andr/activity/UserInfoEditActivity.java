/*
 * Loads a work-team profile from the server, lets the user edit it, and saves it back. onCreate
 * injects the views and calls getInfo, which posts the stored lat/lng and fills the form and
 * location IDs from the returned MachinistBean. Tapping the avatar checks the camera and storage
 * permissions and opens the image picker. onActivityResult then compresses the chosen image with
 * Luban, and upload and uploadFiles swap the local path in photos for the server URL. Choosing a
 * city through JDCityPicker sets the m* location fields, and sure_tv validates the form and calls
 * submit, which posts everything, replaces the cached UserBean and closes the screen.
 */
package com.selvavio.andr.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.MediaExtraInfo;
import com.luck.picture.lib.utils.MediaUtils;
import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.bean.FileBaseBean;
import com.selvavio.andr.bean.LocalAreaBean;
import com.selvavio.andr.bean.MachinistBean;
import com.selvavio.andr.bean.UserBean;
import com.selvavio.andr.util.GlideCircleTransform;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.MyLog;
import com.selvavio.andr.util.SpUtils;
import com.selvavio.andr.util.SqlUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.JDCityPicker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

@ContentView(R.layout.activity_userinfo_edit)
public class UserInfoEditActivity extends BaseActivity {
    private static final String TAG = UserInfoEditActivity.class.getCanonicalName();
    /**
     * Request code passed to requestPermissions in autoObtainStoragePermission;
     * onRequestPermissionsResult reacts only when the same value comes back.
     */
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 3;
    @ViewInject(R.id.sure_tv)
    private TextView sure_tv;

    @ViewInject(R.id.action_title)
    private TextView title;
    @ViewInject(R.id.main_view)
    private View mainView;
    @ViewInject(R.id.avater_iv)
    private ImageView avater_iv;

    @ViewInject(R.id.manager_name_et)
    private EditText manager_name_et;
    @ViewInject(R.id.name_et)
    private EditText name_et;
    @ViewInject(R.id.person_num_et)
    private EditText person_num_et;
    @ViewInject(R.id.phone_et)
    private TextView phone_et;
    @ViewInject(R.id.city_tv)
    private TextView city_tv;
    @ViewInject(R.id.rl4)
    private View rl4;
    @ViewInject(R.id.rl)
    private View rl;
    @ViewInject(R.id.address_arrow_iv)
    private ImageView addressArrowIv;
    private String cityCode;
    private JDCityPicker mJDCityPicker;
    @ViewInject(R.id.auth_tv)
    private TextView authTv;
    @ViewInject(R.id.rll)
    private RelativeLayout mrll;

    /**
     * Last profile parsed by getInfo; it is read only there, to seed the form and the location
     * IDs.
     */
    private MachinistBean mMachinistBean;

    /**
     * Selected location, which submit sends as it stands. getInfo seeds only the three IDs from
     * the server profile, and the three name fields are written only by the city picker callback.
     * The district pair is null when the pick stops at city level.
     */
    private String mProvinceId;
    private String mCityId;
    private String mDistrictId;
    private String mProvince;
    private String mCity;
    private String mDistrict;

    /**
     * Avatar URL from the server profile. submit sends it in place of photos while photos still
     * points at a local file, so an unfinished upload keeps the old avatar.
     */
    private String url = "";
    /**
     * Set before submit starts and cleared in submit's onFinished or its no-network return, so
     * repeated taps on sure_tv while a save is in flight send nothing.
     */
    private boolean isRequest = false;
    private UserBean userBean;
    /**
     * Current avatar value: the server URL after getInfo, the compressed local path after
     * onActivityResult, then the uploaded URL once uploadFiles succeeds.
     */
    private String photos = "";
    /**
     * Scratch path for the image being compressed; it is set from the picker result and emptied
     * again once compression succeeds.
     */
    private String localPhotos = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
        // Cached user record from the local database; submit reloads it and then replaces it with
        // the server's answer.
        userBean = SqlUtil.getUser();
        getInfo();
    }

    @Override
    protected void initView() {
        dialogType = 1;
        loadingDialog = createLoadingDialog(context, "数据提交中，请稍后...");
        title.setText("基本信息");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Event(value = {2131361888, 2131363432, 2131363219, 2131362008, 2131363223,
            2131363224, 2131363212}, type = View.OnClickListener.class)
    private void onBtnClick(
            View view) {
        switch (view.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.sure_tv:
                // Checks run in form order and stop at the first empty field: team name, person in
                // charge, head count, then city. Only when all four are filled does submit run;
                // the phone field is not checked.
                if (TextUtils.isEmpty(this.name_et.getEditableText().toString().trim())) {
                    ToastUtils.showToast("请填写作业队名称");
                    return;
                }
                if (TextUtils.isEmpty(this.manager_name_et.getEditableText().toString().trim())) {
                    ToastUtils.showToast("请填写负责人名称");
                    return;
                }
                if (TextUtils.isEmpty(this.person_num_et.getEditableText().toString().trim())) {
                    ToastUtils.showToast("请填写车队人数");
                    return;
                }
                if (TextUtils.isEmpty(this.city_tv.getText().toString().trim())) {
                    ToastUtils.showToast("请选择所在城市");
                    return;
                }
                // Ignore the tap while an earlier submit has not finished.
                if (!isRequest) {
                    isRequest = true;
                    submit();
                }
                break;
            case R.id.avater_iv:
                autoObtainStoragePermission();
                break;
            case R.id.rl5:
                enterActivity(new Intent(this, InsureListActivity.class));
                break;
            case R.id.rll:
                // Dim the activity window while the city popup is open; the dismiss listener set
                // below restores it.
                bgAlpha(0.7f);
                mJDCityPicker = new JDCityPicker(this, new JDCityPicker.onCitySelect() {
                    @Override
                    public void onSelect(LocalAreaBean province, LocalAreaBean city, LocalAreaBean district) {
                        // A null district means the selection stopped at city level, so the
                        // district values are cleared.
                        if (district == null) {
                            mProvince = province.getName();
                            mCity = city.getName();
                            mDistrict = null;
                            mProvinceId = province.getCode();
                            mCityId = city.getCode();
                            mDistrictId = null;
                            // Names are joined without a separator, so province "A" and city "B"
                            // show as "AB".
                            city_tv.setText(province.getName() + city.getName());
                        } else {
                            mProvince = province.getName();
                            mCity = city.getName();
                            mDistrict = district.getName();
                            mProvinceId = province.getCode();
                            mCityId = city.getCode();
                            mDistrictId = district.getCode();
                            city_tv.setText(province.getName() + city.getName() + district.getName());
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closing the popup from this second listener also fires the dismiss
                        // listener registered below, so the window alpha is restored.
                        mJDCityPicker.dismiss();
                    }
                });
                //弹出窗口显示的位置
                mJDCityPicker.showAtLocation(mrll, Gravity.BOTTOM, 0, 0);
                //弹出窗口消失监听。
                mJDCityPicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Runs however the popup closes, returning the window to full opacity.
                        bgAlpha(1f);
                    }
                });
                break;
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     *         屏幕透明度0.0-1.0 1表示完全不透明
     */
    private void bgAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window, so 0.7 fades all content behind the
        // popup and 1 restores it. The LayoutParams must be written back with setAttributes for
        // the change to apply.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    private void getInfo() {
        // Without a network, report it and skip the request, leaving the form empty.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        JSONObject param = new JSONObject();
        try {
            // Coordinates are read as floats from shared preferences and sent as strings by
            // prefixing an empty string.
            param.put("lat", "" + SpUtils.getFloat(this, "lat"));
            param.put("lng", "" + SpUtils.getFloat(this, "lng"));
            param.put("clientId", "");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        x.http().post(Tool.getParams(param.toString(), this, "https://api.service.example/rest/user/getServiceUser"),
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // A null parse means the response could not be read as the common
                        // envelope. ret 0 means success, and any other value shows the server
                        // message.
                        BaseBean praseJSONObject = BaseBean.praseJSONObject(result);
                        if (praseJSONObject != null) {
                            if (praseJSONObject.getRet() == 0) {
                                Gson gson = new Gson();
                                mMachinistBean = gson.fromJson(praseJSONObject.getData(), MachinistBean.class);
                                if (mMachinistBean != null) {
                                    // Only the IDs are copied into fields here; the province, city
                                    // and district names go into city_tv alone.
                                    mProvinceId = mMachinistBean.getProvinceId();
                                    mCityId = mMachinistBean.getCityId();
                                    mDistrictId = mMachinistBean.getDistrictId();
                                    name_et.setText(mMachinistBean.getNickName());
                                    manager_name_et.setText(mMachinistBean.getRealName());
                                    phone_et.setText(mMachinistBean.getUserName());
                                    // The district is appended only when non-empty, so province
                                    // "A", city "B" and an empty district read "AB".
                                    city_tv.setText(mMachinistBean.getProvince() + mMachinistBean.getCity() +
                                            (TextUtils.isEmpty(mMachinistBean.getDistrict()) ? "" : mMachinistBean.getDistrict()));
                                    url = mMachinistBean.getAvatar();
                                    person_num_et.setText(mMachinistBean.getOwners());
                                    // photos starts as the server URL, so saving without picking a
                                    // new image sends the existing avatar back.
                                    photos = url;
                                    if (!TextUtils.isEmpty(url)) {
                                        Glide.with(UserInfoEditActivity.this).load(url).apply(new RequestOptions()
                                                .centerCrop().transform(new GlideCircleTransform(UserInfoEditActivity.this.context))).into(avater_iv);
                                    }
                                }
                            } else {
                                ToastUtils.showToast(praseJSONObject.getMsg());
                            }
                        } else {
                            httpDataError();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        httpError(ex);
                        // onFinished also runs after this callback and calls dialogDismiss again.
                        dialogDismiss();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                        // Closes the loading dialog after success, error or cancellation alike.
                        dialogDismiss();
                    }
                });
    }

    /**
     * Called only from the sure_tv branch after validation, with isRequest already set to true.
     */
    private void submit() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            // No request is made, so onFinished will not clear the flag; it is cleared here so the
            // user can try again.
            isRequest = false;
            return;
        }
        JSONObject param = new JSONObject();
        userBean = SqlUtil.getUser();
        try {
            // Fields are sent as typed, without the trimming used in the checks.
            param.put("realName", manager_name_et.getText().toString());
            param.put("nickName", name_et.getText().toString());
            param.put("owners", person_num_et.getText().toString());
            param.put("phonenumber", phone_et.getText().toString());
            // If photos is still a local file because the upload has not completed, the earlier
            // server URL is sent instead. Once photos holds the uploaded http URL, new
            // File(...).isFile() is false and that URL is sent.
            param.put("avatar", photos != null && new File(photos).isFile() ? url : photos);
            param.put("province", mProvince);
            param.put("city", mCity);
            param.put("district", mDistrict);
            param.put("provinceId", mProvinceId);
            param.put("cityId", mCityId);
            param.put("districtId", mDistrictId);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialogShow();
        RequestParams params = Tool.getParams(param.toString(), this, "https://api.service.example/rest/user/edit");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MyLog.e("ss", "result ===>" + result);
                BaseBean praseJSONObject = BaseBean.praseJSONObject(result);
                if (praseJSONObject != null) {
                    if (praseJSONObject.getRet() == 0) {
                        ToastUtils.showToast("保存成功");
                        Gson gson = new Gson();
                        // The edit response carries the updated user, which replaces the cached
                        // one.
                        userBean = gson.fromJson(praseJSONObject.getData(), UserBean.class);
                        try {
                            // Every stored UserBean is deleted first, so the table keeps only the
                            // record returned here. A database error is just logged, and the
                            // screen still closes.
                            SqlUtil.db.delete(UserBean.class);
                            SqlUtil.db.saveOrUpdate(userBean);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        // The screen closes only on ret 0; a failure message keeps the form open
                        // for another try.
                        finish();
                    } else {
                        ToastUtils.showToast(praseJSONObject.getMsg());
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
                // Re-enable saving whatever the outcome.
                isRequest = false;
                dialogDismiss();
            }
        });
    }

    /**
     * All three permissions must already be granted to open the image picker directly. If any is
     * missing, all three are requested together and the answer arrives in
     * onRequestPermissionsResult.
     */
    private void autoObtainStoragePermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Tool.ChoosePhoto(UserInfoEditActivity.this, 1, SelectMimeType.ofImage());
        } else {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    CAMERA_PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSIONS_REQUEST_CODE) {
            // Only the first result is checked, which is CAMERA given the order of the request
            // array; the storage results do not affect the choice.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Tool.ChoosePhoto(UserInfoEditActivity.this, 1, SelectMimeType.ofImage());
            } else {
                // On denial, a notice dialog offers the system Settings screen; the Handler opens
                // Settings only for message code 101 from the dialog.
                Tool.createNoticeDialog(this, "确定", "取消", "提示",
                        "相机、存储权限被禁用，请前往设置？", "", new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                if (msg.what == 101) {
                                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                    startActivity(intent);
                                }
                            }
                        });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 188: picture selector request code
        if (requestCode == 188 && resultCode == RESULT_OK) {
            List<LocalMedia> result = PictureSelector.obtainSelectorList(data);
            for (LocalMedia media : result) {
                // Items reported with a zero width or height get their size read from the file, as
                // an image or a video according to the MIME type.
                if (media.getWidth() == 0 || media.getHeight() == 0) {
                    if (PictureMimeType.isHasImage(media.getMimeType())) {
                        MediaExtraInfo imageExtraInfo = MediaUtils.getImageSize(UserInfoEditActivity.this, media.getPath());
                        media.setWidth(imageExtraInfo.getWidth());
                        media.setHeight(imageExtraInfo.getHeight());
                    } else if (PictureMimeType.isHasVideo(media.getMimeType())) {
                        MediaExtraInfo videoExtraInfo = MediaUtils.getVideoSize(UserInfoEditActivity.this, media.getPath());
                        media.setWidth(videoExtraInfo.getWidth());
                        media.setHeight(videoExtraInfo.getHeight());
                    }
                }
                // When several items come back, only the last one's path is kept and compressed.
                localPhotos = media.getRealPath();
            }
            // Compressed output goes to the app cache directory. On success the file is passed to
            // the display and upload steps below; on failure a toast is shown and photos is left
            // unchanged.
            Luban.with(context)
                    .load(localPhotos)                                   // 传入要压缩的图片
                    .ignoreBy(1500)                                  // 忽略不压缩图片的大小
                    .setTargetDir(getCacheDir().getAbsolutePath())                        // 设置压缩后文件存储位置
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(int index, File file) {
                            // 压缩成功后调用，返回压缩后的图片文件
                            localPhotos = file.getAbsolutePath();
                            // photos now holds the local compressed path, which upload() takes as
                            // its cue to send the file; localPhotos is cleared because it is only
                            // scratch.
                            photos = localPhotos;
                            localPhotos = "";
                            // The local file is shown at once, before the upload finishes.
                            Glide.with(UserInfoEditActivity.this).load(photos).apply(new RequestOptions()
                                    .centerCrop().transform(new GlideCircleTransform(UserInfoEditActivity.this.context))).into(avater_iv);
                            upload();
                        }

                        @Override
                        public void onError(int index, Throwable e) {
                            // 当压缩过程出现问题时调用
                            MyLog.e("TAG", "压缩失败");
                            ToastUtils.showToast("图片压缩失败");
                        }
                    }).launch();    //启动压缩
        }
    }

    /**
     * Two-step avatar handler keyed on the prefix of photos. A local path triggers uploadFiles.
     * After the upload rewrites photos to the server URL, this is called again and only loads that
     * URL into the avatar view, ending the chain.
     */
    private void upload() {
        if (photos.startsWith("http")) {
            Glide.with(this).load(photos).apply(new RequestOptions()
                    .centerCrop().transform(new GlideCircleTransform(this.context))).into(avater_iv);
        } else {
            uploadFiles();
        }
    }

    //上传文件
    private void uploadFiles() {
        // Without a network, photos stays a local path, so submit falls back to url.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        // Replaces the loadingDialog field created in initView with a dialog carrying the upload
        // text.
        loadingDialog = createLoadingDialog(this, "开始上传文件");
        dialogShow();
        // Unlike the JSON calls, this request is built with Tool.serverUrl and a multipart body
        // rather than Tool.getParams.
        RequestParams params = new RequestParams(Tool.serverUrl("https://api.service.example/rest/user/upload"));
        List<KeyValue> dataList = new ArrayList<>();
        // The compressed file is sent under the part name "file".
        KeyValue keyValue = new KeyValue("file", new File(photos));
        dataList.add(keyValue);
        MultipartBody body = new MultipartBody(dataList, "UTF-8");  //设置charset
        params.setRequestBody(body);
        MyLog.e(TAG, params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The dialog is closed by hand in each callback because onFinished here is empty.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Gson gson = new Gson();
                // The upload response is read straight into FileBaseBean rather than the BaseBean
                // envelope, with code 0 meaning success.
                FileBaseBean fileBaseBean = gson.fromJson(result, FileBaseBean.class);
                if (fileBaseBean != null) {
                    if (fileBaseBean.getCode() == 0) {
                        // Store the server URL and call upload() again; since the value now starts
                        // with http, that call only refreshes the avatar image.
                        photos = fileBaseBean.getUrl();
                        upload();
                    } else {
                        ToastUtils.showToast("头像上传失败");
                    }
                } else {
                    httpDataError();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                httpError(ex);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFinished() {
            }
        });
    }

}
