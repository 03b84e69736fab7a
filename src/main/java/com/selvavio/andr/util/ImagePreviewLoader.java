/*
 * Loads preview images with Glide for a zoom-preview library and reports each load's outcome to
 * that library's MySimpleTarget callback. Static images are decoded as a Bitmap into a custom
 * target that sets the view itself. GIFs go through a request listener, and Glide then places the
 * drawable into the view. onStop and clearMemory pass the fragment's stop and a memory trim
 * through to Glide.
 */
package com.selvavio.andr.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.previewlibrary.loader.IZoomMediaLoader;
import com.previewlibrary.loader.MySimpleTarget;

public class ImagePreviewLoader implements IZoomMediaLoader {
    /**
     * Success and failure of the static image are both reported to mySimpleTarget here.
     */
    @Override
    public void displayImage(Fragment context, String path, final ImageView imageView, final MySimpleTarget mySimpleTarget) {
        Glide.with(context)
                .asBitmap()
                .load(path)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // The callback runs before the bitmap is set, so the view still shows its
                        // old content while the callback executes.
                        mySimpleTarget.onResourceReady();
                        imageView.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // Lets the base target do its default failure handling before the callback
                        // is told.
                        super.onLoadFailed(errorDrawable);
                        mySimpleTarget.onLoadFailed(errorDrawable);
                    }
                });
    }

    @Override
    public void displayGifImage(Fragment context, String path, ImageView imageView, final MySimpleTarget mySimpleTarget) {
        // The disk cache keeps the decoded GIF (RESOURCE) instead of the source data, and
        // dontAnimate turns off the transition when the GIF is shown.
        RequestBuilder<GifDrawable> listener = Glide.with(context)
                .asGif()
                .load(path)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .dontAnimate())
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object o, Target<GifDrawable> target, boolean b) {
                        // The listener receives a GlideException rather than a drawable, so the
                        // callback gets null.
                        mySimpleTarget.onLoadFailed(null);
                        // Returning false lets Glide finish normally, so the target still shows
                        // any error drawable; the same holds for the GIF on success.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable gifDrawable, Object o, Target<GifDrawable> target, DataSource dataSource, boolean b) {
                        mySimpleTarget.onResourceReady();
                        return false;
                    }
                });
        listener.into(imageView);

    }

    @Override
    public void onStop(Fragment fragment) {
        // Pauses the requests Glide tracks for this fragment.
        Glide.with(fragment).onStop();
    }

    @Override
    public void clearMemory(Context c) {
        // Empties Glide's memory cache and bitmap pool; Glide requires this call on the main
        // thread.
        Glide.get(c).clearMemory();
    }
}
