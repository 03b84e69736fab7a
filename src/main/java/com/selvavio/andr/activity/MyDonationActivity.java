/*
 * Lists the logged-in user's donation records page by page and opens the donated project when a
 * row is tapped. The first load, a pull-to-refresh and a load-more all go through getData. getData
 * first gets a token, then requests page `page`, and merges the result into mList: page 1 replaces
 * the list and any later page is appended. setData then pushes mList to the adapter. Every failure
 * path moves `page` back by one, so the next load-more asks for the same page again.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.MyDonationBean;
import com.selvavio.andr.bean.PageResponse;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的捐赠：the logged-in user's paid donations (trades), 10 per page, pull to refresh and load
 * more. A row opens the donated project.
 */
@ContentView(R.layout.activity_my_donation)
public class MyDonationActivity extends BaseActivity {
    private static final String TAG = MyDonationActivity.class.getName();

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.listview)
    private ListView mListview;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;

    private AAComAdapter<MyDonationBean> mAdapter;
    private List<MyDonationBean> mList = new ArrayList<>();
    /**
     * The current page, counted from 1. It is raised before a load-more and lowered again if that
     * load fails.
     */
    private int page = 1;
    /**
     * Holds 0 until the first successful response. A load-more before that shows "没有更多了", because
     * 1 < 0 is false.
     */
    private int totalPage = 0;
    /**
     * Amounts always get two decimals, e.g. 5 → "5.00" and 0.5 → "0.50".
     */
    private final DecimalFormat amountFormat = new DecimalFormat("0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // The dialog must exist before getData, which calls dialogShow.
        loadingDialog = createLoadingDialog(context, null);
        initView();
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A refresh goes back to page 1, and getData then clears the list instead of
                // appending.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Example: with totalPage 3 and page 2, page becomes 3 and is loaded. At page 3
                // nothing is requested and only the indicator is stopped.
                if (page < totalPage) {
                    page++;
                    getData();
                } else {
                    ToastUtils.showToast(MyDonationActivity.this, "没有更多了");
                    mRefresh.finishLoadmore();
                }
            }
        });
        getData();
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("我的捐赠");
        mAdapter = new AAComAdapter<MyDonationBean>(this, R.layout.my_donation_list_item, mList) {
            @Override
            public void convert(AAViewHolder holder, MyDonationBean item) {
                // Loads the project photo with corners of radius 8, using default_ic as the
                // placeholder.
                Tool.getImageByCorners(MyDonationActivity.this.context, item.getProjectPhoto(), R.mipmap.default_ic, holder.getImage(R.id.project_img_iv), 8f);
                holder.setText(R.id.project_title_tv, item.getProjectTitle());
                holder.setText(R.id.amount_tv, "捐赠金额：" + amountFormat.format(item.getAmount()) + "元");
                holder.setText(R.id.pay_time_tv, "捐赠时间：" + item.getPayTime());
                holder.setText(R.id.trade_no_tv, "捐赠流水号：" + item.getTradeNo());
            }
        };
        mListview.setAdapter(mAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // An empty list shows one "no data" row, which has no item.
                MyDonationBean item = mAdapter.getItem(i);
                if (item == null) {
                    return;
                }
                Intent intent = new Intent(MyDonationActivity.this, ProjectDetailActivity.class);
                intent.putExtra("projectId", item.getProjectId());
                enterActivity(intent);
            }
        });
    }

    @Event(value = {R.id.back}, type = View.OnClickListener.class)
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    private void getData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            // Without a connection, the page raised by load-more is undone and both refresh
            // indicators are stopped, since no request will finish them.
            if (page > 1) page--;
            noNetError();
            mRefresh.finishRefreshing();
            mRefresh.finishLoadmore();
            return;
        }
        dialogShow();
        // The request is built only inside the token callback, so each load uses a current token
        // in the X-token header.
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                final RequestParams params = Tool.getParams("", context, "https://wx.donation.example/api/trade/invoiceProject/gyb/front/invoiceListByLoginUser");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("pageNo", page + "");
                params.addQueryStringParameter("pageSize", "10");
                params.addQueryStringParameter("payState", "1");
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", result);
                        BaseResponse<PageResponse<MyDonationBean>> response = BaseResponse.parse(result,
                                new TypeToken<BaseResponse<PageResponse<MyDonationBean>>>() {
                                });
                        // Only status code 1 counts as success. Any other code, or a body that
                        // cannot be parsed, shows the server message or a fallback text.
                        if (response != null && response.getStatusCode() == 1) {
                            PageResponse<MyDonationBean> pageData = response.getDataPoints();
                            if (pageData != null) {
                                // totalPage is refreshed from every successful page, so later
                                // load-more checks use the server's latest count.
                                totalPage = pageData.getPages();
                                if (page == 1) {
                                    mList.clear();
                                }
                                if (pageData.getList() != null) {
                                    mList.addAll(pageData.getList());
                                }
                                setData();
                            }
                        } else {
                            // A rejected load-more is undone, e.g. page 3 → 2, so the next attempt
                            // requests page 3 again.
                            if (page > 1) page--;
                            ToastUtils.showToast(MyDonationActivity.this, response != null ? response.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        if (page > 1) page--;
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String message = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + message);
                            // A 401 whose body contains "未登录" opens the login screen and skips the
                            // failure toast. Any other error only shows the toast.
                            if ("401".equals(errorCode) && message != null && message.contains("未登录")) {
                                startActivity(new Intent(MyDonationActivity.this, LoginActivity.class));
                                return;
                            }
                        }
                        ToastUtils.showToast(MyDonationActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        if (page > 1) page--;
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                        mRefresh.finishRefreshing();
                        mRefresh.finishLoadmore();
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                if (page > 1) page--;
                dialogDismiss();
                mRefresh.finishRefreshing();
                mRefresh.finishLoadmore();
            }
        });
    }

    private void setData() {
        // The adapter gets the whole merged list, so it always matches mList, including the
        // cleared list after a refresh.
        mAdapter.resetData(mList);
        mAdapter.notifyDataSetChanged();
    }
}
