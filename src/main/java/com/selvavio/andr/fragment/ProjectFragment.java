/*
 * Shows a paged, filterable list of projects, filtered by search text, one first-level category
 * and up to three second-level labels. Loading is a chain: onActivityCreated wires the search box,
 * list and pull-to-refresh, then getFirstCategories runs, which calls getSecondCategories, which
 * calls filterProjects. The fields page, totalPage, mList and the two selection fields are shared
 * by all request callbacks and click handlers. Each filter change redraws the chips and calls
 * filterProjects. filterProjects first fetches a token, then requests one page of ten projects
 * with the current selection.
 */
package com.selvavio.andr.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvavio.andr.R;
import com.selvavio.andr.activity.DonationGroupListActivity;
import com.selvavio.andr.activity.DonationMonthTogetherListActivity;
import com.selvavio.andr.activity.DonationPairListActivity;
import com.selvavio.andr.activity.ProjectDetailActivity;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.CategoryBean;
import com.selvavio.andr.bean.CategoryLabelBean;
import com.selvavio.andr.bean.PageResponse;
import com.selvavio.andr.bean.ProjectBean;
import com.selvavio.andr.bean.UserBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.SqlUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.CategoryDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 项目列表
 */
@ContentView(R.layout.fragment_project)
public class ProjectFragment extends BaseFragment {

    /**
     * Filled by x.view().inject in onCreateView, so these views are null until that call has run;
     * every method below reads them only after it.
     */
    @ViewInject(R.id.search_et)
    private EditText mSearchEt;
    @ViewInject(R.id.listview)
    private ListView mListview;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;
    @ViewInject(R.id.first_category_container)
    private LinearLayout firstCategoryContainer;
    @ViewInject(R.id.second_category_container)
    private LinearLayout secondCategoryContainer;
    @ViewInject(R.id.first_category_scroll)
    private HorizontalScrollView firstCategoryScroll;
private static final String TAG = "ProjectFragment";

    private AAComAdapter<ProjectBean> adapter;
    private List<ProjectBean> mList = new ArrayList<>();
    /**
     * One-based page number sent as pageNo; load-more raises it, and each failure path lowers it
     * again so the same page is retried next time.
     */
    private int page = 1;
    /**
     * Taken from the pages count of the last successful response; load-more advances only while
     * page is below it.
     */
    private int totalPage = 1;
    private UserBean userBean;

    /**
     * Server categories with a local "全部" entry inserted at index 0; entry i always matches child
     * view i of firstCategoryContainer, which updateFirstCategorySelection and
     * scrollToSelectedCategory rely on.
     */
    private List<CategoryBean> firstCategories;
    /**
     * Labels of the selected first category, or the labels of every category when the selection is
     * empty; may be null when the matching category has no labels.
     */
    private List<CategoryLabelBean> secondCategories;


    /**
     * Empty string means "全部"; it is sent as platCategoryId and as cateId when labels are
     * requested.
     */
    private String selectedFirstCategoryId = "";
    /**
     * Selected label ids; empty means the "全部" chip is shown selected. The same list object is
     * handed to CategoryDialog, and handleCategoryClick keeps it at three entries or fewer.
     */
    private List<String> selectedSecondCategoryIds = new ArrayList<>();
    /**
     * Raw category list from the label request, kept so the dialog can show labels grouped by
     * category.
     */
    private List<CategoryBean> categoryBeans = new ArrayList<>();//二级分类

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The loading dialog is created here, before the views exist; the filterProjects callbacks
        // close it through dialogDismiss.
        loadingDialog = createLoadingDialog("");
        // xUtils inflates the layout named in @ContentView, fills the @ViewInject fields and binds
        // the @Event method onBtnClick.
        return x.view().inject(this,inflater,container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        userBean = SqlUtil.getUser();
        // Only the keyboard search action triggers a reload; the text itself is read later, inside
        // filterProjects, when the request is built.
        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    mSearchEt.getText().toString().trim();

                    // Going back to page 1 makes filterProjects clear the list and then replace
                    // it, instead of appending to it.
                    page = 1;
                    filterProjects();
                    return true;
                }

