/*
 * Builds and immediately shows a non-cancelable custom dialog from R.layout.alertdialog, then lets
 * callers fill it in through text setters for title and message, mode switches that change which
 * inputs are visible, and button adders that place weighted buttons into buttonLayout. The
 * constructor looks up every view once and keeps it in a field, and every other method works on
 * those fields. isSendFlower is set by the mode switches and changes how setNegativeButton colours
 * its text, so the mode switch has to run before the buttons are added.
 */
package com.selvavio.andr.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvavio.andr.R;

public class AlertDialog {

    Context context;
    Dialog dialog;
    TextView titleView;
    TextView messageView;
    LinearLayout buttonLayout;
    EditText editText;
    EditText textEdTv;
    TextView my_flower_tv;
    TextView errorTv;
    View sendFlowerView;
    TextView scan_tv;
    private boolean isSendFlower = false;

    /**
     * With a null context the constructor returns right after storing it, so dialog and every view
     * field stay null. isShowing then returns false, and the setters throw NullPointerException.
     */
    public AlertDialog(Context context) {
        this.context = context;
        if (context == null) {
            return;
        }
        View v = LayoutInflater.from(context).inflate(R.layout.alertdialog, null);
        dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(v);
        // The dialog is shown before its window background is made transparent and before the
        // views are looked up. It is therefore visible from construction, and later setters change
        // it while it is on screen.
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        try {
            // Looks up the platform title divider by name and clears its colour. If the id is
            // missing, the null check skips it; if the lookup throws, the exception is only
            // printed and the dialog goes on.
            int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null,
                    null);
            View divider = dialog.findViewById(dividerId);
            if (divider != null) {
                divider.setBackgroundColor(0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        titleView = (TextView) v.findViewById(R.id.title);
        messageView = (TextView) v.findViewById(R.id.message);
        buttonLayout = (LinearLayout) v.findViewById(R.id.buttonLayout);
        editText = (EditText) v.findViewById(R.id.count_et);
        textEdTv = (EditText) v.findViewById(R.id.edit_tv);
        my_flower_tv = (TextView) v.findViewById(R.id.my_flower_tv);
        sendFlowerView = v.findViewById(R.id.send_flower_layout);
        scan_tv = (TextView) v.findViewById(R.id.scan_tv);
    }

    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setMessage(int messageId) {
        messageView.setText(messageId);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setMessage1(String messag) {
        // The string is parsed with Html.fromHtml, so markup tags become styled spans instead of
        // literal text.
        messageView.setText(Html.fromHtml(messag));
    }

    public void setScanLinstener(View.OnClickListener listener) {
        scan_tv.setVisibility(View.VISIBLE);
        scan_tv.setOnClickListener(listener);
    }

    /**
     * Works on the count field editText (count_et), not on textEdTv. setTextEditNumberType below
     * is the textEdTv counterpart.
     */
    public void setEditTextNumberType() {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    public void setTextEditNumberType() {
        textEdTv.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    public void setEditTextPasswordType() {
        // A variation flag only takes effect together with its class, which is why TYPE_CLASS_TEXT
        // is OR'ed in.
        textEdTv.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
    }

    public void setMessageLeft() {
        messageView.setGravity(Gravity.LEFT);
    }

    /**
     * Switches to the send-flower mode. It hides the title and message, shows send_flower_layout
     * and caps editText at 4 characters, so when only digits are allowed the largest count is
     * 9999.
     */
    public void setFlowerLayout() {
        titleView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        sendFlowerView.setVisibility(View.VISIBLE);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        isSendFlower = true;//是赠送鲜花
    }

    public void setEditTextHint(String strMessage) {
        textEdTv.setHint(strMessage);
    }

    public void setEditTextContent(String strMessage) {
        textEdTv.setText(strMessage);
    }

    /**
     * Shows the textEdTv input in place of the message and the flower layout. It also sets
     * isSendFlower, so a negative button added afterwards gets the main_tab_select colour.
     */
    public void showTextEdTv() {
        textEdTv.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
        sendFlowerView.setVisibility(View.GONE);
        isSendFlower = true;
    }


    /**
     *  设置输入框的输入类型
     * @param type  InputType 的取值
     */
    public void setInPutType(int type) {
        textEdTv.setInputType(type);
    }

    public String getEditText() {
        return editText.getText().toString();
    }

    public String getEdTvText() {
        return textEdTv.getText().toString();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void setPositiveButton(String btnText, final View.OnClickListener listener) {

        // Positive buttons are always appended at the end of buttonLayout. Each has weight 1, so n
        // buttons share the row.
        Button btn = new Button(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1.0f;
        btn.setLayoutParams(params);
        btn.setBackgroundResource(R.color.transparent);
        btn.setText(btnText);
        btn.setTextSize(14);
        btn.setTextColor(context.getResources().getColor(R.color.main_text_black));
        btn.setOnClickListener(listener);
        buttonLayout.addView(btn);

    }

    /**
     * Inserts at index 1, with a 1 px left margin, only when exactly one button already exists.
     * With zero children, or with two or more, the button is appended without a margin. For
     * example, positive then middle gives [positive, middle].
     */
    public void setMiddleButton(String btnText, final View.OnClickListener listener) {
        Button btn = new Button(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1.0f;
        btn.setBackgroundResource(R.drawable.white);
        btn.setText(btnText);
        btn.setTextSize(14);
        btn.setTextColor(context.getResources().getColor(R.color.main_text_black));
        btn.setOnClickListener(listener);
        // 已有一个按钮时，带左边距插入到它后面
        if (buttonLayout.getChildCount() == 1) {
            // 设置左边距为1px
            params.setMargins(1, 0, 0, 0);
            btn.setLayoutParams(params);
            buttonLayout.addView(btn, 1); // 添加到索引1的位置
        } else {
            btn.setLayoutParams(params);
            buttonLayout.addView(btn);
        }
    }

    /**
     * Placement depends on the current child count. One child puts this button at index 1 and two
     * children put it at index 2, both with a 1 px left margin; otherwise it is appended. For
     * example, positive, middle, negative added in that order give [positive, middle, negative].
     */
    public void setNegativeButton(String btnText, final View.OnClickListener listener) {
        Button btn = new Button(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1.0f;
        btn.setLayoutParams(params);
        btn.setBackgroundResource(R.color.transparent);
        btn.setText(btnText);

        // isSendFlower is read at the moment of the call, so setFlowerLayout or showTextEdTv must
        // already have run for the highlighted colour to apply.
        if (isSendFlower) {
            btn.setTextColor(context.getResources().getColor(R.color.main_tab_select));
        } else {
            btn.setTextColor(context.getResources().getColor(R.color.main_text_black));
        }
        btn.setTextSize(14);
        btn.setOnClickListener(listener);
        if (buttonLayout.getChildCount() == 1) {
            params.setMargins(1, 0, 0, 0);
            btn.setLayoutParams(params);
            buttonLayout.addView(btn, 1);
        } else if (buttonLayout.getChildCount() == 2) {
            params.setMargins(1, 0, 0, 0);
            btn.setLayoutParams(params);
            buttonLayout.addView(btn, 2);
        } else {
            btn.setLayoutParams(params);
            buttonLayout.addView(btn);
        }
    }

    public void dismiss() {
        // dialog is null when the constructor received a null context, and this call then throws
        // NullPointerException.
        dialog.dismiss();
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTitleSize(int size) {
        titleView.setTextSize(size);
    }

    public void setMessageColor(int color) {
        messageView.setTextColor(color);
    }

    public void setMessageSize(int size) {
        messageView.setTextSize(size);
    }

    public void setOneButton() {

    }

    public void setPositiveButtonMy(String btnText, final View.OnClickListener listener) {

        Button btn = new Button(context);
        // Width 0 with weight 1 lets LinearLayout split the row purely by weight, unlike the
        // MATCH_PARENT variants above.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1.0f;
        btn.setLayoutParams(params);
        btn.setBackgroundResource(R.drawable.bottomnormal);
        btn.setText(btnText);
        btn.setTextSize(14);
        btn.setOnClickListener(listener);
        buttonLayout.addView(btn);

    }

    public void setNegativeButtonMy(String btnText, final View.OnClickListener listener) {
        Button btn = new Button(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1.0f;
        btn.setLayoutParams(params);
        btn.setBackgroundResource(R.drawable.bottomnormal);
        btn.setText(btnText);
        btn.setTextColor(context.getResources().getColor(R.color.main_tab_select));
        btn.setTextSize(14);
        btn.setOnClickListener(listener);

        // Any existing child sends this button to index 1 with a 1 px left margin. With [A, B]
        // already present, the result is [A, negative, B].
        if (buttonLayout.getChildCount() > 0) {
            params.setMargins(1, 0, 0, 0);
            btn.setLayoutParams(params);
            buttonLayout.addView(btn, 1);
        } else {
            btn.setLayoutParams(params);
            buttonLayout.addView(btn);
        }
    }

}
