/*
 * Builds a dialog showing a QR code for a contract link, with the app launcher icon drawn in its
 * centre. The Builder constructor creates the dialog and finds its views, setData renders the QR
 * image, and create wires the save and close buttons and widens the window. setData must run
 * before the dialog is shown or the QR image view stays empty.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvavio.andr.R;
import com.selvavio.andr.util.QRcodeUtil;

public class WXsignDialog extends Dialog {
    private WXsignDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context con;
        private WXsignDialog mDialog;
        private View mLayout;
        private ImageView mCancel;
        private Button mConfirm;
        private View.OnClickListener mConfirmClickListener, mCancelClickListener;
        private ImageView iv_avatar, erweima_iv;
        private TextView title_tv, name_tv, group_tv, toghther_tv;
        private TextView mDes;
        private TextView mTitle, mMessage;
        /**
         * Public so callers can reach the QR area directly after building.
         */
        public LinearLayout layoutToCapture; // 表示要生成图片的布局

        public Builder(Context context) {
            con = context;
            mDialog = new WXsignDialog(context, R.style.MyDialogStyle);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayout = inflater.inflate(R.layout.wxsign_dialog, null, false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutToCapture= mLayout.findViewById(R.id.erweima_ly);

            mTitle = mLayout.findViewById(R.id.title_tv);
            mMessage = mLayout.findViewById(R.id.content_tv);
            mCancel = mLayout.findViewById(R.id.iv_cancel);
            mConfirm = mLayout.findViewById(R.id.save_btn);
            erweima_iv = mLayout.findViewById(R.id.erweima_iv);
        }

        /**
         * The contract id fills the link's id parameter and the withhold id goes into the return
         * URL's withhold parameter; both are joined as given, with no encoding.
         */
        public Builder setData(String contractId,String withholdId) {
            Drawable drawable = con.getResources().getDrawable(R.mipmap.ic_launcher);
            // The launcher drawable is copied into an ARGB_8888 bitmap of its intrinsic size
            // because the QR helper takes a Bitmap logo.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Without bounds the drawable would draw nothing; setting them to the canvas size
            // makes it fill the bitmap.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            // Renders a 512 by 512 QR code with the logo scaled by 0.2f.
            Bitmap qrCodeBitmap=QRcodeUtil.generateQRCodeWithLogo("https://gateway.donation.example/donatemethod/monthDonate/front/monthDonateUserContract?id="+contractId+"&returnUrl=https://web.donation.example?withhold="+withholdId,512,512,bitmap,0.2f);
            erweima_iv.setImageBitmap(qrCodeBitmap);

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



        public WXsignDialog create() {
            // The save button only forwards the click; it does not dismiss the dialog, so the
            // caller decides when to close it.
            mConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mConfirmClickListener.onClick(v);
                }
            });
            // Closing dismisses the dialog first, then calls the caller's cancel listener if one
            // was set.
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mDialog.dismiss();
                    if (mCancelClickListener != null) {
                        mCancelClickListener.onClick(v);
                    }
                }
            });
            mDialog.setContentView(mLayout);
            // 获取Window对象
            Window window = mDialog.getWindow();
            if (window != null) {
                // 获取布局参数并设置宽度
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT; // 设置宽度
                window.setAttributes(layoutParams); // 应用布局参数
            }
            // The back key closes the dialog; touches outside it do not, so the QR code stays up
            // until an explicit close.
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false); // 触摸外部不取消dialog
            return mDialog;
        }
    }
}
