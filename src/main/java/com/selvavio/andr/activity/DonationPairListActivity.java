/*
 * Shows a paged, filterable list of pair-donation recipients loaded from a remote endpoint, and
 * opens detail screens from its rows. Pull-to-refresh and load-more change the shared page counter
 * and then call getData. getData first gets a token from TokenManager, then sends an HTTP GET
 * whose query carries the page, the education-stage code and the province, city and area codes
 * kept in fields. A successful first page replaces mList, later pages append to it, and setData
 * pushes the result into the adapter. The area popup and the education-level bottom dialog write
 * those filter fields, reset the page to 1 and reload, while getAreaList fetches area rows by
 * parent code and redraws areaAdapter only while areaDialog is showing.
 */
package com.selvavio.andr.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.PageResponse;
import com.selvavio.andr.bean.ProjectBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.MyLog;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.ChooseAreaPop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout comes from the ContentView annotation, and the ViewInject fields are filled by the
 * x.view().inject call in onCreate, before initView reads them.
 */
@ContentView(R.layout.activity_donation_pair_list)
public class DonationPairListActivity extends BaseActivity {

    private static final String TAG = DonationPairListActivity.class.getName();

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.action_iv)
    private ImageView action_iv;

    @ViewInject(R.id.listview)
    private ListView mListview;

    private AAComAdapter mGoodAdapter;
    /**
     * Rows currently shown. A first-page response replaces this reference with the response's own
     * list, and later pages are appended to whatever list it then holds.
     */
    private List<ProjectBean> mList = new ArrayList<>();

    /**
     * 1-based page number sent as pageNo. Pull-to-refresh, the area popup and the education dialog
     * reset it to 1, and load-more raises it before requesting. When the network check, the token
     * fetch or the request fails, a raised value is lowered again, so the next load-more asks for
     * the same page.
     */
    private int page = 1;
    
    // 区域选择相关变量
    @ViewInject(R.id.area_select)
    private TextView areaSelect;
    
    private ChooseAreaPop chooseAreaPop;
    private Dialog areaDialog;
    private ListView areaListView;
    private AAComAdapter areaAdapter;
    
    /**
     * Chooses which of provinceList, cityList or districtList receives an area response in
     * getAreaList: 1, 2 or 3. Any other value drops the response.
     */
    private int level = 1;// 当前层级
    /**
     * Holds the latest area response, whatever its level.
     */
    private List<Map<String, String>> areaList = new ArrayList<>();
    private List<Map<String, String>> provinceList = new ArrayList<>();
    private List<Map<String, String>> cityList = new ArrayList<>();
    private List<Map<String, String>> districtList = new ArrayList<>();
    
    // 选中的区域信息
    private String provinceCode = "";
    /**
     * These codes, together with provinceCode, are sent on every list request and stay empty
     * strings when nothing is chosen.
     */
    private String cityCode = "";
    private String areaCode = "";
    private String province = "";
    private String city = "";
    private String area = "";
    
    // 学历阶段选择相关
    @ViewInject(R.id.edu_level_select)
    private TextView eduLevelSelect;
    
    @ViewInject(R.id.main_layout)
    private RelativeLayout mainLayout;
    
    private Dialog eduLevelDialog;
    private String selectedEduLevelCode = ""; // 选中的学历代码，"" = 全部，"1" = 小学，"2" = 初中，"3" = 高中
    private String selectedEduLevelName = "不限"; // 选中的学历名称
    /**
     * The selected pair follows the highlighted row while the dialog is open, and the confirmed
     * pair keeps the last value accepted with the confirm button, so cancel can roll the selection
     * back. getData sends selectedEduLevelCode, which matches the confirmed code whenever the
     * dialog was closed through one of its buttons.
     */
    private String confirmedEduLevelCode = "";
    private String confirmedEduLevelName = "不限";
    
    // 学历列表数据
    private List<Map<String, String>> eduLevelList = new ArrayList<Map<String, String>>() {{
        // Each entry's code is compared with selectedEduLevelCode to colour its row and becomes
        // the eduStage parameter. The first entry's empty code is the starting selection.
        add(new HashMap<String, String>() {{
            put("code", "");
            put("name", "不限");
        }});
        add(new HashMap<String, String>() {{
            put("code", "1");
            put("name", "小学生");
        }});
        add(new HashMap<String, String>() {{
            put("code", "2");
            put("name", "初中生");
        }});
        add(new HashMap<String, String>() {{
            put("code", "3");
            put("name", "高中生");
        }});
    }};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        initView();
        // Pull-to-refresh restarts at page 1. Load-more increments first, and getData undoes the
        // increment if the load fails.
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
        getData();
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("结对捐");

        // Binds one ProjectBean per row of item_donation_pair_layout. The adapter holds mList at
        // creation time and later receives new lists through resetData in setData.
        mGoodAdapter = new AAComAdapter<ProjectBean>(this, R.layout.item_donation_pair_layout, mList) {
            @Override
            public void convert(AAViewHolder holder, final ProjectBean project) {
                TextView nameTv = holder.getTextView(R.id.name_tv);
                TextView leverTv = holder.getTextView(R.id.lever_tv);
                TextView areaTv = holder.getTextView(R.id.area_tv);
                TextView schoolTv = holder.getTextView(R.id.school_tv);
                TextView desTv = holder.getTextView(R.id.des_tv);
                TextView contentTv = holder.getTextView(R.id.content_tv);
                TextView projectNameTv = holder.getTextView(R.id.project_name_tv);

                nameTv.setText(project.getName());
                // Province, city and area are joined with no separator.
                areaTv.setText(project.getProvince() + project.getCity() + project.getArea());
                // The grade label comes from getLever and is empty when eduLevel is null or
                // unrecognised.
                leverTv.setText(project.getEduLevel() != null ? getLever(project.getEduLevel()) : "");
                schoolTv.setText(project.getSchoolName());
                desTv.setText("申请理由：" + project.getFamilyInfo());
                // The prefix depends only on whether eduStage is empty, and pairMoney plus the
                // currency suffix follows it. For example, an empty eduStage with pairMoney 500
                // gives the first prefix, then 500.
                contentTv.setText((TextUtils.isEmpty(project.getEduStage()) ? "提供生活补助" : "提供一学年学习生活补助") + project.getPairMoney() + "元");
                projectNameTv.setText(project.getItemName());
                ImageView image = holder.getImage(R.id.img);
                // Only the value "1" selects the boy avatar; any other value shows the girl
                // avatar.
                if (project.getSex().equals("1")) {
                    image.setImageResource(R.mipmap.head_boy);
                } else {
                    image.setImageResource(R.mipmap.head_girl);
                }

                Button btn = holder.getBtn(R.id.donation_btn);
                // The button is made non-focusable so that the ListView row still receives item
                // clicks, since a focusable child would take them.
                btn.setFocusable(false);
                btn.setFocusableInTouchMode(false);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button opens the recipient detail screen with the recipient id and
                        // project id, while a row click opens the project detail screen instead.
                        Intent intent = new Intent(DonationPairListActivity.this, PairPersonDetailActivity.class);
                        intent.putExtra("Id", project.getId());
                        intent.putExtra("projectId", project.getItemId());
                        enterActivity(intent);
                    }
                });
            }
        };
        mListview.setAdapter(mGoodAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards position lookups against an empty list.
                if (mList.size() > 0) {
                    Intent intent = new Intent();
                    // from=4 tells ProjectDetailActivity which screen the user came from.
                    intent.putExtra("projectId", mList.get(position).getItemId());
                    intent.putExtra("from", 4);
                    intent.setClass(DonationPairListActivity.this, ProjectDetailActivity.class);
                    startActivity(intent);
                }
            }
        });
        
        // 初始化选择监听器
        initSelectListeners();
    }

    /**
     * Registered for both ids through the xUtils Event annotation, but the switch acts only on
     * back, which closes the screen.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.action_iv})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /** 获取结对捐列表
    */
    private void getData() {
        // With no network no callback will run, so the page increment is undone and both refresh
        // indicators are stopped here.
        if (!HttpUtil.isNetworkConnected(this)) {
            if (page > 1) page--;
            noNetError();
            mRefresh.finishRefreshing();
            mRefresh.finishLoadmore();
            return;
        }

        // 先获取token
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                // 获取到token后，请求接口
                final String url = "https://service.example/api/donatemethod/pairDonateUsers/front/getListByPage";
                final RequestParams params = Tool.getParams("", DonationPairListActivity.this, url);

                // 添加请求头：X-token
                params.addHeader("X-token", token);

                // 添加请求参数
                params.addQueryStringParameter("pageNo", String.valueOf(page));
                // Page size is fixed at 10 and itemType at 1.
                params.addQueryStringParameter("pageSize", "10");
                params.addQueryStringParameter("itemType", "1");
                params.addQueryStringParameter("eduStage", selectedEduLevelCode);
                
                // 添加区域变量
                params.addQueryStringParameter("provinceCode", provinceCode);
                params.addQueryStringParameter("cityCode", cityCode);
                params.addQueryStringParameter("areaCode", areaCode);

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", String.valueOf(params) + result);

                        BaseResponse<PageResponse<ProjectBean>> response = BaseResponse.parse(
                                result, new TypeToken<BaseResponse<PageResponse<ProjectBean>>>() {});

                        // A null parse result or any statusCode other than 1 leaves the list
                        // unchanged, and only a non-null response shows its message.
                        if (response == null || response.getStatusCode() != 1) {
                            if (response != null) {
                                ToastUtils.showToast(DonationPairListActivity.this, response.getStatusMessage());
                            }
                        } else {
                            PageResponse<ProjectBean> pageResponse = response.getDataPoints();

                            if (pageResponse != null) {
                                List<ProjectBean> rows = pageResponse.getList();
                                if (rows != null && !rows.isEmpty()) {
                                    // Page 1 replaces the list and later pages append to it. For
                                    // example, 10 rows shown plus a page-2 response of 10 rows
                                    // gives 20.
                                    if (page == 1) {
                                        mList = rows;
                                    } else {
                                        mList.addAll(rows);
                                    }
                                    setData();
                                } else if (page == 1) {
                                    // Only an empty first page empties the list; an empty later page keeps the rows shown.
                                    mList = new ArrayList<>();
                                    setData();
                                }
                            }
                        }
                        // The loading dialog is dismissed after the success path, whatever the
                        // outcome.
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        // Undoes the load-more increment so the same page is requested next time.
                        if (page > 1) page--;
                        dialogDismiss();
                        // 检查是否是HttpException以获取服务器返回的错误信息
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String errorMsg = httpEx.getResult(); // 获取服务器返回的错误信息
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + errorMsg);
                            
                            // 如果是401未登录错误，跳转到登录页面
                            if (errorCode.equals("401") && errorMsg != null && errorMsg.contains("未登录")) {
                                Intent intent = new Intent(DonationPairListActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(DonationPairListActivity.this, "获取数据失败");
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
                        // Runs after success, error or cancel, so the indicators stop even on the
                        // success path, which does not stop them itself.
                        dialogDismiss();
                        mRefresh.finishRefreshing();
                        mRefresh.finishLoadmore();
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                // If the token cannot be obtained, no request is sent; the page increment is
                // undone and the indicators are stopped.
                if (page > 1) page--;
                mRefresh.finishRefreshing();
                mRefresh.finishLoadmore();
            }
        });
    }
    
    /** 更新数据
    */
    private void setData() {
        // The adapter gets the current list reference before the redraw, because mList may have
        // been replaced by a new list object.
        mGoodAdapter.resetData(mList);
        mGoodAdapter.notifyDataSetChanged();
    }


    /** 获取年级值
    @param level 年级代码
    */
    private String getLever(String level) {
        // Maps "stage-grade" codes to labels: stage 1 has grades 1 to 6, stages 2 and 3 have
        // grades 1 to 3. For example, "2-3" returns 初三, and any other code returns an empty
        // string.
        return level.equals("1-1") ? "一年级" :
                level.equals("1-2") ? "二年级" :
                    level.equals("1-3") ? "三年级" :
                        level.equals("1-4") ? "四年级" :
                            level.equals("1-5") ? "五年级" :
                                level.equals("1-6") ? "六年级" :
                                    level.equals("2-1") ? "初一" :
                                        level.equals("2-2") ? "初二" :
                                            level.equals("2-3") ? "初三" :
                                                level.equals("3-1") ? "高一" :
                                                    level.equals("3-2") ? "高二" :
                                                        level.equals("3-3") ? "高三" :
                                                            "";
    }
    
    /** 初始化选择监听器 */
    private void initSelectListeners() {
        // 点击区域选择
        areaSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new popup is created on every click. Its result arrives as a Message with what
                // == 1, and other messages are ignored.
                chooseAreaPop = new ChooseAreaPop(context, new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        super.handleMessage(message);
                        if (message.what == 1) {
                            String s = message.obj.toString();
                            MyLog.e("TAG", "here is choose area result==>" + s);

                            // 格式："名称 名称 名称;代码,代码,代码"
                            String[] result = s.split(";");
                            String name = result[0];
                            // Choosing the literal 全部 returns without touching the label, the
                            // filters or the list.
                            if (name.equals("全部")) { return; }
                            String[] names = name.split(" ");
                            // Codes are indexed by the number of names, so the code part needs at
                            // least as many entries as the name part.
                            String[] codes = result[1].split(",");
                            areaSelect.setText(name);

                            province = names[0];
                            provinceCode = codes[0];
                            // City and area are cleared, then assigned only when the chosen name
                            // has that many levels.
                            city = cityCode = area = areaCode = "";
                            if (names.length > 1) { city = names[1];cityCode = codes[1]; }
                            if (names.length > 2) { area = names[2];areaCode = codes[2]; }
                            // A new region filter always restarts from the first page.
                            page = 1;
                            getData();
                        }
                    }
                });
                chooseAreaPop.setAllCity(false);
                chooseAreaPop.showBottom(mainLayout);
            }
        });
        
        // 点击学历阶段选择
        eduLevelSelect.setOnClickListener(view -> showEduLevelDialog());
    }
    
    /** 显示学历选择对话框 */
    private void showEduLevelDialog() {
        // The dialog, its adapter and its listeners are built once and then reused. Later calls
        // only show it again, and the lambdas keep reading the same fields.
        if (eduLevelDialog == null) {
            eduLevelDialog = new Dialog(this, R.style.BottomDialog);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_edu_level_select, null);
            eduLevelDialog.setContentView(view);
            
            // 设置对话框从下方弹出
            Window window = eduLevelDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.BottomDialog_Animation);
            
            // 设置数据
            ListView eduLevelListView = view.findViewById(R.id.edu_level_list);
            AAComAdapter<Map<String, String>> adapter = new AAComAdapter<Map<String, String>>(this, android.R.layout.simple_list_item_1, eduLevelList) {
                @Override
                public void convert(AAViewHolder holder, Map<String, String> item) {
                    holder.setText(android.R.id.text1, item.get("name"));
                    // 设置选中状态
                    TextView textView = holder.getTextView(android.R.id.text1);
                    textView.setTextSize(14);
                    textView.setPadding(0, 15, 0, 15);
                    // Highlights the row whose code equals the working selection, so an empty code
                    // highlights the first row.
                    if (item.get("code").equals(selectedEduLevelCode)) {
                        textView.setTextColor(getResources().getColor(R.color.main_tab_select));
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.text_blackh));
                    }
                }
            };
            eduLevelListView.setAdapter(adapter);
            
            // 列表项点击事件
            eduLevelListView.setOnItemClickListener((parent, view1, position, id) -> {
                Map<String, String> item = eduLevelList.get(position);
                selectedEduLevelCode = item.get("code");
                selectedEduLevelName = item.get("name");
                adapter.notifyDataSetChanged();
            });
            
            // 取消按钮
            view.findViewById(R.id.cancel).setOnClickListener(v -> {
                // Cancel restores the last confirmed choice, so the next opening highlights it
                // again.
                selectedEduLevelCode = confirmedEduLevelCode;
                selectedEduLevelName = confirmedEduLevelName;
                adapter.notifyDataSetChanged();
                eduLevelDialog.dismiss();
            });
            
            // 确定按钮
            view.findViewById(R.id.confirm).setOnClickListener(v -> {
                // Confirm updates the label, records the choice as confirmed and reloads from page
                // 1 with the new eduStage.
                eduLevelSelect.setText(selectedEduLevelName);
                confirmedEduLevelCode = selectedEduLevelCode;
                confirmedEduLevelName = selectedEduLevelName;
                eduLevelDialog.dismiss();
                page = 1;
                getData(); // 刷新列表
            });
        }
        
        eduLevelDialog.show();
        
        // 设置对话框宽度
        Window window = eduLevelDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
    
    /** 获取区域列表 */
    private void getAreaList(final String pcode) {
        // Offline, the method only shows a toast and makes no request.
        if (!HttpUtil.isNetworkConnected(this)) {
            ToastUtils.showToast(this, "网络连接不可用");
            return;
        }
        
        // 先获取token
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                // 获取到token后，请求接口
                final String url = "https://service.example/api/area/areaCode/getAreaCodeList";
                final RequestParams params = Tool.getParams("", DonationPairListActivity.this, url);
                
                // 添加请求头：X-token
                params.addHeader("X-token", token);
                
                // 添加请求参数
                params.addQueryStringParameter("pcode", pcode);
                
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result", result);
                        
                        BaseResponse<List<Map<String, String>>> response = BaseResponse.parse(
                                result, new TypeToken<BaseResponse<List<Map<String, String>>>>() {});
                        
                        if (response == null || response.getStatusCode() != 1) {
                            if (response != null) {
                                ToastUtils.showToast(DonationPairListActivity.this, response.getStatusMessage());
                            }
                            return;
                        }
                        
                        List<Map<String, String>> data = response.getDataPoints();
                        if (data != null && !data.isEmpty()) {
                            // The response is routed by the current level; an empty or null data
                            // list changes nothing.
                            if (level == 1) {
                                // 省级数据
                                provinceList = data;
                                areaList = data;
                                updateAreaList(provinceList);
                            } else if (level == 2) {
                                // 市级数据
                                cityList = data;
                                areaList = data;
                                updateAreaList(cityList);
                            } else if (level == 3) {
                                // 县级数据
                                districtList = data;
                                areaList = data;
                                updateAreaList(districtList);
                            }
                        }
                    }
                    
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        ToastUtils.showToast(DonationPairListActivity.this, "获取地区数据失败");
                    }
                    
                    @Override
                    public void onCancelled(CancelledException cex) {
                    }
                    
                    @Override
                    public void onFinished() {
                    }
                });
            }
            
            @Override
            public void onFailure(String msg) {
                ToastUtils.showToast(DonationPairListActivity.this, "获取token失败");
            }
        });
    }
    
    /** 更新区域列表 */
    private void updateAreaList(List<Map<String, String>> data) {
        // Redraws only while the area dialog is visible and its adapter exists. Otherwise the
        // response stays only in the list fields set by getAreaList.
        if (areaDialog != null && areaDialog.isShowing() && areaAdapter != null) {
            Log.d("map==", "-----------1");
            areaAdapter.resetData(data);
            areaAdapter.notifyDataSetChanged();
        }
    }
}
