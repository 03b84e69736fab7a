package com.selvavio.andr.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.utils.ActivityCompatHelper;
import com.selvavio.andr.R;

/**
 * Connects PictureSelector's image loading to Glide for full images, album covers and grid
 * thumbnails. Each load first passes the context to ActivityCompatHelper.assertValidRequest and
 * does nothing if that check fails. One shared instance is created lazily by createGlideEngine
 * behind a private constructor.
 */
public class GlideEngine implements ImageEngine {

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context)
                .load(url)
                .into(imageView);
    }

    @Override
    public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context)
                .load(url)
                .into(imageView);
    }

    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // asBitmap decodes a single still image. The 180×180 override scaled by sizeMultiplier 0.5
        // gives a target of about 90×90, center-cropped, with the placeholder shown until it
        // loads.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(new RequestOptions()
                        .override(180, 180)
                        .sizeMultiplier(0.5f)
                        .transform(new CenterCrop())
                        .placeholder(R.drawable.ps_image_placeholder))
                .into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // Grid cells are loaded at 200×200 and center-cropped so every thumbnail has the same
        // square shape.
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .override(200, 200)
                        .transform(new CenterCrop())
                        .placeholder(R.drawable.ps_image_placeholder))
                .into(imageView);
    }

    @Override
    public void pauseRequests(Context context) {
        // Pauses pending loads in the request manager for this context. resumeRequests starts them
        // again.
        Glide.with(context).pauseRequests();
    }

    @Override
    public void resumeRequests(Context context) {
        Glide.with(context).resumeRequests();
    }
    /**
     * The only instance is created lazily by createGlideEngine.
     */
    private static GlideEngine instance;
    /**
     * 私有构造
     */
    private GlideEngine() {
    }

    /**
     * 单例模式
     *
     * @return GlideEngine instance
     */
    public static GlideEngine createGlideEngine() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (null == instance) {
            synchronized (GlideEngine.class) {
                if (null == instance) {
                    instance = new GlideEngine();
                }
            }
        }
        return instance;
    }

}
