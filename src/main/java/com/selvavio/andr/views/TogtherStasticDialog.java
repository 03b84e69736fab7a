/*
 * Builds a dialog that shows five statistics from a StasticBean. The Builder constructor creates
 * the dialog and inflates its layout, setData writes the values with their unit suffixes, and
 * create wires the close icon and sizes the window. The cancel listener is read only at click
 * time, so it can be set before or after create.
 */
package com.selvavio.andr.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvavio.andr.R;
import com.selvavio.andr.bean.StasticBean;

public class TogtherStasticDialog extends Dialog {
    /**
     * Private, so instances come only from Builder.
     */
    private TogtherStasticDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;
        private TogtherStasticDialog mDialog;
        private View mLayout;
        private ImageView mCancel;
        private View.OnClickListener mCancelClickListener;
        private TextView tvTotalAmount;
        private TextView tvCurrentAmount;
        private TextView tvCurrentCount;
        private TextView tvSubAmount;

        private TextView tvSubCount;



        public Builder(Context context) {
            mDialog = new TogtherStasticDialog(context, R.style.MyDialogStyle);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayout = inflater.inflate(R.layout.dialog_together_team_total, null, false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tvTotalAmount = mLayout.findViewById(R.id.tv_total_amount);
            tvCurrentAmount = mLayout.findViewById(R.id.tv_current_amount);
            tvCurrentCount = mLayout.findViewById(R.id.tv_current_count);
            tvSubAmount = mLayout.findViewById(R.id.tv_sub_amount);
            tvSubCount = mLayout.findViewById(R.id.tv_sub_count);
            mCancel = mLayout.findViewById(R.id.iv_close);
        }

        /**
         * A null bean leaves the layout's default texts in place. Amounts get the yuan suffix and
         * counts the times suffix, e.g. totalAmount 100 shows "100元".
         */
        public Builder setData(StasticBean bean) {
            if(bean!=null) {
                tvTotalAmount.setText(bean.getTotalAmount() + "元");
                tvCurrentAmount.setText(bean.getCurrentAmount() + "元");
                tvCurrentCount.setText(bean.getCurrentCount() + "次");
                tvSubAmount.setText(bean.getSubAmount() + "元");
                tvSubCount.setText(bean.getSubCount() + "次");


            }
            return this;
        }

        public Builder setCancelButton(View.OnClickListener listener) {
            this.mCancelClickListener = listener;
            return this;
        }

        public TogtherStasticDialog create() {
            // Closing dismisses the dialog first, then forwards the click to the caller's listener
            // if one was set.
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    if (mCancelClickListener != null) {
                        mCancelClickListener.onClick(v);
                    }
                }
            });
            Window window = mDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // Only the width is forced to fill the screen; height keeps whatever the window
                // attributes already hold.
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setAttributes(layoutParams);
            }
            mDialog.setContentView(mLayout);
            // The back key closes the dialog; touches outside it do not.
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false); // 触摸外部不取消dialog
            return mDialog;
        }
    }
}
