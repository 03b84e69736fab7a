/*
 * Robolectric tests for the pair-donation screens, run against the stub server's store. They cover
 * the recipient list with its filters and paging, a recipient's detail and ordering, the
 * province/stage picker screen, my pairings with the certificate, and the receipt checks. Orders
 * go through one chain of helpers. detail waits for a recipient to load, orderPopup taps donate
 * and waits for a new order popup, and confirmOrder fills name and phone and confirms. next waits
 * for the started intent, and order strings these together and returns the trade the server
 * stored. @Before drops every pair trade and turns automatic receipts off for ic1, so each test
 * starts with all recipients unpaired.
 */
package com.selvavio.andr.pair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvavio.andr.AppTestBase;
import com.selvavio.andr.R;
import com.selvavio.andr.activity.DonationPairListActivity;
import com.selvavio.andr.activity.LoginActivity;
import com.selvavio.andr.activity.MinePairDonateActivity;
import com.selvavio.andr.activity.PairDonationActivity;
import com.selvavio.andr.activity.PairPersonDetailActivity;
import com.selvavio.andr.activity.PaymentSelectActivity;
import com.selvavio.andr.bean.AreaBean;
import com.selvavio.andr.bean.PairPersonBean;
import com.selvavio.andr.bean.ProjectBean;
import com.selvavio.andr.views.PairCreateOrderPop;
import com.selvavio.andr.views.ProvinceGradePop;
import com.selvavio.stub.Json;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Pair donations: the recipient list and its filters, a recipient, pairing orders, my pairings, certificates. */
public class PairDonationScreensTest extends AppTestBase {

    @Before
    public void noPairings() {
        // Only trades of type "pair" are removed, and other trades stay in the store.
        server.store.table("trade").removeIf(t -> "pair".equals(Json.str(t, "type")));
        // Tests that need the receipt part of the order popup turn this flag back on themselves.
        server.store.byId("invoiceConfig", "ic1").addProperty("donationAuto", false);
    }

    private static <T extends Activity> T start(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static Intent person(String id) {
        // Every recipient here belongs to project p1, which the detail screen needs in order to
        // load the project and organisation.
        return new Intent(RuntimeEnvironment.getApplication(), PairPersonDetailActivity.class).putExtra("Id", id).putExtra("projectId", "p1");
    }

    private static Intent next(Activity from) {
        Intent[] opened = new Intent[1];
        // The one-element array carries the intent out of the lambda. The call consumes the
        // intent, so a second call waits for a later screen.
        waitUntil("a screen opened", () -> (opened[0] = shadowOf(from).getNextStartedActivity()) != null);
        return opened[0];
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The names of the recipients a list shows. */
    private static List<String> names(ListView lv) {
        // Null items are skipped. ProjectBean rows give the project name, and every other item is
        // cast to PairPersonBean, so a third type fails the cast.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o != null) {
                out.add(o instanceof ProjectBean ? ((ProjectBean) o).getName() : ((PairPersonBean) o).getName());
            }
        }
        return out;
    }

