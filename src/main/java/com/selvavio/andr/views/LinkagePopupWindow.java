/*
 * A filter popup with up to three RecyclerViews for linked levels of FilterBean data, built on the
 * popupWindow, view, inflater and context fields it inherits from BasePopupWindow. Callers chain
 * one layout setup (setOneLevel, setTwoLevel, setThreeLevel or initAllRecyclerV), then the
 * setLevel1Callback to setLevel3Callback methods that create each level's adapter, and only then
 * push data with updateAllAdapterData or updateAdapterData. Each adapter forwards row clicks to
 * the caller's LinkageCallback together with itself, so the caller decides the selection and
 * refills the next level. Rows are drawn by setItemData, which colours the selected item.
 */
package com.selvavio.andr.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvavio.andr.R;
import com.selvavio.andr.adapter.RclSelectableAdapter;
import com.selvavio.andr.adapter.RclViewHolder;
import com.selvavio.andr.bean.FilterBean;
import com.selvavio.andr.util.ResUtils;
import com.selvavio.andr.util.Tool;

import java.util.List;

/**
 * 联动弹框
 */
public class LinkagePopupWindow extends BasePopupWindow {
    /**
     * One list per level; level 3 doubles as the only list shown by setOneLevel.
     */
    private RecyclerView recyclerViewLevel1;
    private RecyclerView recyclerViewLevel2;
    private RecyclerView recyclerViewLevel3;
    /**
     * Container whose height is set from the constructor's padding argument.
     */
    private LinearLayout pop_layout;
    /**
     * Tapping this view closes the popup.
     */
    private View viewdown;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public LinkagePopupWindow(Context context, int padding) {
        super(context);
        view = inflater.inflate(R.layout.three_linkage_list, null, false);
        // The window is full width and as tall as the window height minus 175 dp converted to
        // pixels; a 1920-pixel window with a 525-pixel margin gives a 1395-pixel popup.
        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Tool.getwindowHeight(context) - Tool.dip2px(context, 175.0F));
        // Outside touch and focus are both on, so a touch outside the popup can dismiss it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        popupWindow.setBackgroundDrawable(ResUtils.getDrawable(R.color.transparent));

        recyclerViewLevel1 = (RecyclerView) view.findViewById(R.id.recyclerViewLevelLevel1);
        recyclerViewLevel2 = (RecyclerView) view.findViewById(R.id.recyclerViewLevel2);
        recyclerViewLevel3 = (RecyclerView) view.findViewById(R.id.recyclerViewLevel3);
        viewdown = view.findViewById(R.id.viewdown);

