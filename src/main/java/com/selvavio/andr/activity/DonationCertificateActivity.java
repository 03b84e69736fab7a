/*
 * Fetches and shows the donation certificate image for the trade id passed in the launching
 * intent, and lets the user save that image. onCreate injects the views and calls initView, which
 * reads the intent extras, builds the loading dialog and starts getCertInfo. getCertInfo checks
 * connectivity, shows the dialog, obtains a token and only then sends the GET request. A status
 * code of 1 replaces tradeInfoBean, and updateUI loads its physical path into the image view. The
 * save button hands over whatever drawable the image view holds at click time.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.TradeInfoBean;
import com.selvavio.andr.util.CaptureSaveUtil;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_donation_certificate)
public class DonationCertificateActivity extends BaseActivity {

    private static final String TAG = DonationCertificateActivity.class.getSimpleName();

    private String tradeId;

    private int mFrom;

    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.img)
    private ImageView img;

    /**
     * Starts as an empty bean and is replaced wholesale by the parsed response data; updateUI runs
     * only after that replacement.
     */
    private TradeInfoBean tradeInfoBean = new TradeInfoBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come before initView, because initView writes to title and getCertInfo
        // later writes into img; without it both fields stay null.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();

        title.setText("捐赠证书");

        tradeId = getIntent().getStringExtra("orderId");
        mFrom = getIntent().getIntExtra("from",0);
        // The dialog is created here, before getCertInfo, because getCertInfo shows it straight
        // away.
        loadingDialog = createLoadingDialog(context, null);
        getCertInfo();
    }

    private void updateUI(){
        Tool.getImage(this, tradeInfoBean.getPhysicalPath(), 0, img);
    }

    private void getCertInfo(){

        // When offline, the method reports the error and returns before dialogShow, so no dialog
        // is left open and no token is requested.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }

        dialogShow();

        // The request is built only inside the token callback, so it always carries a fresh token;
        // if no token comes, onFailure just closes the dialog and shows a toast.
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", DonationCertificateActivity.this, "https://portal.example/api/trade/trade/getDonateCertImg");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("tradeId", tradeId);
                params.addQueryStringParameter("url", "https://portal.example/#/");
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        android.util.Log.d(TAG, "getTradeInfo result: " + result);
                        BaseResponse<TradeInfoBean> response = BaseResponse.parse(result, new TypeToken<BaseResponse<TradeInfoBean>>() {});
                        // Only status code 1 counts as success; any other code shows the server's
                        // message, and a null parse result closes the dialog silently.
                        if(response != null && response.getStatusCode() == 1){
                            tradeInfoBean = response.getDataPoints();
                            updateUI();
                        } else if (response != null) {
                            ToastUtils.showToast(DonationCertificateActivity.this,response.getStatusMessage());
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();

                        // Only an HttpException with code "401" whose body contains the
                        // not-logged-in text opens the login screen and skips the generic failure
                        // toast; every other error ends in that toast.
                        if (ex instanceof HttpException) {
                            HttpException httpException = (HttpException) ex;
                            String errorCode = httpException.getErrorCode();
                            String result = httpException.getResult();
                            android.util.Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 检查是否是401未登录
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(DonationCertificateActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(DonationCertificateActivity.this,"获取数据失败");
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        // onFinished runs after the success, error or cancel callback, so the
                        // dialog is closed on every path that reached the request.
                        dialogDismiss();
                    }
                });
            }
            
            @Override
            public void onFailure(String error) {
                dialogDismiss();
                ToastUtils.showToast(DonationCertificateActivity.this,"获取token失败");
            }
        });

    }




    @Event(value = {R.id.back,R.id.sure_tv}, type = View.OnClickListener.class)
    private void onBtnClick(final View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.sure_tv:
                // If the request has not finished yet, this saves whatever the view currently
                // shows rather than the certificate.
                CaptureSaveUtil.saveDrawable(this,img.getDrawable(),"捐赠证书");
                break;
        }
    }

}
