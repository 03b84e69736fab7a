/*
 * Robolectric tests that drive the monthly-donation screens against the stub server, whose store
 * they seed and inspect directly. Each test logs in and plants plans or changes store fields. It
 * then starts a screen with intent extras and taps views. It waits with waitUntil for the
 * asynchronous replies, then checks view text, toasts, dialogs, started intents and store rows.
 * The @Before method rebuilds the pairing tables from a JSON resource, so recipient and scheme
 * edits from one test do not reach the next. Project-state edits are not reset this way, so a test
 * that makes them restores them itself.
 */
package com.selvavio.andr.month;

import static com.selvavio.andr.project.ProjectScreensTest.loadMore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvavio.andr.AppTestBase;
import com.selvavio.andr.R;
import com.selvavio.andr.activity.DonationMonthOpenActivity;
import com.selvavio.andr.activity.DonationMonthTogetherListActivity;
import com.selvavio.andr.activity.LoginActivity;
import com.selvavio.andr.activity.MineMonthDonateActivity;
import com.selvavio.andr.activity.MineMonthDonateDetailActivity;
import com.selvavio.andr.activity.MineMonthDonateMoreActivity;
import com.selvavio.andr.activity.MineMonthDonateOneActivity;
import com.selvavio.andr.activity.PaySuccessActivity3;
import com.selvavio.andr.views.ShareMonthDialog;
import com.selvavio.andr.views.ShareMonthDialog1;
import com.selvavio.andr.views.WXsignDialog;
import com.selvavio.stub.Json;
import com.selvavio.stub.MonthRoutes;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class MonthDonationTest extends AppTestBase {

    /** p1's monthly pairing scheme and the recipients waiting for it (test/resources/month-pairing.json). */
    @Before
    public void monthlyPairingData() throws Exception {
        // The resource is read whole and decoded as UTF-8 before parsing. A missing resource makes
        // getResourceAsStream return null, and the method then fails with a NullPointerException.
        JsonObject data = JsonParser.parseString(new String(getClass().getResourceAsStream("/month-pairing.json").readAllBytes(),
                java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
        // Clearing before adding leaves exactly the one scheme from the file, whatever an earlier
        // test stored or changed there.
        server.store.table("pairSetting").clear();
        server.store.add("pairSetting", data.getAsJsonObject("setting"));
        // Recipients are reloaded the same way, so a test may edit or strip a recipient's fields
        // without restoring them.
        server.store.table("pairPerson").clear();
        data.getAsJsonArray("recipients").forEach(r -> server.store.add("pairPerson", r.getAsJsonObject()));
    }

    /**
     * Extras are name/value pairs read two at a time. An odd count overruns the array, and a value
     * that is neither Integer nor String fails the cast. For example, start(X, "from", 3) stores
     * an int extra "from" = 3.
     */
    private static <T extends Activity> T start(Class<T> screen, Object... extras) {
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                // The unboxing cast picks the int overload of putExtra, so screens that read the
                // flag with getIntExtra see 3 and not their default.
                intent.putExtra((String) extras[i], (int) (Integer) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        // A finger on a phone keeps windows in touch mode: no view takes focus unless tapped.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // setup() runs the activity through create, start and resume, so its views exist when this
        // returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void click(View v) {
        try {
            // The checked exception from allowNextClick is rethrown unchecked, so tests that tap
            // through this helper need no throws clause of their own.
            allowNextClick();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        v.performClick();
    }

    private static View row(Activity a, int i) {
        ListView list = a.findViewById(R.id.listview);
        // Builds a fresh row from the adapter instead of reading a laid-out child, so it works
        // before the ListView has measured or drawn anything. Listeners the adapter sets on the
        // row still fire when the row's views are clicked.
        return list.getAdapter().getView(i, null, list);
    }

    private static int rows(Activity a) {
        android.widget.ListAdapter adapter = ((ListView) a.findViewById(R.id.listview)).getAdapter();
        // A null first item counts as an empty list even when getCount is not zero. One null row
        // therefore yields 0 rows, not 1.
        return adapter.getItem(0) == null ? 0 : adapter.getCount();
    }

    private static Intent next(Activity a) {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // started screen or null. Tests use peekNextStartedActivity when they must check without
        // consuming.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Runs the main looper for a while (a poll whose answer changes nothing). */
    private static void runLooperAWhile() {
        // Runs on wall-clock time rather than the shadow clock. Replies that background threads
        // post to the main looper within 700 ms get run, which lets a test show that a poll's
        // answer changed nothing.
        long end = System.currentTimeMillis() + 700;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A plan opened as the app opens it, signed months ago (the test's part: signing is billing). */
    private static JsonObject signedPlan(JsonObject account, int monthsAgo, Object... fields) {
        // The plan is opened through the stub's own route logic. Its signTime is then backdated by
        // monthsAgo, and that backdating sets how many monthly records and donations the screens
        // later report.
        JsonObject plan = MonthRoutes.openPlan(server.store, account, Json.of(fields));
        plan.addProperty("signTime", LocalDateTime.now().minusMonths(monthsAgo)
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        return plan;
    }

    private static LinearLayout presets(Activity a, int count) {
        LinearLayout list = a.findViewById(R.id.donation_amount_list);
        // Indexing the strip's children is only meaningful once the server's presets have arrived,
        // so this waits for exactly count chips.
        waitUntil(count + " presets", () -> list.getChildCount() == count);
        return list;
    }

    @Test
    public void plainPlanWithReceiptWaitsOnSigningUntilTheServerHoldsItSigned() throws Exception {
        JsonObject me = loginAs("13800000001");
        // Turning on e-receipts and automatic receipts for org2 makes the form show its receipt
        // row, prefilled with the account name.
        Json.merge(server.store.find("invoiceConfig", "tenantId", "org2"), Json.of("ableEinvoice", true, "donationAuto", true));
        DonationMonthOpenActivity a = start(DonationMonthOpenActivity.class, "projectId", "p2", "accountId", "org2");
        LinearLayout presets = presets(a, 3);
        assertTrue(presets.getChildAt(1).findViewById(R.id.amount_tv).isSelected());
        assertFalse(presets.getChildAt(0).findViewById(R.id.amount_tv).isSelected());
        assertEquals("50元", text(presets.getChildAt(1), R.id.amount_tv));
        assertTrue(text(a, R.id.tip_tv).contains("用户0001"));
        waitUntil("receipt row", () -> a.findViewById(R.id.invoice_ly).getVisibility() == View.VISIBLE);
        assertEquals("用户0001", text(a, R.id.invoice_title_et));

        // The agreement box is still unchecked here, so the tap must stop at the agreement toast
        // and create no plan.
        click(a.findViewById(R.id.sure_tv));
        assertEquals("请阅读并同意捐赠协议", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.amount_et).requestFocus(); // a touch on 其他金额 first, left empty
        // The third chip is tapped after the empty custom-amount field took focus. The stored
        // amount of 100.0 below shows that the empty field did not override the chip.
        click(presets.getChildAt(2).findViewById(R.id.amount_tv));
        assertFalse(presets.getChildAt(0).findViewById(R.id.amount_tv).isSelected());
        ((CheckBox) a.findViewById(R.id.check_box)).setChecked(true);
        click(a.findViewById(R.id.sure_tv));
        waitUntil("signing dialog", () -> ShadowDialog.getLatestDialog() instanceof WXsignDialog);
        Dialog sign = ShadowDialog.getLatestDialog();
        // The plan already exists on the server while the signing dialog waits. Its amount,
        // deduction day and receipt title come from the form.
        JsonObject plan = server.store.find("monthDonate", "userId", me.get("id").getAsString());
        assertEquals(100.0, plan.get("amount").getAsDouble(), 0);
        assertEquals(10, plan.get("deductionDate").getAsInt());
        assertEquals("用户0001", plan.get("title").getAsString());

        // Three seconds of shadow time plus a real-time run let the status polls run. With no
        // signTime on the plan, the dialog stays up and no screen starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        runLooperAWhile();
        assertTrue(sign.isShowing());
        assertEquals(null, shadowOf(a).peekNextStartedActivity());

        // Setting signTime on the stored plan is what the next poll reads as signed. Only after
        // that does the success page open with the plan id and from "0", and the form finish.
        plan.addProperty("signTime", com.selvavio.stub.Times.now());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil("success page", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent success = next(a);
        assertEquals(PaySuccessActivity3.class.getName(), success.getComponent().getClassName());
        assertEquals(plan.get("id").getAsString(), success.getStringExtra("Id"));
        assertEquals("0", success.getStringExtra("from"));
        assertFalse(sign.isShowing());
        assertTrue(a.isFinishing());
    }

    @Test
    public void pairingPlanNeedsAProvinceAndAnAmountTheServerTakes() throws Exception {
        JsonObject me = loginAs("13800000002");
        DonationMonthOpenActivity a = start(DonationMonthOpenActivity.class, "projectId", "p1", "accountId", "org1");
        LinearLayout presets = presets(a, 3);
        // Pairing presets come from the scheme loaded in @Before. Switching the stage to edu2
        // raises the third preset from 300.0 to 450.0, and the test then switches back to edu1.
        assertEquals("300.0元", text(presets.getChildAt(2), R.id.amount_tv));
        assertEquals("每满6.0个月系统将给您推送结对", text(a, R.id.tip_tv1));
        click(a.findViewById(R.id.edu2_rl));
        assertEquals("450.0元", text(presets.getChildAt(2), R.id.amount_tv));
        click(a.findViewById(R.id.edu1_rl));
        ((CheckBox) a.findViewById(R.id.check_box)).setChecked(true);
        click(a.findViewById(R.id.sure_tv));
        // Province is checked before the amount, so with the agreement ticked the first refusal is
        // the province toast.
        assertEquals("请选择省份", ShadowToast.getTextOfLatestToast());

        // The area row is tapped on every check, because the popup only opens once the province
        // list has loaded.
        waitUntil("province pop", () -> {
            click(a.findViewById(R.id.rl_area));
            return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
        });
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView provinces = pop.getContentView().findViewById(R.id.plistview);
        assertEquals(2, provinces.getAdapter().getCount());
        // The item click only marks a province. The popup's own confirm button is what copies the
        // choice to the form.
        provinces.performItemClick(null, 0, 0);
        pop.getContentView().findViewById(R.id.sure_tv).performClick();
        assertEquals("甘肃省", text(a, R.id.tv_area));

        ((EditText) a.findViewById(R.id.amount_et)).setText("0");
        // A custom amount of 0 is refused with a toast, and 300 is accepted. The text field
        // overrides the chips once it holds a value.
        click(a.findViewById(R.id.sure_tv));
        waitUntil("refusal", () -> "请输入正确的捐赠金额".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) a.findViewById(R.id.amount_et)).setText("300");
        click(a.findViewById(R.id.sure_tv));
        waitUntil("signing dialog", () -> ShadowDialog.getLatestDialog() instanceof WXsignDialog);
        JsonObject plan = server.store.find("monthDonate", "userId", me.get("id").getAsString());
        // The five stored fields are joined into one string so a single assertion shows them all
        // together when it fails.
        assertEquals("620000 1 600.0 300.0 ps1", plan.get("provinceCode").getAsString() + " " + plan.get("eduStage").getAsString()
                + " " + plan.get("targetAmount").getAsString() + " " + plan.get("amount").getAsString() + " " + plan.get("pairSchemeId").getAsString());
        assertNotNull(plan.get("poolId").getAsString());
    }

    @Test
    public void anEndedProjectIsNotOfferedAndItsPlansAreRefused() throws Exception {
        JsonObject p1 = server.store.byId("project", "p1");
        // The original state element is kept so it can be put back. The store outlives this test,
        // and a changed project state would leak into later tests.
        com.google.gson.JsonElement state = p1.get("state");
        p1.addProperty("state", 40);
        JsonObject me = loginAs("13800000003");
        DonationMonthTogetherListActivity list = start(DonationMonthTogetherListActivity.class, "from", 3);
        // With p1's state changed, the monthly list (from = 3) shows only the other project.
        waitUntil("projects", () -> rows(list) == 1);
        assertEquals("山区饮水安全工程", text(row(list, 0), R.id.title_tv));
        DonationMonthOpenActivity a = start(DonationMonthOpenActivity.class, "projectId", "p1", "accountId", "org1");
        // Opening p1's form shows a notice dialog. Its confirm button closes the form.
        waitUntil("notice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.title) != null);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString().contains("该项目已结束"));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.save_btn));
        waitUntil("closed", a::isFinishing);
        p1.add("state", state);

        // A plain plan's form left open while its project ends: the server refuses the plan.
        DonationMonthOpenActivity plain = start(DonationMonthOpenActivity.class, "projectId", "p2", "accountId", "org2");
        // The form for p2 loads while p2 is still open. The state changes only afterwards, so the
        // refusal must come from the server's check on submit.
        presets(plain, 3);
        JsonObject p2 = server.store.byId("project", "p2");
        p2.addProperty("state", 40);
        ((CheckBox) plain.findViewById(R.id.check_box)).setChecked(true);
        click(plain.findViewById(R.id.sure_tv));
        waitUntil("refusal", () -> "项目已结束，暂不接受捐赠".equals(ShadowToast.getTextOfLatestToast()));
        p2.add("state", state);
        // The refused submit stored no plan for this user.
        assertTrue(server.store.where("monthDonate", "userId", Json.str(me, "id")).isEmpty());
    }

    @Test
    public void aSecondRunningPlanOnAProjectIsRefused() throws Exception {
        JsonObject me = loginAs("13800000009");
        // A plan one month old on p2 makes the new submit a second running plan on the same
        // project.
        signedPlan(me, 1, "projectId", "p2", "amount", "20", "deductionDate", "10");
        DonationMonthOpenActivity a = start(DonationMonthOpenActivity.class, "projectId", "p2", "accountId", "org2");
        presets(a, 3);
        ((CheckBox) a.findViewById(R.id.check_box)).setChecked(true);
        click(a.findViewById(R.id.sure_tv));
        waitUntil("refusal", () -> "您已开通该项目的月捐".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal added no row, so the user still has only the planted plan.
        assertEquals(1, server.store.where("monthDonate", "userId", me.get("id").getAsString()).size());
    }

    @Test
    public void successPagesShowThePairingWaitAndShareCards() throws Exception {
        JsonObject me = loginAs("13800000004");
        // Signed now, with a pairing scheme, so the success page (from "1") shows the wait before
        // the first pairing and the pairing share dialog.
        JsonObject pairing = signedPlan(me, 0, "projectId", "p1", "amount", "200", "deductionDate", "5", "pairSchemeId", "ps1",
                "province", "云南省", "provinceCode", "530000", "eduStage", "1", "targetAmount", "600.0");
        PaySuccessActivity3 a = start(PaySuccessActivity3.class, "Id", pairing.get("id").getAsString(), "from", "1");
        waitUntil("pairing wait", () -> text(a, R.id.content_tv1).startsWith("【3个月】后您将成功结对1名学生"));
        assertEquals("欢迎您加入月捐计划", text(a, R.id.success_title_tv));
        click(a.findViewById(R.id.share_btn));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareMonthDialog);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.bottom_tv1)).getText().toString().startsWith("邀请5人"));

        JsonObject plain = signedPlan(me, 0, "projectId", "p2", "amount", "20", "deductionDate", "10");
        // A plain plan's success page (from "0") shows the welcome text and the other share
        // dialog. Its detail button starts the next screen with int extra from = 3.
        PaySuccessActivity3 b = start(PaySuccessActivity3.class, "Id", plain.get("id").getAsString(), "from", "0");
        waitUntil("welcome", () -> text(b, R.id.content_tv).contains("山区饮水安全工程的月捐人"));
        click(b.findViewById(R.id.share_btn));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareMonthDialog1);
        click(b.findViewById(R.id.to_detail_btn));
        assertEquals(3, next(b).getIntExtra("from", 0));
    }

    @Test
    public void myPlansShowTotalsAndLeadToTheRecipients() throws Exception {
        server.store.byId("pairPerson", "pu1").remove("eduLevel"); // 李小花's school level is unknown
        JsonObject me = loginAs("13800000005");
        // Plans three and four months old give 3 × 50 + 4 × 300 = 1350.0 in total over 3 + 4 = 7
        // donations, as the next assertion checks.
        signedPlan(me, 3, "projectId", "p2", "amount", "50", "deductionDate", "10");
        signedPlan(me, 4, "projectId", "p1", "amount", "300", "deductionDate", "5", "pairSchemeId", "ps1",
                "province", "甘肃省", "provinceCode", "620000", "eduStage", "1", "targetAmount", "600.0");
        MineMonthDonateActivity a = start(MineMonthDonateActivity.class);
        waitUntil("totals and plans", () -> text(a, R.id.donation_count).length() > 0 && rows(a) == 2);
        assertEquals("2 1350.0 共捐赠7次", text(a, R.id.total_count) + " " + text(a, R.id.already_count_tv) + " " + text(a, R.id.donation_count));
        View pairRow = row(a, 0);
        // The pairing plan's row reports its 4 donations of 300.0, that is 1200.0. At a 600.0
        // target per recipient that makes the 2 recipients the More screen lists.
        assertEquals("乡村儿童助学计划 进行中 已捐赠4人，捐赠1200.0元", text(pairRow, R.id.project_title) + " "
                + text(pairRow, R.id.status_tv) + " " + text(pairRow, R.id.donate_count));
        // The plain plan has no pairing scheme, so its row hides the pairing button.
        assertEquals(View.GONE, row(a, 1).findViewById(R.id.pair_tv).getVisibility());
        row(a, 1).findViewById(R.id.month_tv).performClick();
        assertEquals(MineMonthDonateDetailActivity.class.getName(), next(a).getComponent().getClassName());
        // With more than one recipient, the pairing button leads to the recipient list instead of
        // a single recipient.
        pairRow.findViewById(R.id.pair_tv).performClick();
        Intent more = next(a);
        assertEquals(MineMonthDonateMoreActivity.class.getName(), more.getComponent().getClassName());

        // The intent captured from the plans screen is replayed by hand, because Robolectric does
        // not start the next activity itself.
        MineMonthDonateMoreActivity m = Robolectric.buildActivity(MineMonthDonateMoreActivity.class, more).setup().get();
        waitUntil("recipients", () -> rows(m) == 2);
        assertTrue(text(m, R.id.count_tv).endsWith("结对2人，捐赠1200.0元"));
        assertEquals("李小花 9岁 甘肃省定西市通渭县 帮扶600.0元", text(row(m, 0), R.id.name_tv) + " " + text(row(m, 0), R.id.old_tv)
                + " " + text(row(m, 0), R.id.area_tv) + " " + text(row(m, 0), R.id.amount_tv));
        ((ListView) m.findViewById(R.id.listview)).performItemClick(null, 1, 1);
        MineMonthDonateOneActivity one = Robolectric.buildActivity(MineMonthDonateOneActivity.class, next(m)).setup().get();
        assertEquals("王小军 五年级 岷县城关小学", text(one, R.id.name_tv) + " " + text(one, R.id.lever_tv) + " " + text(one, R.id.school_tv));
        assertEquals("提供一学年学习生活补助600.0元", text(one, R.id.content_tv));
        ((ListView) m.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        one = Robolectric.buildActivity(MineMonthDonateOneActivity.class, next(m)).setup().get();
        // The brackets make the empty school-level text visible in the assertion, since this
        // recipient's level was removed.
        assertEquals("李小花 [] 通渭县第一小学", text(one, R.id.name_tv) + " [" + text(one, R.id.lever_tv) + "] " + text(one, R.id.school_tv));
    }

    @Test
    public void aPlanPairedOnceOpensItsOneRecipient() throws Exception {
        JsonObject me = loginAs("13800000006");
        // Two months at 450.0 make 900.0, exactly one 900.0 target. With a single recipient, the
        // pairing button opens that recipient's screen directly.
        signedPlan(me, 2, "projectId", "p1", "amount", "450", "deductionDate", "5", "pairSchemeId", "ps1",
                "province", "甘肃省", "provinceCode", "620000", "eduStage", "2", "targetAmount", "900.0");
        MineMonthDonateActivity a = start(MineMonthDonateActivity.class);
        waitUntil("plan", () -> rows(a) == 1);
        row(a, 0).findViewById(R.id.pair_tv).performClick();
        MineMonthDonateOneActivity one = Robolectric.buildActivity(MineMonthDonateOneActivity.class, next(a)).setup().get();
        waitUntil("recipient", () -> text(one, R.id.name_tv).equals("张小梅"));
        assertEquals("初一", text(one, R.id.lever_tv));
        assertTrue(text(one, R.id.count_tv).contains("您共计捐赠900"));
    }

    @Test
    public void planDetailShowsItsRecordsStopsAndReopens() throws Exception {
        JsonObject me = loginAs("13800000007");
        JsonObject plan = signedPlan(me, 3, "projectId", "p2", "amount", "50", "deductionDate", "10");
        MineMonthDonateDetailActivity a = start(MineMonthDonateDetailActivity.class, "Id", plan.get("id").getAsString());
        // Backdating by three months gives three deduction records, all on the first page.
        waitUntil("detail and records", () -> text(a, R.id.status_tv).length() > 0 && rows(a) == 3);
        assertEquals("进行中 50.0元/每月 长期 终止月捐", text(a, R.id.status_tv) + " " + text(a, R.id.amount_tv) + " "
                + text(a, R.id.time_tv) + " " + text(a, R.id.pair_btn));
        assertTrue(text(a, R.id.rule_tv).startsWith("每月10日根据捐赠协议自动扣款，如遇支付账户余额不足，将于当月11-12日"));
        assertEquals("50.0 扣款成功", text(row(a, 0), R.id.amount_tv) + " " + text(row(a, 0), R.id.status_tv));

        // The same button first stops the plan. The status turns cancelled, the term reads 0
        // months, the button offers reopening, and the three records stay.
        click(a.findViewById(R.id.pair_btn));
        waitUntil("stopped", () -> text(a, R.id.status_tv).equals("已取消"));
        assertEquals("0个月 恢复开通 3", text(a, R.id.time_tv) + " " + text(a, R.id.pair_btn) + " " + rows(a));

        // Reopening starts the sign-up form with int extra from = 2 instead of changing the plan
        // in place.
        click(a.findViewById(R.id.pair_btn));
        waitUntil("reopen", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent reopen = next(a);
        assertEquals(DonationMonthOpenActivity.class.getName(), reopen.getComponent().getClassName());
        assertEquals(2, reopen.getIntExtra("from", 0));
    }

    @Test
    public void planDetailBackFromAnotherScreenAfterLoadingMoreShowsNoRecordTwice() throws Exception {
        JsonObject me = loginAs("13800000010");
        // Twelve months of records fill more than one page of 10, so a second page can load.
        JsonObject plan = signedPlan(me, 12, "projectId", "p2", "amount", "50", "deductionDate", "10");
        ActivityController<MineMonthDonateDetailActivity> screen = Robolectric.buildActivity(MineMonthDonateDetailActivity.class,
                new Intent().putExtra("Id", plan.get("id").getAsString())).setup();
        MineMonthDonateDetailActivity a = screen.get();
        waitUntil("first page", () -> rows(a) == 10);
        loadMore(a.findViewById(R.id.refresh));
        waitUntil("second page", () -> rows(a) > 10);
        // Pause and resume make the screen load again from page one. Waiting for exactly 10 rows
        // shows the reload replaced the two pages, because appended pages would give more than 10.
        screen.pause().resume();
        waitUntil("the first page again, once", () -> rows(a) == 10);
    }

    @Test
    public void monthlyProjectListOpensTheSignUpAndMyPlansNeedALogin() throws Exception {
        // No login has happened yet in this test, so the plans screen sends the user to the login
        // screen.
        MineMonthDonateActivity mine = start(MineMonthDonateActivity.class);
        waitUntil("login", () -> shadowOf(mine).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), next(mine).getComponent().getClassName());

        loginAs("13800000008");
        DonationMonthTogetherListActivity a = start(DonationMonthTogetherListActivity.class, "from", 3);
        waitUntil("projects", () -> rows(a) == 2);
        assertEquals("月捐", text(a, R.id.title));
        View first = row(a, 0);
        assertEquals("乡村儿童助学计划 我要月捐", text(first, R.id.title_tv) + " " + text(first, R.id.donation_btn));
        // The first row's donate button starts the sign-up form for its own project id.
        first.findViewById(R.id.donation_btn).performClick();
        Intent open = next(a);
        assertEquals(DonationMonthOpenActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("p1", open.getStringExtra("projectId"));
    }
}
