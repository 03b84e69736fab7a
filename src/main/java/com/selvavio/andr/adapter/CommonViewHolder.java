/*
 * Wraps an item view in a RecyclerView holder and adds no cached child views; callers look
 * children up on itemView.
 */
package com.selvavio.andr.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Plain RecyclerView holder handed to OnClickCallback.
 */
public class CommonViewHolder extends RecyclerView.ViewHolder {

    public CommonViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
