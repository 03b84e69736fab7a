/*
 * Shows a pull-to-refresh list of work prices loaded from a server, and lets the user add prices,
 * switch each one on or off, and delete marked ones. onCreate binds the views, builds the adapter,
 * loads the list with getData and fetches the selectable service types once with getserviceList.
 * The ismanage flag switches the screen between add mode and manage mode; in manage mode delmap,
 * selectList and delNum track which row ids are marked for deletion. Each write request
 * (submitContent, updateState, delet) posts a JSON body built through Tool.getParams, and when the
 * server answers ret 0 it calls getData so the list matches the server. The add dialog passes its
 * chosen types and price into mSelsect and mPrice through a listener; its confirm button then
 * sends message 101, which triggers submitContent.
 */
package com.selvavio.andr.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.bean.DropdownBoxBean;
import com.selvavio.andr.bean.MachineToolBaseBean;
import com.selvavio.andr.bean.MachineToolBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.MyLog;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.EditWorkPriceDialog;

import java.math.BigDecimal;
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

@ContentView(R.layout.activity_add_price)
public class AddPriceActivity extends BaseActivity {

    private static final String TAG = AddPriceActivity.class.getName();

    @ViewInject(R.id.listview)
    private ListView mListview;

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;

    @ViewInject(R.id.save)
    private TextView save;

    @ViewInject(R.id.title)
    private TextView title;

    /**
     * Rows shown by the adapter. getData replaces this field with a new list and hands it over
     * through resetData, so the adapter only sees new data that way, not through later changes to
     * the field.
     */
    private ArrayList<MachineToolBean> mList = new ArrayList<>();
    private AAComAdapter mGoodAdapter;

    private MachineToolBaseBean mBean;
    private int page = 1;

    /**
     * Sent as userId in every getData request body.
     */
    private String mUserId = "";

    /**
     * Service types from getserviceList, appended in server order; createPriceDialog offers only
     * the entries whose pid is non-zero.
     */
    private ArrayList<DropdownBoxBean> mServerList = new ArrayList<>();
    /**
     * Types chosen in the add dialog, replaced as a whole by the dialog listener; submitContent
     * refuses to post while it is empty.
     */
    private ArrayList<DropdownBoxBean> mSelsect = new ArrayList<>();

    /**
     * The add dialog most recently built by createPriceDialog; submitContent dismisses it before
     * posting and again when the server accepts the price.
     */
    private EditWorkPriceDialog myDialog;
    /**
     * Raw price text from the dialog, checked by submitContent through parsePrice and sent as
     * entered.
     */
    private String mPrice;

    /**
     * Maps a row id, written as a string, to whether that row is marked for deletion. Rows get a
     * false entry the first time they are drawn in manage mode, and a successful delete replaces
     * the whole map.
     */
    private HashMap<String, Boolean> delmap = new HashMap<>();
    /**
     * The ids whose delmap value is true, rebuilt from the whole map on each radio click and
     * joined with commas for the delete request.
     */
    private ArrayList<String> selectList = new ArrayList<>();
    /**
     * Count of marked rows, shown in the delete label as "删除（n)".
     */
    private int delNum;

    @ViewInject(R.id.add_tv)
    private TextView add_tv;

    /**
     * False: add_tv opens the add dialog and the radio buttons are hidden. True: rows show radio
     * buttons, add_tv deletes the marked rows, and the save button leaves manage mode.
     */
    private boolean ismanage = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and the @Event handler; title, save and the other views are
        // null until this has run.
        x.view().inject(this);
        title.setText("作业价格");

