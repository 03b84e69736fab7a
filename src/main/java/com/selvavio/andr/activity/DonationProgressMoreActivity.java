/*
 * Shows the paged list of progress posts for one project, whose id comes from the "projectId"
 * intent extra, and decides whether the donate button is shown. onCreate starts two independent
 * request chains: getDonationList loads one page of posts into mDataList, and getSimple fetches
 * the project and, when its WeChat fundraising method contains "1", hands on to getIfDonation,
 * which sets the button's visibility. Pull-to-refresh, load-more and the search key all reset or
 * advance the shared page counter and then call getDonationList again. Each request first asks
 * TokenManager for a token and sends it as the X-token header.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.IfDonationBean;
import com.selvavio.andr.bean.PageResponse;
import com.selvavio.andr.bean.ProjectBean;
import com.selvavio.andr.bean.ProjectProgressBean;
import com.selvavio.andr.bean.UserBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;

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
 * 项目进展列表页面
 */
@ContentView(R.layout.activity_donation_progress_more)
public class DonationProgressMoreActivity extends BaseActivity {
    /**
     * Used as the log tag by the HTTP error handlers in all three request methods.
     */
    private static final String TAG = DonationProgressMoreActivity.class.getName();
    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.listview)
    private ListView mListview;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;
    @ViewInject(R.id.search_et)
    private EditText mSearchEt;
    @ViewInject(R.id.donation_btn)
    private Button donation_btn;

    @ViewInject(R.id.count_tv)
    private TextView count_tv;

    /**
     * Backing list shared with the adapter and the item click handler; it is cleared only when
     * page 1 arrives, and later pages are appended to it.
     */
    private List<ProjectProgressBean> mDataList = new ArrayList<>();
    private AAComAdapter mDonationAdapter;
    /**
     * 1-based number of the page being requested; the failure paths of getDonationList step it
     * back, so a failed load-more asks for the same page again next time.
     */
    private int page = 1;
    /**
     * Page count reported by the server; load-more stops once page reaches it.
     */
    private int totalPage = 1;
    /**
     * Project id read from the intent; it is sent with every request and passed on to the detail
     * and donation screens.
     */
    private String mId;
    private UserBean userBean = new UserBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initView, which uses the injected views straight away.
        x.view().inject(this);
        initView();
        // The list request and the donation check run in parallel; only getSimple shows the
        // loading dialog, and either chain may dismiss it.
        getDonationList();
        getSimple();
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("项目进展");
        mId = getIntent().getStringExtra("projectId");
        loadingDialog = createLoadingDialog(context, null);
        // Row binder for item_progress; each row shows the publish line, the title and a picture
        // with rounded corners.
        mDonationAdapter = new AAComAdapter<ProjectProgressBean>(this, R.layout.item_progress, mDataList) {
            @Override
            public void convert(AAViewHolder holder, ProjectProgressBean item) {
                TextView progess_time_tv = holder.getTextView(R.id.progess_time_tv);
                TextView content_tv = holder.getTextView(R.id.progess_content_tv);
                ImageView iv = holder.getImage(R.id.progess_iv);

                // For example, a post with pubTime "2021-05-01" and creator "A" reads "2021-05-01
                // 由A发布".
                progess_time_tv.setText(item.getPubTime()+"   由"+item.getCreator()+"发布");
                content_tv.setText(item.getTitle());
                // Loads the picture with an 8-pixel corner radius, using default_ic as the
                // placeholder.
                Tool.getImageByCorners(DonationProgressMoreActivity.this,item.getPic(),R.mipmap.default_ic,iv,8);
            }
        };

        mListview.setAdapter(mDonationAdapter);
        mListview.setOnItemClickListener((parent,view,position,id)->{
            // The position is read straight from mDataList, so the tap is ignored while the list
            // is empty.
            if (mDataList.size()>0) {
                ProjectProgressBean bean = mDataList.get(position);
                Intent intent = new Intent(this,DonationProgressDetailActivity.class);
                // The detail screen gets both the project id and the id of the tapped post.
                intent.putExtra("projectId",mId);
                intent.putExtra("Id",bean.getId());
                startActivity(intent);
            }
        });

        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A pull-down always starts again from page 1, and getDonationList clears the old
                // rows when that page returns.
                page = 1;
                getDonationList();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // With totalPage 3, load-more takes page from 1 to 2 and then from 2 to 3; the
                // next swipe only closes the footer and shows the no-more-data toast.
                if (page<totalPage) {
                    page++;
                    getDonationList();
                } else {
                    mRefresh.finishLoadmore();
                    ToastUtils.showToast(DonationProgressMoreActivity.this,"没有更多数据");
                }

            }
        });

        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Action id 3 is EditorInfo.IME_ACTION_SEARCH; any other action returns false and
                // is left to the default handling.
                if (actionId==3) {
                    // A blank query consumes the key but starts no search, so the list stays as it
                    // is.
                    if (TextUtils.isEmpty(mSearchEt.getText().toString().trim()))
                        return true;
                    // A search restarts at page 1; the keyword itself is read from the field
                    // inside getDonationList.
                    page = 1;
                    getDonationList();
                    return true;
                }
                return false;
            }
        });
    }

    @Event(value = {
            R.id.back,
            R.id.donation_btn
    }, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.donation_btn:
                // Opens the donation screen only after the login check passes; otherwise it sends
                // the user to log in.
                Tool.isLogin(DonationProgressMoreActivity.this, new Tool.LoginCheckCallback() {
                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            //已登录：
                            Intent intent = new Intent(DonationProgressMoreActivity.this, DonationOnceActivity.class);
                            intent.putExtra("projectId", mId);
                            enterActivity(intent);
                        } else {
                            Tool.goLogin(DonationProgressMoreActivity.this);
                        }
                    }
                });
                break;
        }
    }

    //判断是否可以捐赠
    private void getSimple() {
        // Without a network it reports the error and returns before the loading dialog is shown.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        // 显示"加载中"的对话框
        dialogShow();

        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", DonationProgressMoreActivity.this,
                        "https://app.donation.example/api/project/project/gyb/front/jet/getSimple");
                params.addHeader("X-token", token);
                // Only the project id is needed to fetch the project summary.
                params.addQueryStringParameter("id", mId);


                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result ===>", params + result);

                        BaseResponse<ProjectBean> response = BaseResponse.parse(result,
                                new TypeToken<BaseResponse<ProjectBean>>() {

                                });
                        // A status code of 1 counts as success; any other code, or an unparsable
                        // body, shows the server message or a generic failure toast.
                        if (response != null && response.getStatusCode() == 1) {
                            ProjectBean projectBean = response.getDataPoints();
                            String wechatFundraisingMethod = projectBean != null ? projectBean.getWechatFundraisingMethod() : null;
                            // The donation check runs only when the method string contains "1",
                            // for example "1" or "1,2"; for "2" or a null value the dialog is
                            // closed and the button keeps its layout visibility.
                            if (wechatFundraisingMethod != null && wechatFundraisingMethod.contains("1")) {
                                // The loading dialog stays open here; getIfDonation's callbacks
                                // close it.
                                getIfDonation(projectBean);
                            } else {
                                dialogDismiss();
                            }
                        } else {
                            ToastUtils.showToast(DonationProgressMoreActivity.this,
                                    response != null ? response.getStatusMessage() : "获取数据失败");
                            dialogDismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();

                        // 检查是否是 HttpException 并且包含 401 错误
                        if (ex instanceof HttpException) {
                            HttpException httpException = (HttpException) ex;
                            String errorCode = httpException.getErrorCode(); // 获取状态码
                            String errorMessage = httpException.getResult(); // 获取错误消息

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + errorMessage);

                            // Only a 401 whose body contains "未登录" opens LoginActivity, and the
                            // return skips the generic toast and the finishRefresh call that
                            // follows it.
                            if (errorCode.equals("401") && errorMessage != null) {
                                // 检查响应体是否包含“未登录”
                                if (errorMessage.contains("未登录")) {
                                    // 处理未登录错误，例如重定向到登录页面
                                    Intent intent = new Intent(DonationProgressMoreActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                        }

                        // 显示通用错误消息
                        ToastUtils.showToast(DonationProgressMoreActivity.this, "获取数据失败");
                        finishRefresh();
                    }


                    @Override
                    public void onCancelled(CancelledException cex) {
                        dialogDismiss();
                        finishRefresh();
                    }

                    @Override
                    public void onFinished() {
                        // Ends any refresh or load-more animation whatever the outcome of the
                        // request.
                        finishRefresh();
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                // With no token no request is sent, so the dialog and refresh state are cleared
                // here.
                dialogDismiss();
                finishRefresh();
                ToastUtils.showToast(DonationProgressMoreActivity.this, "获取token失败");
            }
        });
    }

    private void getIfDonation(ProjectBean projectBean) {
        // No dialogShow here, because it runs only from getSimple, which has already opened the
        // dialog.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }

        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", DonationProgressMoreActivity.this,
                        "https://app.donation.example/api/project/project/gyb/front/jet/isReceiveDonate");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("id", mId);
                // The caller passes projectBean only after reading a non-null fundraising method
                // from it, so the tenant id is read from a non-null bean.
                params.addQueryStringParameter("tenantId", projectBean.getTenantId());


                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result ===>", params + result);

                        BaseResponse<IfDonationBean> response = BaseResponse.parse(result,
                                new TypeToken<BaseResponse<IfDonationBean>>() {

                                });
                        if (response != null && response.getStatusCode() == 1) {
                            IfDonationBean ifDonation = response.getDataPoints();
                            // The server's flag alone sets the button: VISIBLE when it is true and
                            // GONE when it is false.
                            if (ifDonation.isReceiveDonate()) {
                                donation_btn.setVisibility(View.VISIBLE);
                            } else {
                                donation_btn.setVisibility(View.GONE);
                            }
                        } else {
                            ToastUtils.showToast(DonationProgressMoreActivity.this,
                                    response != null ? response.getStatusMessage() : "获取数据失败");
                        }
                        // Closes the dialog that getSimple opened, on success and on a failure
                        // status alike.
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();

                        // 检查是否是 HttpException 并且包含 401 错误
                        if (ex instanceof HttpException) {
                            HttpException httpException = (HttpException) ex;
                            String errorCode = httpException.getErrorCode(); // 获取状态码
                            String errorMessage = httpException.getResult(); // 获取错误消息

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + errorMessage);

                            if (errorCode.equals("401") && errorMessage != null) {
                                // 检查响应体是否包含“未登录”
                                if (errorMessage.contains("未登录")) {
                                    // 处理未登录错误，例如重定向到登录页面
                                    Intent intent = new Intent(DonationProgressMoreActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                        }

                        // 显示通用错误消息
                        ToastUtils.showToast(DonationProgressMoreActivity.this, "获取数据失败");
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
                dialogDismiss();
                ToastUtils.showToast(DonationProgressMoreActivity.this, "获取token失败");
            }
        });
    }


    private void getDonationList() {
        if (!HttpUtil.isNetworkConnected(this)) {
            // Undoes the increment made by load-more so that the same page is retried later; page
            // 1 is never lowered.
            if (page > 1) page--;
            noNetError();
            finishRefresh();
            return;
        }

        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", DonationProgressMoreActivity.this,
                        "https://app.donation.example/api/cms/article/front/jet/listPage");
                params.addHeader("X-token", token);
                // The request asks for 10 posts per page on the current page number.
                params.addQueryStringParameter("pageNo", String.valueOf(page));
                params.addQueryStringParameter("pageSize", "10");
                params.addQueryStringParameter("weChat", "true");
                params.addQueryStringParameter("projectId", mId);
                params.addQueryStringParameter("projectType", "1");
                // The field's raw text is sent on every load, so refresh and load-more keep
                // filtering by whatever is typed in the search box.
                params.addQueryStringParameter("keyword", mSearchEt.getEditableText().toString());


                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result ===>", params + result);

                        BaseResponse<PageResponse<ProjectProgressBean>> response = BaseResponse.parse(result,
                                new TypeToken<BaseResponse<PageResponse<ProjectProgressBean>>>() {

                                });
                        if (response != null && response.getStatusCode() == 1) {
                            PageResponse<ProjectProgressBean> projects = response.getDataPoints();
                            if (projects != null) {
                                // Refreshed on each successful page so that load-more uses the
                                // latest page count.
                                totalPage = projects.getPages();
                                //设置共计
                                int textColor = getResources().getColor(R.color.main_tab_select);
                                // Masking with 0xFFFFFF drops the alpha byte, so a color of
                                // 0xFF3A7BD5 becomes "#3A7BD5" for the font tag.
                                String    hexColor = String.format("#%06X", (0xFFFFFF & textColor));
                                String infoStr="共<font color=\"" + hexColor + "\">"+projects.getTotal()+"</font>条进展";
                                count_tv.setText(Html.fromHtml(infoStr));
                                List<ProjectProgressBean> tempList = projects.getList();
                                // Page 1 replaces the rows (refresh or search); any later page is
                                // appended to them.
                                if (page == 1) {
                                    mDataList.clear();
                                }
                                // A null or empty page list adds nothing, but the count text above
                                // has already been updated.
                                if (tempList != null && !tempList.isEmpty()) {
                                    mDataList.addAll(tempList);
                                }

                                // Hands the shared list to the adapter again before the redraw.
                                mDonationAdapter.resetData(mDataList);
                                mDonationAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A failure status rolls the page back in the same way as a network
                            // error.
                            if (page > 1) page--;
                            ToastUtils.showToast(DonationProgressMoreActivity.this,
                                    response != null ? response.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // The rollback happens before the 401 check, so it also applies when the
                        // login screen is opened.
                        if (page > 1) page--;
                        ex.printStackTrace();
                        dialogDismiss();

                        // 检查是否是 HttpException 并且包含 401 错误
                        if (ex instanceof HttpException) {
                            HttpException httpException = (HttpException) ex;
                            String errorCode = httpException.getErrorCode(); // 获取状态码
                            String errorMessage = httpException.getResult(); // 获取错误消息

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + errorMessage);

                            if (errorCode.equals("401") && errorMessage != null) {
                                // 检查响应体是否包含“未登录”
                                if (errorMessage.contains("未登录")) {
                                    // 处理未登录错误，例如重定向到登录页面
                                    Intent intent = new Intent(DonationProgressMoreActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                        }

                        // 显示通用错误消息
                        ToastUtils.showToast(DonationProgressMoreActivity.this, "获取数据失败");
                        // Reached only when the login redirect above did not return early.
                        finishRefresh();
                    }


                    @Override
                    public void onCancelled(CancelledException cex) {
                        dialogDismiss();
                        finishRefresh();
                    }

                    @Override
                    public void onFinished() {
                        finishRefresh();
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                dialogDismiss();
                finishRefresh();
                ToastUtils.showToast(DonationProgressMoreActivity.this, "获取token失败");
                // Rolls the page back so that the page whose token request failed is asked for
                // again next time.
                if (page > 1) page--;
            }
        });
    }

    /**
     * Ends both the header and the footer animation, since callers do not track which gesture
     * started the load.
     */
    private void finishRefresh() {
        if (mRefresh != null) {
            mRefresh.finishRefreshing();
            mRefresh.finishLoadmore();
        }
    }
}
