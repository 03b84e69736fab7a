/*
 * Runs a phone-number screen whose confirm button does one of three things, chosen by the integer
 * "from" extra: log in with an SMS code (1), bind a phone number (4) or start password recovery
 * (2). An image captcha loads when the screen opens, and its text must be entered before an SMS
 * code is requested. After a send succeeds, the send button is disabled while a RegisterCodeTimer
 * posts countdown text to mCodeHandler. Each request first gets a token asynchronously from
 * TokenManager and sends it along. Login and binding end by fetching the user profile, storing it
 * in the local database and finishing with a result code for the caller.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.bean.BaseBean1;
import com.selvavio.andr.bean.UserBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.MyLog;
import com.selvavio.andr.util.RegisterCodeTimer;
import com.selvavio.andr.util.SpUtils;
import com.selvavio.andr.util.SqlUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_login_code)
public class LoginCodeActivity extends BaseActivity {

    private static final int TAKE_PHOTO_REQUEST_CODE  = 100;
    @ViewInject(R.id.check_box)
    private CheckBox check_box;
    @ViewInject(R.id.sure_tv)
    private TextView sure_tv;
    @ViewInject(R.id.code_hint_tv)
    private TextView code_hint_tv;
    @ViewInject(R.id.phone_et)
    private EditText phone_et;
    @ViewInject(R.id.code_et)
    private EditText code_et;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.login_code_tv)
    private TextView login_code_tv;
    @ViewInject(R.id.botm_ly)
    private LinearLayout botm_ly;
    @ViewInject(R.id.img_code_iv)
    private ImageView img_code_iv;
    @ViewInject(R.id.img_code_et)
    private EditText img_code_et;

    private boolean isAgree = false;
    private boolean isfinish = false;
    /**
     * Screen mode read from the "from" extra in initView. It decides which request the confirm
     * button sends, and fetchPsw forwards it to AlterPswActivity.
     */
    private int mFrom;

    private String TAG = LoginCodeActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be injected before initView, which reads and changes them.
        x.view().inject(this);
        // Opening this screen first clears the X_LOGIN flag and the token held by TokenManager,
        // before any request below asks for a token.
        SpUtils.setBool(this, "X_LOGIN", false);
        TokenManager.getInstance(context).clearToken();
        initView();
        // The timer is only started by getCode after a send succeeds. Its messages go to
        // mCodeHandler, which already exists as a field initializer when onCreate runs.
        mCodeTimer = new RegisterCodeTimer(60000, 1000, mCodeHandler);
    }

    @Override
    protected void initView() {
        super.initView();
        // A missing extra gives 0, which keeps the layout's default texts and sends the confirm
        // button through goLogin.
        mFrom = getIntent().getIntExtra("from", 0);
        // Password recovery hides the code-login link and the bottom layout, and relabels the
        // confirm button as a next step.
        if (mFrom==2){
            title.setText("找回密码");
            login_code_tv.setVisibility(View.GONE);
            botm_ly.setVisibility(View.GONE);
            sure_tv.setText("下一步");
        }else if (mFrom==1){
            title.setText("免密登录/注册");
            sure_tv.setText("确认");
        }else if (mFrom == 4) {
            title.setText("绑定手机号");
            sure_tv.setText("确认");
        }
        // The dialog must exist before loadImageCode runs, because that method's callbacks dismiss
        // it.
        loadingDialog = createLoadingDialog(context, "");
        loadImageCode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown started in getCode so it no longer drives mCodeHandler after the
        // screen is destroyed.
        if (mCodeTimer!=null){
            mCodeTimer.cancel();
        }
    }

    @Event(type = View.OnClickListener.class,
            value = {R.id.back, R.id.user_protocol_tv, R.id.privacy_protocol_tv,
                    R.id.sure_tv, R.id.code_hint_tv, R.id.login_code_tv,
                    R.id.img_code_iv})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.login_code_tv:
                // Returns result code 101 to the caller and closes, without sending any request.
                setResult(101);
                finish();
                break;
            case R.id.user_protocol_tv:
                // The same web page activity serves both links: from 1 for the user-protocol view
                // here and from 0 for the privacy view below.
                Intent in = new Intent(context, AboutUsWapActivity.class);
                in.putExtra("from", 1);
                enterActivity(in);
                break;
            case R.id.privacy_protocol_tv:
                Intent in1 = new Intent(context, AboutUsWapActivity.class);
                in1.putExtra("from", 0);
                enterActivity(in1);
                break;
            case R.id.sure_tv:
                // Recovery mode goes straight to fetchPsw, which does no empty-field checks of its
                // own.
                if (mFrom == 2) {
                    fetchPsw();
                } else {
                    // The trimmed values are checked here, and the request methods send the fields
                    // trimmed too.
                    String phone = phone_et.getText().toString().trim();
                    String code = code_et.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtils.showToast("请输入手机号");
                        break;
                    }
                    if (TextUtils.isEmpty(code)) {
                        ToastUtils.showToast("请输入验证码");
                        break;
                    }
                    // Mode 4 binds the phone; mode 1 and any other mode go through goLogin.
                    if (mFrom == 4) {
                        bindPhone();
                    } else {
                        goLogin();
                    }

                }
                break;
            case R.id.code_hint_tv:
                // Unlike the confirm path, the number is not trimmed before it is validated and
                // sent.
                String phone = phone_et.getText().toString();
                if (TextUtils.isEmpty(phone)){
                    ToastUtils.showToast("请输入手机号");
                    break;
                }
                if (!Tool.isMobileNO(phone)){
                    ToastUtils.showToast("手机号码输入有误");
                    break;
                }
                if (!Tool.isMobileNO(phone)){
                    ToastUtils.showToast("手机号码输入有误");
                    break;
                }

                // getCode still checks the captcha field and the network before sending.
                getCode(phone);
                break;
            case R.id.img_code_iv:
                loadImageCode();
                break;
        }
    }

    /**
     * Created in onCreate, started after a successful send and cancelled in onDestroy.
     */
    private RegisterCodeTimer mCodeTimer;

    /**
     * Created on the thread that builds the activity, so the text updates run there. IN_RUNNING
     * only changes the label while the button stays disabled. END_RUNNING re-enables the button so
     * a new code can be requested.
     */
    Handler mCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RegisterCodeTimer.IN_RUNNING) {
                code_hint_tv.setText(msg.obj.toString());
            } else if (msg.what == RegisterCodeTimer.END_RUNNING) {
                code_hint_tv.setEnabled(true);
                code_hint_tv.setText(msg.obj.toString());
            }
        }
    };

    /**
     * Asks the server to text a login code to the given number, sending the captcha answer along.
     * The loading dialog is shown only after the local checks pass, so an empty captcha or missing
     * network never flashes it.
     */
    private void getCode(final String phone) {

        final String imgCode = img_code_et.getText().toString().trim();
        if (TextUtils.isEmpty(imgCode)) {
            ToastUtils.showToast("请输入图形验证码");
            return;
        }
        if (!HttpUtil.isNetworkConnected(LoginCodeActivity.this)) {
            noNetError();
            return;
        }
        dialogShow();
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", LoginCodeActivity.this,
                        "https://api.app.example/api/user/user/sendLoginCodeV2");
                // The token goes in the X-token header, while the phone and captcha travel as
                // query parameters even though the call is a POST.
                params.addHeader("X-token", token);
                params.addQueryStringParameter("mobilePhone", phone);
                params.addQueryStringParameter("imgCode", imgCode);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        MyLog.e(TAG, "result ===>" + result);
                        BaseBean baseBean = BaseBean.praseJSONObject(result);
                        if (baseBean != null) {
                            switch (baseBean.getRet()) {
                                // A ret of 1 means the code was sent. The button stays disabled
                                // until the timer reports END_RUNNING, so repeated taps cannot
                                // request another code during the countdown.
                                case 1:
                                    code_hint_tv.setEnabled(false);
                                    mCodeTimer.start();
                                    break;
                                default:
                                    ToastUtils.showToast(baseBean.getMsg());
                                    break;
                            }
                        } else {
                            httpDataError();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        httpError(ex);
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        // onFinished runs after success, error or cancel, so the dialog closes in
                        // all three cases.
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                // A token failure means no request is made, so the dialog shown above must be
                // closed here.
                dialogDismiss();
                ToastUtils.showToast("获取token失败");
            }
        });
    }

    /**
     * Sends the phone-code login for mode 1 and opens the session on success. The dialog is shown
     * before the token is fetched and closed by the request callbacks.
     */
    private void goLogin() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        // finalUrl is read only in the mode 1 branch below.
        String finalUrl = mFrom == 1 ?
                "https://api.app.example/api/upms/ssoV2/phoneLogin" :
                "https://api.app.example/api/user/user/recoverPasswordStepOne";
        TokenManager.getInstance(LoginCodeActivity.this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String data) {
                if (mFrom == 1) {
                    RequestParams params = Tool.getParams("", LoginCodeActivity.this, finalUrl);
                    params.addHeader("X-token", data);
                    // The sourceType, userType and platFrom values are fixed strings sent with
                    // every phone-code login.
                    params.addParameter("sourceType", "50100000");
                    params.addParameter("loginName", phone_et.getEditableText().toString().trim());
                    params.addParameter("phoneCode", code_et.getEditableText().toString().trim());
                    params.addParameter("userType", "1");
                    params.addParameter("platFrom", "3");
                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            MyLog.e(TAG, "result ===>" + result);
                            BaseBean1 baseBean = BaseBean1.praseJSONObject(result);
                            if (baseBean != null) {
                                switch (baseBean.getRet()) {
                                    case 1:
                                        // The login flag is set before the profile request.
                                        // BaseBean1's data becomes getUserInfo's isFirst flag:
                                        // true sends the user on to set a password, while false
                                        // finishes with result 1.
                                        SpUtils.setBool(LoginCodeActivity.this, "X_LOGIN", true);
                                        getUserInfo(baseBean.getData());
                                        break;
                                    default:
                                        ToastUtils.showToast(baseBean.getMsg());
                                        break;
                                }
                            } else {
                                httpDataError();
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ex.printStackTrace();
                            httpError(ex);
                            // On failure dialogDismiss runs here and again in onFinished, so it
                            // must tolerate being called twice.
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
                } else if (mFrom == 2) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("mobilePhone", phone_et.getText().toString());
                        jsonObject.put("phoneCode", img_code_et.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // In any mode other than 1 or 2, the callback only closes the dialog shown
                    // before the token request.
                    dialogDismiss();
                }
            }

            @Override
            public void onFailure(String error) {
                dialogDismiss();
                ToastUtils.showToast("获取token失败");
            }
        });
    }

    /**
     * 绑定手机号
     */
    private void bindPhone() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        TokenManager.getInstance(LoginCodeActivity.this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String data) {
                if (mFrom == 4) {
                    try {
                        JSONObject jsonObjecta = new JSONObject();                                  //登陆账户信息
                        // The body has two parts: loginInfo, with the source type, trimmed phone
                        // and trimmed SMS code, and regInfo, whose three fields are sent as empty
                        // strings.
                        jsonObjecta.put("sourceType", String.valueOf(6000));         //登陆系统来源
                        jsonObjecta.put("loginName", phone_et.getEditableText().toString().trim());        //登陆账户名
                        jsonObjecta.put("phoneCode", code_et.getEditableText().toString().trim());         //登陆密码/验证码

                        //新注册账户信息
                        JSONObject jsonObjectb = new JSONObject();
                        jsonObjectb.put("inviterCode", "");
                        jsonObjectb.put("nickName", "");
                        jsonObjectb.put("userLogo", "");


                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("loginInfo", jsonObjecta);
                        jsonObject.put("regInfo", jsonObjectb);

                        // The JSON text is handed to Tool.getParams as the request body, and the
                        // Content-Type header marks it as UTF-8 JSON.
                        RequestParams params = Tool.getParams(jsonObject.toString(), LoginCodeActivity.this,
                                "https://api.app.example/api/upms/sso/app/phoneCodeLogin");
                        params.addHeader("X-token", data);
                        params.addHeader("Content-Type", "application/json;charset=UTF-8");
                        MyLog.e(TAG, "request ===>" + params.toString());
                        x.http().post(params, new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                // The dialog is closed here before getUserInfo shows it again for
                                // the profile request.
                                dialogDismiss();
                                MyLog.e(TAG, "result ===>" + result);
                                BaseBean baseBean = BaseBean.praseJSONObject(result);
                                if (baseBean != null) {
                                    switch (baseBean.getRet()) {
                                        case 1:
                                            // The response data is stored as X_TOKEN together with
                                            // the login flag. getUserInfo(false) then ends the
                                            // screen with result 1.
                                            SpUtils.setString(LoginCodeActivity.this, "X_TOKEN", baseBean.getData());
                                            SpUtils.setBool(LoginCodeActivity.this,"X_LOGIN",true);
                                            getUserInfo(false);
                                            break;
                                        default:
                                            ToastUtils.showToast(baseBean.getMsg());
                                            break;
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
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (mFrom == 2) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("mobilePhone", phone_et.getText().toString());
                        jsonObject.put("phoneCode", img_code_et.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(String error) {
                dialogDismiss();
                ToastUtils.showToast("获取token失败");
            }
        });
    }

    /**
     * Loads the signed-in user's profile, replaces the stored user with it and closes the screen.
     * isFirst picks between opening the password page (result 2) and returning result 1.
     */
    private void getUserInfo(final boolean isFirst) {
        if (!HttpUtil.isNetworkConnected(LoginCodeActivity.this)){
            noNetError();
            return;
        }
        dialogShow();
        TokenManager.getInstance(LoginCodeActivity.this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String data) {
                JSONObject jsonObject = new JSONObject();
                RequestParams params = Tool.getParams("",LoginCodeActivity.this,
                        "https://api.app.example/api/user/user/getUserInfoByUserCenter");
                params.addHeader("X-token", data);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        MyLog.e(TAG, "result ===>" + result);
                        BaseBean baseBean = BaseBean.praseJSONObject(result);
                        if (baseBean != null) {
                            switch (baseBean.getRet()) {
                                case 1:
                                    // The data string is parsed with Gson into a UserBean before
                                    // the database is touched.
                                    UserBean userBean = new Gson().fromJson(baseBean.getData(), UserBean.class);
                                    try {
                                        // Dropping the table before saving leaves only this user
                                        // stored.
                                        SqlUtil.db.dropTable(UserBean.class);
                                        SqlUtil.db.save(userBean);
                                        // First login starts AlterPswActivity with from 1 and
                                        // returns result 2, so the caller can tell it apart from a
                                        // plain login (result 1).
                                        if (isFirst){
                                            Intent intent = new Intent(context,AlterPswActivity.class);
                                            intent.putExtra("from",1);
                                            enterActivity(intent);
                                            setResult(2);
                                            finish();
                                        }else {
                                            setResult(1);
                                            finish();
                                        }

                                    } catch (DbException e) {
                                        e.printStackTrace();

                                    }
                                    break;
                                default:
                                    ToastUtils.showToast(baseBean.getMsg());
                                    break;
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

            @Override
            public void onFailure(String error) {
                dialogDismiss();
                ToastUtils.showToast("获取token失败");
            }
        });

    }

    /**
     * Checks the SMS code for the recovery flow. On success it hands the server's data to
     * AlterPswActivity, which resets the password. Phone and code are sent untrimmed as query
     * parameters of a GET.
     */
    private void fetchPsw() {

        if (!HttpUtil.isNetworkConnected(LoginCodeActivity.this)) {
            noNetError();
            return;
        }
        dialogShow();
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", LoginCodeActivity.this,
                        "https://api.app.example/api/user/user/recoverPasswordStepOne");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("mobilePhone", phone_et.getEditableText().toString());
                params.addQueryStringParameter("phoneCode", code_et.getEditableText().toString());
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {

                        BaseBean baseBean = BaseBean.praseJSONObject(result);
                        if (baseBean != null && baseBean.getRet() == 1) {
                            // The server message is shown here for a successful response; other
                            // codes show it in the default branch below.
                            ToastUtils.showToast(baseBean.getMsg());
                        }
                        if (baseBean != null) {
                            switch (baseBean.getRet()) {
                                case 1:
                                    //验证码校验通过，进入重置密码页
                                    Intent intent = new Intent(context, AlterPswActivity.class);
                                    // mFrom (2 on this path) and the server's data string travel
                                    // to AlterPswActivity as "from" and "value". This screen then
                                    // finishes, so back does not return to it.
                                    intent.putExtra("from", mFrom);
                                    intent.putExtra("value", baseBean.getData());
                                    enterActivity(intent);
                                    finish();
                                    break;
                                default:
                                    ToastUtils.showToast(baseBean.getMsg());
                                    break;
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

            @Override
            public void onFailure(String error) {
                dialogDismiss();
                ToastUtils.showToast("获取token失败");
            }
        });

    }

    /**
     * Returns a four-digit number: nextInt(9000) gives 0 to 8999, and adding 1000 shifts that to
     * 1000 to 9999. For example, 0 becomes 1000 and 8999 becomes 9999.
     */
    private int generateRandomCode(){
        Random random = new Random();
        int code = random.nextInt(9000)+1000;
        return code;
    }

    /**
     * Fetches a new captcha image into img_code_iv. It runs when the screen opens and each time
     * the image is tapped.
     */
    private void loadImageCode() {
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {

            @Override
            public void onSuccess(String token) {

                // The token travels in the query string here rather than a header. The random v
                // value, together with the memory cache being off, makes each load request a new
                // image instead of reusing the previous one.
                String url = "https://api.app.example/api/user/user/getImgValidCodeByLogin"
                        + "?token=" + token + "&v="+generateRandomCode();
                // The image is fetched at 160 by 40 without cropping. If loading fails, the
                // placeholder drawable is shown instead.
                ImageOptions options = new ImageOptions.Builder()
                        .setUseMemCache(false)
                        .setIgnoreGif(false)
                        .setFailureDrawableId(R.drawable.ps_image_placeholder)
                        .setCrop(false)
                        .setSize(160, 40)
                        .build();
                x.image().bind(img_code_iv, Tool.serverUrl(url), options, new Callback.CommonCallback<Drawable>() {
                    @Override
                    public void onSuccess(Drawable result) {
                        // loadImageCode never shows the dialog itself; these calls only close
                        // whichever dialog is open when the image settles.
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        dialogDismiss();
                        // A failed load leaves the placeholder in place and tells the user, who
                        // can tap the image to try again.
                        ToastUtils.showToast("图形验证码加载失败");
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

            // If the token cannot be fetched, no image request is made and nothing is shown to the
            // user.
            @Override
            public void onFailure(String error) {
            }
        });
    }

}
