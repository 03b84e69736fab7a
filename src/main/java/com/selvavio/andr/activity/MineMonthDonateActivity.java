/*
 * Shows the signed-in user's monthly donation plans: a header with totals and a paged list of
 * plans. onCreate injects the views, builds the list adapter and the pull-to-refresh listener,
 * then starts two separate requests, one for the totals and one for the first page of the list.
 * Each request first gets a token from TokenManager, sends it in an X-token header, and treats the
 * response as successful only when BaseResponse reports status code 1. The fields page and
 * pageTotal are shared between the refresh handlers and the list callbacks: load-more increases
 * page before the request, and most failure paths lower it again so the next load-more asks for
 * the same page. Row taps open the detail, pairing or project screens, and a result code of 1 from
 * another screen reloads the list from page 1.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.MyMonthDonationBean;
import com.selvavio.andr.bean.PageResponse;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_mine_month_donate)
public class MineMonthDonateActivity extends BaseActivity {
    private static final String TAG = MineMonthDonateActivity.class.getName();
    @ViewInject(R.id.title)
    private TextView title;
    /**
     * Despite the field name, getTotalData fills this with the plan count, not an amount.
     */
    @ViewInject(R.id.total_count)
    private TextView total_donation_amount;
    /**
     * Filled with finishAmount from the totals response.
     */
    @ViewInject(R.id.already_count_tv)
    private TextView already_count_tv;
    /**
     * Filled with the donation count, shown as "共捐赠N次".
     */
    @ViewInject(R.id.donation_count)
    private TextView teamNum;
    @ViewInject(R.id.pair_btn)
    private Button pairBtn;

    @ViewInject(R.id.listview)
    private ListView mListview;
    /**
     * Backing list handed to the adapter; a page-1 response clears it and later pages are appended
     * to it.
     */
    private List<MyMonthDonationBean> mDataList = new ArrayList<MyMonthDonationBean>();
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;

    /**
     * One-based number of the page being requested; it never goes below 1 because every rollback
     * checks page > 1 first.
     */
    private int page = 1;
    /**
     * Total page count from the last list response. It starts at 1, so a load-more before any
     * response only shows the "no more data" toast.
     */
    private int pageTotal = 1;
    private String searchValue = "";
    private String selectedTeamId = "";
    private String projectId = "";

    private AAComAdapter mTeamAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initView, because initView uses the @ViewInject fields and
        // they are null until this call fills them.
        x.view().inject(this);
        initView();
        //请求顶部数据
        getTotalData();
        //获取列表数据
        getListData();
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("我的月捐");
        // Creates the dialog that dialogShow and dialogDismiss open and close around list
        // requests.
        loadingDialog = createLoadingDialog(context, null);
        mTeamAdapter = new AAComAdapter<MyMonthDonationBean>(MineMonthDonateActivity.this, R.layout.item_my_month_donation, mDataList) {
            @Override
            public void convert(AAViewHolder helper, MyMonthDonationBean item) {

                TextView project_title = helper.getTextView(R.id.project_title);
                TextView donate_count = helper.getTextView(R.id.donate_count);
                TextView status_tv = helper.getTextView(R.id.status_tv);
                ImageView project_img_iv = helper.getImage(R.id.project_img_iv);
                TextView pair_tv = helper.getTextView(R.id.pair_tv);
                TextView month_tv = helper.getTextView(R.id.month_tv);
                Tool.getImageByCorners(MineMonthDonateActivity.this, item.getProjectLogo(), R.mipmap.default_ic, project_img_iv, 8);
                project_title.setText(item.getProjectName());
                // Masking with 0xFFFFFF drops the alpha byte and %06X pads to six uppercase hex
                // digits. For example, 0xFF1E90FF becomes "#1E90FF", a value an HTML font tag
                // accepts.
                String color = String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.main_tab_select));
                // Only the finished count and the donated amount get the highlight colour; the
                // rest of the sentence keeps the default text colour.
                donate_count.setText(Html.fromHtml("已捐赠" + "<font color=\"" + color + "\">" + item.getFinishNumber() + "</font>" + "人，捐赠" +  "<font color=\"" + color + "\">" + item.getDonateAmount()
                         + "</font>" + "元"));
                // The pair label is hidden when poolIds is null. Because of that, the click
                // handler below only calls size() on rows that have a list.
                if (item.getPoolIds() != null) {
                    pair_tv.setVisibility(View.VISIBLE);
                } else {
                    pair_tv.setVisibility(View.GONE);
                }

                // Maps the status codes -1, 1, 2 and 3 to a label and a background. Any other
                // value leaves the label's text and background unchanged.
                if (item.getStatus() == -1) {
                    status_tv.setText("待订阅");
                    status_tv.setBackgroundResource(R.drawable.blue_raduis_right);
                } else if (item.getStatus() == 1) {
                    status_tv.setText("进行中");
                    status_tv.setBackgroundResource(R.drawable.green_raduis_right);
                } else if (item.getStatus() == 2) {
                    status_tv.setText("已结束");
                    status_tv.setBackgroundResource(R.drawable.red_raduis_right);
                } else if (item.getStatus() == 3) {
                    status_tv.setText("已取消");
                    status_tv.setBackgroundResource(R.drawable.gray_raduis_right);
                }
                // A single pool opens the one-pool screen with from=1. Any other size, including
                // an empty list, opens the multi-pool screen with from=2.
                pair_tv.setOnClickListener(v -> {
                    if (item.getPoolIds().size() == 1) {
                        Intent inte = new Intent(MineMonthDonateActivity.this, MineMonthDonateOneActivity.class);
                        inte.putExtra("bean", item);
                        inte.putExtra("from", 1);
                        enterActivity(inte);
                    } else {
                        Intent inte = new Intent(MineMonthDonateActivity.this, MineMonthDonateMoreActivity.class);
                        inte.putExtra("bean", item);
                        inte.putExtra("from", 2);
                        enterActivity(inte);
                    }
                });
                // Only the plan id is passed; the detail screen gets nothing else from this row.
                month_tv.setOnClickListener(v -> {
                    Intent inte = new Intent(MineMonthDonateActivity.this, MineMonthDonateDetailActivity.class);
                    inte.putExtra("Id", item.getId());
                    enterActivity(inte);
                });
                project_title.setOnClickListener(v->{
                    Intent inte = new Intent(MineMonthDonateActivity.this, ProjectDetailActivity.class);
                    inte.putExtra("projectId", item.getProjectId());
                    inte.putExtra("from", 2);
                    enterActivity(inte);
                });
            }
        };
        mListview.setAdapter(mTeamAdapter);

        // Pull-down sets page to 1, so the success callback clears mDataList before adding the new
        // rows.
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                getListData();
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // With page 2 and pageTotal 3, this requests page 3. With page 3 and pageTotal 3,
                // it sends no request: it only stops the footer spinner and shows a toast.
                if (page < pageTotal) {
                    ++page;
                    getListData();
                } else {
                    mRefresh.finishLoadmore();
                    ToastUtils.showToast(MineMonthDonateActivity.this, "没有更多数据");
                }
            }
        });
    }

    /**
     * Bound through the same xUtils injection as the views, so it handles clicks on the back
     * button and the pair button.
     */
    @Event(type = View.OnClickListener.class,
            value = {R.id.back,
                    R.id.pair_btn})
    private void onBtnClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.pair_btn:
                // Started with startActivity, so this screen does not return a result to
                // onActivityResult.
                Intent inte2 = new Intent(this, DonationMonthTogetherListActivity.class);
                inte2.putExtra("from", 3);
                startActivity(inte2);
                break;
        }
    }

    /**
     * Fills the three header fields. With no network it shows the offline error and sends nothing;
     * it does not show the loading dialog.
     */
    private void getTotalData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        // The token arrives asynchronously, so the request is built inside the callback. A token
        // failure only shows a toast.
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                String url = "https://api.donation.example/api/donatemethod/monthDonate/getMonthDonateTotalByUser";

                RequestParams params = Tool.getParams("", MineMonthDonateActivity.this, url);
                params.addHeader("X-token", token);

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result ===>", params + result);

                        // The anonymous TypeToken subclass keeps the full generic type, so the
                        // JSON can be parsed into BaseResponse holding a MineTeamTotalBean.
                        TypeToken<BaseResponse<MineTeamTotalBean>> type = new TypeToken<BaseResponse<MineTeamTotalBean>>() {
                        };

                        BaseResponse<MineTeamTotalBean> response = BaseResponse.parse(result, type);

                        // On failure the toast shows the server's message, or a fixed text when
                        // parsing returned null.
                        if (response != null && response.getStatusCode() == 1) {
                            MineTeamTotalBean bean = response.getDataPoints();
                            total_donation_amount.setText("" + bean.getPlanCount());
                            already_count_tv.setText("" + bean.getFinishAmount());
                            teamNum.setText("共捐赠" + bean.getDonateCount() + "次");
                        } else {
                            ToastUtils.showToast(MineMonthDonateActivity.this, response != null ? response.getStatusMessage() : "获取数据失败");
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String errorMessage = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + errorMessage);

                            // A 401 carrying the "未登录" message opens the login screen and returns
                            // before the generic failure toast.
                            if (errorCode.equals("401") && errorMessage != null && errorMessage.contains("未登录")) {
                                Intent intent = new Intent(MineMonthDonateActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(MineMonthDonateActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                ToastUtils.showToast(MineMonthDonateActivity.this, "获取token失败");
            }
        });
    }

    /**
     * Loads page number page into the list. Offline, it undoes the load-more step; for example,
     * page 3 goes back to 2 and both spinners stop, so the next load-more asks for page 3 again.
     */
    private void getListData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            if (page > 1) page--;
            finishRefresh();
            return;
        }
        // The dialog opens before the token request. Success, error, cancel and token failure each
        // dismiss it.
        dialogShow();
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                String url = "https://api.donation.example/api/donatemethod/monthDonate/getMonthDonatePlansListByPage";

                RequestParams params = Tool.getParams("", MineMonthDonateActivity.this, url);
                params.addHeader("X-token", token);
                // The page size is fixed at 10. Together with pageNo, this lets the server work
                // out its pages value, which becomes pageTotal.
                params.addQueryStringParameter("pageNo", String.valueOf(page));
                params.addQueryStringParameter("pageSize", "10");
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result ===>", params + result);

                        TypeToken<BaseResponse<PageResponse<MyMonthDonationBean>>> type = new TypeToken<BaseResponse<PageResponse<MyMonthDonationBean>>>() {
                        };

                        BaseResponse<PageResponse<MyMonthDonationBean>> response = BaseResponse.parse(result, type);

                        if (response != null && response.getStatusCode() == 1) {
                            PageResponse<MyMonthDonationBean> dataResponse = response.getDataPoints();
                            if (dataResponse != null) {
                                // pageTotal is updated on every successful response, so a change
                                // on the server side takes effect on the next load-more check.
                                pageTotal = dataResponse.getPages();
                                List<MyMonthDonationBean> projectList = dataResponse.getList();

                                // Page 1 replaces the list and later pages append to it. An empty
                                // or null page list still redraws the list without adding rows.
                                if (page == 1) {
                                    mDataList.clear();
                                }
                                if (projectList != null && !projectList.isEmpty()) {
                                    mDataList.addAll(projectList);
                                }
                                // The adapter is given the same list again and then told to
                                // redraw.
                                mTeamAdapter.resetData(mDataList);
                                mTeamAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A non-success status undoes the page step so the same page can be
                            // requested again.
                            if (page > 1) page--;
                            ToastUtils.showToast(MineMonthDonateActivity.this, response != null ? response.getStatusMessage() : "获取数据失败");
                        }
                        // Runs for both branches. If the data payload is null, the list is
                        // unchanged but the dialog and spinners still close.
                        dialogDismiss();
                        finishRefresh();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String errorMessage = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + errorMessage);

                            // Being signed out opens login, undoes the page step and stops the
                            // spinners, without the generic toast.
                            if (errorCode.equals("401") && errorMessage != null && errorMessage.contains("未登录")) {
                                Intent intent = new Intent(MineMonthDonateActivity.this, LoginActivity.class);
                                startActivity(intent);
                                if (page > 1) page--;
                                finishRefresh();
                                return;
                            }
                        }
                        ToastUtils.showToast(MineMonthDonateActivity.this, "获取数据失败");
                        if (page > 1) page--;
                        finishRefresh();
                    }

                    // Cancellation closes the dialog and spinners but leaves page unchanged.
                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dialogDismiss();
                        finishRefresh();
                    }

                    // Cleanup is done in each callback above, so nothing is left for this hook.
                    @Override
                    public void onFinished() {
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                // When the token cannot be obtained no request is sent, so the same rollback and
                // cleanup happen here.
                dialogDismiss();
                if (page > 1) page--;
                finishRefresh();
                ToastUtils.showToast(MineMonthDonateActivity.this, "获取token失败");
            }
        });
    }

    /**
     * Stops both the pull-down and the load-more animations, because either one may have started
     * the request.
     */
    private void finishRefresh() {
        if (mRefresh != null) {
            mRefresh.finishRefreshing();
            mRefresh.finishLoadmore();
        }

    }

    /**
     * Gson target for the totals payload. Gson fills the fields by reflection from the JSON keys
     * planCount, donateCount and finishAmount, so renaming a field breaks that mapping.
     */
    public static class MineTeamTotalBean {
        private int planCount;//方案数
        private int donateCount;//捐赠次数
        private double finishAmount;//已完成金额

        public int getPlanCount() {
            return planCount;
        }

        public void setPlanCount(int planCount) {
            this.planCount = planCount;
        }

        public int getDonateCount() {
            return donateCount;
        }

        public void setDonateCount(int donateCount) {
            this.donateCount = donateCount;
        }

        public double getFinishAmount() {
            return finishAmount;
        }

        public void setFinishAmount(double finishAmount) {
            this.finishAmount = finishAmount;
        }
    }

    /**
     * A returning screen that sets result code 1 makes this screen reload from page 1, replacing
     * the current rows. Other result codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            page = 1;
            getListData();
        }
    }
}
