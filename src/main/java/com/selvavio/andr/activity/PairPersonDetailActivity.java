/*
 * Shows one pairing-donation recipient together with the project they belong to, and lets the user
 * place a paired donation order for them. Opening the screen starts two token-authenticated GET
 * requests at once. One fills the project card; the other loads the project's pairing settings
 * and, only on success, chains into loading the recipient, rendering them and fetching a return
 * URL for their tenant. The settings, recipient and return URL are kept in fields because
 * rendering and the order body read them later. Tapping donate opens an order popup whose callback
 * checks invoice rules, posts the order and hands the returned trade id to the payment chooser.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.CreatOrderBean;
import com.selvavio.andr.bean.InvoiceTitleBean;
import com.selvavio.andr.bean.PairDetailBean;
import com.selvavio.andr.bean.PairPersonBean;
import com.selvavio.andr.bean.ProjectBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.PairCreateOrderPop;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout is bound by the xUtils ContentView annotation, and the ViewInject fields are filled
 * by the inject call in onCreate, so none of these views may be read before that call.
 */
@ContentView(R.layout.activity_pair_person_detail)
public class PairPersonDetailActivity extends BaseActivity {
    private static final String TAG = "PairPersonDetailActivity";

    @ViewInject(R.id.title)
    private TextView title_tv;

    @ViewInject(R.id.des_tv)
    private TextView des_tv;

    @ViewInject(R.id.into_tv)
    private TextView into_tv;

    @ViewInject(R.id.area_tv)
    private TextView area_tv;

    @ViewInject(R.id.recept_tv)
    private TextView recept_tv;

    @ViewInject(R.id.content_tv)
    private TextView content_tv;

    @ViewInject(R.id.donation_btn)
    private TextView donation_btn;

    @ViewInject(R.id.tv1)
    private TextView tv1;

    @ViewInject(R.id.tv2)
    private TextView tv2;

    @ViewInject(R.id.tv3)
    private TextView tv3;

    @ViewInject(R.id.tv4)
    private TextView tv4;

    @ViewInject(R.id.donation_ly)
    private RelativeLayout donation_ly;

    @ViewInject(R.id.content_rl)
    private RelativeLayout content_rl;

    @ViewInject(R.id.head_iv)
    private ImageView head_iv;

    @ViewInject(R.id.name_tv)
    private TextView name_tv;

    @ViewInject(R.id.grade_tv)
    private TextView grade_tv;

    @ViewInject(R.id.school_tv)
    private TextView school_tv;

    @ViewInject(R.id.project_iv)
    private ImageView project_iv;

    @ViewInject(R.id.project_name_tv)
    private TextView project_name_tv;

    /**
     * Recipient loaded by getDetail. It is null until that request succeeds, and setPersonData,
     * the order popup and submit all read it.
     */
    private PairPersonBean mPersonBean;

    private int mFrom;
    /**
     * Recipient id from the "Id" intent extra, sent as the id query of the recipient request.
     */
    private String mId;
    /**
     * Project id from the "projectId" intent extra. It is used as itemId for the pairing settings
     * and the order, as id for the project detail, and is forwarded to the project detail screen.
     */
    private String mProjectId;
    private ProjectBean mProjectBean;
    /**
     * Pairing settings for the project. This is set before getDetail is started, so setPersonData
     * can rely on its amount type being present.
     */
    private PairDetailBean mPairDetailBean;
    /**
     * Return URL for the recipient's tenant, filled by getReturnUrl. Submit sends whatever it
     * holds at that moment; a null value makes org.json drop the returnUrl key from the body.
     */
    private String mReturnUrl;
    /**
     * Current order popup, replaced on each donate tap; the cancel listener dismisses whichever
     * one is stored here.
     */
    private PairCreateOrderPop popupWindow1;
    private String request;
    /**
     * Anonymity choice held as a string, overwritten by the popup callback and sent unchanged as
     * isAnonymous.
     */
    private String misAnonymous = "false";
    /**
     * Injection must run before initView, because initView writes to the title view and the
     * requests later write to injected views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        x.view().inject(this);

        initView();
    }

    /**
     * Reads both ids before starting any request, since the token callbacks read mId and
     * mProjectId when they run. The project request and the pairing-settings request run
     * independently, so the project card may fill before or after the recipient part.
     */
    @Override
    protected void initView() {
        super.initView();

        mId = getIntent().getStringExtra("Id");
        mProjectId = getIntent().getStringExtra("projectId");

        title_tv.setText("捐赠对象");
        // The loading dialog is only created here. The load requests dismiss it but never show it;
        // submit is the only place that shows it.
        loadingDialog = createLoadingDialog(context, null);

        getProjectDetail();
        getPairDetailInfo();
    }

