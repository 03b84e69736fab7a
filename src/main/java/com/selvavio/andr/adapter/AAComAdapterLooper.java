/*
 * Feeds a ListView that repeats its data without end: getCount reports Integer.MAX_VALUE unless a
 * smaller cap is set, and each position maps to a data index by position modulo the data size.
 * Most constructors and resetData store an empty list as a single null placeholder, which getView
 * turns into a no-data view or a blank layout depending on showNoData. Subclasses bind rows in
 * convert, and one row view is cached per data index so repeated positions can reuse it. An
 * optional Handler gets an empty message 0 after each getView.
 */
package com.selvavio.andr.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvavio.andr.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class AAComAdapterLooper<T> extends BaseAdapter {

    private int mlayoutId;
    /**
     * Public, and replaced outright by addData, so other code may hold or swap this list.
     */
    public List<T> mDatas = new ArrayList<T>();
    protected LayoutInflater mInflater;
    protected Context mContext;
    /**
     * -1 means no cap; getCount only applies a cap smaller than the data size.
     */
    private int topSize = -1;
    private boolean showFresh = false;
    private boolean showNoData = true;
    private String showNoDataText = "";
    public int nextpage = 1;
    private int nullType = 0;
    private SparseArray<String> arraycolor;
    private int selectIndex = -1;
    private ImageView null_iv;
    private TextView no_text;

    //按数据位置缓存条目视图
    HashMap<Integer, View> hashMap = new HashMap<Integer, View>();
    private Handler handler;

    public AAComAdapterLooper(Context context, int layoutId) {
        mContext = context;
        mlayoutId = layoutId;
        mInflater = LayoutInflater.from(context);
        mDatas.clear();
    }

    public AAComAdapterLooper(Context context, int layoutId, List<T> datas) {
        mContext = context;
        mlayoutId = layoutId;
        mInflater = LayoutInflater.from(context);
        mDatas.clear();
        mDatas.addAll(datas);
        if (mDatas.size() == 0) {
            // The null placeholder keeps the list non-empty; getView treats a lone null entry as
            // no data.
            mDatas.add(null);
        }
    }

    public AAComAdapterLooper(Context context, int layoutId, List<T> datas, Handler handler) {
        mContext = context;
        mlayoutId = layoutId;
        mInflater = LayoutInflater.from(context);
        this.handler = handler;
        mDatas.clear();
        mDatas.addAll(datas);
        if (mDatas.size() == 0) {
            mDatas.add(null);
        }
    }

    public AAComAdapterLooper(Context context, int layoutId, List<T> datas, String str) {
        showNoDataText = str;
        mContext = context;
        mlayoutId = layoutId;
        mInflater = LayoutInflater.from(context);
        mDatas.clear();
        mDatas.addAll(datas);
        if (mDatas.size() == 0) {
            mDatas.add(null);
        }
    }

    public AAComAdapterLooper(Context context, int layoutId, List<T> datas, boolean b) {
        mContext = context;
        mlayoutId = layoutId;
        mInflater = LayoutInflater.from(context);
        mDatas.clear();
        mDatas.addAll(datas);
        // This constructor adds no placeholder, so an empty list stays empty and getView reaches
        // the empty branch through the isEmpty check.
        showFresh = b;
    }

    public void setNotShowNoData() {
        showNoData = false;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    /**
     * Last holder bound by getView, exposed through getHolder; it changes with every row drawn.
     */
    private AAViewHolder holder;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 只有一个空占位项时按无数据处理
        if (mDatas != null && !mDatas.isEmpty() && !(mDatas.get(0) == null && mDatas.size() == 1)) {
            // One cached view per data index. With 3 items, positions 1, 4 and 7 share index 1's
            // view unless it is already attached, in which case convertView is used.
            View cached = hashMap.get(position % mDatas.size());
            // When no view is cached for this index, null replaces the recycled convertView, so
            // the first view for an index is never a recycled one. A cached view that is detached
            // is handed back for reuse.
            if (cached == null || cached.getParent() == null) {
                convertView = cached;
            }
            holder = AAViewHolder.get(mContext, convertView, parent, mlayoutId, position % mDatas.size(), showFresh);
            T t = getItem(position);
            convert(holder, t);
            // The message is sent on every path through getView, whether a row, a no-data view or
            // a blank layout is returned.
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
            // Only the first view built for an index is stored, and resetData and addData never
            // clear the cache, so convert must rebind every field of a reused view.
            if (!hashMap.containsKey(position % mDatas.size())) {
                hashMap.put(position % mDatas.size(), holder.getConvertView());
            }
            return holder.getConvertView();
        } else {
            if (showNoData) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.sl_list_nodata, parent,
                        false);
                null_iv = (ImageView) view.findViewById(R.id.null_iv);
                no_text = (TextView) view.findViewById(R.id.no_text);
                // Compared by value, so any string equal to "text" selects the text-only
                // empty view. Anything else shows the image.
                if ("text".equals(showNoDataText)) {
                    no_text.setVisibility(View.VISIBLE);
                    null_iv.setVisibility(View.GONE);
                } else {
                    no_text.setVisibility(View.GONE);
                    null_iv.setVisibility(View.VISIBLE);
                }
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
                return view;
            } else {
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
                return LayoutInflater.from(mContext).inflate(R.layout.null_layout, parent, false);
            }
        }
    }

    public void addTextColor(int i, String color) {
        if (arraycolor == null) {
            arraycolor = new SparseArray<>();
        }
        arraycolor.put(i, color);
    }

    /**
     * addTextColor must run first: arraycolor is created lazily there, and calling this before
     * that throws a NullPointerException.
     */
    public String getTextColor(int position) {
        return arraycolor.get(position);
    }


    public abstract void convert(AAViewHolder holder, T t);

    public AAViewHolder getHolder() {
        return holder;
    }

    public void resetData(List<T> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        // After setNotShowNoData an empty list stays empty, and getView still takes the empty
        // branch and returns the blank null_layout.
        if (showNoData && mDatas.size() == 0) {
            mDatas.add(null);
        }
        notifyDataSetChanged();
    }

    public void addData(List<T> datas) {
        // Keeps the caller's list itself rather than a copy, and adds no placeholder when it is
        // empty.
        mDatas = datas;
        notifyDataSetChanged();
    }


    public void setSize(int i) {
        topSize = i;

    }

    @Override
    public int getCount() {
        int value = mDatas.size();
        // Example: 10 items with topSize 3 gives 3 rows; topSize 20, or the default -1, gives
        // Integer.MAX_VALUE so the list loops.
        if (topSize != -1 && topSize < value) {
            return topSize;
        } else {
            //循环显示
            return Integer.MAX_VALUE;
        }
    }


    @Override
    public T getItem(int position) {
        if (mDatas != null && !mDatas.isEmpty()) {
            // Example: with 3 items, position 7 maps to index 7 % 3 = 1.
            return mDatas.get(position % mDatas.size());
        } else {
            return null;
        }
    }


    public void setNullType(int type) {
        nullType = type;
    }

    @Override
    public long getItemId(int position) {
        // The raw position is used, so positions 1 and 4 of a 3-item list get different ids though
        // they show the same item.
        return position;
    }

}
