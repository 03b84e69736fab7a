/*
 * Shows one group-donation type and lets the user either found a new team (any from value other
 * than 1) or donate into an existing team (from 1). Loading is a chain of token-authenticated
 * requests. The type detail yields the project id, which starts the project, donation-allowed,
 * return-domain and rule-config requests. Team mode also loads the team's totals and a paged donor
 * list. Results are kept in activity fields that the click guards, the order popup and the payment
 * request read later. A donation runs from the popup through the amount and invoice checks, a user
 * lookup, optional team creation and the trade request, then opens the payment screen.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.selvavio.andr.util.CaptureSaveUtil;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.SpUtils;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.GroupCreateOrderPop;
import com.selvavio.andr.views.GroupHelpfulPop;
import com.selvavio.andr.views.MyListView;
import com.selvavio.andr.views.RuleDialog;
import com.selvavio.andr.views.ShareTogetherTeamDialog;
import com.selvavio.andr.views.ShareTogetherTeamDialog.Builder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_group_donation)
public class GroupDonationDetailActivity extends BaseActivity {

    private static final String TAG = GroupDonationDetailActivity.class.getName();

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.btn_donation)
    private Button btn_donation;
    @ViewInject(R.id.project_iv)
    private ImageView project_iv;
    @ViewInject(R.id.project_name_tv)
    private TextView project_name_tv;
    @ViewInject(R.id.name_tv)
    private TextView name_tv;
    @ViewInject(R.id.sum_amount_tv)
    private TextView sum_amount_tv;
    /**
     * Gets one inflated item_group_stake row per entry of the detail's togetherServ JSON in
     * setDetailData; rows are only ever added to it.
     */
    @ViewInject(R.id.group_stake_container)
    private LinearLayout group_stake_container;
    /**
     * The three stastic panels are chosen in getTeamDonationInfo. ly1 shows the raised and
     * remaining counts while the team is open, ly2 the fully-funded text, and ly3 the text for an
     * expired team that fell short. Each branch there shows one panel and hides the other two.
     */
    @ViewInject(R.id.stastic_ly1)
    private LinearLayout stastic_ly1;
    @ViewInject(R.id.stastic_ly2)
    private LinearLayout stastic_ly2;
    @ViewInject(R.id.stastic_ly3)
    private LinearLayout stastic_ly3;
    @ViewInject(R.id.rule_tv)
    private TextView rule_tv;
    @ViewInject(R.id.rule_tv1)
    private TextView rule_tv1;
    @ViewInject(R.id.rule_tv2)
    private TextView rule_tv2;
    @ViewInject(R.id.already_count)
    private TextView already_count;
    @ViewInject(R.id.remain_count)
    private TextView remain_count;
    @ViewInject(R.id.stastic_tv2)
    private TextView stastic_tv2;
    @ViewInject(R.id.stastic_tv3)
    private TextView stastic_tv3;
    @ViewInject(R.id.rule_name_tv)
    private TextView rule_name_tv;
    @ViewInject(R.id.more_rule_tv)
    private TextView more_rule_tv;
    @ViewInject(R.id.share_iv)
    private ImageView share_iv;
    /**
     * Donor list for the team. Its adapter is bound once in initLoveBroadcastUi, and its height is
     * recalculated after each page of donors arrives.
     */
    @ViewInject(R.id.love_listView)
    private MyListView love_listView;
    /**
     * Hidden in onCreate outside team mode. It is shown again only when a donor page loads with
     * status 1.
     */
    @ViewInject(R.id.donation_love_ly)
    private LinearLayout donation_love_ly;
    @ViewInject(R.id.love_size_tv)
    private TextView love_size_tv;
    /**
     * Tapping it requests the next donor page. It is hidden when the server reports zero pages,
     * and its text changes once the last page has been loaded.
     */
    @ViewInject(R.id.love_msg_more_tv)
    private TextView love_msg_more_tv;

    /**
     * Type id taken from the "Id" extra and sent by getDetailData; the project id is learned later
     * from that response.
     */
    private String mId;
    /**
     * Rows shown by the adapter. Page 1 replaces this reference with the list the server returned,
     * and later pages append to it, so the field must be handed back to the adapter after every
     * load.
     */
    private List<LoveBroadcastBean> mLoveBroadcastList = new ArrayList<LoveBroadcastBean>();
    private AAComAdapter mLoveBroadcastAdapter;
    /**
     * Type detail from getDetailData. It is assigned before any request that reads it is started,
     * and it feeds the help popup, the order popup, the rule text, the founder minimum and the
     * trade request.
     */
    private ProjectBean mDetailBean;
    /**
     * Team totals and expiry, loaded only in team mode. It drives the statistics panels, is the
     * share dialog's data and is passed to the order popup.
     */
    private ProjectBean teamDonationInfo;
    /**
     * Team id from the "teamid" extra, read only when from is 1. It keys the donor list request
     * and becomes paymentMethodKey when submit is called with an empty team id.
     */
    private String mTeamId;
    /**
     * Mode switch: 1 means an existing team is being joined, and any other value, including 0 when
     * the extra is absent, means founding. It selects the button text, whether the founder minimum
     * applies, whether a team is created before paying, and the payTag value saved before payment.
     */
    private int mFrom;
    /**
     * 1-based donor page last requested. The more-tap raises it before the request, and every
     * failure path lowers it again (never below 1), so a retry asks for the same page.
     */
    private int loveMsgPage = 1;
    /**
     * Page count from the last successful donor-list response. It stays 0 until one arrives, so
     * the more-tap cannot raise loveMsgPage before the first page is in.
     */
    private int totalLoveMsgPage;

    /**
     * mDdonationUser through mAmount hold what the order popup passed back in
     * createOrderPopListener1; submit sends them as query parameters of the trade request.
     */
    private String mDdonationUser;
    private String mDonationPhone;
    private InvoiceTitleBean mInvoiceTitleBean;
    /**
     * Domain string from getReturnUrl. It stays null until that request succeeds, and submit sends
     * whatever it holds at the moment of payment.
     */
    private String mReturnUrl;
    private String mProjectId;
    private String mAmount;
    /**
     * Kept as text because it goes directly into the isAnonymous query parameter; each popup pass
     * overwrites this default.
     */
    private String misAnonymous = "false";

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        x.view().inject(this);
        // initView has to run before getDetailData and the mode check below, because it sets mId
        // and mFrom from the intent, and both read them.
        initView();
        // dialogShow is called only by getUserInfo and submit. The loading requests started here
        // only call dialogDismiss, on each of their exit paths.
        loadingDialog = createLoadingDialog(context, null);
        // Starts the load chain. Its success starts getProjectDetail, which in turn starts
        // getIfDonation and getReturnUrl, and it also starts getGroupConfig.
        getDetailData();
        if (mFrom == 1) {
            // mTeamId is assigned before the two team requests, because both put it into their
            // query parameters.
            mTeamId = getIntent().getStringExtra("teamid");
            getLoveBroadcastList();
            getTeamDonationInfo();
            btn_donation.setText("我也捐一笔");
        } else {
            // Outside team mode the donor section is hidden and no donor list or team info is
            // requested, so teamDonationInfo stays null and the share tap does nothing.
            donation_love_ly.setVisibility(View.GONE);
            btn_donation.setText("带头捐一笔");
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // A missing "from" extra yields 0, which the code treats as founding mode.
        mId = getIntent().getStringExtra("Id");
        mFrom = getIntent().getIntExtra("from", 0);
        title.setText("组团捐详情");
        // Html.fromHtml interprets the <u> tag, so the link text is drawn underlined.
        more_rule_tv.setText(Html.fromHtml("<u>更多组队规则</u>"));
        initLoveBroadcastUi();
    }

    /**
     * 初始爱心播报ui
     */
    public void initLoveBroadcastUi() {
        // The adapter starts out sharing the mLoveBroadcastList instance. Because page 1 later
        // swaps in a new list object, each load passes the current list back through resetData
        // before notifying.
        mLoveBroadcastAdapter = new AAComAdapter<LoveBroadcastBean>(GroupDonationDetailActivity.this,
                R.layout.item_broadcast2, mLoveBroadcastList) {

            @Override
            public void convert(AAViewHolder helper, LoveBroadcastBean item) {
                helper.getLine(R.id.love_item_lys);
                ImageView avatarImg = helper.getImage(R.id.love_broadcast_avatar);
                TextView usernameTv = helper.getTextView(R.id.love_broadcast_username_tv);
                TextView timeTv = helper.getTextView(R.id.love_broadcast_time_tv);
                TextView amountTv = helper.getTextView(R.id.love_broadcast_amount_tv);

                // Anonymous donors get the fixed label instead of getDonationNameExt, so the name
                // is never shown for them.
                if (item.isAnonymous()) {
                    usernameTv.setText("爱心人士");
                } else {
                    usernameTv.setText(item.getDonationNameExt());
                }
                timeTv.setText(item.getPayTime());
                // The amount is wrapped in fixed text; an amount of 50, for example, renders as
                // 捐赠50元.
                amountTv.setText("捐赠" + item.getAmount() + "元");

                // An image request is made only when a photo URL is present, with default_head as
                // the placeholder resource.
                if (!TextUtils.isEmpty(item.getUserPhoto())) {
                    Tool.getImage(GroupDonationDetailActivity.this, item.getUserPhoto(), R.mipmap.default_head,
                            avatarImg, true);
                }
            }

        };
        love_listView.setAdapter(mLoveBroadcastAdapter);
    }

    @Event(value = {R.id.back, R.id.tip_tv, R.id.project_rl, R.id.more_rule_tv, R.id.btn_donation, R.id.share_iv,
            R.id.love_msg_more_tv}, type = OnClickListener.class)
    private void onBtnClick(View view) {
        // Each case first checks that the data it uses has arrived. A tap made before the matching
        // request succeeds does nothing and gives no message.
        switch (view.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.tip_tv:
                if (mDetailBean != null) {
                    openHelpfulPop();
                }
                break;
            case R.id.project_rl:
                // mProjectId is assigned in the same success step as mDetailBean, so this null
                // check also ensures a project id is sent.
                if (mDetailBean != null) {
                    Intent in = new Intent();
                    in.putExtra("projectId", mProjectId);
                    in.putExtra("from", 21);
                    in.setClass(GroupDonationDetailActivity.this, ProjectDetailActivity.class);
                    startActivity(in);
                }
                break;
            case R.id.more_rule_tv:
                if (groupConfigBean != null) {
                    RuleDialog dialog = RuleDialog.newInstance(groupConfigBean.getAgreementContent());
                    dialog.show(getSupportFragmentManager(), "RuleDialog");
                }
                break;
            case R.id.btn_donation:
                // projectBean is only requested after the detail request succeeds, so a non-null
                // projectBean implies that mDetailBean is set too. openCreateOrderPop reads the
                // tenant id from projectBean.
                if (projectBean != null) {
                    openCreateOrderPop();
                }
                break;
            case R.id.share_iv:
                // teamDonationInfo is only loaded in team mode, so the share button does nothing
                // when founding.
                if (teamDonationInfo != null) {
                    openShareDialog();
                }
                break;
            case R.id.love_msg_more_tv:
                // With 23 donors and pages of 10, the server reports 3 pages. Taps raise the page
                // to 2 and then 3; a further tap fails 3 < 3 and sends nothing.
                if (loveMsgPage < totalLoveMsgPage) {
                    // The page is raised before the request is sent, and getLoveBroadcastList
                    // lowers it again if that request fails in any way.
                    loveMsgPage += 1;
                    getLoveBroadcastList();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 弹出pop
     */
    private GroupHelpfulPop popupWindow;

    private void openHelpfulPop() {
        // A new popup is built on every tap and stored in popupWindow. cancellistener dismisses
        // whichever instance was opened last, and createOrderPopListener only closes the loading
        // dialog.
        popupWindow = new GroupHelpfulPop(this, cancellistener, createOrderPopListener, mDetailBean);
        // INPUT_METHOD_NEEDED together with ADJUST_PAN and focusability lets the popup's fields
        // take keyboard input, panning the window rather than resizing it.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        popupWindow.setFocusable(true);
        View mView = getWindow().getDecorView();
        // Anchored to the decor view with bottom gravity and no offset, so it appears at the
        // bottom of the screen.
        popupWindow.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Loads the team record for mTeamId, then picks one of the three statistics panels by
     * comparing current and target amounts as BigDecimal and, when short of target, by checking
     * the expiry.
     */
    private void getTeamDonationInfo() {
        // Without a connection, noNetError runs and nothing is requested. Every request method
        // here opens with this same guard.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        // The request is built only inside the token callback, so it carries that token in the
        // X-token header. If getting the token fails, only a log line is written and no panel
        // changes.
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                final String urlname = "https://api.donation.example/api/donatemethod/donatetogether/gyb/get";
                final RequestParams params = Tool.getParams("", GroupDonationDetailActivity.this, urlname);
                params.addHeader("X-token", token);
                params.addQueryStringParameter("id", mTeamId);
                x.http().get(params, new CommonCallback<String>() {
                    @Override
                    public void onError(Throwable arg0, boolean arg1) {
                        arg0.printStackTrace();
                        dialogDismiss();
                        if (arg0 instanceof org.xutils.ex.HttpException) {
                            org.xutils.ex.HttpException httpEx = (org.xutils.ex.HttpException) arg0;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                            // A 401 whose body contains the not-logged-in text opens LoginActivity
                            // and returns before the toast. Any other error, including a 401 with
                            // a different body, ends in the generic failure toast. Every request
                            // method here repeats this handling.
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent in = new Intent(GroupDonationDetailActivity.this, LoginActivity.class);
                                startActivity(in);
                                return;
                            }
                        }
                        ToastUtils.showToast(GroupDonationDetailActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(CancelledException arg0) {
                        dialogDismiss();
                    }

                    @Override
                    public void onSuccess(String arg0) {
                        Log.d("result==", String.valueOf(params) + arg0);
                        BaseResponse<ProjectBean> response = BaseResponse.parse(arg0,
                                new TypeToken<BaseResponse<ProjectBean>>() {
                                });
                        // Status 1 means success. Any other status shows the server's message, or
                        // the generic failure text when parsing returned null.
                        if (response != null && response.getStatusCode() == 1) {
                            teamDonationInfo = response.getDataPoints();

                            // The mask drops the alpha byte so the colour fits a #RRGGBB font tag;
                            // for example 0xFFE64A19 is formatted as #E64A19.
                            int color = getResources().getColor(R.color.main_tab_select) & 0x00FFFFFF;
                            String colorStr = String.format("#%06X", color);

                            // 筹款完成
                            if (new java.math.BigDecimal(teamDonationInfo.getCurrentAmount())
                                    .compareTo(new java.math.BigDecimal(teamDonationInfo.getTargetAmount())) > 0) {
                                // Over target, for example current 5200 against target 5000, shows
                                // the funded panel. The equal branch below shows the same text.
                                stastic_ly2.setVisibility(View.VISIBLE);
                                String str = "已筹满" + "<font color=\"" + colorStr + "\">"
                                        + teamDonationInfo.getCurrentAmount() + "</font>" + "元，"
                                        + "组织方将会联系发起方领取专属服务。";
                                stastic_tv2.setText(Html.fromHtml(str));

                                stastic_ly1.setVisibility(View.GONE);
                                stastic_ly3.setVisibility(View.GONE);
                            } else if (new java.math.BigDecimal(teamDonationInfo.getCurrentAmount())
                                    .compareTo(new java.math.BigDecimal(teamDonationInfo.getTargetAmount())) == 0) {
                                // compareTo ignores scale, so "5000.00" against "5000" lands here
                                // even though the two strings differ.
                                stastic_ly2.setVisibility(View.VISIBLE);
                                String str = "已筹满" + "<font color=\"" + colorStr + "\">"
                                        + teamDonationInfo.getCurrentAmount() + "</font>" + "元，"
                                        + "组织方将会联系发起方领取专属服务。";
                                stastic_tv2.setText(Html.fromHtml(str));

                                stastic_ly1.setVisibility(View.GONE);
                                stastic_ly3.setVisibility(View.GONE);
                            } else if (new java.math.BigDecimal(teamDonationInfo.getCurrentAmount())
                                    .compareTo(new java.math.BigDecimal(teamDonationInfo.getTargetAmount())) < 0) {

                                // Short of target: which panel appears now depends on whether the
                                // expiration time has passed.
                                SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                long time = System.currentTimeMillis();
                                try {
                                    Date date = smf.parse(teamDonationInfo.getExpirationDate());
                                    // The remaining amount is computed exactly with BigDecimal and
                                    // printed as a double. For example, target "5000" and current
                                    // "1200" give "3800.0".
                                    String amount = String.valueOf(new java.math.BigDecimal(teamDonationInfo.getTargetAmount())
                                            .subtract(new java.math.BigDecimal(teamDonationInfo.getCurrentAmount())).doubleValue());
                                    // The test is inclusive, so a team viewed at its exact
                                    // expiration millisecond still counts as open and shows the
                                    // counts panel.
                                    if (time <= date.getTime()) {
                                        stastic_ly1.setVisibility(View.VISIBLE);
                                        already_count.setText(teamDonationInfo.getCurrentAmount());
                                        remain_count.setText(amount);

                                        stastic_ly2.setVisibility(View.GONE);
                                        stastic_ly3.setVisibility(View.GONE);
                                    } else {
                                        // Expired while short of target: the text panel reports
                                        // both the amount raised and the amount still missing,
                                        // each coloured with colorStr.
                                        stastic_ly3.setVisibility(View.VISIBLE);
                                        String tv = "已筹" + "<font color=\"" + colorStr + "\">"
                                                + teamDonationInfo.getCurrentAmount() + "</font>" + "元，"
                                                + "还剩" + "<font color=\"" + colorStr + "\">" + amount
                                                + "</font>" + "元未筹满";
                                        stastic_tv3.setText(Html.fromHtml(tv));

                                        stastic_ly1.setVisibility(View.GONE);
                                        stastic_ly2.setVisibility(View.GONE);
                                    }
                                } catch (ParseException e) {
                                    // An expiration date that cannot be parsed leaves every
                                    // panel's visibility as it was.
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            ToastUtils.showToast(GroupDonationDetailActivity.this, response == null ? "获取数据失败" : response.getStatusMessage());
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        // onFinished dismisses as well, so the loading dialog closes whichever
                        // path the response took.
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String mFailure) {
                Log.e(TAG, "mFailure:" + mFailure);
            }
        });
    }

    /**
     * Project record from getProjectDetail. Its tenant id feeds getIfDonation, getReturnUrl, the
     * order popup and the invoice check, and its expiration date gates the donate button.
     */
    private ProjectBean projectBean;

    /**
     * 获取项目详情
     */
    private void getProjectDetail() {
        // Loads the project named by mProjectId. Only after it succeeds do the donation-allowed
        // and return-domain requests start.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                final String urlname = "https://api.donation.example/api/project/project/gyb/front/jet/get";
                final RequestParams params = Tool.getParams("", GroupDonationDetailActivity.this, urlname);
                params.addHeader("X-token", token);
                params.addQueryStringParameter("id", mProjectId);
                x.http().get(params, new CommonCallback<String>() {
                    @Override
                    public void onError(Throwable arg0, boolean arg1) {
                        arg0.printStackTrace();
                        dialogDismiss();
                        if (arg0 instanceof org.xutils.ex.HttpException) {
                            org.xutils.ex.HttpException httpEx = (org.xutils.ex.HttpException) arg0;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent in = new Intent(GroupDonationDetailActivity.this, LoginActivity.class);
                                startActivity(in);
                                return;
                            }
                        }
                        ToastUtils.showToast(GroupDonationDetailActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(CancelledException arg0) {
                        dialogDismiss();
                    }

                    @Override
                    public void onSuccess(String arg0) {
                        Log.d("result==", String.valueOf(params) + arg0);
                        BaseResponse<ProjectBean> response = BaseResponse.parse(arg0,
                                new TypeToken<BaseResponse<ProjectBean>>() {
                                });
                        if (response != null && response.getStatusCode() == 1) {
                            // Both follow-up requests need the tenant id, so they start only here.
                            // They run independently of each other, in no fixed order.
                            projectBean = response.getDataPoints();
                            String tenantId = projectBean.getTenantId();
                            getIfDonation(tenantId);
                            getReturnUrl(tenantId);
                        } else {
                            ToastUtils.showToast(GroupDonationDetailActivity.this, response == null ? "获取数据失败" : response.getStatusMessage());
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String mFailure) {
                Log.e(TAG, "mFailure:" + mFailure);
            }
        });
    }

    /**
     * 判断能否捐赠
     */
    private void getIfDonation(final String tenantId) {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                final String urlname = "https://api.donation.example/api/project/project/gyb/front/jet/isReceiveDonate";
                final RequestParams params = Tool.getParams("", GroupDonationDetailActivity.this, urlname);
                params.addHeader("X-token", token);
                params.addQueryStringParameter("id", mProjectId);
                params.addQueryStringParameter("tenantId", tenantId);
                x.http().get(params, new CommonCallback<String>() {
                    @Override
                    public void onError(Throwable arg0, boolean arg1) {
                        arg0.printStackTrace();
                        dialogDismiss();
                        if (arg0 instanceof org.xutils.ex.HttpException) {
                            org.xutils.ex.HttpException httpEx = (org.xutils.ex.HttpException) arg0;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent in = new Intent(GroupDonationDetailActivity.this, LoginActivity.class);
                                startActivity(in);
                                return;
                            }
                        }
                        ToastUtils.showToast(GroupDonationDetailActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(CancelledException arg0) {
                        dialogDismiss();
                    }

                    @Override
                    public void onSuccess(String arg0) {
                        Log.d("result==", String.valueOf(params) + arg0);
                        BaseResponse<IfDonationBean> response = BaseResponse.parse(arg0,
                                new TypeToken<BaseResponse<IfDonationBean>>() {
                                });
                        if (response != null && response.getStatusCode() == 1) {
                            IfDonationBean ifDonationBean = response.getDataPoints();
                            // projectBean is assigned before this request is started, so it is
                            // non-null here.
                            String expirationDate = projectBean.getExpirationDate();
                            // With no expiration date, the button's visibility follows the
                            // server's isReceiveDonate flag alone.
                            if (expirationDate == null || expirationDate.isEmpty()) {
                                if (ifDonationBean.isReceiveDonate()) {
                                    btn_donation.setVisibility(View.VISIBLE);
                                } else {
                                    btn_donation.setVisibility(View.GONE);
                                }
                            } else {
                                SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                try {
                                    Date date = smf.parse(expirationDate);
                                    Date currentDate = new Date();
                                    // With a date, the button is shown only while now is strictly
                                    // before it and the server accepts donations. For example, an
                                    // expiry two hours ahead with the flag true gives VISIBLE, and
                                    // an expiry already passed gives GONE whatever the flag says.
                                    if (date != null && currentDate.before(date)
                                            && ifDonationBean.isReceiveDonate()) {
                                        btn_donation.setVisibility(View.VISIBLE);
                                    } else {
                                        btn_donation.setVisibility(View.GONE);
                                    }
                                } catch (ParseException e) {
                                    // A date that cannot be parsed leaves the button as it was.
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            ToastUtils.showToast(GroupDonationDetailActivity.this, response == null ? "获取数据失败" : response.getStatusMessage());
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String mFailure) {
                Log.e(TAG, "mFailure:" + mFailure);
            }
        });
    }

    /**
     * Current order popup, assigned by openCreateOrderPop and dismissed through cancellistener1.
     */
    private GroupCreateOrderPop popupWindow1;
    /**
     * Dismisses the help popup. It is only handed to the popup created in openHelpfulPop, which
     * has already assigned popupWindow.
     */
    View.OnClickListener cancellistener = new OnClickListener() {
        public void onClick(View v) {
            popupWindow.dismiss();
        }
    };

    /**
     * Rule config from getGroupConfig: day limit, first-donation ratio, agreement content and id.
     * The rule dialog, the founder minimum and createGroupTeam read it.
     */
    private GroupConfigBean groupConfigBean;
    /**
     * Set by getUserInfo just before createGroupTeam reads its mobile phone.
     */
    private UserBean userBean;

    /**
     * Callback for the help popup; it only closes the loading dialog.
     */
    GroupHelpfulPop.PopListener createOrderPopListener = new GroupHelpfulPop.PopListener() {

        @Override
        public void onDataPass(String data) {
            dialogDismiss();
        }

    };
    /**
     * Dismisses the order popup; it is handed only to popups created in openCreateOrderPop.
     */
    View.OnClickListener cancellistener1 = new OnClickListener() {
        public void onClick(View v) {
            popupWindow1.dismiss();
        }
    };

    /**
     * 获取详情数据
     */
    private void getDetailData() {
        // Fetches the type detail for mId. This is the first request on the screen, and its
        // success starts the rest of the load chain.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                final String urlname = "https://api.donation.example/api/donatemethod/type/front/getById";
                final RequestParams params = Tool.getParams("", GroupDonationDetailActivity.this, urlname);
                params.addHeader("X-token", token);
                params.addQueryStringParameter("id", mId);
                x.http().get(params, new CommonCallback<String>() {
                    @Override
                    public void onError(Throwable arg0, boolean arg1) {
                        arg0.printStackTrace();
                        dialogDismiss();
                        if (arg0 instanceof org.xutils.ex.HttpException) {
                            org.xutils.ex.HttpException httpEx = (org.xutils.ex.HttpException) arg0;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent in = new Intent(GroupDonationDetailActivity.this, LoginActivity.class);
                                startActivity(in);
                                return;
                            }
                        }
                        ToastUtils.showToast(GroupDonationDetailActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(CancelledException arg0) {
                        dialogDismiss();
                    }

                    @Override
                    public void onSuccess(String arg0) {
                        Log.d("result==", String.valueOf(params) + arg0);
                        BaseResponse<ProjectBean> response = BaseResponse.parse(arg0,
                                new TypeToken<BaseResponse<ProjectBean>>() {
                                });
                        if (response != null && response.getStatusCode() == 1) {
                            mDetailBean = response.getDataPoints();
                            // mProjectId is set before getProjectDetail starts, because that
                            // request sends it. setDetailData and getGroupConfig both read
                            // mDetailBean, which was assigned just before.
                            mProjectId = mDetailBean.getProjectId();
                            getProjectDetail();
                            setDetailData();
                            getGroupConfig();
                        } else {
                            ToastUtils.showToast(GroupDonationDetailActivity.this, response == null ? "获取数据失败" : response.getStatusMessage());
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String mFailure) {
                Log.e(TAG, "mFailure:" + mFailure);
            }
        });
    }

    /**
     * 设置详情页数据
     */
    private void setDetailData() {
        // The logo falls back to default_ic, and 8 is passed to getImageByCorners as its corner
        // argument.
        Tool.getImageByCorners(this, mDetailBean.getProjectLogo(), R.mipmap.default_ic, project_iv, 8);
        project_name_tv.setText(mDetailBean.getProjectName());
        name_tv.setText(mDetailBean.getDonateName());
        // Shows the amount with a yuan suffix. The rule line in getGroupConfig and the founder
        // minimum read the same getAmount value.
        sum_amount_tv.setText(mDetailBean.getAmount() + "元");

        // The three statistics panels start hidden (layout); only a getTeamDonationInfo response,
        // which may come before or after this one, makes one of them visible.

        if (!TextUtils.isEmpty(mDetailBean.getTogetherServ())) {
            try {
                // togetherServ is a JSON array of objects whose string fields pic, name, num, unit
                // and desc fill one row each. An exception while parsing or filling stops the
                // loop, and rows added before it stay.
                Gson gson = new Gson();
                List<Map<String, String>> listMap = gson.fromJson(mDetailBean.getTogetherServ(),
                        new TypeToken<List<Map<String, String>>>() {
                        }.getType());
                for (int i = 0; i < listMap.size(); i++) {
                    // Inflated with a null parent, so the row's root layout params from the XML
                    // are not applied and addView gives it the container's defaults.
                    LinearLayout mLinearLayout = (LinearLayout) LayoutInflater.from(context)
                            .inflate(R.layout.item_group_stake, null);
                    ImageView img = (ImageView) mLinearLayout.findViewById(R.id.img);
                    TextView title_tv = (TextView) mLinearLayout.findViewById(R.id.title_tv);
                    TextView des_tv = (TextView) mLinearLayout.findViewById(R.id.des_tv);
                    TextView count_tv = (TextView) mLinearLayout.findViewById(R.id.count_tv);

                    // 0 is passed as the placeholder resource for the service icon.
                    Tool.getImage(this, listMap.get(i).get("pic"), 0, img, true);

                    title_tv.setText(listMap.get(i).get("name"));
                    // num and unit are joined without a space; for example "3" and "次" give "3次".
                    count_tv.setText(listMap.get(i).get("num") + listMap.get(i).get("unit"));
                    des_tv.setText(listMap.get(i).get("desc"));
                    group_stake_container.addView(mLinearLayout);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 获取默认发起组团说明
     */
    private void getGroupConfig() {
        // Loads the rule config and writes the three rule lines plus the headline, all built from
        // the day limit and ratio.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                // Apart from the token, the request sends no parameters, so its response does not
                // depend on this type or team.
                final String urlname = "https://api.donation.example/api/donatemethod/agreement/front/selectLatestOne";
                final RequestParams params = Tool.getParams("", GroupDonationDetailActivity.this, urlname);
                params.addHeader("X-token", token);
                x.http().get(params, new CommonCallback<String>() {
                    @Override
                    public void onError(Throwable arg0, boolean arg1) {
                        arg0.printStackTrace();
                        dialogDismiss();
                        if (arg0 instanceof org.xutils.ex.HttpException) {
                            org.xutils.ex.HttpException httpEx = (org.xutils.ex.HttpException) arg0;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent in = new Intent(GroupDonationDetailActivity.this, LoginActivity.class);
                                startActivity(in);
                                return;
                            }
                        }
                        ToastUtils.showToast(GroupDonationDetailActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(CancelledException arg0) {
                        dialogDismiss();
                    }

                    @Override
                    public void onSuccess(String arg0) {
                        Log.d("result==", String.valueOf(params) + arg0);
                        BaseResponse<GroupConfigBean> response = BaseResponse.parse(arg0,
                                new TypeToken<BaseResponse<GroupConfigBean>>() {
                                });
                        if (response != null && response.getStatusCode() == 1) {
                            groupConfigBean = response.getDataPoints();
                            // mDetailBean is assigned before this request is started, so the
                            // headline can use its amount.
                            rule_name_tv.setText(
                                    "邀请朋友组团，" + groupConfigBean.getDayLimit() + "天内筹满" + mDetailBean.getAmount() + "元");

                            // %.0f%% rounds the ratio to a whole percent: 0.2 shows as "20%". The
                            // founder-minimum toast instead keeps two decimals when the percentage
                            // is not whole.
                            rule_tv.setText("· 发起者捐出第一笔，金额需≥筹款目标"
                                    + String.format("%.0f%%", groupConfigBean.getFirstDonateRatio() * 100));
                            rule_tv1.setText("· 需要在" + groupConfigBean.getDayLimit() + "天内筹满，才能获得小队专属服务");
                            rule_tv2.setText("· 发起后" + groupConfigBean.getDayLimit() + "天内未筹满，善款将和项目其他筹款合并执行");
                        } else {
                            ToastUtils.showToast(GroupDonationDetailActivity.this, response == null ? "获取数据失败" : response.getStatusMessage());
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String mFailure) {
                Log.e(TAG, "mFailure:" + mFailure);
            }

        });
    }

    /**
     * 获取爱心播报列表
     */
    private void getLoveBroadcastList() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                final String urlname = "https://api.donation.example/api/trade/trade/es/gyb/front/listByGyb";
                final RequestParams params = Tool.getParams("", GroupDonationDetailActivity.this, urlname);
                params.addHeader("X-token", token);
                // The team id goes out as paymentMethodKey with paymentMethod 21, the same pair
                // submit sends when paying into a team, and only records with payState 1 are asked
                // for.
                params.addQueryStringParameter("paymentMethodKey", mTeamId);
                params.addQueryStringParameter("pageNo", String.valueOf(loveMsgPage));
                params.addQueryStringParameter("pageSize", "10");
                params.addQueryStringParameter("paymentMethod", "21");
                params.addQueryStringParameter("payState", "1");
                params.addQueryStringParameter("minBalance", "0");
                x.http().get(params, new CommonCallback<String>() {
                    @Override
                    public void onError(Throwable arg0, boolean arg1) {
                        arg0.printStackTrace();
                        dialogDismiss();
                        // The more-tap raised the page before this request, so a failure lowers it
                        // again; page 1 is never reduced to 0.
                        if (loveMsgPage > 1) {
                            loveMsgPage--;
                        }
                        if (arg0 instanceof org.xutils.ex.HttpException) {
                            org.xutils.ex.HttpException httpEx = (org.xutils.ex.HttpException) arg0;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent in = new Intent(GroupDonationDetailActivity.this, LoginActivity.class);
                                startActivity(in);
                                return;
                            }
                        }
                        ToastUtils.showToast(GroupDonationDetailActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(CancelledException arg0) {
                        dialogDismiss();
                    }

                    @Override
                    public void onSuccess(String arg0) {
                        Log.d("result==", String.valueOf(params) + arg0);
                        BaseResponse<PageResponse<LoveBroadcastBean>> response = BaseResponse.parse(arg0,
                                new TypeToken<BaseResponse<PageResponse<LoveBroadcastBean>>>() {
                                });
                        if (response != null && response.getStatusCode() == 1) {
                            donation_love_ly.setVisibility(View.VISIBLE);
                            PageResponse<LoveBroadcastBean> loveBroadcastDto = response
                                    .getDataPoints();

                            // The page count controls the more-link. Zero hides it, and reaching
                            // the last page only changes its text, after which taps stop because
                            // loveMsgPage is no longer below the total.
                            totalLoveMsgPage = loveBroadcastDto.getPages();
                            if (totalLoveMsgPage == 0) {
                                love_msg_more_tv.setVisibility(View.GONE);
                            } else if (loveMsgPage == totalLoveMsgPage) {
                                love_msg_more_tv.setText("没有更多数据了");
                            }

                            // Shows the total number of records reported by the server, not just
                            // the rows loaded so far.
                            love_size_tv.setText(loveBroadcastDto.getTotal() + "位爱心伙伴参与捐赠");

                            List<LoveBroadcastBean> loveBroadcastList = loveBroadcastDto.getList();
                            if (loveBroadcastList != null && !loveBroadcastList.isEmpty()) {
                                // Page 1 takes the server list as it is, and later pages append to
                                // the field. Either way the adapter gets the same reference
                                // through resetData.
                                if (loveMsgPage == 1) {
                                    mLoveBroadcastList = loveBroadcastList;
                                } else {
                                    mLoveBroadcastList.addAll(loveBroadcastList);
                                }
                                mLoveBroadcastAdapter.resetData(mLoveBroadcastList);
                                mLoveBroadcastAdapter.notifyDataSetChanged();
                                // The list's height is recalculated from its children after the
                                // data change, so the enlarged list is measured at full height.
                                Tool.setListViewHeightBasedOnChildren(love_listView);
                            }
                            Tool.setListViewHeightBasedOnChildren(love_listView);

                        } else {
                            // A non-success status undoes the page increment as well, so the next
                            // more-tap retries the same page.
                            if (loveMsgPage > 1) {
                                loveMsgPage--;
                            }
                            ToastUtils.showToast(GroupDonationDetailActivity.this, response == null ? "获取数据失败" : response.getStatusMessage());
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String mFailure) {
                Log.e(TAG, "mFailure:" + mFailure);
                // A failure to get the token also undoes the page increment; no toast is shown on
                // this path.
                if (loveMsgPage > 1) {
                    loveMsgPage--;
                }
            }

        });
    }

    /**
     * Fetches the user before paying, then uses mFrom to decide whether to pay into the existing
     * team or create a team first. It parses with BaseBean and checks getRet instead of a status
     * code.
     */
    private void getUserInfo() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        // Shows the loading dialog. onFinished, onError or the token failure handler closes it
        // again.
        dialogShow();
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                JSONObject jsonObject = new JSONObject();
                final String urlname = "https://api.donation.example/api/user/user/getUserInfoByUserCenter";
                final RequestParams params = Tool.getParams("", GroupDonationDetailActivity.this, urlname);
                params.addHeader("X-token", token);
                x.http().get(params, new CommonCallback<String>() {
                    @Override
                    public void onError(Throwable arg0, boolean arg1) {
                        arg0.printStackTrace();
                        dialogDismiss();
                        if (arg0 instanceof org.xutils.ex.HttpException) {
                            org.xutils.ex.HttpException httpEx = (org.xutils.ex.HttpException) arg0;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent in = new Intent(GroupDonationDetailActivity.this, LoginActivity.class);
                                startActivity(in);
                                return;
                            }
                        }
                        ToastUtils.showToast(GroupDonationDetailActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(CancelledException arg0) {
                    }

                    @Override
                    public void onSuccess(String arg0) {
                        Log.d("result==", String.valueOf(params) + arg0);
                        BaseBean bean = BaseBean.praseJSONObject(arg0);
                        if (bean != null) {
                            // ret 1 is success. The data field is parsed into userBean before
                            // either branch runs, because createGroupTeam reads the phone from it.
                            if (bean.getRet() == 1) {
                                Gson gson = new Gson();
                                userBean = gson.fromJson(bean.getData(), UserBean.class);
                                if (mFrom == 1) {
                                    // 组团捐
                                    submit("");
                                } else {
                                    // 发起组团
                                    createGroupTeam();
                                }
                            } else {
                                String name = bean.getMsg();
                                // A message mentioning login opens LoginActivity through
                                // enterActivity; any other message is shown as a toast.
                                if (name.contains("未登录")) {
                                    Intent in = new Intent(context, LoginActivity.class);
                                    enterActivity(in);
                                } else {
                                    ToastUtils.showToast(GroupDonationDetailActivity.this, bean.getMsg());
                                }
                            }
                        } else {
                            // When the parser returns null, httpDataError handles the response.
                            httpDataError();
                        }
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String mFailure) {
                Log.e(TAG, "mFailure:" + mFailure);
                dialogDismiss();
                ToastUtils.showToast(GroupDonationDetailActivity.this, "获取token失败");
            }

        });
    }

    /**
     * Creates the team record for this project and type and, on success, pays into it using the
     * returned team id.
     */
    private void createGroupTeam() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        final JSONObject json = new JSONObject();
        // userBean, mDetailBean and groupConfigBean are read here. If building the body throws,
        // the exception is printed and the request is still sent with whatever fields were put
        // before the failure.
        try {
            json.put("projectId", mProjectId);
            json.put("phone", userBean.getMobilePhone());
            json.put("donateTogetherTypeId", mDetailBean.getId());
            json.put("donateTogetherAgreementId", groupConfigBean.getId());
            json.put("companyName", mDetailBean.getDonateName());

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                final String urlname = "https://api.donation.example/api/donatemethod/donatetogether/insert_team";
                // The JSON body is passed to Tool.getParams and sent with POST, unlike the GET
                // requests used for loading.
                final RequestParams params = Tool.getParams(json.toString(), GroupDonationDetailActivity.this,
                        urlname);
                params.addHeader("X-token", token);
                x.http().post(params, new CommonCallback<String>() {
                    @Override
                    public void onError(Throwable arg0, boolean arg1) {
                        arg0.printStackTrace();
                        dialogDismiss();
                        if (arg0 instanceof org.xutils.ex.HttpException) {
                            org.xutils.ex.HttpException httpEx = (org.xutils.ex.HttpException) arg0;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent in = new Intent(GroupDonationDetailActivity.this, LoginActivity.class);
                                startActivity(in);
                                return;
                            }
                        }
                        ToastUtils.showToast(GroupDonationDetailActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(CancelledException arg0) {
                        dialogDismiss();
                    }

                    @Override
                    public void onSuccess(String arg0) {
                        Log.d("result==", String.valueOf(params) + arg0);
                        BaseResponse<String> response = BaseResponse.parse(arg0, new TypeToken<BaseResponse<String>>() {
                        });
                        if (response != null && response.getStatusCode() == 1) {
                            // The data field is the new team's id. Passing it to submit makes the
                            // payment key that id instead of mTeamId.
                            String teamId = response.getDataPoints();
                            submit(teamId);
                        } else {
                            ToastUtils.showToast(GroupDonationDetailActivity.this, response == null ? "获取数据失败" : response.getStatusMessage());
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String mFailure) {
                Log.e(TAG, "mFailure:" + mFailure);
            }

        });
    }

    /**
     * Called only once projectBean is non-null. It passes the detail, config, team info, mode and
     * tenant id, and the popup reports back through createOrderPopListener1.
     */
    private void openCreateOrderPop() {
        popupWindow1 = new GroupCreateOrderPop(this, cancellistener1, createOrderPopListener1, mDetailBean,
                groupConfigBean, teamDonationInfo, mFrom, projectBean.getTenantId());
        popupWindow1.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow1.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        popupWindow1.setFocusable(true);
        View mView = getWindow().getDecorView();
        popupWindow1.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Fetches a domain string for the project's tenant and keeps it in mReturnUrl, which submit
     * sends as returnUrl.
     */
    private void getReturnUrl(final String tenantId) {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                final String urlname = "https://api.donation.example/api/upms/charity/getCharityMPDomain";
                final RequestParams params = Tool.getParams("", GroupDonationDetailActivity.this, urlname);
                params.addHeader("X-token", token);
                params.addQueryStringParameter("tenantId", tenantId);
                x.http().get(params, new CommonCallback<String>() {
                    @Override
                    public void onError(Throwable arg0, boolean arg1) {
                        arg0.printStackTrace();
                        dialogDismiss();
                        if (arg0 instanceof org.xutils.ex.HttpException) {
                            org.xutils.ex.HttpException httpEx = (org.xutils.ex.HttpException) arg0;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent in = new Intent(GroupDonationDetailActivity.this, LoginActivity.class);
                                startActivity(in);
                                return;
                            }
                        }
                        ToastUtils.showToast(GroupDonationDetailActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(CancelledException arg0) {
                        dialogDismiss();
                    }

                    @Override
                    public void onSuccess(String arg0) {
                        Log.d("result==", String.valueOf(params) + arg0);
                        BaseResponse<String> response = BaseResponse.parse(arg0, new TypeToken<BaseResponse<String>>() {
                        });
                        if (response != null && response.getStatusCode() == 1) {
                            // An empty domain counts as a failure: the toast is shown and
                            // mReturnUrl keeps its previous value.
                            if (!TextUtils.isEmpty(response.getDataPoints())) {
                                mReturnUrl = response.getDataPoints();
                            } else {
                                ToastUtils.showToast(GroupDonationDetailActivity.this, "获取数据失败");
                            }
                        } else {
                            ToastUtils.showToast(GroupDonationDetailActivity.this, response == null ? "获取数据失败" : response.getStatusMessage());
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String mFailure) {
                Log.e(TAG, "mFailure:" + mFailure);
            }

        });
    }

    /**
     * Receives the popup's input and validates it in steps: amount present and positive, then the
     * founder minimum, then the invoice fields if the tenant issues invoices automatically. Only a
     * pass through all steps reaches getUserInfo.
     */
    GroupCreateOrderPop.PopListener createOrderPopListener1 = new GroupCreateOrderPop.PopListener() {

        @Override
        public void onDataPass(String isAnonymous, String amount, InvoiceTitleBean invoiceTitleBean, String donationUser,
                               String donationPhone) {
            // The values are stored before validation, so a refused attempt leaves them in the
            // fields until the popup reports again.
            misAnonymous = isAnonymous;
            mAmount = amount;
            mInvoiceTitleBean = invoiceTitleBean;
            mDdonationUser = donationUser;
            mDonationPhone = donationPhone;
            dialogDismiss();
            // Empty, ".", zero and negative amounts all end in the same "请输入金额" toast. Only a positive
            // amount goes on to the minimum check.
            if (TextUtils.isEmpty(mAmount) || ".".equals(mAmount)) {
                ToastUtils.showToast(GroupDonationDetailActivity.this, "请输入金额");
            } else if (Double.parseDouble(mAmount) > 0) {

                // The first donation must reach ratio times the target in mDetailBean. With a
                // ratio of 0.2 and a target of 5000, needAmount is 1000.0, and a founder's amount
                // below it is refused here before anything is sent.
                double needAmount = groupConfigBean.getFirstDonateRatio()
                        * Double.parseDouble(mDetailBean.getAmount().toString());
                // The minimum applies only when founding; a donor joining with from 1 may give any
                // positive amount.
                if (mFrom != 1 && Double.parseDouble(mAmount) < needAmount) {
                    // an keeps two decimals; for example a needAmount of 1000.0 is shown as
                    // "1000.00".
                    String an = String.format("%.2f", needAmount);
                    // unit drops decimals when the percentage is whole. Ratio 0.2 gives n 20.0 and
                    // nn 20, so "20"; ratio 0.125 gives n 12.5 against nn 12, so "12.50".
                    double n = groupConfigBean.getFirstDonateRatio() * 100;
                    int nn = (int) n;
                    String unit = "";
                    if (n == nn) {
                        unit = String.format("%d", nn);
                    } else {
                        unit = String.format("%.2f", n);
                    }
                    ToastUtils.showToast(GroupDonationDetailActivity.this,
                            "发起人至少捐出筹款金额的" + unit + "%（" + an + "元）才能发起组团");
                    return;
                } else {
                    // The answer comes back through a callback. With automatic invoicing, the
                    // donor name, phone and invoice title must all be filled; they are checked in
                    // that order, and only the first gap is toasted before getUserInfo would
                    // start.
                    Tool.isAutoInvoice(context, projectBean.getTenantId(), new Tool.InvoiceCheckCallback() {
                        @Override
                        public void onResult(boolean isAutoInvoice) {
                            if (isAutoInvoice) {
                                if (TextUtils.isEmpty(mDdonationUser)) {
                                    ToastUtils.showToast(GroupDonationDetailActivity.this, "请填写捐赠人");
                                } else if (TextUtils.isEmpty(mDonationPhone)) {
                                    ToastUtils.showToast(GroupDonationDetailActivity.this, "请设置捐赠人联系方式");
                                } else if (TextUtils.isEmpty(mInvoiceTitleBean.getTitle())) {
                                    ToastUtils.showToast(GroupDonationDetailActivity.this, "请设置发票抬头");
                                } else {
                                    getUserInfo();
                                }
                            } else {
                                // Without automatic invoicing, the donor and invoice fields are
                                // not checked here, although submit still sends them.
                                getUserInfo();
                            }
                        }
                    });

                }
            } else {
                ToastUtils.showToast(GroupDonationDetailActivity.this, "请输入金额");
            }
        }

    };

    /**
     * 去支付
     */
    private void submit(final String teamId) {
        // Creates the trade order and, if the response carries an order id, opens the payment
        // selection screen.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        // Shows the loading dialog again, because the one from getUserInfo may already have been
        // closed by its onFinished.
        dialogShow();
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                final String urlname = "https://api.donation.example/api/trade/trade/tradeU2APar";
                final RequestParams params = Tool.getParams("", GroupDonationDetailActivity.this, urlname);
                params.addHeader("X-token", token);

                // The values go out as query parameters on a POST. They come from the popup
                // fields, mDetailBean, mReturnUrl and mInvoiceTitleBean.
                params.addQueryStringParameter("donationName", mDdonationUser);
                params.addQueryStringParameter("donationMobile", mDonationPhone);
                params.addQueryStringParameter("userRaemark", "");
                params.addQueryStringParameter("amount", mAmount);
                params.addQueryStringParameter("accountId", mDetailBean.getAccountId());
                // paymentMethod 21 and channel 22 are fixed values in every trade request made
                // here.
                params.addQueryStringParameter("paymentMethod", "21");
                String paymentMethodKey;
                // An empty teamId, which is the join path from getUserInfo, pays into mTeamId. A
                // non-empty one, coming from createGroupTeam, pays into the team just created.
                if (TextUtils.isEmpty(teamId)) {
                    paymentMethodKey = mTeamId;
                } else {
                    paymentMethodKey = teamId;
                }
                params.addQueryStringParameter("paymentMethodKey", paymentMethodKey);
                params.addQueryStringParameter("channel", "22");
                params.addQueryStringParameter("isAnonymous", misAnonymous);

                params.addQueryStringParameter("returnUrl", mReturnUrl);
                // The invoice fields are sent whether or not the tenant issues invoices
                // automatically.
                params.addQueryStringParameter("email", mInvoiceTitleBean.getEmail());
                params.addQueryStringParameter("title", mInvoiceTitleBean.getTitle());
                // The title type is turned into text by concatenating it with an empty string.
                params.addQueryStringParameter("userType", mInvoiceTitleBean.getTitleType() + "");
                params.addQueryStringParameter("taxpayerNum", mInvoiceTitleBean.getDutyNumber());

                params.addQueryStringParameter("tenantId", mDetailBean.getTenantId());
                x.http().post(params, new CommonCallback<String>() {
                    @Override
                    public void onError(Throwable arg0, boolean arg1) {
                        arg0.printStackTrace();
                        dialogDismiss();
                        if (arg0 instanceof org.xutils.ex.HttpException) {
                            org.xutils.ex.HttpException httpEx = (org.xutils.ex.HttpException) arg0;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent in = new Intent(GroupDonationDetailActivity.this, LoginActivity.class);
                                startActivity(in);
                                return;
                            }
                        }
                        ToastUtils.showToast(GroupDonationDetailActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(CancelledException arg0) {
                    }

                    @Override
                    public void onSuccess(String arg0) {
                        Log.d("result==", String.valueOf(params) + arg0);
                        BaseResponse<String> response = BaseResponse.parse(arg0, new TypeToken<BaseResponse<String>>() {
                        });
                        if (response != null && response.getStatusCode() == 1) {
                            // The data field is the order id; a success that has none shows the
                            // generic failure toast and opens nothing.
                            if (response.getDataPoints() != null) {
                                String orderId = response.getDataPoints();
                                toSelectPayment(orderId);
                            } else {
                                ToastUtils.showToast(GroupDonationDetailActivity.this, "获取数据失败");
                            }
                        } else if (response != null && response.getStatusMessage().contains("未登录")) {
                            // A non-success whose message mentions login opens LoginActivity
                            // instead of showing a toast.
                            Intent in = new Intent(context, LoginActivity.class);
                            enterActivity(in);
                        } else {
                            ToastUtils.showToast(GroupDonationDetailActivity.this, response == null ? "获取数据失败" : response.getStatusMessage());
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String mFailure) {
                Log.e(TAG, "mFailure:" + mFailure);
                dialogDismiss();
                ToastUtils.showToast(GroupDonationDetailActivity.this, "获取token失败");
            }

        });
    }

    private void toSelectPayment(String orderId) {
        // mFrom is saved under payTag before PaymentSelectActivity starts, which gets from 21 and
        // the order id as extras.
        SpUtils.setInt(GroupDonationDetailActivity.this, "payTag", mFrom);
        Intent in = new Intent(context, PaymentSelectActivity.class);
        in.putExtra("from", 21);
        in.putExtra("orderId", orderId);
        startActivity(in);
    }

    /**
     * The builder is kept in a field because shareshandler later reads its layoutToCapture.
     */
    private Builder dialogBuilder;
    private ShareTogetherTeamDialog sharedialog;

    private void openShareDialog() {
        // setData gets null, the team info and 2. Confirm posts message 101 and cancel posts 102
        // to shareshandler.
        dialogBuilder = new Builder(context);
        sharedialog = dialogBuilder.setData(null, teamDonationInfo, 2)
                .setCancelButton(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        shareshandler.sendEmptyMessage(102);
                    }
                }).setConfirmButton(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        shareshandler.sendEmptyMessage(101);
                    }
                }).create();
        // show goes through runOnUiThread; when called from a click on the main thread it runs at
        // once.
        runOnUiThread(new Runnable() {
            public void run() {
                sharedialog.show();
            }
        });
    }

    /**
     * Receives the share dialog's button messages on the thread it was created on.
     */
    Handler shareshandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only 101 acts: it captures the builder's layoutToCapture, passes the bitmap with
            // 公益分享 as the third argument to CaptureSaveUtil.saveBitmap, and then closes the
            // dialog.
            if (msg.what == 101) {
                Bitmap bitmap = captureLayout(dialogBuilder.layoutToCapture);
                CaptureSaveUtil.saveBitmap(GroupDonationDetailActivity.this, bitmap, "公益分享");
                sharedialog.dismiss();
            }
        }
    };

    // 截图
    private static Bitmap captureLayout(View layout) {
        // Enables the view's drawing cache, builds it, takes a Bitmap from it with createBitmap
        // and disables the cache again. The view must already be laid out with a non-zero size for
        // the cache to hold anything.
        layout.setDrawingCacheEnabled(true);
        layout.buildDrawingCache();
        Bitmap bmp = Bitmap.createBitmap(layout.getDrawingCache());
        layout.setDrawingCacheEnabled(false);
        return bmp;
    }
}
