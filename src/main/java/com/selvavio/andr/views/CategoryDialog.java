/*
 * Bottom dialog that lets the user pick up to three second-level category labels, grouped under
 * first-level category headings. The constructor copies the initially selected ids. onCreate then
 * sizes the window, draws the hint and builds, for each first-level category after the first, a
 * heading and a three-column grid of label cells. Each cell stores its label id as its tag and
 * toggles through toggleSelection, which keeps mSelectedIds, mSelectedCount, the cell's selected
 * state and the hint text in step. The confirm button hands the selection to the listener and
 * closes the dialog.
 */
package com.selvavio.andr.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.selvavio.andr.R;
import com.selvavio.andr.bean.CategoryBean;
import com.selvavio.andr.bean.CategoryLabelBean;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.Tool;

import java.util.ArrayList;
import java.util.List;

public class CategoryDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private List<String> mSelectedIds;
    private OnConfirmListener mListener;
    private LinearLayout mContainer;
    private int mSelectedCount = 0;
    private String firstSelectedId;
    private List<CategoryBean> mCategories;
    private List<CategoryBean> mFirstCategories;
    private List<CategoryLabelBean> mSecondCategories;
    private TextView mHintTv;

    public interface OnConfirmListener {
        void onConfirm(List<String> selectedIds);
    }

    public CategoryDialog(@NonNull Context context,
                          List<CategoryBean> firstCategories,
                          List<CategoryBean> categories,
                          List<String> selectedIds, String firstSelectedId,
                          OnConfirmListener listener) {
        super(context, R.style.BottomDialog);
        this.mContext = context;
        // The caller's list is copied into a new ArrayList, so toggles never modify it, and
        // mSelectedCount starts from its size.
        this.mSelectedIds = new ArrayList<>(selectedIds);
        this.mListener = listener;
        this.mSelectedCount = selectedIds.size();
        this.mCategories = categories;
        this.mFirstCategories = firstCategories;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_category_selection);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // The height is two thirds of the screen height in pixels, multiplied before dividing in
        // int arithmetic, so a 1920 px screen gives 1280.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                getScreenHeight() * 2/3);


        mContainer = findViewById(R.id.category_container);
        mHintTv = findViewById(R.id.selection_hint);
        Button btnConfirm = findViewById(R.id.confirm_btn);
        btnConfirm.setOnClickListener(this);

        // Runs before the grids are built, so the hint already shows the initial count.
        updateHintText();
        initCategories();
    }

    private int getScreenHeight() {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }


    private void initCategories() {
        if (mFirstCategories == null || mFirstCategories.isEmpty()) {
            return;
        }
        // firstSelectedId picks the branch. Both branches build the same heading and grid and
        // differ only in how a group's labels are found.
        if (firstSelectedId == null && mFirstCategories.size() > 0){
            int index=0;
            // Iteration starts at index 1, so the first entry of mFirstCategories gets no heading
            // or grid.
            for (int i = 1; i < mFirstCategories.size(); i++) {

                final CategoryBean category = mFirstCategories.get(i);
                TextView tvGroupName = new TextView(mContext);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                layoutParams.setMargins(0, 16, 0, 8);
                tvGroupName.setTextSize(15);
                tvGroupName.setTextColor(mContext.getResources().getColor(R.color.main_tab_select));
                //小圆点
                index++;//下标
                // index is incremented before the modulo, so the first group gets 1 % 3 = 1
                // (blue111). The dot colours then run orange111, green111 and repeat.
                int index1 = index%3;
                int colorResId = new int[]{R.color.green111, R.color.blue111, R.color.orange111}[index1];
                int color = mContext.getResources().getColor(colorResId);
                ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
                // The 8 dp oval is given explicit bounds because setCompoundDrawables, unlike the
                // WithIntrinsicBounds variant, draws with whatever bounds are already set.
                shapeDrawable.setIntrinsicWidth(Tool.dip2px(mContext,8));
                shapeDrawable.setIntrinsicHeight(Tool.dip2px(mContext,8));
                shapeDrawable.getPaint().setColor(color);
                shapeDrawable.setBounds(0, 0, shapeDrawable.getIntrinsicWidth(), shapeDrawable.getIntrinsicHeight());
                tvGroupName.setCompoundDrawables(shapeDrawable,null,null,null);
                // 设置圆点与文字之间的间距
                tvGroupName.setCompoundDrawablePadding(Tool.dip2px(mContext,(float)10));

                tvGroupName.setText(category.getCategoryName());
                mContainer.addView(tvGroupName, layoutParams);

                GridLayout gridLayout = new GridLayout(mContext);
                gridLayout.setColumnCount(3);
                gridLayout.setPadding(0, 0, 0, 16);

                LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                gridLayout.setLayoutParams(llParams);

                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.setMargins(5, 5, 5, 5);
                // Width 0 plus a column weight of 1 makes the three cells of a row share the grid
                // width equally.
                params.width = 0;
                params.height = GridLayout.LayoutParams.WRAP_CONTENT;
                params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);


                mContainer.addView(gridLayout);


                List<CategoryLabelBean> secondCategories = new ArrayList<>();
                CategoryBean categoryBean=mFirstCategories.get(i);

                // In this branch, every label comes from the first entry of mCategories and is
                // matched by platCategoryId against the group's id. mCategories therefore needs at
                // least one entry with a labels list, and each platCategoryId must be non-null for
                // equals to be callable.
                for (CategoryLabelBean categoryLabelBean : mCategories.get(0).getLabels()) {
                    if (categoryLabelBean.getPlatCategoryId().equals(categoryBean.getId())) {
                        secondCategories.add(categoryLabelBean);
                    }
                }
                for (int j = 0; j < secondCategories.size(); j++) {
                    final CategoryLabelBean subCategory = secondCategories.get(j);
                    View view = View.inflate(mContext, R.layout.item_second_category1, null);
                    TextView tv_category_name = view.findViewById(R.id.tv_category_name);
                    tv_category_name.setText(subCategory.getLabelName());
                    // 初始化选中状态
                    view.setSelected(mSelectedIds.contains(subCategory.getId()));
                    // 保存子分类ID作为标签
                    view.setTag(subCategory.getId());
                    // The lambda passes the clicked cell itself, so toggleSelection can flip that
                    // cell's selected state along with the id list.
                    view.setOnClickListener(v -> toggleSelection((String) v.getTag(), v));
                    // Each cell gets its own copy of the template params, so no two children share
                    // one LayoutParams object.
                    gridLayout.addView(view, new GridLayout.LayoutParams(params));
                }
            }

        }else {
            int index = 0;
            for (int i = 1; i < mFirstCategories.size(); i++) {
                final CategoryBean category = mFirstCategories.get(i);
                TextView tvGroupName = new TextView(mContext);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                layoutParams.setMargins(0, 16, 0, 8);
                tvGroupName.setTextSize(15);
                tvGroupName.setTextColor(mContext.getResources().getColor(R.color.main_tab_select));
                //小圆点
                index++;//下标
                int index1 = index%3;
                int colorResId = new int[]{R.color.green111, R.color.blue111, R.color.orange111}[index1];
                int color = mContext.getResources().getColor(colorResId);
                ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
                shapeDrawable.setIntrinsicWidth(Tool.dip2px(mContext,8));
                shapeDrawable.setIntrinsicHeight(Tool.dip2px(mContext,8));
                shapeDrawable.getPaint().setColor(color);
                shapeDrawable.setBounds(0, 0, shapeDrawable.getIntrinsicWidth(), shapeDrawable.getIntrinsicHeight());
                tvGroupName.setCompoundDrawables(shapeDrawable,null,null,null);
                // 设置圆点与文字之间的间距
                tvGroupName.setCompoundDrawablePadding(Tool.dip2px(mContext,(float)10));

                tvGroupName.setText(category.getCategoryName());


                mContainer.addView(tvGroupName, layoutParams);

                GridLayout gridLayout = new GridLayout(mContext);
                gridLayout.setColumnCount(3);
                gridLayout.setPadding(0, 0, 0, 16);

                LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                gridLayout.setLayoutParams(llParams);

                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.setMargins(5, 5, 5, 5);
                params.width = 0;
                params.height = GridLayout.LayoutParams.WRAP_CONTENT;
                params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);

                mContainer.addView(gridLayout);

                List<CategoryLabelBean> secondCategories = new ArrayList<>();
                // In this branch, labels are gathered from every entry of mCategories whose id
                // equals the group's id, skipping null ids and null label lists. The labels of
                // several matching entries are concatenated.
                for (CategoryBean categoryBean : mCategories) {
                    if (category.getId() != null && categoryBean.getId() != null && categoryBean.getId().equals(category.getId())
                    ) {
                        if (categoryBean.getLabels() != null) {
                            secondCategories.addAll(categoryBean.getLabels());
                        }
                    }
                }

                for (int j = 0; j < secondCategories.size(); j++) {
                    final CategoryLabelBean subCategory = secondCategories.get(j);
                    View view = View.inflate(mContext, R.layout.item_second_category1, null);
                    TextView tv_category_name = view.findViewById(R.id.tv_category_name);
                    tv_category_name.setText(subCategory.getLabelName());
                    // 初始化选中状态
                    view.setSelected(mSelectedIds.contains(subCategory.getId()));
                    // 保存子分类ID作为标签
                    view.setTag(subCategory.getId());
                    view.setOnClickListener(v -> toggleSelection((String) v.getTag(), v));
                    gridLayout.addView(view, new GridLayout.LayoutParams(params));
                }

            }

        }
    }

    /**
     * Tapping a selected cell always deselects it. An unselected cell is added only while fewer
     * than three are selected; otherwise a toast is shown and nothing changes. For example, with
     * three selected, tapping a fourth only shows the toast, while tapping one of the three drops
     * the count to 2.
     */
    private void toggleSelection(String subCategoryId, View view) {
        if (mSelectedIds.contains(subCategoryId)) {
            mSelectedIds.remove(subCategoryId);
            mSelectedCount--;
            view.setSelected(false);
        } else if (mSelectedCount < 3) {
            mSelectedIds.add(subCategoryId);
            mSelectedCount++;
            view.setSelected(true);
        } else {
            ToastUtils.showToast(mContext, "最多只能选择3个分类");
        }
        updateHintText();
    }

    private void updateHintText() {
        // %d is filled with mSelectedCount, so the hint reflects the count after the last toggle.
        mHintTv.setText(String.format("已选择 %d 个，最多选择3个", mSelectedCount));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm_btn) {
            if (mListener != null) {
                // The listener receives the dialog's internal list itself, not a copy, and it runs
                // before the dialog is dismissed.
                mListener.onConfirm(mSelectedIds);
            }
            dismiss();
        }
    }
}
