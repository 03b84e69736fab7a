/*
 * Declares click and long-click handlers that receive the view, position and a CommonViewHolder.
 */
package com.selvavio.andr.adapter;

import android.view.View;

public interface OnClickCallback { // 点击事件的回调接口
    void onClick(View view, int position, CommonViewHolder viewHolder);
    boolean onLongClick(View view, int position, CommonViewHolder commonViewHolder);
}
