/*
 * Robolectric tests that drive the wish form, its success screen, the list of wishes the user
 * submitted and the wish detail screen against a stub server whose store the tests read and change
 * directly. Each test logs in, starts activities with hand-built or captured intents, and polls
 * with waitUntil until asynchronous loads show up in the views. Between clicks some tests change a
 * stored wish's state so that the same button first meets the server's refusal and then succeeds.
 * The static helpers here (starting, typing, reading private fields, listing rows, opening wheels
 * and popups, catching the next started screen) are also imported by WishGoodsAndLightingTest.
 */
package com.selvavio.andr.wish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selvavio.andr.AppTestBase;
import com.selvavio.andr.R;
import com.selvavio.andr.activity.AddWishSuccessActivity;
import com.selvavio.andr.activity.CreateAndEditWishActivity;
import com.selvavio.andr.activity.MyWishDonateListActivity;
import com.selvavio.andr.activity.WishDetailActivity;
import com.selvavio.stub.Answer;
import com.selvavio.stub.Json;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

public class WishFilingTest extends AppTestBase {
    /**
     * Application reason long enough to pass the form's minimum; its first 29 characters trigger
     * the too-short refusal, and its full length appears in the counter as length/200.
     */
    static final String REASON = "孩子家住山区，父母在外务工，由祖父母照顾，学习认真，希望得到一份学习用品。";

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so the
     * returned activity already has its views and has begun its loads.
     */
    static <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * setText goes through the view's text watchers, so fields the form derives from another
     * field, such as age from the ID number, update here too.
     */
    static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /**
     * Reads a private field by reflection; getDeclaredField looks only at the runtime class
     * itself, so a field declared in a superclass is not found and the lookup failure is rethrown
     * as IllegalStateException.
     */
    static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of view id in each row of the list (the "no data" row left out). */
    static List<String> rows(ListView list, int id) {
        List<String> out = new ArrayList<>();
        // The loop stops at the first null item, which is how the adapter's placeholder row for an
        // empty list is left out; getView with a null convertView builds a fresh row each time, so
        // the texts reflect the adapter's current data.
        for (int i = 0; i < list.getAdapter().getCount() && list.getAdapter().getItem(i) != null; i++) {
            out.add(text(list.getAdapter().getView(i, null, list), id));
        }
        return out;
    }

    static View popup() {
        // Takes the newest popup the application has shown; the result is null when none has been
        // shown yet.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p == null ? null : p.getContentView();
    }

