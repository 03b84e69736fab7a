/*
 * Bound service that fetches current weather, seven-day forecasts and disaster warnings for a city
 * name through the QWeather SDK and hands the results to clients. A client calls one of the
 * binder's request methods, which sets three mode flags and then runs initWeather. initWeather
 * reuses a stored location id when the city name is unchanged, or otherwise resolves a new id
 * through getCityCode, and then runs each enabled fetch. Each fetch serves JSON cached in SpUtils
 * if it is under five minutes old; otherwise it calls the SDK and caches the result with a
 * timestamp. It then posts an ItemBtnClickEvent whose code says which bean is ready, and clients
 * read that bean through the binder getters.
 */
package com.selvavio.andr;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.selvavio.andr.util.ItemBtnClickEvent;
import com.selvavio.andr.util.MyLog;
import com.selvavio.andr.util.SpUtils;
import com.selvavio.andr.util.ToastUtils;
import com.qweather.sdk.bean.base.Code;
import com.qweather.sdk.bean.geo.GeoBean;
import com.qweather.sdk.bean.warning.WarningBean;
import com.qweather.sdk.bean.weather.WeatherDailyBean;
import com.qweather.sdk.bean.weather.WeatherNowBean;
import com.qweather.sdk.view.HeConfig;
import com.qweather.sdk.view.QWeather;

import org.greenrobot.eventbus.EventBus;

public class WeatherService extends Service {

    private static String TAG = "weatherService";

    /**
     * Latest results, filled from the cache or from the SDK; each stays null until its first fetch
     * succeeds, and the getters return it as is.
     */
    private WeatherNowBean weatherBean;
    private WarningBean mWarningBean;
    private WeatherDailyBean mWeatherDailyBean;
    /**
     * Location id passed to every SDK call; set from storage in initWeather or by the geo lookup
     * callback.
     */
    private String cityid;
    /**
     * Mode flags read by initWeather and again in the geo callback, so they must still hold the
     * requested mode when the lookup returns; each request method overwrites all three.
     */
    private boolean isZaiHai;
    private boolean is7D;
    private boolean isNow;

    /**
     * All modes start off, so no fetch runs until a request method turns at least one on.
     */
    public WeatherService() {
        isZaiHai = false;
        is7D =false;
        isNow = false;
    }


    /**
     * One binder instance, returned to every client that binds.
     */
    WeatherBinder binder=new WeatherBinder();
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class WeatherBinder extends Binder {


        /**
         * Current conditions only; readiness is announced with event code 10001.
         */
        public void requestNowWeather(String cityid) {
            isZaiHai = false;
            is7D =false;
            isNow = true;
            initWeather(cityid);
        }
        /**
         * Seven-day forecast only; readiness is announced with event code 10003.
         */
        public void request7DWeather(String cityid) {
            isZaiHai = false;
            is7D =true;
            isNow = false;
            initWeather(cityid);
        }
        /**
         * Forecast plus warnings: warnings announce with 10002 and the forecast with 10003, while
         * current conditions are not fetched.
         */
        public void request7dWeatherAndZaiHai(String cityid) {
            isZaiHai = true;
            is7D =true;
            isNow = false;
            initWeather(cityid);
        }

        /**
         * Returns whatever the last fetch stored, which is null or from an earlier request until
         * the matching event arrives, so read it after that event.
         */
        public WeatherNowBean getWeatherData() {
            return weatherBean;
        }
        public WarningBean getWarinigBean() {
            return mWarningBean;
        }
        public WeatherDailyBean getDailyBean() {
            return mWeatherDailyBean;
        }
        public void startLocation() {
            //定位

        }



    }

