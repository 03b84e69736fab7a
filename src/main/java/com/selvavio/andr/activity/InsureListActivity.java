/*
 * Shows a list of records fetched from a remote service for a selected year, with a summary header
 * above the list. onCreate binds the views, builds the adapter, seeds the year list and sends the
 * first request. Pull-to-refresh and the year picker each reset page to 1 and request again.
 * getData posts page, page size, type and the chosen year as JSON. When a reply has ret 0, its
 * rows replace or extend mList, and setData recomputes the header and hands mList to the adapter;
 * page, month, mList and mBean are the state these steps share.
 */
package com.selvavio.andr.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.SinglePicker;
import cn.qqtheme.framework.util.ConvertUtils;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.bean.IncomeBaseBean;
import com.selvavio.andr.bean.IncomeBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.MyLog;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.Tool;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The ViewInject fields below are bound by the x.view().inject(this) call in onCreate, so they
 * stay null until that call runs.
 */
@ContentView(R.layout.activity_insure_list)
public class InsureListActivity extends BaseActivity {

    private static final String TAG = InsureListActivity.class.getName();

    private AAComAdapter mGoodAdapter;
    /**
     * A page-1 reply replaces this reference with a new list, so the adapter has to be given the
     * new list through resetData, not only notified.
     */
    private ArrayList<IncomeBean> mList = new ArrayList<IncomeBean>();

    @ViewInject(R.id.listview)
    private ListView mListview;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;

    /**
     * Sent as the page number; while it is 1, onSuccess replaces mList instead of appending to it.
     */
    private int page = 1;

    /**
     * Holds the last parsed reply; setData reads the totals from it, so it must be assigned before
     * setData runs.
     */
    private IncomeBaseBean mBean;

