/*
 * Builds a dialog in the MyDialogStyle theme with a title, a text box with a live character
 * counter, and cancel and confirm buttons. The Builder inflates the layout and looks up the views
 * in its constructor. Its setters either change text or visibility at once or store listeners, and
 * create attaches the click handlers and returns the dialog. Confirm passes the typed text to
 * OnCommentConfirmListener without dismissing, while cancel dismisses before calling its listener.
 */
package com.selvavio.andr.views;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvavio.andr.R;

public class CommentDialog extends Dialog {
    /**
     * The constructor is private, so instances come only from Builder.
     */
    private CommentDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
       private CommentDialog mDialog;
        private View mLayout;
        private View divider;
        private TextView mTitle,hint_num_tv;
        private EditText content_et;
        private TextView mCancel;
        private TextView mConfirm;
        private View.OnClickListener mCancelClickListener;
       private OnCommentConfirmListener mConfirmClickListener;

        public Builder(Context mContext) {

            mDialog = new CommentDialog(mContext, R.style.MyDialogStyle);
            mLayout = ((LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.comment_dialog, null, false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            divider = mLayout.findViewById(R.id.divier);
            mTitle = mLayout.findViewById(R.id.title);
            content_et = mLayout.findViewById(R.id.content_et);
            hint_num_tv = mLayout.findViewById(R.id.hint_num_tv);
            mCancel = mLayout.findViewById(R.id.cancel_btn);
            mConfirm = mLayout.findViewById(R.id.save_btn);

            content_et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Shows the current length against 50 after every edit; for example, 12
                    // characters show "12/50". This watcher only displays the count.
                    hint_num_tv.setText(s.toString().length()+"/50");
                }
            });
        }

        public Builder setTitle(String title) {
            mTitle.setText(title);
            mTitle.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setCancelButton(String text, View.OnClickListener onClickListener) {
            mCancel.setText(text);
            mCancelClickListener = onClickListener;
            return this;
        }

        /**
         * The listener is read when confirm is tapped, so setting it after create still takes
         * effect.
         */
        public Builder setConfirmButton(String text, OnCommentConfirmListener onClickListener) {
            mConfirm.setText(text);
            mConfirmClickListener = onClickListener;
            return this;
        }

        /**
         * Also hides the divider view along with the cancel button.
         */
        public Builder setCancelGone(){
            mCancel.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return this;
        }

        public CommentDialog create() {
            // Confirm does not dismiss, so the listener must call dismiss itself if the dialog
            // should close. Empty text arrives as an empty string.
            mConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content = content_et.getText().toString();
                    if (mConfirmClickListener!=null) {
                        mConfirmClickListener.onConfirm(content);
                    }
                }
            });
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first, then runs the listener if one was set.
                    mDialog.dismiss();
                    if (mCancelClickListener!=null) {
                        mCancelClickListener.onClick(v);
                    }
                }
            });

            // mLayout was already added in the constructor; setContentView makes it the dialog's
            // only content.
            mDialog.setContentView(mLayout);

            // The back button closes the dialog, but a touch outside does not.
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);

            return mDialog;

        }

    }

    /**
     * Receives the box's text as typed, which may be empty.
     */
    public interface OnCommentConfirmListener{
        void onConfirm(String content);
    }
}
