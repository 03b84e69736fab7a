/*
 * Drives the service-order screens under Robolectric against the test server, whose store each
 * test seeds and later inspects. A test inserts an order row with order() and opens a screen with
 * an id extra through open(). It taps through tap() so the click guard lets every tap through, and
 * polls with waitText() because each screen fills its fields only after its request returns.
 * confirm() acts on whichever dialog was shown last, so it must come right after the tap that
 * opened the notice. Assertions check both the on-screen labels and the rows the server stored.
 */
package com.selvavio.andr.rural;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selvavio.andr.AppTestBase;
import com.selvavio.andr.R;
import com.selvavio.andr.activity.AddProgressActivity;
import com.selvavio.andr.activity.OrderCommentActivity;
import com.selvavio.andr.activity.OrderDetaiActivity;
import com.selvavio.andr.activity.ProgressListActivity;
import com.selvavio.andr.activity.UsefulListActivity;
import com.selvavio.andr.util.ItemBtnClickEvent;
import com.selvavio.stub.Json;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Service orders: their states, settlement, penalty, comment, and work progress with its remaining area. */
public class RuralOrdersTest extends AppTestBase {

    /** Clicks a view (xUtils drops a click that follows another within 300 ms). */
    private static void tap(View v) throws Exception {
        // Must run before every click; without it a second tap made soon after the first is
        // ignored, and the wait that follows times out.
        allowNextClick();
        v.performClick();
    }

