/*
 * Shows the signed-in user's joint-donation teams as a paged, pull-to-refresh list under a header
 * with their total amount and donation count. onCreate injects the views, builds the row adapter
 * and refresh listener, then starts the totals request and the first page request side by side.
 * Each request checks the network, fetches a token from TokenManager and only then sends an xUtils
 * GET with that token in the X-token header. The page and pageTotal fields are shared by refresh,
 * load-more, the response handlers and onActivityResult. Every failure path steps page back so the
 * next load-more asks for the same page again.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.MineTeamDonateBean;
import com.selvavio.andr.bean.PageResponse;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.TogetherZhengshuDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_mine_together_donate)
public class MineTogetherDonateActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;

    @ViewInject(R.id.listview)
    private ListView mListview;

    @ViewInject(R.id.donation_count)
    private TextView teamNum;

    @ViewInject(R.id.total_donation_amount)
    private TextView total_donation_amount;

    @ViewInject(R.id.create_team_btn)
    private Button createTeamBtn;

    /**
     * Backing list handed to the adapter. It is cleared when page 1 arrives and appended to for
     * later pages, so it holds every page loaded so far.
     */
    private List<MineTeamDonateBean> mDataList = new ArrayList<>();

    private AAComAdapter<MineTeamDonateBean> mTeamAdapter;//我的一起捐adapter

    private TogetherZhengshuDialog zhengshuDialog;

    /**
     * Page numbers start at 1. pageTotal is replaced by the server's page count on each successful
     * list response, and load-more continues only while page is below it.
     */
    private int page = 1;
    private int pageTotal = 1;
    /**
     * Both fields are overwritten by the certificate button of whichever row was clicked last.
     */
    private String selectedTeamId = "";
    private String projectId = "";
    private static final String TAG = MineTogetherDonateActivity.class.getCanonicalName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run before initView, because the @ViewInject fields stay null until
        // then.
        x.view().inject(this);

        initView();
        // The two requests run independently, so their responses can arrive in either order.
        getTotalData();
        getListData();
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("我的一起捐");
        // convert runs for every row view that is shown, including recycled ones. Each listener is
        // set again there so it captures the bean of the row currently shown, not one from an
        // earlier use of the view.
        mTeamAdapter = new AAComAdapter<MineTeamDonateBean>(MineTogetherDonateActivity.this, R.layout.item_mine_together_donate, mDataList) {
            @Override
            public void convert(AAViewHolder holder, MineTeamDonateBean bean) {
                TextView company_name_tv = holder.getTextView(R.id.company_name_tv);
                TextView amount_tv = holder.getTextView(R.id.amount_tv);
                TextView count_tv = holder.getTextView(R.id.count_tv);
                TextView date_tv = holder.getTextView(R.id.date_tv);
                TextView description_tv = holder.getTextView(R.id.description_tv);
                Button certificate_btn = holder.getBtn(R.id.certificate_btn);
                Button edit_btn = holder.getBtn(R.id.edit_btn);
                TextView name_tv = holder.getTextView(R.id.name_tv);
                Button open_invoice_btn = holder.getBtn(R.id.open_invoice_btn);
                Button invoice_btn = holder.getBtn(R.id.invoice_btn);

                name_tv.setText(bean.getCompanyName());
                company_name_tv.setText(bean.getProjectName());
                amount_tv.setText("筹款金额：" + bean.getCurrentAmount() + "元");
                count_tv.setText("参与人次：" + bean.getCurrentCount() + "次");
                // Shows only the text before the first space of createTime. A value of the form "A
                // B" shows "A", and a value with no space is shown whole.
                date_tv.setText(bean.getCreateTime().split(" ")[0]);
                description_tv.setText(bean.getDescription());

                // Both conditions must hold for the button to show. For example,
                // togetherTeamInvoice 0 with isWechatApply true shows it, while -1 hides it
                // whatever the flag.
                if (bean.getTogetherTeamInvoice() >= 0 && bean.isWechatApply()) {
                    open_invoice_btn.setVisibility(View.VISIBLE);
                } else {
                    open_invoice_btn.setVisibility(View.GONE);
                }

                // Only state 40 hides the edit button. Every other state value shows it.
                if (bean.getState()!=40){
                    edit_btn.setVisibility(View.VISIBLE);
                }else {
                    edit_btn.setVisibility(View.GONE);
                }

                //项目名字跳转到项目详情
                company_name_tv.setOnClickListener( view -> {
                        Intent intent = new Intent();
                        intent.putExtra("projectId", bean.getProjectId());
                        intent.putExtra("from", 2);
                        intent.setClass(MineTogetherDonateActivity.this, ProjectDetailActivity.class);
                        enterActivity(intent);
                    }
                );

                //一起捐名字跳转到一起捐详情页面
                name_tv.setOnClickListener( view -> {
                        Intent intent = new Intent();
                        intent.putExtra("Id", bean.getId());
                        intent.putExtra("from", 0);
                        intent.setClass(MineTogetherDonateActivity.this, TogetherDonatePageDetailActivity.class);
                        enterActivity(intent);
                    }
                );

                //捐赠证书
               certificate_btn.setOnClickListener(view -> {
                        selectedTeamId = bean.getId();
                        projectId = bean.getProjectId();
                        // A new dialog instance is built and shown on each click, with mode 2 and
                        // the row's project and team ids.
                        TogetherZhengshuDialog.newInstance(projectId, selectedTeamId, 2)
                                .show(getSupportFragmentManager(), "zhengshuDialog");
                    }
                );

                //申请开发票
                open_invoice_btn.setOnClickListener( view  -> {
                        Intent intent = new Intent();
                        intent.putExtra("Id", bean.getId());
                        intent.putExtra("projectId", bean.getProjectId());
                        intent.putExtra("from", 1);
                        intent.setClass(MineTogetherDonateActivity.this, MakeOutInvoiceActivity.class);
                        // Started with request code 1. onActivityResult checks only the result
                        // code, so a result of 1 from this screen reloads the list.
                        enterActivity(intent, 1);
                    }
                );

                //发票记录
                invoice_btn.setOnClickListener( view ->{
                        Intent intent = new Intent();
                        intent.putExtra("Id", bean.getId());
                        intent.setClass(MineTogetherDonateActivity.this, InvoiceRecodeActivity.class);
                        enterActivity(intent, 1);
                    }
                );

                //编辑一起捐信息
                edit_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("Id", bean.getId());
                        intent.putExtra("projectId", bean.getProjectId());
                        intent.putExtra("from", 2);
                        intent.setClass(MineTogetherDonateActivity.this, TogetherDonatePageActivity.class);
                        enterActivity(intent, 1);
                    }
                });
            }
        };

        mListview.setAdapter(mTeamAdapter);

        // Pull-down resets to page 1, so the next response replaces the list instead of appending
        // to it.
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                getListData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // For example, with pageTotal 3, pages 2 and 3 load in turn. At page 3 the else
                // branch runs, stops the load-more spinner, which would otherwise keep spinning,
                // and shows the no-more-data toast.
                if (page < pageTotal) {
                    page++;
                    getListData();
                } else {
                    mRefresh.finishLoadmore();
                    ToastUtils.showToast(MineTogetherDonateActivity.this, "没有更多数据");
                }
            }
        });

    }

    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.create_team_btn})
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.create_team_btn:
                Intent intent = new Intent(this, DonationMonthTogetherListActivity.class);
                intent.putExtra("from", 2);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Loads the header totals with teamType 0. No loading dialog is created here, so dialogDismiss
     * in onError only closes a dialog that the list request may have opened.
     */
    private void getTotalData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }

        TokenManager mt = TokenManager.getInstance(this);
        mt.getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {

                final RequestParams params = Tool.getParams("", MineTogetherDonateActivity.this, "https://api.donation-platform.example/api/donatemethod/donatetogether/gyb/count_user");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("teamType", "0");
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result ===>", params + result);
                        BaseResponse<MineTeamTotalBean> response = BaseResponse.parse(result, new com.google.gson.reflect.TypeToken<BaseResponse<MineTeamTotalBean>>() {
                        });
                        // A status code of 1 means success. Otherwise the server's message is
                        // shown, or a generic failure toast when the body could not be parsed.
                        if (response != null && response.getStatusCode() == 1) {
                            MineTeamTotalBean tempBean = response.getDataPoints();
                            total_donation_amount.setText(tempBean.getCurrentAmount() + "");
                            teamNum.setText("共捐赠" + tempBean.getCurrentCount() + "次");
                        } else {
                            ToastUtils.showToast(MineTogetherDonateActivity.this, response != null ? response.getStatusMessage() : "获取数据失败");
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 检查特定的错误码
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(MineTogetherDonateActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(MineTogetherDonateActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });

            }

            @Override
            public void onFailure(String error) {
                ToastUtils.showToast(MineTogetherDonateActivity.this, "获取token失败");
            }
        });
    }

    /**
     * Fetches the current page, 10 rows at a time. Refresh and load-more set page before calling
     * this.
     */
    private void getListData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            // Undoes the increment that load-more made. For example, load-more moves page from 2
            // to 3, the network is down, and page goes back to 2 so the next attempt asks for page
            // 3 again. On page 1 nothing changes.
            if (page > 1) page--;
            finishRefresh();
            return;
        }
        // Created before the token fetch. Each callback below, including the token failure,
        // dismisses it, so the dialog cannot outlive the request.
        loadingDialog = createLoadingDialog(context, null);

        TokenManager mt = TokenManager.getInstance(this);
        mt.getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {

                final RequestParams params = Tool.getParams("", MineTogetherDonateActivity.this, "https://api.donation-platform.example/api/donatemethod/donatetogether/gyb/front/jet/list_user");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("pageNo", String.valueOf(page));
                params.addQueryStringParameter("pageSize", "10");
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result ===>", params + result);
                        BaseResponse<PageResponse<MineTeamDonateBean>> response = BaseResponse.parse(result, new com.google.gson.reflect.TypeToken<BaseResponse<PageResponse<MineTeamDonateBean>>>() {
                        });
                        if (response != null && response.getStatusCode() == 1) {
                            PageResponse<MineTeamDonateBean> pageResponce = response.getDataPoints();
                            if (pageResponce != null) {
                                pageTotal = pageResponce.getPages();
                                List<MineTeamDonateBean> dataList = pageResponce.getList();
                                // A page-1 response replaces the list, and later pages are
                                // appended. An empty or null page still notifies the adapter, so a
                                // reload that returns nothing clears the rows on screen.
                                if (page == 1) {
                                    mDataList.clear();
                                }
                                if (dataList != null && !dataList.isEmpty()) {
                                    mDataList.addAll(dataList);
                                }
                                // The same list instance is passed back, because the adapter was
                                // built around mDataList.
                                mTeamAdapter.resetData(mDataList);
                                mTeamAdapter.notifyDataSetChanged();
                            }

                        } else {
                            // A server-side failure is treated like a network failure: page steps
                            // back so the same page can be retried.
                            if (page > 1) page--;
                            ToastUtils.showToast(MineTogetherDonateActivity.this, response != null ? response.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                        finishRefresh();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        // page is restored and the spinners are stopped before the login check, so
                        // a redirect to login still leaves the paging state consistent.
                        if (page > 1) page--;
                        finishRefresh();

                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 检查特定的错误码
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(MineTogetherDonateActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(MineTogetherDonateActivity.this, "获取数据失败");
                        finishRefresh();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        dialogDismiss();
                        if (page > 1) page--;
                        finishRefresh();
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                dialogDismiss();
                if (page > 1) page--;
                finishRefresh();
                ToastUtils.showToast(MineTogetherDonateActivity.this, "获取token失败");
            }
        });
    }

    /**
     * Stops both the refresh and load-more animations, because callers do not track which gesture
     * started the request. The null check covers calls made before injection has set the view.
     */
    private void finishRefresh() {
        if (mRefresh != null) {
            mRefresh.finishRefreshing();
            mRefresh.finishLoadmore();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child screen that returns result code 1 triggers a reload from page 1. The header
        // totals are not requested again.
        if (resultCode == 1) {
            page = 1;
            getListData();
        }
    }

    /**
     * Gson target for the totals response. Its field names must match the JSON keys, and only
     * currentAmount and currentCount are shown on screen.
     */
    public static class MineTeamTotalBean {
        private int teamNum;
        private BigDecimal currentAmount;
        private int currentCount;

        public BigDecimal getCurrentAmount() {
            return currentAmount;
        }

        public void setCurrentAmount(BigDecimal currentAmount) {
            this.currentAmount = currentAmount;
        }

        public int getCurrentCount() {
            return currentCount;
        }

        public void setCurrentCount(int currentCount) {
            this.currentCount = currentCount;
        }

        public int getTeamNum() {
            return teamNum;
        }

        public void setTeamNum(int teamNum) {
            this.teamNum = teamNum;
        }
    }
}
