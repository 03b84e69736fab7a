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

    /** A 20 mu order at 35 yuan a mu in the given state, starting in `days` days. */
    private static JsonObject order(String state, int days) {
        String begin = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86_400_000L));
        return server.store.add("service_order", Json.of("orderNo", "NJ" + System.nanoTime(), "userId", "3001",
                "name", "王建国", "phone", "13900001111", "state", state, "type", "深松", "createTime", "2024-05-01 09:00:00",
                "beginDate", begin + " 08:00:00", "days", 5, "land_name", "东坡地块", "address", "东坡村", "lat", 38.03,
                "lng", 114.85, "areas", "20", "price", 35, "amount", 700, "payCount", 2, "score", 5, "serviceJudged", 0));
    }

    private static <T extends Activity> T open(Class<T> screen, String extra, Object value) {
        Intent intent = new Intent();
        if (value instanceof Double) {
            intent.putExtra(extra, (Double) value);
        } else {
            intent.putExtra(extra, (String) value);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitText(Activity a, int id, String expected) {
        waitUntil(expected, () -> text(a, id).equals(expected));
    }

    /** Clicks the confirm button of the notice dialog on screen. */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.save_btn).performClick();
    }

    @Test
    public void orderIsAcceptedStartedSettledInFullAndCommented() throws Exception {
        JsonObject o = order("11", 30);
        String id = Json.str(o, "id");
        OrderDetaiActivity detail = open(OrderDetaiActivity.class, "id", id);
        waitText(detail, R.id.order_state_tv, "待接单");
        assertEquals("20亩", text(detail, R.id.area_tv));

        detail.findViewById(R.id.action_btn).performClick(); // 立即接单
        confirm();
        waitText(detail, R.id.order_state_tv, "已接单");
        allowNextClick();
        detail.findViewById(R.id.action_btn2).performClick(); // 一键导航, no map app installed
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pop.findViewById(R.id.baidu_tv).performClick();
        assertEquals("market://details?id=com.baidu.BaiduMap", shadowOf(detail).getNextStartedActivity().getDataString());
        pop.findViewById(R.id.cancel_layout).performClick();
        allowNextClick();
        detail.findViewById(R.id.action_btn).performClick(); // 开始作业
        confirm();
        waitText(detail, R.id.order_state_tv, "作业中");

        // ToSettleDialogActivity posts the amount as event 10009; two settlements pay the order in full.
        EventBus.getDefault().post(new ItemBtnClickEvent("300", 10009));
        waitText(detail, R.id.settle_sum_price_tv, "300.00元");
        assertEquals("1次", text(detail, R.id.settle_num_tv));
        EventBus.getDefault().post(new ItemBtnClickEvent("400", 10009));
        waitText(detail, R.id.order_state_tv, "待评价");

        allowNextClick();
        detail.findViewById(R.id.action_btn).performClick(); // 评价
        Intent next = shadowOf(detail).getNextStartedActivity();
        OrderCommentActivity comment = Robolectric.buildActivity(OrderCommentActivity.class, next).setup().get();
        assertEquals("农户：王建国", text(comment, R.id.name_tv));
        comment.findViewById(R.id.unsatisfied_rb).performClick();
        ((EditText) comment.findViewById(R.id.content_et)).setText("地头没有收拾干净");
        comment.findViewById(R.id.sure_tv).performClick();
        waitUntil("comment sent", comment::isFinishing);
        assertEquals("已提交，感谢您的评价", ShadowToast.getTextOfLatestToast());
        JsonObject judge = server.store.find("judge", "serviceOrderId", id);
        assertEquals("不满意", Json.str(judge, "toUser"));
        assertEquals(5.0, Json.num(judge, "score"), 0);
        waitText(detail, R.id.order_state_tv, "已结束"); // event 10008 reloads the order
    }
}
