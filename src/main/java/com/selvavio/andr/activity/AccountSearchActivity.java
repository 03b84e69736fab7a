/*
 * Lets a user look up their account by entering a name and an ID card number. onBtnClick validates
 * the two fields in order and only then calls goquery. goquery posts them as JSON and opens
 * AccountSearchResultActivity with the status the server returns. This screen then closes itself
 * for some statuses and stays open for others.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.MyLog;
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

@ContentView(R.layout.activity_account_search)
public class AccountSearchActivity extends BaseActivity {

    private String TAG = "AccountSearchActivity";
    @ViewInject(R.id.name_et)
    private EditText name_et;
    @ViewInject(R.id.phone_et)
    private EditText phone_et;


    @ViewInject(R.id.title)
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("账号查询");
        loadingDialog = createLoadingDialog(context, "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 点击事件
     *
     * @param view
     */
    @Event(type = View.OnClickListener.class, value = {R.id.back, 2131362194, R.id.sure_tv})
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back://返回
                finish();
                break;
            case R.id.sure_tv://查询
                // Checks run in order and stop at the first failure: name empty, ID empty, then ID
                // format via Tool.isCardId. Only input that passes all three reaches goquery.
                if (TextUtils.isEmpty(name_et.getText())) {
                    ToastUtils.showToast("请输入姓名");
                } else if (TextUtils.isEmpty(phone_et.getText())) {
                    ToastUtils.showToast("请输入身份证号");
                } else if (!Tool.isCardId(phone_et.getText().toString())) {
                    ToastUtils.showToast("身份证号有误");
                } else {
                    goquery();
                }
                break;
        }
    }

    private void goquery() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        // The dialog is shown only after the network check, so the early return has nothing to
        // dismiss.
        dialogShow();
        JSONObject ob = new JSONObject();
        try {
            // phone_et holds the ID card number validated in onBtnClick and is sent as the
            // account.
            ob.put("account", phone_et.getText().toString());
            ob.put("userName", name_et.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyLog.e(TAG, "herer is ob===>" + ob.toString());
        String url = "https://wx.charity.example/rest/appUser/query";
        RequestParams params = Tool.getParams(ob.toString(), this, url);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MyLog.e(TAG, "result ===>" + result);
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    // The server message is toasted whether or not the query succeeded; ret 1 is
                    // the success code.
                    ToastUtils.showToast(bean.getMsg());
                    if (bean.getRet() == 1) {
                        try {
                            // The data field is itself a JSON string. A missing or non-integer
                            // status throws JSONException, which is only logged, so no result
                            // screen opens.
                            JSONObject du = new JSONObject(bean.getData());
                            int status = du.getInt("status");
                            Intent intent = new Intent();
                            intent.putExtra("status", status);
                            intent.setClass(AccountSearchActivity.this, AccountSearchResultActivity.class);
                            startActivity(intent);
                            // The result screen opens for every status, but this screen closes
                            // only for 1 and 9. For other statuses, going back from the result
                            // screen returns here with the inputs kept.
                            if(status==1||status==9){
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    httpDataError();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // onFinished also dismisses the dialog, so the empty onCancelled still leaves no
                // dialog showing.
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
}
