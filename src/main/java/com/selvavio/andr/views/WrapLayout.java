/*
 * Lays children left to right and starts a new row when the next child would pass the available
 * width. onMeasure measures every child, keeps the width of the incoming spec and takes its height
 * from getWrapHeight. onLayout repeats the same wrapping walk to place each child. Both passes
 * cast each child's params to WrapLayoutParams, which the generateLayoutParams overrides and
 * checkLayoutParams see that children receive.
 */
package com.selvavio.andr.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class WrapLayout extends ViewGroup {

    public WrapLayout(Context context) {
        super(context);
    }

    public WrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WrapLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 测量 children
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // Children are measured first because getWrapHeight reads their measured sizes.
        int wrapHeight = getWrapHeight(widthMeasureSpec, heightMeasureSpec);
        // 设置测量值，参数为最终的宽度和高度，也就是 WrapLayout 占据屏幕的大小
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), wrapHeight);
    }

    /**
     * A child starts a new row when adding its margined width would pass the spec width, and that
     * child then opens the row. The result is the row count times the last child's margined
     * height: three 400-wide, 100-high children in a 1000-pixel width wrap at the third (1200 >
     * 1000), giving 2 × 100 = 200.
     */
    private int getWrapHeight(int widthMeasureSpec, int heightMeasureSpec) {
        // 获取 WrapLayout 可占据的最大宽度
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        // 初始化 WrapLayout 的高度为 0
        int totalHeight = 0;
        // 初始化当前行的宽度为 0
        int currentLineWidth = 0;
        // Counting starts at one row, so one child yields its own height; with no children the
        // loop never runs and the height is 0.
        int currentLine = 1;
        // 遍历每个子 View
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            // 获取子 View 的布局参数
            WrapLayoutParams layoutParams = (WrapLayoutParams) childView.getLayoutParams();
            // 计算子 View 占据的宽度和高度
            int childWidth = childView.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
            int childHeight = childView.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
            // 累加当前行的宽度
            currentLineWidth += childWidth;
            // 如果当前行的宽度超过了最大宽度，则换行，并将当前行的宽度重置为该子 View 的宽度
            if (currentLineWidth > maxWidth) {
                currentLine = currentLine + 1;
                currentLineWidth = childWidth;
            }

            // 总高度按行数乘以子 View 的高度计算
            totalHeight = childHeight * currentLine;
        }

        return totalHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.d("---onLayout---", "l:" + l + "t:" + t + "r:" + r + "b:" + b);
        int currentLeft = 0;// 子 View 的 left
        int currentTop = 0;// 子 View 的 top
        int lineNo = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            WrapLayoutParams lp = (WrapLayoutParams) child.getLayoutParams();
            // 占据的宽度
            final int childWidth = child.getMeasuredWidth() + lp.leftMargin
                    + lp.rightMargin;
            // 占据的高度
            final int childHeight = child.getMeasuredHeight() + lp.topMargin
                    + lp.bottomMargin;
            // The wrap test compares against the layout's width, and each top is lineNo × this child's height,
            // matching the equal-row rule used in measuring.
            if (currentLeft + childWidth > r - l) {
                currentLeft = 0;
                lineNo++;
            }
            currentTop = lineNo * childHeight;
            // Margins offset the child inside its slot, while currentLeft advances by the full
            // margined width, so the next child starts after this one's right margin.
            int childLeft = currentLeft + lp.leftMargin;
            int childTop = currentTop + lp.topMargin;
            int childRight = childLeft
                    + child.getMeasuredWidth();
            int childBottom = childTop
                    + child.getMeasuredHeight();
            child.layout(childLeft, childTop, childRight, childBottom);
            currentLeft += childWidth;
        }
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Reads layout attributes such as margins for children inflated from XML into this layout.
        return new WrapLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new WrapLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Incoming params that already carry margins keep them; plain params start with zero
        // margins.
        if (p instanceof MarginLayoutParams) {
            return new WrapLayoutParams((MarginLayoutParams) p);
        }
        return new WrapLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Rejecting other types makes the framework convert them through generateLayoutParams, so
        // the casts in onMeasure and onLayout also hold for views added in code.
        return p instanceof WrapLayoutParams;
    }

    /**
     * Adds nothing to MarginLayoutParams; its type is what checkLayoutParams tests for.
     */
    public class WrapLayoutParams extends ViewGroup.MarginLayoutParams {

        public WrapLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public WrapLayoutParams(int width, int height) {
            super(width, height);
        }

        public WrapLayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public WrapLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
