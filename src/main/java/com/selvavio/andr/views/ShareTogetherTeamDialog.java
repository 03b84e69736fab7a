/*
 * Builds a share dialog that shows either a group-donation invitation or a team fundraising
 * invitation, each with a QR code that links to its detail page. The Builder inflates the layout
 * and looks up its views once, in its constructor. setData fills those views from one of two beans
 * depending on type, setCancelButton and setConfirmButton store listeners, and create wires the
 * buttons and sizes the window. The click handlers read the stored listeners only when a button is
 * tapped, so the setters may be called before or after create, but each must be called before its
 * button is tapped.
 */
package com.selvavio.andr.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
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
import com.selvavio.andr.bean.ProjectBean;
import com.selvavio.andr.bean.TogetherDonateDetailBean;
import com.selvavio.andr.util.QRcodeUtil;
import com.selvavio.andr.util.Tool;

import java.math.BigDecimal;

public class ShareTogetherTeamDialog extends Dialog {

    private ShareTogetherTeamDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context con;
        private ShareTogetherTeamDialog mDialog;
        private View mLayout;
        private TextView mTitle,mMessage,mDes;
        private TextView name_tv,title_tv,toghther_tv,group_tv,bottom_tv1,bottom_tv2;
        private View.OnClickListener mConfirmClickListener;
        private View.OnClickListener mCancelClickListener;
        private Button mConfirm;
        private ImageView mCancel,erweima_iv,iv_avatar;
        public RelativeLayout layoutToCapture;

