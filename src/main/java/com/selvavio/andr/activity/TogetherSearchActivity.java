/*
 * Shows one project's list of joint-donation teams, ten per page and in amount-descending order,
 * filtered by a company name typed into a search box. It runs in one of two modes picked by the
 * "from" extra: mode 1 browses teams and also shows a summary of total launches and amount for the
 * current search; any other value turns each row into a picker that returns the chosen team to the
 * caller. The fields page, searchValue and mFrom are shared by the refresh layout, the search box,
 * the cancel button and the network callbacks. Every reload goes through getData, which fetches a
 * token before each request and feeds the adapter through setData.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.selvavio.andr.bean.TogetherDonateDetailBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//搜企业
@ContentView(R.layout.activity_together_search_list)
public class TogetherSearchActivity extends BaseActivity {
    private static final String TAG = TogetherSearchActivity.class.getName();
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.search_et)
    private EditText mSearchEt;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;
    @ViewInject(R.id.listview)
    private ListView mListview;
    @ViewInject(R.id.search_count_ly)
    private LinearLayout search_count_ly;
    @ViewInject(R.id.search_name_tv)
    private TextView search_name_tv;
    @ViewInject(R.id.search_content_tv)
    private TextView search_content_tv;

    /**
     * Rows shown by the adapter; page 1 replaces this reference with the server's list and later
     * pages append to it.
     */
    private List<TogetherDonateDetailBean> mList = new ArrayList<>();
    private AAComAdapter mGoodAdapter;
    /**
     * Project id from the launching intent, sent with both the list and the statistics request.
     */
    private String mProjectId;
    /**
     * Trimmed search text sent as companyName; it stays unset until the first search and the
     * cancel button sets it to the empty string.
     */
    private String searchValue;
    /**
     * One-based page number of the last page requested; getData rolls it back by one when a
     * load-more request fails.
     */
    private int page = 1;
    /**
     * Screen mode read from the intent; it must be set by initView before onCreate tests it to
     * decide whether the summary bar is shown.
     */
    private int mFrom;

    /**
     * Order matters here: initView reads the intent and builds the adapter before the first
     * request, and loadingDialog is created before getData so every callback's dialogDismiss has a
     * dialog to act on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Pull-to-refresh restarts from the first page, so the response replaces mList
                // instead of appending.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Load more asks for the next page; if it fails, getData moves page back so the
                // next attempt asks for the same page again.
                page = page + 1;
                getData();
            }
        });
        loadingDialog = createLoadingDialog(context, null);
        page = 1;
        getData();
        if (mFrom == 1) {
            search_count_ly.setVisibility(View.VISIBLE);
            getStasticData();
        } else {
            search_count_ly.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the mode and project id from the intent, sets the title for the mode, wires the search
     * action and builds the row adapter and item click handling.
     */
    @Override
    protected void initView() {
        super.initView();
        Intent mIntent = getIntent();
        mProjectId = mIntent.getStringExtra("projectId");
        // A missing "from" extra falls back to mode 1, the browse mode with statistics.
        mFrom = mIntent.getIntExtra("from", 1);
        if (mFrom == 1) {
            title.setText("查询队伍");
        } else {
            title.setText("更换上级队伍");
        }
        // Only the keyboard's search action triggers a query; returning true consumes it, while
        // other actions return false and keep their default handling.
        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchValue = mSearchEt.getText().toString().trim();
                    page = 1;
                    getData();
                    if (mFrom == 1) {
                        getStasticData();
                    }
                    return true;
                }
                return false;
            }
        });
        mGoodAdapter = new AAComAdapter<TogetherDonateDetailBean>(TogetherSearchActivity.this, R.layout.item_together_more_layout, mList) {
            @Override
            public void convert(AAViewHolder holder, TogetherDonateDetailBean bean) {
                TextView name_tv = holder.getTextView(R.id.name_tv);
                ImageView team_tag_iv = holder.getImage(R.id.team_tag_iv);
                ImageView avater_iv = holder.getImage(R.id.avater_iv);
                ImageView sort_iv = holder.getImage(R.id.sort_iv);
                ImageView arrow_iv = holder.getImage(R.id.arrow_iv);
                TextView pteam_tv = holder.getTextView(R.id.pteam_tv);
                TextView content_tv = holder.getTextView(R.id.content_tv);
                TextView tv_info = holder.getTextView(R.id.tv_info);
                TextView sure_tv = holder.getTextView(R.id.sure_tv);

                // Masks off the alpha byte of the ARGB color and prints the remaining 24 bits as
                // six hex digits, e.g. 0xFF123456 becomes "#123456", so it can sit in an HTML font
                // tag.
                String colorHex = String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.main_tab_select));
                content_tv.setText(Html.fromHtml("携手<font color=\"" + colorHex + "\">" + bean.getCurrentCount() +
                        "</font>位爱心伙伴筹款<font color=\"" + colorHex + "\">" + bean.getCurrentAmount() + "</font>元"));
                name_tv.setText(bean.getCompanyName());
                if (bean.getLevel() == 1) {
                    team_tag_iv.setImageResource(R.mipmap.team_faqi_ic);
                } else {
                    team_tag_iv.setImageResource(R.mipmap.zhuli_ic1);
                }
                Tool.getImageByCorners(TogetherSearchActivity.this, bean.getLogo(), R.mipmap.default_head, avater_iv, 8.0F);
                // Since the list is requested with s=amountDesc, the first three positions get the
                // ranking badges sort1 to sort3; every other row hides the badge so a reused row
                // view does not keep an old one.
                int position = holder.getPosition();
                if (position == 0) {
                    sort_iv.setImageResource(R.mipmap.sort1);
                    sort_iv.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    sort_iv.setImageResource(R.mipmap.sort2);
                    sort_iv.setVisibility(View.VISIBLE);
                } else if (position == 2) {
                    sort_iv.setImageResource(R.mipmap.sort3);
                    sort_iv.setVisibility(View.VISIBLE);
                } else {
                    sort_iv.setVisibility(View.GONE);
                }
                // INVISIBLE rather than GONE keeps the space of the parent-team label, so rows
                // with and without a parent line up the same way.
                if (TextUtils.isEmpty(bean.getPName())) {
                    pteam_tv.setVisibility(View.INVISIBLE);
                } else {
                    pteam_tv.setVisibility(View.VISIBLE);
                    pteam_tv.setText(bean.getPName());
                }
                // The description and its arrow appear only in mode 1 and only when the
                // description is non-empty; both are hidden in every other case.
                if (TextUtils.isEmpty(bean.getDescription())) {
                    tv_info.setVisibility(View.GONE);
                    arrow_iv.setVisibility(View.GONE);
                } else {
                    if (mFrom == 1) {
                        tv_info.setVisibility(View.VISIBLE);
                        tv_info.setText(bean.getDescription());
                        arrow_iv.setVisibility(View.VISIBLE);
                    } else {
                        tv_info.setVisibility(View.GONE);
                        arrow_iv.setVisibility(View.GONE);
                    }

                }
                // In picker mode each row gets a confirm button that hands back Id, value (company
                // name) and code with result code 2, then closes this screen; in mode 1 the button
                // is hidden.
                if (mFrom == 1) {
                    sure_tv.setVisibility(View.GONE);
                } else {
                    sure_tv.setVisibility(View.VISIBLE);
                    sure_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("Id", bean.getId());
                            intent.putExtra("value", bean.getCompanyName());
                            intent.putExtra("code", bean.getCompanyCode());
                            setResult(2, intent);
                            finish();
                        }
                    });
                }
            }
        };
        mListview.setAdapter(mGoodAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The size check skips clicks while nothing is loaded, so mList.get(position) is
                // not called on an empty list.
                if (mList.size() > 0) {
                    // Opens the team detail screen with from=6 only after the login check passes;
                    // otherwise it sends the user to login.
                    Tool.isLogin(context, new Tool.LoginCheckCallback() {
                        @Override
                        public void onResult(boolean isLogin) {
                            if (isLogin) {
                                Intent intent = new Intent();
                                intent.putExtra("Id", mList.get(position).getId());
                                intent.putExtra("from", 6);
                                intent.setClass(TogetherSearchActivity.this, TogetherDonatePageDetailActivity.class);
                                TogetherSearchActivity.this.startActivity(intent);
                            } else {
                                Tool.goLogin(context);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Back closes the screen; cancel clears the search text and reloads page 1, plus the summary
     * in mode 1.
     */
    @Event(value = {R.id.back, R.id.cancel_search})
    private void onBtnClick(View view) throws ParseException {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.cancel_search:
                searchValue = "";
                page = 1;
                getData();
                if (mFrom == 1) {
                    getStasticData();
                }
                break;
        }
    }

    //获取发起一起捐次数和金额
    private void getStasticData() {
        // Without a network it reports the error and sends no request; the summary keeps whatever
        // it last showed.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        // A token is fetched first, and the request goes out only from its success callback with
        // the token in the X-token header.
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(final String token) {
                final RequestParams params = Tool.getParams("", TogetherSearchActivity.this,
                        "https://api.charity-app.example/api/donatemethod/donatetogether/gyb/front/jet/getNewCountProject");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("projectId", mProjectId);
                params.addQueryStringParameter("togetherType", "2");
                params.addQueryStringParameter("companyName", searchValue);

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==" , params + result);
                        BaseResponse<TogetherDonateDetailBean> mResponse = BaseResponse
                                .parse(result, new TypeToken<BaseResponse<TogetherDonateDetailBean>>() {
                                });
                        // A status code of 1 means success; the searched name is shown only when a
                        // search is active, and the summary fills in the total number of launches
                        // and the cumulative amount, both highlighted in the tab color.
                        if (mResponse.getStatusCode() == 1) {
                            if (TextUtils.isEmpty(searchValue)) {
                                search_name_tv.setVisibility(View.GONE);
                            } else {
                                search_name_tv.setVisibility(View.VISIBLE);
                                search_name_tv.setText(searchValue);
                            }
                            String colorHex = String.format("#%06X",
                                    0xFFFFFF & getResources().getColor(R.color.main_tab_select));
                            String content = "共发起<font color=\"" + colorHex + "\">"
                                    + mResponse.getDataPoints().getTotal() +
                                    "</font>次一起捐，累计捐赠<font color=\"" + colorHex + "\">" + mResponse.getDataPoints().getCurrentAmount()
                                    + "</font>元";
                            search_content_tv.setText(Html.fromHtml(content));
                        } else {
                            ToastUtils.showToast(TogetherSearchActivity.this, mResponse.getStatusMessage());
                        }
                        // dialogDismiss is called on every exit path, success, error, cancel and
                        // finish, so the loading dialog cannot stay on screen.
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        ToastUtils.showToast(TogetherSearchActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        dialogDismiss();
                    }
                });

            }

            @Override
            public void onFailure(String errorMessage) {
                dialogDismiss();
                ToastUtils.showToast(TogetherSearchActivity.this, "获取token失败");
            }
        });
    }

    /**
     * Requests one page of teams for the current project and search text and hands the result to
     * setData. Every path, including no network and a token failure, stops both the refresh and
     * load-more animations, and any failure on page 2 or later moves page back by one.
     */
    private void getData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            // Rolling back keeps page equal to the last page really loaded; e.g. load more from
            // page 2 sets page to 3, and if that fails page returns to 2 so the next pull again
            // asks for 3. Page never drops below 1.
            if (page > 1) {
                page--;
            }
            mRefresh.finishRefreshing();
            mRefresh.finishLoadmore();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(final String token) {
                final RequestParams params = Tool.getParams("", TogetherSearchActivity.this,
                        "https://api.charity-app.example/api/donatemethod/donatetogether/gyb/front/jet/getNewListByPage");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("projectId", mProjectId);
                // Pages are ten rows each and are sorted by amount descending, which the ranking
                // badges in the adapter depend on.
                params.addQueryStringParameter("pageNo", String.valueOf(page));
                params.addQueryStringParameter("pageSize", "10");
                params.addQueryStringParameter("s","amountDesc");
                params.addQueryStringParameter("togetherType", "2");
                params.addQueryStringParameter("companyName", searchValue);

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("page+result" , page + "======" + result);
                        BaseResponse<PageResponse<TogetherDonateDetailBean>> mResponse = BaseResponse
                                .parse(result, new TypeToken<BaseResponse<PageResponse<TogetherDonateDetailBean>>>() {
                                });
                        if (mResponse.getStatusCode() == 1) {
                            PageResponse<TogetherDonateDetailBean> mPageResponse = mResponse.getDataPoints();
                            if (mPageResponse != null) {
                                List<TogetherDonateDetailBean> list = mPageResponse.getList();
                                // Page 1 swaps in the new list, dropping rows from an earlier
                                // search; later pages are appended after the rows already shown.
                                if (page == 1) {
                                    mList = list;
                                } else {
                                    mList.addAll(list);
                                }
                                setData();
                            }
                        } else {
                            // A status code other than 1 shows the server's message and rolls back
                            // page the same way as a network error.
                            if (page > 1) {
                                page--;
                            }
                            ToastUtils.showToast(TogetherSearchActivity.this, mResponse.getStatusMessage());
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        if (page > 1) {
                            page--;
                        }
                        dialogDismiss();
                        ToastUtils.showToast(TogetherSearchActivity.this, "获取数据失败");
                        mRefresh.finishRefreshing();
                        mRefresh.finishLoadmore();
                    }

                    // Finishing the refresh animations here as well as in onError covers the
                    // success path, which does not stop them itself.
                    @Override
                    public void onFinished() {
                        dialogDismiss();
                        mRefresh.finishRefreshing();
                        mRefresh.finishLoadmore();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        dialogDismiss();
                        mRefresh.finishRefreshing();
                        mRefresh.finishLoadmore();
                    }
                });

            }

            @Override
            public void onFailure(String errorMessage) {
                // A token failure sends no request, so the page step taken for load more is undone
                // and the animations are stopped; no message is shown.
                if (page > 1) {
                    page--;
                }
                mRefresh.finishRefreshing();
                mRefresh.finishLoadmore();
            }
        });
    }

    /**
     * The adapter is given mList again on each update because a page-1 load replaces the list
     * object rather than changing it in place.
     */
    private void setData() {
        mGoodAdapter.resetData(mList);
        mGoodAdapter.notifyDataSetChanged();
    }


}
