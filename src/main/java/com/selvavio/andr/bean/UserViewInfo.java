/*
 * Carries one image into the preview library as a Parcelable: the image URL and the screen
 * rectangle of its thumbnail, so the preview can animate from that spot.
 */
package com.selvavio.andr.bean;

import android.graphics.Rect;
import android.os.Parcel;

import com.previewlibrary.enitity.IThumbViewInfo;

/**
 * One image handed to the image preview: its address and the screen rectangle of its thumbnail.
 */
public class UserViewInfo implements IThumbViewInfo {
    private String url;
    /**
     * Null until setBounds is called; the value is written to and read from the parcel as is.
     */
    private Rect mBounds; // 缩略图在屏幕上的位置

    public UserViewInfo(String url) {
        this.url = url;
    }

    /**
     * Reads url first and then the bounds, the same order writeToParcel writes them; changing one
     * order without the other mixes the fields up.
     */
    protected UserViewInfo(Parcel in) {
        url = in.readString();
        mBounds = in.readParcelable(Rect.class.getClassLoader());
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setBounds(Rect bounds) {
        mBounds = bounds;
    }

    @Override
    public int describeContents() {
        // 0, since no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeParcelable(mBounds, flags);
    }

    /**
     * Parcelable needs this CREATOR to rebuild instances and arrays from a parcel; it goes through
     * the protected Parcel constructor.
     */
    public static final Creator<UserViewInfo> CREATOR = new Creator<UserViewInfo>() {
        @Override
        public UserViewInfo createFromParcel(Parcel source) {
            return new UserViewInfo(source);
        }

        @Override
        public UserViewInfo[] newArray(int size) {
            return new UserViewInfo[size];
        }
    };
}
