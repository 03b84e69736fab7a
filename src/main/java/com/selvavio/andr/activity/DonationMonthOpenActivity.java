/*
 * Lets a signed-in user set up a recurring monthly donation to one project. The plan is either a
 * general one, built from server-set preset amounts, or a paired one, whose amounts come from a
 * pairing scheme. Every onResume starts a chain of requests: the user, then the pairing scheme
 * (skipped when the intent's from is 2), then the project method, then the monthly settings, with
 * invoice settings and titles and, for paired plans, project state and provinces loaded alongside.
 * Each callback fills fields the next step reads, so mPairDetailBean, userBean, mTenantId and
 * mPlanBean must be set before updateUi, setData and sign run. Submitting posts the plan; a status
 * of -1 opens a signing dialog and polls every three seconds until the plan exists.
 */
package com.selvavio.andr.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.selvavio.andr.bean.PairDetailBean;
import com.selvavio.andr.bean.PairSelectBean;
import com.selvavio.andr.bean.PlanBean;
import com.selvavio.andr.bean.ProjectBean;
import com.selvavio.andr.bean.ProvinceBean;
import com.selvavio.andr.bean.UserBean;
import com.selvavio.andr.bean.WxSignBean;
import com.selvavio.andr.util.CaptureSaveUtil;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.InvoiceTitlePop;
import com.selvavio.andr.views.ProvincePop;
import com.selvavio.andr.views.WXsignDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_donation_month_open)
public class DonationMonthOpenActivity extends BaseActivity {
    /**
     * Used only as the tag of the HTTP error logs; the debug logs of each response use literal
     * tags instead.
     */
    private static final String TAG = DonationMonthOpenActivity.class.getName();
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.amount_et)
    private EditText amount_et;
    @ViewInject(R.id.check_box)
    private CheckBox check_box;
    @ViewInject(R.id.sure_tv)
    private TextView sure_tv;
    @ViewInject(R.id.rl_area)
    private RelativeLayout rl_area;
    @ViewInject(R.id.top_bg_iv1)
    private View top_bg_iv1;
    @ViewInject(R.id.tv_area)
    private TextView tv_area;
    @ViewInject(R.id.top_bg_iv2)
    private View top_bg_iv2;
    @ViewInject(R.id.tip_tv)
    private TextView tip_tv;
    @ViewInject(R.id.tip_tv1)
    private TextView tip_tv1;
    @ViewInject(R.id.tip_tv2)
    private TextView tip_tv2;
    /**
     * Container shown only for paired plans (pay method "1") and hidden for general ones.
     */
    @ViewInject(R.id.pairlayout)
    private LinearLayout pairlayout;
    /**
     * Row holding the three education stage options. updateUi shows it for paired amount type 2
     * and hides it for amount type 1.
     */
    @ViewInject(R.id.pair_ly)
    private LinearLayout pair_ly;
    @ViewInject(R.id.amount_ly)
    private LinearLayout amount_ly;
    @ViewInject(R.id.general_ly)
    private LinearLayout general_ly;
    /**
     * Shown in place of the stage options when the paired plan's amount type is 1.
     */
    @ViewInject(R.id.aided_person_rl)
    private RelativeLayout aided_person_rl;
    @ViewInject(R.id.aided_person_amount_tv)
    private TextView aided_person_amount_tv;
    /**
     * Each stage option stays hidden until updateUi finds a donate amount of its category (1, 2 or
     * 3) in the scheme. Its amount label shows that entry's target money.
     */
    @ViewInject(R.id.edu1_rl)
    private RelativeLayout edu1_rl;
    @ViewInject(R.id.edu1_amount_tv)
    private TextView edu1_amount_tv;
    @ViewInject(R.id.edu2_rl)
    private RelativeLayout edu2_rl;
    @ViewInject(R.id.edu2_amount_tv)
    private TextView edu2_amount_tv;
    @ViewInject(R.id.edu3_rl)
    private RelativeLayout edu3_rl;
    @ViewInject(R.id.edu3_amount_tv)
    private TextView edu3_amount_tv;
    /**
     * Monthly settings stored by getPlanData. setData reads it for the custom-amount switch and
     * the presets, and sign reads its deduction date, so neither may run before that response
     * arrives.
     */
    private PlanBean mPlanBean;
    /**
     * Pairing scheme of the project, or a bare bean with pay method "0" when there is none or when
     * from is 2. Pay method "0" selects the general layout and "1" the paired one, and many
     * methods branch on this value.
     */
    private PairDetailBean mPairDetailBean;
    /**
     * Replaced on each successful user-info response. Supplies the nickname, love id, donation
     * totals, phone and photo used by the greeting, the form fields and the sign request.
     */
    private UserBean userBean;
    private String mProjectId;
    /**
     * Result of the sign request. Its status decides between the signing dialog and the success
     * screen, and its plan id is passed to that screen.
     */
    private WxSignBean mwxSignBean;
    /**
     * Empty until getProvinceData replaces it. While it is empty, taps on the area row are
     * ignored.
     */
    private List<ProvinceBean> mProvinceList = new ArrayList<>();
    private ProvincePop popupWindow;//选择省份
    /**
     * Chosen through the province pop together with mProvinceCode. Paired plans cannot be
     * submitted while it is empty.
     */
    private String mProvince;
    private String mProvinceCode;
    /**
     * Read from the intent with 0 as default. Only the value 2 changes behaviour: the pairing
     * lookup is skipped and the project is handled as a general plan.
     */
    private int mFrom;
    private List<PairDetailBean.PairDonateAmountsBean> mEduList;
    /**
     * Amount sent on submit, kept as the raw text of a preset chip or of the typed field. Chip
     * taps, the field's text watcher and its focus listener all overwrite it, so whichever ran
     * last decides the amount.
     */
    private String mAmountStr;
    private String mAccountId;
    /**
     * Preset to preselect in general mode. Only getMoneryStrings sets it, and only on its general
     * branch.
     */
    private BigDecimal defaultAmount;
    /**
     * Created when the sign response asks for signing. The runnable reposts itself, so polling
     * continues until the dialog's dismiss listener or onDestroy removes it.
     */
    private Handler signCheckHandler;
    private Runnable signCheckRunnable;
    /**
     * Comma-separated preset amounts, rebuilt by getMoneryStrings on every setData call.
     */
    private String moneryStrings = "";
    /**
     * Monthly minimum and target of the paired plan, taken either from the scheme or from the
     * chosen stage. setData derives the presets and both tip lines from them, and sign sends the
     * target.
     */
    private double mPairMinMoney;
    private double mPairMoney;
    /**
     * Category of the chosen stage ("1" to "3"), or empty for amount type 1. Sent as eduStage for
     * paired plans.
     */
    private String mEduStage;
    /**
     * Set from the project method response. The protocol link, the invoice config request and the
     * sign body all need it.
     */
    private String mTenantId;

    /**
     * Holds the preset chips. setData clears and refills it, and the listeners find chips by child
     * index, with index 0 as the fallback selection.
     */
    @ViewInject(R.id.donation_amount_list)
    private LinearLayout donation_amount_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the injected views and the @Event click handler. initView attaches a watcher to
        // name_et, so it has to run after this call.
        x.view().inject(DonationMonthOpenActivity.this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        // Created once here. The request methods show it and hide it through dialogShow and
        // dialogDismiss.
        loadingDialog = createLoadingDialog(context, "");
        // The project id and account id go into several requests and the sign body. from is only
        // compared with 2.
        mProjectId = getIntent().getStringExtra("projectId");
        mAccountId = getIntent().getStringExtra("accountId");
        mFrom = getIntent().getIntExtra("from",0);
        // Keeps the invoice title in step with the donor name. While e-invoices are on, each
        // change builds a fresh personal title (type 0) from the text, hides the tax number row
        // and mirrors the name into the title field. Otherwise it resets the selection to an empty
        // bean. The setText calls in setTipTextLogin and getInvoiceConfig fire it as well.
        name_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isInvoice) {
                    selectedTitleBean = new InvoiceTitleBean();
                    selectedTitleBean.setTitle(s.toString());
                    selectedTitleBean.setTitleType(0);
                    invoice_number_rl.setVisibility(View.GONE);
                    invoice_ly.setVisibility(View.VISIBLE);
                    invoice_title_et.setText(selectedTitleBean.getTitle());
                } else {
                    selectedTitleBean = new InvoiceTitleBean();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reruns the whole loading chain on every return to the foreground. Coming back from the
        // login screen or the invoice title editor therefore refreshes the user, the plan and the
        // title list.
        getUserInfo();
    }

    /**
     * Handles the clicks bound by the annotation; views whose ids are missing from the list never
     * reach this method.
     */
    @Event(value = {R.id.back, R.id.edu1_rl, R.id.edu2_rl, R.id.edu3_rl,
            R.id.sure_tv, R.id.protocol_tv, R.id.rl_area, R.id.invoice_title_et}, type = View.OnClickListener.class)
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                 finish();
                break;
            case R.id.sure_tv:
                // Nothing happens until the loading chain has set the pairing bean. General plans
                // need an amount and the ticked agreement box. Any other pay method first needs a
                // province, then the same two checks, before sign runs.
                if (mPairDetailBean != null) {
                    if (mPairDetailBean.getPairPayMethod().equals("0")) {
                        // Only emptiness is checked here. The amount text, preset or typed, is
                        // sent to the server as it is.
                        if (TextUtils.isEmpty(mAmountStr)) {
                            ToastUtils.showToast("请选择捐赠金额或者填写捐赠金额");
                            break;
                        }
                        if (!check_box.isChecked()) {
                            ToastUtils.showToast("请阅读并同意捐赠协议");
                            break;
                        }
                        sign();
                    } else {
                        if (TextUtils.isEmpty(mProvince)) {
                            ToastUtils.showToast("请选择省份");
                            break;
                        }
                        if (TextUtils.isEmpty(mAmountStr)) {
                            ToastUtils.showToast("请选择捐赠金额或者填写捐赠金额");
                            break;
                        }
                        if (!check_box.isChecked()) {
                            ToastUtils.showToast("请阅读并同意捐赠协议");
                            break;
                        }
                        sign();
                    }
                }
                break;
            // Marks this stage as the only selected one and switches the panel background. The
            // target, minimum and stage are then reloaded from the category 1 entry. setData runs
            // once for each matching entry, so if entries repeat, the last one wins.
            case R.id.edu1_rl:
                edu1_rl.setSelected(true);
                edu2_rl.setSelected(false);
                edu3_rl.setSelected(false);
                amount_ly.setBackgroundResource(R.mipmap.month_bg_select1);
                // mEduList is only assigned for amount type 2, which is also the only case where
                // these rows are visible.
                for (PairDetailBean.PairDonateAmountsBean item : mEduList) {
                    if ("1".equals(item.getCategory())) {
                        mPairMoney = item.getPairMoney();
                        mPairMinMoney = item.getPairMinMoney();
                        mEduStage = item.getCategory();
                        setData();
                    }
                }

                break;
            // Same steps as the first stage, reading the category 2 entry and its background.
            case R.id.edu2_rl:
                edu1_rl.setSelected(false);
                edu2_rl.setSelected(true);
                edu3_rl.setSelected(false);
                amount_ly.setBackgroundResource(R.mipmap.month_bg_select2);
                for (PairDetailBean.PairDonateAmountsBean item : mEduList) {
                    if ("2".equals(item.getCategory())) {
                        mPairMoney = item.getPairMoney();
                        mPairMinMoney = item.getPairMinMoney();
                        mEduStage = item.getCategory();
                        setData();
                    }
                }
                break;
            // Same steps as the first stage, reading the category 3 entry and its background.
            case R.id.edu3_rl:
                edu1_rl.setSelected(false);
                edu2_rl.setSelected(false);
                edu3_rl.setSelected(true);
                amount_ly.setBackgroundResource(R.mipmap.month_bg_select3);
                for (PairDetailBean.PairDonateAmountsBean item : mEduList) {
                    if ("3".equals(item.getCategory())) {
                        mPairMoney = item.getPairMoney();
                        mPairMinMoney = item.getPairMinMoney();
                        mEduStage = item.getCategory();
                        setData();
                    }
                }
                break;
            // Opens the agreement page with from 4 and the tenant id. Taps are ignored until
            // getPlan has stored the tenant.
            case R.id.protocol_tv:
                if (!TextUtils.isEmpty(mTenantId)) {
                    Intent intent = new Intent();
                    intent.putExtra("from", 4);
                    intent.putExtra("Id", mTenantId);
                    intent.setClass(this, AboutUsWapActivity.class);
                    enterActivity(intent);
                }
                break;
            // Taps are ignored while the province list is still empty, for example on general
            // plans or before getProvinceData succeeds.
            case R.id.rl_area:
                if (mProvinceList.size() > 0) {
                    openSelectPop();
                }
                break;
            // The invoice title field opens a picker instead of taking typed input.
            case R.id.invoice_title_et:
                openInvoiceSelectPop();
                break;
            default:
                break;
        }
    }

    /**
     * Fills the name and phone fields from the user. For general plans it also writes a greeting
     * into tip_tv with the nickname, love id, donation count and total. Needs userBean and
     * mPairDetailBean to be set already, and setting name_et fires its watcher.
     */
    private void setTipTextLogin() {
        userBean.getNikeName();
        userBean.getDonationCount().intValue();
        userBean.getDonationAmount();

        name_et.setText(userBean.getNikeName());
        phone_et.setText(userBean.getMobilePhone());
        if (mPairDetailBean.getPairPayMethod().equals("0")) {
            // Masks off the alpha byte and prints the remaining RGB as #RRGGBB, because the font
            // tag takes a six-digit color. For example, 0xFF1A2B3C becomes #1A2B3C.
            String colorString =  String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.main_tab_select));
            String text = "亲爱的<font color=\"" + colorString + "\">" + userBean.getNikeName() + "</font>（爱心号：" + userBean.getLoveId() + ")， 您之前一共捐赠<font color=\"" + colorString + "\">" + userBean.getDonationCount() + "</font>次， 捐赠总额为<font color=\"" + colorString + "\">" + userBean.getDonationAmount() + "</font>元， 公益的旅途，感谢有您一路相伴！";
           // Html.fromHtml turns the font tags into colored spans, so only the nickname, count and
           // total are colored.
           tip_tv.setText(Html.fromHtml(text));
        }
    }
    /**
     * Kept so that the share handler can capture the builder's layout after the signing dialog has
     * been built.
     */
    private WXsignDialog.Builder dialogBuilder;
    /**
     * Fetches the project's method with methodType 3. On success it stores the tenant and starts
     * two requests at once: the monthly settings and the invoice config. Like every request here,
     * it first obtains a token from TokenManager and sends it as the X-token header.
     */
    private void getPlan() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(DonationMonthOpenActivity.this).getToken(new TokenManager.TokenCallback() {//获取Token
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", DonationMonthOpenActivity.this, "https://wx.donation.example/api/project/projectmethod/gyb/get");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("methodType", "3");
                params.addQueryStringParameter("projectId", mProjectId);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result1==", params + result);
                        TypeToken<BaseResponse<PlanBean>> typeToken = new TypeToken<BaseResponse<PlanBean>>() {
                        };
                        BaseResponse<PlanBean> response = BaseResponse.parse(result, typeToken);
                        // Status code 1 marks success. Otherwise the server's message is shown, or
                        // a generic one when nothing could be parsed.
                        if (response != null && response.getStatusCode() == 1) {
                            PlanBean planBean = response.getDataPoints();
                            // Stored before getInvoiceConfig runs, because that request sends the
                            // tenant id.
                            mTenantId = planBean.getTenantId();
                            getPlanData(planBean);
                            getInvoiceConfig();
                        } else {
                            ToastUtils.showToast(DonationMonthOpenActivity.this, response != null ? response.getStatusMessage() : "获取数据失败");
                            dialogDismiss();
                        }
                    }
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        // A 401 whose body contains the not-logged-in text opens the login screen
                        // and returns before the generic toast. Every other failure only shows the
                        // toast.
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String responseBody = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + responseBody);
                            if (errorCode.equals("401")){
                                if (responseBody != null && responseBody.contains("未登录")){
                                    Intent intent = new Intent(DonationMonthOpenActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                        }
                        ToastUtils.showToast(DonationMonthOpenActivity.this, "获取数据失败");
                    }
                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
            @Override
            public void onFailure(String errorMessage) {
                dialogDismiss();
            }
        });
    }

    /**
     * Loads the monthly settings by the method id from getPlan, stores them in mPlanBean and draws
     * the form. Paired plans then go on to check the project's state.
     */
    private void getPlanData(PlanBean bean) {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(DonationMonthOpenActivity.this).getToken(new TokenManager.TokenCallback() {//获取Token
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", DonationMonthOpenActivity.this, "https://wx.donation.example/api/donatemethod/monthDonateSettings/front/jet/getMonthDonateSettingsDTO");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("id", bean.getMethodId());
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result2==", params + result);
                        TypeToken<BaseResponse<PlanBean>> typeToken = new TypeToken<BaseResponse<PlanBean>>() {
                        };
                        BaseResponse<PlanBean> response = BaseResponse.parse(result, typeToken);
                        if (response != null && response.getStatusCode() == 1) {
                            mPlanBean = response.getDataPoints();
                            // The form is drawn before the project state check, so a paired plan
                            // shows its presets even if the notice follows.
                            updateUi();
                            if (mPairDetailBean.getPairPayMethod().equals("1")) {
                                getSimpleData();
                            }
                        } else {
                            ToastUtils.showToast(DonationMonthOpenActivity.this, response != null ? response.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        // Same login redirect as the other requests; any other error shows the
                        // generic toast.
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String responseBody = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + responseBody);
                            if (errorCode.equals("401")){
                                if (responseBody != null && responseBody.contains("未登录")){
                                    Intent intent = new Intent(DonationMonthOpenActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                        }
                        ToastUtils.showToast(DonationMonthOpenActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {

                    }

                });

            }

            @Override
            public void onFailure(String errorMessage) {

            }
        });
    }

    /**
     * Start of the loading chain. It shows the loading dialog and fetches the user. Then it either
     * builds a general pairing bean (from 2) or asks for the project's pairing scheme, and in both
     * cases it requests the invoice title list alongside.
     */
    private void getUserInfo() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        TokenManager.getInstance(DonationMonthOpenActivity.this).getToken(new TokenManager.TokenCallback() {//获取Token
            @Override
            public void onSuccess(String token) {
                String url = "https://wx.donation.example/api/user/user/getUserInfoByUserCenter";//个人信息
                JSONObject requestObject = new JSONObject();
                RequestParams params = Tool.getParams("", DonationMonthOpenActivity.this, url);
                params.addHeader("X-token", token);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result3==", params + result);
                        // This endpoint uses the BaseBean envelope, where ret 1 means success and
                        // data holds the user JSON, unlike the BaseResponse envelope of the other
                        // calls.
                        BaseBean baseBean = BaseBean.praseJSONObject(result);
                        if (baseBean != null) {
                            if (baseBean.getRet() == 1) {
                                Gson gson = new Gson();
                                userBean = gson.fromJson(baseBean.getData(), UserBean.class);
                                // from 2 skips the scheme lookup: the bean is forced to pay method
                                // "0" and the chain continues directly with the greeting and
                                // getPlan.
                                if (mFrom == 2) {
                                    mPairDetailBean = new PairDetailBean();
                                    mPairDetailBean.setPairPayMethod("0");
                                    setTipTextLogin();
                                    getPlan();
                                } else {
                                    getPairDetailInfo();
                                }
                                getTitleList();
                            } else {
                                // A failure message containing the not-logged-in text sends the
                                // user to login. Any other message is shown as a toast.
                                if (baseBean.getMsg().contains("未登录")) {
                                    dialogDismiss();
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    enterActivity(intent);
                                } else {
                                    ToastUtils.showToast(DonationMonthOpenActivity.this, baseBean.getMsg());
                                    dialogDismiss();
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
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String responseBody = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + responseBody);
                            // A 401 with the not-logged-in body opens login; other errors fall
                            // through to the toast.
                            if (errorCode.equals("401")){
                                if (responseBody != null && responseBody.contains("未登录")){
                                    Intent intent = new Intent(DonationMonthOpenActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                        }
                        ToastUtils.showToast(DonationMonthOpenActivity.this, "获取数据失败");
                    }
                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {

                    }

                });

            }

            @Override
            public void onFailure(String errorMessage) {
                dialogDismiss();
                ToastUtils.showToast(DonationMonthOpenActivity.this, "获取token失败");
            }
        });


    }

    /**
     * Shows either the general or the paired layout, depending on the pay method. For paired plans
     * it also seeds the target, minimum and stage from the scheme, and then setData builds the
     * presets. Pay methods other than "0" and "1" leave the views as they are and go straight to
     * setData.
     */
    private void updateUi() {
        if (mPairDetailBean.getPairPayMethod().equals("0")) {//普捐
            title.setText("月捐");
            top_bg_iv2.setVisibility(View.GONE);
            rl_area.setVisibility(View.GONE);
            pairlayout.setVisibility(View.GONE);
            pair_ly.setVisibility(View.GONE);
            tip_tv1.setVisibility(View.GONE);
            tip_tv2.setVisibility(View.GONE);
            aided_person_rl.setVisibility(View.GONE);
            top_bg_iv1.setVisibility(View.VISIBLE);
            general_ly.setVisibility(View.VISIBLE);
            amount_ly.setBackgroundResource(R.drawable.white_bg_r8);
        } else if (mPairDetailBean.getPairPayMethod().equals("1")) {//拼教
            title.setText("月捐");
            top_bg_iv2.setVisibility(View.VISIBLE);
            rl_area.setVisibility(View.VISIBLE);
            pairlayout.setVisibility(View.VISIBLE);
            aided_person_rl.setVisibility(View.GONE);
            pair_ly.setVisibility(View.VISIBLE);
            tip_tv1.setVisibility(View.VISIBLE);
            tip_tv2.setVisibility(View.VISIBLE);
            top_bg_iv1.setVisibility(View.GONE);
            general_ly.setVisibility(View.GONE);
            amount_ly.setBackgroundResource(R.mipmap.month_bg_select1);
            // Amount type 1 takes a single target and minimum from the scheme itself and leaves
            // the stage empty.
            if (mPairDetailBean.getPairAmountType() == 1) {//资助
                pair_ly.setVisibility(View.GONE);
                aided_person_rl.setVisibility(View.VISIBLE);
                amount_ly.setBackgroundResource(R.mipmap.month_bg_select3);
                mPairMoney = mPairDetailBean.getPairMoney();
                mPairMinMoney = mPairDetailBean.getPairMinMoney();
                mEduStage = "";
            } else if (mPairDetailBean.getPairAmountType() == 2) {//教育
                mEduList = mPairDetailBean.getPairDonateAmounts();
                pair_ly.setVisibility(View.VISIBLE);
                aided_person_rl.setVisibility(View.GONE);
                edu1_rl.setVisibility(View.GONE);
                edu2_rl.setVisibility(View.GONE);
                edu3_rl.setVisibility(View.GONE);
                for (PairDetailBean.PairDonateAmountsBean item : mEduList) {
                    if (item.getCategory().equals("1")) {
                        edu1_rl.setVisibility(View.VISIBLE);
                        edu1_amount_tv.setText(String.valueOf(item.getPairMoney()));
                        mPairMoney = item.getPairMoney();
                        mPairMinMoney = item.getPairMinMoney();
                        edu1_rl.setSelected(true);
                        mEduStage = item.getCategory();
                    } else if (item.getCategory().equals("2")) {
                        edu2_rl.setVisibility(View.VISIBLE);
                        edu2_amount_tv.setText(String.valueOf(item.getPairMoney()));
                    } else if (item.getCategory().equals("3")) {
                        edu3_rl.setVisibility(View.VISIBLE);
                        edu3_amount_tv.setText(String.valueOf(item.getPairMoney()));
                    }
                }
            }
        }
        // Runs in every mode, so the preset chips always reflect the values chosen above.
        setData();
    }

    /**
     * Rebuilds moneryStrings. Paired plans derive their presets locally; general plans take the
     * server's comma list and default amount from mPlanBean.
     */
    private void getMoneryStrings() {
        if (mPairDetailBean.getPairPayMethod().equals("1")) {
            // The presets are the minimum, its double and its triple, each kept only if it does
            // not exceed the target. With minimum 50 and target 120 the list is "50.0,100.0",
            // since 150 is over 120. Doubles print with a decimal part, so the labels read like
            // "50.0元".
            double double2 = mPairMinMoney * 2;
            double double3 = mPairMinMoney * 3;
            moneryStrings = "" + mPairMinMoney;
            if (double2 <= mPairMoney) {
                moneryStrings = moneryStrings + "," + double2;
            }
            if (double3 <= mPairMoney) {
                moneryStrings = moneryStrings + "," + double3;
            }
        } else {
            moneryStrings = mPlanBean.getMoneyAppoint();
            defaultAmount = mPlanBean.getDefaultAmount();
        }
    }

    /**
     * Rebuilds the amount area. It shows the free-amount field if the plan allows it, inflates one
     * equally weighted chip per preset, selects a starting chip and sets mAmountStr. It then
     * attaches the field's listeners and, for paired plans, fills the two tip lines.
     */
    private void setData() {
        if (mPlanBean.isAllowCustomization()) {
            amount_et.setVisibility(View.VISIBLE);
        } else {
            amount_et.setVisibility(View.GONE);
        }
        // Old chips are removed first, so switching stages replaces the presets instead of
        // appending to them.
        donation_amount_list.removeAllViews();
        getMoneryStrings();
        String[] array = moneryStrings.split(",");
        int margin = getResources().getDimensionPixelSize(R.dimen.mine_dimen_size_10);
        int pad = getResources().getDimensionPixelSize(R.dimen.mine_dimen_size_12);
        for (int i = 0; i < array.length; i++) {
            LinearLayout lv = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.amount_choice, null);
            TextView amount_tv = (TextView) lv.findViewById(R.id.amount_tv);
            amount_tv.setText(array[i] + "元");
            amount_tv.setPadding(0, pad, 0, pad);
            // Width 0 with weight 1 shares the row equally among the chips. Every chip after the
            // first gets a left margin as the gap.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            if (array.length > 1 && i > 0) {
                layoutParams.leftMargin = margin;
            }
            lv.setLayoutParams(layoutParams);
            // General mode preselects the chip equal to the default amount, or else the first one.
            // For presets "10,20,50" and a default of 20: chip 0 is selected with "10", chip 1
            // matches, so chip 0 is deselected and "20" is taken, and chip 2 stays off.
            if (mPairDetailBean.getPairPayMethod().equals("0")) {
                // BigDecimal.equals also compares scale, so "50" and a default of 50.00 are not
                // treated as equal.
                if (defaultAmount.equals(new BigDecimal(array[i]))) {
                    if (i > 0) {
                        donation_amount_list.getChildAt(0).findViewById(R.id.amount_tv).setSelected(false);
                    }
                    amount_tv.setSelected(true);
                    mAmountStr = array[i];
                } else {
                    amount_tv.setSelected(false);
                    if (i == 0) {
                        amount_tv.setSelected(true);
                        mAmountStr = array[0];
                    }
                }
            } else {
                if (i == 0) {
                    amount_tv.setSelected(true);
                    mAmountStr = array[0];
                }
            }
            final int finalI = i;
            // Selects only the tapped chip, stores its preset as the amount and shows the field as
            // unselected.
            amount_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves the field first: its focus listener falls back to the first preset
                    // when the field is empty, and the tapped preset is set after that.
                    amount_et.clearFocus();
                    for (int j = 0; j < donation_amount_list.getChildCount(); j++) {
                        LinearLayout linearLayout = (LinearLayout) donation_amount_list.getChildAt(j);
                        TextView textView = (TextView) linearLayout.findViewById(R.id.amount_tv);
                        textView.setSelected(false);
                    }
                    amount_tv.setSelected(true);
                    mAmountStr = array[finalI];
                    amount_et.setSelected(false);
                }
            });
            donation_amount_list.addView(lv);
        }

        // Any change to the field, typed or set, overwrites the amount with its raw text,
        // including when the field is emptied.
        amount_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mAmountStr = s.toString();
            }
        });

        // Moves the selection between the field and the chips as focus changes.
        amount_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus, the trimmed field text becomes the amount, even if it is empty, and
                // all chips are deselected.
                if (hasFocus) {
                    mAmountStr = amount_et.getEditableText().toString().trim();
                    amount_et.setSelected(true);
                    for (int j = 0; j < donation_amount_list.getChildCount(); j++) {
                        LinearLayout linearLayout = (LinearLayout) donation_amount_list.getChildAt(j);
                        TextView textView = (TextView) linearLayout.findViewById(R.id.amount_tv);
                        textView.setSelected(false);
                    }
                } else {
                    amount_et.setSelected(false);
                    // On losing focus, an empty field hands the selection back to the first chip
                    // and its preset. A non-empty field keeps the selection.
                    if (TextUtils.isEmpty(amount_et.getText().toString().trim()) && array.length > 0) {
                        if (donation_amount_list.getChildCount() > 0) {
                            LinearLayout linearLayout = (LinearLayout) donation_amount_list.getChildAt(0);
                            TextView textView = (TextView) linearLayout.findViewById(R.id.amount_tv);
                            textView.setSelected(true);
                            mAmountStr= array[0];
                        }
                    } else {
                        amount_et.setSelected(true);
                    }
                }
            }
        });

        if (mPairDetailBean.getPairPayMethod().equals("1")) {
            // The months figure is the target divided by the selected amount, rounded up. A target
            // of 120 and an amount of "50.0" give 2.4, printed as "3.0". It uses mAmountStr as it
            // stands when this method runs, which in paired mode is the first preset.
            tip_tv1.setText("每满" + Math.ceil(mPairMoney / Double.parseDouble(mAmountStr)) + "个月系统将给您推送结对");
            tip_tv2.setText("每月低于" + mPairMinMoney + "元，将与零散资金合并执行结对");
        }
    }

    /**
     * Posts the new monthly plan. Paired plans add the province, target, stage and scheme id.
     * Every plan sends the account, project, deduction date, tenant, user profile, amount, and the
     * donor and invoice title fields.
     */
    private void sign() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        TokenManager.getInstance(DonationMonthOpenActivity.this).getToken(new TokenManager.TokenCallback() {//获取Token
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", DonationMonthOpenActivity.this, "https://wx.donation.example/api/donatemethod/monthDonate/addMonthDonatePlan");
                params.addHeader("X-token", token);
                if (mPairDetailBean.getPairPayMethod().equals("1")) {//拼教
                    params.addBodyParameter("province", mProvince);
                    params.addBodyParameter("provinceCode", mProvinceCode);
                    params.addBodyParameter("targetAmount", "" + mPairMoney);
                    params.addBodyParameter("eduStage", mEduStage);
                    params.addBodyParameter("pairSchemeId", mPairDetailBean.getId());
                }
                params.addBodyParameter("payMethod", "70");
                params.addBodyParameter("projectType", "1");
                params.addBodyParameter("accountId", mAccountId);
                params.addBodyParameter("projectId", mProjectId);
                params.addBodyParameter("months", "996");
                params.addBodyParameter("deductionDate", mPlanBean.getDeductionDate());
                params.addBodyParameter("tenantId", mTenantId);
                params.addBodyParameter("nikeName", userBean.getNikeName());
                params.addBodyParameter("userPhoto", userBean.getUserLogo());
                params.addBodyParameter("mobilePhone", userBean.getMobilePhone());
                params.addBodyParameter("amount", mAmountStr);

                params.addBodyParameter("donationName", name_et.getEditableText().toString());
                params.addBodyParameter("donationMobile", phone_et.getEditableText().toString());
                // Invoice fields come from selectedTitleBean, which was last filled either by the
                // name watcher or by the invoice title pop. With e-invoices off it is a fresh,
                // empty bean.
                params.addBodyParameter("email", selectedTitleBean.getEmail());
                params.addBodyParameter("title", selectedTitleBean.getTitle());
                params.addBodyParameter("userType", selectedTitleBean.getTitleType() + "");
                params.addBodyParameter("taxpayerNum",selectedTitleBean.getDutyNumber());
                params.addBodyParameter("tenantId", mTenantId);

                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result4==", params + result);
                        TypeToken<BaseResponse<WxSignBean>> typeToken = new TypeToken<BaseResponse<WxSignBean>>() {
                        };
                        BaseResponse<WxSignBean> response = BaseResponse.parse(result, typeToken);
                        if (response != null && response.getStatusCode() == 1) {
                            mwxSignBean = response.getDataPoints();
                            // Status -1 means signing is still needed: the dialog opens and
                            // polling starts. Any other status goes straight to the success
                            // screen.
                            if (mwxSignBean.getStatus() == -1) {
                                openwxDialog(mwxSignBean);
                                signCheckHandler = new Handler();
                                signCheckRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        checkSignState();
                                        // Reposts right after starting a check, without waiting
                                        // for its response, so checks run every three seconds
                                        // regardless of how long each takes.
                                        signCheckHandler.postDelayed(this, 3000); // 每3秒执行一次
                                    }
                                };
                                signCheckHandler.postDelayed(signCheckRunnable, 3000); // 初始延迟3秒后执行
                            } else {
                                toWxSignSuccess();
                            }
                        } else {
                            ToastUtils.showToast(DonationMonthOpenActivity.this, response != null ? response.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String responseBody = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + responseBody);
                            if (errorCode.equals("401")){
                                if (responseBody != null && responseBody.contains("未登录")){
                                    Intent intent = new Intent(DonationMonthOpenActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                        }
                        ToastUtils.showToast(DonationMonthOpenActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        // Hides the loading dialog for every outcome, including cancellation.
                        dialogDismiss();
                    }

                });

            }

            @Override
            public void onFailure(String errorMessage) {
                dialogDismiss();
                ToastUtils.showToast(DonationMonthOpenActivity.this, "获取token失败");
            }
        });

    }

    /**
     * Asks whether the user now has a monthly plan for this project. A true answer dismisses the
     * signing dialog, which stops the polling through its dismiss listener, and opens the success
     * screen. A false answer leaves the polling running.
     */
    private void checkSignState() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(DonationMonthOpenActivity.this).getToken(new TokenManager.TokenCallback() {//获取Token
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", DonationMonthOpenActivity.this, "https://wx.donation.example/api/donatemethod/monthDonate/front/isExistMonthDonationUser");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("projectId", mProjectId);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result5==", params + result);
                        TypeToken<BaseResponse<Boolean>> typeToken = new TypeToken<BaseResponse<Boolean>>() {
                        };
                        BaseResponse<Boolean> response = BaseResponse.parse(result, typeToken);
                        if (response != null && response.getStatusCode() == 1) {
                            Boolean isSign = response.getDataPoints();
                            if (isSign) {
                                wxDialog.dismiss();
                                toWxSignSuccess();
                            }
                        } else {
                            ToastUtils.showToast(DonationMonthOpenActivity.this, response != null ? response.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String responseBody = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + responseBody);
                            // Same login redirect as elsewhere; polling keeps going after errors
                            // until the dialog closes.
                            if (errorCode.equals("401")){
                                if (responseBody != null && responseBody.contains("未登录")){
                                    Intent intent = new Intent(DonationMonthOpenActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                        }
                        ToastUtils.showToast(DonationMonthOpenActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dialogDismiss();
                    }

                });

            }

            @Override
            public void onFailure(String errorMessage) {

            }
        });

    }

    /**
     * Passes the pay method string as from and the plan id from the sign response, then finishes,
     * so that back does not return to this form.
     */
    private void toWxSignSuccess() {
        Intent intent = new Intent(context, PaySuccessActivity3.class);
        intent.putExtra("from", mPairDetailBean.getPairPayMethod());
        intent.putExtra("Id", mwxSignBean.getMonthDonatePlanId());
        startActivity(intent);
        finish();
    }

    /**
     * Loads the project's selectable provinces into mProvinceList. It is reached only for paired
     * plans whose project state is 30.
     */
    private void getProvinceData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(DonationMonthOpenActivity.this).getToken(new TokenManager.TokenCallback() {//获取Token
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", DonationMonthOpenActivity.this, "https://wx.donation.example/api/donatemethod/pairDonateUsers/front/param");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("itemId", mProjectId);
                params.addQueryStringParameter("show", "true");
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result6==", params + result);
                        TypeToken<BaseResponse<PairSelectBean>> typeToken = new TypeToken<BaseResponse<PairSelectBean>>() {
                        };
                        BaseResponse<PairSelectBean> response = BaseResponse.parse(result, typeToken);
                        if (response != null && response.getStatusCode() == 1) {
                            PairSelectBean pairSelectBean = response.getDataPoints();
                            mProvinceList = pairSelectBean.getProvinces();
                        } else {
                            ToastUtils.showToast(DonationMonthOpenActivity.this, response != null ? response.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String responseBody = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + responseBody);
                            if (errorCode.equals("401")){
                                if (responseBody != null && responseBody.contains("未登录")){
                                    Intent intent = new Intent(DonationMonthOpenActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                        }
                        ToastUtils.showToast(DonationMonthOpenActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dialogDismiss();
                    }

                });

            }

            @Override
            public void onFailure(String errorMessage) {

            }
        });

    }

    /**
     * Cancel button of the province pop; it only closes the pop.
     */
    View.OnClickListener cancellistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popupWindow.dismiss();
        }
    };
    //回调数据到主界面
    ProvincePop.PopListener popListener = new ProvincePop.PopListener() {
        // Stores the picked province and its code, shows the name in the area row and closes the
        // pop.
        @Override
        public void onDataPass(String province, String provinceCode) {
            mProvince = province;
            mProvinceCode = provinceCode;
            tv_area.setText(mProvince);
            popupWindow.dismiss();
        }
    };

    /**
     * A new pop is built on every open from the current province list. It is made focusable so it
     * can take input and is anchored at the bottom of the decor view.
     */
    private void openSelectPop() {
        popupWindow = new ProvincePop(DonationMonthOpenActivity.this, cancellistener, popListener, mProvinceList);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        popupWindow.setFocusable(true);
        View parentView = getWindow().getDecorView();
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Checks the project's state. Any state other than 30 shows a one-button notice, and its
     * handler finishes the activity on message 101. State 30 goes on to load the provinces.
     */
    private void getSimpleData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(DonationMonthOpenActivity.this).getToken(new TokenManager.TokenCallback() {//获取Token
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", DonationMonthOpenActivity.this, "https://wx.donation.example/api/project/project/gyb/front/jet/getSimple");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("id", mProjectId);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result7==", params + result);
                        TypeToken<BaseResponse<ProjectBean>> typeToken = new TypeToken<BaseResponse<ProjectBean>>() {
                        };
                        BaseResponse<ProjectBean> response = BaseResponse.parse(result, typeToken);
                        if (response != null && response.getStatusCode() == 1) {
                            ProjectBean projectBean = response.getDataPoints();
                            // The loading dialog is not hidden in this callback; the earlier
                            // getPlanData response already hid it.
                            if (projectBean.getState() != 30) {//不等于30说明项目已结束了
                                Tool.createNoticeDialogOne(DonationMonthOpenActivity.this, "确定", "该项目已结束，可支持其他爱心项目!", "", "", new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                        if (msg.what == 101) {
                                            finish();
                                        }
                                    }
                                });
                            }else{
                                getProvinceData();
                            }
                        } else {
                            ToastUtils.showToast(DonationMonthOpenActivity.this, response != null ? response.getStatusMessage() : "获取数据失败");
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String responseBody = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + responseBody);
                            if (errorCode.equals("401")){
                                if (responseBody != null && responseBody.contains("未登录")){
                                    Intent intent = new Intent(DonationMonthOpenActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                        }
                        ToastUtils.showToast(DonationMonthOpenActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {

                    }
                });

            }

            @Override
            public void onFailure(String errorMessage) {
                ToastUtils.showToast(DonationMonthOpenActivity.this, "获取token失败");
            }
        });

    }

    /**
     * Looks up the project's pairing scheme. An empty response body means there is none, so the
     * project is handled as a general plan. In every successful case the greeting is set and
     * getPlan continues the chain.
     */
    private void getPairDetailInfo() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(DonationMonthOpenActivity.this).getToken(new TokenManager.TokenCallback() {//获取Token
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", DonationMonthOpenActivity.this, "https://wx.donation.example/api/donatemethod/pairDonateSettings/front/getDetailByItemId");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("itemId", mProjectId);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // An empty body is checked before parsing, because it is a valid answer
                        // for projects without a scheme.
                        if (result.equals("")) {
                            mPairDetailBean = new PairDetailBean();
                            mPairDetailBean.setPairPayMethod("0");
                            setTipTextLogin();
                            getPlan();
                        } else {
                            Log.d("result8==", params + result);
                            TypeToken<BaseResponse<PairDetailBean>> typeToken = new TypeToken<BaseResponse<PairDetailBean>>() {
                            };
                            BaseResponse<PairDetailBean> response = BaseResponse.parse(result, typeToken);
                            if (response != null && response.getStatusCode() == 1) {
                                mPairDetailBean = response.getDataPoints();
                                setTipTextLogin();
                                getPlan();
                            } else {
                                dialogDismiss();
                                ToastUtils.showToast(DonationMonthOpenActivity.this, response != null ? response.getStatusMessage() : "获取数据失败");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String responseBody = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + responseBody);
                            if (errorCode.equals("401")){
                                if (responseBody != null && responseBody.contains("未登录")){
                                    Intent intent = new Intent(DonationMonthOpenActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                        }
                        ToastUtils.showToast(DonationMonthOpenActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dialogDismiss();
                    }

                });

            }

            @Override
            public void onFailure(String errorMessage) {
            }
        });

    }

    /**
     * Message 101, sent by the dialog's confirm button, captures the builder's layoutToCapture and
     * saves it through CaptureSaveUtil. Message 102, sent by cancel, falls through to default and
     * does nothing.
     */
    Handler shareshandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101:
                    // dialogBuilder is set in openwxDialog before the dialog can be shown, so it
                    // exists whenever its buttons send 101.
                    Bitmap bitmap = captureLayout(dialogBuilder.layoutToCapture);
                    CaptureSaveUtil.saveBitmap(DonationMonthOpenActivity.this, bitmap, "公益分享");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Signing dialog. checkSignState dismisses it on success, and onDestroy closes it if it is
     * still open.
     */
    private WXsignDialog wxDialog;

    /**
     * Builds the signing dialog from the sign response's id and plan id, wires its buttons to the
     * share handler and shows it.
     */
    private void openwxDialog(WxSignBean signBean) {
        dialogBuilder = new WXsignDialog.Builder(context);
        wxDialog = dialogBuilder.setData(signBean.getId(), signBean.getMonthDonatePlanId()).setCancelButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareshandler.sendEmptyMessage(102);
            }
        }).setConfirmButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareshandler.sendEmptyMessage(101);
            }
        }).create();
        // Closing the dialog in any way stops the polling, so no checks outlive the dialog.
        wxDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (signCheckHandler != null) {
                    signCheckHandler.removeCallbacks(signCheckRunnable);
                }
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only show the dialog while the activity is still alive
                if (!isFinishing() && !isDestroyed()) {
                    wxDialog.show();
                }
            }
        });
    }

    /**
     * Copies the drawing cache while it is enabled and built, then turns caching off again. The
     * copy is what gets saved, not the cache itself.
     */
    private static Bitmap captureLayout(View layout) {
        layout.setDrawingCacheEnabled(true); // Enable drawing cache for the layout
        layout.buildDrawingCache(); // Create the drawing cache

        // Create a bitmap from the drawing cache
        Bitmap bitmap = Bitmap.createBitmap(layout.getDrawingCache());

        layout.setDrawingCacheEnabled(false); // Disable drawing cache
        return bitmap;
    }

    /**
     * Invoice titles offered by the title pop. It stays empty until getTitleList succeeds, and a
     * missing list in the page is stored as an empty one.
     */
    private List<InvoiceTitleBean> mTitleList = new ArrayList<>();
    /**
     * Fetches the user's invoice titles as a single page of up to 1000 entries. It shows the
     * loading dialog as well, since it runs alongside the main chain.
     */
    private void getTitleList() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {//获取Token
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", DonationMonthOpenActivity.this, "https://wx.donation.example/api/trade/invoiceTitleConfig/front/getListByPage");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("pageNo", "1");
                params.addQueryStringParameter("pageSize", "1000");

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result ===>", params + result);
                        TypeToken<BaseResponse<PageResponse<InvoiceTitleBean>>> typeToken = new TypeToken<BaseResponse<PageResponse<InvoiceTitleBean>>>() {
                        };
                        BaseResponse<PageResponse<InvoiceTitleBean>> response = BaseResponse.parse(result, typeToken);
                        if (response != null && response.getStatusCode() == 1) {
                            PageResponse<InvoiceTitleBean> bean = response.getDataPoints();
                            if (bean != null) {
                                List<InvoiceTitleBean> addressBeans = bean.getList();
                                if (addressBeans == null) {
                                    addressBeans = new ArrayList<>();
                                }
                                mTitleList = addressBeans;
                            }
                        } else {
                            ToastUtils.showToast(DonationMonthOpenActivity.this, response != null ? response.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String responseBody = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + responseBody);
                            if (errorCode.equals("401")){
                                if (responseBody != null && responseBody.contains("未登录")){
                                    Intent intent = new Intent(DonationMonthOpenActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                        }
                        ToastUtils.showToast(DonationMonthOpenActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dialogDismiss();
                    }

                });

            }

            @Override
            public void onFailure(String errorMessage) {
                dialogDismiss();
            }
        });

    }

    //回调数据到主界面
    InvoiceTitlePop.PopListener invoicePopListener = new InvoiceTitlePop.PopListener() {
        // Shows the picked title in the field, shows the tax number row only when a number came
        // back, and copies title, type, email and number into selectedTitleBean in place, so that
        // sign sends them.
        @Override
        public void onDataPass(String title, String titlNumber, int titleType, String email) {
            if (invoice_title_et != null && title != null) {
                invoice_title_et.setText(title);
            }
            if (invoice_number_tv != null && titlNumber != null) {
                invoice_number_rl.setVisibility(View.VISIBLE);
                invoice_number_tv.setText(titlNumber);
            } else {
                invoice_number_rl.setVisibility(View.GONE);
                invoice_number_tv.setText("");
            }

            selectedTitleBean.setTitle(title);
            selectedTitleBean.setTitleType(titleType);
            selectedTitleBean.setEmail(email);
            selectedTitleBean.setDutyNumber(titlNumber);
            invoicePopupWindow.dismiss();
        }
    };
    /**
     * Rebuilt each time the title field is tapped.
     */
    private InvoiceTitlePop invoicePopupWindow;
    /**
     * Cancel button of the title pop; it only closes the pop.
     */
    View.OnClickListener invoiceCancellistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            invoicePopupWindow.dismiss();
        }
    };

    /**
     * A fresh pop is built from the current mTitleList with the cancel, add-title and pick
     * listeners, then anchored at the bottom of the decor view.
     */
    private void openInvoiceSelectPop() {
        invoicePopupWindow = new InvoiceTitlePop(DonationMonthOpenActivity.this, invoiceCancellistener, invoiceSureOnClick, invoicePopListener, mTitleList);
        invoicePopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        invoicePopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        invoicePopupWindow.setFocusable(true);
        View parentView = getWindow().getDecorView();
        invoicePopupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Opens the title editor with from 1, passing 1 as the second argument to enterActivity, and
     * closes the pop. When the user comes back, onResume reruns the chain, which fetches the title
     * list again.
     */
    View.OnClickListener invoiceSureOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("from", 1);
            intent.setClass(DonationMonthOpenActivity.this, AddEditInvoiceTitleActivity.class);
            enterActivity(intent, 1);
            invoicePopupWindow.dismiss();
        }
    };


    /**
     * Invoice section; it is shown or hidden only by getInvoiceConfig.
     */
    @ViewInject(R.id.invoice_ly)
    private LinearLayout invoice_ly;
    @ViewInject(R.id.invoice_title_et)
    private TextView invoice_title_et;
    @ViewInject(R.id.invoice_number_rl)
    private RelativeLayout invoice_number_rl;
    @ViewInject(R.id.invoice_number_tv)
    private TextView invoice_number_tv;
    /**
     * Donor name and phone. They are prefilled from the user and sent as donationName and
     * donationMobile.
     */
    @ViewInject(R.id.name_et)
    private EditText name_et;
    @ViewInject(R.id.phone_et)
    private EditText phone_et;

    private InvoiceConfigBean invoiceConfigBean;
    /**
     * Invoice title sent on submit. The name watcher replaces it, while the title pop edits it in
     * place.
     */
    private InvoiceTitleBean selectedTitleBean = new InvoiceTitleBean();
    /**
     * True only when the tenant allows e-invoices and automatic donation invoices. The name
     * watcher reads it to decide whether the name becomes the title.
     */
    private boolean isInvoice = false;

    /**
     * Reads the tenant's invoice settings and shows the invoice section only when both flags are
     * on. It needs mTenantId, so it runs from getPlan.
     */
    private void getInvoiceConfig() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }

        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {//获取Token
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", DonationMonthOpenActivity.this, "https://wx.donation.example/api/trade/invoinceConfig/gyb/front/jet/getByLogin");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("tenantId", mTenantId);

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);
                        TypeToken<BaseResponse<InvoiceConfigBean>> typeToken = new TypeToken<BaseResponse<InvoiceConfigBean>>() {
                        };
                        BaseResponse<InvoiceConfigBean> response = BaseResponse.parse(result, typeToken);
                        if (response != null && response.getStatusCode() == 1) {
                            invoiceConfigBean = response.getDataPoints();
                            if (invoiceConfigBean.isAbleEinvoice() && invoiceConfigBean.isDonationAuto()) {
                                invoice_ly.setVisibility(View.VISIBLE);
                                // The flag is set before the name is written, so the watcher fired
                                // by setText builds the title from the nickname.
                                isInvoice = true;
                                name_et.setText(userBean.getNikeName());
                            } else {
                                invoice_ly.setVisibility(View.GONE);
                                isInvoice = false;
                            }

                        } else {
                            ToastUtils.showToast(DonationMonthOpenActivity.this, response != null ? response.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String responseBody = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + responseBody);
                            if (errorCode.equals("401")){
                                if (responseBody != null && responseBody.contains("未登录")){
                                    Intent intent = new Intent(DonationMonthOpenActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                        }
                        // Same login redirect as the other requests; other errors only show the
                        // toast.
                        ToastUtils.showToast("获取数据失败");
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dialogDismiss();
                    }

                });

            }

            @Override
            public void onFailure(String errorMessage) {

            }
        });

    }

    /**
     * Stops the polling and closes a signing dialog that is still open, so neither outlives the
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (signCheckHandler != null) {
            signCheckHandler.removeCallbacks(signCheckRunnable);
        }
        if (wxDialog != null && wxDialog.isShowing()) {
            wxDialog.dismiss();
        }
    }
}
