/*
 * Shows a paged, sortable ranking of group-donation teams for one project, with a row of level
 * tabs that filter the list and header counts for the whole project. onCreate injects the views
 * and builds the list adapter, then starts three requests: level settings, project statistics and
 * project detail. Each request first gets a token from TokenManager and sends it as the X-token
 * header. The level request picks the first level and tenant id and then triggers the first
 * getData call, so the first page always carries both. Sort tabs, level tabs, pull-to-refresh and
 * load-more all share page, totalPage, selectedLeverId, mTag and mList, and each of them reloads
 * through getData.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.PageResponse;
import com.selvavio.andr.bean.ProjectBean;
import com.selvavio.andr.bean.TogetherDonateDetailBean;
import com.selvavio.andr.bean.TogetherLeverBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.SpUtils;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.MyListView;

import java.text.ParseException;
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
 * 一起更多
 */
@ContentView(R.layout.activity_together_more_list)
public class TogetherMoreActivity extends BaseActivity{

    /**
     * Used as the log tag when a request fails with an HttpException.
     */
    private static final String TAG = TogetherMoreActivity.class.getName();
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;
    @ViewInject(R.id.listview)
    private MyListView mListview;
    /**
     * Rows behind the adapter. getData replaces this list on page 1 and appends to it on later
     * pages, and setData hands the current reference to the adapter.
     */
    private List<TogetherDonateDetailBean> mList = new ArrayList<>();
    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.tab_tv1)
    private TextView tab_tv1;
    @ViewInject(R.id.tab_tv2)
    private TextView tab_tv2;
    @ViewInject(R.id.tab_tv3)
    private TextView tab_tv3;

    @ViewInject(R.id.creat_count_tv)
    private TextView creat_count_tv;
    @ViewInject(R.id.donation_count_tv)
    private TextView donation_count_tv;
    @ViewInject(R.id.donation_amount_tv)
    private TextView donation_amount_tv;
    /**
     * Built in initView over mList; convert binds one ranking row per team.
     */
    private AAComAdapter mGoodAdapter;
    @ViewInject(R.id.lever_scroll)
    private HorizontalScrollView lever_scroll;
    @ViewInject(R.id.lever_container)
    private LinearLayout lever_container;
    /**
     * Levels from getLeverData, in server order. Index i here matches child i of lever_container,
     * and the selection and scrolling code depends on that.
     */
    private List<TogetherLeverBean> mLeverList;
    /**
     * One-based page that the next getData call asks for. Every failed request lowers it again, so
     * a failed load-more retries the same page.
     */
    private int page = 1;
    /**
     * Level value sent as the level query parameter. It stays empty until getLeverData selects the
     * first level.
     */
    private String selectedLeverId = "";
    /**
     * Sort field sent as sortField. initView overrides this start value with amountDesc so that it
     * matches the second tab, which is preselected.
     */
    private String mTag = "createTimeDesc";
    private String mProjectId;
    /**
     * Page count from the last successful list response. Load-more only requests another page
     * while page is below this value.
     */
    private int totalPage = 1;
    /**
     * Tenant id from the level settings response, sent with every list request.
     */
    private String mTenantId;
    /**
     * Project detail set by getDetail. It stays null until that response arrives, and until then
     * the donate button does nothing.
     */
    private ProjectBean mProjectBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields and binds the @Event handler. It must run before initView,
        // which uses title, the tabs and mListview.
        x.view().inject(this);

        initView();
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Pull-to-refresh restarts at page 1, so getData replaces the list instead of
                // appending to it.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // For example, with totalPage 3, pages 2 and 3 load. On page 3 the user gets a
                // toast, and the load-more spinner is closed here because no request will be sent
                // to close it.
                if (page < totalPage) {
                    page++;
                    getData();
                } else {
                    ToastUtils.showToast(TogetherMoreActivity.this, "没有更多了");
                    mRefresh.finishLoadmore();
                }
            }
        });
        // The request callbacks below call dialogDismiss on this dialog.
        loadingDialog = createLoadingDialog(context, null);
        // getData is not called directly here. getLeverData calls it once the level and tenant id
        // are known.
        getLeverData();
        getStasticData();
        getDetail();
    }


    @Override
    protected void initView() {
        super.initView();
        title.setText("一起捐");
        // Project id from the launching intent. Every request uses it, and the search and donate
        // screens receive it.
        mProjectId=getIntent().getStringExtra("projectId");
        mTag = "amountDesc";

        tab_tv1.setSelected(false);
        tab_tv2.setSelected(true);
        tab_tv3.setSelected(false);
        // The convert method runs for each visible row and reads the row's rank from the holder
        // position, not from the bean.
        mGoodAdapter = new AAComAdapter<TogetherDonateDetailBean>(this, R.layout.item_together_more_layout, mList) {
            @Override
            public void convert(AAViewHolder holder, TogetherDonateDetailBean togetherMemListBean) {

                TextView nameTv = holder.getTextView(R.id.name_tv);
                ImageView teamTagIv = holder.getImage(R.id.team_tag_iv);
                ImageView avaterIv = holder.getImage(R.id.avater_iv);
                ImageView sortIv = holder.getImage(R.id.sort_iv);
                TextView sortTv = holder.getTextView(R.id.sort_tv);
                ImageView arrowIv =  holder.getImage(R.id.arrow_iv);
                TextView pteamTv = holder.getTextView(R.id.pteam_tv);
                TextView contentTv = holder.getTextView(R.id.content_tv);
                TextView descriptionTv = holder.getTextView(R.id.tv_info);

                // 格式化颜色值（忽略 Alpha）
                String colorHex = String.format("#%06X", (0xFFFFFF & getResources().getColor(R.color.main_tab_select)));

                // 使用 Html.fromHtml 设置带样式的文本
                String contentText = "携手<font color=\"" + colorHex + "\">" + togetherMemListBean.getSumCurrentCount() +
                        "</font>位爱心伙伴筹款<font color=\"" + colorHex + "\">" + togetherMemListBean.getSumCurrentAmount() + "</font>元";
                contentTv.setText(Html.fromHtml(contentText));

                nameTv.setText(togetherMemListBean.getCompanyName());
                // Level 1 rows get one badge image, and any other level gets the other.
                if (togetherMemListBean.getLevel() == 1) {
                    teamTagIv.setImageResource(R.mipmap.team_faqi_ic);
                } else {
                    teamTagIv.setImageResource(R.mipmap.zhuli_ic1);
                }
                Tool.getImage(TogetherMoreActivity.this, togetherMemListBean.getLogo(),R.mipmap.default_head,avaterIv,true);
                // Positions 0 to 2 show the three medal images. Later rows show a one-based number
                // instead, so position 3 shows "4". Because the view is recycled, both the image
                // and the text visibility are set on every branch.
                int position = holder.getPosition();
                if (position == 0) {
                    sortIv.setImageResource(R.mipmap.sort1);
                    sortIv.setVisibility(View.VISIBLE);
                    sortTv.setVisibility(View.GONE);
                } else if (position == 1) {
                    sortIv.setImageResource(R.mipmap.sort2);
                    sortIv.setVisibility(View.VISIBLE);
                    sortTv.setVisibility(View.GONE);
                } else if (position == 2) {
                    sortIv.setImageResource(R.mipmap.sort3);
                    sortIv.setVisibility(View.VISIBLE);
                    sortTv.setVisibility(View.GONE);
                } else {
                    sortIv.setVisibility(View.GONE);
                    sortTv.setVisibility(View.VISIBLE);
                    sortTv.setText(String.valueOf(position+1));
                }
                // The parent team line is hidden when the bean has no parent name.
                if (TextUtils.isEmpty(togetherMemListBean.getPName())) {
                    pteamTv.setVisibility(View.GONE);
                } else {
                    pteamTv.setVisibility(View.VISIBLE);
                    pteamTv.setText(togetherMemListBean.getPName());
                }
                // The description and its arrow are shown or hidden together.
                if (TextUtils.isEmpty(togetherMemListBean.getDescription())) {
                    descriptionTv.setVisibility(View.GONE);
                    arrowIv.setVisibility(View.GONE);
                } else {
                    descriptionTv.setVisibility(View.VISIBLE);
                    descriptionTv.setText(togetherMemListBean.getDescription());
                    arrowIv.setVisibility(View.VISIBLE);
                }
            }
        };

        mListview.setAdapter(mGoodAdapter);
        // Opens the team detail screen with the row id and from=5. The size check keeps a tap from
        // indexing into an empty list.
        mListview.setOnItemClickListener((parent, view, position, id) -> {
            if(mList.size()>0){
                Intent intent=new Intent();
                intent.putExtra("Id",mList.get(position).getId());
                intent.putExtra("from",5);
                intent.setClass(TogetherMoreActivity.this,TogetherDonatePageDetailActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * xUtils binds this handler to the back, donate, query and three sort-tab views. It declares
     * ParseException because the donate branch parses the start time.
     */
    @Event(type = View.OnClickListener.class
            , value = {R.id.back, R.id.donate_btn, R.id.query_btn,
                    R.id.tab_tv1,R.id.tab_tv2,R.id.tab_tv3})
    private void onBtnClick(View view) throws ParseException {
        Intent intent;
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.donate_btn:
                // Acts only after getDetail has set mProjectBean, and only once the project has
                // started.
                if (mProjectBean!=null){
                    String startTime = mProjectBean.getStartTime();
                    // 解析时间字符串
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = inputFormat.parse(startTime);
                    // 获取时间戳
                    long timestamp2 = date.getTime();
                    // Compares the start time in epoch milliseconds with the current clock. Before
                    // the start, the user only gets a toast.
                    if (System.currentTimeMillis() < timestamp2) {
                        // 尚未到开始时间
                        ToastUtils.showToast("未到开始时间不能发起一起捐");
                    } else {
                        // Users without the X_LOGIN flag go to the login screen through
                        // enterActivity with code 1. Logged-in users open the donate page with the
                        // project id and from=0.
                        if (!SpUtils.getBool(this,"X_LOGIN")){
                            intent = new Intent(context, LoginActivity.class);
                            enterActivity(intent, 1);
                        }else {
                            intent=new Intent();
                            intent.putExtra("projectId",mProjectId);
                            intent.putExtra("from", 0);
                            intent.setClass(this,TogetherDonatePageActivity.class);
                            startActivity(intent);
                        }

                    }

                }
                break;
            case R.id.query_btn:
                // Opens the search screen for this project with from=1.
                intent=new Intent();
                intent.putExtra("projectId",mProjectId);
                intent.putExtra("from", 1);
                intent.setClass(this,TogetherSearchActivity.class);
                startActivity(intent);
                break;

            case R.id.tab_tv1:
                // Each sort tab sets its sortField value and leaves exactly one tab selected. It
                // then reloads from page 1, so the new order replaces the old rows.
                mTag = "createTimeDesc";
                tab_tv1.setSelected(true);
                tab_tv2.setSelected(false);
                tab_tv3.setSelected(false);
                page=1;
                getData();
                break;
            case R.id.tab_tv2:
                mTag = "amountDesc";
                tab_tv1.setSelected(false);
                tab_tv2.setSelected(true);
                tab_tv3.setSelected(false);
                page=1;
                getData();
                break;
            case R.id.tab_tv3:
                mTag = "countDesc";
                tab_tv1.setSelected(false);
                tab_tv2.setSelected(false);
                tab_tv3.setSelected(true);
                page=1;
                getData();
                break;
        }
    }
    /**
     * Loads the project record into mProjectBean. Only the donate button reads it. If the token
     * callback reports a failure, no request is sent and nothing is shown.
     */
    private void getDetail() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", TogetherMoreActivity.this,
                        "https://wx.charity.example/api/project/project/gyb/front/jet/get");
                params.addHeader("X-token", token);
                // The project is looked up by the id query parameter, unlike the other requests,
                // which send projectId.
                params.addQueryStringParameter("id", mProjectId);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        Log.d("result==", params + s);
                        BaseResponse<ProjectBean> baseBean = BaseResponse.parse(s, new TypeToken<BaseResponse<ProjectBean>>() {
                        });
                        // A statusCode of 1 means success. Any other code shows the server's
                        // status message, and an unparseable response is dropped without a toast.
                        if (baseBean != null&&baseBean.getStatusCode()==1) {
                            mProjectBean = baseBean.getDataPoints();

                        } else if (baseBean != null) {
                            ToastUtils.showToast(TogetherMoreActivity.this, baseBean.getStatusMessage());
                        }
                        // onFinished dismisses the dialog as well, so every outcome reaches
                        // dismissal.
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        throwable.printStackTrace();
                        dialogDismiss();

                        // A 401 whose body contains the not-logged-in text opens the login screen
                        // and skips the generic failure toast. Every other error ends in that
                        // toast.
                        if (throwable instanceof HttpException) {
                            HttpException httpEx = (HttpException) throwable;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                // 进行 401 错误处理
                                Intent intent = new Intent(TogetherMoreActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(TogetherMoreActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(CancelledException e) {
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }
    /**
     * Fills the three header counters with the number of teams created, the supporter count and
     * the amount raised for the project. The values are turned into text by string concatenation.
     */
    private void getStasticData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", TogetherMoreActivity.this,
                        "https://wx.charity.example/api/donatemethod/donatetogether/gyb/count_project");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("projectId", mProjectId);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        Log.d("result==", params + s);
                        BaseResponse<TogetherDonateDetailBean> baseBean = BaseResponse.parse(s, new TypeToken<BaseResponse<TogetherDonateDetailBean>>() {
                        });
                        // The same success rule as the other requests applies. Here a null parse
                        // result also produces the generic failure toast.
                        if (baseBean != null && baseBean.getStatusCode() == 1) {
                            creat_count_tv.setText(""+baseBean.getDataPoints().getCount());
                            donation_count_tv.setText(""+baseBean.getDataPoints().getCurrentCount());
                            donation_amount_tv.setText(""+baseBean.getDataPoints().getCurrentAmount());

                        } else {
                            ToastUtils.showToast(TogetherMoreActivity.this, baseBean != null ? baseBean.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        throwable.printStackTrace();
                        dialogDismiss();

                        if (throwable instanceof HttpException) {
                            HttpException httpEx = (HttpException) throwable;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                // 进行 401 错误处理
                                Intent intent = new Intent(TogetherMoreActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(TogetherMoreActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(CancelledException e) {
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }
    /**
     * Requests one page of 10 teams for the selected level and sort field, with togetherType 2 and
     * the tenant id from the level settings. Every path closes the refresh and load-more spinners.
     */
    private void getData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            // Without a network, page is rolled back, for example from 3 to 2, so the next
            // load-more asks for page 3 again. Both spinners stop here because no callback will
            // run.
            if (page > 1) {
                page--;
            }
            mRefresh.finishRefreshing();
            mRefresh.finishLoadmore();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", TogetherMoreActivity.this,
                        "https://wx.charity.example/api/donatemethod/donatetogether/front/jet/getPageListByLevel");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("projectId", mProjectId);
                params.addQueryStringParameter("pageNo",  String.valueOf(page));
                params.addQueryStringParameter("pageSize", "10");
                params.addQueryStringParameter("level", selectedLeverId);
                params.addQueryStringParameter("tenantId", mTenantId);
                params.addQueryStringParameter("togetherType", "2");
                params.addQueryStringParameter("sortField", mTag);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        Log.d("result==", params + s);
                        BaseResponse<PageResponse<TogetherDonateDetailBean>> baseBean = BaseResponse.parse(s, new TypeToken<BaseResponse<PageResponse<TogetherDonateDetailBean>>>() {
                        });
                        if (baseBean != null && baseBean.getStatusCode() == 1) {
                            PageResponse<TogetherDonateDetailBean> data = baseBean.getDataPoints();
                            if (data != null) {
                                // totalPage is refreshed on every successful response, so the
                                // load-more limit follows the server's current count.
                                totalPage=data.getPages();

                                List<TogetherDonateDetailBean> list = data.getList();
                                // A missing list counts as empty, so a first page with no rows
                                // still clears the old rows.
                                if (list == null) {
                                    list = new ArrayList<>();
                                }
                                // Page 1 replaces the rows, and later pages append. With a page
                                // size of 10, page 2 fills positions 10 to 19, which the adapter
                                // ranks 11 to 20.
                                if (page == 1) {
                                    mList = list;
                                } else {
                                    mList.addAll(list);
                                }
                                setData();
                                }

                        } else {
                            // A rejected response undoes the page increment from load-more. Page 1
                            // stays at 1.
                            if (page > 1) {
                                page--;
                            }
                            ToastUtils.showToast(TogetherMoreActivity.this, baseBean != null ? baseBean.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        throwable.printStackTrace();
                        // A network or HTTP error rolls the page back in the same way before the
                        // error is reported.
                        if (page > 1) {
                            page--;
                        }
                        dialogDismiss();

                        if (throwable instanceof HttpException) {
                            HttpException httpEx = (HttpException) throwable;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                // 进行 401 错误处理
                                Intent intent = new Intent(TogetherMoreActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(TogetherMoreActivity.this, "获取数据失败");
                        // Both spinners stop here on the plain error path, and onFinished stops
                        // them again.
                        mRefresh.finishRefreshing();
                        mRefresh.finishLoadmore();
                    }

                    @Override
                    public void onCancelled(CancelledException e) {
                        dialogDismiss();
                        mRefresh.finishRefreshing();
                        mRefresh.finishLoadmore();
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
                // If no token is available, no request callbacks will run. So this branch rolls
                // back the page and stops the spinners itself.
                if (page > 1) {
                    page--;
                }
                mRefresh.finishRefreshing();
                mRefresh.finishLoadmore();
            }
        });
    }

    /**
     * Fetches the project's level settings and tenant id. These must arrive before getData runs,
     * because that request sends both.
     */
    private void getLeverData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", TogetherMoreActivity.this,
                        "https://wx.charity.example/api/donatemethod/donatetogether/front/getTogetherSettingByProjectId");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("projectId", mProjectId);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        Log.d("result==", params + s);
                        BaseResponse<TogetherDonateDetailBean> baseBean = BaseResponse.parse(s, new TypeToken<BaseResponse<TogetherDonateDetailBean>>() {
                        });
                        if (baseBean != null && baseBean.getStatusCode() == 1) {
                            mLeverList=baseBean.getDataPoints().getLevels();
                            mTenantId=baseBean.getDataPoints().getTenantId();
                            // The first level is selected before setLeverData runs, so the first
                            // tab is drawn as selected and the first page loads for it. With no
                            // levels, no page is requested here.
                            if (mLeverList.size()>0){
                                selectedLeverId = mLeverList.get(0).getLevel();

                                getData();
                            }
                            setLeverData();
                        } else {
                            ToastUtils.showToast(TogetherMoreActivity.this, baseBean != null ? baseBean.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        throwable.printStackTrace();
                        dialogDismiss();

                        if (throwable instanceof HttpException) {
                            HttpException httpEx = (HttpException) throwable;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                // 进行 401 错误处理
                                Intent intent = new Intent(TogetherMoreActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(TogetherMoreActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(CancelledException e) {
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * Inflates one tab per level in list order and appends it to lever_container. Child i
     * therefore matches mLeverList.get(i), which updateLeverSelection and scrollToSelectedCategory
     * index by.
     */
    private void setLeverData() {
        for (int i=0;i<mLeverList.size();i++){
            RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.item_together_lever_layout, null);
            TextView lever_tv=view.findViewById(R.id.lever_tv);
            TogetherLeverBean levelSub = mLeverList.get(i);
            lever_tv.setText(levelSub.getLevelName());
            // 设置初始选中状态
            view.setSelected(selectedLeverId.equals(levelSub.getLevel()));
            lever_container.addView(view);

            // Tapping the tab that is already selected does nothing. Any other tab becomes
            // selected, the tabs are restyled and the list reloads from page 1.
            view.setOnClickListener(v -> {
                if (!selectedLeverId.equals(levelSub.getLevel())) {
                    selectedLeverId = levelSub.getLevel();
                    updateLeverSelection();
                    page=1;
                    getData();

                }
            });
        }
    }
    /**
     * Restyles every tab by pairing child i with level i, then scrolls the strip to the new
     * selection.
     */
    private void updateLeverSelection() {
        for (int i = 0; i < lever_container.getChildCount(); i++) {
            View view = lever_container.getChildAt(i);
            String categoryId = mLeverList.get(i).getLevel();
            view.setSelected(selectedLeverId.equals(categoryId));
        }
        scrollToSelectedCategory();
    }
    private void scrollToSelectedCategory() {
        for (int y = 0; y < mLeverList.size(); y++) {
            if (selectedLeverId.equals(mLeverList.get(y).getLevel())) {
                View selectedView = lever_container.getChildAt(y);
                // Centers the selected tab in the strip. For example, a tab at left 900 and 200
                // wide in a strip 1000 wide gives 900 - 500 + 100 = 500. A negative result, such
                // as for the first tab, leaves the strip at its start, because smoothScrollTo
                // clamps to the scroll range.
                int scrollX = selectedView.getLeft() - lever_scroll.getWidth() / 2 + selectedView.getWidth() / 2;
                lever_scroll.smoothScrollTo(scrollX, 0);
                break;
            }
        }
    }
    private void setData() {

        // mList may be a new list after page 1, so the adapter is given the current reference
        // before it redraws.
        mGoodAdapter.resetData(mList);
        mGoodAdapter.notifyDataSetChanged();
    }
}
