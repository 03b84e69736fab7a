/*
 * Wraps an Android Dialog built from one inflated layout and shows it as soon as it is
 * constructed, so every setter called afterwards changes a dialog that is already on screen. The
 * constructor binds the title, message, two edit fields, two fixed buttons and a button row. The
 * other methods fill those views or add buttons to the row at run time. Where a button is placed
 * depends on how many children the row already has, so the order of the add calls decides the
 * final left-to-right layout. Neither Back nor an outside touch closes the dialog, so the caller
 * keeps the instance and closes it through dismiss.
 */
package com.selvavio.andr.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvavio.andr.R;

/**
 * Custom warning prompt box
 */
public class ProgressAlertDialog {
    TextView titleView, messageView;
    Context context;
    Button saveBtn, cancelBtn;
    LinearLayout buttonLayout;
    EditText editText, textEdTv;
    Dialog ad;
    private boolean isSendFlower = false;

    /**
     * Needs a non-null context. On null it returns before inflating, which leaves the dialog and
     * every view field null, so none of the other methods can be used on that instance.
     */
    public ProgressAlertDialog(Context context) {
        this.context = context;
        if (context == null) {
            return;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.progres_alertdialog, null);
        ad = new Dialog(context);
        //Neither touching outside the dialog nor the Back key closes it
        ad.setCanceledOnTouchOutside(false);
        ad.setCancelable(false);
        ad.setContentView(view);
        // The dialog is displayed here, before its views are looked up, so later setters update it
        // while it is visible.
        ad.show();
        // Color 0 is fully transparent, so the window frame does not draw a background of its own
        // behind the layout.
        ad.getWindow().setBackgroundDrawable(new ColorDrawable(0));//Transparent
        // Remove top dividing line
        try {
            // Looks up the platform's title divider by name. The null check and the catch turn a
            // missing divider into a no-op.
            int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = ad.findViewById(dividerId);
            if (divider != null) {
                divider.setBackgroundColor(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        titleView = (TextView) view.findViewById(R.id.title);
        messageView = (TextView) view.findViewById(R.id.time_tv);
        editText = (EditText) view.findViewById(R.id.count_et);
        cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        saveBtn = (Button) view.findViewById(R.id.save_btn);
        buttonLayout = (LinearLayout) view.findViewById(R.id.buttonLayout);
        textEdTv = (EditText) view.findViewById(R.id.edit_tv);

    }

    /**
     * @param resId Set the title
     */
    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    /**
     * @param title Set the title
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * @param resId set message
     */
    public void setMessage(int resId) {
        messageView.setText(resId);
    }

    /**
     * @param message Set the information
     */
    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * Fills the count field, which getEditText reads back. It is a different field from the one
     * used by setEditTextContent and getEdTvText.
     */
    public void setCount(String message) {
        editText.setText(message);
    }


    /**
     * @param message1 Supports messages containing bold and red fonts
     */
    public void setMessage1(String message1) {
        // Parses the string as HTML, so tags such as bold or font color are rendered as styled
        // text.
        messageView.setText(Html.fromHtml(message1));
    }

    /**
     * @param listener The listener set by the cancel button
     */
    public void setCancelLinstener(View.OnClickListener listener) {
        cancelBtn.setOnClickListener(listener);
    }

    /**
     * @param listener Listener set by the determine button
     */
    public void setSaveLinstener(View.OnClickListener listener) {
        saveBtn.setOnClickListener(listener);
    }

    public void setEditTextHint(String hintMessage) {
        textEdTv.setHint(hintMessage);
    }

    public void setEditTextContent(String telContent) {
        textEdTv.setText(telContent);
    }

    /**
     * Swaps the plain message out for the editable field; nothing in this class swaps them back.
     */
    public void showTextEdTv() {
        textEdTv.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
    }

    public void setInPutType(int inputType) {
        textEdTv.setInputType(inputType);
    }

    /**
     * Returns the count field's current text, an empty string rather than null when nothing was
     * typed.
     */
    public String getEditText() {
        return editText.getText().toString();
    }

    public String getEdTvText() {
        return textEdTv.getText().toString();
    }

    /**
     * @return Whether it is displaying
     */
    public boolean isShowing() {
        return ad.isShowing();
    }


    /**
     * Always appends a new equal-weight button at the end of the row with no margin, so call it
     * first for the button to end up on the left.
     */
    public void setPositiveButton(String name, View.OnClickListener listener) {
        Button button;
        LinearLayout.LayoutParams lp;
        button = new Button(context);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        button.setLayoutParams(lp);
        button.setBackgroundResource(R.drawable.dialog_left);
        button.setText(name);
        button.setTextSize(14);
        button.setTextColor(context.getResources().getColor(R.color.main_text_black));
        button.setOnClickListener(listener);
        buttonLayout.addView(button);
    }

    /**
     * With exactly one child in the row, the button goes to index 1 with a 1-pixel left margin;
     * otherwise it is appended with no margin. Example: positive, then middle, then negative gives
     * positive, middle, negative. Positive, then negative, then middle puts the middle button
     * last.
     */
    public void setMiddleButton(String name, View.OnClickListener listener) {
        Button button;
        LinearLayout.LayoutParams lp;
        button = new Button(context);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        button.setBackgroundResource(R.drawable.white);
        button.setText(name);
        button.setTextSize(14);
        button.setTextColor(context.getResources().getColor(R.color.main_text_black));
        button.setOnClickListener(listener);
        if (buttonLayout.getChildCount() == 1) {
            lp.setMargins(1, 0, 0, 0);
            button.setLayoutParams(lp);
            buttonLayout.addView(button, 1);
        } else {
            button.setLayoutParams(lp);
            buttonLayout.addView(button);
        }
    }

    /**
     * @param name       button displays content
     * @param clickExit  listener of the button
     */
    public void setNegativeButton(String name, View.OnClickListener clickExit) {
        Button button;
        LinearLayout.LayoutParams lp;
        button = new Button(context);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        button.setLayoutParams(lp);
        button.setBackgroundResource(R.drawable.dialog_right);
        button.setText(name);
        if(isSendFlower){
            button.setTextColor(context.getResources().getColor(R.color.main_tab_select));
        } else{
            button.setTextColor(context.getResources().getColor(R.color.main_text_black));
        }
        button.setTextColor(context.getResources().getColor(R.color.main_text_black));
        button.setTextSize(14);
        button.setOnClickListener(clickExit);
        // Placement follows the current child count. One child puts it at index 1 and two children
        // at index 2, both with a 1-pixel left margin; an empty or fuller row just appends it.
        // With a positive and a middle button already present, the negative button lands third.
        if (buttonLayout.getChildCount() == 1) {
            lp.setMargins(1, 0, 0, 0);
            button.setLayoutParams(lp);
            buttonLayout.addView(button, 1);
        } else if (buttonLayout.getChildCount() == 2) {
            lp.setMargins(1, 0, 0, 0);
            button.setLayoutParams(lp);
            buttonLayout.addView(button, 2);
        } else {
            button.setLayoutParams(lp);
            buttonLayout.addView(button);
        }
    }

    /**
     *
     * Dismiss alert dialog
     */
    public void dismiss() {
        ad.dismiss();
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTitleSize(int size) {
        // TextView.setTextSize with a bare number reads the value in scaled pixels (sp).
        titleView.setTextSize(size);
    }

    public void setMessageColor(int color) {
        messageView.setTextColor(color);
    }

    public void setMessageSize(int size) {
        messageView.setTextSize(size);
    }

    public void setPositiveButtonMy(String name, View.OnClickListener listener) {
        Button button;
        LinearLayout.LayoutParams lp;
        button = new Button(context);
        // Width 0 with weight 1 splits the row's width evenly among these buttons, unlike the
        // MATCH_PARENT width the other add methods use.
        lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        button.setLayoutParams(lp);
        button.setBackgroundResource(R.drawable.bottomnormal);
        button.setText(name);
        button.setTextSize(14);
        button.setOnClickListener(listener);
        buttonLayout.addView(button);
    }

    public void setNegativeButtonMy(String name, View.OnClickListener clickExit) {
        Button button;
        LinearLayout.LayoutParams lp;
        button = new Button(context);
        lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        button.setLayoutParams(lp);
        button.setBackgroundResource(R.drawable.bottomnormal);
        button.setText(name);
        button.setTextColor(context.getResources().getColor(R.color.main_tab_select));
        button.setTextSize(14);
        button.setOnClickListener(clickExit);
        // Any existing child puts this button at index 1 with a 1-pixel left margin, right after
        // the first button. For example, two setPositiveButtonMy calls followed by this one give
        // positive, negative, positive.
        if (buttonLayout.getChildCount() > 0) {
            lp.setMargins(1, 0, 0, 0);
            button.setLayoutParams(lp);
            buttonLayout.addView(button, 1);
        } else {
            button.setLayoutParams(lp);
            buttonLayout.addView(button);
        }
    }
}
