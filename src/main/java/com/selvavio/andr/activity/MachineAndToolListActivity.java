/*
 * Shows a paged server list of either machines or tools, chosen by a radio group, and lets the
 * user open an item, add one, or tick rows in a manage mode and delete them in one request.
 * onCreate wires the radio group and the pull-to-refresh layout to getData, which posts page, type
 * and user id, then replaces or extends mList and hands it to setData for the adapter and the
 * summary counts. page, mType, ismanage and the selection trio delmap, selectList and delNum are
 * shared by the click handlers, the row binder and the network callbacks, which reset them in
 * step.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.bean.MachineToolBaseBean;
import com.selvavio.andr.bean.MachineToolBean;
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
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*
 * 农机种类列表
 * */
@ContentView(R.layout.activity_machine_tool_list)
public class MachineAndToolListActivity extends BaseActivity {
    /**
     * Log tag used when printing the raw delete response.
     */
    private static final String TAG = MachineAndToolListActivity.class.getCanonicalName();

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;
    @ViewInject(R.id.manage_tv)
    private TextView manage_tv;
    @ViewInject(R.id.add_tv)
    private TextView add_tv;
    @ViewInject(R.id.name_tv)
    private TextView name_tv;
    @ViewInject(R.id.name1_tv)
    private TextView name1_tv;
    @ViewInject(R.id.name2_tv)
    private TextView name2_tv;
    @ViewInject(R.id.listview)
    private ListView mListview;
    private AAComAdapter mGoodAdapter;
    @ViewInject(R.id.rg)
    private RadioGroup rg;
    /**
     * Backing list for the adapter; a first-page load swaps in a new list object and later pages
     * append to it, so setData must pass it back through resetData.
     */
    private ArrayList<MachineToolBean> mList = new ArrayList<>();
    private int mType;                        //从0开始，0代表农机，1代表农具
    /**
     * Raised before a load-more request and lowered again when that request fails, so the next
     * pull retries the same page; it never drops below 1.
     */
    private int page = 1;                    //页码
    private String mUserId = "";
    private MachineToolBaseBean mBean;
    /**
     * Maps each item id, as a string, to its tick state; every row bound in manage mode gets an
     * entry, false unless already ticked.
     */
    private HashMap<String, Boolean> delmap = new HashMap<>();
    /**
     * Ids whose delmap value is true, rebuilt after each tick and joined with commas for the
     * delete request.
     */
    private ArrayList<String> selectList = new ArrayList<>();

