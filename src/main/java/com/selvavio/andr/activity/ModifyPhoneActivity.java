/*
 * Lets a signed-in user replace their bound phone number in three steps. A graphic captcha is
 * loaded into numberCodeIv, the user requests an SMS code by sending the new number with the
 * captcha text, and then submits the number with that SMS code. Every network step first gets a
 * token from TokenManager and sends it, either in the image URL or as an X-token header. After a
 * successful send, a RegisterCodeTimer posts countdown text to mCodeHandler while the SMS button
 * stays disabled. A 401 response whose body contains the not-logged-in text opens LoginActivity
 * instead of showing the error toast.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.MyLog;
import com.selvavio.andr.util.RegisterCodeTimer;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;

import java.util.Random;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout comes from the ContentView annotation, and the ViewInject fields are bound by the
 * injection call in onCreate, so none of them may be touched before that call.
 */
@ContentView(R.layout.activity_modify_phone)
public class ModifyPhoneActivity extends BaseActivity {

    private final String TAG = "ModifyPhoneActivity";

    @ViewInject(R.id.title)
    private TextView titleTv;

    @ViewInject(R.id.oldphone_tv)
    private TextView oldPhoneTv;

    @ViewInject(R.id.new_phone_et)
    private EditText newPhoneEt;

    @ViewInject(R.id.number_code_et)
    private EditText numberCodeEt;

    @ViewInject(R.id.number_code_iv)
    private ImageView numberCodeIv;

    @ViewInject(R.id.sms_code_et)
    private EditText smsCodeEt;

    @ViewInject(R.id.sms_code_tv)
    private TextView smsCodeTv;

    @ViewInject(R.id.sure_btn)
    private TextView sureBtn;

    /**
     * Comes from the "phone" intent extra and is only displayed; it is never sent to the server.
     */
    private String oldPhone;
    /**
     * Created once in initView and started only after the server accepts an SMS request; its
     * messages are delivered to mCodeHandler.
     */
    private RegisterCodeTimer mCodeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the ViewInject fields and the Event click handler; initView writes to titleTv and
        // the other views, so it must run after this.
        x.view().inject(this);
        // If the extra is missing, oldPhone is null and the label built in initView shows the text
        // "null".
        oldPhone = getIntent().getStringExtra("phone");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initView() {
        titleTv.setText("修改手机号");

        oldPhoneTv.setText("您当前绑定的手机号是：" + oldPhone);

        // Built with 60 * 1000 = 60000 and 1000 as its arguments, and wired to mCodeHandler;
        // nothing starts it until getCode gets ret 1.
        mCodeTimer = new RegisterCodeTimer(60 * 1000, 1000, mCodeHandler);

        // The captcha is requested as soon as the screen opens, because getCode refuses to send an
        // SMS without the typed captcha text.
        loadImageCode();

        super.initView();
    }