    /** Opens the wheel behind view id and confirms its first item. */
    static void wheel(Activity a, int id) {
        // The click opens a picker dialog, and confirming it without scrolling keeps its first
        // item; idling the main looper runs the posted work so the chosen value is on screen
        // before the caller reads it.
        a.findViewById(id).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static Intent next(Activity a) {
        // A one-element array carries the result out of the lambda; getNextStartedActivity removes
        // the intent it returns, so each call yields a screen started after the previous call.
        Intent[] i = new Intent[1];
        waitUntil("the next screen", () -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        return i[0];
    }

    static JsonObject member(String phone, String unit) throws Exception {
        // Sets the unit id on the user object loginAs returns; the tests then expect wishes filed
        // by this user to carry that unit id.
        JsonObject me = loginAs(phone);
        me.addProperty("tenantId", unit);
        return me;
    }

    /** A new wish form once its project, unit and tags have loaded. */
    static CreateAndEditWishActivity form() {
        // Project p3 is opened with type 1, the mode these tests use for a new wish.
        CreateAndEditWishActivity a = start(CreateAndEditWishActivity.class, new Intent().putExtra("id", "p3").putExtra("type", 1));
        ViewGroup tags = a.findViewById(R.id.tag_layout);
        // The project's unit, area, three tags and good types arrive asynchronously; waiting for
        // all of them keeps later wheel clicks from opening empty pickers.
        waitUntil("the form", () -> tags.getChildCount() == 3 && text(a.getWindow().getDecorView(), R.id.area_tv).length() > 0
                && ((String[]) field(a, "goodTypes")).length > 0);
        return a;
    }

    /** Fills the child's part of the form: name, ID, phone, address, school, stage and grade. */
    static void child(CreateAndEditWishActivity a) {
        type(a, R.id.name_et, "赵小明");
        type(a, R.id.idCardNum_et, "513401201501010015");
        type(a, R.id.phone_et, "13900001111");
        type(a, R.id.address_et, "民主村3组");
        type(a, R.id.school_et, "西昌市第一小学");
        // Each wheel keeps its first item, so the stored education level comes out as 1-1.
        wheel(a, R.id.edu_stage_tv);
        wheel(a, R.id.grade_tv);
    }

    @Test
    public void submitAWishAndSeeItInMySubmittedWishes() throws Exception {
        JsonObject me = member("13800000021", "u1");
        CreateAndEditWishActivity a = form();
        View v = a.getWindow().getDecorView();
        assertEquals("填报心愿", text(v, R.id.title));
        assertEquals("西昌市团县委", text(v, R.id.unit_name_tv));
        assertEquals("四川省凉山彝族自治州西昌市", text(v, R.id.area_tv));
        child(a);
        // The form derives the age from the year inside the ID number: in year Y the expected age
        // is Y minus 2015.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 2015), text(v, R.id.age_et));
        assertTrue(((RadioButton) a.findViewById(R.id.male_rb)).isChecked());
        assertEquals("小学 一年级", text(v, R.id.edu_stage_tv) + " " + text(v, R.id.grade_tv));
        ((ViewGroup) a.findViewById(R.id.tag_layout)).getChildAt(2).performClick();
        wheel(a, R.id.good_type_tv);
        // Choosing a good type starts a load of that type's goods; without this wait the good-name
        // wheel could open before its two names exist.
        waitUntil("the type's goods", () -> ((String[]) field(a, "goodNames")).length == 2);
        wheel(a, R.id.good_name_tv);
        assertEquals("书包 请填写颜色", text(v, R.id.good_name_tv) + " " + text(v, R.id.demand_hint_tv));
        type(a, R.id.good_demand_et, "蓝色");
        // Recipient type 1 fills in the unit's contact, shown right after the choice.
        a.findViewById(R.id.shoujian_address_type_tv).performClick();
        popup().findViewById(R.id.address_type_1).performClick();
        assertEquals("王老师 0834-3222222", text(v, R.id.shoujian_address_tv3));

        // 29 characters, one short of the 30 the form requires, so saving stops at a toast and
        // starts no screen.
        type(a, R.id.reason_et, REASON.substring(0, 29));
        a.findViewById(R.id.save_btn).performClick();
        assertEquals("申请理由不能低于30字", ShadowToast.getTextOfLatestToast());
        type(a, R.id.reason_et, REASON);
        assertEquals(REASON.length() + "/200", text(v, R.id.char_count_tv));
        a.findViewById(R.id.save_btn).performClick();
        // The save is asynchronous, so the success screen is awaited rather than read at once.
        Intent done = next(a);
        assertEquals(AddWishSuccessActivity.class.getName(), done.getComponent().getClassName());
        // Exactly one stored wish for this user shows the first, refused save wrote nothing.
        List<JsonObject> mine = server.store.where("wish", "createUserId", Json.str(me, "id"));
        assertEquals(1, mine.size());
        JsonObject w = mine.get(0);
        // Sex 1 matches the checked male button, level 1-1 the first wheel items, amount 80 and
        // the demand come from the chosen good and the typed colour, recipient type 1 from the
        // popup, and tenantId from member.
        assertEquals("赵小明 1 1-1 书包 80 蓝色 0001039603 品学兼优 1 王老师 胜利路1号 u1 org1", String.join(" ", Json.str(w, "name"),
                Json.str(w, "sex"), Json.str(w, "eduLevel"), Json.str(w, "wishGoodName"), Json.str(w, "wishGoodAmount"),
                Json.str(w, "wishGoodDemand"), Json.str(w, "labels"), Json.str(w, "labelsName"), Json.str(w, "recipientType"),
                Json.str(w, "recipientName"), Json.str(w, "recipientAddress"), Json.str(w, "tenantId"), Json.str(w, "manageTenantId")));

        // The captured intent is started for real so the success screen reads the same extras the
        // form sent.
        AddWishSuccessActivity success = start(AddWishSuccessActivity.class, done);
        assertEquals("填报成功", text(success.getWindow().getDecorView(), R.id.title));
        success.findViewById(R.id.share_btn).performClick();
        // Sharing opens a screen for the same project, p3.
        assertEquals("p3", next(success).getStringExtra("id"));
        success.findViewById(R.id.to_detail_btn).performClick();
        MyWishDonateListActivity list = start(MyWishDonateListActivity.class, next(success));
        View l = list.getWindow().getDecorView();
        ListView rows = list.findViewById(R.id.listview);
        // The row and the submitted-count label load separately, so both are awaited together.
        waitUntil("my submitted wish", () -> rows(rows, R.id.name_tv).size() == 1 && "1".equals(text(l, R.id.light_num_tv)));
        assertEquals("我填报的心愿", text(l, R.id.title));
        // Nothing has been donated to this wish, so the amount label shows 0.
        assertEquals("0", text(l, R.id.light_amount_tv));
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("赵小明 一年级 待审核 编号:" + Json.str(w, "recordNumber"), text(row, R.id.name_tv) + " " + text(row, R.id.grade_tv)
                + " " + text(row, R.id.status_tv) + " " + text(row, R.id.code_tv));
        row.performClick();
        Intent detail = next(list);
        assertEquals(WishDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The list opens the detail with type 2, the same type the edit and delete tests use to
        // reach a wish of the user's own.
        assertEquals(2, detail.getIntExtra("type", 1));
    }

    /** A wish of mine waiting for review, as the server keeps it. */
    static JsonObject myWish(JsonObject me) {
        // Stored in state 1, a wish still waiting for review; the tests change the returned
        // object's state and the server's answers follow it, so it is the record the server holds.
        return server.store.add("wish", Json.of("projectId", "p3", "projectName", "点亮微心愿", "createUserId", Json.str(me, "id"),
                "state", 1, "tenantId", "u1", "tenantName", "西昌市团县委", "manageTenantId", "org1", "buyType", "0",
                "recordNumber", "XY2026900", "createTime", "2026-11-05 10:00:00", "name", "钱小红", "sex", "2",
                "idNum", "513401201306010028", "tel", "13900002222", "province", "四川省", "provinceCode", "510000",
                "city", "凉山彝族自治州", "cityCode", "513400", "area", "西昌市", "areaCode", "513401", "address", "新村5组",
                "schoolName", "西昌市第二小学", "eduStage", "1", "eduLevel", "1-4", "wishGoodType", "学习用品",
                "wishGoodTypeCode", "t1", "wishGoodName", "字典", "wishGoodSpec", "本", "wishGoodAmount", 45,
                "applicationReason", REASON, "labels", "0001039602", "labelsName", "单亲家庭", "recipientType", "1"));
    }

    @Test
    public void editAWishFromItsDetailUntilItIsReviewed() throws Exception {
        // Unit u1 matches the tenantId stored in myWish.
        JsonObject w = myWish(member("13800000022", "u1"));
        WishDetailActivity detail = start(WishDetailActivity.class, new Intent()
                .putExtra("wishId", Json.str(w, "id")).putExtra("tenantId", "org1").putExtra("type", 2));
        View d = detail.getWindow().getDecorView();
        // The status text arrives only after the detail loads, so it marks when the rest of the
        // screen can be read.
        waitUntil("the detail", () -> "待审核".equals(text(d, R.id.status_tv)));
        assertEquals("钱小红 513401201306010028 单亲家庭", text(d, R.id.name_tv) + " " + text(d, R.id.idCardNum_tv) + " "
                + ((TextView) ((ViewGroup) detail.findViewById(R.id.tag_layout)).getChildAt(0).findViewById(R.id.text_view)).getText());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.edit_btn).getVisibility());
        detail.findViewById(R.id.edit_btn).performClick();
        Intent edit = next(detail);
        // The edit screen gets the project id and the wish id, the wish id being what switches the
        // form from filing to editing.
        assertEquals("p3 " + Json.str(w, "id"), edit.getStringExtra("id") + " " + edit.getStringExtra("wishId"));

        CreateAndEditWishActivity a = start(CreateAndEditWishActivity.class, edit);
        View v = a.getWindow().getDecorView();
        // The saved good is matched against the loaded good types asynchronously; waiting on
        // selectGoodBean's type keeps the assertion below from seeing the good wheel before it is
        // filled.
        waitUntil("the saved wish", () -> "钱小红".equals(text(v, R.id.name_et)) && field(a, "selectGoodBean") != null
                && "学习用品".equals(((com.selvavio.andr.bean.WishGoodAndTypeBean) field(a, "selectGoodBean")).getGoodType()));
        // Level 1-4 from myWish shows as the fourth grade, and the title and save button use
        // editing texts.
        assertEquals("编辑心愿 保存 字典 四年级", text(v, R.id.title) + " " + text(v, R.id.save_btn) + " "
                + text(v, R.id.good_name_tv) + " " + text(v, R.id.grade_tv));
        type(a, R.id.school_et, "西昌市实验小学");

        // State 50 stands for a reviewed wish here; the save must be refused and, as the next
        // check shows, leave the stored school unchanged.
        w.addProperty("state", 50);
        a.findViewById(R.id.save_btn).performClick();
        waitUntil("the refusal", () -> "心愿已审核，不能修改".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("西昌市第二小学", Json.str(w, "schoolName"));
        w.addProperty("state", 1);
        // Back in state 1 the same edited form saves and returns to the detail screen.
        a.findViewById(R.id.save_btn).performClick();
        Intent shown = next(a);
        assertEquals(WishDetailActivity.class.getName(), shown.getComponent().getClassName());
        // Only the school was edited; name, amount and labels keep their stored values after the
        // save.
        assertEquals("西昌市实验小学 钱小红 45 0001039602", Json.str(w, "schoolName") + " " + Json.str(w, "name") + " "
                + Json.str(w, "wishGoodAmount") + " " + Json.str(w, "labels"));
    }

    @Test
    public void aWishForASupplierGoodChosenWithoutSpecsOpensForEdit() throws Exception {
        JsonObject w = myWish(member("13800000026", "u2"));
        // buyType 1 with a good id and an empty demand marks a good chosen from the supplier list
        // with no spec text.
        Json.merge(w, Json.of("tenantId", "u2", "buyType", "1", "wishGoodType", "文具", "wishGoodTypeCode", "jt1",
                "wishGoodName", "文具套装", "wishGoodSpec", "套", "wishGoodAmount", 59, "wishGoodId", "100001", "settingId", "j1",
                "wishGoodDemand", ""));
        CreateAndEditWishActivity a = start(CreateAndEditWishActivity.class, new Intent().putExtra("id", "p3")
                .putExtra("wishId", Json.str(w, "id")).putExtra("tenantId", "org1"));
        View v = a.getWindow().getDecorView();
        // The supplier-good row and the reason are filled by the same load, so both are awaited
        // before the empty spec line is checked.
        waitUntil("the saved wish", () -> "文具套装".equals(text(v, R.id.jd_good_tv)) && REASON.equals(text(v, R.id.reason_et)));
        assertEquals("", text(v, R.id.jd_desc_tv));
    }

    @Test
    public void theFormRefusesABadIdNumberAndTheServerKeepsNothing() throws Exception {
        member("13800000023", "u1");
        CreateAndEditWishActivity a = form();
        // With the form empty, the name is the first field checked.
        a.findViewById(R.id.save_btn).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        type(a, R.id.name_et, "赵小明");
        type(a, R.id.idCardNum_et, "513401201513010015");
        // The form cannot take an age from this number, so the age field stays empty.
        assertEquals("", text(a.getWindow().getDecorView(), R.id.age_et));
        a.findViewById(R.id.save_btn).performClick();
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        // This number differs from the one child() uses only in its last digit and is refused as
        // well.
        type(a, R.id.idCardNum_et, "513401201501010016");
        a.findViewById(R.id.save_btn).performClick();
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        // Idling runs any pending work, so the absence of a started screen and of a stored wish is
        // checked after everything queued has run.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        assertTrue(server.store.where("wish", "name", "赵小明").isEmpty());
    }

    @Test
    public void myWishesShowNoFailureWhenTheServerHasNoCountsForMe() throws Exception {
        myWish(member("13800000027", "u1"));
        // The counts request answers once with a null body; answered turns true once that answer
        // has been served.
        BooleanSupplier answered = answerOnce("/api/donatemethod/wishDonateUsers/front/getCreateCountByUser", req -> Answer.ok(null));
        ActivityController<MyWishDonateListActivity> c = Robolectric.buildActivity(MyWishDonateListActivity.class,
                new Intent().putExtra("type", 2)).setup();
        waitUntil("no counts", answered);
        // Pausing and resuming makes the screen ask for counts again, this time from the normal
        // stub, and no failure toast may have appeared on the way.
        c.pause().resume();
        waitUntil("the counts", () -> "1".equals(text(c.get(), R.id.light_num_tv)));
        assertFalse(ShadowToast.showedToast("获取数据失败"));
    }

    @Test
    public void aWishOfMineIsDeletedOnlyWhileItWaitsForReview() throws Exception {
        JsonObject me = member("13800000024", "u1");
        JsonObject w = myWish(me);
        WishDetailActivity detail = start(WishDetailActivity.class, new Intent()
                .putExtra("wishId", Json.str(w, "id")).putExtra("tenantId", "org1").putExtra("type", 2));
        // The delete button shows only once the detail has loaded.
        waitUntil("the detail", () -> detail.findViewById(R.id.del_btn).getVisibility() == View.VISIBLE);
        // The state is raised to 50 after the screen loaded, so the button is still offered but
        // the server must refuse the delete.
        w.addProperty("state", 50);
        detail.findViewById(R.id.del_btn).performClick();
        waitUntil("the question", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.save_btn).performClick();
        waitUntil("the refusal", () -> "心愿已审核，不能删除".equals(ShadowToast.getTextOfLatestToast()));
        w.addProperty("state", 1);
        detail.findViewById(R.id.del_btn).performClick();
        // The second confirmation is awaited on the dialog the latest click opened.
        waitUntil("the question", () -> ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.save_btn).performClick();
        // A successful delete finishes the detail screen, and the store no longer holds any wish
        // by this user.
        waitUntil("deleted", detail::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store.where("wish", "createUserId", Json.str(me, "id")).isEmpty());
    }

    @Test
    public void theRecipientIsTheUnitTheChildOrOneOfMyAddresses() throws Exception {
        JsonObject me = member("13800000025", "u1");
        // Two saved addresses for this user, the first marked as default.
        server.store.add("address", Json.of("userId", Json.str(me, "id"), "name", "张三", "phone", "13911112222", "province", "四川省",
                "city", "成都市", "county", "锦江区", "town", "督院街道", "address", "1号", "def", true));
        server.store.add("address", Json.of("userId", Json.str(me, "id"), "name", "李四", "phone", "13933334444", "province", "四川省",
                "city", "成都市", "county", "武侯区", "town", "浆洗街道", "address", "2号", "def", false));
        CreateAndEditWishActivity a = form();
        View v = a.getWindow().getDecorView();
        a.findViewById(R.id.shoujian_address_type_tv).performClick();
        View types = popup();
        types.findViewById(R.id.address_type_2).performClick();
        // Choosing the child as recipient is refused until the child's name, phone, area and
        // address are filled, and the type stays empty.
        assertEquals("请完善心愿人姓名、联系电话、所在地区及详细地址，再进行选择！", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(v, R.id.shoujian_address_type_tv));
        child(a);
        // The earlier popup's view is reused; after child() the same choice copies the child's
        // name, phone and address.
        types.findViewById(R.id.address_type_2).performClick();
        assertEquals("赵小明 13900001111 民主村3组", text(v, R.id.shoujian_address_tv3) + " " + text(v, R.id.shoujian_address_tv2));

        a.findViewById(R.id.shoujian_address_type_tv).performClick();
        popup().findViewById(R.id.address_type_3).performClick();
        // Type 3 first fills in the user's default address.
        waitUntil("my default address", () -> "张三 13911112222".equals(text(v, R.id.shoujian_address_tv3)));
        a.findViewById(R.id.address_select_rl).performClick();
        ListView addresses = popup().findViewById(R.id.address_list_view);
        // The address popup loads the user's addresses in stored order.
        waitUntil("my addresses", () -> rows(addresses, R.id.name_tv).equals(List.of("张三", "李四")));
        long until = System.currentTimeMillis() + 1000; // the pop and the type row both load the list
        waitUntil("both list loads", () -> System.currentTimeMillis() > until);
        // Marking the second address as default also clears the first one's mark, as the label
        // pair and the stored flag show.
        addresses.getAdapter().getView(1, null, addresses).findViewById(R.id.def_rb).performClick();
        waitUntil("李四 the default", () -> rows(addresses, R.id.def_rb).equals(List.of("设为默认", "已默认")));
        assertEquals("true", Json.str(server.store.find("address", "name", "李四"), "def"));
        // Deleting the first row asks for confirmation, and the row disappears only after the
        // server has removed it.
        addresses.getAdapter().getView(0, null, addresses).findViewById(R.id.del_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_btn).performClick();
        waitUntil("张三 deleted", () -> rows(addresses, R.id.name_tv).equals(List.of("李四")));
        assertEquals(null, server.store.find("address", "name", "张三"));
        ((ViewGroup) addresses.getAdapter().getView(0, null, addresses)).getChildAt(0).performClick();
        assertEquals("李四 13933334444 四川省 成都市 武侯区 浆洗街道 2号", text(v, R.id.shoujian_address_tv3) + " "
                + text(v, R.id.shoujian_address_tv1) + " " + text(v, R.id.shoujian_address_tv2));
        assertEquals("3 李四", field(a, "recipientType") + " " + field(a, "recipientName"));
    }
}
