/*
 * Extends ListView so that it measures to the combined height of every row instead of scrolling
 * within a limited height.
 */
package com.selvavio.andr.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView extends ListView {

    public MyListView(Context context, AttributeSet attrs) {

        super(context, attrs);

    }


    public MyListView(Context context) {

        super(context);

    }

    public MyListView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

    }


    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The spec is AT_MOST with the largest size that fits alongside the mode bits, so the list
        // measures all of its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(

                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, expandSpec);

    }
}
