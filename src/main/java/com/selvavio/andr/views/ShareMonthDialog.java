/*
 * Builds a share card for a monthly pairing plan: a QR code with the app icon in its centre, an
 * invitation line chosen from the project name, and a count of people still needed. Callers create
 * a Builder, fill it with setData, register both button listeners, call create, then show the
 * returned dialog. The builder inflates the layout once and keeps the view references that setData
 * and create later fill in. Because the dialog's constructor is private, the Builder is the only
 * way to get one.
 */
package com.selvavio.andr.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvavio.andr.R;
import com.selvavio.andr.bean.MonthDetailBean;
import com.selvavio.andr.bean.MonthPairPollBean;
import com.selvavio.andr.util.QRcodeUtil;

public class ShareMonthDialog extends Dialog{

    /**
     * Private, so instances come only from Builder, which always passes the MyDialogStyle theme.
     */
    private ShareMonthDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context con;
        private ShareMonthDialog mDialog;
        private TextView mTitle;
        private TextView mMessage;
        private Button mConfirm;
        private ImageView mCancel;
        private View mLayout;
        private View.OnClickListener mConfirmClickListener;
        private View.OnClickListener mCancelClickListener;
        private ImageView erweima_iv;
        private TextView mDes;
        /**
         * Public so code outside the builder can reach the card container after the dialog is
         * built.
         */
        public RelativeLayout layoutToCapture;
        private TextView bottom_tv1, bottom_tv2;

        public Builder(Context context) {
            this.con = context;
            mDialog = new ShareMonthDialog(context, R.style.MyDialogStyle);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayout = inflater.inflate(R.layout.share_month_dialog, null, false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutToCapture = (RelativeLayout) (mLayout.findViewById(R.id.layout1));
            mTitle = (TextView) mLayout.findViewById(R.id.title_tv);
            mMessage = (TextView) mLayout.findViewById(R.id.content_tv);
            mCancel = (ImageView) mLayout.findViewById(R.id.iv_cancel);
            mConfirm = (Button) mLayout.findViewById(R.id.save_btn);
            erweima_iv = (ImageView) mLayout.findViewById(R.id.erweima_iv);
            bottom_tv1 = (TextView) mLayout.findViewById(R.id.bottom_tv1);
            bottom_tv2 = (TextView) mLayout.findViewById(R.id.bottom_tv2);

        }

        public Builder setData(MonthDetailBean data, MonthPairPollBean poolData) {
            // Keeps only the RGB bytes of the highlight colour for an HTML font tag. A colour int
            // 0xFF3A7BD5 masks to 0x3A7BD5 and formats as #3A7BD5, always six hex digits.
            String color = String.format("#%06X", 0xFFFFFF & con.getResources().getColor(R.color.main_tab_select));

            Drawable drawable = con.getResources().getDrawable(R.mipmap.ic_launcher);

            int intrinsicWidth = drawable.getIntrinsicWidth();

            int intrinsicHeight = drawable.getIntrinsicHeight();

            // 将应用图标绘制为二维码中间的logo
            Bitmap bitmap2 = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
            // The icon is rendered at its intrinsic size into a fresh ARGB bitmap, with bounds
            // matching the canvas so it fills the bitmap exactly.
            Canvas canvas = new Canvas(bitmap2);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            // The QR code encodes a share link built from the project, account and pool ids. It is
            // drawn at 512 by 512 with the icon bitmap as its centre logo.
            Bitmap bitmap = QRcodeUtil.generateQRCodeWithLogo("https://share.example/#/monpair?proId=" + data.getProjectId() + "&accId=" + data.getAccountId() + "&poolId=" + data.getPoolId(),
                    512, 512, bitmap2, 0.2f);

            erweima_iv.setImageBitmap(bitmap);
            // Project names containing any of the four keywords get the invitation about helping
            // young people grow up healthy and happy; every other name gets the general
            // invitation.
            if (data.getProjectName().contains("希望") || data.getProjectName().contains("学") ||
                    data.getProjectName().contains("童") || data.getProjectName().contains("少年")) {
                mMessage.setText("邀请您和我一起加入“" + data.getProjectName() + "”月捐计划，共同助力青少年健康快乐成长！");

            } else {
                mMessage.setText("邀请您和我一起加入“" + data.getProjectName() + "”共同汇聚微光，照亮更多可能！");
            }

            // Asks for one fewer than the pool's maximum participants, since the sharer fills one
            // place: a maximum of 5 shows 4, drawn in the highlight colour.
            String html = "邀请<font color=\"" + color + "\">" + (poolData.getMaximumParticipants() - 1) + "</font>人，本月即可完成结对";
            bottom_tv1.setText(Html.fromHtml(html));
            return this;
        }

        public Builder setCancelButton(View.OnClickListener listener) {
            this.mCancelClickListener = listener;
            return this;
        }

        public Builder setConfirmButton(View.OnClickListener listener) {
            this.mConfirmClickListener = listener;
            return this;
        }

        public ShareMonthDialog create() {
            // Confirm forwards the click without dismissing, while cancel dismisses first and then
            // notifies. Both listeners must be set before the buttons are tapped, because the
            // handlers call them directly.
            mConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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

            // Stretches the dialog window to the full width; its height follows the layout.
            Window window = mDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();

                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;

                window.setAttributes(lp);
            }

            // The back key can close the dialog, but taps outside it cannot.
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            return mDialog;

        }

    }
}
