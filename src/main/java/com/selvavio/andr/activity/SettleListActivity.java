/*
 * Shows the settlement records of one service order in a pull-to-refresh list. onCreate takes the
 * order from the launching intent, builds the list adapter in initView and calls getData, which
 * posts the order id to the listSettlement endpoint. A successful reply replaces mList, sets
 * mCount and hands both to setData, which fills the header counts and refreshes the adapter.
 * Pulling down sets page back to 1 and runs getData again; load-more is switched off. mCount is
 * shared between the reply handler and the adapter, which uses it to number the rows.
 */
package com.selvavio.andr.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.bean.OrderDetailBean;
import com.selvavio.andr.bean.ProgressBaseBean;
import com.selvavio.andr.bean.SettleBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.ProgressAlertDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_settle_list)
public class SettleListActivity extends BaseActivity {
    private static final String TAG = "com.selvavio.andr.activity.SettleListActivity";
    @ViewInject(R.id.name_tv)
    private TextView name_tv;
    @ViewInject(R.id.name1_tv)
    private TextView name1_tv;
    @ViewInject(R.id.name2_tv)
    private TextView name2_tv;
    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;
    @ViewInject(R.id.listview)
    private ListView mListview;

    private ProgressAlertDialog dialog;
    /**
     * Replaced by a new list on each successful reply rather than appended to, then passed to the
     * adapter through resetData.
     */
    private ArrayList<SettleBean> mList = new ArrayList<>();
    private AAComAdapter mGoodAdapter;

    private int page = 1;
    /**
     * Must be non-null once onCreate has run, because getData and setData read it without a check.
     */
    private OrderDetailBean orderBean;
    /**
     * Stays 0 until the first successful reply; after that it is one more than the number of
     * records received.
     */
    private int mCount;
    private ProgressBaseBean mBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which writes to title and mListview.
        x.view().inject(this);
        // The launching intent has to carry an OrderDetailBean under the key "bean".
        orderBean = (OrderDetailBean) getIntent().getSerializableExtra("bean");
        initView();
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
            }
        });
        // Only a pull-down refresh reloads the list, because the onLoadMore callback above never
        // fetches data.
        mRefresh.setEnableLoadmore(false);
        loadingDialog = createLoadingDialog(context, null);
        getData();
    }


    @Override
    protected void initView() {
        super.initView();
        title.setText("结算记录");
        // The adapter is built over the list that is empty at this point; later replies reach it
        // through resetData in setData.
        mGoodAdapter = new AAComAdapter<SettleBean>(this, R.layout.settle_list_item, mList) {
            @Override
            public void convert(AAViewHolder holder, SettleBean item) {
                TextView time_tv = holder.getTextView(R.id.time_tv);
                TextView pro_tv = holder.getTextView(R.id.pro_tv);
                TextView count_tv = holder.getTextView(R.id.count_tv);
                // Numbers settlements from the newest (highest) down
                time_tv.setText("第" + (mCount - 1 - holder.getPosition()) + "次结算");
                pro_tv.setText("结算时间：" + item.getSettleTime());
                // The amount goes through Tool.priceFormat and gets the yuan unit appended.
                count_tv.setText(Tool.priceFormat(item.getSettleAmount()) + "元");
            }
        };
        mListview.setAdapter(mGoodAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    @Event(value = {R.id.back}, type = View.OnClickListener.class)
    private void onBtnClick(View view) {
        if (view.getId() == R.id.back) {
            finish();
        }
    }

    /**
     * When there is no network, it reports the error and stops the refresh spinner, so a pull
     * gesture does not stay stuck.
     */
    private void getData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            mRefresh.finishRefreshing();
            return;
        }
        dialogShow();
        JSONObject jsonObject = new JSONObject();
        try {
            // A JSONException here is only logged, and the request would then go out without the
            // order id.
            jsonObject.put("serviceOrderId", orderBean.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams entity = Tool.getParams(jsonObject.toString(), SettleListActivity.this, "https://wx.selvavio.example/rest/serviceOrder/listSettlement");
        x.http().post(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dialogDismiss();
                // A null result means the reply could not be parsed, and the list is left as it
                // was.
                BaseBean obj = BaseBean.praseJSONObject(result);
                if (obj != null) {
                    // A ret of 0 marks success; any other value shows the server's message as a
                    // toast and keeps the current rows.
                    if (obj.getRet() == 0) {
                        // A fresh list makes a refresh replace the old rows instead of adding to
                        // them.
                        mList = new ArrayList<>();
                        JSONArray array = JSON.parseArray(obj.getData());
                        for (int i = 0; i < array.size(); i++) {
                            SettleBean bean = array.getObject(i, SettleBean.class);
                            mList.add(bean);
                        }
                        // One above the size: with 3 records mCount is 4 and rows 0, 1, 2 read
                        // 3, 2, 1.
                        mCount = mList.size() + 1;
                        setData();
                    } else {
                        ToastUtils.showToast(obj.getMsg());
                    }
                } else {
                    ToastUtils.showToast("服务器返回数据解析失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                httpError(ex);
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

            @Override
            public void onFinished() {
                // onSuccess does not stop the refresh animation; this callback does, and it also
                // runs after errors and cancellations.
                dialogDismiss();
                mRefresh.finishRefreshing();
                mRefresh.finishLoadmore();
            }

        });

    }

    /**
     * The three header counts come from the order bean passed in, not from the reply. For example,
     * with payCount 5 and paidCount 3, the remaining count shows 2.
     */
    private void setData() {
        name_tv.setText("结算次数：" + orderBean.getPayCount() + "次");
        name1_tv.setText("已结算：" + orderBean.getPaidCount() + "次");
        int a = orderBean.getPayCount() - orderBean.getPaidCount();
        name2_tv.setText("剩余：" + a + "次");
        // The new list has to be handed over before notifyDataSetChanged, or the adapter would
        // redraw the old rows.
        mGoodAdapter.resetData(mList);
        mGoodAdapter.notifyDataSetChanged();
    }


}
