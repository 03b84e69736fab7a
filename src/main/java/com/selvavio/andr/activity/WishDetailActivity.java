/*
 * Shows the detail of one wish record, fetched by the wish id and tenant id it is launched with,
 * and lets the user light the wish by placing a donation order, or edit or delete it. onCreate
 * injects the views and reads the intent extras, and each onResume reloads both the detail and the
 * light-wish switch, so changes made on the edit screen appear on return. The detail is kept in
 * wishDonateItemBean: initData renders it, and every click handler reads it afterwards, so clicks
 * that use it expect a detail load to have succeeded. Lighting runs through a login check, the
 * WishCreateOrderPop form, an invoice check and commitOrder, which hands the returned trade id to
 * PaymentSelectActivity. The type extra switches between a masked view with the light button and a
 * full view with edit and delete.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.InvoiceTitleBean;
import com.selvavio.andr.bean.JDGoodBean;
import com.selvavio.andr.bean.LightWishConfigBean;
import com.selvavio.andr.bean.TradeCreateOrderBean;
import com.selvavio.andr.bean.UserBean;
import com.selvavio.andr.bean.WishDonateItemBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.MyLog;
import com.selvavio.andr.util.SqlUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.LogisticsInfoDialog;
import com.selvavio.andr.views.WishCreateOrderPop;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * ContentView supplies the layout, and the ViewInject fields below are filled only when onCreate
 * calls x.view().inject, so none of them may be touched before that call.
 */
@ContentView(R.layout.activity_wish_detail)
public class WishDetailActivity extends BaseActivity {
    /**
     * Tag used when logging HTTP errors; some other log calls in this class pass the literal "TAG"
     * instead.
     */
    private static final String TAG = WishDetailActivity.class.getSimpleName();

    @ViewInject(R.id.title)
    private TextView titleTv;

    @ViewInject(R.id.wish_good_tv)
    private TextView wishGoodTv;

    @ViewInject(R.id.reason_tv)
    private TextView reasonTv;

    @ViewInject(R.id.school_tv)
    private TextView schoolTv;

    @ViewInject(R.id.status_tv)
    private TextView statusTv;

    @ViewInject(R.id.donate_name_layout)
    private View donateNameLayout;

    @ViewInject(R.id.donate_name_tv)
    private TextView donateNameTv;

    /**
     * refuceLayout is shown only for state 10 and refuce2Layout only for state 40, and each shows
     * the masked review description from the detail.
     */
    @ViewInject(R.id.refuce_layout)
    private View refuceLayout;

    @ViewInject(R.id.refuce2_layout)
    private View refuce2Layout;

    @ViewInject(R.id.refuce2_reason_tv)
    private TextView refuce2ReasonTv;

    @ViewInject(R.id.refuce_reason_tv)
    private TextView refuceReasonTv;

    @ViewInject(R.id.head_iv)
    private ImageView headIv;

    @ViewInject(R.id.good_info_iv)
    private ImageView goodInfoIv;

    @ViewInject(R.id.name_tv)
    private TextView nameTv;

    @ViewInject(R.id.phone_tv)
    private TextView phoneTv;

    @ViewInject(R.id.grade_tv)
    private TextView gradeTv;

    @ViewInject(R.id.age_tv)
    private TextView ageTv;

    @ViewInject(R.id.address_tv)
    private TextView addressTv;

    @ViewInject(R.id.idCardNum_tv)
    private TextView idCardNumTv;

    @ViewInject(R.id.record_no_tv)
    private TextView recordNoTv;

    @ViewInject(R.id.project_name_tv)
    private TextView projectNameTv;

    @ViewInject(R.id.acc_unit_tv)
    private TextView accUnitTv;

    @ViewInject(R.id.acc_unit_name_tv)
    private TextView accUnitNameTv;

    @ViewInject(R.id.acc_unit_phone_tv)
    private TextView accUnitPhoneTv;

    @ViewInject(R.id.receiver_tv)
    private TextView receiverTv;

    @ViewInject(R.id.edit_btn)
    private Button editBtn;

    @ViewInject(R.id.del_btn)
    private Button delBtn;

    @ViewInject(R.id.receiver_phone_tv)
    private TextView receiverPhoneTv;

    @ViewInject(R.id.receiver_address_tv)
    private TextView receiverAddressTv;

