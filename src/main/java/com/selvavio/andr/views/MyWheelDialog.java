/*
 * Builds a dialog with a single non-cycling wheel of strings and reports the result through an
 * optional Handler instead of click listeners. The Builder creates the dialog, inflates its layout
 * and adds a WheelView to it. The setters set the title, colors and items, and create wires the
 * buttons. Confirm sends message 101 with the selected index, cancel sends 102, and both dismiss
 * the dialog first.
 */
package com.selvavio.andr.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.qqtheme.framework.widget.WheelView;

import com.selvavio.andr.R;

public class MyWheelDialog extends Dialog{

    private MyWheelDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        private View mLayout;

        private LinearLayout contentLayout;

        private WheelView mWheelView;

        private String[] mData;

        private MyWheelDialog mDialog;
        private TextView mTitle;
        private TextView mCancel;
        private TextView mConfirm;

        private View.OnClickListener mCancelClickListener,mConfirmClickListener;

        private Handler mHandler;

        /**
         * Holds the last index the wheel reported through its select listener, starting at 0;
         * confirm sends this value.
         */
        private int mSelectedIndex=0;

        public Builder(Context context) {
            mDialog = new MyWheelDialog(context, R.style.MyDialogStyle);
            mLayout = ((LayoutInflater) context.getSystemService("layout_inflater")).
                    inflate(R.layout.my_wheel_dialog, null ,false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            contentLayout=mLayout.findViewById(R.id.content_layout);
            mTitle = (TextView) mLayout.findViewById(R.id.title);
            mCancel = (TextView) mLayout.findViewById(R.id.cancel_btn);
            mConfirm = (TextView) mLayout.findViewById(R.id.save_btn);
            mWheelView=new WheelView(context);
            // A zero width with weight 1 gives the wheel the leftover width of the content layout
            // when that layout is horizontal.
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
            mWheelView.setLayoutParams(lp);
            mWheelView.setDividerColor(context.getColor(R.color.main_tab_select));
            mWheelView.setTextColor(context.getColor(R.color.text_blackh),context.getColor(R.color.main_tab_select));
            mWheelView.setTextSize(16);
            mWheelView.setCycleDisable(true);
            mWheelView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
                @Override
                public void onSelected(int index) {
                    mSelectedIndex=index;
                }
            });
            contentLayout.addView(mWheelView);

        }

        public Builder setTitle(String title) {
            mTitle.setText(title);
            mTitle.setVisibility(View.VISIBLE);
            return this;
        }

        /**
         * Replaces the constructor's colors: the divider and the confirm button take the given
         * color, and the wheel text gets black plus the given color.
         */
        public Builder setMainColor(int color){
            mWheelView.setDividerColor(color);
            mWheelView.setTextColor(Color.BLACK,color);
            mConfirm.setTextColor(color);
            return this;
        }


        public Builder setData(String[] data) {
            mData=data;
            mWheelView.setItems(mData);
            return this;
        }

        /**
         * Without a Handler, the buttons still dismiss the dialog but send no message.
         */
        public Builder setHandler(Handler handler) {
            mHandler=handler;
            return this;
        }

        public Builder setCancelButton(String text) {
            mCancel.setText(text);
            return this;
        }
        public Builder setConfirmButton(String text) {
            mConfirm.setText(text);
            return this;
        }

        public MyWheelDialog create() {
            // The selected index is autoboxed into Message.obj as an Integer, e.g. choosing the
            // third item sends what=101 and obj=2.
            mConfirm.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mDialog.dismiss();
                    if(mHandler!=null){
                        // 101：确认选择，obj为选中的下标
                        mHandler.obtainMessage(101,mSelectedIndex).sendToTarget();
                    }
                }
            });
            mCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mDialog.dismiss();
                    if(mHandler!=null) {
                        // 102：取消选择
                        mHandler.obtainMessage(102).sendToTarget();
                    }
                }
            });
            mDialog.setContentView(mLayout);
            // The back key can still close the dialog, and that path skips the cancel button's
            // listener, so no 102 message is sent.
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            return mDialog;
        }
    }
}
