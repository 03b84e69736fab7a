/*
 * Shows the user's shipping addresses in a pull-to-refresh list and, depending on the "from"
 * extra, lets the user either manage them or pick one. getData, delOne and setDef each fetch a
 * token from TokenManager first, send it as the X-token header, and on success reload the whole
 * list through getData, which replaces mList and hands it to the adapter. The adapter's convert
 * method binds each row and wires its controls to setDef, delOne and AddAddressActivity. In manage
 * mode, row toggles fill delmap, which is flattened into selectList and delNum for the batch
 * delete that add_tv starts. A return from AddAddressActivity with result code 101 or 102 triggers
 * another reload.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.AddressBean;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.MyLog;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * 收货地址列表
 */
@ContentView(R.layout.activity_address_list)
public class AddressListActivity extends BaseActivity {
    private static final String TAG = AddressListActivity.class.getName();
    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.save)
    private TextView save;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;
    @ViewInject(R.id.listview)
    private ListView mListview;
    /**
     * Starts empty, so the first bind shows nothing until getData answers.
     */
    private List<AddressBean> mList = new ArrayList<>();
    private AAComAdapter mGoodAdapter;
    @ViewInject(R.id.add_tv)
    private TextView add_tv;
    /**
     * Read from the "from" extra, default 0. A value of 1 gives each row its default, edit and
     * delete controls; any other value shows a single-choice check on each row instead.
     */
    private int mFrom;
    private int page=1;
/**
 * Delete-selection flags keyed by address id as text. Each row bound in manage mode gets an entry,
 * which stays false unless it is toggled on.
 */
private HashMap<String ,Boolean> delmap=new HashMap<>();
    /**
     * Ids whose delmap flag is true, rebuilt from scratch on every toggle. add_tv joins it to
     * decide whether there is anything to delete.
     */
    private ArrayList<String> selectList=new ArrayList<>();

    /**
     * Count shown in the add_tv label in manage mode. It equals the size of selectList after each
     * toggle and is reset to 0 after a batch delete.
     */
    private int delNum;
/**
 * True while the save button shows "取消". convert reads it to show the per-row delete toggle and to
 * stop a row tap from opening the detail screen.
 */
