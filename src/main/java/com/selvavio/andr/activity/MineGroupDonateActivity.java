/*
 * Shows the signed-in user's team donations: a header with the total amount and donation count,
 * and a paged list of teams below it. onCreate binds the views, builds the adapter and the refresh
 * listeners, then starts two requests that do not depend on each other, and each of them first
 * fetches a token from TokenManager. The list request shares the page and pageTotal fields with
 * the refresh listener, and every failure path moves page back by one. Each row's share button
 * opens either a certificate dialog or a share dialog. The share dialog's confirm button posts
 * message 101 to shareshandler, which captures the dialog's layout and saves it as an image.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.selvavio.andr.bean.PageResponse;
import com.selvavio.andr.bean.ProjectBean;
import com.selvavio.andr.util.CaptureSaveUtil;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.ShareTogetherTeamDialog;
import com.selvavio.andr.views.TogetherZhengshuDialog;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_mine_group_donate)
public class MineGroupDonateActivity extends BaseActivity{
    private static final String TAG = MineGroupDonateActivity.class.getName();
    @ViewInject(R.id.listview)
    private ListView mListview;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;
    @ViewInject(R.id.total_amount)
    private TextView total_amount;
    @ViewInject(R.id.donation_count)
    private TextView donation_count;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.group_btn)
    private Button group_btn;

    /**
     * Declared raw; the anonymous subclass in initView binds each ProjectBean to a row in convert.
     */
    private AAComAdapter mTeamAdapter;
    /**
     * The same list instance is handed to the adapter and later passed back through resetData, so
     * it is cleared and appended to rather than replaced.
     */
    private List<ProjectBean> mDataList = new ArrayList<>();
    /**
     * The 1-based page last requested. onLoadMore raises it before asking, and every failure path
     * lowers it again so that a retry asks for the same page.
     */
    private int page = 1 ;
    /**
     * Set from the server's page count on each successful list response, and checked by onLoadMore
     * before it asks for another page.
     */
    private int pageTotal = 1;
    private String searchValue = "";
    /**
     * Set from the tapped row just before either dialog opens.
     */
    private String selectedTeamId = "";
    private String projectId = "";
    private TogetherZhengshuDialog zhengshuDialog;
    /**
     * Kept as a field because shareshandler reads layoutToCapture from this builder when the
     * confirm button is pressed.
     */
    private ShareTogetherTeamDialog.Builder dialogBuilder;
    private ShareTogetherTeamDialog sharedialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run before initView, which uses title, mListview and mRefresh.
        x.view().inject(this);
        initView();
        // Both calls return at once and their responses may arrive in either order, because they
        // update different views.
        getTotalData();//获取总金额，支持公益数
        getListData();//获取组团列表信息
    }
    @Override
    protected void initView() {
        super.initView();
        title.setText("我的组团捐");
        //创建加载框
        loadingDialog = createLoadingDialog(context,null);
        // convert runs for every visible row and sets the logo, name, date, project and progress
        // text, and the share button's label and visibility.
        mTeamAdapter = new AAComAdapter<ProjectBean>(this,R.layout.item_my_group_donation,mDataList) {
            @Override
            public void convert(AAViewHolder helper, ProjectBean data) {
                TextView displayName = helper.getTextView(R.id.name_tv);
                TextView createTime = helper.getTextView(R.id.time_tv);
                TextView projectName = helper.getTextView(R.id.project_tv);
                TextView totalCount = helper.getTextView(R.id.count_tv);
                ImageView logo = helper.getImage(R.id.head_iv);
                final TextView share = helper.getTextView(R.id.share_tv);
                Tool.getImage(MineGroupDonateActivity.this,data.getLogo(),R.mipmap.default_head,logo,true);
                displayName.setText(data.getCompanyName());
                // Keeps only the text before the first space, so a value in the form "yyyy-MM-dd
                // HH:mm:ss" shows only its date part.
                createTime.setText(data.getCreateTime().substring(0,data.getCreateTime().indexOf(" ")));
                projectName.setText("支持"+data.getProjectName()+"项目");
                // BigDecimal compares the amounts by value, not by text: "100.00" against "100"
                // gives compareTo 0, so that team counts as having reached its target.
                if (new BigDecimal(data.getCurrentAmount()).compareTo(new BigDecimal(data.getTargetAmount())) >= 0) {
                    totalCount.setText("已成功筹集" +data.getCurrentAmount()+"元，"+data.getCurrentCount()+"人次参与");
                }else {
                    totalCount.setText("已筹" +data.getCurrentAmount()+"元，"+data.getCurrentCount()+"人次参与");
                }
                // A team past its expiration date gets no share button. Otherwise the label reads
                // "团队证书" once the target is reached and "分享" before that. If parsing fails, the
                // button's text and visibility are left as they were.
                SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
                long now = System.currentTimeMillis();
                try {
                    long expireTime = format.parse( data.getExpirationDate() ).getTime();
                    if (now > expireTime) {
                        // 当前时间已超过过期时间
                        share.setVisibility(View.GONE);
                    }else {
                        if (new BigDecimal(data.getCurrentAmount()).compareTo(new BigDecimal(data.getTargetAmount())) >= 0) {
                            share.setText("团队证书");
                        }else {
                            share.setText("分享");
                        }
                        share.setVisibility(View.VISIBLE);
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // A focusable child inside a ListView row stops the row's own item click from
                // firing, so the button is made non-focusable and onItemClick keeps working.
                share.setFocusable(false);
                share.setFocusableInTouchMode(false);
                // The branch is chosen by the label that was set above, so the certificate dialog
                // opens only for rows that show "团队证书".
                share.setOnClickListener(v -> {
                    if (share.getText().equals("团队证书")) {
                        selectedTeamId = data.getId();
                        projectId = data.getProjectId();
                        TogetherZhengshuDialog zhengshuDialog = TogetherZhengshuDialog.newInstance(projectId, selectedTeamId,21);
                        zhengshuDialog.show(getSupportFragmentManager(), "zhengshuDialog");
                    }else {
                        selectedTeamId = data.getId();
                        projectId = data.getProjectId();
                        openShareDialog(data);
                    }
                });
            }
        };
        mListview.setAdapter(mTeamAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a click that arrives while the list is empty, for example just
                // after a page-1 refresh has cleared it.
                if (mDataList.size()>0){
                    Intent intent = new Intent(MineGroupDonateActivity.this,GroupDonationDetailActivity.class);
                    // Passes the project id, the team id and the type id from the tapped row, and
                    // from=1.
                    intent.putExtra("projectId",mDataList.get(position).getProjectId());
                    intent.putExtra("teamid",mDataList.get(position).getId());
                    intent.putExtra("Id",mDataList.get(position).getDonateTogetherTypeId());
                    intent.putExtra("from",1);
                    enterActivity(intent);
                }
            }
        });
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Going back to page 1 makes the success handler clear the list before it adds the
                // new rows.
                page = 1;
                getListData();
            }
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // With pageTotal 3, pages 2 and 3 can still be loaded. When page is already 3, the
                // load-more animation ends and a toast reports that there is no more data.
                if (page < pageTotal){
                    page ++;
                    getListData();
                }else {
                    mRefresh.finishLoadmore();
                    ToastUtils.showToast(MineGroupDonateActivity.this,"没有更多数据");
                }
            }
        });
    }
    /**
     * xUtils routes clicks on both ids to this method. The group button opens
     * DonationGroupListActivity without waiting for a result.
     */
    @Event(value = {R.id.back,R.id.group_btn},type = View.OnClickListener.class)
    private void onBtnClick(View v){
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.group_btn:
                Intent intent = new Intent(this,DonationGroupListActivity.class);
                startActivity(intent);
                break;
        }
    }
    /**
     * 获取总金额，支持公益数
     */
    private void getTotalData() {
        // With no network it shows the error and returns, leaving the header values unchanged.
        if (!HttpUtil.isNetworkConnected(this)) {
            // 网络不可用处理
            noNetError();
            return;
        }
        // The token arrives asynchronously, so the request is built and sent only inside this
        // callback.
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                String url = "https://www.charity.example/api/donatemethod/team/front/userCenter/getTotal";
                final RequestParams params = Tool.getParams("",
                        MineGroupDonateActivity.this, url);
                params.addHeader("X-token", token);
                params.addQueryStringParameter("teamType","1");
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        //成功
                        Log.d("result ===>", params + result);
                        TypeToken<BaseResponse<MineTogetherDonateActivity.MineTeamTotalBean>> typeToken = new TypeToken<BaseResponse<MineTogetherDonateActivity.MineTeamTotalBean>>(){};
                        // 解析 JSON
                        BaseResponse<MineTogetherDonateActivity.MineTeamTotalBean> response = BaseResponse.parse(result, typeToken);
                        // Status code 1 means success. Any other response shows the server's
                        // message, or a fixed text when parsing returned null.
                        if (response != null && response.getStatusCode() == 1){
                            MineTogetherDonateActivity.MineTeamTotalBean totalBean = response.getDataPoints();
                            // The empty-string prefix turns the amount into text for setText.
                            total_amount.setText(""+ totalBean.getCurrentAmount());
                            donation_count.setText("共捐赠"+totalBean.getCurrentCount()+"次");
                        }else{
                            ToastUtils.showToast(MineGroupDonateActivity.this,
                                    response != null ? response.getStatusMessage() : "获取数据失败");
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            // 获取 HTTP 状态码
                            String code = httpEx.getErrorCode();
                            // 获取响应内容（错误页面或错误信息）
                            String result = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + code + ", result: " + result);
                            // A 401 whose body contains "未登录" opens LoginActivity and returns
                            // before the generic failure toast.
                            if (code.equals("401")) {
                                if (result != null && result.contains("未登录")) {
                                    Intent intent = new Intent(MineGroupDonateActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                        }
                        ToastUtils.showToast(MineGroupDonateActivity.this,"获取数据失败");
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
            public void onFailure(String message) {
                ToastUtils.showToast(MineGroupDonateActivity.this,"获取token失败");
            }
        });

    }
    /**
     * 获取组团列表
     */
    private void getListData() {
        // With no network it undoes the increment made by onLoadMore and stops the refresh
        // animations, so the spinner does not keep running.
        if (!HttpUtil.isNetworkConnected(this)) {
            // 网络不可用处理
            noNetError();
            if (page > 1) page--;
            finishRefresh();
            return;
        }
        // The loading dialog is shown before the token fetch. The success, error, cancel and
        // token-failure paths each dismiss it.
        dialogShow();
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                String url = "https://www.charity.example/api/donatemethod/team/front/userCenter/getListByPage";
                final RequestParams params = Tool.getParams("",
                        MineGroupDonateActivity.this, url);
                params.addHeader("X-token", token);
                params.addQueryStringParameter("pageNo",String.valueOf(page));//分页的页数
                // Pages hold 10 items. teamType 1 is the same filter the totals request sends.
                params.addQueryStringParameter("pageSize","10");//每页多少条
                params.addQueryStringParameter("teamType","1");
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        //成功
                        Log.d("result ===>", params + result);
                        TypeToken<BaseResponse<PageResponse<ProjectBean>>> typeToken = new TypeToken<BaseResponse<PageResponse<ProjectBean>>>(){};
                        // 解析 JSON
                        BaseResponse<PageResponse<ProjectBean>> response = BaseResponse.parse(result, typeToken);
                        if (response != null && response.getStatusCode() == 1){
                            PageResponse<ProjectBean> mPageData = response.getDataPoints();
                            if (mPageData != null){
                                // pageTotal is updated on every successful page, so the load-more
                                // limit follows the server's latest count.
                                pageTotal = mPageData.getPages();
                                List<ProjectBean> _mData = mPageData.getList();
                                // Page 1 replaces the list and later pages append to it. Loading
                                // page 2 with 10 items grows the list from 10 to 20.
                                if (page == 1)  mDataList.clear();
                                if (null != _mData && !_mData.isEmpty()) {
                                    mDataList.addAll(_mData);
                                }
                                // The adapter is given the same list again and then told to redraw
                                // the rows.
                                mTeamAdapter.resetData(mDataList);
                                mTeamAdapter.notifyDataSetChanged();
                            }
                        }
                        else {
                            // A non-success status undoes the page increment, so the next
                            // load-more asks for this page again.
                            if (page > 1) page--;
                            ToastUtils.showToast(MineGroupDonateActivity.this,
                                    response != null ? response.getStatusMessage() : "获取数据失败");
                        }
                        // This runs after both the success and the status-failure branches. A
                        // success with null data leaves the list as it was but still stops the
                        // spinner and the animations.
                        dialogDismiss();
                        finishRefresh();
                    }
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Undone first, so that every branch below, the early login return
                        // included, leaves page where it was before this request.
                        if (page > 1) page--;
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            // 获取 HTTP 状态码
                            String code = httpEx.getErrorCode();
                            // 获取响应内容（错误页面或错误信息）
                            String result = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + code + ", result: " + result);
                            // A 401 whose body contains "未登录" opens LoginActivity and stops the
                            // spinner. The return leaves the method before the toast below.
                            if (code.equals("401")) {
                                if (result != null && result.contains("未登录")) {
                                    Intent intent = new Intent(MineGroupDonateActivity.this,LoginActivity.class);
                                    startActivity(intent);
                                    finishRefresh();
                                    return;
                                }
                            }
                        }
                        ToastUtils.showToast(MineGroupDonateActivity.this,"获取数据失败");
                        finishRefresh();
                    }
                    @Override
                    public void onCancelled(CancelledException cex) {
                        // A cancelled request undoes the increment and stops both the loading
                        // dialog and the refresh animations.
                        if (page > 1) page--;
                        dialogDismiss();
                        finishRefresh();
                    }
                    @Override
                    public void onFinished() {
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                // A token failure means no request was sent, so the page moves back and the UI is
                // reset as on an error.
                if (page > 1) page--;
                dialogDismiss();
                finishRefresh();
                ToastUtils.showToast(MineGroupDonateActivity.this,"获取token失败");
            }
        });

    }
    /**
     * When a child screen returns result code 1, the list is reloaded from page 1, which replaces
     * the rows shown now.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1){
            page = 1;
            getListData();
        }
    }
    /**
     * Both animations are ended because the callers do not track whether a pull-to-refresh or a
     * load-more started the request.
     */
    private void finishRefresh(){
        if(mRefresh!=null) {
            mRefresh.finishRefreshing();
            mRefresh.finishLoadmore();
        }
    }
    /**
     * The dialog is built from the tapped row. Cancel posts message 102 and confirm posts 101.
     * show is posted to the UI thread through runOnUiThread.
     */
    private void openShareDialog(ProjectBean data) {
        dialogBuilder = new ShareTogetherTeamDialog.Builder(context);
        sharedialog = dialogBuilder.setData(null,data,2)
                .setCancelButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareshandler.sendEmptyMessage(102);
                    }
                })
                .setConfirmButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareshandler.sendEmptyMessage(101);//保存图片在相册
                    }
                })
                .create();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sharedialog.show();
            }
        });
    }
    /**
     * This Handler is created while the activity is being constructed on the main thread, so it
     * handles messages there. Only code 101 has a case.
     */
    Handler shareshandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 101:
                    // Captures the dialog's layout, saves the image to the gallery under the
                    // "公益分享" name, and then closes the dialog.
                    Bitmap bitmap = captureLayout(dialogBuilder.layoutToCapture);
                    CaptureSaveUtil.saveBitmap(MineGroupDonateActivity.this, bitmap,"公益分享");
                    sharedialog.dismiss();
                    break;
            }
        }
    };
    // 将布局截取为位图
    private static Bitmap captureLayout(View layout) {
        layout.setDrawingCacheEnabled(true);
        layout.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(layout.getDrawingCache());
        layout.setDrawingCacheEnabled(false);
        return bitmap;
    }
    /**
     * Plain data holder with four fields, each exposed through a getter and a setter. sum_money is
     * a BigDecimal, which keeps the amount exact.
     */
    public static class MineTeamTotalBean {
        private BigDecimal sum_money;
        private int userCount;
        private int order_count;
        private int item_count;

        public BigDecimal getSum_money() {
            return sum_money;
        }

        public void setSum_money(BigDecimal sum_money) {
            this.sum_money = sum_money;
        }

        public int getUserCount() {
            return userCount;
        }

        public void setUserCount(int userCount) {
            this.userCount = userCount;
        }

        public int getOrder_count() {
            return order_count;
        }

        public void setOrder_count(int order_count) {
            this.order_count = order_count;
        }

        public int getItem_count() {
            return item_count;
        }

        public void setItem_count(int item_count) {
            this.item_count = item_count;
        }
    }
}
