/*
 * Collects a withdrawal amount. On confirm it checks that the amount is not empty and does not
 * start with "0", then shows a submitted toast and closes. The all button fills in 2000, and the
 * bank card row opens BankListActivity. submitContent builds a JSON body from an image string, the
 * stored user name and the entered text, posts it, and finishes when the reply has a ret of 1.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.bean.UserBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.MyLog;
import com.selvavio.andr.util.SqlUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.Tool;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_apply_tixian)
public class ApplyTixianActivity extends BaseActivity {


    @ViewInject(R.id.bankcard_rl)
    private RelativeLayout bankcard_rl;
    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.save)
    private  TextView save;
    @ViewInject(R.id.sure_tv)
    private TextView sure_tv;
    @ViewInject(R.id.count_et)
    private EditText count_et;
    private UserBean userBean;
    private String TAG="ApplyTixianActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are injected before initView, because initView sets the title on an injected
        // TextView.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        loadingDialog = createLoadingDialog(context, "");
        title.setText("申请提现");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Event(value = {R.id.back, R.id.sure_tv, R.id.bankcard_rl, R.id.all_tv}, type = View.OnClickListener.class)
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.all_tv:
                // Puts the fixed amount 2000 into the field as the text "2000".
                count_et.setText(2000+"");
                break;
            case R.id.back:
                finish();

                break;
            case R.id.bankcard_rl:
                enterActivity(new Intent(context, BankListActivity.class));
                break;
            case R.id.sure_tv:
                // The amount is rejected when it is empty or its text starts with "0", so "0",
                // "05" and "0.5" all fail while "2000" passes. On success the toast is shown and
                // the screen closes, and this branch sends no request.
                if (TextUtils.isEmpty(count_et.getEditableText().toString()) || count_et.getEditableText().toString().startsWith("0")) {
                    ToastUtils.showToast("请输入提现金额");
                } else {
                    ToastUtils.showToast("已提交申请，请等待审核");
                    finish();
                }
                break;
            default:
                break;
        }
    }







    private void submitContent(String imgs) {
        // With no connection it reports the error and returns before the body is built.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        JSONObject ob = new JSONObject();
        userBean = SqlUtil.getUser();
        // Both catch blocks only print the trace. If building the object throws partway, for
        // example while reading the stored user name, the body that is sent holds only the fields
        // put before that point.
        try {
            ob.put("img", imgs);
            ob.put("userName", SqlUtil.getUser().getUserName());
            ob.put("content", count_et.getEditableText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams params = Tool.getParams(ob.toString(), this, "https://service.example/rest/user/addFeedback");
        MyLog.e("ssss", "herer is ob===>" + ob.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MyLog.e("ss", "result ===>" + result);
                BaseBean baseBean = BaseBean.praseJSONObject(result);
                if (baseBean != null) {
                    // Only a ret of 1 shows a toast and finishes. Any other ret leaves the screen
                    // open with no message, and a reply that cannot be parsed goes to
                    // httpDataError.
                    if (baseBean.getRet() == 1) {
                        ToastUtils.showToast("已提交");
                        finish();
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
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success or error, so the dialog is dismissed on both paths.
                dialogDismiss();
            }
        });
    }
}