private boolean ismanage=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initView, which reads the injected title, save and list
        // fields; otherwise those fields would still be null.
        x.view().inject(this);
        initView();
        // Only pull-down refresh is used, and every pull reloads the whole list because there is
        // no paging.
        mRefresh.setEnableLoadmore(false);
        mRefresh.setEnableOverScroll(false);
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
            }
        });
        // Created before the first getData call, so the request callbacks that call dialogDismiss
        // run after the dialog exists.
        loadingDialog = createLoadingDialog(context, null);
        getData();
    }

    @Override
    protected void initView() {
        super.initView();
        mFrom = getIntent().getIntExtra("from", 0);
        if (mFrom == 1) {
            title.setText("收件地址管理");
        } else {
            title.setText("选择收件地址");
        }
        // The manage toggle starts hidden with its idle label; onBtnClick swaps the label between
        // this and "取消".
        save.setVisibility(View.GONE);
        save.setText("管理");
        // Single-choice state for selection mode, keyed by id text. It is local to this method but
        // captured by the adapter, so it lives as long as the adapter and survives reloads.
        HashMap<String, Boolean> states = new HashMap<>();
        // convert runs for each visible row and again whenever a row view is recycled. Every
        // listener is therefore reassigned for the current bean on each bind, not once per view.
        mGoodAdapter = new AAComAdapter<AddressBean>(this, R.layout.address_list_item, mList) {
            @Override
            public void convert(AAViewHolder holder, AddressBean addressBean) {
                TextView name_tv = holder.getTextView(R.id.name_tv);
                TextView phone_tv = holder.getTextView(R.id.phone_tv);
                TextView address_tv = holder.getTextView(R.id.address_tv);
                TextView default_tv = holder.getTextView(R.id.default_tv);
                RadioButton check_rb = holder.getRadioButton(R.id.check_rb);
                RelativeLayout detail_rl = holder.getRela(R.id.detail_rl);
                RadioButton radioButton=holder.getRadioButton(R.id.rb);
                RadioButton def_rb = holder.getRadioButton(R.id.def_rb);
                Button del_btn = holder.getBtn(R.id.del_btn);
                Button alt_btn = holder.getBtn(R.id.alt_btn);
                name_tv.setText(addressBean.getName());
                phone_tv.setText(addressBean.getPhone());
                // A null town is dropped but its spaces stay: province "A", city "B", county "C"
                // and address "D" give "A B C  D".
                address_tv.setText(addressBean.getProvince() + " " + addressBean.getCity() + " " + addressBean.getCounty() +
                        " " + (addressBean.getTown() == null ? "" : addressBean.getTown()) + " " + addressBean.getAddress());
                if (addressBean.isDef()) {
                    def_rb.setChecked(true);
                    def_rb.setText("已默认");
                    default_tv.setVisibility(View.VISIBLE);
                } else {
                    def_rb.setChecked(false);
                    def_rb.setText("设置默认");
                    default_tv.setVisibility(View.GONE);
                }
                if (mFrom == 1) {
                    check_rb.setVisibility(View.GONE);
                    // Tapping a row opens AddAddressActivity with detail 0 and request 102, but
                    // only outside manage mode, so taps while selecting for deletion do nothing.
                    detail_rl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!ismanage) {
                                Intent i = new Intent();
                                i.putExtra("bean", addressBean);
                                i.putExtra("detail", 0);
                                i.putExtra("Id", addressBean.getId());
                                i.setClass(AddressListActivity.this, AddAddressActivity.class);
                                Bundle bundle = new Bundle();
                                startActivityForResult(i, 102);
                            }
                        }
                    });

                    // The delete toggle shows only in manage mode. notifyDataSetChanged in
                    // onBtnClick rebinds all rows so they pick up a mode change.
                    if (ismanage){
                        radioButton.setVisibility(View.VISIBLE);
                        radioButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 切换该地址的删除选中状态
                                if(!Boolean.TRUE.equals(delmap.get(""+addressBean.getId()))){

                                    delmap.put(String.valueOf(addressBean.getId()), true);

                                }else {
                                    delmap.put(String.valueOf(addressBean.getId()), false);
                                }


                                // The selection is rebuilt from every delmap entry, not patched,
                                // so ids toggled off drop out. For example, toggling ids 5 and 7
                                // on and then 5 off leaves [7] and the label "删除（1)". The order
                                // follows HashMap iteration, not the order on screen.
                                selectList=new ArrayList<>();
                                for (Map.Entry<String, Boolean> entry : delmap.entrySet()) {
                                    System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());

                                    if(entry.getValue()) {
                                        selectList.add("" + entry.getKey());
                                    }
                                }
                                delNum=selectList.size();
                                add_tv.setText("删除（"+delNum+")");
                                // Rebinding lets each row's check mark follow delmap.
                                mGoodAdapter.notifyDataSetChanged();
                            }
                        });

                        // A row that is not yet in delmap, or is toggled off, is stored as false,
                        // so the loop in the toggle listener sees every bound row. The null test
                        // comes first so the unboxing never meets null.
                        if(delmap.get(""+addressBean.getId())!=null&&delmap.get(""+addressBean.getId())){
                            radioButton.setChecked(true);
                        }
                        else {
                            delmap.put(String.valueOf(addressBean.getId()), false);
                            radioButton.setChecked(false);
                        }
                    }else {
                        radioButton.setVisibility(View.GONE);
                    }


                    // setDef sends the opposite of the current flag, so tapping an address that is
                    // already the default unsets it.
                    def_rb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setDef(addressBean);
                        }
                    });
                    // Deletes only this row. Only a message with what 101 arriving at the dialog's
                    // handler starts delOne; any other message leaves the address alone.
                    del_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tool.createNoticeDialog(AddressListActivity.this, "确定", "取消", "提示",
                                    "确定要删除已选择的地址吗？", "", new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            super.handleMessage(msg);
                                            if (msg.what == 101) {
                                                delOne(addressBean.getId());
                                            }
                                        }
                                    });
                        }
                    });
                    // Editing uses detail 2 and the same request code as viewing.
                    // AddAddressActivity receives the full bean plus its id.
                    alt_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent();
                            i.putExtra("bean", addressBean);
                            i.putExtra("detail", 2);
                            i.putExtra("Id", addressBean.getId());
                            i.setClass(AddressListActivity.this, AddAddressActivity.class);
                            Bundle bundle = new Bundle();
                            startActivityForResult(i, 102);
                        }
                    });
                } else {
                    // In selection mode the default, edit and delete listeners are not set on this
                    // row, and only one row at a time can be checked.
                    radioButton.setVisibility(View.GONE);
                    check_rb.setVisibility(View.VISIBLE);
                    check_rb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (String key : states.keySet()) {
                                // 全部置空
                                states.put(key, false);
                            }
                            // 选中的设置为真
                            states.put(String.valueOf(addressBean.getId() + ""), true);
                            // Rebinding clears the earlier check mark on screen. For example,
                            // picking id 7 after id 5 leaves 5 stored as false and 7 as true.
                            mGoodAdapter.notifyDataSetChanged();
                        }
                    });
                    // Unknown ids are recorded as false so the reset loop reaches them on the next
                    // pick.
                    if (states.get(addressBean.getId() + "") == null || !states.get(addressBean.getId() + "")) {
                        states.put(addressBean.getId() + "", false);
                        check_rb.setChecked(false);
                    } else {
                        check_rb.setChecked(true);
                    }
                }
            }
        };

        mListview.setAdapter(mGoodAdapter);
    }

    /**
     * One handler serves three buttons through xUtils event injection: save toggles manage mode,
     * back closes the screen, and add_tv either adds or batch-deletes depending on the mode.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.save, R.id.back,R.id.add_tv})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                if(!ismanage){
                    ismanage=true;
                    // The label shows the current selection count. That count can carry over from
                    // earlier toggles, because leaving manage mode does not clear delmap.
                    add_tv.setText("删除（"+delNum+")");
                    save.setText("取消");
                    mGoodAdapter.notifyDataSetChanged();
                }else {
                    ismanage=false;
                    add_tv.setText("新增收件地址");
                    save.setText("管理");
                    mGoodAdapter.notifyDataSetChanged();
                }

                break;
            case R.id.back:
                finish();
                break;
            case R.id.add_tv:
                if(!ismanage) {
                    // Adding uses detail 1 and request 101, with no bean attached.
                    Intent i = new Intent();
                    i.putExtra("detail", 1);
                    i.setClass(AddressListActivity.this, AddAddressActivity.class);
                    startActivityForResult(i, 101);
                }else{
                    // For example, selectList ["5", "7"] joins to "5,7". An empty list joins to an
                    // empty string, which is the nothing-selected case.
                    String  deleteids=String.join(",", selectList);
                if(deleteids.isEmpty())
                {
                    ToastUtils.showToast("请选择要删除的收件地址");
                }
                else
                {
                    // delet() posts to the bank-card endpoint; each address goes through delOne.
                    for (String id : selectList) {
                        // Sends one delete request per id. Each success triggers its own getData,
                        // so N selected addresses can reload the list up to N times.
                        delOne(id);
                    }
                    // The selection is cleared at once, before any request answers, so an address
                    // whose delete fails is no longer checked.
                    selectList=new ArrayList<>();
                    delmap=new HashMap<>();
                    delNum=0;
                    add_tv.setText("删除（"+delNum+")");
                }
                }

                break;
        }
    }

    /**
     * Posts the ids as a single JSON "id" field and shows the loading dialog. On a ret of 0 it
     * clears the selection state and reloads.
     */
    private void delet(String deleteids) {
        if (!HttpUtil.isNetworkConnected(AddressListActivity.this)) {
            noNetError();
            return;
        }
        dialogShow();
        JSONObject js = new JSONObject();
        try {
            js.put("id", deleteids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // No token header is added here. The JSON string is handed to Tool.getParams together with
        // the endpoint.
        RequestParams params = Tool.getParams(js.toString(), AddressListActivity.this, "https://app.example/rest/bank/delete");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dialogDismiss();
                MyLog.e(TAG, "result ===>" + result);
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    // A ret of 0 means success here, while the address endpoints check for
                    // statusCode 1.
                    if (bean.getRet() == 0) {
                        selectList=new ArrayList<>();
                        delmap=new HashMap<>();
                        delNum=0;
                        add_tv.setText("删除（"+delNum+")");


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
        public void onCancelled(Callback.CancelledException cex) {
            dialogDismiss();
        }

        @Override
        public void onFinished() {
            dialogDismiss();
        }
    });
}

    /**
     * Loads the full list: a token first, then a GET with the X-token header. Without a network
     * connection no request is sent and the refresh spinner is stopped.
     */
    private void getData() {
        if (!HttpUtil.isNetworkConnected(AddressListActivity.this)) {
            noNetError();
            mRefresh.finishRefreshing();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("",AddressListActivity.this, "https://app.example/api/personnel/mdShippingAddress/front/getList");
                params.addHeader("X-token", token);
                // The list request runs only after a token is obtained. If the token fails,
                // onFailure just stops the spinners without a message.
                x.http().get(params, new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        Log.d("page+result", page + "======" + result);
                        BaseResponse<List<AddressBean>> response = BaseResponse.parse(result, new TypeToken<BaseResponse<List<AddressBean>>>() {});
                        // A statusCode of 1 means success. Any other code, or a body that cannot
                        // be parsed, shows the server message or a parse-failure toast and keeps
                        // the current list.
                        if (response != null && response.getStatusCode() == 1) {
                            List<AddressBean> dataPoints = response.getDataPoints();
                            // The field is replaced rather than filled, so setData must hand the
                            // new list to the adapter through resetData. An empty or null list
                            // empties the screen and also shows a toast.
                            mList = dataPoints != null ? dataPoints : new ArrayList<>();
                            setData();
                            if (mList.isEmpty()) {
                                ToastUtils.showToast(AddressListActivity.this, "暂无地址数据");
                            }
                        } else {
                            ToastUtils.showToast(AddressListActivity.this, response != null ? response.getStatusMessage() : "服务器返回数据解析失败");
                        }
                        dialogDismiss();
                    }


                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        // A 401 whose body contains "未登录" sends the user to LoginActivity and
                        // returns early, skipping the failure toast; onFinished still stops the
                        // spinners.
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 检查是否为401错误且包含未登录信息
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(AddressListActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }

                        ToastUtils.showToast(AddressListActivity.this, "获取数据失败");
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
                        // onSuccess does not stop the spinners itself, so a successful load ends
                        // the pull-to-refresh here.
                        dialogDismiss();
                        mRefresh.finishRefreshing();
                        mRefresh.finishLoadmore();
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                mRefresh.finishRefreshing();
                mRefresh.finishLoadmore();
            }
        });
    }

    /**
     * The adapter was built around the first list object, so the current mList must be handed over
     * before notifying.
     */
    private void setData() {
        mGoodAdapter.resetData(mList);
        mGoodAdapter.notifyDataSetChanged();
    }
    /**
     * Deletes one address by id through a GET that carries the id as a query parameter, then
     * reloads the whole list on success. A failure shows a toast and leaves the list as it was.
     */
    private void delOne(String id) {
        if(!HttpUtil.isNetworkConnected(AddressListActivity.this)){
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params=Tool.getParams("",AddressListActivity.this,"https://app.example/api/personnel/mdShippingAddress/front/delete");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("id",id);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e("result==",params+result);
                        BaseResponse<Boolean> response = BaseResponse.parse(result, new TypeToken<BaseResponse<Boolean>>() {});
                        if (response != null && response.getStatusCode()==1) {
                            getData();
                        } else {
                            ToastUtils.showToast(AddressListActivity.this, response != null ? response.getStatusMessage() : "服务器返回数据解析失败");
                        }
                        dialogDismiss();
                    }


                    @Override
                    public void onCancelled(CancelledException cex) {
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 检查是否为401错误且包含未登录信息
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(AddressListActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }

                        ToastUtils.showToast(AddressListActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                dialogDismiss();
                ToastUtils.showToast(AddressListActivity.this, "获取token失败");
            }
        });
    }


    /**
     * Sends every field of the address back through the add-or-update call with only the default
     * flag flipped. For example, a bean with def true is sent with def false and its other fields
     * unchanged.
     */
    private void setDef(AddressBean addressBean) {
        if(!HttpUtil.isNetworkConnected(AddressListActivity.this)){
            noNetError();
            return;
        }

        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params=Tool.getParams("",AddressListActivity.this,"https://app.example/api/personnel/mdShippingAddress/front/addOrUpdate");

                params.addHeader("X-token", token);
                // The body is JSON and is set only after all fields are filled; a JSONException
                // aborts before any request is sent.
                params.addHeader("Content-Type", "application/json");
                JSONObject js=new JSONObject();
                try {
                    js.put("id",addressBean.getId());
                    js.put("def",!addressBean.isDef());
                    js.put("name",addressBean.getName());
                    js.put("address",addressBean.getAddress());
                    js.put("province",addressBean.getProvince());
                    js.put("city", addressBean.getCity());
                    js.put("county",addressBean.getCounty());
                    // A null town makes JSONObject drop the "town" key instead of sending null.
                    js.put("town",addressBean.getTown());
                    js.put("provinceCode",addressBean.getProvinceCode());
                    js.put("cityCode",addressBean.getCityCode());
                    js.put("countyCode",addressBean.getCountyCode());
                    js.put("townCode",addressBean.getTownCode());
                    js.put("phone",addressBean.getPhone());
                    params.setBodyContent(js.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(AddressListActivity.this, "参数格式错误");
                    return;
                }

                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e("result==",params+result);
                        BaseResponse<Boolean> response = BaseResponse.parse(result, new TypeToken<BaseResponse<Boolean>>() {});
                        if (response != null && response.getStatusCode()==1) {
                            ToastUtils.showToast(AddressListActivity.this, "设置成功");
                            getData();
                        } else {
                            ToastUtils.showToast(AddressListActivity.this, response != null ? response.getStatusMessage() : "服务器返回数据解析失败");
                        }
                        dialogDismiss();
                    }


                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 检查是否为401错误且包含未登录信息
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(AddressListActivity.this, LoginActivity.class);
                                startActivity(intent);

                                return;
                            }
                        }

                        ToastUtils.showToast(AddressListActivity.this, "获取数据失败");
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

            @Override
            public void onFailure(String error) {
                // A token failure only shows a toast, and no request is made.
                ToastUtils.showToast(AddressListActivity.this, "获取token失败");
                  }
        });
    }



    /**
     * Both callers are told apart only by the result code AddAddressActivity sets. A result of 101
     * or 102 reloads the list; any other result, such as RESULT_CANCELED after backing out, leaves
     * the list as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 101) {
            // 新增地址 刷新
            getData();
        } else if (resultCode == 102) {
            // 编辑地址 刷新
            getData();
        }
    }
}
