/*
 * Shows a full-screen bottom popup offering three fixed address-type labels and passes the chosen
 * label back through PopListener. The close icon uses the click listener the caller supplies. The
 * first option is passed on without a check, while the other two ask onValidate first and keep the
 * popup open if it returns false. With a null listener, any option simply dismisses the popup.
 */
package com.selvavio.andr.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvavio.andr.R;

public class AddressTypePop extends PopupWindow {
    private View mMenuView = null;
    private Activity context;
    private RelativeLayout pop_linearlayout;
    private TextView title;
    private ImageView cancel_iv;
    private PopListener popListener;


    /**
     * onDataPass receives the label text itself, so callers must compare against these exact
     * strings; onValidate can veto the second and third options.
     */
    public interface PopListener {
        void onDataPass(String addressType);
        boolean onValidate(String addressType);
    }

    public AddressTypePop(final Activity context, View.OnClickListener itemsOnClick, final PopListener popListener) {
        super(context);
        this.context = context;
        this.popListener = popListener;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_address_type, null);
        pop_linearlayout = (RelativeLayout) mMenuView.findViewById(R.id.layout);
        cancel_iv = (ImageView) mMenuView.findViewById(R.id.cancel_iv);

        title = (TextView) mMenuView.findViewById(R.id.title);

        // Width is the default display's width; the height result is unused because the popup
        // height is MATCH_PARENT.
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        context.getWindowManager().getDefaultDisplay().getHeight();

        this.setContentView(mMenuView); // 设置弹窗的View

        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);//占满父布局
        this.setWidth(w);
        this.setFocusable(true);// 设置弹窗可获取焦点
        this.setAnimationStyle(R.style.BottomDialog_Animation);// 设置弹出动画
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.transparent_70));// 设置弹窗的背景
        this.setBackgroundDrawable(dw);

        // The close icon does not dismiss the popup itself; itemsOnClick decides what happens.
        cancel_iv.setOnClickListener(itemsOnClick);

        TextView addressType1 = (TextView) mMenuView.findViewById(R.id.address_type_1);
        TextView addressType2 = (TextView) mMenuView.findViewById(R.id.address_type_2);
        TextView addressType3 = (TextView) mMenuView.findViewById(R.id.address_type_3);

        addressType1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popListener != null) {
                    popListener.onDataPass("团县委办公地址");
                }
                dismiss();
            }
        });
        addressType2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popListener != null) {
                    // Returning false leaves the popup open and skips onDataPass.
                    if (!popListener.onValidate("心愿人地址")) {
                        return;
                    }
                    popListener.onDataPass("心愿人地址");
                }
                dismiss();
            }
        });
        addressType3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popListener != null) {
                    if (!popListener.onValidate("其他地址")) {
                        return;
                    }
                    popListener.onDataPass("其他地址");
                }
                dismiss();
            }
        });
    }
}
