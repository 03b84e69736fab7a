package com.selvavio.andr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvavio.andr.R;

import java.util.List;

/**
 * List adapter over the caller's own list (not a copy: a caller that changes its list calls
 * notifyDataSetChanged, and resetData hands over a new list). Subclasses bind each row in convert.
 * An empty list shows one "no data" row (sl_list_nodata), or an empty row (null_layout) after
 * setNotShowNoData; that row can't be clicked.
 */
public abstract class AAComAdapter<T> extends BaseAdapter {

    private int mlayoutId;
    public List<T> mDatas;
    protected LayoutInflater mInflater;
    protected Context mContext;
    private boolean showNoData = true;
    /**
     * "text" shows the text-only empty view; anything else shows the image.
     */
    private String showNoDataText = "";

    public AAComAdapter(Context context, int layoutId, List<T> datas) {
        mContext = context;
        mlayoutId = layoutId;
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
    }

    public AAComAdapter(Context context, int layoutId, List<T> datas, String str) {
        this(context, layoutId, datas);
        showNoDataText = str;
    }

    public void setNotShowNoData() {
        showNoData = false;
    }

    private boolean hasData() {
        return !mDatas.isEmpty();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (hasData()) {
            AAViewHolder holder = AAViewHolder.get(mContext, convertView, parent, mlayoutId, position, false);
            convert(holder, getItem(position));
            return holder.getConvertView();
        }
        if (showNoData) {
            View view = mInflater.inflate(R.layout.sl_list_nodata, parent, false);
            ImageView null_iv = (ImageView) view.findViewById(R.id.null_iv);
            TextView no_text = (TextView) view.findViewById(R.id.no_text);
            if ("text".equals(showNoDataText)) {
                no_text.setVisibility(View.VISIBLE);
                null_iv.setVisibility(View.GONE);
            } else {
                no_text.setVisibility(View.GONE);
                null_iv.setVisibility(View.VISIBLE);
            }
            return view;
        }
        return mInflater.inflate(R.layout.null_layout, parent, false);
    }

    public abstract void convert(AAViewHolder holder, T t);

    public void resetData(List<T> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return hasData() ? mDatas.size() : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        return hasData();
    }

    @Override
    public T getItem(int position) {
        return hasData() ? mDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
