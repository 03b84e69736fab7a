/*
 * Checks the wallet screens against one set of server data that is seeded once for the whole
 * class. The seed holds earnings and deductions for the current year and for 2024, one deposit,
 * and three withdrawals in different states. Expected figures are sums over that seed, so changing
 * it changes several tests at once. Year-filtered screens are checked on the current year first
 * and then on 2024, reached through a wheel picker moved by synthetic touches. The settlement
 * tests catch the event a settlement screen posts on EventBus, then read the settlement list the
 * server returns.
 */
package com.selvavio.andr.wallet;

import static com.selvavio.andr.wallet.AddressBankTest.clickText;
import static com.selvavio.andr.wallet.AddressBankTest.items;
import static com.selvavio.andr.wallet.AddressBankTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selvavio.andr.AppTestBase;
import com.selvavio.andr.R;
import com.selvavio.andr.activity.ApplyTixianActivity;
import com.selvavio.andr.activity.IncomeListActivity;
import com.selvavio.andr.activity.InsureListActivity;
import com.selvavio.andr.activity.SettleListActivity;
import com.selvavio.andr.activity.TixianListActivity;
import com.selvavio.andr.activity.ToSettleDialogActivity;
import com.selvavio.andr.activity.WalletActivity;
import com.selvavio.andr.bean.OrderDetailBean;
import com.selvavio.andr.util.ItemBtnClickEvent;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.SettlePopWindow;
import com.selvavio.stub.Json;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.qqtheme.framework.widget.WheelView;

public class WalletScreensTest extends AppTestBase {
    /**
     * Seed dates are built from this year so that the screens' default year shows them; rows dated
     * 2024 belong to the other year.
     */
    static final int YEAR = Tool.getCurrentYear();

    /** The team's income, withdrawals, deposit and deductions, as the server keeps them. */
    @BeforeClass
    public static void seedWallet() {
        // Type 0 rows are earnings: 100 and 50.50 this year plus 20 in 2024, which makes 170.50 in
        // all.
        income("0", 100, YEAR + "-03-01 10:00:00", "耕地作业");
        income("0", 50.5, YEAR + "-05-01 10:00:00", "播种作业");
        income("0", 20, "2024-06-01 10:00:00", "收割作业");
        // Type 1 rows are deductions: 100 and 50.50 this year plus 30 in 2024.
        income("1", 100, YEAR + "-04-01 10:00:00", "违约扣除");
        income("1", 50.5, YEAR + "-06-01 10:00:00", "延误扣除");
        income("1", 30, "2024-08-01 10:00:00", "逾期扣除");
        server.store.add("deposit", Json.of("userId", "u1", "amount", 1000, "createTime", "2024-01-01 09:00:00"));
        String[] states = {"1", "0", "2"};
        // The withdrawals are 30, 20 and 10 with states 1, 0 and 2, dated the 1st, 2nd and 3rd of
        // July this year.
        for (int i = 0; i < 3; i++) {
            server.store.add("withdrawal", Json.of("userId", "u1", "amount", 30 - 10 * i, "state", states[i],
                    "createTime", YEAR + "-07-0" + (i + 1) + " 10:00:00"));
        }
    }

    private static void income(String type, double amount, String time, String name) {
        // The order number is SO followed by the amount as a double's string, so an amount of 20
        // gives SO20.0.
        server.store.add("serviceLog", Json.of("userId", "u1", "type", type, "amount", amount, "createTime", time,
                "name", name, "orderno", "SO" + amount, "remark", "结算"));
    }

