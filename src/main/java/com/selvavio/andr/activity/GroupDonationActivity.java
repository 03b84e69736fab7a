/*
 * Shows one group-donation type, and lets the user start a new team or, when opened with from = 1,
 * join an existing team by paying into it. getDetailData runs first. Its result supplies
 * mProjectId and mDetailBean, and only then do the project, eligibility, return-URL and
 * rule-config requests start, so most fields fill in out of order through asynchronous callbacks.
 * The donate button opens GroupCreateOrderPop, whose callback checks the amount and invoice
 * fields. It then runs getUserInfo, then createGroupTeam (starters only), then submit, and finally
 * opens payment selection with the order id that submit returns.
 */
package com.selvavio.andr.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.GroupConfigBean;
import com.selvavio.andr.bean.IfDonationBean;
import com.selvavio.andr.bean.InvoiceTitleBean;
import com.selvavio.andr.bean.LoveBroadcastBean;
import com.selvavio.andr.bean.PageResponse;
import com.selvavio.andr.bean.ProjectBean;
import com.selvavio.andr.bean.UserBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.SpUtils;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.GroupCreateOrderPop;
import com.selvavio.andr.views.GroupHelpfulPop;
import com.selvavio.andr.views.MyListView;
import com.selvavio.andr.views.RuleDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * xUtils sets this layout, and fills every ViewInject field below, when onCreate calls
 * x.view().inject(this). Until then those view fields are null, so nothing that touches a view may
 * run earlier.
 */
@ContentView(R.layout.activity_group_donation)
public class GroupDonationActivity extends BaseActivity {
    /**
     * Tag for the error logs in the request callbacks; it is the fully qualified class name, not
     * the simple name.
     */
    private final static String TAG = GroupDonationActivity.class.getName();

