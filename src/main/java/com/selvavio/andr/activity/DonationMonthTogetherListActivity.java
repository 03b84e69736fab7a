/*
 * Shows a paged, pull-to-refresh list of donation projects in one of two modes, monthly giving
 * when the launching intent's "from" extra is 3 and joint giving otherwise. onCreate injects the
 * views, sets up the adapter and refresh listener, then calls getData. getData fetches a token
 * from TokenManager and sends a GET request for one page; the callback fills the shared mList and
 * calls setData to redraw. The page counter is shared by the refresh callbacks and the request
 * callbacks, and every failure path rolls it back so the next load-more asks for the same page
 * again.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.PageResponse;
import com.selvavio.andr.bean.ProjectBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.SpUtils;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @Description: 一起捐或月捐
 */
@ContentView(R.layout.activity_donation_month_together_list)
public class DonationMonthTogetherListActivity extends BaseActivity {

    /**
     * Used only as the log tag when an HTTP error is reported in onError.
     */
    private static final String TAG = DonationMonthTogetherListActivity.class.getName();

    @ViewInject(R.id.listview)
    private ListView mListview;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;
    @ViewInject(R.id.title)
    private TextView title;
    /**
     * Shared by the adapter, the row click handler and the request callback; a first-page result
     * replaces this reference rather than clearing it, so setData must hand the new list to the
     * adapter.
     */
    private List<ProjectBean> mList = new ArrayList<>();
    private AAComAdapter<ProjectBean> mGoodAdapter;
    /**
     * 2一起捐,3每月捐
     */
    private int mFrom;