    /**
     * Configures the SDK on every call, then decides whether the stored id belongs to the
     * requested name.
     */
    public void initWeather(String cityid) {
        MyLog.e(TAG, "here is weather init!!!!!!!!!!");
        HeConfig.switchToDevService();
        HeConfig.init("YOUR_PUBLIC_ID", "YOUR_API_KEY");

        String city = SpUtils.getString(this,"city");
        // The stored id is reused only when the saved name equals the requested one; saving "A"
        // and requesting "A" reuses it, while requesting "B" forces a lookup.
        if(city !=null && cityid.equals(city)) {
            this.cityid = SpUtils.getString(this,"cityid");
        } else {
            this.cityid = null;
        }

        // Fetches start in the order current, warnings, forecast, but SDK results arrive
        // asynchronously, so their events need not come in that order.
        if(!TextUtils.isEmpty(this.cityid)) {
            //直接请求天气
            if(isNow)   getWeatherNow();
            if(isZaiHai)   getZaiHai();
            if(is7D)   getWeather7D();
        } else {
            // The name is saved, and the old city's id and cached data are cleared, before the
            // lookup runs. The lookup callback saves the matching id,
            // so a later call with the same name skips the lookup.
            SpUtils.setString(this,"city",cityid);
            // Emptying the cached payloads makes the next fetches skip the cache, since each cache
            // read needs a non-empty string, so the old city's data is not served for the new one.
            SpUtils.setString(this,"cityid","");
            SpUtils.setString(this,"weaterNowData","");
            SpUtils.setString(this,"weater7DData","");
            SpUtils.setString(this,"zaihaiData","");
            getCityCode(cityid);
        }
    }

    private void getWeatherNow() {
        Gson gson =new Gson();
        // A missing timestamp defaults to now, giving an interval near 0; the cache branch is
        // entered, but it falls through to the network unless cached data exists.
        long weaterNowTime = SpUtils.getLong(this, "weaterNowTime", System.currentTimeMillis());
        long interval = System.currentTimeMillis() - weaterNowTime;
        //5分钟请求一次
        if(interval < 5*60*1000) {
            String weaterNowData = SpUtils.getString(this, "weaterNowData");
            if(!weaterNowData.isEmpty()) {
                MyLog.e(TAG, "缓存数据返回天气");
                weatherBean = gson.fromJson(weaterNowData, WeatherNowBean.class);
                // The cached path posts the same event as a fresh fetch, so subscribers cannot
                // tell the two apart.
                EventBus.getDefault().post(new ItemBtnClickEvent("ok", 10001));
                return;
            }
        }
        // Reached only when the cache is too old or empty; the bean and the event come later, in
        // the callback.
        QWeather.getWeatherNow(this, cityid, new QWeather.OnResultWeatherNowListener() {
            @Override
            public void onError(Throwable e) {
                ToastUtils.showToast("天气接口请求失败");
                e.printStackTrace();
            }

            @Override
            public void onSuccess(WeatherNowBean weatherNowBean) {
                Code code = weatherNowBean.getCode();
                if(code == Code.OK) {
                    weatherBean = weatherNowBean;

                    // The bean is cached as JSON with a fresh timestamp, which restarts the
                    // five-minute window.
                    String jsonWeatherBean = gson.toJson(weatherBean, WeatherNowBean.class);

                    SpUtils.setLong(getBaseContext(),"weaterNowTime",System.currentTimeMillis());
                    SpUtils.setString(getBaseContext(), "weaterNowData",jsonWeatherBean);
                    MyLog.e(TAG, "weather now--->" + weatherNowBean.getNow().getIcon());

                    //获取天气的详情链接
                    String fxLink =weatherNowBean.getBasic().getFxLink();
                    // The detail link from the response is stored under "weatherUrl".
                    SpUtils.setString(getBaseContext(), "weatherUrl", fxLink);

                    EventBus.getDefault().post(new ItemBtnClickEvent("ok", 10001));
                } else {
                    // A non-OK code shows the SDK's text for that code and leaves the previous
                    // bean and cache unchanged.
                    ToastUtils.showToast("天气接口请求失败" + weatherNowBean.getCode().getTxt());
                }
            }
        });
    }

