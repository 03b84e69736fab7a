package com.selvavio.andr;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.previewlibrary.ZoomMediaLoader;
import com.selvavio.andr.util.ImagePreviewLoader;

import org.xutils.x;

import java.lang.ref.WeakReference;

/**
 * The application: starts xUtils, registers the image preview loader and keeps track of the
 * activity that is in the foreground.
 */
public class SmartCommunityAplication extends Application {

    private static SmartCommunityAplication instance;
    /**
     * The most recently resumed activity; cleared when that activity is destroyed.
     */
    private static WeakReference<Activity> currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        ZoomMediaLoader.getInstance().init(new ImagePreviewLoader());
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (currentActivity != null && currentActivity.get() == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    public static SmartCommunityAplication getInstance() {
        return instance;
    }

    /**
     * The application context.
     */
    public static Context getContext() {
        return instance == null ? null : instance.getApplicationContext();
    }

    /**
     * The activity in the foreground, or the application context when no activity is alive.
     */
    public static Context getCurrentContext() {
        Activity activity = currentActivity == null ? null : currentActivity.get();
        if (activity != null) {
            return activity;
        }
        return getContext();
    }
}
