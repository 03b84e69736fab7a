/*
 * Shows a list of image URLs in a RecyclerView, one picture per row. Each bind makes the row's
 * progress spinner visible, then starts a Glide load with a cross-fade into the row's ImageView. A
 * request listener hides the spinner whether the load succeeds or fails. The holder looks up its
 * image and spinner views once, when it is created, and every bind reuses them.
 */
package com.selvavio.andr.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.selvavio.andr.R;

import java.util.List;

public class ImageViewerAdapter extends RecyclerView.Adapter<ImageViewerAdapter.ImageViewHolder> {

    /**
     * The caller's list is kept by reference, so later changes to it show only after the adapter
     * is notified. It may be null, and then the adapter reports no rows.
     */
    private List<String> imageUrls;
    public ImageViewerAdapter(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent lets the row's XML layout params apply, and false leaves attaching
        // the row to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_viewer, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        String imageUrl = imageUrls.get(position);
        // The spinner is shown again on every bind because a recycled holder may still have it
        // hidden from an earlier load.
        holder.progressBar.setVisibility(View.VISIBLE);
        // Using the view's context ties the request to that lifecycle, and into() on a reused
        // ImageView cancels the request it held before.
        Glide.with(holder.imageView.getContext())
                .load(imageUrl)
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                Target<Drawable> target, boolean isFirstResource) {
                        // 加载结束（失败）时隐藏 progressBar
                        if (holder.progressBar != null) {
                            holder.progressBar.setVisibility(View.GONE);
                        }
                        // False means the failure is not handled here, so Glide still applies its
                        // normal failure handling to the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        // 图片加载完成时隐藏 progressBar
                        if (holder.progressBar != null) {
                            holder.progressBar.setVisibility(View.GONE);
                        }
                        // False lets Glide go on to set the drawable on the ImageView with the
                        // cross-fade; true would leave that step to this listener.
                        return false;
                    }
                })
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return imageUrls != null ? imageUrls.size() : 0;
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ProgressBar progressBar;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            // Both ids must exist in item_image_viewer, or the field is left null.
            imageView = itemView.findViewById(R.id.image_view);
            progressBar = itemView.findViewById(R.id.progress_bar);
        }
    }
}
