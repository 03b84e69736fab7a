/*
 * Row holder that inflates its own layout from a layout id and context. It caches child views by
 * id and offers chainable setters that quietly skip ids not found in the row. setClickListener and
 * setLongClickListener register this holder, so the events flow through RclBaseHolder to the
 * adapter's callback.
 */
package com.selvavio.andr.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvavio.andr.util.MyLog;
import com.selvavio.andr.util.ResUtils;

public class RclViewHolder extends RclBaseHolder {

    private static final String TAG = RclViewHolder.class.getCanonicalName();
    private SparseArray<View> views;
    protected Context context;

    public RclViewHolder(ViewGroup parent, int layoutId, Context context, RclOnClickCallback onClickCallback) {
        // Inflated with attachToRoot false so RecyclerView can attach the row itself.
        super(LayoutInflater.from(context).inflate(layoutId,parent,false),onClickCallback);
        this.context = context;
        views = new SparseArray<>();
    }
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View v = views.get(id);
        // The first call for an id runs findViewById and stores the result; a null result is
        // looked up again next time.
        if (v == null) {
            v = itemView.findViewById(id);
            views.put(id, v);
        }
        // The caller chooses T; a wrong type fails with ClassCastException where the result is
        // used.
        return (T) v;
    }

    /**
     * Here the int is a string resource id passed to TextView.setText(int), not text to show; a
     * plain number needs the CharSequence overload.
     */
    public RclViewHolder setText(int content,int id){
        TextView v= (TextView) getView(id);
        if (v!=null){
            v.setText(content);
        }
        return this;
    }
    public RclViewHolder setText(CharSequence content, int id){
        TextView v= (TextView) getView(id);
        if (v!=null){
            v.setText(content);
        }
        return this;
    }
    public RclViewHolder setTextColor(int color,int id){
        TextView v= (TextView) getView(id);
        if (v==null)return this;
        // The value is passed through ResUtils.getColor before use, not applied as it is.
        v.setTextColor(ResUtils.getColor(color));
        return this;
    }
 

    public RclViewHolder setImg(int content, int imgViewId){
        ImageView v= (ImageView) getView(imgViewId);
        if (v!=null){
            v.setImageResource(content);
        }
        return this;
    }
    public RclViewHolder setImg(int resourceId, ImageView imgView){
        if (imgView==null)return this;
        imgView.setImageResource(resourceId);
        return this;
    }
    public RclViewHolder setBG(int res, int viewId){
        // The view is cast to ImageView, so an id of any other view type throws even though
        // backgrounds apply to any View.
        ImageView v= (ImageView) getView(viewId);
        if (v!=null){
            v.setBackgroundResource(res);
        }
        return this;
    }
    public RclViewHolder setClickListener(int viewId){
        View v=getView(viewId);
        if (v==null){
            MyLog.e(TAG, ">>> setClickListener view is null");
            return this;
        }
        // The tap then reaches RclBaseHolder.onClick, so the callback can tell rows apart by
        // position and child views by view id.
        v.setOnClickListener(this);
        return this;
    }
    public RclViewHolder setLongClickListener(int viewId){
        View v=getView(viewId);
        if (v==null){
            MyLog.e(TAG, ">>> setLongClickListener view is null");
            return this;
        }
        v.setOnLongClickListener(this);
        return this;
    }
    public RclViewHolder setItemLongClickListener(){
        if (itemView==null){
            MyLog.e(TAG, ">>> setItemLongClickListener view is null");
            return this;
        }
        itemView.setOnLongClickListener(this);
        return this;
    }


    public RclViewHolder setVisible(int visibility, int... viewIds){
        for (int id: viewIds) {
            View v=getView(id);
            if (v!=null){
                v.setVisibility(visibility);
            }
        }
        return this;
    }
    /**
     * A call with a single id picks this overload over the varargs one, because Java tries
     * non-varargs methods first.
     */
    public RclViewHolder setVisible(int visibility, int viewId){
        View v=getView(viewId);
        if (v!=null){
            v.setVisibility(visibility);
        }
        return this;
    }
    public RclViewHolder setVisible(int visibility, View... views){
        for (View v: views) {
            // Null entries are skipped, as are ids not found in the other overloads.
            if (v!=null){
                v.setVisibility(visibility);
            }
        }
        return this;
    }

}
