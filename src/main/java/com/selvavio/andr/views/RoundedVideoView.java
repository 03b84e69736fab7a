/*
 * Clips a VideoView's drawing to a rounded rectangle. The path is rebuilt on every size change and
 * applied in draw.
 */
package com.selvavio.andr.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

public class RoundedVideoView extends VideoView {
    /**
     * Corner radius in dp until init multiplies it by the screen density; at density 2.0 it
     * becomes 30 pixels.
     */
    private float radius = 15f;
    private Path path;
    private RectF rectF;

    public RoundedVideoView(Context context) {
        super(context);
        init();
    }

    public RoundedVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        path = new Path();
        rectF = new RectF();
        radius = radius * getResources().getDisplayMetrics().density;
        // Switches the view to a software layer so that the path clip in draw takes effect when
        // the view is rendered.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The path covers the whole view, from 0,0 to the new width and height.
        rectF.set(0, 0, w, h);
        path.reset();
        path.addRoundRect(rectF, radius, radius, Path.Direction.CW);
        path.close();
    }

    @Override
    public void draw(Canvas canvas) {
        // Before the first size change the path is empty, so the view draws unclipped.
        if (path.isEmpty()) {
            super.draw(canvas);
            return;
        }
        // Saving and then restoring the canvas limits the clip to this view's own drawing.
        int saveCount = canvas.save();
        canvas.clipPath(path);
        super.draw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
