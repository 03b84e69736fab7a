/*
 * Exercises the home screen's project and wish tabs under Robolectric against the test server's
 * store. Lists are read by inflating adapter rows, labelled views are found by their text and
 * clicked through the nearest listening parent, and private fields are read by reflection. Tests
 * that add or change store rows put them back in finally blocks, so the other tests see the store
 * as before. The file also checks TokenManager's caching and expiry, a login the server does not
 * recognize, Tool's validators and formatters, and BaseResponse.parse on malformed bodies.
 */
package com.selvavio.andr.home;

import static com.selvavio.andr.home.StartAndHomeTest.main;
import static com.selvavio.andr.home.StartAndHomeTest.next;
import static com.selvavio.andr.home.StartAndHomeTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvavio.andr.AppTestBase;
import com.selvavio.andr.R;
import com.selvavio.andr.activity.LoginActivity;
import com.selvavio.andr.activity.MainActivity;
import com.selvavio.andr.activity.MoreWishListActivity;
import com.selvavio.andr.activity.PaymentSelectActivity;
import com.selvavio.andr.activity.ProjectDetailActivity;
import com.selvavio.andr.activity.WishDetailActivity;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.ProjectBean;
import com.selvavio.andr.util.SpUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.util.WebEvent;
import com.selvavio.andr.views.WishCreateOrderPop;
import com.selvavio.stub.Json;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

public class HomeTabsTest extends AppTestBase {