                // Returning false for other actions leaves them to the default editor handling.
                return false;
            }
        });

        // The adapter starts with mList, but filterProjects later assigns a new list to mList on
        // page 1, so it hands the current list back through resetData after each load.
        adapter = new AAComAdapter<ProjectBean>(getContext(), R.layout.item_project_layout, mList) {
            @Override
            public void convert(AAViewHolder helper, ProjectBean mt) {
                helper.setText(R.id.des_tv, mt.getIntroduction());
                helper.setText(R.id.title_tv, mt.getName());

                // The count comes first so that only its digits are coloured; for an income count
                // of 42 the text is "42 人次已参与" and the red span covers characters 0 to 2.
                String count = String.valueOf(mt.getIncomeCount());
                String countStr = count + " 人次已参与";
                SpannableString spannableString = new SpannableString(countStr);
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.red)), 0, count.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                helper.setText(R.id.count_tv, spannableString);
                ImageView img = helper.getImage(R.id.img);

                Button btn = helper.getBtn(R.id.donation_btn);

                Tool.getImageByCorners(ProjectFragment.this.getActivity(),
                        mt.getImage(), R.mipmap.default_ic, img, 8.0f);
                // A focusable button inside a ListView row stops the row's item click, so the
                // button is made non-focusable to keep both the button and the row clickable.
                btn.setFocusable(false);
                btn.setFocusableInTouchMode(false);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("projectId", mt.getId());
                        intent.setClass(ProjectFragment.this.getActivity(), ProjectDetailActivity.class);
                        ProjectFragment.this.startActivity(intent);
                    }
                });
            }
        };
        mListview.setAdapter(adapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a click arriving while the list has just been cleared for a
                // page-1 reload.
                if (mList.size() > 0) {

                    Intent intent = new Intent();
                    intent.putExtra("projectId", mList.get(position).getId());
                    intent.setClass(ProjectFragment.this.getActivity(), ProjectDetailActivity.class);
                    ProjectFragment.this.startActivity(intent);
                }

            }
        });
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Pull-down always reloads from page 1 with the current filters.
                page = 1;
                filterProjects();

            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // For example, with totalPage 3: a load-more at page 2 requests page 3, and at
                // page 3 it only stops the footer spinner, because no request will call
                // finishLoadmore.
                if (page < totalPage) {
                    page++;
                    filterProjects();

                } else {
                    refreshLayout.finishLoadmore();

                }
            }
        });

        // 获取一级分类
        getFirstCategories();



    }

    /**
     * Each of the four tiles opens a list screen and passes a numeric "from" code, which the code
     * passes through unchanged; enterActivity is inherited.
     */
    @Event(value = {R.id.donation1_ly, R.id.donation2_ly, R.id.donation3_ly, R.id.donation4_ly}, type = View.OnClickListener.class)
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.donation1_ly: {
                Intent intent = new Intent(getActivity(), DonationMonthTogetherListActivity.class);
                intent.putExtra("from", 3);
                enterActivity(intent);

                break;
            }

            case R.id.donation2_ly: {
                Intent intent = new Intent(getActivity(), DonationPairListActivity.class);
                intent.putExtra("from", 4);
                enterActivity(intent);
                break;
            }
            case R.id.donation3_ly:{
                Intent intent = new Intent(getActivity(), DonationMonthTogetherListActivity.class);
                intent.putExtra("from", 2);
                enterActivity(intent);
                break;

            }
            case R.id.donation4_ly:{
                Intent intent = new Intent(getActivity(), DonationGroupListActivity.class);
                intent.putExtra("from", 21);
                enterActivity(intent);
                break;

            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 101 with RESULT_OK triggers this; startRefresh runs the refresh
        // listener above, which reloads page 1.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            mRefresh.startRefresh();

        }
    }


    // 获取一级分类
    private void getFirstCategories() {
        // Without a network the chain stops here, so neither labels nor projects load until the
        // user pulls to refresh.
        if (!HttpUtil.isNetworkConnected(getContext())) {
            noNetError();
            return;
        }

        final RequestParams params = Tool.getParams("", getContext(), "https://wx.charity.example/api/project/platCategory/gyb/front/jet/getPlatCategoryList");

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("result==", params + result);
                // A status code of 1 counts as success; any other code shows the server message,
                // and a null parse result is ignored.
                BaseResponse<List<CategoryBean>> response = BaseResponse.parse(result, new TypeToken<BaseResponse<List<CategoryBean>>>() {});
                if (response != null && response.getStatusCode() == 1) {
                    firstCategories = response.getDataPoints();

                    // A null data field becomes an empty list, so the "全部" entry can still be
                    // inserted and shown.
                    if (firstCategories == null) {
                        firstCategories = new ArrayList<>();
                    }

                    // 添加"全部"分类在第一位
                    CategoryBean allCategory = new CategoryBean();
                    // The empty id is the "no filter" value: filterProjects sends it as an empty
                    // platCategoryId, and getSecondCategories then collects labels from every
                    // category.
                    allCategory.setId("");
                    allCategory.setCategoryName("全部");
                    firstCategories.add(0, allCategory);

                    // Each successful load resets the first-level selection to "全部".
                    selectedFirstCategoryId = allCategory.getId();
                    showFirstCategories();
                    // Labels are requested only after the row is drawn; the first project load
                    // happens at the end of that request, in getSecondCategories.
                    getSecondCategories(selectedFirstCategoryId);


                } else if (response != null) {
                    ToastUtils.showToast(getContext(), response.getStatusMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();

                httpError(ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Requests the label list and picks the labels for cateId, then redraws the label chips and
     * reloads projects; both follow only from a successful, non-empty response.
     */
    private void getSecondCategories(String cateId) {
        if (!HttpUtil.isNetworkConnected(getContext())) {
            noNetError();
            return;
        }

        final RequestParams params = Tool.getParams("", getContext(), "https://wx.charity.example/api/project/platLabel/gyb/front/jet/getLabelList");
        // Both branches below add cateId; for "全部" the parameter is sent with an empty value, not
        // left out.
        params.addQueryStringParameter("labelType", "1"); // 二级分类的 labelType 为 1

        // 根据一级分类ID请求二级分类
        if (!TextUtils.isEmpty(cateId)) {
            params.addQueryStringParameter("cateId", cateId);
        } else {
            params.addQueryStringParameter("cateId", ""); // 全选
        }

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e(TAG, "二级分类数据: " + result);

                BaseResponse<List<CategoryBean>> response = BaseResponse.parse(result, new TypeToken<BaseResponse<List<CategoryBean>>>() {});
                if (response != null && response.getStatusCode() == 1) {
                    categoryBeans = response.getDataPoints();
                    secondCategories = new ArrayList<>();

                    // With an empty cateId there is no break, so the loop runs to the end and
                    // secondCategories holds the labels of every entry. With a cateId it stops
                    // at the matching entry. If nothing matches, secondCategories stays empty.
                    if (categoryBeans != null && !categoryBeans.isEmpty()) {
                        for (CategoryBean bean : categoryBeans) {
                            if(TextUtils.isEmpty(cateId)){
                                if (bean.getLabels() != null) {
                                    secondCategories.addAll(bean.getLabels());
                                }
                            } else if (cateId.equals(bean.getId())) {
                                // Takes the category's own labels list, which may be null;
                                // showSecondCategories treats null like an empty list.
                                secondCategories = bean.getLabels();
                                break;
                            }

                        }

                        // Redrawing before filterProjects means the chips already show the
                        // selection that the request is about to use.
                        showSecondCategories();//处理二级分类显示逻辑
                        filterProjects();
                    } else {
                        // With an empty category list, neither the chips nor the project list are
                        // refreshed.
                        ToastUtils.showToast(getContext(), "未找到分类数据");
                    }
                } else {
                    ToastUtils.showToast(getContext(), "获取二级分类失败");
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                httpError(ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // 请求被取消
            }

            @Override
            public void onFinished() {
                // 请求完成

            }
        });
    }

    /**
     * Rebuilds the first-level row from scratch, one inflated item per entry in list order, so
     * child index equals list index.
     */
    private void showFirstCategories() {
        firstCategoryContainer.removeAllViews();

        if (firstCategories == null || firstCategories.isEmpty()) return;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // The 15 here is in raw pixels, unlike the 5dp value converted in addSecondCategoryItem.
        layoutParams.setMargins(0, 0, 15, 0);

        for (int i = 0; i < firstCategories.size(); i++) {
            final CategoryBean bean = firstCategories.get(i);

            // Inflated without a parent; the layout params are supplied when the item is added to
            // the container.
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_first_category, null);
            LinearLayout icon_ly = itemView.findViewById(R.id.icon_ly);

            TextView tvCategoryName = itemView.findViewById(R.id.tv_category_name);
            tvCategoryName.setText(bean.getCategoryName());
            // 设置选中状态
            itemView.setSelected(selectedFirstCategoryId.equals(bean.getId()));

            // "全部" is recognised by its display name; other entries choose a background by a
            // substring of their icon string, and if none matches, the background from the item
            // layout stays.
            if (bean.getCategoryName().equals("全部")) {
                icon_ly.setBackgroundResource(R.drawable.category_first_selector_all);
            } else {
                String iconName = bean.getIcon();
                if (iconName != null && iconName.contains("zhuxuexingjiao")) {
                    icon_ly.setBackgroundResource(R.drawable.category_first_selector_zhuxuexingjiao);
                } else if (iconName != null && iconName.contains("jiankangshouhu")) {
                    icon_ly.setBackgroundResource(R.drawable.category_first_selector_jiankangshouhu);
                } else if (iconName != null && iconName.contains("xiangcunzhenxing")) {
                    icon_ly.setBackgroundResource(R.drawable.category_first_selector_xiangcunzhenxing);
                } else if (iconName != null && iconName.contains("huanjingbaohu")) {
                    icon_ly.setBackgroundResource(R.drawable.category_first_selector_huanjingbaohu);
                } else if (iconName != null && iconName.contains("yingjijiuzai")) {
                    icon_ly.setBackgroundResource(R.drawable.category_first_selector_yingjijiuzai);
                } else if (iconName != null && iconName.contains("qita")) {
                    icon_ly.setBackgroundResource(R.drawable.category_first_selector_qita);
                }
            }


            // 添加点击事件处理
            itemView.setOnClickListener(v -> {
                // Tapping the category that is already selected does nothing. The label selection
                // is cleared before the new labels are requested, because old label ids belong to
                // the previous category; the label request then reloads projects with empty
                // labelIds.
                if (!selectedFirstCategoryId.equals(bean.getId())) {
                    // 更新选中状态
                    selectedFirstCategoryId = bean.getId();
                    updateFirstCategorySelection();
                    selectedSecondCategoryIds.clear();
                    // 请求二级分类
                    getSecondCategories(selectedFirstCategoryId);
                }
            });
            firstCategoryContainer.addView(itemView, layoutParams);
        }
    }

    /**
     * 显示二级分类选项的方法
     * 该方法将“全部”分类以及前三个二级分类添加到二级分类容器中
     * 如果二级分类超过三个，还将添加一个“更多”按钮
     */
    private void showSecondCategories() {
        // For example, with five labels the row holds "全部", the first three labels and "更多". A
        // label picked in the dialog past the third one has no chip of its own, but it stays in
        // selectedSecondCategoryIds and is still sent with the request.
        secondCategoryContainer.removeAllViews();

        // 检查二级分类列表是否为空，如果为空则只添加“全部”后返回
        if (secondCategories == null || secondCategories.isEmpty()) {
            // Even with no labels, the "全部" chip is shown, selected whenever no label ids are
            // chosen.
            addSecondCategoryItem("全部", "all");
            return;
        }

        // 添加“全部”分类
        addSecondCategoryItem("全部", "all");

        // 确定最多显示的分类数量
        int totalCount = secondCategories.size();
        // At most three labels get their own chips; the rest can be reached only through the
        // dialog.
        int maxVisible = Math.min(3, totalCount);

        // 添加前三个二级分类
        for (int i = 0; i < maxVisible; i++) {
            CategoryLabelBean label = secondCategories.get(i);
            addSecondCategoryItem(label.getLabelName(), label.getId());
        }

        // 如果二级分类超过三个，添加“更多”按钮
        if (totalCount > 3) {
            // The "更多" item reuses the chip layout but never shows a selected state; it only opens
            // the dialog.
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_second_category, null);

            TextView secondCategory = itemView.findViewById(R.id.tv_category_name);
            secondCategory.setText("更多");

            // 设置“更多”按钮的点击事件，显示分类对话框
            itemView.setOnClickListener(v -> showCategoryDialog());

            secondCategoryContainer.addView(itemView);
        }
    }

    /**
     * 显示分类对话框
     * 该方法用于在分类数据加载完成后显示一个分类选择对话框。
     */
    private void showCategoryDialog() {
        // 检查分类数据是否已加载
        if (firstCategories == null || firstCategories.isEmpty()) {
            // Before the first-level load succeeds there is nothing to show, so the tap is
            // ignored.
            return;
        }

        // Logs each category's label count to help check the data handed to the dialog.
        Log.d("CategoryData", "一级分类数量: " + firstCategories.size());
        for (CategoryBean category : firstCategories) {
            Log.d("CategoryData", "一级分类: " + category.getCategoryName() +
                    ", 二级分类数量: " + (category.getLabels() != null ? category.getLabels().size() : 0));
        }

        // 创建并显示分类选择对话框
        CategoryDialog dialog = new CategoryDialog(
                getContext(),
                firstCategories,
                categoryBeans,
                selectedSecondCategoryIds,
                selectedFirstCategoryId,
                new CategoryDialog.OnConfirmListener() {
            // The confirmed ids replace the shared selection in place, so the same list object
            // that was passed to the dialog stays in use; then the chips are redrawn and projects
            // reloaded.
            @Override
            public void onConfirm(List<String> selectedIds) {
                // 更新选择的二级分类列表
                selectedSecondCategoryIds.clear();
                selectedSecondCategoryIds.addAll(selectedIds);
                // 刷新二级分类显示
                showSecondCategories();
                // 过滤项目列表
                filterProjects();
            }

        });
        dialog.show();
    }

    /**
     * The value "all" stands for the "全部" chip; it is selected when no ids are chosen, and every
     * other chip is selected when its id is in the list.
     */
    private void addSecondCategoryItem(String name, String value) {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_second_category, null);

        TextView secondCategory = itemView.findViewById(R.id.tv_category_name);
        secondCategory.setText(name);

        // The selected state is fixed when the chip is built, so each change to the selection goes
        // through showSecondCategories to redraw the row.
        itemView.setSelected("all".equals(value)
                ? selectedSecondCategoryIds.isEmpty()
                : selectedSecondCategoryIds.contains(value));

        itemView.setOnClickListener(v -> handleCategoryClick(value));

        LinearLayout.LayoutParams categoryLayoutParams = getCategoryLayoutParams();
        // A new params object comes from getCategoryLayoutParams on each call, so replacing its
        // 10px right margin with 5dp affects only this chip.
        categoryLayoutParams.rightMargin = Tool.dip2px(getActivity(), 5f); // 设置右边距为 5dp
        secondCategoryContainer.addView(itemView, categoryLayoutParams);
    }

    /**
     * 处理分类点击事件
     *
     * @param categoryId 分类ID。如果为"all"，则清除所有已选分类；如果已选中，则取消选中；如果未选中且已选分类不足三个，则添加到已选列表中。
     */
    private void handleCategoryClick(String categoryId) {
        // For example, with [a, b, c] selected, tapping d shows the limit toast and returns before
        // any redraw or reload, while tapping b leaves [a, c] and reloads.
        if ("all".equals(categoryId)) {
            // 如果点击的是"全部"，清除所有已选分类
            selectedSecondCategoryIds.clear();
        } else if (selectedSecondCategoryIds.contains(categoryId)) {
            // 如果已选中该分类，取消选中
            selectedSecondCategoryIds.remove(categoryId);
        } else {
            // 如果未选中该分类
            if (selectedSecondCategoryIds.size() >= 3) {
                // 如果已选分类数量达到上限（3个），显示提示信息
                ToastUtils.showToast(getContext(), "最多只能选择3个分类");
                return;
            } else {
                // 添加该分类到已选列表中
                selectedSecondCategoryIds.add(categoryId);
            }
        }
        showSecondCategories();
        filterProjects();
    }

    /**
     * Returns a fresh object on each call, because callers change it and a LinearLayout keeps the
     * params object of each child.
     */
    private LinearLayout.LayoutParams getCategoryLayoutParams() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, 0, 10, 0);
        return layoutParams;
    }

    /**
     * Updates the selected state of the existing views instead of rebuilding them, and relies on
     * child i matching firstCategories entry i.
     */
    private void updateFirstCategorySelection() {
        for (int i = 0; i < firstCategoryContainer.getChildCount(); i++) {
            View child = firstCategoryContainer.getChildAt(i);
            CategoryBean category = firstCategories.get(i);
            child.setSelected(selectedFirstCategoryId.equals(category.getId()));
        }
        scrollToSelectedCategory();
    }

    private void scrollToSelectedCategory() {
        for (int i = 0; i < firstCategories.size(); i++) {
            if (selectedFirstCategoryId.equals(firstCategories.get(i).getId())) {
                View selectedView = firstCategoryContainer.getChildAt(i);
                // Centres the chosen item in the scroll view; for an item at left 400, width 100,
                // in a 600-wide view, it scrolls to 400 - 300 + 50 = 150.
                int scrollX = selectedView.getLeft() - (firstCategoryScroll.getWidth() / 2) + (selectedView.getWidth() / 2);
                firstCategoryScroll.smoothScrollTo(scrollX, 0);
                break;
            }
        }
    }


    /**
     * 过滤项目列表
     * 该方法通过HTTP请求获取符合筛选条件的项目列表，并更新UI和刷新状态。
     */
    private void filterProjects() {
        // Without a network, a page already advanced by load-more is rolled back, and both refresh
        // indicators are stopped so they do not keep spinning.
        if (!HttpUtil.isNetworkConnected(getActivity())) {
            noNetError();
            if (page > 1) page--;
            mRefresh.finishRefreshing();
            mRefresh.finishLoadmore();
            return;
        }

        // Clearing first removes old results from the screen while the page-1 request is running.
        if (page == 1) {
            mList.clear();
            adapter.notifyDataSetChanged();
        }

        // The request is built inside the token callback, so the search text and selection are
        // read when the token arrives, not when this method was called.
        TokenManager.getInstance(getActivity()).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                final RequestParams params = Tool.getParams("", getContext(), "https://wx.charity.example/api/project/project/gyb/front/jet/listByPage");

                params.addHeader("X-token", token);

                // Page size is fixed at 10; totalPage comes back from the server.
                params.addQueryStringParameter("pageNo", String.valueOf(page));
                params.addQueryStringParameter("pageSize", "10");
                params.addQueryStringParameter("platformType", "3");
                params.addQueryStringParameter("name", mSearchEt.getText().toString().trim());
                params.addQueryStringParameter("isContainEnd", "true");
                // These fixed filter values are sent with every request unchanged.
                params.addQueryStringParameter("projectNatureList", "1,2,21");

                if (!TextUtils.isEmpty(selectedFirstCategoryId)) {
                    params.addQueryStringParameter("platCategoryId", selectedFirstCategoryId);
                } else {
                    params.addQueryStringParameter("platCategoryId", ""); // 全选
                }

                // 添加已选择的二级分类
                if (!selectedSecondCategoryIds.isEmpty()) {
                    // For example, ids ["7", "9"] are sent as labelIds=7,9.
                    params.addQueryStringParameter("labelIds", TextUtils.join(",", selectedSecondCategoryIds));
                } else {
                    params.addQueryStringParameter("labelIds", ""); // 全选
                }

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);
                        BaseResponse<PageResponse<ProjectBean>> response = BaseResponse.parse(result, new TypeToken<BaseResponse<PageResponse<ProjectBean>>>() {});
                        if (response != null && response.getStatusCode() == 1) {
                            PageResponse<ProjectBean> pageResponse = response.getDataPoints();
                            if (pageResponse != null) {
                                totalPage = pageResponse.getPages();
                                List<ProjectBean> dataList = pageResponse.getList();
                                // Page 1 replaces the list with the response list; later pages
                                // append to it.
                                if (page == 1) {
                                    mList = dataList;
                                } else {
                                    mList.addAll(dataList);
                                }
                                adapter.resetData(mList);
                                adapter.notifyDataSetChanged();
                            }
                        } else if (response != null) {
                            ToastUtils.showToast(getContext(), response.getStatusMessage());
                        }
                        // The page is rolled back only for a null or non-success response, so the
                        // next load-more asks for the same page again.
                        if ((response == null || response.getStatusCode() != 1) && page > 1) page--;
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        if (page > 1) page--;
                        dialogDismiss();
                        ToastUtils.showToast(getContext(), "筛选失败，请重试");
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        // xUtils calls onFinished after success, error or cancel, so the refresh
                        // and load-more indicators are stopped here for every outcome.
                        dialogDismiss();
                        mRefresh.finishRefreshing();
                        mRefresh.finishLoadmore();
                    }
                });

            }

            @Override
            public void onFailure(String errorMessage) {
                // If no token is obtained, no request is made; the page advance is undone and both
                // indicators are stopped.
                if (page > 1) page--;
                mRefresh.finishRefreshing();
                mRefresh.finishLoadmore();
                ToastUtils.showToast(getContext(), "获取token失败");
            }
        });



    }
}
