// Stand-in for SinglePicker (cn.qqtheme.framework.picker, AndroidPicker), which no registry serves: a small working one-column picker in a bottom dialog.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.qqtheme.framework.util.ConvertUtils;
import cn.qqtheme.framework.widget.WheelView;

/**
 * Shows the items on a wheel in a dialog at the bottom of the screen, under a bar with a cancel
 * button, a title and a submit button. Turning the wheel reports each item that comes to the
 * middle to the OnWheelListener; submit closes the dialog and hands the middle item to the
 * OnItemPickListener; cancel only closes it.
 */
public class SinglePicker<T> {

    public interface OnItemPickListener<T> {
        void onItemPicked(int index, T item);
    }

    public interface OnWheelListener<T> {
        void onWheeled(int index, T item);
    }

    private final Activity activity;
    private final List<T> items;
    private final Dialog dialog;
    private OnItemPickListener<T> onItemPickListener;
    private OnWheelListener<T> onWheelListener;
    private TextView titleView;
    private WheelView wheelView;

    private int selectedIndex;
    private int offset = 2;
    private int textSizeSp = 16;
    private float lineSpaceMultiplier = 2f;
    private int textColor = Color.BLACK;
    private int dividerColor = 0xFFDDDDDD;
    private int topLineColor = 0xFFDDDDDD;
    private int cancelTextColor = Color.GRAY;
    private int submitTextColor = Color.BLACK;
    private int cancelTextSizeSp = 15;
    private int submitTextSizeSp = 15;
    private int topHeightDp = 40;
    private int topPadding;
    private int width = ViewGroup.LayoutParams.MATCH_PARENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private CharSequence titleText = "";

    public SinglePicker(Activity activity, List<T> items) {
        this.activity = activity;
        this.items = items != null ? items : new ArrayList<T>();
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
    }

    /** Items shown above and below the selected one. */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /** Wheel text size, sp. */
    public void setTextSize(int sp) {
        textSizeSp = sp;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    /** Dialog width, px. */
    public void setWidth(int width) {
        this.width = width;
    }

    /** Dialog height, px. */
    public void setHeight(int height) {
        this.height = height;
    }

    public void setDividerColor(int color) {
        dividerColor = color;
    }

    public void setCancelTextColor(int color) {
        cancelTextColor = color;
    }

    public void setSubmitTextColor(int color) {
        submitTextColor = color;
    }

    public void setTopLineColor(int color) {
        topLineColor = color;
    }

    /** Colour of the selected item; the items around it are drawn lighter. */
    public void setTextColor(int color) {
        textColor = color;
    }

    public void setCancelTextSize(int sp) {
        cancelTextSizeSp = sp;
    }

    public void setSubmitTextSize(int sp) {
        submitTextSizeSp = sp;
    }

    /** Height of the bar with the buttons and title, dp. */
    public void setTopHeight(int dp) {
        topHeightDp = dp;
    }

    public void setLineSpaceMultiplier(float multiplier) {
        lineSpaceMultiplier = multiplier;
    }

    /** Space above the wheel, px. */
    public void setTopPadding(int px) {
        topPadding = px;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        if (wheelView != null) {
            wheelView.setSelectedIndex(index);
        }
    }

    /** Selects the first item equal to item; an item not in the list changes nothing. */
    public void setSelectedItem(T item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            setSelectedIndex(index);
        }
    }

    public void setTitleText(CharSequence text) {
        titleText = text;
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public void setOnItemPickListener(OnItemPickListener<T> listener) {
        onItemPickListener = listener;
    }

    public void setOnWheelListener(OnWheelListener<T> listener) {
        onWheelListener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    public void show() {
        if (wheelView == null) {
            dialog.setContentView(buildContent());
        }
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(width, height);
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private View buildContent() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int sidePadding = ConvertUtils.toPx(activity, 15);

        TextView cancel = new TextView(activity);
        cancel.setText("取消");
        cancel.setTextColor(cancelTextColor);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, cancelTextSizeSp);
        cancel.setPadding(sidePadding, 0, sidePadding, 0);
        cancel.setGravity(Gravity.CENTER);
        cancel.setOnClickListener(v -> dialog.dismiss());
        bar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        titleView = new TextView(activity);
        titleView.setText(titleText);
        titleView.setTextColor(textColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, submitTextSizeSp);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));

        TextView submit = new TextView(activity);
        submit.setText("确定");
        submit.setTextColor(submitTextColor);
        submit.setTextSize(TypedValue.COMPLEX_UNIT_SP, submitTextSizeSp);
        submit.setPadding(sidePadding, 0, sidePadding, 0);
        submit.setGravity(Gravity.CENTER);
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            int index = wheelView.getSelectedIndex();
            if (onItemPickListener != null && index >= 0 && index < items.size()) {
                onItemPickListener.onItemPicked(index, items.get(index));
            }
        });
        bar.addView(submit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConvertUtils.toPx(activity, topHeightDp)));

        View line = new View(activity);
        line.setBackgroundColor(topLineColor);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, ConvertUtils.toPx(activity, 0.5f))));

        String[] labels = new String[items.size()];
        for (int n = 0; n < labels.length; n++) {
            labels[n] = String.valueOf(items.get(n));
        }
        wheelView = new WheelView(activity);
        wheelView.setPadding(0, topPadding, 0, 0);
        wheelView.setCycleDisable(true);
        wheelView.setOffset(offset);
        wheelView.setLineSpaceMultiplier(lineSpaceMultiplier);
        wheelView.setTextSize(textSizeSp);
        wheelView.setTextColor(lightened(textColor), textColor);
        wheelView.setDividerColor(dividerColor);
        wheelView.setItems(labels);
        wheelView.setSelectedIndex(selectedIndex);
        wheelView.setOnItemSelectListener(index -> {
            if (onWheelListener != null && index < items.size()) {
                onWheelListener.onWheeled(index, items.get(index));
            }
        });
        root.addView(wheelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    /** The colour half-way to white, for the items around the selected one. */
    private static int lightened(int color) {
        int r = (Color.red(color) + 255) / 2;
        int g = (Color.green(color) + 255) / 2;
        int b = (Color.blue(color) + 255) / 2;
        return Color.argb(Color.alpha(color), r, g, b);
    }
}
