/*
 * Base row holder that acts as click and long-click listener for its views. Each event is passed
 * to the callback together with the row's current layout position and the holder.
 * setItemClickListener() makes the whole row report taps this way; the overload taking a listener
 * instead hands taps to that listener. onCheckedChanged does nothing.
 */
package com.selvavio.andr.adapter;

import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class RclBaseHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener,
        View.OnLongClickListener,
        CompoundButton.OnCheckedChangeListener {

    private RclOnClickCallback clickCallback;
    /**
     * Hides ViewHolder's own itemView; setItemView changes only this field, which listener setup
     * here and view lookups in RclViewHolder use.
     */
    View itemView;
    public RclBaseHolder(@NonNull View itemView, RclOnClickCallback onClickCallback) {
        super(itemView);
        this.clickCallback = onClickCallback;
        this.itemView = itemView;
    }
    
    @Override
    public void onClick(View v) {
        if (clickCallback == null)return;
        // getLayoutPosition is the position as currently laid out, which can lag the adapter data
        // while updates are pending.
        clickCallback.onClick(v,getLayoutPosition(),(RclViewHolder) this);

    }

    @Override
    public boolean onLongClick(View v) {
        // Without a callback this returns false, so the long press is not consumed and the normal
        // click can still fire on release.
        return clickCallback!=null && clickCallback.onLongClick(v, getLayoutPosition(), (RclViewHolder) this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    public View getItemView() {
        return itemView;
    }

    public void setItemClickListener(View.OnClickListener onClickListener) {
        if (onClickListener!=null&&itemView!=null){
            // The given listener replaces any earlier one, so taps on the row no longer reach the
            // callback through this holder.
            itemView.setOnClickListener(onClickListener);
        }else {
            Log.v("RclBaseHolder >>>>","itemView or onClickListener is null");
        }
    }
    public RclBaseHolder setItemClickListener(){
        if (itemView!=null){
            itemView.setOnClickListener(this);
        }else {
            Log.v("RclBaseHolder >>>>","itemView or onClickListener is null");
        }
        return this;
    }

    public void setItemView(View itemView) {
        this.itemView = itemView;
    }
}