        save.setVisibility(View.VISIBLE);
        save.setText("管理");
        // initView must come before getData, because getData's success callback calls resetData on
        // mGoodAdapter.
        initView();
        getData();
        // Only pull-down is used; pulling down resets page and calls getData again, and the
        // refresh animation is stopped in getData's callbacks.
        mRefresh.setEnableLoadmore(false);
        mRefresh.setEnableOverScroll(false);
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Load-more is disabled above, so this override only calls super.
                super.onLoadMore(refreshLayout);
            }
        });

        loadingDialog = createLoadingDialog(context, null);
        // Service types are fetched only here, so the add dialog lists none until this request has
        // succeeded.
        getserviceList();
    }

    @Override
    protected void initView() {
        super.initView();
        // Binds one price row: name, price, an enable switch and, in manage mode, a radio button
        // for marking the row to delete.
        mGoodAdapter = new AAComAdapter<MachineToolBean>(this, R.layout.work_price_list_item, mList) {
            @Override
            public void convert(AAViewHolder holder, final MachineToolBean mt) {
                final TextView nameView = holder.getTextView(R.id.name_tv);
                final TextView priceView = holder.getTextView(R.id.price_tv);
                final Switch switchView = holder.getSwitchView(R.id.switchview);
                final RadioButton radioButton = holder.getRadioButton(R.id.rb);
                // 复用的视图可能还带着上一项的监听，先移除以免误触发状态更新
                switchView.setOnCheckedChangeListener(null);
                // State "1" means enabled; any other value leaves the switch off.
                if (mt.getState().equals("1")) {
                    switchView.setChecked(true);
                } else {
                    switchView.setChecked(false);
                }
                nameView.setText(mt.getType());
                // Rounds half-up to two places, so a price of 12.345 shows as "12.35 元/亩" and 8
                // shows as "8.00 元/亩".
                priceView.setText(mt.getPrice().setScale(2, BigDecimal.ROUND_HALF_UP) + " 元/亩");
                // Attached only after the checked state is set, so binding a row posts nothing. A
                // user toggle sends state "1" or "0" through updateState.
                switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            updateState(mt.getId(), "1");
                        } else {
                            updateState(mt.getId(), "0");
                        }
                    }
                });

                if (ismanage) {
                    radioButton.setVisibility(View.VISIBLE);
                    radioButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An id with no entry or a false entry becomes marked, and a marked id
                            // becomes unmarked, so each click flips the mark.
                            if (!Boolean.TRUE.equals(delmap.get("" + mt.getId()))) {
                                delmap.put(String.valueOf(mt.getId()), true);
                            } else {
                                delmap.put(String.valueOf(mt.getId()), false);
                            }
                            // Rebuilding from the whole map keeps selectList equal to the true
                            // entries of delmap. Its order follows HashMap iteration, not row
                            // order.
                            selectList = new ArrayList<>();
                            for (Map.Entry<String, Boolean> entry : delmap.entrySet()) {
                                System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                                if (entry.getValue()) {
                                    selectList.add("" + entry.getKey());
                                }
                            }
                            delNum = selectList.size();
                            add_tv.setText("删除（" + delNum + ")");
                            // Redraws the rows so every radio button shows its delmap value again.
                            mGoodAdapter.notifyDataSetChanged();
                        }
                    });
                    // Row views are reused, so each draw sets the radio from delmap. An id seen
                    // for the first time is recorded as unmarked.
                    if (delmap.get("" + mt.getId()) == null) {
                        delmap.put("" + mt.getId(), false);
                        radioButton.setChecked(false);
                    } else {
                        if (delmap.get("" + mt.getId())) {
                            radioButton.setChecked(true);
                        } else {
                            radioButton.setChecked(false);
                        }
                    }
                } else {
                    // Leaving manage mode only hides the radios. delmap keeps its marks, so they
                    // show again when manage mode is entered again.
                    radioButton.setVisibility(View.GONE);
                }

            }
        };
        mListview.setAdapter(mGoodAdapter);
        // Item clicks do nothing; rows are changed only through the switch and the radio button.
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    /**
     * xUtils routes clicks on the back, add_tv and save views to this method.
     */
    @Event(value = {R.id.add_tv, R.id.back, R.id.save}, type = View.OnClickListener.class)
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.add_tv:
                if (!ismanage) {
                    // The dialog's confirm button sends 101 and its cancel button sends 102; only
                    // 101 reaches submitContent.
                    createPriceDialog(this, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (msg.what == 101) {
                                submitContent();
                            }
                        }
                    });
                } else {
                    // Marked ids 3 and 7 give "3,7". With nothing marked the string is empty and
                    // only a toast is shown.
                    final String ids = String.join(",", selectList);
                    if (ids.isEmpty()) {
                        ToastUtils.showToast("请选择要删除的作业价格");
                    } else {
                        Tool.createNoticeDialog(this, "确定", "取消", "提示", "是否确认删除？", "", new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                if (msg.what == 101) {
                                    // ids is captured when the confirm dialog opens, so the
                                    // request deletes the rows that were marked at that moment.
                                    delet(ids);
                                }
                            }
                        });
                    }
                }

                break;

            case R.id.save:
                if (!ismanage) {
                    // The label shows the current delNum because marks from an earlier manage
                    // session are kept.
                    ismanage = true;
                    add_tv.setText("删除（" + delNum + ")");
                    save.setText("取消");
                    mGoodAdapter.notifyDataSetChanged();
                } else {
                    ismanage = false;
                    add_tv.setText("新增作业价格");
                    save.setText("管理");
                    mGoodAdapter.notifyDataSetChanged();
                }

                break;

        }
    }


    /**
     * Builds the add-price dialog from mServerList without the entries whose pid is 0. The
     * listener stores the chosen types and price in mSelsect and mPrice, and the two buttons
     * report 101 or 102 to mHandler.
     */
    public void createPriceDialog(final Activity mContext, final Handler mHandler) {
        ArrayList<DropdownBoxBean> boxList = new ArrayList<>();
        for (int i = 0; i < mServerList.size(); i++) {
            if (mServerList.get(i).getPid() != 0) {
                boxList.add(mServerList.get(i));
            }
        }
        myDialog = new EditWorkPriceDialog.Builder(mContext, new EditWorkPriceDialog.DialogListener() {
            @Override
            public void onDataPass(ArrayList<DropdownBoxBean> data, String price) {
                mSelsect = data;
                mPrice = price;
            }
        }).setList(boxList).setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(102);
            }
        }).setConfirmButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(101);
            }
        }).create();
        // Showing on the UI thread lets this method be called from another thread.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myDialog.show();
            }
        });

    }


    /**
     * Posts an empty JSON body and, on ret 0, appends each array element to mServerList as a
     * DropdownBoxBean. A non-zero ret adds nothing and shows no message; an unparsable reply calls
     * httpDataError.
     */
    private void getserviceList() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {
            JSONObject ob = new JSONObject();
            String content = ob.toString();
            RequestParams params = Tool.getParams(content, this, "https://api.example/rest/serviceOrder/listType");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    MyLog.e("ss", "result ===>" + result);
                    // praseJSONObject returns null when the reply cannot be read as a BaseBean,
                    // which leads to the httpDataError branch.
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (null != bean) {
                        if (bean.getRet() == 0) {
                            JSONArray data = JSON.parseArray(bean.getData());
                            for (int i = 0; i < data.size(); i++) {
                                DropdownBoxBean object = data.getObject(i, DropdownBoxBean.class);
                                mServerList.add(object);
                            }
                        }

                    } else {
                        httpDataError();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    httpError(ex);
                    dialogDismiss();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    dialogDismiss();
                }
            });
        }
    }


    /**
     * Posts userId and, on ret 0, builds a fresh mList from the data array and gives it to the
     * adapter with resetData. A non-zero ret shows the server message and leaves the rows as they
     * were.
     */
    private void getData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {
            JSONObject ob = new JSONObject();
            try {
                ob.put("userId", mUserId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String content = ob.toString();
            RequestParams params = Tool.getParams(content, this, "https://api.example/rest/serviceOrder/findList");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    dialogDismiss();
                    MyLog.e(TAG, "result ===>" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (null != bean) {
                        if (bean.getRet() == 0) {
                            mList = new ArrayList<>();
                            JSONArray data = JSON.parseArray(bean.getData());
                            for (int i = 0; i < data.size(); i++) {
                                MachineToolBean object = data.getObject(i, MachineToolBean.class);
                                mList.add(object);
                            }

                            mGoodAdapter.resetData(mList);
                            mGoodAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.showToast(bean.getMsg());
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
                    // Each end path of the request stops both refresh animations, so a pull-down
                    // never stays spinning after a failure or cancel.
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
    }


    /**
     * Checks run in order: network, at least one type, a non-empty price, then a positive price.
     * Only when all pass is the dialog closed and the request sent.
     */
    private void submitContent() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else if (mSelsect.size() == 0) {
            ToastUtils.showToast("请选择作业类型");
        } else if (TextUtils.isEmpty(mPrice)) {
            ToastUtils.showToast("请填写价格");
        } else if (parsePrice(mPrice) <= 0) {
            ToastUtils.showToast("请填写正确的价格");
        } else {
            myDialog.dismiss();
            // Builds the comma-separated type ids and names. For ids 4, 9 and 12, steps 0 and 1
            // take the middle branch ("4," then "9,") and step 2 takes the last branch, giving
            // "4,9,12". A single type takes the first branch and gets no comma.
            StringBuffer serve = new StringBuffer();
            StringBuffer serveName = new StringBuffer();
            for (int i = 0; i < mSelsect.size(); i++) {
                if (i == 0 && mSelsect.size() == 1) {
                    serve.append(mSelsect.get(i).getId());
                    serveName.append(mSelsect.get(i).getName());
                } else if (i >= 0 && mSelsect.size() > 1 && i < mSelsect.size() - 1) {
                    serve.append(mSelsect.get(i).getId()).append(",");
                    serveName.append(mSelsect.get(i).getName()).append(",");
                } else if (i > 0 && i == mSelsect.size() - 1) {
                    serve.append(mSelsect.get(i).getId());
                    serveName.append(mSelsect.get(i).getName());
                }
            }

            JSONObject ob = new JSONObject();
            try {
                ob.put("typeId", serve);
                ob.put("type", serveName);
                // The price is sent as the text the user typed, not as the parsed number.
                ob.put("price", mPrice);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            RequestParams params = Tool.getParams(ob.toString(), this, "https://api.example/rest/serviceOrder/addList");
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    MyLog.e("ss", "result ===>" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (null != bean) {
                        // The list is reloaded only when the server reports success (ret 0). Other
                        // ret values close nothing and show the server's message.
                        if (bean.getRet() == 0) {
                            ToastUtils.showToast("已添加");
                            myDialog.dismiss();
                            page = 1;
                            getData();

                        } else {
                            ToastUtils.showToast(bean.getMsg());
                        }
                    } else {
                        httpDataError();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    httpError(ex);
                    dialogDismiss();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    dialogDismiss();
                }
            });
        }
    }


    /**
     * Returns 0 for text Double cannot parse, which submitContent rejects through its
     * positive-price check.
     */
    private double parsePrice(String price) {
        try {
            return Double.parseDouble(price);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 更新作业价格的启用状态
     */
    private void updateState(int id, String state) {
        // Posts the row id and its new state. On ret 0 it reloads the list so the switch shows the
        // server's value. A non-zero ret only shows the server message, so the switch keeps the
        // user's position until the next reload.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {
            dialogShow();
            JSONObject ob = new JSONObject();
            try {
                ob.put("id", id);
                ob.put("state", state);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            x.http().post(Tool.getParams(ob.toString(), this, "https://api.example/rest/serviceOrder/setListState"), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    dialogDismiss();
                    MyLog.e(TAG, "result ===>" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (null != bean) {
                        if (bean.getRet() == 0) {
                            page = 1;
                            getData();

                        } else {
                            ToastUtils.showToast(bean.getMsg());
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
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    dialogDismiss();
                }

                @Override
                public void onFinished() {
                    dialogDismiss();
                }
            });
        }
    }

    /**
     * Posts the comma-joined ids. On ret 0 it clears selectList, delmap and delNum, resets the
     * label to 0 and reloads. ismanage is left as it was, so the screen stays in manage mode.
     */
    private void delet(String ids) {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {
            dialogShow();
            JSONObject ob = new JSONObject();
            try {
                ob.put("ids", ids);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            x.http().post(Tool.getParams(ob.toString(), this, "https://api.example/rest/serviceOrder/deleteList"), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    dialogDismiss();
                    MyLog.e(TAG, "result ===>" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (null != bean) {
                        if (bean.getRet() == 0) {
                            ToastUtils.showToast("删除成功");
                            selectList = new ArrayList<>();
                            delmap = new HashMap<>();
                            delNum = 0;
                            add_tv.setText("删除（" + delNum + ")");
                            getData();
                        } else {
                            ToastUtils.showToast(bean.getMsg());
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
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    dialogDismiss();
                }

                @Override
                public void onFinished() {
                    dialogDismiss();
                }
            });
        }
    }


}
