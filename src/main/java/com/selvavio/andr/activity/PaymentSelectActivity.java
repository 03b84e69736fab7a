/*
 * Lets the user pay an order, whose id arrives in the launching Intent, either through the WeChat
 * SDK or through Alipay's PayTask. initView starts a chain of calls: getPay loads the methods
 * allowed for the order, setPayUI shows and wires their rows, and getOrderPayInfo then locks the
 * rows to the method of any pay order that already exists. The pay button calls getPayParams,
 * which asks the server for signed payment parameters and passes them either to WeChat or to
 * Alipay on a worker thread; the Alipay result returns through mHandler on the main thread. Every
 * step reads or overwrites the shared payType and payId fields, and an EventBus "payed_finish"
 * event closes the screen.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.OrderInfoBean;
import com.selvavio.andr.bean.PayBean;
import com.selvavio.andr.bean.PayResult;
import com.selvavio.andr.bean.PayWxParamBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.SpUtils;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 选择支付方式
 */
@ContentView(R.layout.activity_payment_select)
public class PaymentSelectActivity extends BaseActivity {
    // 微信开放平台 AppID
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    @ViewInject(R.id.title)
    private TextView title;//标题
    @ViewInject(R.id.pay_radio1)
    private ImageView pay_radio1;
    @ViewInject(R.id.pay_radio2)
    private ImageView pay_radio2;
    @ViewInject(R.id.pay_rl1)
    private RelativeLayout pay_rl1;//支付宝
    @ViewInject(R.id.pay_rl2)
    private RelativeLayout pay_rl2;//微信

    /**
     * Launch source read from the "from" extra, 0 when absent; after an Alipay success it picks
     * the success screen: 1, 2 and 4 go to PaySuccessActivity1, 21 to PaySuccessActivity2, 6 to
     * PaySuccessWishActivity, and any other value stays on this screen.
     */
    private int mFrom;
    /**
     * Trade id sent as "id" or "tradeId" by all three requests and passed on to the success
     * screen.
     */
    private String mOrderId;
    /**
     * Id of the chosen payment method, sent as methodId; it comes from the method list or from an
     * existing pay order.
     */
    private String payId;
    /**
     * 0 means nothing chosen yet, 10 means WeChat and 20 means Alipay; onBtnClick refuses to pay
     * while it is 0.
     */
    private int payType;

