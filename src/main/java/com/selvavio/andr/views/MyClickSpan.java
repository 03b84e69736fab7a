/*
 * Provides a ClickableSpan that draws in one of two colors depending on a pressed flag, with no
 * underline or background, and forwards clicks to onMultiClick at most once per second. Other code
 * sets the flag, as MyTouchMovementMethod does during a touch.
 */
package com.selvavio.andr.views;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * classname: MyClickSpan
 * describe: 带按下状态颜色并防止重复点击的ClickableSpan
 */

public abstract class MyClickSpan extends ClickableSpan{
    /**
     * 控制点击间隔时间，防止重复点击
     */
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * This field is static, so all instances share the one-second window: a click on one span
     * blocks clicks on every other span for that second.
     */
    private static long sLastClickTime = 0;

    private boolean isPressed;
    private int normalTextColor;
    private int pressedTextColor;

    /**
     * @param normalTextColor
     *            正常状态下的颜色
     * @param pressedTextColor
     *            按下时的颜色
     */
    public MyClickSpan(int normalTextColor, int pressedTextColor) {
        this.normalTextColor = normalTextColor;
        this.pressedTextColor = pressedTextColor;
    }

    /**
     * 设置是否按下的状态
     * @param pressed
     */
    public void setPressed(boolean pressed) {
        isPressed = pressed;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // 设置颜色
        ds.setColor(isPressed?pressedTextColor:normalTextColor);
        // 去掉背景色
        ds.bgColor=Color.TRANSPARENT;
        // 去掉下划线
        ds.setUnderlineText(false);
    }

    /**
     * 单击事件
     */
    @Override
    public void onClick(View widget) {
        long currentClickTime = System.currentTimeMillis();
        // Example: after a click is accepted at t=5000 ms, a click at 5600 is dropped (gap 600)
        // and a click at 6000 is accepted; the starting value of 0 lets the first click through.
        if ((currentClickTime - sLastClickTime) >= MIN_CLICK_DELAY_TIME) {
            sLastClickTime = currentClickTime;
            onMultiClick(widget);
        }
    }

    public abstract void onMultiClick(View v);

}
