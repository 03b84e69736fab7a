/*
 * Builds a dialog in the MyDialogStyle theme with a title, message, description, an animated GIF,
 * a close icon and a confirm button. The Builder starts loading the GIF with Glide and looks up
 * the views in its constructor. Its setters change text or store listeners, and create attaches
 * the click handlers and returns the dialog. Each of the two buttons dismisses the dialog and then
 * calls its listener.
 */
package com.selvavio.andr.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selvavio.andr.R;

public class CreateTeamSuccessDialog extends Dialog {
    /**
     * The constructor is private, so instances come only from Builder.
     */
    private CreateTeamSuccessDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
       private CreateTeamSuccessDialog mDialog;
        private View mLayout;

        private ImageView lashou_iv;

        private TextView mTitle,mMessage,mDes;
        private ImageView mCancel;
        private Button mConfirm;
        private View.OnClickListener mCancelClickListener, mConfirmClickListener;
        public Builder(Context mContext) {

            mDialog = new CreateTeamSuccessDialog(mContext, R.style.MyDialogStyle);
            mLayout = ((LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.create_team_success_dialog, null, false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            mTitle = (TextView) mLayout.findViewById(R.id.title_tv);
            mMessage = (TextView) mLayout.findViewById(R.id.content);
            mCancel = (ImageView) mLayout.findViewById(R.id.iv_cancel);
            mConfirm = (Button) mLayout.findViewById(R.id.save_btn);
            mDes = mLayout.findViewById(R.id.des_tv);
            lashou_iv = mLayout.findViewById(R.id.lashou_iv);

            // The GIF starts loading when the Builder is created, not when the dialog is shown.
            Glide.with(mContext).asGif().load(R.mipmap.lashou).into(lashou_iv);
        }




        public Builder setTitle(String title) {
            mTitle.setText(title);
            mTitle.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setDes(String des) {
            mDes.setText(des);
            mDes.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setMessage(String content) {
            mMessage.setText(content);
            return this;
        }

        /**
         * The close icon's handler calls this listener without a null check, so set it before the
         * icon can be tapped.
         */
        public Builder setCancelButton(View.OnClickListener onClickListener) {
            mCancelClickListener = onClickListener;
            return this;
        }

        /**
         * The confirm handler calls this listener without a null check, so set it before the
         * button can be tapped.
         */
        public Builder setConfirmButton(View.OnClickListener onClickListener) {
            mConfirmClickListener = onClickListener;
            return this;
        }



        public CreateTeamSuccessDialog create() {
            mConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before the listener runs, so the listener sees a closed dialog.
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

            mDialog.setContentView(mLayout);

            // The back button closes the dialog and a touch outside does not; closing with back
            // calls neither button listener.
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);

            return mDialog;

        }

    }
}
