/*
 * Lets a user pick donation records for one project and send the chosen ids and their summed
 * amount to the invoice-title screen. The records are queried with invoiceOpen false and payState
 * 1. Loading runs as a chain: getInvoiceProject fetches the project, then getInvoiceConfig fills
 * the deadline tips while getInvoiceAmount fetches the total. The total's success starts getData
 * for page 1. The from extra picks a personal list or a team mode, where a donation tab lists
 * records row by row and a team tab shows one summary row standing for every record. Row boxes,
 * the select-all box and the tab buttons share selectedIds and mTotalAmount, and every list load,
 * tab switch or query resets both.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.InvoiceConfigBean;
import com.selvavio.andr.bean.MakeOutInvoiceBean;
import com.selvavio.andr.bean.PageResponse;
import com.selvavio.andr.bean.ProjectBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.TextColorUtil;
import com.selvavio.andr.util.TimeFormatter;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.InvoiceRevokeDialog;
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

/**
 * 开具票据
 */

@ContentView(R.layout.activity_makeout_invoice)
public class MakeOutInvoiceActivity extends BaseActivity {
    private static final String TAG = MakeOutInvoiceActivity.class.getName();
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.listview)  //列表查询
    private MyListView mListview;
    @ViewInject(R.id.refresh)  //下拉刷新
    private TwinklingRefreshLayout mRefresh;
    /**
     * Built in initView over mNewList; setData later hands it each new list through resetData.
     */
    private AAComAdapter mGoodAdapter;
    @ViewInject(R.id.tip_tv)
    private TextView mTipTv;
    @ViewInject(R.id.project_img_iv)  //项目图片
    private ImageView mProjectImgIv;
    @ViewInject(R.id.project_name_tv)  //项目名称
    private TextView mProjectNameTv;
    @ViewInject(R.id.start_time_tv)  //选择开始时间
    private TextView mStartTimeTv;
    @ViewInject(R.id.end_time_tv)  //选择结束时间
    private TextView mEndTimeTv;
    @ViewInject(R.id.query_btn)  //查询
    private Button mQueryBtn;
    @ViewInject(R.id.amount_tv)  //总计捐赠金额
    private TextView mAmountTv;
    @ViewInject(R.id.all_amount_tv)  //开票金额
    private TextView mAllAmountTv;
    @ViewInject(R.id.all_cb)  //全选
    private CheckBox mAllCb;
    /**
     * Kept so checkAllSelected can detach and reattach the select-all listener around its own
     * setChecked call.
     */
    private CompoundButton.OnCheckedChangeListener mAllCbListener;  //全选的监听
    @ViewInject(R.id.sure_btn)  //确定
    private Button mSureBtn;
    @ViewInject(R.id.donation_tv)
    private TextView mDonationTv;
    @ViewInject(R.id.team_tv)
    private TextView mTeamTv;
    @ViewInject(R.id.team_tip_tv1)
    private TextView mTeamTipTv1;
    @ViewInject(R.id.team_tip_tv2)
    private TextView mTeamTipTv2;
    @ViewInject(R.id.tip_bottom_tv)
    private TextView mTipBottomTv;
    @ViewInject(R.id.team_ly)
    private View mTeamLy;
    /**
     * Every record fetched so far for the current query: page 1 replaces it and later pages are
     * appended in getData.
     */
    private List<MakeOutInvoiceBean> mList = new ArrayList<>();
    private int page = 1;
    /**
     * Page count from the last list response; load-more asks for another page only while page is
     * below it.
     */
    private int totalPage = 0;
    private ProjectBean mProjectBean;
    /**
     * Set from the projectId extra in onCreate and sent with every request and to the next
     * screens.
     */
    private String mProjectId = "";
    /**
     * Set from the Id extra only when from is not 0; sent as paymentMethodKey (and as id in the
     * list call) and passed on when confirming.
     */
    private String mId = "";
    /**
     * Filled by getInvoiceConfig; only its limitType, limitDay and isBeyondYear are read, to build
     * the two tip texts.
     */
    private InvoiceConfigBean mInvoiceConfigBean;
    /**
     * Holds the response of getInvoiceAmount; the team summary row and the team select-all read
     * getInvoiceAmount from it, and the chain sets it before getData runs.
     */
    private InvoiceConfigBean mInvoiceAmountBean; //总计
    /**
     * Set by the date pickers with a time of day appended; sent to both the total and the list
     * requests.
     */
    private String mStartDate = ""; //开始
    private String mEndDate = ""; //结束
    private InvoiceRevokeDialog mInvoiceRevokeDialog;
    /**
     * Record count from the last list response, shown in the team summary row.
     */
    private int totalCount = 0;
    /**
     * Sum of the selected rows' amounts, or the whole server total in the team tab; sent unrounded
     * as the amount extra on confirm.
     */
    private double mTotalAmount = 0;
    /**
     * Ids of the rows chosen for invoicing, sent as the list extra; the row and select-all
     * listeners change it together with mTotalAmount.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();
    /**
     * Read from the from extra; 0 hides the team layout and any other value shows it, while the
     * request, row and tab code test for 1.
     */
    private int from = 0;
    /**
     * Rows the adapter shows: the same list object as mList, or in the team tab a new list holding
     * only mList's first record.
     */
    private List<MakeOutInvoiceBean> mNewList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**初始化视图布局*/
        x.view().inject(this);
        // Needs the views injected just above; it builds the adapter and the select-all listener
        // before any data arrives.
        initView();

        mProjectId = getIntent().getStringExtra("projectId");
        from = getIntent().getIntExtra("from", 0);
        // With from 0 the tab row stays hidden; otherwise the donation tab starts selected, and
        // later code tells the two tabs apart by isSelected.
        if (from == 0) {
            mTeamLy.setVisibility(View.GONE);
        } else {
            mTeamLy.setVisibility(View.VISIBLE);
            mDonationTv.setSelected(true);
            mDonationTv.setBackgroundResource(R.color.transparent);
            mTeamTv.setSelected(false);
            mTeamTv.setBackgroundResource(R.mipmap.invoice_team_right_bg);
            mTeamTipTv1.setVisibility(View.VISIBLE);
            mTeamTipTv2.setVisibility(View.GONE);
            mId = getIntent().getStringExtra("Id");
        }

        // Pull-down reruns the whole chain from the project; pull-up fetches only the next page.
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                getInvoiceProject();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Example: with totalPage 3 and page 2, page becomes 3 and is requested; if that
                // request fails, getData steps page back to 2 so the next pull-up asks for 3
                // again.
                if (page < totalPage) {
                    page++;
                    getData();
                } else {
                    ToastUtils.showToast(MakeOutInvoiceActivity.this, "没有更多了");
                    // No request runs in this case, so the load-more spinner has to be closed
                    // here.
                    mRefresh.finishLoadmore();
                }
            }
        });


        loadingDialog = createLoadingDialog(this.context, null);
        // Starts the first load: project, then config and total, then page 1 of the list.
        getInvoiceProject();
    }


    @Override
    protected void initView() {
        super.initView();
        title.setText("开具票据");
        // Each row gets a check box that mirrors selectedIds and is enabled only when
        // isInvoiceLimit is the string true, plus two texts for either the record itself or the
        // team summary.
        mGoodAdapter = new AAComAdapter<MakeOutInvoiceBean>(this, R.layout.item_invoice_makeout, mNewList) {
            @Override
            public void convert(AAViewHolder viewHolder, final MakeOutInvoiceBean invoice) {
                //初始化捐赠记录列表项
                TextView time_tv = viewHolder.getTextView(R.id.time_tv);  //捐赠时间
                TextView amount_tv = viewHolder.getTextView(R.id.amount_tv);  //捐赠金额
                CheckBox goodCb = viewHolder.getCheckBox(R.id.check_btn); //勾选
                //可开票的才可以点击
                if ("true".equals(invoice.isInvoiceLimit())) {
                    goodCb.setEnabled(true);
                } else {
                    goodCb.setEnabled(false);
                    goodCb.setButtonDrawable(R.mipmap.radio_default);
                }
                // Rows are reused, so the old listener is removed before setChecked; otherwise
                // restoring the state would run the previous record's listener and change
                // selectedIds and mTotalAmount.
                goodCb.setOnCheckedChangeListener(null);
                goodCb.setChecked(selectedIds.contains(invoice.getId()));
                //判断选中的情况
                goodCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Personal mode: a tick adds the row's amount and id, an untick removes
                        // them. Example: ticking rows of 10.5 and 20 gives 30.5; unticking the
                        // first leaves 20.0.
                        if (from == 0) {
                            if (isChecked) {
                                mTotalAmount += invoice.getAmount();
                                selectedIds.add(invoice.getId());
                            } else {
                                mTotalAmount -= invoice.getAmount();
                                selectedIds.remove(invoice.getId());
                            }
                            // Rounds to two decimals for display: 0.1 plus 0.2 is
                            // 0.30000000000000004, times 100 rounds to 30, shown as 0.3.
                            mAllAmountTv.setText("" + Math.round(mTotalAmount * 100) / 100.0);
                            // The select-all box is set to match the rows without running its
                            // listener, so the selection stays as the rows have it.
                            checkAllSelected();
                        } else {
                            if (mDonationTv.isSelected()) {
                                if (isChecked) {
                                    mTotalAmount += invoice.getAmount();
                                    selectedIds.add(invoice.getId());
                                } else {
                                    mTotalAmount -= invoice.getAmount();
                                    selectedIds.remove(invoice.getId());
                                }
                                // As in the personal case, the select-all box follows the rows
                                // and the total is shown below.
                                checkAllSelected();

                            } else {
                                // The only row in the team tab stands for every record, so its id
                                // joins the selection and the total becomes the server total
                                // rather than a sum.
                                if (isChecked) {
                                    for (MakeOutInvoiceBean bean : mNewList) {
                                        selectedIds.add(bean.getId());
                                    }
                                    mTotalAmount = mInvoiceAmountBean.getInvoiceAmount();
                                    // In the team tab the single row stands for all records. The
                                    // amount is the summary total from mInvoiceAmountBean, not the
                                    // row amount. setChecked here also fires the select-all
                                    // listener, which runs the same team branch.
                                    mAllCb.setChecked(true);
                                } else {
                                    // Unticking the summary row drops the whole selection and
                                    // unticks select-all, whose team branch clears the same state.
                                    mTotalAmount = 0;
                                    selectedIds.clear();
                                    mAllCb.setChecked(false);

                                }
                            }
                        }
                        // Runs after every branch, so the team branch also shows its new total.
                        mAllAmountTv.setText("" + Math.round(mTotalAmount * 100) / 100.0);
                    }
                });

                // The summary row shows the server total and totalCount instead of this record's
                // own time and amount.
                if (from == 1 && mTeamTv.isSelected()) {
                    time_tv.setText(Html.fromHtml(TextColorUtil.colorText("捐赠总额：", MakeOutInvoiceActivity.this, R.color.text_blackh) +
                                    TextColorUtil.colorText(mInvoiceAmountBean.getInvoiceAmount() + "", MakeOutInvoiceActivity.this, R.color.main_tab_select)
                                    + TextColorUtil.colorText("元", MakeOutInvoiceActivity.this, R.color.text_blackh)
                    ));

                    amount_tv.setText(Html.fromHtml(TextColorUtil.colorText("捐赠记录总数：", MakeOutInvoiceActivity.this, R.color.text_blackh) +
                                    TextColorUtil.colorText(totalCount + "", MakeOutInvoiceActivity.this, R.color.main_tab_select)
                                    + TextColorUtil.colorText("条", MakeOutInvoiceActivity.this, R.color.text_blackh)
                    ));
                } else {
                    // An ordinary row shows the record's payment time, formatted by TimeFormatter,
                    // and its own amount.
                    time_tv.setText("捐赠时间：" + TimeFormatter.getYMDhm(invoice.getPayTime()));
                    amount_tv.setText(Html.fromHtml(TextColorUtil.colorText("捐赠金额：", MakeOutInvoiceActivity.this, R.color.text_blackh) +
                                    TextColorUtil.colorText(invoice.getAmount() + "", MakeOutInvoiceActivity.this, R.color.main_tab_select)
                                    + TextColorUtil.colorText("元", MakeOutInvoiceActivity.this, R.color.text_blackh)
                    ));
                }
            }
        };
        mListview.setAdapter(mGoodAdapter);
        //全选的点击
        mAllCb.setOnCheckedChangeListener(mAllCbListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // In the team tab select-all sets or clears the summary row's id and the whole
                // server total, then redraws so the row box follows selectedIds.
                if (from == 1 && mTeamTv.isSelected()) {
                    if (isChecked) {
                        // Cleared first so ticking again does not add the same id twice.
                        selectedIds.clear();
                        for (MakeOutInvoiceBean bean : mNewList) {
                            selectedIds.add(bean.getId());
                        }
                        mTotalAmount = mInvoiceAmountBean.getInvoiceAmount();
                    } else {
                        mTotalAmount = 0;
                        selectedIds.clear();
                    }
                    mAllAmountTv.setText("" + Math.round(mTotalAmount * 100) / 100.0);
                    mGoodAdapter.notifyDataSetChanged();
                } else {
                    // In every other case select-all ticks or unticks every invoiceable row.
                    selectAll(isChecked);
                }
            }
        });
    }

    /**
     * 全选或全不选
     *
     * @param isChecked 是否全选
     */
    private void selectAll(boolean isChecked) {
        // Starts from empty each time, so repeated ticks never double ids or amounts. Example:
        // rows of 10 (invoiceable), 5 (not) and 20 (invoiceable) give two ids and a total of 30;
        // unticking gives none and 0.
        selectedIds.clear();
        mTotalAmount = 0;
        for (MakeOutInvoiceBean bean : mNewList) {
            if ("true".equals(bean.isInvoiceLimit())) {
                if (isChecked) {
                    selectedIds.add(bean.getId());
                    mTotalAmount += bean.getAmount();
                }
            }
        }
        mAllAmountTv.setText("" + Math.round(mTotalAmount * 100) / 100.0);
        // Redraws the rows so each box reads its state from selectedIds in convert.
        mGoodAdapter.notifyDataSetChanged();
    }


    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.start_time_tv, R.id.end_time_tv,
            R.id.query_btn, R.id.sure_btn, R.id.detail_tv, R.id.team_tv, R.id.donation_tv})
    private void onBtnClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back: //返回
                finish();
                break;
            case R.id.detail_tv: //项目详细介绍
                // Only once the project has loaded; the detail screen gets the same projectId.
                if (mProjectBean != null) {
                    intent = new Intent(MakeOutInvoiceActivity.this, ProjectDetailActivity.class);
                    intent.putExtra("projectId", mProjectId);
                    startActivity(intent);
                }

                break;
            case R.id.start_time_tv:

                // The picker answers through this Handler; only a message whose what is 1 carries
                // the chosen date in obj.
                Tool.onYearMonthDayPicker(MakeOutInvoiceActivity.this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == 1) {
                            mStartTimeTv.setText(msg.obj.toString());
                            // The start of the day is appended so records from the whole first day
                            // fall in the range.
                            mStartDate = msg.obj.toString() + " " + "00:00:00";
                        }
                    }
                });

                break;
            case R.id.end_time_tv:

                Tool.onYearMonthDayPicker(MakeOutInvoiceActivity.this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == 1) {
                            mEndTimeTv.setText(msg.obj.toString());
                            // The last second of the day is appended so records from the whole
                            // last day fall in the range.
                            mEndDate = msg.obj.toString() + " " + "23:59:59";
                        }
                    }
                });
                break;
            case R.id.query_btn: //查询列表
                if (mProjectBean != null) {
                    this.page = 1;
                    // The total is fetched again for the new dates; its success reloads the list.
                    // mProjectBean must be loaded because both requests read its tenant id.
                    getInvoiceAmount();
                }
                break;
            case R.id.sure_btn: //确定
                // With nothing selected a toast is shown and no screen is opened.
                if (selectedIds.size() == 0) {
                    ToastUtils.showToast("请选择需要开发票的数据");
                    return;
                }
                if (mProjectBean != null) {
                    // Passes the project, the unrounded mTotalAmount, the team id and the selected
                    // ids; request code 1 is what onActivityResult waits for.
                    intent = new Intent(MakeOutInvoiceActivity.this, SelectInvoiceTitleActivity.class);
                    intent.putExtra("projectId", mProjectId);
                    intent.putExtra("amount", mTotalAmount);
                    intent.putExtra("Id", mId);
                    intent.putStringArrayListExtra("list", selectedIds);
                    enterActivity(intent, 1);
                }
                break;
            case R.id.donation_tv://捐赠发票
                // Switching tab drops the selection and reloads from the project, so the bottom
                // tip and the full or one-row list match the new tab.
                mDonationTv.setSelected(true);
                mTeamTv.setSelected(false);

                mDonationTv.setBackgroundResource(R.color.transparent);
                mTeamTv.setBackgroundResource(R.mipmap.invoice_team_right_bg);

                mTeamTipTv1.setVisibility(View.VISIBLE);
                mTeamTipTv2.setVisibility(View.GONE);

                mTotalAmount = 0;
                selectedIds.clear();
                mAllAmountTv.setText("" + Math.round(mTotalAmount * 100) / 100.0);
                // If select-all was ticked, its listener runs with the new tab already selected
                // and clears the selection once more.
                mAllCb.setChecked(false);

                getInvoiceProject();
                break;
            case R.id.team_tv://团队捐赠
                // Same reset and reload as the donation tab with the roles swapped; setData then
                // shows only the first record as the summary row.
                mTeamTv.setSelected(true);
                mDonationTv.setSelected(false);

                mTeamTv.setBackgroundResource(R.color.transparent);
                mDonationTv.setBackgroundResource(R.mipmap.invoice_team_left_bg);

                mTeamTipTv1.setVisibility(View.GONE);
                mTeamTipTv2.setVisibility(View.VISIBLE);

                mTotalAmount = 0;
                selectedIds.clear();
                mAllAmountTv.setText("" + Math.round(mTotalAmount * 100) / 100.0);
                mAllCb.setChecked(false);

                getInvoiceProject();
                break;

        }
    }

    /**
     * 项目信息
     */
    private void getInvoiceProject() {
        // Without network the pull-down spinner is stopped and nothing is requested.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            mRefresh.finishRefreshing();
            return;
        }
        // Every request first gets a token from TokenManager and sends it in the X-token header.
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {

                RequestParams params = Tool.getParams("", MakeOutInvoiceActivity.this, "https://wx.donation.example/api/trade/invoiceProject/gyb/front/get");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("projectId", mProjectId); //项目Id
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);
                        BaseResponse<ProjectBean> response = BaseResponse.parse(result, new TypeToken<BaseResponse<ProjectBean>>() {
                        });
                        // Status code 1 is the only success; any other code shows the server
                        // message, and a null parse result shows a fixed failure text.
                        if (response != null && response.getStatusCode() == 1) {
                            mProjectBean = response.getDataPoints();
                            Tool.getImageByCorners(MakeOutInvoiceActivity.this, mProjectBean.getProjectPhoto(), R.mipmap.default_ic, mProjectImgIv, 8);
                            mProjectNameTv.setText(mProjectBean.getProjectName());
                            // Config and total both read the tenant id from mProjectBean, so they
                            // start only here; they run side by side and only the total's success
                            // goes on to the list.
                            getInvoiceConfig();
                            getInvoiceAmount();

                        } else {
                            ToastUtils.showToast(MakeOutInvoiceActivity.this, response != null ? response.getStatusMessage() : "获取数据失败");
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
                            String result = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                            // A 401 whose body contains 未登录 opens the login screen and skips the
                            // toast; every other error ends in the generic failure toast. The
                            // other requests handle errors the same way.
                            if ("401".equals(errorCode) && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(MakeOutInvoiceActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(MakeOutInvoiceActivity.this, "获取数据失败");

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        // Stopping the refresh here covers success, error and cancel, because
                        // xUtils calls onFinished after each of them.
                        dialogDismiss();
                        mRefresh.finishRefreshing();
                    }
                });
            }

            // A token failure shows a toast and stops the refresh animation.
            @Override
            public void onFailure(String error) {
                ToastUtils.showToast(MakeOutInvoiceActivity.this, "获取token失败");
                mRefresh.finishRefreshing();
            }
        });
    }

    /**
     * 配置信息
     */
    private void getInvoiceConfig() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", MakeOutInvoiceActivity.this, "https://wx.donation.example/api/trade/invoinceConfig/gyb/front/jet/getByLogin");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("projectId", mProjectId); //项目id
                // Reads mProjectBean, so this runs only after the project request has succeeded.
                params.addQueryStringParameter("tenantId", mProjectBean.getTenantId());  //机构id
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);
                        BaseResponse<InvoiceConfigBean> response = BaseResponse.parse(result, new TypeToken<BaseResponse<InvoiceConfigBean>>() {
                        });
                        if (response != null && response.getStatusCode() == 1) {
                            mInvoiceConfigBean = response.getDataPoints();

                            // limitType picks the top tip: 1 a deadline on day limitDay of the
                            // next month, 2 a limit of limitDay days, 3 the current year only; any
                            // other value hides the tip.
                            if (mInvoiceConfigBean.getLimitType() == 1) {  //每月
                                mTipTv.setVisibility(View.VISIBLE);
                                mTipTv.setText("当月捐赠票据只能在次月" + mInvoiceConfigBean.getLimitDay() + "日之前申请");
                            } else if (mInvoiceConfigBean.getLimitType() == 2) {  //日
                                mTipTv.setVisibility(View.VISIBLE);
                                // isBeyondYear decides whether the tip also says that invoices
                                // cannot span two years.
                                if (mInvoiceConfigBean.isBeyondYear()) {
                                    mTipTv.setText("只能申请" + mInvoiceConfigBean.getLimitDay() + "天以内的票据");
                                } else {
                                    mTipTv.setText("只能申请" + mInvoiceConfigBean.getLimitDay() + "天以内的票据，不支持跨年开票");
                                }
                            } else if (mInvoiceConfigBean.getLimitType() == 3) {
                                mTipTv.setVisibility(View.VISIBLE);
                                mTipTv.setText("只能申请本年内的票据");
                            } else {
                                mTipTv.setVisibility(View.GONE);
                            }
                            // The bottom tip shows only in the team tab, with the same limitType
                            // cases worded for the summary row; in the other tab it is hidden.
                            if (mTeamTv.isSelected()) {
                                mTipBottomTv.setVisibility(View.VISIBLE);
                                if (mInvoiceConfigBean.getLimitType() == 1) {  //每月
                                    mTipBottomTv.setVisibility(View.VISIBLE);
                                    mTipBottomTv.setText("当月捐赠仅能在次月" + mInvoiceConfigBean.getLimitDay() + "日之前申请票据，以上含超出时间的捐赠记录或者含正在开票的捐赠记录，请重新搜索捐赠时间！");
                                } else if (mInvoiceConfigBean.getLimitType() == 2) {  //日
                                    mTipBottomTv.setVisibility(View.VISIBLE);
                                    if (mInvoiceConfigBean.isBeyondYear()) {
                                        mTipBottomTv.setText("以上含超过开票期限" + mInvoiceConfigBean.getLimitDay() + "天以内的捐赠,或者含正在开票的捐赠记录,请重新搜索捐赠时间！");
                                    } else {
                                        mTipBottomTv.setText("以上含超过开票期限" + mInvoiceConfigBean.getLimitDay() + "天以内的捐赠，或跨年的捐赠，或含正在开票的捐赠记录,请重新搜索捐赠时间！");
                                    }
                                } else if (mInvoiceConfigBean.getLimitType() == 3) {
                                    mTipBottomTv.setVisibility(View.VISIBLE);
                                    mTipBottomTv.setText("仅能申请本年内捐赠的票据，以上含本年外的捐赠记录或者含正在开票的捐赠记录，请重新搜索捐赠时间！");
                                } else {
                                    mTipBottomTv.setVisibility(View.GONE);

                                }
                            } else {
                                mTipBottomTv.setVisibility(View.GONE);
                            }


                        } else {
                            ToastUtils.showToast(MakeOutInvoiceActivity.this, response != null ? response.getStatusMessage() : "获取数据失败");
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
                            String result = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                            if ("401".equals(errorCode) && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(MakeOutInvoiceActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(MakeOutInvoiceActivity.this, "获取数据失败");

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
            public void onFailure(String error) {
            }
        });
    }

    /**
     * 总计
     */
    private void getInvoiceAmount() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {

                RequestParams params = Tool.getParams("", MakeOutInvoiceActivity.this, "https://wx.donation.example/api/trade/invoiceDonateTogether/front/countInvoiceByDonateTogether");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("projectId", mProjectId); //项目Id
                params.addQueryStringParameter("tenantId", mProjectBean.getTenantId());
                params.addQueryStringParameter("invoiceOpen", "false");//是否已经开票
                params.addQueryStringParameter("startDate", mStartDate);//开始时间
                params.addQueryStringParameter("endDate", mEndDate);//结束时间
                params.addQueryStringParameter("payState", "1");
                // With from 1 the total is asked for team records and narrowed by paymentMethodKey
                // to mId.
                params.addQueryStringParameter("togetherTeam", from == 1 ? "true" : "false");
                if (from == 1) {
                    params.addQueryStringParameter("paymentMethodKey", mId);
                }
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);
                        BaseResponse<InvoiceConfigBean> response = BaseResponse.parse(result, new TypeToken<BaseResponse<InvoiceConfigBean>>() {
                        });
                        if (response != null && response.getStatusCode() == 1) {

                            // The total is kept apart from mInvoiceConfigBean, so the config
                            // response cannot replace the amount read later.
                            mInvoiceAmountBean = response.getDataPoints();
                            mAmountTv.setText(mInvoiceAmountBean.getInvoiceAmount() + "");
                            // page is reset so getData loads page 1 and replaces mList, and
                            // because getData starts only here, mInvoiceAmountBean is already set
                            // when a team row is drawn.
                            page = 1;
                            getData();
                        } else {
                            ToastUtils.showToast(MakeOutInvoiceActivity.this, response != null ? response.getStatusMessage() : "获取数据失败");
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
                            String result = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                            if ("401".equals(errorCode) && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(MakeOutInvoiceActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(MakeOutInvoiceActivity.this, "获取数据失败");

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
            public void onFailure(String error) {
                ToastUtils.showToast(MakeOutInvoiceActivity.this, "获取token失败");
            }
        });
    }

    /**
     * 请求获取 列表的列表
     */
    private void getData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            // Undo the load-more increment so the same page is asked for next time; page 1 stays
            // 1.
            if (page > 1) page--;
            mRefresh.finishRefreshing();
            mRefresh.finishLoadmore();
            return;
        }
        // The loading dialog is shown only here; the callbacks below close it.
        dialogShow();
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                // from 0 uses the personal list endpoint, any other value the team list endpoint.
                String url = from == 0
                        ? "https://wx.donation.example/api/trade/invoiceProject/gyb/front/invoiceListByLoginUser"
                        : "https://wx.donation.example/api/trade/invoiceDonateTogether/front/tradeListByDonateTogether";
                RequestParams params = Tool.getParams("", MakeOutInvoiceActivity.this, url);
                params.addHeader("X-token", token);
                // Ten records per page; page is read from the field, so callers set it before
                // calling.
                params.addQueryStringParameter("pageNo", String.valueOf(page));
                params.addQueryStringParameter("pageSize", "10");
                params.addQueryStringParameter("projectId", mProjectId); //项目Id
                params.addQueryStringParameter("invoiceOpen", "false");//是否已经开票
                params.addQueryStringParameter("startDate", mStartDate);//开始时间
                params.addQueryStringParameter("endDate", mEndDate);//结束时间
                params.addQueryStringParameter("payState", "1");
                params.addQueryStringParameter("tenantId", mProjectBean.getTenantId());
                if (from == 1) {
                    params.addQueryStringParameter("id", mId);
                    params.addQueryStringParameter("paymentMethodKey", mId);
                }
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {

                        Log.d("result==", params + result);
                        BaseResponse<PageResponse<MakeOutInvoiceBean>> response = BaseResponse.parse(result, new TypeToken<BaseResponse<PageResponse<MakeOutInvoiceBean>>>() {
                        });
                        if (response != null && response.getStatusCode() == 1) {

                            PageResponse<MakeOutInvoiceBean> pageResponse = response.getDataPoints();
                            if (pageResponse != null) {
                                // totalPage and totalCount are taken from every page, so they
                                // follow the server on each load.
                                totalPage = pageResponse.getPages();
                                totalCount = pageResponse.getTotal();
                                List<MakeOutInvoiceBean> list = pageResponse.getList();
                                // A missing list counts as empty: on page 1 it clears the rows, on
                                // later pages it adds nothing.
                                if (list == null) {
                                    list = new ArrayList<>();
                                }
                                // Page 1 takes the response list itself as mList; later pages
                                // append to it, and outside the team tab mNewList is the same
                                // object.
                                if (page == 1) {
                                    mList = list;
                                } else {
                                    mList.addAll(list);
                                }
                                // setData runs only when the response has data; a null data object
                                // leaves the rows and selection as they were.
                                setData();
                            }
                        } else {
                            // A failed status also rolls the page back so load-more retries it.
                            if (page > 1) page--;
                            ToastUtils.showToast(MakeOutInvoiceActivity.this, response != null ? response.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        // Rolled back before the 401 check, so the page is restored even when the
                        // login screen opens.
                        if (page > 1) page--;
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                            if ("401".equals(errorCode) && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(MakeOutInvoiceActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(MakeOutInvoiceActivity.this, "获取数据失败");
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
                        dialogDismiss();
                        mRefresh.finishRefreshing();
                        mRefresh.finishLoadmore();
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                // A token failure also rolls the page back and stops both spinners.
                if (page > 1) page--;
                mRefresh.finishRefreshing();
                mRefresh.finishLoadmore();
                dialogDismiss();
            }
        });
    }

    private void setData() {
        if (from == 1 && mTeamTv.isSelected()) {
            // In the team tab only the first record is shown, as one summary row. Its texts come
            // from mInvoiceAmountBean and totalCount rather than from the record itself.
            mNewList = new ArrayList<>();
            if(mList.size()>0){
                mNewList.add(mList.get(0));
            }
        } else {
            mNewList = mList;
        }
        // resetData gets the list on every load, since mNewList may be a new object.
        mGoodAdapter.resetData(mNewList);
        mGoodAdapter.notifyDataSetChanged();
        // Every load, a load-more page included, clears the selection, so ticks made before it are
        // dropped.
        selectedIds.clear();
        mTotalAmount = 0;
        mAllAmountTv.setText("" + Math.round(mTotalAmount * 100) / 100.0);
        // If select-all was ticked its listener runs and clears again; if it was already unticked,
        // setChecked leaves the listener silent.
        mAllCb.setChecked(false);

    }


    private void checkAllSelected() {
        // An empty list unticks select-all with its listener still attached.
        if (mNewList.isEmpty()) {
            mAllCb.setChecked(false);
            return;
        }
        // 遍历所有可开票的项目，确保全部被选中才能设置全选
        boolean allSelected = true;
        // Only invoiceable rows count, so a disabled row never blocks select-all. Example: rows A
        // and C invoiceable and ticked, B not invoiceable, gives a ticked box.
        for (MakeOutInvoiceBean bean : mNewList) {
            // 只考虑可开票的项目
            if ("true".equals(bean.isInvoiceLimit())) {
                if (!selectedIds.contains(bean.getId())) {
                    allSelected = false;
                    break;
                }
            }
        }
        // The listener is removed around setChecked, so matching the box to the rows does not run
        // selectAll and reset the ticks.
        mAllCb.setOnCheckedChangeListener(null);
        mAllCb.setChecked(allSelected);
        mAllCb.setOnCheckedChangeListener(mAllCbListener);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only when the invoice-title screen started with code 1 returns result code 1 does the
        // whole chain run again, fetching the total and list afresh.
        if (requestCode == 1 && resultCode == requestCode) {
            getInvoiceProject();
        }
    }
}
