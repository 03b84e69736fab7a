package com.selvavio.andr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvavio.andr.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over one row layout. Subclasses bind each row in convert. An empty list shows one
 * "no data" row (sl_list_nodata), or an empty row (null_layout) after setNotShowNoData.
 */
public abstract class AAComAdapter<T> extends BaseAdapter {

    private int mlayoutId;
    public List<T> mDatas = new ArrayList<T>();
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
        mDatas.clear();
        mDatas.addAll(datas);
        if (mDatas.size() == 0) {
            // An empty list becomes one null placeholder, which getView treats as no data.
            mDatas.add(null);
        }
    }

    public AAComAdapter(Context context, int layoutId, List<T> datas, String str) {
        this(context, layoutId, datas);
        showNoDataText = str;
    }

    public void setNotShowNoData() {
        showNoData = false;
    }

    private boolean hasData() {
        return !mDatas.isEmpty() && !(mDatas.size() == 1 && mDatas.get(0) == null);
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
        mDatas.clear();
        mDatas.addAll(datas);
        // After setNotShowNoData an empty list stays empty instead of getting the placeholder.
        if (showNoData && mDatas.size() == 0) {
            mDatas.add(null);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