    /**
     * Click handler bound through the xUtils Event annotation for the back button, the donate
     * button and the project row, so it is called through the annotation rather than from this
     * class.
     */
    @Event(value = {R.id.back, R.id.donation_btn, R.id.project_rl}, type = View.OnClickListener.class)
    private void OnBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.donation_btn:
                openCreateOrderPop();
                break;
            case R.id.project_rl:
                //跳转项目详情
                Intent intent = new Intent(context, ProjectDetailActivity.class);
                intent.putExtra("projectId", mProjectId);
                enterActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * First link of the recipient chain. Without a network it reports through noNetError and
     * stops, so nothing else in the chain runs. With a token it GETs the pairing settings for
     * mProjectId. A status code of 1 counts as success: the settings are stored and only then is
     * getDetail called, which guarantees mPairDetailBean is set when setPersonData runs. Any other
     * status shows the server message, or a generic failure toast when parsing returned null.
     */
    private void getPairDetailInfo() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }

        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                String requestUrl = "https://api.charity.example/api/donatemethod/pairDonateSettings/front/getDetailByItemId";
                RequestParams params = Tool.getParams("", PairPersonDetailActivity.this, requestUrl);
                params.addHeader("X-token", token);
                params.addQueryStringParameter("itemId", mProjectId);

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);
                        BaseResponse response = BaseResponse.parse(result, new TypeToken<BaseResponse<PairDetailBean>>() {
                        });
                        if (response != null && response.getStatusCode() == 1) {
                            mPairDetailBean = (PairDetailBean) response.getDataPoints();

                            getDetail();

                        } else {
                            ToastUtils.showToast(PairPersonDetailActivity.this, response != null ? response.getStatusMessage() : "获取数据失败");
                        }

                        dialogDismiss();
                    }

                    // An HTTP error with code "401" whose body contains the not-logged-in text
                    // opens the login screen and returns before the failure toast. Every other
                    // error, including non-HTTP ones, only shows the failure toast; each request
                    // in this class handles errors the same way.
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();

                        dialogDismiss();

                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String errorResult = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + errorResult);

                            if (errorCode.equals("401") && errorResult != null && errorResult.contains("未登录")) {
                                Intent intent = new Intent(PairPersonDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }

                        ToastUtils.showToast(PairPersonDetailActivity.this, "获取数据失败");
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

            // A failed token fetch is ignored here, so the screen stays unfilled and no message is
            // shown.
            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * Second link: loads the recipient by mId. On success it stores the bean, renders it and then
     * requests the return URL for the recipient's tenant id, so both later steps depend on this
     * response. Failure handling matches getPairDetailInfo.
     */
    private void getDetail() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }

        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                String requestUrl = "https://api.charity.example/api/donatemethod/pairDonateUsers/front/getDetail";
                RequestParams params = Tool.getParams("", PairPersonDetailActivity.this, requestUrl);
                params.addHeader("X-token", token);
                params.addQueryStringParameter("id", mId);

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);
                        BaseResponse response = BaseResponse.parse(result, new TypeToken<BaseResponse<PairPersonBean>>() {
                        });
                        if (response != null && response.getStatusCode() == 1) {
                            mPersonBean = (PairPersonBean) response.getDataPoints();

                            setPersonData();

                            getReturnUrl(mPersonBean.getTenantId());

                        } else {
                            ToastUtils.showToast(PairPersonDetailActivity.this, response != null ? response.getStatusMessage() : "获取数据失败");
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
                            String errorResult = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + errorResult);

                            if (errorCode.equals("401") && errorResult != null && errorResult.contains("未登录")) {
                                Intent intent = new Intent(PairPersonDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }

                        ToastUtils.showToast(PairPersonDetailActivity.this, "获取数据失败");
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

            }
        });
    }

    /**
     * Fills the project card: the name, the image with a corner radius of 8 over a white
     * placeholder, the introduction, and a line naming the receiving organisation. It runs in
     * parallel with the recipient chain and only reads mProjectId from the fields that chain uses.
     */
    private void getProjectDetail() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }

        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                String requestUrl = "https://api.charity.example/api/project/project/gyb/front/jet/get";
                RequestParams params = Tool.getParams("", PairPersonDetailActivity.this, requestUrl);
                params.addHeader("X-token", token);
                params.addQueryStringParameter("id", mProjectId);

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);
                        BaseResponse response = BaseResponse.parse(result, new TypeToken<BaseResponse<ProjectBean>>() {
                        });
                        if (response != null && response.getStatusCode() == 1) {
                            mProjectBean = (ProjectBean) response.getDataPoints();

                            project_name_tv.setText(mProjectBean.getName());
                            Tool.getImageByCorners( PairPersonDetailActivity.this,
                                    mProjectBean.getImage(), R.drawable.white, project_iv, 8f);
                            content_tv.setText(mProjectBean.getIntroduction());
                            recept_tv.setText("善款由【" + mProjectBean.getManageOrgname() + "接收】");

                        } else {
                            ToastUtils.showToast(PairPersonDetailActivity.this, response != null ? response.getStatusMessage() : "获取数据失败");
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
                            String errorResult = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + errorResult);

                            if (errorCode.equals("401") && errorResult != null && errorResult.contains("未登录")) {
                                Intent intent = new Intent(PairPersonDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }

                        ToastUtils.showToast(PairPersonDetailActivity.this, "获取数据失败");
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

            }
        });
    }

    /**
     * Renders mPersonBean. It expects both mPersonBean and mPairDetailBean to be non-null, which
     * the call order in getPairDetailInfo and getDetail ensures.
     */
    private void setPersonData() {
        PairPersonBean personBean = mPersonBean;

        // Sex code "1" picks the boy avatar; any other value, including an empty string, picks the
        // girl avatar.
        if (personBean.getSex().equals("1")) {
            head_iv.setImageResource(R.mipmap.head_boy);
        } else {
            head_iv.setImageResource(R.mipmap.head_girl);
        }
        // A null education level leaves the grade blank instead of reaching getLever, which does
        // not accept null.
        grade_tv.setText(personBean.getEduLevel() != null ? getLever(personBean.getEduLevel()) : "");
        name_tv.setText(personBean.getName());
        // The area line shows only when a province is present. The city and area parts are
        // appended as they come, with no separator between them.
        if (!TextUtils.isEmpty(personBean.getProvince())) {
            area_tv.setVisibility(View.VISIBLE);

            area_tv.setText(personBean.getProvince() + personBean.getCity() + personBean.getArea());
        } else {
            area_tv.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(personBean.getSchoolName())) {
            school_tv.setVisibility(View.VISIBLE);

            school_tv.setText(personBean.getSchoolName());
        } else {
            school_tv.setVisibility(View.GONE);
        }

        des_tv.setText("申请理由：" + personBean.getFamilyInfo());
        // Each optional line (phone, id number, wish, hobby) is hidden when its value is null or
        // empty, and otherwise shown with its label.
        if (!TextUtils.isEmpty(mPersonBean.getTel())) {
            tv1.setVisibility(View.VISIBLE);
            tv1.setText("电话：" + mPersonBean.getTel());
        } else {
            tv1.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mPersonBean.getIdNum())) {
            tv2.setVisibility(View.VISIBLE);
            tv2.setText("证件号码：" + mPersonBean.getIdNum());
        } else {
            tv2.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mPersonBean.getWish())) {
            tv3.setVisibility(View.VISIBLE);
            tv3.setText("心愿：" + mPersonBean.getWish());
        } else {
            tv3.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mPersonBean.getHobby())) {
            tv4.setVisibility(View.VISIBLE);
            tv4.setText("兴趣爱好：" + mPersonBean.getHobby());
        } else {
            tv4.setVisibility(View.GONE);
        }

        // A non-empty education stage selects the per-school-year subsidy wording; otherwise the
        // general living-subsidy wording is used. Both include the pair amount.
        if (!TextUtils.isEmpty(personBean.getEduStage())) {
            into_tv.setText("提供一学年学习生活补助" + personBean.getPairMoney() + "元");
        } else {
            into_tv.setText("提供生活补助" + personBean.getPairMoney() + "元");
        }

        // State 0 offers a new donation and state 11 offers to continue paying. In both cases,
        // amount type 2 selects the school-year wording; for example, state 11 with amount type 2
        // and pair money 1200 gives a "continue paying 1200" school-year label. Any other state
        // hides the donation bar.
        if (personBean.getState() == 0) {
            if (mPairDetailBean.getPairAmountType().intValue() == 2) {
                donation_btn.setText("捐" + personBean.getPairMoney() + "元助我再上一年学");
            } else {
                donation_btn.setText("捐" + personBean.getPairMoney() + "元为我提供一份爱心");
            }
            donation_ly.setVisibility(View.VISIBLE);
            // A larger bottom padding (90dp, converted to pixels) is used while the donation bar
            // is visible, and 20dp when it is hidden.
            content_rl.setPadding(0, 0, 0, Tool.dip2px(this, 90));
        } else if (personBean.getState() == 11) {
            if (mPairDetailBean.getPairAmountType().intValue() == 2) {
                donation_btn.setText("继续支付" + personBean.getPairMoney() + "元助我再上一年学");
            } else {
                donation_btn.setText("继续支付" + personBean.getPairMoney() + "元为我提供一份爱心");
            }
            donation_ly.setVisibility(View.VISIBLE);
            content_rl.setPadding(0, 0, 0, Tool.dip2px(this, 90));
        } else {
            //其他状态隐藏捐赠按钮
            donation_ly.setVisibility(View.GONE);
            content_rl.setPadding(0, 0, 0, Tool.dip2px(this, 20));
        }
    }

    /**
     * Maps a "stage-grade" code to a grade label: "1-1" to "1-6" are primary grades one to six,
     * "2-1" to "2-3" are the three junior middle years, and "3-1" to "3-3" are the three senior
     * high years. Any other code, such as "4-1", falls through to an empty string. A null argument
     * is not handled, so callers check first.
     */
    private String getLever(String type) {
        if (type.equals("1-1")) return "一年级";
        if (type.equals("1-2")) return "二年级";
        if (type.equals("1-3")) return "三年级";
        if (type.equals("1-4")) return "四年级";
        if (type.equals("1-5")) return "五年级";
        if (type.equals("1-6")) return "六年级";
        if (type.equals("2-1")) return "初一";
        if (type.equals("2-2")) return "初二";
        if (type.equals("2-3")) return "初三";
        if (type.equals("3-1")) return "高一";
        if (type.equals("3-2")) return "高二";
        if (type.equals("3-3")) return "高三";
        else return "";
    }

    /**
     * Builds a fresh popup for the current recipient on each tap, with the cancel listener and the
     * data listener below. Input method mode NEEDED with adjust-pan and focusability let the
     * popup's fields take the keyboard; the popup is anchored at the bottom of the window's decor
     * view.
     */
    private void openCreateOrderPop() {//填写订单信息
        popupWindow1 = new PairCreateOrderPop(this, cancellistener1, createOrderPopListener,mPersonBean);

        popupWindow1.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow1.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        popupWindow1.setFocusable(true);
        View rootView = getWindow().getDecorView();
        popupWindow1.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

    }
    /**
     * Cancelling the popup both dismisses it and closes this screen.
     */
    View.OnClickListener cancellistener1 = new View.OnClickListener() {
        public void onClick(View v) {
            popupWindow1.dismiss();
            finish();
        }
    };

    /**
     * Third link: fetches the return URL for the tenant. A status of 1 with a non-empty string
     * stores it. A status of 1 with an empty or null value keeps the previous mReturnUrl and shows
     * the server message instead.
     */
    private void getReturnUrl(final String mTenantId) {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }

        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                String requestUrl = "https://api.charity.example/api/upms/charity/getCharityMPDomain";
                RequestParams params = Tool.getParams("", PairPersonDetailActivity.this, requestUrl);
                params.addHeader("X-token", token);
                params.addQueryStringParameter("tenantId", mTenantId);

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);
                        BaseResponse response = BaseResponse.parse(result, new TypeToken<BaseResponse<String>>() {
                        });
                        if (response != null && response.getStatusCode() == 1) {
                            if (!TextUtils.isEmpty((String) response.getDataPoints())) {
                                mReturnUrl = (String) response.getDataPoints();
                            } else {
                                ToastUtils.showToast(PairPersonDetailActivity.this, response.getStatusMessage());
                            }
                        } else {
                            ToastUtils.showToast(PairPersonDetailActivity.this, response != null ? response.getStatusMessage() : "获取数据失败");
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
                            String errorResult = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + errorResult);

                            if (errorCode.equals("401") && errorResult != null && errorResult.contains("未登录")) {
                                Intent intent = new Intent(PairPersonDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }

                        ToastUtils.showToast(PairPersonDetailActivity.this, "获取数据失败");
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

            }
        });
    }

    /**
     * Receives the popup's choices. The anonymity flag is stored first so that submit reads the
     * new value. Tool.isAutoInvoice decides per tenant whether invoice fields are required. When
     * true, donor name, donor phone and invoice title must each be non-empty, checked in that
     * order, and the first missing one shows a toast and stops. When false, the order is submitted
     * directly without these checks.
     */
    PairCreateOrderPop.PopListener createOrderPopListener = new PairCreateOrderPop.PopListener() {

        @Override
        public void onDataPass(String isAnonymous, final InvoiceTitleBean selectedTitleBean, final String donationUser, final String donationUserPhone) {
            misAnonymous = isAnonymous;

            dialogDismiss();

            Tool.isAutoInvoice(context, mPersonBean.getTenantId(), new Tool.InvoiceCheckCallback() {
                @Override
                public void onResult(boolean isAutoInvoice) {
                    if (isAutoInvoice) {
                        if (TextUtils.isEmpty(donationUser)) {
                            ToastUtils.showToast(PairPersonDetailActivity.this, "请填写捐赠人");
                        } else if (TextUtils.isEmpty(donationUserPhone)) {
                            ToastUtils.showToast(PairPersonDetailActivity.this, "请设置捐赠人联系方式");
                        } else {
                            if (TextUtils.isEmpty(selectedTitleBean.getTitle())) {
                                //发票抬头为空
                                ToastUtils.showToast(PairPersonDetailActivity.this, "请设置发票抬头");
                            } else {
                                submit(selectedTitleBean,donationUser,donationUserPhone);
                            }
                        }
                    }else {
                        submit(selectedTitleBean,donationUser,donationUserPhone);
                    }
                }
            });
        }
    };

    /**
     * Posts the paired order as a JSON body. The loading dialog is shown before the token fetch,
     * and the JSON failure, a token failure and onFinished each dismiss it. The body carries the
     * project as itemId, the recipient id as ids, the constant channel "22", the anonymity flag,
     * the return URL, donor name and phone, the invoice email, title, title type and tax number,
     * and the recipient's tenant id.
     */
    private void submit(final InvoiceTitleBean selectedTitleBean, final String donationUser, final String donationUserPhone) {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }

        dialogShow();
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                //下单，跳转支付界面
                String requestUrl = "https://api.charity.example/api/donatemethod/pairDonateOrder/front/save";


                RequestParams params = Tool.getParams("", PairPersonDetailActivity.this, requestUrl);
                params.addHeader("X-token", token);
                // The JSON content type tells the server to read the body set below as JSON rather
                // than as form fields.
                params.addHeader("Content-Type", "application/json");


                JSONObject requestData = new JSONObject();
                try {
                    requestData.put("itemId", mProjectId);
                    requestData.put("ids", mPersonBean.getId());
                    requestData.put("channel", "22");
                    requestData.put("isAnonymous", misAnonymous);
                    requestData.put("returnUrl", mReturnUrl);
                    requestData.put("donationName", donationUser);
                    requestData.put("donationMobile", donationUserPhone);

                    requestData.put("email", selectedTitleBean.getEmail());
                    requestData.put("title", selectedTitleBean.getTitle());
                    requestData.put("userType", selectedTitleBean.getTitleType());
                    requestData.put("taxpayerNum", selectedTitleBean.getDutyNumber());

                    requestData.put("tenantId", mPersonBean.getTenantId());


                    params.setBodyContent(requestData.toString());
                } catch (JSONException e) {
                    e.printStackTrace();

                    ToastUtils.showToast(PairPersonDetailActivity.this, "参数格式错误");
                    dialogDismiss();
                    return;
                }

                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);
                        BaseResponse response = BaseResponse.parse(result, new TypeToken<BaseResponse<CreatOrderBean>>() {
                        });
                        // Success with data passes the trade id to the payment chooser; success
                        // without data only shows the server message. A non-success response whose
                        // message exactly equals the not-logged-in exception text opens the login
                        // screen instead of a toast.
                        if (response != null && response.getStatusCode() == 1) {
                            if (response.getDataPoints() != null) {
                                CreatOrderBean creatOrderBean = (CreatOrderBean) response.getDataPoints();

                                toSelectPayment(creatOrderBean.getTradeId());

                            } else {
                                ToastUtils.showToast(PairPersonDetailActivity.this, response.getStatusMessage());
                            }
                        } else if (response != null && response.getStatusMessage().equals("发生异常: 未登录")) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            enterActivity(intent);
                        } else {
                            ToastUtils.showToast(PairPersonDetailActivity.this, response != null ? response.getStatusMessage() : "获取数据失败");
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
                            String errorResult = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + errorResult);

                            if (errorCode.equals("401") && errorResult != null && errorResult.contains("未登录")) {
                                Intent intent = new Intent(PairPersonDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }

                        ToastUtils.showToast(PairPersonDetailActivity.this, "获取数据失败");
                    }

                    // Cancellation does nothing here and leaves dismissing the dialog to
                    // onFinished.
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
            public void onFailure(String error) {
                dialogDismiss();
                ToastUtils.showToast(PairPersonDetailActivity.this, "获取token失败");
            }
        });
    }

    /**
     * Opens the payment chooser with "from" set to 4 and the trade id as orderId. This screen is
     * not finished, so it stays below the payment chooser.
     */
    private void toSelectPayment(String tradeId) {

        Intent intent = new Intent(context, PaymentSelectActivity.class);
        intent.putExtra("from", 4);
        intent.putExtra("orderId", tradeId);

        startActivity(intent);
    }

}
