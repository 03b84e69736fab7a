/*
 * Shows the user's bank cards from a server list request and lets the user either pick one or
 * manage them, depending on the "from" extra (1 means manage). onCreate builds the adapter in
 * initView, creates the loading dialog and calls getData, whose success path fills mList and hands
 * it to setData. In manage mode the save button toggles ismanage. While it is on, row ticks fill
 * delmap, selectList and delNum, and the add button becomes a delete button that posts the joined
 * ids through delet, which then clears that selection and reloads. Coming back from the add or
 * edit screen also reloads.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.BankBaseBean;
import com.selvavio.andr.bean.BankBean;
import com.selvavio.andr.bean.BaseBean;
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

@ContentView(R.layout.activity_bank_list)
public class BankListActivity extends BaseActivity {


    private final static String TAG = BankListActivity.class.getName();
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;
    @ViewInject(R.id.listview)
    private ListView mListview;

    @ViewInject(R.id.add_tv)
    private TextView add_tv;

    @ViewInject(R.id.cardcount_tv)   //银行卡数量
    private TextView cardcount_tv;

    /**
     * Rows shown by the adapter; replaced by a fresh list on each successful load and handed to
     * the adapter through setData.
     */
    private ArrayList<BankBean> mList=new ArrayList<>();



    private AAComAdapter mGoodAdapter;
    private int page=1;

    /**
     * Card id as a string mapped to whether its row is ticked for deletion; rows get an explicit
     * false entry when first bound, and the whole map is replaced after a successful delete.
     */
    private HashMap<String, Boolean> delmap =new HashMap<> ();

    @ViewInject(R.id.save)
    private TextView save;    //管理 取消 按钮

    /**
     * Count of ticked cards shown in the delete button label, recomputed from selectList on each
     * tick.
     */
    private int  delNum;

    /**
     * Ids of ticked cards, rebuilt from delmap on every tick and joined with commas for the delete
     * request.
     */
    private ArrayList<String> selectList=new ArrayList<>();

    /**
     * True while the list is in delete mode; toggled by the save button and read by each row bind
     * and by the add button.
     */
    private boolean ismanage=false;
    /**
     * 1 银行卡管理
     * 其他 选择银行卡
     */
    private int mFrom;

    private BankBaseBean mBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        x.view().inject(this);

        initView();
        // Only pull-to-refresh is used, because the whole list comes back from one request.
        mRefresh.setEnableLoadmore(false);
        mRefresh.setEnableOverScroll(false);
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                //页面刷新重新获取数据
                getData();

            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);

            }
        });

        // Created after initView and before getData, so dialogShow has a dialog to show;
        // dialogShow does nothing while this is null.
        loadingDialog = createLoadingDialog(context, null);
        getData();
    }

    @Override
    protected void initView() {
        super.initView();

        // Defaults to 0, so a caller that passes no extra gets select mode.
        mFrom = getIntent().getIntExtra("from", 0);
        if(mFrom==1){
            title.setText("银行卡管理");
        }else{
            title.setText("选择银行卡");
        }

        save.setVisibility(View.VISIBLE);
        save.setText("管理");

        // Single-choice state for select mode, keyed by card id as a string; it lives only in this
        // method and every row reaches it through the adapter closure.
        HashMap<String, Boolean> states = new HashMap<> ();

        mGoodAdapter = new AAComAdapter<BankBean>(this, R.layout.bank_list_item,mList) {
            @Override
            public void convert(AAViewHolder holder, BankBean mObj) {
                TextView tvContent = holder.getTextView(R.id.bankname_tv);
                TextView pubtimae = holder.getTextView(R.id.num_tv);
                RadioButton checkRadio=holder.getRadioButton(R.id.check_rb);
                RelativeLayout detail_rl = holder.getRela(R.id.detail_rl);
                RadioButton rb = holder.getRadioButton(R.id.rb);
                tvContent.setText(mObj.getBank()+" 丨 "+mObj.getName());

                // Keeps the first and last four characters, so 1234567890123456 shows as 1234 ****
                // **** 3456; a card number under four characters makes substring throw.
                pubtimae.setText(mObj.getCardno().substring(0,4)+" **** **** "+mObj.getCardno().substring(mObj.getCardno().length()-4));
                // Manage mode: tapping the row opens the edit screen, and the delete tick is shown
                // only while ismanage is on.
                if (mFrom==1) {  //管理
                    checkRadio.setVisibility(View.GONE);
                    detail_rl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            {
                                if(!ismanage){
                                    //点管理的时候不能跳转到详情
                                    Intent intent = new Intent();
                                    // Sends the card as "bean" with "detail" 0 under request code
                                    // 102; onActivityResult reloads the list when the edit screen
                                    // returns result code 102.
                                    intent.putExtra("bean", mObj);
                                    intent.putExtra("detail", 0);
                                    intent.setClass(BankListActivity.this, AddBankActivity.class);
                                    Bundle bundle=new Bundle();

                                    startActivityForResult(intent, 102);
                                }


                            }


                        }
                    });

                    if(ismanage){
                        rb.setVisibility(View.VISIBLE);
                        rb.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Flips this card's tick; a missing entry counts as unticked.
                                if(!Boolean.TRUE.equals(delmap.get(""+mObj.getId()))) {// 如果当前状态未选中，则点击之后状态为选中状态
                                    delmap.put(String.valueOf(mObj.getId()), true);
                                }else{
                                    delmap.put(String.valueOf(mObj.getId()), false);
                                }

                                // Rebuilt from the whole map rather than patched, so it holds
                                // exactly the ids whose value is true, in HashMap order rather
                                // than list order.
                                selectList=new ArrayList<>();
                                for (Map.Entry<String, Boolean> entry : delmap.entrySet()) {
                                    System.out.println("Key = " + entry.getKey() + ", Value = "
                                            + entry.getValue());
                                    if (entry.getValue()) {
                                        selectList.add(entry.getKey()+"");
                                    }
                                }
                                delNum= selectList.size();
                                add_tv.setText("删除（"+delNum+")");
                                // Rebinding every row redraws each tick from delmap.
                                mGoodAdapter.notifyDataSetChanged();
                            }
                        });

                        // An id not yet in delmap gets a false entry here, so the click handler
                        // and the rebuild loop find a value for every bound row.
                        if(delmap.get(""+mObj.getId()) != null&&delmap.get(""+mObj.getId())){
                            rb.setChecked(true);
                        }else{
                            delmap.put(""+mObj.getId(),false);
                            rb.setChecked(false);
                        }


                    }else{
                        rb.setVisibility(View.GONE);
                    }

                }else{//选择
                    rb.setVisibility(View.GONE);
                    checkRadio.setVisibility(View.VISIBLE);
                    // Clearing every entry before setting the clicked one keeps at most one card
                    // chosen; rows never bound have no entry and count as unchosen.
                    checkRadio.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 将所有条目的状态设置为未选中
                            for(String item : states.keySet()){
                                states.put(item, false);
                            }

                            // 将当前点击项设置为选中
                            states.put(String.valueOf(mObj.getId()), true);

                            mGoodAdapter.notifyDataSetChanged();
                        }
                    });

                    // Same pattern as the delete tick: an unseen id is stored as false so the
                    // clearing loop reaches it on the next click.
                    if(states.get(""+mObj.getId())!= null && states.get(mObj.getId()+"")) {  // 选中了该银行卡
                        checkRadio.setChecked(true);
                    } else {
                        states.put(""+mObj.getId(), false);
                        checkRadio.setChecked(false);
                    }

                }

            }
        };
        mListview.setAdapter(mGoodAdapter);

    }

    /**
     * Bound by xUtils injection to the back, add/delete and manage/cancel views.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.back,R.id.add_tv,R.id.save})
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            // One button with two jobs: outside delete mode it opens the add screen with "detail"
            // 1 under request code 101; in delete mode it deletes the ticked cards.
            case R.id.add_tv:
                Intent intent=new Intent();
                if(!ismanage){

                    intent.putExtra("detail", 1);
                    intent.setClass(BankListActivity.this, AddBankActivity.class);

                    startActivityForResult(intent, 101);
                }else{
                    String idlist =String.join(",", selectList);
                    // An empty join means nothing is ticked, e.g. an empty selectList gives "", so
                    // a toast is shown instead of a request.
                    if(idlist.isEmpty()){
                        ToastUtils.showToast("请选择要删除的银行卡");
                    }else{
                        delet(idlist);
                    }

                }


                break;
            case R.id.save:
                // Switching modes only changes labels and rebinds rows; delmap and delNum survive
                // a cancel, so re-entering delete mode shows the same ticks and count.
                if(!ismanage){
                    ismanage=true;
                    add_tv.setText("删除（"+delNum+")");
                    save.setText("取消");
                    mGoodAdapter.notifyDataSetChanged();
                }else{
                    ismanage=false;
                    add_tv.setText("新增银行卡");
                    save.setText("管理");
                    mGoodAdapter.notifyDataSetChanged();
                }

                break;
        }
    }

    /**
     * 删除银行卡
     * @param id      逗号分隔的银行卡id
     */
    private void delet( String id) {
        // Without a network the no-network screen opens, and neither the dialog nor the request
        // starts.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        JSONObject params = new JSONObject();
        try {
            // The server takes all ids as one comma-separated string, e.g. "3,7".
            params.put("id", id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://app.example/rest/bank/delete";
        x.http().post(Tool.getParams(params.toString(),this,url),        //数据类
                new Callback.CommonCallback<String>() {   //回调函数
                    @Override
                    public void onSuccess(String result) {
                        dialogDismiss();
                        MyLog.e(TAG, "result ===>" + result);

                        // A return code of 0 counts as success; any other code shows the server's
                        // message, and an unparseable reply shows a parse-failure toast.
                        BaseBean mBaseBean = BaseBean.praseJSONObject(result);
                        if(mBaseBean != null){
                            if (mBaseBean.getRet() == 0) {
                                //删除成功当前所有状态初始化


                                selectList=new ArrayList<>();
                                delmap=new HashMap<> ();
                                delNum=0;
                                add_tv.setText("删除（"+delNum+")");
                                getData();//刷新

                            } else {
                                ToastUtils.showToast(mBaseBean.getMsg());// 获取资源信息失败提示
                            }
                        }else {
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
                    public void onCancelled(CancelledException cex) { dialogDismiss();}
                    @Override
                    public void onFinished() {
                        dialogDismiss();    //onSuccess  onError  onCancelled  onFailinshed  都会弹去dialog的
                    }
                });

    }

    /**
     * 获取银行卡列表
     */
    private void getData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            // Ends the pull indicator here, since no request callback will run to end it.
            mRefresh.finishRefreshing();
            return;
        }

        dialogShow();


        String url = "https://app.example/rest/bank/list";
        // The list request sends an empty JSON object, which Tool.getParams combines with this
        // activity and the url.
        JSONObject params = new JSONObject();
        x.http().post(Tool.getParams(params.toString(),this,url),        //数据类
                new Callback.CommonCallback<String>() {   //回调函数
                    @Override
                    public void onSuccess(String result) {
                        dialogDismiss();
                        MyLog.e(TAG, "result ===>" + result);
                        // A fresh list on every response; when ret is not 0 setData is skipped, so
                        // the adapter keeps showing the rows it already had.
                        mList= new ArrayList<>();
                        BaseBean mBaseBean = BaseBean.praseJSONObject(result);
                        if(mBaseBean != null){
                            if (mBaseBean.getRet() == 0) {

                                //json数组转为 数组list
                                JSONArray jsonArray=JSON.parseArray(mBaseBean.getData());
                                for(int i=0;i<jsonArray.size();i++){
                                    BankBean bean=jsonArray.getObject(i,BankBean.class);
                                    mList.add(bean);
                                }

                                setData();
                            } else {
                                ToastUtils.showToast(mBaseBean.getMsg());// 获取资源信息失败提示
                            }
                        }else {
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
                        // Runs after every outcome, so the dialog and the refresh indicator always
                        // close, including on the success path.
                        dialogDismiss();    //onSuccess  onError  onCancelled  onFailinshed  都会弹去dialog的
                        mRefresh.finishRefreshing();
                        mRefresh.finishLoadmore();
                    }
                });
    }

    private void setData() {
        // Updates the count label from the new list, then swaps that list into the adapter and
        // redraws.
        cardcount_tv.setText("共"+mList.size()+"张");
        mGoodAdapter.resetData(mList);
        mGoodAdapter.notifyDataSetChanged();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is compared: 101 after an add, 102 after an edit; any other result
        // leaves the list as it is.
        if (resultCode == 101&&resultCode == 101) {  //新增
            getData();
        }else if (resultCode == 102&&resultCode == 102) {   //编辑
            getData();
        }


    }
}
