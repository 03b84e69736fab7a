/*
 * Displays one project's donation records in a pull-to-refresh, paged list with keyword search.
 * The project id arrives in the launching Intent, and onCreate first fetches the project summary.
 * That summary fills the income totals, may check whether the donate button should show, and then
 * triggers the first page of records. getData is the single loader for the list: refresh,
 * load-more, search and cancel-search each set page or searchValue before calling it, and a
 * sequence counter lets only its newest request change the list. Every network call first obtains
 * a token from TokenManager and sends it in an X-token header.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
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
import com.selvavio.andr.bean.DonateDetailItemBean;
import com.selvavio.andr.bean.IfDonationBean;
import com.selvavio.andr.bean.PageResponse;
import com.selvavio.andr.bean.ProjectBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The xUtils ContentView annotation supplies the layout, and the ViewInject fields below are bound
 * only when onCreate calls x.view().inject(this), so none of them may be touched before that call.
 */
@ContentView(R.layout.activity_project_donate_detail)
public class ProjectDonateDetailRecodeActivity extends BaseActivity {

    private static final String TAG = ProjectDonateDetailRecodeActivity.class.getName();
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;
    @ViewInject(R.id.listview)
    private ListView mListview;
    @ViewInject(R.id.income_count)
    private TextView incomeCount;
    @ViewInject(R.id.income_amount)
    private TextView incomeAmount;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.donate_btn)
    private Button donateBtn;
    @ViewInject(R.id.project_detail_btn)
    private Button projectDetailBtn;
    @ViewInject(R.id.normal_title_layout)
    private View normalTitleLayout;
    @ViewInject(R.id.search_title_layout)
    private View searchTitleLayout;
    @ViewInject(R.id.search_et)
    private EditText mSearchEt;
    @ViewInject(R.id.search_ic)
    private ImageView searchIc;

    /**
     * mDataList is handed to the adapter at construction and again through resetData after each
     * successful load; rows are cleared or appended on it in getData.
     */
    private AAComAdapter<DonateDetailItemBean> mDonationAdapter;
    private List<DonateDetailItemBean> mDataList = new ArrayList<>();
    /**
     * page is the 1-based page last requested; pageTotal is the page count from the latest
     * successful response, and onLoadMore advances only while page < pageTotal.
     */
    private int page = 1;
    private int pageTotal = 1;
    /**
     * Incremented on every getData call, so only the latest request updates the list and page.
     */
    private int requestSeq = 0;
    /**
     * Stays null if the Intent lacks the projectId extra; it is sent as the id or projectId query
     * value in the summary and record requests.
     */
    private String projectId;
    /**
     * Starts as an empty bean so clicks before the summary arrives still have an object to read,
     * then is replaced by the server's project data.
     */
    private ProjectBean projectBean = new ProjectBean();
    /**
     * Keyword sent with every getData call; it is taken from the search box on the IME search
     * action and reset by cancel-search.
     */
    private String searchValue = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, which dereferences the injected views.
        x.view().inject(this);
        initView();
        // Reads projectId before getSimpleData uses it; the listeners set up in initView only fire
        // after onCreate returns, so they see it too.
        getIntentData();
        // Only the summary is requested here; the first page of records is requested from its
        // success callback, so records do not load if that call fails.
        getSimpleData();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            projectId = intent.getStringExtra("projectId");

        }
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("捐赠明细");
        mDonationAdapter = new AAComAdapter<DonateDetailItemBean>(this, R.layout.item_donate_detail, mDataList) {
            @Override
            public void convert(AAViewHolder holder, DonateDetailItemBean donateDetailItemBean) {
                TextView name_tv = holder.getTextView(R.id.name_tv);
                TextView trade_type_tv = holder.getTextView(R.id.trade_type_tv);
                TextView amount_tv = holder.getTextView(R.id.amount_tv);

                name_tv.setText(getName(donateDetailItemBean));
                // Trade types 10 and 20 show 否 in the type column, and every other type shows --;
                // getName splits its first branch on the same two types.
                if (donateDetailItemBean.getTradeType() == 10 || donateDetailItemBean.getTradeType() == 20) {
                    trade_type_tv.setText("否");
                } else {
                    trade_type_tv.setText("--");
                }
                amount_tv.setText("+" + donateDetailItemBean.getAmount());


            }
        };

        View headerView = getLayoutInflater().inflate(R.layout.item_donate_detail_header, null);
        // The header is added before setAdapter because older Android releases reject
        // addHeaderView once an adapter is set. The header takes list position 0, so ListView
        // positions run one ahead of mDataList indices.
        mListview.addHeaderView(headerView);
        mListview.setAdapter(mDonationAdapter);

        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Refresh restarts at page 1; getData clears the old rows only when the response
                // arrives, so they stay visible while loading.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // For example, with page 2 and pageTotal 3, page becomes 3 and is fetched; with
                // page 3 the else branch runs instead.
                if (page < pageTotal) {
                    page += 1;
                    getData();
                } else {
                    // No request is started here, so the load-more indicator has to be stopped
                    // directly.
                    mRefresh.finishLoadmore();
                    ToastUtils.showToast(ProjectDonateDetailRecodeActivity.this, "没有更多数据");
                }
            }
        });

        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action starts a query. Returning true consumes it, while other
                // actions return false to keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchValue = mSearchEt.getText().toString().trim();
                    page = 1;
                    getData();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * xUtils routes clicks on each listed id to this private method.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.search_ic, R.id.cancel_search, R.id.donate_btn,
            R.id.search_cert_ly, R.id.project_detail_btn})
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.search_ic:
                // Tapping the search icon only swaps the title bars; the query itself runs on the
                // IME search action.
                normalTitleLayout.setVisibility(View.GONE);
                searchTitleLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.cancel_search:
                normalTitleLayout.setVisibility(View.VISIBLE);
                searchTitleLayout.setVisibility(View.GONE);
                // Cancelling clears the keyword and reloads page 1 without a filter.
                searchValue = "";
                page = 1;
                getData();
                break;

            case R.id.donate_btn:
                // Tool.isLogin reports through a callback; only a logged-in user reaches the
                // donation screen, which receives the loaded project's id rather than the Intent's
                // projectId.
                Tool.isLogin(ProjectDonateDetailRecodeActivity.this, new Tool.LoginCheckCallback() {
                    @Override
                    public void onResult(boolean isLogin) {
                        if (isLogin) {
                            // 已登录，执行相应操作
                            Intent intent = new Intent(ProjectDonateDetailRecodeActivity.this, DonationOnceActivity.class);
                            intent.putExtra("projectId", projectBean.getId());
                            startActivity(intent);

                        } else {
                            // 未登录，跳转到登录页面
                            Tool.goLogin(ProjectDonateDetailRecodeActivity.this);

                        }
                    }
                });
                break;

            case R.id.search_cert_ly:
                Intent intent = new Intent(this, DonateZhengShuSearchActivity.class);
                startActivity(intent);
                break;

            case R.id.project_detail_btn:
                Intent intent2 = new Intent(this, ProjectDetailActivity.class);
                // The id comes from projectBean, so it reflects the summary response once that has
                // arrived.
                intent2.putExtra("projectId", projectBean.getId());
                startActivity(intent2);

                break;
        }
    }

    /**
     * Loads the project summary for projectId. On success it runs updateProjectInfo,
     * isReceiveDonate and getData in that order. With no network it shows noNetError and returns
     * without a request.
     */
    private void getSimpleData() {
        // 是否有网络连接
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                String url = "https://api.charity-app.example/api/project/project/gyb/front/jet/getSimple";
                RequestParams params = Tool.getParams("", ProjectDonateDetailRecodeActivity.this, url);
                params.addHeader("X-token", token);
                params.addQueryStringParameter("id", projectId);

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result ===>", params + result);

                        BaseResponse<ProjectBean> response = BaseResponse.parse(result, new TypeToken<BaseResponse<ProjectBean>>() {
                        });
                        // A status code of 1 is the success marker checked by every response in
                        // this class; otherwise the server's message is shown, or a generic one
                        // when parsing returned null.
                        if (response != null && response.getStatusCode() == 1) {
                            // getDataPoints may yield null; both helpers check projectBean for
                            // null, and getData does not read it.
                            projectBean = response.getDataPoints();
                            updateProjectInfo();
                            isReceiveDonate();
                            getData();
                        } else {
                            ToastUtils.showToast(ProjectDonateDetailRecodeActivity.this,
                                    response != null ? response.getStatusMessage() : "获取数据失败");
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        // A 401 whose body contains 未登录 opens LoginActivity and returns before the
                        // failure toast and finishRefresh.
                        if (ex instanceof HttpException) { // 网络错误
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult(); // 获取服务器返回的原始结果
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                // Token 过期或未登录
                                Intent loginIntent = new Intent(ProjectDonateDetailRecodeActivity.this, LoginActivity.class);
                                startActivity(loginIntent);
                                return;
                            }
                        }
                        ToastUtils.showToast(ProjectDonateDetailRecodeActivity.this, "获取数据失败");
                        finishRefresh();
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
                // A token failure here only shows a toast; no record request is made.
                ToastUtils.showToast(ProjectDonateDetailRecodeActivity.this, "获取token失败");
            }
        });
    }

    private void updateProjectInfo() {
        if (projectBean != null) {
            // Concatenating with an empty string makes setText take a CharSequence, so a numeric
            // value is not read as a string resource id.
            incomeCount.setText(projectBean.getIncomeCount() + "");
            incomeAmount.setText(projectBean.getIncomeAmount() + "");
        }
    }

    private void isReceiveDonate() {
        // The check runs only when wechatFundraisingMethod contains the character 1 anywhere;
        // contains is a substring test, so both 1,2 and 21 match. Otherwise donateBtn keeps its
        // layout visibility.
        if (projectBean != null && !TextUtils.isEmpty(projectBean.getWechatFundraisingMethod()) && projectBean.getWechatFundraisingMethod().contains("1")) {
            TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
                @Override
                public void onSuccess(String token) {
                    String url = "https://api.charity-app.example/api/project/project/gyb/front/jet/isReceiveDonate";
                    RequestParams params = Tool.getParams("", ProjectDonateDetailRecodeActivity.this, url);
                    params.addHeader("X-token", token);
                    params.addQueryStringParameter("id", projectBean.getId());
                    // tenantId is taken from the project's manageOrgid.
                    params.addQueryStringParameter("tenantId", projectBean.getManageOrgid());

                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Log.d("result ===>", params + result);

                            BaseResponse<IfDonationBean> response = BaseResponse.parse(result, new TypeToken<BaseResponse<IfDonationBean>>() {
                            });
                            if (response != null && response.getStatusCode() == 1) {
                                // This local projectBean is the IfDonationBean result and shadows
                                // the field of the same name.
                                IfDonationBean projectBean = response.getDataPoints();
                                // The donate button is shown when the server says the project
                                // accepts donations and hidden otherwise.
                                donateBtn.setVisibility(projectBean.isReceiveDonate() ? View.VISIBLE : View.GONE);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ex.printStackTrace();
                            dialogDismiss();
                            if (ex instanceof HttpException) { // 网络错误
                                HttpException httpEx = (HttpException) ex;
                                String errorCode = httpEx.getErrorCode();
                                String result = httpEx.getResult(); // 获取服务器返回的原始结果
                                Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                                if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                    // Token 过期或未登录
                                    Intent loginIntent = new Intent(ProjectDonateDetailRecodeActivity.this, LoginActivity.class);
                                    startActivity(loginIntent);
                                    return;
                                }
                            }
                            ToastUtils.showToast(ProjectDonateDetailRecodeActivity.this, "获取数据失败");
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                }

                // A token failure here leaves the donate button as it was, with no message.
                @Override
                public void onFailure(String error) {

                }
            });
        }
    }

    /**
     * Fetches one page of records for projectId using the current page and searchValue, so callers
     * must set those fields first. The captured sequence number lets callbacks from superseded
     * requests be recognised.
     */
    private void getData() {
        // For example, a refresh takes seq 4 and a search then takes seq 5; when seq 4's response
        // arrives, requestSeq is 5, so onSuccess drops it.
        final int seq = ++requestSeq;
        // 是否有网络连接
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            // Undoes a load-more increment so the next load-more asks for the same page again.
            rollbackPage(seq);
            finishRefresh();
            return;
        }
        // The loading dialog is shown before the token fetch and is closed by dialogDismiss in the
        // callbacks below.
        loadingDialog = createLoadingDialog(context, null);

        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                // The device's current local time, formatted by getCurrentDate, is sent as
                // endDate.
                String serverTime = getCurrentDate();
                String url = "https://api.charity-app.example/api/trade/trade/es/gyb/front/listByGyb";
                RequestParams params = Tool.getParams("", ProjectDonateDetailRecodeActivity.this, url);
                params.addHeader("X-token", token);
                params.addQueryStringParameter("projectId", projectId);
                params.addQueryStringParameter("pageNo", String.valueOf(page));
                // pageSize is fixed at 10 per request, and payState and minBalance are fixed
                // filters.
                params.addQueryStringParameter("pageSize", "10");
                params.addQueryStringParameter("payState", "1");
                params.addQueryStringParameter("minBalance", "0");
                params.addQueryStringParameter("endDate", serverTime);
                params.addQueryStringParameter("keyword", searchValue);

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result ===>", params + result);

                        // Ignores any response that is not from the newest request, so a slow
                        // earlier page cannot overwrite newer results or the page count.
                        if (seq != requestSeq) {
                            return;
                        }
                        BaseResponse<PageResponse<DonateDetailItemBean>> response = BaseResponse.parse(result, new TypeToken<BaseResponse<PageResponse<DonateDetailItemBean>>>() {
                        });
                        if (response != null && response.getStatusCode() == 1) {
                            PageResponse<DonateDetailItemBean> donateDetailBean = response.getDataPoints();
                            if (donateDetailBean != null) {
                                // pageTotal is updated from each successful response, so a new
                                // search can shrink or grow the number of pages load-more will
                                // allow.
                                pageTotal = donateDetailBean.getPages();
                                List<DonateDetailItemBean> dataList = donateDetailBean.getList();
                                // Page 1 replaces the rows and later pages append. For example,
                                // page 2 with 10 items takes the list from 10 to 20 rows. An empty
                                // page 1 leaves the list empty.
                                if (page == 1) {
                                    mDataList.clear();
                                }
                                if (dataList != null && !dataList.isEmpty()) {
                                    mDataList.addAll(dataList);
                                }
                                mDonationAdapter.resetData(mDataList);
                                mDonationAdapter.notifyDataSetChanged();
                            }

                        } else {
                            ToastUtils.showToast(ProjectDonateDetailRecodeActivity.this, "获取捐赠明细失败");
                        }
                        dialogDismiss();
                        finishRefresh();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) { // 网络错误
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult(); // 获取服务器返回的原始结果
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // A 401 whose body contains 未登录 rolls back the page, stops the
                            // indicators and opens LoginActivity before returning, so no failure
                            // toast appears.
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                // Token 过期或未登录
                                rollbackPage(seq);
                                finishRefresh();
                                Intent loginIntent = new Intent(ProjectDonateDetailRecodeActivity.this, LoginActivity.class);
                                startActivity(loginIntent);
                                return;
                            }
                        }
                        // Any other error rolls back a load-more increment and shows the generic
                        // failure toast.
                        rollbackPage(seq);
                        ToastUtils.showToast(ProjectDonateDetailRecodeActivity.this, "获取数据失败");
                        finishRefresh();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        // Cancellation closes the dialog and stops the indicators without changing
                        // page.
                        dialogDismiss();
                        finishRefresh();
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }

            @Override
            public void onFailure(String error) {
                // A token failure ends the request the same way as an error: it closes the dialog,
                // rolls back the page and stops the indicators.
                dialogDismiss();
                rollbackPage(seq);
                finishRefresh();
                ToastUtils.showToast(ProjectDonateDetailRecodeActivity.this, "获取token失败");
            }
        });
    }

    /**
     * Builds the row label from tradeType and amount. Types 10 and 20 read 来自 plus the donor name,
     * or the 爱心人士☆ label when anonymous. Types 30 and 40 do the same for a positive amount;
     * otherwise they read 转给 plus the title, so type 30 with amount -50 gives 转给 and the title.
     * Type 50 reads 拨付给 plus the name.
     */
    private String getName(DonateDetailItemBean donateDetailItemBean) {
        if (donateDetailItemBean.getTradeType() == 10 || donateDetailItemBean.getTradeType() == 20) {
            return "来自" + (donateDetailItemBean.isAnonymous() ? "爱心人士☆" : donateDetailItemBean.getDonationNameExt());
        } else if (donateDetailItemBean.getTradeType() == 30 || donateDetailItemBean.getTradeType() == 40) {
            if (donateDetailItemBean.getAmount() > 0) {
                return "来自" + (donateDetailItemBean.isAnonymous() ? "爱心人士☆" : donateDetailItemBean.getDonationNameExt());
            } else {
                return "转给" + donateDetailItemBean.getTitle();
            }
        } else if (donateDetailItemBean.getTradeType() == 50) {
            return "拨付给" + donateDetailItemBean.getDonationNameExt();
        } else {
            // For other types, a positive amount reads 来自 plus the name, and a negative amount
            // other than -120 reads 转给 plus the mobile field. Exactly -120 gives the mobile field
            // with no prefix, and 0 gives --.
            if (donateDetailItemBean.getAmount() > 0) {
                return "来自" + donateDetailItemBean.getDonationNameExt();
            } else if (donateDetailItemBean.getAmount() < 0 && donateDetailItemBean.getAmount() != -120) {
                return "转给" + donateDetailItemBean.getDonationMobileExt();
            } else if (donateDetailItemBean.getAmount() == -120) {
                return donateDetailItemBean.getDonationMobileExt();
            } else {
                return "--";
            }
        }
    }

    /**
     * Steps page back after a load-more that did not complete, unless a newer request has started.
     */
    private void rollbackPage(int seq) {
        // For example, a load-more moves page from 2 to 3 and its request fails, so page returns
        // to 2. A refresh sets page to 1, which this guard never lowers, and a stale seq changes
        // nothing.
        if (seq == requestSeq && page > 1) {
            page -= 1;
        }
    }

    /**
     * Builds a new SimpleDateFormat on each call, using the default time zone and locale, and
     * returns the current moment as yyyy-MM-dd HH:mm:ss.
     */
    private String getCurrentDate() {
        // 定义时间格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // 获取当前日期和时间
        Date now = new Date();

        // 使用SimpleDateFormat将日期和时间转换为指定格式的字符串
        String formattedDate = sdf.format(now);

        return formattedDate;
    }

    /**
     * 关闭刷新
     */
    private void finishRefresh() {
        // Both indicators are finished because callers do not track whether a refresh or a
        // load-more started the request.
        if (mRefresh != null) {
            mRefresh.finishRefreshing();
            mRefresh.finishLoadmore();
        }
    }
}
