package com.selvavio.andr.account;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selvavio.andr.AppTestBase;
import com.selvavio.andr.util.SpUtils;
import com.selvavio.stub.Json;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Helpers for the account screens' tests: start, type, click, wait with the clock running. */
abstract class AccountTestBase extends AppTestBase {

    static <T extends Activity> T start(Class<T> c, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), c);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Waits (10 s at most) while the main looper's clock runs along, so delayed posts fire. */
    static void await(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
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

    static void awaitToast(String text) {
        await("toast " + text, () -> ShadowToast.showedToast(text));
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Clicks after clearing the toasts shown so far, so a wait sees only what the click brings. */
    static void click(View v) throws Exception {
        ShadowToast.reset();
        allowNextClick();
        v.performClick();
    }

    static void click(Activity a, int id) throws Exception {
        click(a.findViewById(id));
    }

    static Intent awaitStarted(Activity a, Class<?> target) {
        Intent[] found = new Intent[1];
        await("start of " + target.getSimpleName(), () -> {
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(target.getName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Clicks a settings row, again while the row is refused because the platform's flags have not
     * arrived yet, then waits for a screen whose class name starts with prefix.
     */
    static Intent clickWhenAllowed(Activity a, int id, String prefix) throws Exception {
        click(a, id);
        for (int i = 0; i < 200 && ShadowToast.showedToast("系统管控原因无法修改"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            click(a, id);
        }
        Intent[] found = new Intent[1];
        await("start of " + prefix, () -> {
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().startsWith(prefix)) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static String token() {
        return SpUtils.getString(RuntimeEnvironment.getApplication(), "X_TOKEN");
    }

    /** The image code the server drew for this app's current token, once it has. */
    static String awaitImageCode() {
        await("image code", () -> server.store.codes.containsKey("img:" + token()));
        return server.store.codes.get("img:" + token());
    }

    static String awaitCode(String key) {
        await("code for " + key, () -> server.store.codes.containsKey(key));
        return server.store.codes.get(key);
    }

    /** An account in the server's store that is not logged in on the app. */
    static JsonObject account(String phone, String password) {
        JsonObject a = server.store.add("account", Json.of("mobilePhone", phone, "loginName", phone,
                "userName", phone, "nikeName", "用户" + phone.substring(7), "password", password));
        a.addProperty("userId", a.get("id").getAsString());
        return a;
    }
}