    /** A 20 mu order at 35 yuan a mu in the given state, starting in `days` days. */
    private static JsonObject order(String state, int days) {
        // 86_400_000L is one day in milliseconds; the L makes the product a long, since 30 days
        // (2,592,000,000 ms) already exceeds int range. Days of 30, 1 and -1 give a start a month
        // ahead, tomorrow and yesterday.
        String begin = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86_400_000L));
        // nanoTime keeps order numbers distinct when one test adds several orders. The returned
        // row carries the generated id, and the server's later changes show on it: the penalty
        // case reads penaltyAmount from it. The amount is 20 × 35 = 700.
        return server.store.add("service_order", Json.of("orderNo", "NJ" + System.nanoTime(), "userId", "3001",
                "name", "王建国", "phone", "13900001111", "state", state, "type", "深松", "createTime", "2024-05-01 09:00:00",
                "beginDate", begin + " 08:00:00", "days", 5, "land_name", "东坡地块", "address", "东坡村", "lat", 38.03,
                "lng", 114.85, "areas", "20", "price", 35, "amount", 700, "payCount", 2, "score", 5, "serviceJudged", 0));
    }

    /**
     * A Double value goes in as a double extra, and any other value is cast to String, so every
     * caller here passes a String id.
     */
    private static <T extends Activity> T open(Class<T> screen, String extra, Object value) {
        Intent intent = new Intent();
        if (value instanceof Double) {
            intent.putExtra(extra, (Double) value);
        } else {
            intent.putExtra(extra, (String) value);
        }
        // setup() takes the screen through create, start and resume, so its initial load has
        // already been sent when this returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void waitText(Activity a, int id, String expected) {
        // The expected text also serves as the wait's label.
        waitUntil(expected, () -> text(a, id).equals(expected));
    }

    /** Clicks the confirm button of the notice dialog on screen. */
    private static void confirm() {
        // Takes the latest dialog, so calling it before the notice is shown would click an older
        // dialog's button.
        ShadowDialog.getLatestDialog().findViewById(R.id.save_btn).performClick();
    }

    /**
     * State 11 reads 待接单. The order is taken through accept, navigation, start, two settlements
     * and the comment, and each state label is checked on the way.
     */
    @Test
    public void orderIsAcceptedStartedSettledInFullAndCommented() throws Exception {
        JsonObject o = order("11", 30);
        String id = Json.str(o, "id");
        OrderDetaiActivity detail = open(OrderDetaiActivity.class, "id", id);
        waitText(detail, R.id.order_state_tv, "待接单");
        assertEquals("20亩", text(detail, R.id.area_tv));

        tap(detail.findViewById(R.id.action_btn)); // 立即接单
        confirm();
        waitText(detail, R.id.order_state_tv, "已接单");
        // With no map app installed, choosing the map in the popup opens the store listing
        // instead, as the started intent's data shows.
        tap(detail.findViewById(R.id.action_btn2)); // 一键导航, no map app installed
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tap(pop.findViewById(R.id.baidu_tv));
        assertEquals("market://details?id=com.baidu.BaiduMap", shadowOf(detail).getNextStartedActivity().getDataString());
        // Closes the popup so the next tap reaches the detail screen.
        tap(pop.findViewById(R.id.cancel_layout));
        tap(detail.findViewById(R.id.action_btn)); // 开始作业
        confirm();
        waitText(detail, R.id.order_state_tv, "作业中");

        // ToSettleDialogActivity posts the amount as event 10009; two settlements pay the order in full.
        EventBus.getDefault().post(new ItemBtnClickEvent("300", 10009));
        // 300 of 700 is settled, so the sum is formatted with two decimals and the count becomes
        // one.
        waitText(detail, R.id.settle_sum_price_tv, "300.00元");
        assertEquals("1次", text(detail, R.id.settle_num_tv));
        // 300 + 400 = 700 equals the order amount, so the order leaves 作业中 and waits for its
        // rating.
        EventBus.getDefault().post(new ItemBtnClickEvent("400", 10009));
        waitText(detail, R.id.order_state_tv, "待评价");
        tap(detail.findViewById(R.id.action_btn)); // 评价
        // The comment screen is built from the exact intent the detail screen started, so it gets
        // that order's extras.
        Intent next = shadowOf(detail).getNextStartedActivity();
        OrderCommentActivity comment = Robolectric.buildActivity(OrderCommentActivity.class, next).setup().get();
        assertEquals("农户：王建国", text(comment, R.id.name_tv));
        tap(comment.findViewById(R.id.unsatisfied_rb));
        ((EditText) comment.findViewById(R.id.content_et)).setText("地头没有收拾干净");
        tap(comment.findViewById(R.id.sure_tv));
        waitUntil("comment sent", comment::isFinishing);
        assertEquals("已提交，感谢您的评价", ShadowToast.getTextOfLatestToast());
        JsonObject judge = server.store.find("judge", "serviceOrderId", id);
        // The unsatisfied choice is stored as text in toUser, while score still reads 5.
        assertEquals("不满意", Json.str(judge, "toUser"));
        assertEquals(5.0, Json.num(judge, "score"), 0);
        waitText(detail, R.id.order_state_tv, "已结束"); // event 10008 reloads the order
    }

    @Test
    public void progressAddedLowersTheRemainingAreaWhichBoundsTheNextEntry() throws Exception {
        // An in-progress order (state 22) that began yesterday, with 20 mu still to do.
        String id = Json.str(order("22", -1), "id");
        ProgressListActivity list = open(ProgressListActivity.class, "id", id);
        waitText(list, R.id.name2_tv, "剩余：20.0亩");
        tap(list.findViewById(R.id.sure_tv));
        Intent next = shadowOf(list).getNextStartedActivity();
        // The add screen is handed the remaining area as a double extra and checks input against
        // it locally.
        assertEquals(20.0, next.getDoubleExtra("area", 0), 0);
        AddProgressActivity add = Robolectric.buildActivity(AddProgressActivity.class, next).setup().get();
        EditText area = add.findViewById(R.id.name_et1);
        area.setText("25");
        tap(add.findViewById(R.id.sure_tv));
        // 25 is more than the 20 left, so the screen refuses it with a toast before it sends
        // anything.
        assertEquals("请输入有效作业亩数", ShadowToast.getTextOfLatestToast());
        area.setText("5.5");
        tap(add.findViewById(R.id.sure_tv));
        waitUntil("progress saved", add::isFinishing);
        // 20 − 5.5 = 14.5 left after the first entry.
        waitText(list, R.id.name2_tv, "剩余：14.5亩");
        assertEquals("累计完成：5.5亩", text(list, R.id.name_tv));
        assertEquals("已作业：1天", text(list, R.id.name1_tv));
        ListView rows = list.findViewById(R.id.listview);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("5.5亩", ((TextView) row.findViewById(R.id.count_tv)).getText().toString());
        // A second list screen for the same order loads its own copy from the server and shows the
        // same total.
        UsefulListActivity twin = open(UsefulListActivity.class, "id", id);
        waitText(twin, R.id.name_tv, "累计完成：5.5亩");

        // The server bounds an entry by what is left now, not by the area the screen was given.
        AddProgressActivity stale = Robolectric.buildActivity(AddProgressActivity.class, next).setup().get();
        ((EditText) stale.findViewById(R.id.name_et1)).setText("15");
        // 15 is under the 20 in the reused extra, so the screen sends it; the server refuses it
        // because only 14.5 remains.
        tap(stale.findViewById(R.id.sure_tv));
        waitUntil("refused", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("作业亩数不能超过剩余亩数14.5"));
        assertTrue(!stale.isFinishing());
    }

    @Test
    public void cancellingSoonAfterAcceptingShowsThePenaltyAndASettlementIsBoundedByWhatIsLeft() throws Exception {
        // Accepted (state 21) and due to start tomorrow, close enough that cancelling carries a
        // penalty.
        JsonObject soon = order("21", 1);
        OrderDetaiActivity detail = open(OrderDetaiActivity.class, "id", Json.str(soon, "id"));
        waitText(detail, R.id.order_state_tv, "已接单");
        tap(detail.findViewById(R.id.action_btn3)); // 取消订单
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        assertEquals("当前取消订单需扣除200.00元违约金，是否确认取消订单！？", message.getText().toString());
        confirm();
        waitText(detail, R.id.order_state_tv, "已违约");
        // Read from the row order() returned, which the server updated when it recorded the
        // breach.
        assertEquals(200.0, Json.num(soon, "penaltyAmount"), 0);

        JsonObject working = order("22", -1);
        detail = open(OrderDetaiActivity.class, "id", Json.str(working, "id"));
        waitText(detail, R.id.order_state_tv, "作业中");
        tap(detail.findViewById(R.id.action_btn)); // 发起结算
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        EditText amount = pop.findViewById(R.id.count_et);
        // Prefilled with the whole unsettled amount of 700.
        assertEquals("700.00", amount.getText().toString());
        amount.setText("700.456"); // cut to two decimals as typed
        assertEquals("700.45", amount.getText().toString());
        tap(pop.findViewById(R.id.sure_tv));
        // 700.45 is over the 700 still unsettled, so the server refuses it, stores no settlement
        // row and leaves the state unchanged.
        waitUntil("refused", () -> "结算金额不能超过剩余未结算金额700.0元".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.store.find("settlement", "serviceOrderId", Json.str(working, "id")));
        assertEquals("作业中", text(detail, R.id.order_state_tv));
    }

    @Test
    public void theProgressRowOfAnOrderThatDidNotLoadOpensNothing() throws Exception {
        // The store has no such id, so the load ends in the not-found toast.
        OrderDetaiActivity detail = open(OrderDetaiActivity.class, "id", "gone");
        waitUntil("refused", () -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
        tap(detail.findViewById(R.id.progress_rl)); // 作业进度
        // With no order loaded, the progress row starts no screen.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
