/*
 * Submits a real-name verification. The user types a name and an ID number, onBtnClick trims and
 * validates them, and commitAuth gets a token from TokenManager before posting both as query
 * parameters. A ret of 1 toasts that verification was submitted and closes the screen, while any
 * other ret shows the server's message. Token and HTTP failures both end with the loading dialog
 * dismissed.
 */
package com.selvavio.andr.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

@ContentView(R.layout.activity_auth)
public class AuthActivity extends BaseActivity {

    @ViewInject(R.id.name_et)
    private EditText nameEt;

    @ViewInject(R.id.idCardNum_et)
    private EditText idCardEt;

    @ViewInject(R.id.sure_btn)
    private Button sureBtn;

    @ViewInject(R.id.title)
    private TextView titleTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are injected before initView, because initView writes to titleTv.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        titleTv.setText("实名认证");
        super.initView();
    }

    @Event(value = {R.id.back, R.id.sure_btn}, type = View.OnClickListener.class)
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.sure_btn:

                // Both values are trimmed, so input made only of spaces counts as empty. Each
                // check shows its own toast and returns, so at most one message appears per tap.
                String name = nameEt.getText().toString().trim();
                String idCard = idCardEt.getText().toString().trim();
                if (name.isEmpty()) {
                    ToastUtils.showToast("请输入姓名");
                    return;
                }
                if (idCard.isEmpty()) {
                    ToastUtils.showToast("请输入身份证号");
                    return;
                }
                // The pattern expects 18 characters: a first digit from 1 to 9 and five more
                // digits, a year from 1800 to 2099, a month from 01 to 12, a day from 01 to 31,
                // three digits, and a final digit or X or x. Example: "110101199003071234" splits
                // into 110101, 1990, 03, 07, 123 and 4, and it matches. Only the shape is checked,
                // so a month 02 with day 31 still passes.
                String idCardRegex = "^[1-9]\\d{5}(18|19|20)\\d{2}((0[1-9])|(1[0-2]))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$";
                if (!idCard.matches(idCardRegex)) {
                    ToastUtils.showToast("身份证号格式错误");
                    return;
                }
                commitAuth(name, idCard);


                break;
            default:
                break;
        }
    }

    private void commitAuth(String name, String idCard) {
        // With no connection it returns before the loading dialog is shown.
        if (!HttpUtil.isNetworkConnected(context)) {
            noNetError();
            return;
        }
        dialogShow();
        TokenManager.getInstance(context).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                // The body is empty. The token goes in the X-token header, and the name and the ID
                // number go in as query parameters, the number under the key idNum.
                RequestParams params = Tool.getParams("", context, "https://service.example/api/user/user/UserVerified");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("name", name);
                params.addQueryStringParameter("idNum", idCard);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        MyLog.e("TAG", "result ===>" + result);
                        BaseBean baseBean = BaseBean.praseJSONObject(result);
                        // A null bean means a reply that could not be parsed, and it goes to
                        // httpDataError. A ret of 1 is the only value treated as success.
                        if (baseBean != null) {
                            if (baseBean.getRet() == 1) {
                                ToastUtils.showToast("实名认证已提交！");
                                finish();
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
                        // httpError reports the failure. The dialog is also dismissed in
                        // onFinished, which runs after both success and error.
                        httpError(ex);
                        dialogDismiss();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                // A token failure never reaches the HTTP call, so the dialog shown in commitAuth
                // is closed here.
                dialogDismiss();
                ToastUtils.showToast("获取token失败");
            }
        });
    }
}
