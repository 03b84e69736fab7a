/*
 * Shows the users paired for a monthly donation, with a summary line, for the pool IDs carried in
 * a MyMonthDonationBean extra. onCreate injects the views. It then builds the adapter and the
 * refresh and click listeners in initView, reads the "from" and "bean" extras, and calls
 * getListData. getListData builds a JSON body from that bean, asks TokenManager for a token, and
 * posts. On success it writes the summary into count_tv and swaps the adapter's rows. Every exit
 * path of a request dismisses the loading dialog and ends any refresh or load-more animation
 * through finishRefresh.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.selvavio.andr.bean.MyMonthDinationDetailOneBean;
import com.selvavio.andr.bean.MyMonthDonationBean;
import com.selvavio.andr.bean.MyMonthDonationDetailBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的结对
 */
@ContentView(R.layout.activity_mine_month_donate_more)
public class MineMonthDonateMoreActivity extends BaseActivity {

    private static final String TAG = MineMonthDonateMoreActivity.class.getName();

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;

    @ViewInject(R.id.count_tv)
    private TextView count_tv;

    @ViewInject(R.id.listview)
    private ListView mListview;

    @ViewInject(R.id.title)
    private TextView title;
    /**
     * Forwarded unchanged to the detail screen on each row click, never read here otherwise.
     */
    private int mFrom;

    private AAComAdapter mTeamAdapter;

    /**
     * Holds the rows the adapter shows and the rows that row clicks look up by position, so the
     * two must be replaced together.
     */
    private List<MyMonthDinationDetailOneBean> mDataList = new ArrayList<>();

    /**
     * With page and pageTotal both starting at 1, the first load-more finds page < pageTotal false
     * and only ends the footer animation with a toast.
     */
    private int page = 1;
    private int pageTotal = 1;//总页数

    private MyMonthDonationBean myMonthDonationBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        initView();
        mFrom = getIntent().getIntExtra("from",2);
        // Must be read before getListData, which builds its request body from this bean.
        myMonthDonationBean = (MyMonthDonationBean)getIntent().getSerializableExtra("bean");
        getListData();
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("我的月捐");
        loadingDialog = createLoadingDialog(context, null);

