/*
 * Shows a form for one invoice title record, which either loads an existing record for editing or
 * starts blank for a new one, depending on the integer "from" intent extra. In detail mode (extra
 * absent or 0), initView fetches the record named by the "Id" extra through getDetail, which
 * stores it in mInvoiceTitleBean and fills the widgets via setData; the delete button is visible
 * only in this mode. The confirm button validates the inputs, then submitContent posts them to an
 * update or add endpoint; the delete button posts the id to a delete endpoint. Each network method
 * first checks connectivity, shows the loading dialog, gets a token from TokenManager and sends it
 * as the X-token header. On status code 1, saving and deleting set result 1 and finish.
 */
package com.selvavio.andr.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.InvoiceTitleBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_add_edit_invoice_title)
public class AddEditInvoiceTitleActivity extends BaseActivity {

    private static final String TAG = AddEditInvoiceTitleActivity.class.getName();
    @ViewInject(R.id.del_btn)
    private Button del_btn;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.switchview)
    private Switch switchview;
    @ViewInject(R.id.invoice_title_et)
    private EditText invoice_title_et;
    @ViewInject(R.id.invoice_address_et)
    private EditText invoice_address_et;
    @ViewInject(R.id.invoice_number_et)
    private EditText invoice_number_et;
    @ViewInject(R.id.rl4)
    private RelativeLayout rl4;
    @ViewInject(R.id.email_et)
    private EditText email_et;
    /**
     * The two radio buttons pick the title type: rb0 is sent as titleType "1", shows rl4 and makes
     * the number field required, while rb1 is sent as "0" and hides rl4.
     */
    @ViewInject(R.id.radio_group)
    private RadioGroup radio_group;
    @ViewInject(R.id.rb0)
    private RadioButton rb0;
    @ViewInject(R.id.rb1)
    private RadioButton rb1;
    /**
     * Replaced in initView by the "Id" extra, so it becomes null if the extra is missing.
     * getDetail sends it as a query parameter, and update and delete send it in the JSON body.
     */
    private String mId = "";
    private int misDetail;//0：是其他页面跳转过来的 非0：是新增
    /**
     * Assigned only when getDetail gets a successful response with data, and read only by setData.
     */
    private InvoiceTitleBean mInvoiceTitleBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection binds the @ViewInject fields and the @Event click handler; it has to run
        // before initView, which uses title, del_btn and radio_group.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        loadingDialog = createLoadingDialog(context, "");
        // The default of 0 means a missing extra opens detail mode, not add mode.
        misDetail = getIntent().getIntExtra("from", 0);
        mId = getIntent().getStringExtra("Id");
        if (misDetail == 0) {
            title.setText("票据抬头详情");
            del_btn.setVisibility(View.VISIBLE);
        } else {
            title.setText("新增票据抬头");
            del_btn.setVisibility(View.GONE);
        }

        // The listener is registered before getDetail is called, so the radio_group.check call in
        // setData fires it and rl4 matches the loaded title type.
        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb0:
                        rl4.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb1:
                        rl4.setVisibility(View.GONE);
                        break;
                }
            }
        });
        if (misDetail == 0) {
            getDetail();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Event(value = {R.id.back, R.id.del_btn, R.id.sure_btn}, type = View.OnClickListener.class)
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.del_btn:
                delete();
                break;
            case R.id.sure_btn:
                // The title is checked first, so when both fields are blank only the title prompt
                // is shown. With rb1 checked, only the title is required.
                if (rb0.isChecked()) {
                    if (TextUtils.isEmpty(invoice_title_et.getEditableText().toString().trim())) {
                        ToastUtils.showToast("请输入票据抬头");
                    } else if (TextUtils.isEmpty(invoice_number_et.getEditableText().toString().trim())) {
                        ToastUtils.showToast("请输入统一社会信用代码或纳税人识别号");
                    } else {
                        submitContent();
                    }
                } else {
                    if (TextUtils.isEmpty(invoice_title_et.getEditableText().toString().trim())) {
                        ToastUtils.showToast("请输入票据抬头");
                    } else {
                        submitContent();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only for an 18-character string matching pattern18 or a 15-character string of
     * uppercase letters and digits. For example, a 16-character input, or a 15-character one with
     * a lowercase letter, returns false, and null or empty returns false before any length check.
     */
    private boolean validateTaxNumber(String taxNumber) {
        if (TextUtils.isEmpty(taxNumber)) {
            return false;
        }
        if (taxNumber.length() == 18) {
            // The first two and last ten characters come from digits and uppercase letters other
            // than I, O, S, V and Z, and the middle six must be digits.
            String pattern18 = "^[0-9A-HJ-NPQRTUWXY]{2}\\d{6}[0-9A-HJ-NPQRTUWXY]{10}$";
            return taxNumber.matches(pattern18);
        }
        if (taxNumber.length() == 15) {
            String pattern15 = "^[A-Z0-9]{15}$";
            return taxNumber.matches(pattern15);
        }
        return false;
    }

    private void getDetail() {
        // The connectivity check returns before dialogShow, so no loading dialog is opened when
        // offline.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        // The token arrives asynchronously, so the request is built inside onSuccess. If the token
        // fails, onFailure only closes the dialog and shows no message.
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                String url = "https://service.example/api/trade/invoiceTitleConfig/front/getDetail";
                final RequestParams params = Tool.getParams("", AddEditInvoiceTitleActivity.this, url);
                params.addHeader("X-token", token);
                params.addQueryStringParameter("id", mId);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(final String result) {
                        Log.d("result ===>", params + result);
                        // The TypeToken tells the parser to build the data as an InvoiceTitleBean.
                        // A status code of 1 counts as success.
                        BaseResponse response = BaseResponse.parse(result, new TypeToken<BaseResponse<InvoiceTitleBean>>() {
                        });
                        // If parsing returns null, neither branch runs and only the dialog is
                        // dismissed, with no toast.
                        if (response != null && response.getStatusCode() == 1) {
                            InvoiceTitleBean dataPoints = (InvoiceTitleBean) response.getDataPoints();
                            if (dataPoints != null) {
                                mInvoiceTitleBean = dataPoints;
                                setData();
                            }
                        } else if (response != null) {
                            ToastUtils.showToast(AddEditInvoiceTitleActivity.this, response.getStatusMessage());
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        Log.e(TAG, "onError:" + ex.getMessage());
                        dialogDismiss();
                        ToastUtils.showToast(AddEditInvoiceTitleActivity.this, "获取数据失败");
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

            @Override
            public void onFailure(String error) {
                dialogDismiss();
            }
        });
    }

    /**
     * A titleType of 1 checks rb0 and any other value checks rb1. The default flag sets the
     * switch, and the four text fields are filled from the bean.
     */
    private void setData() {
        if (misDetail == 0) {
            if (mInvoiceTitleBean.getTitleType() == 1) {
                radio_group.check(R.id.rb0);
            } else {
                radio_group.check(R.id.rb1);
            }
            if (mInvoiceTitleBean.isTheDefault()) {
                switchview.setChecked(true);
            } else {
                switchview.setChecked(false);
            }
            invoice_title_et.setText(mInvoiceTitleBean.getTitle());
            invoice_address_et.setText(mInvoiceTitleBean.getAddress());
            invoice_number_et.setText(mInvoiceTitleBean.getDutyNumber());
            email_et.setText(mInvoiceTitleBean.getEmail());
        }
    }

    private void submitContent() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();

        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                // The endpoint depends on the mode: update for detail mode and add otherwise.
                String url = "";
                if (misDetail == 0) {
                    url = "https://service.example/api/trade/invoiceTitleConfig/front/update";
                } else {
                    url = "https://service.example/api/trade/invoiceTitleConfig/front/add";
                }
                JSONObject object = new JSONObject();
                try {
                    // Only an update carries the id; an add leaves it to the server.
                    if (misDetail == 0) {
                        object.put("id", mId);
                    }
                    // The number is sent only for rb0, so with rb1 the dutyNumber key is left out
                    // even if the field holds text.
                    if (rb0.isChecked()){
                        object.put("dutyNumber", invoice_number_et.getEditableText().toString().trim());
                    }
                    object.put("title", invoice_title_et.getEditableText().toString().trim());
                    object.put("address", invoice_address_et.getEditableText().toString().trim());
                    // Both flags are sent as strings. titleType is "1" only when rb0 is checked,
                    // so rb1, or no selection (id -1), gives "0".
                    object.put("theDefault", switchview.isChecked() ? "true" : "false");
                    object.put("titleType", radio_group.getCheckedRadioButtonId()==R.id.rb0?"1":"0");
                    object.put("email", email_et.getEditableText().toString().trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Tool.getParams takes the JSON body as a string here, whereas getDetail passes an
                // empty string and uses a query parameter instead.
                final RequestParams params = Tool.getParams(object.toString(), AddEditInvoiceTitleActivity.this, url);
                params.addHeader("X-token", token);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(final String result) {
                        Log.d("result ===>", params + result);
                        // The data is typed as Boolean, but only the status code decides the
                        // outcome; the Boolean value is never read.
                        BaseResponse response = BaseResponse.parse(result, new TypeToken<BaseResponse<Boolean>>() {
                        });
                        if (response != null && response.getStatusCode() == 1) {
                            ToastUtils.showToast(AddEditInvoiceTitleActivity.this, misDetail == 0 ? "更新成功" : "新增成功");
                            // Result code 1 is returned to the starting activity just before this
                            // screen finishes, both here and after a delete.
                            setResult(1);
                            finish();
                        } else if (response != null) {
                            ToastUtils.showToast(AddEditInvoiceTitleActivity.this, response.getStatusMessage());
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        Log.e(TAG, "onError:" + ex.getMessage());
                        dialogDismiss();
                        ToastUtils.showToast(AddEditInvoiceTitleActivity.this, "获取数据失败");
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

            @Override
            public void onFailure(String error) {
                dialogDismiss();
            }
        });

    }

    /**
     * Posts only the record id to the delete endpoint, with the same connectivity check, token
     * header, dialog handling and status-code test as submitContent.
     */
    private void delete() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                String url = "https://service.example/api/trade/invoiceTitleConfig/front/del";
                JSONObject object = new JSONObject();
                try {
                    object.put("id", mId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final RequestParams params = Tool.getParams(object.toString(), AddEditInvoiceTitleActivity.this, url);
                params.addHeader("X-token", token);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(final String result) {
                        Log.d("result ===>", params + result);
                        BaseResponse response = BaseResponse.parse(result, new TypeToken<BaseResponse<Boolean>>() {
                        });
                        if (response != null && response.getStatusCode() == 1) {
                            ToastUtils.showToast(AddEditInvoiceTitleActivity.this, "删除成功");
                            setResult(1);
                            finish();
                        } else if (response != null) {
                            ToastUtils.showToast(AddEditInvoiceTitleActivity.this, response.getStatusMessage());
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        Log.e(TAG, "onError:" + ex.getMessage());
                        dialogDismiss();
                        ToastUtils.showToast(AddEditInvoiceTitleActivity.this, "获取数据失败");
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

            @Override
            public void onFailure(String error) {
                dialogDismiss();
            }
        });
    }
}
