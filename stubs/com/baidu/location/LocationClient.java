// Stand-in for LocationClient (com.baidu.location, Baidu Location SDK), which no registry serves: a location client on a device with no fix, which reports only that it has none.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Positioning cannot be had here, so a started client reports, on the main thread, a BDLocation
 * without a fix: once at start and then every scan span (when it is 1000 ms or more) until
 * stop(). Like the real service it refuses to be created before the user has agreed to the
 * privacy terms.
 */
public class LocationClient {

    private static volatile boolean agreedPrivacy;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = BDLocation.noFix();
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.getScanSpan() >= 1000) {
                mainHandler.postDelayed(this, option.getScanSpan());
            }
        }
    };

    /** Records whether the user agreed to the privacy terms; needed before a client is made. */
    public static void setAgreePrivacy(boolean agree) {
        agreedPrivacy = agree;
    }

    public LocationClient(Context context) throws Exception {
        if (!agreedPrivacy) {
            throw new IllegalStateException("LocationClient.setAgreePrivacy(true) must come first");
        }
    }

    public void setLocOption(LocationClientOption locOption) {
        option = locOption != null ? locOption : new LocationClientOption();
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        mainHandler.post(report);
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacks(report);
    }
}
