/*
 * Keeps one score, mStar, which setStar and touches write and onDraw reads. Each draw builds a
 * star path per slot, paints it in the empty colour, then paints it again clipped to the filled
 * share of that slot, which is how half stars appear. Touches map the x position to a half-star
 * value; only a change is redrawn and passed to the listener, while setStar redraws without
 * calling it.
 */
package com.selvavio.andr.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of five stars showing a score in half-star steps. While clickable, touching it sets the
 * score and reports it to OnRatingChangeListener. It starts full (5), the score a new comment
 * sends until the user picks another.
 */
public class StarRatingBar extends View {

    private static final int STAR_COUNT = 5;
    private static final int FILL_COLOR = Color.parseColor("#FFB400");
    private static final int EMPTY_COLOR = Color.parseColor("#DDDDDD");

    private float mStar = STAR_COUNT;
    private final float mStarSize;
    private final float mStarPadding;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStarPath = new Path();
    private OnRatingChangeListener mListener;

    public StarRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Star size and gap are fixed at 20 dp and 6 dp, turned into pixels for this display once,
        // here.
        mStarSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());
        mStarPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                getResources().getDisplayMetrics());
    }

    public interface OnRatingChangeListener {
        void onRatingChange(float ratingCount);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.mListener = listener;
    }

    /**
     * Shows the given score, rounded to the nearest half star and kept within 0..5.
     */
    public void setStar(float star) {
        // Doubling before Math.round rounds to halves: 3.3 gives 6.6, rounded to 7, halved to 3.5;
        // 3.2 gives 6, so 3.0. Unlike a touch, this allows 0.
        float rounded = Math.round(star * 2) / 2f;
        mStar = Math.max(0, Math.min(STAR_COUNT, rounded));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five stars and the four gaps between them, plus padding; at a density of 1 that is 5 ×
        // 20 + 4 × 6 = 124 px.
        int width = (int) (STAR_COUNT * mStarSize + (STAR_COUNT - 1) * mStarPadding)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) mStarSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (mStarSize + mStarPadding);
            float top = getPaddingTop();
            buildStar(left, top);
            mPaint.setColor(EMPTY_COLOR);
            canvas.drawPath(mStarPath, mPaint);
            // Share of star i to fill: with a score of 3.5, stars 0 to 2 get 1, star 3 gets 0.5
            // and star 4 gets −0.5, so it stays grey.
            float filled = Math.min(1f, mStar - i);
            if (filled > 0) {
                // The clip is saved and restored so it limits only this star's fill and not the
                // stars drawn after it.
                canvas.save();
                canvas.clipRect(left, top, left + mStarSize * filled, top + mStarSize);
                mPaint.setColor(FILL_COLOR);
                canvas.drawPath(mStarPath, mPaint);
                canvas.restore();
            }
        }
    }

    private void buildStar(float left, float top) {
        // The one path object serves every star, so it is cleared before each is built.
        mStarPath.reset();
        float cx = left + mStarSize / 2;
        float cy = top + mStarSize / 2;
        float outer = mStarSize / 2;
        float inner = outer * 0.4f;
        for (int p = 0; p < 10; p++) {
            // Ten points 36° apart alternate outer and inner radius; −90° puts the first outer
            // point straight above the centre, since screen y grows downward.
            double angle = Math.toRadians(-90 + p * 36);
            float r = p % 2 == 0 ? outer : inner;
            float x = (float) (cx + r * Math.cos(angle));
            float y = (float) (cy + r * Math.sin(angle));
            if (p == 0) {
                mStarPath.moveTo(x, y);
            } else {
                mStarPath.lineTo(x, y);
            }
        }
        mStarPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClickable()) {
            // Returning false leaves the touch unconsumed while the view is not clickable.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float x = event.getX() - getPaddingLeft();
                float step = mStarSize + mStarPadding;
                // Each star and the gap after it form one step; index is the step under the finger
                // and inStar the offset inside it.
                int index = (int) (x / step);
                float inStar = x - index * step;
                float star;
                if (x <= 0) {
                    star = 0.5f;
                } else if (inStar > mStarSize / 2 || index >= STAR_COUNT) {
                    star = index + 1;
                } else {
                    star = index + 0.5f;
                }
                // A touch never gives less than half a star.
                star = Math.max(0.5f, Math.min(STAR_COUNT, star));
                // Only a new value redraws and notifies, so dragging within the same half star
                // does not repeat the callback.
                if (star != mStar) {
                    mStar = star;
                    invalidate();
                    if (mListener != null) {
                        mListener.onRatingChange(mStar);
                    }
                }
                return true;
            default:
                // Other actions, such as a cancel, are consumed without changing the score.
                return true;
        }
    }
}