    @Test
    public void walletFiguresComeFromIncomeAndWithdrawals() {
        Activity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        View root = wallet.getWindow().getDecorView();
        // The balance of 120.50 is the 170.50 earned less the 50.00 withdrawn; the failed 10 is
        // not counted.
        waitUntil("figures", () -> text(root, R.id.price_tv).equals("120.50"));
        assertEquals("累计获取：￥170.50", text(root, R.id.sum_price_tv));
        assertEquals("已提现：￥50.00", text(root, R.id.tixian_price_tv));
        wallet.findViewById(R.id.tixian_rl).performClick();
        assertEquals(TixianListActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withdrawalListShowsStatesAndTotal() {
        Activity list = Robolectric.buildActivity(TixianListActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.listview);
        waitUntil("rows", () -> items(lv).size() == 3);
        assertEquals("累计提现金额：50.0", text(list.getWindow().getDecorView(), R.id.name_tv));
        // Rows come newest first: the 10 in state 2 failed, the 20 in state 0 is pending and the
        // 30 in state 1 succeeded. The 50.0 total leaves out the failed one.
        String[][] expected = {{"提现失败", "10.0元"}, {"提现审核中", "20.0元"}, {"提现成功", "30.0元"}};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], text(row(lv, i), R.id.pro_tv));
            assertEquals(expected[i][1], text(row(lv, i), R.id.count_tv));
        }
    }

    @Test
    public void incomeByYearWithTheYearPicker() {
        Activity list = Robolectric.buildActivity(IncomeListActivity.class).setup().get();
        View root = list.getWindow().getDecorView();
        ListView lv = list.findViewById(R.id.listview);
        // Only this year's two earnings load at first: 100 + 50.50 = 150.50, with the later 播种作业
        // on top.
        waitUntil("this year", () -> items(lv).size() == 2);
        assertEquals(YEAR + "年累计收益：150.50元", text(root, R.id.name_tv));
        assertEquals("播种作业", text(row(lv, 0), R.id.time_tv));
        assertEquals("50.50元", text(row(lv, 0), R.id.count_tv));

        list.findViewById(R.id.year_layout).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // A 2000 px drag toward earlier years must land the wheel on 2024, where only the 20
        // earning remains.
        drag(find(picker, WheelView.class), 2000);
        clickText(picker, "确定");
        waitUntil("2024", () -> text(root, R.id.name_tv).startsWith("2024"));
        assertEquals("2024年累计收益：20.00元", text(root, R.id.name_tv));
        assertEquals("2024年", text(root, R.id.save));
        assertEquals(1, items(lv).size());
        assertEquals("订单号：SO20.0", text(row(lv, 0), R.id.code_tv));
    }

    @Test
    public void depositsShowBalanceAndDeductionsOfThePickedYear() {
        Activity list = Robolectric.buildActivity(InsureListActivity.class).setup().get();
        View root = list.getWindow().getDecorView();
        // Before a year is picked, the list holds all three deductions, including 2024's.
        waitUntil("all deductions", () -> items(list.findViewById(R.id.listview)).size() == 3);
        list.findViewById(R.id.year_layout).performClick();
        // Confirming the picker without moving it selects the current year.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        waitUntil("this year's deductions", () -> items(list.findViewById(R.id.listview)).size() == 2);
        // The balance is the 1000 deposit less the picked year's deductions: 1000 − 100 − 50.5 =
        // 849.5, so the 2024 deduction is not subtracted.
        assertEquals("849.5", text(root, R.id.price_tv));
        assertEquals("扣除次数： 2次", text(root, R.id.sum_price_tv));
        assertEquals("扣除金额：￥150.50", text(root, R.id.tixian_price_tv));
        assertEquals("-50.50", text(row(list.findViewById(R.id.listview), 0), R.id.count_tv));
    }

    /**
     * Keeps the last ItemBtnClickEvent posted; the class and its method are public so that
     * EventBus can register and call them.
     */
    public static class Catcher {
        public ItemBtnClickEvent event;

        @Subscribe
        public void on(ItemBtnClickEvent e) {
            event = e;
        }
    }

    @Test
    public void settleAnAmountAndSeeItInTheSettlementList() throws Exception {
        // The order and its first settlement of 10 are in the store before the dialog opens.
        server.store.add("service_order", Json.of("id", "SO9", "state", "22", "amount", 100)); // an order at work
        server.store.add("settlement", Json.of("serviceOrderId", "SO9", "settleAmount", 10, "settleTime", "2024-05-01 10:00:00"));
        Catcher catcher = new Catcher();
        EventBus.getDefault().register(catcher);
        // A number of 1 gives the heading for the second settlement, and a value of 80.5 is
        // prefilled as 80.50.
        Activity dialog = Robolectric.buildActivity(ToSettleDialogActivity.class,
                new Intent().putExtra("number", 1).putExtra("value", 80.5)).setup().get();
        View root = dialog.getWindow().getDecorView();
        assertEquals("第二次结算金额", text(root, R.id.number_price_tv));
        assertEquals("80.50", text(root, R.id.count_et));
        ((TextView) dialog.findViewById(R.id.count_et)).setText("30.456");
        // A third decimal is cut, not rounded, so 30.456 becomes 30.45 rather than 30.46.
        assertEquals("30.45", text(root, R.id.count_et));
        dialog.findViewById(R.id.sure_tv).performClick();
        // EventBus delivers on the posting thread by default, so the event has already been caught
        // when the subscriber is removed here.
        EventBus.getDefault().unregister(catcher);
        assertTrue(dialog.isFinishing());
        assertEquals(10009, catcher.event.getType());

        // OrderDetaiActivity files the amount it is sent on 10009 as the order's next settlement.
        assertEquals("30.45", catcher.event.getMsg());
        // The test stores the second settlement itself, then opens the list for an order with
        // three payments, one of them paid.
        server.store.add("settlement", Json.of("serviceOrderId", "SO9", "settleAmount", 30.45, "settleTime", "2024-05-02 10:00:00"));
        OrderDetailBean order = new Gson().fromJson("{\"id\":\"SO9\",\"payCount\":3,\"paidCount\":1}", OrderDetailBean.class);
        Activity list = Robolectric.buildActivity(SettleListActivity.class, new Intent().putExtra("bean", order)).setup().get();
        ListView lv = list.findViewById(R.id.listview);
        waitUntil("settlements", () -> items(lv).size() == 2);
        View list0 = list.getWindow().getDecorView();
        assertEquals("结算次数：3次", text(list0, R.id.name_tv));
        // The remaining count is payCount minus paidCount: 3 − 1 = 2.
        assertEquals("剩余：2次", text(list0, R.id.name2_tv));
        // Settlements are listed newest first and numbered from the oldest: 30.45 is the 2nd and
        // 10 is the 1st.
        assertEquals("第2次结算", text(lv.getChildAt(0), R.id.time_tv));
        assertEquals("第1次结算", text(row(lv, 1), R.id.time_tv));
        assertEquals("30.45元", text(row(lv, 0), R.id.count_tv));
        assertEquals("10.00元", text(row(lv, 1), R.id.count_tv));
    }

    @Test
    public void amountRulesTwoDecimalsAndWithdrawalChecks() throws Exception {
        String[] passed = new String[1];
        Activity host = Robolectric.buildActivity(ApplyTixianActivity.class).setup().get();
        // A popup for the third settlement with 120.50 left passes the entered amount to the
        // callback, which stores it in passed.
        SettlePopWindow pop = new SettlePopWindow(host, null, data -> passed[0] = data, 120.5, 2);
        View p = pop.getContentView();
        assertEquals("第三次结算金额   （剩余未结算金额：120.50）", text(p, R.id.number_price_tv));
        ((TextView) p.findViewById(R.id.count_et)).setText("7.899");
        p.findViewById(R.id.sure_tv).performClick();
        // The popup cuts 7.899 to 7.89, the same truncation the settle dialog applies.
        assertEquals("7.89", passed[0]);

        TextView amount = host.findViewById(R.id.count_et);
        // An empty amount and 0.5 are both refused with the same prompt, and the screen stays
        // open.
        for (String a : new String[] {"", "0.5"}) {
            amount.setText(a);
            allowNextClick();
            host.findViewById(R.id.sure_tv).performClick();
            assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        }
        allowNextClick();
        // Once all_tv has been clicked, the request is accepted and the screen finishes.
        host.findViewById(R.id.all_tv).performClick();
        allowNextClick();
        host.findViewById(R.id.sure_tv).performClick();
        assertEquals("已提交申请，请等待审核", ShadowToast.getTextOfLatestToast());
        assertTrue(host.isFinishing());
    }

    /** Drags a wheel by dy px (positive shows earlier items). */
    private static void drag(WheelView wheel, float dy) {
        // All three events share one timestamp and start at y = 2500, so the wheel sees a single
        // gesture that moves by dy.
        long t = SystemClock.uptimeMillis();
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 2500, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 2500 + dy, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 2500 + dy, 0));
    }

    private static <T> T find(View root, Class<T> type) {
        // Searches depth first and returns the first view of the given type, which may be root
        // itself, or null if none is found.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
