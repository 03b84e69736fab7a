/*
 * Shows the user's grid. One POST returns the area name, its scope and a list of members, which
 * fill the header text views and a ListView through an anonymous AAComAdapter. onCreate binds the
 * views, builds the adapter over an empty list, creates the loading dialog, and then starts the
 * request. The response replaces mList, and setData pushes it into the adapter. Each row shows a
 * member's name, phone, role text and avatar, and tapping the phone number places a call through
 * Tool.callPhone.
 */
package com.selvavio.andr.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.bean.CommunityWorkPersionBean;
import com.selvavio.andr.bean.MyCommunityBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.MyLog;
import com.selvavio.andr.util.Tool;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_my_community)
public class MyCommunityActivity extends BaseActivity {

    private static final String TAG = "MyCommunityActivity";

    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.listview)
    private ListView mListview;

    @ViewInject(R.id.share)
    private ImageView share;

    @ViewInject(R.id.name_tv)
    private TextView name_tv;

    @ViewInject(R.id.desc_tv)
    private TextView desc_tv;

    private AAComAdapter mGoodAdapter;
    /**
     * Starts empty so the adapter can be built before any data arrives; the response later
     * replaces this reference, so setData must hand the new list to the adapter.
     */
    private ArrayList<CommunityWorkPersionBean> mList = new ArrayList<>();
    private int mFrom;
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
        // Created before getUserInfo, which calls dialogShow as soon as the request begins.
        loadingDialog = createLoadingDialog(context, null);
        getUserInfo();
    }

    @Override
    protected void initView() {
        super.initView();

        // Rows are bound from mList; convert runs for each displayed row with that row's bean.
        mGoodAdapter = new AAComAdapter<CommunityWorkPersionBean>(MyCommunityActivity.this, R.layout.list_item_community_work_persion, mList) {
            @Override
            public void convert(AAViewHolder holder, final CommunityWorkPersionBean bean) {
                TextView list_item_name = holder.getTextView(R.id.list_item_title);
                final TextView list_item_phone = holder.getTextView(R.id.list_item_phone);
                TextView list_item_state = holder.getTextView(R.id.list_item_state);
                ImageView list_item_img = holder.getImage(R.id.list_item_img);

                list_item_name.setText(bean.getUserName());
                list_item_phone.setText(bean.getPhone());
                list_item_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the number from the view rather than the bean, and skips empty
                        // text so no call is attempted.
                        if(!TextUtils.isEmpty(list_item_phone.getText().toString())){
                            Tool.callPhone(MyCommunityActivity.this, list_item_phone.getText().toString());
                        }
                    }
                });
                // A null or empty role value falls back to the no-position label.
                if(!TextUtils.isEmpty(bean.getRole_names())){
                    list_item_state.setText(bean.getRole_names());
                }else{
                    list_item_state.setText("暂无职务");
                }
                // The avatar is requested only when the bean has a non-empty avatar value. Otherwise
                // a null load shows the default head and drops a recycled row's earlier request.
                if(!TextUtils.isEmpty(bean.getAvatar())){
                    Tool.getImage(MyCommunityActivity.this, bean.getAvatar(), R.mipmap.default_head, list_item_img, true);
                }else{
                    Tool.getImage(MyCommunityActivity.this, null, R.mipmap.default_head, list_item_img, true);
                }
            }
        };
        mListview.setAdapter(mGoodAdapter);
        // Row taps do nothing; only the phone text inside a row reacts to clicks.
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back})
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    private void getUserInfo() {
        // When offline, it returns through noNetError before dialogShow, so no dialog is left
        // open.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();

        String senUrl = "https://wx.selvavio.cydf.org.cn/app/grid/myGrid" ;
        // The body is an empty JSON object, so toString gives "{}" and the server receives no
        // filter fields.
        JSONObject obj = new JSONObject();
        MyLog.e(TAG, "herer is ob===>" + obj.toString());
        RequestParams params = Tool.getParams(obj.toString(), this, senUrl);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseBean baseBean = BaseBean.praseJSONObject(result);
                if (baseBean != null) {
                    // Only ret 1 updates the screen; other ret values leave it unchanged, and a
                    // null parse result calls httpDataError.
                    if (baseBean.getRet() == 1) {

                        MyCommunityBean bean = new Gson().fromJson(baseBean.getData(), MyCommunityBean.class);
                        // The header joins country and street with " | ", so a grid with country A
                        // and street B reads "A | B".
                        name_tv.setText(bean.getGrid().getCountry() + " | " + bean.getGrid().getStreet());
                        if(TextUtils.isEmpty(bean.getGrid().getScope())){
                            desc_tv.setText("管辖范围："+"暂无");
                        }else{
                            desc_tv.setText("管辖范围："+bean.getGrid().getScope());
                        }

                        // The response list replaces mList, then setData resets the adapter with
                        // that same list.
                        mList = bean.getUsers();
                        setData();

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

    /**
     * resetData gives the adapter the current mList, and notifyDataSetChanged makes the ListView
     * redraw with the new rows.
     */
    private void setData() {
        mGoodAdapter.resetData(mList);
        mGoodAdapter.notifyDataSetChanged();
    }

}
