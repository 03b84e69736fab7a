/*
 * Shows a list of region entries as one-line text rows and reports a click to the listener with
 * the row's current index and its entry. The index given to setSelection is drawn in a highlight
 * red, and every other row in dark grey. The color is applied only when a row is bound, so a new
 * selection shows after the rows are rebound.
 */
package com.selvavio.andr.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selvavio.andr.R;
import com.selvavio.andr.bean.LocalAreaBean;

import java.util.List;

/**
 * Province column of the city picker (and the base of the city and area columns). The row picked
 * last (setSelection) is shown in red.
 */
public class ProvinceAdapter extends RecyclerView.Adapter<ProvinceAdapter.Holder> {

    private List<LocalAreaBean> mList;
    private onItemClick mListener;
    /**
     * -1 matches no row, so nothing is highlighted until setSelection is called.
     */
    private int mSelection = -1;

    public ProvinceAdapter(List<LocalAreaBean> list) {
        this.mList = list;
    }

    public void setOnItemListener(onItemClick listener) {
        this.mListener = listener;
    }

    /**
     * Only stores the index. For example, after setSelection(2), row 2 turns red only once
     * onBindViewHolder runs for it again.
     */
    public void setSelection(int selection) {
        this.mSelection = selection;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jd_city, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        final LocalAreaBean bean = mList.get(position);
        holder.name.setText(bean.getName());
        // Compares the bind-time position with mSelection on every bind, so a recycled row always
        // gets the color of the item it now shows.
        holder.name.setTextColor(position == mSelection ? Color.parseColor("#E8413C") : Color.parseColor("#333333"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind, because items
                // can move after binding. NO_POSITION (the row is being removed) and a missing
                // listener both drop the click.
                int pos = holder.getAdapterPosition();
                if (mListener != null && pos != RecyclerView.NO_POSITION) {
                    mListener.onClick(pos, mList.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be built before its data exists.
        return mList == null ? 0 : mList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView name;

        Holder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    public interface onItemClick {
        void onClick(int pos, LocalAreaBean localAreaBean);
    }
}
