// Stand-in for GPreviewBuilder (com.previewlibrary, ZoomPreviewPicture), which no registry serves: opens a small working full-screen image preview.
package com.previewlibrary;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.previewlibrary.enitity.IThumbViewInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects what to preview and opens it: a full-screen pager over the images, loaded through the
 * IZoomMediaLoader registered with ZoomMediaLoader.
 */
public class GPreviewBuilder {

    /** How the preview shows which image is on screen. */
    public enum IndicatorType {
        /** "2/5" under the image. */
        Number
    }

    private final FragmentActivity activity;
    private final Bundle args = new Bundle();

    private GPreviewBuilder(FragmentActivity activity) {
        this.activity = activity;
    }

    public static GPreviewBuilder from(FragmentActivity activity) {
        return new GPreviewBuilder(activity);
    }

    public <T extends IThumbViewInfo> GPreviewBuilder setData(List<T> data) {
        args.putParcelableArrayList(PreviewFragment.KEY_DATA, new ArrayList<IThumbViewInfo>(data));
        return this;
    }

    /** Index of the image shown first. */
    public GPreviewBuilder setCurrentIndex(int index) {
        args.putInt(PreviewFragment.KEY_INDEX, index);
        return this;
    }

    /** true: a single tap on the image closes the preview. */
    public GPreviewBuilder setSingleFling(boolean singleFling) {
        args.putBoolean(PreviewFragment.KEY_SINGLE_FLING, singleFling);
        return this;
    }

    /** true: dragging the image down far enough closes the preview. */
    public GPreviewBuilder setDrag(boolean drag) {
        args.putBoolean(PreviewFragment.KEY_DRAG, drag);
        return this;
    }

    /** Without a type no indicator is shown. */
    public GPreviewBuilder setType(IndicatorType type) {
        args.putString(PreviewFragment.KEY_TYPE, type == null ? null : type.name());
        return this;
    }

    public void start() {
        PreviewFragment fragment = new PreviewFragment();
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), PreviewFragment.TAG);
    }
}
