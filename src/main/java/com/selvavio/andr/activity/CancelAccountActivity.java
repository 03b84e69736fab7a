/*
 * Runs the account-cancellation screen: on start it loads an image captcha, asks the server
 * whether the account may be cancelled, and fetches the current user so the bound phone number is
 * known. The eligibility answer decides whether a list of blocking reasons or the cancellation
 * form is shown. In the form, the image captcha must be filled before an SMS code can be
 * requested, and the SMS code must be filled before cancellation is sent. A successful
 * cancellation switches to a result panel whose button logs the user out. Every server call first
 * gets a token through TokenManager and sends it as the X-token header, calling dialogShow before
 * the request and dialogDismiss when it ends.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.bean.ReasonBean;
import com.selvavio.andr.bean.UserBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.MyLog;
import com.selvavio.andr.util.RegisterCodeTimer;
import com.selvavio.andr.util.SpUtils;
import com.selvavio.andr.util.SqlUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 注销账户
 */
@ContentView(R.layout.activity_cancel_account)
public class CancelAccountActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView titleTv;

    /**
     * Filled by initReasonView with one inflated row for each reason the server gives for refusing
     * cancellation.
     */
    @ViewInject(R.id.error_layout)  //错误原因列表
    private LinearLayout errorLayout;
    @ViewInject(R.id.oldphone_tv)  //旧手机号
    private TextView oldPhoneTv;
    @ViewInject(R.id.number_code_et)  //验证码
    private EditText numberCodeEt;
    @ViewInject(R.id.number_code_iv)  //验证码图片
    private ImageView numberCodeIv;
    @ViewInject(R.id.sms_code_et)  //验证码
    private EditText smsCodeEt;
    @ViewInject(R.id.sms_code_tv)  //获取短信验证码
    private TextView smsCodeTv;

    /**
     * These three panels are switched by visibility: the eligibility check shows either
     * reasonLayout or unregistLayout, and a successful cancellation hides both and shows
     * resultLayout.
     */
    @ViewInject(R.id.reason_layout)
    private LinearLayout reasonLayout;
    @ViewInject(R.id.unregist_layout)
    private LinearLayout unregistLayout;
    @ViewInject(R.id.result_layout)
    private LinearLayout resultLayout;

    /**
     * Countdown for the SMS button, built in initView with 60000 ms total and a 1000 ms step, and
     * reporting to mCodeHandler; it is started only after the server accepts an SMS request.
     */
    private RegisterCodeTimer mCodeTimer;
    /**
     * Set by getUserInfo from the server response. While it is null, the SMS button refetches it
     * instead of sending a code, because its mobile phone is the number the code is sent to.
     */
    private UserBean userBean;

    /**
     * Handles the timer's messages on the looper of the thread that builds the activity. Running
     * ticks only relabel the SMS button with the message text. The end message also re-enables the
     * button, which getCode disabled when the countdown started.
     */
    Handler mCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RegisterCodeTimer.IN_RUNNING:
                    smsCodeTv.setText(msg.obj.toString());
                    break;
                case RegisterCodeTimer.END_RUNNING:
                    smsCodeTv.setEnabled(true);
                    smsCodeTv.setText(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Replaced as a whole by the Gson parse in isCanCancel when the server refuses cancellation.
     */
    private List<ReasonBean> reasons = new ArrayList<>();
    /**
     * True only when the eligibility response has ret 1; it decides which of the reason and form
     * panels is visible.
     */
    private boolean isPass = false;

    /**
     * xUtils binds this one handler to the five ids listed in the annotation.
     */
    @Event(value = {R.id.back, R.id.know_btn, R.id.img_code_iv, R.id.sms_code_tv, R.id.sure_btn})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // Logs out before opening login: the stored login flag is cleared, the token is
            // dropped, and a sticky "finish" event is posted on EventBus for any subscriber.
            // SINGLE_TOP plus CLEAR_TOP reuse an existing LoginActivity and remove the activities
            // above it.
            case R.id.know_btn:  //重新登录
                SpUtils.setBool(this, "X_LOGIN", false);
                TokenManager.getInstance(context).clearToken();
                EventBus.getDefault().postSticky("finish");
                Intent intent = new Intent(context, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                enterActivity(intent);
                finish();
                break;
            case R.id.img_code_iv: //刷新验证码
                loadImageCode();
                break;
            case R.id.sms_code_tv:  //获取验证码
                // If the user lookup has not finished or has failed, this click only retries it,
                // and the user must tap again to request a code.
                if (userBean == null) {
                    getUserInfo();
                    return;
                }
                String oldPhone = userBean.getMobilePhone();
                String imgCode = numberCodeEt.getText().toString();
                // The captcha text is checked here untrimmed and again in getCode after trimming,
                // so input made only of spaces passes this check but is stopped there.
                if (TextUtils.isEmpty(imgCode)) {
                    ToastUtils.showToast("请输入图形验证码");
                    return;
                }
                getCode(oldPhone);
                break;
            case R.id.sure_btn:
                // The SMS code is trimmed so surrounding spaces are not sent, and input made only
                // of spaces counts as empty.
                String smsCode = smsCodeEt.getText().toString().trim();
                if (TextUtils.isEmpty(smsCode)) {
                    ToastUtils.showToast("请输入验证码");
                    return;
                }
                unregister(smsCode);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injects the annotated views and the click handler; it must run before initView, which
        // uses the injected fields.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        titleTv.setText("注销账号");
        mCodeTimer = new RegisterCodeTimer(60000, 1000, mCodeHandler);

        // The captcha load, eligibility check and user lookup each start on their own, so their
        // responses may arrive in any order.
        loadImageCode();

        //判断是否可以注销
        isCanCancel();
        //获取旧的手机号
        getUserInfo();

        super.initView();
    }


    /**
     * Asks the server whether the account may be cancelled. A ret of 1 sets isPass and shows the
     * form. Any other ret parses the data field as a list of ReasonBean, renders it, and shows the
     * reason panel. A response that cannot be parsed only reports a data error and changes no
     * panel.
     */
    private void isCanCancel() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();

        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", context,
                        "https://app.service.example/api/user/user/JudgecancelAccount");
                params.addHeader("X-token", token);

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        MyLog.e("TAG", "result ===>" + result);
                        // A null result from praseJSONObject is treated as an unreadable response.
                        BaseBean baseBean = BaseBean.praseJSONObject(result);
                        if (baseBean != null) {
                            if (baseBean.getRet() == 1) {
                                isPass = true;
                            } else {
                                isPass = false;
                                try {
                                    Gson gson = new Gson();
                                    // The anonymous TypeToken subclass captures the generic
                                    // List<ReasonBean> type, so Gson builds ReasonBean elements
                                    // rather than untyped maps.
                                    Type listType = new TypeToken<List<ReasonBean>>() {
                                    }.getType();
                                    reasons = gson.fromJson(baseBean.getData(), listType);
                                    initReasonView();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (isPass) {
                                reasonLayout.setVisibility(View.GONE);
                                unregistLayout.setVisibility(View.VISIBLE);
                            } else {
                                reasonLayout.setVisibility(View.VISIBLE);
                                unregistLayout.setVisibility(View.GONE);
                            }

                        } else {
                            httpDataError();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        httpError(ex);
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        // onFinished runs after both success and error, so the dialog is dismissed
                        // on either path.
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                dialogDismiss();
                ToastUtils.showToast("获取token失败");
            }
        });
    }

    /**
     * Rebuilds the reason rows from scratch. Existing rows are removed first, so a repeated check
     * does not append duplicates. Each ReasonBean becomes one inflated row, with errorMessage as
     * the title and detail as the body.
     */
    private void initReasonView() {
        errorLayout.removeAllViews();
        for (int i = 0; i < reasons.size(); i++) {
            ReasonBean bean = reasons.get(i);
            View view = LayoutInflater.from(context).inflate(R.layout.reason_item_layout, null);
            TextView titleTv = view.findViewById(R.id.reason_title);
            TextView contentTv = view.findViewById(R.id.reason_content);
            titleTv.setText(bean.errorMessage);
            contentTv.setText(bean.detail);
            errorLayout.addView(view);
        }
    }

    /**
     * Fetches the logged-in user's profile. It stores the result in userBean, shows the bound
     * phone number, and writes the record to the local database. A non-1 ret only shows the
     * server's message and leaves userBean unchanged.
     */
    private void getUserInfo() {
        //获取用户基本信息并保存
        if (!HttpUtil.isNetworkConnected(context)) {
            noNetError();
            return;
        }
        dialogShow();

        TokenManager.getInstance(context).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                JSONObject jsonObject = new JSONObject();
                RequestParams params = Tool.getParams("", context,
                        "https://app.service.example/api/user/user/getUserInfoByUserCenter");
                params.addHeader("X-token", token);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        MyLog.e("TAG", "result ===>" + result);
                        BaseBean baseBean = BaseBean.praseJSONObject(result);
                        if (baseBean != null) {
                            if (baseBean.getRet() == 1) {
                                Gson gson = new Gson();
                                String userJson = baseBean.getData();
                                userBean = gson.fromJson(userJson, UserBean.class);
                                oldPhoneTv.setText("您当前绑定的手机号是：" + userBean.getMobilePhone());
                                try {
                                    // The UserBean table is dropped before saving, so only the
                                    // freshly fetched record is meant to remain stored; a database
                                    // error is only printed and does not affect the screen.
                                    SqlUtil.db.dropTable(UserBean.class);
                                    SqlUtil.db.save(userBean);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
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
                        httpError(ex);
                        dialogDismiss();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                dialogDismiss();
                ToastUtils.showToast("获取token失败");
            }
        });
    }

    // 生成一个4位数的随机数字
    private int generateRandomCode() {
        Random random = new Random();
        // nextInt(9000) yields 0 to 8999, so adding 1000 gives 1000 to 9999, always four digits: 0
        // becomes 1000 and 8999 becomes 9999.
        return random.nextInt(9000) + 1000;
    }

    /**
     * Binds a fresh captcha image into numberCodeIv. The token goes in the query string, and a
     * random v value changes the URL on each call. Together with the disabled memory cache, this
     * keeps a refresh from showing the previous image.
     */
    private void loadImageCode() {
        dialogShow();

        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                String loadImgUrl = "https://app.service.example/api/user/user/getImgValidCodeByLogin"
                        + "?token=" + token + "&v=" + generateRandomCode();
                // The image is decoded at 160 by 40 without cropping, and a failed load shows the
                // placeholder drawable.
                ImageOptions imageOptions = new ImageOptions.Builder()
                        .setUseMemCache(false)
                        .setIgnoreGif(false)
                        .setFailureDrawableId(R.drawable.ps_image_placeholder)
                        .setCrop(false)
                        .setSize(160, 40).build();
                x.image().bind(numberCodeIv, Tool.serverUrl(loadImgUrl), imageOptions, new Callback.CommonCallback<Drawable>() {
                    @Override
                    public void onSuccess(Drawable result) {
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        dialogDismiss();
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
            public void onFailure(String msg) {
                dialogDismiss();
                ToastUtils.showToast("获取token失败");
            }
        });
    }

    /**
     * Requests an SMS code for the given phone. The trimmed image captcha is sent with it, so the
     * server can check the captcha before sending.
     */
    private void getCode(String mobile) {
        String imgCode = numberCodeEt.getText().toString().trim();
        if (TextUtils.isEmpty(imgCode)) {
            ToastUtils.showToast("请输入图形验证码");
            return;
        }

        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", context,
                        "https://app.service.example/api/user/user/sendLoginCodeV2");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("mobilePhone", mobile);
                params.addQueryStringParameter("imgCode", imgCode);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        MyLog.e("TAG", "result ===>" + result);
                        BaseBean baseBean = BaseBean.praseJSONObject(result);
                        if (baseBean != null) {
                            // Only on acceptance is the button disabled and the countdown started;
                            // otherwise the server's message is shown and the button stays usable.
                            if (baseBean.getRet() == 1) {
                                smsCodeTv.setEnabled(false);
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
                        httpError(ex);
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });

            }

            @Override
            public void onFailure(String msg) {
                dialogDismiss();
                ToastUtils.showToast("获取token失败");
            }
        });
    }

    /**
     * Sends the SMS code to cancel the account; nothing else from the form goes with it.
     */
    private void unregister(String phoneCode) {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();

        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", context,
                        "https://app.service.example/api/user/user/cancelAccount");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("phoneCode", phoneCode);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        MyLog.e("TAG", "result ===>" + result);
                        BaseBean baseBean = BaseBean.praseJSONObject(result);
                        if (baseBean != null) {
                            // On success both earlier panels are hidden and the result panel is
                            // shown, whose button leads to the logout path in onBtnClick.
                            if (baseBean.getRet() == 1) {
                                reasonLayout.setVisibility(View.GONE);
                                unregistLayout.setVisibility(View.GONE);
                                resultLayout.setVisibility(View.VISIBLE);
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
                        httpError(ex);
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                dialogDismiss();
                ToastUtils.showToast("获取token失败");
            }
        });

    }


}
