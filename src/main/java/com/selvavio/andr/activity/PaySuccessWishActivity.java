/*
 * Shows the result screen after a wish is lit. It reads orderId from the Intent and fetches the
 * trade with a TokenManager token sent as X-token. On success it strips double quotes from the
 * payment method key and asks Tool whether the tenant issues invoices automatically, which decides
 * whether the invoice row shows. The share and detail buttons act only once tradeInfoBean is set:
 * share opens a certificate dialog keyed by the payment method, and detail opens the project
 * screen.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.TradeInfoBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.WishZhengshuDialog;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The xUtils ContentView annotation binds the layout, and the inject call in onCreate fills the
 * ViewInject fields.
 */
@ContentView(R.layout.activity_wish_pay_success)
public class PaySuccessWishActivity extends BaseActivity {

    private final String TAG = PaySuccessWishActivity.class.getSimpleName();

    @ViewInject(R.id.title)
    private TextView title;

    private String projectId;
    private String tradeId;
    /**
     * Null until the trade request succeeds; the share and detail buttons both check it, so taps
     * before then do nothing.
     */
    private TradeInfoBean tradeInfoBean;

    @ViewInject(R.id.invoic_opened_ly)
    private LinearLayout invoicOpenedLy;
    @ViewInject(R.id.invoic_opened_tv)
    private TextView invoicOpenedTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        title.setText("点亮成功");
        // The Intent extra is read as orderId but sent to the server as the Id query parameter.
        tradeId = getIntent().getStringExtra("orderId");
        getTradeInfo();
        super.initView();
    }


    @Event(value = {R.id.back, R.id.invoic_opened_ly, R.id.share_btn, R.id.to_detail_btn}, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.invoic_opened_ly:
                // Login is checked asynchronously. Only a logged-in user reaches the invoice
                // record screen, and otherwise Tool opens login.
                Tool.isLogin(context, new Tool.LoginCheckCallback() {
                    @Override
                    public void onResult(boolean login) {
                        if (login) {
                            Intent i = new Intent(PaySuccessWishActivity.this, InvoiceRecodeActivity.class);
                            enterActivity(i);
                        } else {
                            Tool.goLogin(context);
                        }
                    }
                });

                break;
            case R.id.share_btn:
                if (null != tradeInfoBean) {
                    // The dialog is built from the cleaned payment method key alone and shown as a
                    // fragment under the tag zhengshuDialog.
                    WishZhengshuDialog.newInstance(tradeInfoBean.getPaymentmethodKey()).show(getSupportFragmentManager(),"zhengshuDialog");
                }
                break;
            case R.id.to_detail_btn:
                if (null != tradeInfoBean) {
                    Intent intent = new Intent(context, ProjectDetailActivity.class);
                    // The detail screen receives the trade's project id under the projectId extra;
                    // this screen stays open underneath.
                    intent.putExtra("projectId", tradeInfoBean.getProjectId());
                    enterActivity(intent);
                }
                break;
        }
    }

    /**
     * With no network it returns before the progress dialog is shown; otherwise the dialog stays
     * up until a callback dismisses it.
     */
    private void getTradeInfo() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", PaySuccessWishActivity.this, "https://api.charity.example/api/trade/trade/getTrade");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("Id", tradeId);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("TAG", "getTradeInfo result: " + result);
                        BaseResponse<TradeInfoBean> parse = BaseResponse.parse(result, new TypeToken<BaseResponse<TradeInfoBean>>() {
                        });

                        // Status code 1 marks success. Otherwise the server's message is shown, or
                        // a generic toast when the body did not parse.
                        if (null != parse && parse.getStatusCode() == 1) {
                            tradeInfoBean = parse.getDataPoints();
                            // Every double quote is removed and the result is stored back. For
                            // example, a key arriving as "abc" with quotes becomes abc before the
                            // certificate dialog reads it.
                            tradeInfoBean.setPaymentmethodKey(tradeInfoBean.getPaymentmethodKey().replaceAll("\"", ""));

                            // The invoice row is shown with the issued text only when automatic
                            // invoicing is reported for the trade's tenant; otherwise it is
                            // hidden.
                            Tool.isAutoInvoice(PaySuccessWishActivity.this, tradeInfoBean.getTenantId(), new Tool.InvoiceCheckCallback() {
                                @Override
                                public void onResult(boolean enable) {
                                    if (enable) {
                                        invoicOpenedLy.setVisibility(View.VISIBLE);
                                        invoicOpenedTv.setText("您的公益捐赠票据已开具  | ");
                                    } else {
                                        invoicOpenedLy.setVisibility(View.GONE);
                                        invoicOpenedTv.setText("您的公益捐赠票据可在线申领  | ");
                                    }
                                }
                            });

                        } else {
                            ToastUtils.showToast(PaySuccessWishActivity.this, null != parse ? parse.getStatusMessage() : "获取数据失败");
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
                            String errorMessage = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + errorMessage);
                            // Only a 401 whose body contains the not-logged-in marker opens
                            // LoginActivity and skips the toast; every other error ends with the
                            // generic failure toast.
                            if (errorCode.equals("401")) {
                                if (errorMessage != null && errorMessage.contains("未登录")) {
                                    Intent i = new Intent(PaySuccessWishActivity.this, LoginActivity.class);
                                    startActivity(i);
                                    return;
                                }
                            }
                        }
                        ToastUtils.showToast(PaySuccessWishActivity.this, "获取数据失败");

                    }


                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        dialogDismiss();

                    }
                });
            }

            // If no token is obtained, no trade request is sent and only the token failure toast
            // appears.
            @Override
            public void onFailure(String error) {
                dialogDismiss();
                ToastUtils.showToast(PaySuccessWishActivity.this, "获取token失败");

            }
        });
    }


}
