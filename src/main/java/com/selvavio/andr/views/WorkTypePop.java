/*
 * Shows work types in a drop-down PopupWindow where each row's radio button toggles that item in
 * or out of a selection. The states map, keyed by item id as a string, is shared by all rows. Each
 * click flips one entry, rebuilds the selected items from the whole map and passes them to
 * PopListener.onDataPass. It then refreshes the adapter so the rows redraw from the map.
 * showViewDown toggles the popup below an anchor and showBottom pins it to the bottom of a parent.
 */
package com.selvavio.andr.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.DropdownBoxBean;
import com.selvavio.andr.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkTypePop extends PopupWindow
{

    private View view;

    private OnItemClickListener mListener;
    private OnDismissListener mDismiss;

    private List<DropdownBoxBean> data;

    private int mPosition;

    private PopListener popListener;
    private AAComAdapter adapter;
    /**
     * Maps each item id, as a decimal string, to whether it is selected; a row with no entry gets
     * false the first time it is bound.
     */
    final HashMap<String, Boolean> states = new HashMap<>();


    public WorkTypePop(final Context mContext, final List<DropdownBoxBean> data, PopListener popListener)
    {
        view = view;
        this.data = data;
        this.popListener = popListener;

        LayoutInflater mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mMenuView = mLayoutInflater.inflate(R.layout.drop_down_worktype_box, null);

        ListView ListView = (ListView) mMenuView.findViewById(R.id.listview);
        adapter = new AAComAdapter<DropdownBoxBean>(mContext, R.layout.dropdown_box_worktype_item, data) {
            @Override
            public void convert(AAViewHolder holder, final DropdownBoxBean item) {
                holder.getTextView(R.id.name).setText(item.getName());
                RadioButton checkBox = holder.getRadioButton(R.id.radioButton);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A missing entry counts as unselected, so the first click on a row
                        // selects it and the next click clears it.
                        if (states.get(item.getId() + "") == null || !states.get(item.getId() + "")) {
                            states.put(String.valueOf(item.getId()), true);
                        } else {
                            states.put(String.valueOf(item.getId()), false);
                        }
                        // The selection is rebuilt on every click, so the listener receives the
                        // full current set rather than the change; its order follows HashMap
                        // iteration, not list order.
                        ArrayList<DropdownBoxBean> dropdownBoxBeanArrayList = new ArrayList<>();
                        for (Map.Entry entry : states.entrySet()) {
                            System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                            if ((boolean) entry.getValue()) {
                                for (int i = 0; i < data.size(); i++) {
                                    // Every selected key is checked against every item, so all
                                    // items sharing one id are added together.
                                    if (data.get(i).getId() == Integer.valueOf((String) entry.getKey())) {
                                        dropdownBoxBeanArrayList.add(data.get(i));
                                    }
                                }
                            }
                        }
                        popListener.onDataPass(dropdownBoxBeanArrayList);
                        // A RadioButton does not uncheck itself when clicked again, so this
                        // refresh is what shows a deselected row as unchecked.
                        adapter.notifyDataSetChanged();
                    }
                });
                // Recycled row views are reset from the map on every bind, so a reused radio
                // button never keeps another item's state.
                if (states.get(item.getId() + "") != null && states.get(item.getId() + "")) {
                    checkBox.setChecked(true);
                } else {
                    states.put(item.getId() + "", false);
                    checkBox.setChecked(false);
                }
            }
        };
        ListView.setAdapter(adapter);

        setContentView(mMenuView);
        // 设置弹出窗口的宽
        this.setWidth((1 * Tool.getwindowWidth(mContext)) / 2);
        // 设置弹出窗口的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗口不可获得焦点
        this.setFocusable(false);
        // 设置弹出窗口的背景
        this.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.transparent)));
        // 设置弹出窗口触摸窗口外不可关闭
        this.setOutsideTouchable(false);
    }


    public void showViewDown(View view)
    {
        // A call while the popup is showing closes it instead, so one tap on the anchor opens it
        // and the next closes it.
        if (isShowing())
        {
            dismiss();
            return;
        } else
        {
            // Below API 24 the height stays WRAP_CONTENT. From API 24 it becomes the space from
            // the anchor's visible bottom to the screen bottom: a 1920-pixel display with an
            // anchor ending at 400 gives 1520.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                showAsDropDown(view);
            } else {
                Rect rect = new Rect();
                view.getGlobalVisibleRect(rect);
                int h = view.getResources().getDisplayMetrics().heightPixels - rect.bottom;
                setHeight(h);
                showAsDropDown(view);
            }
        }
    }

    public void showBottom(View view)
    {
        this.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    public interface OnItemClickListener
    {
        void onItemClickListener(DropdownBoxBean dropdownBoxBean);
    }

    public interface PopListener
    {
        void onDataPass(ArrayList<DropdownBoxBean> dropdownBoxBeanArrayList);
    }

    public void setOnItemClickListener(OnItemClickListener ListenerOnItemClickListener)
    {
        mListener = ListenerOnItemClickListener;
    }

    @Override
    public void setOnDismissListener(OnDismissListener ListenerOnDismissListener)
    {
        super.setOnDismissListener(ListenerOnDismissListener);
    }
}
