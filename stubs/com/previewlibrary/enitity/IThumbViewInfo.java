// Stand-in for IThumbViewInfo (com.previewlibrary.enitity, ZoomPreviewPicture), which no registry serves: one image handed to the image preview.
package com.previewlibrary.enitity;

import android.graphics.Rect;
import android.os.Parcelable;

/** One image of a preview: its address, and where its thumbnail sits on screen. */
public interface IThumbViewInfo extends Parcelable {

    String getUrl();

    /** Screen rectangle of the thumbnail the preview was opened from; may be null. */
    Rect getBounds();

    /** Address of a video to play instead of the image, or null. */
    String getVideoUrl();
}
