/*
 * Lets the user pick one or more crop types from a dictionary list fetched from the server, and
 * returns them to the caller. On create it injects views, builds the list adapter, and fetches the
 * entries; pull-to-refresh fetches them again. Each row's radio button toggles an entry in a
 * label-to-boolean map, and after every click the list of selected labels is rebuilt from that
 * map. The done button joins the selected labels with commas and returns them under the extra
 * "cropstring" with result code 101, or shows a toast if nothing is selected.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.bean.DictTypeBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.MyLog;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_crop_select_list)
public class CropSelectListActivity extends BaseActivity {
    private static final String TAG = CropSelectListActivity.class.getName();
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.listview)
    private ListView mListview;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;

    private AAComAdapter mGoodAdapter;

    /**
     * Replaced by a new list on each successful fetch and then handed to the adapter by setData.
     */
    private ArrayList<DictTypeBean> mDictList = new ArrayList<>();// 作物类型

    private int page = 1;

    @ViewInject(R.id.add_tv)
    private TextView add_tv;

    @Event(value = {R.id.back, R.id.add_tv}, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.add_tv:// 完成
                // Joining an empty list gives an empty string, which is how "nothing selected" is
                // detected. Labels follow HashMap iteration order, so selecting Wheat and Rice may
                // give "Wheat,Rice" or "Rice,Wheat".
                String joined = String.join(",", selectList);//使用String的join方法

                if (joined.isEmpty()) {
                    ToastUtils.showToast("请至少选择一种作物类型");
                } else {
                    Intent selectIntent = new Intent();
                    selectIntent.putExtra("cropstring", joined);
                    setResult(101, selectIntent);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
        // Load-more and overscroll are turned off, leaving only pull-down refresh, which refetches
        // the whole list.
        mRefresh.setEnableLoadmore(false);
        mRefresh.setEnableOverScroll(false);
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                getserviceList();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);

            }
        });

        loadingDialog = createLoadingDialog(context, null);
        getserviceList();
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("选择作物类型");
        HashMap<String, Boolean> map = new HashMap<>();
        // convert binds one DictTypeBean to a row each time the adapter draws it, attaching a
        // fresh click listener every time.
        mGoodAdapter = new AAComAdapter<DictTypeBean>(this, R.layout.crop_select_list_item, mDictList) {
            @Override
            public void convert(AAViewHolder holder, final DictTypeBean item) {
                final TextView name_tv = holder.getTextView(R.id.name_tv);
                final RadioButton rb = holder.getRadioButton(R.id.rb);
                name_tv.setText(item.getDictLabel());
                boolean selectbbo = false;
                rb.setVisibility(View.VISIBLE);
                rb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A RadioButton can be checked by a click but not unchecked by one, so the
                        // map holds the real state. An unselected label becomes true; a selected
                        // one becomes false and the button is unchecked by hand.
                        if (!delmap.get("" + item.getDictLabel())) {
                            delmap.put(String.valueOf(item.getDictLabel()), true);
                        } else {
                            delmap.put(String.valueOf(item.getDictLabel()), false);
                            rb.setChecked(false);
                        }

                        // selectList is rebuilt from every map entry after each click, so it
                        // always matches the map.
                        selectList = new ArrayList<>();
                        for (Map.Entry<String, Boolean> entry : delmap.entrySet()) {
                            System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                            if (entry.getValue()) {
                                selectList.add("" + entry.getKey());
                            }
                        }

                    }
                });

                // The checked state comes from the map on each bind rather than from the view. A
                // label not seen before is recorded as false, which gives the click handler an
                // entry to read.
                if (delmap.get("" + item.getDictLabel()) != null && delmap.get("" + item.getDictLabel())) {
                    selectbbo = true;
                } else {
                    delmap.put("" + item.getDictLabel(), false);
                }
                rb.setChecked(selectbbo);
            }
        };
        mListview.setAdapter(mGoodAdapter);
    }

    /**
     * Keys are dictionary labels, so entries with equal labels share one selection state. The map
     * is never cleared, so selections survive a refresh.
     */
    private HashMap<String, Boolean> delmap = new HashMap<>();
    private ArrayList<String> selectList = new ArrayList<>();

    /**
     * Posts a JSON body with dictType "growth_crop" and no token; the refresh indicator and dialog
     * are stopped in every callback path.
     */
    private void getserviceList() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("dictType", "growth_crop");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestParams params = Tool.getParams(object.toString(), CropSelectListActivity.this,
                "https://app.service.example/rest/user/getDictType");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MyLog.e("ss", "result ===>" + result);
                BaseBean baseBean = BaseBean.praseJSONObject(result);
                if (baseBean != null) {
                    // This endpoint signals success with ret 0; any other value shows the server's
                    // message and keeps the old list.
                    if (baseBean.getRet() == 0) {
                        mDictList = new ArrayList<>();
                        JSONArray jr = JSON.parseArray(baseBean.getData());
                        for (int i = 0; i < jr.size(); i++) {
                            DictTypeBean dictTypeBean = jr.getObject(i, DictTypeBean.class);
                            mDictList.add(dictTypeBean);
                        }
                        setData();
                    } else {
                        ToastUtils.showToast(baseBean.getMsg());
                    }
                } else {
                    httpDataError();
                }
            }

            @Override
            public void onError(Throwable ex, boolean b) {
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
                dialogDismiss();
                mRefresh.finishRefreshing();
                mRefresh.finishLoadmore();
            }
        });
    }

    /**
     * 填充数据列表
     */
    private void setData() {
        // resetData hands the new list to the adapter, and notifyDataSetChanged redraws the rows,
        // which rebinds their checked state from delmap.
        mGoodAdapter.resetData(mDictList);
        mGoodAdapter.notifyDataSetChanged();
    }
}
