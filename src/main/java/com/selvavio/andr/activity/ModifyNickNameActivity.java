/*
 * Lets the user submit a new nickname, which goes to a server-side review instead of taking effect
 * at once. The current name arrives as the "name" intent extra and fills the input. The confirm
 * button rejects an empty entry or one equal to the old name, then calls changeNickName. That
 * method checks the network, shows a loading dialog, fetches a token and POSTs an audit request of
 * type 1 carrying the new and old values. A ret of 1 shows a pending-review toast and closes the
 * screen. Any other ret shows the server's message.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_modify_nick_name)
public class ModifyNickNameActivity extends BaseActivity {

    private String TAG = ModifyNickNameActivity.class.getSimpleName();

    @ViewInject(R.id.title)
    private TextView titleTv;

    @ViewInject(R.id.name_et)
    private EditText nameEt;

    private String oldName;//老昵称

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        titleTv.setText("修改昵称");
        initView();
    }

    @Override
    protected void initView() {
        // Read before super.initView, so the field is filled before any base-class setup runs. If
        // the extra is absent, oldName is null; the equality check below then never matches, and
        // updateBefore is sent as "".
        oldName = getIntent().getStringExtra("name");
        nameEt.setText(oldName);

        super.initView();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.cancel_btn, R.id.sure_btn})
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
            case R.id.cancel_btn:
                finish();
                break;
            case R.id.sure_btn:
                Log.e("TAG", "oldName ===>" + oldName);
                Log.e("TAG", "newName ===>" + nameEt.getText().toString());
                // Only a completely empty field is rejected. A name made only of spaces passes
                // this check.
                if (nameEt.getText().toString().isEmpty()) {
                    ToastUtils.showToast("请输入新的昵称");
                    return;
                }
                // The comparison is exact and case-sensitive, so a name that differs only in
                // letter case still counts as new.
                if (nameEt.getText().toString().equals(oldName)) {
                    ToastUtils.showToast("新昵称不能和老昵称相同");
                    return;
                }
                changeNickName();
                break;
        }
    }

    /**
     * Every exit path after dialogShow dismisses the dialog: onFinished after the HTTP callbacks,
     * onError, and the token onFailure.
     */
    private void changeNickName() {
        if (!HttpUtil.isNetworkConnected(context)) {
            noNetError();
            return;
        }
        dialogShow();
        TokenManager mt = TokenManager.getInstance(context);
        mt.getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {

                final RequestParams params = Tool.getParams("", context, "https://api.donation-platform.example/api/user/sensitive/auditRecord/front/user/submitSensitiveAudit");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("type", "1");//类型：1、昵称
                params.addQueryStringParameter("updateAfter", nameEt.getText().toString());
                // An empty old name is sent as an empty string instead of leaving the parameter
                // out.
                params.addQueryStringParameter("updateBefore", !TextUtils.isEmpty(oldName) ? oldName : "");
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        MyLog.e("TAG", "result ===>" + result);
                        BaseBean baseBean = BaseBean.praseJSONObject(result);
                        if (baseBean != null) {
                            // The screen closes without setting a result, so the caller receives
                            // no signal that a nickname was submitted.
                            if (baseBean.getRet() == 1) {//成功
                                ToastUtils.showToast(context, "昵称修改成功，请耐心等待审核");
                                finish();
                            } else {//返回异常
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
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 检查特定的错误码
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(ModifyNickNameActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(ModifyNickNameActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                    }

                    // xUtils calls onFinished after success, error or cancel, so this dismiss also
                    // covers the success path, which does not close the dialog itself.
                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                dialogDismiss();
                ToastUtils.showToast(ModifyNickNameActivity.this, "获取token失败");
            }
        });
    }
}
