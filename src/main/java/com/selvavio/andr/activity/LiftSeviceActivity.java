/*
 * Lists life-service providers in pages of ten, filtered by a search box and by two popups, one
 * for service type and one for years of experience. Every load sends the current page, both
 * filters and the search text. Page 1 replaces the list and later pages append to it. page is
 * raised before a load-more and lowered again on any failure, so the next attempt asks for the
 * same page. Each response also carries the service-type list, which fills the type popup the
 * first time it opens.
 */
package com.selvavio.andr.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.adapter.RclSelectableAdapter;
import com.selvavio.andr.adapter.RclViewHolder;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.bean.FilterBean;
import com.selvavio.andr.bean.ServerTypeBean;
import com.selvavio.andr.bean.ServiceBaseBean;
import com.selvavio.andr.bean.ServiceBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ResUtils;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.LinkagePopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_life_severice)
public class LiftSeviceActivity extends BaseActivity {

    private static final String TAG = LiftSeviceActivity.class.getName();

    @ViewInject(R.id.search_edit)
    private EditText search_edit;

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;// 刷新控件

    @ViewInject(R.id.service_experience_tv)
    private TextView service_experience_tv;
    @ViewInject(R.id.service_type_tv)
    private TextView service_type_tv;

    @ViewInject(R.id.listview)
    private ListView mListview;// 列表控件

    private AAComAdapter<ServiceBean> mGoodAdapter;// 服务列表适配器

    private int mFrom;

    /**
     * Last parsed response. Its list and type list are copied into mList and mServerList.
     */
    private ServiceBaseBean mBean;// 基础类
    /**
     * Replaced by the page-1 result and appended to for later pages. setData hands it back to the
     * adapter after each successful load.
     */
    private ArrayList<ServiceBean> mList = new ArrayList<>();
    /**
     * Replaced by every successful response, but read only when the type popup is first built.
     */
    private ArrayList<ServerTypeBean> mServerList = new ArrayList<>();
    /**
     * 1-based page sent to the server. Load-more raises it before the request, and each failure
     * path lowers it again unless it is already 1.
     */
    private int page = 1;
    private LinkagePopupWindow serverTypePop;
    private LinkagePopupWindow experiencePop;
    /**
     * Name of the chosen service type, sent as "type". It stays null until an entry is picked.
     */
    private String serviceType;
    /**
     * Experience code "1" to "4" from the experience popup, sent as "experienceType". It is null
     * until chosen.
     */
    private String experienceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        initView();

        // Refresh goes back to page 1. Load-more asks for the next page.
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
                page++;
                getData();
            }
        });
        loadingDialog = createLoadingDialog(context, null);

