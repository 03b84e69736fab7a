// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout), which no registry serves: a small working pull-to-refresh container.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Wraps one scrolling content view. A vertical drag that starts while the content is at its top
 * pulls the content down; released past the trigger distance it starts a refresh
 * ({@link RefreshListenerAdapter#onRefresh}). The same drag upwards at the bottom starts a
 * load-more ({@link RefreshListenerAdapter#onLoadMore}). The content stays moved, with a small
 * spinner in the gap, until the caller reports the end with finishRefreshing() or
 * finishLoadmore().
 */
public class TwinklingRefreshLayout extends FrameLayout {

    /** Dragged distance is divided by this, so the content follows the finger with resistance. */
    private static final float DRAG_RESISTANCE = 2f;
    /** Distance (dp) the content must be pulled before a release triggers. */
    private static final int TRIGGER_DP = 60;
    /** Farthest the content moves (dp) in a direction that cannot trigger, when overscroll is on. */
    private static final int OVERSCROLL_DP = 40;

    private RefreshListenerAdapter listener;
    private boolean enableLoadmore = true;
    private boolean enableOverScroll = true;
    private boolean refreshing;
    private boolean loadingMore;

    private final int touchSlop;
    private final int triggerDistance;
    private final int overScrollDistance;
    private final ProgressBar headerSpinner;
    private final ProgressBar footerSpinner;

    private float downY;
    private boolean dragging;
    /** +1 while pulling down at the top, -1 while pulling up at the bottom. */
    private int dragDirection;
    private float offset;

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (TRIGGER_DP * density + 0.5f);
        overScrollDistance = (int) (OVERSCROLL_DP * density + 0.5f);
        int spinnerSize = (int) (28 * density + 0.5f);
        headerSpinner = makeSpinner(context, spinnerSize, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        footerSpinner = makeSpinner(context, spinnerSize, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    private ProgressBar makeSpinner(Context context, int size, int gravity) {
        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        spinner.setVisibility(View.GONE);
        LayoutParams lp = new LayoutParams(size, size, gravity);
        int margin = (triggerDistance - size) / 2;
        lp.topMargin = margin;
        lp.bottomMargin = margin;
        spinner.setLayoutParams(lp);
        return spinner;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The spinners sit behind the content, in the gap the moved content leaves.
        addView(headerSpinner, 0);
        addView(footerSpinner, 0);
    }

    public void setOnRefreshListener(RefreshListenerAdapter refreshListener) {
        listener = refreshListener;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    /**
     * With overscroll on, a drag in a direction that is switched off still moves the content a
     * little and springs back, without triggering anything. With it off such a drag is ignored.
     */
    public void setEnableOverScroll(boolean enable) {
        enableOverScroll = enable;
    }

    /** Starts a refresh as if the user had pulled: the header shows and onRefresh is called. */
    public void startRefresh() {
        if (refreshing || loadingMore) {
            return;
        }
        beginRefresh();
    }

    /** Ends a refresh: the content moves back to its place. */
    public void finishRefreshing() {
        refreshing = false;
        headerSpinner.setVisibility(View.GONE);
        if (!loadingMore && !dragging) {
            moveContent(0);
        }
    }

    /** Ends a load-more: the content moves back to its place. */
    public void finishLoadmore() {
        loadingMore = false;
        footerSpinner.setVisibility(View.GONE);
        if (!refreshing && !dragging) {
            moveContent(0);
        }
    }

    private void beginRefresh() {
        refreshing = true;
        headerSpinner.setVisibility(View.VISIBLE);
        moveContent(triggerDistance);
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    private void beginLoadMore() {
        loadingMore = true;
        footerSpinner.setVisibility(View.VISIBLE);
        moveContent(-triggerDistance);
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    /** The first child that is not one of the spinners. */
    private View getContentView() {
        for (int n = 0; n < getChildCount(); n++) {
            View child = getChildAt(n);
            if (child != headerSpinner && child != footerSpinner) {
                return child;
            }
        }
        return null;
    }

    private void moveContent(float y) {
        offset = y;
        View content = getContentView();
        if (content != null) {
            content.setTranslationY(y);
        }
    }

    /** Which way a drag of dy may pull the content, or 0 if it may not. */
    private int allowedDirection(float dy) {
        View content = getContentView();
        if (content == null || refreshing || loadingMore) {
            return 0;
        }
        if (dy > 0 && !content.canScrollVertically(-1)) {
            return 1;
        }
        if (dy < 0 && !content.canScrollVertically(1) && (enableLoadmore || enableOverScroll)) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!dragging && Math.abs(dy) > touchSlop) {
                    int direction = allowedDirection(dy);
                    if (direction != 0) {
                        dragging = true;
                        dragDirection = direction;
                        downY = ev.getY();
                    }
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    float dy = ev.getY() - downY;
                    if (Math.abs(dy) > touchSlop && allowedDirection(dy) != 0) {
                        dragging = true;
                        dragDirection = allowedDirection(dy);
                        downY = ev.getY();
                    }
                    return true;
                }
                moveContent(dragOffset(ev.getY() - downY));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release(ev.getActionMasked() == MotionEvent.ACTION_UP);
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    /** The content offset for a finger moved by dy since the drag started. */
    private float dragOffset(float dy) {
        float pulled = dy / DRAG_RESISTANCE;
        boolean canTrigger = dragDirection > 0 || enableLoadmore;
        float limit = canTrigger ? triggerDistance * 2f : overScrollDistance;
        if (dragDirection > 0) {
            return Math.max(0, Math.min(pulled, limit));
        }
        return Math.min(0, Math.max(pulled, -limit));
    }

    private void release(boolean byUser) {
        boolean farEnough = Math.abs(offset) >= triggerDistance;
        if (byUser && farEnough && dragDirection > 0) {
            beginRefresh();
        } else if (byUser && farEnough && dragDirection < 0 && enableLoadmore) {
            beginLoadMore();
        } else {
            moveContent(0);
        }
    }
}
