/*
 * Robolectric tests for the project-facing screens: detail, donation records, progress articles,
 * financial disclosure, the organisation page and an ended project. Each test seeds the stub
 * server's in-memory store, starts a screen and waits for text that only appears after loading.
 * start, paidTrade, row, rows, loadMore and guestToken are static, so other tests such as
 * DonationScreensTest reuse them. start builds an activity from alternating key/value extras, and
 * paidTrade seeds a trade that is already paid. rows and row read ListView adapters, and loadMore
 * fires pagination through the refresh layout's private listener.
 */
package com.selvavio.andr.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selvavio.andr.AppTestBase;
import com.selvavio.andr.R;
import com.selvavio.andr.activity.DonateZhengShuSearchActivity;
import com.selvavio.andr.activity.DonationOnceActivity;
import com.selvavio.andr.activity.DonationProgressDetailActivity;
import com.selvavio.andr.activity.DonationProgressMoreActivity;
import com.selvavio.andr.activity.FinancialRecordsActivity;
import com.selvavio.andr.activity.ImageViewerActivity;
import com.selvavio.andr.activity.LoginActivity;
import com.selvavio.andr.activity.MineMonthDonateDetailActivity;
import com.selvavio.andr.activity.OrgDetailActivity;
import com.selvavio.andr.activity.ProjectDetailActivity;
import com.selvavio.andr.activity.ProjectDonateDetailRecodeActivity;
import com.selvavio.andr.util.SpUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.stub.Json;
import com.selvavio.stub.MonthRoutes;
import com.selvavio.stub.Times;