    @ViewInject(R.id.name_tv)
    private TextView name_tv;
    @ViewInject(R.id.price_tv)
    private TextView price_tv;
    @ViewInject(R.id.sum_price_tv)
    private TextView sum_price_tv;
    @ViewInject(R.id.tixian_price_tv)
    private TextView tixian_price_tv;
    @ViewInject(R.id.action_iv)
    private ImageView action_iv;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.year_layout)
    private LinearLayout year_layout;
    /**
     * Filled only in onCreate, with the current year, and it is the only source of choices for the
     * year picker.
     */
    private ArrayList<Integer> yearlist = new ArrayList<>();
    /**
     * Holds the picked year as a string, sent as "years" in the request.
     */
    private String month;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        x.view().inject(this);
        // initView must run before getData so that the adapter exists when a reply reaches
        // setData.
        initView();
        yearlist.add(Tool.getCurrentYear());

        // With load-more and overscroll disabled, a reload can come only from a pull-down refresh
        // or a year pick.
        mRefresh.setEnableLoadmore(false);
        mRefresh.setEnableOverScroll(false);

        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                getData();
            }
        });
        // The callbacks in getData close this dialog through dialogDismiss.
        loadingDialog = createLoadingDialog(context, null);
        getData();
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("保证金管理");
        // Binds one row: the name, the creation time, the amount with a leading minus, the order
        // number and the remark, plus a fixed icon and a forced-visible order section.
        mGoodAdapter = new AAComAdapter<IncomeBean>(this, R.layout.insure_list_item, mList) {
            @Override
            public void convert(AAViewHolder holder, IncomeBean item) {
                TextView time_tv = holder.getTextView(R.id.time_tv);
                TextView pro_tv = holder.getTextView(R.id.pro_tv);
                TextView count_tv = holder.getTextView(R.id.count_tv);
                ImageView head_iv = holder.getImage(R.id.head_iv);
                RelativeLayout order_rl = holder.getRela(R.id.order_rl);
                TextView code_tv = holder.getTextView(R.id.code_tv);
                TextView type_tv = holder.getTextView(R.id.type_tv);

                pro_tv.setText("扣除时间：" + item.getCreateTime());
                time_tv.setText(item.getName());
                count_tv.setText("-" + Tool.priceFormat(item.getAmount()));
                order_rl.setVisibility(View.VISIBLE);
                head_iv.setImageResource(R.mipmap.tag_tixian_ok);
                code_tv.setText("订单号：" + item.getOrderno());
                type_tv.setText(item.getRemark());
            }
        };
        mListview.setAdapter(mGoodAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Guards against clicks on an empty list; the position indexes mList directly,
                // which matches the rows because setData gives the adapter this same list.
                if (mList.size() > 0) {
                    Intent mIntent = new Intent();
                    // The order number is passed under the key "id".
                    mIntent.putExtra("id", mList.get(position).getOrderno());
                    mIntent.setClass(InsureListActivity.this, OrderDetaiActivity.class);
                    startActivity(mIntent);

                }
            }
        });
    }

    @Event({ R.id.back, R.id.year_layout })
    private void onBtnClick(View view)
    {
        switch (view.getId())
        {
            case R.id.back:
                finish();
                break;
            case R.id.year_layout:
                // A new picker is built on each tap, taking its choices from yearlist.
                final SinglePicker<Integer> picker = new SinglePicker<>(this, yearlist);
                picker.setOffset(2);
                picker.setTextSize(14);
                picker.setCanceledOnTouchOutside(true);
                // The height is two fifths of the window height; for example, a 1920 px window
                // gives 768 px.
                picker.setHeight(Tool.getwindowHeight(this) * 2 / 5);
                picker.setDividerColor(getResources().getColor(R.color.line_gray1));
                picker.setCancelTextColor(getResources().getColor(R.color.text_blackh_80));
                picker.setSubmitTextColor(getResources().getColor(R.color.main_tab_select));
                picker.setTopLineColor(getResources().getColor(R.color.line_gray0));
                picker.setTextColor(getResources().getColor(R.color.black_ll));
                picker.setCancelTextSize(14);
                picker.setSubmitTextSize(14);
                picker.setTopHeight(50);
                picker.setLineSpaceMultiplier(3);
                picker.setTopPadding(ConvertUtils.toPx(this, 10));
                // Preselects and titles the current year each time, even after an earlier pick.
                picker.setSelectedItem(Tool.getCurrentYear());
                picker.setTitleText("" + Tool.getCurrentYear());
                picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<Integer>() {
                    @Override
                    public void onItemPicked(int index, Integer item) {
                        // Stores the pick, goes back to page 1 and reloads, so the reply replaces
                        // the list.
                        month = item.toString();
                        page = 1;
                        getData();
                    }
                });
                picker.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        picker.dismiss();
                    }
                });
                picker.setOnWheelListener(new SinglePicker.OnWheelListener<Integer>() {
                    @Override
                    public void onWheeled(int index, Integer item) {
                        // Keeps the title in step with the year under the wheel before a pick is
                        // confirmed.
                        picker.setTitleText(item.toString());
                    }
                });
                picker.show();
                break;
        }
    }

    private void getData()
    {
        // When offline, no request is sent; the refresh indicators are stopped here so that the
        // pull-down spinner does not stay visible.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            mRefresh.finishRefreshing();
            mRefresh.finishLoadmore();
            return;
        }
        JSONObject json = new JSONObject();
        try
        {
            json.put("page", page + "");
            // Asks for up to 300 rows per page, with type fixed to "1".
            json.put("pageSize", 300 + "");
            json.put("type", "1");
            // The picked year; before any pick it is null and no year is sent.
            json.put("years", month);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Tool.getParams wraps the JSON body and the endpoint into the xUtils request.
        RequestParams params = Tool.getParams(json.toString(), this, "https://service.example/rest/serviceOrder/getServiceLog");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The dialog is closed on every outcome, and onFinished also stops the refresh
                // indicators after success, error or cancel.
                dialogDismiss();
                MyLog.e(TAG, "result ===>" + result);
                // A null BaseBean means the reply could not be parsed, which shows a toast instead
                // of updating the list.
                BaseBean base = BaseBean.praseJSONObject(result);
                if (base != null) {
                    if (base.getRet() == 0) {
                        // The data field is deserialized with Gson, and the rows are read from
                        // getList().getRow().
                        mBean = new Gson().fromJson(base.getData(), IncomeBaseBean.class);
                        if (page == 1) {
                            mList = mBean.getList().getRow();
                        } else {
                            mList.addAll(mBean.getList().getRow());
                        }
                        setData();
                    } else {
                        ToastUtils.showToast(base.getMsg());
                    }
                } else {
                    ToastUtils.showToast("服务器返回数据解析失败");
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                dialogDismiss();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    String errorCode = httpEx.getErrorCode();
                    String errorMsg = httpEx.getResult();
                    Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: "+ errorMsg);
                    // A 401 whose body contains the not-logged-in text opens LoginActivity and
                    // returns before the failure toast; onFinished still stops the refresh
                    // indicators.
                    if (errorCode.equals("401") && errorMsg != null && errorMsg.contains("未登录")) {
                        Intent intent = new Intent(InsureListActivity.this, LoginActivity.class);
                        startActivity(intent);
                        return;
                    }
                }
                ToastUtils.showToast(InsureListActivity.this, "获取数据失败");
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

    /**
     * 设置数据
     */
    private void setData() {
        // price_tv shows the server total from mBean, and sum_price_tv shows the record count
        // reported in the list total.
        price_tv.setText(mBean.getTotal() + "");
        sum_price_tv.setText("扣除次数： " + mBean.getList().getTotal() + "次");
        // Sums the amounts of the loaded rows only; for example, rows of 10.0 and 5.5 give 15.5,
        // independent of the server total shown above.
        double tixian = 0;
        for (int i = 0; i < mList.size(); i++) {
            tixian += mList.get(i).getAmount();
        }
        tixian_price_tv.setText("扣除金额：￥" + Tool.priceFormat(tixian));
        // resetData is needed because mList may be a new object after a page-1 reply;
        // notifyDataSetChanged then redraws the rows.
        mGoodAdapter.resetData(mList);
        mGoodAdapter.notifyDataSetChanged();
    }
}