    @ViewInject(R.id.name_tv)
    private TextView name_tv;
    @ViewInject(R.id.project_iv)
    private ImageView project_iv;
    @ViewInject(R.id.project_name_tv)
    private TextView project_name_tv;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.sum_amount_tv)
    private TextView sum_amount_tv;
    @ViewInject(R.id.donation_love_ly)
    private LinearLayout donation_love_ly;
    @ViewInject(R.id.love_listView)
    private MyListView love_listView;
    @ViewInject(R.id.love_msg_more_tv)
    private TextView love_msg_more_tv;
    @ViewInject(R.id.love_size_tv)
    private TextView love_size_tv;
    /**
     * Built in initLoveBroadcastUi rather than injected. It is a raw type, so the generic
     * LoveBroadcastBean binding exists only in the anonymous subclass created there.
     */
    private AAComAdapter mLoveBroadcastAdapter;
    @ViewInject(R.id.stastic_ly1)
    private LinearLayout stastic_ly1;
    @ViewInject(R.id.stastic_ly2)
    private LinearLayout stastic_ly2;
    @ViewInject(R.id.stastic_ly3)
    private LinearLayout stastic_ly3;
    @ViewInject(R.id.stastic_tv2)
    private TextView stastic_tv2;
    @ViewInject(R.id.stastic_tv3)
    private TextView stastic_tv3;
    @ViewInject(R.id.already_count)
    private TextView already_count;
    @ViewInject(R.id.remain_count)
    private TextView remain_count;
    @ViewInject(R.id.group_stake_container)
    private LinearLayout group_stake_container;
    @ViewInject(R.id.btn_donation)
    private Button btn_donation;
    @ViewInject(R.id.rule_name_tv)
    private TextView rule_name_tv;
    @ViewInject(R.id.rule_tv)
    private TextView rule_tv;
    @ViewInject(R.id.rule_tv1)
    private TextView rule_tv1;
    @ViewInject(R.id.rule_tv2)
    private TextView rule_tv2;
    @ViewInject(R.id.more_rule_tv)
    private TextView more_rule_tv;
    @ViewInject(R.id.share_iv)
    private ImageView share_iv;

    /**
     * Filled only when getReturnUrl succeeds with a non-empty value, and sent as returnUrl by
     * submit. If submit runs before that request finishes, the field is still null at that point.
     */
    private String mReturnUrl;
    /**
     * Taken from the getDetailData response. getProjectDetail, getIfDonation, createGroupTeam and
     * the project_rl click all depend on it, so none of them may run before that response arrives.
     */
    private String mProjectId;
    /**
     * Id of the donation type, read from the "Id" extra in initView. It is the only input
     * getDetailData sends.
     */
    private String mId;
    /**
     * Set in onCreate from the "teamid" extra, and only on the join path (mFrom == 1). It drives
     * the team totals and the donor list, and it is submit's fallback paymentMethodKey when no new
     * team id is passed.
     */
    private String mTeamId;
    /**
     * Null until getDetailData succeeds, which is why the project and tip clicks check it first.
     */
    private ProjectBean mDetailBean; // 组团捐详情
    /**
     * Null until getProjectDetail succeeds. Its tenant id feeds the order pop, the auto-invoice
     * check and the follow-up requests.
     */
    private ProjectBean projectBean; // 项目详情
    /**
     * Holds the donor rows shown by the adapter. Page 1 replaces it with the response list object
     * itself, and later pages append into that same object.
     */
    private List<LoveBroadcastBean> mLoveBroadcastList = new ArrayList<>();
    /**
     * Sent to submit as the string "false" unless the order pop passes a different value through
     * onDataPass.
     */
    private String misAnonymous = "false"; //是否匿名
    /**
     * One-based page of the donor list. The "more" click raises it before the request, and each
     * failure path of getLoveBroadcastList lowers it again, but never below 1.
     */
    private int loveMsgPage = 1;
    /**
     * Stays 0 until the first donor-list response, so the "more" click cannot fetch a page before
     * then because loveMsgPage < 0 is false.
     */
    private int totalLoveMsgPage;
    /**
     * Loaded only on the join path. When starting a team it stays null and is passed to
     * GroupCreateOrderPop as null.
     */
    private ProjectBean teamDonationInfo;
    /**
     * Latest agreement config. The donate and rule clicks, the rule texts and the minimum-amount
     * check all need it, so the donate click waits for it.
     */
    private GroupConfigBean groupConfigBean;
    /**
     * The value 1 selects the join path. Any other value, including the default 0 when the extra
     * is absent, selects the start path with its minimum first-donation check and the
     * createGroupTeam call.
     */
    private int mFrom;
    private GroupHelpfulPop popupWindow;
    private GroupCreateOrderPop popupWindow1;
    /**
     * Filled by getUserInfo just before createGroupTeam, which reads its mobile phone for the new
     * team.
     */
    private UserBean userBean;
    /**
     * Raw amount string from the order pop; it is parsed only for validation and sent unchanged as
     * the amount parameter in submit.
     */
    private String mAmount;
    private InvoiceTitleBean mInvoiceTitleBean;
    private String mDdonationUser;
    private String mDonationPhone;

    /**
     * Order matters here. Injection must come before initView because initView writes to injected
     * views and reads mFrom. The branch below depends on mFrom having been read in initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
        // Only getUserInfo and submit show this dialog, but each request's onFinished dismisses
        // it, so it must exist before any request starts.
        loadingDialog = createLoadingDialog(context, null);
        // Starts the detail chain first; its callback is asynchronous, so the join-path requests
        // below run alongside it rather than after it.
        getDetailData();
        if (mFrom == 1) {
            // mTeamId is read only on the join path, so it stays null for starters until
            // createGroupTeam produces a team id, which is passed directly to submit.
            mTeamId = getIntent().getStringExtra("teamid");
            getLoveBroadcastList();
            getTeamDonationInfo();
            btn_donation.setText("我也捐一笔");
        } else {
            // Starters see no donor list; getLoveBroadcastList is the only code that makes this
            // section visible again, and it is not called on this path.
            donation_love_ly.setVisibility(View.GONE);
            btn_donation.setText("带头捐一笔");
        }
    }

    @Override
    protected void initView() {
        super.initView();
        mId = getIntent().getStringExtra("Id");
        mFrom = getIntent().getIntExtra("from", 0);
        title.setText("组团捐详情");
        // Html.fromHtml turns the u tag into an underline span, so the label looks like a link
        // without a custom drawable.
        String head2 = "<u>更多组队规则</u>";
        more_rule_tv.setText(Html.fromHtml(head2));
        initLoveBroadcastUi();
    }

    /**
     * Binds the adapter to mLoveBroadcastList once. Later page loads hand the list to it again
     * through resetData, because page 1 swaps in a different list object.
     */
    public void initLoveBroadcastUi() {
        int layoutId = R.layout.item_broadcast2;
        mLoveBroadcastAdapter = new AAComAdapter<LoveBroadcastBean>(this, layoutId, mLoveBroadcastList) {
            @Override
            public void convert(AAViewHolder holder, LoveBroadcastBean loveBroadcastBean) {
                LinearLayout love_item_lys = holder.getLine(R.id.love_item_lys);
                ImageView love_broadcast_avatar = holder.getImage(R.id.love_broadcast_avatar);
                TextView love_broadcast_username_tv = holder.getTextView(R.id.love_broadcast_username_tv);
                TextView love_broadcast_time_tv = holder.getTextView(R.id.love_broadcast_time_tv);
                TextView love_broadcast_amount_tv = holder.getTextView(R.id.love_broadcast_amount_tv);

                // Anonymous donors get a fixed label in place of their name; a name is shown only
                // when isAnonymous is false.
                if (loveBroadcastBean.isAnonymous()) {
                    love_broadcast_username_tv.setText("爱心人士");
                } else {
                    love_broadcast_username_tv.setText(loveBroadcastBean.getDonationNameExt());
                }
                love_broadcast_time_tv.setText(loveBroadcastBean.getPayTime());
                love_broadcast_amount_tv.setText("捐赠" + loveBroadcastBean.getAmount() + "元");
                // The avatar is loaded only for a non-empty photo URL; with an empty or null URL
                // this method leaves the image view untouched.
                if (!TextUtils.isEmpty(loveBroadcastBean.getUserPhoto())) {
                    Tool.getImage(GroupDonationActivity.this, loveBroadcastBean.getUserPhoto(), R.mipmap.default_head, love_broadcast_avatar, true);
                }
            }
        };
        love_listView.setAdapter(mLoveBroadcastAdapter);
    }

    /**
     * xUtils routes clicks on these six view ids to onBtnClick. A new clickable id must be added
     * both to this list and to the switch.
     */
    @Event(value = {
            R.id.back, R.id.love_msg_more_tv, R.id.project_rl,
            R.id.btn_donation, R.id.more_rule_tv, R.id.tip_tv
    }, type = View.OnClickListener.class)
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.love_msg_more_tv:
                // A page is requested only while more remain. For example, with 3 total pages and
                // page 2 loaded, a click raises the page to 3 and fetches it; a click on page 3
                // does nothing.
                if (loveMsgPage < totalLoveMsgPage) {
                    loveMsgPage++;
                    getLoveBroadcastList();
                }
                break;
            case R.id.project_rl:
                // Guarding on mDetailBean ensures mProjectId has been set from the same response
                // before it is passed on.
                if(mDetailBean != null) {
                    Intent intent = new Intent();
                    intent.putExtra("projectId", mProjectId);
                    intent.putExtra("from", 21);
                    intent.setClass(this, ProjectDetailActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.btn_donation:
                // The order pop needs projectBean's tenant id and the group config's ratio, so
                // donating is blocked until both have loaded.
                if(projectBean != null && groupConfigBean != null) {
                    openCreateOrderPop();
                }
                break;
            case R.id.more_rule_tv:
                // Shows the agreement text from the config in a dialog; a click before the config
                // loads is ignored.
                if (groupConfigBean != null) {
                    RuleDialog.newInstance(groupConfigBean.getAgreementContent()).show(getSupportFragmentManager(), "RuleDialog");
                }
                break;
            case R.id.tip_tv:
                // The helpful pop is built from mDetailBean, so it opens only once the detail has
                // loaded.
                if(mDetailBean != null) {
                    openHelpfulPop();
                }
                break;
        }
    }

    /**
     * A new GroupHelpfulPop is created on each open and stored in popupWindow, so cancellistener
     * always dismisses the most recently opened one.
     */
    private void openHelpfulPop() {
        popupWindow = new GroupHelpfulPop(GroupDonationActivity.this, cancellistener, createOrderPopListener, mDetailBean);
        // Lets the pop take keyboard input and pans the window rather than resizing it when the
        // keyboard shows; focusable is needed for its fields to get focus.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        popupWindow.setFocusable(true);
        View rootview = getWindow().getDecorView();
        popupWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Loads the team's raised and target amounts by mTeamId. It shows one of three panels: in
     * progress, fully raised, or expired short of target. Only the join path calls it.
     */
    private void getTeamDonationInfo() {
        // 网络请求时判断网络是否连接
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }

        // 获取Token并通过回调处理
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                // 使用新的token进行网络请求
                String url = "https://app.donate.example/api/donatemethod/donatetogether/gyb/get";
                final RequestParams params = Tool.getParams("", GroupDonationActivity.this, url);
                params.addHeader("X-token", token);
                params.addQueryStringParameter("id", mTeamId);

                // 发送GET请求
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);

                        // A status code of 1 marks success; any other code, or an unparseable
                        // body, shows the server message or a generic failure toast.
                        BaseResponse<ProjectBean> baseResponse = BaseResponse.parse(result, new TypeToken<BaseResponse<ProjectBean>>() {
                        });
                        if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                            teamDonationInfo = baseResponse.getDataPoints();

                            // The mask drops the alpha byte so the colour fits a six-digit HTML
                            // colour. For example, 0xFFE64A19 masks to 0xE64A19 and formats as
                            // "#E64A19".
                            int colorInt = getResources().getColor(R.color.main_tab_select) & 0xffffff;
                            String fontColor = String.format("#%06X", colorInt);
                            // 按数值比较已筹金额与目标金额
                            String currentAmount = teamDonationInfo.getCurrentAmount();
                            String targetAmount = teamDonationInfo.getTargetAmount();
                            // The amounts are compared as numbers, falling back to string order if
                            // either fails to parse. Numeric order differs from string order: "99"
                            // against "100" gives -1 numerically, but would give a positive result
                            // as strings.
                            int compare;
                            try {
                                compare = Double.compare(Double.parseDouble(currentAmount), Double.parseDouble(targetAmount));
                            } catch (NumberFormatException e) {
                                compare = currentAmount.compareTo(targetAmount);
                            }
                            //已筹满
                            if (compare > 0) {
                                stastic_ly2.setVisibility(View.VISIBLE);
                                String tips = "已筹满<font color=\"" + fontColor + "\">" + teamDonationInfo.getCurrentAmount() + "</font>元，组织方将会联系发起方领取专属服务。";
                                stastic_tv2.setText(Html.fromHtml(tips));
                                stastic_ly1.setVisibility(View.GONE);
                                stastic_ly3.setVisibility(View.GONE);
                            } else if (compare == 0) {
                                stastic_ly2.setVisibility(View.VISIBLE);
                                String tips = "已筹满<font color=\"" + fontColor + "\">" + teamDonationInfo.getCurrentAmount() + "</font>元，组织方将会联系发起方领取专属服务。";
                                stastic_tv2.setText(Html.fromHtml(tips));
                                stastic_ly1.setVisibility(View.GONE);
                                stastic_ly3.setVisibility(View.GONE);
                                //未筹满
                            } else if (compare < 0) {
                                //获取当前时间并判断是否过期
                                @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                long currentTimeMillis = System.currentTimeMillis();
                                try {
                                    Date parsedDate = dateFormat.parse(teamDonationInfo.getExpirationDate());
                                    // Remaining = target - current, computed exactly with BigDecimal. For
                                    // example 1000 - 350.5 gives "649.5". String.valueOf prints the
                                    // double as it is, with no rounding to two decimals.
                                    double ratio = new java.math.BigDecimal(teamDonationInfo.getTargetAmount()).subtract(new java.math.BigDecimal(teamDonationInfo.getCurrentAmount())).doubleValue();  //剩余未筹满
                                    String surplus = String.valueOf(ratio);
                                    // The comparison is inclusive, so a team whose expiry equals
                                    // the current millisecond still counts as running.
                                    if (currentTimeMillis <= parsedDate.getTime()) {
                                        stastic_ly1.setVisibility(View.VISIBLE);
                                        already_count.setText(teamDonationInfo.getCurrentAmount());
                                        remain_count.setText(surplus);
                                        stastic_ly2.setVisibility(View.GONE);
                                        stastic_ly3.setVisibility(View.GONE);
                                    } else {
                                        //已过期 未筹满
                                        stastic_ly3.setVisibility(View.VISIBLE);
                                        // The expired panel shows the raised amount and the
                                        // shortfall, both coloured with fontColor.
                                        String tips = "已筹<font color=\"" + fontColor + "\">" + teamDonationInfo.getCurrentAmount() + "</font>元，还剩<font color=\"" + fontColor + "\">" + surplus + "</font>元未筹满";
                                        stastic_tv3.setText(Html.fromHtml(tips));
                                        stastic_ly1.setVisibility(View.GONE);
                                        stastic_ly2.setVisibility(View.GONE);
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // 请求失败
                            ToastUtils.showToast(GroupDonationActivity.this, baseResponse != null ? baseResponse.getStatusMessage() : "获取数据失败");
                        }
                        // onFinished also dismisses the dialog after this, so the dialog closes on
                        // both success and failure.
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        // A 401 whose body contains the not-logged-in marker opens LoginActivity
                        // and returns without the failure toast; every other error falls through
                        // to the toast. The other requests here handle errors the same way.
                        if (ex instanceof HttpException) {
                            // 网络请求异常的具体处理
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String responseBody = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + responseBody);
                            if (errorCode.equals("401") && responseBody != null && responseBody.contains("未登录")) {
                                Intent intent = new Intent(GroupDonationActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(GroupDonationActivity.this, "获取数据失败");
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

            // A token failure is only logged here; the user sees no toast and the panels stay
            // hidden.
            @Override
            public void onFailure(String error) {
                Log.e(TAG, "mFailure:" + error);
            }
        });
    }

    /**
     * Loads the project by mProjectId. On success it stores projectBean and starts the two
     * requests that need its tenant id.
     */
    private void getProjectDetail() {
        // 网络请求时判断网络是否连接
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }

        // 获取Token并通过回调处理
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                // 使用新的token进行网络请求
                String url = "https://app.donate.example/api/project/project/gyb/front/jet/get";
                final RequestParams params = Tool.getParams("", GroupDonationActivity.this, url);
                params.addHeader("X-token", token);
                params.addQueryStringParameter("id", mProjectId);

                // 发送GET请求
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);

                        BaseResponse<ProjectBean> baseResponse = BaseResponse.parse(result, new TypeToken<BaseResponse<ProjectBean>>() {
                        });
                        if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                            // projectBean must be assigned before getIfDonation starts, because
                            // that request's callback reads projectBean's expiration date.
                            projectBean = baseResponse.getDataPoints();
                            String tenantId = projectBean.getTenantId();
                            getIfDonation(tenantId);
                            getReturnUrl(tenantId);
                        } else {
                            // 请求失败
                            ToastUtils.showToast(GroupDonationActivity.this, baseResponse != null ? baseResponse.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            // 网络请求异常的具体处理
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String responseBody = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + responseBody);
                            if (errorCode.equals("401") && responseBody != null && responseBody.contains("未登录")) {
                                Intent intent = new Intent(GroupDonationActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(GroupDonationActivity.this, "获取数据失败");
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
                Log.e(TAG, "mFailure:" + error);
            }
        });
    }

    /**
     * Asks whether the project is still taking donations and shows or hides the donate button from
     * that flag and the project's expiry.
     */
    private void getIfDonation(String tenantId) {
        // 网络请求时判断网络是否连接
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }

        // 获取Token并通过回调处理
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                // 使用新的token进行网络请求
                String url = "https://app.donate.example/api/project/project/gyb/front/jet/isReceiveDonate";
                final RequestParams params = Tool.getParams("", GroupDonationActivity.this, url);
                params.addHeader("X-token", token);
                params.addQueryStringParameter("id", mProjectId);
                // The eligibility check is scoped by both project id and tenant id.
                params.addQueryStringParameter("tenantId", tenantId);

                // 发送GET请求
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);

                        BaseResponse<IfDonationBean> baseResponse = BaseResponse.parse(result, new TypeToken<BaseResponse<IfDonationBean>>() {
                        });
                        if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                            IfDonationBean ifDonationBean = baseResponse.getDataPoints();

                            // The expiry comes from the project, not the team, and the project
                            // must already be loaded by getProjectDetail.
                            String time = projectBean.getExpirationDate();
                            if (time != null && !time.isEmpty()) {
                                @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                try {
                                    Date endTime = dateFormat.parse(time);
                                    Date currentTime = new Date();
                                    // The button shows only when an expiry exists, now is strictly
                                    // before it, and the server flag is true. For example, an
                                    // expiry of one minute from now with a true flag shows the
                                    // button; a past expiry hides it whatever the flag says.
                                    if (endTime != null && currentTime.before(endTime) && ifDonationBean.isReceiveDonate()) {
                                        btn_donation.setVisibility(View.VISIBLE);
                                    } else {
                                        btn_donation.setVisibility(View.GONE);
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            } else if (ifDonationBean.isReceiveDonate()) {
                                btn_donation.setVisibility(View.VISIBLE);
                            } else {
                                btn_donation.setVisibility(View.GONE);
                            }
                        } else {
                            // 请求失败
                            ToastUtils.showToast(GroupDonationActivity.this, baseResponse != null ? baseResponse.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            // 网络请求异常的具体处理
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String responseBody = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + responseBody);
                            if (errorCode.equals("401") && responseBody != null && responseBody.contains("未登录")) {
                                Intent intent = new Intent(GroupDonationActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(GroupDonationActivity.this, "获取数据失败");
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
                Log.e(TAG, "mFailure:" + error);
            }
        });
    }

    /**
     * Entry point of the load chain. It fetches the donation type by mId, and its success path
     * starts every later request except the join-path ones that onCreate starts.
     */
    private void getDetailData() {
        // 网络请求时判断网络是否连接
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }

        // 获取Token并通过回调处理
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                // 使用新的token进行网络请求
                String url = "https://app.donate.example/api/donatemethod/type/front/getById";
                final RequestParams params = Tool.getParams("", GroupDonationActivity.this, url);
                params.addHeader("X-token", token);
                params.addQueryStringParameter("id", mId);

                // 发送GET请求
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);

                        BaseResponse<ProjectBean> baseResponse = BaseResponse.parse(result, new TypeToken<BaseResponse<ProjectBean>>() {
                        });
                        if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                            // mProjectId must be set before getProjectDetail runs. setDetailData
                            // runs synchronously in between, and getGroupConfig's callback later
                            // reads mDetailBean's amount, so mDetailBean must be assigned first.
                            mDetailBean = baseResponse.getDataPoints();
                            mProjectId = mDetailBean.getProjectId();
                            getProjectDetail();
                            setDetailData();
                            getGroupConfig();
                        } else {
                            // 请求失败
                            ToastUtils.showToast(GroupDonationActivity.this, baseResponse != null ? baseResponse.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            // 网络请求异常的具体处理
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String responseBody = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + responseBody);
                            if (errorCode.equals("401") && responseBody != null && responseBody.contains("未登录")) {
                                Intent intent = new Intent(GroupDonationActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(GroupDonationActivity.this, "获取数据失败");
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
                Log.e(TAG, "mFailure:" + error);
            }
        });
    }

    /**
     * Fills the header from mDetailBean, then builds one row per service entry from its
     * togetherServ JSON.
     */
    private void setDetailData() {
        // Logo is drawn with 8-pixel rounded corners, falling back to the default icon resource.
        Tool.getImageByCorners(this, mDetailBean.getProjectLogo(), R.mipmap.default_ic, project_iv, 8.0F);
        project_name_tv.setText(mDetailBean.getProjectName());
        name_tv.setText(mDetailBean.getDonateName());
        sum_amount_tv.setText(mDetailBean.getAmount() + "元");
        // The statistics panels start hidden (layout); only the team totals, which may come before
        // or after this answer, make one of them visible.
        if (!TextUtils.isEmpty(mDetailBean.getTogetherServ())) {
            try {
                Gson gson = new Gson();
                List<Map<String, String>> jsonArray = gson.fromJson(mDetailBean.getTogetherServ(), new TypeToken<List<Map<String, String>>>() {
                }.getType());
                for (int i = 0; i < jsonArray.size(); i++) {
                    // Inflating with a null parent means the row's root layout params are not
                    // applied before addView attaches it.
                    LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_group_stake, null);
                    ImageView img = layout.findViewById(R.id.img);
                    TextView title_tv = layout.findViewById(R.id.title_tv);
                    TextView des_tv = layout.findViewById(R.id.des_tv);
                    TextView count_tv = layout.findViewById(R.id.count_tv);
                    // 0 is passed as the placeholder resource for the service icon.
                    Tool.getImage(this, jsonArray.get(i).get("pic"), 0, img, true);
                    title_tv.setText(jsonArray.get(i).get("name"));
                    // Count text is num followed directly by unit, for example "3" and "份" give
                    // "3份". A missing key becomes the text "null" through string concatenation.
                    String count = jsonArray.get(i).get("num") + jsonArray.get(i).get("unit");
                    count_tv.setText(count);
                    des_tv.setText(jsonArray.get(i).get("desc"));
                    group_stake_container.addView(layout);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Fetches the latest agreement config. It fills the four rule lines from the day limit and the
     * first-donation ratio, and stores the config for the rule dialog and order validation.
     */
    private void getGroupConfig() {
        // 网络请求时判断网络是否连接
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }

        // 获取Token并通过回调处理
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                // 使用新的token进行网络请求
                String url = "https://app.donate.example/api/donatemethod/agreement/front/selectLatestOne";
                final RequestParams params = Tool.getParams("", GroupDonationActivity.this, url);
                params.addHeader("X-token", token);

                // 发送GET请求
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);

                        BaseResponse<GroupConfigBean> baseResponse = BaseResponse.parse(result, new TypeToken<BaseResponse<GroupConfigBean>>() {
                        });
                        if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                            groupConfigBean = baseResponse.getDataPoints();
                            // Reads mDetailBean's amount, which is safe only because getDetailData
                            // assigns mDetailBean before starting this request.
                            rule_name_tv.setText("邀请朋友组团，" + groupConfigBean.getDayLimit() + "天内筹满" + mDetailBean.getAmount() + "元");
                            // The ratio is shown as a whole percent: 0.3 × 100.0 = 30.0, formatted
                            // with %.0f as "30%".
                            rule_tv.setText("· 发起者捐出第一笔，金额需≥筹款目标" + String.format("%.0f%%", groupConfigBean.getFirstDonateRatio() * 100.0));
                            rule_tv1.setText("· 需要在" + groupConfigBean.getDayLimit() + "天内筹满，才能获得小队专属服务");
                            rule_tv2.setText("· 发起后" + groupConfigBean.getDayLimit() + "天内未筹满，善款将和项目其他筹款合并执行");
                        } else {
                            // 请求失败
                            ToastUtils.showToast(GroupDonationActivity.this, baseResponse != null ? baseResponse.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            // 网络请求异常的具体处理
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String responseBody = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + responseBody);
                            if (errorCode.equals("401") && responseBody != null && responseBody.contains("未登录")) {
                                Intent intent = new Intent(GroupDonationActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(GroupDonationActivity.this, "获取数据失败");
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
                Log.e(TAG, "mFailure:" + error);
            }
        });
    }

    /**
     * Fetches one page of ten paid donations for this team and either replaces or extends the
     * donor list, depending on loveMsgPage.
     */
    private void getLoveBroadcastList() {
        // 网络请求时判断网络是否连接
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }

        // 获取Token并通过回调处理
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                // 使用新的token进行网络请求
                String url = "https://app.donate.example/api/trade/trade/es/gyb/front/listByGyb";
                final RequestParams params = Tool.getParams("", GroupDonationActivity.this, url);
                params.addHeader("X-token", token);
                // These filters are fixed: the team id as payment key, paymentMethod "21" (the
                // same value submit sends), payState "1" and minBalance "0".
                params.addQueryStringParameter("paymentMethodKey", mTeamId);
                params.addQueryStringParameter("pageNo", String.valueOf(loveMsgPage));
                params.addQueryStringParameter("pageSize", "10");
                params.addQueryStringParameter("paymentMethod", "21");
                params.addQueryStringParameter("payState", "1");
                params.addQueryStringParameter("minBalance", "0");

                // 发送GET请求
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);

                        BaseResponse<PageResponse<LoveBroadcastBean>> baseResponse = BaseResponse.parse(result, new TypeToken<BaseResponse<PageResponse<LoveBroadcastBean>>>() {
                        });
                        if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                            // The section becomes visible on any successful response, even one
                            // with no rows.
                            donation_love_ly.setVisibility(View.VISIBLE);
                            PageResponse<LoveBroadcastBean> pageResponse = baseResponse.getDataPoints();
                            totalLoveMsgPage = pageResponse.getPages();

                            // With 0 pages the "more" label is hidden. On the last page its text
                            // changes to say there is no more, but it stays clickable; the click
                            // guard then stops further requests.
                            if (totalLoveMsgPage == 0) {
                                //隐藏“更多”
                                love_msg_more_tv.setVisibility(View.GONE);
                            } else if (loveMsgPage == totalLoveMsgPage) {
                                //改为没有更多
                                love_msg_more_tv.setText("没有更多数据了");
                            }
                            love_size_tv.setText(pageResponse.getTotal() + "位爱心伙伴参与捐赠");

                            List<LoveBroadcastBean> rows = pageResponse.getList();
                            if (rows != null && !rows.isEmpty()) {
                                // Page 1 takes the response list object as its own, dropping
                                // earlier rows. Later pages append, so a repeated page 1 request
                                // refreshes rather than duplicates.
                                if (loveMsgPage == 1) {
                                    mLoveBroadcastList = rows;
                                } else {
                                    mLoveBroadcastList.addAll(rows);
                                }
                                mLoveBroadcastAdapter.resetData(mLoveBroadcastList);
                                mLoveBroadcastAdapter.notifyDataSetChanged();
                                // The list height is recomputed from its children after the data
                                // changes, and again after the if, so it also runs when a page
                                // brings no rows.
                                Tool.setListViewHeightBasedOnChildren(love_listView);
                            }
                            Tool.setListViewHeightBasedOnChildren(love_listView);
                        } else {
                            // 请求失败
                            if (loveMsgPage > 1) {
                                loveMsgPage--;
                            }
                            ToastUtils.showToast(GroupDonationActivity.this, baseResponse != null ? baseResponse.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        // The same rollback on a transport error keeps loveMsgPage on the last
                        // page actually shown.
                        if (loveMsgPage > 1) {
                            loveMsgPage--;
                        }
                        if (ex instanceof HttpException) {
                            // 网络请求异常的具体处理
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String responseBody = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + responseBody);
                            if (errorCode.equals("401") && responseBody != null && responseBody.contains("未登录")) {
                                Intent intent = new Intent(GroupDonationActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(GroupDonationActivity.this, "筛选失败，请重试");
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
                Log.e(TAG, "mFailure:" + error);
                // The rollback is needed here too, because the click raised the page before any
                // token was obtained.
                if (loveMsgPage > 1) {
                    loveMsgPage--;
                }
            }
        });
    }

    /**
     * Shows the loading dialog and fetches the current user. On success the join path goes to
     * submit("") and the start path goes to createGroupTeam.
     */
    private void getUserInfo() {
        // 网络请求时判断网络是否连接
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();

        // 获取Token并通过回调处理
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                // 使用新的token进行网络请求
                JSONObject jo = new JSONObject();
                String url = "https://app.donate.example/api/user/user/getUserInfoByUserCenter";
                final RequestParams params = Tool.getParams("", GroupDonationActivity.this, url);
                params.addHeader("X-token", token);

                // 发送GET请求
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);

                        // This endpoint uses the BaseBean envelope, where success is ret 1 and
                        // data is a JSON string parsed into UserBean, unlike the BaseResponse used
                        // elsewhere.
                        BaseBean bean = BaseBean.praseJSONObject(result);
                        if (bean != null) {
                            if (bean.getRet() == 1) {
                                Gson gson = new Gson();
                                userBean = gson.fromJson(bean.getData(), UserBean.class);
                                // The empty team id makes submit fall back to mTeamId, the team
                                // being joined.
                                if (mFrom == 1) {
                                    submit("");
                                } else {
                                    createGroupTeam();
                                }
                            } else if (bean.getMsg().equals("发生异常,用户未登录")) {
                                Intent intent = new Intent(context, LoginActivity.class);
                                enterActivity(intent);
                            } else {
                                // 请求失败
                                ToastUtils.showToast(GroupDonationActivity.this, bean.getMsg());
                            }
                        } else {
                            httpDataError();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            // 网络请求异常的具体处理
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String responseBody = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + responseBody);
                            if (errorCode.equals("401") && responseBody != null && responseBody.contains("未登录")) {
                                Intent intent = new Intent(GroupDonationActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(GroupDonationActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }
                });
            }

            // A token failure closes the dialog that was shown above and tells the user.
            @Override
            public void onFailure(String error) {
                Log.e(TAG, "mFailure:" + error);
                dialogDismiss();
                ToastUtils.showToast(GroupDonationActivity.this, "获取token失败");
            }
        });
    }

    /**
     * Creates the team on the server from the project id, the user's phone, the type id, the
     * agreement id and the donate name. The returned team id goes straight to submit as the
     * payment key.
     */
    private void createGroupTeam() {
        // 网络请求时判断网络是否连接
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        // The body is built before the token is requested and captured by the callback. A failing
        // put leaves out that key and any later keys, but the request is still sent.
        JSONObject ob = new JSONObject();
        try {
            ob.put("projectId", mProjectId);
            ob.put("phone", userBean.getMobilePhone());
            ob.put("donateTogetherTypeId", mDetailBean.getId());
            ob.put("donateTogetherAgreementId", groupConfigBean.getId());
            ob.put("companyName", mDetailBean.getDonateName());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 获取Token并通过回调处理
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                // 使用新的token进行网络请求
                String url = "https://app.donate.example/api/donatemethod/donatetogether/insert_team";
                // Unlike the GET requests here, the JSON body is passed to Tool.getParams for this
                // POST.
                final RequestParams params = Tool.getParams(ob.toString(), GroupDonationActivity.this, url);
                params.addHeader("X-token", token);

                // 发送POST请求
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);

                        BaseResponse<String> baseResponse = BaseResponse.parse(result, new TypeToken<BaseResponse<String>>() {
                        });
                        if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                            // The new team's id is passed only to submit; it is not stored in
                            // mTeamId.
                            String teamid = baseResponse.getDataPoints();
                            submit(teamid);
                        } else {
                            // 请求失败
                            ToastUtils.showToast(GroupDonationActivity.this, baseResponse != null ? baseResponse.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            // 网络请求异常的具体处理
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String responseBody = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + responseBody);
                            if (errorCode.equals("401") && responseBody != null && responseBody.contains("未登录")) {
                                Intent intent = new Intent(GroupDonationActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(GroupDonationActivity.this, "获取数据失败");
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
                Log.e(TAG, "mFailure:" + error);
            }
        });
    }

    /**
     * 弹框监听
     */
    View.OnClickListener cancellistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismisses whichever GroupHelpfulPop openHelpfulPop created last; it assumes that pop
            // exists.
            popupWindow.dismiss();
        }
    };
    //弹框监听
    GroupHelpfulPop.PopListener createOrderPopListener = new GroupHelpfulPop.PopListener() {

        @Override
        public void onDataPass(String status) {
            // The helpful pop's callback only closes the loading dialog; the status it passes is
            // not used.
            dialogDismiss();
        }
    };

    /**
     * 弹出线上支付弹框
     */
    private void openCreateOrderPop() {
        popupWindow1 = new GroupCreateOrderPop(GroupDonationActivity.this, cancellistener1, createOrderPopListener1, mDetailBean, groupConfigBean, teamDonationInfo, mFrom, projectBean.getTenantId());
        popupWindow1.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow1.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        popupWindow1.setFocusable(true);
        View rootview = getWindow().getDecorView();
        popupWindow1.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 弹框监听
     */
    View.OnClickListener cancellistener1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismisses the most recently opened order pop stored in popupWindow1.
            popupWindow1.dismiss();
        }
    };
    //弹框监听
    GroupCreateOrderPop.PopListener createOrderPopListener1 = new GroupCreateOrderPop.PopListener() {

        @Override
        public void onDataPass(String isAnonymous, String amount, InvoiceTitleBean invoiceTitleBean, String de, String dp) {
            misAnonymous = isAnonymous;
            mAmount = amount;
            mInvoiceTitleBean = invoiceTitleBean;
            mDdonationUser = de;
            mDonationPhone = dp;
            dialogDismiss();
            // Stops on an empty amount, or a lone ".", before any parsing.
            if (TextUtils.isEmpty(mAmount) || ".".equals(mAmount)) {
                ToastUtils.showToast(GroupDonationActivity.this, "请选择或者填写金额");
                return;
            }
            // Any value that parses to zero, such as "0" or "0.00", is rejected here.
            if (Double.parseDouble(mAmount) == 0) {
                ToastUtils.showToast(GroupDonationActivity.this, "金额需大于0");
                return;
            }
            // Minimum = ratio × target. For example 0.5 × 1000 = 500. This check runs only for
            // organisers starting a team.
            double ratio = groupConfigBean.getFirstDonateRatio() * Double.parseDouble(mDetailBean.getAmount().toString());
            if (mFrom != 1 && Double.parseDouble(mAmount) < ratio) {
                // The minimum is shown to two decimals, for example 500 becomes "500.00".
                String aa = String.format("%.2f", ratio);
                String bb;
                // A percentage with no fraction shows as a whole number, for example 0.5 gives
                // "50". Otherwise it shows two decimals: 0.125 gives "12.50", and 0.29 gives
                // 28.999999999999996 after multiplying and so shows "29.00".
                double cc = groupConfigBean.getFirstDonateRatio() * 100;
                int cc1 = (int) cc;
                if (cc == cc1) {
                    bb = String.format("%d", cc1);
                } else {
                    bb = String.format("%.2f", cc);
                }
                ToastUtils.showToast(GroupDonationActivity.this, "发起人至少捐出筹款金额的" + bb + "%（" + aa + "元）才能发起组团");
                return;
            }

            // When the tenant issues invoices automatically, donor name, phone and invoice title
            // must all be filled, checked in that order with one toast for the first gap.
            // Otherwise these checks are skipped and the flow goes straight to getUserInfo.
            Tool.isAutoInvoice(context, projectBean.getTenantId(), new Tool.InvoiceCheckCallback() {
                @Override
                public void onResult(boolean isAutoInvoice) {
                    if (isAutoInvoice) {
                        if (TextUtils.isEmpty(mDdonationUser)) {
                            ToastUtils.showToast(GroupDonationActivity.this, "请填写捐赠人");
                        } else if (TextUtils.isEmpty(mDonationPhone)) {
                            ToastUtils.showToast(GroupDonationActivity.this, "请设置捐赠人联系方式");
                        } else if (TextUtils.isEmpty(mInvoiceTitleBean.getTitle())) {
                            ToastUtils.showToast(GroupDonationActivity.this, "请设置发票抬头");
                        } else {
                            getUserInfo();
                        }
                    } else {
                        getUserInfo();
                    }
                }
            });
        }
    };
    /**
     * 获取回调的页面
     */
    private void getReturnUrl(String tenantId) {
        // 网络请求时判断网络是否连接
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }

        // 获取Token并通过回调处理
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                // 使用新的token进行网络请求
                String url = "https://app.donate.example/api/upms/charity/getCharityMPDomain";
                final RequestParams params = Tool.getParams("", GroupDonationActivity.this, url);
                params.addHeader("X-token", token);
                params.addQueryStringParameter("tenantId", tenantId);

                // 发送GET请求
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);

                        BaseResponse<String> baseResponse = BaseResponse.parse(result, new TypeToken<BaseResponse<String>>() {
                        });
                        if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                            if (!TextUtils.isEmpty(baseResponse.getDataPoints())) {
                                mReturnUrl = baseResponse.getDataPoints();
                            } else {
                                // 请求失败
                                ToastUtils.showToast(GroupDonationActivity.this, baseResponse.getStatusMessage());
                            }
                        } else {
                            // 请求失败
                            ToastUtils.showToast(GroupDonationActivity.this, baseResponse != null ? baseResponse.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            // 网络请求异常的具体处理
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String responseBody = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + responseBody);
                            if (errorCode.equals("401") && responseBody != null && responseBody.contains("未登录")) {
                                Intent intent = new Intent(GroupDonationActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(GroupDonationActivity.this, "获取数据失败");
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

            // A token failure here is silent: nothing is logged or shown, and mReturnUrl stays
            // unset.
            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * Sends the order as query parameters in a POST. A non-null data value in a success response
     * is the order id handed to toSelectPayment.
     */
    private void submit(String teamId) {
        // 网络请求时判断网络是否连接
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();

        // 获取Token并通过回调处理
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                // 使用新的token进行网络请求
                String url = "https://app.donate.example/api/trade/trade/tradeU2APar";
                final RequestParams params = Tool.getParams("", GroupDonationActivity.this, url);
                params.addHeader("X-token", token);
                // Donor name and phone come from the order pop and are sent even when the
                // auto-invoice check did not require them.
                params.addQueryStringParameter("donationName", mDdonationUser);
                params.addQueryStringParameter("donationMobile", mDonationPhone);
                params.addQueryStringParameter("userRaemark", "");
                params.addQueryStringParameter("amount", mAmount);
                params.addQueryStringParameter("accountId", mDetailBean.getAccountId());
                params.addQueryStringParameter("paymentMethod", "21");
                // An empty teamId, as on the join path, falls back to mTeamId; the start path
                // passes the id that createGroupTeam just returned.
                params.addQueryStringParameter("paymentMethodKey", TextUtils.isEmpty(teamId) ? mTeamId : teamId);
                params.addQueryStringParameter("channel", "22");
                params.addQueryStringParameter("isAnonymous", misAnonymous);
                params.addQueryStringParameter("returnUrl", mReturnUrl);
                params.addQueryStringParameter("email", mInvoiceTitleBean.getEmail());
                params.addQueryStringParameter("title", mInvoiceTitleBean.getTitle());
                // The title type is turned into a string by concatenating it with an empty string,
                // so a number such as 1 is sent as "1".
                params.addQueryStringParameter("userType", mInvoiceTitleBean.getTitleType() + "");
                params.addQueryStringParameter("taxpayerNum", mInvoiceTitleBean.getDutyNumber());
                params.addQueryStringParameter("tenantId", mDetailBean.getTenantId());

                // 发送POST请求
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);

                        BaseResponse<String> baseResponse = BaseResponse.parse(result, new TypeToken<BaseResponse<String>>() {
                        });
                        if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                            if (baseResponse.getDataPoints() != null) {
                                toSelectPayment(baseResponse.getDataPoints());
                            } else {
                                ToastUtils.showToast(GroupDonationActivity.this, "获取数据失败");
                            }
                        } else {
                            // 请求失败
                            if (baseResponse != null && baseResponse.getStatusMessage().contains("未登录")) {
                                Intent intent = new Intent(context, LoginActivity.class);
                                enterActivity(intent);
                            } else {
                                ToastUtils.showToast(GroupDonationActivity.this, baseResponse != null ? baseResponse.getStatusMessage() : "获取数据失败");
                            }
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            // 网络请求异常的具体处理
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String responseBody = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + responseBody);
                            if (errorCode.equals("401") && responseBody != null && responseBody.contains("未登录")) {
                                Intent intent = new Intent(GroupDonationActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(GroupDonationActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }
                });
            }

            @Override
            public void onFailure(String error) {
                // A token failure closes the dialog shown at the start of this method and tells
                // the user.
                dialogDismiss();
                ToastUtils.showToast(GroupDonationActivity.this, "获取token失败");
            }
        });
    }

    /**
     * 跳转支付方式选择
     */
    private void toSelectPayment(String order) {
        SpUtils.setInt(this, "payTag", mFrom);
        Intent paymentintent = new Intent(context, PaymentSelectActivity.class);
        paymentintent.putExtra("from", 21);
        paymentintent.putExtra("orderId", order);
        startActivity(paymentintent);
    }
}
