/*
 * Runs the account settings screen. On creation it binds views, registers for EventBus string
 * messages and asks the server which profile edits the platform allows; on every resume it reloads
 * the user profile, caches it in the local database and fills the avatar, nickname, email, phone
 * and verified badge. Row clicks open other screens, but nickname and avatar edits must first pass
 * the flags set by getSecurity and then a per-type audit query in ifExpired. Avatar changes run
 * through picker, system crop, Base64 JPEG encoding and upload, passing data between
 * onActivityResult calls in localPhotos and cropOutputUri, and every network call first gets a
 * token from TokenManager and sends it as an X-token header.
 */
package com.selvavio.andr.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.MediaExtraInfo;
import com.luck.picture.lib.utils.MediaUtils;
import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.FileBean;
import com.selvavio.andr.bean.FunctionBean;
import com.selvavio.andr.bean.UserBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.MyLog;
import com.selvavio.andr.util.SpUtils;
import com.selvavio.andr.util.SqlUtil;
import com.selvavio.andr.util.TimeFormatter;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {
    /**
     * Uses the fully qualified class name; it tags the HttpException details logged by each
     * request's onError.
     */
    private final String TAG = SettingActivity.class.getName();

    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.head_iv)
    private ImageView head_iv;

    @ViewInject(R.id.nick_tv)
    private TextView nick_tv;

    @ViewInject(R.id.email_tv)
    private TextView email_tv;

    @ViewInject(R.id.phone_tv)
    private TextView phone_tv;

    /**
     * Visible only when the loaded profile has a non-empty true name, the same test the auth row
     * uses to decide whether verification is still needed.
     */
    @ViewInject(R.id.authed_tv)
    private TextView authed_tv;

    /**
     * Null until the first successful getUserInfo response and replaced on each later one; the
     * nickname, email, phone and auth rows do nothing while it is null, because each reads a field
     * from it.
     */
    private UserBean userBean;
    /**
     * Both flags start false and only getSecurity sets them, and only to true; nothing in this
     * class sets them back, so until the security list arrives the nickname and avatar rows show
     * the "cannot be modified due to system control" toast.
     */
    private boolean isModifyNick = false;
    private boolean isModifyAvatar = false;
    private String photos = "";

    /**
     * Real file path of the media picked in the CHOOSE_REQUEST branch of onActivityResult, used
     * there as the source file for the crop intent.
     */
    private String localPhotos = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: injection must come before initView, which writes to title.
        // getSecurity runs once per creation, while the profile itself is reloaded in onResume.
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        EventBus.getDefault().register(this);
        initView();
        getSecurity();
    }

    @Override
    protected void initView() {
        super.initView();
        // Sets the screen header text, which reads "Settings".
        title.setText("设置");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here, not only in onCreate, means changes made on the email, phone, nickname
        // or verification screens show up as soon as the user comes back to this screen.
        getUserInfo();
    }

    /**
     * Request code for the system crop activity; onActivityResult checks it before the picker
     * result, and the crop branch returns early so it never reaches the switch.
     */
    private static final int REQUEST_CODE_CROP = 1001;
    /**
     * Request code passed to requestPermissions in autoObtainStoragePermission and matched in
     * onRequestPermissionsResult.
     */
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 3;

    /**
     * xUtils registers this one method as the click listener for every id listed in the annotation
     * and dispatches on view.getId(). The rows that need profile data return quietly while
     * userBean is still null.
     */
    @Event(value = {R.id.back, R.id.head_rl, R.id.nickname_rl, R.id.alt_email_rl, R.id.alt_phone_rl, R.id.auth_rl, R.id.address_rl, R.id.invoice_rl, R.id.feedback_rl, R.id.psw_rl, R.id.logoff_rl, R.id.exit_btn}, type = View.OnClickListener.class)
    private void onBtnClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.head_rl:
                // The avatar row does not wait for userBean, since the avatar path never reads it;
                // flag "2" asks ifExpired for the latest avatar audit record, and ifExpired opens
                // the picker only if that check passes.
                if (isModifyAvatar) {
                    ifExpired("2");
                }else {
                    ToastUtils.showToast("系统管控原因无法修改");
                }
                break;

            case R.id.nickname_rl:
                if (userBean == null) {
                    break;
                }
                // Flag "1" asks ifExpired for the latest nickname audit; on success ifExpired
                // passes userBean's current nickname to the editor, which is why the null check
                // above is needed.
                if (isModifyNick) {
                    ifExpired("1");
                }else {
                    ToastUtils.showToast("系统管控原因无法修改");
                }
                break;

            case R.id.alt_email_rl:
                if (userBean == null) {
                    break;
                }
                intent = new Intent(context, TieEmailActivity.class);
                // The current email is handed over under the "email" extra; the next onResume
                // shows any change made there.
                intent.putExtra("email",userBean.getUserEmail());
                enterActivity(intent);
                break;

            case R.id.alt_phone_rl:
                if (userBean == null) {
                    break;
                }
                intent = new Intent(context, ModifyPhoneActivity.class);
                intent.putExtra("phone",userBean.getMobilePhone());
                enterActivity(intent);
                break;

            case R.id.auth_rl:
                if (userBean == null) {
                    break;
                }
                // An empty true name means the account is not yet verified, so the verification
                // screen opens; otherwise the user gets a toast saying they are already verified.
                if (Tool.isEmpty(userBean.getTrueName())){
                    intent = new Intent(context, AuthActivity.class);
                    enterActivity(intent);
                }else {
                    ToastUtils.showToast("您已实名认证");
                }

                break;

            case R.id.address_rl:
                // The login check reports its answer through a callback, so the address list
                // opens, with "from" set to 1, only once that result arrives; a logged-out user is
                // sent to login instead.
                Tool.isLogin(context, new Tool.LoginCheckCallback() {
                    @Override
                    public void onResult(boolean isLogined) {
                        if (isLogined) {
                            Intent intent = new Intent(context, AddressListActivity.class);
                            intent.putExtra("from",1);
                            enterActivity(intent);
                        } else {
                            Tool.goLogin(context);
                        }
                    }
                });

                break;

            case R.id.invoice_rl:
                // Same login gate as the address row, leading to the invoice title screen.
                Tool.isLogin(context, new Tool.LoginCheckCallback() {
                    @Override
                    public void onResult(boolean isLogined) {
                        if (isLogined) {
                            Intent intent = new Intent(context, InvoiceTitleActivity.class);
                            enterActivity(intent);
                        } else {
                            Tool.goLogin(context);
                        }
                    }
                });

                break;

            case R.id.feedback_rl:
                enterActivity(new Intent(context, MyFeedbackListActivity.class));
                break;

            case R.id.psw_rl:
                intent = new Intent(context, AlterPswActivity.class);
                // The password screen is opened with "from" set to 3.
                intent.putExtra("from",3);
                enterActivity(intent);
                break;

            case R.id.logoff_rl:
                enterActivity(new Intent(context, UnregistAccountActivity.class));
                break;

            case R.id.exit_btn:
                // Asks the user to confirm logout. The dialog reports the choice through this
                // Handler, and only a message whose what is 101 starts loginout; any other message
                // does nothing.
                Tool.createNoticeDialog(this,"确定","取消","退出登录","是否退出登录？","",new Handler(){
                    @Override
                    public void handleMessage(@NonNull Message msg) {
                        super.handleMessage(msg);
                        if (msg.what==101){
                            loginout();
                        }
                    }
                });
                break;

        }
    }

    /**
     * Loads the profile. With no network it reports the error and returns before any dialog is
     * shown. Otherwise it shows the progress dialog, gets a token, and sends a GET with the
     * X-token header. A response with ret 1 is parsed into userBean, cached and shown; another ret
     * shows the server message; an unparsable body goes to httpDataError.
     */
    private void getUserInfo() {
        if (!HttpUtil.isNetworkConnected(context)) {
            noNetError();
            return;
        }else {
            dialogShow();
            JSONObject parm = new JSONObject();
            TokenManager tokenManager = TokenManager.getInstance(context);
            tokenManager.getToken(new TokenManager.TokenCallback() {
                @Override
                public void onSuccess(String token) {
                    RequestParams params = Tool.getParams("",context, "https://api.charity-portal.example/api/user/user/getUserInfoByUserCenter");
                    // 添加X-token请求头
                    params.addHeader("X-token", token); // 直接使用token值，不需要添加"Bearer "前缀

                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            MyLog.e("TAG","result ===>"+result);
                            // A null BaseBean means the body could not be parsed, which falls
                            // through to httpDataError below.
                            BaseBean base = BaseBean.praseJSONObject(result);
                            if (base != null) {
                                if (base.getRet() == 1) {
                                    Gson gson = new Gson();
                                    userBean = gson.fromJson(base.getData(), UserBean.class);
                                    try {
                                        // Dropping the table before saving removes earlier rows,
                                        // so the cache holds only this user. A DbException is only
                                        // printed, and the views below are still filled from the
                                        // parsed object.
                                        SqlUtil.db.dropTable(UserBean.class);
                                        SqlUtil.db.save(userBean);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }

                                    // Falls back to the user name when the nickname is empty; for
                                    // example, a nickname of "" and a user name of "alice" show
                                    // "alice".
                                    nick_tv.setText(Tool.isEmpty(userBean.getNikeName())?userBean.getUserName():userBean.getNikeName());
                                    email_tv.setText(userBean.getUserEmail());
                                    phone_tv.setText(userBean.getMobilePhone());
                                    // Loads the avatar with corner radius 50, using default_head
                                    // as the placeholder.
                                    Tool.getImageByCorners(SettingActivity.this, userBean.getUserLogo(), R.mipmap.default_head, head_iv,50);
                                    if (Tool.isEmpty(userBean.getTrueName())){
                                        authed_tv.setVisibility(View.GONE);
                                    }else {
                                        authed_tv.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    ToastUtils.showToast(base.getMsg());
                                }
                            } else {
                                httpDataError();
                            }
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {
                        }

                        @Override
                        public void onFinished() {
                            // xUtils calls onFinished after success, error or cancel, so the
                            // progress dialog opened before the request is closed here on every
                            // outcome.
                            dialogDismiss();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ex.printStackTrace();
                            dialogDismiss();
                            if (ex instanceof HttpException) {
                                HttpException httpEx = (HttpException) ex;
                                String errorCode = httpEx.getErrorCode();
                                String result = httpEx.getResult();
                                Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                                if(errorCode.equals("401") && result!=null && result.contains("未登录")){
                                    Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                            ToastUtils.showToast(SettingActivity.this, "获取数据失败");
                        }
                    });
                }

                // A token failure closes the dialog from dialogShow here, as uploadImage does.
                @Override
                public void onFailure(String error) {
                    dialogDismiss();
                    ToastUtils.showToast("获取token失败");
                }
            });
        }
    }

    /**
     * Gates a nickname ("1") or avatar ("2") edit on the latest audit record of that type. The
     * edit goes ahead only when auditStatus is 1 and Tool.isAfterDate accepts againUpdateTime.
     * Otherwise a toast shows that time, formatted by TimeFormatter.strToStrCN, followed by text
     * saying it can be changed again after then.
     */
    private void ifExpired(String flag) {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }else{
            TokenManager tokenManager = TokenManager.getInstance(this);
            tokenManager.getToken(new TokenManager.TokenCallback() {
                @Override
                public void onSuccess(String token) {
                    RequestParams params = Tool.getParams("", context, "https://api.charity-portal.example/api/user/sensitive/auditRecord/front/queryLatelyAuditByType");
                    // 添加X-token请求头
                    params.addHeader("X-token", token); // 直接使用token值，不需要添加"Bearer "前缀
                    // The flag passed in becomes the "type" query parameter, so the server returns
                    // the record for the kind of edit that was tapped.
                    params.addQueryStringParameter("type",flag);
                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Log.d("result==", params + result);
                            // The anonymous TypeToken subclass keeps the generic FunctionBean
                            // type, so the data field is parsed as a FunctionBean and not a raw
                            // map.
                            BaseResponse<FunctionBean> base = BaseResponse.parse(result,new TypeToken<BaseResponse<FunctionBean>>(){});
                            if (base != null && base.getStatusCode() == 1) {
                                FunctionBean functionBeans = base.getDataPoints();
                                // A successful status with no data does nothing except close the
                                // dialog at the end.
                                if (functionBeans != null) {
                                    if (flag.equals("2")){
                                        // Example: auditStatus 1 with a time that isAfterDate
                                        // accepts starts the avatar permission and picker flow;
                                        // auditStatus 0, or a time it rejects, only shows the "can
                                        // be modified again after" toast.
                                        if (functionBeans.getAuditStatus() == 1) {
                                            boolean result1 = Tool.isAfterDate(functionBeans.getAgainUpdateTime());
                                            if (result1) {
                                                onAvatarClick();
                                            }else {
                                                ToastUtils.showToast(context,TimeFormatter.strToStrCN(functionBeans.getAgainUpdateTime())+"后，可再次修改");
                                            }
                                        }else {
                                            ToastUtils.showToast(context,TimeFormatter.strToStrCN(functionBeans.getAgainUpdateTime())+"后，可再次修改");
                                        }
                                    }else if(flag.equals("1")){
                                        if (functionBeans.getAuditStatus() == 1) {
                                            boolean result1 = Tool.isAfterDate(functionBeans.getAgainUpdateTime());
                                            if (result1) {
                                                // The nickname editor receives the current nickname
                                                // under the "name" extra; the next onResume reloads
                                                // it after the edit.
                                                Intent intent = new Intent(context, ModifyNickNameActivity.class);
                                                intent.putExtra("name", userBean.getNikeName());
                                                startActivity(intent);
                                            }else {
                                                ToastUtils.showToast(context,TimeFormatter.strToStrCN(functionBeans.getAgainUpdateTime())+"后，可再次修改");
                                            }
                                        }else {
                                            ToastUtils.showToast(context,TimeFormatter.strToStrCN(functionBeans.getAgainUpdateTime())+"后，可再次修改");
                                        }
                                    }

                                }
                            } else if (base == null) {
                                // Null means the body could not be parsed; a parsed response with
                                // a status other than 1 shows the server's own message.
                                httpDataError();
                            } else {
                                ToastUtils.showToast(context, base.getStatusMessage());
                            }
                            dialogDismiss();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ex.printStackTrace();
                            dialogDismiss();
                            if (ex instanceof HttpException) {
                                HttpException httpEx = (HttpException) ex;
                                String errorCode = httpEx.getErrorCode();
                                String result = httpEx.getResult();
                                Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                                if(errorCode.equals("401") && result!=null && result.contains("未登录")){
                                    Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                            ToastUtils.showToast(SettingActivity.this, "获取数据失败");
                        }

                        @Override
                        public void onFinished() {
                            dialogDismiss();
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {
                            dialogDismiss();
                        }
                    });
                }

                @Override
                public void onFailure(String error) {

                }
            });
        }

    }

    /**
     * Fetches the security list for platCode "gyb", platformType "6" and uri "userset", and turns
     * it into the two edit flags. An entry whose module code is "Gyb_Wechat_Xgnc" and whose
     * isInvoke is false enables nickname edits; "Gyb_Wechat_Xgtx" does the same for the avatar.
     * For example, Xgnc with invoke false plus Xgtx with invoke true enables nickname but leaves
     * the avatar blocked.
     */
    private void getSecurity() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }else{
            TokenManager tokenManager = TokenManager.getInstance(this);
            tokenManager.getToken(new TokenManager.TokenCallback() {
                @Override
                public void onSuccess(String token) {
                    RequestParams params = Tool.getParams("", context, "https://api.charity-portal.example/api/common/platformSecurityDetail/gyb/front/jet/getList");
                    // 添加X-token请求头
                    params.addHeader("X-token", token); // 直接使用token值，不需要添加"Bearer "前缀
                    params.addQueryStringParameter("platCode","gyb");
                    params.addQueryStringParameter("platformType","6");
                    params.addQueryStringParameter("uri","userset");
                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Log.d("result==", params + result);
                            BaseResponse<List<FunctionBean>> base = BaseResponse.parse(result,new TypeToken<BaseResponse<List<FunctionBean>>>(){});
                            if (base != null && base.getStatusCode() == 1) {
                                List<FunctionBean> functBeans = base.getDataPoints();
                                if (functBeans != null) {
                                    // Each entry is checked against both codes, so the order of
                                    // the list does not matter, and a flag that is already true
                                    // stays true.
                                    for (FunctionBean beans : functBeans) {
                                        if (beans.getModuleCode().equals("Gyb_Wechat_Xgnc") && !beans.isInvoke()) {
                                            isModifyNick = true;
                                        }
                                        if (beans.getModuleCode().equals("Gyb_Wechat_Xgtx") && !beans.isInvoke()) {
                                            isModifyAvatar = true;
                                        }
                                    }
                                }
                            } else if (base == null) {
                                httpDataError();
                            } else {
                                ToastUtils.showToast(context, base.getStatusMessage());
                            }
                            // Closes the progress dialog, which may be the one getUserInfo opened,
                            // since both requests can be in flight after the first resume.
                            dialogDismiss();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ex.printStackTrace();
                            dialogDismiss();
                            if (ex instanceof HttpException) {
                                HttpException httpEx = (HttpException) ex;
                                String errorCode = httpEx.getErrorCode();
                                String result = httpEx.getResult();
                                Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                                if(errorCode.equals("401") && result!=null && result.contains("未登录")){
                                    Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                            ToastUtils.showToast(SettingActivity.this, "获取数据失败");
                        }

                        @Override
                        public void onFinished() {
                            dialogDismiss();
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {
                            dialogDismiss();
                        }
                    });
                }

                @Override
                public void onFailure(String error) {

                }
            });
        }
    }

    /**
     * Logs out on the server. When ret is 1 it clears the local login flag and the stored token,
     * opens the login screen with "from" set to 2, and finishes this activity so it does not stay
     * behind login. Another ret shows the server message.
     */
    private void loginout() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }else {
            JSONObject parm = new JSONObject();
            TokenManager tokenManager = TokenManager.getInstance(context);
            tokenManager.getToken(new TokenManager.TokenCallback() {
                @Override
                public void onSuccess(String token) {
                    RequestParams params = Tool.getParams("",context, "https://api.charity-portal.example/api/upms/sso/logout");
                    // 添加X-token请求头
                    params.addHeader("X-token", token); // 直接使用token值，不需要添加"Bearer "前缀
                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Log.d("result==", params+result);
                            BaseBean base = BaseBean.praseJSONObject(result);
                            if (base != null) {
                                if (base.getRet() == 1) {
                                    // Clears the login state before navigating, so the next screen
                                    // reads a logged-out state.
                                    SpUtils.setBool(SettingActivity.this,"X_LOGIN",false);
                                    TokenManager.getInstance(context).clearToken();
                                    Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                                    intent.putExtra("from",2);
                                    enterActivity(intent);
                                    finish();
                                } else {
                                    ToastUtils.showToast(context, base.getMsg());
                                }
                            } else {
                                httpDataError();
                            }
                            dialogDismiss();
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {
                            dialogDismiss();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ex.printStackTrace();
                            dialogDismiss();
                            if (ex instanceof HttpException) {
                                HttpException httpEx = (HttpException) ex;
                                String errorCode = httpEx.getErrorCode();
                                String result = httpEx.getResult();
                                Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                                if(errorCode.equals("401") && result!=null && result.contains("未登录")){
                                    Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                            ToastUtils.showToast(SettingActivity.this, "获取数据失败");
                        }

                        @Override
                        public void onFinished() {
                            dialogDismiss();
                        }
                    });
                }

                @Override
                public void onFailure(String error) {
                    // This method never opens the progress dialog, so a token failure only shows
                    // the "failed to get token" toast.
                    ToastUtils.showToast("获取token失败");
                }
            });
        }
    }

    /**
     * Posts an empty JSON body to the loginOff endpoint without a token header. Unlike the other
     * handlers, it treats ret 0 as success, then keeps the old user name, clears the cached user,
     * opens login and finishes.
     */
    private void logoff() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        JSONObject parm = new JSONObject();
        // An empty JSONObject serialises to "{}", which becomes the request body.
        RequestParams params = Tool.getParams(parm.toString(), this, "https://api.charity-portal.example/rest/user/loginOff");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseBean base = BaseBean.praseJSONObject(result);
                if (base != null) {
                    if (base.getRet() == 0) {
                        // The cached user is read before dropTable removes it; in the other order
                        // the user row would already be gone.
                        SpUtils.setString(SettingActivity.this, "before_phone", SqlUtil.getUser().getUserName());
                        try {
                            SqlUtil.db.dropTable(UserBean.class);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtils.showToast(base.getMsg());
                    }
                } else {
                    httpDataError();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dialogDismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                dialogDismiss();
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    String errorCode = httpEx.getErrorCode();
                    String result = httpEx.getResult();
                    Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                    if(errorCode.equals("401") && result!=null && result.contains("未登录")){
                        Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                        startActivity(intent);
                        return;
                    }
                }
                ToastUtils.showToast(SettingActivity.this, "获取数据失败");
            }
        });
    }

    /**
     * Passes straight through to the permission check, which opens the picker.
     */
    private void onAvatarClick() {
        autoObtainStoragePermission();
    }

    /**
     * The picker opens only when camera, read storage and write storage are all granted. If any
     * one is missing, all three are requested together under CAMERA_PERMISSIONS_REQUEST_CODE, and
     * the answer arrives in onRequestPermissionsResult.
     */
    private void autoObtainStoragePermission() {

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            Tool.ChoosePhoto(this,1, SelectMimeType.ofImage());
        }else {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSIONS_REQUEST_CODE) {
            // Only the first result, which belongs to CAMERA as the first permission requested,
            // decides whether the picker opens. An empty array, as when the request is
            // interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Tool.ChoosePhoto(this,1, SelectMimeType.ofImage());
            } else {
                // On denial a dialog offers to go to the system settings; a message with what 101
                // opens the general Settings screen, and any other message leaves things as they
                // are.
                Tool.createNoticeDialog(this,"确定","取消","提示","相机、存储权限被禁用，请前往设置？","",new Handler(){
                    @Override
                    public void handleMessage(@NonNull Message msg) {
                        super.handleMessage(msg);
                        if (msg.what==101){
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Content Uri of the file the crop app writes into. It is set just before the crop intent
     * starts and read when the crop result comes back. It lives only in this instance, so a
     * recreated activity finds it null and shows the "crop output Uri is empty" toast.
     */
    private Uri cropOutputUri;

    /**
     * Full path of the uploaded avatar taken from the upload response; with several returned
     * entries, the last one remains.
     */
    private String avatarString;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles two stages in turn: the crop result first, which returns early, and then the
        // picker result, which builds and starts the crop.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_CROP && resultCode == RESULT_OK) {
            try {
                if (cropOutputUri != null) {
                    // return-data is false on the crop intent, so the cropped image is read back
                    // from cropOutputUri and not from the result Intent.
                    Bitmap resultBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), cropOutputUri);
                    if (resultBitmap != null) {
                        // 使用上传方法上传图片
                        String jsonStr = bitmapToBase64(resultBitmap);
                        
                        // 调用上传方法
                        try {
                            // Errors thrown while the upload is being set up are caught here so
                            // the cleanup below still runs; errors from the request itself arrive
                            // later in uploadImage's callbacks.
                            uploadImage(jsonStr);
                        } catch (Exception e) {
                            MyLog.e("UploadError", "图片上传失败: " + e.getMessage());
                            ToastUtils.showToast("图片上传失败: " + e.getMessage());
                        }
                        
                        // 清理临时文件
                        try {
                            // Deleting the file right after queuing the upload is fine, because
                            // the Base64 string already holds the image bytes in memory.
                            getContentResolver().delete(cropOutputUri, null, null);
                        } catch (Exception e) {
                            MyLog.e("CropCleanupError", "清理临时文件失败: " + e.getMessage());
                        }
                    } else {
                        MyLog.e("TAG", "Failed to decode cropped bitmap");
                        ToastUtils.showToast("图片裁剪失败");
                    }
                } else {
                    MyLog.e("TAG", "cropOutputUri is null");
                    ToastUtils.showToast("裁剪输出Uri为空");
                }
            } catch (Exception e) {
                MyLog.e("TAG", "图片处理失败: " + e.getMessage());
                ToastUtils.showToast("图片处理失败: " + e.getMessage());
            }
            // Returning here keeps a crop result from falling into the switch below.
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Picker result: fills in any missing width or height from the file itself, then
                // keeps the real path; if several items come back, the last one's path is used.
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片、视频、音频选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainSelectorList(data);
                    for (LocalMedia media : selectList) {
                        // A width or height of 0 means the selector did not measure the item, so
                        // image or video size is read from the path; other MIME types are left as
                        // they are.
                        if (media.getWidth() == 0 || media.getHeight() == 0) {
                            if (PictureMimeType.isHasImage(media.getMimeType())) {
                                MediaExtraInfo imageExtraInfo = MediaUtils.getImageSize(this, media.getPath());
                                media.setWidth(imageExtraInfo.getWidth());
                                media.setHeight(imageExtraInfo.getHeight());
                            } else if (PictureMimeType.isHasVideo(media.getMimeType())) {
                                MediaExtraInfo videoExtraInfo = MediaUtils.getVideoSize(this, media.getPath());
                                media.setWidth(videoExtraInfo.getWidth());
                                media.setHeight(videoExtraInfo.getHeight());
                            }
                        }
                        localPhotos = media.getRealPath();
                    }

                    // 获取原始图片Uri
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    // FileProvider needs a provider declared under the package name plus
                    // ".provider" whose paths cover this file; if not, getUriForFile throws.
                    File sourceFile = new File(localPhotos);
                    Uri sourceUri = FileProvider.getUriForFile(
                            SettingActivity.this,
                            getPackageName() + ".provider",
                            sourceFile
                    );

                    // 创建裁剪输出目录
                    File outputDir = new File(getExternalCacheDir(), "crop_output");
                    // Crop output goes to a "crop_output" folder in the external cache; if that
                    // folder can't be created, the flow stops with a toast and the avatar is
                    // unchanged.
                    if (!outputDir.exists()) {
                        if (!outputDir.mkdirs()) {
                            MyLog.e("CropDirError", "Failed to create crop output directory");
                            ToastUtils.showToast("无法创建裁剪目录");
                            return;
                        }
                    }

                    // 创建输出文件
                    File outputFile = new File(outputDir, System.currentTimeMillis() + ".jpg");
                    try {
                        if (!outputFile.exists()) {
                            if (!outputFile.createNewFile()) {
                                MyLog.e("CropFileError", "Failed to create output file");
                                ToastUtils.showToast("无法创建输出文件");
                                return;
                            }
                        }
                    } catch (IOException e) {
                        MyLog.e("CropFileError", "Error creating output file: " + e.getMessage());
                        ToastUtils.showToast("创建输出文件失败");
                        return;
                    }

                    // 创建有效的FileProvider Uri
                    cropOutputUri = FileProvider.getUriForFile(
                            SettingActivity.this,
                            getPackageName() + ".provider",
                            outputFile
                    );
                    
                    // Stops before launching the crop if no output Uri could be made, since the
                    // result branch depends on it.
                    if (cropOutputUri == null) {
                        MyLog.e("CropError", "Failed to generate cropOutputUri");
                        ToastUtils.showToast("生成输出Uri失败");
                        return;
                    }

                    // 记录生成的Uri用于调试
                    MyLog.d("CropUri", "生成裁剪输出Uri: " + cropOutputUri.toString());

                    // 配置裁剪Intent
                    intent.setDataAndType(sourceUri, "image/*");
                    // The crop is fixed at 1:1 and scaled to 500 by 500 pixels. EXTRA_OUTPUT plus
                    // return-data false make the crop app write a JPEG into the output file
                    // instead of returning a bitmap in the Intent.
                    intent.putExtra("crop", "true");

                    // 设置裁剪框比例为1:1
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);

                    // 设置输出图片大小
                    intent.putExtra("outputX", 500);
                    intent.putExtra("outputY", 500);

                    // 启用缩放功能
                    intent.putExtra("scale", true);

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    intent.putExtra("noFaceDetection", true);
                    intent.putExtra("return-data", false);

                    // 添加URI读写权限
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    MyLog.d("CropDebug", "裁剪文件路径: " + outputFile.getAbsolutePath());
                    MyLog.d("CropDebug", "生成的Uri: " + cropOutputUri.toString());

                    // 解析处理裁剪请求的应用
                    ComponentName cropApp = intent.resolveActivity(getPackageManager());
                    if (cropApp != null) {
                        String packageName = cropApp.getPackageName();
                        MyLog.d("CropDebug", "授予权限给应用: " + packageName);
                        
                        // 显式授予URI权限
                        grantUriPermission(
                                packageName,
                                cropOutputUri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        );
                    } else {
                        MyLog.e("CropError", "无法解析裁剪应用组件");
                        ToastUtils.showToast("无法解析裁剪应用");
                        return;
                    }

                    // 启动裁剪Activity
                    startActivityForResult(intent, REQUEST_CODE_CROP);
                    break;
            }
        }
    }

    // 将Bitmap转换为Base64字符串的方法
    private String bitmapToBase64(Bitmap bitmap) {
        // Compresses at JPEG quality 80 into memory; NO_WRAP keeps the Base64 text on one line so
        // it can follow the data URI prefix in uploadImage.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
        byte[] byteArray = outputStream.toByteArray();
        
        // 使用Base64编码
        return Base64.encodeToString(byteArray, Base64.NO_WRAP);
    }

    /**
     * Uploads the cropped avatar. It checks the network, shows the dialog, gets a token and POSTs
     * the image as a data URI along with a timestamp filename. A status of 1 or 200 with data
     * shows each returned path in head_iv and toasts "uploaded, awaiting review"; anything else
     * toasts that saving failed.
     */
    private void uploadImage(String base64Image) {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        TokenManager tokenManager = TokenManager.getInstance(this);
        tokenManager.getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("",SettingActivity.this, "https://api.charity-portal.example/api/upms/uploadBase64");
                params.addHeader("X-token", token);
                
                // 添加带前缀的base64数据到请求体
                String base64WithPrefix = "data:image/jpeg;base64," + base64Image;
                // The "data:image/jpeg;base64," prefix matches the JPEG format used by
                // bitmapToBase64.
                params.addBodyParameter("base64Data", base64WithPrefix);

                // 用时间戳生成文件名
                String timeStamp = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date());
                String fileName = timeStamp + ".jpg";
                params.addBodyParameter("filename", fileName);

                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);
                        BaseResponse<List<FileBean>> base = BaseResponse.parse(result, new TypeToken<BaseResponse<List<FileBean>>>(){});
                        
                        // 添加详细的调试信息
                        Log.d("UploadDebug", "Response: " + base + ", StatusCode: " + (base != null ? base.getStatusCode() : "null"));
                        
                        // Either 1 or 200 counts as success for this endpoint; a null parse or any
                        // other code takes the "save failed" branch.
                        if (base != null && (base.getStatusCode()==1||base.getStatusCode()==200)) {
                            List<FileBean> dataset = base.getDataPoints();
                            if (dataset!=null){
                                // Each returned file updates the avatar and shows the toast, so
                                // with several entries the last path is the one left on screen.
                                for (FileBean bean : dataset){
                                    avatarString = bean.getNewFullPath();
                                    Tool.getImage(SettingActivity.this, avatarString, R.mipmap.default_head,head_iv, true);
                                    ToastUtils.showToast("上传成功,等待审核");
                                }
                            }
                        }else {
                            ToastUtils.showToast(SettingActivity.this,"保存时发生错误,保存失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                            // A 401 with the "not logged in" text opens login and skips the "save
                            // failed" toast; any other error shows it.
                            if(errorCode.equals("401") && result!=null && result.contains("未登录")){
                                Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast("保存时发生错误,保存失败");
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                dialogDismiss();
                ToastUtils.showToast("获取token失败");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the register call in onCreate, so EventBus no longer holds or delivers to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives every String posted on the default EventBus, delivered on the main thread; only
     * "finish" closes this screen, and any other text is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    public void onMessage(String str) {
        if (str.equals("finish")) {
            finish();
        }
    }
}
