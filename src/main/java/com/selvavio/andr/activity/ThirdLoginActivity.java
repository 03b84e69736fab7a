/*
 * Lets the user sign in with WeChat or switch to code login, and both routes need the agreement
 * checkbox to be ticked first. A WeChat tap sends an authorization request through the SDK. The
 * result comes back as a JSONObject on the EventBus, which the activity registers for in onCreate
 * and unregisters from in onDestroy. A returned code goes to wxLogin, which fetches a token, posts
 * the code and then either hands over to phone binding or, after a delay, calls getUserInfo.
 * getUserInfo replaces the stored UserBean table with the fetched profile and closes the screen,
 * opening MainActivity or returning result 1.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.bean.UserBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.MyLog;
import com.selvavio.andr.util.SpUtils;
import com.selvavio.andr.util.SqlUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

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

@ContentView(R.layout.activity_third_login)
public class ThirdLoginActivity extends BaseActivity {

    @ViewInject(R.id.top_ly)
    private RelativeLayout top_ly;

    @ViewInject(R.id.user_protocol_tv)
    private TextView user_protocol_tv;

    @ViewInject(R.id.privacy_protocol_tv)
    private TextView privacy_protocol_tv;

    @ViewInject(R.id.check_box)
    private CheckBox check_box;

    private IWXAPI wxApi;

    /**
     * Read from the "from" extra in initView, with 0 as the default; getUserInfo opens
     * MainActivity only when it is 1 and otherwise returns result 1.
     */
    private int mFrom = 0;//来源页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initView, because initView uses the injected top_ly.
        x.view().inject(this);
        // Registering here means the activity is listening before any authorization result can be
        // posted; because onMessage is non-sticky, an event posted earlier would be missed.
        EventBus.getDefault().register(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        mFrom = getIntent().getIntExtra("from",0);
        // The handle is created once and later used by the WeChat button to send the authorization
        // request.
        wxApi = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID");

        // The loading dialog is built here, before either network method can run.
        loadingDialog = createLoadingDialog(context,"");
        top_ly.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    @Event(value = {R.id.wx_login_tv,R.id.code_login_tv,R.id.user_protocol_tv,R.id.privacy_protocol_tv,
            R.id.back,R.id.login_pwd_tv},type = View.OnClickListener.class)
    private void onBtnClick(View v){
        // A click reaches this switch only if its id is in the @Event list above.
        switch (v.getId()){
            case R.id.wx_login_tv:
                // Both login routes are gated by the agreement checkbox; if it is unticked, only a
                // toast asking the user to accept both agreements appears.
                if (check_box.isChecked()) {
                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    // The reply does not come back here; it arrives later as a JSONObject event
                    // handled by onMessage.
                    wxApi.sendReq(req);
                } else {
                    ToastUtils.showToast("请先阅读并同意《用户协议》和《隐私协议》");
                }
                break;
            // Both agreement links open the same web page activity and are told apart by the
            // "from" extra: 0 for the privacy agreement and 1 for the user agreement.
            case R.id.privacy_protocol_tv: {
                Intent intent = new Intent(context, AboutUsWapActivity.class);
                intent.putExtra("from", 0);
                enterActivity(intent);
                break;
            }
            case R.id.user_protocol_tv: {
                Intent intent = new Intent(context, AboutUsWapActivity.class);
                intent.putExtra("from", 1);
                enterActivity(intent);
                break;
            }
            // Closes the screen without setting any result.
            case R.id.login_pwd_tv:
                finish();
                break;
            case R.id.code_login_tv:
                if (check_box.isChecked()) {
                    Intent intent = new Intent(context,LoginCodeActivity.class);
                    intent.putExtra("from",1);
                    // Request code 1 links LoginCodeActivity's result to the handling in
                    // onActivityResult.
                    enterActivity(intent,1);
                } else {
                    ToastUtils.showToast("请先阅读并同意《用户协议》和《隐私协议》");
                }


                break;
            case R.id.back:
                // Result 3 marks a back press, separate from the result 1 that signals a finished
                // login.
                setResult(3);
                finish();
                break;
        }
    }

    /**
     * If the network check fails, noNetError is called and no token is fetched.
     */
    private void wxLogin(final String code){
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();

        // The login post is built inside the token callback so it can carry the token in the
        // X-token header; if getting the token fails, the dialog is dismissed and a toast is
        // shown.
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                MyLog.e("TAG","token ===>" + token);
                RequestParams params = new RequestParams(Tool.serverUrl("https://app.example/api/upms/sso/app/login"));
                params.addBodyParameter("code", code);
                params.addBodyParameter("configType", String.valueOf(4));//微信登录
                params.addHeader("X-token", token);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        MyLog.e("TAG", "result ===>" + result);
                        BaseBean baseBean = BaseBean.praseJSONObject(result);
                        if (baseBean != null) {
                            if (baseBean.getRet() == 1) {
                                // When ret is 1, the data string decides the route:
                                // "NEED_BIND_PHONE" starts LoginCodeActivity with from 4 and
                                // closes this screen, and any other value counts as logged in.
                                if (baseBean.getData().equals("NEED_BIND_PHONE")) {
                                    Intent intent = new Intent(ThirdLoginActivity.this, LoginCodeActivity.class);
                                    intent.putExtra("from", 4);
                                    startActivity(intent);

                                    finish();
                                } else {
                                    // The X_LOGIN flag is saved before the profile fetch, so it
                                    // stays set even if getUserInfo fails later.
                                    SpUtils.setBool(ThirdLoginActivity.this, "X_LOGIN", true);
                                    // The profile fetch runs 600 ms later; onFinished has already
                                    // dismissed the dialog by then, and getUserInfo shows it
                                    // again.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            getUserInfo();
                                        }
                                    }, 600);
                                }

                            } else {
                                ToastUtils.showToast(baseBean.getMsg());
                            }

                        } else {
                            httpDataError();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // The dialog is dismissed in both onError and onFinished, so it comes down
                        // whichever path ends the request.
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
            public void onFailure(String errorMessage) {
                dialogDismiss();
                ToastUtils.showToast("获取token失败");
            }
        });
    }

    /**
     * Fetches the profile from the user center with a GET request built by Tool.getParams from an
     * empty parameter string, with the token in the header, and stores it as the only UserBean
     * row.
     */
    private void getUserInfo() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();

        TokenManager.getInstance(ThirdLoginActivity.this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                JSONObject jsonObject = new JSONObject();

                String param = "";
                RequestParams params = Tool.getParams(param, ThirdLoginActivity.this, "https://app.example/api/user/user/getUserInfoByUserCenter");
                params.addHeader("X-token", token);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        MyLog.e("TAG", "result ===>" + result);
                        BaseBean baseBean = BaseBean.praseJSONObject(result);
                        if (baseBean != null) {
                            if (baseBean.getRet() == 1) {
                                // The response data string is parsed directly into a UserBean with
                                // Gson.
                                UserBean bean = new Gson().fromJson(baseBean.getData(), UserBean.class);
                                try {
                                    // If the drop or save throws, the trace is printed, a toast
                                    // says the login failed and the screen stays open.
                                    SqlUtil.db.dropTable(UserBean.class);
                                    SqlUtil.db.save(bean);

                                    // The screen closes 500 ms after the save: mFrom 1 opens
                                    // MainActivity, and any other value returns result 1 to the
                                    // caller.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialogDismiss();
                                            if (mFrom == 1) {
                                                startActivity(new Intent(ThirdLoginActivity.this, MainActivity.class));
                                            } else {
                                                setResult(1);
                                            }
                                            finish();
                                        }
                                    }, 500);




                                } catch (DbException e) {
                                    e.printStackTrace();
                                    ToastUtils.showToast("登录失败");
                                }

                            } else {
                                ToastUtils.showToast(baseBean.getMsg());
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
            public void onFailure(String errorMessage) {
                dialogDismiss();
                ToastUtils.showToast("获取token失败");
            }
        });


    }

    /**
     * Handles the return from LoginCodeActivity, which was started with request code 1. Result 101
     * just closes this screen, result 1 is passed on as result 1 before closing, and any other
     * result leaves the screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == 101) {
                finish();
            }
            if (resultCode == 1) {
                setResult(1);
                finish();
            }
        }
    }

    /*
     * 接收微信授权结果
     * */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onMessage(JSONObject jsonObject) throws JSONException {
        // Events whose type is not "wx_login" are ignored. A "code" key means authorization
        // succeeded; otherwise the status "cancel" or "fail" picks the toast, other statuses show
        // nothing, and a missing status makes getString throw the declared JSONException.
        if (jsonObject.has("type") && jsonObject.getString("type").equals("wx_login")) {
            if (jsonObject.has("code")) {
                //使用code 登录验证
                wxLogin(jsonObject.getString("code"));
            } else {
                if (jsonObject.getString("status").equals("cancel")) {
                    ToastUtils.showToast("用户取消登录");
                } else if (jsonObject.getString("status").equals("fail")) {
                    ToastUtils.showToast("登录失败," + jsonObject.getString("errorMsg"));
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so authorization results stop reaching the
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