        // Each row shows an avatar, name, age, region and the pair amount.
        mTeamAdapter = new AAComAdapter<MyMonthDinationDetailOneBean>(MineMonthDonateMoreActivity.this, R.layout.item_my_month_donation_more, mDataList) {
            @Override
            public void convert(AAViewHolder helper, MyMonthDinationDetailOneBean item) {
                TextView name_tv = helper.getTextView(R.id.name_tv);
                TextView old_tv = helper.getTextView(R.id.old_tv);
                TextView area_tv = helper.getTextView(R.id.area_tv);
                ImageView head_iv = helper.getImage(R.id.head_iv);
                TextView amount_tv = helper.getTextView(R.id.amount_tv);

                // "1" picks the boy avatar; any other value picks the girl avatar.
                if (item.getSex().equals("1")) {
                    head_iv.setImageResource(R.mipmap.head_boy);
                } else {
                    head_iv.setImageResource(R.mipmap.head_girl);
                }
                name_tv.setText(item.getName());
                old_tv.setText(item.getAge() + "岁");
                // Province, city and area are joined with no separator, e.g. "A" + "B" + "C" gives
                // "ABC".
                area_tv.setText(item.getProvince() + item.getCity() + item.getArea());

                int color = getResources().getColor(R.color.main_tab_select);
                // Masking with 0xFFFFFF drops the alpha byte of the ARGB int, and %06X pads to six
                // hex digits. For example 0xFF3399CC gives "#3399CC" and 0xFF0000FF gives
                // "#0000FF", the form the font tag's color attribute takes.
                String mColorToString = "#" + String.format("%06X", (0xFFFFFF & color));

                // Html.fromHtml turns the font tag into a colored span, so only the amount between
                // "帮扶" and "元" takes the theme color.
                amount_tv.setText(Html.fromHtml("帮扶<font color=\"" + mColorToString + "\">" + item.getPairMoney() + "</font>元"));
            }
        };
        mListview.setAdapter(mTeamAdapter);

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MineMonthDonateMoreActivity.this,MineMonthDonateOneActivity.class);
                intent.putExtra("bean", (Serializable) mDataList.get(position));
                // MineMonthDonateOneActivity reads "bean" as a MyMonthDonationBean when "from" is
                // 1 and as a MyMonthDinationDetailOneBean otherwise, so the value forwarded here
                // decides which cast it applies to this extra. The rows here are always detail
                // beans, so a missing "from" defaults to 2.
                intent.putExtra("from", mFrom);
                enterActivity(intent);
            }
        });

        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Pull-to-refresh always goes back to the first page before reloading.
                page = 1;
                getListData();
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                if (page < pageTotal) {
                    page += 1;
                    getListData();
                } else {
                    // No request is made on this branch, so the footer has to be stopped here or
                    // it would keep spinning.
                    mRefresh.finishLoadmore();
                    ToastUtils.showToast(MineMonthDonateMoreActivity.this, "没有更多数据");
                }
            }
        });
    }

    @Event(value = {R.id.back, R.id.pair_btn}, type = View.OnClickListener.class)
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    private void getListData() {
        // When offline, no dialog is shown and no request is sent, and the pull gesture that
        // triggered the call is ended at once.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            finishRefresh();
            return;
        }
        dialogShow();

        // The body is built once per call and captured by the token and HTTP callbacks below. If
        // the bean or its pool ID list is null, the NullPointerException is caught by the second
        // handler, and the request goes out with whichever keys were already put, here none.
        JSONObject json = new JSONObject();
        try {
            JSONArray poolIdArray = new JSONArray();
            for (String array : myMonthDonationBean.getPoolIds()) {
                poolIdArray.put(array);
            }
            json.put("poolIdList" ,poolIdArray);
            json.put("projectId" ,myMonthDonationBean.getProjectId());
            json.put("tenantId" ,myMonthDonationBean.getTenantId());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The token arrives asynchronously, so the request is only assembled and sent inside
        // onSuccess. It travels in the "X-token" header.
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams(json.toString(), MineMonthDonateMoreActivity.this,
                        "https://api.example/api/donatemethod/pairDonateUsers/getPairUserByPoolIds");
                params.addHeader("X-token", token);

                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // Logs the request params together with the raw response body.
                        Log.d("result ===>", params + result);
                        BaseResponse resp = BaseResponse.parse(result, new TypeToken<BaseResponse<MyMonthDonationDetailBean>>() {
                        });
                        // Only status code 1 takes the data branch. Any other code toasts the
                        // server's message, and an unparsable body (null resp) toasts the fallback
                        // text.
                        if (resp != null && resp.getStatusCode() == 1) {
                            MyMonthDonationDetailBean bean = (MyMonthDonationDetailBean) resp.getDataPoints();

                            int color = getResources().getColor(R.color.red);
                            String mColorToString = "#" + String.format("%06X", (0xFFFFFF & color));

                            // Prefixes the current time from Tool and colors the pair count and
                            // total amount red. For example 3 people and 600 yuan read "…
                            // 结对3人，捐赠600元".
                            String text =  Tool.getCurrentTime() + " 结对<font color=\"" + mColorToString + "\">" + bean.getTotalPairNum() +
                                    "</font>人，捐赠<font color=\"" + mColorToString + "\">" + bean.getTotalAmount() + "</font>元";

                            count_tv.setText(Html.fromHtml(text));
                            List<MyMonthDinationDetailOneBean> mList = bean.getPairUserList();
                            // A null or empty user list clears mDataList, so the rows match the
                            // summary line.
                            if (mList != null && !mList.isEmpty()) {
                                mDataList = mList;
                            } else {
                                mDataList = new ArrayList<>();
                            }
                            // Replacing the field before resetData keeps the list used by item
                            // clicks the same object the adapter now shows, so a position maps to
                            // the right bean.
                            mTeamAdapter.resetData(mDataList);
                            mTeamAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.showToast(MineMonthDonateMoreActivity.this, resp != null ? resp.getStatusMessage() : "获取数据失败");
                        }
                        // Runs after both branches, so a bad status code also clears the dialog
                        // and the refresh state.
                        dialogDismiss();
                        finishRefresh();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // The dialog is dismissed before the error is inspected, so it is gone on
                        // both the login path and the toast path.
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String resultString = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + resultString);
                            // A 401 whose body contains "未登录" opens the login screen and returns
                            // before the toast, after finishRefresh().
                            if (errorCode.equals("401") && resultString != null && resultString.contains("未登录")) {
                                finishRefresh();
                                Intent intent = new Intent(MineMonthDonateMoreActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        // Any non-HTTP error, and any HTTP error other than a not-logged-in 401,
                        // ends here.
                        ToastUtils.showToast(MineMonthDonateMoreActivity.this, "获取数据失败");
                        finishRefresh();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        // A cancelled request only clears the UI state, with no toast.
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
                dialogDismiss();
                finishRefresh();
                ToastUtils.showToast(MineMonthDonateMoreActivity.this, "获取token失败");
            }
        });

    }

    /**
     * Ends both the header and the footer animation, so one call serves pull-to-refresh and
     * load-more alike. The null check guards the injected view.
     */
    private void finishRefresh() {
        if (mRefresh != null) {
            mRefresh.finishRefreshing();
            mRefresh.finishLoadmore();
        }
    }

    /**
     * A plain holder of a plan count, a donation count and a finished amount, with a getter and
     * setter for each.
     */
    public static class MineTeamTotalBean {

        private int planCount;
        private int donateCount;
        private double finishAmount;

        public int getPlanCount() {
            return planCount;
        }

        public void setPlanCount(int planCount) {
            this.planCount = planCount;
        }

        public int getDonateCount() {
            return donateCount;
        }

        public void setDonateCount(int donateCount) {
            this.donateCount = donateCount;
        }

        public double getFinishAmount() {
            return finishAmount;
        }

        public void setFinishAmount(double finishAmount) {
            this.finishAmount = finishAmount;
        }
    }

}