    /**
     * Decides whether rows show checkboxes, whether a row tap opens details, and whether add_tv
     * adds or deletes.
     */
    private boolean ismanage = false;
    /**
     * Count of ticked ids shown in the delete button label.
     */
    private int delNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
        // Switching tabs leaves manage mode and drops every tick, so delNum becomes 0, then
        // reloads page 1 of the chosen kind; the button and manage labels are restored by setData
        // once that page arrives.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                ismanage = false;
                delmap = new HashMap<>();
                selectList = new ArrayList<>();
                delNum = selectList.size();
                if (checkedId == R.id.rb_1) {
                    mType = 0;
                    page = 1;
                    getData();
                } else if (checkedId == R.id.rb_2) {
                    mType = 1;
                    page = 1;
                    getData();
                }

            }
        });

        // Pull-down reloads from page 1; pull-up requests the next page, which getData rolls back
        // if it cannot be fetched.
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
                page = page + 1;
                getData();
            }
        });
        // The loading dialog is built before the first fetch; every callback of both requests
        // dismisses it.
        loadingDialog = createLoadingDialog(context, null);
        getData();
    }

    @Override
    protected void initView() {
        super.initView();
        // Binds each MachineToolBean into a row; the anonymous class reads mType, ismanage and
        // delmap at bind time, so notifyDataSetChanged is enough to reflect a change in any of
        // them.
        mGoodAdapter = new AAComAdapter<MachineToolBean>(this, R.layout.machine_tool_list_item, mList) {
            @Override
            public void convert(AAViewHolder helper, MachineToolBean bean) {
                TextView name_tv = helper.getTextView(R.id.name_tv);
                TextView year_tv = helper.getTextView(R.id.year_tv);
                TextView content_tv = helper.getTextView(R.id.content_tv);
                TextView state_tv = helper.getTextView(R.id.state_tv);
                ImageView head_iv = helper.getImage(R.id.head_iv);
                CheckBox rb = helper.getCheckBox(R.id.rb);
                name_tv.setText(bean.getMachineType());
                content_tv.setText("适合作物：" + bean.getCrops());
                // The raw status is shown first; the three known codes below replace it with a
                // label and colours, and any other value stays as received.
                state_tv.setText(bean.getStatus());
                //// 1-空闲；2-作业中；3-故障；
                if (bean.getStatus() != null && bean.getStatus().equals("1")) {
                    state_tv.setBackgroundResource(R.drawable.rect_green_bg);
                    state_tv.setTextColor(getResources().getColor(R.color.main_tab_select));
                    state_tv.setText("空闲");
                } else if (bean.getStatus() != null && bean.getStatus().equals("2")) {
                    state_tv.setBackgroundResource(R.drawable.rect_orange_bg);
                    state_tv.setTextColor(getResources().getColor(R.color.orangeh));
                    state_tv.setText("作业中");
                } else if (bean.getStatus() != null && bean.getStatus().equals("3")) {
                    state_tv.setBackgroundResource(R.drawable.rect_gray_bg);
                    state_tv.setTextColor(getResources().getColor(R.color.text_blackh1));
                    state_tv.setText("故障");
                }
                // Images are a semicolon-separated string and only the first is shown, e.g.
                // "a.jpg;b.jpg" loads a.jpg; an empty value passes null so the default picture
                // appears, with corner radius 5.
                if (!TextUtils.isEmpty(bean.getImgs())) {
                    Tool.getImageByCorners(MachineAndToolListActivity.this, bean.getImgs().split(";")[0], R.mipmap.default_head_js, head_iv, 5);
                } else {
                    Tool.getImageByCorners(MachineAndToolListActivity.this, null, R.mipmap.default_head_js, head_iv, 5);
                }
                // Machines show their model and tools their working width in metres, e.g. a width
                // of 2.5 reads "作业幅宽：2.5米".
                if (mType == 0) {
                    year_tv.setText("农机型号：" + bean.getModel());
                } else {
                    year_tv.setText("作业幅宽：" + bean.getWide() + "米");
                }
                // The listener is attached before the stored tick is applied, so setChecked below
                // may fire it for this row's own id and value.
                if (ismanage) {
                    rb.setVisibility(View.VISIBLE);
                    rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Takes the box's own state, so the setChecked below that shows a
                            // reused row's mark for its new machine leaves that mark as it is.
                            delmap.put(String.valueOf(bean.getId()), isChecked);
                            selectList = new ArrayList<>();
                            // Rebuilds selectList from scratch; e.g. delmap {7=true, 9=false,
                            // 12=true} yields ids 7 and 12 in HashMap order, delNum 2 and the
                            // label "删除（2)".
                            for (Map.Entry entry : delmap.entrySet()) {
                                System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                                if ((Boolean) entry.getValue()) {
                                    selectList.add("" + entry.getKey());
                                }
                            }
                            delNum = selectList.size();
                            add_tv.setText("删除（" + delNum + ")");
                        }
                    });
                    // Guarantees an entry for this id, defaulting to false, so the unboxing in
                    // setChecked never meets a null.
                    if (delmap.get("" + bean.getId()) != null && delmap.get("" + bean.getId())) {
                        delmap.put("" + bean.getId(), true);
                    } else {
                        delmap.put("" + bean.getId(), false);
                    }
                    rb.setChecked(delmap.get("" + bean.getId()));
                } else {
                    rb.setVisibility(View.GONE);
                }

            }
        };
        mListview.setAdapter(mGoodAdapter);
        // A tap opens the item in AddMachineToolActivity with detail 0 and request code 1, but
        // only outside manage mode and only when the list is not empty.
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (mList.size() > 0) {
                    if (!ismanage) {
                        Intent intent = new Intent();
                        intent.putExtra("bean", mList.get(i));
                        intent.putExtra("from", mType);
                        intent.putExtra("detail", 0);
                        intent.setClass(MachineAndToolListActivity.this, AddMachineToolActivity.class);
                        Bundle bundle = new Bundle();
                        startActivityForResult(intent, 1, bundle);
                    }
                }
            }
        });
    }

    /**
     * Handles back, the manage toggle, and the add button, whose action depends on ismanage.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.manage_tv, R.id.add_tv})
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            // Leaving manage mode keeps delmap and selectList, so entering again shows the same
            // ticks and count until a tab switch or a successful delete clears them.
            case R.id.manage_tv:
                if (!ismanage) {
                    ismanage = true;
                    add_tv.setText("删除（" + delNum + ")");
                    manage_tv.setText("取消");
                    mGoodAdapter.notifyDataSetChanged();
                } else {
                    ismanage = false;
                    if (mType == 0) {
                        add_tv.setText("新增农机");
                    } else {
                        add_tv.setText("新增农具");
                    }
                    manage_tv.setText("管理");
                    mGoodAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.add_tv:
                // Outside manage mode the button opens the same screen with detail 1 and no bean,
                // under request code 101.
                if (!ismanage) {
                    Intent intent = new Intent();
                    intent.putExtra("from", mType);
                    intent.putExtra("detail", 1);
                    intent.setClass(MachineAndToolListActivity.this, AddMachineToolActivity.class);
                    startActivityForResult(intent, 101);
                } else {
                    // e.g. ticked ids 7 and 12 give "7,12"; with nothing ticked the string is
                    // empty and only a toast for the current kind is shown.
                    String ids = String.join(",", selectList);
                    if (ids.isEmpty()){
                        if (mType == 0){
                            ToastUtils.showToast("请选择要删除的农机");
                        }else {
                            ToastUtils.showToast("请选择要删除的农具");
                        }
                    }else {
                        // Deletion waits for the confirm dialog; only a message whose what is 101
                        // sends the request, and ids is captured as it was at click time.
                        Tool.createNoticeDialog(this, "确定", "取消", "提示", "是否确认删除？", "", new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                if (msg.what == 101) {
                                    delet(ids);
                                }
                            }
                        });
                    }

                }
                break;
        }
    }

    /**
     * An offline check stops both refresh indicators and undoes a pending page increment before
     * any request is built.
     */
    private void getData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            if (page > 1) {
                page = page - 1;
            }
            noNetError();
            mRefresh.finishRefreshing();
            mRefresh.finishLoadmore();
            return;
        }
        JSONObject ob = new JSONObject();
        try {
            // The server type is one higher than mType, so the machine tab sends "1" and the tool
            // tab "2"; page is sent as a string too.
            int type = mType + 1;
            ob.put("page", page + "");
            ob.put("type", type + "");
            ob.put("userId", mUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        x.http().post(Tool.getParams(ob.toString(), MachineAndToolListActivity.this, "https://api.example/rest/machine/list"),
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        dialogDismiss();
                        // A ret of 0 means success; a non-zero ret or an unparsable body shows a
                        // toast and rolls page back, e.g. a failed load of page 3 leaves page at
                        // 2.
                        BaseBean bean = BaseBean.praseJSONObject(s);
                        if (bean != null) {
                            if (bean.getRet() == 0) {
                                mBean = new Gson().fromJson(bean.getData(), MachineToolBaseBean.class);
                                // Page 1 replaces the list outright, which is also how a refresh
                                // after a delete removes deleted rows.
                                if (page == 1) {
                                    mList = mBean.getList().getRow();
                                } else {
                                    mList.addAll(mBean.getList().getRow());
                                }
                                setData();
                            } else {
                                if (page > 1) {
                                    page = page - 1;
                                }
                                ToastUtils.showToast(bean.getMsg());
                            }
                        } else {
                            if (page > 1) {
                                page = page - 1;
                            }
                            ToastUtils.showToast("服务器返回数据解析失败");
                        }
                    }

                    // A transport failure reports the error, rolls back page and stops both
                    // refresh indicators.
                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        throwable.printStackTrace();
                        httpError(throwable);
                        if (page > 1) {
                            page = page - 1;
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

    /**
     * Sends all selected ids as one comma-separated "id" field; nothing is sent when offline.
     */
    private void delet(String str_id) {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        JSONObject ob = new JSONObject();
        try {
            ob.put("id", str_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyLog.e("ssss", "herer is ob===>" + ob.toString());
        x.http().post(Tool.getParams(ob.toString(), MachineAndToolListActivity.this, "https://api.example/rest/machine/delete"),
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        dialogDismiss();
                        MyLog.e(TAG, "result ===>" + s);
                        BaseBean bean = BaseBean.praseJSONObject(s);
                        if (bean != null) {
                            // On success the selection is cleared and page 1 reloaded, while
                            // ismanage stays true, so setData then labels the button "删除（0)".
                            if (bean.getRet() == 0) {
                                ToastUtils.showToast("已删除");
                                selectList = new ArrayList<>();
                                delmap = new HashMap<>();
                                delNum = 0;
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
                    public void onError(Throwable throwable, boolean b) {
                        throwable.printStackTrace();
                        httpError(throwable);
                        dialogDismiss();
                    }

                    @Override
                    public void onCancelled(CancelledException e) {
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });
    }

    /**
     * Pushes mList into the adapter, then sets the add button for the current mode and fills the
     * three summary counts from the last response with the prefix for machines or tools.
     */
    private void setData() {
        mGoodAdapter.resetData(mList);
        mGoodAdapter.notifyDataSetChanged();
        // In manage mode the manage button is left as it is, so it keeps reading "取消".
        if (ismanage) {
            add_tv.setText("删除（" + delNum + ")");
            if (mType == 0) {
                name_tv.setText("农机总数：" + mBean.getAlls() + "台");
                name1_tv.setText("可用：" + mBean.getAble() + "台");
                name2_tv.setText("故障：" + mBean.getUnable() + "台");
            } else {
                name_tv.setText("农具总数：" + mBean.getAlls() + "台");
                name1_tv.setText("可用：" + mBean.getAble() + "台");
                name2_tv.setText("故障：" + mBean.getUnable() + "台");
            }
        } else {
            if (mType == 0) {
                add_tv.setText("新增农机");
                name_tv.setText("农机总数：" + mBean.getAlls() + "台");
                name1_tv.setText("可用：" + mBean.getAble() + "台");
                name2_tv.setText("故障：" + mBean.getUnable() + "台");
            } else {
                add_tv.setText("新增农具");
                name_tv.setText("农具总数：" + mBean.getAlls() + "台");
                name1_tv.setText("可用：" + mBean.getAble() + "台");
                name2_tv.setText("故障：" + mBean.getUnable() + "台");
            }
            manage_tv.setText("管理");
        }

    }

    /**
     * Only a result code of 2 reloads page 1, whichever request code returned; any other result
     * leaves the list as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2) {
            page = 1;
            getData();
        }
    }
}
