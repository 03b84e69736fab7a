/*
 * Lets a user link one past donation to their account by entering a transaction or order number
 * and the amount given. The submit button first checks that both fields are filled. submit() then
 * checks the network, shows the loading dialog and asks TokenManager for a token; the POST is
 * built and sent only inside that token callback, with the token in an X-token header. A reply
 * whose status code is 1 counts as success. A 401 reply whose body contains "未登录" opens
 * LoginActivity, and the search button opens a separate page of lookup steps.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.WxSignBean;
import com.selvavio.andr.util.HttpUtil;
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

@ContentView(R.layout.activity_once_donate_relate)
/**
 * 单笔捐赠关联
 */
public class OnceDonateRelateActivity extends BaseActivity {
    /**
     * Used only as the log tag for HTTP error details in submit().
     */
    private final String TAG = OnceDonateRelateActivity.class.getSimpleName();

    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.order_tv)
    private EditText order_tv;
    @ViewInject(R.id.amount_tv)
    private EditText amount_tv;

    @ViewInject(R.id.search_btn)
    private Button search_btn;
    @ViewInject(R.id.submit_btn)
    private Button submit_btn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and the @Event click handler; it must run before
        // initView(), which writes to title.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("关联捐赠");
        loadingDialog = createLoadingDialog(context, null);


    }

    /**
     * xUtils routes clicks on these three ids here. Validation checks the order number first, so
     * with both fields empty only the order-number prompt is shown.
     */
    @Event(value = {R.id.back,R.id.search_btn,R.id.submit_btn},type = View.OnClickListener.class)
    private void OnBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.search_btn:
                startActivity(new Intent(OnceDonateRelateActivity.this,OnceDonateRelateSearchActivity.class));
                break;
            case R.id.submit_btn:
                //验证
                if (TextUtils.isEmpty(order_tv.getEditableText().toString())){
                    ToastUtils.showToast(this,"请输入交易单号或订单号");
                    return;
                }else if (TextUtils.isEmpty(amount_tv.getEditableText().toString())){
                    ToastUtils.showToast(this,"请输入本次捐赠的金额");
                    return;
                }

                submit();
                break;

        }
    }

    /**
     * 捐赠关联提交
     */
    private void submit() {
        // Returning before dialogShow() means no loading dialog is left open when there is no
        // network.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();

        // The request needs the token for its header, so it is built inside the token callback.
        // The field values are read at that moment, so edits made while the token is being fetched
        // are the ones sent.
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", OnceDonateRelateActivity.this,
                        "https://api.charity.example/api/trade/trade/gyb/updateUserIdByThirdNo");

                params.addHeader("X-token", token);
               //订单号，交易号，
                params.addBodyParameter("thirdNo",order_tv.getEditableText().toString());
                //金额
                params.addBodyParameter("amount",amount_tv.getEditableText().toString());

                x.http().post(params,new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        Log.d("result4==",params + s);
                        // Only the status code and message of the parsed response are used; the
                        // WxSignBean payload is ignored.
                        BaseResponse bean = BaseResponse.parse(s,
                                new TypeToken<BaseResponse<WxSignBean>>(){});

                        // Any status code other than 1 shows the server's message, and an
                        // unparseable reply shows the generic failure text.
                        if (bean != null && bean.getStatusCode() == 1) {
                            ToastUtils.showToast(OnceDonateRelateActivity.this, "已成功关联");
                        }else {
                            ToastUtils.showToast(OnceDonateRelateActivity.this,
                                    bean != null ? bean.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        throwable.printStackTrace();
                        dialogDismiss();
                        if (throwable instanceof HttpException) {
                            HttpException ex = (HttpException) throwable;
                            String errorCode = ex.getErrorCode();
                            String result = ex.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                            // Only a 401 whose body contains "未登录" redirects to login, and it
                            // returns without a toast. Any other HTTP code, or any non-HTTP error,
                            // falls through to the generic failure toast.
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(OnceDonateRelateActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(OnceDonateRelateActivity.this, "获取数据失败");
                    }

                    // Cancellation does nothing here; onFinished below still closes the dialog.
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
            public void onFailure(String msg) {
                // When no token is obtained, no request is sent and the dialog opened by submit()
                // is closed here.
                dialogDismiss();
                ToastUtils.showToast(OnceDonateRelateActivity.this, "获取token失败");

            }
        });
    }
}
