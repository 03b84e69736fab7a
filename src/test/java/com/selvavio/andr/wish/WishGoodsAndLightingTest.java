/*
 * Robolectric tests for finding and lighting wishes: listing a project's wishes and filtering them
 * by area, picking a supplier good and its spec and filing a wish for it, lighting a wish through
 * the order popup, and what a paid wish then shows. They reuse WishFilingTest's helpers and change
 * the stub server's store directly, marking trades paid and adding logistics records, then resume
 * screens so they load again. light() is shared by the tests: it returns the id of the unpaid
 * trade the order popup creates. dragUp, certificate, names and tap turn touch gestures, the
 * certificate dialog and the area pickers' RecyclerViews into plain calls and strings.
 */
package com.selvavio.andr.wish;

import static com.selvavio.andr.wish.WishFilingTest.child;
import static com.selvavio.andr.wish.WishFilingTest.field;
import static com.selvavio.andr.wish.WishFilingTest.form;
import static com.selvavio.andr.wish.WishFilingTest.member;
import static com.selvavio.andr.wish.WishFilingTest.next;
import static com.selvavio.andr.wish.WishFilingTest.popup;
import static com.selvavio.andr.wish.WishFilingTest.rows;
import static com.selvavio.andr.wish.WishFilingTest.start;
import static com.selvavio.andr.wish.WishFilingTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.selvavio.andr.AppTestBase;
import com.selvavio.andr.R;
import com.selvavio.andr.activity.CreateAndEditWishActivity;
import com.selvavio.andr.activity.JDGoodDetailActivity;
import com.selvavio.andr.activity.JDGoodListActivity;
import com.selvavio.andr.activity.MoreWishListActivity;
import com.selvavio.andr.activity.MyWishDonateListActivity;
import com.selvavio.andr.activity.PaySuccessWishActivity;
import com.selvavio.andr.activity.PaymentSelectActivity;
import com.selvavio.andr.activity.ProjectDetailActivity;
import com.selvavio.andr.activity.WebViewActivity;
import com.selvavio.andr.activity.WishDetailActivity;
import com.selvavio.andr.bean.GoodsSkuDetailBean;
import com.selvavio.andr.bean.SelectedSkuAttr;
import com.selvavio.andr.views.JDCityPicker;
import com.selvavio.andr.views.JDCityPicker1;
import com.selvavio.andr.views.WishCreateOrderPop;
import com.selvavio.stub.Json;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class WishGoodsAndLightingTest extends AppTestBase {

    /** A spec group as "name: value value". */
    private static String values(View group) {
        // Joins a spec group's name and its value texts, in the order they are laid out, as "name:
        // value value".
        StringBuilder out = new StringBuilder(text(group, R.id.name_tv) + ":");
        ViewGroup values = group.findViewById(R.id.attr_value_layout);
        for (int i = 0; i < values.getChildCount(); i++) {
            out.append(' ').append(text(values.getChildAt(i), R.id.value_tv));
        }
        return out.toString();
    }

    @Test
    public void wishesAreListedByAreaAndALitOneCannotBeLitAgain() throws Exception {
        loginAs("13800000030");
        MoreWishListActivity a = start(MoreWishListActivity.class, new Intent().putExtra("projectId", "p3"));
        View v = a.getWindow().getDecorView();
        ListView list = a.findViewById(R.id.wish_listview);
        // The list loads asynchronously; four rows means the project's whole list has arrived.
        waitUntil("the wishes", () -> rows(list, R.id.wish_tv).size() == 4);
        assertEquals(List.of("书包", "运动鞋", "字典", "绘本"), rows(list, R.id.wish_tv));
        assertEquals("点亮微心愿", text(v, R.id.project_name_tv));
        // The fourth wish is already lit, so its row hides the light button and shows the lit
        // marker instead.
        View lit = list.getAdapter().getView(3, null, list);
        assertEquals(View.GONE, lit.findViewById(R.id.light_btn).getVisibility());
        assertEquals(View.VISIBLE, lit.findViewById(R.id.lighted_btn).getVisibility());

        a.findViewById(R.id.area_layout).performClick();
        // A single list in the area popup shows provinces, then cities, then districts as each
        // level is clicked.
        ListView areas = popup().findViewById(R.id.list_view);
        waitUntil("provinces", () -> rows(areas, R.id.name_tv).size() == 4);
        areas.getAdapter().getView(0, null, areas).performClick();
        waitUntil("cities", () -> rows(areas, R.id.name_tv).equals(List.of("成都市", "凉山彝族自治州")));
        areas.getAdapter().getView(0, null, areas).performClick();
        waitUntil("districts", () -> rows(areas, R.id.name_tv).equals(List.of("锦江区")));
        popup().findViewById(R.id.sure_tv).performClick();
        // Confirming with a province and city chosen reloads the list with only wishes in that
        // area.
        waitUntil("the area's wishes", () -> rows(list, R.id.wish_tv).equals(List.of("字典")));
        assertEquals("四川省 成都市", text(v, R.id.area_tv));
        // The clear icon drops the area filter and empties the area label.
        a.findViewById(R.id.area_iv).performClick();
        waitUntil("all wishes again", () -> rows(list, R.id.wish_tv).size() == 4);
        assertEquals("", text(v, R.id.area_tv));
    }

    @Test
    public void pickAGoodAndASpecAndFileTheWishForIt() throws Exception {
        JsonObject me = member("13800000031", "u2");
        JDGoodListActivity goods = start(JDGoodListActivity.class, new Intent().putExtra("projectId", "p3"));
        ListView types = goods.findViewById(R.id.type_list);
        ListView items = goods.findViewById(R.id.good_list);
        waitUntil("types and goods", () -> rows(types, R.id.type_name).equals(List.of("文具", "服装鞋帽"))
                && rows(items, R.id.good_name_tv).equals(List.of("文具套装", "运动鞋")));
        // Opening the second good starts its detail with type 0, the mode for browsing from the
        // goods list.
        items.getAdapter().getView(1, null, items).performClick();
        Intent open = next(goods);
        assertEquals(0, open.getIntExtra("type", -1));

        JDGoodDetailActivity detail = start(JDGoodDetailActivity.class, open);
        View d = detail.getWindow().getDecorView();
        // The detail shows the good with its default spec in the name.
        waitUntil("the good", () -> "运动鞋 白色 34码".equals(text(d, R.id.good_name_tv)));
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.content_ll)).getChildCount());
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.pointline)).getChildCount());
        detail.findViewById(R.id.choose_btn).performClick();
        View pop = popup();
        ViewGroup groups = pop.findViewById(R.id.ll_guige_container);
        // The spec popup loads its groups and the default SKU number asynchronously.
        waitUntil("the specs", () -> groups.getChildCount() == 2 && "编号：200001".equals(text(pop, R.id.tv_goods_id)));
        assertEquals("颜色: 白色 黑色", values(groups.getChildAt(0)));
        assertEquals("尺码: 34 36", values(groups.getChildAt(1)));
        ((ViewGroup) groups.getChildAt(0).findViewById(R.id.attr_value_layout)).getChildAt(1).performClick();
        waitUntil("the black shoes", () -> "编号：200003".equals(text(pop, R.id.tv_goods_id)));
        assertEquals("尺码: 36", values(groups.getChildAt(1)));
        assertEquals("黑色 36码", text(pop, R.id.tv_goods_name));
        pop.findViewById(R.id.btn_confirm).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Confirming returns the chosen SKU to the caller as an OK result.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        Intent picked = shadowOf(detail).getResultIntent();
        assertEquals("200003", ((GoodsSkuDetailBean) picked.getSerializableExtra("result")).getSkuid());
        // Handing the result to the goods list finishes that list, which passes the pick on as its
        // own result.
        shadowOf(goods).receiveResult(open, Activity.RESULT_OK, picked);
        assertTrue(goods.isFinishing());

        CreateAndEditWishActivity a = form();
        child(a);
        a.findViewById(R.id.choose_good_tv).performClick();
        // The form's good-picker click starts a screen; feeding the goods list's result back
        // stands in for what that screen would return.
        shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, shadowOf(goods).getResultIntent());
        View v = a.getWindow().getDecorView();
        assertEquals("运动鞋 颜色:黑色,尺码:36", text(v, R.id.jd_good_tv) + " " + text(v, R.id.jd_desc_tv));
        type(a, R.id.reason_et, WishFilingTest.REASON);
        a.findViewById(R.id.save_btn).performClick();
        next(a);
        JsonObject w = server.store.find("wish", "createUserId", Json.str(me, "id"));
        // The stored wish takes the SKU's price, id, spec text and image path.
        assertEquals("运动鞋 129.0 200003 颜色:黑色,尺码:36 /files/s200003.png", String.join(" ", Json.str(w, "wishGoodName"),
                Json.str(w, "wishGoodAmount"), Json.str(w, "wishGoodId"), Json.str(w, "wishGoodDemand"), Json.str(w, "simpleImgUrl")));

        CreateAndEditWishActivity edit = start(CreateAndEditWishActivity.class, new Intent().putExtra("id", "p3")
                .putExtra("wishId", Json.str(w, "id")).putExtra("tenantId", "org1"));
        waitUntil("the saved good", () -> "颜色:黑色,尺码:36".equals(text(edit.getWindow().getDecorView(), R.id.jd_desc_tv)));
        // Opening the saved good from the edit form passes it with type 1 and the stored spec
        // choices, colour first and size second.
        edit.findViewById(R.id.jd_good_detail_layout).performClick();
        Intent again = next(edit);
        assertEquals("200003 1", ((com.selvavio.andr.bean.JDGoodBean) again.getSerializableExtra("goodBean")).getSkuid()
                + " " + again.getIntExtra("type", 0));
        assertEquals("尺码", ((List<SelectedSkuAttr>) again.getSerializableExtra("selectedSku")).get(1).getAttrName());

        // Reopened for the pen set, whose one spec is already chosen, the pop still draws it.
        SelectedSkuAttr pink = new SelectedSkuAttr();
        pink.setAttrName("颜色");
        pink.setAttrValue("粉色");
        // The captured intent is reused with the first good in the list and a one-spec choice put
        // in its place.
        start(JDGoodDetailActivity.class, again.putExtra("goodBean", (java.io.Serializable) items.getAdapter().getItem(0))
                .putExtra("selectedSku", new ArrayList<>(List.of(pink))));
        // The earlier pop stays the latest until the new detail shows its own, so a different
        // popup is awaited before reading the groups.
        waitUntil("the pen set's spec", () -> popup() != pop && ((ViewGroup) popup().findViewById(R.id.ll_guige_container)).getChildCount() == 1);
        assertEquals("颜色: 蓝色 粉色", values(((ViewGroup) popup().findViewById(R.id.ll_guige_container)).getChildAt(0)));
    }

    /** Lights the wish from its detail as the logged-in donor and returns the new trade's id. */
    private static String light(String wishId, String donor) {
        // Type 1 opens the detail for lighting rather than as one of the user's own wishes.
        WishDetailActivity d = start(WishDetailActivity.class, new Intent().putExtra("wishId", wishId)
                .putExtra("tenantId", "org1").putExtra("type", 1));
        // The click needs both the wish and the lighting config, which load separately.
        waitUntil("the wish and the switch", () -> field(d, "wishDonateItemBean") != null && field(d, "mLightWishConfigBean") != null);
        d.findViewById(R.id.light_wish_btn).performClick();
        waitUntil("the order pop", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof WishCreateOrderPop);
        ((EditText) popup().findViewById(R.id.name_et)).setText(donor);
        popup().findViewById(R.id.sure_tv).performClick();
        Intent pay = next(d);
        // The payment screen is started with from 6, the value the success screen is later opened
        // with, and the trade id as orderId.
        assertEquals(PaymentSelectActivity.class.getName() + " 6", pay.getComponent().getClassName() + " " + pay.getIntExtra("from", 0));
        return pay.getStringExtra("orderId");
    }

    @Test
    public void lightingAWishHoldsItWhileItsTradeIsUnpaid() throws Exception {
        JsonObject me = loginAs("13800000032");
        String trade = light("w1", "周爱心");
        // The trade is stored unpaid (payState 0) for the wish's amount and the lighting user.
        JsonObject t = server.store.byId("trade", trade);
        assertEquals("w1 80.0 0 " + Json.str(me, "id"), Json.str(t, "wishId") + " " + Json.num(t, "amount") + " "
                + Json.str(t, "payState") + " " + Json.str(t, "userId"));
        WishDetailActivity d = start(WishDetailActivity.class, new Intent().putExtra("wishId", "w1").putExtra("type", 1));
        View v = d.getWindow().getDecorView();
        // While its trade is unpaid the wish shows as being lit to any viewer, with the name
        // masked.
        waitUntil("being lit", () -> "点亮中".equals(text(v, R.id.status_tv)) && field(d, "mLightWishConfigBean") != null);
        assertEquals("张**", text(v, R.id.name_tv));
        d.findViewById(R.id.light_wish_btn).performClick();
        // A second lighting is refused while the first is unpaid, and no second trade is created.
        waitUntil("the refusal", () -> "该心愿正在被他人点亮，请另选一个心愿！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.store.where("trade", "wishId", "w1").size());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aPaidWishShowsItsSuccessPageCertificateLogisticsAndMyLitWishes() throws Exception {
        JsonObject me = loginAs("13800000033");
        String trade = light("w2", "孙爱心");
        // Paying the trade directly in the store stands in for the payment flow.
        server.store.markPaid(trade);

        PaySuccessWishActivity done = start(PaySuccessWishActivity.class, new Intent().putExtra("orderId", trade).putExtra("from", 6));
        // The screen's buttons are used only after the trade has loaded.
        waitUntil("the trade", () -> field(done, "tradeInfoBean") != null);
        assertEquals("点亮成功", text(done.getWindow().getDecorView(), R.id.title));
        done.findViewById(R.id.to_detail_btn).performClick();
        Intent project = next(done);
        assertEquals(ProjectDetailActivity.class.getName() + " p3", project.getComponent().getClassName() + " " + project.getStringExtra("projectId"));
        done.findViewById(R.id.share_btn).performClick();
        certificate(done);

        // The controller is kept so the screen can be paused and resumed to reload after the store
        // changes.
        ActivityController<MyWishDonateListActivity> screen = Robolectric.buildActivity(MyWishDonateListActivity.class, new Intent()).setup();
        MyWishDonateListActivity mine = screen.get();
        View m = mine.getWindow().getDecorView();
        ListView list = mine.findViewById(R.id.listview);
        waitUntil("my lit wish", () -> rows(list, R.id.project_title).size() == 1 && "120.0".equals(text(m, R.id.light_amount_tv)));
        assertEquals("我点亮的心愿 1", text(m, R.id.title) + " " + text(m, R.id.light_num_tv));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("点亮1次，捐赠120.0元", text(row, R.id.donate_count));
        // Without logistics records the row hides its logistics link.
        assertEquals(View.GONE, row.findViewById(R.id.logistics_tv).getVisibility());
        row.findViewById(R.id.certificate_tv).performClick();
        certificate(mine);

        for (int i = 1; i <= 2; i++) {
            server.store.add("logistics", Json.of("wishId", "w2", "orderName", "运动鞋" + i, "trackUrl", "https://track.example/" + i));
        }
        // Resuming reloads the list, which now finds the two parcels for w2.
        screen.pause().resume();
        waitUntil("parcels", () -> list.getAdapter().getView(0, null, list).findViewById(R.id.logistics_tv).getVisibility() == View.VISIBLE);
        list.getAdapter().getView(0, null, list).findViewById(R.id.logistics_tv).performClick();
        waitUntil("the parcels dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.logistics_tip_tv) != null);
        View parcels = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog counts the parcels and lists one row each, numbered from 1.
        assertEquals("该心愿物品被拆分为2个快件寄送", text(parcels, R.id.logistics_tip_tv));
        ViewGroup ly = parcels.findViewById(R.id.logistics_list_ly);
        assertEquals("快件2：运动鞋2", text(ly.getChildAt(1), R.id.package_name_tv));
        ly.getChildAt(1).findViewById(R.id.view_logistics_tv).performClick();
        // Viewing a parcel opens a web view on that parcel's tracking link.
        Intent track = next(mine);
        assertEquals(WebViewActivity.class.getName() + " https://track.example/2", track.getComponent().getClassName() + " " + track.getStringExtra("url"));

        WishDetailActivity d = start(WishDetailActivity.class, new Intent().putExtra("wishId", "w2").putExtra("type", 1));
        View v = d.getWindow().getDecorView();
        waitUntil("lit", () -> "已点亮".equals(text(v, R.id.status_tv)) && d.findViewById(R.id.wuliu_tv).getVisibility() == View.VISIBLE);
        // The detail masks the donor's name and hides the light button once the wish is lit.
        assertEquals("孙*心 已点亮捐赠", text(v, R.id.donate_name_tv) + " " + text(v, R.id.wish_amount_hint_tv));
        assertEquals(View.GONE, d.findViewById(R.id.light_wish_btn).getVisibility());

        for (int i = 0; i < 10; i++) {
            // Ten more paid trades make eleven lit entries, one more than the first page shows.
            JsonObject more = server.store.newTrade(Json.str(me, "id"), server.store.byId("project", "p3"), 120, "wish");
            more.addProperty("wishId", "w2");
            server.store.markPaid(Json.str(more, "id"));
        }
        screen.pause().resume();
        waitUntil("page 1 of 11", () -> list.getAdapter().getCount() == 10 && "11".equals(text(m, R.id.light_num_tv)));
        // The list sits inside a scrolling parent two levels up; it is dragged until it can scroll
        // no further, at most 20 times.
        View scroll = (View) list.getParent().getParent();
        for (int i = 0; i < 20 && scroll.canScrollVertically(1); i++) {
            dragUp(mine);
        }
        // The extra drag at the bottom is what asks for the next page, which adds the eleventh
        // row.
        dragUp(mine);
        waitUntil("page 2 added by the pull at the end", () -> list.getAdapter().getCount() == 11);
    }

    /** A finger drawn slowly up the middle of the refresh area. */
    private static void dragUp(Activity a) {
        // The finger starts 10 pixels above the bottom of the refresh area, in its middle.
        View area = a.findViewById(R.id.refresh);
        int[] at = new int[2];
        area.getLocationInWindow(at);
        float x = at[0] + area.getWidth() / 2f;
        float y = at[1] + area.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        View window = a.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 30 pixels, 100 ms apart, carry the finger 300 pixels up over a second.
        for (int n = 1; n <= 10; n++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + n * 100, MotionEvent.ACTION_MOVE, x, y - n * 30, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, y - 300, 0));
        // Running the looper a second forward lets scrolling and any load the drag started take
        // effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void certificate(FragmentActivity a) {
        DialogFragment[] shown = new DialogFragment[1];
        // The certificate loads its data after the dialog appears; the donor line starting with
        // its prefix shows the data has been bound.
        waitUntil("the certificate", () -> (shown[0] = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("zhengshuDialog")) != null
                && shown[0].getView() != null && text(shown[0].getView(), R.id.donate_name_tv).startsWith("捐赠人:孙"));
        DialogFragment card = shown[0];
        View c = card.getView();
        assertEquals("姓名:李小山 性别:男 捐赠人:孙爱心 捐赠金额:120.0元", text(c, R.id.name_tv) + " " + text(c, R.id.sex_tv) + " "
                + text(c, R.id.donate_name_tv) + " " + text(c, R.id.donate_amount_tv));
        assertEquals("心愿物品:一双运动鞋 青禾公益基金会", text(c, R.id.good_tv) + " " + text(c, R.id.tenant_name_tv));
        // The dialog is dismissed so the screen is free for the next step.
        card.dismiss();
    }

    @Test
    public void anUnlitWishHasNoCertificate() throws Exception {
        loginAs("13800000034");
        MyWishDonateListActivity a = start(MyWishDonateListActivity.class, new Intent());
        // The certificate for an unlit wish, shown directly, ends in a refusal toast instead of a
        // card.
        com.selvavio.andr.views.WishZhengshuDialog.newInstance("w3").show(a.getSupportFragmentManager(), "zhengshuDialog");
        waitUntil("the refusal", () -> "该心愿尚未点亮".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theCityPickersWalkTheLocalAreas() throws Exception {
        loginAs("13800000035");
        MoreWishListActivity host = start(MoreWishListActivity.class, new Intent().putExtra("projectId", "p3"));
        List<String> got = new ArrayList<>();
        // Records each pick as "province city district", with "null" when the picker gives no
        // province.
        JDCityPicker.onCitySelect pick = (p, c, d) -> got.add((p == null ? null : p.getName()) + " " + c.getName() + " " + d.getName());
        JDCityPicker picker = new JDCityPicker(host, pick, v -> { });
        picker.showAtLocation(host.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        View v = picker.getContentView();
        assertEquals(List.of("北京市", "四川省", "河北省", "山东省"), names(v.findViewById(R.id.rv_province)));
        tap(v.findViewById(R.id.rv_province), 1);
        assertEquals(List.of("成都市", "凉山彝族自治州"), names(v.findViewById(R.id.rv_city)));
        tap(v.findViewById(R.id.rv_city), 0);
        assertEquals(List.of("锦江区", "武侯区"), names(v.findViewById(R.id.rv_area)));
        tap(v.findViewById(R.id.rv_area), 1);
        // Choosing a district reports all three levels once and closes the picker.
        assertEquals(List.of("四川省 成都市 武侯区"), got);
        assertTrue(!picker.isShowing());

        // This picker starts at cities, so its callback gets a null province.
        JDCityPicker1 cities = new JDCityPicker1(host, pick::onSelect, v2 -> { });
        cities.showAtLocation(host.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        View c = cities.getContentView();
        assertEquals(List.of("成都市", "凉山彝族自治州"), names(c.findViewById(R.id.rv_city)));
        tap(c.findViewById(R.id.rv_city), 1);
        tap(c.findViewById(R.id.rv_area), 0);
        assertEquals("null 凉山彝族自治州 西昌市", got.get(1));
    }

    private static List<String> names(RecyclerView rv) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A RecyclerView creates item views only when laid out, so it is measured and laid out at
        // 480 by 800 pixels after posted updates have run.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        List<String> out = new ArrayList<>();
        // Only the rows laid out within that size are read.
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return out;
    }

    private static void tap(RecyclerView rv, int position) {
        // Laying out first makes the holder for the position exist;
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        names(rv);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
