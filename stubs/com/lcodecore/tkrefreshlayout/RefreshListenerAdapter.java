// Stand-in for RefreshListenerAdapter (com.lcodecore.tkrefreshlayout), which no registry serves: the listener a TwinklingRefreshLayout calls when a refresh or a load-more starts.
package com.lcodecore.tkrefreshlayout;

/**
 * Receives the pull gestures of a {@link TwinklingRefreshLayout}. Both methods do nothing here;
 * callers override the ones they need.
 */
public abstract class RefreshListenerAdapter {

    /** Called when a pull down at the top was released far enough, or on startRefresh(). */
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    /** Called when a pull up at the bottom was released far enough. */
    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
