/*
 * Shows one monthly donation plan, picked by the "Id" intent extra: a header with the project,
 * totals, amount, status and deduction rule, and a paged list of deduction records below it. Each
 * resume resets paging to page 1 and starts two separate requests, getDetailData and getListData,
 * each sent only after TokenManager returns a token. Both parse into BaseResponse and write
 * results straight into the views. mDetailBean, filled by the detail response, gates the project
 * and button click handlers. The shared page and pageTotal fields tie together pull-to-refresh,
 * load-more and getListData, which rolls page back whenever a request fails.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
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
import com.selvavio.andr.bean.MineMonthDetailBean;
import com.selvavio.andr.bean.MonthDetailRecodeBean;
import com.selvavio.andr.bean.PageResponse;
import com.selvavio.andr.bean.ProjectBean;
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

//我的月捐详情
@ContentView(R.layout.activity_mine_month_donate_detail)
public class MineMonthDonateDetailActivity extends BaseActivity {
    /**
     * Tag for the HttpException details logged by every request's onError.
     */
    private static final String TAG = MineMonthDonateDetailActivity.class.getName();

    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.project_img_iv)
    private ImageView project_img_iv;
    @ViewInject(R.id.project_title)
    private TextView project_title;
    @ViewInject(R.id.donate_count)
    private TextView donate_count;
    @ViewInject(R.id.amount_tv)
    private TextView amount_tv;
    @ViewInject(R.id.time_tv)
    private TextView time_tv;
    @ViewInject(R.id.status_tv)
    private TextView status_tv;

    @ViewInject(R.id.rule_tv)
    private TextView rule_tv;
    @ViewInject(R.id.pair_btn)
    private Button pair_btn;

    @ViewInject(R.id.listview)
    private ListView mListview;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;


    /**
     * List adapter over mDataList; getListData edits mDataList and then hands it back through
     * resetData before notifying.
     */
    private AAComAdapter mTeamAdapter;
    /**
     * Backing list of deduction records that grows across pages; it is cleared only when a page-1
     * response arrives.
     */
    private List<MonthDetailRecodeBean> mDataList = new ArrayList<>();
    /**
     * Plan id from the intent, sent as "id" to the detail request and as "planId" to the record
     * list and close requests.
     */
    private String mId;
    /**
     * One-based number of the page last requested. Load-more raises it before the request, and
     * each failure path lowers it again, so a retry asks for the same page. For example, page 2
     * with pageTotal 3 goes to 3 on load-more and drops back to 2 if that request errors.
     */
    private int page = 1;
    /**
     * Total page count taken from the last list response. Starting at 1 makes load-more refuse
     * until a response reports more pages.
     */
    private int pageTotal = 1;
    /**
     * Stays null until the first successful detail response and is replaced on each later one; the
     * click handlers do nothing while it is null.
     */
    private MineMonthDetailBean mDetailBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        x.view().inject(this);
        initView();
        // Reading the extra after initView is enough, because no request runs in onCreate; the
        // first requests start in onResume, which follows onCreate.
        mId = getIntent().getStringExtra("Id");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting to page 1 makes the list reload replace the records instead of appending. Both
        // requests rerun on every resume, including a return from the screens opened here.
        page = 1;
        getDetailData();
        getListData();
    }


    @Override
    protected void initView() {
        super.initView();
        title.setText("月捐详情");

        // Loading dialog that getListData shows through dialogShow and that every outcome of that
        // request dismisses.
        loadingDialog = createLoadingDialog(context, null);

        // Binds one deduction record per row of item_mine_month_detail_record.
        mTeamAdapter = new AAComAdapter<MonthDetailRecodeBean>(this, R.layout.item_mine_month_detail_record, mDataList) {
            @Override
            public void convert(AAViewHolder holder, MonthDetailRecodeBean bean) {
                TextView time_tv = holder.getTextView(R.id.time_tv);
                TextView amount_tv = holder.getTextView(R.id.amount_tv);
                TextView status_tv = holder.getTextView(R.id.status_tv);

                // Status 4 shows the pay time and any other status shows the apply time; either
                // falls back to the create time when empty. For example, a status 5 record with an
                // empty apply time shows its create time.
                if (bean.getStatus() == 4) {
                    time_tv.setText(TextUtils.isEmpty(bean.getPayTime()) ? bean.getCreateTime() : bean.getPayTime());
                } else {
                    time_tv.setText(TextUtils.isEmpty(bean.getApplyTime()) ? bean.getCreateTime() : bean.getApplyTime());
                }
                amount_tv.setText(bean.getAmount() + "");
                // Labels statuses 4, 1, 5 and 3 as succeeded, in progress, failed and cancelled,
                // each with its own rounded background; other status values set no label or
                // background here.
                if (bean.getStatus() == 4) {
                    status_tv.setText("扣款成功");
                    status_tv.setBackgroundResource(R.drawable.blue_raduis_all);
                } else if (bean.getStatus() == 1) {
                    status_tv.setText("扣款中");
                    status_tv.setBackgroundResource(R.drawable.green_raduis_all);
                } else if (bean.getStatus() == 5) {
                    status_tv.setText("扣款失败");
                    status_tv.setBackgroundResource(R.drawable.red_raduis_all);
                } else if (bean.getStatus() == 3) {
                    status_tv.setText("取消扣款");
                    status_tv.setBackgroundResource(R.drawable.gray_raduis_all);
                }
            }
        };
        mListview.setAdapter(mTeamAdapter);

        // Pull-to-refresh restarts paging and load-more moves to the next page; both go through
        // getListData.
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);

                // Going back to page 1 makes the success handler clear mDataList before adding the
                // fresh records.
                page = 1;
                getListData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);

                // Loads only while pages remain. With page 3 and pageTotal 3 it requests nothing
                // and shows a "no more data" toast.
                if (page < pageTotal) {
                    page++;
                    getListData();
                } else {
                    // Stops the load-more indicator here, since no request will run that would end
                    // it through finishRefresh.
                    mRefresh.finishLoadmore();
                    ToastUtils.showToast(MineMonthDonateDetailActivity.this, "没有更多数据");
                }
            }
        });
    }

    /**
     * xUtils binds this handler to the back button, the pair button and the project row.
     */
    @Event(value = {R.id.back, R.id.pair_btn, R.id.project_rl}, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.project_rl:
               // The project row opens ProjectDetailActivity with the plan's project id and
               // from=3, once the detail has loaded.
               if(mDetailBean != null){
                   Intent intent = new Intent();
                   intent.putExtra("projectId",mDetailBean.getProjectId());
                   intent.putExtra("from",3);
                   intent.setClass(MineMonthDonateDetailActivity.this, ProjectDetailActivity.class);
                   startActivity(intent);
               }
                break;
            case R.id.pair_btn:
                if (mDetailBean != null) {
                    // Status 1 is the running plan, so the button ends it through closeSign. Any
                    // other status first checks the project through getSimpleData before offering
                    // to reopen.
                    if (mDetailBean.getStatus() == 1) {//执行中，点此按钮就是结束月捐
                        closeSign();
                    } else {
                        getSimpleData();
                    }
                }
                break;
            default:
                break;
        }
    }

    //获取月捐详情
    private void getDetailData() {
        // With no network it reports the error and sends nothing; this method shows no loading
        // dialog.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }

        // The token arrives asynchronously, so the whole request is built inside the callback.
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                final String url = "https://api.charity.example/api/donatemethod/monthDonate/front/getDetailById";
                final RequestParams params = Tool.getParams("", MineMonthDonateDetailActivity.this, url);
                params.addHeader("X-token", token);
                params.addQueryStringParameter("id", mId);

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result ===>", String.valueOf(params) + result);
                        BaseResponse<MineMonthDetailBean> response = BaseResponse.parse(result, new TypeToken<BaseResponse<MineMonthDetailBean>>() {
                        });
                        // A status code of 1 marks success. Anything else, including an unparsable
                        // body, falls to the toast in the else branch.
                        if (response != null && response.getStatusCode() == 1) {
                            mDetailBean = response.getDataPoints();

                            // Header status labels: -1 waiting to subscribe, 1 in progress, 2
                            // ended, 3 cancelled. Other values leave the label as it was.
                            if (mDetailBean.getStatus() == -1) {
                                status_tv.setText("待订阅");
                                status_tv.setBackgroundResource(R.drawable.blue_raduis_right);
                            } else if (mDetailBean.getStatus() == 1) {
                                status_tv.setText("进行中");
                                status_tv.setBackgroundResource(R.drawable.green_raduis_right);
                            } else if (mDetailBean.getStatus() == 2) {
                                status_tv.setText("已结束");
                                status_tv.setBackgroundResource(R.drawable.red_raduis_right);
                            } else if (mDetailBean.getStatus() == 3) {
                                status_tv.setText("已取消");
                                status_tv.setBackgroundResource(R.drawable.gray_raduis_right);
                            }

                            Tool.getImageByCorners(MineMonthDonateDetailActivity.this,mDetailBean.getProjectLogo(),R.drawable.white,project_img_iv,8.0F);

                            project_title.setText(mDetailBean.getProjectName());

                            // Masking with 0xffffff drops the alpha byte, leaving a six-digit hex
                            // colour for the HTML font tag. For example, 0xFF3A7BD5 becomes
                            // "#3A7BD5".
                            String colorHex = String.format("#%06X", (0xffffff & getResources().getColor(R.color.main_tab_select)));

                            // Builds HTML so that Html.fromHtml colours only the donor count and
                            // the donated total in the tab highlight colour.
                            String str = "已捐赠<font color=\"" + colorHex + "\">" + mDetailBean.getFinishNumber() + "</font>人，捐赠<font color=\"" + colorHex + "\">" + mDetailBean.getDonateAmount() + "</font>元";
                            donate_count.setText(Html.fromHtml(str));
                            // Only the suffix changes: "元/每月" once finishNumber is above zero,
                            // otherwise "元/月".
                            if(mDetailBean.getFinishNumber()>0){
                                amount_tv.setText(mDetailBean.getAmount() + "元/每月");
                            }else{
                                amount_tv.setText(mDetailBean.getAmount() + "元/月");
                            }

                            // A running plan shows "长期"; every other status shows "0个月".
                            if (mDetailBean.getStatus() != 1) {
                                time_tv.setText("0个月");
                            } else {
                                time_tv.setText("长期");
                            }

                            // The retry window is the two days after the deduction day. With a
                            // deduction date of 10, the rule text names day 10 and the retry range
                            // "11-12".
                            int start = mDetailBean.getDeductionDate()+1;
                            int end = mDetailBean.getDeductionDate()+2;
                            rule_tv.setText("每月" + mDetailBean.getDeductionDate() + "日根据捐赠协议自动扣款，如遇支付账户余额不足，将于当月" + start+"-"+end + "日再次尝试扣款，请保持支付账户金额充足");
                            // The button text follows the same status-1 test that onBtnClick uses
                            // to choose between closing and reopening.
                            if(mDetailBean.getStatus() == 1){
                                pair_btn.setText("终止月捐");
                            }else{
                                pair_btn.setText("恢复开通");
                            }
                        } else {
                            ToastUtils.showToast(MineMonthDonateDetailActivity.this, response != null ? response.getStatusMessage() : "获取数据失败");
                        }

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A 401 whose result contains "未登录" opens LoginActivity and returns
                        // without a toast. Every other error shows the generic failure toast.
                        ex.printStackTrace();
                        dialogDismiss();

                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String message = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + message);

                            if (errorCode.equals("401") && message != null && message.contains("未登录")) {
                                Intent intent = new Intent(MineMonthDonateDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }

                        ToastUtils.showToast(MineMonthDonateDetailActivity.this, "获取数据失败");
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
            public void onFailure(String errorMessage) {

                // A token failure only shows a toast; the header keeps whatever it showed before.
                ToastUtils.showToast(MineMonthDonateDetailActivity.this, "获取token失败");
            }
        });
    }

    //获取项目详情
    private void getSimpleData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                // Fetches the project summary so that an ended project is not reopened.
                final String url = "https://api.charity.example/api/project/project/gyb/front/jet/getSimple";
                final RequestParams params = Tool.getParams("", MineMonthDonateDetailActivity.this, url);
                params.addHeader("X-token", token);
                // mDetailBean is known to be non-null here, because the only caller checks it
                // before calling.
                params.addQueryStringParameter("id", mDetailBean.getProjectId());
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result7==", String.valueOf(params) + result);
                        BaseResponse<ProjectBean> response = BaseResponse.parse(result, new TypeToken<BaseResponse<ProjectBean>>() {
                        });
                        if (response != null && response.getStatusCode() == 1) {
                            ProjectBean bean = response.getDataPoints();
                           // State 40 shows a one-button notice that the project has ended. When
                           // the dialog posts message 101 to this handler, the activity finishes.
                           if(bean.getState() == 40){
                               Tool.createNoticeDialogOne(MineMonthDonateDetailActivity.this, "确定","该项目已结束，可支持其他爱心项目!", "", "", new Handler() {
                                   @Override
                                   public void handleMessage(Message msg) {
                                       super.handleMessage(msg);
                                       if (msg.what == 101) {
                                           finish();
                                       }
                                   }
                               });
                           }else{
                               // Any other state opens DonationMonthOpenActivity with the plan's
                               // account and project ids and from=2, through enterActivity.
                               Intent intent = new Intent(MineMonthDonateDetailActivity.this, DonationMonthOpenActivity.class);
                               intent.putExtra("accountId", mDetailBean.getAccountId());
                               intent.putExtra("projectId", mDetailBean.getProjectId());
                               intent.putExtra("from", 2);
                               enterActivity(intent);
                           }
                        } else {
                            ToastUtils.showToast(MineMonthDonateDetailActivity.this, response != null ? response.getStatusMessage() : "获取数据失败");
                        }

                    }

                    // Same error handling as the detail request: a login redirect for the "未登录"
                    // 401 case, otherwise a generic toast.
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();

                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String message = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + message);

                            if (errorCode.equals("401") && message != null && message.contains("未登录")) {
                                Intent intent = new Intent(MineMonthDonateDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }

                        ToastUtils.showToast(MineMonthDonateDetailActivity.this, "获取数据失败");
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
            public void onFailure(String errorMessage) {
                // A token failure shows a toast and leaves the screen as it is.
                ToastUtils.showToast(MineMonthDonateDetailActivity.this, "获取token失败");
            }
        });
    }
    /**
     * 终止月捐签约接口
     */
    private void closeSign() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                // Ends the plan given by mId; it is reached only when the plan's status is 1.
                final String url = "https://api.charity.example/api/donatemethod/monthDonate/closeMonthDonatePlan";
                final RequestParams params = Tool.getParams("", MineMonthDonateDetailActivity.this, url);
                params.addHeader("X-token", token);

                params.addQueryStringParameter("planId", mId);

                // Unlike the other requests, this one is a POST, with planId still sent as a query
                // parameter.
                x.http().post(params, new Callback.CommonCallback<String>() {
                    public void onSuccess(String result) {
                        Log.d("result7==", String.valueOf(params) + result);
                        BaseResponse<Boolean> response = BaseResponse.parse(result, new TypeToken<BaseResponse<Boolean>>() {
                        });

                        // After a successful close, the header and the first page of records both
                        // reload, so the status label and button text switch to their non-running
                        // forms.
                        if (response != null && response.getStatusCode() == 1) {
                            ToastUtils.showToast(MineMonthDonateDetailActivity.this, "已终止");
                            getDetailData();
                            page = 1;
                            getListData();

                        } else {
                            ToastUtils.showToast(MineMonthDonateDetailActivity.this, response != null ? response.getStatusMessage() : "获取数据失败");
                        }
                    }

                    // Same 401 login redirect as the other requests; any other failure shows a
                    // toast and leaves the plan state shown unchanged.
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();

                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String message = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + message);

                            if (errorCode.equals("401") && message != null && message.contains("未登录")) {
                                Intent intent = new Intent(MineMonthDonateDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }

                        ToastUtils.showToast(MineMonthDonateDetailActivity.this, "获取数据失败");
                    }

                    public void onCancelled(CancelledException cex) {
                    }

                    public void onFinished() {
                    }
                });
            }

            @Override
            public void onFailure(String errorMessage) {
                ToastUtils.showToast(MineMonthDonateDetailActivity.this, "获取token失败");
            }
        });
    }

    /**
     * 获取数据
     */
    private void getListData() {
        // With no network, a load-more that already raised page is undone, and both indicators
        // stop so the refresh layout does not keep spinning.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            if (page > 1) page--;
            finishRefresh();
            return;
        }
        // Each outcome below, including token failure and cancellation, dismisses this dialog.
        dialogShow();
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                final String url = "https://api.charity.example/api/donatemethod/monthDonate/getMonthDonateRecordListByPage";
                final RequestParams params = Tool.getParams("", MineMonthDonateDetailActivity.this, url);
                params.addHeader("X-token", token);
                // Pages are fetched ten records at a time for the current plan.
                params.addQueryStringParameter("pageNo", String.valueOf(page));
                params.addQueryStringParameter("pageSize", "10");
                params.addQueryStringParameter("planId", mId);

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result ===>", String.valueOf(params) + result);
                        BaseResponse<PageResponse<MonthDetailRecodeBean>> response = BaseResponse.parse(result, new TypeToken<BaseResponse<PageResponse<MonthDetailRecodeBean>>>() {
                        });
                        if (response != null && response.getStatusCode() == 1) {
                            PageResponse<MonthDetailRecodeBean> data = response.getDataPoints();
                            if (data != null) {
                                // pageTotal is refreshed on every successful page, so load-more
                                // uses the latest count. A null data object changes nothing, but
                                // the dialog and indicators still stop.
                                pageTotal = data.getPages();
                                List<MonthDetailRecodeBean> projects = data.getList();

                                // Page 1 replaces the list, and later pages append to it. An empty
                                // or null record list still clears on page 1, leaving the list
                                // empty.
                                if (page == 1) {
                                    mDataList.clear();
                                }
                                if (projects != null && !projects.isEmpty()) {
                                    mDataList.addAll(projects);
                                }
                                // The adapter is given the same list again and then told to
                                // redraw.
                                mTeamAdapter.resetData(mDataList);
                                mTeamAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A rejected page is rolled back so the next load-more asks for it
                            // again. Page 1 is never lowered below 1.
                            if (page > 1) page--;
                            ToastUtils.showToast(MineMonthDonateDetailActivity.this, response != null ? response.getStatusMessage() : "获取数据失败");
                        }

                        dialogDismiss();
                        finishRefresh();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        // Rollback happens before the login check, so the redirect path also
                        // leaves page at the failed value minus one.
                        if (page > 1) page--;

                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String message = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + message);

                            // A 401 with "未登录" goes to login and still stops the refresh
                            // indicators before returning.
                            if (errorCode.equals("401") && message != null && message.contains("未登录")) {
                                Intent intent = new Intent(MineMonthDonateDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finishRefresh();
                                return;
                            }
                        }

                        ToastUtils.showToast(MineMonthDonateDetailActivity.this, "获取数据失败");

                        finishRefresh();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        // A cancelled request also rolls back page and clears the dialog and
                        // indicators, as a failure would.
                        if (page > 1) page--;
                        dialogDismiss();
                        finishRefresh();
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            }

            @Override
            public void onFailure(String errorMessage) {
                // If no token is available, nothing is sent, so the page is rolled back here as
                // well.
                if (page > 1) page--;
                dialogDismiss();
                finishRefresh();
                ToastUtils.showToast(MineMonthDonateDetailActivity.this, "获取token失败");
            }
        });
    }

    /**
     * Stops both the refresh and load-more indicators whichever one started the request; the null
     * check guards calls made before view injection.
     */
    private void finishRefresh() {
        if (mRefresh != null) {
            mRefresh.finishRefreshing();
            mRefresh.finishLoadmore();
        }
    }


}
