// Stand-in for ZoomMediaLoader (com.previewlibrary, ZoomPreviewPicture), which no registry serves: holds the image loader the preview uses.
package com.previewlibrary;

import com.previewlibrary.loader.IZoomMediaLoader;

/** The one place the app registers its IZoomMediaLoader (usually in its Application). */
public class ZoomMediaLoader {

    private static final ZoomMediaLoader INSTANCE = new ZoomMediaLoader();

    private volatile IZoomMediaLoader loader;

    private ZoomMediaLoader() {
    }

    public static ZoomMediaLoader getInstance() {
        return INSTANCE;
    }

    public void init(IZoomMediaLoader mediaLoader) {
        loader = mediaLoader;
    }

    /** The registered loader, or null before init. */
    public IZoomMediaLoader getLoader() {
        return loader;
    }
}
