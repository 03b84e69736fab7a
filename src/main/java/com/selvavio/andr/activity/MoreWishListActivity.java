/*
 * Lists the wish donation records of one project, filtered by region, and lets a logged-in user
 * start a donation order for a wish. initView reads the project id and an optional province code
 * from the Intent, builds the row adapter and the pull-to-refresh listener, and loads the project
 * header once. onResume reloads list page one and the lighting switch each time the screen
 * returns. The paging fields and the selected region codes are shared by the refresh listener, the
 * area picker callback and getWishList, which reads them only when its token arrives. Lighting a
 * wish goes from the row button through a login check, openCreateOrderPop, the pop callback and an
 * invoice check to commitOrder, which opens the payment screen.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.InvoiceTitleBean;
import com.selvavio.andr.bean.LightWishConfigBean;
import com.selvavio.andr.bean.PageResponse;
import com.selvavio.andr.bean.ProjectBean;
import com.selvavio.andr.bean.TradeCreateOrderBean;
import com.selvavio.andr.bean.WishDonateItemBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.MyLog;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.ChooseAreaPop;
import com.selvavio.andr.views.MyListView;
import com.selvavio.andr.views.WishCreateOrderPop;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_more_wish_list)
public class MoreWishListActivity extends BaseActivity {
    /**
     * Log tag used when an HTTP error is logged in the request callbacks.
     */
    private static final String TAG = MoreWishListActivity.class.getSimpleName();

    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.wish_listview)
    private MyListView wishListView;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;
    /**
     * Shows the chosen region name; set from the Intent province in initView and from the area
     * picker result.
     */
    @ViewInject(R.id.area_tv)
    private TextView areaSelect;
    @ViewInject(R.id.project_name_tv)
    private TextView projectNameTv;
    @ViewInject(R.id.project_unit_tv)
    private TextView projectUnitTv;
    @ViewInject(R.id.project_iv)
    private ImageView projectIv;
    /**
     * Bound to the same view id as areaSelect; its text watcher and the area_iv click handler both
     * read this reference.
     */
    @ViewInject(R.id.area_tv)
    private TextView area_tv;
    /**
     * Region icon that also acts as a clear button: the text watcher shows the clear icon while
     * region text is present, and onBtnClick clears the filter only in that state.
     */
    @ViewInject(R.id.area_iv)
    private ImageView area_iv;
    /**
     * Order pop currently on screen; replaced on each openCreateOrderPop call and dismissed by its
     * close listener or after commitOrder gets a trade id.
     */
    private WishCreateOrderPop popupWindow1;
    /**
     * Project id from the Intent; sent with the detail and list requests and passed on to
     * ProjectDetailActivity.
     */
    private String projectId = "";
    /**
     * 1-based number of the list page last requested; reset to 1 for a full reload, raised by
     * load-more and stepped back by one when a later page fails to load.
     */
    private int page = 1;
    /**
     * Region filter: the three codes go out as query parameters on every list request, the names
     * are kept alongside them; all six are reset to empty strings when the filter is cleared.
     */
    private String selectedProvinceCode = "";
    private String selectedCityCode = "";
    private String selectedDistrictCode = "";
    private String selectedProvinceName = "";
    private String selectedCityName = "";
    private String selectedDistrictName = "";
    /**
     * Anonymity choice from the order pop, kept as a string and copied into the isAnonymous field
     * of the order body.
     */
    private String misAnonymous = "false";
    /**
     * Backing list handed to the adapter; a page-one response replaces its contents and each later
     * page is appended.
     */
    private List<WishDonateItemBean> wishList = new ArrayList<>();
    /**
     * Area picker, built anew on every tap of the area layout.
     */
    private ChooseAreaPop chooseAreaPop;
    @ViewInject(R.id.main_layout)
    private View mainLayout;
    private int level = 1;
    /**
     * Project returned by getDetail, used to fill the header views.
     */
    private ProjectBean mProjectBean;
    private AAComAdapter<WishDonateItemBean> wishAdapter;
    /**
     * Page count from the last successful list response; load-more stops asking once page passes
     * it.
     */
    private int totalPage = 1;

    /**
     * Lighting switch from getLightWishConfig; while it is null the light button does nothing,
     * codeValue "1" lets the lighting flow start and "0" only shows a coming-soon toast.
     */
    private LightWishConfigBean mLightWishConfigBean = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the ContentView layout, the ViewInject fields and the Event handler before
        // initView reads any of them.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        titleTv.setText("心愿列表");

        // Loading dialog shown and hidden through dialogShow and dialogDismiss by the requests
        // below.
        loadingDialog = createLoadingDialog(context, null);
        projectId = getIntent().getStringExtra("projectId");
        // The incoming region code gets "00" appended before use, so "12" becomes "1200"; a
        // missing or empty code is left as is and no province filter is set.
        String code = getIntent().getStringExtra("code");
        String province = getIntent().getStringExtra("province");
        if (!TextUtils.isEmpty(code)) {
            code = code + "00";
        }
        Log.e("TAG", "MoreWishListActivity provinceName=" + province + " code=" + code);
        // A preset province only fills the filter fields here; the first filtered request goes out
        // from onResume.
        if (!TextUtils.isEmpty(code)) {
            selectedProvinceCode = code;
            selectedProvinceName = province;
            areaSelect.setText(province);
        }
        // Row binder; convert runs for each row shown and re-attaches both click listeners, so a
        // recycled row always acts on the item it currently shows.
        wishAdapter = new AAComAdapter<WishDonateItemBean>(
                context, R.layout.wish_item_layout, wishList) {
            @Override
            public void convert(AAViewHolder holder, WishDonateItemBean item) {
                // Sex "1" picks the boy avatar and any other value the girl avatar.
                holder.setImgResourceId(R.id.head_iv, item.getSex().equals("1") ? R.mipmap.head_boy : R.mipmap.head_girl);
                holder.setText(R.id.name_tv, Tool.replaceNameComplex(item.getName()));
                holder.setText(R.id.grade_tv, Tool.getLever(item.getEduLevel()));
                // Province, city and area are joined with no separator.
                holder.setText(R.id.address_tv, item.getProvince() + item.getCity() + item.getArea());
                holder.setText(R.id.number_tv, "心愿编号:" + item.getRecordNumber());
                holder.setText(R.id.wish_tv, item.getWishGoodName());
                //判断心愿状态
                if (item.getState() == 100) {
                    //等于100表示该心愿点亮完成
                    holder.getBtn(R.id.light_btn).setVisibility(View.GONE);
                    holder.getTextView(R.id.lighted_btn).setVisibility(View.VISIBLE);
                } else {
                    // Every state other than 100 shows the light button, so states 91 and 99 are
                    // refused only when the button is tapped.
                    holder.getBtn(R.id.light_btn).setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.lighted_btn).setVisibility(View.GONE);
                }

                // The config may still be loading when a row is tapped; with no config or a
                // codeValue other than "1" or "0" the tap has no effect.
                holder.getBtn(R.id.light_btn).setOnClickListener(v -> {
                    //判断是否允许点亮心愿
                    if (mLightWishConfigBean != null && mLightWishConfigBean.getCodeValue().equals("1")){
                        // Login is checked asynchronously and the row item captured by this
                        // listener decides what happens next.
                        Tool.isLogin(context, new Tool.LoginCheckCallback() {
                            @Override
                            public void onResult(boolean isLogin) {
                                if (isLogin){
                                    // The state tested here is the one from the last list load,
                                    // not a fresh server value; 91 and 99 get a toast and any
                                    // other state opens the order pop.
                                    if (item.getState() == 91) {
                                        //该心愿91,表示已经被认领
                                        ToastUtils.showToast("该心愿已被其他爱心人士认领，请选择其他心愿！");
                                    } else if (item.getState() == 99) {
                                        //99,表示的是已经被他人认购中
                                        ToastUtils.showToast("该心愿正在被他人点亮，请另选一个心愿！");
                                    } else {
                                        openCreateOrderPop(item);
                                    }
                                }else {
                                    Tool.goLogin(context);
                                }
                            }
                        });
                    } else if(mLightWishConfigBean != null && mLightWishConfigBean.getCodeValue().equals("0")){
                        ToastUtils.showToast("敬请期待");
                    }
                });
                // A tap anywhere else on the row opens the wish detail with the wish id, managing
                // tenant id and type 1.
                holder.getConvertView().setOnClickListener(v -> {
                    Intent intent = new Intent(context, WishDetailActivity.class);
                    intent.putExtra("wishId", item.getId());
                    intent.putExtra("tenantId", item.getManageTenantId());
                    intent.putExtra("type", 1);
                    startActivity(intent);
                });
            }
        };
        wishListView.setAdapter(wishAdapter);
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A pull-down always resets to page one, but with an empty list nothing is fetched
                // and the spinners stop at once; an empty list is refilled only by onResume or a
                // region change.
                page = 1;
                if (wishList.size() > 0) {
                    getWishList();
                } else {
                    mRefresh.finishRefreshing();
                    mRefresh.finishLoadmore();
                }
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Page is raised before the check: with totalPage 3 and page 3, page becomes 4, 4
                // > 3, so a no-more-data toast shows and page stays at 4 until a pull-down or
                // onResume resets it.
                page++;
                if (page <= totalPage) {
                    getWishList();
                } else {
                    ToastUtils.showToast("没有更多数据了");
                    mRefresh.finishRefreshing();
                    mRefresh.finishLoadmore();
                }
            }
        });
        // The project header is loaded once per creation, while the list and lighting switch are
        // reloaded on every resume.
        getDetail();
        super.initView();

        // 监听地区文本变化
        area_tv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 文本变化前
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 文本变化过程中
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 文本变化后
                if (!TextUtils.isEmpty(s.toString())) {
                    area_iv.setImageResource(R.mipmap.cancel2); // 内容不为空时，设置为清除图标
                } else {
                    area_iv.setImageResource(R.mipmap.arrow_down1); // 内容为空时，恢复为起始图标
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Each resume reloads page one, so wish states changed elsewhere, such as after a payment,
        // show on return; the first resume after onCreate sends the initial list request.
        page = 1;
        getWishList();
        // Refreshing the switch on each resume lets a changed lighting setting take effect without
        // recreating the screen.
        getLightWishConfig();
        super.onResume();
    }

    /**
     * xUtils calls this for clicks on the four listed view ids, which is why a private method is
     * enough.
     */
    @Event(value = {R.id.back, R.id.project_layout, R.id.area_layout, R.id.area_iv}, type = View.OnClickListener.class)
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.area_iv:
                // Clears only when a region is shown; with empty text the tap does nothing.
                if (!TextUtils.isEmpty(area_tv.getText().toString())) {
                    area_tv.setText("");
                    area_iv.setImageResource(R.mipmap.arrow_down1);
                    //置空地区筛选参数
                    selectedProvinceName = "";
                    selectedProvinceCode = "";
                    selectedCityName = "";
                    selectedCityCode = "";
                    selectedDistrictName = "";
                    selectedDistrictCode = "";
                    // The dialog shown here is dismissed by getWishList's callbacks or its
                    // no-network path.
                    dialogShow();
                    page = 1;
                    getWishList();
                }
                break;
            case R.id.back:
                finish();
                break;
            case R.id.project_layout:
                Intent projectDetailIntent = new Intent(this, ProjectDetailActivity.class);
                projectDetailIntent.putExtra("projectId", projectId);
                enterActivity(projectDetailIntent);
                break;
            case R.id.area_layout:
                // The picker reports with what 1 and an obj string of names and codes split by a
                // semicolon, names space-separated and codes comma-separated; for "P C;p1,c1" the
                // province becomes P/p1, the city C/c1 and the district is cleared.
                chooseAreaPop = new ChooseAreaPop(context, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == 1) {
                            String result = msg.obj.toString();
                            MyLog.e("TAG", "here is choose area result==>" + result);
                            String[] splits = result.split(";");
                            String areaName = splits[0];
                            // Choosing "全部" leaves the filter fields, the shown text and the list
                            // as they were.
                            if (areaName.equals("全部")) {

                            } else {
                                // Names and codes are read in parallel by index, so a non-all
                                // result must carry a code for every name it lists.
                                String[] areaNames = areaName.split(" ");
                                String[] areaNos = splits[1].split(",");
                                areaSelect.setText(areaName);
                                selectedProvinceName = areaNames[0];
                                selectedProvinceCode = areaNos[0];
                                // 清除上一次选择的市、区
                                selectedCityName = "";
                                selectedCityCode = "";
                                selectedDistrictName = "";
                                selectedDistrictCode = "";
                                // The number of names decides how many levels are filled: one name
                                // sets only the province, three also set city and district.
                                if (areaNames.length > 1) {
                                    selectedCityName = areaNames[1];
                                    selectedCityCode = areaNos[1];
                                }
                                if (areaNames.length > 2) {
                                    selectedDistrictName = areaNames[2];
                                    selectedDistrictCode = areaNos[2];
                                }
                                // A region change always restarts from page one so the new filter
                                // replaces the old rows.
                                dialogShow();
                                page = 1;
                                getWishList();
                            }
                        }
                    }
                });
                chooseAreaPop.setAllCity(false);
                // The picker is shown anchored at the bottom of the main layout.
                chooseAreaPop.showBottom(mainLayout);
                break;
        }
    }

    /**
     * 打开认筹订单生成的界面
     */
    private void openCreateOrderPop(WishDonateItemBean item) {
        // The close listener reads the popupWindow1 field when clicked, which by then holds the
        // pop created below.
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                popupWindow1.dismiss();
            }
        };
        //设置接口回调方式传递数据
        WishCreateOrderPop.PopListener mCallBack = new WishCreateOrderPop.PopListener() {
            @Override
            public void onDataPass(String isAnonymous, InvoiceTitleBean selectedTitleBean, String userName, String mobile) {
                // The anonymity value is stored in a field rather than passed on, because
                // commitOrder reads it from misAnonymous.
                misAnonymous = isAnonymous;
                dialogDismiss();
                // Login is checked again here, since the session may have ended while the pop was
                // open.
                Tool.isLogin(MoreWishListActivity.this, new Tool.LoginCheckCallback() {
                    @Override
                    public void onResult(boolean isLogin) {
                        if (isLogin) {
                            // The tenant's auto-invoice setting decides whether donor name, mobile
                            // and invoice title are required: when it is on, the first missing one
                            // is toasted in that order and nothing is sent; when it is off the
                            // order is sent without these checks.
                            Tool.isAutoInvoice(context, item.getManageTenantId(), new Tool.InvoiceCheckCallback() {
                                @Override
                                public void onResult(boolean isAutoInvoice) {
                                    if (isAutoInvoice) {
                                        if (TextUtils.isEmpty(userName)) {
                                            ToastUtils.showToast(MoreWishListActivity.this, "请填写捐赠人");
                                        } else if (TextUtils.isEmpty(mobile)) {
                                            ToastUtils.showToast(MoreWishListActivity.this, "请设置捐赠人联系方式");
                                        } else if (TextUtils.isEmpty(selectedTitleBean.getTitle())) {
                                            ToastUtils.showToast(MoreWishListActivity.this, "请设置发票抬头");
                                        } else {
                                            commitOrder(item, selectedTitleBean, userName, mobile);
                                        }
                                    } else {
                                        commitOrder(item, selectedTitleBean, userName, mobile);
                                    }
                                }
                            });
                        } else {
                            Tool.goLogin(context);
                        }
                    }
                });
            }
        };
        // A new pop is built for each lighting attempt and stored in popupWindow1, replacing any
        // earlier reference.
        popupWindow1 = new WishCreateOrderPop(MoreWishListActivity.this, clickListener, mCallBack, item);
        // Needing the input method, panning on soft input and being focusable let the pop's text
        // fields take keyboard input without the keyboard covering them.
        popupWindow1.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow1.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        popupWindow1.setFocusable(true);

        View rootview = getWindow().getDecorView();
        // Shown against the window's decor view so it sits at the screen bottom whatever layout is
        // in front.
        popupWindow1.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);//这样显示将PopupWindow显示在底部


    }

    /**
     * 获取项目详情 部分
     */
    private void getDetail() {
        // Without network the header is not requested and only noNetError runs.
        if (!HttpUtil.isNetworkConnected(MoreWishListActivity.this)) {
            noNetError();
            return;
        }
        String url = "https://api.charity.example/api/project/project/gyb/front/jet/get";
        // The token arrives asynchronously, so the request is built and sent inside this callback.
        TokenManager.getInstance(MoreWishListActivity.this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", context, url);
                params.addHeader("X-token", token);
                // The project is looked up by the id query parameter taken from the Intent.
                params.addQueryStringParameter("id", projectId);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);
                        BaseResponse<ProjectBean> response = BaseResponse.parse(result, new TypeToken<BaseResponse<ProjectBean>>() {
                        });
                        // Status code 1 marks success; anything else, or a response that fails to
                        // parse, shows the server message or a fallback toast.
                        if (response != null && response.getStatusCode() == 1) {
                            mProjectBean = response.getDataPoints();
                            // The project image is loaded with rounded corners of 8 and the
                            // default picture as placeholder.
                            Tool.getImageByCorners(context, mProjectBean.getImage(), R.mipmap.default_pic,
                                    projectIv, 8);
                            projectNameTv.setText(mProjectBean.getName());
                            projectUnitTv.setText(mProjectBean.getManageOrgname());

                        } else {
                            ToastUtils.showToast(context, response != null ? response.getStatusMessage() : "获取数据失败");
                        }
                        // dialogDismiss runs here and again in onFinished, so it is called more
                        // than once for a single request.
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        // An HTTP 401 whose body contains "未登录" opens LoginActivity and skips the
                        // failure toast; every other error ends in the toast.
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String errorMsg = httpEx.getResult();

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + errorMsg);
                            // 未登录时跳转登录页
                            if (errorCode.equals("401") && errorMsg != null && errorMsg.contains("未登录")) {
                                Intent loginIntent = new Intent(MoreWishListActivity.this, LoginActivity.class);
                                startActivity(loginIntent);
                                return; // 中断执行，等待重新登录
                            }
                        }
                        ToastUtils.showToast(MoreWishListActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });
    }

    /**
     * 获取心愿单列表
     */
    private void getWishList() {
        // Without network no request is sent; a load-more's page is undone and the spinners stop.
        if (!HttpUtil.isNetworkConnected(context)) {
            noNetError();
            if (page > 1) page--;
            mRefresh.finishRefreshing();
            mRefresh.finishLoadmore();
            return;
        }
        // Requests one page of wish records for this project and the current region filter, and
        // fills or extends the shared list.
        String url = "https://api.charity.example/api/donatemethod/wishDonateUsers/front/getListByPage";
        TokenManager.getInstance(context).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", context, url);
                params.addHeader("X-token", token);
                // Pages hold 10 records; pageNo is read from the field when the token arrives, not
                // when the method is called.
                params.addQueryStringParameter("pageNo", page + "");
                params.addQueryStringParameter("pageSize", "10");
                // Only records in states 50, 99 and 100 are asked for.
                params.addQueryStringParameter("states", "50,99,100");
                params.addQueryStringParameter("projectId", projectId);
                // Empty region codes are still sent as empty parameters when no filter is chosen.
                params.addQueryStringParameter("provinceCode", selectedProvinceCode);
                params.addQueryStringParameter("cityCode", selectedCityCode);
                params.addQueryStringParameter("areaCode", selectedDistrictCode);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result ===>", params + result);
                        BaseResponse<PageResponse<WishDonateItemBean>> response = BaseResponse.parse(result, new TypeToken<BaseResponse<PageResponse<WishDonateItemBean>>>() {
                        });
                        if (response != null && response.getStatusCode() == 1) {
                            PageResponse<WishDonateItemBean> pageResponse = response.getDataPoints();
                            if (pageResponse != null) {
                                // totalPage is refreshed from every successful page, so load-more
                                // always compares against the latest count.
                                totalPage = pageResponse.getPages();
                                List<WishDonateItemBean> tmpList = pageResponse.getList();
                                // Page one replaces the rows and later pages append: after page 2
                                // of 3 the list holds its first 10 rows plus up to 10 more.
                                if (page == 1) wishList.clear();
                                wishList.addAll(tmpList);
                                setWishList();
                            }
                        } else {
                            // A failed later page steps page back so the next load-more asks for
                            // the same page again: page 3 fails, page returns to 2, and the next
                            // load-more retries 3.
                            if (page > 1) page--;
                            ToastUtils.showToast(context, response != null ? response.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        // The same page rollback applies when the request itself errors.
                        if (page > 1) page--;
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String errorMsg = httpEx.getResult();

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + errorMsg);
                            // 未登录时跳转登录页
                            if (errorCode.equals("401") && errorMsg != null && errorMsg.contains("未登录")) {
                                Intent loginIntent = new Intent(MoreWishListActivity.this, LoginActivity.class);
                                startActivity(loginIntent);
                                return; // 中断执行，等待重新登录
                            }
                        }
                        ToastUtils.showToast(MoreWishListActivity.this, "获取数据失败");
                    }

                    // Both spinners stop here on success and on error.
                    @Override
                    public void onFinished() {
                        dialogDismiss();
                        mRefresh.finishRefreshing();
                        mRefresh.finishLoadmore();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String errorMsg) {
                // A token failure also steps page back, so a load-more can be retried.
                dialogDismiss();
                if (page > 1) page--;
                ToastUtils.showToast(MoreWishListActivity.this, "获取token失败");
            }
        });
    }

    /**
     * Hands the shared list back to the adapter and redraws every row.
     */
    private void setWishList() {
        wishAdapter.resetData(wishList);
        wishAdapter.notifyDataSetChanged();
    }

    /**
     * 提交订单到服务器
     */
    private void commitOrder(WishDonateItemBean wishDonateItemBean, InvoiceTitleBean invoiceTitleBean, String userName, String mobile) {
        // Without network nothing is sent and the pop stays open.
        if (!HttpUtil.isNetworkConnected(MoreWishListActivity.this)) {
            noNetError();
            return;
        }

        // The dialog stays up for the whole submission, from token fetch to response.
        dialogShow();
        String url = "https://api.charity.example/api/donatemethod/wishDonateUsers/front/saveWish";
        TokenManager.getInstance(context).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                // Every body value is sent as a string: the project id as itemId, the wish id as
                // ids, a fixed channel "11", the anonymity flag, a return URL, donor name and
                // mobile, and the invoice email, title, title type and taxpayer number.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("itemId", "" + wishDonateItemBean.getProjectId());
                    obj.put("ids", "" + wishDonateItemBean.getId());
                    obj.put("channel", "11");
                    obj.put("isAnonymous", "" + misAnonymous);
                    obj.put("returnUrl", "https://api.charity.example/*/wishSuccess");
                    obj.put("donationName", userName);
                    obj.put("donationMobile", mobile);
                    obj.put("email", invoiceTitleBean.getEmail());
                    obj.put("title", invoiceTitleBean.getTitle());
                    obj.put("userType", invoiceTitleBean.getTitleType() + "");
                    obj.put("taxpayerNum", invoiceTitleBean.getDutyNumber());

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // The JSON text goes to Tool.getParams as the request body and is posted with the
                // token header.
                RequestParams params = Tool.getParams(obj.toString(), context, url);
                params.addHeader("X-token", token);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e("TAG", "here is createWishOrder" + result);
                        BaseResponse<TradeCreateOrderBean> response = BaseResponse.parse(result, new TypeToken<BaseResponse<TradeCreateOrderBean>>() {
                        });
                        if (response != null && response.getStatusCode() == 1) {
                            TradeCreateOrderBean bean = response.getDataPoints();
                            String orderId = "";
                            if (bean != null) {
                                orderId = bean.getTradeId();
                                // Only a non-empty trade id moves on: it opens
                                // PaymentSelectActivity with the order id and from 6; a success
                                // with no bean or an empty id leaves the pop open with no message.
                                if (orderId != null && orderId.length() > 0) {
                                    Intent intent = new Intent(context, PaymentSelectActivity.class);
                                    intent.putExtra("orderId", orderId);
                                    intent.putExtra("from", 6);
                                    context.startActivity(intent);

                                    // Reloading page one right after the payment screen opens lets
                                    // the list show the wish's new state.
                                    page = 1;
                                    getWishList();
                                    popupWindow1.dismiss();
                                }
                            }
                        } else {
                            // A non-success status shows the server message, or a fallback when
                            // the response did not parse.
                            ToastUtils.showToast(context, response != null ? response.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        // Same 401 handling as the list and detail requests: LoginActivity opens
                        // and no toast is shown.
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String errorMsg = httpEx.getResult();

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + errorMsg);
                            // 未登录时跳转登录页
                            if (errorCode.equals("401") && errorMsg != null && errorMsg.contains("未登录")) {
                                Intent loginIntent = new Intent(MoreWishListActivity.this, LoginActivity.class);
                                startActivity(loginIntent);
                                return; // 中断执行，等待重新登录
                            }
                        }
                        ToastUtils.showToast(MoreWishListActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }

                    @Override // 取消 了
                    public void onCancelled(Callback.CancelledException cex) {
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String errorMsg) {
                // A token failure closes the dialog and toasts; the pop stays open so the user can
                // try again.
                dialogDismiss();
                ToastUtils.showToast(MoreWishListActivity.this, "获取token失败");
            }
        });

    }

    //获取项目是否允许点亮的配置
    private void getLightWishConfig() {

        // Without network the switch keeps its previous value, null on a first load, so the light
        // button stays inactive.
        if (!HttpUtil.isNetworkConnected(MoreWishListActivity.this)) {
            noNetError();
            return;
        }

        String url = "https://api.charity.example/api/dict/dictValue/getDictValueByPcode";
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", MoreWishListActivity.this, url);
                params.addHeader("X-token", token);
                // The switch is read from the dictionary values under one fixed parent code.
                params.addQueryStringParameter("pCode", "00010911");
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", result);
                        BaseResponse<List<LightWishConfigBean>> myResponse = BaseResponse.parse(result, new TypeToken<BaseResponse<List<LightWishConfigBean>>>() {
                        });
                        if (myResponse != null && myResponse.getStatusCode() == 1) {
                            // Only the first returned value is used; an empty or null list leaves
                            // mLightWishConfigBean unchanged.
                            List<LightWishConfigBean> responseList = myResponse.getDataPoints();
                            if (responseList != null && responseList != null && !responseList.isEmpty()) {
                                mLightWishConfigBean = responseList.get(0);
                            }
                        } else {
                            // A non-success status shows the server message or a fallback toast
                            // and keeps the previous switch value.
                            ToastUtils.showToast(MoreWishListActivity.this, myResponse != null ? myResponse.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        // Same 401 handling as the other requests: LoginActivity opens and no
                        // toast is shown.
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String errorMsg = httpEx.getResult();

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + errorMsg);
                            // 未登录时跳转登录页
                            if (errorCode.equals("401") && errorMsg != null && errorMsg.contains("未登录")) {
                                Intent loginIntent = new Intent(MoreWishListActivity.this, LoginActivity.class);
                                startActivity(loginIntent);
                                return; // 中断执行，等待重新登录
                            }
                        }
                        ToastUtils.showToast(MoreWishListActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });
    }
}
