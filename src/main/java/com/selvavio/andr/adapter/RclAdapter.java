/*
 * Generic single-layout adapter whose subclasses fill rows in setData and wire listeners in
 * setListener. Items live in the adapter's own ArrayList, and each mutator edits that list and
 * then tells RecyclerView what changed. Each holder gets this adapter as its click callback, so
 * taps come back through onClick and onLongClick to onClickBack and onLongClickBack.
 */
package com.selvavio.andr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class RclAdapter<E> extends RecyclerView.Adapter<RclViewHolder> implements RclOnClickCallback {

    /**
     * Elements are copied in, so later changes to the caller's list are not seen. getData hands
     * out this list itself, so edits made through it need a notify call.
     */
    protected ArrayList<E> data=new ArrayList<>();
    private int layoutId;
    private Context context;

    public RclAdapter(int layoutId, Context context, List<E> data) {
        this.layoutId = layoutId;
        this.context = context;
        if (data!=null)this.data.addAll(data);
    }

    public RclAdapter(int layoutId, Context context) {
        this(layoutId, context, null);
    }

    public void update(E[] data){
        this.data.clear();
        if (data==null){
            notifyDataSetChanged();
            return;
        }
        // The list overload clears again, which is harmless, then copies the elements and
        // refreshes.
        update(Arrays.asList(data));
    }

    public void update(List<E> data){
        this.data.clear();
        if (data!=null)this.data.addAll(data);
        notifyDataSetChanged();
    }
    /**
     * position must be between 0 and the current size, or ArrayList.addAll throws.
     */
    public void insert(int position,List<E> data){
        this.data.addAll(position, data);
        notifyDataSetChanged();
    }
    /**
     * Example: with items a, b, c the new items go at index 2, giving a, b, new, c; with only a
     * they go at index 0, before it.
     */
    public void insertBeforeLast(List<E> data) {
        int size=getItemCount();
        if (size>1) this.data.addAll(size-1, data);
        else if (size==1) this.data.addAll(0, data);
        notifyDataSetChanged();
    }
    public void update(int position, E e){
        data.set(position,e);
        // Only this row is rebound; updateRefreshAll below rebinds every row for the same change.
        notifyItemChanged(position);
    }
    public void updateRefreshAll(int position, E e){
        data.set(position,e);
        notifyDataSetChanged();
    }
    public void remove(int position){
        // Out-of-range positions are ignored with no notify. notifyItemRemoved lets RecyclerView
        // animate the removal and shift the later rows.
        if (position<0||position>=data.size()){
            return;
        }
        data.remove(position);
        notifyItemRemoved(position);
    }

    public void append(E e){
        data.add(e);
        // After add the new item sits at size minus one, so appending to 4 items notifies position
        // 4.
        notifyItemInserted(getItemCount()-1);
    }
    public void append(List<E> data){
        if (data!=null)this.data.addAll(data);
        notifyDataSetChanged();
    }
    public ArrayList<E> getData() {
        return data;
    }

    @NonNull
    @Override
    public RclViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RclViewHolder viewHolder = new RclViewHolder(parent, layoutId, context,this);
        // Listeners are set once per holder at creation, with viewType always 0, not on each bind.
        setListener(viewHolder,0);
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(@NonNull RclViewHolder holder, int position) {
        // Called on every bind, including for recycled holders, so setData must set every view
        // state it relies on.
        setData(holder, position);
    }
    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onClick(View view, int position, RclViewHolder baseHolder) {
        onClickBack(view, position, baseHolder);
    }

    @Override
    public boolean onLongClick(View view, int position, RclViewHolder baseHolder) {
        return onLongClickBack(view, position, baseHolder);
    }


    public E getItem(int position) {
        // Returns null instead of throwing for an out-of-range position.
        if (position<0||position>=data.size()){
            return null;
        }
        return data.get(position);
    }

    public abstract void setData(RclViewHolder viewHolder, int position);
    public abstract void setListener(RclViewHolder viewHolder, int viewType);
    public abstract void onClickBack(View view, int position, RclViewHolder baseHolder);
    /**
     * Defaults to false, so long presses are not consumed unless a subclass overrides this.
     */
    public  boolean onLongClickBack(View view, int position, RclViewHolder baseHolder){
        return false;
    }
}