    /**
     * One handler serves every clickable view here; the two protocol links differ only in the
     * "from" extra, 0 for the privacy link and 1 for the user link.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.sure_tv, R.id.sms_code_tv, R.id.number_code_iv,
            R.id.privacy_protocol_tv, R.id.user_protocol_tv})
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.privacy_protocol_tv:
                Intent intent_privacy = new Intent(context, AboutUsWapActivity.class);
                intent_privacy.putExtra("from", 0);
                enterActivity(intent_privacy);
                break;
            case R.id.user_protocol_tv:
                Intent intent_user = new Intent(context, AboutUsWapActivity.class);
                intent_user.putExtra("from", 1);
                enterActivity(intent_user);
                break;
            // Tapping the captcha image fetches a fresh one through the same token-then-load path.
            case R.id.number_code_iv:
                loadImageCode();
                break;

            case R.id.back:
                finish();
                break;
            case R.id.sms_code_tv:
                // The checks run in order, empty first and format second, and only a number that
                // passes both reaches getCode, which then adds the captcha check.
                String phone = newPhoneEt.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast("请输入手机号");
                } else if (!(Tool.isMobileNO(phone))) {
                    ToastUtils.showToast("手机号码输入有误");
                } else {
                    getCode(phone);
                }

                break;
            case R.id.sure_tv:
                String modify_phone = newPhoneEt.getText().toString().trim();
                String sms_code = smsCodeEt.getText().toString().trim();

                // The order of checks decides which single toast appears: empty number, then bad
                // format, then empty SMS code, and only when all pass is a request sent.
                if (TextUtils.isEmpty(modify_phone)) {
                    ToastUtils.showToast("请输入手机号");
                } else if (!(Tool.isMobileNO(modify_phone))) {
                    ToastUtils.showToast("手机号码输入有误");
                } else if (TextUtils.isEmpty(sms_code)) {
                    ToastUtils.showToast("请输入验证码");
                } else {
                    modifyPhone(modify_phone, sms_code);
                }
                break;
        }
    }

    /**
     * nextInt(9000) returns 0 to 8999, so adding 1000 gives a four-digit value from 1000 (when it
     * returns 0) to 9999 (when it returns 8999).
     */
    private int generateRandomCode() {
        Random random = new Random();
        int code = random.nextInt(9000) + 1000;
        return code;
    }

    /**
     * Shows the loading dialog, gets a token, then binds the captcha into numberCodeIv; each
     * callback path, including token failure, dismisses the dialog.
     */
    private void loadImageCode() {
        dialogShow();

        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                // The token travels in the query string, and the random v value makes each request
                // URL differ, so a refresh does not reuse an earlier image; the whole URL is then
                // passed through Tool.serverUrl.
                String bindPhoneUrl = "https://wx.selvavio.cydf.org.cn/api/user/user/getImgValidCodeByLogin"+"?token=" + token + "&v=" + generateRandomCode();

                // Memory caching is off and the image is requested at 160 by 40; if loading fails,
                // the placeholder drawable is shown instead.
                ImageOptions options = new ImageOptions.Builder()
                        .setUseMemCache(false)
                        .setIgnoreGif(false)
                        .setFailureDrawableId(R.drawable.ps_image_placeholder)
                        .setCrop(false)
                        .setSize(160, 40)
                        .build();

                x.image().bind(numberCodeIv, Tool.serverUrl(bindPhoneUrl), options, new Callback.CommonCallback<Drawable>() {
                    @Override
                    public void onSuccess(Drawable result) {
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        // Only an HTTP error with code "401" whose body contains the not-logged-in
                        // text redirects to LoginActivity and skips the toasts; any other error
                        // shows them.
                        if (ex instanceof HttpException) { // 网络错误
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String errorMessage = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + errorMessage);
                            if (errorCode.equals("401") && errorMessage != null && (errorMessage.contains("未登录"))) {
                                Intent toLoginIntent = new Intent(ModifyPhoneActivity.this, LoginActivity.class);
                                startActivity(toLoginIntent);
                                return;
                            }

                        }
                        ToastUtils.showToast(ModifyPhoneActivity.this, "获取数据失败");
                        ToastUtils.showToast("图形验证码加载失败");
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
            public void onFailure(String message) {
                dialogDismiss();
                ToastUtils.showToast("获取token失败");
            }
        });
    }


