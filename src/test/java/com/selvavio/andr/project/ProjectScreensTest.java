package com.selvavio.andr.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selvavio.andr.AppTestBase;
import com.selvavio.andr.R;
import com.selvavio.andr.activity.DonationOnceActivity;
import com.selvavio.andr.activity.ProjectDetailActivity;
import com.selvavio.stub.Json;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProjectScreensTest extends AppTestBase {

    static String text(Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getText());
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

    /** A paid one-off trade on a project, as a test may make it (payment itself never pays). */
    static JsonObject paidTrade(String projectId, String donor, double amount, String userId) {
        JsonObject t = server.store.newTrade(userId, server.store.byId("project", projectId), amount, "once");
        Json.merge(t, Json.of("tradeType", 10, "donationName", donor, "donationMobile", "13912345678", "anonymous", false));
        return server.store.markPaid(t.get("id").getAsString());
    }

    @Test
    public void projectDetailShowsItsSectionsFromTheStoreAndTakesAComment() throws Exception {
        loginAs("13800000001");
        paidTrade("p1", "李雷", 30, null);
        server.store.add("comment", Json.of("itemId", "p1", "content", "加油", "creator", "韩梅梅", "createTime", "2026-12-01 10:00:00"));
        ProjectDetailActivity a = start(ProjectDetailActivity.class, "projectId", "p1");
        waitUntil("project sections", () -> text(a, R.id.project_name_tv).equals("乡村儿童助学计划")
                && text(a, R.id.bottom_donation_tv4).equals("次捐") && text(a, R.id.financial_tv).contains("2次财务披露"));
        assertEquals("30.00", text(a, R.id.amount_raised_tv));
        assertEquals("1", text(a, R.id.heart_count_tv));
        assertEquals("青禾公益基金会", text(a, R.id.charity_org_tv1));
        assertEquals(2, ((android.view.ViewGroup) a.findViewById(R.id.progress_list_ly)).getChildCount());

        a.findViewById(R.id.comment_tv).performClick();
        waitUntil("comment dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.content_et)).setText("一起努力");
        d.findViewById(R.id.save_btn).performClick();
        waitUntil("comment saved", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("一起努力", server.store.find("comment", "content", "一起努力").get("content").getAsString());

        allowNextClick();
        a.findViewById(R.id.bottom_donation_tv4).performClick();
        waitUntil("donation screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DonationOnceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p1", next.getStringExtra("projectId"));
        assertEquals(1, next.getIntExtra("from", 0));
    }
}
