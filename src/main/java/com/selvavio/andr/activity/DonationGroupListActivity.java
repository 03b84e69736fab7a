/*
 * Shows group-donation projects in a pull-to-refresh list, loading them page by page. The shared
 * page field drives the paging: refresh resets it to 1, load-more increments it, and getData sends
 * it as pageNo with 10 items per page. The offline, request-error and token-failure paths step
 * page back, so the next load-more asks for the same page again. On success, page 1 replaces mList
 * and later pages are appended to it, then setData pushes mList into the adapter. Each row shows
 * the raised amount with the digits coloured, the names of the linked services and the team count,
 * and it has buttons that open the group donation and project detail screens.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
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
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_donation_group_list)
public class DonationGroupListActivity extends BaseActivity {
    private static final String TAG = DonationGroupListActivity.class.getCanonicalName();
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.save)
    private TextView save;
    @ViewInject(R.id.action_iv)
    private ImageView action_iv;

    @ViewInject(R.id.listview)
    private ListView mListview;
    /**
     * Backing data for the adapter. It is swapped for the page-one list on refresh and extended in
     * place by later pages, so setData must hand it to the adapter again after each change.
     */
    private List<ProjectBean> mList = new ArrayList<>();
    private AAComAdapter mGoodAdapter;

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;

    /**
     * One-based page number shared by the refresh listener and getData. It is read when the
     * request is built and again when the response arrives, to decide between replacing and
     * appending.
     */
    private int page = 1;
    private int mFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be injected before initView and before the listener is attached, since both
        // use mRefresh and mListview.
        x.view().inject(this);
        initView();

        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting to 1 makes the success handler replace the list instead of appending
                // to it.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The increment happens before the request; getData's failure paths undo it when
                // page is above 1.
                page++;
                getData();
            }
        });

        loadingDialog = createLoadingDialog(context, null);
        // The first load runs with page still at 1, so the first page fills the list.
        getData();
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("组团捐");

        // convert runs for each visible row and fills it from that row's ProjectBean.
        mGoodAdapter = new AAComAdapter<ProjectBean>(this, R.layout.item_donation_group_layout, mList) {
            @Override
            public void convert(AAViewHolder mHolder, ProjectBean o) {

                final  ProjectBean project = o;

                TextView team_name_tv = mHolder.getTextView(R.id.team_name_tv);
                TextView des_tv = mHolder.getTextView(R.id.des_tv);
                ImageView imageView = mHolder.getImage(R.id.img);
                TextView project_name_tv = mHolder.getTextView(R.id.project_name_tv);
                TextView team_count_tv = mHolder.getTextView(R.id.team_count_tv);

                // 设置金额（部分变色）
                String amountStr = String.valueOf(project.getAmount());
                String fullText = "筹集" + amountStr + "元";
                SpannableString spanAmount = new SpannableString(fullText);

                int start = 2;  // 跳过"筹集"两个字
                // For example, amountStr "150" gives fullText "筹集150元", start 2 and end 5, so the
                // colour span covers exactly the three digits.
                int end = start + amountStr.length();
                spanAmount.setSpan(
                        new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.main_tab_select)),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );

                mHolder.setText(R.id.amount_tv, spanAmount);
                project_name_tv.setText("捐赠项目：" + project.getProjectName() + "  >");
                // The description is cleared first, so a project with no service JSON, or with
                // JSON that fails to parse, shows an empty line.
                des_tv.setText(""); // 初始化为空

                team_name_tv.setText(project.getDonateName());

                // A team count of zero or less hides the label instead of showing a zero count.
                if(project.getTeamNum() > 0){
                    team_count_tv.setVisibility(View.VISIBLE);
                    team_count_tv.setText("已发起" + project.getTeamNum() + "支小队");
                }else{
                    team_count_tv.setVisibility(View.GONE);
                }


                // togetherServ is parsed as a JSON array of objects, and their "name" values are
                // joined with "|". For example, [{"name":"A"},{"name":"B"}] becomes "A|B". Any
                // exception, including a null list from the parse, leaves the field empty.
                if(!TextUtils.isEmpty(project.getTogetherServ())){
                    try {
                        // 定义Gson对象
                        Gson gson = new Gson();

                        // 定义要转换的目标类型
                        java.lang.reflect.Type listType = new TypeToken<List<Map<String, String>>>() {}.getType();

                        // 将JSON字符串转换为List<Map<String, String>>
                        List<Map<String, String>> list = gson.fromJson(project.getTogetherServ(), listType);
                        StringBuilder sbName = new StringBuilder();
                        for (int i = 0; i < list.size(); i++) {
                            Map<String, String> map = list.get(i);
                            sbName.append(map.get("name"));
                            if (i < list.size() - 1) {
                                sbName.append("|");
                            }
                        }
                        des_tv.setText(sbName.toString());
                    } catch (Exception e) {
                        des_tv.setText("");
                        e.printStackTrace();
                    }
                }


                Tool.getImageByCorners(DonationGroupListActivity.this, project.getProjectLogo(), R.mipmap.default_ic, imageView, 8);
                mHolder.getBtn(R.id.donation_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The donate button passes both the project id and the row's own Id to the
                        // group donation screen.
                        Intent intent = new Intent(DonationGroupListActivity.this, GroupDonationActivity.class);
                        intent.putExtra("projectId", project.getProjectId());
                        intent.putExtra("Id", project.getId());
                        enterActivity(intent);
                    }
                });

                project_name_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("projectId", project.getProjectId());
                        // The project name link opens the detail screen with from set to 21.
                        intent.putExtra("from", 21);
                        intent.setClass(DonationGroupListActivity.this, ProjectDetailActivity.class);
                        startActivity(intent);
                    }
                });


            }
        };
        mListview.setAdapter(mGoodAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= mList.size()) {
                    return;
                }

            }
        });
    }



    /**
     * Only back has a case in the switch, so a click on the other registered view does nothing
     * here.
     */
    @Event(value = {R.id.back,2131363701}, type = View.OnClickListener.class)
    private void onBtnClick(final View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    private void getData(){

        // When offline, page is stepped back so the next load-more retries the same page, and both
        // indicators are closed because no callback will close them.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            if (page > 1) page--;
            mRefresh.finishRefreshing();
            mRefresh.finishLoadmore();
            return;
        }

        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", DonationGroupListActivity.this, "https://portal.example/api/donatemethod/type/front/getListByPage");
                params.addHeader("X-token", token);
                // page is sent as pageNo, with a fixed page size of 10.
                params.addQueryStringParameter("pageNo", String.valueOf(page));
                params.addQueryStringParameter("pageSize", String.valueOf(10));
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("page+result",page+"======"+result);
                        BaseResponse<PageResponse<ProjectBean>> response = BaseResponse.parse(result, new TypeToken<BaseResponse<PageResponse<ProjectBean>>>() {});
                        if(response != null && response.getStatusCode() == 1){
                            PageResponse<ProjectBean> pageData = response.getDataPoints();

                            if(pageData != null) {
                                int pages = pageData.getPages();
                                // When page is past the server's page count, only a toast is shown
                                // and page is not stepped back. For example, with pages 3 a
                                // load-more to page 4 shows the toast, and the next one goes to
                                // page 5 and shows it again.
                                if(page <= pages){
                                    List<ProjectBean> list = pageData.getList();
                                    // A null or empty list on a valid page leaves mList and the
                                    // adapter unchanged.
                                    if(list != null && !list.isEmpty()) {
                                        if(page == 1){
                                            // Page 1 takes the response list object itself as
                                            // mList; later pages are appended into that same list.
                                            mList = list;
                                        }else{
                                            mList.addAll(list);
                                        }
                                        setData();
                                    }
                                }else{
                                    ToastUtils.showToast(DonationGroupListActivity.this,"没有更多数据了");
                                }
                            }
                        } else if (response != null) {
                            ToastUtils.showToast(DonationGroupListActivity.this,response.getStatusMessage());
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        // The increment from load-more is undone so that the next attempt requests
                        // the same page.
                        if (page > 1) page--;
                        dialogDismiss();

                        if (ex instanceof HttpException) {
                            HttpException httpException = (HttpException) ex;
                            String errorCode = httpException.getErrorCode();
                            String result = httpException.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 检查是否是401未登录
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(DonationGroupListActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(DonationGroupListActivity.this,"获取数据失败");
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
                        dialogDismiss();
                        mRefresh.finishRefreshing();
                        mRefresh.finishLoadmore();
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                // Without a token no request is sent, so page is rolled back and the indicators
                // are closed here.
                if (page > 1) page--;
                mRefresh.finishRefreshing();
                mRefresh.finishLoadmore();
            }
        });
    }

    private void setData() {
        // The adapter is given mList again because a page-one load may have replaced the list
        // object it was built with.
        mGoodAdapter.resetData(mList);
        mGoodAdapter.notifyDataSetChanged();
    }
}
