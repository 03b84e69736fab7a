/*
 * Builds a message dialog with confirm and cancel buttons through a nested Builder. The Builder's
 * constructor creates the dialog and inflates its layout, the setters fill in the views, and
 * create wires the two buttons and returns the dialog. The constructor is private, so dialogs come
 * only from the Builder. Each button dismisses the dialog and then calls the listener set for it.
 */
package com.selvavio.andr.views;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvavio.andr.R;

public class MyDialog extends Dialog{

    private MyDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        private View mLayout;
        private MyDialog mDialog;
        private TextView mTitle;
        private TextView mDes;
        private TextView mMessage;
        private TextView mCancel;
        private TextView mConfirm;
        private View divider;

        private View.OnClickListener mCancelClickListener,mConfirmClickListener;

        public Builder(Context context) {
            // The dialog and its views exist as soon as the Builder is made, so each setter writes
            // directly into a view and returns the Builder for chaining.
            mDialog = new MyDialog(context, R.style.MyDialogStyle);
            mLayout = ((LayoutInflater) context.getSystemService("layout_inflater")).
                    inflate(R.layout.mydialog, null ,false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            divider=mLayout.findViewById(R.id.divier);
            mTitle = (TextView) mLayout.findViewById(R.id.title);
            mMessage = (TextView) mLayout.findViewById(R.id.content);
            mCancel = (TextView) mLayout.findViewById(R.id.cancel_btn);
            mConfirm = (TextView) mLayout.findViewById(R.id.save_btn);
            mDes= (TextView) mLayout.findViewById(R.id.des_tv);

        }

        public Builder setTitle(String title) {
            mTitle.setText(title);
            mTitle.setVisibility(View.VISIBLE);
            return this;
        }

        /**
         * A null or empty description leaves the description view's visibility as the layout
         * defines it.
         */
        public Builder setDes(String des) {
            if(!TextUtils.isEmpty(des)){
                mDes.setText(des);
                mDes.setVisibility(View.VISIBLE);
            }
            return this;
        }

        public Builder setMessage(String message) {
            mMessage.setText(message);
            return this;
        }

        public Builder setCancelButton(String text,View.OnClickListener listener) {
            mCancel.setText(text);
            mCancelClickListener = listener;
            return this;
        }
        public Builder setConfirmButton(String text,View.OnClickListener listener) {
            mConfirm.setText(text);
            mConfirmClickListener = listener;
            return this;
        }

        /**
         * Chooses between two color resources; Context.getColor requires API level 23 or higher.
         */
        public Builder setConfirmButtonColorRed(boolean isRed){
            if(isRed){
                mConfirm.setTextColor(mDialog.getContext().getColor(R.color.red));
            }else{
                mConfirm.setTextColor(mDialog.getContext().getColor(R.color.main_tab_select));
            }
            return this;
        }

        /**
         * The divider is hidden together with the cancel button so that the confirm button stands
         * alone.
         */
        public Builder setCancelGone(){
            mCancel.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return this;
        }

        public MyDialog create() {
            // The listener fields are read when a button is clicked, not when create runs, so a
            // listener set on the Builder after create is still used.
            mConfirm.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mDialog.dismiss();
                    mConfirmClickListener.onClick(v);
                }
            });
            mCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mDialog.dismiss();
                    mCancelClickListener.onClick(v);
                }
            });
            // The dialog is cancelable, but touches outside it are ignored, so only the back key
            // or the two buttons close it; the back key calls neither listener.
            mDialog.setContentView(mLayout);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            return mDialog;
        }
    }
}