    /** Taps the row of the area picker named name, once it shows. */
    private static void area(ListView lv, String name) {
        // The picker reloads its rows after each tap on a level. This waits until a row with the
        // given name appears, and the first match wins. The click goes to a view built by the
        // adapter, so the adapter's own row listener handles it.
        int[] at = {-1};
        waitUntil(name, () -> {
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                Object o = lv.getAdapter().getItem(i);
                if (o != null && name.equals(((AreaBean) o).getName())) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        lv.getAdapter().getView(at[0], null, lv).performClick();
    }

    /** The order popup that opens after a click on a donate button. */
    private static View orderPopup(View donate) {
        // The popup shown before the tap is remembered, so a popup still showing from an earlier
        // order cannot pass for the new one.
        PopupWindow before = popup();
        donate.performClick();
        waitUntil("order popup", () -> popup() instanceof PairCreateOrderPop && popup() != before);
        return popup().getContentView();
    }

    /**
     * Typing the fields and pressing confirm is all that happens here. Callers wait for the
     * outcome, which is a toast or a payment screen.
     */
    private static void confirmOrder(View pop, String name, String phone) {
        ((EditText) pop.findViewById(R.id.name_et)).setText(name);
        ((EditText) pop.findViewById(R.id.phone_et)).setText(phone);
        pop.findViewById(R.id.sure_tv).performClick();
    }

    /** A recipient's screen once the recipient has loaded. */
    private static PairPersonDetailActivity detail(String id) {
        PairPersonDetailActivity detail = start(PairPersonDetailActivity.class, person(id));
        // The donate button's text contains the amount in 元 only after the recipient has loaded,
        // which is what makes it safe to tap.
        waitUntil("recipient", () -> text(detail.getWindow().getDecorView(), R.id.donation_btn).contains("元"));
        return detail;
    }

    /** Orders a pairing with a recipient from its detail screen; the trade made. */
    private static JsonObject order(String personId) {
        // Each call opens a fresh detail screen. The payment screen must come with from = 4, and
        // its orderId extra is the key for looking up the trade.
        PairPersonDetailActivity detail = detail(personId);
        confirmOrder(orderPopup(detail.findViewById(R.id.donation_btn)), "王五", "13900000082");
        Intent pay = next(detail);
        assertEquals(PaymentSelectActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(4, pay.getIntExtra("from", 0));
        return server.store.byId("trade", pay.getStringExtra("orderId"));
    }

    @Test
    public void listFiltersByStageThenAreaAndOpensARecipient() throws Exception {
        loginAs("13900000081");
        DonationPairListActivity list = start(DonationPairListActivity.class, null);
        ListView lv = list.findViewById(R.id.listview);
        // Four recipients are open before any filter is applied. Each later filter narrows this
        // same list in place.
        waitUntil("all open recipients", () -> names(lv).equals(Arrays.asList("李小明", "王小红", "张华", "刘芳")));
        assertEquals("提供一学年学习生活补助1500元", text(lv.getAdapter().getView(1, null, lv), R.id.content_tv));

        list.findViewById(R.id.edu_level_select).performClick();
        Dialog stages = ShadowDialog.getLatestDialog();
        // The stage dialog's choice takes effect only when its confirm button is pressed.
        shadowOf((ListView) stages.findViewById(R.id.edu_level_list)).performItemClick(1);
        stages.findViewById(R.id.confirm).performClick();
        waitUntil("primary pupils", () -> names(lv).equals(Arrays.asList("李小明", "刘芳")));
        assertEquals("小学生", text(list.getWindow().getDecorView(), R.id.edu_level_select));

        list.findViewById(R.id.area_select).performClick();
        View picker = popup().getContentView();
        ListView areas = picker.findViewById(R.id.list_view);
        // Province, prefecture and city are picked in turn. Each tap loads the next level into the
        // same list.
        area(areas, "四川省");
        area(areas, "凉山彝族自治州");
        area(areas, "西昌市");
        picker.findViewById(R.id.sure_tv).performClick();
        waitUntil("primary pupils in Xichang", () -> names(lv).equals(Arrays.asList("李小明")));
        assertEquals("四川省 凉山彝族自治州 西昌市", text(list.getWindow().getDecorView(), R.id.area_select));

        // The row's donate button opens the recipient's detail with its id and project.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.donation_btn).performClick();
        Intent opened = next(list);
        assertEquals(PairPersonDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("pu1", opened.getStringExtra("Id"));
        assertEquals("p1", opened.getStringExtra("projectId"));

        // Picking only a province widens the area filter again while the stage filter stays in
        // place.
        list.findViewById(R.id.area_select).performClick();
        View province = popup().getContentView();
        area(province.findViewById(R.id.list_view), "贵州省");
        province.findViewById(R.id.sure_tv).performClick();
        waitUntil("primary pupils in Guizhou", () -> names(lv).equals(Arrays.asList("刘芳")));
    }

    @Test
    public void listPagesAndKeepsItsRowsPastTheLastPage() throws Exception {
        for (int i = 0; i < 8; i++) {
            // Eight extra recipients bring the open list to 4 + 8 = 12, which is one full page of
            // 10 and a second page of 2.
            server.store.add("pairPerson", Json.of("id", "extra" + i, "itemId", "p1", "itemType", "1", "tenantId", "org1",
                    "name", "学生" + i, "sex", "1", "eduStage", "1", "eduLevel", "1-1"));
        }
        try {
            DonationPairListActivity list = start(DonationPairListActivity.class, null);
            ListView lv = list.findViewById(R.id.listview);
            TwinklingRefreshLayout refresh = list.findViewById(R.id.refresh);
            // beginLoadMore is private, so it is called through reflection to stand in for a
            // pull-up.
            Method pull = TwinklingRefreshLayout.class.getDeclaredMethod("beginLoadMore");
            pull.setAccessible(true);
            waitUntil("page 1", () -> names(lv).size() == 10);
            pull.invoke(refresh);
            waitUntil("page 2", () -> names(lv).size() == 12 && lv.getTranslationY() == 0);
            pull.invoke(refresh);
            // The third pull gets an empty page. Waiting for the list to slide back to rest shows
            // the reply was handled, and the 12 rows must survive it.
            waitUntil("page 3 answered", () -> lv.getTranslationY() == 0);
            assertEquals(12, names(lv).size());
            assertEquals("学生7", names(lv).get(11));
        } finally {
            // The extras are removed in finally, because the recipient table is shared by later
            // tests even when this one fails.
            server.store.table("pairPerson").removeIf(p -> Json.str(p, "id").startsWith("extra"));
        }
    }

    @Test
    public void recipientDetailOrdersAPairingAndAnUnpaidOrderIsContinued() throws Exception {
        loginAs("13900000082");
        PairPersonDetailActivity detail = start(PairPersonDetailActivity.class, person("pu1"));
        View v = detail.getWindow().getDecorView();
        waitUntil("recipient and project", () -> "李小明".equals(text(v, R.id.name_tv)) && "乡村儿童助学计划".equals(text(v, R.id.project_name_tv)));
        assertEquals("四年级", text(v, R.id.grade_tv));
        assertEquals("四川省凉山彝族自治州西昌市", text(v, R.id.area_tv));
        assertEquals("电话：138****0001", text(v, R.id.tv1));
        assertEquals("心愿：想要一套课外书", text(v, R.id.tv3));
        assertEquals("善款由【青禾公益基金会接收】", text(v, R.id.recept_tv));
        assertEquals("捐1000.0元助我再上一年学", text(v, R.id.donation_btn));

        // The new trade is unpaid (payState 0) for the recipient's 1000 amount. It carries the
        // recipient's area code and the donor name typed in the popup.
        JsonObject trade = order("pu1");
        assertEquals("pair", Json.str(trade, "type"));
        assertEquals(1000, Json.num(trade, "amount"), 0);
        assertEquals(0, Json.num(trade, "payState"), 0);
        assertEquals("pu1", Json.str(trade, "pairUserId"));
        assertEquals("513401", Json.str(trade, "areaCode"));
        assertEquals("王五", Json.str(trade, "donationName"));

        // With an unpaid order on file, the detail offers to continue paying instead of ordering
        // afresh.
        assertEquals("继续支付1000.0元助我再上一年学", text(detail("pu1").getWindow().getDecorView(), R.id.donation_btn));
        // Ordering again returns the same trade id, so the unpaid order is reused and no second
        // trade is made.
        assertEquals(Json.str(trade, "id"), Json.str(order("pu1"), "id"));
    }

    @Test
    public void pairDonationChoosesProvinceAndStageAndOrdersOnlyAnOpenRecipient() throws Exception {
        loginAs("13900000083");
        PairDonationActivity pair = start(PairDonationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PairDonationActivity.class).putExtra("projectId", "p1").putExtra("from", 4));
        // The screen opens its province/stage popup by itself once the data has loaded.
        waitUntil("filter popup", () -> popup() instanceof ProvinceGradePop);
        View filter = popup().getContentView();
        ListView provinces = filter.findViewById(R.id.plistview);
        ListView grades = filter.findViewById(R.id.glistview);
        assertEquals(2, provinces.getAdapter().getCount());
        assertEquals("高中    (结对标准：2000.0元/学年)", text(grades.getAdapter().getView(3, null, grades), R.id.tv));

        shadowOf(provinces).performItemClick(0);
        filter.findViewById(R.id.grade_tv).performClick();
        shadowOf(grades).performItemClick(3);
        filter.findViewById(R.id.sure_tv).performClick();
        // No recipient matches the first province at the fourth stage. The popup then stays open
        // with a toast instead of closing.
        waitUntil("no senior pupil in Sichuan", () -> "该条件下暂无结对人，请重新选择！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(popup().isShowing());

        shadowOf(provinces).performItemClick(1);
        shadowOf(grades).performItemClick(1);
        filter.findViewById(R.id.sure_tv).performClick();
        ViewPager pager = pair.findViewById(R.id.viewPager);
        waitUntil("one card", () -> pager.getChildCount() == 1);
        View card = pager.getChildAt(0);
        assertEquals("刘芳", text(card, R.id.name_tv));
        assertEquals("二年级", text(card, R.id.grade_tv));
        assertEquals("提供一学年学习生活补助1000.0元", text(card, R.id.into_tv));

        View order = orderPopup(card.findViewById(R.id.donation_btn));
        assertEquals("捐赠1000.0元，为刘芳提供一学年学习生活补助", text(order, R.id.title));
        // Ticking the radio view marks the order anonymous, and the stored trade reads "true".
        order.findViewById(R.id.radio_view).performClick();
        confirmOrder(order, "赵六", "13900000083");
        Intent pay = next(pair);
        JsonObject trade = server.store.byId("trade", pay.getStringExtra("orderId"));
        assertEquals("pu4", Json.str(trade, "pairUserId"));
        assertEquals("true", Json.str(trade, "isAnonymous"));
        assertEquals("https://org1.charity.example/", Json.str(trade, "returnUrl"));

        // Once paid the recipient is paired: the card still shown takes no second order.
        server.store.markPaid(Json.str(trade, "id"));
        confirmOrder(orderPopup(card.findViewById(R.id.donation_btn)), "赵六", "13900000083");
        waitUntil("refused", () -> "该结对对象已被结对，请选择其他结对对象".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(pair).getNextStartedActivity());
    }

    @Test
    public void myPairingsCountPaidOrdersAndShowTheCertificate() throws Exception {
        MinePairDonateActivity anonymous = start(MinePairDonateActivity.class, null);
        // The summary and the list each wait for the token, and each refused request opens the login.
        for (int i = 0; i < 2; i++) {
            // Called twice because each of the two refused requests starts its own login screen.
            assertEquals(LoginActivity.class.getName(), next(anonymous).getComponent().getClassName());
        }

        loginAs("13900000084");
        // One paid trade and one unpaid trade. Only the paid one counts toward the 1000 total and
        // the counts of 1.
        server.store.markPaid(Json.str(order("pu1"), "id"));
        JsonObject unpaidTrade = order("pu2");

        MinePairDonateActivity mine = start(MinePairDonateActivity.class, null);
        View v = mine.getWindow().getDecorView();
        ListView lv = mine.findViewById(R.id.listview);
        waitUntil("totals and orders", () -> "已捐赠1000元".equals(text(v, R.id.donation_count)) && names(lv).size() == 2);
        assertEquals("1", text(v, R.id.total_count));
        assertEquals("1", text(v, R.id.already_count_tv));
        // The unpaid order is listed first and offers a pay button. That button goes straight to
        // payment with from = 4 for the same trade.
        View unpaid = lv.getAdapter().getView(0, null, lv);
        assertEquals("未支付", text(unpaid, R.id.status));
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.topay_tv).getVisibility());
        unpaid.findViewById(R.id.topay_tv).performClick();
        Intent pay = next(mine);
        assertEquals(PaymentSelectActivity.class.getName() + " 4", pay.getComponent().getClassName() + " " + pay.getIntExtra("from", 0));
        assertEquals(Json.str(unpaidTrade, "id"), pay.getStringExtra("orderId"));
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("已支付", text(row, R.id.status));
        assertEquals("结对1人，捐赠1000.0元", text(row, R.id.donate_count));

        row.findViewById(R.id.certificate_tv).performClick();
        DialogFragment[] card = new DialogFragment[1];
        // The certificate is a DialogFragment found by tag. Its view appears only after the
        // fragment is attached, so the wait checks the fragment, its view and the loaded name
        // together.
        waitUntil("certificate", () -> (card[0] = (DialogFragment) mine.getSupportFragmentManager().findFragmentByTag("zhengshuDialog")) != null
                && card[0].getView() != null && "姓名：李小明".equals(text(card[0].getView(), R.id.name_tv)));
        View c = card[0].getView();
        assertEquals("性别：男", text(c, R.id.sex_tv));
        assertEquals("年级：四年级", text(c, R.id.grade_tv));
        assertEquals("资助标准：1000.0元/学年", text(c, R.id.donate_good_tv));
        assertEquals("捐赠人：王五", text(c, R.id.donate_name_tv));
        assertEquals("青禾公益基金会", text(c, R.id.tenant_name_tv));
        // The certificate date is today's date, formatted the same way as the expected string.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()), text(c, R.id.time_tv));

        // The paired recipient leaves the open list and its screen offers no donation.
        DonationPairListActivity list = start(DonationPairListActivity.class, null);
        ListView open = list.findViewById(R.id.listview);
        // The paid recipient no longer appears in the open list, leaving three.
        waitUntil("open recipients", () -> names(open).equals(Arrays.asList("王小红", "张华", "刘芳")));
        PairPersonDetailActivity detail = start(PairPersonDetailActivity.class, person("pu1"));
        waitUntil("paired recipient", () -> "李小明".equals(text(detail.getWindow().getDecorView(), R.id.name_tv)));
        // A paired recipient's detail hides the whole donation area.
        assertEquals(View.GONE, detail.findViewById(R.id.donation_ly).getVisibility());
    }

    @Test
    public void aReceiptIssuingOrganisationNeedsDonorNameAndPhone() throws Exception {
        JsonObject me = loginAs("13900000085");
        // A default company title is stored for this user. Together with automatic receipts turned
        // on, it makes the order popup show and prefill the receipt part.
        server.store.add("invoiceTitle", Json.of("userId", Json.str(me, "id"), "title", "青禾科技有限公司",
                "titleType", 1, "dutyNumber", "91510100MA6C000001", "email", "qh@example.com", "theDefault", true));
        server.store.byId("invoiceConfig", "ic1").addProperty("donationAuto", true);
        PairPersonDetailActivity detail = detail("pu3");
        View pop = orderPopup(detail.findViewById(R.id.donation_btn));
        PopupWindow order = popup();
        waitUntil("receipt part shown", () -> pop.findViewById(R.id.invoice_ly).getVisibility() == View.VISIBLE);

        pop.findViewById(R.id.sure_tv).performClick();
        // An empty donor name is refused first.
        waitUntil("name asked", () -> "请填写捐赠人".equals(ShadowToast.getTextOfLatestToast()));
        // A company title picked, then the donor name typed: the receipt becomes the donor's own.
        waitUntil("titles loaded", () -> !((List<?>) ReflectionHelpers.getField(order, "mTitleList")).isEmpty());
        pop.findViewById(R.id.invoice_title_rl).performClick();
        shadowOf((ListView) popup().getContentView().findViewById(R.id.plistview)).performItemClick(0);
        // Picking the company title fills in its tax number.
        assertEquals("91510100MA6C000001", text(pop, R.id.invoice_number_tv));
        ((EditText) pop.findViewById(R.id.name_et)).setText("王五");
        // Typing the donor name afterwards overwrites the receipt title with that name.
        assertEquals("王五", text(pop, R.id.invoice_title_et));
        pop.findViewById(R.id.sure_tv).performClick();
        // Without a phone number the order is still refused. No screen starts and no trade is
        // stored for this recipient.
        waitUntil("phone asked", () -> "请设置捐赠人联系方式".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertTrue(server.store.where("trade", "pairUserId", "pu3").isEmpty());

        ((EditText) pop.findViewById(R.id.phone_et)).setText("13900000085");
        pop.findViewById(R.id.sure_tv).performClick();
        JsonObject trade = server.store.byId("trade", next(detail).getStringExtra("orderId"));
        // The stored receipt is a personal one in the donor's name (userType "0"). The company's
        // tax number and email are left empty, and the amount is this recipient's 2000.
        assertEquals("王五", Json.str(trade, "title"));
        assertEquals("0", Json.str(trade, "userType"));
        assertEquals("", Json.str(trade, "taxpayerNum"));
        assertEquals("", Json.str(trade, "email"));
        assertEquals(2000, Json.num(trade, "amount"), 0);
    }
}
