// Stand-in for IZoomMediaLoader (com.previewlibrary.loader, ZoomPreviewPicture), which no registry serves: the image loader the app plugs into the preview.
package com.previewlibrary.loader;

import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

/** Loads the preview's images into its views; the app supplies one through ZoomMediaLoader. */
public interface IZoomMediaLoader {

    void displayImage(Fragment context, String path, ImageView imageView, MySimpleTarget mySimpleTarget);

    void displayGifImage(Fragment context, String path, ImageView imageView, MySimpleTarget mySimpleTarget);

    /** The preview is no longer visible: pending loads may pause. */
    void onStop(Fragment fragment);

    /** The preview has closed: cached images may go. */
    void clearMemory(Context c);
}
