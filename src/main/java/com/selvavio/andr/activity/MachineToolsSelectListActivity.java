/*
 * Loads one dictionary of types from a remote endpoint and lets the user pick a single entry from
 * it in a list of radio buttons. The integer "from" extra chooses the dictionary: 1 asks for
 * "tool_type" and anything else asks for "machine_type". Selection state is kept in delmap, keyed
 * by label, and selectList mirrors the labels that are checked. Pull-to-refresh reloads the list.
 * The confirm button joins selectList with commas and returns it under "typetring" with result
 * code 102.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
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
public class MachineToolsSelectListActivity extends BaseActivity {
    private static final String TAG = MachineToolsSelectListActivity.class.getName();
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.listview)
    private ListView mListview;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;
    private AAComAdapter mGoodAdapter;
    private ArrayList<DictTypeBean> mDictList = new ArrayList<>();
    private int page = 1;
    /**
     * Read once in onCreate from the "from" extra, defaulting to 0, and used by getserviceList to
     * choose the dictType.
     */
    private int mFrom;
    @ViewInject(R.id.add_tv)
    private TextView add_tv;
    /**
     * Maps each bound label to whether its radio button is checked; it is rebuilt on each user
     * check, so it holds at most one true entry.
     */
    private HashMap<String, Boolean> delmap = new HashMap<>();
    private ArrayList<String> selectList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mFrom = getIntent().getIntExtra("from", 0);
        initView();
        // Load-more is turned off because one request returns the whole dictionary, so only
        // pull-to-refresh triggers getserviceList.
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
        //新建加载对话框
        loadingDialog = createLoadingDialog(context, null);
        getserviceList();
    }

    protected void initView() {
        super.initView();
        title.setText("选择车辆类型");
        // The adapter is built with the initial mDictList instance; later loads replace that
        // field, so setData has to hand the new list over.
        mGoodAdapter = new AAComAdapter<DictTypeBean>(this, R.layout.machine_tool_select_list_item, mDictList) {
            @Override
            public void convert(AAViewHolder viewHolder, final DictTypeBean dictBean) {
                TextView name_tv = viewHolder.getTextView(R.id.name_tv);
                RadioButton radioButton = viewHolder.getRadioButton(R.id.rb);
                name_tv.setText(dictBean.getDictLabel());
                radioButton.setVisibility(View.VISIBLE);
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // convert calls setChecked after installing this listener, so rebinding
                        // can fire it. When the new state already matches delmap, returning here
                        // stops a reset and notifyDataSetChanged loop. For example, binding an
                        // unchecked row gives b=false and a stored null, so the method returns.
                        if (b == Boolean.TRUE.equals(delmap.get(dictBean.getDictLabel() + ""))) {
                            return;
                        }
                        // Replacing the map, rather than updating it, drops any earlier true
                        // entry, which keeps the choice single. Tapping label "A" leaves delmap as
                        // {A=true} and selectList as [A].
                        delmap = new HashMap<>();
                        delmap.put(dictBean.getDictLabel() + "", b);
                        selectList = new ArrayList<>();
                        for (Map.Entry mapEntry : delmap.entrySet()) {
                            System.out.println("Key = " + mapEntry.getKey() + ", Value = " + mapEntry.getValue());
                            if ((boolean) mapEntry.getValue()) {
                                selectList.add(mapEntry.getKey() + "");
                            }
                        }
                        mGoodAdapter.notifyDataSetChanged();
                    }
                });
                // Restores each row's checked state from delmap, because list rows are recycled. A
                // label with no entry counts as unchecked and is recorded as false.
                if (delmap.get(dictBean.getDictLabel() + "") != null && delmap.get(dictBean.getDictLabel() + "")) {
                    radioButton.setChecked(true);
                    delmap.put(dictBean.getDictLabel() + "", true);
                } else {
                    radioButton.setChecked(false);
                    delmap.put(dictBean.getDictLabel() + "", false);
                }
            }
        };
        mListview.setAdapter(mGoodAdapter);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.add_tv})
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.add_tv:
                // An empty selectList joins to an empty string, so the user is asked to choose a
                // type and the activity stays open.
                String join = String.join(",", selectList);
                if (join.isEmpty()) {
                    ToastUtils.showToast("请选择类型");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("typetring", join);
                setResult(102, intent);
                finish();
                break;

        }
    }

    private void getserviceList() {
        // With no connection, noNetError is called and no request is sent.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        JSONObject object = new JSONObject();
        try {
            if (mFrom == 1) {
                object.put("dictType", "tool_type");
            } else {
                object.put("dictType", "machine_type");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Tool.getParams wraps the JSON body with the endpoint URL for the POST below.
        RequestParams params = Tool.getParams(object.toString(), this,
                "https://api.example/rest/user/getDictType");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MyLog.e("ss", "result ===>" + result);
                BaseBean baseBean = BaseBean.praseJSONObject(result);
                if (baseBean != null) {
                    // A ret of 0 means success; for any other value, the server's message is shown
                    // instead.
                    if (baseBean.getRet() == 0) {
                        // A fresh list is built for each load, so a refresh replaces the entries
                        // rather than appending to them.
                        mDictList = new ArrayList<DictTypeBean>();
                        // The data field is parsed as a JSON array, and each element is mapped to
                        // a DictTypeBean.
                        JSONArray objects = JSON.parseArray(baseBean.getData());
                        for (int i = 0; i < objects.size(); i++) {
                            DictTypeBean dic = objects.getObject(i, DictTypeBean.class);
                            mDictList.add(dic);
                        }
                        setData();
                    } else {
                        ToastUtils.showToast(baseBean.getMsg());
                    }
                } else {
                    // A null BaseBean means the response could not be parsed.
                    httpDataError();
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
            public void onCancelled(Callback.CancelledException cex) {
                dialogDismiss();
                mRefresh.finishRefreshing();
                mRefresh.finishLoadmore();
            }

            @Override
            public void onFinished() {
                // Whatever the outcome, the loading dialog is dismissed here and both refresh
                // indicators are stopped, as is also done in onError and onCancelled.
                dialogDismiss();
                mRefresh.finishRefreshing();
                mRefresh.finishLoadmore();
            }
        });
    }

    /**
     * resetData points the adapter at the newly built list, and notifyDataSetChanged then redraws
     * the rows from it.
     */
    private void setData() {
        mGoodAdapter.resetData(mDictList);
        mGoodAdapter.notifyDataSetChanged();
    }


}
