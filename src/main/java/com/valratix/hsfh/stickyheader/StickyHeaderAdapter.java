package com.valratix.hsfh.stickyheader;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Implemented by a list adapter to supply section headers; getHeaderId returns NO_HEADER for a
 * position without one.
 */
public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {
    /**
     * 获取当前item的id用于判断是否需要添加新的分割线
     *
     * @param position
     * @return
     */
    long getHeaderId(int position);

    /**
     * 创建分割线viewholder
     *
     * @param parent
     * @return
     */
    T onCreateHeaderViewHolder(ViewGroup parent);

    /**
     * 将数据绑定到分割线viewholder上
     *
     * @param holder
     * @param position
     */
    void onBindHeaderViewHolder(T holder, int position);

    /**
     * 无分割线标志位
     */
    long NO_HEADER = -1L;
}
