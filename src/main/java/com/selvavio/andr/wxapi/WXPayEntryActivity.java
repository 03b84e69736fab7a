/*
 * Receives WeChat payment results and sends a successful payment to a success screen chosen by a
 * "from" value saved earlier. onCreate and onNewIntent hand the intent to IWXAPI.handleIntent,
 * which calls onResp here. For a pay response, onResp reads orderId and from through SpUtils; on
 * success it posts the sticky string "payed_finish", starts a success activity carrying both
 * values and finishes. Cancel and general error show a toast and finish.
 */
package com.selvavio.andr.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.selvavio.andr.activity.PaySuccessActivity1;
import com.selvavio.andr.activity.PaySuccessActivity2;
import com.selvavio.andr.activity.PaySuccessWishActivity;
import com.selvavio.andr.util.SpUtils;
import com.selvavio.andr.util.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果回调Activity
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    // 微信API实例
    private IWXAPI wxapi;

    // 从SP获取的订单信息
    private String mOrderId;
    /**
     * Selects the success screen: 1, 2 or 4 opens PaySuccessActivity1, 21 opens
     * PaySuccessActivity2, and 6 opens PaySuccessWishActivity.
     */
    private int mFrom;


    @Override
    protected void onCreate(Bundle savedInstanceToken) {
        super.onCreate(savedInstanceToken);

        // 创建IWXAPI实例（需替换为实际的App ID）
        wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxapi.handleIntent(getIntent(), this);
    }

    // 处理新Intent（当Activity已存在时重新激活）
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent being handled.
        setIntent(intent);
        wxapi.handleIntent(intent, this);
    }

    /**
     * 处理微信请求，无需处理
     */
    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * 处理微信支付结果回调
     * 用户支付完成后微信会触发此方法
     */
    @Override
    public void onResp(BaseResp resp) {
        // 仅处理支付结果响应类型
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Order data is read when the result arrives, so it has to be saved under "orderId"
            // and "from" before the payment starts.
            mOrderId = SpUtils.getString(this, "orderId");
            mFrom = SpUtils.getInt(this, "from");
            Log.d("paycode", String.valueOf(resp.errCode));
            // Error codes other than ERR_OK, ERR_USER_CANCEL and ERR_COMM match no case, so they
            // show no toast and do not finish the activity.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK: // 支付成功
                    // A from value other than 1, 2, 4, 6 or 21 starts no screen and does not
                    // finish this activity.
                    switch (mFrom){
                        case 1:
                        case 2:
                        case 4:
                            // A sticky post keeps the last "payed_finish" so subscribers that
                            // register after this post still receive it.
                            EventBus.getDefault().postSticky("payed_finish");
                            Intent intent = new Intent();
                            intent.putExtra("from", mFrom);
                            intent.putExtra("orderId", mOrderId);
                            intent.setClass(WXPayEntryActivity.this, PaySuccessActivity1.class);
                            startActivity(intent);
                            finish();
                            break;
                        case 21:
                            EventBus.getDefault().postSticky("payed_finish");
                            Intent intent2 = new Intent();
                            intent2.putExtra("from", mFrom);
                            intent2.putExtra("orderId", mOrderId);
                            intent2.setClass(WXPayEntryActivity.this, PaySuccessActivity2.class);
                            startActivity(intent2);
                            finish();
                            break;
                        case 6:
                            EventBus.getDefault().postSticky("payed_finish");
                            Intent intent3 = new Intent();
                            intent3.putExtra("from", mFrom);
                            intent3.putExtra("orderId", mOrderId);
                            intent3.setClass(WXPayEntryActivity.this, PaySuccessWishActivity.class);
                            startActivity(intent3);
                            finish();
                            break;
                    }

                    break;

                case BaseResp.ErrCode.ERR_USER_CANCEL: // 用户取消支付
                    ToastUtils.showToast("用户取消支付");
                    finish();
                    break;

                case BaseResp.ErrCode.ERR_COMM: // 常规错误
                    ToastUtils.showToast("签名异常或其他错误");
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
