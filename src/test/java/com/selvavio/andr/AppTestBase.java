package com.selvavio.andr;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selvavio.andr.bean.UserBean;
import com.selvavio.andr.util.SpUtils;
import com.selvavio.andr.util.SqlUtil;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.stub.Json;
import com.selvavio.stub.StubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Starts a stub server per test class, points the app at it, and resets the app's static state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty(Tool.SERVER_PROPERTY, server.base());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty(Tool.SERVER_PROPERTY);
    }

    @Before
    public void resetAppState() throws Exception {
        setStatic(TokenManager.class, "instance", null);
        SqlUtil.db.delete(UserBean.class);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // xUtils drops an @Event click within 300 ms (real time) of the previous one; a test's
        // clicks come faster than a person's, so the guard is switched off for the tests.
        Field quick = Class.forName("org.xutils.view.EventListenerManager").getDeclaredField("AVOID_QUICK_EVENT_SET");
        quick.setAccessible(true);
        ((java.util.Set<?>) quick.get(null)).clear();
    }

    /** The text of a TextView under root. */
    protected static String text(android.view.View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(android.app.Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits, running the main looper, until the condition holds (10 s at most). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets xUtils take the next @Event click at once (it drops clicks within 300 ms). */
    protected static void allowNextClick() throws Exception {
        setStatic(Class.forName("org.xutils.view.EventListenerManager$DynamicHandler"), "lastClickTime", 0L);
    }

    /** A token not logged in, held by the app as after its start (home fetches one first). */
    protected static void asGuest() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        SpUtils.setString(app, "X_TOKEN", server.store.newToken());
        SpUtils.setLong(app, "X_TOKEN_TIME", System.currentTimeMillis());
        SpUtils.setBool(app, "X_LOGIN", false);
    }

    /** An account in the server's store, logged in on this app as LoginActivity would leave it. */
    protected static JsonObject loginAs(String phone) throws Exception {
        JsonObject account = server.store.find("account", "mobilePhone", phone);
        if (account == null) {
            account = server.store.add("account", Json.of("mobilePhone", phone, "loginName", phone,
                    "nikeName", "用户" + phone.substring(phone.length() - 4), "password", "a123456"));
            account.addProperty("userId", account.get("id").getAsString());
        }
        String token = server.store.newToken();
        server.store.tokens.put(token, account.get("id").getAsString());
        android.content.Context app = RuntimeEnvironment.getApplication();
        SpUtils.setString(app, "X_TOKEN", token);
        SpUtils.setLong(app, "X_TOKEN_TIME", System.currentTimeMillis());
        SpUtils.setBool(app, "X_LOGIN", true);
        SqlUtil.db.save(new Gson().fromJson(account, UserBean.class));
        return account;
    }

    /** The next request to path fails with HTTP 500; after it the route answers as before. */
    protected static void failOnce(String path) {
        answerOnce(path, req -> {
            throw new IllegalStateException("down");
        });
    }

    /**
     * The next request to path is answered by once; after it the route answers as before. The
     * result tells whether that answer was given.
     */
    protected static BooleanSupplier answerOnce(String path, StubServer.Route once) {
        StubServer.Route route = ((java.util.Map<String, StubServer.Route>) org.robolectric.util.ReflectionHelpers.getField(server, "routes")).get(path);
        java.util.concurrent.atomic.AtomicBoolean answered = new java.util.concurrent.atomic.AtomicBoolean();
        server.on(path, req -> {
            server.on(path, route);
            answered.set(true);
            return once.handle(req);
        });
        return answered::get;
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
