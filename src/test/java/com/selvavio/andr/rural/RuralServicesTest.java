package com.selvavio.andr.rural;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.selvavio.andr.AppTestBase;
import com.selvavio.andr.R;
import com.selvavio.andr.activity.AddMachineToolActivity;
import com.selvavio.andr.activity.CropSelectListActivity;
import com.selvavio.andr.activity.MachineAndToolListActivity;
import com.selvavio.stub.Json;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Machines and tools, prices, the team's details, dictionaries, guides, life services, the community grid. */
public class RuralServicesTest extends AppTestBase {

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The text of a view of the screen's own layout (not of a list row with the same id). */
    private static String top(Activity a, int id) {
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getId() == id) {
                return ((TextView) root.getChildAt(i)).getText().toString();
            }
        }
        throw new AssertionError("no view " + id);
    }

    private static void waitText(Activity a, int id, String expected) {
        waitUntil(expected, () -> top(a, id).equals(expected));
    }

    /** Row `i` of a list screen, as its adapter draws it. */
    private static View row(Activity a, int i) {
        ListView list = a.findViewById(R.id.listview);
        return list.getAdapter().getView(i, null, list);
    }

    private static int rows(Activity a) {
        ListView list = a.findViewById(R.id.listview);
        return list.getAdapter().getCount();
    }

    /** Clicks the view showing `label` in the dialog on screen. */
    private static void clickInDialog(String label) {
        View found = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        found.performClick();
    }

    private static View find(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = find(((ViewGroup) v).getChildAt(i), label);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    private static MachineAndToolListActivity machineList() {
        MachineAndToolListActivity list = Robolectric.buildActivity(MachineAndToolListActivity.class).setup().get();
        waitUntil("totals", () -> top(list, R.id.name_tv).startsWith("农机总数"));
        return list;
    }

    @Test
    public void machineAddedWithCropsAndAPictureShowsInItsTabWithTheTotals() throws Exception {
        MachineAndToolListActivity list = machineList();
        assertEquals("农机总数：2台", top(list, R.id.name_tv));
        list.findViewById(R.id.add_tv).performClick();
        Intent addIntent = shadowOf(list).getNextStartedActivity();
        AddMachineToolActivity add = Robolectric.buildActivity(AddMachineToolActivity.class, addIntent).setup().get();
        assertEquals("新增农机", top(add, R.id.title));

        // Crops are picked on their own screen and come back as a result.
        add.findViewById(R.id.rl3).performClick();
        Intent cropIntent = shadowOf(add).getNextStartedActivity();
        CropSelectListActivity crops = Robolectric.buildActivity(CropSelectListActivity.class, cropIntent).setup().get();
        waitUntil("crops", () -> rows(crops) == 4 && row(crops, 0) != null);
        row(crops, 0).findViewById(R.id.rb).performClick();
        row(crops, 1).findViewById(R.id.rb).performClick();
        crops.findViewById(R.id.add_tv).performClick();
        ShadowActivity cropResult = shadowOf(crops);
        assertEquals(101, cropResult.getResultCode());
        shadowOf(add).receiveResult(cropIntent, 101, cropResult.getResultIntent());

        // A picture from the gallery is compressed, uploaded and replaced by its address.
        File picture = new File(add.getCacheDir(), "machine.jpg");
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};
        Files.write(picture.toPath(), bytes);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        add.findViewById(R.id.photo_layout).findViewById(R.id.imageView).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(188, gallery.requestCode);
        LocalMedia media = LocalMedia.create();
        media.setPath(picture.getPath());
        media.setRealPath(picture.getPath());
        media.setMimeType("image/jpeg");
        media.setWidth(2);
        media.setHeight(2);
        ArrayList<LocalMedia> chosen = new ArrayList<>(List.of(media));
        shadowOf(add).receiveResult(gallery.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(chosen));
        waitUntil("upload", () -> "文件上传完成".equals(ShadowToast.getTextOfLatestToast()));

        waitUntil("machine types", () -> !((List<?>) ReflectionHelpers.getField(add, "mDictList")).isEmpty());
        add.findViewById(R.id.rl0).performClick();
        clickInDialog("确定");
        ((EditText) add.findViewById(R.id.name_et)).setText("东方红 LX904");
        ((EditText) add.findViewById(R.id.name_et6)).setText("冀A66666");
        ((EditText) add.findViewById(R.id.name_et1)).setText("90");
        ((EditText) add.findViewById(R.id.name_et2)).setText("2.2");
        ((EditText) add.findViewById(R.id.name_et7)).setText("120");
        allowNextClick();
        add.findViewById(R.id.sure_tv).performClick();
        waitUntil("saved", add::isFinishing);
        shadowOf(list).receiveResult(addIntent, shadowOf(add).getResultCode(), null);
        waitText(list, R.id.name_tv, "农机总数：3台");
        assertEquals("可用：2台", top(list, R.id.name1_tv));
        View first = row(list, 0);
        assertEquals("拖拉机", text(first, R.id.name_tv));
        assertEquals("农机型号：东方红 LX904", text(first, R.id.year_tv));
        assertTrue(text(first, R.id.content_tv).matches("适合作物：(小麦,玉米|玉米,小麦)"));

        JsonObject saved = server.store.find("machine", "model", "东方红 LX904");
        try (InputStream in = new URL(Json.str(saved, "imgs")).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes()); // the server keeps the upload and serves it back
        }
    }
}