    @ViewInject(R.id.idcard_layout)
    private View idcardLayout;

    @ViewInject(R.id.phone_layout)
    private View phoneLayout;

    @ViewInject(R.id.wish_amount_layout)
    private View wishAmountLayout;

    @ViewInject(R.id.bottom_layout)
    private View bottomLayout;

    @ViewInject(R.id.wish_amount_tv)
    private TextView wishAmountTv;

    @ViewInject(R.id.wish_amount_hint_tv)
    private TextView wishAmountHintTv;

    @ViewInject(R.id.wish_top_hint_tv)
    private TextView wishTopHintTv;

    /**
     * Anonymity choice handed back by the order form as a string; commitOrder sends it unchanged
     * as isAnonymous, so it stays "false" until the form reports a value.
     */
    private String misAnonymous = "false";

    /**
     * wishId and tenantId come from the launching intent and are the query parameters of the
     * detail request; if an extra is absent, getStringExtra returns null and the concatenation
     * with an empty string sends the text null.
     */
    private String wishId = "";
    private String tenantId = "";

    /**
     * Defaults to 1 when the extra is missing. In initData any value other than 1 takes the full
     * view (unmasked name, ID number, phone, edit and delete), while the logistics section checks
     * for exactly 2.
     */
    private int type = 1;

    /**
     * Last successfully loaded detail; null until the first getData success and replaced on each
     * later success, while initData and the click handlers read whatever is current.
     */
    private WishDonateItemBean wishDonateItemBean;

    /**
     * Rebuilt on every press of the light button by openCreateOrderPop; cancellistener1 dismisses
     * whichever instance is current.
     */
    private WishCreateOrderPop popupWindow1;

    @ViewInject(R.id.light_wish_btn)
    private Button lightWishBtn;

    /**
     * First entry of the dictionary list from getLightWishConfig; while it is still null, tapping
     * the light button does nothing at all.
     */
    private LightWishConfigBean mLightWishConfigBean = null;

    @ViewInject(R.id.tag_layout)
    private FlexboxLayout tagLayout;

    /**
     * Filled from SqlUtil inside initData's login callback, or from the response in getUserInfo.
     */
    private UserBean userBean = null;

    @ViewInject(R.id.express_info_layout)
    private View expressInfoLayout;

    @ViewInject(R.id.wuliu_tv)
    private TextView wuliuTv;

    /**
     * tagColor and tagBgRes are parallel arrays indexed by i % 3 for tag i, so colours repeat
     * every three tags; for example the fourth tag (i = 3) uses index 0, the first colour with
     * red_empty_button.
     */
    private String[] tagColor = {"#FD728A", "#63D9D1","#6DB3F7"};

