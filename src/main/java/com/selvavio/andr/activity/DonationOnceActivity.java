package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.IfDonationBean;
import com.selvavio.andr.bean.InvoiceConfigBean;
import com.selvavio.andr.bean.InvoiceTitleBean;
import com.selvavio.andr.bean.PageResponse;
import com.selvavio.andr.bean.PlanBean;
import com.selvavio.andr.bean.ProjectBean;
import com.selvavio.andr.bean.UserBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.MyLog;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.InvoiceTitlePop;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 捐赠设置
 */
@ContentView(R.layout.activity_donation_once)
public class DonationOnceActivity extends BaseActivity {
    /**
     * Log tag built from the fully qualified class name, used by the lifecycle and HTTP error
     * logs.
     */
    private static final String TAG = DonationOnceActivity.class.getName();

    /**
     * Header label; initView writes the mode name into it. Its id is also bound in onBtnClick,
     * where it matches no case and falls to default.
     */
    @ViewInject(R.id.title)
    private TextView title;

    /**
     * Banner text: the guest prompt from setTipText or the greeting with donation totals from
     * setTipTextLogin, whichever ran last.
     */
    @ViewInject(R.id.tip_tv)
    private TextView tip_tv;
    /**
     * Login link; setTipText shows it and setTipTextLogin hides it, so its visibility follows the
     * last login check.
     */
    @ViewInject(R.id.login_tv)
    private TextView login_tv;

    /**
     * Receives the project name once the donation-allowed check passes.
     */
    @ViewInject(R.id.tv1)
    private TextView tv1;
    /**
     * Holds one inflated amount_choice layout per configured amount. The loops in setData cast
     * every child to LinearLayout and look up amount_tv inside it, so only views of that shape may
     * be added here.
     */
    @ViewInject(R.id.donation_amount_list)
    private LinearLayout donation_amount_list;
    /**
     * Free-amount input, shown only when the plan allows customization; its watcher and its focus
     * listener both write mAmountStr.
     */
    @ViewInject(R.id.amount_et)
    private EditText amount_et;

    /**
     * Anonymous-donation toggle, mirrored into mstate by the listener set in initView.
     */
    @ViewInject(R.id.switch_view)
    private Switch switch_view;
    /**
     * Donor name sent with the order. It is prefilled with a default or the user's nickname, and
     * it is used as the invoice title while invoicing is on.
     */
    @ViewInject(R.id.name_et)
    private EditText name_et;
    /**
     * Phone sent as donationMobile; it is filled from the user profile only after login is
     * confirmed.
     */
    @ViewInject(R.id.phone_et)
    private EditText phone_et;
    @ViewInject(R.id.sure_tv)
    private TextView sure_tv;
    @ViewInject(R.id.check_box)
    private CheckBox check_box;
    /**
     * Invoice section, made visible only when the invoice config enables both e-invoice and
     * automatic invoicing.
     */
    @ViewInject(R.id.invoice_ly)
    private LinearLayout invoice_ly;
    /**
     * Shows the chosen invoice title; tapping it opens the title popup through onBtnClick.
     */
    @ViewInject(R.id.invoice_title_et)
    private TextView invoice_title_et;
    @ViewInject(R.id.invoice_number_tv)
    private TextView invoice_number_tv;
    /**
     * Row for the taxpayer number. It is hidden for personal titles derived from the name, and
     * shown when the popup passes a non-null duty number.
     */
    @ViewInject(R.id.invoice_number_rl)
    private RelativeLayout invoice_number_rl;

    /**
     * Null until getUserInfo parses a profile. setTipTextLogin reads it without a null check, so
     * setTipTextLogin must only run after that assignment.
     */
    private UserBean userBean;

    /**
     * Sent as isAnonymous via String.valueOf, giving "true" or "false".
     */
    private boolean mstate = false; // 捐赠时是否匿名

    /**
     * Mode from the "from" extra, 1 when absent, sent unchanged as paymentMethod. Values other
     * than 1 or 2 leave the header text as laid out.
     */
    private int mFrom;

    /**
     * Amount text submitted as is. It is null until a chip, the default match or the custom field
     * sets it, which the empty check in onBtnClick catches. Chip values carry no "元" suffix, e.g.
     * "50".
     */
    private String mAmountStr;
    /**
     * Project id from the "projectId" extra, used only by getDetail; later requests use ids from
     * mProjectBean.
     */
    private String mId;
    /**
     * Optional "Id" extra, sent as paymentMethodKey, or as an empty string when missing.
     */
    private String togetherId;

    /**
     * Set by a successful getDetail. getIfDonation finishes the screen if it is still null, and
     * every later request reads its ids.
     */
    private ProjectBean mProjectBean;
    private InvoiceConfigBean invoiceConfigBean;

