/*
 * Collects the details for a donation receipt request and submits it as either a first application
 * or a repeat one. initView reads the project, amount, group id, selected trade ids and mode from
 * the launching intent. It then starts three token-authenticated fetches: the user's contact data,
 * the saved receipt titles for the chosen holder kind, and the project, whose success chains into
 * the tenant's receipt config. That config decides which receipt kind is offered and which
 * optional fields are required, and the confirm button does nothing until both project and config
 * are held. After the user confirms in a notice dialog, the form is posted; on success the records
 * screen opens and this screen finishes with result 1.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.InvoiceConfigBean;
import com.selvavio.andr.bean.InvoiceTitleBean;
import com.selvavio.andr.bean.PageResponse;
import com.selvavio.andr.bean.ProjectBean;
import com.selvavio.andr.bean.UserBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.MyLog;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.InvoiceTitlePop;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout is bound through the xUtils ContentView annotation, and the injection in onCreate
 * fills the ViewInject fields below.
 */
@ContentView(R.layout.activity_select_invoice_title)
public class SelectInvoiceTitleActivity extends BaseActivity{
    private static final String TAG = SelectInvoiceTitleActivity.class.getName();
    @ViewInject(R.id.title)
    private TextView title;//页面标题
    @ViewInject(R.id.radio_group)
    private RadioGroup radio_group;//发票抬头RadioGroup
    @ViewInject(R.id.rb0)
    private RadioButton rb0;//发票类型
    /**
     * Enterprise holder choice; rb0 above is the personal one, as the submit branches and the
     * request fields treat them.
     */
    @ViewInject(R.id.rb1)
    private RadioButton rb1;
    @ViewInject(R.id.invoice_title_et)
    private EditText invoice_title_et;//发票抬头
    @ViewInject(R.id.invoice_number_et)
    private EditText invoice_number_et;//纳税人识别号
    /**
     * Row for the enterprise tax number, shown only while rb1 is checked.
     */
    @ViewInject(R.id.invoice_number_rl)
    private RelativeLayout invoice_number_rl;
    @ViewInject(R.id.tip_invoice_number_tv3)
    private TextView tip_invoice_number_tv3;//纳税人识别号
    @ViewInject(R.id.tip_email_tv5)
    private TextView tip_email_tv5;//邮箱
    @ViewInject(R.id.tip_ID_tv6)
    private TextView tip_ID_tv6;//身份证号
    @ViewInject(R.id.tel_et)
    private EditText tel_et;//联系方式
    @ViewInject(R.id.address_et)
    private EditText address_et;//地址
    /**
     * Row for the postal address, shown only for the paper receipt kind (type_rb1).
     */
    @ViewInject(R.id.address_rl)
    private RelativeLayout address_rl;
    @ViewInject(R.id.email_et)
    private EditText email_et;//邮箱地址
    @ViewInject(R.id.email_rl)
    private RelativeLayout email_rl;
    @ViewInject(R.id.ID_et)
    private EditText ID_et;//身份证号
    /**
     * Row for the ID number, shown only while rb0 (personal) is checked.
     */
    @ViewInject(R.id.ID_rl)
    private RelativeLayout ID_rl;

    @ViewInject(R.id.type_rb0)
    private RadioButton type_rb0;//电子发票
    @ViewInject(R.id.type_rb1)
    private RadioButton type_rb1;//普通发票
    @ViewInject(R.id.type_radio_group)
    private RadioGroup type_radio_group;//电子or普通发票