        pop_layout = (LinearLayout) view.findViewById(R.id.pop_layout);
        // padding is used as a height in pixels for pop_layout, not as padding; the width matches
        // the parent.
        pop_layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                padding));

        viewdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 三级联动 rv
     */
    public LinkagePopupWindow setThreeLevel() {
        // Gives all three lists a vertical linear layout; adapters still have to be attached
        // through the level callback setters.
        initRecyclerView(recyclerViewLevel1);
        initRecyclerView(recyclerViewLevel2);
        initRecyclerView(recyclerViewLevel3);
        return this;
    }

    /**
     * 两级联动 rv
     *
     * @param width1 第一
     * @param width2 第二
     */
    public LinkagePopupWindow setTwoLevel(int width1, int width2) {
        // Keeps the first two lists with vertical layouts, hides the third, and overwrites the
        // first two lists' layout widths with width1 and width2 in pixels.
        initRecyclerView(recyclerViewLevel1);
        initRecyclerView(recyclerViewLevel2);
        recyclerViewLevel3.setVisibility(View.GONE);
        //设置宽度
        ViewGroup.LayoutParams linearParams = recyclerViewLevel1.getLayoutParams(); //取控件recyclerViewLevel1当前的布局参数
        linearParams.width = width1;
        recyclerViewLevel1.setLayoutParams(linearParams); //使设置好的布局参数应用到控件recyclerViewLevel1

        linearParams = recyclerViewLevel2.getLayoutParams(); //取控件recyclerViewLevel2当前的布局参数
        linearParams.width = width2;
        recyclerViewLevel2.setLayoutParams(linearParams); //使设置好的布局参数应用到控件recyclerViewLevel2

        return this;
    }

    /**
     * 自定义 rv
     *
     * @param call1 rv 1
     * @param call2 rv 2
     * @param call3 rv 3
     */
    public LinkagePopupWindow initAllRecyclerV(InitRecyclerVCallback call1
            , InitRecyclerVCallback call2
            , InitRecyclerVCallback call3) {
        // Each non-null callback sets up its list itself, layout manager included, while a null
        // callback hides that list; passing null for all three hides every list.
        if (call1 != null) {
            call1.init(recyclerViewLevel1);
        } else {
            recyclerViewLevel1.setVisibility(View.GONE);
        }
        if (call2 != null) {
            call2.init(recyclerViewLevel2);
        } else {
            recyclerViewLevel2.setVisibility(View.GONE);
        }
        if (call3 != null) {
            call3.init(recyclerViewLevel3);
        } else {
            recyclerViewLevel3.setVisibility(View.GONE);
        }

        return this;
    }

    /**
     * 一级 rv
     */
    public LinkagePopupWindow setOneLevel() {
        // The only visible list is level 3, so data for a one-level popup goes through the level 3
        // adapter, for example via updateAdapterData(List).
        initRecyclerView(recyclerViewLevel3);
        recyclerViewLevel2.setVisibility(View.GONE);
        recyclerViewLevel1.setVisibility(View.GONE);
        return this;
    }


    /**
     * init RecyclerView
     */
    private void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * init RecyclerView
     */
    private void initGridRecyclerView(RecyclerView recyclerView, int gridNumber) {
        recyclerView.setLayoutManager(new GridLayoutManager(context, gridNumber));
    }

    /**
     * init data
     */
    private RclSelectableAdapter<FilterBean> level1Adapter;
    /**
     * Adapters for the three levels; they stay null until the matching level callback setter runs,
     * and the update methods use them without a null check, so those setters must be called first.
     */
    private RclSelectableAdapter<FilterBean> level2Adapter;
    private RclSelectableAdapter<FilterBean> Level3Adapter;

    /**
     * Creates the level 1 adapter with the pop_list_item row layout and attaches it; each row
     * registers its click listener, is drawn by setItemData against the adapter's current
     * selection, and a click is forwarded to callback.
     */
    public LinkagePopupWindow setLevel1Callback(final LinkageCallback callback) {
        level1Adapter = new RclSelectableAdapter<FilterBean>(R.layout.pop_list_item, context) {
            @Override
            public void setListener(RclViewHolder holder, int viewType) {
                holder.setItemClickListener();
            }

            @Override
            public void setData(RclViewHolder holder, int position) {
                setItemData(holder, getItem(position), getSelectItem());
            }

            @Override
            public void onClickBack(View v, int p, RclViewHolder holder) {
                // Here this is the anonymous adapter, not the popup, which lets the callback
                // change its selection and refresh it.
                callback.onCallback(v, p, holder, this);
            }
        };
        recyclerViewLevel1.setAdapter(level1Adapter);
        return this;
    }

    public LinkagePopupWindow setLevel2Callback(final LinkageCallback callback) {
        level2Adapter = new RclSelectableAdapter<FilterBean>(R.layout.pop_list_item, context) {
            @Override
            public void setListener(RclViewHolder holder, int viewType) {
                holder.setItemClickListener();
            }

            @Override
            public void setData(RclViewHolder holder, int position) {
                setItemData(holder, getItem(position), getSelectItem());
            }

            @Override
            public void onClickBack(View v, int p, RclViewHolder holder) {
                callback.onCallback(v, p, holder, this);
            }

            // Long presses on level 2 rows return false, so they are not consumed.
            @Override
            public boolean onLongClickBack(View v, int position, RclViewHolder holder) {
                return false;
            }
        };

        recyclerViewLevel2.setAdapter(level2Adapter);
        return this;
    }

    public LinkagePopupWindow setLevel3Callback(final LinkageCallback callback) {
        // Level 3 rows use pop_list_item3 instead of pop_list_item, while setItemData still writes
        // to pop_list_item_tv.
        Level3Adapter = new RclSelectableAdapter<FilterBean>(R.layout.pop_list_item3, context) {
            @Override
            public void setListener(RclViewHolder holder, int viewType) {
                holder.setItemClickListener();
            }

            @Override
            public void setData(RclViewHolder holder, int position) {
                setItemData(holder, getItem(position), getSelectItem());
            }

            @Override
            public void onClickBack(View v, int p, RclViewHolder holder) {
                callback.onCallback(v, p, holder, this);
            }

            @Override
            public boolean onLongClickBack(View v, int position, RclViewHolder holder) {
                return false;
            }
        };
        recyclerViewLevel3.setAdapter(Level3Adapter);
        return this;
    }


    /**
     * Fills the levels top-down along the first path: level 1 gets the whole list, level 2 the
     * first item's children, level 3 the first level 2 item's children. It stops at the first
     * missing or empty child list, leaving lower levels with their previous data. level1List must
     * be non-empty, since get(0) is called unchecked.
     */
    public void updateAllAdapterData(List<FilterBean> level1List) {
        level1Adapter.update(level1List);

        List<FilterBean> level2List = level1List.get(0).getChildList();
        if (level2List == null || level2List.isEmpty()) {
            return;
        }
        level2Adapter.update(level2List);

        FilterBean filterBean = level2List.get(0);
        if (filterBean == null) {
            return;
        }

        List<FilterBean> level3List = filterBean.getChildList();
        if (level3List == null || level3List.isEmpty()) {
            return;
        }
        Level3Adapter.update(level3List);

    }

    /**
     * Replaces one level's data; only 2 and 3 are handled, and any other level value does nothing.
     */
    public void updateAdapterData(int level, List<FilterBean> data) {
        if (level == 2) {
            level2Adapter.update(data);
        } else if (level == 3) {
            Level3Adapter.update(data);
        }
    }


    /**
     * Shorthand for level 3, the list used by setOneLevel.
     */
    public void updateAdapterData(List<FilterBean> data) {
        Level3Adapter.update(data);
    }


    /**
     * Null items are skipped. The selection is matched by reference with == rather than equals, so
     * it must be the same FilterBean object held in the list; that row gets main_tab_select and
     * every other row font_color_gray.
     */
    private void setItemData(RclViewHolder holder, FilterBean value, FilterBean selectVal) {
        if (value == null) {
            return;
        }
        holder.setText(value.getName(), R.id.pop_list_item_tv);
        if (value == selectVal) {
            holder.setTextColor(R.color.main_tab_select, R.id.pop_list_item_tv);
        } else {
            holder.setTextColor(R.color.font_color_gray, R.id.pop_list_item_tv);
        }
    }

    /**
     * 每初始化一级rv时回调的接口
     */
    public interface InitRecyclerVCallback {
        void init(RecyclerView rv);
    }

    /**
     * 回调接口，传入pos、数据和ViewHolder。 可以通过onItemClick接口处理
     */
    public interface LinkageCallback {
        void onCallback(View parent, int position, RclViewHolder holder, RclSelectableAdapter<FilterBean> adapter);
    }

    /**
     * 获取一级rv
     */
    public RecyclerView getRecyclerViewLevel1() {
        return recyclerViewLevel1;
    }

    /**
     * 获取二级rv
     */
    public RecyclerView getRecyclerViewLevel2() {
        return recyclerViewLevel2;
    }

    /**
     * 获取第三级rv
     */
    public RecyclerView getRecyclerViewLevel3() {
        return recyclerViewLevel3;
    }
}
