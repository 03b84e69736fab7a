// Stand-in for IThumbViewInfo (com.previewlibrary.enitity, ZoomPreviewPicture), which no registry serves: one image handed to the image preview.
package com.previewlibrary.enitity;

import android.os.Parcelable;

/** One image of a preview: its address. */
public interface IThumbViewInfo extends Parcelable {

    String getUrl();
}
