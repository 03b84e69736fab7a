/*
 * Shows a paged list of donation records that can have an invoice requested, loaded from a remote
 * endpoint ten items at a time. onCreate binds the views, sets up pull-to-refresh and load-more,
 * then fetches page 1. getData first gets a token, then sends the GET request, and merges the
 * parsed page into mList before setData pushes it to the adapter. The fields page and totalPage
 * are shared by the refresh listener and the callbacks: page is the page being requested and is
 * stepped back after a failed request, while totalPage caps load-more. Each row's button opens
 * MakeOutInvoiceActivity for that project after a login check.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.InvoiceBean;
import com.selvavio.andr.bean.PageResponse;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.TextColorUtil;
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

@ContentView(R.layout.activity_my_invoice)
public class MyInvoiceActivity extends BaseActivity {

    private static final String TAG = MyInvoiceActivity.class.getName();
    @ViewInject(R.id.listview)
    private MyListView mListview;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;
    private AAComAdapter mGoodAdapter;

    @ViewInject(R.id.title)
    private TextView title;

    /**
     * Rows shown by the adapter; the list is replaced when page 1 arrives and appended to for
     * later pages.
     */
    private List<InvoiceBean> mList = new ArrayList<>();
    /**
     * One-based page number sent as pageNo; onLoadMore raises it before a request, and a failed
     * request lowers it again so a retry asks for the same page.
     */
    private int page = 1;
    /**
     * Page count from the last successful response; while it is still 0, load-more sends no
     * request and only shows the no-more toast.
     */
    private int totalPage=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which uses title and mListview as filled in here.
        x.view().inject(this);
        initView();
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {//下拉刷新监听
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Example: with totalPage 3 and page 2, page becomes 3 and is fetched; at page 3
                // the toast shows and the footer is closed here, because no request will close it.
                if (page < totalPage) {
                    page++;
                    getData();
                } else {
                    ToastUtils.showToast(MyInvoiceActivity.this, "没有更多了");
                    mRefresh.finishLoadmore();
                }
            }
        });
        // Created before the first getData so that dialogShow has a dialog to show.
        loadingDialog = createLoadingDialog(context, null);
        getData();
    }

    protected void initView() {
        super.initView();
        title.setText("捐赠项目");

        //初始化适配器
        mGoodAdapter = new AAComAdapter<InvoiceBean>(MyInvoiceActivity.this, R.layout.item_invoice_layout, mList) {
            @Override
            public void convert(AAViewHolder holder, final InvoiceBean bean) {

                holder.setText(R.id.name_tv,"发起方："+bean.getProjectManageOrgname());
                holder.setText(R.id.title_tv,bean.getProjectName());
                TextView contentTv = holder.getTextView(R.id.amount_tv);
                ImageView imageView = holder.getImage(R.id.img);
                Button donationBtn = holder.getBtn(R.id.donation_btn);

                Tool.getImageByCorners(MyInvoiceActivity.this, bean.getProjectPhoto(), R.mipmap.default_ic, imageView,8);
                contentTv.setText(Html.fromHtml(TextColorUtil.colorOne("捐赠金额：",""+bean.getUninvoicedAmount(),"元",MyInvoiceActivity.this,R.color.main_tab_select)));

                // A focusable button inside a ListView row takes focus from the row and blocks
                // item clicks, so it is made non-focusable but still handles its own clicks.
                donationBtn.setFocusable(false);
                donationBtn.setFocusableInTouchMode(false);
                donationBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Login state is checked through a callback, and only that callback
                        // chooses between the invoice screen for this project and the login
                        // screen.
                        Tool.isLogin(context, new Tool.LoginCheckCallback() {
                            @Override
                            public void onResult(boolean isLogin) {
                                if (isLogin) {
                                    Intent intent = new Intent();
                                    intent.putExtra("projectId",bean.getProjectId());
                                    // from is always 0 for entries opened from this list.
                                    intent.putExtra("from",0);
                                    intent.setClass(MyInvoiceActivity.this, MakeOutInvoiceActivity.class);
                                    startActivity(intent);
                                } else {
                                    Tool.goLogin(context);
                                }
                            }
                        });

                    }
                });

            }
        };
        mListview.setAdapter(mGoodAdapter);


    }


    @Event(value = {R.id.back,R.id.import_btn,R.id.record_btn}, type = View.OnClickListener.class)
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back://返回按钮
                finish();
                break;
            case R.id.import_btn:
                Intent intent =new Intent(MyInvoiceActivity.this,OnceDonateRelateActivity.class);
                enterActivity(intent);
                break;
            case R.id.record_btn:
                Intent recod =new Intent(MyInvoiceActivity.this,InvoiceRecodeActivity.class);
                enterActivity(recod);
                break;
        }
    }

    /**
     * Fetches the page held in page and updates the list; each exit path closes the refresh and
     * load-more indicators and, once it has been shown, the loading dialog.
     */
    private void getData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            // Undoes the increment made by onLoadMore so the failed page can be requested again;
            // page 1 is left as it is.
            if (page > 1) page--;
            mRefresh.finishRefreshing();
            mRefresh.finishLoadmore();
            return;
        }
        dialogShow();
        // The request is built only after the token arrives, because the token is sent as the
        // X-token header.
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                final RequestParams params = Tool.getParams("", MyInvoiceActivity.this,
                        "https://api.charity.example/api/trade/invoiceProject/gyb/front/getListByPage");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("pageNo", String.valueOf(page));
                params.addQueryStringParameter("pageSize", "10");

                x.http().get(params, new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        Log.d("result ===>", params + result);
                        BaseResponse<PageResponse<InvoiceBean>> response =
                                BaseResponse.parse(result, new TypeToken<BaseResponse<PageResponse<InvoiceBean>>>() {
                                });
                        // Status code 1 means success; any other code, or a body that parse
                        // returns null for, keeps the current list and shows the server message or
                        // a generic failure text.
                        if (response != null && response.getStatusCode() == 1) {
                            PageResponse<InvoiceBean> data = response.getDataPoints();
                            if (data != null) {
                                totalPage = data.getPages();
                                List<InvoiceBean> list = data.getList();

                                if (list == null) {
                                    list = new ArrayList<>();
                                }
                                // Page 1 replaces the list object and drops rows from earlier
                                // loads; for example, a refresh after three pages leaves only the
                                // first ten rows.
                                if (page==1) {
                                    mList = list;

                                }else {
                                    mList.addAll(list);
                                }
                                // Skipped when data is null, which leaves the list unchanged; the
                                // indicators are closed in onFinished.
                                setData();
                            }
                        } else {
                            if (page > 1) page--;
                            ToastUtils.showToast(MyInvoiceActivity.this,
                                    response != null ? response.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        if (page > 1) page--;
                        dialogDismiss();
                        if (ex instanceof HttpException) { // 网络错误
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String errorMsg = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + errorMsg);
                            // A 401 whose body contains the not-logged-in text opens LoginActivity
                            // and returns before the failure toast and before this method closes
                            // the indicators.
                            if(errorCode.equals("401") && errorMsg != null && errorMsg.contains("未登录")) {
                                Intent intent = new Intent(MyInvoiceActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }

                        ToastUtils.showToast(MyInvoiceActivity.this, "获取数据失败");
                        mRefresh.finishRefreshing();
                        mRefresh.finishLoadmore();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        dialogDismiss();
                        mRefresh.finishRefreshing();
                        mRefresh.finishLoadmore();
                    }

                    // xUtils calls this after the success, error or cancel callback, so the dialog
                    // and indicators are also closed on paths that returned early.
                    @Override
                    public void onFinished() {
                        dialogDismiss();
                        mRefresh.finishRefreshing();
                        mRefresh.finishLoadmore();
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                // No token was obtained, so no request was sent; the page is rolled back and the
                // indicators are closed without a message.
                if (page > 1) page--;
                mRefresh.finishRefreshing();
                mRefresh.finishLoadmore();
                dialogDismiss();
            }
        });
    }

    /**
     * Passes the current mList to the adapter, which is needed because page 1 swaps in a new list
     * object the adapter would not otherwise see.
     */
    private void setData() {
        mGoodAdapter.resetData(mList);
        mGoodAdapter.notifyDataSetChanged();
    }


}
