/*
 * Shows the signed-in user's pair-donation orders as a paged, pull-to-refresh list under a header
 * of totals. onCreate binds the views and builds the row adapter. It then starts two independent
 * requests: getTotalData fills the header once, and getListData loads the current page of ten
 * rows. Each request first gets a token from TokenManager and sends it as the X-token header. The
 * refresh callbacks and onActivityResult drive getListData by changing page, and each response
 * updates the shared page, pageTotal and mDataList. A 401 response whose body contains 未登录 sends
 * the user to LoginActivity.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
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
import com.selvavio.andr.bean.PageResponse;
import com.selvavio.andr.bean.PairPersonBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.PairZhengShuDialog;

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

@ContentView(R.layout.activity_mine_pair_donate)
public class MinePairDonateActivity extends BaseActivity {
    private static final String TAG = MinePairDonateActivity.class.getName();

    @ViewInject(R.id.title)
    private TextView title;
    /**
     * Filled with the order_count value from the totals response, not with an amount.
     */
    @ViewInject(R.id.total_count)
    private TextView total_donation_amount;
    /**
     * Filled with sum_money after a text prefix, so it shows the donated total rather than a
     * count.
     */
    @ViewInject(R.id.donation_count)
    private TextView teamNum;
    @ViewInject(R.id.already_count_tv)
    private TextView already_count_tv;
    @ViewInject(R.id.search_ic)
    private ImageView searchIc;

    @ViewInject(R.id.pair_btn)
    private Button pairBtn;

    @ViewInject(R.id.listview)
    private ListView mListview;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;
    @ViewInject(R.id.search_title_layout)
    private View searchTitleLayout;
    @ViewInject(R.id.normal_title_layout)
    private View normalTitleLayout;
    @ViewInject(R.id.search_et)
    private EditText mSearchEt;

    /**
     * Built over mDataList, the list that getListData clears and appends to as pages arrive.
     */
    private AAComAdapter mTeamAdapter;
    private List<PairPersonBean> mDataList = new ArrayList<>();
    /**
     * One-based page number sent as pageNo. On a failed load it is stepped back, so the next
     * load-more asks for the same page again.
     */
    private int page = 1;
    /**
     * Replaced by getPages() on every successful list response. It starts at 1, so a load-more
     * before any response only ends the spinner.
     */
    private int pageTotal = 1;
    private String searchValue = "";
    private String selectedTeamId = "";
    private String projectId = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initView, because the @ViewInject fields are null until it
        // runs and the @Event click method is bound here.
        x.view().inject(this);
        initView();
        // The two requests run independently, and either may finish first; neither one waits for
        // the other.
        getTotalData();
        getListData();
    }
    @Override
    protected void initView() {
        super.initView();
        title.setText("我的结对捐");
        loadingDialog = createLoadingDialog(context, null);
        // convert runs for every row that is displayed, and row views are reused. That is why
        // every listener and both visibilities are set on each call instead of being left from an
        // earlier item.
        mTeamAdapter = new AAComAdapter<PairPersonBean>(MinePairDonateActivity.this, R.layout.item_my_pair_donation, mDataList) {
            @Override
            public void convert(AAViewHolder holder, PairPersonBean item) {
                TextView projectTitle = holder.getTextView(R.id.project_title);
                TextView donateTime = holder.getTextView(R.id.donate_time);
                TextView donateCount = holder.getTextView(R.id.donate_count);
                TextView status = holder.getTextView(R.id.status);
                ImageView projectImg = holder.getImage(R.id.project_img_iv);
                TextView morePair = holder.getTextView(R.id.more_pair_tv);
                TextView certificate = holder.getTextView(R.id.certificate_tv);
                TextView topay = holder.getTextView(R.id.topay_tv);

                Tool.getImageByCorners(MinePairDonateActivity.this,item.getItemImage(),R.mipmap.default_ic,projectImg,8);
                projectTitle.setText(item.getItemName());
                // Opens the project detail for this row's item id, tagged with from=4.
                projectTitle.setOnClickListener(v -> {
                    Intent intent = new Intent(MinePairDonateActivity.this, ProjectDetailActivity.class);
                    intent.putExtra("projectId",item.getItemId());
                    intent.putExtra("from",4);
                    startActivity(intent);
                });

                donateTime.setText(item.getCreateTime());

                // Masks off the alpha byte and formats the remaining RGB as six uppercase hex
                // digits. For example, 0xFF1A2B3C & 0xFFFFFF gives 0x1A2B3C, which becomes
                // "#1A2B3C", and 0xFF0000FF becomes "#0000FF" because of the zero padding.
                String chuangjianStr = String.format("#%06X", (0xFFFFFF & getResources().getColor(R.color.main_tab_select)));

                // Html.fromHtml renders the pair-user count and the money in that colour inside
                // the fixed surrounding text.
                donateCount.setText(Html.fromHtml("结对"
                        + "<font color=\"" + chuangjianStr + "\">" + item.getPairUserCount() + "</font>" + "人，捐赠"
                        + "<font color=\"" + chuangjianStr + "\">" +item.getPairMoney() + "</font>" + "元"));
                // Only state 99 counts as paid, and every other value counts as unpaid.
                status.setText(item.getState()==99?"已支付":"未支付");
                // Both branches set both views, because a reused row may still carry the other
                // state's visibility.
                if(item.getState()!=99){
                    topay.setVisibility(View.VISIBLE);
                    certificate.setVisibility(View.GONE);
                }else{
                    topay.setVisibility(View.GONE);
                    certificate.setVisibility(View.VISIBLE);
                }
                certificate.setOnClickListener(v -> {
                    selectedTeamId = item.getId();
                    // The certificate dialog is keyed by the pair-donation user id and the tenant
                    // id of this row.
                    PairZhengShuDialog.newInstance(item.getPairDonateUserId(),item.getTenantId()).show(getSupportFragmentManager(), "zhengshuDialog");
                });
                topay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's id is its order's trade.
                        Intent intent = new Intent(MinePairDonateActivity.this, PaymentSelectActivity.class);
                        // PaymentSelectActivity receives from=4 together with the order id.
                        intent.putExtra("from", 4);
                        intent.putExtra("orderId", item.getId());
                        startActivity(intent);
                    }
                });
                morePair.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the pair person's detail with that person's id and the row's
                        // project id.
                        Intent intent = new Intent(MinePairDonateActivity.this, PairPersonDetailActivity.class);
                        intent.putExtra("Id",item.getPairDonateUserId());
                        intent.putExtra("projectId",item.getItemId());
                        enterActivity(intent);
                    }
                });


            }
        };
        mListview.setAdapter(mTeamAdapter);

        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting to page 1 makes the response handler clear mDataList before it adds
                // rows, so a refresh replaces the list instead of growing it.
                page = 1;
                getListData();
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // For example, with pageTotal 3, load-more moves page from 1 to 2 and then to 3. A
                // fourth pull reaches the else branch, which must call finishLoadmore, or the
                // loading footer would stay visible.
                if(page<pageTotal){
                    page++;
                    getListData();
                }else{
                    mRefresh.finishLoadmore();
                    ToastUtils.showToast(MinePairDonateActivity.this, "没有更多数据");

                }

            }
        });


    }

    @Event(type = View.OnClickListener.class, value = {R.id.back,R.id.pair_btn})
    private void onBtnClick(View view) {
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.pair_btn:
                startActivity(new Intent(MinePairDonateActivity.this,DonationPairListActivity.class));
                break;
        }
    }

    private void getTotalData() {

        // When offline, no request is sent and the header keeps whatever text the layout gave it.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }

        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                String urlStr;
                // The totals endpoint takes no paging parameters, so pull-to-refresh does not call
                // it and the header is loaded only once, in onCreate.
                urlStr ="https://api.charity.example/api/donatemethod/pairDonateOrder/front/jet/personal/count";
                RequestParams params = Tool.getParams("", MinePairDonateActivity.this, urlStr);
                params.addHeader("X-token", token);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result ===>",params+result);
                        BaseResponse<MineTeamTotalBean> response = BaseResponse.parse(result,
                                new TypeToken<BaseResponse<MineTeamTotalBean>>() {
                                });

                        // Status code 1 means success. A successful response with null data leaves
                        // the header unchanged.
                        if (response != null && response.getStatusCode() == 1) {
                            MineTeamTotalBean data = response.getDataPoints();
                            if (data != null) {
                                total_donation_amount.setText(data.getOrder_count() + "");
                                already_count_tv.setText(data.getUserCount()+"");
                                teamNum.setText("已捐赠"+data.getSum_money()+"元");
                            }

                        } else {
                            ToastUtils.showToast(MinePairDonateActivity.this,
                                    response != null ? response.getStatusMessage() : "获取数据失败");
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        // Handle different types of errors with detailed information
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // Check if it's an authentication error
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                // Redirect to login page
                                Intent loginIntent = new Intent(MinePairDonateActivity.this, LoginActivity.class);
                                startActivity(loginIntent);
                                return;
                            }
                        }

                        ToastUtils.showToast(MinePairDonateActivity.this, "获取数据失败");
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
                ToastUtils.showToast(MinePairDonateActivity.this, "获取token失败");
            }
        });
    }

    private void getListData() {
        // 检查网络连接
        if(!HttpUtil.isNetworkConnected(MinePairDonateActivity.this)) {
            noNetError();
            // Undoes the increment made by onLoadMore, so the page that failed is requested again
            // next time. Page 1 is never decremented.
            if(page>1) page--;
            // Returning before dialogShow means no dialog is left open, and this call ends the
            // running refresh or load-more animation.
            finishRefresh();
            return;
        }

        // After this point, every path through the token and HTTP callbacks calls dialogDismiss,
        // including cancellation and token failure.
        dialogShow();

        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                String urlStr;


                urlStr ="https://api.charity.example/api/donatemethod/pairDonateOrder/front/jet/personal/list";
                RequestParams params = Tool.getParams("", MinePairDonateActivity.this, urlStr);
                params.addHeader("X-token", token);

                params.addQueryStringParameter("pageNo",String.valueOf(page));
                // The page size is fixed at 10 rows, and pageTotal comes from the server's count
                // of pages.
                params.addQueryStringParameter("pageSize","10");


                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result ===>",params+result);
                        BaseResponse<PageResponse<PairPersonBean>> response = BaseResponse.parse(result,
                                new TypeToken<BaseResponse<PageResponse<PairPersonBean>>>() {
                                });

                        if (response != null && response.getStatusCode() == 1) {
                            PageResponse<PairPersonBean> data = response.getDataPoints();
                            if(data!=null) {
                                pageTotal = data.getPages();
                                List<PairPersonBean> list = data.getList();

                                // A page-1 response replaces the list, and a later page appends to
                                // it. An empty or null page list leaves the existing rows in
                                // place.
                                if(page==1){
                                    mDataList.clear();
                                }
                                if(list!=null && !list.isEmpty()){
                                    mDataList.addAll(list);
                                }

                                // The adapter is handed mDataList again before
                                // notifyDataSetChanged, so it redraws from the updated rows.
                                mTeamAdapter.resetData(mDataList);
                                mTeamAdapter.notifyDataSetChanged();
                            }

                        } else {
                            // A non-success status rolls page back in the same way as a network
                            // failure, so the page count only moves forward on success.
                            if(page>1) page--;
                            ToastUtils.showToast(MinePairDonateActivity.this,
                                    response != null ? response.getStatusMessage() : "获取数据失败");
                        }
                        // These run after both the success and non-success branches, so the dialog
                        // and animations end either way.
                        dialogDismiss();
                        finishRefresh();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if(page>1) page--;
                        // Handle different types of errors with detailed information
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // Check if it's an authentication error
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                // The refresh must be finished here, because the early return
                                // skips the finishRefresh call at the end of this method.
                                finishRefresh();
                                // Redirect to login page
                                Intent loginIntent = new Intent(MinePairDonateActivity.this, LoginActivity.class);
                                startActivity(loginIntent);
                                return;
                            }
                        }

                        ToastUtils.showToast(MinePairDonateActivity.this, "获取数据失败");
                        finishRefresh();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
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
                dialogDismiss();
                // A token failure also steps the page back and ends the animations, the same as an
                // HTTP failure.
                if(page>1) page--;
                finishRefresh();
                ToastUtils.showToast(MinePairDonateActivity.this, "获取token失败");
            }
        });
    }
    /**
     * Ends both the pull-to-refresh and the load-more animation, whichever one started the
     * request. The null check covers calls made before the view is bound.
     */
    private void finishRefresh(){
        if(mRefresh!=null){
            mRefresh.finishRefreshing();
            mRefresh.finishLoadmore();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 1 reloads only the first page of the list. The header totals are not
        // requested again.
        if(resultCode==1){
            page = 1;
            getListData();
        }
    }
    /**
     * Holds the totals response. It is parsed through a Gson TypeToken, so with Gson's default
     * naming the field names must stay the same as the JSON keys, including the underscores.
     */
    public static class MineTeamTotalBean {


        /**
         * userCount : 0
         * order_count : 0
         * item_count : 0
         * sum_money : 0
         */

        private int userCount;
        private int order_count;
        private int item_count;
        /**
         * BigDecimal keeps the summed amount exact, and its toString is what appears after the
         * prefix in the header.
         */
        private BigDecimal sum_money;

        public BigDecimal getSum_money() {
            return sum_money;
        }

        public void setSum_money(BigDecimal sum_money) {
            this.sum_money = sum_money;
        }

        public int getUserCount() {
            return userCount;
        }

        public void setUserCount(int userCount) {
            this.userCount = userCount;
        }

        public int getOrder_count() {
            return order_count;
        }

        public void setOrder_count(int order_count) {
            this.order_count = order_count;
        }

        public int getItem_count() {
            return item_count;
        }

        public void setItem_count(int item_count) {
            this.item_count = item_count;
        }
    }
}
