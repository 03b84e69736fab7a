/*
 * Shows a project's financial disclosure screen. On create it reads the project id from the
 * launching intent and fires three independent authenticated GET requests: one for the disclosure
 * period and total amount, one for the project's name, image and organisations, and one for a
 * paged list of disclosure records. Each request first gets a token from TokenManager and sends it
 * as the X-token header, and a 401 whose body contains the not-logged-in text opens LoginActivity.
 * The fetched records are held in mList and redrawn by setData, while page and isLoading gate the
 * load-more tap. Tapping an attachment name downloads the file into the app's external files
 * directory once storage permission is held.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.gson.reflect.TypeToken;
import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.FinancialBean;
import com.selvavio.andr.bean.FinancialContentBean;
import com.selvavio.andr.bean.FinancialCountBean;
import com.selvavio.andr.bean.FinancialFileBean;
import com.selvavio.andr.bean.PageResponse;
import com.selvavio.andr.bean.ProjectBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 项目财务披露
 */
@ContentView(R.layout.activity_financial_records)
public class FinancialRecordsActivity extends BaseActivity {

    /**
     * Tag for the Log.e lines that report HttpException error codes and bodies.
     */
    private static final String TAG = "com.selvavio.andr.activity.FinancialRecordsActivity";

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.img)
    private ImageView img;
    @ViewInject(R.id.name_tv)
    private TextView name_tv;
    @ViewInject(R.id.time_tv)
    private TextView time_tv;
    @ViewInject(R.id.sum_amount_tv)
    private TextView sum_amount_tv;
    @ViewInject(R.id.listview)
    private LinearLayout mListview;
    @ViewInject(R.id.list_more_tv)
    private TextView list_more_tv;
    @ViewInject(R.id.list_count_tv)
    private TextView list_count_tv;
    @ViewInject(R.id.charity_org_tv1)
    private TextView charity_org_tv1;
    @ViewInject(R.id.charity_org_tv3)
    private TextView charity_org_tv3;

    /**
     * Stays null until getSimple succeeds, and the organisation and project click cases check it,
     * so taps made before that response do nothing.
     */
    private ProjectBean mProjectBean;

    /**
     * Taken from the intent extra "projectId" and sent as projectId to the summary and list
     * requests and as id to getSimple.
     */
    private String mProjectId;
    /**
     * One-based page number sent as pageNo. It is raised before a load-more request and lowered
     * again on every failure path in getList, so a failed page can be requested again with the
     * same number, and it never goes below 1.
     */
    private int page = 1;
    /**
     * True from the start of a getList request until onFinished or the token failure callback, so
     * a second load-more tap cannot start an overlapping request.
     */
    private boolean isLoading = false;
    /**
     * All records shown so far. Page 1 replaces it and later pages append to it, and setData
     * always draws the whole list.
     */
    private List<FinancialBean> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields and binds the @Event handler, so it must run before
        // initView touches title.
        x.view().inject(this);

        // Must run before the three requests, because they all read mProjectId, which initView
        // sets.
        initView();
        // 获取详情数据
        getCount();
        // The three requests run concurrently, and each callback updates only its own views and
        // dismisses the dialog, so their completion order does not matter.
        getSimple();
        getList();
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("财务披露");
        // This is null when the launching intent carries no projectId extra.
        mProjectId = getIntent().getStringExtra("projectId");
    }

    @Event(type = View.OnClickListener.class, value = {
            R.id.back,
            R.id.charity_org_rl,
            R.id.charity_org_rl1,
            R.id.project_rl,
            R.id.list_more_tv,
    })
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // 返回
                finish();
                break;
            case R.id.charity_org_rl:
                if (mProjectBean != null) {
                    // 跳转机构详情
                    Intent intent = new Intent(context, OrgDetailActivity.class);
                    // "from" 0 marks the managing organisation, and the executing-organisation row
                    // passes 1.
                    intent.putExtra("from", 0);
                    intent.putExtra("Id", mProjectBean.getManageOrgid());
                    enterActivity(intent);
                }
                break;
            case R.id.charity_org_rl1:
                if (mProjectBean != null) {
                    // 跳转机构详情
                    Intent intent = new Intent(context, OrgDetailActivity.class);
                    intent.putExtra("from", 1);
                    // Uses getExecuteOrgid1 when it is non-empty and otherwise getExecuteOrgid.
                    // TextUtils.isEmpty treats null and "" alike.
                    if (TextUtils.isEmpty(mProjectBean.getExecuteOrgid1())) {
                        intent.putExtra("Id", mProjectBean.getExecuteOrgid());
                    } else {
                        intent.putExtra("Id", mProjectBean.getExecuteOrgid1());
                    }
                    enterActivity(intent);
                }
                break;
            case R.id.project_rl:
                // 跳转项目详情
                if (mProjectBean != null) {
                    Intent intent = new Intent(context, ProjectDetailActivity.class);
                    intent.putExtra("projectId", mProjectBean.getProjectId());
                    enterActivity(intent);
                }
                break;
            case R.id.list_more_tv:
                // Loads more only when no list request is pending and the label still reads the
                // load-more text set by getList. Once getList shows the no-more text, taps are
                // ignored.
                if (!isLoading && list_more_tv.getText().toString().equals("查看更多")) {
                    // Raised before the request, and getList lowers it again if the request fails.
                    page++;
                    getList();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取财务披露汇总
     */
    private void getCount() {
        // When offline it shows noNetError and skips both the token fetch and the request.
        if (!HttpUtil.isNetworkConnected(this)) {
            // 网络不可用，显示错误信息或提示用户
            noNetError();
            return;
        }
        // The token arrives asynchronously, so the request is built and sent only inside
        // onSuccess.
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                // token 获取成功，发起需要认证的请求
                RequestParams params = Tool.getParams("", FinancialRecordsActivity.this,
                        "https://api.charity.example/api/project/financialDisclosure/front/getDetail");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("projectId", mProjectId);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result ===>", params + result);
                        // The anonymous TypeToken keeps the generic FinancialCountBean type for
                        // parsing, and a status code of 1 is the only success case.
                        BaseResponse<FinancialCountBean> baseResponse = BaseResponse.parse(result, new TypeToken<BaseResponse<FinancialCountBean>>() {
                        });
                        if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                            // 获取数据成功
                            FinancialCountBean dataPoints = baseResponse.getDataPoints();
                            // Keeps the text before the first space of the start and end times, so
                            // a "date time" value yields its date part. The two parts are joined
                            // with 至 for the period label.
                            String time1 = dataPoints.getStartTime().substring(0, dataPoints.getStartTime().indexOf(" "));
                            String time2 = dataPoints.getEndTime().substring(0, dataPoints.getEndTime().indexOf(" "));
                            time_tv.setText("财务披露周期    " + time1 + "至" + time2);
                            // Shows the total amount followed by the yuan unit.
                            sum_amount_tv.setText(dataPoints.getAmount() + "元");
                        } else {
                            // 获取数据失败
                            ToastUtils.showToast(FinancialRecordsActivity.this,
                                    baseResponse != null ? baseResponse.getStatusMessage() : "获取数据失败");
                        }
                        // 关闭弹窗
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // 网络请求失败，解析失败的错误信息
                        ex.printStackTrace();
                        // 关闭弹窗
                        dialogDismiss();
                        // Only an HttpException carries the HTTP error code and response body
                        // examined below.
                        if (ex instanceof HttpException) { // 网络错误
                            HttpException httpEx = (HttpException) ex;
                            String responseCode = httpEx.getErrorCode();
                            String errorMsg = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + responseCode + ", result: " + errorMsg);
                            // Only a 401 whose body contains 未登录 opens the login screen and
                            // returns without a toast. Any other error falls through to the
                            // generic failure toast.
                            if (responseCode.equals("401") && errorMsg != null && errorMsg.contains("未登录")) {
                                // 跳转登录页面
                                Intent intent = new Intent(FinancialRecordsActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(FinancialRecordsActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        // 关闭弹窗
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            }

            // Token failure ends the chain here, with the dialog closed and a token error toast.
            @Override
            public void onFailure(String errorMessage) {
                // 关闭弹窗
                dialogDismiss();
                // token 获取失败，处理错误情况
                ToastUtils.showToast(FinancialRecordsActivity.this, "获取token失败");
            }
        });
    }

    /**
     * 获取项目信息
     */
    private void getSimple() {
        if (!HttpUtil.isNetworkConnected(this)) {
            // 网络不可用，显示错误信息或提示用户
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                // token 获取成功，发起需要认证的请求
                RequestParams params = Tool.getParams("", FinancialRecordsActivity.this,
                        "https://api.charity.example/api/project/project/gyb/front/jet/getSimple");
                params.addHeader("X-token", token);
                // This endpoint takes the project id under the name id, not projectId.
                params.addQueryStringParameter("id", mProjectId);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result ===>", params + result);
                        BaseResponse<ProjectBean> baseResponse = BaseResponse.parse(result, new TypeToken<BaseResponse<ProjectBean>>() {
                        });
                        if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                            // 获取数据成功
                            mProjectBean = baseResponse.getDataPoints();
                            name_tv.setText(mProjectBean.getName());
                            // 项目图片
                            Tool.getImageByCorners(FinancialRecordsActivity.this, mProjectBean.getImage(), R.mipmap.default_ic, img, 8.0F);
                            // The managing and executing organisation names fill the two rows that
                            // lead to OrgDetailActivity.
                            charity_org_tv1.setText(mProjectBean.getManageOrgname());
                            charity_org_tv3.setText(mProjectBean.getExecuteOrgname());
                        } else {
                            // 获取数据失败
                            ToastUtils.showToast(FinancialRecordsActivity.this,
                                    baseResponse != null ? baseResponse.getStatusMessage() : "获取数据失败");
                        }
                        // 关闭弹窗
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // 网络请求失败，解析失败的错误信息
                        ex.printStackTrace();
                        // 关闭弹窗
                        dialogDismiss();
                        if (ex instanceof HttpException) { // 网络错误
                            HttpException httpEx = (HttpException) ex;
                            String responseCode = httpEx.getErrorCode();
                            String errorMsg = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + responseCode + ", result: " + errorMsg);
                            if (responseCode.equals("401") && errorMsg != null && errorMsg.contains("未登录")) {
                                // 跳转登录页面
                                Intent intent = new Intent(FinancialRecordsActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(FinancialRecordsActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        // 关闭弹窗
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            }

            @Override
            public void onFailure(String errorMessage) {
                // 关闭弹窗
                dialogDismiss();
                // token 获取失败，处理错误情况
                ToastUtils.showToast(FinancialRecordsActivity.this, "获取token失败");
            }
        });
    }

    /**
     * 获取列表
     */
    private void getList() {
        if (!HttpUtil.isNetworkConnected(this)) {
            // Rolls back the increment made by the load-more tap, so the same page is requested on
            // the next tap.
            if (page > 1) {
                page--;
            }
            // 网络不可用，显示错误信息或提示用户
            noNetError();
            return;
        }
        // Set before the token fetch, so the whole round trip counts as loading.
        isLoading = true;
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                // token 获取成功，发起需要认证的请求
                RequestParams params = Tool.getParams("", FinancialRecordsActivity.this,
                        "https://api.charity.example/api/project/financialDisclosure/front/getListByPage");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("pageNo", page + "");
                // Pages hold 5 records. For example, a total of 12 gives 3 pages.
                params.addQueryStringParameter("pageSize", "5");
                params.addQueryStringParameter("projectId", mProjectId);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);
                        // 使用封装好的解析方法
                        BaseResponse<PageResponse<FinancialBean>> baseResponse = BaseResponse.parse(result, new TypeToken<BaseResponse<PageResponse<FinancialBean>>>() {
                        });
                        if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                            // 操作成功
                            PageResponse<FinancialBean> dataPoints = baseResponse.getDataPoints();
                            if (dataPoints != null) {
                                int pages = dataPoints.getPages();
                                int total = dataPoints.getTotal();
                                // The no-more label is shown when the current page is the last one
                                // or the server reports 0 pages. For example, with total 12 and
                                // pages 3, pages 1 and 2 show the load-more text and page 3 shows
                                // the no-more text.
                                if (page == pages) {
                                    list_more_tv.setText("没有更多数据");
                                } else if (pages == 0) {
                                    list_more_tv.setText("没有更多数据");
                                } else {
                                    list_more_tv.setText("查看更多");
                                }
                                // Shows the server's total record count, not the number of records
                                // loaded so far.
                                list_count_tv.setText(total + "条");
                                List<FinancialBean> list = dataPoints.getList();
                                if (list != null && !list.isEmpty()) {
                                    // The first page replaces the list, so a fresh load drops any
                                    // earlier records, and later pages append.
                                    if (page == 1) {
                                        mList = list;
                                    } else {
                                        mList.addAll(list);
                                    }
                                    setData();
                                } else {
                                    // A null or empty page resets the list to empty and redraws
                                    // it, which clears any rows already shown.
                                    mList = new ArrayList<>();
                                    setData();
                                }
                            }
                        } else {
                            // A non-success status also rolls back the page increment before the
                            // failure toast.
                            if (page > 1) {
                                page--;
                            }
                            ToastUtils.showToast(FinancialRecordsActivity.this, "获取数据失败");
                        }
                        // 关闭弹窗
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // 网络请求失败，解析失败的错误信息
                        ex.printStackTrace();
                        // Network or parse errors also roll back the page before the login check,
                        // so the same page can be retried.
                        if (page > 1) {
                            page--;
                        }
                        // 关闭弹窗
                        dialogDismiss();
                        if (ex instanceof HttpException) { // 网络错误
                            HttpException httpEx = (HttpException) ex;
                            String responseCode = httpEx.getErrorCode();
                            String errorMsg = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + responseCode + ", result: " + errorMsg);
                            if (responseCode.equals("401") && errorMsg != null && errorMsg.contains("未登录")) {
                                // 跳转登录页面
                                Intent intent = new Intent(FinancialRecordsActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(FinancialRecordsActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        // 关闭弹窗
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        // Clears the loading flag for success, error and cancel alike, including
                        // the error path that returns early to open the login screen.
                        isLoading = false;
                        // 关闭弹窗
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String errorMessage) {
                // The token failure path never starts an HTTP call, so onFinished never runs, and
                // the flag and page are reset here instead.
                isLoading = false;
                if (page > 1) {
                    page--;
                }
                // 关闭弹窗
                dialogDismiss();
                // token 获取失败，处理错误情况
                ToastUtils.showToast(FinancialRecordsActivity.this, "获取token失败");
            }
        });
    }

    /**
     * Redraws the whole record list from mList on each call. It clears the container and inflates
     * one item per record, filling in the period, amount and execution summary. Each detail entry
     * gets a content row, and under each row the record's materials are listed as tappable files.
     * The arrow is wired to expand or collapse the item. Because everything is rebuilt, every item
     * starts collapsed after a page loads.
     */
    private void setData() {
        mListview.removeAllViews();
        for (FinancialBean financialBean : mList) {
            // Inflates with no parent, so the item is attached only by addView at the end of the
            // loop.
            View view = LayoutInflater.from(this).inflate(R.layout.item_financial_records, null);
            TextView time = view.findViewById(R.id.time_tv);
            TextView amount = view.findViewById(R.id.amount_tv);
            RelativeLayout top_rl = view.findViewById(R.id.top_rl);
            ImageView arrow = view.findViewById(R.id.arrow_iv);
            LinearLayout expand_ly = view.findViewById(R.id.expand_ly);
            LinearLayout list_ly = view.findViewById(R.id.content_list_ly);
            TextView overview = view.findViewById(R.id.overview_tv);

            // Uses the same trimming as the summary: the text before the first space of each time,
            // joined by 至.
            String time1 = financialBean.getStartTime().substring(0, financialBean.getStartTime().indexOf(" "));
            String time2 = financialBean.getEndTime().substring(0, financialBean.getEndTime().indexOf(" "));
            time.setText(time1 + "至" + time2);
            amount.setText(financialBean.getAmount() + "");
            overview.setText("执行概况：" + financialBean.getContent());

            // Each item starts collapsed, and only the arrow listener below changes this.
            expand_ly.setVisibility(View.GONE);
            list_ly.removeAllViews();
            for (int i = 0; i < financialBean.getDetailList().size(); i++) {
                FinancialContentBean contentBean = financialBean.getDetailList().get(i);
                LinearLayout v1 = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_financial_records_content, null);
                TextView content_item_tv = v1.findViewById(R.id.content_item_tv);
                LinearLayout file_ly = v1.findViewById(R.id.file_ly);
                LinearLayout file_list_ly = v1.findViewById(R.id.file_list_ly);
                // Each content row reads as first category, dash, second category, then the amount
                // after a Chinese comma.
                content_item_tv.setText(contentBean.getCategoryOneName() + "-" + contentBean.getCategoryTwoName() + "，" + contentBean.getAmount());
                file_list_ly.removeAllViews();
                // The file rows come from the record's materials, not from the detail entry, so
                // every content row of a record lists the same attachments. The file section is
                // hidden when there are none.
                if (financialBean.getMaterials().size() > 0) {
                    file_ly.setVisibility(View.VISIBLE);
                    for (int j = 0; j < financialBean.getMaterials().size(); j++) {
                        FinancialFileBean fileBean = financialBean.getMaterials().get(j);
                        LinearLayout v2 = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_financial_records_content_file, null);
                        ImageView file_iv = v2.findViewById(R.id.file_iv);
                        TextView file_name_tv = v2.findViewById(R.id.file_name_tv);
                        // A type of exactly "pdf" gets the PDF icon, and any other type gets the
                        // picture icon.
                        if (fileBean.getType().equals("pdf")) {
                            file_iv.setImageResource(R.mipmap.pdf);
                        } else {
                            file_iv.setImageResource(R.mipmap.pic);
                        }
                        file_name_tv.setText(fileBean.getName());
                        // The lambda captures this iteration's fileBean, so each name downloads
                        // its own URL under its own name.
                        file_name_tv.setOnClickListener(v -> {
                            // 点击文件名下载文件
                            downloadFile(fileBean.getUrl(), fileBean.getName());
                        });
                        file_list_ly.addView(v2);
                    }
                } else {
                    file_ly.setVisibility(View.GONE);
                }
                list_ly.addView(v1);
            }
            // 箭头点击事件
            RelativeLayout finalTop_rl = top_rl;
            // Toggles between two states. A collapsed item becomes visible with the top-rounded
            // background and the arrow turned 180 degrees, and an expanded item goes back to
            // hidden with the fully rounded background and the arrow at 0.
            arrow.setOnClickListener(v -> {
                // 切换展开/收起
                if (expand_ly.getVisibility() == View.GONE) {
                    expand_ly.setVisibility(View.VISIBLE);
                    // 改变top_rl背景
                    finalTop_rl.setBackgroundResource(R.drawable.gray_bg_r8_top);
                    // 箭头旋转180度
                    arrow.setRotation(180);
                } else {
                    expand_ly.setVisibility(View.GONE);
                    finalTop_rl.setBackgroundResource(R.drawable.gray_bg_r8);
                    // 箭头旋转回原位置
                    arrow.setRotation(0);
                }
            });
            mListview.addView(view);
        }
    }

    /**
     * 下载文件
     */
    private void downloadFile(String url, String fileName) {
        // Checks the network first, so an offline tap shows a toast and never touches permissions.
        if (!HttpUtil.isNetworkConnected(this)) {
            ToastUtils.showToast(this, "网络连接不可用，请检查网络设置");
            return;
        }
        // 检查存储权限
        if (checkStoragePermission()) {
            // Starts the download only when the permission is already held. Otherwise it requests
            // it, and the user must tap the file name again after granting.
            startDownload(url, fileName);
        } else {
            // 请求权限
            requestStoragePermission();
        }
    }

    /**
     * 检查存储权限
     */
    private boolean checkStoragePermission() {
        // Checks WRITE_EXTERNAL_STORAGE against PERMISSION_GRANTED.
        return ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 请求存储权限
     */
    private void requestStoragePermission() {
        // The request code 1001 is matched in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, 1001);
    }

    /**
     * 处理权限请求结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only shows a toast for the result and does not start the pending download itself.
        if (requestCode == 1001) {
            // An empty grantResults array, as when the request is interrupted, is treated as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ToastUtils.showToast(this, "权限获取成功");
            } else {
                ToastUtils.showToast(this, "权限被拒绝，无法下载文件");
            }
        }
    }


    /**
     * 开始下载文件
     */
    private void startDownload(String url, String fileName) {
        // The returned path already ends with a slash, so the file name is appended directly.
        String downloadPath = getDownloadPath();
        String savePath = downloadPath + fileName;
        // Refuses any name whose canonical path leaves the download directory. For example, a name
        // beginning with ../ resolves to the parent directory, fails the prefix test, and shows
        // the failure toast without any request.
        if (!isInsideDir(new File(downloadPath), new File(savePath))) {
            ToastUtils.showToast(this, "文件下载失败");
            return;
        }
        // 显示下载进度弹窗
        showDownloadProgressDialog();
        // 创建下载参数
        RequestParams params = new RequestParams(Tool.serverUrl(url));
        // 设置保存路径（应用外部存储目录下）
        params.setSaveFilePath(savePath);
        // 自动重命名文件，避免覆盖现有文件
        params.setAutoRename(true);

        // 使用下载回调来处理进度
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                // 下载成功
                runOnUiThread(() -> {
                    String message = "文件下载成功：" + result.getAbsolutePath();
                    ToastUtils.showToast(FinancialRecordsActivity.this, message);
                    dismissDownloadProgressDialog();
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // 下载失败
                runOnUiThread(() -> {
                    String message = "文件下载失败：" + ex.getMessage();
                    ToastUtils.showToast(FinancialRecordsActivity.this, message);
                    dismissDownloadProgressDialog();
                });
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // 下载被取消
                runOnUiThread(() -> {
                    String message = "文件下载已取消";
                    ToastUtils.showToast(FinancialRecordsActivity.this, message);
                    dismissDownloadProgressDialog();
                });
            }

            @Override
            public void onFinished() {
                // 下载完成
                runOnUiThread(() -> dismissDownloadProgressDialog());
            }

            @Override
            public void onWaiting() {
                // 下载等待
            }

            @Override
            public void onStarted() {
                // 下载开始
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // 更新下载进度
                updateDownloadProgress(total, current);
            }
        });
    }

    /**
     * 判断文件是否位于指定目录内
     */
    private boolean isInsideDir(File dir, File file) {
        try {
            // Appending the separator stops a sibling directory that shares the prefix from
            // passing. For example, ".../downloads2/a" does not start with ".../downloads/".
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside the directory, so the download is
            // refused.
            return false;
        }
    }

    /**
     * 获取下载路径
     */
    private String getDownloadPath() {
        // 使用应用外部存储目录
        String downloadPath = getExternalFilesDir(null) + "/downloads/";
        // Builds the downloads subfolder of the app-specific external files directory.
        File dir = new File(downloadPath);
        if (!dir.exists()) {
            // mkdirs also creates any missing parent directories.
            dir.mkdirs();
        }
        // The returned path ends with "/" so startDownload can concatenate the file name.
        return downloadPath;
    }

    /**
     * 显示下载进度弹窗
     */
    private void showDownloadProgressDialog() {
    }

    /**
     * 更新下载进度
     */
    private void updateDownloadProgress(long total, long current) {
        // A total of 0 or less means the size is unknown and would divide by zero, so it returns
        // early. Otherwise, for example, current 50 and total 200 give 50 * 100 / 200 = 25 percent
        // in integer arithmetic.
        if (total <= 0) {
            return;
        }
        // 计算下载进度百分比
        long percentage = (current * 100) / total;
    }

    /**
     * 关闭下载进度弹窗
     */
    private void dismissDownloadProgressDialog() {
    }
}
