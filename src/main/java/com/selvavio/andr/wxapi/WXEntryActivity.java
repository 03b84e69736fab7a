/*
 * Receives what the WeChat open SDK delivers to this activity and turns an authorization result
 * into a JSONObject posted on the default EventBus. onCreate and onNewIntent pass the incoming
 * intent to IWXAPI.handleIntent, which calls back onReq or onResp here. onResp maps the error code
 * to success, cancel or fail; each handler posts an object tagged with type "wx_login" and a
 * status, and the activity finishes. Requests and non-authorization responses are not forwarded;
 * they just close the activity.
 */
package com.selvavio.andr.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信授权回调Activity
 * 处理微信SDK授权完成后的回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    // 微信API实例，用于处理回调
    private IWXAPI wxapi;

    // 日志标签常量
    private static final String TAG = "WXEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceToken) {
        super.onCreate(savedInstanceToken);

        // 初始化微信API（需替换为实际的App ID）
        wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxapi.handleIntent(getIntent(), this);
    }

    // 处理新Intent（当Activity已存在时重新激活）
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent rather than the one that
        // started the activity.
        setIntent(intent);
        wxapi.handleIntent(intent, this);
    }

    // 处理微信请求回调，直接关闭Activity
    @Override
    public void onReq(BaseReq baseReq) {
        Log.d(TAG, "onReq: " + baseReq.getType());
        finish();
    }

    // 处理微信登录等请求响应
    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onResp: errCode = " + resp.errCode + ", type = " + resp.getType());

        // 判断响应类型为微信授权登录
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // The cast holds because the type was checked as COMMAND_SENDAUTH just above.
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            String code = authResp.code;
            int errCode = authResp.errCode;

            // 授权码不写入日志
            Log.d(TAG, "授权码code: ***");
            Log.d(TAG, "错误码errCode: " + errCode);

            // 根据错误码进行不同处理
            switch (errCode) {
                case BaseResp.ErrCode.ERR_OK: // 授权成功
                    Log.d(TAG, "用户同意授权，code: ***");
                    // 通过EventBus发送结果
                    handleWeChatLoginSuccess(code);
                    finish();
                    break;

                case BaseResp.ErrCode.ERR_USER_CANCEL: // 用户取消授权
                    Log.d(TAG, "用户取消授权");
                    handleWeChatLoginCancel();
                    finish();
                    break;

                case BaseResp.ErrCode.ERR_AUTH_DENIED: // 用户拒绝授权
                    Log.d(TAG, "用户拒绝授权");
                    handleWeChatLoginFail("用户拒绝授权");
                    finish();
                    break;

                case BaseResp.ErrCode.ERR_UNSUPPORT: // 不支持的错误
                    Log.d(TAG, "不支持的错误");
                    handleWeChatLoginFail("不支持的错误");
                    finish();
                    break;

                // ERR_SENT_FAILED falls through to default, so it and any unlisted code are
                // reported as fail with the number in the message; errCode 7 gives "其他错误: 7".
                case BaseResp.ErrCode.ERR_SENT_FAILED: // 发送失败
                default: // 其他未知错误
                    Log.d(TAG, "其他错误: " + errCode);
                    handleWeChatLoginFail("其他错误: " + errCode);
                    finish();
                    break;
            }
        } else {
            // 非授权登录类型，直接关闭Activity
            finish();
        }
    }

    /**
     * 处理微信授权成功
     * 通过EventBus将code发送给订阅者
     */
    private void handleWeChatLoginSuccess(String code) {
        // EventBus delivers by event class, so subscribers receive a JSONObject and must read its
        // type and status to tell login results from other JSONObject posts.
        JSONObject resultObj = new JSONObject();
        try {
            resultObj.put("code", code);
            resultObj.put("type", "wx_login");
            resultObj.put("status", "success");
        } catch (JSONException e) {
            // On a JSONException the partly filled object is still posted.
            e.printStackTrace();
        }

        // 通过EventBus发送结果
        EventBus.getDefault().post(resultObj);

        Log.d(TAG, "微信授权成功，code = ***，请自行实现后续处理逻辑");
    }

    /**
     * 处理微信授权取消
     */
    private void handleWeChatLoginCancel() {
        Log.d(TAG, "用户取消了微信授权");

        // 通过EventBus发送取消消息
        JSONObject resultObj = new JSONObject();
        try {
            resultObj.put("type", "wx_login");
            resultObj.put("status", "cancel");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventBus.getDefault().post(resultObj);

        finish();
    }

    /**
     * 处理微信授权失败
     */
    private void handleWeChatLoginFail(String errorMsg) {
        Log.e(TAG, "微信授权失败: " + errorMsg);

        // 通过EventBus发送失败消息
        JSONObject resultObj = new JSONObject();
        try {
            resultObj.put("type", "wx_login");
            resultObj.put("status", "fail");
            // Only the fail payload carries errorMsg; the cancel payload has just type and status,
            // and the success payload adds code.
            resultObj.put("errorMsg", errorMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventBus.getDefault().post(resultObj);

        finish();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        // Only delegates to the superclass.
        super.onPointerCaptureChanged(hasCapture);
    }
}