    private void getWeather7D() {
        Gson gson =new Gson();
        // Same five-minute cache rule as current weather, under its own keys weater7DTime and
        // weater7DData.
        long weater7DTime = SpUtils.getLong(getBaseContext(), "weater7DTime", System.currentTimeMillis());
        long interval = System.currentTimeMillis() - weater7DTime;
        //5分钟请求一次
        if(interval < 5*60*1000) {
            String weater7DData = SpUtils.getString(getBaseContext(), "weater7DData");
            if(!weater7DData.isEmpty()) {
                MyLog.e(TAG, "缓存数据返回天气");
                mWeatherDailyBean = gson.fromJson(weater7DData, WeatherDailyBean.class);
                EventBus.getDefault().post(new ItemBtnClickEvent("ok", 10003));
                return;
            }
        }
        QWeather.getWeather7D(this, cityid, new QWeather.OnResultWeatherDailyListener() {
            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onSuccess(WeatherDailyBean weatherDailyBean) {
                Code code = weatherDailyBean.getCode();
                if (code == Code.OK) {
                    mWeatherDailyBean = weatherDailyBean;

                    String jsonWeatherBean = gson.toJson(mWeatherDailyBean, WeatherDailyBean.class);

                    SpUtils.setLong(getBaseContext(),"weater7DTime",System.currentTimeMillis());
                    SpUtils.setString(getBaseContext(), "weater7DData",jsonWeatherBean);
                    MyLog.e(TAG, "weather now--->" + weatherDailyBean.getDaily().get(0).getIconDay());
                    EventBus.getDefault().post(new ItemBtnClickEvent("ok", 10003));
                } else {
                    ToastUtils.showToast("天气接口请求失败" + weatherDailyBean.getCode().getTxt());
                }
            }
        });

    }

    private void getZaiHai() {
        MyLog.e(TAG, "here is city code==>" + cityid);
        Gson gson =new Gson();
        // Same five-minute cache rule, under the keys zaihaiTime and zaihaiData.
        long zaihaiTime = SpUtils.getLong(getBaseContext(), "zaihaiTime", System.currentTimeMillis());
        long interval = System.currentTimeMillis() - zaihaiTime;
        //5分钟请求一次
        if(interval < 5*60*1000) {
            String zaihaiData = SpUtils.getString(getBaseContext(), "zaihaiData");
            if(!zaihaiData.isEmpty()) {
                MyLog.e(TAG, "缓存数据返回天气");
                mWarningBean = gson.fromJson(zaihaiData, WarningBean.class);
                EventBus.getDefault().post(new ItemBtnClickEvent("ok", 10002));
                return;
            }
        }

        QWeather.getWarning(this, cityid, new QWeather.OnResultWarningListener() {
            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onSuccess(WarningBean warningBean) {
                Code code = warningBean.getCode();
                if(code == Code.OK) {
                    MyLog.e(TAG, "here is alarm size==>" + warningBean.getWarningList().size());
                    // An empty warning list is neither stored nor announced, so the bean, cache
                    // and timestamp keep their earlier values and no 10002 event is posted.
                    if(warningBean.getWarningList().size() != 0)  {
                        MyLog.e(TAG, "here is weather==>" + warningBean.getWarningList().get(0).getStatus());
                        mWarningBean = warningBean;

                        String jsonWeatherBean = gson.toJson(mWarningBean, WarningBean.class);

                        SpUtils.setLong(getBaseContext(),"zaihaiTime",System.currentTimeMillis());
                        SpUtils.setString(getBaseContext(), "zaihaiData",jsonWeatherBean);

                        EventBus.getDefault().post(new ItemBtnClickEvent("ok", 10002));
                    }

                } else {
                    ToastUtils.showToast("天气接口请求失败" + warningBean.getCode().getTxt());
                }
            }
        });
    }


    /**
     * Resolves a city name to a location id, stores it, and then runs the fetches that the mode
     * flags ask for; an OK response with no matches leaves cityid as initWeather set it and runs
     * nothing.
     */
    private void getCityCode(String city) {
        QWeather.getGeoCityLookup(this, city, new QWeather.OnResultGeoListener() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onSuccess(GeoBean geoBean) {
                Code code = geoBean.getCode();

                if(code == Code.OK) {
                    if(geoBean.getLocationBean().size() != 0) {
                        MyLog.e(TAG, "here is city==>" + geoBean.getLocationBean().get(0).getName());
                        // When several locations match the name, the first one is used.
                        cityid = geoBean.getLocationBean().get(0).getId();
                        SpUtils.setString(getBaseContext(),"cityid",cityid);

                        // The flags are read when the callback runs, so a request made while the
                        // lookup was pending changes which fetches happen here.
                        if(isNow)   getWeatherNow();
                        if(isZaiHai)    getZaiHai();
                        if(is7D)   getWeather7D();
                    }
                } else {
                    ToastUtils.showToast("天气接口请求失败" + geoBean.getCode().getTxt());
                }
            }
        });
    }
}