    private int[] tagBgRes = {R.drawable.red_empty_button, R.drawable.green_empty_button,R.drawable.blue_empty_button};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initView, because initView writes to titleTv.
        x.view().inject(this);
        initView();
    }

    /**
     * Sets the title and reads the three extras before delegating to the base class.
     */
    @Override
    protected void initView() {
        titleTv.setText("心愿详情");

        wishId = getIntent().getStringExtra("wishId");
        tenantId = getIntent().getStringExtra("tenantId");

        type = getIntent().getIntExtra("type", 1);

        super.initView();
    }

    /**
     * Reload on every resume rather than once in onCreate, so returning from edit, payment or
     * login shows fresh data.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The detail request and the config request run independently and may finish in either
        // order; the light button reads the config only when tapped, so the order does not matter
        // for rendering.
        getData();
        getLightWishConfig();
    }

    /**
     * A single handler for every listed id, registered by xUtils through the Event annotation
     * during injection.
     */
    @Event(value = {R.id.light_wish_btn, R.id.back, R.id.edit_btn, R.id.del_btn,
            R.id.good_name_hint_layout,R.id.wish_good_tv,R.id.wuliu_tv}, type = View.OnClickListener.class)
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.del_btn:
                // Delete first checks login, then asks for confirmation; the dialog reports the
                // user's choice to the Handler as a Message.
                Tool.isLogin(this.context, new Tool.LoginCheckCallback() {
                    @Override
                    public void onResult(boolean isLogin) {
                        if (isLogin) {
                            Tool.createNoticeDialog(WishDetailActivity.this, "确定", "取消", "提示",
                                    "您确定要删除该心愿吗？", "", new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            // Only message 101 from the dialog triggers the
                                            // delete; any other message just falls through to the
                                            // default handling.
                                            if (msg.what == 101) {
                                                delWish();
                                            }
                                            super.handleMessage(msg);
                                        }
                                    });
                        } else {
                            Tool.goLogin(WishDetailActivity.this.context);
                        }
                    }
                });
                break;
            case R.id.edit_btn:
                Tool.isLogin(this.context, new Tool.LoginCheckCallback() {
                    @Override
                    public void onResult(boolean isLogin) {
                        if (isLogin) {
                            Intent intent = new Intent(WishDetailActivity.this, CreateAndEditWishActivity.class);
                            // The edit screen receives the project id under the key "id", together
                            // with the wish id and tenant id taken from this screen's extras.
                            intent.putExtra("id", wishDonateItemBean.getProjectId());
                            intent.putExtra("wishId", wishId);
                            intent.putExtra("tenantId", tenantId);
                            enterActivity(intent);
                        } else {
                            Tool.goLogin(WishDetailActivity.this.context);
                        }
                    }
                });
                break;
            case R.id.good_name_hint_layout:
                // The detail dialog opens only when a goods description exists, which matches the
                // info icon that initData hides when the description is empty.
                if (!TextUtils.isEmpty(wishDonateItemBean.getWishGoodDesc())) {
                    String msg = "心愿物品: " + wishDonateItemBean.getWishGoodName() +
                            "\n\n" + "物品详情: " + wishDonateItemBean.getWishGoodDesc() +
                            "\n\n" + "物品规格: " + wishDonateItemBean.getWishGoodDemand();
                    Tool.createNoticeDialogOneRed(this, "确定", "心愿物品详情", msg, "", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                        }
                    });
                }
                break;
            case R.id.light_wish_btn:
                // A config value of "1" enables lighting and "0" shows a coming-soon toast; a
                // missing config or any other value makes the tap do nothing.
                if (mLightWishConfigBean != null && mLightWishConfigBean.getCodeValue().equals("1")) {
                    Tool.isLogin(this.context, new Tool.LoginCheckCallback() {
                        @Override
                        public void onResult(boolean isLogin) {
                            if (isLogin) {
                                // States 91 and 99 are refused with toasts. initData still shows
                                // the light button for state 99, so the button is visible but
                                // tapping it only gives the toast.
                                if (wishDonateItemBean.getState() == 91) {
                                    ToastUtils.showToast("该心愿已被其他爱心人士认领，请选择其他心愿！");
                                    return;
                                }

                                if (wishDonateItemBean.getState() == 99) {
                                    ToastUtils.showToast("该心愿正在被他人点亮，请另选一个心愿！");
                                    return;
                                }

                                openCreateOrderPop();
                            } else {
                                Tool.goLogin(WishDetailActivity.this.context);
                            }
                        }
                    });
                } else if (mLightWishConfigBean != null && mLightWishConfigBean.getCodeValue().equals("0")) {
                    ToastUtils.showToast("敬请期待");
                }
                break;
            case R.id.wish_good_tv:
                // The goods screen receives a JDGoodBean with only skuid set, filled from the wish
                // goods id, along with the project id and type 2.
                JDGoodBean goodBean = new JDGoodBean();
                goodBean.setSkuid(wishDonateItemBean.getWishGoodId());
                Intent intent = new Intent(context, JDGoodDetailActivity.class);
                intent.putExtra("projectId", wishDonateItemBean.getProjectId());
                intent.putExtra("goodBean", goodBean);
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            case R.id.wuliu_tv:
                // With exactly one order, its tracking URL opens in WebViewActivity; with zero or
                // several, LogisticsInfoDialog lists them. initData hides this link when the list
                // is empty, so the zero case is normally not reached.
                if (wishDonateItemBean.getOrderInfoList().size() == 1) {
                    Intent webIntent = new Intent(context, WebViewActivity.class);
                    webIntent.putExtra("url", wishDonateItemBean.getOrderInfoList().get(0).getTrackUrl());
                    webIntent.putExtra("title", "物流详情");
                    context.startActivity(webIntent);
                } else {
                    LogisticsInfoDialog logisticsInfoDialog = new LogisticsInfoDialog(this, wishDonateItemBean.getOrderInfoList());
                    logisticsInfoDialog.show();
                }
                break;
        }
    }

    /**
     * Cancelling the order form closes both the pop and this whole activity, not just the form.
     */
    View.OnClickListener cancellistener1 = new View.OnClickListener() {

        public void onClick(View v) {
            popupWindow1.dismiss();
            finish();
        }
    };

    /**
     * Receives the form values, stores the anonymity choice and checks login again. If the
     * managing tenant invoices automatically, it requires the donor name, then the phone, then an
     * invoice title, and shows a toast for the first one missing; otherwise it submits with
     * whatever was given.
     */
    WishCreateOrderPop.PopListener createOrderPopListener = new WishCreateOrderPop.PopListener() {
        @Override
        public void onDataPass(final String isAnonymous, final InvoiceTitleBean invoiceTitleBean,
                               final String donationUser, final String donationUserPhone) {
            misAnonymous = isAnonymous;

            dialogDismiss();
            Tool.isLogin(WishDetailActivity.this, new Tool.LoginCheckCallback() {
                @Override
                public void onResult(boolean isLogin) {
                    if (isLogin) {
                        Tool.isAutoInvoice(context, wishDonateItemBean.getManageTenantId(), new Tool.InvoiceCheckCallback() {
                            @Override
                            public void onResult(boolean autoInvoice) {
                                if (autoInvoice) {
                                    if (TextUtils.isEmpty(donationUser)) {
                                        ToastUtils.showToast(WishDetailActivity.this, "请填写捐赠人");
                                    } else if (TextUtils.isEmpty(donationUserPhone)) {
                                        ToastUtils.showToast(WishDetailActivity.this, "请设置捐赠人联系方式");
                                    } else if (TextUtils.isEmpty(invoiceTitleBean.getTitle())) {
                                        ToastUtils.showToast(WishDetailActivity.this, "请设置发票抬头");
                                    } else {
                                        commitOrder(invoiceTitleBean, donationUser, donationUserPhone);
                                    }
                                } else {
                                    commitOrder(invoiceTitleBean, donationUser, donationUserPhone);
                                }
                            }
                        });
                    } else {
                        Tool.goLogin(WishDetailActivity.this.context);
                    }
                }
            });
        }
    };

    /**
     * INPUT_METHOD_NEEDED together with ADJUST_PAN lets the soft keyboard open over the form
     * fields without resizing the window, and setFocusable lets the fields take input; the pop is
     * anchored to the bottom of the decor view.
     */
    private void openCreateOrderPop() {
        popupWindow1 = new WishCreateOrderPop(WishDetailActivity.this, cancellistener1, createOrderPopListener, wishDonateItemBean);
        popupWindow1.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow1.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        popupWindow1.setFocusable(true);
        View parentView = getWindow().getDecorView();
        popupWindow1.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Checks the network, shows the loading dialog, obtains a token, then GETs the detail for
     * wishId and tenantId. Status code 1 stores the data and renders it with initData; any other
     * parsed status shows the server message; a response that cannot be parsed only closes the
     * dialog.
     */
    private void getData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        TokenManager.getInstance(this.context).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String accessToken) {
                final RequestParams params = Tool.getParams("", context,
                        "https://donate.example/api/donatemethod/wishDonateUsers/front/getDetail");
                // Each request in this class authenticates with the access token in the X-token
                // header.
                params.addHeader("X-token", accessToken);
                params.addQueryStringParameter("id", "" + wishId);
                params.addQueryStringParameter("tenantId", "" + tenantId);

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);
                        BaseResponse<WishDonateItemBean> baseResponse = BaseResponse.parse(result,
                                new TypeToken<BaseResponse<WishDonateItemBean>>() {
                                });
                        // The bean is replaced only on success, so a failed reload leaves the
                        // previous detail and views in place.
                        if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                            wishDonateItemBean = baseResponse.getDataPoints();
                            initData();
                        } else if (baseResponse != null) {
                            ToastUtils.showToast(WishDetailActivity.this.context, baseResponse.getStatusMessage());
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        // An HttpException with code 401 whose body contains the not-logged-in
                        // text opens LoginActivity and skips the toast; every other failure ends
                        // in the generic failure toast.
                        if (ex instanceof org.xutils.ex.HttpException) {
                            org.xutils.ex.HttpException httpEx = (org.xutils.ex.HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String errorMessage = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + errorMessage); // 打印信息
                            if (errorCode.equals("401")) {
                                if (errorMessage != null && errorMessage.contains("未登录")) {
                                    // 跳转登录
                                    Intent intent = new Intent(WishDetailActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                        }
                        ToastUtils.showToast(WishDetailActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        // onFinished follows the other callbacks, so the dialog may be dismissed
                        // more than once per request.
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String token) {
                dialogDismiss();
                ToastUtils.showToast(WishDetailActivity.this, "获取token失败");
            }
        });
    }

    /**
     * Deletes the wish record after the confirmation dialog. On status 1 it shows a toast and
     * finishes the activity; on any other parsed status it shows the server message.
     */
    private void delWish() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        TokenManager.getInstance(this.context).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String accessToken) {
                final RequestParams params = Tool.getParams("", context,
                        "https://donate.example/api/donatemethod/wishDonateUsers/front/delete");
                params.addHeader("X-token", accessToken);
                // Uses the id from the loaded detail rather than the wishId extra, so it depends
                // on a successful getData.
                params.addQueryStringParameter("id", "" + wishDonateItemBean.getId());

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", result);
                        BaseResponse<Boolean> baseResponse = BaseResponse.parse(result,
                                new TypeToken<BaseResponse<Boolean>>() {
                                });
                        if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                            ToastUtils.showToast(WishDetailActivity.this.context, "删除成功");
                            finish();
                        } else if (baseResponse != null) {
                            ToastUtils.showToast(WishDetailActivity.this.context, baseResponse.getStatusMessage());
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
                            String errorMessage = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + errorMessage); // 打印信息
                            if (errorCode.equals("401")) {
                                if (errorMessage != null && errorMessage.contains("未登录")) {
                                    // 跳转登录
                                    Intent intent = new Intent(WishDetailActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                        }
                        // Failures reuse the same generic toast text as the detail fetch.
                        ToastUtils.showToast(WishDetailActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String token) {
            }
        });
    }

    /**
     * Builds a JSON body from the loaded detail, the form values and the chosen invoice title,
     * then POSTs it to saveWish. A success whose trade id is non-empty opens
     * PaymentSelectActivity; a null bean or an empty id leaves the screen as it is.
     */
    private void commitOrder(final InvoiceTitleBean selectedTitleBean, final String donationUser, final String donationUserPhone) {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        TokenManager.getInstance(this.context).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String accessToken) {

                JSONObject jsonObject = new JSONObject();
                try {
                    // itemId carries the project id and ids carries the wish record id; numbers
                    // are sent as strings through concatenation, and channel is fixed at "11".
                    jsonObject.put("itemId", "" + wishDonateItemBean.getProjectId());
                    jsonObject.put("ids", "" + wishDonateItemBean.getId());
                    jsonObject.put("channel", "11");
                    jsonObject.put("isAnonymous", misAnonymous);
                    jsonObject.put("returnUrl", "https://donate.example/*/wishSuccess");
                    jsonObject.put("donationName", donationUser);
                    jsonObject.put("donationMobile", donationUserPhone);
                    jsonObject.put("email", selectedTitleBean.getEmail());
                    jsonObject.put("title", selectedTitleBean.getTitle());
                    jsonObject.put("userType", "" + selectedTitleBean.getTitleType());
                    jsonObject.put("taxpayerNum", selectedTitleBean.getDutyNumber());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Here Tool.getParams receives the JSON text as the body, while the GET calls in
                // this class pass an empty string.
                final RequestParams params = Tool.getParams(jsonObject.toString(), context,
                        "https://donate.example/api/donatemethod/wishDonateUsers/front/saveWish");
                params.addHeader("X-token", accessToken);

                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e("TAG", "here is createWishOrder" + result);
                        BaseResponse<TradeCreateOrderBean> baseResponse = BaseResponse.parse(result,
                                new TypeToken<BaseResponse<TradeCreateOrderBean>>() {
                                });
                        if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                            TradeCreateOrderBean tradeCreateOrderBean = baseResponse.getDataPoints();
                            if (tradeCreateOrderBean != null) {
                                String orderId = tradeCreateOrderBean.getTradeId();
                                if (orderId != null && orderId.length() > 0) {
                                    /**
                                     * 跳转到 付款方式 界面
                                     */
                                    Intent intent = new Intent(context, PaymentSelectActivity.class);
                                    intent.putExtra("orderId", orderId);
                                    //提交订单成功
                                    intent.putExtra("from", 6);
                                    context.startActivity(intent);
                                }
                            }
                        } else if (baseResponse != null) {
                            ToastUtils.showToast(WishDetailActivity.this.context, baseResponse.getStatusMessage());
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
                            String errorMessage = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + errorMessage); // 打印信息
                            if (errorCode.equals("401")) {
                                if (errorMessage != null && errorMessage.contains("未登录")) {
                                    // 跳转登录
                                    Intent intent = new Intent(WishDetailActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                        }
                        ToastUtils.showToast(WishDetailActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String token) {
            }
        });
    }

    /**
     * 初始化页面
     */
    private void initData() {
        // Returns early when no detail has been loaded yet, so nothing is rendered and every view
        // keeps its layout defaults.
        if (wishDonateItemBean == null) {
            return;
        }
        // Only sex "1" picks the boy image; every other value, including an empty one, gets the
        // girl image.
        if (wishDonateItemBean.getSex().equals("1")) {
            headIv.setImageResource(R.mipmap.head_boy);
        } else {
            headIv.setImageResource(R.mipmap.head_girl);
        }

        // Type 2 shows the name as it is; every other type passes it through replaceNameComplex.
        nameTv.setText(type == 2 ? wishDonateItemBean.getName() : Tool.replaceNameComplex(wishDonateItemBean.getName()));
        gradeTv.setText(Tool.getLever(wishDonateItemBean.getEduLevel()));
        ageTv.setText(wishDonateItemBean.getAge() + "岁");
        addressTv.setText(wishDonateItemBean.getProvince() + wishDonateItemBean.getCity() + wishDonateItemBean.getArea());
        schoolTv.setText(wishDonateItemBean.getSchoolName());
        reasonTv.setText(wishDonateItemBean.getApplicationReason());
        // The goods line is "一" followed by the spec and the name, and it is underlined only when
        // buyType is "1".
        wishGoodTv.setText("一" + wishDonateItemBean.getWishGoodSpec() + wishDonateItemBean.getWishGoodName());
        if (wishDonateItemBean.getBuyType().equals("1")) {
            wishGoodTv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        }
        statusTv.setText(Tool.getWishStatus(context, wishDonateItemBean.getState()));

        projectNameTv.setText(wishDonateItemBean.getProjectName());
        accUnitTv.setText(wishDonateItemBean.getTenantName());
        accUnitNameTv.setText(wishDonateItemBean.getPrincipal());
        accUnitPhoneTv.setText(wishDonateItemBean.getPrincipalPhone());
        receiverTv.setText(wishDonateItemBean.getRecipientName());
        receiverPhoneTv.setText(wishDonateItemBean.getRecipientPhone());
        // The street is replaced by an empty string when it is null or empty, so the text null
        // does not appear for it; the other parts are joined directly.
        String address = wishDonateItemBean.getRecipientProvince() + wishDonateItemBean.getRecipientCity() +
                wishDonateItemBean.getRecipientArea() +
                (TextUtils.isEmpty(wishDonateItemBean.getRecipientStreet()) ? "" : wishDonateItemBean.getRecipientStreet()) +
                wishDonateItemBean.getRecipientAddress();
        receiverAddressTv.setText(address);

        Tool.setWishStatusColor(statusTv, wishDonateItemBean.getState());

        //捐赠人
        if (wishDonateItemBean.getState() == 100) {
            donateNameLayout.setVisibility(View.VISIBLE);
            donateNameTv.setText(Tool.maskNameComplex(wishDonateItemBean.getDonateUserName()));
        } else {
            donateNameLayout.setVisibility(View.GONE);
        }

        if (wishDonateItemBean.getState() == 40) {
            refuce2Layout.setVisibility(View.VISIBLE);
            refuce2ReasonTv.setText(Tool.maskNameComplex(wishDonateItemBean.getReviewDesc()));
        } else {
            refuce2Layout.setVisibility(View.GONE);
        }

        if (wishDonateItemBean.getState() == 10) {
            refuceLayout.setVisibility(View.VISIBLE);
            refuceReasonTv.setText(Tool.maskNameComplex(wishDonateItemBean.getReviewDesc()));
        } else {
            refuceLayout.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(wishDonateItemBean.getWishGoodDesc())) {
            goodInfoIv.setVisibility(View.GONE);
        } else {
            goodInfoIv.setVisibility(View.VISIBLE);
        }

        // buyType "0" gets the procurement hint text, and any other value gets the delivery hint.
        if (wishDonateItemBean.getBuyType().equals("0")) {
            wishTopHintTv.setText("我们会及时将您的爱心捐赠按微心愿内容采购并发放给该许愿人。");
        } else {
            wishTopHintTv.setText("当您点亮心愿后，物品将通过京东供应链实时配送。");
        }

        recordNoTv.setText(wishDonateItemBean.getRecordNumber());

        // In type 1, state 50 or 99 shows the amount with the hint 点亮所需, the top hint and the
        // light button, while state 100 shows the amount with 已点亮捐赠 but hides the bottom bar. For
        // example, state 99 gives amount, hint and light button; state 20 hides all three.
        if (type == 1) {
            idcardLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.GONE);
            schoolTv.setVisibility(View.GONE);

            if (wishDonateItemBean.getState() == 50 || wishDonateItemBean.getState() == 99 || wishDonateItemBean.getState() == 100) {
                wishAmountLayout.setVisibility(View.VISIBLE);
                wishAmountTv.setText(wishDonateItemBean.getWishGoodAmount() + "元");
                if (wishDonateItemBean.getState() == 100) {
                    wishAmountHintTv.setText("已点亮捐赠");
                } else {
                    wishAmountHintTv.setText("点亮所需");
                }
            } else {
                wishAmountLayout.setVisibility(View.GONE);
            }

            if (wishDonateItemBean.getState() == 50 || wishDonateItemBean.getState() == 99) {
                wishTopHintTv.setVisibility(View.VISIBLE);
            } else {
                wishTopHintTv.setVisibility(View.GONE);
            }

            if (wishDonateItemBean.getState() == 50 || wishDonateItemBean.getState() == 99) {
                bottomLayout.setVisibility(View.VISIBLE);
                lightWishBtn.setVisibility(View.VISIBLE);
                editBtn.setVisibility(View.GONE);
                delBtn.setVisibility(View.GONE);
            } else {
                lightWishBtn.setVisibility(View.GONE);
                editBtn.setVisibility(View.GONE);
                delBtn.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
            }
        } else {
            idcardLayout.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.VISIBLE);
            schoolTv.setVisibility(View.VISIBLE);
            idCardNumTv.setText(wishDonateItemBean.getIdNum());
            phoneTv.setText(wishDonateItemBean.getTel());

            wishAmountLayout.setVisibility(View.GONE);
            wishTopHintTv.setVisibility(View.GONE);

            if (wishDonateItemBean.getState() == 1) {
                bottomLayout.setVisibility(View.VISIBLE);
                editBtn.setVisibility(View.VISIBLE);
                delBtn.setVisibility(View.VISIBLE);
                lightWishBtn.setVisibility(View.GONE);
            } else {
                lightWishBtn.setVisibility(View.GONE);
                editBtn.setVisibility(View.GONE);
                delBtn.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
            }
        }

        Log.e("TAG", "here is ====>" + wishDonateItemBean.getLabelsName());
        // Tags are the comma-separated parts of labelsName. removeAllViews runs first because
        // initData repeats on every successful resume, and without it the tags would pile up.
        if (TextUtils.isEmpty(wishDonateItemBean.getLabelsName())) {
            tagLayout.setVisibility(View.GONE);
        } else {
            tagLayout.setVisibility(View.VISIBLE);
            tagLayout.removeAllViews();
            String[] tagNames = wishDonateItemBean.getLabelsName().split(",");
            for (int i = 0; i < tagNames.length; i++) {
                // Inflating with a null parent means the tag view's own root layout parameters are
                // not applied; FlexboxLayout assigns default ones in addView.
                View child = LayoutInflater.from(context).inflate(R.layout.item_tag_layout, null);
                TextView textView = child.findViewById(R.id.text_view);
                textView.setBackgroundResource(tagBgRes[i % 3]);
                textView.setTextColor(Color.parseColor(tagColor[i % 3]));
                textView.setText(tagNames[i]);
                tagLayout.addView(child);
            }
        }

        // The logistics section appears only for a logged-in user who is the recorded donor, or
        // for any logged-in user in type 2. Inside it, the tracking link is shown only when at
        // least one order exists.
        Tool.isLogin(context, new Tool.LoginCheckCallback() {
            @Override
            public void onResult(boolean isLogin) {
                if (isLogin) {
                    // The user comes from SqlUtil each time, which overwrites any value set by
                    // getUserInfo.
                    userBean = SqlUtil.getUser();
                    if ((userBean.getUserId().equals(wishDonateItemBean.getDonateUserId()) || type == 2)) {
                        expressInfoLayout.setVisibility(View.VISIBLE);
                        if (wishDonateItemBean.getOrderInfoList() != null && wishDonateItemBean.getOrderInfoList().size() > 0) {
                            wuliuTv.setVisibility(View.VISIBLE);
                        } else {
                            wuliuTv.setVisibility(View.GONE);
                        }
                    } else {
                        expressInfoLayout.setVisibility(View.GONE);
                    }
                } else {
                    expressInfoLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    //获取点亮心愿功能是否开放
    private void getLightWishConfig() {
        // Loads the dictionary value that switches lighting on or off; it does not show the
        // loading dialog, and it keeps the first entry of the returned list.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String accessToken) {
                final RequestParams params = Tool.getParams("", WishDetailActivity.this,
                        "https://donate.example/api/dict/dictValue/getDictValueByPcode");
                params.addHeader("X-token", accessToken);
                params.addQueryStringParameter("pCode", "00010911");
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", result);
                        BaseResponse<List<LightWishConfigBean>> baseResponse = BaseResponse.parse(result,
                                new TypeToken<BaseResponse<List<LightWishConfigBean>>>() {
                                });
                        if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                            List<LightWishConfigBean> list = baseResponse.getDataPoints();
                            if (list != null && list != null) {
                                // An empty list keeps the config loaded earlier, or null if none
                                // was loaded.
                                if (!list.isEmpty()) {
                                    mLightWishConfigBean = list.get(0);
                                }
                            }
                        } else if (baseResponse != null) {
                            ToastUtils.showToast(WishDetailActivity.this, baseResponse.getStatusMessage());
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
                            String errorMessage = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + errorMessage); // 打印信息
                            if (errorCode.equals("401")) {
                                if (errorMessage != null && errorMessage.contains("未登录")) {
                                    // 跳转登录
                                    Intent intent = new Intent(WishDetailActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                        }
                        ToastUtils.showToast(WishDetailActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String token) {
            }
        });
    }

    /**
     * Fetches the current user's profile. On ret 1, Gson maps the data field into userBean; any
     * other ret leaves userBean unchanged; a response that cannot be parsed calls httpDataError.
     */
    private void getUserInfo() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String accessToken) {

                JSONObject jsonObject = new JSONObject();
                final RequestParams params = Tool.getParams("", WishDetailActivity.this,
                        "https://donate.example/api/user/user/getUserInfoByUserCenter");
                params.addHeader("X-token", accessToken);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        MyLog.e(TAG, "result ===>https://donate.example/api/user/user/getUserInfoByUserCenter" + result);
                        BaseBean baseBean = BaseBean.praseJSONObject(result);
                        if (baseBean != null) {
                            if (baseBean.getRet() == 1) {
                                Gson gson = new Gson();
                                userBean = gson.fromJson(baseBean.getData(), UserBean.class);
                            }
                        } else {
                            httpDataError();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof org.xutils.ex.HttpException) {
                            org.xutils.ex.HttpException httpEx = (org.xutils.ex.HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String errorMessage = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + errorMessage); // 打印信息
                            if (errorCode.equals("401")) {
                                if (errorMessage != null && errorMessage.contains("未登录")) {
                                    // 跳转登录
                                    Intent intent = new Intent(WishDetailActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                        }
                        ToastUtils.showToast(WishDetailActivity.this, "获取数据失败");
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
            public void onFailure(String token) {
            }
        });
    }
}