// 监听回车键
        search_edit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    search();
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    finish();
                }
                return false;

            }
        });
        getData();
    }


    /**
     * 根据关键字搜索
     */
    public void search() {

        dialogShow();
        page = 1;
        getData();

    }


    @Override
    protected void initView() {
        super.initView();


        // 服务列表
        mGoodAdapter = new AAComAdapter<ServiceBean>(LiftSeviceActivity.this, R.layout.list_item_service, mList) {

            @Override
            public void convert(final AAViewHolder holder, final ServiceBean item) {

                TextView list_item_title = holder.getTextView(R.id.list_item_title);
                ImageView list_item_img = holder.getImage(R.id.list_item_img);
                TextView list_item_phone = holder.getTextView(R.id.list_item_phone);
                TextView list_item_type = holder.getTextView(R.id.list_item_type);
                TextView list_item_date = holder.getTextView(R.id.list_item_date);
                TextView list_item_des = holder.getTextView(R.id.list_item_des);

                list_item_title.setText(item.getName());
                list_item_phone.setText(item.getPhone());
                // A placeholder is shown when the provider has no remark.
                if (TextUtils.isEmpty(item.getRemark())) {
                    list_item_des.setText("暂无相关简介");
                } else {
                    list_item_des.setText(item.getRemark());
                }
                // Codes 1–4 match the order of the experience filter, where position + 1 is sent.
                // Other codes clear the date text.
                if (item.getExperience_type() == 1) {
                    list_item_date.setText("1-3年");
                } else if (item.getExperience_type() == 2) {
                    list_item_date.setText("3-5年");
                } else if (item.getExperience_type() == 3) {
                    list_item_date.setText("5-10年");
                } else if (item.getExperience_type() == 4) {
                    list_item_date.setText("10年以上");
                } else {
                    list_item_date.setText("");
                }


                Tool.getImage(LiftSeviceActivity.this, item.getImg(), R.mipmap.default_head, list_item_img, true);
                list_item_type.setText(item.getType());
                // Dials whatever the phone TextView shows, and does nothing if it is empty.
                list_item_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (!TextUtils.isEmpty(list_item_phone.getText().toString())) {
                            Tool.callPhone(LiftSeviceActivity.this, list_item_phone.getText().toString());
                        }
                    }
                });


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
     * Routes the back button and the two filter tabs.
     */
    @Event(value = {R.id.back, R.id.service_experience_tv, R.id.service_type_tv}, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.service_experience_tv:

                clickExperienceTab();
                break;

            case R.id.service_type_tv:

                clickServerTypeTab();
                break;
        }
    }

    private void clickServerTypeTab() {
        // The popup is built on the first tap after the type list has arrived; later taps just
        // toggle it. Its entries come from mServerList as it was at that moment, one per service type.
        if (serverTypePop == null && mServerList.isEmpty()) {
            return;
        }
        if (serverTypePop == null) {
            serverTypePop = new LinkagePopupWindow(this, Tool.dip2px(this, -2));

            serverTypePop.getRecyclerViewLevel3().setBackgroundColor(ResUtils.getColor(R.color.half_transparent));

            List<FilterBean> level3Array = new ArrayList<>();

            for (int i = 0; i < mServerList.size(); i++) {
                FilterBean model = new FilterBean();
                model.setName(mServerList.get(i).getName());
                level3Array.add(model);
            }


            serverTypePop.setOneLevel()
                    .setLevel3Callback(new LinkagePopupWindow.LinkageCallback() {

                        @Override
                        public void onCallback(View convertView, int position, RclViewHolder holder, RclSelectableAdapter<FilterBean> rclSelectableAdapter) {
                            // The chosen entry's display name, not a code, becomes serviceType.
                            // Choosing resets to page 1, closes the popups and reloads.
                            rclSelectableAdapter.addSelect(position);
                            serviceType = rclSelectableAdapter.getItem(position).getName();
                            closeAllPop();
                            dialogShow();
                            page = 1;
                            getData();
                        }
                    });
            serverTypePop.updateAdapterData(level3Array);
        }


        LinkagePopupWindow popupWindow = serverTypePop;
        View anchorView = service_type_tv;
        toggle(popupWindow, anchorView);
    }


    /**
     * Builds the experience popup on the first tap, with four fixed ranges; later taps only toggle
     * it.
     */
    private void clickExperienceTab() {

        if (experiencePop == null) {
            experiencePop = new LinkagePopupWindow(this, Tool.dip2px(this, -2));

            experiencePop.getRecyclerViewLevel3().setBackgroundColor(ResUtils.getColor(R.color.half_transparent));

            List<FilterBean> level3Array = new ArrayList<>();

            FilterBean model = new FilterBean();
            model.setName("1-3年");
            level3Array.add(model);

            model = new FilterBean();
            model.setName("3-5年");
            level3Array.add(model);

            model = new FilterBean();
            model.setName("5-10年");
            level3Array.add(model);

            model = new FilterBean();
            model.setName("10年以上");
            level3Array.add(model);

            experiencePop.setOneLevel()
                    .setLevel3Callback(new LinkagePopupWindow.LinkageCallback() {

                        @Override
                        public void onCallback(View convertView, int position, RclViewHolder holder, RclSelectableAdapter<FilterBean> rclSelectableAdapter) {
                            rclSelectableAdapter.addSelect(position);
                            // position + 1 gives the experience code. Example: tapping "5-10年" at
                            // position 2 sends "3".
                            experienceType = String.valueOf(position + 1);
                            closeAllPop();
                            dialogShow();
                            page = 1;
                            getData();
                        }
                    });
            experiencePop.updateAdapterData(level3Array);
        }

        LinkagePopupWindow popupWindow = experiencePop;
        View anchorView = service_experience_tv;
        toggle(popupWindow, anchorView);

    }

    /**
     * 弹窗显示隐藏
     *
     * @param popupWindow
     * @param anchorView
     */
    private void toggle(LinkagePopupWindow popupWindow, View anchorView) {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.show(anchorView);
        }
    }


    /**
     * Closes whichever filter popups exist and are open. The type popup may not exist yet.
     */
    private void closeAllPop() {
        if (experiencePop != null && experiencePop.isShowing()) {
            experiencePop.dismiss();
        }
        if (serverTypePop != null && serverTypePop.isShowing()) {
            serverTypePop.dismiss();
        }
    }

    /**
     * Offline, the page that load-more raised is rolled back so the next try asks for it again.
     * Example: at page 2, load-more sets 3, and offline it returns to 2. Both refresh indicators
     * are ended because either gesture may have started the load.
     */
    private void getData() {
        // 网络不可用
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            if (page > 1) {
                page--;
            }
            mRefresh.finishRefreshing();
            mRefresh.finishLoadmore();
            return;
        }

        dialogShow();
        JSONObject object = new JSONObject();

        try {
            object.put("page", page);
            object.put("pageSize", 10);
            // Android's JSONObject.put drops the key when the value is null, so filters not yet
            // chosen are simply left out of the body.
            object.put("type", serviceType);
            object.put("experienceType", experienceType);
            object.put("name", search_edit.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://wx.donation-app.example/rest/lifeService/list";
        // The JSON string is passed to Tool.getParams and sent as a POST.
        x.http().post(Tool.getParams(object.toString(), this, url), new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(final String result) {
                dialogDismiss();
                BaseBean baseBean = BaseBean.praseJSONObject(result);
                if (baseBean != null) {
                    if (baseBean.getRet() == 1) {
                        mBean = new Gson().fromJson(baseBean.getData(), ServiceBaseBean.class);

                        // Page 1 swaps in the new list object instead of clearing the old one. The
                        // adapter only sees it through resetData in setData.
                        if (page == 1) {
                            mList = mBean.getList();
                        } else {
                            mList.addAll(mBean.getList());
                        }

                        mServerList = mBean.getType();
                        // 初始化数据
                        setData();
                    } else {
                        // A rejected page is rolled back just like a failed request, so the same
                        // page is asked for next time.
                        if (page > 1) {
                            page--;
                        }
                        ToastUtils.showToast(baseBean.getMsg());
                    }
                } else {
                    if (page > 1) {
                        page--;
                    }
                    ToastUtils.showToast("服务器返回数据解析失败");
                }

            }

            @Override
            public void onError(final Throwable ex, final boolean isOnCallback) {
                ex.printStackTrace();
                httpError(ex);
                if (page > 1) {
                    page--;
                }
                dialogDismiss();
                mRefresh.finishRefreshing();
                mRefresh.finishLoadmore();
            }

            @Override
            public void onCancelled(final CancelledException cex) {
                if (page > 1) {
                    page--;
                }
                dialogDismiss();
                mRefresh.finishRefreshing();
                mRefresh.finishLoadmore();
            }

            @Override
            public void onFinished() {
                dialogDismiss();
                // 结束刷新
                mRefresh.finishRefreshing();
                mRefresh.finishLoadmore();
            }

        });
    }


    /**
     * resetData gives the adapter the current mList, which may be a new object after a page-1
     * load, and then redraws.
     */
    private void setData() {
        // 服务列表
        mGoodAdapter.resetData(mList);
        mGoodAdapter.notifyDataSetChanged();
    }

}
