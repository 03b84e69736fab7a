/*
 * Shows one of two paged lists of wish records, picked once from the "type" intent extra: with 1
 * it lists the user's lit wishes and donations, and with any other value it lists wishes the user
 * filed. Each onResume loads a summary count for the header and reloads page 1 of the list.
 * Pull-to-refresh and load-more change the shared page counter and call getData, which replaces or
 * extends dataList and hands it to the adapter matching type. Every request first gets a token
 * from TokenManager, then sends an xUtils GET with it in the X-token header. A 401 error whose
 * body contains the not-logged-in text opens LoginActivity.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.LogisticsInfoBean;
import com.selvavio.andr.bean.PageResponse;
import com.selvavio.andr.bean.WishDonateItemBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.LogisticsInfoDialog;
import com.selvavio.andr.views.MyListView;
import com.selvavio.andr.views.WishZhengshuDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_my_wish_donate_list)
public class MyWishDonateListActivity extends BaseActivity {
    private static final String TAG = MyWishDonateListActivity.class.getName();

    @ViewInject(R.id.want_light_btn)
    private Button wantLightBtn;

    @ViewInject(R.id.light_hint_tv)
    private TextView lightHintTv;

    @ViewInject(R.id.amount_hint_tv)
    private TextView amountHintTv;

    @ViewInject(R.id.light_unit_tv)
    private TextView lightUnitTv;

    @ViewInject(R.id.title)   
    private TextView titleTv;
    @ViewInject(R.id.light_num_tv)
    private TextView lightNumTv;
    @ViewInject(R.id.light_amount_tv)
    private TextView lightAmountTv;

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;

    @ViewInject(R.id.listview)
    private MyListView listview;
    /**
     * 1-based page that was last requested; getData rolls it back by one whenever a page above 1
     * fails, so the next load-more asks for the same page again.
     */
    private int page = 1;
    /**
     * Rows bound by both adapters; getData replaces this reference on page 1 and appends to it on
     * later pages, so setData must pass it to the adapter each time.
     */
    private List<WishDonateItemBean> dataList = new ArrayList<>();
    private AAComAdapter wishAdapter;
    private AAComAdapter wishAdapter2;

    /**
     * Page count from the last successful list response; while it is still 0, load-more sees page
     * 1 < 0 as false and reports that there is nothing more.
     */
    private int totalPage = 0;
    /**
     * 1 selects the lit-wish mode; every other value selects the filed-wish mode, and the same
     * test picks labels, adapter, URLs and click targets.
     */
    private int type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout from @ContentView, fills the @ViewInject fields and binds the @Event
        // handler; initView reads those fields, so this must run before it.
        x.view().inject(this);
        // A missing extra defaults to 1, so the screen opens in lit-wish mode.
        type = getIntent().getIntExtra("type",1);
        loadingDialog = createLoadingDialog(context,null);
        initView();
    }

    @Override
    protected void onResume() {
        // The header counts come from a different endpoint per mode and are fetched again on every
        // resume.
        if (type==1){
            getMineLightWishData();
        }else {
            getMineCreateWishData();
        }

        // Resetting to page 1 before getData makes each return to this screen replace the list
        // rather than append to it.
        page = 1;
        getData();

        super.onResume();
    }

    @Override
    protected void initView() {
        // The same two header TextViews show different figures per mode: records and amount in
        // yuan for type 1, records and lit count for other types.
        if (type == 1){
            titleTv.setText("我点亮的心愿");
            wantLightBtn.setVisibility(View.VISIBLE);
            lightHintTv.setText("点亮记录");
            amountHintTv.setText("已捐赠");
            lightUnitTv.setText("元");
        }else {
            titleTv.setText("我填报的心愿");
            wantLightBtn.setVisibility(View.GONE);
            lightHintTv.setText("心愿记录");
            amountHintTv.setText("已点亮");
            lightUnitTv.setText("个");
        }

        // Binds lit-wish rows; views are recycled, so every listener and visibility below is set
        // again on each bind.
        wishAdapter = new AAComAdapter<WishDonateItemBean>(this, R.layout.item_wish_light_layout,dataList) {

            @Override
            public void convert(AAViewHolder holder, WishDonateItemBean item) {

                Tool.getImageByCorners(MyWishDonateListActivity.this.context,item.getProjectUrl(),R.drawable.white,holder.getImage(R.id.project_img_iv),8f);
                holder.setText(R.id.project_title,item.getProjectName());
                holder.setText(R.id.donate_time,item.getCreateTime());
                // The red spans use fixed offsets into this text: index 2 is the count digit, and
                // the amount starts at index 7 after the six leading characters and the digit.
                String str = "点亮1次，捐赠" + item.getWishMoney() + "元";
                SpannableString ss = new SpannableString(str);
                ForegroundColorSpan s = new ForegroundColorSpan(getColor(R.color.red));
                ForegroundColorSpan s2 = new ForegroundColorSpan(getColor(R.color.red));
                ss.setSpan(s, 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The span end is 7 plus the printed length of the amount; for example, if the
                // amount prints as 50, characters 7 to 9 turn red and the trailing unit stays
                // plain.
                ss.setSpan(s2, 7, (item.getWishMoney()+"").length()+7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.setText(R.id.donate_count,ss);
                TextView logisticsTv = holder.getTextView(R.id.logistics_tv);
                // Tapping the title opens the project page with from set to 4.
                holder.getTextView(R.id.project_title).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("projectId",item.getProjectId());
                        intent.putExtra("from",4);
                        intent.setClass(MyWishDonateListActivity.this, ProjectDetailActivity.class);
                        startActivity(intent);
                    }
                });
                // Tapping the certificate text opens WishZhengshuDialog built from the record id.
                holder.getTextView(R.id.certificate_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WishZhengshuDialog dialog = WishZhengshuDialog.newInstance(item.getId());
                        dialog.show(getSupportFragmentManager(), "zhengshuDialog");
                    }
                });
                // Opens the wish detail with type 1, the same type value this mode uses.
                holder.getTextView(R.id.more_pair_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MyWishDonateListActivity.this.context, WishDetailActivity.class);
                        intent.putExtra("wishId", item.getId());
                        intent.putExtra("tenantId" ,item.getManageTenantId());
                        intent.putExtra("type", 1);
                        MyWishDonateListActivity.this.context.startActivity(intent);
                    }
                });

                // Logistics is offered only in lit-wish mode for records whose order is ok; both
                // branches set visibility because a recycled row may still show the previous
                // record's state.
                if (type == 1 && item.isOrderOk()){
                    logisticsTv.setVisibility(View.VISIBLE);
                }else {
                    logisticsTv.setVisibility(View.GONE);
                }

                // The listener is attached even while the view is hidden; it only fires once the
                // view is visible.
                logisticsTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getLogisticsInfo(item.getId());
                    }
                });
            }
        };

        // Binds filed-wish rows from the same dataList, using a separate row layout.
        wishAdapter2 = new AAComAdapter<WishDonateItemBean>(this, R.layout.item_wish_create_layout,dataList) {

            @Override
            public void convert(AAViewHolder holder, WishDonateItemBean wishItem) {
                // Sex "1" picks the boy avatar and every other value picks the girl avatar.
                holder.setImgResourceId(R.id.head_iv, wishItem.getSex().equals("1") ? R.mipmap.head_boy : R.mipmap.head_girl);
                holder.setText(R.id.name_tv, wishItem.getName());
                holder.setText(R.id.grade_tv, Tool.getLever(wishItem.getEduLevel()));
                holder.setText(R.id.school_tv, wishItem.getSchoolName());
                holder.setText(R.id.address_tv, wishItem.getProvince() + wishItem.getCity() + wishItem.getArea());
                holder.setText(R.id.code_tv, "编号:" + wishItem.getRecordNumber());

                //心愿
                TextView wishTv = holder.getTextView(R.id.wish_tv);
                String wishGoodSpec = wishItem.getWishGoodSpec();
                // An empty spec or the literal text "null" from the server is treated as no spec.
                if (TextUtils.isEmpty(wishItem.getWishGoodSpec()) || wishItem.getWishGoodSpec().equals("null")) {
                    wishGoodSpec = "";
                } else {
                    wishGoodSpec = wishItem.getWishGoodSpec();
                }
                // Masking with 0xFFFFFF drops the alpha byte, so an HTML font color gets six hex
                // digits; for example, 0xFFFF0000 becomes #FF0000.
                String red = String.format("#%06X", (0xFFFFFF & getResources().getColor(R.color.red)));
                wishTv.setText(Html.fromHtml("心愿" + ":<font color=\"" + red + "\"> " + wishItem.getWishGoodName() + "</font>"));

                TextView textView = holder.getTextView(R.id.status_tv);
                // Background and label both come from the wish state, so every state maps to a
                // matching pair.
                textView.setBackground(Tool.getWishStatusBg(MyWishDonateListActivity.this.context,wishItem.getState()));
                holder.setText(R.id.status_tv, Tool.getWishStatus(MyWishDonateListActivity.this.context, wishItem.getState()));
                // In this mode the whole row is clickable and opens the wish detail with type 2.
                holder.getConvertView().setOnClickListener(v -> {
                    Intent intent = new Intent(MyWishDonateListActivity.this.context, WishDetailActivity.class);
                    intent.putExtra("wishId", wishItem.getId());
                    intent.putExtra("tenantId", wishItem.getManageTenantId());
                    intent.putExtra("type", 2);
                    MyWishDonateListActivity.this.context.startActivity(intent);
                });
            }
        };

        // Only the adapter for the current mode is attached; setData updates that same adapter.
        if (type ==1){
            listview.setAdapter(wishAdapter);
        }else {
            listview.setAdapter(wishAdapter2);
        }

        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Pull-to-refresh always restarts from page 1, and getData then replaces the list.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Requests the next page only while pages remain; for example, with totalPage 3
                // and page 3 it shows the no-more toast and stops the load-more spinner itself,
                // because no request will finish it.
                if (page < totalPage) {
                    page = page + 1;
                    getData();
                } else {
                    ToastUtils.showToast(MyWishDonateListActivity.this, "没有更多了");
                    mRefresh.finishLoadmore();
                }
            }
        });
        super.initView();
    }

    /**
     * Registered through xUtils event injection in onCreate; the want-light button is only visible
     * in lit-wish mode.
     */
    @Event(value = {R.id.back, R.id.want_light_btn}, type = View.OnClickListener.class)
    private void onBtnClick(View view){
        switch (view.getId()){
            case R.id.back: finish();break;
            case R.id.want_light_btn:
                // Opens the main screen on its wish tab and then finishes this screen.
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("target_fragment", MainActivity.TAB_WISH);

                // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front with the
                // activities above it removed, and hands it this intent instead of creating a new
                // instance. "target_fragment" carries TAB_WISH to it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
                break;
            default:break;
        }
    }

    private void getMineLightWishData() {
        // With no network the header counts keep their previous values and no token is requested.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }

        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String newToken) {
                RequestParams params = Tool.getParams("", MyWishDonateListActivity.this.context, "https://wx.wishdonate.example/api/donatemethod/wishDonateUsers/front/getCenterCountByUser");
                // The token from TokenManager goes in the X-token header; the response data is a
                // JSON object of counts.
                params.addHeader("X-token",newToken);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);
                        Gson gson = new Gson();
                        BaseBean baseBean = BaseBean.praseJSONObject(result);
                        // Ret 1 marks success; every other ret, or a body BaseBean cannot parse,
                        // shows the server message or a generic failure toast.
                        if (baseBean != null && baseBean.getRet() == 1) {
                            try {
                                // The data field can hold the text "null"; in that case the counts
                                // keep their current values.
                                if (!baseBean.getData().equals("null")) {
                                    JSONObject jsonObject = new JSONObject(baseBean.getData());
                                    // Each count is optional; a missing key leaves its TextView
                                    // unchanged.
                                    if (jsonObject.has("lightedNum")){
                                        int lightedNum = jsonObject.getInt("lightedNum");
                                        lightNumTv.setText(String.valueOf(lightedNum));
                                    }
                                    if (jsonObject.has("donateAmount")){
                                        // The amount is read as a double, so a whole amount shows
                                        // with a decimal point; for example, 100 shows as 100.0.
                                        double donateAmountCount = jsonObject.getDouble("donateAmount");
                                        lightAmountTv.setText(String.valueOf(donateAmountCount));
                                    }
                                }
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }

                        }else {
                            ToastUtils.showToast(MyWishDonateListActivity.this.context, baseBean != null ? baseBean.getMsg() : "获取数据失败");

                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        // Only an HttpException carries a status code and body; other errors go
                        // straight to the generic failure toast.
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult(); // 错误信息

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                            // A 401 whose body contains the not-logged-in text opens LoginActivity
                            // and returns before the failure toast.
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                // 未登录错误处理
                                Intent intent = new Intent(MyWishDonateListActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(MyWishDonateListActivity.this, "获取数据失败");
                    }
                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        // xUtils calls onFinished after onSuccess, onError or onCancelled, so the
                        // dialog is dismissed here on every path.
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String errorMessage) {
                // A token failure only logs; no request is sent and the counts stay as they were.
                Log.e(TAG, "mFailure:" + errorMessage);
            }
        });
    }

    private void getMineCreateWishData(){
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }

        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String newToken) {
                RequestParams params = Tool.getParams("", MyWishDonateListActivity.this.context, "https://wx.wishdonate.example/api/donatemethod/wishDonateUsers/front/getCreateCountByUser");
                params.addHeader("X-token",newToken);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);
                        Gson gson = new Gson();
                        BaseBean baseBean = BaseBean.praseJSONObject(result);
                        if (baseBean != null && baseBean.getRet() == 1) {
                            try {
                                // Unlike the lit-wish summary, the data field is parsed without a
                                // "null" check; a JSONException is only logged and the counts stay
                                // as they were.
                                JSONObject jsonObject = new JSONObject(baseBean.getData());
                                // In this mode the lit count fills the amount view and allNum
                                // fills the record count view, matching the labels set in
                                // initView.
                                if (jsonObject.has("lightedNum")){
                                    int lightedNum = jsonObject.getInt("lightedNum");
                                    lightAmountTv.setText(String.valueOf(lightedNum));
                                }
                                if (jsonObject.has("allNum")){
                                    int allNum = jsonObject.getInt("allNum");
                                    lightNumTv.setText(String.valueOf(allNum));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }else {
                            ToastUtils.showToast(MyWishDonateListActivity.this.context, baseBean != null ? baseBean.getMsg() : "获取数据失败");

                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult(); // 错误信息

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                // 未登录错误处理
                                Intent intent = new Intent(MyWishDonateListActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(MyWishDonateListActivity.this, "获取数据失败");
                    }
                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String errorMessage) {
                Log.e(TAG, "mFailure:" + errorMessage);
            }
        });
    }

    private void getData(){
        // With no network the page is rolled back and both spinners are stopped here, since no
        // callback will arrive to do it; for example, load-more moves page 2 to 3, and the
        // rollback returns it to 2.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            if (page > 1) {
                page--;
            }
            mRefresh.finishRefreshing();
            mRefresh.finishLoadmore();
            return;
        }

        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String newToken) {
                String url = "";
                // The list endpoint depends on the mode; both take the same pageNo and pageSize
                // parameters.
                if (type == 1){
                    url = "https://wx.wishdonate.example/api/donatemethod/wishDonateUsers/front/getWishUserByUserId";
                }else {
                    url = "https://wx.wishdonate.example/api/donatemethod/wishDonateUsers/front/getCreateWishByUser";
                }
                RequestParams params = Tool.getParams("", MyWishDonateListActivity.this.context, url);
                params.addHeader("X-token",newToken);
                params.addQueryStringParameter("pageNo", String.valueOf(page));
                // Pages hold 10 records; totalPage from the response is counted in pages of this
                // size.
                params.addQueryStringParameter("pageSize", "10");
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("page+result",page+"======" + result);

                        BaseResponse<PageResponse<WishDonateItemBean>> response = BaseResponse.parse(result,
                                new TypeToken<BaseResponse<PageResponse<WishDonateItemBean>>>() {});
                        // Status code 1 marks success; a response with null page data changes
                        // nothing.
                        if (response != null && response.getStatusCode() == 1) {
                            PageResponse<WishDonateItemBean> pageData = response.getDataPoints();
                            if (pageData != null) {
                                // Refreshed on every successful page, so load-more always checks
                                // against the newest page count.
                                totalPage = pageData.getPages();
                                List<WishDonateItemBean> newDataList = pageData.getList();
                                // A null list counts as empty, so a first page with no records
                                // clears the previous rows.
                                if (newDataList == null) {
                                    newDataList = new ArrayList<>();
                                }
                                // Page 1 swaps in the new list and later pages append, so pages
                                // must arrive in order for the rows to stay in order.
                                if (page == 1) {
                                    dataList = newDataList;
                                } else {
                                    dataList.addAll(newDataList);
                                }
                                setData();
                            }
                        }else {
                            // A failed status undoes the increment made by load-more, so the same
                            // page is asked for again next time.
                            if (page > 1) {
                                page--;
                            }
                            ToastUtils.showToast(MyWishDonateListActivity.this.context, response != null ? response.getStatusMessage() : "获取数据失败");
                        }

                        dialogDismiss();
                    }
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        // Rolls the page back before the 401 check, so the page is also restored
                        // when the login screen opens.
                        if (page > 1) {
                            page--;
                        }
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult(); // 错误信息

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                            // Returning here skips the spinner calls below; onFinished still stops
                            // them.
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(MyWishDonateListActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(MyWishDonateListActivity.this, "获取数据失败");
                        mRefresh.finishRefreshing();
                        mRefresh.finishLoadmore();
                    }
                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dialogDismiss();
                        mRefresh.finishRefreshing();
                        mRefresh.finishLoadmore();
                    }

                    @Override
                    public void onFinished() {
                        // Runs after every outcome, so both refresh spinners stop even when
                        // onSuccess or the 401 branch returned early.
                        dialogDismiss();
                        mRefresh.finishRefreshing();
                        mRefresh.finishLoadmore();
                    }
                });
            }

            @Override
            public void onFailure(String errorMessage) {
                // No request was sent, so the page is rolled back and the spinners are stopped
                // directly.
                Log.e(TAG, "mFailure:" + errorMessage);
                if (page > 1) {
                    page--;
                }
                mRefresh.finishRefreshing();
                mRefresh.finishLoadmore();
            }
        });
    }

    /**
     * Passes the current dataList to the attached adapter before notifying it, because getData may
     * have replaced the list reference on page 1.
     */
    private void setData(){
        if (type == 1){
            wishAdapter.resetData(dataList);
            wishAdapter.notifyDataSetChanged();
        }else {
            wishAdapter2.resetData(dataList);
            wishAdapter2.notifyDataSetChanged();
        }
    }

    // 获取物流信息
    private void getLogisticsInfo(String id) {
        // With no network it returns before dialogShow, so there is no dialog to dismiss.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }

        // Only this request shows the loading dialog; every outcome below, including a token
        // failure, dismisses it.
        dialogShow();
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String newToken) {
                String url = "https://wx.wishdonate.example/api/donatemethod/wishDonateUsers/front/getTrackUrl";
                RequestParams params = Tool.getParams("", MyWishDonateListActivity.this.context, url);
                params.addHeader("X-token", newToken);
                // Asks for tracking links by the record id of the tapped row.
                params.addQueryStringParameter("id", id);

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("logisticsInfo", "result===>" + result);
                        BaseResponse<List<LogisticsInfoBean>> response = BaseResponse.parse(result,
                                new TypeToken<BaseResponse<List<LogisticsInfoBean>>>() {});

                        if (response != null && response.getStatusCode() == 1) {
                            List<LogisticsInfoBean> logisticsInfo = response.getDataPoints();
                            // No records shows a toast, one record opens its tracking URL in
                            // WebViewActivity, and more than one opens LogisticsInfoDialog to
                            // choose from.
                            if (logisticsInfo != null && !logisticsInfo.isEmpty()) {
                                if (logisticsInfo.size() == 1) {
                                    // 只有一个物流信息，直接跳转
                                    Intent intent = new Intent(context, WebViewActivity.class);
                                    intent.putExtra("url", logisticsInfo.get(0).getTrackUrl());
                                    intent.putExtra("title", "物流详情");
                                    context.startActivity(intent);
                                } else {
                                    // 多个物流信息，使用对话框展示
                                    LogisticsInfoDialog dialog = new LogisticsInfoDialog(MyWishDonateListActivity.this, logisticsInfo);
                                    dialog.show();
                                }
                            } else {
                                ToastUtils.showToast(context, "暂无物流信息");
                            }
                        } else {
                            ToastUtils.showToast(context, response != null ? response.getStatusMessage() : "获取物流信息失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult(); // 错误信息

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                            // Same not-logged-in check as the other requests; it opens
                            // LoginActivity and skips the failure toast.
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(MyWishDonateListActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(MyWishDonateListActivity.this, "获取物流信息失败");
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String errorMessage) {
                Log.e(TAG, "getToken Failure:" + errorMessage);
                // The token failed before any request was sent, so the dialog shown earlier is
                // dismissed here.
                dialogDismiss();
            }
        });
    }
}
