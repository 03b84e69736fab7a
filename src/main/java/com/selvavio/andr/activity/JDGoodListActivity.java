/*
 * Shows a two-pane catalogue for one project: categories on the left and the goods of every
 * category in one list on the right. getData first fetches a token and then requests all
 * categories for the projectId that came in the Intent. handleJDTypeData flattens each category's
 * goods, in category order, into jdGoodBeanList. Tapping a category jumps the goods list to that
 * category's first good. Scrolling the goods list moves the category highlight back, except while
 * isScrolling is set during a jump. Tapping a good opens the detail screen for a result, and an OK
 * result is passed up to this screen's caller before it closes.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.bean.JDGoodBean;
import com.selvavio.andr.bean.JDTypeBean;
import com.selvavio.andr.util.GlideRoundTransform;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_jd_good_list)
public class JDGoodListActivity extends BaseActivity {

    private static final String TAG = com.selvavio.andr.activity.JDGoodListActivity.class.getName();

    @ViewInject(R.id.title)
    private TextView title;// 标题

    @ViewInject(R.id.type_list)
    private ListView typeListView;// 商品类型列表
    @ViewInject(R.id.good_list)
    private ListView goodListView;// 商品列表


    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;// 刷新控件

    private AAComAdapter<JDGoodBean> goodAdapter;// 物品列表适配器

    private AAComAdapter<JDTypeBean> typeAdapter;// 类型适配器

    /**
     * Holds the goods of all categories back to back, in category order, so an index here is also
     * a row of goodListView. Both the adapter's section headers and the category-jump search
     * depend on that order.
     */
    private ArrayList<JDGoodBean> jdGoodBeanList = new ArrayList<>();
    private ArrayList<JDTypeBean> typeBeanList = new ArrayList<>();

    /**
     * Index into typeBeanList of the highlighted category. It starts at 0, so the first row is
     * highlighted as soon as data arrives.
     */
    private int slectedType = 0;// 选中的类型

    /**
     * Taken from the launching Intent. It is sent as the request's projectId query parameter and
     * handed on to the detail screen.
     */
    private String projectId;// 项目id


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("物品分类");

        projectId = getIntent().getStringExtra("projectId");
        Log.e(TAG, "projectId ===>" + projectId);

        typeAdapter = new AAComAdapter<JDTypeBean>(JDGoodListActivity.this, R.layout.item_good_type_layout, typeBeanList) {
            @Override
            public void convert(AAViewHolder holder, JDTypeBean item) {
                holder.setText(R.id.type_name, item.getTypeName());
                // Text colour, icon background and row background all switch on the same test, so
                // only the row at index slectedType looks selected.
                holder.getTextView(R.id.type_name).setTextColor(getColor(slectedType == holder.getPosition() ? R.color.red : R.color.text_blackh));

                holder.getViews(R.id.icon_ly).setBackgroundResource(slectedType == holder.getPosition() ? R.drawable.red_bg_r2 : R.color.bg);
                holder.getConvertView().setBackgroundResource(slectedType == holder.getPosition() ? R.color.white : R.color.transparent);
                holder.getConvertView().setOnClickListener(v -> {
                    // The new index has to be stored before the adapter is redrawn so that convert
                    // paints the new highlight.
                    slectedType = holder.getPosition();


                    typeAdapter.notifyDataSetChanged();

                    // 设置滚动标志
                    isScrolling = true;

                    // 通过类型编码来获取对应的第一个商品的索引位置
                    int position = 0;
                    // Linear search for the first good whose type code equals the chosen
                    // category's code. Example: categories A with 2 goods and B with 3 give [A1,
                    // A2, B1, B2, B3], and choosing B finds index 2. If no good matches, position
                    // stays 0 and the list jumps to the top.
                    for (int i = 0; i < jdGoodBeanList.size(); i++) {
                        JDGoodBean goodBean = jdGoodBeanList.get(i);
                        if (goodBean.getGoodTypeCode().equals(typeBeanList.get(slectedType).getTypeCode())) {
                            position = i;
                            Log.e(TAG, "here is targetPosition ===>" + position);
                            break;
                        }
                    }

                    goodListView.setSelection(position);
                    // The flag is cleared 100 ms later, so scroll events fired by the jump within
                    // that window do not move the highlight.
                    goodListView.postDelayed(() -> {
                        isScrolling = false;
                    }, 100);

                });
            }
        };
        typeAdapter.setNotShowNoData();
        typeListView.setAdapter(typeAdapter);


        goodAdapter = new AAComAdapter<JDGoodBean>(JDGoodListActivity.this, R.layout.item_good_layout, jdGoodBeanList) {
            @Override
            public void convert(AAViewHolder holder, JDGoodBean item) {
                // The category title shows only on the first good of each run. A good whose type
                // name equals the previous row's hides it. This only gives one header per category
                // because goods of the same category sit next to each other.
                if (holder.getPosition() == 0) {
                    holder.getTextView(R.id.type_name_tv).setVisibility(View.VISIBLE);
                } else {
                    JDGoodBean preData = jdGoodBeanList.get(holder.getPosition() - 1);
                    if (item.getGoodType().equals(preData.getGoodType())) {
                        holder.getTextView(R.id.type_name_tv).setVisibility(View.GONE);
                    } else {
                        holder.getTextView(R.id.type_name_tv).setVisibility(View.VISIBLE);
                    }
                }
                holder.getTextView(R.id.type_name_tv).setText(item.getGoodType());

                holder.setText(R.id.good_name_tv, item.getName());
                holder.setText(R.id.good_intro_tv, item.getGoodDesc() + "");

                Glide.with(JDGoodListActivity.this.context)
                        .load(item.getGoodUrl())
                        .apply(new RequestOptions().transform(new GlideRoundTransform(JDGoodListActivity.this.context, 8)))
                        .into(holder.getImage(R.id.good_iv));

                holder.getConvertView().setOnClickListener(v -> {
                    Intent intent = new Intent(JDGoodListActivity.this.context, JDGoodDetailActivity.class);
                    intent.putExtra("projectId", projectId);
                    // The good travels as an Intent extra, so JDGoodBean must be Parcelable or
                    // Serializable.
                    intent.putExtra("goodBean", item);
                    intent.putExtra("type", 0);
                    // Request code 101 is the value onActivityResult checks before passing the
                    // result back.
                    ActivityCompat.startActivityForResult(JDGoodListActivity.this, intent, 101, null);

                });
            }
        };
        goodListView.setAdapter(goodAdapter);
        // Uses the first visible row, despite the variable's name, to pick the category to
        // highlight. The range check skips the empty list.
        goodListView.setOnScrollChangeListener((view, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            if (!isScrolling) {

                int centerPosition = goodListView.getFirstVisiblePosition();

                // 确保位置在有效范围内
                if (centerPosition >= 0 && centerPosition < jdGoodBeanList.size()) {
                    // 获取当前位置的商品
                    JDGoodBean currentGood = jdGoodBeanList.get(centerPosition);
                    updateSelectedCategory(currentGood.getGoodTypeCode());
                }
            }
        });

        // Pull-to-refresh reloads everything. Load-more only tells the user there is nothing more,
        // because one request returns every category and good.
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                ToastUtils.showToast(JDGoodListActivity.this, "没有更多了");
                mRefresh.finishLoadmore();
            }
        });

        // The dialog must exist before getData, which calls dialogShow.
        loadingDialog = createLoadingDialog(context, null);

        getData();

    }

    private boolean isScrolling = false; // 滚动标志

    /**
     * Picks the first category whose code matches. If none matches, slectedType is left as it was.
     */
    private void updateSelectedCategory(String goodType) {
        for (int i = 0; i < typeBeanList.size(); i++) {
            if (typeBeanList.get(i).getTypeCode().equals(goodType)) {
                slectedType = i;
                typeAdapter.notifyDataSetChanged();
                break;
            }
        }
    }


    @Event(value = {R.id.back,}, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Offline, this ends the refresh and returns without a request. Otherwise the dialog is shown,
     * the token is fetched, and the GET runs in the token callback, so no request is made if the
     * token cannot be obtained.
     */
    private void getData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            mRefresh.finishRefreshing();
            return;
        }

        dialogShow();


        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {

                String url = "https://wx.donation-app.example/api/donatemethod/wishDonateSettings/front/getAllByProject";
                RequestParams params = Tool.getParams("", JDGoodListActivity.this, url);
                // The token goes in the X-token header rather than in the parameters.
                params.addHeader("X-token", token);

                params.addQueryStringParameter("projectId", projectId);

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e("result ===>", params + result);
                        BaseBean baseBean = BaseBean.praseJSONObject(result);
                        if (baseBean != null) {
                            // A ret of 1 marks success. Any other value shows the server's
                            // message.
                            if (baseBean.getRet() == 1) {
                                // 解析data字段
                                try {

                                    Gson gson = new Gson();

                                    // 先将整个data对象转换为JSON字符串
                                    String dataJsonString = baseBean.getData().toString();

                                    // 使用TypeToken指定正确的类型
                                    java.lang.reflect.Type listType = new TypeToken<ArrayList<JDTypeBean>>() {
                                    }.getType();

                                    // 解析JDTypeBean列表
                                    ArrayList<JDTypeBean> jdTypeBeanList = gson.fromJson(dataJsonString, listType);


                                    Log.e(TAG, "here is jdTypeBeanList size ===>" + jdTypeBeanList.size());

                                    handleJDTypeData(jdTypeBeanList);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtils.showToast("数据解析异常");
                                }

                            } else {
                                ToastUtils.showToast(baseBean.getMsg());
                            }
                        } else {
                            ToastUtils.showToast("服务器返回数据解析失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 处理不同的错误码
                            if (errorCode.equals("401")) {
                                if (result != null && result.contains("未登录")) {
                                    // 未登录，跳转到登录页面
                                    Intent intent = new Intent(JDGoodListActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                        }


                        ToastUtils.showToast(JDGoodListActivity.this, "获取数据失败");
                        mRefresh.finishRefreshing();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        dialogDismiss();
                        mRefresh.finishRefreshing();
                    }

                    @Override
                    public void onFinished() {
                        // xUtils calls this after onSuccess, onError or onCancelled, so the dialog
                        // and refresh indicator are closed on every path.
                        dialogDismiss();
                        mRefresh.finishRefreshing();
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                mRefresh.finishRefreshing();
                dialogDismiss();
            }
        });

    }

    /**
     * A null or empty result leaves the previous categories and goods on screen. Otherwise both
     * lists are rebuilt from scratch, so repeated refreshes do not pile up entries.
     */
    private void handleJDTypeData(ArrayList<JDTypeBean> data) {
        if (data != null && !data.isEmpty()) {
            Log.d(TAG, "JDTypeBean列表大小: " + data.size());
            // 处理列表数据
            typeBeanList.clear();
            typeBeanList.addAll(data);
            typeAdapter.resetData(typeBeanList);
            typeAdapter.notifyDataSetChanged();

            jdGoodBeanList.clear();
            for (JDTypeBean item : data) {
                // Appending category by category keeps the order that the section headers and the
                // category jump depend on.
                jdGoodBeanList.addAll(item.getGoodNames());
                // 输出每个item信息
                Log.d(TAG, "Item: " + item.toString());
            }
            goodAdapter.resetData(jdGoodBeanList);
            goodAdapter.notifyDataSetChanged();

        } else {
            Log.d(TAG, "JDTypeBean列表为空");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the detail screen (request 101) is forwarded to this
        // screen's caller, and then this screen closes as well.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }


}
