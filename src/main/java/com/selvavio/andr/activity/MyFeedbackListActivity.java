/*
 * Shows the user's feedback items in a paged list with pull-to-refresh and load-more, and reloads
 * from page 1 each time the screen resumes. getData gets a token, requests page `page` with 10
 * items, and on success replaces the list for page 1 or appends for later pages. setData then
 * hands the list to the adapter. The adapter shows one status per row, and a tap passes the item's
 * two ids to the detail screen. The add button opens the feedback form.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.FeedBackItemBean;
import com.selvavio.andr.bean.PageResponse;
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
 * 我的反馈：the user's own feedback, 10 per page, newest state on every resume. A row opens
 * FeedBackDetailActivity with "id" = the feedback's itemId and "parentId" = the feedback's id,
 * the same pair its reply is saved under. The add button opens FeedbackActivity (type 0,
 * general feedback).
 */
@ContentView(R.layout.activity_my_feedback_list)
public class MyFeedbackListActivity extends BaseActivity {
    private static final String TAG = MyFeedbackListActivity.class.getName();

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.add_feedback_tv)
    private TextView addFeedbackTv;
    @ViewInject(R.id.listview)
    private ListView mListview;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;

    private AAComAdapter<FeedBackItemBean> mAdapter;
    private List<FeedBackItemBean> mList = new ArrayList<>();
    /**
     * The page to request, counted from 1. It goes up before a load-more and back down when that
     * load fails.
     */
    private int page = 1;
    /**
     * Holds 0 until a page has loaded, so load-more shows "没有更多了" until then.
     */
    private int totalPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Created before the first getData call from onResume, because getData calls dialogShow.
        loadingDialog = createLoadingDialog(context, null);
        initView();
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
                if (page < totalPage) {
                    page++;
                    getData();
                } else {
                    ToastUtils.showToast(MyFeedbackListActivity.this, "没有更多了");
                    mRefresh.finishLoadmore();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Reloaded on every resume, so a reply or an ended feedback shows its new state on return.
        page = 1;
        // Resetting page to 1 makes getData clear the list, so items from earlier pages are not
        // kept twice.
        getData();
        super.onResume();
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("我的反馈");
        // The layout is shared with WorkGuideListActivity, where this button stays hidden.
        addFeedbackTv.setVisibility(View.VISIBLE);

        mAdapter = new AAComAdapter<FeedBackItemBean>(this, R.layout.my_feedback_list_item, mList) {
            @Override
            public void convert(AAViewHolder holder, FeedBackItemBean item) {
                // A feedback item without a title is shown as "意见反馈".
                holder.setText(R.id.title_tv, TextUtils.isEmpty(item.getTitle()) ? "意见反馈" : item.getTitle());
                holder.setText(R.id.content_tv, item.getContent());
                holder.setText(R.id.time_tv, item.getCreateTime());
                String status;
                // Ended takes priority over replied. For example, an item that is both stopped and
                // replied shows "已结束", and one that is neither shows "待回复".
                if (item.isStop()) {
                    status = "已结束";
                } else if (item.isReply()) {
                    status = "已回复";
                } else {
                    status = "待回复";
                }
                holder.setText(R.id.status_tv, status);
            }
        };
        mListview.setAdapter(mAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // An empty list shows one "no data" row, which has no item.
                FeedBackItemBean item = mAdapter.getItem(i);
                if (item == null) {
                    return;
                }
                Intent intent = new Intent(MyFeedbackListActivity.this, FeedBackDetailActivity.class);
                intent.putExtra("id", item.getItemId());
                intent.putExtra("parentId", item.getId());
                enterActivity(intent);
            }
        });
    }

    @Event(value = {R.id.back, R.id.add_feedback_tv}, type = View.OnClickListener.class)
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.add_feedback_tv:
                Intent intent = new Intent(this, FeedbackActivity.class);
                // Type 0 opens the form as general feedback, not tied to any item.
                intent.putExtra("type", 0);
                enterActivity(intent);
                break;
        }
    }

    private void getData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            // The page raised by a load-more is undone, and both indicators are stopped, because
            // no request will run to finish them.
            if (page > 1) page--;
            noNetError();
            mRefresh.finishRefreshing();
            mRefresh.finishLoadmore();
            return;
        }
        dialogShow();
        // Each load first gets a token, and the request, with the token in the X-token header, is
        // made only inside this callback.
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                final RequestParams params = Tool.getParams("", context, "https://service.example/api/cms/complain/front/personal/listPage");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("pageNo", page + "");
                params.addQueryStringParameter("pageSize", "10");
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", result);
                        BaseResponse<PageResponse<FeedBackItemBean>> response = BaseResponse.parse(result,
                                new TypeToken<BaseResponse<PageResponse<FeedBackItemBean>>>() {
                                });
                        // Status code 1 is the only success. On any other result the server's
                        // message is shown, or "获取数据失败" when the body could not be parsed.
                        if (response != null && response.getStatusCode() == 1) {
                            PageResponse<FeedBackItemBean> pageData = response.getDataPoints();
                            if (pageData != null) {
                                // Taken from every successful response, so the load-more limit
                                // follows the server's current page count.
                                totalPage = pageData.getPages();
                                // Page 1 replaces the list and later pages append. E.g. pages 1
                                // and 2 of 10 items each give 20 rows, and a refresh drops back to
                                // the first 10.
                                if (page == 1) {
                                    mList.clear();
                                }
                                if (pageData.getList() != null) {
                                    mList.addAll(pageData.getList());
                                }
                                setData();
                            }
                        } else {
                            // Undoes a rejected load-more, e.g. page 2 → 1, so the next load-more
                            // asks for page 2 again.
                            if (page > 1) page--;
                            ToastUtils.showToast(MyFeedbackListActivity.this, response != null ? response.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        if (page > 1) page--;
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String message = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + message);
                            // Only a 401 with "未登录" in its body sends the user to login. The
                            // failure toast is skipped in that case, and every other error shows
                            // it.
                            if ("401".equals(errorCode) && message != null && message.contains("未登录")) {
                                startActivity(new Intent(MyFeedbackListActivity.this, LoginActivity.class));
                                return;
                            }
                        }
                        ToastUtils.showToast(MyFeedbackListActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dialogDismiss();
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
                if (page > 1) page--;
                dialogDismiss();
                mRefresh.finishRefreshing();
                mRefresh.finishLoadmore();
            }
        });
    }

    private void setData() {
        // The adapter is reset to the full merged list before it redraws.
        mAdapter.resetData(mList);
        mAdapter.notifyDataSetChanged();
    }
}
