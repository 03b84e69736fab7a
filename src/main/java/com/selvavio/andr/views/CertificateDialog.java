/*
 * Shows an image in a full-width custom dialog with two image buttons, and can only be built
 * through the nested Builder because the constructor is private. The Builder inflates the layout
 * when constructed, setData loads an image into cer_iv, and the two setters store click listeners.
 * create then wires each button to dismiss the dialog and call its stored listener, and returns
 * the configured dialog.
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

import com.selvavio.andr.R;
import com.selvavio.andr.util.Tool;

public class CertificateDialog extends Dialog {
    private CertificateDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private CertificateDialog mDialog;
        private View mLayout;
        private View.OnClickListener mCancelClickListener,mConfirmClickListener;
        private ImageView mCancel,mConfirm,cer_iv;
        private Context con;

        public Builder(Context context) {
            con = context;
            // 实例化Dialog
            mDialog = new CertificateDialog(con, R.style.CustomDialog);
            // 获取自定义Dialog布局
            mLayout = ((LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.certificate_dialog, null, false);
            // 添加布局
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // 获取布局中控件
            mCancel = mLayout.findViewById(R.id.iv_cancel);
            cer_iv = mLayout.findViewById(R.id.cer_iv);
            // The confirm action is bound to the view with id iv_cancel1.
            mConfirm = mLayout.findViewById(R.id.iv_cancel1);
        }

        public Builder setData(String imgUrl,int flag){
            // Calls Tool.getImage with cer_iv as the target at the time setData runs, independent
            // of create.
            Tool.getImage(con,imgUrl,0,cer_iv);
            return this;
        }

        public Builder setCancelButton(View.OnClickListener listener) {
            mCancelClickListener = listener;
            return this;
        }
        public Builder setConfirmButton(View.OnClickListener listener) {
            mConfirmClickListener = listener;
            return this;
        }

        public CertificateDialog create() {
            // 按钮点击事件
            mConfirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dismissal happens before the stored listener runs. If the matching setter
                    // was never called, the listener is null and the click throws
                    // NullPointerException; this holds for both buttons.
                    mDialog.dismiss();
                    mConfirmClickListener.onClick(v);
                }
            });

            mCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    mCancelClickListener.onClick(v);
                }
            });

            // setContentView with the same inflated view replaces the content added in the Builder
            // constructor, so the layout appears only once.
            mDialog.setContentView(mLayout);
            Window window = mDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // Only the width is forced to MATCH_PARENT, and the height keeps the window's
                // existing value.
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(layoutParams);
            }
            mDialog.setCancelable(true);// 是否可以按“返回键”消失
            mDialog.setCanceledOnTouchOutside(false);// 点击对话框以外的区域不消失

            return mDialog;
        }
    }
}