import java.time.Duration;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProjectScreensTest extends AppTestBase {

    /**
     * Extras come in pairs. An Integer value is stored as an int extra, and any other value is
     * cast to String. A trailing key without a value is skipped by the k + 1 bound. For example,
     * ("projectId", "p1", "from", 1) gives a String extra and an int extra of 1. The activity is
     * created, started and resumed by setup.
     */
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
        // A null userId makes a guest trade. The donor fields are merged in before markPaid, and
        // the paid trade is returned.
        JsonObject t = server.store.newTrade(userId, server.store.byId("project", projectId), amount, "once");
        Json.merge(t, Json.of("tradeType", 10, "donationName", donor, "donationMobile", "13912345678", "anonymous", false));
        return server.store.markPaid(t.get("id").getAsString());
    }

    @Test
    public void projectDetailShowsItsSectionsFromTheStoreAndTakesAComment() throws Exception {
        JsonObject me = loginAs("13800000001");
        // One paid trade of 30 by a guest donor. The header expects 1, 30.00 and 1 for the signed,
        // raised and heart counts.
        paidTrade("p1", "李雷", 30, null);
        server.store.add("comment", Json.of("itemId", "p1", "type", 1, "content", "加油", "creator", "韩梅梅", "createTime", "2026-12-01 10:00:00"));
        // Monthly plans on p1: one of mine stopped, one of mine running, one of another account never signed.
        server.store.byId("project", "p1").addProperty("wechatFundraisingMethod", "1,3");
        // Both signTime and closeTime are set, which makes this plan the stopped one.
        Json.merge(MonthRoutes.openPlan(server.store, me, Json.of("projectId", "p1", "amount", 20)), Json.of("signTime", Times.now(), "closeTime", Times.now()));
        JsonObject running = MonthRoutes.openPlan(server.store, me, Json.of("projectId", "p1", "amount", 30));
        running.addProperty("signTime", Times.now());
        // An account id not tied to the logged-in user, so this plan must not be the one opened
        // later.
        MonthRoutes.openPlan(server.store, Json.of("id", "u-other"), Json.of("projectId", "p1", "amount", 40));
        // One invitation row is expected in the donate-together section.
        server.store.add("donateTogether", Json.of("togetherType", 2, "projectId", "p1", "userId", "u-lin", "userName", "林可", "level", 1));
        ProjectDetailActivity a = start(ProjectDetailActivity.class, "projectId", "p1");
        // The sections load separately, so the wait covers the header, the counts, the bottom
        // donate button and the financial summary together.
        waitUntil("project sections", () -> text(a, R.id.project_name_tv).equals("乡村儿童助学计划") && !text(a, R.id.signed_count_tv1).isEmpty()
                && text(a, R.id.bottom_donation_tv3).equals("次捐") && text(a, R.id.financial_tv).contains("2次财务披露"));
        assertEquals("1 30.00 1", text(a, R.id.signed_count_tv1) + " " + text(a, R.id.amount_raised_tv1) + " " + text(a, R.id.heart_count_tv1));
        assertEquals("青禾公益基金会", text(a, R.id.charity_org_tv1));
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.progress_list_ly)).getChildCount());
        assertEquals("改善乡村学校的学习条件", text(((ViewGroup) a.findViewById(R.id.project_information_ly)).getChildAt(0), R.id.public_tv1));
        assertTrue(a.findViewById(R.id.love_broadcast_main_ly).isShown());
        waitUntil("together row", () -> ((ViewGroup) a.findViewById(R.id.public_welfare_together_list_ly)).getChildCount() == 1);
        assertTrue(text(((ViewGroup) a.findViewById(R.id.public_welfare_together_list_ly)).getChildAt(0), R.id.public_tv).startsWith("林可邀请您一起做公益"));
        a.findViewById(R.id.charity_org_rl).performClick();
        // The organisation row passes the project's tenant id under "Id".
        assertEquals("org1", shadowOf(a).getNextStartedActivity().getStringExtra("Id"));

        RecyclerView posters = a.findViewById(R.id.love_feedback_recycler);
        waitUntil("posters", () -> posters.getAdapter().getItemCount() == 4);
        // The holder for position 1 is created and bound directly, so its click listener exists
        // without a layout pass.
        RecyclerView.ViewHolder poster = posters.getAdapter().createViewHolder(posters, posters.getAdapter().getItemViewType(1));
        posters.getAdapter().bindViewHolder(poster, 1);
        poster.itemView.findViewById(R.id.feedback_img).performClick();
        Intent viewer = shadowOf(a).getNextStartedActivity();
        // Its click passes both image URLs, and the viewer starts at the first of two.
        assertEquals(List.of("/files/f1.png", "/files/f2.png"), viewer.getStringArrayListExtra("imageUrls"));
        ImageViewerActivity v = Robolectric.buildActivity(ImageViewerActivity.class, viewer).setup().get();
        assertEquals("1/2", text(v, R.id.image_indicator));

        allowNextClick();
        a.findViewById(R.id.comment_tv).performClick();
        waitUntil("comment dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.content_et)).setText("一起努力");
        d.findViewById(R.id.save_btn).performClick();
        waitUntil("comment saved", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // The stored comment carries the userId of the logged-in account, checked through that
        // account's phone.
        assertEquals("13800000001", server.store.byId("account", server.store.find("comment", "content", "一起努力").get("userId").getAsString())
                .get("mobilePhone").getAsString());
        // The main looper's clock moves 1.1 seconds so that work the screen posts with a delay
        // after saving runs before the list check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        ListView messages = a.findViewById(R.id.love_msg_listView);
        // Four messages are expected once the new comment is listed.
        waitUntil("comment listed", () -> messages.getAdapter().getCount() == 4);

        allowNextClick();
        // The one-off donate button starts the form with the project id and from=1.
        a.findViewById(R.id.bottom_donation_tv3).performClick();
        waitUntil("donation screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DonationOnceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p1", next.getStringExtra("projectId"));
        assertEquals(1, next.getIntExtra("from", 0));

        allowNextClick();
        // The monthly button opens the running plan's detail, chosen by plan id, rather than the
        // stopped one or another account's plan.
        a.findViewById(R.id.bottom_donation_ly2).performClick();
        waitUntil("monthly plan", () -> shadowOf(a).peekNextStartedActivity() != null);
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(MineMonthDonateDetailActivity.class.getName() + " " + running.get("id").getAsString(),
                next.getComponent().getClassName() + " " + next.getStringExtra("Id"));
    }

    static String row(ListView lv, int position, int id) {
        // The row is built fresh from the adapter with no convertView, so it works even for
        // positions that are not on screen.
        return String.valueOf(((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText());
    }

    static int rows(ListView lv) {
        // Header views are subtracted, so row positions start at 1 after the header. -1 before an
        // adapter is set lets waits poll without a NullPointerException.
        return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - lv.getHeaderViewsCount();
    }

    @Test
    public void recordsListPaidTradesWithTheirLabelsAndFindTheCertificateByOrderNumber() throws Exception {
        // Two paid trades of 20 and 100 give an income of 120.00 and a count of 2. The unpaid
        // trade of 5 must not count.
        JsonObject zhao = paidTrade("p2", "赵六", 20, null);
        // The anonymous trade is expected to show the default name with a star mark.
        paidTrade("p2", "孙七", 100, null).addProperty("anonymous", true);
        server.store.newTrade(null, server.store.byId("project", "p2"), 5, "once");
        ProjectDonateDetailRecodeActivity r = start(ProjectDonateDetailRecodeActivity.class, "projectId", "p2");
        ListView lv = r.findViewById(R.id.listview);
        waitUntil("records", () -> rows(lv) == 2 && r.findViewById(R.id.donate_btn).isShown());
        assertEquals("120.00", text(r, R.id.income_amount));
        assertEquals("2", text(r, R.id.income_count));
        assertEquals(Set.of("来自赵六", "来自爱心人士☆"), Set.of(row(lv, 1, R.id.name_tv), row(lv, 2, R.id.name_tv)));
        EditText search = r.findViewById(R.id.search_et);
        search.setText("赵");
        // The search runs on the IME search action, not as the text changes.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("search", () -> rows(lv) == 1 && row(lv, 1, R.id.name_tv).equals("来自赵六"));

        r.findViewById(R.id.search_cert_ly).performClick();
        DonateZhengShuSearchActivity z = Robolectric.buildActivity(DonateZhengShuSearchActivity.class,
                shadowOf(r).getNextStartedActivity()).setup().get();
        ((EditText) z.findViewById(R.id.order_tv)).setText(zhao.get("tradeNo").getAsString());
        allowNextClick();
        z.findViewById(R.id.search_btn).performClick();
        waitUntil("certificate found", () -> text(z, R.id.tv2).equals("捐赠人：赵六") && z.findViewById(R.id.cert_btn).isShown());
        allowNextClick();
        z.findViewById(R.id.cert_btn).performClick();
        // The certificate button passes the found trade's id as orderId.
        assertEquals(zhao.get("id").getAsString(), shadowOf(z).getNextStartedActivity().getStringExtra("orderId"));
        ((EditText) z.findViewById(R.id.order_tv)).setText("T0000");
        allowNextClick();
        z.findViewById(R.id.search_btn).performClick();
        waitUntil("nothing found", () -> z.findViewById(R.id.error_tv1).isShown() && !z.findViewById(R.id.cert_btn).isShown());
        allowNextClick();
        z.findViewById(R.id.wx_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The dialog fragment is committed asynchronously, hence the looper idle before the
        // lookup.
        assertTrue(z.getSupportFragmentManager().findFragmentByTag("searchImageDialog").isAdded());
    }

    @Test
    public void progressIsPagedAndSearchedAndOpensAnArticle() throws Exception {
        loginAs("13800000011");
        for (int i = 1; i <= 10; i++) {
            // Days cycle through i % 9 + 1, so i = 9 gives day 01 and i = 10 gives day 02.
            server.store.add("article", Json.of("projectId", "p2", "projectType", 1, "title", "第" + i + "次巡检",
                    "creator", "清泉公益促进会", "pubTime", "2026-12-0" + (i % 9 + 1) + " 08:00:00", "content", "<p>正常</p>", "hits", 0));
        }
        DonationProgressMoreActivity m = start(DonationProgressMoreActivity.class, "projectId", "p2");
        ListView lv = m.findViewById(R.id.listview);
        // The count shows 11 because the store already holds one more article for p2 besides these
        // ten, and one page shows 10 rows.
        waitUntil("first page", () -> rows(lv) == 10 && text(m, R.id.count_tv).equals("共11条进展"));
        // A load-more the server fails once: the next one asks for the same page again.
        failOnce("/api/cms/article/front/jet/listPage");
        loadMore(m.findViewById(R.id.refresh));
        waitUntil("load-more failed", () -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
        loadMore(m.findViewById(R.id.refresh));
        waitUntil("second page", () -> rows(lv) == 11);
        EditText search = m.findViewById(R.id.search_et);
        search.setText("蓄水池");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search resets paging, so the single match comes from the first page.
        waitUntil("search from the first page", () -> rows(lv) == 1 && text(m, R.id.count_tv).equals("共1条进展"));

        shadowOf(lv).performItemClick(0);
        Intent open = shadowOf(m).getNextStartedActivity();
        assertEquals("a4", open.getStringExtra("Id"));
        DonationProgressDetailActivity d = Robolectric.buildActivity(DonationProgressDetailActivity.class, open).setup().get();
        waitUntil("article", () -> text(d, R.id.name_tv).equals("首个蓄水池开工") && d.findViewById(R.id.donation_btn).isShown());
        assertEquals("2026-11-02  由清泉公益促进会发布", text(d, R.id.time_tv));
        assertEquals("已阅读6", text(d, R.id.count_tv));
    }

    /** Calls the listener the screen gave its refresh layout, as a pull-up at the list's end does. */
    public static void loadMore(ViewGroup refresh) throws Exception {
        // getDeclaredField searches only refresh's runtime class, so the field must be declared
        // there. The value is cast to the library's RefreshListenerAdapter and called as a pull-up
        // would.
        java.lang.reflect.Field f = refresh.getClass().getDeclaredField("listener");
        f.setAccessible(true);
        ((com.lcodecore.tkrefreshlayout.RefreshListenerAdapter) f.get(refresh)).onLoadMore((com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout) refresh);
    }

    @Test
    public void financialRecordsShowPeriodsAndDownloadTheirFilesAndLinkTheOrganisation() throws Exception {
        loginAs("13800000012");
        // Granted so the download is not held up by a storage permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FinancialRecordsActivity f = start(FinancialRecordsActivity.class, "projectId", "p1");
        waitUntil("disclosure", () -> text(f, R.id.list_count_tv).equals("2条") && text(f, R.id.name_tv).equals("乡村儿童助学计划"));
        assertEquals("财务披露周期    2026-09-01至2026-10-31", text(f, R.id.time_tv));
        // The summary shows the disclosed total for the period.
        assertEquals("20000.50元", text(f, R.id.sum_amount_tv));
        assertEquals("没有更多数据", text(f, R.id.list_more_tv));
        ViewGroup list = f.findViewById(R.id.listview);
        TextView file = list.getChildAt(1).findViewById(R.id.file_name_tv);
        assertEquals("2026年9月支出明细.pdf", String.valueOf(file.getText()));
        file.performClick();
        waitUntil("download", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("文件下载成功："));
        // The saved file's path follows the success prefix in the toast, and its content is read
        // back as UTF-8.
        String path = ShadowToast.getTextOfLatestToast().substring("文件下载成功：".length());
        assertTrue(new String(java.nio.file.Files.readAllBytes(new java.io.File(path).toPath()), "UTF-8").contains("采购文具并送达三所小学"));

        allowNextClick();
        f.findViewById(R.id.charity_org_rl).performClick();
        OrgDetailActivity o = Robolectric.buildActivity(OrgDetailActivity.class, shadowOf(f).getNextStartedActivity()).setup().get();
        waitUntil("organisation", () -> text(o, R.id.name_tv).equals("青禾公益基金会"));
        // The expected count is computed from the store's paid trades for org1 at this moment, so
        // trades seeded earlier are included.
        long paid = server.store.paidTrades(null).stream().filter(t -> "org1".equals(t.get("tenantId").getAsString())).count();
        assertEquals(String.valueOf(paid), text(o, R.id.tv2));
        assertEquals("2", text(o, R.id.tv3));
        assertEquals("联系方式：010-12345678", text(o, R.id.tel_tv));
    }

    /** A token not logged in, as the app holds one from its start. */
    static void guestToken() {
        // The token is requested and both callbacks are ignored. Completion is detected by polling
        // the stored X_TOKEN until it is non-empty.
        TokenManager.getInstance(RuntimeEnvironment.getApplication()).getToken(new TokenManager.TokenCallback() {
            public void onSuccess(String token) {
            }

            public void onFailure(String error) {
            }
        });
        waitUntil("guest token", () -> !SpUtils.getString(RuntimeEnvironment.getApplication(), "X_TOKEN").isEmpty());
    }

    @Test
    public void anEndedProjectTakesNoDonationsAndAGuestMustLogInToComment() throws Exception {
        JsonArray ways = new JsonArray();
        ways.add(1);
        // State 30 with an end time in the past marks the project as ended.
        server.store.add("project", Json.of("id", "p9", "name", "已结束的项目", "tenantId", "org1", "manageOrgid", "org1", "accId", "acc-p9",
                "state", 30, "type", 1, "endTime", "2020-01-01 00:00:00", "targetAmount", 1000, "wechatFundraisingMethod", "1",
                "donateWays", ways, "content", "<p>已结束</p>"));
        guestToken();
        ProjectDetailActivity a = start(ProjectDetailActivity.class, "projectId", "p9");
        // The ended project shows the no-donation block in place of the donate block.
        waitUntil("no donations", () -> a.findViewById(R.id.noreceive_donation_ly).isShown() && !a.findViewById(R.id.receive_donation_ly).isShown());
        a.findViewById(R.id.comment_tv).performClick();
        // A guest tapping comment is sent to login.
        waitUntil("login", () -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        DonationOnceActivity once = start(DonationOnceActivity.class, "projectId", "p9", "from", 1);
        // The donation form opened on an ended project finishes itself.
        waitUntil("form closes", once::isFinishing);
    }
}
