package com.selvavio.andr.adapter;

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
 * City column of the city picker.
 */
public class CityAdapter extends RecyclerView.Adapter<CityAdapter.Holder> {

    private List<LocalAreaBean> mList;
    private onItemClick mListener;

    public CityAdapter(List<LocalAreaBean> list) {
        this.mList = list;
    }

    public void setOnItemListener(onItemClick listener) {
        this.mListener = listener;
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
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (mListener != null && pos != RecyclerView.NO_POSITION) {
                    mListener.onClick(pos, mList.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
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
