/*
 * Lets the user type a new password twice and sends it to the server in one of three modes, chosen
 * by the launching intent's "from" extra: 1 sets a password, 2 recovers one and 3 changes one.
 * initView reads the mode and shows the matching title and panels. onBtnClick checks the two
 * fields, and goSubmit gets a token from TokenManager before it posts. The mode, kept in mFrom,
 * picks the endpoint, decides whether a recovery flag is sent and chooses the success toast. On a
 * successful reply the stored UserBean table is dropped and the activity finishes with result code
 * 1.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.bean.UserBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.RegisterCodeTimer;
import com.selvavio.andr.util.SqlUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_alter_psw)
public class AlterPswActivity extends BaseActivity {


    @ViewInject(R.id.psw_et)
    private EditText psw_et;
    @ViewInject(R.id.psw_et1)
    private EditText psw_et1;
    @ViewInject(R.id.sure_tv)
    private TextView sure_tv;
    @ViewInject(R.id.cancel_tv)
    private TextView cancel_tv;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.img_ly)
    private LinearLayout img_ly;
    @ViewInject(R.id.altet_ly)
    private LinearLayout altet_ly;
    @ViewInject(R.id.is_see_check)
    private CheckBox checkBox;
    @ViewInject(R.id.is_see_check1)
    private CheckBox checkBox1;
    /**
     * Cancelled in onDestroy only when it is non-null.
     */
    private RegisterCodeTimer mCodeTimer;
    /**
     * Screen mode from the "from" extra, 0 when the extra is absent: 1 is set, 2 is recover and 3
     * is change. Any other value matches no branch in initView, so the layout's own title and
     * visibility stay as they are.
     */
    private int mFrom;
    private String TAG = "AlterPswActivity";

    private UserBean mUserBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run before initView, because initView uses the @ViewInject fields and
        // they stay null until this call.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        // Example: launched with from=3, the title becomes the change-password text, the cancel
        // button and the image row are hidden, and the altet_ly block is shown.
        mFrom = getIntent().getIntExtra("from", 0);
        if (mFrom == 1) {
            title.setText("设置密码");
            cancel_tv.setVisibility(View.VISIBLE);
            img_ly.setVisibility(View.VISIBLE);
            altet_ly.setVisibility(View.GONE);
        } else if (mFrom == 2) {
            title.setText("找回密码");
            cancel_tv.setVisibility(View.GONE);
            img_ly.setVisibility(View.VISIBLE);
            altet_ly.setVisibility(View.GONE);
        }  else if (mFrom == 3) {
            title.setText("修改密码");
            cancel_tv.setVisibility(View.GONE);
            img_ly.setVisibility(View.GONE);
            altet_ly.setVisibility(View.VISIBLE);
        }
        // Created here, before any click can reach goSubmit, which shows and dismisses the loading
        // dialog.
        loadingDialog = createLoadingDialog(context, "");
        // When checked, psw_et shows plain text, and unchecking masks it again. The second box
        // does the same for the confirmation field, so each field toggles on its own.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    psw_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    psw_et.setTransformationMethod(PasswordTransformationMethod.getInstance());

                }
            }
        });
        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    psw_et1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    psw_et1.setTransformationMethod(PasswordTransformationMethod.getInstance());

                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled only when one exists, so it does not keep running after the
        // activity is gone.
        if (mCodeTimer != null) {
            mCodeTimer.cancel();
        }
    }


    @Event(value = {R.id.back, R.id.is_see_check, R.id.sure_tv, R.id.cancel_tv}, type = View.OnClickListener.class)
    private void onBtnClick(View view) {
        switch (view.getId()) {
            // Back and cancel take the same path. A sticky "finish" string is posted on the
            // default EventBus, so subscribers that register later still receive it, and then this
            // activity closes.
            case R.id.back:
            case R.id.cancel_tv:
                EventBus.getDefault().postSticky("finish");
                finish();
                break;
            case R.id.sure_tv:

                // The checks run in order and stop at the first failure: empty password, then
                // empty confirmation, then an exact string match. goSubmit is called only when all
                // three pass. Example: "abc1" and "abc1 " differ by the trailing space and are
                // rejected.
                if (TextUtils.isEmpty(psw_et.getText())) {
                    ToastUtils.showToast("请输入密码");
                } else if (TextUtils.isEmpty(psw_et1.getText().toString())) {
                    ToastUtils.showToast("请输入确认密码");
                } else if (!psw_et1.getText().toString().equals(psw_et.getText().toString())) {
                    //密码不一致
                    ToastUtils.showToast("确认密码与密码不一致");
                } else {
                    goSubmit();
                }

                break;

            default:
                break;
        }
    }

    //提交
    private void goSubmit() {
        // With no connection it reports the error and returns before the loading dialog is shown.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        String requestUrl;
        String flag = "";
        // Modes 1 and 3 share the update endpoint. Every other mode uses the recovery step-two
        // endpoint and reads the "value" extra as the flag.
        if (mFrom == 1 || mFrom == 3) {
            requestUrl = "https://service.example/api/user/user/updateUserPwd";
        } else {
            requestUrl = "https://service.example/api/user/user/recoverPasswordStepTwo";
            flag = getIntent().getStringExtra("value");
        }
        // These final copies exist because the anonymous callbacks below capture the locals.
        final String finalFlag = flag;
        final String finalUrl = requestUrl;
        TokenManager.getInstance(AlterPswActivity.this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                // The text is read inside the token callback, so it is the field's content when
                // the token arrives. newPwd and confirmPwd carry the same string, since onBtnClick
                // already required the two fields to match.
                String newPwd = psw_et.getEditableText().toString();
                String strJson = "";
                // The body is empty. The server gets its data from the X-token header and the
                // query parameters.
                RequestParams params = Tool.getParams(strJson, AlterPswActivity.this, finalUrl);
                params.addHeader("X-token", token);
                params.addQueryStringParameter("newPwd", newPwd);
                params.addQueryStringParameter("confirmPwd", newPwd);
                // Only mode 2 sends the flag. Any other mode that took the recovery URL reads the
                // extra but never sends it.
                if (mFrom == 2) {
                    params.addQueryStringParameter("flag", finalFlag);
                }
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // A null bean means the reply could not be parsed, and it goes to
                        // httpDataError. Otherwise the server's msg is toasted first, and a ret of
                        // 1 is the only value treated as success.
                        BaseBean baseBean = BaseBean.praseJSONObject(result);
                        if (baseBean != null) {
                            ToastUtils.showToast(baseBean.getMsg());
                            if (baseBean.getRet() == 1) {
                                try {
                                    // The stored user table is dropped only once the password
                                    // call succeeded. A failure to drop is only logged.
                                    SqlUtil.db.dropTable(UserBean.class);
                                } catch (DbException e1) {
                                    e1.printStackTrace();
                                }
                                // Both branches set result code 1 and finish. They differ only in
                                // the toast: set for modes 1 and 3, recovered for every other
                                // mode.
                                if (mFrom == 1 || mFrom == 3) {
                                    //设置成功
                                    ToastUtils.showToast("设置成功");
                                    setResult(1);
                                    finish();
                                } else {
                                    ToastUtils.showToast("找回成功");
                                    setResult(1);
                                    finish();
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
                        dialogDismiss();

                        // Only an HttpException carries a status code and a body. A 401 whose body
                        // contains the not-logged-in text opens LoginActivity and returns early,
                        // which skips the generic failure toast. Any other error ends with that
                        // toast.
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String responseBody = httpEx.getResult();

                            Log.e(TAG, "HttpException - errorCode: " + errorCode +
                                    ", result: " + responseBody);

                            if (errorCode.equals("401") &&
                                    responseBody != null &&
                                    responseBody.contains("未登录")) {
                                // 处理会话过期
                                Intent intent = new Intent(AlterPswActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }

                        // 显示错误信息
                        ToastUtils.showToast(AlterPswActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                        // Runs after success or error, so the dialog also closes on the success
                        // path, which does not dismiss it itself.
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                // A token failure never reaches the HTTP call, so the dialog shown in goSubmit is
                // closed here.
                dialogDismiss();
                ToastUtils.showToast("获取token失败");
            }
        });
    }

}
