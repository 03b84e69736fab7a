/*
 * Binds WeatherService as a client would and checks how its now-weather, seven-day and warning
 * requests use the values cached through SpUtils. Each test instance registers itself on EventBus
 * in bind and unregisters in unregister, collecting event types in events; the tests reach the
 * service only through the binder that onBind returns. A fresh cache answers at once with events
 * and parsed beans. A stale cache or a different city name sends the request to the weather SDK,
 * whose refusal ends in error handling that posts no event and leaves the beans null.
 */
package com.selvavio.andr.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.selvavio.andr.AppTestBase;
import com.selvavio.andr.WeatherService;
import com.selvavio.andr.util.ItemBtnClickEvent;
import com.selvavio.andr.util.SpUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** WeatherService bound as a client would bind it: the weather SDK's licence is always refused. */
public class WeatherServiceTest extends AppTestBase {
    private static final String FAILED = "天气接口请求失败";
    /**
     * JUnit creates a new instance for each test, so this list starts empty every time.
     */
    private final List<Integer> events = new ArrayList<>();
    private Context app;
    private WeatherService.WeatherBinder weather;

    @Before
    public void bind() {
        app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
        weather = (WeatherService.WeatherBinder) Robolectric.setupService(WeatherService.class)
                .onBind(new Intent(app, WeatherService.class));
    }

    @After
    public void unregister() {
        // EventBus's default instance is shared across tests, so without this the finished test
        // instance would keep collecting events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onWeather(ItemBtnClickEvent e) {
        events.add(e.getType());
    }

    /**
     * Stores the city name and its id as the saved pair; a request for a different name leads to a
     * fresh lookup instead.
     */
    private void savedCity(String name, String id) {
        SpUtils.setString(app, "city", name);
        SpUtils.setString(app, "cityid", id);
    }

    @Test
    public void withoutFreshCacheEachCallEndsInItsErrorHandler() {
        savedCity("北京", "101010100");
        // A cache six minutes old counts as stale, so neither call is answered from it.
        long stale = System.currentTimeMillis() - 6 * 60 * 1000;
        SpUtils.setLong(app, "weaterNowTime", stale);
        SpUtils.setString(app, "weaterNowData", "{\"code\":\"200\",\"now\":{\"icon\":\"101\"}}");

        weather.request7dWeatherAndZaiHai("北京");
        weather.requestNowWeather("北京");
        // The SDK answers in call order, so the now-weather toast comes after the warning and 7-day errors.
        waitUntil("now-weather error toast", () -> FAILED.equals(ShadowToast.getTextOfLatestToast()));

        // Only one toast appears, and no event is posted, because the seven-day and warning
        // failures do not toast.
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(events.isEmpty());
        assertNull(weather.getWeatherData());
        assertNull(weather.getDailyBean());
        assertNull(weather.getWarinigBean());
        // The failed calls keep the old timestamp and write no seven-day data, so the next call
        // still sees a stale cache.
        assertEquals(stale, SpUtils.getLong(app, "weaterNowTime"));
        assertEquals("", SpUtils.getString(app, "weater7DData"));
    }

    @Test
    public void freshCacheAnswersWithoutTheSdk() {
        savedCity("北京", "101010100");
        // A cache one minute old counts as fresh.
        long minuteAgo = System.currentTimeMillis() - 60 * 1000;
        SpUtils.setLong(app, "weaterNowTime", minuteAgo);
        SpUtils.setString(app, "weaterNowData", "{\"code\":\"200\",\"now\":{\"icon\":\"101\"}}");
        SpUtils.setLong(app, "weater7DTime", minuteAgo);
        SpUtils.setString(app, "weater7DData", "{\"code\":\"200\",\"daily\":[{\"iconDay\":\"100\"}]}");
        // No saved time: the time defaults to now, so the cached warnings count as fresh.
        SpUtils.setString(app, "zaihaiData", "{\"code\":\"200\",\"warningList\":[{\"status\":\"active\"}]}");

        weather.requestNowWeather("北京");
        weather.request7dWeatherAndZaiHai("北京");

        // The events follow call order: 10001 from the now-weather call, then 10002 and 10003 from
        // the combined seven-day and warning call.
        assertEquals(Arrays.asList(10001, 10002, 10003), events);
        assertEquals("101", weather.getWeatherData().getNow().getIcon());
        assertEquals("100", weather.getDailyBean().getDaily().get(0).getIconDay());
        assertEquals("active", weather.getWarinigBean().getWarningList().get(0).getStatus());
        // Every answer comes from the cache, so no error toast is shown.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void anotherCityNameGoesToTheRefusedLocationLookup() {
        savedCity("上海", "101020100");
        SpUtils.setLong(app, "weaterNowTime", System.currentTimeMillis() - 60 * 1000); // 上海's weather is fresh
        SpUtils.setString(app, "weaterNowData", "{\"code\":\"200\",\"now\":{\"icon\":\"101\"}}");
        // System.err is swapped for a buffer so the test can see the lookup's printed refusal, and
        // the finally block puts it back.
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            weather.requestNowWeather("北京");
            // The lookup's error handler prints the refusal and stops the chain.
            waitUntil("lookup refused", () -> err.toString().contains("licence"));
            err.reset();
            // Asking again looks 北京 up again instead of answering with 上海's id and weather.
            weather.requestNowWeather("北京");
            waitUntil("lookup refused again", () -> err.toString().contains("licence"));
        } finally {
            System.setErr(old);
        }
        // The requested name is saved as the city even though the lookup failed, and it produces
        // no event, toast or weather data.
        assertEquals("北京", SpUtils.getString(app, "city"));
        assertTrue(events.isEmpty());
        assertNull(ShadowToast.getLatestToast());
        assertNull(weather.getWeatherData());
    }
}
