/*
 * Drives the receipt screens end to end against the in-memory server store, covering picking paid
 * donations, filling in receipt settings, applying, the records list, the detail screen and
 * revoking. Each test seeds the store through helpers: a logged-in account that has a default
 * personal title, plus paid trades. It then starts activities one after another, handing each the
 * intent the previous screen fired. Checks read both the visible views and the store records the
 * server changed. The helpers poll with waitUntil because screen data arrives after setup returns,
 * and the setup hook switches automatic receipts off for org1 before every test.
 */
package com.selvavio.andr.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.selvavio.andr.AppTestBase;
import com.selvavio.andr.R;
import com.selvavio.andr.activity.AboutUsWapActivity;
import com.selvavio.andr.activity.InvoiceDetailActivity;
import com.selvavio.andr.activity.InvoiceRecodeActivity;
import com.selvavio.andr.activity.MakeOutInvoiceActivity;
import com.selvavio.andr.activity.MyInvoiceActivity;
import com.selvavio.andr.activity.SelectInvoiceTitleActivity;
import com.selvavio.andr.bean.MakeOutInvoiceBean;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.InvoiceRevokeDialog;
import com.selvavio.stub.Json;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;

/** Receipts: picking paid donations, receipt settings, applying, records, detail, revoking. */
public class ReceiptScreensTest extends AppTestBase {

    /** Receipts here are applied for: org1 issues none by itself. */
    @Before
    public void noAutoReceipts() {
        // Runs before every test, so a test that needs automatic receipts for org1 has to set the
        // flag back to true itself.
        server.store.find("invoiceConfig", "tenantId", "org1").addProperty("donationAuto", false);
    }

    /**
     * Creates a one-off trade for the account on the given project and marks it paid, returning
     * the paid trade so its id and later its invoiceId can be read.
     */
    private static JsonObject paid(JsonObject me, String project, double amount) {
        JsonObject t = server.store.newTrade(Json.str(me, "id"), server.store.byId("project", project), amount, "once");
        return server.store.markPaid(Json.str(t, "id"));
    }

    /**
     * Logs in and gives the account an email and one stored personal title marked as default; the
     * settings helper waits for that title to be filled in.
     */
    private static JsonObject me(String phone) throws Exception {
        JsonObject me = loginAs(phone);
        me.addProperty("userEmail", "ww@example.com");
        server.store.add("invoiceTitle", Json.of("userId", Json.str(me, "id"), "title", "王五", "titleType", 0,
                "email", "ww@example.com", "theDefault", true));
        return me;
    }

