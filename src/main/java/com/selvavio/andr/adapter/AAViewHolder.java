/*
 * Inflates one row layout, stores itself as that row view's tag, and is found again through the
 * tag when the row is reused, so each child id is searched for at most once per row while it is
 * found. get chooses between reusing the holder already on convertView and inflating a fresh row.
 * All the typed getters and the two setters go through one cached lookup, and the setters return
 * the holder so calls can be chained.
 */
package com.selvavio.andr.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.selvavio.andr.views.NoScrollGridView;

/**
 * Holder of one list row for AAComAdapter and AAComAdapterLooper. It is kept as the row view's
 * tag and caches child views by id.
 */
public class AAViewHolder {

    /**
     * Cache from view id to child view. It lives as long as this holder, which lives as long as
     * its row view.
     */
    private final SparseArray<View> mViews;
    /**
     * Position of the item currently bound to this row. get overwrites it on every reuse, so it is
     * only valid for the latest bind.
     */
    private int mPosition;
    private final View mConvertView;

    private AAViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.mPosition = position;
        this.mViews = new SparseArray<View>();
        // Inflated with attachToRoot false because the list, not this holder, adds the returned
        // row to the parent.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is what lets a later get find this holder again from the recycled convertView
        // alone.
        mConvertView.setTag(this);
    }

    /**
     * Reuses the holder of convertView, or inflates a new row when there is none or when fresh is
     * true.
     */
    public static AAViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId,
                                   int position, boolean fresh) {
        // A recycled view whose tag is something else, such as the adapter's no-data row, gets a
        // new row instead of a failing cast. fresh lets a caller force a new row even when a
        // reusable one is offered.
        if (convertView == null || fresh || !(convertView.getTag() instanceof AAViewHolder)) {
            return new AAViewHolder(context, parent, layoutId, position);
        }
        AAViewHolder holder = (AAViewHolder) convertView.getTag();
        // Only the position changes on reuse. The cached child views stay valid because the row
        // view itself is the same.
        holder.mPosition = position;
        return holder;
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        // A null from the cache also covers ids the row doesn't contain. Those are searched for
        // again on every call, and null is returned each time.
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked. Asking for an id under the wrong view type fails with a
        // ClassCastException where the caller receives the result.
        return (T) view;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public int getPosition() {
        return mPosition;
    }

    public View getViews(int viewId) {
        return getView(viewId);
    }

    public TextView getTextView(int viewId) {
        return getView(viewId);
    }

    public ImageView getImage(int viewId) {
        return getView(viewId);
    }

    public Button getBtn(int viewId) {
        return getView(viewId);
    }

    public LinearLayout getLine(int viewId) {
        return getView(viewId);
    }

    public RelativeLayout getRela(int viewId) {
        return getView(viewId);
    }

    public CheckBox getCheckBox(int viewId) {
        return getView(viewId);
    }

    public RadioButton getRadioButton(int viewId) {
        return getView(viewId);
    }

    public Switch getSwitchView(int viewId) {
        return getView(viewId);
    }

    public NoScrollGridView getNoScrollGridView(int viewId) {
        return getView(viewId);
    }

    /**
     * Returns this so several setText and setImgResourceId calls can be chained in one convert.
     */
    public AAViewHolder setText(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    /**
     * Sets a drawable resource on the ImageView found under viewId.
     */
    public AAViewHolder setImgResourceId(int viewId, int resId) {
        ImageView iv = getView(viewId);
        iv.setImageResource(resId);
        return this;
    }
}
