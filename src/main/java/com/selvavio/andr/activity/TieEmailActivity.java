/*
 * Binds a new email to the account in two requests. The sure button checks that the input is
 * non-empty, differs from the current email passed in the "email" extra and matches the pattern.
 * getEmailCode then asks the server to mail a code, and on success a dialog collects it and its
 * handler calls bindEmail with the email and code. Each request first gets a token from
 * TokenManager and sends it in the X-token header, and the screen closes only after binding
 * succeeds.
 */
package com.selvavio.andr.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.MyLog;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @desc 绑定邮箱
 */
@ContentView(R.layout.activity_tie_email)
public class TieEmailActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView titleTv ;
    @ViewInject(R.id.email_et)
    private EditText emailEt ;
    @ViewInject(R.id.email_tip_tv)
    private TextView emailTipTv;

    /**
     * Comes from the "email" extra and may be null; null or empty means no email is bound yet, and
     * both the tip text and the same-email check rely on that.
     */
    private String oldEmail ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be injected before the tip text and the title are set.
        x.view().inject(this);
        loadingDialog = createLoadingDialog(context,"");

        oldEmail = getIntent().getStringExtra("email");
        if (oldEmail ==null || oldEmail.isEmpty()) {
            emailTipTv.setText("您当前还未绑定邮箱，请绑定～");
        } else {
            emailTipTv.setText("当前绑定邮箱是：" + oldEmail);
        }

        initView();
    }

    @Override
    protected void initView() {
        titleTv.setText("绑定邮箱");
        super.initView();
    }

    @Event(value = {R.id.back, R.id.sure_btn}, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.sure_btn:
                // Trimming keeps surrounding spaces from failing the pattern or slipping past the
                // same-email check.
                String email = emailEt.getText().toString().trim();
                if (email.isEmpty()){
                    ToastUtils.showToast("请输入邮箱");
                    return;
                }

                // The same-email check runs only when an old email exists, so a first binding is
                // never rejected here.
                if (oldEmail != null && !oldEmail.isEmpty() && oldEmail.equals(email)) {
                    ToastUtils.showToast("请输入新的邮箱");
                    return;
                }

                if (!email.matches("^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$")) {
                    ToastUtils.showToast("邮箱格式错误");
                    return;
                }

                getEmailCode(email);
                break;
        }
    }

    //1.获取邮箱验证码
    private void getEmailCode(final String email){
        // With no network, noNetError is called and nothing is sent.
        if (!HttpUtil.isNetworkConnected(context)) {
            noNetError();
            return;
        }
        dialogShow();

        TokenManager.getInstance(context).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                String param = "";
                RequestParams params = Tool.getParams(param, context, "https://app.example/api/user/user/sendEmailVerificationCode");
                params.addHeader("X-token",token);
                // The address is added as a parameter on top of whatever Tool.getParams built from
                // the empty string.
                params.addParameter("userEmail",email);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {

                        MyLog.e("TAG", "result ===>" + result);
                        BaseBean baseBean = BaseBean.praseJSONObject(result);
                        if (baseBean != null) {

                            if (baseBean.getRet() ==1) {
                                ToastUtils.showToast("验证码已发送！");
                                //弹窗
                                Tool.createEditDialog("邮箱验证码"
                                        , "请输入邮箱验证码"
                                        , context, new Handler(){
                                            @Override
                                            public void handleMessage(Message msg) {
                                                // Only message 102 is acted on: its obj is cast to
                                                // the entered code, an empty code gets a toast and
                                                // nothing is sent, and any other code is passed with
                                                // the email to bindEmail.
                                                switch (msg.what) {
                                                    case 102:
                                                        String code = (String) msg.obj;
                                                        if (code.isEmpty()) {
                                                            ToastUtils.showToast("请输入验证码");
                                                            return;
                                                        }

                                                        //2.绑定邮箱
                                                        bindEmail(email,code);
                                                        break;
                                                }
                                                super.handleMessage(msg);
                                            }
                                        }, 101, 102);
                            } else {
                                ToastUtils.showToast(baseBean.getMsg());
                            }

                        } else {
                            httpDataError();
                        }
                        // The dialog is dismissed right after the response is handled, and
                        // onFinished dismisses it again.
                        dialogDismiss();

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

    //绑定邮箱
    private void bindEmail(final String email,String code){
        // Second step: after a network check, a fresh token is fetched and the email and mailed
        // code are posted to the update endpoint. Only ret 1 closes the screen, so after a
        // rejected code the user can press sure again to get a new code.
        if (!HttpUtil.isNetworkConnected(context)) {
            noNetError();
            return;
        }
        dialogShow();

        TokenManager.getInstance(context).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                String param = "";
                RequestParams params = Tool.getParams(param, context, "https://app.example/api/user/user/updateUserEmail");
                params.addHeader("X-token",token);
                params.addParameter("userEmail",email);
                params.addParameter("code",code);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        MyLog.e("TAG", "result ===>" + result);
                        BaseBean baseBean = BaseBean.praseJSONObject(result);
                        if (baseBean != null) {
                            if (baseBean.getRet() == 1) {
                                ToastUtils.showToast("邮箱绑定成功！");
                                // The screen closes only after the server confirms the binding;
                                // any other ret shows the server message and keeps the screen
                                // open.
                                finish();
                            } else {
                                ToastUtils.showToast(baseBean.getMsg());
                            }

                        } else {
                            httpDataError();
                        }
                        dialogDismiss();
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
}
