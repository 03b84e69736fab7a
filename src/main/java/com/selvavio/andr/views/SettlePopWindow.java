/*
 * Shows a full-height popup for entering one settlement amount. The constructor inflates the
 * layout, pre-fills the amount field with the formatted remaining price, and labels the step from
 * the time index. A text watcher keeps at most two digits after the decimal point while the user
 * types. Tapping the confirm text hands the field's raw text to the PopListener. The cancel icon
 * is wired to the caller's click listener, so closing the popup is left to the caller.
 */
package com.selvavio.andr.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvavio.andr.R;
import com.selvavio.andr.util.Tool;

public class SettlePopWindow extends PopupWindow {
    /**
     * Receives the typed amount on confirm; it is assigned only in the constructor.
     */
    private PopListener popListener;
    private View mMenuView = null;
    private RelativeLayout pop_linearlayout;
    private TextView number_price_tv;
    private ImageView cancel_iv;
    private TextView sure_tv;
    private EditText count_et;

    /**
     * price is both the pre-filled amount and the remaining total shown in the label; time is a
     * zero-based settlement index, and only 0 to 7 change the label text.
     */
    public SettlePopWindow(final Activity context, View.OnClickListener itemsOnClick, PopListener popListener, double price,int time ) {
        super(context);
        this.popListener = popListener;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.settle_pop, null);
        pop_linearlayout = (RelativeLayout) mMenuView.findViewById(R.id.layout);

        number_price_tv = (TextView) mMenuView.findViewById(R.id.number_price_tv);
        cancel_iv = (ImageView) mMenuView.findViewById(R.id.cancel_iv);
        sure_tv = (TextView) mMenuView.findViewById(R.id.sure_tv);
        count_et = (EditText) mMenuView.findViewById(R.id.count_et);

        // The width is the current display width in pixels, while the height below is left to fill
        // the parent.
        int screenWidth = context.getWindowManager().getDefaultDisplay().getWidth();
        context.getWindowManager().getDefaultDisplay().getHeight();

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的宽
        this.setWidth(screenWidth);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.transparent_10));
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // The cancel icon gets the caller's listener unchanged, so this class never dismisses
        // itself on cancel.
        cancel_iv.setOnClickListener(itemsOnClick);
        // Confirm passes the field text as typed, which may be empty, without parsing it or
        // dismissing; checking the amount and closing the popup are up to the listener.
        sure_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popListener.onDataPass(count_et.getEditableText().toString());
            }
        });

        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(count_et, 1);
        count_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                String textStr = s.toString();// 获取输入框内容
                // Trims input to two decimals. For 12.345 the point is at index 2 and diffLength
                // is 6 - 2 - 1 = 3, so the text becomes 12.34 and the cursor moves to index 5. The
                // setText call re-enters this watcher, but the new text has only two decimals, so
                // the second pass changes nothing.
                if (textStr.contains(".")) {
                    int indexOfPoint = textStr.indexOf(".");
                    int diffLength = textStr.length() - indexOfPoint - 1;// 总长度-小数点所在位置-1
                    // 小数点后两位
                    if (diffLength > 2) {
                        count_et.setText(textStr.substring(0, indexOfPoint + 3));
                        count_et.setSelection(indexOfPoint + 3);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The watcher is attached before this pre-fill, so the formatted price also passes through
        // the two-decimal trim.
        count_et.setText(Tool.priceFormat(price));

        // Indexes 0 to 7 pick an ordinal label, first to eighth settlement, followed by the
        // remaining unsettled amount; any other value keeps the label text from the layout.
        if (time == 0) {
            number_price_tv.setText("第一次结算   （剩余未结算金额：" + Tool.priceFormat(price) + "）");
        } else if (time == 1) {
            number_price_tv.setText("第二次结算金额   （剩余未结算金额：" + Tool.priceFormat(price) + "）");
        } else if (time == 2) {
            number_price_tv.setText("第三次结算金额   （剩余未结算金额：" + Tool.priceFormat(price) + "）");
        } else if (time == 3) {
            number_price_tv.setText("第四次结算金额   （剩余未结算金额：" + Tool.priceFormat(price) + "）");
        } else if (time == 4) {
            number_price_tv.setText("第五次结算金额   （剩余未结算金额：" + Tool.priceFormat(price) + "）");
        } else if (time == 5) {
            number_price_tv.setText("第六次结算金额   （剩余未结算金额：" + Tool.priceFormat(price) + "）");
        } else if (time == 6) {
            number_price_tv.setText("第七次结算金额   （剩余未结算金额：" + Tool.priceFormat(price) + "）");
        } else if (time == 7) {
            number_price_tv.setText("第八次结算金额   （剩余未结算金额：" + Tool.priceFormat(price) + "）");
        }

    }


    /**
     * Callback for the confirm tap; data is the field's current text, not a parsed number.
     */
    public interface PopListener {
        void onDataPass(String data);
    }


}
