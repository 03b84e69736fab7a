/*
 * Shows a list of DropdownBoxBean names in a popup and forwards the tapped item to an
 * OnItemClickListener. The first constructor builds a full-width list, highlights the item whose
 * name matches a given bean and sizes the list by a mode string. The second constructor sets the
 * row text gravity and a half-window width. showViewDown toggles the popup and, on Android 7.0 and
 * later, first sets its height to the space below the anchor or offset, while showBottom anchors
 * it at the bottom of the window. A tap dismisses the popup before calling the listener, and taps
 * are ignored until setOnItemClickListener is called.
 */
package com.selvavio.andr.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.DropdownBoxBean;
import com.selvavio.andr.util.MyLog;
import com.selvavio.andr.util.Tool;

import java.util.List;

public class DropdownBoxPop extends PopupWindow {
    /**
     * This is null until setOnItemClickListener is called; while it is null, item taps neither
     * dismiss the popup nor report anything.
     */
    private OnItemClickListener mListener;
    private OnDismissListener mDismiss;
    private AAComAdapter adapter;
    private View view;
    private List<DropdownBoxBean> data;

    /**
     * mode must not be null, because equals is called on it. bean may be null, in which case no
     * item is highlighted.
     */
    public DropdownBoxPop(final Context context, List<DropdownBoxBean> data, final DropdownBoxBean bean, String mode) {
        super();
        this.data = data;
        this.view = view;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View mMenuView = inflater.inflate(R.layout.drop_down_box, null);
        ListView listView = (ListView) mMenuView.findViewById(R.id.listview);
        adapter = new AAComAdapter<DropdownBoxBean>(context, R.layout.dropdown_box_item, data) {
            @Override
            public void convert(AAViewHolder holder, DropdownBoxBean item) {
                TextView tv_name = holder.getTextView(R.id.name);
                tv_name.setText(item.getName());
                // Matching is by name, so every item that shares bean's name is highlighted.
                if (bean!=null && item.getName().equals(bean.getName())){
                    tv_name.setTextColor(context.getResources().getColor(R.color.main_tab_select));
                }else {
                    tv_name.setTextColor(context.getResources().getColor(R.color.text_blackh));
                }

            }
        };

        int window_height = Tool.getwindowHeight(context);
        // Any mode other than "wrap" fixes the list at a third of the window height; for example,
        // a 1920 px window gives 640 px.
        if (mode.equals("wrap")) {
            listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));//设置ListView的内容包裹listview
        } else {
            listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, window_height / 3));
        }
        listView.setAdapter(adapter);

        // 设置SelectPicPopupWindow的View
        this.setContentView(mMenuView);
        // 设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);

        // No height is set here; showViewDown sets it on Android 7.0 and later.
        this.setFocusable(false);



        // 设置SelectPicPopupWindow弹出窗体的背景
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.half_transparent));
        this.setBackgroundDrawable(dw);
        this.setOutsideTouchable(false);
        // 触摸视图以外部分就消失
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            // Every touch event that reaches the content view dismisses the popup, because the
            // last dismiss call is unconditional. The ACTION_UP check only dismisses earlier, for
            // a release above the bottom of pop_layout. Returning true consumes the event.
            public boolean onTouch(View v, MotionEvent event) {

                int height = mMenuView.findViewById(R.id.pop_layout).getBottom();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                dismiss();
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses before reporting. Any exception from the cast or the listener is
                // caught and printed, and the popup stays closed.
                if (mListener != null) {
                    dismiss();
                    try {
                        mListener.onItemClickListener((DropdownBoxBean) parent.getAdapter().getItem(position));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * gravity is applied to each row's text, and no item is highlighted. The width is half the
     * window width, rounded down by integer division (1080 px gives 540 px), and the height wraps
     * the content. No touch listener is set on the content view.
     */
    public DropdownBoxPop(final Context context, List<DropdownBoxBean> data, final int gravity) {
        super();
        this.data = data;
        this.view = view;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View mMenuView = inflater.inflate(R.layout.drop_down_box, null);
        ListView listView = (ListView) mMenuView.findViewById(R.id.listview);
        adapter = new AAComAdapter<DropdownBoxBean>(context, R.layout.dropdown_box_item, data) {
            @Override
            public void convert(AAViewHolder holder, DropdownBoxBean item) {
                TextView tv_name = holder.getTextView(R.id.name);
                tv_name.setGravity(gravity);
                tv_name.setText(item.getName());
            }
        };
        listView.setAdapter(adapter);


        // 设置SelectPicPopupWindow的View
        this.setContentView(mMenuView);
        // 设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(Tool.getwindowWidth(context)*1/2);
        // 设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

        this.setFocusable(false);


        // 设置SelectPicPopupWindow弹出窗体的背景
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.half_transparent));
        this.setBackgroundDrawable(dw);
        // Unlike the first constructor, this one allows touches outside the popup.
        this.setOutsideTouchable(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unlike the first constructor, an exception thrown by the listener here is not
                // caught.
                if (mListener != null) {
                    dismiss();
                    mListener.onItemClickListener((DropdownBoxBean) parent.getAdapter().getItem(position));
                }
            }
        });
    }


    /**
     * Works as a toggle: a call while the popup is shown only dismisses it. On Android 7.0 and
     * later, the height is set to the space from the anchor's visible bottom edge to the screen
     * bottom, minus the navigation bar when one is found. For example, a 2000 px window, a 100 px
     * bar and an anchor bottom at 400 give 1500 px. Earlier versions keep the current height.
     */
    public void showViewDown(View view, int xoff){
        if (isShowing()){
            dismiss();
        }else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                Rect rect = new Rect();
                view.getGlobalVisibleRect(rect);
                int h = 0;
                if (Tool.checkDeviceHasNavigationBar(view.getContext())){
                    h = Tool.getwindowHeight(view.getContext()) - Tool.getNavigationBarHeight(view.getContext());
                    h -= rect.bottom;
                }else{
                    h = view.getResources().getDisplayMetrics().heightPixels;
                    h -= rect.bottom;
                }
                setHeight(h);
            }
            showAsDropDown(view,xoff,0);
        }
    }

    /**
     * Also a toggle. The height is the window height minus yoff, minus the navigation bar height
     * when one is found; for example, 2000 - 300 - 100 = 1600. The popup is then placed with TOP
     * gravity at xoff, yoff in the anchor's window.
     */
    public void showViewDown(View view, int xoff, int yoff){
        if (isShowing()){
            dismiss();
        }else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                int h = 0;
                h = Tool.getwindowHeight(view.getContext()) - yoff;
                if (Tool.checkDeviceHasNavigationBar(view.getContext())){
                    h = h - Tool.getNavigationBarHeight(view.getContext());
                }
                MyLog.e("POP","here is height====>"+h);
                setHeight(h);
            }
            showAtLocation(view, Gravity.TOP, xoff, yoff);
        }
    }


    /**
     * The height stays as set by the constructor or an earlier showViewDown call.
     */
    public void showBottom(View v) {
        //popWindow展示的位置
        showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    public interface OnItemClickListener{
        void onItemClickListener(DropdownBoxBean bean);
    }

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }


    /**
     * Only passes the listener to PopupWindow, which runs it on every dismiss, including those
     * caused by item taps and content touches.
     */
    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        super.setOnDismissListener(listener);

    }




}
