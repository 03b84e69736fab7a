package com.selvavio.andr.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selvavio.andr.AppTestBase;
import com.selvavio.andr.R;
import com.selvavio.andr.activity.TogetherDonatePageActivity;
import com.selvavio.andr.activity.TogetherDonatePageDetailActivity;
import com.selvavio.andr.views.CreateTeamSuccessDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TogetherScreensTest extends AppTestBase {

    static String text(Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    static <T extends Activity> T start(Class<T> c, Object... extras) {
        Intent i = new Intent();
        for (int k = 0; k + 1 < extras.length; k += 2) {
            if (extras[k + 1] instanceof Integer) {
                i.putExtra((String) extras[k], (Integer) extras[k + 1]);
            } else {
                i.putExtra((String) extras[k], (String) extras[k + 1]);
            }
        }
        return Robolectric.buildActivity(c, i).setup().get();
    }

    @Test
    public void startsATogetherTeamOnceItHasAName() throws Exception {
        JsonObject me = loginAs("13800000071");
        TogetherDonatePageActivity a = start(TogetherDonatePageActivity.class, "projectId", "p1", "from", 0);
        waitUntil("project and plan", () -> text(a, R.id.project_name_tv).equals("乡村儿童助学计划")
                && text(a, R.id.et_intro).equals("和我一起为乡村孩子捐一份学习用品。"));
        a.findViewById(R.id.btn_create).performClick();
        assertTrue(ShadowToast.showedToast("请输入队伍名称"));
        assertTrue(server.store.table("donateTogether").isEmpty());

        type(a, R.id.et_name, "青禾一队");
        type(a, R.id.et_max_money, "1000");
        allowNextClick();
        a.findViewById(R.id.btn_create).performClick();
        waitUntil("success dialog", () -> ShadowDialog.getLatestDialog() instanceof CreateTeamSuccessDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.save_btn).performClick();
        waitUntil("team page", () -> shadowOf(a).peekNextStartedActivity() != null);
        JsonObject team = server.store.find("donateTogether", "companyName", "青禾一队");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TogetherDonatePageDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(team.get("id").getAsString(), next.getStringExtra("Id"));
        assertEquals(me.get("id").getAsString(), team.get("userId").getAsString());
        assertEquals("和我一起为乡村孩子捐一份学习用品。", team.get("description").getAsString());
        assertEquals(1000, team.get("targetAmount").getAsInt());
        assertEquals(1, team.get("level").getAsInt());
        assertTrue(a.isFinishing());
    }
}