    /**
     * One-based page number sent as pageNo; pull-down resets it to 1, pull-up increments it before
     * the request is made.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initView, which reads the injected title and list view fields.
        x.view().inject(this);
        initView();
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting to 1 makes the success callback replace the list instead of appending
                // to it.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Incremented optimistically; each failure branch in getData decrements it again,
                // but never below 1.
                page++;
                getData();
            }
        });
        // Created before the first getData so that every callback path can dismiss it.
        loadingDialog = createLoadingDialog(context, null);
        getData();
    }

    @Override
    protected void initView() {
        super.initView();
        //是否是每月捐
        mFrom = getIntent().getIntExtra("from", 0);
        // Only the value 3 gives the monthly title; 2, 0 or any other value shows the joint-giving
        // title.
        if (mFrom == 3) {
            title.setText("月捐");
        } else {
            title.setText("一起捐");
        }
        // Binds each ProjectBean to a row: introduction, name, a participant count with a coloured
        // number, a rounded cover image and a donate button whose action depends on mFrom.
        mGoodAdapter = new AAComAdapter<ProjectBean>(this, R.layout.item_project_layout, mList) {
            @Override
            public void convert(AAViewHolder holder, ProjectBean project) {
                holder.setText(R.id.des_tv, project.getIntroduction());
                holder.setText(R.id.title_tv, project.getName());
                String txt = String.valueOf(project.getIncomeCount());
                txt += " 人次已参与";
                SpannableString str = new SpannableString(txt);
                // The red span covers just the digits of the count. For example, an income count
                // of 125 gives "125 人次已参与" with characters 0 to 3 coloured, leaving the suffix in
                // the default colour.
                str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.red)), 0, String.valueOf(project.getIncomeCount()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.setText(R.id.count_tv, str);
                ImageView img = holder.getImage(R.id.img);

                Button button = holder.getBtn(R.id.donation_btn);
                // Loads the project image with 8-pixel rounded corners, showing the default icon
                // as placeholder.
                Tool.getImageByCorners(DonationMonthTogetherListActivity.this, project.getImage(), R.mipmap.default_ic, img, 8.0F);
                if (mFrom == 3) {
                    button.setText("我要月捐");
                } else {
                    button.setText("我要一起捐");
                }
                // A focusable button inside a ListView row keeps the row from receiving item
                // clicks, so focus is turned off to keep both the button and the row tappable.
                button.setFocusable(false);
                button.setFocusableInTouchMode(false);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Login state is read from shared preferences at click time, so a login
                        // completed in between takes effect without rebinding.
                        boolean isLogin = SpUtils.getBool(DonationMonthTogetherListActivity.this, "X_LOGIN");
                        // Here only mFrom equal to 2 opens the joint-donation page; any other
                        // value, including 3 and the default 0, opens the monthly sign-up screen
                        // with the account id.
                        if (mFrom == 2) {
                            if (!isLogin) {
                                Intent intent = new Intent(context, LoginActivity.class);
                                enterActivity(intent, 1);
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("projectId", project.getId());
                                // The joint-donation page is always started with from set to 0,
                                // not with this screen's mFrom.
                                intent.putExtra("from", 0 );
                                intent.setClass(DonationMonthTogetherListActivity.this, TogetherDonatePageActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            if (!isLogin) {
                                Intent intent = new Intent(context, LoginActivity.class);
                                enterActivity(intent, 1);
                            } else {
                                Intent intent = new Intent();
                                intent = new Intent(DonationMonthTogetherListActivity.this, DonationMonthOpenActivity.class);
                                intent.putExtra("accountId", project.getAccId());
                                intent.putExtra("projectId", project.getId());
                                enterActivity(intent);
                            }
                        }
                    }
                });
            }
        };
        mListview.setAdapter(mGoodAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Guards against a tap arriving while the list is empty; the tapped position
                // indexes mList directly, so the list must match what the adapter shows.
                if (mList.size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("projectId", mList.get(i).getId());
                    intent.putExtra("from", mFrom);
                    intent.setClass(DonationMonthTogetherListActivity.this, ProjectDetailActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Both listed views are routed here, but only R.id.back is acted on; a click on the other view
     * falls through the switch with no effect.
     */
    @Event(type = View.OnClickListener.class,
            value = {2131362010, 2131363701})
    private void onBtnClick(View view) {

        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * 数据请求
     */
    private void getData() {
        // Offline, no request is made: the page increment is undone and both refresh indicators
        // are stopped so the spinner does not hang.
        if (!HttpUtil.isNetworkConnected (this)) {
            noNetError();
            if (page > 1) {
                page--;
            }
            mRefresh.finishRefreshing();
            mRefresh.finishLoadmore();
            return;
        }
        
        // 使用 TokenManager 获取 token
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                String url = "https://api.charity.example/api/project/project/front/jet/listByMethodByPage";

                // Common parameters come from Tool.getParams with an empty first argument; the
                // token header and paging query are added on top.
                RequestParams params = Tool.getParams("", DonationMonthTogetherListActivity.this, url);

                // 添加 token 到请求头
                params.addHeader("X-token", token);

                // Pages are fixed at 10 items, so a load-more returning fewer than 10 is the last
                // page.
                params.addQueryStringParameter("pageNo", String.valueOf(page));
                params.addQueryStringParameter("pageSize", "10");
                params.addQueryStringParameter("platformType", "3");

                // Monthly mode also filters by fundraising method and asks for all projects; both
                // modes disable random ordering so pages stay stable across requests.
                if (mFrom == 3) {
                    params.addQueryStringParameter("method", "3");
                    params.addQueryStringParameter("fundraisingMethod", "3");
                    params.addQueryStringParameter("allProject", "true");
                    params.addQueryStringParameter("isOrderByRandom", "false");
                } else {
                    params.addQueryStringParameter("method", "2");
                    params.addQueryStringParameter("isOrderByRandom", "false");
                }

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        BaseResponse<PageResponse<ProjectBean>> response = BaseResponse.parse(result,
                            new TypeToken<BaseResponse<PageResponse<ProjectBean>>>() {});
                        // A status code of 1 marks success; any other code, or an unparseable
                        // body, shows the server message or a generic failure toast.
                        if (response != null && response.getStatusCode() == 1) {
                            PageResponse<ProjectBean> pageData = response.getDataPoints();
                            if (pageData != null) {
                                List<ProjectBean> list = pageData.getList();
                                if (list != null && !list.isEmpty()) {
                                    // An empty or null list leaves the current data untouched, so
                                    // a load-more past the end keeps the rows already shown.
                                    if (page == 1) {
                                        mList = list;
                                    } else {
                                        mList.addAll(list);
                                    }
                                    setData();
                                }
                            }
                        } else {
                            ToastUtils.showToast(DonationMonthTogetherListActivity.this,
                                    response != null ? response.getStatusMessage() : "获取数据失败");
                        }
                        // The dialog is closed here and again in onFinished; dismissing twice is
                        // expected by this flow.
                        dialogDismiss();

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        // Rolls back the page that just failed so a later load-more retries it.
                        if (page > 1) {
                            page--;
                        }

                        // 如果是 401 未登录错误，跳转到登录页
                        if (ex instanceof org.xutils.ex.HttpException) {
                            org.xutils.ex.HttpException httpEx = (org.xutils.ex.HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();

                            android.util.Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // A 401 whose body contains the not-logged-in text sends the user to
                            // login and returns early, skipping the toast; the refresh indicators
                            // are then stopped in onFinished.
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(DonationMonthTogetherListActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }

                        ToastUtils.showToast(DonationMonthTogetherListActivity.this, "获取数据失败");
                        mRefresh.finishRefreshing();
                        mRefresh.finishLoadmore();
                    }

                    @Override
                    public void onFinished() {
                        // xUtils calls this after success, error or cancellation, so it is the one
                        // place that stops the spinner on the success path, which does not stop it
                        // itself.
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
                // When no token can be obtained, no request is sent; the page is rolled back and
                // the indicators stopped without a toast.
                if (page > 1) {
                    page--;
                }
                mRefresh.finishRefreshing();
                mRefresh.finishLoadmore();
            }
        });
    }

    private void setData() {
        // The adapter gets the current mList reference, since a first-page load replaced the list
        // the adapter was built with.
        mGoodAdapter.resetData(mList);
        mGoodAdapter.notifyDataSetChanged();
    }

}