    /**
     * Tenant receipt config; stays null until getInvoiceConfig succeeds, and the confirm button
     * does nothing while it is null.
     */
    private InvoiceConfigBean mInvoiceConfigBean;
    /**
     * Rebuilt on every openSelectPop, so the listeners below dismiss whichever instance was last
     * shown.
     */
    private InvoiceTitlePop popupWindow;
    private UserBean userBean;
    /**
     * Mode from the intent extra "type": 1 means a repeat application that posts to the again
     * endpoint with mInvoiceId, and any other value means a first application.
     */
    private int mTtype;
    private String mProjectId = "";
    /**
     * Replaced wholesale by each successful getTitleList and handed to the popup when it opens, so
     * a popup opened before the first load shows this empty list.
     */
    private List<InvoiceTitleBean> mTitleList = new ArrayList<>();
    /**
     * Donation amount from the intent, 0.0 when the extra is absent; it is sent in its string
     * form.
     */
    private double amount = 0.0;
    /**
     * Group id from the intent; when non-empty it switches a first application to applyMode 3 and
     * is passed on to the records screen.
     */
    private String mId = "";
    /**
     * Read only when mTtype is 1, which is also the only mode whose request sends it.
     */
    private String mInvoiceId = "";
    /**
     * Project loaded by getProjectDetail; its tenant id drives the config request and both submit
     * bodies, and its name goes out as the content field.
     */
    private ProjectBean mProjectBean;
    /**
     * Trade ids from the intent extra "list", sent in their list order as the tradeIds array of a
     * first application; the extra replaces this empty list.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come before initView, which reads the injected views and sets listeners
        // on them.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        // Built before the fetches at the end of initView start, since each of them calls
        // dialogShow.
        loadingDialog = createLoadingDialog(context, "");
        mProjectId = getIntent().getStringExtra("projectId");
        amount = getIntent().getDoubleExtra("amount", 0.0);
        mId = getIntent().getStringExtra("Id");
        selectedIds = getIntent().getStringArrayListExtra("list");
        mTtype = getIntent().getIntExtra("type", 0);
        // The invoice id is only needed in repeat mode, so it is not read otherwise and stays "".
        if (mTtype == 1) {
            mInvoiceId = getIntent().getStringExtra("invoiceId");
        }
        title.setText("捐赠票据设置");
        // Switching holder kind swaps the ID row for the tax number row. It also refetches the
        // title list for that kind and the project, whose chained config fetch refreshes the
        // required marks for the new kind.
        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb0:
                        ID_rl.setVisibility(View.VISIBLE);
                        invoice_number_rl.setVisibility(View.GONE);
                        getTitleList();
                        getProjectDetail();
                        break;
                    case R.id.rb1:
                        ID_rl.setVisibility(View.GONE);
                        invoice_number_rl.setVisibility(View.VISIBLE);
                        // Only the switch to enterprise clears the title, so a personal title is
                        // not left in place; a default enterprise title from the refetch may fill
                        // it again.
                        invoice_title_et.setText("");
                        getTitleList();
                        getProjectDetail();
                        break;
                }
            }
        });
        // Electronic receipts hide the address row and paper ones show it; the setChecked calls in
        // getInvoiceConfig also reach this listener.
        type_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.type_rb0:
                        address_rl.setVisibility(View.GONE);
                        break;
                    case R.id.type_rb1:
                        address_rl.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // The listeners fire only on a change, so the initial checked states from the layout are
        // mirrored here by hand.
        if (rb0.isChecked()) {
            ID_rl.setVisibility(View.VISIBLE);
            invoice_number_rl.setVisibility(View.GONE);
        } else {
            ID_rl.setVisibility(View.GONE);
            invoice_number_rl.setVisibility(View.VISIBLE);
        }

        if (type_rb0.isChecked()) {
            address_rl.setVisibility(View.GONE);
        } else {
            address_rl.setVisibility(View.VISIBLE);
        }


        // The three requests run independently; each pairs its own dialogShow with dismiss calls
        // in its callbacks.
        getUserInfo();
        getTitleList();
        getProjectDetail();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Single handler for back, the title picker and confirm, bound through the xUtils Event
     * annotation.
     */
    @Event(value = {R.id.back, R.id.select_title_iv, R.id.sure_btn}, type = View.OnClickListener.class)
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                SelectInvoiceTitleActivity.this.finish();
                break;
            case R.id.select_title_iv:
                openSelectPop();
                break;
            case R.id.sure_btn:
                // Nothing happens, not even a toast, until both the project and its tenant config
                // have loaded.
                if (mProjectBean == null || mInvoiceConfigBean == null) {
                    return;
                }
                // getInvoiceConfig sets this visibility from the project's invoicing method and
                // the tenant's abilities.
                if (type_radio_group.getVisibility() != View.VISIBLE) {
                    ToastUtils.showToast("暂不支持开票");
                    return;
                }
                // Four branches follow: holder kind (rb0 personal, rb1 enterprise) crossed with
                // receipt kind (type_rb0 electronic, otherwise paper). Each branch checks its own
                // required fields in order and stops at the first empty one.
                if (rb0.isChecked()) {//个人
                    // Electronic receipts always need title, email and phone, whatever the config
                    // says.
                    if (type_rb0.isChecked()) {//电子发票
                        if (TextUtils.isEmpty(invoice_title_et.getEditableText().toString().trim())) {
                            ToastUtils.showToast("请选择票据抬头");
                            return;
                        }
                        if (TextUtils.isEmpty(email_et.getEditableText().toString().trim())) {
                            ToastUtils.showToast("请输入邮箱");
                            return;
                        }
                        if (TextUtils.isEmpty(tel_et.getEditableText().toString().trim())) {
                            ToastUtils.showToast("请输入联系方式");
                            return;
                        }
                        // The handler receives the dialog's result; only a message whose what is
                        // 101 leads to a submit, chosen by mTtype, and any other message does
                        // nothing.
                        Tool.createNoticeDialog(this, "确定", "取消",
                                "确认信息无误吗?", "票据一经开出，变更将会给您带来不便",
                                "", new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                        if (msg.what == 101) {

                                            if (mTtype == 1) {
                                                //再次申请
                                                submitContentAgain();
                                            } else {//首次申请
                                                submitContent();
                                            }
                                        }
                                    }
                                });
                    } else {//普通发票

                        if (TextUtils.isEmpty(invoice_title_et.getEditableText().toString().trim())) {
                            ToastUtils.showToast("请选择票据抬头");
                            return;
                        }
                        if (TextUtils.isEmpty(tel_et.getEditableText().toString().trim())) {
                            ToastUtils.showToast("请输入联系方式");
                            return;
                        }
                        // Paper receipts take extra required fields from the config's option
                        // string by substring match. For example, an option string of
                        // "email,idCard" requires both email and ID number here, while one holding
                        // only "tax" requires neither for a personal holder.
                        if (mInvoiceConfigBean.getPinvoiceNeedOption().contains("email") && TextUtils.isEmpty(email_et.getEditableText().toString().trim())) {
                            ToastUtils.showToast("请输入邮箱");
                            return;
                        }

                        if (mInvoiceConfigBean.getPinvoiceNeedOption().contains("idCard") && TextUtils.isEmpty(ID_et.getEditableText().toString().trim())) {
                            ToastUtils.showToast("请输入身份证号");
                            return;
                        }

                        Tool.createNoticeDialog(this, "确定", "取消",
                                "确认信息无误吗?", "票据一经开出，变更将会给您带来不便",
                                "", new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                        if (msg.what == 101) {

                                            if (mTtype == 1) {
                                                //再次申请
                                                submitContentAgain();
                                            } else {//首次申请
                                                submitContent();
                                            }
                                        }
                                    }
                                });
                    }
                } else {//企业
                    if (type_rb0.isChecked()) {//电子发票
                        if (TextUtils.isEmpty(invoice_title_et.getEditableText().toString().trim())) {
                            ToastUtils.showToast("请选择票据抬头");
                            return;
                        }
                        // Enterprise electronic receipts always need the tax number on top of the
                        // fields the personal electronic branch requires.
                        if (TextUtils.isEmpty(invoice_number_et.getEditableText().toString().trim())) {
                            ToastUtils.showToast("请输入税号");
                            return;
                        }
                        if (TextUtils.isEmpty(email_et.getEditableText().toString().trim())) {
                            ToastUtils.showToast("请输入邮箱");
                            return;
                        }
                        if (TextUtils.isEmpty(tel_et.getEditableText().toString().trim())) {
                            ToastUtils.showToast("请输入联系方式");
                            return;
                        }

                        Tool.createNoticeDialog(this, "确定", "取消",
                                "确认信息无误吗?", "票据一经开出，变更将会给您带来不便",
                                "", new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                        if (msg.what == 101) {

                                            if (mTtype == 1) {
                                                //再次申请
                                                submitContentAgain();
                                            } else {//首次申请
                                                submitContent();
                                            }
                                        }
                                    }
                                });
                    } else {//普通发票

                        if (TextUtils.isEmpty(invoice_title_et.getEditableText().toString().trim())) {
                            ToastUtils.showToast("请选择票据抬头");
                            return;
                        }
                        if (TextUtils.isEmpty(tel_et.getEditableText().toString().trim())) {
                            ToastUtils.showToast("请输入联系方式");
                            return;
                        }
                        if (mInvoiceConfigBean.getPinvoiceNeedOption().contains("email") && TextUtils.isEmpty(email_et.getEditableText().toString().trim())) {
                            ToastUtils.showToast("请输入邮箱");
                            return;
                        }

                        // The enterprise paper case checks "tax" for the tax number where the
                        // personal one checks "idCard" for the ID number.
                        if (mInvoiceConfigBean.getPinvoiceNeedOption().contains("tax") && TextUtils.isEmpty(invoice_number_et.getEditableText().toString().trim())) {
                            ToastUtils.showToast("请输入税号");
                            return;
                        }

                        Tool.createNoticeDialog(this, "确定", "取消",
                                "确认信息无误吗?", "票据一经开出，变更将会给您带来不便。",
                                "", new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                        if (msg.what == 101) {

                                            if (mTtype == 1) {
                                                //再次申请
                                                submitContentAgain();
                                            } else {//首次申请
                                                submitContent();
                                            }
                                        }
                                    }
                                });
                    }
                }

                break;
        }
    }

    /**
     * Loads the user profile to prefill email, phone and ID number; it is called only from
     * initView.
     */
    private void getUserInfo() {
        // Without a network the request is not made and no dialog is shown; every request method
        // here starts with this check.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }

        dialogShow();

        // The token arrives asynchronously and goes into the X-token header of the request built
        // inside the callback; every request here follows this pattern.
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                String url = "https://app.example/api/user/user/getUserInfoByUserCenter";
                JSONObject jsonObject = new JSONObject();
                RequestParams params = Tool.getParams("", SelectInvoiceTitleActivity.this, url);
                params.addHeader("X-token", token);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        MyLog.e(TAG, "result ===>" + result);

                        // Success here is ret equal to 1, whereas the other requests parse a
                        // BaseResponse and check its status code.
                        BaseBean bean = BaseBean.praseJSONObject(result);
                        if (bean != null) {
                            if (bean.getRet() == 1) {
                                Gson gson = new Gson();
                                // Prefills the contact fields from the profile; the user can still
                                // edit them before submitting.
                                userBean = gson.fromJson(bean.getData(), UserBean.class);
                                email_et.setText(userBean.getUserEmail());
                                tel_et.setText(userBean.getMobilePhone());
                                ID_et.setText(userBean.getIdNum());
                            } else {
                                // A failure message containing the not-logged-in text opens the
                                // login screen instead of showing the message.
                                if (bean.getMsg().contains("未登录")) {
                                    Intent intent = new Intent(SelectInvoiceTitleActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                } else {
                                    ToastUtils.showToast(SelectInvoiceTitleActivity.this, bean.getMsg());
                                }
                            }
                        } else {
                            httpDataError();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        // Only an HTTP 401 whose body contains the not-logged-in text redirects to
                        // login and returns before the generic failure toast. Any other error,
                        // including other status codes, ends in that toast.
                        if (ex instanceof org.xutils.ex.HttpException) {
                            org.xutils.ex.HttpException httpEx = (org.xutils.ex.HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            if (errorCode.equals("401")) {
                                if (result != null && result.contains("未登录")) {
                                    Intent intent = new Intent(SelectInvoiceTitleActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                        }
                        ToastUtils.showToast(SelectInvoiceTitleActivity.this, "获取数据失败");

                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    // onCancelled in this request leaves the dialog alone, so this dismiss also
                    // covers cancellation.
                    @Override
                    public void onFinished() {
                        dialogDismiss();

                    }
                });
            }

            @Override
            public void onFailure(String error) {
                dialogDismiss();
                ToastUtils.showToast(SelectInvoiceTitleActivity.this, "获取token失败");
            }
        });
    }

    /**
     * Loads the project named by mProjectId and, on success, starts the config fetch; it is called
     * from initView and on every holder switch.
     */
    private void getProjectDetail() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }

        dialogShow();

        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                String url = "https://app.example/api/project/project/gyb/front/jet/get";
                RequestParams params = Tool.getParams("", SelectInvoiceTitleActivity.this, url);
                params.addHeader("X-token", token);
                params.addQueryStringParameter("id", mProjectId);

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result ===>", params + result);

                        BaseResponse<ProjectBean> response = BaseResponse.parse(result, new TypeToken<BaseResponse<ProjectBean>>() {
                        });
                        // Status code 1 means success, and the payload is read with getDataPoints.
                        if (response != null && response.getStatusCode() == 1) {
                            mProjectBean = response.getDataPoints();
                            if (mProjectBean != null) {
                                // The config fetch is chained here because it needs the project's
                                // tenant id; a null project leaves the config unloaded and the
                                // confirm button inert.
                                getInvoiceConfig();
                            }


                        } else if (response != null) {
                            ToastUtils.showToast(SelectInvoiceTitleActivity.this, response.getStatusMessage());
                        } else {
                            httpDataError();
                        }

                        // This runs after getInvoiceConfig has only been started, so the dialog
                        // may close before the config arrives.
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof org.xutils.ex.HttpException) {
                            org.xutils.ex.HttpException httpEx = (org.xutils.ex.HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            if (errorCode.equals("401")) {
                                if (result != null && result.contains("未登录")) {
                                    Intent intent = new Intent(SelectInvoiceTitleActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                        }
                        ToastUtils.showToast(SelectInvoiceTitleActivity.this, "获取数据失败");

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

            // A token failure only closes the dialog, with no toast, unlike getUserInfo.
            @Override
            public void onFailure(String error) {
                dialogDismiss();
            }
        });
    }


    /**
     * Loads the saved titles for the checked holder kind; it is called from initView, on each
     * holder switch and after a title is added.
     */
    private void getTitleList() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }

        dialogShow();

        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                String url = "https://app.example/api/trade/invoiceTitleConfig/front/getListByPage";
                RequestParams params = Tool.getParams("", SelectInvoiceTitleActivity.this, url);
                params.addHeader("X-token", token);
                // The whole list is fetched in one request of up to 1000 entries.
                params.addQueryStringParameter("pageNo", "1");
                params.addQueryStringParameter("pageSize", "1000");
                // The title type follows the holder kind: "0" for personal (rb0), "1" for
                // enterprise.
                params.addQueryStringParameter("titleType", rb0.isChecked() ? "0" : "1");

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result ===>", params + result);

                        BaseResponse<PageResponse<InvoiceTitleBean>> response = BaseResponse.parse(result, new TypeToken<BaseResponse<PageResponse<InvoiceTitleBean>>>() {
                        });
                        if (response != null && response.getStatusCode() == 1) {

                            PageResponse<InvoiceTitleBean> pageBean = response.getDataPoints();
                            if (pageBean != null) {
                                List<InvoiceTitleBean> list = pageBean.getList();
                                // A missing list becomes empty, so the loop below and the popup
                                // are handed a list rather than null.
                                if (list == null) {
                                    list = new ArrayList<>();
                                }
                                mTitleList = list;
                                // The first entry flagged as default fills title and tax number
                                // and stops the scan; with no default, the fields keep their
                                // current text. The return also skips the dismiss below, which
                                // onFinished then handles.
                                for (InvoiceTitleBean bean : mTitleList) {
                                    if (bean.isTheDefault()) {
                                        invoice_title_et.setText(bean.getTitle());
                                        invoice_number_et.setText(bean.getDutyNumber());
                                        return;
                                    }
                                }
                            }

                        } else if (response != null) {
                            ToastUtils.showToast(SelectInvoiceTitleActivity.this, response.getStatusMessage());
                        } else {
                            httpDataError();
                        }

                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof org.xutils.ex.HttpException) {
                            org.xutils.ex.HttpException httpEx = (org.xutils.ex.HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            if (errorCode.equals("401")) {
                                if (result != null && result.contains("未登录")) {
                                    Intent intent = new Intent(SelectInvoiceTitleActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                        }
                        ToastUtils.showToast(SelectInvoiceTitleActivity.this, "获取数据失败");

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

    // 为弹出窗口实现监听类
    View.OnClickListener cancellistener = new View.OnClickListener() {
        // The popup's cancel button only closes it; popupWindow is already set by openSelectPop
        // whenever the popup can be clicked.
        public void onClick(View v) {
            popupWindow.dismiss();
        }

    };
    /**
     * The popup's add button opens the add-title screen with from = 1 and request code 1, which
     * onActivityResult matches to reload the list.
     */
    View.OnClickListener sureOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            //添加发票抬头
            Intent intent = new Intent();
            intent.putExtra("from", 1);
            intent.setClass(SelectInvoiceTitleActivity.this, AddEditInvoiceTitleActivity.class);
            enterActivity(intent, 1);
            popupWindow.dismiss();
        }

    };

    private void openSelectPop() {
        // Each opening builds a new popup from the current mTitleList, so it shows the latest
        // successful fetch.
        popupWindow = new InvoiceTitlePop(this, cancellistener, sureOnClick, popListener, mTitleList);

        // Input method needed and pan mode let the soft keyboard come up over the popup without
        // resizing the window, and focusable lets the popup take key input.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        popupWindow.setFocusable(true);

        // 设置PopupWindow显示在底部
        View rootView = getWindow().getDecorView();
        // Anchored to the decor view at the bottom, with no offset.
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    InvoiceTitlePop.PopListener popListener = new InvoiceTitlePop.PopListener() {

        // Fills title and tax number from the picked entry; a null value leaves that field's
        // current text, and the popup closes either way.
        public void onDataPass(String data, String dutyNumber, int type, String Id) {
            if (invoice_title_et != null && data != null) {
                invoice_title_et.setText(data);
            }
            if (invoice_number_et != null && dutyNumber != null) {
                invoice_number_et.setText(dutyNumber);
            }
            popupWindow.dismiss();

        }
    };

    /**
     * Fetches the invoice config for the project's tenant. It decides which receipt type can be
     * offered and which optional fields get the required mark. It shows no dialog of its own, and
     * a token failure shows the token failure toast.
     */
    private void getInvoiceConfig() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }

        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                String url = "https://app.example/api/trade/invoinceConfig/gyb/front/jet/getByLogin";
                RequestParams params = Tool.getParams("", SelectInvoiceTitleActivity.this, url);
                params.addHeader("X-token", token);
                // The tenant id from the loaded project selects which tenant's config is returned.
                params.addQueryStringParameter("tenantId",mProjectBean.getTenantId());

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);
                        BaseResponse<InvoiceConfigBean> response = BaseResponse.parse(result, new TypeToken<BaseResponse<InvoiceConfigBean>>() {
                        });
                        if (response != null && response.getStatusCode() == 1) {
                            mInvoiceConfigBean = response.getDataPoints();

                            // Shown first, then hidden again below when the project's method is
                            // not supported by the config.
                            type_radio_group.setVisibility(View.VISIBLE);

                            // Method 0 with electronic allowed shows and checks only type_rb0,
                            // whose listener hides the address row. Method 1 with paper allowed
                            // shows and checks only type_rb1 and shows the address row. Method 0
                            // with electronic disallowed, or any other method value, hides the
                            // whole group.
                            if (mProjectBean.getInvoicingMethod() == 0 && mInvoiceConfigBean.isAbleEinvoice()) { //电子发票
                                type_rb0.setVisibility(View.VISIBLE);
                                type_rb0.setChecked(true);
                                type_rb1.setVisibility(View.GONE);

                            } else if (mProjectBean.getInvoicingMethod() == 1 && mInvoiceConfigBean.isAblePinvoice()) {

                                type_rb1.setVisibility(View.VISIBLE);
                                type_rb1.setChecked(true);
                                type_rb0.setVisibility(View.GONE);

                                // The marks follow the holder kind checked when the response
                                // arrives; switching kind refetches the project and so reruns
                                // this.
                                if (rb0.isChecked()) { //个人
                                    // The mark is shown when the option string contains "email".
                                    // Resource R.mipmap.xinghao goes at the right end of
                                    // the label, and all zeros removes it.
                                    if (mInvoiceConfigBean.getPinvoiceNeedOption().contains("email")) {
                                        tip_email_tv5.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.xinghao, 0);
                                    } else {
                                        tip_email_tv5.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                    }

                                    if (mInvoiceConfigBean.getPinvoiceNeedOption().contains("idCard")) {
                                        tip_ID_tv6.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.xinghao, 0);
                                    } else {
                                        tip_ID_tv6.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                    }
                                } else if (rb1.isChecked()) {  //企业

                                    if (mInvoiceConfigBean.getPinvoiceNeedOption().contains("email")) {
                                        tip_email_tv5.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.xinghao, 0);
                                    } else {
                                        tip_email_tv5.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                    }

                                    // In the enterprise case the "tax" option marks the
                                    // tip_invoice_number_tv3 label.
                                    if (mInvoiceConfigBean.getPinvoiceNeedOption().contains("tax")) {
                                        tip_invoice_number_tv3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.xinghao, 0);
                                    } else {
                                        tip_invoice_number_tv3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                    }
                                }

                            } else {//暂不支持开票

                                // The group is hidden, and submission is refused while it is
                                // hidden.
                                type_radio_group.setVisibility(View.GONE);
                            }
                        } else {
                            // A non-success status shows the server message, and an unparseable
                            // body shows the generic failure text; in both cases
                            // mInvoiceConfigBean keeps its earlier value.
                            ToastUtils.showToast(SelectInvoiceTitleActivity.this, response != null ? response.getStatusMessage() : "获取数据失败");
                        }

                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof org.xutils.ex.HttpException) {
                            org.xutils.ex.HttpException httpEx = (org.xutils.ex.HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            if (errorCode.equals("401")) {
                                if (result != null && result.contains("未登录")) {
                                    Intent intent = new Intent(SelectInvoiceTitleActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                        }
                        ToastUtils.showToast(SelectInvoiceTitleActivity.this, "获取数据失败");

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
                ToastUtils.showToast(SelectInvoiceTitleActivity.this, "获取token失败");
            }
        });
    }


    /**
     * Posts a first application built from the form and intent data; it is reached only through
     * the confirm dialog when mTtype is not 1.
     */
    private void submitContent() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                String url = "https://app.example/api/trade/invoice/apply/front/toInvoice";
                JSONObject jsonObject = new JSONObject();
                try {
                    // userType is 0 for personal and 1 for enterprise, while invoiceType is "1"
                    // for electronic (type_rb0) and "0" for paper. So an enterprise electronic
                    // receipt sends userType 1 with invoiceType "1", and a personal paper one
                    // sends 0 with "0".
                    jsonObject.put("userType", rb0.isChecked() ? 0 : 1);
                    jsonObject.put("invoiceType", type_rb0.isChecked() ? "1" : "0");
                    jsonObject.put("title", invoice_title_et.getEditableText().toString());
                    // taxpayerNum carries the tax number for enterprises and the ID number for
                    // persons; the other field is not sent.
                    if (rb1.isChecked()) {
                        jsonObject.put("taxpayerNum", invoice_number_et.getEditableText().toString());
                    } else {
                        jsonObject.put("taxpayerNum", ID_et.getEditableText().toString());
                    }
                    jsonObject.put("mobile", tel_et.getEditableText().toString());
                    // Address and email are sent for every kind, even when their rows are hidden
                    // or empty.
                    jsonObject.put("address", address_et.getEditableText().toString());
                    jsonObject.put("email", email_et.getEditableText().toString());
                    jsonObject.put("projectId", mProjectId);
                    jsonObject.put("tenantId", mProjectBean.getTenantId());
                    // Sent as the string form of the double, so an amount of 50 arrives as "50.0".
                    jsonObject.put("amount", amount + "");
                    jsonObject.put("content", mProjectBean.getName());
                    // applyType is fixed at 1 for a first application.
                    jsonObject.put("applyType", 1);
                    // applyMode is 3 when a group id was passed and 1 otherwise; the group id
                    // itself is also sent as togetherId.
                    if (!TextUtils.isEmpty(mId)) {
                        jsonObject.put("applyMode", 3);//一起捐申请
                    } else {
                        jsonObject.put("applyMode", 1);//申请
                    }

                    JSONArray jsonArray = new JSONArray();
                    for (String str : selectedIds) {
                        jsonArray.put(str);
                    }
                    jsonObject.put("tradeIds", jsonArray);

                    jsonObject.put("togetherId", mId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The JSON body is handed to Tool.getParams, and the request is sent as a POST.
                RequestParams params = Tool.getParams(jsonObject.toString(), SelectInvoiceTitleActivity.this, url);
                params.addHeader("X-token", token);

                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result ===>", params + result);

                        BaseResponse<Boolean> response = BaseResponse.parse(result, new TypeToken<BaseResponse<Boolean>>() {
                        });
                        // On success the records screen opens, carrying the group id when there is
                        // one; then result 1 is set for the caller and this screen finishes.
                        if (response != null && response.getStatusCode() == 1) {
                            ToastUtils.showToast(SelectInvoiceTitleActivity.this, "您的开票申请已提交，可在开票记录中查看开票进度");
                            Intent intent = new Intent();
                            intent.setClass(SelectInvoiceTitleActivity.this, InvoiceRecodeActivity.class);
                            if (!TextUtils.isEmpty(mId)) {
                                intent.putExtra("Id", mId);
                            }
                            startActivity(intent);
                            setResult(1);
                            SelectInvoiceTitleActivity.this.finish();

                        } else if (response != null) {
                            ToastUtils.showToast(SelectInvoiceTitleActivity.this, response.getStatusMessage());
                        } else {
                            httpDataError();
                        }

                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof org.xutils.ex.HttpException) {
                            org.xutils.ex.HttpException httpEx = (org.xutils.ex.HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            if (errorCode.equals("401")) {
                                if (result != null && result.contains("未登录")) {
                                    Intent intent = new Intent(SelectInvoiceTitleActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                        }
                        ToastUtils.showToast(SelectInvoiceTitleActivity.this, "获取数据失败");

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
     * Posts a repeat application for mInvoiceId; it is reached only through the confirm dialog
     * when mTtype is 1.
     */
    private void submitContentAgain() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }

        dialogShow();

        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                String url = "https://app.example/api/trade/invoice/apply/front/againInvoice";
                // The repeat body has the same contact and project fields as a first application,
                // but it carries invoiceId instead of applyType, applyMode, tradeIds and
                // togetherId.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("userType", rb0.isChecked() ? 0 : 1);
                    jsonObject.put("invoiceType", type_rb0.isChecked() ? "1" : "0");
                    jsonObject.put("title", invoice_title_et.getEditableText().toString());
                    if (rb1.isChecked()) {
                        jsonObject.put("taxpayerNum", invoice_number_et.getEditableText().toString());
                    } else {
                        jsonObject.put("taxpayerNum", ID_et.getEditableText().toString());
                    }
                    jsonObject.put("mobile", tel_et.getEditableText().toString());
                    jsonObject.put("address", address_et.getEditableText().toString());
                    jsonObject.put("email", email_et.getEditableText().toString());
                    jsonObject.put("projectId", mProjectId);
                    jsonObject.put("tenantId", mProjectBean.getTenantId());
                    jsonObject.put("amount", amount + "");
                    jsonObject.put("content", mProjectBean.getName());
                    jsonObject.put("invoiceId", mInvoiceId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                RequestParams params = Tool.getParams(jsonObject.toString(), SelectInvoiceTitleActivity.this, url);
                params.addHeader("X-token", token);

                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result ===>", params + result);

                        BaseResponse<Boolean> response = BaseResponse.parse(result, new TypeToken<BaseResponse<Boolean>>() {
                        });
                        // Same success path as submitContent; a failure shows the server message,
                        // or the generic text when the body cannot be parsed, instead of calling
                        // httpDataError.
                        if (response != null && response.getStatusCode() == 1) {
                            ToastUtils.showToast(SelectInvoiceTitleActivity.this, "您的开票申请已提交，可在开票记录中查看开票进度");
                            Intent intent = new Intent();
                            intent.setClass(SelectInvoiceTitleActivity.this, InvoiceRecodeActivity.class);
                            if (!TextUtils.isEmpty(mId)) {
                                intent.putExtra("Id", mId);
                            }
                            startActivity(intent);
                            setResult(1);
                            SelectInvoiceTitleActivity.this.finish();

                        } else {
                            ToastUtils.showToast(SelectInvoiceTitleActivity.this, response != null ? response.getStatusMessage() : "获取数据失败");
                        }

                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof org.xutils.ex.HttpException) {
                            org.xutils.ex.HttpException httpEx = (org.xutils.ex.HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            if (errorCode.equals("401")) {
                                if (result != null && result.contains("未登录")) {
                                    Intent intent = new Intent(SelectInvoiceTitleActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                        }
                        ToastUtils.showToast(SelectInvoiceTitleActivity.this, "获取数据失败");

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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 with result 1, from the add-title screen, reloads the titles, which may
        // refill the fields from a default title.
        if (requestCode == 1 && resultCode == 1) {
            getTitleList();
        }
    }
}
