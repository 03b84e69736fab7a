package com.selvavio.andr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void launcherFromManifestStartsWithTheRealApplicationAndShowsItsLayout() throws Exception {
        // Receivers registered without an export flag are refused as Android 14 and later do.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.selvavio.andr");
        assertNotNull(launch);
        assertTrue(RuntimeEnvironment.getApplication() instanceof SmartCommunityAplication);

        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        assertEquals("com.selvavio.andr.activity.StartActivity", activity.getClass().getName());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
    }
}