    /**
     * Replaced wholesale by each successful getTitleList. A popup receives the list that is
     * current when it opens, so a later refresh reaches only popups opened afterwards.
     */
    private List<InvoiceTitleBean> mTitleList = new ArrayList<>();
    /**
     * Recreated on each openSelectPop; the three listeners dismiss whichever instance is current.
     */
    private InvoiceTitlePop popupWindow;
    /**
     * Invoice data whose email, title, type and duty number go with the order. When invoicing is
     * off, the name watcher replaces it with a blank bean.
     */
    private InvoiceTitleBean selectedTitleBean = new InvoiceTitleBean();

    /**
     * True only after the invoice config enables invoicing; it decides whether name edits rewrite
     * the invoice title.
     */
    private boolean isInvoice = false;

    /**
     * Injection must come before initView, since initView sets listeners and text on the injected
     * views. The EventBus registration made here is undone in onDestroy.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.d(TAG, "onCreate");
        x.view().inject(this);//在任意初始事件中初始化，必须在所有事件之前初始化
        // Stays registered while the payment screen is on top, which is how onMessage can close
        // this form after payment.
        EventBus.getDefault().register(this); // 注册 EventBus
        initView();
    }


    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart");
    }

    /**
     * Reads the launch extras and sets up the form before any network data exists; the requests
     * started from onResume fill in the data-driven parts.
     */
    @Override
    protected void initView() {
        super.initView();
        try {
            mId = getIntent().getStringExtra("projectId");
            togetherId = getIntent().getStringExtra("Id");
            // Defaults to 1 when the extra is absent, so a bare launch runs as 次捐.
            int from = getIntent().getIntExtra("from", 1);
            mFrom = from;
            if (from == 1) {//次捐
                title.setText("次捐");
            } else if (from == 2) {//一起捐
                title.setText("一起捐");
            }

            // The guest banner is the starting state; getIfDonation's login check later replaces
            // it for logged-in users. It also writes the default name, which fires the name
            // watcher while isInvoice is still false and leaves selectedTitleBean blank.
            setTipText();
            //捐赠时是否匿名
            switch_view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the flag changes here; submit reads it once, when it builds its
                    // parameters.
                    if (isChecked) {
                        mstate = true;
                    } else {
                        mstate = false;
                    }
                }
            });

            // Rebuilds selectedTitleBean on every edit of the name. With invoicing on, the name
            // becomes a personal title (type 0) and the tax row is hidden, which also discards any
            // title, email or duty number picked from the popup earlier. With invoicing off, the
            // bean is reset to blank.
            name_et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (isInvoice) {
                        // A fresh bean is made per keystroke. For example, typing "AB" yields
                        // title "A" and then "AB", each time with email and duty number unset.
                        selectedTitleBean = new InvoiceTitleBean();
                        selectedTitleBean.setTitle(s.toString());
                        selectedTitleBean.setTitleType(0);
                        invoice_number_rl.setVisibility(View.GONE);
                        invoice_ly.setVisibility(View.VISIBLE);
                        invoice_title_et.setText(selectedTitleBean.getTitle());
                    } else {
                        selectedTitleBean = new InvoiceTitleBean();
                    }
                }
            });

        } catch (Exception e) {
            // Any exception during setup is only printed, and the remaining setup steps after the
            // failing one are skipped.
            e.printStackTrace();
        }
    }

    /**
     * Both loads run on every resume, not just the first. Returning from the login or add-title
     * screen therefore refreshes the project, the banner, the amount chips and the title list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        getDetail(); // 请求数据
        getTitleList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Event(type = View.OnClickListener.class,
            value = {R.id.back, R.id.title, R.id.invoice_title_et, R.id.sure_tv, R.id.tip_iv, R.id.login_tv
            })
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back: // 返回
                finish();
                break;
            // Opens a popup built from the title list as last loaded.
            case R.id.invoice_title_et: // 发票抬头
                openSelectPop();
                break;
            case R.id.tip_iv: // 提示
                Tool.createNoticeDialogOne(DonationOnceActivity.this, "知道了", "提示", "如果选择匿名捐赠，仅前端公示捐赠时展示匿名，其他不受影响(如捐赠证书，结对卡等)。", "", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        int i = msg.what;
                    }
                });
                break;
            case R.id.login_tv: // 登录
                // After login, returning to this screen runs onResume again, which repeats the
                // login check and shows the greeting.
                Intent intent = new Intent();
                intent.setClass(DonationOnceActivity.this, LoginActivity.class);
                enterActivity(intent);
                break;
            case R.id.sure_tv: // 提交
                // Null when nothing was chosen, or empty when the custom field was cleared or
                // focused while blank.
                if (TextUtils.isEmpty(mAmountStr)) {
                    ToastUtils.showToast("请选择捐赠金额或者填写捐赠金额");
                    return;
                }
                double amount;
                try {
                    // Accepts any text that Double can parse. For example, "50" gives 50.0, while
                    // "." or "5元" throws and shows the same prompt as an empty amount.
                    amount = Double.parseDouble(mAmountStr);
                } catch (NumberFormatException e) {
                    ToastUtils.showToast("请选择捐赠金额或者填写捐赠金额");
                    return;
                }
                // Catches zero in any spelling, since "0", "0.0" and "00" all parse to 0.0.
                if (amount == 0) {
                    ToastUtils.showToast("捐赠金额必须大于0");
                    return;
                }
                // Submission takes two requests: the return domain is fetched first, and only a
                // non-empty domain leads on to submit.
                getReturnUrl();
                break;
            default:
                break;
        }
    }



    /**
     * Guest banner. The span over offsets 3 to 8, end exclusive, colours the five characters 非登录状态
     * in the prompt.
     */
    private void setTipText() {
        String text = "当前为非登录状态，登录后可以更好的记录您的捐赠信息和公益时，方便您追踪捐款去向，领取捐赠证书。";
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(DonationOnceActivity.this,R.color.main_tab_select)), 3, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tip_tv.setText(ss);

        // Restores the login link and default name, because this also runs when a later login
        // check reports the user as logged out.
        login_tv.setVisibility(View.VISIBLE);//登录
        // Fires the name watcher, so with invoicing on, the invoice title becomes this default
        // name.
        name_et.setText("爱心人士");
    }

    /**
     * Builds the greeting by appending each piece and taking span bounds from the builder length
     * just before and after it. With a two-character nickname, count "12" and amount "300.00": the
     * name spans [3,5); "，您累计捐赠" adds 6, so the count spans [11,13); "次，捐赠总额为" adds 7, so the
     * amount spans [20,26).
     */
    private void setTipTextLogin() {
        String userName = userBean.getNikeName();
        int  donationCount = userBean.getDonationCount();
        BigDecimal donationAmount = userBean.getDonationAmount();
        // 构造完整文本
        SpannableStringBuilder text = new SpannableStringBuilder();
        // One colour is used for all three spans, but each needs its own span object, because
        // setting the same span instance again moves it instead of adding a second range.
        int highlightColor = ContextCompat.getColor(DonationOnceActivity.this, R.color.main_tab_select);

        // 1. 添加固定开头
        text.append("亲爱的");

        // 2. 添加并设置用户名样式
        int nameStart = text.length();
        text.append(userName);
        int nameEnd = text.length();
        text.setSpan(new ForegroundColorSpan(highlightColor),
                nameStart, nameEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Log.d("SpanDebug", "name: [" + nameStart + "," + nameEnd + ") = " + userName);

        // 3. 添加固定中间文本
        text.append("，您累计捐赠");

        // 4. 添加并设置数字1样式
        int count1Start = text.length();
        String countStr = String.valueOf(donationCount);
        text.append(countStr);
        int count1End = text.length();
        text.setSpan(new ForegroundColorSpan(highlightColor),
                count1Start, count1End,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Log.d("SpanDebug", "count: [" + count1Start + "," + count1End + ") = " + countStr);

        // 5. 添加固定文本
        text.append("次，捐赠总额为");

        // 6. 添加并设置数字2样式
        int count2Start = text.length();
        String amountStr = donationAmount.toString();
        text.append(amountStr);
        int count2End = text.length();
        text.setSpan(new ForegroundColorSpan(highlightColor),
                count2Start, count2End,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Log.d("SpanDebug", "amount: [" + count2Start + "," + count2End + ") = " + amountStr);

        // 7. 添加固定结尾
        text.append("元，公益的旅途，感谢有您一路相伴！");

        // 最终效果验证
        Log.d("SpanDebug", "最终文本: " + text.toString() + ", 总长度: " + text.length());
        tip_tv.setText(text);
        // Debug check on the text actually displayed; it logs how many spans the TextView's text
        // carries after setText.
        if (tip_tv.getText() instanceof Spanned) {
            Log.d("SpanDebug", "Span已应用，数量: " +
                    ((Spanned) tip_tv.getText()).getSpans(0, tip_tv.length(), Object.class).length);
        }


        // Logged-in users no longer need the login link.
        login_tv.setVisibility(View.GONE);

        // Setting the name fires the name watcher, so if invoicing is already on, the invoice
        // title follows the nickname.
        name_et.setText(userBean.getNikeName());
        phone_et.setText(userBean.getMobilePhone());
    }

    /**
     * 请求数据
     */
    private void getDetail() {
        // Start of the load chain: fetch the project by mId, then run the donation-allowed check
        // and the invoice config, both of which need mProjectBean. A token failure does nothing
        // here and leaves the form unloaded.
        if (!HttpUtil.isNetworkConnected(this)) { // 无网
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", DonationOnceActivity.this,
                        "https://api.charity.example/api/project/project/gyb/front/jet/get");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("id", mId);

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);
                        BaseResponse<ProjectBean> baseResponse = BaseResponse.parse(result,
                                new TypeToken<BaseResponse<ProjectBean>>() {
                                });
                        // A statusCode of 1 marks success for every BaseResponse in this class;
                        // any other code shows the server's message.
                        if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                            mProjectBean = baseResponse.getDataPoints();
                            // Both follow-ups start only after mProjectBean is set, because they
                            // read its ids; they are not ordered relative to each other.
                            getIfDonation();
                            getInvoiceConfig();
                        } else {
                            ToastUtils.showToast(DonationOnceActivity.this, baseResponse != null ? baseResponse.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        // Only an HTTP error with code "401" whose body contains 未登录 opens the
                        // login screen. Every other failure, including a 401 with another body,
                        // gets a generic toast. The same handling repeats in each request below.
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String statusCode = httpEx.getErrorCode();
                            String errorMsg = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + statusCode + ", result: " + errorMsg);
                            if (statusCode.equals("401") && errorMsg != null && errorMsg.contains("未登录")) {
                                Intent intent = new Intent(DonationOnceActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast("获取数据失败");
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
            }
        });
    }

    /**
     * 是否能捐款
     */
    private void getIfDonation() {
        // Second step of the chain. The screen closes if the project did not load or if the server
        // says the project takes no donations.
        if (!HttpUtil.isNetworkConnected(this)) { // 无网
            noNetError();
            return;
        }

        // Reached when getDetail's response had status 1 but carried no data.
        if (mProjectBean == null) {
            ToastUtils.showToast(DonationOnceActivity.this, "项目信息获取失败");
            finish();
            return;
        }

        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", DonationOnceActivity.this,
                        "https://api.charity.example/api/project/project/gyb/front/jet/isReceiveDonate");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("id", mProjectBean.getId());
                params.addQueryStringParameter("tenantId", mProjectBean.getManageOrgid());
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);
                        BaseResponse<IfDonationBean> baseResponse = BaseResponse.parse(result,
                                new TypeToken<BaseResponse<IfDonationBean>>() {
                                });
                        if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                            IfDonationBean data = baseResponse.getDataPoints();
                            boolean isReceiveDonate = data.isReceiveDonate();
                            // Loading the amounts and checking login happen only for projects that
                            // accept donations; a refusal closes the screen without a message.
                            if (isReceiveDonate) {
                                getPlan();
                                // The login check chooses the banner: a logged-in user goes on to
                                // getUserInfo and the greeting, and otherwise the guest banner is
                                // set again.
                                Tool.isLogin(context, new Tool.LoginCheckCallback() {
                                    @Override
                                    public void onResult(boolean isLogin) {
                                        if (isLogin) {
                                            //处理已登录的情况
                                            getUserInfo();
                                        } else {
                                            //处理未登录的情况
                                            setTipText();
                                        }
                                    }
                                });

                                tv1.setText(mProjectBean.getName());
                            } else {
                                finish();
                            }
                        } else {
                            ToastUtils.showToast(DonationOnceActivity.this, baseResponse != null ? baseResponse.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String statusCode = httpEx.getErrorCode();
                            String errorMsg = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + statusCode + ", result: " + errorMsg);
                            if (statusCode.equals("401") && errorMsg != null && errorMsg.contains("未登录")) {
                                Intent intent = new Intent(DonationOnceActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast("获取数据失败");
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
            }
        });
    }


    /**
     * 获取捐赠方式详情
     */
    private void getPlan() {
        // Fetches the project's donation plan by project id with methodType "1", and passes it to
        // getPlanData, whose second lookup supplies the amount settings.
        if (!HttpUtil.isNetworkConnected(this)) { // 无网
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", DonationOnceActivity.this,
                        "https://api.charity.example/api/project/projectmethod/gyb/get");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("methodType", "1");
                params.addQueryStringParameter("projectId", mProjectBean.getId());

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);

                        BaseResponse<PlanBean> baseResponse = BaseResponse.parse(result,
                                new TypeToken<BaseResponse<PlanBean>>() {
                                });
                        if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                            PlanBean data = baseResponse.getDataPoints();
                            getPlanData(data);
                        } else {
                            ToastUtils.showToast(DonationOnceActivity.this, baseResponse != null ? baseResponse.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String statusCode = httpEx.getErrorCode();
                            String errorMsg = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + statusCode + ", result: " + errorMsg);
                            if (statusCode.equals("401") && errorMsg != null && errorMsg.contains("未登录")) {
                                Intent intent = new Intent(DonationOnceActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(DonationOnceActivity.this, "获取数据失败");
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
            }
        });
    }

    /**
     * Looks up the plan's settings by its method id. The PlanBean returned here, not the one
     * passed in, supplies the customization flag, the amount list and the default to setData.
     */
    private void getPlanData(PlanBean bean) {
        if (!HttpUtil.isNetworkConnected(this)) { // 无网
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", DonationOnceActivity.this,
                        "https://api.charity.example/api/donatemethod/directsettings/gyb/front/jet/get");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("id", bean.getMethodId());

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);

                        BaseResponse<PlanBean> baseResponse = BaseResponse.parse(result,
                                new TypeToken<BaseResponse<PlanBean>>() {
                                });
                        if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                            PlanBean data = baseResponse.getDataPoints();
                            setData(data);
                        } else {
                            ToastUtils.showToast(DonationOnceActivity.this, baseResponse != null ? baseResponse.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String statusCode = httpEx.getErrorCode();
                            String errorMsg = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + statusCode + ", result: " + errorMsg);
                            if (statusCode.equals("401") && errorMsg != null && errorMsg.contains("未登录")) {
                                Intent intent = new Intent(DonationOnceActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(DonationOnceActivity.this, "获取数据失败");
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
            }
        });
    }


    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // Loads the logged-in profile into userBean and shows the greeting. Unlike the other
        // loaders, it uses the BaseBean envelope, where ret 1 means success and data is parsed
        // with Gson.
        if (!HttpUtil.isNetworkConnected(this)) { // 无网
            noNetError();
            return;
        }

        // This dialog is dismissed in onFinished and on token failure; onSuccess itself does not
        // dismiss it.
        dialogShow();

        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                JSONObject data = new JSONObject();
                RequestParams params = Tool.getParams("", DonationOnceActivity.this,
                        "https://api.charity.example/api/user/user/getUserInfoByUserCenter");
                params.addHeader("X-token", token);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        MyLog.e(TAG, "result ===>"+result);
                        BaseBean base = BaseBean.praseJSONObject(result);
                        if (base!= null) {
                            if (base.getRet() == 1) {
                                Gson gson = new Gson();
                                // The greeting reads this bean, so it is assigned before
                                // setTipTextLogin runs.
                                userBean = gson.fromJson(base.getData(), UserBean.class);
                                setTipTextLogin();
                            } else {
                                ToastUtils.showToast(base.getMsg());
                            }
                        } else {
                            // Reached when the body could not be parsed into the envelope at all.
                            httpDataError();
                        }
                    }


                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String statusCode = httpEx.getErrorCode();
                            String errorMsg = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + statusCode + ", result: " + errorMsg);
                            if (statusCode.equals("401") && errorMsg != null && errorMsg.contains("未登录")) {
                                Intent intent = new Intent(DonationOnceActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(DonationOnceActivity.this, "获取数据失败");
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
            public void onFailure(String error) {
                dialogDismiss();
            }
        });
    }


    /**
     * Rebuilds the amount chips from the plan settings and wires the custom field so that chips
     * and field act as one choice, with mAmountStr holding whichever is active.
     */
    private void setData(PlanBean data) {
        //isAllowCustomization 是否允许自定义金额 MoneyValues 固定金额 MoneyDefault 默认金额

        // 设置是否允许自定义金额
        if(data.isAllowCustomization()){
            amount_et.setVisibility(View.VISIBLE);
        }else {
            amount_et.setVisibility(View.GONE);
        }


        // setData runs after every resume, so the old chips are removed first; without this they
        // would repeat.
        donation_amount_list.removeAllViews();
        String moneyValues = data.getMoneyValues();
        // A comma list such as "10,50,100" gives three chips labelled 10元, 50元 and 100元.
        String[] array = moneyValues.split(",");
        // 默认金额
        double selectedPosition = data.getMoneyDefault();

        // 1. 计算dp对应的像素值
        int marginPx = getResources().getDimensionPixelSize(R.dimen.mine_dimen_size_10);
        // The first dimension separates chips, and the second is the vertical padding of each
        // chip's text.
        int pxSize = getResources().getDimensionPixelSize(R.dimen.mine_dimen_size_12);

        amount_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit in the custom field replaces the chosen amount with the raw text. The
                // only later checks are the non-empty, numeric and non-zero tests in onBtnClick.
                mAmountStr = s.toString();
            }
        });

        // 2. 添加焦点变化监听
        amount_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Keeps chips and custom field mutually exclusive. Gaining focus moves the choice to
            // the field, and losing focus while the field is blank falls back to a chip.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // 获取焦点时（用户主动点击或系统分配）
                    mAmountStr = amount_et.getEditableText().toString().trim();
                    // Taking focus clears every chip, so an empty field now means an empty amount
                    // until something is typed or focus leaves.
                    amount_et.setSelected(true);

                    for (int i = 0; i < donation_amount_list.getChildCount(); i++) {
                        LinearLayout childView = (LinearLayout) donation_amount_list.getChildAt(i);
                        TextView textView = childView.findViewById(R.id.amount_tv);
                        textView.setSelected(false);
                    }
                } else {
                    amount_et.setSelected(false);
                    // 失去焦点时
                    if (TextUtils.isEmpty(amount_et.getText().toString().trim()) && array.length > 0) {

                        // Guards the access to child 0 below when no chips are attached yet, since
                        // clearFocus inside the build loop can run this handler before the list is
                        // filled.
                        if (donation_amount_list.getChildCount() > 0) {
                            boolean firstPinned = false;
                            // 查找是否已有选中的金额
                            for (int i = 0; i < donation_amount_list.getChildCount(); i++) {
                                // Any selected chip is kept; only when none is selected does the
                                // first one become the choice.
                                LinearLayout childView = (LinearLayout) donation_amount_list.getChildAt(i);
                                TextView textView = childView.findViewById(R.id.amount_tv);
                                if (textView.isSelected()) {
                                    firstPinned = true;
                                    break;
                                }
                            }

                            // 没有选中项时默认选中第一个
                            if (!firstPinned) {
                                // Example: with values "10,50,100", the user focuses the empty
                                // field, which clears all chips, and then leaves it. Chip 10元 is
                                // selected and mAmountStr becomes "10".
                                LinearLayout childView = (LinearLayout) donation_amount_list.getChildAt(0);
                                TextView textView = childView.findViewById(R.id.amount_tv);
                                textView.setSelected(true);
                                mAmountStr = array[0];
                            }
                        }
                    } else {
                        // Typed text stays the choice, and mAmountStr already holds it from the
                        // watcher.
                        amount_et.setSelected(true);
                    }
                }
            }
        });

        for (int i = 0; i < array.length; i++) {
            // 3. 加载布局文件
            LinearLayout amountView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.amount_choice, null);

            // The label adds "元" for display only; mAmountStr takes the bare value from array.
            TextView amount_tv = amountView.findViewById(R.id.amount_tv);
            amount_tv.setText(array[i] + "元");
            amount_tv.setPadding(0, pxSize, 0, pxSize);

            // Zero width with weight 1 splits the row equally; for example, three chips each take
            // a third of the row, minus the margins.
            LinearLayout.LayoutParams textLayoutParams =
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            textLayoutParams.weight = 1;

            // Every chip after the first gets a left margin, so three chips have margins 0,
            // marginPx and marginPx.
            if (array.length > 1 && i > 0) {
                textLayoutParams.leftMargin = marginPx;
            }
            amountView.setLayoutParams(textLayoutParams);

            // 默认选中
            if (selectedPosition == Double.parseDouble(array[i])) {
                // The default is matched numerically, so a default of 50.0 selects a chip written
                // "50" or "50.00". If none matches, no chip starts selected and mAmountStr keeps
                // its prior value.
                amountView.findViewById(R.id.amount_tv).setSelected(true);
                mAmountStr = array[i];

                // Drops the field's focus and highlight so that the default chip is the visible
                // choice.
                amount_et.clearFocus();
                amount_et.setSelected(false);
            }else {
                amountView.findViewById(R.id.amount_tv).setSelected(false);
            }

            // The listener needs an effectively final copy of the loop index.
            int finalI = i;
            amount_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 先将所有项设置为未选中
                    for (int j = 0; j < donation_amount_list.getChildCount(); j++) {
                        // Clears all chips first so that only the tapped one stays selected.
                        LinearLayout childView = (LinearLayout) donation_amount_list.getChildAt(j);
                        TextView textView = childView.findViewById(R.id.amount_tv);
                        textView.setSelected(false);
                    }
                    // 设置当前项为选中
                    amount_tv.setSelected(true);
                    // The tapped chip's bare value replaces any custom text as the amount.
                    mAmountStr = array[finalI];

                    // Moves focus off the custom field, which runs its focus-loss branch. If the
                    // field still holds text, that branch re-highlights it, so the next line's
                    // setSelected(false) is what leaves the chip as the only highlighted choice.
                    amount_et.clearFocus();
                    amount_et.setSelected(false);
                }
            });

            // Added after its listener is set; the focus handler and the tap loops find it by its
            // position in this list.
            donation_amount_list.addView(amountView);
        }

    }

    /**
     * Posts the trade with the form values, the project account and tenant, the invoice fields and
     * the return domain from getReturnUrl. A non-empty order id in the response opens the payment
     * screen.
     */
    private void submit(String url) {
        if (!HttpUtil.isNetworkConnected(this)) { // 无网
            noNetError();
            return;
        }

        dialogShow();
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", DonationOnceActivity.this,
                        "https://api.charity.example/api/trade/trade/tradeU2APar");
                params.addHeader("X-token", token);
                // Name and phone are sent as typed, empty text included.
                params.addQueryStringParameter("donationName", name_et.getEditableText().toString());
                params.addQueryStringParameter("donationMobile", phone_et.getEditableText().toString());
                // The raw amount text, e.g. "50" from a chip or "12.5" from the field; onBtnClick
                // already checked that it is numeric and non-zero.
                params.addQueryStringParameter("amount", mAmountStr);
                params.addQueryStringParameter("isAnonymous", String.valueOf(mstate));
                params.addQueryStringParameter("accountId", mProjectBean.getAccId()); // 项目账户ID
                params.addQueryStringParameter("paymentMethod", mFrom + ""); // 捐赠方式 1:次捐，2:一起捐
                params.addQueryStringParameter("paymentMethodKey", !TextUtils.isEmpty(togetherId) ? togetherId : ""); // 捐赠方式ID
                params.addQueryStringParameter("channel", "12"); // 支付渠道
                params.addQueryStringParameter("returnUrl", url); // 回调地址

                // These four values come from selectedTitleBean, so with invoicing off they
                // reflect a blank bean.
                params.addQueryStringParameter("email", selectedTitleBean.getEmail()); // email
                params.addQueryStringParameter("title", selectedTitleBean.getTitle()); // 发票抬头
                params.addQueryStringParameter("userType", selectedTitleBean.getTitleType()+""); // 客户类型
                params.addQueryStringParameter("taxpayerNum", selectedTitleBean.getDutyNumber()); // 纳税人识别号

                params.addQueryStringParameter("tenantId", mProjectBean.getTenantId());
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);

                        BaseResponse<String> baseResponse = BaseResponse.parse(result,
                                new TypeToken<BaseResponse<String>>() {
                                });
                        if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                            String data = baseResponse.getDataPoints();
                            // Status 1 with empty data is treated as a failure and shows the
                            // status message.
                            if (!TextUtils.isEmpty(data)) {
                                toSelectPayment(data);
                            } else {
                                ToastUtils.showToast(DonationOnceActivity.this, baseResponse.getStatusMessage());
                            }
                        } else {
                            ToastUtils.showToast(DonationOnceActivity.this, baseResponse != null ? baseResponse.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String statusCode = httpEx.getErrorCode();
                            String errorMsg = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + statusCode + ", result: " + errorMsg);
                            if (statusCode.equals("401") && errorMsg != null && errorMsg.contains("未登录")) {
                                Intent intent = new Intent(DonationOnceActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(DonationOnceActivity.this, "获取数据失败");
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

            // Unlike the loaders, this method reports a token failure with a toast and closes the
            // dialog it opened.
            @Override
            public void onFailure(String error) {
                dialogDismiss();
                ToastUtils.showToast(DonationOnceActivity.this, "获取token失败");
            }
        });
    }

    /**
     * First half of submission: fetches a domain for the project's tenant, which submit sends as
     * returnUrl.
     */
    private void getReturnUrl() {
        if (!HttpUtil.isNetworkConnected(this)) { // 无网
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", DonationOnceActivity.this,
                        "https://api.charity.example/api/upms/charity/getCharityMPDomain");
                params.addHeader("X-token", token);
                // Reads mProjectBean, so submission depends on getDetail having succeeded.
                params.addQueryStringParameter("tenantId", mProjectBean.getTenantId());
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);

                        BaseResponse<String> baseResponse = BaseResponse.parse(result,
                                new TypeToken<BaseResponse<String>>() {
                                });
                        if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                            String data = baseResponse.getDataPoints();
                            if (!TextUtils.isEmpty(data)) {
                                // submit shows its own loading dialog before its request.
                                submit(data);
                            } else {
                                ToastUtils.showToast(DonationOnceActivity.this, baseResponse.getStatusMessage());
                            }
                        } else {
                            ToastUtils.showToast(DonationOnceActivity.this, baseResponse != null ? baseResponse.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String statusCode = httpEx.getErrorCode();
                            String errorMsg = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + statusCode + ", result: " + errorMsg);
                            if (statusCode.equals("401") && errorMsg != null && errorMsg.contains("未登录")) {
                                Intent intent = new Intent(DonationOnceActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(DonationOnceActivity.this, "获取数据失败");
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
            }
        });
    }

    /**
     * Opens payment with mode 1 and the order id. This screen stays open underneath until
     * onMessage closes it.
     */
    private void toSelectPayment(String result) {
        Intent intent = new Intent(context, PaymentSelectActivity.class);
        intent.putExtra("from", 1);
        intent.putExtra("orderId", result);
        startActivity(intent);
    }

    /**
     * 请求数据
     */
    private void getTitleList() {
        // Loads the user's invoice titles for the popup as a single page of up to 1000 entries; on
        // failure, the previous list stays.
        if (!HttpUtil.isNetworkConnected(this)) { // 无网
            noNetError();
            return;
        }

        // Paired with the dismiss calls in the callbacks, including onFailure, so the dialog
        // closes on every outcome of the token request.
        dialogShow();

        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", DonationOnceActivity.this,
                        "https://api.charity.example/api/trade/invoiceTitleConfig/front/getListByPage");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("pageNo", "1");
                params.addQueryStringParameter("pageSize", "1000");
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result ===>", params + result);

                        BaseResponse<PageResponse<InvoiceTitleBean>> baseResponse = BaseResponse.parse(result,
                                new TypeToken<BaseResponse<PageResponse<InvoiceTitleBean>>>() {
                                });
                        if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                            PageResponse<InvoiceTitleBean> pageResponse = baseResponse.getDataPoints();

                            if (pageResponse != null) {
                                List<InvoiceTitleBean> dataList = pageResponse.getList();

                                // A page without a list becomes an empty list, so this path never
                                // stores null in mTitleList.
                                if (dataList == null) {
                                    dataList = new ArrayList<>();
                                }

                                // Replaces the list rather than merging, so titles deleted on the
                                // server disappear from the next popup.
                                mTitleList = dataList;
                            }
                        } else {
                            ToastUtils.showToast(DonationOnceActivity.this, baseResponse != null ? baseResponse.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String statusCode = httpEx.getErrorCode();
                            String errorMsg = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + statusCode + ", result: " + errorMsg);
                            if (statusCode.equals("401") && errorMsg != null && errorMsg.contains("未登录")) {
                                Intent intent = new Intent(DonationOnceActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(DonationOnceActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        // 处理请求取消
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
            }
        });
    }

    /**
     * 打开弹窗
     */
    private void openSelectPop() {

        // Creates a new popup on each tap, seeded with the current mTitleList and the three
        // listeners below.
        popupWindow = new InvoiceTitlePop(DonationOnceActivity.this, cancellistener,
                sureOnClick,
                popListener,
                mTitleList);
        // 设置弹出窗体需要软键盘
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // 软键盘弹出时平移窗口
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Focusable, so the popup receives key input and can raise the soft keyboard.
        popupWindow.setFocusable(true);

        View parent = getWindow().getDecorView();

        // Anchored to the decor view at the bottom edge, with no offset.
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }


    /**
     * Closes the current popup without changing the selection.
     */
    View.OnClickListener cancellistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 取消
            popupWindow.dismiss();
        }
    };


    /**
     * Sends the user to add a new title with request code 1. When they return, onResume reloads
     * the title list.
     */
    View.OnClickListener sureOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 去添加新的发票抬头
            Intent intent = new Intent();
            intent.putExtra("from", 1);
            intent.setClass(DonationOnceActivity.this, AddEditInvoiceTitleActivity.class);
            enterActivity(intent, 1);
            popupWindow.dismiss();
        }
    };

    /**
     * Copies the picked title into selectedTitleBean and updates the invoice views. The bean is
     * edited in place, and all four fields replace the earlier values.
     */
    InvoiceTitlePop.PopListener popListener = new InvoiceTitlePop.PopListener() {
        @Override
        public void onDataPass(String title, String dutyNumber, int titleType, String email) {
            if (invoice_title_et != null && title != null) {
                invoice_title_et.setText(title);
            }

            // A null duty number marks a title without one, so the tax row is hidden and cleared.
            if (invoice_number_tv != null && dutyNumber != null) {
                invoice_number_rl.setVisibility(View.VISIBLE);
                invoice_number_tv.setText(dutyNumber);
            } else {
                invoice_number_rl.setVisibility(View.GONE);
                invoice_number_tv.setText("");
            }

            // The title is stored even when null, although the label above is then left unchanged.
            selectedTitleBean.setTitle(title);
            selectedTitleBean.setTitleType(titleType);
            selectedTitleBean.setEmail(email);
            selectedTitleBean.setDutyNumber(dutyNumber);
            popupWindow.dismiss();
        }
    };

    /**
     * 请求发票配置信息
     */
    private void getInvoiceConfig() {

        // Decides whether invoicing is offered; isAbleEinvoice and isDonationAuto must both be
        // true. It queries by the manage org id, like the donation check, while submit sends
        // getTenantId.
        if (!HttpUtil.isNetworkConnected(this)) { // 无网
            noNetError();
            return;
        }

        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", DonationOnceActivity.this,
                        "https://api.charity.example/api/trade/invoinceConfig/gyb/front/jet/getByLogin");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("tenantId", mProjectBean.getManageOrgid());
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);
                        BaseResponse<InvoiceConfigBean> baseResponse = BaseResponse.parse(result,
                                new TypeToken<BaseResponse<InvoiceConfigBean>>() {
                                });
                        if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                            invoiceConfigBean = baseResponse.getDataPoints();
                            // When invoicing is on, the title starts as the current name, as a
                            // personal title. Later name edits keep it in sync through the
                            // watcher, because isInvoice is now true.
                            if (invoiceConfigBean.isAbleEinvoice() && invoiceConfigBean.isDonationAuto()) {
                                invoice_ly.setVisibility(View.VISIBLE);
                                isInvoice = true;
                                selectedTitleBean.setTitle(name_et.getText().toString());
                                selectedTitleBean.setTitleType(0);
                                invoice_number_rl.setVisibility(View.GONE);
                                invoice_title_et.setText(selectedTitleBean.getTitle());
                            } else {
                                // Only the section and the flag change here; the bean is blanked
                                // on the next name edit.
                                invoice_ly.setVisibility(View.GONE);
                                isInvoice = false;
                            }

                        } else {
                            ToastUtils.showToast(DonationOnceActivity.this, baseResponse != null ? baseResponse.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String statusCode = httpEx.getErrorCode();
                            String errorMsg = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + statusCode + ", result: " + errorMsg);
                            if (statusCode.equals("401") && errorMsg != null && errorMsg.contains("未登录")) {
                                Intent intent = new Intent(DonationOnceActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast("获取数据失败");
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        // 处理请求取消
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
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        EventBus.getDefault().unregister(this); // 注销 EventBus
    }


    /**
     * Runs on the main thread. Only the exact string "payed_finish" closes the screen, and all
     * other strings are ignored.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onMessage(String msg) {
        if (msg.equals("payed_finish")) {
            finish();
        }
    }
}
