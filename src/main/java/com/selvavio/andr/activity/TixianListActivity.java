/*
 * Shows a paged list of withdrawal records from the server, with pull-to-refresh and load-more.
 * onCreate wires the refresh layout and starts the first load. getData posts the current page
 * number. On success it either replaces mList (page 1) or appends to it, and setData then pushes
 * the list into the adapter and the running total into the header. The page field is shared by the
 * refresh callbacks and the request callbacks: it is raised before a load-more and stepped back on
 * any failure, so the next load-more asks for the same page again.
 */
package com.selvavio.andr.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.bean.TixianBaseBean;
import com.selvavio.andr.bean.TixianBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.ProgressAlertDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_tixian_list)
public class TixianListActivity extends BaseActivity {

    private static final String TAG = TixianListActivity.class.getName();

    @ViewInject(R.id.listview)
    private ListView mListview;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;
    private AAComAdapter mGoodAdapter;

    /**
     * Replaced outright by a page-1 result, so the adapter is given the new list through resetData
     * rather than relying on a shared reference.
     */
    private ArrayList<TixianBean> mList=new ArrayList<>();
    /**
     * Holds the latest parsed response; setData reads its total, so it must be assigned before
     * setData runs.
     */
    private TixianBaseBean mBean;
    /**
     * One-based page number sent with each request and adjusted by both the refresh listener and
     * the failure paths of getData.
     */
    private int page=1;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.name_tv)
    private TextView name_tv;
    @ViewInject(R.id.sure_tv)
    private TextView sure_tv;
    private ProgressAlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(TixianListActivity.this);
        initView();
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A pull-to-refresh always restarts from page 1, which makes the success handler
                // replace the list instead of appending to it.
                page=1;
                getData();

            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Raised before the request is made; getData lowers it again on failure, e.g. a
                // failed load of page 3 leaves page at 2.
                page=page+1;
                getData();
            }
        });
        loadingDialog = createLoadingDialog(context, null);
        getData();
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("提现记录");
        mGoodAdapter=new AAComAdapter<TixianBean>(TixianListActivity.this,R.layout.progress_list_item,mList) {
            @Override
            public void convert(AAViewHolder holder, TixianBean mModel) {

                TextView tag_time=holder.getTextView(R.id.time_tv);
                TextView tag_status=holder.getTextView(R.id.pro_tv);
                TextView money_tv=holder.getTextView(R.id.count_tv);
                ImageView head_iv=holder.getImage(R.id.head_iv);

                tag_time.setText(mModel.getCreateTime());
                // State "0" is pending and "1" is success; any other value is shown with the
                // failed label, icon and red amount.
                if(mModel.getState().equals("0")){
                    //审批中
                    tag_status.setText("提现审核中");
                    head_iv.setImageResource(R.mipmap.tag_tixian_ing);
                    money_tv.setTextColor(getResources().getColor(R.color.text_blackh_80));
                }else if(mModel.getState().equals("1")){
                    //成功
                    tag_status.setText("提现成功");
                    head_iv.setImageResource(R.mipmap.tag_tixian_ok);
                    money_tv.setTextColor(getResources().getColor(R.color.main_tab_select));
                }else{
                    tag_status.setText("提现失败");
                    head_iv.setImageResource(R.mipmap.tag_tixian_fail);
                    money_tv.setTextColor(getResources().getColor(R.color.red));
                }
                money_tv.setText(mModel.getAmount()+"元");
            }
        };
        mListview.setAdapter(mGoodAdapter);

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

    }

    /**
     * Bound to the back and confirm views by the xUtils injection done in onCreate.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.back,R.id.sure_tv})
    private void onBtnClick(View v){
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.sure_tv:
                dialog = new ProgressAlertDialog(this);
                dialog.setCancelLinstener(cancelListener);
                dialog.setSaveLinstener(saveListener);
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
        // With no network no request is sent, so the page is stepped back and both refresh
        // animations are stopped here, since no request callback will do it.
        if (!HttpUtil.isNetworkConnected(TixianListActivity.this)) {
            noNetError();
            if (page > 1) {
                page=page-1;
            }
            mRefresh.finishRefreshing();
            mRefresh.finishLoadmore();
            return;
        }
        dialogShow();
        JSONObject json = new JSONObject();
        try {
            // The page number is sent as a string value in the JSON body.
            json.put("page", "" + page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        x.http().post(Tool.getParams(json.toString(), TixianListActivity.this, "https://api.example/rest/serviceOrder/getWithdrawal"), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dialogDismiss();
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    if (bean.getRet() == 0) {
                        mBean = new Gson().fromJson(bean.getData(), TixianBaseBean.class);
                        // Page 1 replaces the list with the server rows; later pages append, e.g.
                        // 10 rows already shown plus a page-2 reply of 10 rows gives 20.
                        if (page == 1) {
                            mList = mBean.getList().getRow();
                        } else {
                            mList.addAll(mBean.getList().getRow());
                        }
                        setData();
                    } else {
                        // The server answered with an error code, so the page advance is undone
                        // and the server's message is shown.
                        if (page > 1) {
                            page=page-1;
                        }
                        ToastUtils.showToast(bean.getMsg());
                    }
                } else {
                    if (page > 1) {
                        page=page-1;
                    }
                    ToastUtils.showToast("服务器返回数据解析失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // Network or HTTP failure: report it, undo the page advance and stop both refresh
                // indicators.
                httpError(ex);
                if (page > 1) {
                    page=page-1;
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
                // xUtils calls onFinished after success, error or cancel, so this is where the
                // refresh indicators stop on the success path.
                dialogDismiss();
                mRefresh.finishRefreshing();
                mRefresh.finishLoadmore();

            }
        });
    }

    private void setData() {
        // The header shows the total carried in the latest response, not a sum over the rows in
        // mList.
        name_tv.setText("累计提现金额："+mBean.getTotal());
        mGoodAdapter.resetData(mList);
        mGoodAdapter.notifyDataSetChanged();
    }
}