    /**
     * Looks only at fields declared on the object's own class, not inherited ones. A missing field
     * or refused access becomes an IllegalStateException, so the test fails on the spot.
     */
    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds each row afresh with getView and reads one view id from it. The loop stops at the
     * first null item, so a list whose first item is null yields no rows.
     */
    private static List<String> rows(ListView list, int id) {
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount() && list.getAdapter().getItem(i) != null; i++) {
            out.add(text(list.getAdapter().getView(i, null, list), id));
        }
        return out;
    }

    /** Clicks the view, or the nearest parent that listens for clicks. */
    private static void tap(View v) {
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The first view under root showing the text. */
    private static View find(View root, String text) {
        // Searches depth-first with children in order, so the first match in layout order wins.
        // contentEquals compares the TextView's CharSequence directly.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void projectTabFiltersByCategoryAndLabelAndOpensAProject() throws Exception {
        // Tab 1 is ready when three project rows and five second-level entries show. The
        // first-level row holds four categories.
        MainActivity a = main(1);
        View v = tab(a, "project_fragment");
        ListView list = v.findViewById(R.id.listview);
        ViewGroup second = v.findViewById(R.id.second_category_container);
        waitUntil("all projects", () -> rows(list, R.id.title_tv).size() == 3 && second.getChildCount() == 5);
        assertEquals(4, ((ViewGroup) v.findViewById(R.id.first_category_container)).getChildCount());

        // "更多" opens a dialog of all labels. Choosing "饮水" and confirming narrows the list to that
        // label's single project.
        tap(find(second, "更多"));
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.category_container);
        tap(find(dialog, "饮水"));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        waitUntil("the label's project", () -> rows(list, R.id.title_tv).equals(List.of("山区饮水安全工程")));

        // Choosing a first-level category replaces the list with its two projects and trims the
        // second row to four entries.
        tap(find(v.findViewById(R.id.first_category_container), "助学兴教"));
        waitUntil("the category's projects", () -> rows(list, R.id.title_tv).equals(List.of("乡村儿童助学计划", "点亮微心愿"))
                && second.getChildCount() == 4);
        assertEquals("0 人次已参与", text(list.getAdapter().getView(0, null, list), R.id.count_tv));
        // Position 1 is the second row, "点亮微心愿", whose project id p3 must be passed to
        // ProjectDetailActivity.
        list.performItemClick(null, 1, 1);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ProjectDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("p3", open.getStringExtra("projectId"));

        // Each pair is a tile id and the from value its screen must receive. Tiles 1 and 3 open
        // the same list activity with from 3 and 2.
        int[][] tiles = {{R.id.donation1_ly, 3}, {R.id.donation2_ly, 4}, {R.id.donation3_ly, 2}, {R.id.donation4_ly, 21}};
        String[] lists = {"DonationMonthTogetherListActivity", "DonationPairListActivity", "DonationMonthTogetherListActivity", "DonationGroupListActivity"};
        for (int i = 0; i < tiles.length; i++) {
            allowNextClick();
            v.findViewById(tiles[i][0]).performClick();
            open = shadowOf(a).getNextStartedActivity();
            assertEquals("com.selvavio.andr.activity." + lists[i], open.getComponent().getClassName());
            assertEquals(tiles[i][1], open.getIntExtra("from", 0));
        }
    }

    @Test
    public void projectListPagesThroughThePullToRefreshStandIn() throws Exception {
        // Nine extra org1 projects join the three existing ones, making twelve. Page one shows ten
        // rows and page two adds the last two.
        for (int i = 0; i < 9; i++) {
            server.store.add("project", Json.of("id", "extra" + i, "name", "测试项目" + i, "tenantId", "org1", "projectNature", 1));
        }
        try {
            MainActivity a = main(1);
            View v = tab(a, "project_fragment");
            ListView list = v.findViewById(R.id.listview);
            TwinklingRefreshLayout refresh = v.findViewById(R.id.refresh);
            // The layout's private listener is fetched so that load-more and refresh can be fired
            // without simulating a drag.
            RefreshListenerAdapter pull = (RefreshListenerAdapter) field(refresh, "listener");
            waitUntil("page 1", () -> rows(list, R.id.title_tv).size() == 10);
            pull.onLoadMore(refresh);
            waitUntil("page 2", () -> rows(list, R.id.title_tv).size() == 12);
            // The twelfth row is "测试项目8", the last extra added.
            assertEquals("测试项目8", rows(list, R.id.title_tv).get(11));
            // A load-more past the end followed by a refresh must leave exactly page one again,
            // which is ten rows.
            pull.onLoadMore(refresh);
            pull.onRefresh(refresh);
            waitUntil("page 1 again", () -> rows(list, R.id.title_tv).size() == 10);
        } finally {
            server.store.table("project").removeIf(p -> p.get("id").getAsString().startsWith("extra"));
        }
    }

    @Test
    public void wishTabShowsTheWishProjectItsCountsAndTheWishesOfAnArea() throws Exception {
        loginAs("13800000011");
        // Tab 3 is ready when three wish rows show and the lit-wish count reads 1. The unlit count
        // is 3.
        MainActivity a = main(3);
        View v = tab(a, "wish_fragment");
        ListView wishes = v.findViewById(R.id.wish_listview);
        waitUntil("the wishes", () -> rows(wishes, R.id.name_tv).size() == 3 && "1".equals(text(v, R.id.lighted_wish_num_tv)));
        assertEquals("3", text(v, R.id.unlight_wish_num_tv));
        assertEquals("帮助困境儿童实现一个小小的心愿", text(v, R.id.projectinfo_tv));
        assertEquals("张**", rows(wishes, R.id.name_tv).get(0));
        // The map's option string is read by reflection and must give "四川" the value 3.
        waitUntil("the map", () -> String.valueOf(field(v.findViewById(R.id.map_echart_view), "mOption"))
                .contains("{\"name\":\"四川\",\"value\":3"));

        allowNextClick();
        v.findViewById(R.id.area_layout).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView areas = pop.getContentView().findViewById(R.id.list_view);
        // The picker moves from province to city to district. Index 0 is "四川省", and index 1 at
        // city level, "凉山彝族自治州", shows its single district.
        waitUntil("provinces", () -> rows(areas, R.id.name_tv).equals(List.of("四川省", "贵州省", "广东省", "北京市")));
        areas.getAdapter().getView(0, null, areas).performClick();
        waitUntil("cities", () -> rows(areas, R.id.name_tv).equals(List.of("成都市", "凉山彝族自治州")));
        areas.getAdapter().getView(1, null, areas).performClick();
        waitUntil("districts", () -> rows(areas, R.id.name_tv).equals(List.of("西昌市")));
        // Confirming applies the pick, which shows two wishes. The label names only the province
        // and the city.
        pop.getContentView().findViewById(R.id.sure_tv).performClick();
        waitUntil("the area's wishes", () -> rows(wishes, R.id.wish_tv).equals(List.of("书包", "运动鞋")));
        assertEquals("四川省 凉山彝族自治州", text(v, R.id.area_select));

        // The second row opens WishDetailActivity with wish id w2.
        wishes.getAdapter().getView(1, null, wishes).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(WishDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("w2", open.getStringExtra("wishId"));

        for (int[] choice : new int[][]{{0, 3}, {3, 0}}) {   // 四川省 alone: its three wishes; 北京市: none
            allowNextClick();
            v.findViewById(R.id.area_layout).performClick();
            View again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            ListView provinces = again.findViewById(R.id.list_view);
            waitUntil("provinces", () -> rows(provinces, R.id.name_tv).size() == 4);
            // Confirming straight after choosing a province filters by that province alone.
            provinces.getAdapter().getView(choice[0], null, provinces).performClick();
            again.findViewById(R.id.sure_tv).performClick();
            waitUntil("the province's wishes", () -> rows(wishes, R.id.wish_tv).size() == choice[1]);
        }
    }

    @Test
    public void wishTabWithoutAWishProjectStaysUpWithoutAnError() {
        // Emptying p3's labelIds leaves the wish tab's project query with no match. The old value
        // is restored in finally.
        JsonObject wishProject = server.store.byId("project", "p3");
        String labels = Json.str(wishProject, "labelIds");
        wishProject.addProperty("labelIds", "");   // the wish tab asks for projects with this label only
        try {
            MainActivity a = main(3);
            View v = tab(a, "wish_fragment");
            // The tab logs each answer as its callback starts; the project page comes back empty.
            waitUntil("the empty project page", () -> ShadowLog.getLogsForTag("result==").stream()
                    .anyMatch(l -> l.msg.contains("\"list\":[]")));
            assertNull(ShadowToast.getTextOfLatestToast());   // no "获取数据失败"
            assertFalse(a.isFinishing());
            assertTrue(v.findViewById(R.id.wish_listview).isShown());
        } finally {
            wishProject.addProperty("labelIds", labels);
        }
    }

    @Test
    public void aProvinceTappedOnTheMapListsItsWishes() throws Exception {
        loginAs("13800000013");
        MainActivity a = main(3);
        View v = tab(a, "wish_fragment");
        waitUntil("the wishes", () -> rows(v.findViewById(R.id.wish_listview), R.id.name_tv).size() == 3);
        ((WebEvent) shadowOf((WebView) v.findViewById(R.id.map_echart_view)).getJavascriptInterface("jump")).onChartClick(0, "贵州");
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals("贵州省", open.getStringExtra("province"));
        // The started intent is replayed into MoreWishListActivity, which must list that
        // province's one wish.
        ListView wishes = Robolectric.buildActivity(MoreWishListActivity.class, open).setup().get().findViewById(R.id.wish_listview);
        waitUntil("the province's wishes", () -> rows(wishes, R.id.wish_tv).equals(List.of("绘本")));
    }

    @Test
    public void lightingAWishCreatesItsOrderAndStartsAPaymentThatStaysUnpaid() throws Exception {
        JsonObject me = loginAs("13800000012");
        try {
            lightTheThirdWish(me);
        } finally {
            // Wish trades made by the test are removed even if it fails, so paidTrades and other
            // trade checks elsewhere start from the same rows.
            server.store.table("trade").removeIf(t -> "wish".equals(Json.str(t, "type")));
        }
    }

    private void lightTheThirdWish(JsonObject me) {
        MainActivity a = main(3);
        Object wishTab = a.getSupportFragmentManager().findFragmentByTag("wish_fragment");
        ListView wishes = tab(a, "wish_fragment").findViewById(R.id.wish_listview);
        // Besides the three rows, the fragment's private mLightWishConfigBean must be set before
        // the light button is tapped.
        waitUntil("the wishes and the switch", () -> rows(wishes, R.id.name_tv).size() == 3 && field(wishTab, "mLightWishConfigBean") != null);

        // The third row is wish w3, and its light button opens WishCreateOrderPop.
        wishes.getAdapter().getView(2, null, wishes).findViewById(R.id.light_btn).performClick();
        waitUntil("the order pop", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof WishCreateOrderPop);
        View order = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("1个字典", text(order, R.id.title1));
        ((EditText) order.findViewById(R.id.name_et)).setText("赵爱心");
        order.findViewById(R.id.sure_tv).performClick();
        Intent[] pay = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the one-element array keeps the
        // intent the lambda found.
        waitUntil("the payment screen", () -> (pay[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(PaymentSelectActivity.class.getName(), pay[0].getComponent().getClassName());
        // The payment screen gets from=6 and the order id. The stored trade is for w3 and this
        // user, with amount 45 and payState 0, and no trade anywhere is paid.
        assertEquals(6, pay[0].getIntExtra("from", 0));
        JsonObject trade = server.store.byId("trade", pay[0].getStringExtra("orderId"));
        assertEquals("w3", Json.str(trade, "wishId"));
        assertEquals(me.get("id").getAsString(), Json.str(trade, "userId"));
        assertEquals(45.0, Json.num(trade, "amount"), 0);
        assertEquals(0, trade.get("payState").getAsInt());
        assertTrue(server.store.paidTrades(null).isEmpty());
    }

    /**
     * Asks TokenManager for a token and polls until either callback fills the array. A failure
     * gives a string starting "failed: " instead of null, which also ends the wait.
     */
    private static String token() {
        String[] got = new String[1];
        TokenManager.getInstance(RuntimeEnvironment.getApplication()).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                got[0] = token;
            }

            @Override
            public void onFailure(String errorMsg) {
                got[0] = "failed: " + errorMsg;
            }
        });
        waitUntil("a token", () -> got[0] != null);
        return got[0];
    }

    @Test
    public void tokenIsFetchedKeptAndRefreshedOnceExpired() {
        Context app = RuntimeEnvironment.getApplication();
        String first = token();
        // A new token is known to the store with an empty account id and is saved as X_TOKEN.
        // KEY_LOGIN stays false.
        assertEquals("", server.store.tokens.get(first));
        assertEquals(first, SpUtils.getString(app, "X_TOKEN"));
        assertFalse(SpUtils.getBool(app, TokenManager.KEY_LOGIN));
        int issued = server.store.tokens.size();
        // Backdating X_TOKEN_TIME by 599 minutes (599 × 60,000 ms) keeps the cached token and
        // issues no new one. At 600 minutes the next call fetches a fresh token, so the lifetime
        // boundary falls between the two.
        SpUtils.setLong(app, "X_TOKEN_TIME", System.currentTimeMillis() - 599 * 60_000L);
        assertEquals(first, token());
        assertEquals(issued, server.store.tokens.size());
        SpUtils.setLong(app, "X_TOKEN_TIME", System.currentTimeMillis() - 600 * 60_000L);
        String second = token();
        assertNotEquals(first, second);
        // clearToken drops the cached token, so the next call must obtain a different one.
        TokenManager.getInstance(app).clearToken();
        assertNotEquals(second, token());
    }

    @Test
    public void aLoginTheServerNoLongerKnowsOpensLoginActivity() {
        Context app = RuntimeEnvironment.getApplication();
        // A new store token is saved with the current time and KEY_LOGIN set to true. Opening the
        // wish tab with it must end at LoginActivity.
        SpUtils.setString(app, "X_TOKEN", server.store.newToken());
        SpUtils.setLong(app, "X_TOKEN_TIME", System.currentTimeMillis());
        SpUtils.setBool(app, TokenManager.KEY_LOGIN, true);
        MainActivity a = main(3);
        waitUntil("the login screen", () -> LoginActivity.class.getName().equals(next(a)));
    }

    @Test
    public void toolChecksPhonesIdCardsPricesAndDates() {
        // An 11-digit number beginning 13 passes. A number beginning 12, or one of ten digits,
        // fails.
        assertTrue(Tool.isMobileNO("13812345678"));
        assertFalse(Tool.isMobileNO("12812345678") || Tool.isMobileNO("1381234567"));
        assertTrue(Tool.isPhoneValid("010-12345678") && !Tool.isPhoneValid("12345"));
        // A lower-case x check character is accepted. Changing the last character to 1, or using
        // month 13 in the birth date, is refused.
        assertTrue(Tool.isCardId("11010519491231002x"));
        assertFalse(Tool.isCardId("110105194912310021") || Tool.isCardId("11010519491331002X"));
        // priceFormat keeps two decimals and rounds 0.005 up to 0.01. getPrice drops trailing
        // zeros and a bare decimal point.
        assertEquals("12.50", Tool.priceFormat(12.5));
        assertEquals("0.01", Tool.priceFormat(0.005));
        assertEquals("10", Tool.getPrice("10.00"));
        assertEquals("3.5", Tool.getPrice("3.50"));
        // Two times one second apart across a month boundary count as one day. A date written with
        // slashes parses to null.
        assertEquals(1, Tool.differentDaysByDay(Tool.parseDate("2026-01-31 23:59:59"), Tool.parseDate("2026-02-01")));
        assertNull(Tool.parseDate("31/01/2026"));
        // isAfterDate is true for a past date and false for a far future one, whether or not a
        // time is given.
        assertTrue(Tool.isAfterDate("2000-01-01") && !Tool.isAfterDate("2999-01-01 00:00:00"));
    }

    @Test
    public void baseResponseGivesNullForAMalformedAnswer() {
        TypeToken<BaseResponse<ProjectBean>> type = new TypeToken<BaseResponse<ProjectBean>>() {
        };
        // Non-JSON text, a JSON array and a non-numeric statusCode each give null. A well-formed
        // body maps dataPoints onto the ProjectBean named by the type token.
        assertNull(BaseResponse.parse("<html>502 Bad Gateway</html>", type));
        assertNull(BaseResponse.parse("[1,2]", type));
        assertNull(BaseResponse.parse("{\"statusCode\":\"oops\"}", type));
        BaseResponse<ProjectBean> ok = BaseResponse.parse("{\"statusCode\":1,\"dataPoints\":{\"name\":\"p\"}}", type);
        assertEquals(1, ok.getStatusCode());
        assertEquals("p", ok.getDataPoints().getName());
    }
}