    /**
     * Builds the activity and runs it through its full setup lifecycle, so its views exist and its
     * first requests have been sent when it is returned.
     */
    private static <T extends Activity> T start(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so the result is caught
     * in a one-slot array while polling; the array also lets the lambda write to it.
     */
    private static Intent next(Activity from) {
        Intent[] opened = new Intent[1];
        waitUntil("a screen opened", () -> (opened[0] = shadowOf(from).getNextStartedActivity()) != null);
        return opened[0];
    }

    private static String text(Dialog d, int id) {
        return text(d.getWindow().getDecorView(), id);
    }

    /**
     * Waits for the exact child count and also for a non-null item 0, because an empty list
     * answers null there (see the check after every donation is receipted).
     */
    private static ListView rows(Activity a, int count) {
        ListView lv = a.findViewById(R.id.listview);
        waitUntil(count + " rows", () -> lv.getChildCount() == count && lv.getAdapter().getItem(0) != null);
        return lv;
    }

    /**
     * allowNextClick is called first on every click that goes through this helper; plain
     * performClick calls elsewhere skip it.
     */
    private static void click(View v) throws Exception {
        allowNextClick();
        v.performClick();
    }

    /** The receipt settings screen for some donations, once the organisation's settings have loaded. */
    private static SelectInvoiceTitleActivity settings(Intent intent, String phone) {
        // The phone field and one checked receipt-type radio together mark that the organisation's
        // settings have arrived; only after that is the personal option clicked, which loads the
        // default personal title.
        SelectInvoiceTitleActivity s = start(SelectInvoiceTitleActivity.class, intent);
        waitUntil("settings loaded", () -> phone.equals(text(s, R.id.tel_et))
                && (((RadioButton) s.findViewById(R.id.type_rb0)).isChecked() || ((RadioButton) s.findViewById(R.id.type_rb1)).isChecked()));
        s.findViewById(R.id.rb0).performClick();
        waitUntil("default personal title", () -> "王五".equals(text(s, R.id.invoice_title_et)));
        return s;
    }

    /**
     * Builds the settings intent directly, the same way the picker would: the project, the summed
     * amount and the list of trade ids.
     */
    private static Intent settingsFor(String project, double amount, JsonObject... trades) {
        ArrayList<String> ids = new ArrayList<>();
        for (JsonObject t : trades) {
            ids.add(Json.str(t, "id"));
        }
        return new Intent(RuntimeEnvironment.getApplication(), SelectInvoiceTitleActivity.class)
                .putExtra("projectId", project).putExtra("amount", amount).putStringArrayListExtra("list", ids);
    }

    /**
     * Applying takes two clicks, sure_btn and then save_btn in the dialog it raises, so the dialog
     * must exist before the second lookup.
     */
    private static void confirm(SelectInvoiceTitleActivity s) throws Exception {
        click(s.findViewById(R.id.sure_btn));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.save_btn));
    }

    /**
     * Each receipted trade gets an invoiceId, so trades receipted together resolve to the same
     * invoice record.
     */
    private static JsonObject invoiceOf(JsonObject trade) {
        return server.store.byId("invoice", Json.str(trade, "invoiceId"));
    }

    @Test
    public void issuesAReceiptForTwoPaidDonationsWithTheirTotal() throws Exception {
        JsonObject me = me("13900000001");
        JsonObject a = paid(me, "p1", 20);
        JsonObject b = paid(me, "p1", 30.5);
        // Left unpaid, so the project total is 20 + 30.5 = 50.5 and the 10 is never counted.
        server.store.newTrade(Json.str(me, "id"), server.store.byId("project", "p1"), 10, "once");

        MyInvoiceActivity hub = start(MyInvoiceActivity.class, null);
        ListView projects = rows(hub, 1);
        assertEquals("捐赠金额：50.5元", text(projects.getChildAt(0), R.id.amount_tv));
        click(projects.getChildAt(0).findViewById(R.id.donation_btn));

        MakeOutInvoiceActivity pick = start(MakeOutInvoiceActivity.class, next(hub));
        ListView donations = rows(pick, 2);
        waitUntil("total", () -> "50.5".equals(text(pick, R.id.amount_tv)));
        assertEquals("乡村儿童助学计划", text(pick, R.id.project_name_tv));
        assertEquals("只能申请365天以内的票据", text(pick, R.id.tip_tv));
        // Row 0 holds the 30.5 donation, so the later trade is listed first; checking it gives
        // 30.5, and checking row 1 adds 20 to reach 50.5.
        donations.getChildAt(0).findViewById(R.id.check_btn).performClick();
        assertEquals("30.5", text(pick, R.id.all_amount_tv));
        donations.getChildAt(1).findViewById(R.id.check_btn).performClick();
        assertEquals("50.5", text(pick, R.id.all_amount_tv));
        click(pick.findViewById(R.id.sure_btn));
        Intent apply = next(pick);
        assertEquals(50.5, apply.getDoubleExtra("amount", 0), 0.001);

        SelectInvoiceTitleActivity s = settings(apply, "13900000001");
        // The address row stays hidden for org1's project, unlike the paper receipt case below.
        assertEquals(View.GONE, s.findViewById(R.id.address_rl).getVisibility());
        confirm(s);
        waitUntil("applied", s::isFinishing);
        assertEquals(InvoiceRecodeActivity.class.getName(), next(s).getComponent().getClassName());
        JsonObject inv = invoiceOf(a);
        // Both trades point at one invoice, whose amount is their sum, 50.5.
        assertEquals(inv, invoiceOf(b));
        assertEquals(50.5, Json.num(inv, "amount"), 0.001);
        assertEquals("王五", Json.str(inv, "title"));
        // State 4 is what an electronic receipt reaches here; the paper receipt test expects state
        // 1 instead.
        assertEquals(4, (int) Json.num(inv, "state"));

        // Receipted donations are no longer offered.
        MakeOutInvoiceActivity again = start(MakeOutInvoiceActivity.class, new Intent().putExtra("projectId", "p1"));
        waitUntil("nothing left", () -> "0.0".equals(text(again, R.id.amount_tv)));
        assertNull(((ListView) again.findViewById(R.id.listview)).getAdapter().getItem(0));
    }

    @Test
    public void showsTheRecordAndItsDetailAndRevokesItWithAReason() throws Exception {
        JsonObject me = me("13900000002");
        JsonObject a = paid(me, "p1", 20);
        JsonObject b = paid(me, "p1", 30.5);
        // Applies straight from the settings screen with both trades, skipping the picker.
        SelectInvoiceTitleActivity s = settings(settingsFor("p1", 50.5, a, b), "13900000002");
        confirm(s);
        waitUntil("applied", s::isFinishing);

        InvoiceRecodeActivity records = start(InvoiceRecodeActivity.class, null);
        View row = rows(records, 1).getChildAt(0);
        assertEquals("开票金额   50.5元", text(row, R.id.amount_tv));
        assertEquals("票据抬头   王五", text(row, R.id.name_tv));
        // The state icon is checked by the resource it was created from, which must be the
        // invoiced mipmap.
        assertEquals(R.mipmap.invoiced, shadowOf(((ImageView) row.findViewById(R.id.state_iv)).getDrawable()).getCreatedFromResId());
        row.findViewById(R.id.see_invoice_btn).performClick();
        AboutUsWapActivity ereceipt = start(AboutUsWapActivity.class, next(records));
        WebView web = ereceipt.findViewById(R.id.content_wv);
        waitUntil("e-receipt shown", () -> shadowOf(web).getLastLoadedUrl() != null);
        // The e-receipt page URL carries the invoiceNo that the server stored on the invoice.
        assertEquals("https://ebill.example/view?invoiceNo=" + Json.str(invoiceOf(a), "invoiceNo"), shadowOf(web).getLastLoadedUrl());
        row.findViewById(R.id.see_detail_btn).performClick();

        InvoiceDetailActivity detail = start(InvoiceDetailActivity.class, next(records));
        waitUntil("detail", () -> "50.5元".equals(text(detail, R.id.amount_tv)));
        assertEquals("王五", text(detail, R.id.title_name_tv));
        assertEquals("电子票据", text(detail, R.id.invoice_type_tv));
        assertEquals("个人开票", text(detail, R.id.title_type_tv));
        assertEquals("青禾公益基金会", text(detail, R.id.org_name_tv));
        // The detail list has two rows, one per receipted donation; row 1 is checked for the
        // project name.
        assertEquals("乡村儿童助学计划", text(rows(detail, 2).getChildAt(1), R.id.name_tv));

        row.findViewById(R.id.revoke_btn).performClick();
        waitUntil("revoke dialog", () -> ShadowDialog.getLatestDialog() instanceof InvoiceRevokeDialog);
        Dialog revoke = ShadowDialog.getLatestDialog();
        assertEquals("50.5元", text(revoke, R.id.amount_tv));
        // Saving with an empty reason is refused with a toast and nothing changes; the second
        // save, after a reason is typed, is the one that reaches the server.
        revoke.findViewById(R.id.save_btn).performClick();
        assertEquals("请输入作废原因", ShadowToast.getTextOfLatestToast());
        ((EditText) revoke.findViewById(R.id.content_et)).setText("抬头填写错误");
        revoke.findViewById(R.id.save_btn).performClick();
        JsonObject inv = invoiceOf(a);
        // The invoice moves to state 10 and keeps the typed reason, and the records row then shows
        // its revoke state and hides the revoke button.
        waitUntil("revoking", () -> Json.num(inv, "state") == 10);
        assertEquals("抬头填写错误", Json.str(inv, "cancelReason"));
        ListView lv = records.findViewById(R.id.listview);
        waitUntil("row shows revoking", () -> lv.getChildAt(0).findViewById(R.id.revoke_state_tv).getVisibility() == View.VISIBLE);
        assertFalse(revoke.isShowing());
        assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.revoke_btn).getVisibility());
    }

    @Test
    public void paperReceiptSettingsFollowTheOrganisation() throws Exception {
        JsonObject me = me("13900000003");
        JsonObject t = paid(me, "p2", 100);
        // A second, non-default title for the same account; the settings popup lists both, so
        // there are 2 items and item 1 is this one.
        server.store.add("invoiceTitle", Json.of("userId", Json.str(me, "id"), "title", "王五家庭", "titleType", 0));
        SelectInvoiceTitleActivity s = settings(settingsFor("p2", 100, t), "13900000003");
        click(s.findViewById(R.id.select_title_iv));
        // The title chooser opens as a popup window, so its list is taken from the latest popup
        // rather than from the activity.
        ListView titles = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.plistview);
        shadowOf(titles).populateItems();
        assertEquals(2, titles.getAdapter().getCount());
        shadowOf(titles).performItemClick(1);
        assertEquals("王五家庭", text(s, R.id.invoice_title_et));
        // For project p2 only the type_rb1 option is offered, with rb0 hidden and the address row
        // shown, and the stored invoice comes out with invoiceType 0 and state 1.
        assertTrue(((RadioButton) s.findViewById(R.id.type_rb1)).isChecked());
        assertEquals(View.GONE, s.findViewById(R.id.type_rb0).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.address_rl).getVisibility());
        // The first sure click is refused with a toast because the ID number is still empty; no
        // dialog is raised, so confirm is not used until both fields are filled.
        click(s.findViewById(R.id.sure_btn));
        assertEquals("请输入身份证号", ShadowToast.getTextOfLatestToast());
        ((EditText) s.findViewById(R.id.ID_et)).setText("110101199001011234");
        ((EditText) s.findViewById(R.id.address_et)).setText("北京市东城区1号");
        confirm(s);
        waitUntil("applied", s::isFinishing);
        JsonObject inv = invoiceOf(t);
        assertEquals(0, (int) Json.num(inv, "invoiceType"));
        assertEquals(1, (int) Json.num(inv, "state"));
        assertEquals("110101199001011234", Json.str(inv, "taxpayerNum"));
        assertEquals("王五家庭", Json.str(inv, "title"));
        assertEquals("北京市东城区1号", Json.str(inv, "address"));
    }

    @Test
    public void donationsPastTheReceiptPeriodCannotBePickedAndSelectAllSumsTheRest() throws Exception {
        JsonObject me = me("13900000004");
        paid(me, "p1", 20);
        paid(me, "p1", 30.5);
        // Backdating payTime by 400 days puts this donation outside the 365-day window given in
        // the tip, so its checkbox is disabled.
        paid(me, "p1", 8).addProperty("payTime", LocalDateTime.now().minusDays(400)
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        MakeOutInvoiceActivity pick = start(MakeOutInvoiceActivity.class, new Intent().putExtra("projectId", "p1"));
        ListView donations = rows(pick, 3);
        assertFalse(donations.getChildAt(2).findViewById(R.id.check_btn).isEnabled());
        ((CheckBox) pick.findViewById(R.id.all_cb)).setChecked(true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("50.5", text(pick, R.id.all_amount_tv));
        assertTrue(((CheckBox) donations.getChildAt(1).findViewById(R.id.check_btn)).isChecked());
        donations.getChildAt(0).findViewById(R.id.check_btn).performClick();
        assertEquals("20.0", text(pick, R.id.all_amount_tv));

        // A date range from today leaves out the old donation.
        click(pick.findViewById(R.id.start_time_tv));
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(LocalDate.now().toString(), text(pick, R.id.start_time_tv));
        click(pick.findViewById(R.id.query_btn));
        rows(pick, 2);
    }

    @Test
    public void teamTabSelectAllShowsTheTeamTotalAndTheTeamRowSendsEachIdOnce() throws Exception {
        JsonObject me = me("13900000007");
        // A team record owned by this account; trades are linked to it through paymentMethodKey
        // rather than through a user id.
        JsonObject team = server.store.add("donateTogether", Json.of("projectId", "p1", "companyName", "开票队", "userId", Json.str(me, "id")));
        for (double amount : new double[]{20, 30.5}) {
            // A null user id with type "together" makes these team trades, so they show in the
            // team tab and not as the account's own donations.
            JsonObject t = server.store.newTrade(null, server.store.byId("project", "p1"), amount, "together");
            t.addProperty("paymentMethodKey", Json.str(team, "id"));
            server.store.markPaid(Json.str(t, "id"));
        }
        MakeOutInvoiceActivity pick = start(MakeOutInvoiceActivity.class, new Intent()
                .putExtra("Id", Json.str(team, "id")).putExtra("projectId", "p1").putExtra("from", 1));
        rows(pick, 2);
        // The team tab folds both trades into one row whose total is 20 + 30.5 = 50.5.
        click(pick.findViewById(R.id.team_tv));
        ListView teamRow = rows(pick, 1);
        waitUntil("total", () -> "50.5".equals(text(pick, R.id.amount_tv)));
        CheckBox all = pick.findViewById(R.id.all_cb);
        all.setChecked(true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("50.5", text(pick, R.id.all_amount_tv));
        // Select-all is cleared before the row is ticked by hand, so the single-row selection is
        // what gets sent.
        all.setChecked(false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        teamRow.getChildAt(0).findViewById(R.id.check_btn).performClick();
        click(pick.findViewById(R.id.sure_btn));
        Intent apply = next(pick);
        assertEquals(50.5, apply.getDoubleExtra("amount", 0), 0.001);
        // The list extra holds only the team row's own id, once, instead of the two trade ids.
        assertEquals(Arrays.asList(((MakeOutInvoiceBean) teamRow.getAdapter().getItem(0)).getId()),
                apply.getStringArrayListExtra("list"));
    }

    @Test
    public void refusesDonationsAlreadyReceiptedAndRevokingPastTheLimit() throws Exception {
        JsonObject me = me("13900000005");
        JsonObject a = paid(me, "p1", 20);
        // Both settings screens are opened for the same trade before either applies, so the second
        // still offers it when its confirm is sent.
        SelectInvoiceTitleActivity first = settings(settingsFor("p1", 20, a), "13900000005");
        SelectInvoiceTitleActivity second = settings(settingsFor("p1", 20, a), "13900000005");
        confirm(first);
        waitUntil("applied", first::isFinishing);
        confirm(second);
        // The server refuses the second application: the screen stays open and the account keeps a
        // single invoice.
        waitUntil("refused", () -> "所选捐赠不可开票".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(second.isFinishing());
        assertEquals(1, server.store.where("invoice", "userId", Json.str(me, "id")).size());

        // Backdating createTime by 40 days puts the invoice past the 30-day revoke limit the toast
        // names; the revoke is refused and the state stays 4.
        invoiceOf(a).addProperty("createTime", LocalDateTime.now().minusDays(40)
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        InvoiceRecodeActivity records = start(InvoiceRecodeActivity.class, null);
        rows(records, 1).getChildAt(0).findViewById(R.id.revoke_btn).performClick();
        waitUntil("refused", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("仅支持作废 30 天内的票据"));
        assertEquals(4, (int) Json.num(invoiceOf(a), "state"));
    }

    @Test
    public void autoInvoiceFollowsTheOrganisationsSettings() throws Exception {
        loginAs("13900000006");
        // Both organisations have donationAuto set, yet the expected answers are true for org1 and
        // false for org2.
        server.store.find("invoiceConfig", "tenantId", "org1").addProperty("donationAuto", true);
        server.store.find("invoiceConfig", "tenantId", "org2").addProperty("donationAuto", true);
        // Boolean rather than boolean, so null marks an answer that has not arrived yet; each
        // callback fills its own slot.
        Boolean[] auto = new Boolean[2];
        Tool.isAutoInvoice(RuntimeEnvironment.getApplication(), "org1", r -> auto[0] = r);
        Tool.isAutoInvoice(RuntimeEnvironment.getApplication(), "org2", r -> auto[1] = r);
        waitUntil("answers", () -> auto[0] != null && auto[1] != null);
        assertEquals(Arrays.asList(true, false), Arrays.asList(auto));
    }
}
