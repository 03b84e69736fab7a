/*
 * Shows a paged, pull-to-refresh list of invoice titles from the server and lets the user open one
 * for editing or add a new one. onCreate wires the refresh layout and starts the first load.
 * getData fetches a token, requests the page held in page, and merges the result into mList, which
 * setData hands to the adapter. page and totalPage are shared by the refresh listener and every
 * request callback: a load-more raises page first, and each failure path lowers it again. Coming
 * back from the edit screen with result code 1 reloads from page one.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.InvoiceTitleBean;
import com.selvavio.andr.bean.PageResponse;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_invoice_title)
public class InvoiceTitleActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.listview)
    private MyListView mListview;

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;

    /**
     * Backing list for the adapter; replaced outright when page one arrives and appended to for
     * later pages.
     */
    private List<InvoiceTitleBean> mList = new ArrayList<>();
    private AAComAdapter mGoodAdapter;
    /**
     * One-based number of the page being requested; raised before a load-more request and lowered
     * on any failure, so the next load-more asks for the same page again.
     */
    private int page = 1;
    /**
     * Page count from the last successful response; it stays 0 until then, so a load-more before
     * any success only shows the no-more toast.
     */
    private int totalPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run before initView and the listener setup below, since both use the
        // injected title, mListview and mRefresh fields.
        x.view().inject(this);

        initView();

        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Pull-down restarts at page one, so the success handler replaces mList instead of
                // appending to it.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Asks for the next page only while one exists, e.g. page 2 of totalPage 3 becomes
                // 3. At 3 of 3 the toast shows and the footer is closed here, because no request
                // will close it.
                if (page < totalPage) {
                    page++;
                    getData();
                } else {
                    ToastUtils.showToast(InvoiceTitleActivity.this, "没有更多了");
                    mRefresh.finishLoadmore();
                }
            }
        });
        loadingDialog = createLoadingDialog(context, null);
        getData();
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("票据抬头");
        // Each row shows the title, a default badge that is visible only for the default entry,
        // and a type label.
        mGoodAdapter = new AAComAdapter<InvoiceTitleBean>(this, R.layout.item_invoice_title, mList) {

            @Override
            public void convert(AAViewHolder holder, final InvoiceTitleBean item) {
                TextView nameTv = holder.getTextView(R.id.name_tv);
                TextView contentTv = holder.getTextView(R.id.content_tv);
                TextView defaultTv = holder.getTextView(R.id.default_tv);
                nameTv.setText(item.getTitle());
                if (item.isTheDefault()) {
                    defaultTv.setVisibility(View.VISIBLE);
                } else {
                    defaultTv.setVisibility(View.GONE);
                }
                // Title type 0 gets the personal label; every other value gets the company label.
                String content = item.getTitleType() == 0 ? "个人票据抬头" : "企业票据抬头";
                contentTv.setText(content);
                RelativeLayout relativeLayout = holder.getRela(R.id.rl);
                relativeLayout.setFocusable(false);
                relativeLayout.setFocusableInTouchMode(false);

                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The edit screen opens only after the login check passes. It gets the
                        // item's Id and from 0, while the add button sends from 1 with no Id. Both
                        // use request code 1, so onActivityResult can reload the list.
                        Tool.isLogin(InvoiceTitleActivity.this.context, new Tool.LoginCheckCallback() {
                            @Override
                            public void onResult(boolean isLogin) {
                                if (isLogin) {
                                    Intent intent = new Intent();
                                    intent.putExtra("Id", item.getId());
                                    intent.putExtra("from", 0);
                                    intent.setClass(InvoiceTitleActivity.this, AddEditInvoiceTitleActivity.class);
                                    InvoiceTitleActivity.this.enterActivity(intent, 1);
                                } else {
                                    Tool.goLogin(InvoiceTitleActivity.this.context);
                                }
                            }
                        });

                    }
                });
            }
        };

        mListview.setAdapter(mGoodAdapter);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.add_btn, R.id.back})
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.add_btn:
                Intent intent = new Intent(this, AddEditInvoiceTitleActivity.class);
                intent.putExtra("from", 1);
                enterActivity(intent, 1);
                break;
        }
    }

    private static final String TAG = InvoiceTitleActivity.class.getName();

    private void getData() {
        // When offline, the page raised by a load-more is rolled back and both refresh indicators
        // are stopped, since no callback will run to do it.
        if (!HttpUtil.isNetworkConnected(this)) {
            if (page > 1) {
                page--;
            }
            noNetError();
            mRefresh.finishRefreshing();
            mRefresh.finishLoadmore();
            return;
        }
        dialogShow();

        // The request is built only after a token is obtained, because it goes out with the
        // X-token header.
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String xToken) {
                RequestParams params = Tool.getParams("", InvoiceTitleActivity.this,
                        "https://api.shop.example/api/trade/invoiceTitleConfig/front/getListByPage");
                params.addHeader("X-token", xToken);
                // Pages are ten items long; pageNo is whatever page holds at the moment the token
                // arrives.
                params.addQueryStringParameter("pageNo", String.valueOf(page));
                params.addQueryStringParameter("pageSize", "10");
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result ===>", params + result);
                        BaseResponse<PageResponse<InvoiceTitleBean>> response = BaseResponse.parse(result,
                                new TypeToken<BaseResponse<PageResponse<InvoiceTitleBean>>>() {
                                });
                        // A missing or non-1 status counts as failure: page is rolled back and the
                        // server's message is shown, or a generic one when nothing could be
                        // parsed.
                        if (response == null || response.getStatusCode() != 1) {
                            if (page > 1) {
                                page--;
                            }
                            ToastUtils.showToast(InvoiceTitleActivity.this,
                                    response != null ? response.getStatusMessage() : "获取数据失败");
                        } else {
                            PageResponse<InvoiceTitleBean> dataPoints = response.getDataPoints();
                            if (dataPoints != null) {
                                // totalPage is updated on every success, so later load-more checks
                                // use the latest page count.
                                totalPage = dataPoints.getPages();
                                List<InvoiceTitleBean> addList = dataPoints.getList();

                                // A null list becomes empty, so page one still clears the old rows
                                // and later pages add nothing.
                                if (addList == null) {
                                    addList = new ArrayList<>();
                                }
                                // Page one swaps the list reference; setData passes the new list
                                // to the adapter through resetData.
                                if (page == 1) {
                                    mList = addList;
                                } else {
                                    mList.addAll(addList);
                                }
                                setData();
                            }
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        if (page > 1) {
                            page--;
                        }
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String responseString = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + responseString);
                            // A 401 whose body holds the not-logged-in marker opens the login
                            // screen and returns before the toast and indicator calls; onFinished
                            // still stops the indicators afterwards.
                            if (errorCode.equals("401")) {
                                if (responseString != null && responseString.contains("未登录")) {
                                    Intent intent = new Intent(InvoiceTitleActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                        }
                        ToastUtils.showToast(InvoiceTitleActivity.this, "获取数据失败");
                        mRefresh.finishRefreshing();
                        mRefresh.finishLoadmore();
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                        mRefresh.finishRefreshing();
                        mRefresh.finishLoadmore();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        dialogDismiss();
                        mRefresh.finishRefreshing();
                        mRefresh.finishLoadmore();
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                if (page > 1) {
                    page--;
                }
                mRefresh.finishRefreshing();
                mRefresh.finishLoadmore();
                dialogDismiss();
            }
        });
    }

    private void setData() {
        // The adapter needs resetData because mList may now be a different list object than the
        // one it was built with.
        mGoodAdapter.resetData(mList);
        mGoodAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for request code 1, which both screen launches use, and only for result
        // code 1 from the edit screen.
        if (requestCode == 1 && resultCode == 1) {
            page = 1;
            getData();
        }

    }
}
