/*
 * Runs a phone-and-password login screen and then loads and stores the signed-in user's profile.
 * The click handler checks the input and calls goLogin, which gets a token from TokenManager and
 * posts the credentials. On a success code it marks X_LOGIN true and, after 600 ms, calls
 * getUserInfo. That method fetches the profile, replaces the stored UserBean row, and closes the
 * screen after 500 ms. The "from" extra held in mFrom decides whether MainActivity is opened on
 * back or after login. The screen also closes when a child login screen returns result 1 or when
 * an EventBus "finish" message arrives.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.bean.UserBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.MyLog;
import com.selvavio.andr.util.RegisterCodeTimer;
import com.selvavio.andr.util.SpUtils;
import com.selvavio.andr.util.SqlUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.top_ly)
    private RelativeLayout top_ly;
    @ViewInject(R.id.name_et)
    private EditText name_et;
    @ViewInject(R.id.psw_et)
    private EditText psw_et;
    @ViewInject(R.id.see_iv)
    private ImageView see_iv;
    @ViewInject(R.id.login_code_tv)
    private TextView login_code_tv;
    @ViewInject(R.id.check_box)
    private CheckBox check_box;
    @ViewInject(R.id.user_protocol_tv)
    private TextView user_protocol_tv;
    @ViewInject(R.id.privacy_protocol_tv)
    private TextView privacy_protocol_tv;
    @ViewInject(R.id.psw_tv)
    private TextView psw_tv;
    private RegisterCodeTimer mCodeTimer;
    /**
     * Despite its name, this only tracks whether the password is shown in plain text. It starts
     * false, so the field is masked until see_iv is tapped.
     */
    private boolean isAgree = false;
    private String TAG = LoginActivity.class.getName();
    /**
     * Comes from the launching intent's "from" extra, defaulting to 0. A value of 2 makes back
     * open MainActivity on the main tab, and 1 makes a finished login start MainActivity. Any
     * other value just finishes.
     */
    private int mFrom = 0;
    private static final int TAKE_PHOTO_REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and @Event handlers, so it must run before initView, which
        // touches top_ly and check_box.
        x.view().inject(this);
        initView();
        // Paired with the unregister in onDestroy; without it onMessage never receives the
        // "finish" broadcast.
        EventBus.getDefault().register(this);
        mFrom = getIntent().getIntExtra("from", 0);
        // Resets the logged-in flag and clears the cached token on every open. goLogin sets
        // X_LOGIN back to true only after the server accepts the credentials.
        SpUtils.setBool(this, "X_LOGIN", false);
        TokenManager.getInstance(context).clearToken();

        // The result arrives through a callback. When it reports logged in, the screen hands over
        // to MainActivity and removes itself from the back stack.
        Tool.isLogin(context, new Tool.LoginCheckCallback() {
            @Override
            public void onResult(boolean isLogin) {
                if (isLogin) {
                    Intent intent = new Intent(context, MainActivity.class);
                    enterActivity(intent);
                    finish();
                } else {
                    Tool.goLogin(context);
                }
            }
        });

    }

    @Override
    protected void initView() {
        super.initView();
        // The requests below show and hide a loading dialog through dialogShow and dialogDismiss.
        loadingDialog = createLoadingDialog(context, "");
        top_ly.setBackgroundColor(getResources().getColor(R.color.transparent));

        SpUtils.getString(this, "before_phone");

        check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            }
        });
    }

    @Event(value = {R.id.back, R.id.sure_tv, R.id.see_iv, R.id.psw_tv, R.id.user_protocol_tv
            , R.id.privacy_protocol_tv, R.id.login_code_tv}
            , type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Result code 3 is delivered to whichever screen started this one for a result,
                // before it closes.
                setResult(3);
                // Only when opened with from 2 does back route to MainActivity.
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity and clears screens above
                // it.
                if (mFrom == 2) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("target_fragment", MainActivity.TAB_MAIN);
                    enterActivity(intent);
                }
                finish();
                break;
            case R.id.see_iv:
                // Each tap flips the state. True swaps in HideReturnsTransformationMethod to
                // reveal the text, and false restores the mask.
                isAgree = !isAgree;
                if (isAgree) {
                    see_iv.setImageResource(R.mipmap.tag_see);
                    psw_et.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    see_iv.setImageResource(R.mipmap.tag_see_default);
                    //隐藏密码
                    psw_et.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
                break;

            case R.id.psw_tv:
                Intent psw_intent = new Intent(context, LoginCodeActivity.class);
                psw_intent.putExtra("from", 2);
                // Request code 2 is matched in onActivityResult, so a successful result from
                // LoginCodeActivity closes this screen as well.
                enterActivity(psw_intent, 2);
                break;
            case R.id.login_code_tv:
                Intent code_intent = new Intent(context, ThirdLoginActivity.class);
                code_intent.putExtra("from", 1);
                // Request code 1 pairs with ThirdLoginActivity; a result code of 1 from it also
                // finishes this activity.
                enterActivity(code_intent, 1);
                break;

            case R.id.sure_tv:
                // Both values are trimmed only for validation. A password of three spaces trims to
                // "" and gets the empty-password toast.
                String name = name_et.getText().toString().trim();
                String psw = psw_et.getText().toString().trim();

                // Checks run in a fixed order: empty phone, then Tool.isMobileNO format, then
                // empty password. Only one toast shows per tap, and goLogin runs only when all
                // three pass.
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast("请输入手机号");
                } else {
                    if (!Tool.isMobileNO(name)) {
                        ToastUtils.showToast("手机号码输入有误");
                    } else {
                        if (TextUtils.isEmpty(psw)) {
                            ToastUtils.showToast("请输入密码");
                        } else {
                            goLogin();
                        }
                    }
                }
                break;
            case R.id.user_protocol_tv:
                // Both agreement links open AboutUsWapActivity. The "from" extra is 1 for the user
                // agreement button and 0 for the privacy button.
                Intent intent = new Intent(context, AboutUsWapActivity.class);
                intent.putExtra("from", 1);
                enterActivity(intent);
                break;
            case R.id.privacy_protocol_tv:
                Intent intent1 = new Intent(context, AboutUsWapActivity.class);
                intent1.putExtra("from", 0);
                enterActivity(intent1);
                break;
            default:
                break;
        }
    }


    /**
     * Runs only after the button handler has validated the trimmed phone and password. The request
     * sends the trimmed phone and the password as typed, as AlterPswActivity stores it. The network
     * check comes before dialogShow so no loading dialog is left open when offline.
     */
    private void goLogin() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        // The token comes asynchronously; the login request is built only inside onSuccess. A
        // token failure just closes the dialog with no message.
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                MyLog.e(TAG, "token received");
                // The body nests the credentials, giving
                // {"loginInfo":{"loginName":...,"loginPassword":...,"sourceType":...}}.
                JSONObject paramObject = new JSONObject();
                JSONObject param = new JSONObject();

                try {
                    // The fields are read when the token arrives, not when the button was tapped,
                    // so edits made in between are what gets sent.
                    param.put("loginName", name_et.getText().toString().trim());
                    param.put("loginPassword", psw_et.getText().toString());
                    param.put("sourceType", "50100000");
                    paramObject.put("loginInfo", param);

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                RequestParams params = Tool.getParams(paramObject.toString(), LoginActivity.this,
                        "https://app.example/api/upms/ssoV2/front/loginWithOutCode");
                params.addHeader("X-token", token);
                // xUtils delivers these callbacks on the main thread, which lets the handlers
                // touch views and create a Handler without a Looper argument.
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        MyLog.e(TAG, "result ===>" + result);
                        // A null parse result counts as an unreadable reply and goes to
                        // httpDataError. A parsed reply with ret other than 1 shows the server's
                        // msg instead.
                        BaseBean baseBean = BaseBean.praseJSONObject(result);
                        if (baseBean != null) {
                            if (baseBean.getRet() == 1) {
                                SpUtils.setBool(LoginActivity.this, "X_LOGIN", true);


                                // onFinished dismisses the dialog right after this returns. About
                                // 600 ms later getUserInfo shows it again for the second request.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getUserInfo();
                                    }
                                }, 600);
                            } else {
                                ToastUtils.showToast(baseBean.getMsg());
                            }
                        } else {
                            httpDataError();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        // onFinished also runs after onError, so dialogDismiss is reached twice on
                        // a failed request.
                        throwable.printStackTrace();
                        httpError(throwable);
                        dialogDismiss();
                    }

                    @Override
                    public void onCancelled(CancelledException e) {
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String errorMsg) {
                dialogDismiss();
            }
        });
    }


    /**
     * 获取用户信息数据
     */
    private void getUserInfo() {

        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                JSONObject paramObject = new JSONObject();
                // The profile request is a GET with an empty body; the user is identified only by
                // the X-token header.
                RequestParams params = Tool.getParams("", LoginActivity.this,
                        "https://app.example/api/user/user/getUserInfoByUserCenter");
                params.addHeader("X-token", token);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        MyLog.e(TAG, "result ===>" + result);
                        BaseBean baseBean = BaseBean.praseJSONObject(result);
                        if (baseBean != null) {
                            if (baseBean.getRet() == 1) {
                                Gson gson = new Gson();
                                // The data field of the reply is deserialized straight into
                                // UserBean with Gson.
                                UserBean userBean = gson.fromJson(baseBean.getData(), UserBean.class);

                                try {
                                    // Dropping the table before saving leaves exactly one stored
                                    // user, the one just fetched. If either call throws
                                    // DbException, the trace is printed and the delayed finish is
                                    // never scheduled, so the screen stays open.
                                    SqlUtil.db.dropTable(UserBean.class);
                                    SqlUtil.db.save(userBean);

                                    // The 500 ms delay holds the dialog briefly before the screen
                                    // closes.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialogDismiss();
                                            finish();

                                            // With from 1, MainActivity is started explicitly.
                                            // Other values simply reveal the screen underneath.
                                            if (mFrom == 1) {
                                                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                            }

                                        }
                                    }, 500);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // A ret other than 1 leaves the user on this screen with the
                                // server's message, although X_LOGIN was already set true by
                                // goLogin.
                                ToastUtils.showToast(baseBean.getMsg());
                            }
                        } else {
                            httpDataError();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        throwable.printStackTrace();
                        httpError(throwable);
                        dialogDismiss();
                    }

                    @Override
                    public void onCancelled(CancelledException e) {

                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });

            }

            @Override
            public void onFailure(String errorMsg) {
                dialogDismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either child login screen reporting result code 1 means login finished there, so this
        // screen closes too. Back presses and other result codes leave it open.
        if (requestCode == 1 && resultCode == 1) {
            finish();
        } else if (requestCode == 2 && resultCode == 1) { //验证码登录页面登陆成功
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The timer is only cancelled when it was created; the null check keeps onDestroy from
        // failing otherwise.
        if (mCodeTimer != null) {
            mCodeTimer.cancel();
        }
    }

    /**
     * Receives every String posted to the default EventBus on the main thread. Only the exact text
     * "finish" closes the screen, and all other strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    public void onMessage(String message) {
        if (message.equals("finish")) {
            finish();
        }
    }
}
