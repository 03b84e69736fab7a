/*
 * Shows the result screen after a donation payment. It reads the order id from the launching
 * intent and a pay tag from shared preferences, then fetches the trade record. On success it
 * renders the titles and the invoice row, and starts a second request for the team donation
 * record, keyed by the trade's payment method key. That second request fills teamDonationInfo and
 * mTeamId, which the share and detail buttons need before they act. The share dialog's confirm
 * button posts message 101 to shareshandler, which saves the dialog's capture layout and closes
 * it.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.ProjectBean;
import com.selvavio.andr.bean.TradeInfoBean;
import com.selvavio.andr.util.CaptureSaveUtil;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.SpUtils;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.ShareTogetherTeamDialog;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_pay_success2)
public class PaySuccessActivity2 extends BaseActivity {
    private static final String TAG = PaySuccessActivity2.class.getSimpleName();

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.success_title_tv)
    private TextView success_title_tv;

    /**
     * mPaytag comes from the "payTag" preference: 1 picks the donation title, and any other value
     * (including the default) picks the team-launch title.
     */
    private int mPaytag, mFrom;
    private boolean isLogin;
    /**
     * tradeId is the intent's "orderId" extra; mTeamId stays null until getModelId succeeds, and
     * the detail button does nothing while it is empty.
     */
    private String tradeId,mTeamId;
    /**
     * Starts as an empty bean so it is non-null before the trade request returns; a successful
     * response replaces it.
     */
    private TradeInfoBean tradeInfoBean = new TradeInfoBean();
    /**
     * Null until getModelId succeeds, so the share button is silently ignored before then.
     */
    private ProjectBean teamDonationInfo;
    private ShareTogetherTeamDialog sharedialog;
    /**
     * Kept as a field so the handler can reach the builder's layoutToCapture after the dialog is
     * created.
     */
    private ShareTogetherTeamDialog.Builder dialogBuilder;
    /**
     * Created during construction on the main thread, so messages are handled there; only what 101
     * triggers is acted on, saving the capture and then dismissing the dialog.
     */
    Handler shareshandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 101) {
                //分享截屏
                CaptureSaveUtil.saveView(PaySuccessActivity2.this,  dialogBuilder.layoutToCapture,"公益分享");
                sharedialog.dismiss();
            }
        }
    };
    @ViewInject(R.id.invoic_opened_ly)
    private LinearLayout invoicOpenedLy;
    @ViewInject(R.id.invoic_opened_tv)
    private TextView invoicOpenedTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and the @Event click handler; it must run before initView,
        // which writes to title.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("捐赠成功");
        tradeId=getIntent().getStringExtra("orderId");
        mPaytag= SpUtils.getInt(this,"payTag");
        mFrom=getIntent().getIntExtra("from",0);
        // A null or empty order id ends the screen with a toast and sends no request.
        if (!TextUtils.isEmpty(tradeId)) {
            getTradeInfo();
        } else {
            ToastUtils.showToast(this, "获取交易信息失败");
            finish();
        }
    }

    /**
     * Runs only after a successful trade fetch, because the invoice check needs the trade's tenant
     * id.
     */
    private void updateUI() {
        if(mPaytag==1){
            success_title_tv.setText("捐赠成功");
        }else{
            success_title_tv.setText("发起组团成功");
        }
        // The check answers through a callback; the invoice row is shown only when it reports
        // true, so the second text is set on a hidden row.
        Tool.isAutoInvoice(this, tradeInfoBean.getTenantId(), new Tool.InvoiceCheckCallback() {
            @Override
            public void onResult(boolean isopen) {
                if (isopen) {
                    invoicOpenedLy.setVisibility(View.VISIBLE);
                    invoicOpenedTv.setText("您的公益捐赠票据已开具  | ");
                } else {
                    invoicOpenedLy.setVisibility(View.GONE);
                    invoicOpenedTv.setText("您的公益捐赠票据可在线申领  | ");
                }
            }
        });
    }

    /**
     * Checks the network, shows the loading dialog, gets a token, then sends a GET with the token
     * in the X-token header and the order id as "Id".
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
                RequestParams params = Tool.getParams("", PaySuccessActivity2.this,
                        "https://api.charity.example/api/trade/trade/getTrade");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("Id", tradeId);

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d(TAG, "getTradeInfo result: " + result);
                        BaseResponse<TradeInfoBean> response = BaseResponse.parse(result, new TypeToken<BaseResponse<TradeInfoBean>>() {
                        });
                        // Status 1 means success; any other status shows the server's message, and
                        // an unparsable body (null response) shows nothing.
                        if (response != null && response.getStatusCode() == 1) {
                            tradeInfoBean = response.getDataPoints();
                            // Starts the second request before updateUI; both use the freshly
                            // stored tradeInfoBean.
                            getModelId();
                            updateUI();
                        } else if (response != null) {
                             ToastUtils.showToast(PaySuccessActivity2.this, response.getStatusMessage());
                        }
                        // dialogDismiss is called from each outcome and again from onFinished, so
                        // it must tolerate being called more than once.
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

                            // A 401 whose body contains "未登录" opens the login screen and returns
                            // early, skipping the generic failure toast.
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(PaySuccessActivity2.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }

                        ToastUtils.showToast(PaySuccessActivity2.this, "获取数据失败");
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

            @Override
            public void onFailure(String error) {
                dialogDismiss();
                ToastUtils.showToast(PaySuccessActivity2.this, "获取token失败");
            }
        });
    }

    /**
     * Uses the trade's payment method key as "id" to fetch the team donation record. It shows no
     * loading dialog of its own but still dismisses one, which may still be open from
     * getTradeInfo.
     */
    private void getModelId() {


        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }

        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {

                RequestParams params = Tool.getParams("", PaySuccessActivity2.this,
                        "https://api.charity.example/api/donatemethod/donatetogether/gyb/get");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("id", tradeInfoBean.getPaymentmethodKey());
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);
                        BaseResponse<ProjectBean> response = BaseResponse.parse(result, new TypeToken<BaseResponse<ProjectBean>>() {
                        });

                        if (response != null && response.getStatusCode() == 1) {
                            teamDonationInfo=response.getDataPoints();
                            // The record's donate-together type id becomes mTeamId, later passed
                            // as "Id" to the detail screen.
                            mTeamId=teamDonationInfo.getDonateTogetherTypeId();
                        } else if (response != null) {
                            ToastUtils.showToast(PaySuccessActivity2.this, response.getStatusMessage());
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

                            // Same login redirect rule as in getTradeInfo: only a 401 whose body
                            // contains "未登录" opens login.
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(PaySuccessActivity2.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }

                        ToastUtils.showToast(PaySuccessActivity2.this, "获取数据失败");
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

            @Override
            public void onFailure(String error) {
                dialogDismiss();
                ToastUtils.showToast(PaySuccessActivity2.this, "获取token失败");
            }
        });
    }

    @Event(type = View.OnClickListener.class,
            value = {R.id.back,R.id.to_detail_btn, R.id.share_btn, R.id.invoic_opened_ly})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.invoic_opened_ly:
                // The login check is asynchronous, so navigation happens inside the callback
                // rather than before the break.
                Tool.isLogin(context, new Tool.LoginCheckCallback() {
                    @Override
                    public void onResult(boolean isLogin) {
                        if (isLogin) {
                            Intent intent = new Intent(PaySuccessActivity2.this, InvoiceRecodeActivity.class);
                            enterActivity(intent);
                        } else {
                            Tool.goLogin(context);
                        }
                    }
                });
                break;
            case R.id.share_btn:
                if (teamDonationInfo != null) {
                    openShareDialog();
                }
                break;
            case R.id.to_detail_btn:
                // Needs mTeamId, which only getModelId's success sets; before that a tap does
                // nothing.
                if(tradeInfoBean!=null&&!TextUtils.isEmpty(mTeamId)) {
                    Intent intent = new Intent(this, GroupDonationDetailActivity.class);
                    // The payment method key goes under "teamid" and the type id under "Id"; this
                    // screen then finishes, so back returns past it.
                    intent.putExtra("teamid", tradeInfoBean.getPaymentmethodKey());
                    intent.putExtra("Id", mTeamId);
                    intent.putExtra("from",1);
                    enterActivity(intent);
                    finish();
                }
                break;
        }
    }

    /**
     * Builds a fresh dialog on every call, replacing both dialog fields, so the handler always
     * acts on the latest one.
     */
    private void openShareDialog() {

        dialogBuilder = new ShareTogetherTeamDialog.Builder(context);
        // setData gets null, the team donation record and 2; cancel posts 102, which the handler
        // ignores, and confirm posts 101.
        sharedialog = dialogBuilder.setData(null, teamDonationInfo, 2).setCancelButton(new View.OnClickListener() {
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
        // From the click handler this is already the UI thread, so runOnUiThread runs the show
        // call at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sharedialog.show();
            }
        });
    }

}
