/*
 * Drives the group-donation screens end to end against the test server's store: the list of group
 * types, the type page where a first donation starts a team, the pay-success and team-detail
 * pages, and the user's own group teams. groupTeam and give seed teams and trades straight into
 * the store, and orderPop and order replay the tap sequence that turns the donate button into a
 * pending trade. Each test logs in first, seeds data, then waits on the views the screens fill in
 * as server replies arrive. The numbers checked follow from the seeded amounts: a team's progress
 * counts only paid trades, and the target is 500.
 */
package com.selvavio.andr.team;

import static com.selvavio.andr.team.TogetherScreensTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selvavio.andr.AppTestBase;
import com.selvavio.andr.R;
import com.selvavio.andr.activity.DonationGroupListActivity;
import com.selvavio.andr.activity.GroupDonationActivity;
import com.selvavio.andr.activity.GroupDonationDetailActivity;
import com.selvavio.andr.activity.MineGroupDonateActivity;
import com.selvavio.andr.activity.PaySuccessActivity2;
import com.selvavio.andr.activity.PaymentSelectActivity;
import com.selvavio.andr.views.ShareTogetherTeamDialog;
import com.selvavio.stub.Json;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GroupScreensTest extends AppTestBase {

    /** A group team of type g1 (project p1, target 500) started by owner, open for 30 days. */
    static JsonObject groupTeam(JsonObject owner, String name) {
        // Team rows carry togetherType 1, the group kind, tied to type g1 and project p1, with an
        // expiry far enough ahead that the team stays open. userName is set here, so it is the
        // founder name the share card shows later.
        return server.store.add("donateTogether", Json.of("togetherType", 1, "donateTogetherTypeId", "g1", "projectId", "p1",
                "projectName", "乡村儿童助学计划", "companyName", name, "userId", owner.get("id").getAsString(), "userName", "发起人",
                "targetAmount", 500, "createTime", "2026-12-01 10:00:00", "expirationDate", "2099-12-31 23:59:59"));
    }

    static JsonObject give(JsonObject team, String userId, String donor, double amount, boolean paid) {
        // userId may be null, which gives a trade with no donating account. paymentmethod 21 plus
        // the team id in paymentmethodKey is what links a trade to its group team. The store's
        // newTrade creates the trade unpaid, and only markPaid makes it count toward a team's
        // progress.
        JsonObject t = server.store.newTrade(userId, server.store.byId("project", "p1"), amount, "group");
        Json.merge(t, Json.of("paymentmethod", 21, "paymentmethodKey", team.get("id").getAsString(), "donationName", donor, "anonymous", false));
        return paid ? server.store.markPaid(t.get("id").getAsString()) : t;
    }

    /** Taps the donate button until the order pop is up (the button acts once the project has loaded). */
    static View orderPop(Activity a) {
        // The popup shown before tapping is remembered so that an older popup still on record is
        // not mistaken for the order pop.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The tap is retried because the button does nothing until the project has loaded.
        // allowNextClick is called before every attempt so that repeated taps are not swallowed.
        waitUntil("order pop", () -> {
            try {
                allowNextClick();
            } catch (Exception e) {
                // The lambda cannot throw a checked exception, so it is wrapped and rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
            a.findViewById(R.id.btn_donation).performClick();
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p != before && p.isShowing();
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Callers pass the pop from orderPop. getNextStartedActivity removes the started intent it
     * reads, so order can be called twice on the same screen, and each call waits for a fresh
     * payment screen.
     */
    static JsonObject order(Activity a, View pop, String amount) {
        ((EditText) pop.findViewById(R.id.amount_et)).setText(amount);
        pop.findViewById(R.id.sure_tv).performClick();
        waitUntil("payment screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PaymentSelectActivity.class.getName(), next.getComponent().getClassName());
        // 21 is the same payment-method code that give writes on group trades.
        assertEquals(21, next.getIntExtra("from", 0));
        return server.store.byId("trade", next.getStringExtra("orderId"));
    }

    @Test
    public void groupListLeadsToATypeWhereAFirstDonationStartsATeam() throws Exception {
        JsonObject me = loginAs("13800000081");
        DonationGroupListActivity list = start(DonationGroupListActivity.class);
        ListView rows = list.findViewById(R.id.listview);
        waitUntil("group types", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1 && rows.getAdapter().getItem(0) != null);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("爱心助学团", ((TextView) row.findViewById(R.id.team_name_tv)).getText().toString());
        assertEquals("图书|午餐", ((TextView) row.findViewById(R.id.des_tv)).getText().toString());
        row.findViewById(R.id.donation_btn).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("g1", open.getStringExtra("Id"));

        // The type's description and a two-entry amount-use list are merged into g1 before the
        // type page opens. That is why the stake container and the help popup each show exactly
        // two children.
        Json.merge(server.store.byId("donateType", "g1"), Json.of("donateDesc", "每支小队筹满后获得专属服务",
                "amountUseDesc", "[{\"amount\": \"50\", \"desc\": \"一套图书\"}, {\"amount\": \"100\", \"desc\": \"一周午餐\"}]"));
        GroupDonationActivity a = Robolectric.buildActivity(GroupDonationActivity.class, open).setup().get();
        // 500元 is g1's target, and the rule line combines the 30-day window with that target.
        waitUntil("group type", () -> text(a, R.id.sum_amount_tv).equals("500元") && text(a, R.id.rule_name_tv).equals("邀请朋友组团，30天内筹满500元"));
        assertEquals("带头捐一笔", text(a, R.id.btn_donation));
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.group_stake_container)).getChildCount());
        a.findViewById(R.id.tip_tv).performClick();
        View help = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("每支小队筹满后获得专属服务", ((TextView) help.findViewById(R.id.name_tv)).getText().toString());
        assertEquals(2, ((ViewGroup) help.findViewById(R.id.ly)).getChildCount());
        allowNextClick();
        a.findViewById(R.id.more_rule_tv).performClick();
        waitUntil("rules", () -> a.getSupportFragmentManager().findFragmentByTag("RuleDialog") != null
                && a.getSupportFragmentManager().findFragmentByTag("RuleDialog").getView() != null);
        assertEquals("发起人捐出第一笔后，邀请朋友在规定天数内一起筹满目标金额。", ((TextView) a.getSupportFragmentManager()
                .findFragmentByTag("RuleDialog").getView().findViewById(R.id.tv)).getText().toString().trim());
        View pop = orderPop(a);
        // The team count is taken before the rejected order so the test can prove that no team was
        // created.
        int teams = server.store.table("donateTogether").size();
        ((EditText) pop.findViewById(R.id.amount_et)).setText("20");
        pop.findViewById(R.id.sure_tv).performClick();
        // The founder's minimum is 10% of the 500 target, which is 50.00, so 20 is refused with a
        // toast and no trade or team is made.
        assertTrue(ShadowToast.showedToast("发起人至少捐出筹款金额的10%（50.00元）才能发起组团"));
        assertEquals(teams, server.store.table("donateTogether").size());

        // 60 is at least 50, so the order goes through. The team is created with the trade, before
        // any payment, and the trade's paymentmethodKey points to it.
        JsonObject trade = order(a, pop, "60");
        JsonObject team = server.store.byId("donateTogether", trade.get("paymentmethodKey").getAsString());
        assertEquals(me.get("id").getAsString(), team.get("userId").getAsString());
        assertEquals("g1", team.get("donateTogetherTypeId").getAsString());
        assertEquals(60, trade.get("amount").getAsInt());
        // payState 0 shows that the trade is still unpaid when the payment screen opens.
        assertEquals(0, trade.get("payState").getAsInt());
    }

    @Test
    public void paidTeamPageShowsProgressAndMembersAndTakesAnotherDonation() throws Exception {
        JsonObject me = loginAs("13800000082");
        JsonObject team = groupTeam(me, "跟随小队");
        JsonObject mine = give(team, me.get("id").getAsString(), "我", 30, true);
        // Remaining amount: the target of 500 minus the two paid gifts of 30 each gives 440. The
        // unpaid 100 below is left out, which is why 440.0 appears on the share card, the detail
        // page and the order pop.
        give(team, null, "李雷", 30, true);
        give(team, null, "韩梅梅", 100, false);
        PaySuccessActivity2 done = start(PaySuccessActivity2.class, "orderId", mine.get("id").getAsString(), "from", 21);
        waitUntil("trade", () -> text(done, R.id.success_title_tv).equals("发起组团成功"));
        // The share button is tapped until the team share card appears, because the card can only
        // be built once the trade has loaded.
        waitUntil("team share card", () -> {
            done.findViewById(R.id.share_btn).performClick();
            return ShadowDialog.getLatestDialog() instanceof ShareTogetherTeamDialog;
        });
        assertEquals("需筹集金额还剩440.0元未筹满", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.bottom_tv1)).getText().toString());
        waitUntil("team detail", () -> {
            done.findViewById(R.id.to_detail_btn).performClick();
            return shadowOf(done).peekNextStartedActivity() != null;
        });
        Intent open = shadowOf(done).getNextStartedActivity();
        assertEquals(team.get("id").getAsString(), open.getStringExtra("teamid"));

        GroupDonationDetailActivity a = Robolectric.buildActivity(GroupDonationDetailActivity.class, open).setup().get();
        // 60.00 is the two paid gifts, and there are 2 partners because the unpaid trade does not
        // count.
        waitUntil("progress", () -> text(a, R.id.already_count).equals("60.00") && text(a, R.id.love_size_tv).equals("2位爱心伙伴参与捐赠"));
        assertEquals("440.0", text(a, R.id.remain_count));
        assertEquals(View.VISIBLE, a.findViewById(R.id.stastic_ly1).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.stastic_ly2).getVisibility());
        assertEquals("我也捐一笔", text(a, R.id.btn_donation));
        assertEquals(2, ((ListView) a.findViewById(R.id.love_listView)).getAdapter().getCount());
        a.findViewById(R.id.share_iv).performClick();
        waitUntil("share card", () -> ShadowDialog.getLatestDialog() instanceof ShareTogetherTeamDialog);
        assertEquals("需筹集金额还剩440.0元未筹满", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.bottom_tv1)).getText().toString());
        assertEquals("发起人", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.name_tv)).getText().toString());
        View pop = orderPop(a);
        // The pop's title shows the same 440.0 still missing, now shown to a later donor rather
        // than the founder.
        assertEquals("还差440.0元捐满", ((TextView) pop.findViewById(R.id.title1)).getText().toString());
        assertEquals(20, order(a, pop, "20").get("amount").getAsInt()); // the founder's minimum is for starting a team only
        JsonObject trade = order(a, pop, "50");
        assertEquals(team.get("id").getAsString(), trade.get("paymentmethodKey").getAsString());
        assertEquals(21, trade.get("paymentmethod").getAsInt());
    }

    @Test
    public void aNearlyFullTeamShowsTheExactAmountLeft() throws Exception {
        loginAs("13800000085");
        // The team is owned by a second account, so the logged-in user is only a visitor.
        JsonObject team = groupTeam(server.store.add("account", Json.of("mobilePhone", "13800000086")), "差一点的小队");
        give(team, null, "李雷", 499.9, true);
        GroupDonationDetailActivity a = start(GroupDonationDetailActivity.class, "teamid", team.get("id").getAsString(), "Id", "g1", "from", 1);
        waitUntil("progress", () -> text(a, R.id.already_count).equals("499.90"));
        // 500 − 499.9 in plain double arithmetic is 0.10000000000002274, so the screen must round
        // to show exactly 0.1.
        assertEquals("0.1", text(a, R.id.remain_count));
    }

    @Test
    public void myGroupTeamsWithWhatIGave() throws Exception {
        JsonObject me = loginAs("13800000083");
        JsonObject other = server.store.add("account", Json.of("mobilePhone", "13800000084"));
        JsonObject started = groupTeam(me, "我发起的小队");
        // The two gifts on the user's own team come from donors with no account, so they add 60.00
        // and 2 participants to that team but nothing to the user's own total.
        give(started, null, "李雷", 30, true);
        give(started, null, "韩梅梅", 30, true);
        JsonObject joined = groupTeam(other, "我参与的小队");
        give(joined, me.get("id").getAsString(), "我", 500, true);
        // The user's paid 500 fills the joined team's 500 target. The unpaid 40 is excluded, so
        // the header shows 500.00 over 1 donation.
        give(joined, me.get("id").getAsString(), "我", 40, false);
        // A team the user neither started nor gave to must stay out of the list, which is why the
        // count is exactly 2.
        groupTeam(other, "无关的小队");
        MineGroupDonateActivity a = start(MineGroupDonateActivity.class);
        ListView list = a.findViewById(R.id.listview);
        waitUntil("my teams", () -> text(a, R.id.total_amount).equals("500.00") && list.getAdapter().getCount() == 2);
        assertEquals("共捐赠1次", text(a, R.id.donation_count));
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        // The list order is not fixed, so the rows are told apart by team name.
        View startedRow = "我发起的小队".equals(((TextView) first.findViewById(R.id.name_tv)).getText().toString()) ? first : second;
        View joinedRow = startedRow == first ? second : first;
        assertEquals("已筹60.00元，2人次参与", ((TextView) startedRow.findViewById(R.id.count_tv)).getText().toString());
        assertEquals("分享", ((TextView) startedRow.findViewById(R.id.share_tv)).getText().toString());
        // The joined team reached its target, so its row reports success and offers a team
        // certificate. The started team, still short, offers sharing instead.
        assertEquals("已成功筹集500.00元，1人次参与", ((TextView) joinedRow.findViewById(R.id.count_tv)).getText().toString());
        assertEquals("团队证书", ((TextView) joinedRow.findViewById(R.id.share_tv)).getText().toString());
    }
}
