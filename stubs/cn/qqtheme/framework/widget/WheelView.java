// Stand-in for WheelView (cn.qqtheme.framework.widget, AndroidPicker), which no registry serves: a small working wheel of text items.
package cn.qqtheme.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A vertical wheel of text items. The selected item sits in the middle between two divider lines,
 * with `offset` items shown above and below it. Dragging turns the wheel one item per item height
 * and lets it settle on the nearest item; tapping an item above or below the middle turns it to
 * that item. Each change of the selected item is reported to the OnItemSelectListener. With
 * cycling on (the default) the wheel turns past the ends round to the other end.
 */
public class WheelView extends View {

    /** Told the index of the item in the middle each time it changes by the user's hand. */
    public interface OnItemSelectListener {
        void onSelected(int index);
    }

    private final List<String> items = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private OnItemSelectListener onItemSelectListener;
    private int selectedIndex;
    private int offset = 1;
    private float lineSpaceMultiplier = 2f;
    private int textColorNormal = 0xFFAAAAAA;
    private int textColorFocus = Color.BLACK;
    private boolean cycleDisable;

    /** How far (px) the wheel is turned away from the selected item; positive shows later items. */
    private float scrollOffset;
    private float lastY;
    private float downY;
    private boolean moved;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics()));
        dividerPaint.setColor(0xFF83CDE6);
        dividerPaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
    }

    public void setItems(String[] list) {
        items.clear();
        if (list != null) {
            Collections.addAll(items, list);
        }
        selectedIndex = Math.max(0, Math.min(selectedIndex, items.size() - 1));
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setSelectedIndex(int index) {
        if (items.isEmpty()) {
            selectedIndex = 0;
        } else {
            selectedIndex = Math.max(0, Math.min(index, items.size() - 1));
        }
        scrollOffset = 0;
        invalidate();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** Number of items shown above and below the selected one. */
    public void setOffset(int itemsAround) {
        offset = Math.max(1, itemsAround);
        requestLayout();
    }

    /** Height of each item as a multiple of the text size. */
    public void setLineSpaceMultiplier(float multiplier) {
        lineSpaceMultiplier = Math.max(1f, multiplier);
        requestLayout();
    }

    /** Text size in sp. */
    public void setTextSize(float sp) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    /** normal: colour of the items around; focus: colour of the selected item. */
    public void setTextColor(int normal, int focus) {
        textColorNormal = normal;
        textColorFocus = focus;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    /** true keeps the wheel from turning past its first and last items. */
    public void setCycleDisable(boolean disable) {
        cycleDisable = disable;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        onItemSelectListener = listener;
    }

    private float itemHeight() {
        return textPaint.getTextSize() * lineSpaceMultiplier;
    }

    /** Middle of the area inside the padding, where the selected item sits. */
    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) Math.ceil(itemHeight() * (2 * offset + 1)) + getPaddingTop() + getPaddingBottom();
        float widest = 0;
        for (String item : items) {
            widest = Math.max(widest, textPaint.measureText(item));
        }
        int wantedWidth = (int) Math.ceil(widest) + getPaddingLeft() + getPaddingRight() + 2 * (int) textPaint.getTextSize();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wanted, heightMeasureSpec));
    }

    /** The index n steps away from the selected item, or -1 if there is none there. */
    private int indexAt(int steps) {
        int size = items.size();
        if (size == 0) {
            return -1;
        }
        int index = selectedIndex + steps;
        if (cycleDisable) {
            return index >= 0 && index < size ? index : -1;
        }
        return ((index % size) + size) % size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = itemHeight();
        float centerX = getWidth() / 2f;
        float centerY = centerY();
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float baselineShift = -(metrics.ascent + metrics.descent) / 2f;
        for (int steps = -offset - 1; steps <= offset + 1; steps++) {
            int index = indexAt(steps);
            if (index < 0) {
                continue;
            }
            float y = centerY + steps * itemHeight - scrollOffset;
            float distance = Math.abs(y - centerY);
            textPaint.setColor(distance < itemHeight / 2f ? textColorFocus : textColorNormal);
            // Items fade out towards the edges of the wheel.
            float fade = 1f - Math.min(1f, distance / (itemHeight * (offset + 1)));
            textPaint.setAlpha((int) (255 * (0.3f + 0.7f * fade)));
            canvas.drawText(items.get(index), centerX, y + baselineShift, textPaint);
        }
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, dividerPaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, dividerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                lastY = downY;
                moved = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - downY) > touchSlop) {
                    moved = true;
                }
                if (moved) {
                    turnBy(lastY - event.getY());
                }
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (moved) {
                    settle();
                } else {
                    // A tap turns the wheel to the tapped item.
                    int steps = Math.round((event.getY() - centerY()) / itemHeight());
                    if (steps != 0 && indexAt(steps) >= 0) {
                        select(indexAt(steps));
                    }
                }
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                settle();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Turns the wheel by dy px, moving the selection each time a whole item has passed. */
    private void turnBy(float dy) {
        float itemHeight = itemHeight();
        scrollOffset += dy;
        while (scrollOffset >= itemHeight / 2f) {
            if (indexAt(1) < 0) {
                scrollOffset = Math.min(scrollOffset, itemHeight / 2f);
                break;
            }
            scrollOffset -= itemHeight;
            select(indexAt(1));
        }
        while (scrollOffset <= -itemHeight / 2f) {
            if (indexAt(-1) < 0) {
                scrollOffset = Math.max(scrollOffset, -itemHeight / 2f);
                break;
            }
            scrollOffset += itemHeight;
            select(indexAt(-1));
        }
        invalidate();
    }

    private void settle() {
        scrollOffset = 0;
        invalidate();
    }

    private void select(int index) {
        if (index == selectedIndex) {
            return;
        }
        selectedIndex = index;
        invalidate();
        if (onItemSelectListener != null) {
            onItemSelectListener.onSelected(index);
        }
    }
}
