/*
 * Shows one order's progress records as a paged list, with header totals for finished area,
 * working days and remaining area. onCreate binds the views, registers with EventBus, reads the
 * order id from the intent, builds the adapter and then calls getData. getData posts the page
 * number and order id to the service. On success it stores the totals in fields, replaces or
 * extends mList, and calls setData to push both to the header views and the adapter.
 * Pull-to-refresh goes back to page 1, load-more moves to the next page, and a failed load undoes
 * that step.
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
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_progress_list)
public class UsefulListActivity extends BaseActivity {

    private static final String TAG = "com.selvavio.andr.activity.UsefulListActivity";
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.name_tv)
    private TextView name_tv;
    @ViewInject(R.id.name1_tv)
    private TextView name1_tv;
    @ViewInject(R.id.name2_tv)
    private TextView name2_tv;

    @ViewInject(R.id.sure_tv)
    private TextView sure_tv;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;

    @ViewInject(R.id.listview)
    private ListView mListview;
    /**
     * Rows bound to the adapter; a page-1 response replaces this reference with the new row list,
     * and later pages append to it.
     */
    private ArrayList<ProgressBean> mList = new ArrayList<ProgressBean>();
    private String mId;
    private AAComAdapter mGoodAdapter;
    private ProgressBaseBean mBean;
    /**
     * Page number, starting at 1; load-more raises it before the request, and every failure path
     * lowers it again but never below 1.
     */
    private int page = 1;
    /**
     * mUnfinishedAreas is sent to AddProgressActivity as the "area" extra and decides whether
     * sure_tv is visible.
     */
    private double mArea,mUnfinishedAreas;
    private int mDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initView and the refresh listener setup, because both use the
        // injected views.
        x.view().inject(this);
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        mId=getIntent().getStringExtra("id");
        initView();
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Refresh reloads from the first page, so getData will replace the list instead of
                // appending.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The increment happens before the request; getData undoes it if the load fails,
                // so the same page is retried next time.
                page++;
                getData();
            }
        });
        // The loading dialog is created before the first getData call, which shows a dialog right
        // away.
        loadingDialog = createLoadingDialog(context, null);
        getData();
    }


    @Override
    protected void initView() {
        super.initView();
        title.setText("作业进度");
        // The adapter holds mList; each row shows the record's date and its area with the mu unit
        // appended.
        mGoodAdapter = new AAComAdapter<ProgressBean>(this,
                R.layout.progress_list_item, mList) {
            @Override
            public void convert(final AAViewHolder holder,
                                final ProgressBean item) {

                TextView time_tv = holder.getTextView(R.id.time_tv);
                TextView pro_tv = holder.getTextView(R.id.pro_tv);
                TextView count_tv = holder.getTextView(R.id.count_tv);


                time_tv.setText(item.getDates());
                count_tv.setText(item.getAreas() + "亩");



            }
        };
        mListview.setAdapter(mGoodAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

            }
        });


    }


    private ProgressAlertDialog dialog;

    @Event(type = View.OnClickListener.class, value = {R.id.back,
            R.id.sure_tv})
    private void onBtnClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.sure_tv:
                intent = new Intent();
                intent.setClass(this, AddProgressActivity.class);
                intent.putExtra("id", mId);
                intent.putExtra("area", mUnfinishedAreas);
                // AddProgressActivity is started with request code 1, carrying the order id and
                // the remaining area.
                startActivityForResult(intent, 1);
                break;
        }
    }

    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();

        }
    };

    View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();

        }
    };

    private void getData() {
        // When offline, no request is sent; the page step is undone and both refresh animations
        // are stopped so the spinner does not stay up.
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
        JSONObject obj = new JSONObject();
        try {
            // The page number is sent as a string, not a number.
            obj.put("page", page + "");
            obj.put("orderId", mId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = Tool.getParams(obj.toString(), this,
                "https://service.example/rest/serviceOrder/listSchedule");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                dialogDismiss();
                BaseBean bean = BaseBean.praseJSONObject(s);
                if (bean != null) {
                    if (bean.getRet() == 0) {
                        try {
                            // The response's data field is itself a JSON string. Each total is
                            // overwritten only when its key is present; otherwise the previous
                            // value stays.
                            JSONObject obj = new JSONObject(bean.getData());
                            if (obj.has("finishedAreas")) {
                                mArea =  obj.getDouble("finishedAreas");
                            }
                            if (obj.has("days")) {
                                mDay =  obj.getInt("days");
                            }
                            if (obj.has("unfinishedAreas")) {
                                mUnfinishedAreas =  obj.getDouble("unfinishedAreas");
                            }
                            if (obj.has("list")) {
                                mBean = new Gson().fromJson(obj.getString("list"), ProgressBaseBean.class);
                                // Page 1 replaces the list so a refresh drops the old rows; for
                                // example, a second page of 10 rows appended to a first page of 10
                                // gives 20 rows.
                                if (page == 1) {
                                    mList = mBean.getRow();
                                } else {
                                    mList.addAll(mBean.getRow());
                                }
                            }

                            // Runs even when "list" is missing, so the header totals still update.
                            setData();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A nonzero ret means the server refused the request; the page step is
                        // undone and the server's message is shown.
                        if (page > 1) {
                            page--;
                        }
                        ToastUtils.showToast(bean.getMsg());
                    }
                } else {
                    if (page > 1) {
                        page--;
                    }
                    ToastUtils.showToast("服务器返回数据解析失败");
                }
            }

            // The success path does not stop the refresh animations itself; onFinished does that
            // after any outcome, and this handler repeats it.
            @Override
            public void onError(Throwable throwable, boolean b) {
                throwable.printStackTrace();
                httpError(throwable);
                if (page > 1) {
                    page--;
                }
                dialogDismiss();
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

    private void setData() {
        // Doubles use Java's default formatting, so a value of 12 shows as "12.0亩".
        name_tv.setText("累计完成："+mArea+"亩");
        name1_tv.setText("已作业："+mDay+"天");
        name2_tv.setText("剩余："+mUnfinishedAreas+"亩");

        // An exact zero comparison hides the add button once nothing remains; any nonzero
        // remainder shows it.
        if (mUnfinishedAreas==0){
            sure_tv.setVisibility(View.GONE);
        }else {
            sure_tv.setVisibility(View.VISIBLE);
        }
        // The adapter must be given mList again, because a page-1 load may have replaced the list
        // object it was holding.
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
        switch (event.getType()) {
            // An event of type 10008 reloads the list from the first page; other types are
            // ignored.
            case 10008:
                page = 1;
                getData();
                break;

        }
    }

}
