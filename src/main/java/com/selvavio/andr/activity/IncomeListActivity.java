/*
 * Lists income records for a chosen year, fetched page by page from a remote service and shown
 * under that year's total. onCreate injects the views and builds the list adapter in initView. It
 * then wires pull-to-refresh to reset page to 1 and load-more to advance it, and makes the first
 * request. getData posts the page number and the selected year; on success it replaces mList for
 * page 1 or appends to it, then setData refreshes the total and the adapter. The year picker
 * behind year_layout changes month, resets page to 1 and reloads, and tapping a row opens
 * OrderDetaiActivity for that record's order number.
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
 * 描述：收益记录
 *
 **/
@ContentView(R.layout.activity_income_list)
public class IncomeListActivity extends BaseActivity {
    private static final String TAG = IncomeListActivity.class.getCanonicalName();
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.action_iv)
    private ImageView action_iv;
    @ViewInject(R.id.name_tv)
    private TextView name_tv;
    @ViewInject(R.id.listview)
    private ListView mListview;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;
    private IncomeBaseBean mBean;
    /**
     * Rows currently shown: replaced by the response's row list on page 1, extended on later
     * pages, then pushed to the adapter in setData.
     */
    private ArrayList<IncomeBean> mList = new ArrayList<>();
    private AAComAdapter mGoodAdapter;
    @ViewInject(R.id.save)
    private TextView save;
    /**
     * One-based page number sent to the server. Load-more increments it before the request, and
     * each failure path steps it back so the next load-more asks for the same page again.
     */
    private int page = 1;
    /**
     * Holds the selected year: first the value Tool.ms2year gives for the current time, later the
     * year chosen in the picker. It is sent as the "years" field and shown in the header.
     */
    private String month;
    @ViewInject(R.id.year_layout)
    private LinearLayout year_layout;
    /**
     * Fixed choices for the year picker: five consecutive years, added in initView.
     */
    private ArrayList<Integer> yearlist=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Refresh restarts from the first page, which makes getData replace the list
                // rather than append to it.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Advanced before the request; getData steps it back if the request cannot be sent
                // or fails.
                page++;
                getData();
            }
        });
        // The loading dialog is created here, and every callback of the request calls
        // dialogDismiss.
        loadingDialog = createLoadingDialog(context, null);
        getData();
    }

    @Override
    protected void initView() {
        super.initView();
        month = Tool.ms2year(System.currentTimeMillis());
        yearlist.add(2024);
        yearlist.add(2025);
        yearlist.add(2026);
        yearlist.add(2027);
        yearlist.add(2028);
        save.setText(month);
        title.setText("收益记录");
        // Each row shows the creation time, the name, the amount formatted by Tool.priceFormat
        // with a 元 suffix, the order number and the remark. The order row is made visible and the
        // icon is a fixed resource.
        mGoodAdapter = new AAComAdapter<IncomeBean>(this, R.layout.progress_list_item, mList) {
            @Override
            public void convert(AAViewHolder holder, final IncomeBean bean) {
                TextView name_tv = holder.getTextView(R.id.time_tv);
                TextView count_tv = holder.getTextView(R.id.pro_tv);
                TextView time_tv = holder.getTextView(R.id.count_tv);
                ImageView head_iv = holder.getImage(R.id.head_iv);
                RelativeLayout order_rl = holder.getRela(R.id.order_rl);
                TextView code_tv = holder.getTextView(R.id.code_tv);
                TextView type_tv = holder.getTextView(R.id.type_tv);

                count_tv.setText(bean.getCreateTime());
                name_tv.setText(bean.getName());
                time_tv.setText(Tool.priceFormat(bean.getAmount()) + "元");
                order_rl.setVisibility(View.VISIBLE);
                head_iv.setImageResource(R.mipmap.tag_tixian_ok);
                code_tv.setText("订单号：" + bean.getOrderno());
                type_tv.setText(bean.getRemark());

            }
        };
        mListview.setAdapter(mGoodAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The size check keeps a tap from indexing mList while it holds no rows; the order
                // number is passed under the extra key "id".
                if(mList.size()>0){
                    Intent intent=new Intent();
                    intent.putExtra("id",mList.get(position).getOrderno());
                    intent.setClass(IncomeListActivity.this, OrderDetaiActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Event(value = {R.id.back,R.id.year_layout}, type = View.OnClickListener.class)
    private void onBtnClick(View view)
    {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.year_layout:
                // The picker offers yearlist, preselects and titles itself with the current year,
                // and changes its title to each item the wheel passes over.
                SinglePicker picker = new SinglePicker<Integer>(this, yearlist);
                picker.setOffset(2);//偏移 1 2 3 4级，自己看着来
                picker.setTextSize(14);
                picker.setCanceledOnTouchOutside(true);
                // The height is two fifths of the window height in integer arithmetic; for
                // example, 2 * 1920 / 5 = 768 pixels.
                picker.setHeight(2* Tool.getwindowHeight(this)  / 5);
                picker.setDividerColor(getResources().getColor(R.color.line_gray1));
                picker.setCancelTextColor(getResources().getColor(R.color.text_blackh_80));
                picker.setSubmitTextColor(getResources().getColor(R.color.main_tab_select));
                picker.setTopLineColor(getResources().getColor(R.color.line_gray0));
                picker.setTextColor(getResources().getColor(R.color.black_ll));
                picker.setCancelTextSize(14);
                picker.setSubmitTextSize(14);
                picker.setTopHeight(50);
                picker.setLineSpaceMultiplier(3);//行间距
                picker.setTopPadding(ConvertUtils.toPx(this, 10));//顶部padding
                picker.setSelectedItem(Tool.getCurrentYear());
                picker.setTitleText(""+Tool.getCurrentYear());

                picker.setOnItemPickListener(new SinglePicker.OnItemPickListener() {
                    @Override
                    public void onItemPicked(int position, Object item) {
                        // A picked year replaces month and is shown with the 年 suffix, and the
                        // reload starts from page 1 so the list is replaced instead of extended.
                        month=item.toString();
                        save.setText(month+"年");
                        page=1;
                        getData();
                    }
                });
                picker.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        picker.dismiss();
                    }
                });
                picker.setOnWheelListener(new SinglePicker.OnWheelListener() {
                    @Override
                    public void onWheeled(int index, Object item) {
                        picker.setTitleText(item.toString());
                    }
                });
                picker.show();
                break;

        }
    }
    private void getData(){
        // Without a network no request is sent; the page step is undone and both indicators stop.
        if (!HttpUtil.isNetworkConnected(this)) {
            // For example, a load-more that raised page from 2 to 3 leaves it at 2 again, so the
            // next attempt requests page 3 once more.
            if (page > 1) page--;
            noNetError();
            mRefresh.finishRefreshing();
            mRefresh.finishLoadmore();
            return;
        }
        JSONObject object =new JSONObject();
        try {
            // Both values are sent as strings; a JSONException from put is only printed, and the
            // object then lacks that field.
            object.put("page",""+page);
            object.put("years",""+month);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Tool.getParams builds the request for the endpoint from the JSON body; the results
        // arrive through the callbacks below.
        RequestParams params = Tool.getParams(object.toString(), this, "https://api.service.example/rest/serviceOrder/getServiceLog");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dialogDismiss();
                MyLog.e(TAG, "result ===>" + result);
                BaseBean baseBean = BaseBean.praseJSONObject(result);
                if (baseBean != null) {
                    // A ret of 0 marks success, and the data payload is parsed with Gson into
                    // IncomeBaseBean, whose list rows feed mList.
                    if (baseBean.getRet() == 0) {
                        mBean = new Gson().fromJson(baseBean.getData(), IncomeBaseBean.class);
                        if(page==1){
                            // On page 1, mList becomes the parsed row list object itself, so later
                            // pages append to that same object.
                            mList=mBean.getList().getRow();
                        }else{
                            mList.addAll(mBean.getList().getRow());
                        }
                        setData();
                    } else {
                        // A non-zero ret, or a body that cannot be parsed, shows a message and
                        // steps page back as in the no-network case.
                        if (page > 1) page--;
                        ToastUtils.showToast(baseBean.getMsg());
                    }
                } else {
                    if (page > 1) page--;
                    ToastUtils.showToast("服务器返回数据解析失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                dialogDismiss();
                if (page > 1) page--;
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    String errorCode = httpEx.getErrorCode();
                    String result = httpEx.getResult();
                    Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                    // A 401 whose body contains 未登录 opens LoginActivity and returns before the
                    // generic toast and the indicator calls below.
                    if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                        Intent intent = new Intent(IncomeListActivity.this, LoginActivity.class);
                        startActivity(intent);
                        return;
                    }
                }
                ToastUtils.showToast(IncomeListActivity.this,"获取数据失败");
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
                // Closing the dialog and stopping both indicators here also covers the success
                // path, where onSuccess does not stop them itself.
                dialogDismiss();
                mRefresh.finishRefreshing();
                mRefresh.finishLoadmore();
            }
        });
    }

    private void setData(){
        // The header total comes from the latest response's getTotal, not from summing mList.
        // resetData hands the adapter the current mList, which may be a new object after a page-1
        // load.
        name_tv.setText(month+"年累计收益："+Tool.priceFormat(mBean.getTotal())+"元");
        mGoodAdapter.resetData(mList);
        mGoodAdapter.notifyDataSetChanged();
    }
}
