/*
 * Covers the app's entry screens under Robolectric: the splash delay and privacy dialog, the guide
 * pager, which tab MainActivity opens, the home tab's content from the test server's store, and
 * the home donation buttons before and after login. The static helpers next, main and tab are also
 * used by HomeTabsTest. main builds MainActivity on a chosen tab, tab returns the view of a
 * visible fragment, and next names the next screen that was requested. Tests advance the main
 * looper by hand where timing matters and otherwise poll with waitUntil.
 */
package com.selvavio.andr.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.selvavio.andr.AppTestBase;
import com.selvavio.andr.R;
import com.selvavio.andr.activity.DonationOnceActivity;
import com.selvavio.andr.activity.GuideActivity;
import com.selvavio.andr.activity.LoginActivity;
import com.selvavio.andr.activity.MainActivity;
import com.selvavio.andr.activity.MoreWishListActivity;
import com.selvavio.andr.activity.StartActivity;
import com.selvavio.andr.util.SpUtils;
import com.selvavio.andr.views.PolicyDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class StartAndHomeTest extends AppTestBase {

    /** The next screen the activity (or the app) was asked to start, by class name. */
    static String next(Activity a) {
        // Each call removes the intent it returns, so repeated calls walk the queue. Starts made
        // through the application context are checked when the activity has none.
        Intent i = shadowOf(a).getNextStartedActivity();
        if (i == null) {
            i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return i == null ? null : i.getComponent().getClassName();
    }

    static MainActivity main(int tab) {
        // setup() runs the activity through create, start and resume, and target_fragment picks
        // the tab shown first.
        return Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("target_fragment", tab)).setup().get();
    }

    static View tab(MainActivity a, String tag) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        // A hidden fragment counts as absent, so null means the tag was never added or is not the
        // visible tab.
        return f == null || f.isHidden() ? null : f.getView();
    }

    @Test
    public void splashAsksForThePolicyAndAgreeingStoresItAndGoesOn() {
        // Receivers registered without an export flag are refused as Android 14 and later do.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // No dialog shows at 900 ms, but 100 ms later the policy dialog is up, so it appears
        // within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy instanceof PolicyDialog && policy.isShowing());
        // No screen is started while the dialog waits for an answer.
        assertNull(next(start));

        // Agreeing stores isAgree. Once queued work runs, MainActivity is started and the splash
        // finishes.
        policy.findViewById(R.id.save_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SpUtils.getBool(start, "isAgree"));
        assertEquals(MainActivity.class.getName(), next(start));
        assertTrue(start.isFinishing());
    }

    @Test
    public void splashGoesStraightToHomeWhenThePolicyWasAcceptedBefore() {
        // With isAgree already set, a full second passes with no dialog and the splash goes
        // straight to MainActivity.
        SpUtils.setBool(RuntimeEnvironment.getApplication(), "isAgree", true);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), next(start));
    }

    @Test
    public void guideShowsItsPagesAndTheLastOneLeadsHome() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.scrollimg);
        View use = guide.findViewById(R.id.use_btn);
        // There are three pages and three indicator dots. The start button is hidden until the
        // last page, index 2, is shown.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((android.view.ViewGroup) guide.findViewById(R.id.pointline)).getChildCount());
        assertEquals(View.GONE, use.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, use.getVisibility());
        use.performClick();
        assertEquals(MainActivity.class.getName(), next(guide));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void targetFragmentPicksTheTab() throws Exception {
        loginAs("13800000001");
        // The array is indexed by target value, and index 2 has no tag, so target 2 is skipped.
        // Null entries are also passed over in the check that only one tab is visible.
        String[] tags = {"main_fragment", "project_fragment", null, "wish_fragment"};
        for (int target : new int[]{0, 1, 3}) {
            MainActivity a = main(target);
            assertTrue("tab " + target, tab(a, tags[target]) != null);
            for (String other : tags) {
                assertTrue(other == null || other.equals(tags[target]) || tab(a, other) == null);
            }
        }
        MainActivity a = main(0);
        // Clicking the wish button and running queued work must show the wish fragment and hide
        // the home fragment.
        a.findViewById(R.id.wish_rb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab(a, "wish_fragment") != null && tab(a, "main_fragment") == null);
    }

    @Test
    public void homeShowsTheFirstProjectFromTheStoreAndSwitchingShowsTheSecond() {
        // A paid 50-yuan pair trade on p1 with a donor name supplies the home counts and the
        // broadcast line checked below.
        JsonObject trade = server.store.newTrade("u1", server.store.byId("project", "p1"), 50, "pair");
        trade.addProperty("pairUserId", "child1");
        trade.addProperty("areaCode", "513401");
        trade.addProperty("donationName", "赵爱心");
        server.store.markPaid(trade.get("id").getAsString());

        MainActivity a = main(0);
        View home = tab(a, "main_fragment");
        waitUntil("the first project", () -> "乡村儿童助学计划".equals(text(home, R.id.project_name_tv))
                && "1".equals(text(home, R.id.stastic_count_tv3)));
        assertEquals("1", text(home, R.id.stastic_count_tv1));
        assertEquals("1", text(home, R.id.stastic_count_tv2));
        // The two messages, the progress title, the single group and the five-button bar must all
        // be loaded before the rows are inspected.
        waitUntil("the home sections", () -> ((ListView) home.findViewById(R.id.love_msg_listView)).getAdapter().getCount() == 2
                && "营养午餐开餐".equals(text(home, R.id.progess_name_tv))
                && ((android.view.ViewGroup) home.findViewById(R.id.group_container)).getChildCount() == 1
                && home.findViewById(R.id.btn_5).getVisibility() == View.VISIBLE);
        ListView broadcast = home.findViewById(R.id.love_listView);
        assertEquals("赵爱心 捐赠了50元", text(broadcast.getAdapter().getView(0, null, broadcast), R.id.love_broadcast_username_tv));
        ListView msgs = home.findViewById(R.id.love_msg_listView);
        assertEquals("一点心意。", text(msgs.getAdapter().getView(0, null, msgs), R.id.love_content_tv));
        assertEquals("爱心人士", text(msgs.getAdapter().getView(1, null, msgs), R.id.love_name_tv));
        assertEquals("次捐", text(home, R.id.btn5_tv1));
        assertEquals("心愿捐", text(home, R.id.btn5_tv5));
        assertEquals("和朋友组团筹满500元", text(home.findViewById(R.id.group_container), R.id.amount_tv));
        // The poster strip is [f2, f1, f2, f1]: each looping copy opens the picture it shows.
        RecyclerView posters = home.findViewById(R.id.love_feedback_recycler);
        waitUntil("posters", () -> posters.getAdapter().getItemCount() == 4);
        // Positions 0 and 3 are the first and last copies in the strip. For each, the viewer's
        // imageUrls entry at currentPosition must match that copy's picture.
        for (int position : new int[] {0, 3}) {
            // The holder is created and bound by hand at the given position, so its click carries
            // that position's data.
            RecyclerView.ViewHolder poster = posters.getAdapter().createViewHolder(posters, posters.getAdapter().getItemViewType(position));
            posters.getAdapter().bindViewHolder(poster, position);
            poster.itemView.findViewById(R.id.feedback_img).performClick();
            Intent viewer = shadowOf(a).getNextStartedActivity();
            assertEquals(position == 0 ? "/files/f2.png" : "/files/f1.png",
                    viewer.getStringArrayListExtra("imageUrls").get(viewer.getIntExtra("currentPosition", -1)));
        }

        // Removing p2's comments first leaves the second project with no messages, so the list's
        // first item is null and the broadcast is hidden.
        server.store.table("comment").removeIf(c -> "p2".equals(c.get("itemId").getAsString()));
        home.findViewById(R.id.change_ly).performClick();
        waitUntil("the second project", () -> "山区饮水安全工程".equals(text(home, R.id.project_name_tv))
                && home.findViewById(R.id.btn_2).getVisibility() == View.VISIBLE
                && home.findViewById(R.id.one_ly).getVisibility() == View.VISIBLE
                && msgs.getAdapter().getItem(0) == null && broadcast.getVisibility() == View.GONE);
        assertEquals(View.GONE, home.findViewById(R.id.btn_5).getVisibility());
        // For the second project, the first digit view of the donation count reads 0.
        assertEquals("0", ((TextView) ((android.view.ViewGroup) home.findViewById(R.id.donation_numbers_container)).getChildAt(0)).getText());
        // Switching again returns to the first project, whose broadcast shows once more.
        home.findViewById(R.id.change_ly).performClick();
        waitUntil("the first project's broadcast again", () -> broadcast.getVisibility() == View.VISIBLE);
    }

    @Test
    public void donationButtonsOpenTheirScreensAfterALoginWhereTheCodeAsks() throws Exception {
        MainActivity a = main(0);
        View home = tab(a, "main_fragment");
        waitUntil("the buttons", () -> home.findViewById(R.id.btn_5).getVisibility() == View.VISIBLE);
        // The buttons are identified by their inner views, and the clicks go to each view's
        // parent.
        View once = (View) home.findViewById(R.id.btn5_1).getParent();
        View month = (View) home.findViewById(R.id.btn5_3).getParent();
        View wish = (View) home.findViewById(R.id.btn5_5).getParent();

        // The wish button opens MoreWishListActivity without a login. The one-off and monthly
        // buttons send a user who is not logged in to LoginActivity.
        wish.performClick();
        assertEquals(MoreWishListActivity.class.getName(), next(a));
        once.performClick();
        waitUntil("login for a one-off gift", () -> LoginActivity.class.getName().equals(next(a)));
        month.performClick();
        waitUntil("login for a monthly gift", () -> LoginActivity.class.getName().equals(next(a)));

        // Once logged in, the one-off button opens DonationOnceActivity for the shown project, p1.
        loginAs("13800000002");
        once.performClick();
        Intent[] started = new Intent[1];
        waitUntil("the one-off screen", () -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(DonationOnceActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("p1", started[0].getStringExtra("projectId"));
    }
}
