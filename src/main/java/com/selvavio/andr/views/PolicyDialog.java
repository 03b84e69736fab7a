/*
 * Builds a consent dialog whose message holds two tappable titles, each opening AboutUsWapActivity
 * with a different "from" extra. Builder inflates the layout and wires the spans in its
 * constructor. Its setters update texts and store the button listeners, and create attaches the
 * button handlers and returns the dialog. Each button dismisses the dialog before calling the
 * listener the caller supplied.
 */
package com.selvavio.andr.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.selvavio.andr.R;
import com.selvavio.andr.activity.AboutUsWapActivity;

public class PolicyDialog extends Dialog {

    /**
     * Private, so instances come only from Builder.
     */
    private PolicyDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private PolicyDialog mDialog;
        private View mLayout;
        private TextView mTitle;
        private TextView mMessage;
        private Button mCancel;
        private Button mConfirm;
        private TextView mDes;
        /**
         * Set by setConfirmButton and setCancelButton. The handlers added in create call them
         * without a null check, so both setters must be called before a button can be tapped.
         */
        private View.OnClickListener mConfirmClickListener;
        private View.OnClickListener mCancelClickListener;

        public Builder(Context context) {
            mDialog = new PolicyDialog(context, R.style.MyDialogStyle);
            mLayout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.policy_dialog,
                    null, false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            mTitle = (TextView) mLayout.findViewById(R.id.title);
            mMessage = (TextView) mLayout.findViewById(R.id.content);
            mCancel = (Button) mLayout.findViewById(R.id.cancel_btn);
            mConfirm = (Button) mLayout.findViewById(R.id.save_btn);
            mDes = (TextView) mLayout.findViewById(R.id.des_tv);
            // Replaced below by the spannable copy of the same text. str1 is the text the span
            // offsets below are counted against.
            mMessage.setText("请阅读 《亲青公益平台用户协议》 和《亲青公益平台用户隐私政策》 ，点击“同意”开始接受我们的服务。");

            // setSpan offsets count characters of this exact string. Index 4 is the first 《, after
            // three characters and a space, and the first span ends before 16, just past its 》.
            // The second span runs from the 《 at 18 to just past the 》 at 31. Any edit to the text
            // means recounting them.
            String str1 = "请阅读 《亲青公益平台用户协议》 和《亲青公益平台用户隐私政策》 ，点击“同意”开始接受我们的服务。";
            SpannableStringBuilder ss = new SpannableStringBuilder(str1);
            ClickableSpan clickableSpan1 = new MyClickSpan(context.getResources().getColor(R.color.blue_3),
                    context.getResources().getColor(R.color.blue_2)) {
                @Override
                public void onMultiClick(View v) {
                    Intent intent = new Intent(context, AboutUsWapActivity.class);
                    // The two spans differ only in this extra: 1 for the first title, 0 for the
                    // second.
                    intent.putExtra("from", 1);
                    context.startActivity(intent);
                }
            };
            ClickableSpan clickableSpan2 = new MyClickSpan(context.getResources().getColor(R.color.blue_3),
                    context.getResources().getColor(R.color.blue_2)) {
                @Override
                public void onMultiClick(View v) {
                    Intent intent = new Intent(context, AboutUsWapActivity.class);
                    intent.putExtra("from", 0);
                    context.startActivity(intent);
                }
            };

            ss.setSpan(clickableSpan1, 4, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(clickableSpan2, 18, 32, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mMessage.setText(ss);
            // Without a movement method the text view does not deliver taps to the ClickableSpans.
            mMessage.setMovementMethod(new MyTouchMovementMethod());
            mMessage.setHighlightColor(context.getResources().getColor(R.color.blue_2));
        }

        /**
         * The title view becomes visible only once a title is set; setDes does the same for the
         * description.
         */
        public Builder setTitle(String title) {
            mTitle.setText(title);
            mTitle.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setDes(String title) {
            mDes.setText(title);
            mDes.setVisibility(View.VISIBLE);
            return this;
        }

        /**
         * Replaces the spannable text with plain text, so calling this drops both clickable
         * titles.
         */
        public Builder setMessage(String msg) {
            mMessage.setText(msg);
            return this;
        }



        /**
         * 设置取消按钮
         *
         * @param text       要显示的文本
         * @param clickListener 点击事件监听
         * @return Builder 实例
         */
        public Builder setCancelButton(String text, View.OnClickListener clickListener) {
            mCancel.setText(text);
            mCancelClickListener = clickListener;
            return this;
        }

        /**
         * 设置确定按钮
         *
         * @param text       要显示的文本
         * @param clickListener 点击事件监听
         * @return Builder 实例
         */
        public Builder setConfirmButton(String text, View.OnClickListener clickListener) {
            mConfirm.setText(text);
            mConfirmClickListener = clickListener;
            return this;
        }

        /**
         * 创建对话框
         *
         * @return PolicyDialog
         */
        public PolicyDialog create() {

            mConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissal comes first, so the caller's listener runs after the dismiss call.
                    mDialog.dismiss();
                    mConfirmClickListener.onClick(view);
                }
            });

            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialog.dismiss();
                    mCancelClickListener.onClick(view);
                }
            });

            mDialog.setContentView(mLayout);
            mDialog.setCancelable(true);
            // Back closes the dialog, but a touch outside it does not.
            mDialog.setCanceledOnTouchOutside(false);

            return mDialog;
        }
    }
}