        public Builder(Context context) {
            this.con = context;
            // The dialog is created here, so each Builder owns exactly one dialog and create
            // returns that same instance every time it is called.
            mDialog = new ShareTogetherTeamDialog(context, R.style.MyDialogStyle);
            this.mLayout = ((LayoutInflater) con.getSystemService("layout_inflater")).inflate(R.layout.share_together_team_dialog, null, false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutToCapture = (RelativeLayout)  mLayout.findViewById(R.id.layout1);
            // mTitle and title_tv are both looked up from R.id.title_tv, so they refer to the same
            // TextView.
            mTitle = (TextView) mLayout.findViewById(R.id.title_tv);
            mMessage = (TextView) mLayout.findViewById(R.id.content);
            mCancel = (ImageView) mLayout.findViewById(R.id.iv_cancel);
            mConfirm = (Button) mLayout.findViewById(R.id.save_btn);
            mDes = (TextView) mLayout.findViewById(R.id.des_tv);

            iv_avatar = (ImageView) mLayout.findViewById(R.id.iv_avatar);
            name_tv = (TextView) mLayout.findViewById(R.id.name_tv);
            title_tv = (TextView) mLayout.findViewById(R.id.title_tv);
            toghther_tv = (TextView) mLayout.findViewById(R.id.toghther_tv);
            group_tv = (TextView) mLayout.findViewById(R.id.group_tv);
            erweima_iv = (ImageView) mLayout.findViewById(R.id.erweima_iv);
            bottom_tv1 = (TextView) mLayout.findViewById(R.id.bottom_tv1);
            bottom_tv2 = (TextView) mLayout.findViewById(R.id.bottom_tv2);
        }

        public Builder setData(TogetherDonateDetailBean together, ProjectBean project,int type) {
            // Builds a hex color string for the HTML font tags below: the mask drops the alpha
            // byte, so 0xFFE64A19 becomes "#E64A19", and %06X keeps leading zeros, so 0xFF00A0FF
            // becomes "#00A0FF".
            String color = String.format("#%06X", (0xFFFFFF & con.getResources().getColor(R.color.main_tab_select)));
            String avater = "";
            // Only type 1 reads together; any other value takes the else branch and reads only
            // project, so the bean the chosen branch does not use may be null.
            if(type == 1) { //1：组团捐 2：团队（正常捐赠）
                // The logo takes precedence over the avatar string, and when both are empty the
                // default head image is shown instead of loading a URL.
                if (TextUtils.isEmpty(together.getLogo())) {
                    avater = together.getAvaterStr();
                } else {
                    avater = together.getLogo();
                }
                if (TextUtils.isEmpty(avater)) {
                    iv_avatar.setImageResource(R.mipmap.default_head);
                } else {
                    Tool.getImage(con, avater, R.mipmap.default_head, iv_avatar, true);
                }
                title_tv.setText("邀你一起捐赠");
                name_tv.setText(together.getCompanyName());
                toghther_tv.setVisibility(View.VISIBLE);
                group_tv.setVisibility(View.GONE);
                toghther_tv.setText("为" + together.getProjectName() + "献爱心");
                bottom_tv1.setText("队伍创建成功");

                // The launcher icon is drawn into a bitmap at its intrinsic size so it can be
                // passed to QRcodeUtil as the logo image for the QR code.
                Drawable drawable = con.getResources().getDrawable(R.mipmap.ic_launcher);
                Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                // The code is a 512 by 512 image that encodes the group-donation detail link with
                // the together id appended.
                Bitmap code = QRcodeUtil.generateQRCodeWithLogo("https://wx.donation.example/#/togdetail?id=" + together.getId(), 512, 512, bitmap, 0.2f);
                erweima_iv.setImageBitmap(code);
            }else{
                title_tv.setText("组团做件超有意义的事!");
                name_tv.setText(project.getUserName());
                group_tv.setVisibility(View.VISIBLE);
                toghther_tv.setVisibility(View.GONE);
                // names are escaped so they are shown as plain text inside the HTML
                String text = "邀请您和我一起参与“" + TextUtils.htmlEncode(String.valueOf(project.getProjectName())) +"”组团捐，<font color=\""+color+"\">"+ TextUtils.htmlEncode(String.valueOf(project.getCompanyName())) + "</font>，让每一份善意更有力量!";
                // Html.fromHtml renders the font tag, so only the company name takes the tab
                // color.
                group_tv.setText(Html.fromHtml(text));
                // Both amounts are strings parsed as BigDecimal, so a non-numeric value throws. For
                // example, "1000" minus "250.5" shows 749.5, and the result goes negative if
                // current exceeds target.
                String textb = "需筹集金额还剩<font color=\""+color+"\">" + String.valueOf(new BigDecimal(project.getTargetAmount()).subtract(new BigDecimal(project.getCurrentAmount())).doubleValue()) + "</font>元未筹满";
                bottom_tv1.setText(Html.fromHtml(textb));
                Drawable drawable = con.getResources().getDrawable(R.mipmap.ic_launcher);
                Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                // Uses the same logo rendering as the type 1 branch, but the link points to the
                // team detail page and carries the project id.
                Bitmap code = QRcodeUtil.generateQRCodeWithLogo("https://wx.donation.example/#/teamdetail?id=" + project.getId(), 512, 512, bitmap, 0.2f);
                erweima_iv.setImageBitmap(code);
            }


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

        public ShareTogetherTeamDialog create() {
            // The wrapper looks up mConfirmClickListener at tap time, so a listener set after
            // create still takes effect; the confirm button does not dismiss the dialog.
            this.mConfirm.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Builder.this.mConfirmClickListener.onClick(view);
                }
            });
            this.mCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The dialog is dismissed before the stored cancel listener runs.
                    Builder.this.mDialog.dismiss();
                    Builder.this.mCancelClickListener.onClick(view);
                }
            });
            this.mDialog.setContentView(this.mLayout);
            Window mWindow = this.mDialog.getWindow();
            if (mWindow != null) {
                WindowManager.LayoutParams mWindowParams = mWindow.getAttributes();
                // -1 is MATCH_PARENT, so the window spans the full screen width.
                mWindowParams.width = -1;
                mWindow.setAttributes(mWindowParams);
            }
            // The back key still cancels the dialog, which closes it without running the cancel
            // listener, while touches outside the dialog are ignored.
            this.mDialog.setCancelable(true);
            this.mDialog.setCanceledOnTouchOutside(false);
            return this.mDialog;
        }
    }
}