    /**
     * An IN_RUNNING message only updates the button text and leaves it disabled, while END_RUNNING
     * re-enables it, so another code can be requested only after the countdown ends; both branches
     * expect msg.obj to be set.
     */
    Handler mCodeHandler = new Handler() {
        // 该方法运行在主线程中
        //接收到消息后处理
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RegisterCodeTimer.IN_RUNNING) {

                smsCodeTv.setText(msg.obj.toString());

            } else if (msg.what == RegisterCodeTimer.END_RUNNING) {
                smsCodeTv.setEnabled(true);
                smsCodeTv.setText(msg.obj.toString());

            }
        }

    };

    /**
     * Checks for typed captcha text and a network connection before showing the dialog; the phone
     * number was already checked by onBtnClick.
     */
    private void getCode(final String phone) {
        String num2 = numberCodeEt.getText().toString().trim();
        if (TextUtils.isEmpty(num2)) {
            ToastUtils.showToast("请输入图形验证码");
            return;
        } else if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();

        final String mobilePhone = phone;
        final String imgCode= num2;

        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {

                String url = "https://wx.selvavio.cydf.org.cn/api/user/user/sendSMSVerificationCodeByUpdateLoginName";
                // The body is empty; the number and captcha text are sent as query parameters and
                // the token as the X-token header.
                RequestParams test = Tool.getParams("", context, url);

                test.addHeader("X-token", token);
                test.addQueryStringParameter("mobilePhone", mobilePhone);
                test.addQueryStringParameter("imgCode", imgCode);
                x.http().post(test, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {

                        MyLog.e("TAG", "result ===>" + result);

                        BaseBean baseBean = BaseBean.praseJSONObject(result);
                        if (baseBean != null) {
                            // ret 1 means the SMS was sent: the button is disabled and the
                            // countdown starts, so it cannot be tapped again until END_RUNNING.
                            // Any other ret shows the server's message.
                            if (baseBean.getRet() == 1) {
                                smsCodeTv.setEnabled(false);     // 获取验证码时按钮不允许点击
                                mCodeTimer.start();
                            } else {
                                ToastUtils.showToast(baseBean.getMsg());
                            }
                        } else {
                            httpDataError();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) { // 网络错误
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String errorMessage = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + errorMessage);
                            // Same redirect rule as the captcha load: a 401 with the not-logged-in
                            // text opens LoginActivity and returns before the toast.
                            if (errorCode.equals("401") && errorMessage != null && (errorMessage.contains("未登录"))) {
                                Intent toLoginIntent = new Intent(ModifyPhoneActivity.this, LoginActivity.class);
                                startActivity(toLoginIntent);
                                return;
                            }

                        }
                        ToastUtils.showToast(ModifyPhoneActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                        // onSuccess never dismisses the dialog, so this is what closes it on the
                        // success path.
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                dialogDismiss();
                ToastUtils.showToast("获取token失败");
            }
        });
    }

    /**
     * Sends the new number with the SMS code. ret 1 shows a success toast and closes the screen;
     * any other ret shows the server's message and keeps the screen open for another try.
     */
    private void modifyPhone(final String phone, final String code) {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();

        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                String modifyPhoneUrl = "https://wx.selvavio.cydf.org.cn/api/user/user/updateLoginName" ;

                RequestParams urlParams = Tool.getParams("", context, modifyPhoneUrl);
                urlParams.addHeader("X-token", token);
                urlParams.addParameter("mobilePhone", phone);
                urlParams.addParameter("code", code);
                x.http().post(urlParams, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        MyLog.e("TAG", "result ===>" + result);
                        BaseBean baseBean = BaseBean.praseJSONObject(result);
                        if (baseBean != null) {
                            if (baseBean.getRet() == 1) {
                                ToastUtils.showToast("手机号修改成功！");
                                finish();
                            } else {
                                ToastUtils.showToast(baseBean.getMsg());
                            }
                        } else {
                            httpDataError();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();

                        if (ex instanceof HttpException) { // 网络错误
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String errorMessage = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + errorMessage);
                            if (errorCode.equals("401") && errorMessage != null && (errorMessage.contains("未登录"))) {
                                Intent toLoginIntent = new Intent(ModifyPhoneActivity.this, LoginActivity.class);
                                startActivity(toLoginIntent);
                                return;
                            }

                        }
                        ToastUtils.showToast(ModifyPhoneActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        // The dialog is closed here for every outcome that reaches onFinished,
                        // including success.
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                dialogDismiss();
                ToastUtils.showToast("获取token失败");
            }
        });
    }
}
