/*
 * Receives click and long-click events from RclBaseHolder, with position and holder.
 */
package com.selvavio.andr.adapter;

import android.view.View;

public interface RclOnClickCallback { // 点击事件的回调接口
    void onClick(View view, int position, RclViewHolder viewHolder);
    boolean onLongClick(View view, int position, RclViewHolder commonViewHolder);
}
