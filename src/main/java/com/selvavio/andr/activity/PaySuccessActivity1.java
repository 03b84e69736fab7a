/*
 * Shows the result screen after a donation for the trade id passed in the launching Intent. It
 * fetches the trade record and fills in the summary text. On success it then starts two more
 * requests, one after the other: the organization's invoice settings and the project summary, each
 * sent with a token from TokenManager. The project summary feeds the share dialog, whose confirm
 * button captures the dialog layout to a bitmap and saves it. The fields tradeInfoBean and
 * projectBean are written by network callbacks and read by the click handlers, so buttons tapped
 * before a response arrives read the initial empty beans.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.graphics.Bitmap;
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
import com.selvavio.andr.bean.OrgInvoiceInfoBean;
import com.selvavio.andr.bean.ProjectBean;
import com.selvavio.andr.bean.TradeInfoBean;
import com.selvavio.andr.util.CaptureSaveUtil;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.ShareOnceAndTogeDialog;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The xUtils annotation binds the layout, and the views are injected in onCreate rather than on
 * their own.
 */
@ContentView(R.layout.activity_pay_success)
public class PaySuccessActivity1 extends BaseActivity{
    /**
     * Log tag for the request results and the HTTP error details below.
     */
    private static final String TAG = PaySuccessActivity1.class.getSimpleName();
    /**
     * These view fields stay null until x.view().inject runs in onCreate, so no code may touch
     * them before that call.
     */
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.invoic_opened_ly)
    private LinearLayout invoicOpenedLy;
    @ViewInject(R.id.invoic_opened_tv)
    private TextView invoicOpenedTv;
    @ViewInject(R.id.amount_tv)
    private TextView amountTv;
    @ViewInject(R.id.pay_time_tv)
    private TextView payTimeTv;
    @ViewInject(R.id.project_title_tv)
    private TextView projectTitleTv;
    @ViewInject(R.id.trade_no_tv)
    private TextView tradeNoTv;



    /**
     * Starts as an empty bean and is replaced only when getTradeInfo gets a success status. Until
     * then, the project-detail and certificate buttons read empty ids from it.
     */
    private TradeInfoBean tradeInfoBean = new TradeInfoBean();


    /**
     * Read from the "orderId" extra and sent as the "Id" query parameter of the trade request.
     */
    private String tradeId;

    /**
     * Overwritten with server data only when getOrgInvoiceInfo gets status 1. Otherwise the empty
     * bean remains.
     */
    private OrgInvoiceInfoBean orgInvoiceInfo = new OrgInvoiceInfoBean();
    private boolean isLogin;
    /**
     * The "from" extra, defaulting to 0, passed on unchanged to the project-detail and certificate
     * screens.
     */
    private int mFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initView, because initView writes to the injected title view.
        x.view().inject(this);
        initView();
    }


    @Override
    protected void initView() {
        super.initView();
        title.setText("捐赠成功");
        tradeId = getIntent().getStringExtra("orderId");
        mFrom = getIntent().getIntExtra("from",0);
        // A missing or empty order id closes the screen with a toast before any network call is
        // made. The return keeps getTradeInfo from running on a finishing activity.
        if(TextUtils.isEmpty(tradeId)){
            ToastUtils.showToast(PaySuccessActivity1.this, "获取交易信息失败");
            finish();
            return;
        }
        getTradeInfo();

    }

    /**
     * Builds the four summary lines from the fetched trade. The pay time is split on spaces and
     * only the first piece is kept, so a value like "D T" shows as "D".
     */
    private void updateUI(){
        projectTitleTv.setText("感谢您对"+"\""+ tradeInfoBean.getProjectTitle()+"\"" + "项目的支持。");
        tradeNoTv.setText("捐赠流水号："+tradeInfoBean.getTradeNo());
        payTimeTv.setText("捐赠日期："+tradeInfoBean.getPayTime().split(" ")[0]);
        amountTv.setText("捐赠金额："+tradeInfoBean.getAmount()+"元");
        // The tenant's auto-invoice check decides the invoice row. If invoices are issued
        // automatically, the row is shown with the "already issued" text. Otherwise the row is
        // GONE, so the "apply online" text set here stays hidden.
        Tool.isAutoInvoice(PaySuccessActivity1.this, tradeInfoBean.getTenantId(), new Tool.InvoiceCheckCallback() {
            @Override
            public void onResult(boolean isAutoInvoice) {
                if (isAutoInvoice) {
                    invoicOpenedLy.setVisibility(View.VISIBLE);
                    invoicOpenedTv.setText("您的公益捐赠票据已开具" + " | ");
                } else {
                    invoicOpenedLy.setVisibility(View.GONE);
                    invoicOpenedTv.setText("您的公益捐赠票据可在线申领" + " | ");
                }
            }
        });
    }



    /**
     * Checks the network, shows the progress dialog, obtains a token, then sends a GET with the
     * token in the X-token header. On status 1 it stores the trade, refreshes the UI and starts
     * the two follow-up requests. Those requests need tradeInfoBean's tenant and project ids,
     * which is why they start only here. dialogDismiss is called in onSuccess, onError,
     * onCancelled and onFinished, so it can run more than once for one request.
     */
    private void getTradeInfo() {
        if (!HttpUtil.isNetworkConnected(PaySuccessActivity1.this)) {
            noNetError();
            return;
        }
        dialogShow();

        TokenManager.getInstance(PaySuccessActivity1.this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                final RequestParams params = Tool.getParams("", PaySuccessActivity1.this, "https://wx.donation.example/api/trade/trade/getTrade");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("Id", tradeId);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        Log.d(TAG, "getTradeInfo result: " + s);
                        // The TypeToken makes the payload deserialize as TradeInfoBean, and the
                        // cast on the next lines relies on that.
                        BaseResponse response = BaseResponse.parse(s, new TypeToken<BaseResponse<TradeInfoBean>>() {});
                        // Status code 1 counts as success. Any other code shows the server's
                        // message, and an unparsable body shows the generic failure toast.
                        if (response != null && response.getStatusCode() == 1) {
                            tradeInfoBean = (TradeInfoBean) response.getDataPoints();
                            updateUI();
                            getOrgInvoiceInfo();
                            getSimpleData();
                        } else {
                            ToastUtils.showToast(PaySuccessActivity1.this, response != null ? response.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }
                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        throwable.printStackTrace();
                        dialogDismiss();
                        // Only a 401 whose body contains the not-logged-in text leads to
                        // LoginActivity, and it returns before the generic toast. Every other
                        // error, including other 401 bodies, falls through to the toast.
                        if (throwable instanceof HttpException) { // 网络错误
                            HttpException httpEx = (HttpException) throwable;
                            String errorCode = httpEx.getErrorCode();
                            String errorMsg = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + errorMsg);

                            if (errorCode.equals("401")) {
                                if (errorMsg != null && errorMsg.contains("未登录")) {
                                    // 未登录处理
                                    Intent intent = new Intent(PaySuccessActivity1.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                        }

                        ToastUtils.showToast(PaySuccessActivity1.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(CancelledException e) {
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });
            }

            // If the token cannot be obtained, no request is sent. The progress dialog is closed
            // so it does not stay on screen.
            @Override
            public void onFailure(String e) {
                dialogDismiss();
                ToastUtils.showToast(PaySuccessActivity1.this, "获取token失败");
            }
        });
    }

    /**
     * Fetches the invoice configuration for the trade's tenant. Without a network connection it
     * returns silently, unlike the other two requests. Token failure, cancel and finish are
     * ignored here, but onError still calls dialogDismiss and can show the login screen.
     */
    private void getOrgInvoiceInfo() {
        if (!HttpUtil.isNetworkConnected(PaySuccessActivity1.this)) {
            return;
        }

        TokenManager.getInstance(PaySuccessActivity1.this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                final RequestParams params = Tool.getParams("", PaySuccessActivity1.this, "https://wx.donation.example/api/trade/invoinceConfig/gyb/front/jet/getByLogin");
                params.addHeader("X-token", token);
                // tenantId comes from the trade already stored, which holds because this method is
                // called only from getTradeInfo's success branch.
                params.addQueryStringParameter("tenantId", tradeInfoBean.getTenantId());
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        Log.d(TAG, "getOrgInvoiceInfo result: " + s);
                        BaseResponse response = BaseResponse.parse(s, new TypeToken<BaseResponse<OrgInvoiceInfoBean>>() {});
                        if (response != null && response.getStatusCode() == 1) {
                            orgInvoiceInfo = (OrgInvoiceInfoBean) response.getDataPoints();
                        } else {
                            ToastUtils.showToast(PaySuccessActivity1.this, response != null ? response.getStatusMessage() : "获取数据失败");
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        throwable.printStackTrace();
                        dialogDismiss();
                        if (throwable instanceof HttpException) { // 网络错误
                            HttpException httpEx = (HttpException) throwable;
                            String errorCode = httpEx.getErrorCode();
                            String errorMsg = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + errorMsg);

                            if (errorCode.equals("401")) {
                                if (errorMsg != null && errorMsg.contains("未登录")) {
                                    // 未登录处理
                                    Intent intent = new Intent(PaySuccessActivity1.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                        }

                        ToastUtils.showToast(PaySuccessActivity1.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(CancelledException e) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }

            @Override
            public void onFailure(String e) {

            }
        });
    }

    @Event(value = {R.id.back, R.id.project_detail_tv, R.id.invoic_opened_ly, R.id.certificate_btn, R.id.share_btn,
            R.id.invoice_btn, R.id.donation_record_tv},type = View.OnClickListener.class)
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.invoic_opened_ly:
                // The login check reports through a callback, so the navigation happens later in
                // onResult, not when the click returns. If the user is not logged in, they are
                // sent to log in instead.
                Tool.isLogin(context, new Tool.LoginCheckCallback() {
                    @Override
                    public void onResult(boolean isLogin) {
                        if(isLogin) {
                            Intent it = new Intent(PaySuccessActivity1.this, InvoiceRecodeActivity.class);
                            enterActivity(it);
                        }else {
                            Tool.goLogin(context);
                        }
                    }
                });
                break;
            case R.id.project_detail_tv:
                Intent intent1 = new Intent(PaySuccessActivity1.this, ProjectDetailActivity.class);
                // The project id comes from the fetched trade, so it is empty if tapped before
                // getTradeInfo succeeds.
                intent1.putExtra("projectId", tradeInfoBean.getProjectId());
                intent1.putExtra("from",mFrom);
                enterActivity(intent1);
                break;
            case R.id.certificate_btn:
                Intent intent2 = new Intent(PaySuccessActivity1.this, DonationCertificateActivity.class);
                intent2.putExtra("from",mFrom);
                // The certificate screen receives the trade's own id under the "orderId" key.
                intent2.putExtra("orderId",tradeInfoBean.getId());
                enterActivity(intent2);
                break;
            case R.id.share_btn:
                // projectBean starts as a non-null empty bean. So this check also passes before
                // getSimpleData returns, and the dialog can open with empty project data.
                if (projectBean != null) {
                    openShareDialog1();
                }
                break;
            case R.id.invoice_btn:
                // Same login-gated pattern as the invoice row, but it opens the user's invoice
                // list.
                Tool.isLogin(context, new Tool.LoginCheckCallback() {
                    @Override
                    public void onResult(boolean isLogin) {
                        if(isLogin) {
                            Intent it = new Intent(PaySuccessActivity1.this, MyInvoiceActivity.class);
                            enterActivity(it);
                        }else {
                            Tool.goLogin(context);
                        }
                    }
                });
                break;
            case R.id.donation_record_tv:
                // Same login-gated pattern, opening the donation history.
                Tool.isLogin(context, new Tool.LoginCheckCallback() {
                    @Override
                    public void onResult(boolean isLogin) {
                        if(isLogin) {
                            Intent it = new Intent(PaySuccessActivity1.this, MyDonationActivity.class);
                            enterActivity(it);
                        }else {
                            Tool.goLogin(context);
                        }
                    }
                });
                break;
        }
    }
    /**
     * Holds the project summary for the share dialog. It is replaced only on a success status from
     * getSimpleData.
     */
    private ProjectBean projectBean = new ProjectBean();
    /**
     * Loads the project summary by the trade's project id. Unlike getOrgInvoiceInfo, it reports
     * missing network through noNetError and shows a toast when the token fails. It does not show
     * the progress dialog, but its onError still calls dialogDismiss.
     */
    private void getSimpleData() {
        if (!HttpUtil.isNetworkConnected(PaySuccessActivity1.this)) {
            noNetError();
            return;
        }


        TokenManager.getInstance(PaySuccessActivity1.this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                final RequestParams params = Tool.getParams("", PaySuccessActivity1.this, "https://wx.donation.example/api/project/project/gyb/front/jet/getSimple");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("id", tradeInfoBean.getProjectId());
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        Log.d("result ===>", params + s);
                        BaseResponse response = BaseResponse.parse(s, new TypeToken<BaseResponse<ProjectBean>>() {});
                        if (response != null && response.getStatusCode() == 1) {
                            projectBean = (ProjectBean) response.getDataPoints();
                        } else {
                            ToastUtils.showToast(PaySuccessActivity1.this, response != null ? response.getStatusMessage() : "获取数据失败");
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        throwable.printStackTrace();
                        dialogDismiss();
                        if (throwable instanceof HttpException) { // 网络错误
                            HttpException httpEx = (HttpException) throwable;
                            String errorCode = httpEx.getErrorCode();
                            String errorMsg = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + errorMsg);
                            if (errorCode.equals("401")) {
                                if (errorMsg != null && errorMsg.contains("未登录")) {
                                    // 未登录处理
                                    Intent intent = new Intent(PaySuccessActivity1.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                        }
                        ToastUtils.showToast(PaySuccessActivity1.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(CancelledException e) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }

            @Override
            public void onFailure(String e) {
                ToastUtils.showToast(PaySuccessActivity1.this, "获取token失败");
            }
        });
    }
    /**
     * The builder is kept as a field because the handler later reads its layoutToCapture to take
     * the screenshot.
     */
    private ShareOnceAndTogeDialog.Builder dialogBuilder1;
    private ShareOnceAndTogeDialog sharedialog1;
    /**
     * Creates a new dialog on each share click from the current projectBean. The cancel button
     * sends message 102 and the confirm button sends 101 to shareshandler1. The show call is
     * posted with runOnUiThread so it runs on the main thread.
     */
    private void openShareDialog1() {
        dialogBuilder1 = new ShareOnceAndTogeDialog.Builder(context);
        sharedialog1 = dialogBuilder1.setData(projectBean)
                .setCancelButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareshandler1.sendEmptyMessage(102);
                    }
                })
                .setConfirmButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareshandler1.sendEmptyMessage(101);
                    }
                })
                .create();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sharedialog1.show();
            }
        });

    }
    /**
     * Only message 101 is acted on: it captures the builder's layout, saves the bitmap under the
     * given title, then dismisses the dialog. Message 102 has no branch here, so this handler does
     * nothing for it.
     */
    Handler shareshandler1 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 101){
                // Relies on dialogBuilder1 and sharedialog1 set by the last openShareDialog1 call.
                // Message 101 is only sent from a dialog that method created.
                Bitmap bitmap = captureLayout(dialogBuilder1.layoutToCapture);
                CaptureSaveUtil.saveBitmap(PaySuccessActivity1.this,bitmap, "公益分享");
                sharedialog1.dismiss();
            }
        }
    };
    /**
     * Renders the view through its drawing cache. Bitmap.createBitmap copies the cached image
     * first, because disabling the cache afterwards releases the cached bitmap. The copy is what
     * gets returned. The view must already be laid out to have content to capture.
     */
    private static Bitmap captureLayout(View layout) {
        layout.setDrawingCacheEnabled(true);
        layout.buildDrawingCache();
        Bitmap bitmap =  Bitmap.createBitmap(layout.getDrawingCache());
        layout.setDrawingCacheEnabled(false);
        return bitmap ;
    }
}
