/*
 * Static shortcuts that read drawables, colours and strings from the app-wide Resources held by
 * the application singleton.
 */
package com.selvavio.andr.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.selvavio.andr.SmartCommunityAplication;

public class ResUtils {
    private static Resources getResource(){
        return SmartCommunityAplication.getInstance().getResources();
    }
    public static Drawable getDrawable(int res){
        return getResource().getDrawable(res);
    }
    public static int getColor(int res){
        return getResource().getColor(res);
    }
    public static String getString(int res){
        // A negative id gives "" without a lookup, while 0 or an unknown id still reaches
        // Resources and throws NotFoundException.
        if(res<0)
            return "";
        return getResource().getString(res);
    }
    public static String[] getStringArray(int res){
        return getResource().getStringArray(res);
    }
}
