/*
 * Drives the address-book and bank-card screens under Robolectric against the test server's store,
 * and checks both what the lists show and which records the store holds. Each test builds an
 * activity and builds child screens from the intents the parent recorded. It hands their result
 * codes back with receiveResult and awaits asynchronous loads with waitUntil. Rows are read
 * through the adapter's data and freshly built row views, not through the laid-out ListView. The
 * static helpers items, row and clickText are also imported by the other wallet test.
 */
package com.selvavio.andr.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selvavio.andr.AppTestBase;
import com.selvavio.andr.R;
import com.selvavio.andr.activity.AddAddressActivity;
import com.selvavio.andr.activity.AddBankActivity;
import com.selvavio.andr.activity.AddressListActivity;
import com.selvavio.andr.activity.BankListActivity;
import com.selvavio.andr.activity.LoginActivity;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.bean.AddressBean;
import com.selvavio.andr.bean.AreaBean;
import com.selvavio.stub.Json;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class AddressBankTest extends AppTestBase {

    @Test
    public void addTwoAddressesMakeOneDefaultAndDeleteOne() throws Exception {
        // Each test that logs in uses its own phone number, so records stored under one user's id
        // stay apart from the other tests' users.
        JsonObject me = loginAs("13800000011");
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class,
                new Intent().putExtra("from", 1)).setup().get();
        // An empty list is signalled by this toast, so waiting on it makes sure the first load has
        // finished before any address is added.
        waitUntil("no addresses", () -> "暂无地址数据".equals(ShadowToast.getTextOfLatestToast()));
        // Each entry gives the name, then the province, city, district and town that addAddress
        // picks in that order.
        for (String[] a : new String[][] {{"张三", "广东省", "广州市", "天河区", "五山街道"}, {"李四", "北京市", "市辖区", "东城区", "东华门街道"}}) {
            allowNextClick();
            list.findViewById(R.id.add_tv).performClick();
            // The add screen is built from the exact intent the list started, and its result code
            // is passed back with receiveResult as if that screen had returned.
            Intent add = shadowOf(list).getNextStartedActivity();
            assertEquals(1, add.getIntExtra("detail", 0));
            shadowOf(list).receiveResult(add, addAddress(add, a), null);
        }
        ListView lv = list.findViewById(R.id.listview);
        waitUntil("two rows", () -> items(lv).size() == 2);
        // Row 0 is 张三: the address shows the four area names joined by spaces, then the detail
        // text that addAddress typed.
        assertEquals("广东省 广州市 天河区 五山街道 1号", text(row(lv, 0), R.id.address_tv));

        // Making 李四 default moves that row to the top, so the wait checks the first item's flag
        // rather than index 1.
        row(lv, 1).findViewById(R.id.def_rb).performClick();
        waitUntil("李四 default", () -> ((AddressBean) items(lv).get(0)).isDef());
        View first = row(lv, 0);
        assertEquals("李四", text(first, R.id.name_tv));
        assertEquals("已默认", text(first, R.id.def_rb));
        assertEquals(View.VISIBLE, first.findViewById(R.id.default_tv).getVisibility());
        assertEquals("设置默认", text(row(lv, 1), R.id.def_rb));

        // Row 1 is now 张三; the delete asks for confirmation, which is answered by clicking the
        // dialog's 确定 button.
        row(lv, 1).findViewById(R.id.del_btn).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        waitUntil("one row", () -> items(lv).size() == 1);
        assertEquals("李四", text(row(lv, 0), R.id.name_tv));
        // The store is queried by the logged-in user's id; only 李四's record is left, carrying the
        // town code picked in the area list.
        List<JsonObject> stored = server.store.where("address", "userId", Json.str(me, "id"));
        assertEquals(1, stored.size());
        assertEquals("110101001", Json.str(stored.get(0), "townCode"));

        allowNextClick();
        // Tapping a row starts the add screen in edit mode; it is built from the list's recorded
        // intent so that its form can be read and changed.
        row(lv, 0).findViewById(R.id.detail_rl).performClick();
        AddAddressActivity edit = Robolectric.buildActivity(AddAddressActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        waitUntil("edit form", () -> "李四".equals(text(edit.getWindow().getDecorView(), R.id.name_et)));
        assertEquals("编辑收件地址", text(edit.getWindow().getDecorView(), R.id.title));
        ((TextView) edit.findViewById(R.id.name_et)).setText("李四四");
        allowNextClick();
        edit.findViewById(R.id.sure_tv).performClick();
        waitUntil("edited", edit::isFinishing);
        // stored was fetched before the edit, and these checks read its first record again; the
        // default flag set earlier must survive the rename.
        assertEquals("李四四", Json.str(stored.get(0), "name"));
        assertEquals("true", Json.str(stored.get(0), "def"));
    }

    @Test
    public void deleteSeveralAddressesInManageMode() throws Exception {
        String me = Json.str(loginAs("13800000012"), "id");
        for (String name : new String[] {"甲", "乙", "丙"}) {
            // The rows are put straight into the store, bypassing the add screen, and none of them
            // is default.
            server.store.add("address", Json.of("userId", me, "name", name, "address", "1号", "def", false));
        }
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class,
                new Intent().putExtra("from", 1)).setup().get();
        ListView lv = list.findViewById(R.id.listview);
        waitUntil("three rows", () -> items(lv).size() == 3);
        // The save button switches the list into manage mode, where each row has a checkbox and
        // add_tv becomes a delete button.
        list.findViewById(R.id.save).performClick();
        // Rows 0 and 2 (甲 and 丙) are checked, so only 乙 should survive the delete.
        row(lv, 0).findViewById(R.id.rb).performClick();
        row(lv, 2).findViewById(R.id.rb).performClick();
        allowNextClick();
        list.findViewById(R.id.add_tv).performClick();
        waitUntil("one row", () -> items(lv).size() == 1);
        assertEquals("乙", text(row(lv, 0), R.id.name_tv));
        // After the delete, the count shown on the button drops back to zero.
        assertEquals("删除（0)", text(list.getWindow().getDecorView(), R.id.add_tv));
        row(lv, 0).findViewById(R.id.rb).performClick();
        allowNextClick();
        list.findViewById(R.id.add_tv).performClick();
        waitUntil("no rows", () -> items(lv).isEmpty());
    }

    /** Fills AddAddressActivity (area through ChooseTownPop), saves, and returns its result code. */
    private int addAddress(Intent intent, String[] a) throws Exception {
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, intent).setup().get();
        ((TextView) add.findViewById(R.id.name_et)).setText(a[0]);
        ((TextView) add.findViewById(R.id.phone_et)).setText("13900000000");
        ((TextView) add.findViewById(R.id.detail_et)).setText("1号");
        // The area picker lists one level at a time, and each pick reloads the list with the next
        // level.
        View pop = areaPop(add);
        ListView areas = pop.findViewById(R.id.list_view);
        // Levels 1 to 4 take the province, city, district and town. The wait for each name must
        // come before the search, since the list only holds that level after the previous click.
        for (int level = 1; level <= 4; level++) {
            String name = a[level];
            waitUntil(name, () -> items(areas).stream().anyMatch(x -> x != null && name.equals(((AreaBean) x).getName())));
            // items is read again on each pass because the adapter's data changes as levels load;
            // the loop clicks only the first row with a matching name.
            for (int i = 0; i < items(areas).size(); i++) {
                if (name.equals(((AreaBean) items(areas).get(i)).getName())) {
                    row(areas, i).performClick();
                    break;
                }
            }
        }
        // The expected area text is the four names joined by single spaces, as area_tv shows them.
        save(add, pop, a[1] + " " + a[2] + " " + a[3] + " " + a[4]);
        return shadowOf(add).getResultCode();
    }

    /** Opens the area picker (ChooseTownPop) of an add-address screen. */
    private static View areaPop(AddAddressActivity add) throws Exception {
        allowNextClick();
        add.findViewById(R.id.area_rl).performClick();
        // The picker is a PopupWindow, not an activity, so it is found as the latest popup
        // recorded on the application's shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Confirms the picker, checks the area shown, and saves the address. */
    private static void save(AddAddressActivity add, View pop, String area) throws Exception {
        pop.findViewById(R.id.sure_tv).performClick();
        // Idling the main looper runs whatever the picker's confirm posted, so area_tv is only
        // checked after that work.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(area, text(add.getWindow().getDecorView(), R.id.area_tv));
        allowNextClick();
        add.findViewById(R.id.sure_tv).performClick();
        // The save is asynchronous, so finishing the screen is the sign that it completed.
        waitUntil("saved", add::isFinishing);
    }

    @Test
    public void addressNeedsNameAndAreaAndLogin() throws Exception {
        // Nobody is logged in here. The add screen still checks its fields, the name first and
        // then the area, and each failure only toasts.
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class,
                new Intent().putExtra("detail", 1)).setup().get();
        add.findViewById(R.id.sure_tv).performClick();
        assertEquals("请输入收件人姓名", ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.name_et)).setText("张三");
        allowNextClick();
        add.findViewById(R.id.sure_tv).performClick();
        assertEquals("请选择省市区", ShadowToast.getTextOfLatestToast());

        // With no user logged in, the list starts LoginActivity; peek leaves the started intent in
        // place while the wait polls it.
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class,
                new Intent().putExtra("from", 1)).setup().get();
        waitUntil("login opened", () -> {
            Intent next = shadowOf(list).peekNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void aDistrictWithoutTownsIsSavedAsTheDistrict() throws Exception {
        String me = Json.str(loginAs("13800000013"), "id");
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class,
                new Intent().putExtra("detail", 1)).setup().get();
        ((TextView) add.findViewById(R.id.name_et)).setText("王五");
        ((TextView) add.findViewById(R.id.detail_et)).setText("2号");
        View pop = areaPop(add);
        ListView areas = pop.findViewById(R.id.list_view);
        for (String name : new String[] {"四川省", "成都市", "锦江区"}) {
            // Each level takes row 0, but only once row 0 shows that name, so the click lands on
            // the reloaded list.
            waitUntil(name, () -> !items(areas).isEmpty() && name.equals(((AreaBean) items(areas).get(0)).getName()));
            row(areas, 0).performClick();
        }
        // 锦江区 has no towns: after the empty reply the districts are shown and a tap picks a district.
        waitUntil("no towns", () -> ShadowLog.getLogsForTag("result").stream()
                .anyMatch(l -> l.msg.contains("\"dataPoints\":[]")));
        // After the empty town reply, the list shows the districts again and 锦江区 is its first row.
        assertEquals("锦江区", ((AreaBean) items(areas).get(0)).getName());
        row(areas, 0).performClick();
        save(add, pop, "四川省 成都市 锦江区");
        JsonObject saved = server.store.find("address", "userId", me);
        // The district's name and code are saved as county and countyCode, and no townCode is
        // stored.
        assertEquals("锦江区 510104", Json.str(saved, "county") + " " + Json.str(saved, "countyCode"));
        assertNull(Json.str(saved, "townCode"));
    }

    @Test
    public void addBankCardRefuseABadNumberAndDeleteIt() throws Exception {
        // This test does not log in. The card count is shown as 共N张, starting at zero.
        BankListActivity banks = Robolectric.buildActivity(BankListActivity.class,
                new Intent().putExtra("from", 1)).setup().get();
        TextView count = banks.findViewById(R.id.cardcount_tv);
        waitUntil("no cards", () -> "共0张".equals(count.getText().toString()));
        banks.findViewById(R.id.add_tv).performClick();
        Intent addIntent = shadowOf(banks).getNextStartedActivity();
        AddBankActivity add = Robolectric.buildActivity(AddBankActivity.class, addIntent).setup().get();
        // The test waits until the private mDictList holds four entries before it opens the bank
        // picker. A failed reflective lookup becomes an assertion error, so a renamed field fails
        // the test.
        waitUntil("bank dictionary", () -> {
            try {
                java.lang.reflect.Field f = AddBankActivity.class.getDeclaredField("mDictList");
                f.setAccessible(true);
                return ((List<?>) f.get(add)).size() == 4;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        allowNextClick();
        // The bank picker is confirmed without being moved, and 中国工商银行 ends up chosen.
        add.findViewById(R.id.rl).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertEquals("中国工商银行", text(add.getWindow().getDecorView(), R.id.bank_name_tv));
        ((TextView) add.findViewById(R.id.banknum_et)).setText("622202123");
        ((TextView) add.findViewById(R.id.bankperson_et)).setText("张三");
        ((TextView) add.findViewById(R.id.bankkaihu_et)).setText("天河支行");
        allowNextClick();
        add.findViewById(R.id.sure_tv).performClick();
        // The nine-digit number is refused with a toast, and the screen stays open.
        assertEquals("请输入正确的银行卡号", ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.banknum_et)).setText("6222021234567890");
        allowNextClick();
        add.findViewById(R.id.sure_tv).performClick();
        waitUntil("card saved", add::isFinishing);
        // A sixteen-digit number is accepted, and the screen finishes with result code 101, which
        // is then handed back to the list.
        assertEquals(101, shadowOf(add).getResultCode());

        shadowOf(banks).receiveResult(addIntent, 101, null);
        waitUntil("one card", () -> "共1张".equals(count.getText().toString()));
        ListView lv = banks.findViewById(R.id.listview);
        assertEquals("中国工商银行 丨 张三", text(row(lv, 0), R.id.bankname_tv));
        // The number shows only its first and last four digits, so 6222021234567890 becomes 6222
        // **** **** 7890.
        assertEquals("6222 **** **** 7890", text(row(lv, 0), R.id.num_tv));

        allowNextClick();
        row(lv, 0).findViewById(R.id.detail_rl).performClick();
        AddBankActivity edit = Robolectric.buildActivity(AddBankActivity.class,
                shadowOf(banks).getNextStartedActivity()).setup().get();
        // Opening a row reuses AddBankActivity under the title 银行卡详情; saving writes the new branch
        // into the stored record's subbranch field.
        assertEquals("银行卡详情", text(edit.getWindow().getDecorView(), R.id.title));
        ((TextView) edit.findViewById(R.id.bankkaihu_et)).setText("五山支行");
        allowNextClick();
        edit.findViewById(R.id.sure_tv).performClick();
        waitUntil("card edited", edit::isFinishing);
        assertEquals("五山支行", Json.str(server.store.table("bank").get(0), "subbranch"));

        allowNextClick();
        // In manage mode, one checked card gives 删除（1); pressing it removes the card from the list
        // and from the store.
        banks.findViewById(R.id.save).performClick();
        row(lv, 0).findViewById(R.id.rb).performClick();
        TextView addTv = banks.findViewById(R.id.add_tv);
        assertEquals("删除（1)", addTv.getText().toString());
        allowNextClick();
        addTv.performClick();
        waitUntil("card deleted", () -> "共0张".equals(count.getText().toString()));
        assertTrue(server.store.table("bank").isEmpty());
    }

    static List<?> items(ListView lv) {
        // Reads the adapter's data directly instead of the ListView's children, which may not be
        // laid out under Robolectric.
        List<?> data = ((AAComAdapter<?>) lv.getAdapter()).mDatas;
        // A list holding one null entry counts as empty, so waits for no rows pass when the
        // adapter keeps only that entry.
        return data.size() == 1 && data.get(0) == null ? List.of() : data;
    }

    static View row(ListView lv, int i) {
        // Builds a fresh row view with no view to recycle, so this works for any index whether or
        // not the row is on screen.
        return lv.getAdapter().getView(i, null, lv);
    }

    /** Clicks the first view under root showing exactly this text. */
    static boolean clickText(View root, String text) {
        // The match must be exact. A match returns performClick's result, so a matching view with
        // no click listener gives false and the search goes on elsewhere.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            // The search is depth first and stops at the first child subtree that reports a
            // successful click.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
