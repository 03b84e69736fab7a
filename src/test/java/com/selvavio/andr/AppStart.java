package com.selvavio.andr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The start command (README, "Start"): the host's part of starting the app. It launches the
 * manifest's launcher activity against the stub server (started by AppTestBase, which also sets
 * the server setting), lets the app's own flow move on and prints each screen it reaches. Run
 * only by name: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("stub server at " + server.base());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = launch(launch);
        print(splash.getClass().getSimpleName(), splash.getTitle(), splash.getWindow().getDecorView());

        // The splash waits one second, then asks for the policy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog policy = ShadowDialog.getLatestDialog();
        if (policy != null && policy.isShowing()) {
            print(policy.getClass().getSimpleName(), "(dialog)", policy.getWindow().getDecorView());
            View agree = policy.findViewById(R.id.save_btn);
            System.out.println("-> clicking \"" + ((TextView) agree).getText() + "\"");
            agree.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }

        Activity home = launch(shadowOf(splash).getNextStartedActivity());
        View root = home.getWindow().getDecorView();
        waitUntil("the home tab filled from the stub server", () -> shown(root, R.id.project_name_tv)
                && shown(root, R.id.progess_name_tv) && shown(root, R.id.love_msg_listView));
        print(home.getClass().getSimpleName(), home.getTitle(), root);
    }

    /** Starts the activity an intent names, as Android would. */
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static boolean shown(View root, int id) {
        View v = root.findViewById(id);
        return v != null && v.isShown() && (!(v instanceof TextView) || ((TextView) v).getText().length() > 0)
                && (!(v instanceof ViewGroup) || ((ViewGroup) v).getChildCount() > 0);
    }

    private static void print(String screen, CharSequence title, View root) {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + screen + " | title: " + title);
        texts(root, "   ");
    }

    /** The texts of the shown TextViews under v, in view-tree order. */
    private static void texts(View v, String indent) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
            System.out.println(indent + ((TextView) v).getText().toString().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }
}
