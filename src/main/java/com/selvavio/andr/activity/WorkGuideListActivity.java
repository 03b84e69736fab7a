/*
 * Shows the guide entries of the one category chosen in WorkGuideActivity. onCreate builds the
 * adapter in initView, then reads the id, name and code extras, titles the page with name and
 * calls getData. getData posts the id as typeId to the guide info endpoint and appends each
 * element of the reply's data array to mList as a WorkGuideWapBean. The code extra decides both
 * layout and taps. For "4", rows show an address and a callable phone number, and row taps do
 * nothing. For other codes, rows show the creation time, and a tap opens WorkGuideWapActivity with
 * type 5.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.bean.FeedBackItemBean;
import com.selvavio.andr.bean.WorkGuideWapBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.TimeHelper;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.Tool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 办事指南-列表
 */
@ContentView(R.layout.activity_my_feedback_list)
public class WorkGuideListActivity extends BaseActivity {
    private final static String TAG = WorkGuideListActivity.class.getName();

    @ViewInject(R.id.title)
    private TextView title;//标题
    @ViewInject(R.id.listview)
    private ListView mListview;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;


    private AAComAdapter mGoodAdapter;

    private ArrayList<WorkGuideWapBean> mList = new ArrayList<>();

    private FeedBackItemBean mBean;
    private int mFrom;
    private String mId;
    private String name;

    /**
     * Assigned in onCreate after initView, but convert and the item listener read it only when
     * rows are bound or tapped, which happens after it is set. It must not be null, because equals
     * is called on it.
     */
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        //初始化界面
        initView();

        // These extras are read after initView, so the title cleared there is replaced with name
        // here.
        mId = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        code = getIntent().getStringExtra("code");
        title.setText(name);
        loadingDialog = createLoadingDialog(context, null);
        getData();
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("");
        mGoodAdapter =
                new AAComAdapter<WorkGuideWapBean>(WorkGuideListActivity.this, R.layout.workguide_wap_list_item, mList) {

                    @Override
                    public void convert(final AAViewHolder holder, final WorkGuideWapBean mt) {
                        TextView name_tv = holder.getTextView(R.id.name_tv);
                        TextView content_tv = holder.getTextView(R.id.content_tv);
                        TextView tel_tv = holder.getTextView(R.id.tel_tv);
                        name_tv.setText(mt.getTitle());

                        // The formatted creation time is set first and is replaced by the address
                        // when code is "4".
                        content_tv.setText(TimeHelper.getCurrentTimeFromGMTUnix(mt.getCreateDate()));

                        // code 为 4 时显示地址和电话
                        if (code.equals("4")) {
                            content_tv.setText("地址：" + mt.getAddress());
                            tel_tv.setVisibility(View.VISIBLE);
                            tel_tv.setText("电话：" + mt.getTel());
                        } else {
                            // The phone line is hidden for other codes because the click listener
                            // below is attached whatever the code is.
                            tel_tv.setVisibility(View.GONE);
                        }


                        tel_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The call is skipped when the phone number is empty.
                                if (!TextUtils.isEmpty(mt.getTel())) {
                                    Tool.callPhone(WorkGuideListActivity.this, mt.getTel());
                                }
                            }
                        });
                    }
                };
        mListview.setAdapter(mGoodAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Row taps open the detail page only when code is not "4". The entry's id, title
                // and content are passed along with type 5.
                if (!code.equals("4")) {

                    Intent mIntent = new Intent();
                    mIntent.putExtra("id", mList.get(i).getId());
                    mIntent.putExtra("type", 5);
                    mIntent.putExtra("name", mList.get(i).getTitle());
                    mIntent.putExtra("content", mList.get(i).getContent());
                    mIntent.setClass(WorkGuideListActivity.this, WorkGuideWapActivity.class);
                    startActivity(mIntent);
                }

            }
        });

    }


    /**
     * 点击事件
     *
     * @param view
     */
    @Event(type = View.OnClickListener.class, value = {R.id.back})
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    private void getData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        JSONObject jsonObject = new JSONObject();
        try {
            // The category id received in the intent is sent as typeId.
            jsonObject.put("typeId", mId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams params = Tool.getParams(jsonObject.toString(), this, "https://api.example/rest/guide/info");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dialogDismiss();
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    if (bean.getRet() == 1) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // data is cast to JSONArray. A JSONException in this block is only
                            // logged, so the list stays as it was and no toast appears.
                            JSONArray jsonArray = (JSONArray) json.get("data");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                WorkGuideWapBean item =
                                        new Gson().fromJson(object.toString(), WorkGuideWapBean.class);
                                // Items are appended without clearing, so a repeated load would
                                // duplicate rows; getData runs only once, from onCreate.
                                mList.add(item);
                            }
                            setData();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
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

    private void setData() {
        // resetData is given mList itself, after which notifyDataSetChanged redraws the rows.
        mGoodAdapter.resetData(mList);
        mGoodAdapter.notifyDataSetChanged();
    }
}
