/*
 * Shows the work progress of one order: running totals (area finished, days worked, area
 * remaining) and a paged list of dated progress entries, both loaded from the server. onCreate
 * reads the order id, builds the list adapter and hooks pull-to-refresh and load-more to getData.
 * getData posts the page number and order id, parses the response into the total fields and mList,
 * then calls setData to update the header views and the adapter. The page counter is shared by
 * refresh, load-more and the EventBus reload, and most failure paths step it back. The add button
 * opens AddProgressActivity with the remaining area.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.bean.ProgressBaseBean;
import com.selvavio.andr.bean.ProgressBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ItemBtnClickEvent;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.ProgressAlertDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_progress_list)
public class ProgressListActivity extends BaseActivity {
    private static final String TAG = ProgressListActivity.class.getName();

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;
    @ViewInject(R.id.listview)
    private ListView mListview;
    /**
     * 订单id
     */
    private String mId;
    /**
     * On page 1 this is replaced by the parsed rows, and on later pages rows are appended to it;
     * setData passes it to the adapter each time.
     */
    private ArrayList<ProgressBean> mList = new ArrayList<>();
    private ProgressBaseBean mBean;
    private AAComAdapter mGoodAdapter;
    /**
     * One-based page index sent with each request; load-more raises it before the request, while
     * refresh and the 10008 event set it back to 1.
     */
    private int page = 1;
    /**
     * 累计完成亩数
     */
    private double mArea;
    /**
     * 已作业天数
     */
    private int mDay;
    /**
     * 剩余亩数
     */
    private double mUnfinishedAreas;

    @ViewInject(R.id.name_tv)
    private TextView name_tv;
    @ViewInject(R.id.name1_tv)
    private TextView name1_tv;
    @ViewInject(R.id.name2_tv)
    private TextView name2_tv;
    @ViewInject(R.id.sure_tv)
    private TextView sure_tv;
    private ProgressAlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        // Needed for onEventMainThread to receive events; it is paired with the unregister call in
        // onDestroy.
        EventBus.getDefault().register(this);

        // The order id is sent as "orderId" on every request and passed on to AddProgressActivity.
        mId = getIntent().getStringExtra("id");

        initView();

        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A refresh reloads from the first page, so the success branch replaces the list
                // instead of appending to it.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is raised before the request; if the request fails it is lowered again,
                // so the next load-more asks for the same page.
                page++;
                getData();
            }
        });

        loadingDialog = createLoadingDialog(context, null);
        getData();
    }

    @Override
    protected void initView() {
        super.initView();

        title.setText("作业进度");

        // Each row shows the date and the area with the 亩 unit, so an area of 12.5 shows as
        // "12.5亩"; the pro_tv view is looked up but not set.
        mGoodAdapter = new AAComAdapter<ProgressBean>(this, R.layout.progress_list_item, mList) {
            @Override
            public void convert(AAViewHolder holder, ProgressBean item) {
                TextView time = holder.getTextView(R.id.time_tv);
                TextView pro = holder.getTextView(R.id.pro_tv);
                TextView count = holder.getTextView(R.id.count_tv);

                time.setText(item.getDates());
                count.setText(item.getAreas() + "亩");
            }
        };
        mListview.setAdapter(mGoodAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.sure_tv})
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.sure_tv:
                Intent intent = new Intent();
                intent.setClass(this, AddProgressActivity.class);
                intent.putExtra("id", mId);
                // The remaining area is passed as a double extra; the result comes back with
                // request code 1.
                intent.putExtra("area", mUnfinishedAreas);
                startActivityForResult(intent, 1);
                break;
        }
    }

    private void getData() {
        // When offline no request is sent; the page increment is undone and both refresh
        // indicators are stopped, or the layout would keep spinning.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            if (page > 1) {
                page--;
            }
            mRefresh.finishRefreshing();
            mRefresh.finishLoadmore();
            return;
        }

        dialogShow();

        JSONObject params = new JSONObject();
        try {
            // The page goes as a string, for example "2", next to the order id.
            params.put("page", "" + page);
            params.put("orderId", mId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        x.http().post(Tool.getParams(params.toString(), this, "https://api.example/rest/serviceOrder/listSchedule"), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dialogDismiss();

                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    // A ret of 0 marks success; in that case getData() holds a JSON object string
                    // with the totals and a "list" member.
                    if (bean.getRet() == 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(bean.getData());
                            // Each total is overwritten only when its key is present, so a missing
                            // key keeps the value from the last load.
                            if (jsonObject.has("finishedAreas")) {
                                mArea = jsonObject.getDouble("finishedAreas");
                            }
                            if (jsonObject.has("days")) {
                                mDay = jsonObject.getInt("days");
                            }
                            if (jsonObject.has("unfinishedAreas")) {
                                mUnfinishedAreas = jsonObject.getDouble("unfinishedAreas");
                            }

                            if (jsonObject.has("list")) {
                                mBean = new Gson().fromJson(jsonObject.getString("list"), ProgressBaseBean.class);
                                // Page 1 replaces the list, and later pages append; for example 10
                                // rows already shown plus a page 2 of 10 rows gives 20.
                                if (page == 1) {
                                    mList = mBean.getRow();
                                } else {
                                    mList.addAll(mBean.getRow());
                                }
                            }
                            // Runs even when "list" is absent, so the totals still update; a
                            // JSONException skips it and leaves page unchanged.
                            setData();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // When the server rejects the request, the page step is undone; for
                        // example a load-more that moved page from 3 to 4 goes back to 3, and the
                        // server message is shown.
                        if (page > 1) {
                            page--;
                        }
                        ToastUtils.showToast(bean.getMsg());
                    }
                } else {
                    // A null bean means the response could not be parsed; the page is rolled back
                    // the same way.
                    if (page > 1) {
                        page--;
                    }
                    ToastUtils.showToast("服务器返回数据解析失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                httpError(ex);
                // Page 1 is never lowered, so it stays at least 1.
                if (page > 1) {
                    page--;
                }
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
                // xUtils calls onFinished after success, error or cancel, so this also stops the
                // indicators and the dialog on the success path.
                dialogDismiss();
                mRefresh.finishRefreshing();
                mRefresh.finishLoadmore();
            }
        });
    }

    private void setData() {
        name_tv.setText("累计完成：" + mArea + "亩");
        name1_tv.setText("已作业：" + mDay + "天");
        name2_tv.setText("剩余：" + mUnfinishedAreas + "亩");

        // Exact comparison: the add button is hidden only when the remaining area is exactly 0,
        // and any positive remainder, even 0.01, shows it.
        if (mUnfinishedAreas == 0) {
            sure_tv.setVisibility(View.GONE);
        } else {
            sure_tv.setVisibility(View.VISIBLE);
        }
        // The adapter gets the current list object, because a page-1 load replaces mList with a
        // new list that the adapter would not otherwise see.
        mGoodAdapter.resetData(mList);
        mGoodAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ItemBtnClickEvent event) {
        // Only event type 10008 causes a reload from the first page; all other types are ignored.
        if (event.getType() == 10008) {
            page = 1;
            getData();
        }
    }

    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog.dismiss();
        }
    };
    View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog.dismiss();
        }
    };
}
