/*
 * Shows a full-screen, transparent popup with three map-app rows, a cancel row and a content area
 * named pop_layout. Tapping a map row passes the latitude and longitude given to the constructor
 * to the matching NavigationUtils jump method, and the popup stays open afterwards. The cancel
 * row, or a touch released above pop_layout, dismisses it, and showBottom displays it at the
 * bottom of the window holding the given view.
 */
package com.selvavio.andr.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvavio.andr.R;
import com.selvavio.andr.util.NavigationUtils;

public class ChooseAppPop extends PopupWindow {

    private double lat;
    private View view;
    private double lng;

    /**
     * 自定义弹窗实现
     * */

    public ChooseAppPop(Context mContext, double lat, double lng) {
        this.view = view;
        this.lat = lat;
        this.lng = lng;
        //绑定布局
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout root's own layout params are ignored and the
        // MATCH_PARENT size set below decides the popup's size.
        final View mMenuView = inflater.inflate(R.layout.layout_choose_app_pop, null);

        LinearLayout cancelLayout = mMenuView.findViewById(R.id.cancel_layout);
        TextView baiduTv = mMenuView.findViewById(R.id.baidu_tv);
        TextView gaodeTv = mMenuView.findViewById(R.id.gaode_tv);
        TextView tengxunTv = mMenuView.findViewById(R.id.tengxun_tv);
        //设置弹窗的View
        this.setContentView(mMenuView);
        //设置弹窗的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹窗的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //弹窗不获取焦点
        this.setFocusable(false);

        //实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(mContext.getResources().getColor(R.color.transparent));
        //设置弹窗的背景
        this.setBackgroundDrawable(dw);
        // The popup itself does not close on outside touches; since the content fills the screen,
        // the touch listener on mMenuView handles dismissal.
        this.setOutsideTouchable(false);
        //设置按钮的点击事件

        baiduTv.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                //选择百度地图
                NavigationUtils.jumpToBaidu(mContext,lat,lng);
            }
        });

        gaodeTv.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                //选择高德地图
                NavigationUtils.jumpToGaoDe(mContext,lat,lng);
            }
        });

        tengxunTv.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                //选择腾讯地图
                NavigationUtils.jumpToTengXun(mContext,lat,lng);
            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                //取消弹窗
                dismiss();
            }
        });

        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // For example, with pop_layout's top at 800, a release at y=500 dismisses and a
                // release at y=900 leaves the popup open; down and move events never dismiss.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }

                // Returning true on ACTION_DOWN is what makes the later ACTION_UP for the same
                // gesture arrive at this listener.
                return true;
            }
        });

    }
      /**底部显示**/
    public void showBottom(View v) {
        // The view only identifies the window to show over; zero offsets keep the popup flush with
        // the bottom edge.
        this.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

}