    private String TAG = PaymentSelectActivity.class.getName();
    private IWXAPI wxapi;
    /**
     * Last pay order returned by getOrderPayInfo; only its payType and payMethodId are read.
     */
    private OrderInfoBean orderInfoBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are null until xUtils injects them, so injection has to run before initView
        // touches title or the rows.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("选择支付方式");
        loadingDialog = createLoadingDialog(context,"");
        // Read before getPay runs, because every request uses mOrderId as the trade id.
        mOrderId = getIntent().getStringExtra("orderId");
        mFrom = getIntent().getIntExtra("from", 0);
        loadingDialog = createLoadingDialog(context, "");
        wxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        // Registered here and unregistered in onDestroy, so onMessage receives events only while
        // the activity is alive.
        EventBus.getDefault().register(this);
        // Starts the load chain getPay, then setPayUI, then getOrderPayInfo.
        getPay();
    }

    @Event(type = View.OnClickListener.class, value = {
            R.id.back,
            R.id.pay_btn
    })
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.pay_btn:
                // payType stays 0 when the method list offered only Alipay and the user has not
                // tapped its row, or when no method came back at all.
                if (payType == 0) {
                    ToastUtils.showToast(PaymentSelectActivity.this, "请选择支付方式");
                    break;
                }
                getPayParams();
                break;
        }
    }

    /**
     * Loads the payment methods allowed for this order, then setPayUI triggers the order query.
     * A token failure shows an error toast.
     */
    private void getPay() {
        // With no network nothing is requested, so the rows stay as the layout declares them.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {
            // Every request first gets a token asynchronously and sends it in the X-token header;
            // each server call happens inside this callback.
            TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
                @Override
                public void onSuccess(final String token) {
                    final RequestParams params = Tool.getParams("", PaymentSelectActivity.this, "https://wx.app.example/api/pay/payconfig/getPMByTrade");
                    params.addHeader("X-token", token);
                    params.addQueryStringParameter("id", mOrderId);
                    x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {

                        @Override
                        public void onSuccess(String result) {
                            Log.d("result==", params + result);
                            BaseResponse<List<PayBean>> responsePay = BaseResponse.parse(result, new TypeToken<BaseResponse<List<PayBean>>>() {
                            });
                            // Status code 1 is the only success; any other parsed response shows
                            // the server's own message, and a response that fails to parse shows a
                            // generic error.
                            if (responsePay != null && responsePay.getStatusCode() == 1) {
                                final List<PayBean> list = responsePay.getDataPoints();
                                // setPayUI runs only after a successful load, so the row listeners
                                // and the order query depend on this response.
                                setPayUI(list);
                            } else if (responsePay != null) {
                                ToastUtils.showToast(PaymentSelectActivity.this, responsePay.getStatusMessage());
                            } else {
                                ToastUtils.showToast(PaymentSelectActivity.this, "获取数据失败");
                            }
                            dialogDismiss();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ex.printStackTrace();
                            dialogDismiss();
                            // A 401 whose body contains "未登录" opens LoginActivity and returns
                            // without the generic toast; every other error only shows the toast.
                            if (ex instanceof HttpException) {
                                HttpException httpEx = (HttpException) ex;
                                String errorCode = httpEx.getErrorCode();
                                String result = httpEx.getResult();
                                Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                                if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                    Intent mIntent = new Intent(PaymentSelectActivity.this, LoginActivity.class);
                                    startActivity(mIntent);
                                    return;
                                }
                            }
                            ToastUtils.showToast(PaymentSelectActivity.this, "获取数据失败");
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
                    ToastUtils.showToast(PaymentSelectActivity.this, "获取token失败");
                }
            });
        }
    }

    /**
     * Shows one row for each method type in the list, wires the row clicks, and then asks for the
     * current pay order. Example: a list with types 20 and 10 shows both rows, selects the WeChat
     * row, and sets payType 10 and its id. A list with only type 20 shows that row unselected and
     * leaves payType 0 until the user taps it. If a type appears twice, the loop keeps the id of
     * the last entry.
     */
    private void setPayUI(final List<PayBean> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getPayType() == 20){
                pay_rl1.setVisibility(View.VISIBLE);
                // The Alipay row is only made visible and is never preselected; a WeChat entry, if
                // present, becomes the default.
                pay_rl1.setSelected(false);
                pay_rl1.getChildAt(2).setAlpha(1);
            } else if (list.get(i).getPayType() == 10){
                pay_rl2.setVisibility(View.VISIBLE);
                pay_rl2.setSelected(true);
                pay_rl2.getChildAt(2).setAlpha(1);
                payId = list.get(i).getId();
                payType = 10;
            }
        }
        // Selecting one row deselects the other, and the loop takes payId from the list entry of
        // the matching type. A tap on the row that is already selected does nothing.
        pay_rl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!pay_rl1.isSelected()) {
                    pay_rl1.setSelected(true);
                    pay_rl1.getChildAt(2).setAlpha(1);
                    pay_rl2.setSelected(false);
                    pay_rl2.getChildAt(2).setAlpha(1);
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getPayType() == 20) {
                            payId = list.get(i).getId();
                            payType = 20;
                        }
                    }
                }
            }
        });
        pay_rl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!pay_rl2.isSelected()) {
                    pay_rl2.setSelected(true);
                    pay_rl2.getChildAt(2).setAlpha(1);
                    pay_rl1.setSelected(false);
                    pay_rl1.getChildAt(2).setAlpha(1);
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getPayType() == 10) {
                            payId = list.get(i).getId();
                            payType = 10;
                        }
                    }
                }
            }
        });

        // The order query runs after the listeners are set. Setting an OnClickListener makes a
        // View clickable again, so the setClickable(false) calls in getOrderPayInfo only last
        // because they come later.
        getOrderPayInfo();
    }

    /**
     * Creates the pay order on the server for the chosen method and starts the matching SDK. It
     * shows the loading dialog because the request can take a moment.
     */
    private void getPayParams() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {
            dialogShow();
            TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
                @Override
                public void onSuccess(final String token) {
                    // Example: payType 10 sends Channel "410" and payType 20 sends "420".
                    String channel = "4"+payType; // "4" + 支付方式：10 ->微信  20 ->支付宝
                    final RequestParams params = Tool.getParams("", PaymentSelectActivity.this, "https://gw.app.example/pay/pay/add");
                    params.addHeader("X-token", token);
                    params.addQueryStringParameter("tradeId", mOrderId);
                    // payId is whatever the last row selection or order query stored; it is not
                    // checked against payType here.
                    params.addQueryStringParameter("methodId", payId);
                    params.addQueryStringParameter("Channel", channel);
                    x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {

                        @Override
                        public void onSuccess(String result) {
                            Log.d("result==", params + result);
                            BaseResponse<String> mResponse = BaseResponse.parse(result, new TypeToken<BaseResponse<String>>() {});
                            if (mResponse != null && mResponse.getStatusCode() == 1) {
                                // For WeChat the data field is itself a JSON string, parsed a
                                // second time into PayWxParamBean; for Alipay the same string is
                                // used directly as PayTask's order info.
                                if (payType == 10) {
                                    Gson gson = new Gson();
                                    PayWxParamBean paramBean = gson.fromJson(mResponse.getDataPoints(), PayWxParamBean.class);
                                    goWx(paramBean);
                                } else {
                                    // orderInfo is assigned before the thread starts, because
                                    // payRunnable reads the field rather than taking a parameter.
                                    orderInfo = mResponse.getDataPoints();
                                    new Thread(payRunnable).start();
                                }
                                // Queries the order again so the rows lock to the method of the
                                // pay order that has just been created.
                                getOrderPayInfo();
                            } else if (mResponse != null) {
                                ToastUtils.showToast(PaymentSelectActivity.this, mResponse.getStatusMessage());
                            } else {
                                ToastUtils.showToast(PaymentSelectActivity.this, "获取数据失败");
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
                                String result = httpEx.getResult();
                                Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                                if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                    Intent mIntent = new Intent(PaymentSelectActivity.this, LoginActivity.class);
                                    startActivity(mIntent);
                                    return;
                                }
                            }
                            ToastUtils.showToast(PaymentSelectActivity.this, "获取数据失败");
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
                    ToastUtils.showToast(PaymentSelectActivity.this, "获取token失败");
                }
            });
        }
    }
    /**
     * 查询orderInfo
     */
    private void getOrderPayInfo() {
        // Looks up an existing pay order for this trade. When one is found, both rows become
        // unclickable and the order's method is forced into payType and payId; when none is found,
        // both rows stay selectable.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {
            dialogShow();
            TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
                @Override
                public void onSuccess(final String token) {
                    final RequestParams params = Tool.getParams("", PaymentSelectActivity.this, "https://wx.app.example/api/pay/pay/getorder");
                    params.addHeader("X-token", token);
                    params.addQueryStringParameter("tradeId", mOrderId);
                    x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {

                        @Override
                        public void onSuccess(String result) {
                            Log.d("result==", params + result);
                            BaseResponse<OrderInfoBean> mResponse = BaseResponse.parse(result, new TypeToken<BaseResponse<OrderInfoBean>>() {
                            });
                            if (mResponse != null && mResponse.getStatusCode() == 1) {
                                orderInfoBean = mResponse.getDataPoints();
                                // Any pay type other than 10 takes the else branch and is treated
                                // as Alipay (20).
                                if (orderInfoBean.getPayType() == 10){
                                    pay_rl2.setSelected(true);
                                    pay_rl2.setClickable(false);
                                    pay_rl2.getChildAt(2).setAlpha(1);
                                    pay_rl1.setSelected(false);
                                    pay_rl1.setClickable(false);
                                    // The row that is not used drops to alpha 0.1 on its third
                                    // child to show that it is disabled.
                                    pay_rl1.getChildAt(2).setAlpha(0.1f);
                                    payType = 10;
                                    payId = orderInfoBean.getPayMethodId();
                                }else {
                                    pay_rl1.setSelected(true);
                                    pay_rl1.setClickable(false);
                                    pay_rl1.getChildAt(2).setAlpha(1);
                                    pay_rl2.setSelected(false);
                                    pay_rl2.setClickable(false);
                                    pay_rl2.getChildAt(2).setAlpha(0.1f);
                                    payType = 20;
                                    payId = orderInfoBean.getPayMethodId();
                                }

                            } else {
                                // Selection is left as it is here, so the default chosen in
                                // setPayUI, or the user's tap, still applies.
                                pay_rl2.setClickable(true);
                                pay_rl2.getChildAt(2).setAlpha(1);
                                pay_rl1.setClickable(true);
                                pay_rl1.getChildAt(2).setAlpha(1);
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
                                String result = httpEx.getResult();
                                Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                                if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                    Intent mIntent = new Intent(PaymentSelectActivity.this, LoginActivity.class);
                                    startActivity(mIntent);
                                    return;
                                }
                            }
                            ToastUtils.showToast(PaymentSelectActivity.this, "获取数据失败");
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
                    ToastUtils.showToast(PaymentSelectActivity.this, "获取token失败");
                }
            });
        }
    }

    /**
     * Alipay order string from the pay/add response, handed to PayTask.payV2 in payRunnable.
     */
    private String orderInfo;
    /**
     * 微信支付
     */
    private void goWx(PayWxParamBean mParam) {
        // Stores orderId and from through SpUtils before the request leaves the app. Nothing in
        // this class reads the WeChat result, so these stored values are what remains afterwards.
        SpUtils.setString(this, "orderId", mOrderId);
        SpUtils.setInt(this, "from", mFrom);
        PayReq request = new PayReq();
        request.appId = WX_APP_ID;
        request.partnerId = mParam.getPartnerId();
        request.prepayId = mParam.getPrepayId();
        request.packageValue = mParam.getPackageValue();
        request.nonceStr = mParam.getNonceStr();
        request.timeStamp = mParam.getTimeStamp();
        request.sign = mParam.getSign();
        request.extData = "android";
        // The WeChat request only opens WeChat; its outcome does not come back to this class,
        // unlike Alipay's, which returns through mHandler.
        wxapi.sendReq(request);
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and can update
     * the UI with the result posted from payRunnable's worker thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // msg.obj is the Map returned by payV2; message code 1 is the only code that
                    // payRunnable sends.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.showToast("支付成功！");
                        // The postSticky also reaches this activity's own onMessage, and any other
                        // registered subscriber, which finishes them too; the sticky copy stays
                        // for subscribers that register later.
                        if (mFrom == 1 || mFrom == 2 || mFrom == 4) {
                            EventBus.getDefault().postSticky("payed_finish");
                            Intent intent = new Intent();
                            intent.putExtra("from",mFrom);
                            intent.putExtra("orderId",mOrderId);
                            intent.setClass(PaymentSelectActivity.this.context,PaySuccessActivity1.class);
                            startActivity(intent);
                            finish();
                        } else if (mFrom == 21) {
                            EventBus.getDefault().postSticky("payed_finish");
                            Intent intent = new Intent();
                            intent.putExtra("from",mFrom);
                            intent.putExtra("orderId",mOrderId);
                            intent.setClass(PaymentSelectActivity.this.context,PaySuccessActivity2.class);
                            startActivity(intent);
                            finish();
                        } else if (mFrom == 6){
                            EventBus.getDefault().postSticky("payed_finish");
                            Intent intent = new Intent();
                            intent.putExtra("from",mFrom);
                            intent.putExtra("orderId",mOrderId);
                            intent.setClass(PaymentSelectActivity.this.context,PaySuccessWishActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        ToastUtils.showToast("用户取消支付或支付失败！");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Runs on the new Thread started in getPayParams, because payV2 blocks until the Alipay flow
     * returns.
     */
    final Runnable payRunnable = new Runnable() {

        @Override
        public void run() {
            PayTask alipay = new PayTask(PaymentSelectActivity.this);
            // The second argument true asks the SDK to show its loading UI while the payment runs.
            Map<String, String> result = alipay.payV2(orderInfo, true);
            Log.i("msp", result.toString());

            Message msg = new Message();
            msg.what = 1;
            msg.obj = result;
            // Sends the result to mHandler as message code 1 so that handleMessage runs on the
            // main thread.
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Reacts only to the exact string "payed_finish" and ignores every other String event. With
     * sticky = false, events posted before this activity registered are not replayed to it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    public void onMessage(String message){
        if (message.equals("payed_finish")) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the subscription made in initView, so EventBus holds no reference to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
