// Stand-in for MySimpleTarget (com.previewlibrary.loader, ZoomPreviewPicture), which no registry serves: tells the preview whether an image loaded.
package com.previewlibrary.loader;

import android.graphics.drawable.Drawable;

/** Told by an IZoomMediaLoader how loading one image of the preview ended. */
public abstract class MySimpleTarget {

    public abstract void onResourceReady();

    /** errorDrawable: what to show instead, or null. */
    public abstract void onLoadFailed(Drawable errorDrawable);
}
