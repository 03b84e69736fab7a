/*
 * Extends LinkMovementMethod to track which MyClickSpan a finger is on, marking that span pressed
 * and selecting its text while it is touched. Dragging off the span clears the press, so releasing
 * there clicks nothing. Releasing on the span passes the event to LinkMovementMethod, which runs
 * the click.
 */
package com.selvavio.andr.views;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class MyTouchMovementMethod extends LinkMovementMethod {
    /**
     * Holds the span that the last ACTION_DOWN marked as pressed, or null after the finger leaves
     * it or lifts.
     */
    private MyClickSpan pressedSpan;


    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            pressedSpan = getPressedSpan(widget, buffer, event);
            if (pressedSpan != null) {
                pressedSpan.setPressed(true);
                Selection.setSelection(buffer, buffer.getSpanStart(pressedSpan),
                        buffer.getSpanEnd(pressedSpan));
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            MyClickSpan clickSpan = getPressedSpan(widget, buffer, event);
            if (pressedSpan != null && clickSpan != pressedSpan) {
                // 不在MyClickSpan上，恢复原来的状态
                pressedSpan.setPressed(false);
                pressedSpan = null;
                Selection.removeSelection(buffer);
            }
        } else {
            // This branch covers ACTION_UP, ACTION_CANCEL and every other action. super runs only
            // while a span is still pressed, so a touch that began off a span or moved away never
            // reaches the click handling.
            if (pressedSpan != null) {
                pressedSpan.setPressed(false);
                super.onTouchEvent(widget, buffer, event);
            }
            pressedSpan = null;
            Selection.removeSelection(buffer);
        }
        // Returning true for every event means the TextView consumes all touches given to this
        // method.
        return true;
    }

    /**
     * 获得事件所作用的MyClickSpan
     */
    private MyClickSpan getPressedSpan(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Converts the touch point from view coordinates to text layout coordinates by removing
        // padding and adding the scroll offset.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();
        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        //通过layout和一些偏移量，确定座标对应的字符串offset
        int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        MyClickSpan[] link = buffer.getSpans(off, off, MyClickSpan.class);
        MyClickSpan touchedSpan = null;
        if (link.length > 0) {
            touchedSpan = link[0];
        }
        return touchedSpan;
    }
}
