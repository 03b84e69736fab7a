/*
 * Shows the thank-you letter for one trade, whose id comes from the "orderId" intent extra, and
 * lets the user save it as an image. initView starts getCertInfo, which fetches the trade with a
 * token header, stores the result in tradeInfoBean and calls updateUI to fill the image, the HTML
 * body, the organisation name and the pay time. The save button captures the thanks_rl layout as
 * it is rendered at that moment and hands the bitmap to CaptureSaveUtil.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.TradeInfoBean;
import com.selvavio.andr.util.CaptureSaveUtil;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.TimeFormatter;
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

/**
 * 感谢信
 */
@ContentView(R.layout.activity_donation_thank_letter)
public class DonationThankLetterActivity extends BaseActivity {
    private static final String TAG = DonationThankLetterActivity.class.getSimpleName();
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.thanks_rl)
    private RelativeLayout thanksRl;

    @ViewInject(R.id.img)
    private ImageView img;

    @ViewInject(R.id.thanks_tv)
    private TextView thanksTv;

    @ViewInject(R.id.org_tv)
    private TextView org_tv;

    @ViewInject(R.id.time_tv)
    private TextView time_tv;

    /**
     * Sent as the tradeId query parameter; it is read from the extra named "orderId".
     */
    private String tradeId;//交易id
    /**
     * Starts as an empty bean and is replaced by the server data before updateUI runs.
     */
    private TradeInfoBean tradeInfoBean = new TradeInfoBean();
    /**
     * Read from the "from" extra, with 0 when the extra is absent.
     */
    private int mFrom;  //跳转过来的页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("感谢信");
        tradeId = getIntent().getStringExtra("orderId");
        mFrom = getIntent().getIntExtra("from",0);
        loadingDialog = createLoadingDialog(context, null);
        // The letter is loaded once, when the screen is created; there is no refresh path.
        getCertInfo();
    }

    private void updateUI() {
        // A placeholder of 0 is passed to Tool.getImage for the letter image.
        Tool.getImage(this,tradeInfoBean.getThanksImage(),0,img);
        // The thanks content is parsed as HTML, so markup sent by the server is rendered.
        thanksTv.setText(Html.fromHtml(tradeInfoBean.getThanksContent()));
        org_tv.setText(tradeInfoBean.getTenantName());
        // The pay time is reformatted by TimeFormatter.strToStrCN before it is shown.
        time_tv.setText(TimeFormatter.strToStrCN(tradeInfoBean.getPayTime()));
    }

    //获取感谢信图片
    private void getCertInfo() {
        // Without a network it returns before the dialog is shown, so the letter stays empty.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        // 显示"加载中"的对话框
        dialogShow();

        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", DonationThankLetterActivity.this,
                        "https://app.donation.example/api/trade/trade/getThanksLetterImg");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("tradeId", tradeId);


                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d(TAG, "getTradeInfo result: " + result);

                        BaseResponse<TradeInfoBean> response = BaseResponse.parse(result,
                                new TypeToken<BaseResponse<TradeInfoBean>>() {

                                });
                        // Only status code 1 replaces the bean and refreshes the views; any other
                        // code shows the server message or a generic toast.
                        if (response != null && response.getStatusCode() == 1) {
                            tradeInfoBean = response.getDataPoints();
                            updateUI();
                        } else {
                            ToastUtils.showToast(DonationThankLetterActivity.this,
                                    response != null ? response.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();

                        // 检查是否是 HttpException 并且包含 401 错误
                        if (ex instanceof HttpException) {
                            HttpException httpException = (HttpException) ex;
                            String errorCode = httpException.getErrorCode(); // 获取状态码
                            String errorMessage = httpException.getResult(); // 获取错误消息

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + errorMessage);

                            // A 401 whose body contains "未登录" opens the login screen and skips the
                            // generic error toast.
                            if (errorCode.equals("401") && errorMessage != null) {
                                // 检查响应体是否包含“未登录”
                                if (errorMessage.contains("未登录")) {
                                    // 处理未登录错误，例如重定向到登录页面
                                    Intent intent = new Intent(DonationThankLetterActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                        }

                        // 显示通用错误消息
                        ToastUtils.showToast(DonationThankLetterActivity.this, "获取数据失败");
                    }


                    @Override
                    public void onCancelled(CancelledException cex) {
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        // Closes the dialog once the request has ended, as the other callbacks
                        // also do.
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                dialogDismiss();
                ToastUtils.showToast(DonationThankLetterActivity.this, "获取token失败");
            }
        });
    }

    @Event(value = {
            R.id.back,
            R.id.sure_tv
    }, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.sure_tv:
                // The capture copies whatever the layout shows at that moment, so saving before
                // the letter loads stores the empty layout under the name "感谢信".
                Bitmap bitmap = CaptureSaveUtil.captureLayout(thanksRl);
                //保存
                CaptureSaveUtil.saveBitmap(this,bitmap,"感谢信");
                break;
        }
    }
}
