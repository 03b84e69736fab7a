/*
 * Builds a share card for a monthly plan showing the project name, its logo and a QR code with the
 * app icon in the middle. The Builder inflates the layout in its constructor, setData fills the
 * image and text views, and create wires the buttons and sizes the window. Callers then show the
 * returned dialog. Unlike ShareMonthDialog, this builder sets no invitation text and no
 * participant count.
 */
package com.selvavio.andr.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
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
import com.selvavio.andr.util.QRcodeUtil;
import com.selvavio.andr.util.Tool;

public class ShareMonthDialog1 extends Dialog {
    /**
     * Private, so only Builder creates instances, always with the MyDialogStyle theme.
     */
    private ShareMonthDialog1(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context con;
        private ShareMonthDialog1 mDialog;
        private TextView mTitle;
        private TextView mMessage;
        private Button mConfirm;
        private ImageView mCancel;
        private View mLayout;
        private View.OnClickListener mConfirmClickListener;
        private View.OnClickListener mCancelClickListener;
        private ImageView erweima_iv;
        /**
         * Public so code outside the builder can reach the card container once the dialog exists.
         */
        public RelativeLayout layoutToCapture;
        private ImageView project_img_iv;

        public Builder(Context context) {
            this.con = context;
            mDialog = new ShareMonthDialog1(context, R.style.MyDialogStyle);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayout = inflater.inflate(R.layout.share_month_dialog1, null, false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutToCapture = (RelativeLayout) (mLayout.findViewById(R.id.layout1));

            // In this layout mTitle is the project-name view, which setData fills with the project
            // name.
            mTitle = (TextView) mLayout.findViewById(R.id.project_name_tv);
            mMessage = (TextView) mLayout.findViewById(R.id.content_tv);
            mCancel = (ImageView) mLayout.findViewById(R.id.iv_cancel);
            mConfirm = (Button) mLayout.findViewById(R.id.save_btn);
            erweima_iv = (ImageView) mLayout.findViewById(R.id.erweima_iv);
            project_img_iv = (ImageView) mLayout.findViewById(R.id.project_img_iv);


        }

        public Builder setData(MonthDetailBean data) {

            Drawable drawable = con.getResources().getDrawable(R.mipmap.ic_launcher);

            int intrinsicWidth = drawable.getIntrinsicWidth();

            int intrinsicHeight = drawable.getIntrinsicHeight();

            // 将应用图标绘制为二维码中间的logo
            Bitmap bitmap2 = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
            // Draws the launcher icon into a bitmap of its own intrinsic size, so it can serve as
            // the QR code's centre logo.
            Canvas canvas = new Canvas(bitmap2);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            // The encoded link carries the project, account and pool ids; the code is 512 by 512
            // pixels.
            Bitmap bitmap = QRcodeUtil.generateQRCodeWithLogo("https://share.example/#/monpair?proId=" + data.getProjectId() + "&accId=" + data.getAccountId() + "&poolId=" + data.getPoolId(),
                    512, 512, bitmap2, 0.2f);

            erweima_iv.setImageBitmap(bitmap);

            mTitle.setText(data.getProjectName());
            // Loads the project logo into the image view through Tool.getImageByCorners, which
            // does the actual loading.
            Tool.getImageByCorners(con,data.getProjectLogo(),0,project_img_iv,10,10);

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

        public ShareMonthDialog1 create() {
            // Confirm only forwards the click and leaves the dialog open. Cancel dismisses first
            // and then notifies, so both listeners must be set before either button is tapped.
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

            // Widens the window to match its parent once the content view is in place.
            Window window = mDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();

                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;

                window.setAttributes(lp);
            }

            // Back can dismiss, but outside taps are ignored, so the card closes only through
            // cancel, back or the caller.
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            return mDialog;

        }

    }
}
