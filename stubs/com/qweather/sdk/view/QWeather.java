// Stand-in for QWeather (com.qweather.sdk.view, QWeather SDK), which no registry serves: the weather and city lookups, which need a licence and so end in onError here.
package com.qweather.sdk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.qweather.sdk.b.LicensedRequest;
import com.qweather.sdk.b.i;
import com.qweather.sdk.bean.geo.GeoBean;
import com.qweather.sdk.bean.warning.WarningBean;
import com.qweather.sdk.bean.weather.WeatherDailyBean;
import com.qweather.sdk.bean.weather.WeatherNowBean;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each call runs in the background as a LicensedRequest (licence check, signing, sending) and
 * ends with one call of its listener on the main thread: onSuccess with the parsed answer, or
 * onError. No licence is ever issued here, so the calls end in onError.
 */
public final class QWeather {

    public interface OnResultWeatherNowListener {
        void onError(Throwable e);

        void onSuccess(WeatherNowBean weatherNowBean);
    }

    public interface OnResultWeatherDailyListener {
        void onError(Throwable e);

        void onSuccess(WeatherDailyBean weatherDailyBean);
    }

    public interface OnResultWarningListener {
        void onError(Throwable e);

        void onSuccess(WarningBean warningBean);
    }

    public interface OnResultGeoListener {
        void onError(Throwable e);

        void onSuccess(GeoBean geoBean);
    }

    private interface Delivery<T> {
        void success(T bean);

        void error(Throwable e);
    }

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "qweather");
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private QWeather() {
    }

    /** Current weather at location (a location id). */
    public static void getWeatherNow(Context context, String location, final OnResultWeatherNowListener listener) {
        request(context, false, "weather/now", location, WeatherNowBean.class, new Delivery<WeatherNowBean>() {
            public void success(WeatherNowBean bean) {
                listener.onSuccess(bean);
            }

            public void error(Throwable e) {
                listener.onError(e);
            }
        });
    }

    /** Forecast for the next 7 days at location (a location id). */
    public static void getWeather7D(Context context, String location, final OnResultWeatherDailyListener listener) {
        request(context, false, "weather/7d", location, WeatherDailyBean.class, new Delivery<WeatherDailyBean>() {
            public void success(WeatherDailyBean bean) {
                listener.onSuccess(bean);
            }

            public void error(Throwable e) {
                listener.onError(e);
            }
        });
    }

    /** Weather warnings in force at location (a location id). */
    public static void getWarning(Context context, String location, final OnResultWarningListener listener) {
        request(context, false, "warning/now", location, WarningBean.class, new Delivery<WarningBean>() {
            public void success(WarningBean bean) {
                listener.onSuccess(bean);
            }

            public void error(Throwable e) {
                listener.onError(e);
            }
        });
    }

    /** Cities matching location (a name). */
    public static void getGeoCityLookup(Context context, String location, final OnResultGeoListener listener) {
        request(context, true, "city/lookup", location, GeoBean.class, new Delivery<GeoBean>() {
            public void success(GeoBean bean) {
                listener.onSuccess(bean);
            }

            public void error(Throwable e) {
                listener.onError(e);
            }
        });
    }

    private static <T> void request(Context context, final boolean geo, final String path, String location,
                                    final Class<T> type, final Delivery<T> delivery) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final Map<String, String> params = new HashMap<>();
        params.put("location", location);
        WORKER.execute(() -> new LicensedRequest(appContext).send(geo, path, params, new i() {
            @Override
            public void a(Throwable e) {
                MAIN.post(() -> delivery.error(e));
            }

            @Override
            public void a(String rsp) {
                T bean;
                try {
                    bean = new Gson().fromJson(rsp, type);
                } catch (Exception e) {
                    MAIN.post(() -> delivery.error(e));
                    return;
                }
                if (bean == null) {
                    MAIN.post(() -> delivery.error(new IllegalStateException("empty answer")));
                } else {
                    MAIN.post(() -> delivery.success(bean));
                }
            }
        }));
    }
}
