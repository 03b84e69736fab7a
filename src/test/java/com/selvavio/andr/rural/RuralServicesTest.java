/*
 * Exercises the machine and tool list with its add and edit screen, work prices, team details,
 * guide articles, life-service providers, the community page and several pickers, all against the
 * test server's store. Every screen loads asynchronously, so the tests poll with waitUntil and
 * draw list rows on demand through their adapters. top() reads only direct children of the layout
 * root, which keeps it from picking up list rows that reuse an id. pickPicture() fakes a gallery
 * pick and returns the file's bytes, which assertServed() compares with what the server serves at
 * the uploaded address. Tests change shared store rows, and one restores the avatar it changes.
 */
package com.selvavio.andr.rural;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.selvavio.andr.AppTestBase;
import com.selvavio.andr.R;
import com.selvavio.andr.activity.AddMachineToolActivity;
import com.selvavio.andr.activity.AddPriceActivity;
import com.selvavio.andr.activity.CropSelectListActivity;
import com.selvavio.andr.activity.DeclareCommonDetailActivity;
import com.selvavio.andr.activity.DeclareFlowDetailActivity;
import com.selvavio.andr.activity.LiftSeviceActivity;
import com.selvavio.andr.activity.MachineAndToolListActivity;
import com.selvavio.andr.activity.MachineToolsSelectListActivity;
import com.selvavio.andr.activity.MyCommunityActivity;
import com.selvavio.andr.activity.UserInfoEditActivity;
import com.selvavio.andr.activity.WorkGuideActivity;
import com.selvavio.andr.activity.WorkGuideListActivity;
import com.selvavio.andr.activity.WorkGuideWapActivity;
import com.selvavio.andr.activity.ZuoyeTypeListActivity;
import com.selvavio.andr.bean.UserBean;
import com.selvavio.andr.util.SqlUtil;
import com.selvavio.stub.Json;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Machines and tools, prices, the team's details, dictionaries, guides, life services, the community grid. */
public class RuralServicesTest extends AppTestBase {

    /** Clicks a view (xUtils drops a click that follows another within 300 ms). */
    private static void tap(View v) throws Exception {
        // Without this, a tap that follows another soon after is dropped, and the wait after it
        // times out.
        allowNextClick();
        v.performClick();
    }

    /** The text of a view of the screen's own layout (not of a list row with the same id). */
    private static String top(Activity a, int id) {
        // The content frame's first child is the inflated layout root; only that root's direct
        // children are scanned.
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getId() == id) {
                // A matching view that is not a TextView fails here with ClassCastException rather
                // than a missing-view error.
                return ((TextView) root.getChildAt(i)).getText().toString();
            }
        }
        // Also reached when the view sits deeper than one level below the root.
        throw new AssertionError("no view " + id);
    }

    private static void waitText(Activity a, int id, String expected) {
        // Because this goes through top(), it only works for views placed directly under the
        // layout root.
        waitUntil(expected, () -> top(a, id).equals(expected));
    }

    /** Row `i` of a list screen, as its adapter draws it. */
    private static View row(Activity a, int i) {
        ListView list = a.findViewById(R.id.listview);
        // Passing no recycled view makes the adapter build a fresh row from its current data, even
        // for rows the ListView has not laid out.
        return list.getAdapter().getView(i, null, list);
    }

    private static int rows(Activity a) {
        ListView list = a.findViewById(R.id.listview);
        // The adapter's count, which tests poll while a load is still in flight.
        return list.getAdapter().getCount();
    }

    private static void confirm() {
        // Acts on whichever dialog was shown last.
        ShadowDialog.getLatestDialog().findViewById(R.id.save_btn).performClick();
    }

    /** Clicks the view showing `label` in the dialog on screen. */
    private static void clickInDialog(String label) {
        // If no TextView shows exactly this label, found is null and the click throws
        // NullPointerException.
        View found = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        found.performClick();
    }

    private static View find(View v, String label) {
        // Depth-first: the view itself is checked before its children, and the first match in
        // child order wins; buttons match as well, since Button extends TextView.
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = find(((ViewGroup) v).getChildAt(i), label);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** Taps `tile` with the picture permissions granted and answers the gallery with a small picture file. */
    private static byte[] pickPicture(Activity a, View tile) throws Exception {
        // A real file in the screen's cache gives the compress and upload steps something to read;
        // the returned bytes are what the server must later serve back.
        File picture = new File(a.getCacheDir(), "picture.jpg");
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};
        Files.write(picture.toPath(), bytes);
        // Granted beforehand so the tap is not held up by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L); // PictureSelector's double-tap guard
        // Advances the main looper's clock by a second and runs the tasks that fall due, so
        // earlier work settles before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Clears earlier started intents, so the next one read is the gallery launch.
        shadowOf(a).clearNextStartedActivities();
        tap(tile);
        ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        // The test expects request code 188, and the result below is delivered for that same
        // intent.
        assertEquals(188, gallery.requestCode);
        LocalMedia media = LocalMedia.create();
        media.setPath(picture.getPath());
        media.setRealPath(picture.getPath());
        media.setMimeType("image/jpeg");
        media.setWidth(2);
        media.setHeight(2);
        // putIntentResult packs the media list into a result intent, which the screen receives as
        // a finished pick.
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(List.of(media))));
        return bytes;
    }

    private static void assertServed(String url, byte[] bytes) throws Exception {
        // The stored address is fetched over HTTP, so it must be absolute; try-with-resources
        // closes the stream.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes()); // the server keeps the upload and serves it back
        }
    }

    private static MachineAndToolListActivity machineList() {
        MachineAndToolListActivity list = Robolectric.buildActivity(MachineAndToolListActivity.class).setup().get();
        // The totals label fills only after the list load returns, so the list is not handed back
        // before then.
        waitUntil("totals", () -> top(list, R.id.name_tv).startsWith("农机总数"));
        return list;
    }

    @Test
    public void machineAddedWithCropsAndAPictureShowsInItsTabWithTheTotals() throws Exception {
        MachineAndToolListActivity list = machineList();
        // The expectation is counted from the store, so it follows whatever type-1 machines are
        // seeded.
        int machines = server.store.where("machine", "type", "1").size();
        assertEquals("农机总数：" + machines + "台", top(list, R.id.name_tv));
        // Faulty type-1 machines (status 3), used for the 可用 count.
        long faulty = server.store.where("machine", "status", "3").stream().filter(m -> "1".equals(Json.str(m, "type"))).count();
        tap(list.findViewById(R.id.add_tv));
        Intent addIntent = shadowOf(list).getNextStartedActivity();
        AddMachineToolActivity add = Robolectric.buildActivity(AddMachineToolActivity.class, addIntent).setup().get();
        assertEquals("新增农机", top(add, R.id.title));
        tap(add.findViewById(R.id.sure_tv));
        // With nothing filled in, saving stops at the first check, the vehicle type.
        assertEquals("请选择车辆类型", ShadowToast.getTextOfLatestToast());

        // Crops are picked on their own screen and come back as a result.
        tap(add.findViewById(R.id.rl3));
        Intent cropIntent = shadowOf(add).getNextStartedActivity();
        CropSelectListActivity crops = Robolectric.buildActivity(CropSelectListActivity.class, cropIntent).setup().get();
        // Waits for both the count and a drawable first row, so the ticks below hit loaded data.
        waitUntil("crops", () -> rows(crops) == 4 && row(crops, 0) != null);
        row(crops, 0).findViewById(R.id.rb).performClick();
        row(crops, 1).findViewById(R.id.rb).performClick();
        tap(crops.findViewById(R.id.add_tv));
        ShadowActivity cropResult = shadowOf(crops);
        // The crop picker finishes with code 101, which is handed back with receiveResult because
        // the two screens were built separately.
        assertEquals(101, cropResult.getResultCode());
        shadowOf(add).receiveResult(cropIntent, 101, cropResult.getResultIntent());

        // A picture from the gallery is compressed, uploaded and replaced by its address.
        byte[] bytes = pickPicture(add, add.findViewById(R.id.photo_layout).findViewById(R.id.imageView));
        waitUntil("upload", () -> "文件上传完成".equals(ShadowToast.getTextOfLatestToast()));

        // The type dictionary loads on its own request; the test waits for it before opening the
        // type picker.
        waitUntil("machine types", () -> !((List<?>) ReflectionHelpers.getField(add, "mDictList")).isEmpty());
        tap(add.findViewById(R.id.rl0));
        // Accepts the picker's preselected type, which the new row later shows as 拖拉机.
        clickInDialog("确定");
        ((EditText) add.findViewById(R.id.name_et)).setText("东方红 LX904");
        ((EditText) add.findViewById(R.id.name_et6)).setText("冀A66666");
        ((EditText) add.findViewById(R.id.name_et1)).setText("90");
        ((EditText) add.findViewById(R.id.name_et2)).setText("2.2");
        ((EditText) add.findViewById(R.id.name_et7)).setText("120");
        tap(add.findViewById(R.id.sure_tv));
        waitUntil("saved", add::isFinishing);
        // Passing the add screen's result code back to the list makes the list reload.
        shadowOf(list).receiveResult(addIntent, shadowOf(add).getResultCode(), null);
        waitText(list, R.id.name_tv, "农机总数：" + (machines + 1) + "台");
        // Available is the total minus the faulty machines; the new machine is not faulty.
        assertEquals("可用：" + (machines + 1 - faulty) + "台", top(list, R.id.name1_tv));
        View first = row(list, 0);
        assertEquals("拖拉机", text(first, R.id.name_tv));
        assertEquals("农机型号：东方红 LX904", text(first, R.id.year_tv));
        // The stored crop text can list the two picks in either order.
        assertTrue(text(first, R.id.content_tv).matches("适合作物：(小麦,玉米|玉米,小麦)"));

        // The saved machine's imgs field holds the upload address, which must serve back the
        // picked bytes.
        assertServed(Json.str(server.store.find("machine", "model", "东方红 LX904"), "imgs"), bytes);
    }

    @Test
    public void machinesAreDeletedInManageModeAndToolsHaveTheirOwnTab() throws Exception {
        MachineAndToolListActivity list = machineList();
        int machines = server.store.where("machine", "type", "1").size();
        tap(list.findViewById(R.id.manage_tv));
        // The test expects the last type-1 machine in the store to be drawn as the list's first
        // row, so that is the one the tick deletes.
        String doomed = Json.str(server.store.where("machine", "type", "1").get(machines - 1), "id");
        View ticked = row(list, 0);
        ticked.findViewById(R.id.rb).performClick();
        // Scrolling hands the ticked row's view to another machine, which shows unticked and stays so.
        ListView rows = list.findViewById(R.id.listview);
        // Passing ticked as the recycled view makes the adapter rebind it for row 1.
        assertFalse(((CheckBox) rows.getAdapter().getView(1, ticked, rows).findViewById(R.id.rb)).isChecked());
        // The button label counts the ticked rows.
        assertEquals("删除（1)", top(list, R.id.add_tv));
        tap(list.findViewById(R.id.add_tv));
        confirm();
        waitText(list, R.id.name_tv, "农机总数：" + (machines - 1) + "台");
        assertNull(server.store.byId("machine", doomed));

        tap(list.findViewById(R.id.rb_2));
        // rb_2 switches to the tools tab, which the store seeds with a single tool.
        waitText(list, R.id.name_tv, "农具总数：1台");
        assertEquals("作业幅宽：2米", text(row(list, 0), R.id.year_tv));
    }

    @Test
    public void aMachineOpenedFromTheListIsEditedToFaulty() throws Exception {
        // The test expects this machine at the top of the list, with known field values.
        server.store.add("machine", Json.of("id", 990, "type", "1", "number", 1, "machineType", "插秧机", "model",
                "久保田 SPV-68", "license", "冀A00990", "horsepower", "20", "wide", "1.8", "workvolume", "40",
                "crops", "水稻", "imgs", "/files/m990.jpg", "status", "1"));
        MachineAndToolListActivity list = machineList();
        ListView rows = list.findViewById(R.id.listview);
        rows.performItemClick(row(list, 0), 0, 0);
        Intent edit = shadowOf(list).getNextStartedActivity();
        AddMachineToolActivity detail = Robolectric.buildActivity(AddMachineToolActivity.class, edit).setup().get();
        assertEquals("农机详情", top(detail, R.id.title));
        assertEquals("冀A00990", ((EditText) detail.findViewById(R.id.name_et6)).getText().toString());
        ((Switch) detail.findViewById(R.id.fault_switch)).setChecked(true);
        tap(detail.findViewById(R.id.sure_tv));
        waitUntil("saved", detail::isFinishing);
        // Turning on the fault switch saves the machine with status 3, which the list row then
        // shows as 故障.
        assertEquals("3", Json.str(server.store.byId("machine", "990"), "status"));
        shadowOf(list).receiveResult(edit, shadowOf(detail).getResultCode(), null);
        waitUntil("faulty", () -> "故障".equals(text(row(list, 0), R.id.state_tv)));
    }

    @Test
    public void pricesAreAddedForChosenWorkTypesAndSwitchedOff() throws Exception {
        AddPriceActivity prices = Robolectric.buildActivity(AddPriceActivity.class).setup().get();
        // Work types load asynchronously into a private field, read here by reflection.
        waitUntil("work types", () -> !((List<?>) ReflectionHelpers.getField(prices, "mServerList")).isEmpty());
        tap(prices.findViewById(R.id.add_tv));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView types = dialog.findViewById(R.id.type_listview);
        assertEquals(5, types.getAdapter().getCount()); // the work types under the three groups
        View first = types.getAdapter().getView(0, null, types);
        assertEquals("深松", text(first, R.id.name));
        // Two work types are ticked, so one save creates two price rows.
        tap(first.findViewById(R.id.radioButton));
        types.getAdapter().getView(1, null, types).findViewById(R.id.radioButton).performClick();
        EditText price = dialog.findViewById(R.id.price_et);
        // Zero is refused as a price.
        price.setText("0");
        tap(dialog.findViewById(R.id.save_btn));
        waitUntil("refused", () -> "请填写正确的价格".equals(ShadowToast.getTextOfLatestToast()));
        // The second refusal shows the same text, so only the rise in toast count shows that it
        // happened.
        int refusals = ShadowToast.shownToastCount();
        price.setText("."); // a lone point is no price either
        tap(dialog.findViewById(R.id.save_btn));
        waitUntil("refused again", () -> ShadowToast.shownToastCount() == refusals + 1);
        assertEquals("请填写正确的价格", ShadowToast.getTextOfLatestToast());
        // A refused price leaves the dialog open for another try.
        assertTrue(dialog.isShowing());
        price.setText("35.5");
        tap(dialog.findViewById(R.id.save_btn));
        waitUntil("two prices", () -> rows(prices) == 2 && server.store.table("work_price").size() == 2);
        assertEquals("已添加", ShadowToast.getTextOfLatestToast());
        View row = row(prices, 0);
        assertEquals("深松", text(row, R.id.name_tv));
        // The price is shown with two decimals and its unit.
        assertEquals("35.50 元/亩", text(row, R.id.price_tv));

        Switch enabled = row.findViewById(R.id.switchview);
        assertTrue(enabled.isChecked());
        enabled.performClick();
        waitUntil("switched off", () -> !((Switch) row(prices, 0).findViewById(R.id.switchview)).isChecked());
        // Switching a price off is saved as state 0.
        assertEquals("0", Json.str(server.store.find("work_price", "type", "深松"), "state"));
    }

    @Test
    public void teamDetailsAreCheckedThenSavedWithANewArea() throws Exception {
        UserInfoEditActivity team = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
        EditText name = team.findViewById(R.id.name_et);
        waitUntil("details", () -> "丰收农机作业队".equals(name.getText().toString()));
        assertEquals("河北省石家庄市藁城区", text(team.getWindow().getDecorView(), R.id.city_tv));
        // A name of only a space counts as blank.
        name.setText(" ");
        tap(team.findViewById(R.id.sure_tv));
        assertEquals("请填写作业队名称", ShadowToast.getTextOfLatestToast());

        byte[] avatar = pickPicture(team, team.findViewById(R.id.avater_iv));
        // The screen's photos field holds an http address once the upload is done.
        waitUntil("avatar uploaded", () -> ReflectionHelpers.<String>getField(team, "photos").startsWith("http"));
        name.setText("丰收农机合作社");
        ((EditText) team.findViewById(R.id.person_num_et)).setText("15");
        tap(team.findViewById(R.id.rll));
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pick(picker, R.id.rv_province, 3); // 山东省
        pick(picker, R.id.rv_city, 0); // 济南市
        pick(picker, R.id.rv_area, 0); // 历下区
        assertEquals("山东省济南市历下区", text(team.getWindow().getDecorView(), R.id.city_tv));
        tap(team.findViewById(R.id.sure_tv));
        waitUntil("saved", team::isFinishing);
        // The seeded team row, read back after the save.
        JsonObject saved = server.store.table("service_user").get(0);
        assertEquals("丰收农机合作社", Json.str(saved, "nickName"));
        assertEquals("15", Json.str(saved, "owners"));
        // The area is saved as a district code, not by its name.
        assertEquals("370102", Json.str(saved, "districtId"));
        // Saving also updates the locally cached user.
        assertEquals("丰收农机合作社", SqlUtil.getUser().getNikeName());
        assertServed(Json.str(saved, "avatar"), avatar);
    }

    @Test
    public void anAvatarWhoseUploadFailsLeavesTheOldAvatarOnSave() throws Exception {
        JsonObject user = server.store.table("service_user").get(0);
        String seeded = Json.str(user, "avatar");
        // Pointing the avatar at a server file makes any change to it visible after the save.
        String old = server.base() + "/files/team.jpg";
        user.addProperty("avatar", old);
        try {
            UserInfoEditActivity team = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
            EditText name = team.findViewById(R.id.name_et);
            waitUntil("details", () -> name.getText().length() > 0);
            // Makes the next upload request fail, which surfaces as the 500 toast below.
            failOnce("/rest/user/upload");
            pickPicture(team, team.findViewById(R.id.avater_iv));
            String failed = "网络异常，请检查后重试,错误码500";
            waitUntil("upload failed", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
            tap(team.findViewById(R.id.sure_tv));
            waitUntil("saved", team::isFinishing);
            // The server's avatar stays; the picture's local path is not sent.
            assertEquals(old, Json.str(server.store.table("service_user").get(0), "avatar"));
        } finally {
            user.addProperty("avatar", seeded); // the other team case waits for an http avatar of its own
        }
    }

    /** Taps row `i` of a RecyclerView in a popup, once laid out. */
    private static void pick(View popup, int id, int i) {
        RecyclerView list = popup.findViewById(id);
        // Scrolling first makes the row get a view holder; the wait covers the layout pass that
        // follows.
        list.scrollToPosition(i);
        waitUntil("row " + i, () -> list.findViewHolderForAdapterPosition(i) != null);
        list.findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    @Test
    public void aGuideCategoryListsItsArticlesWhichOpenInThePageTemplate() throws Exception {
        WorkGuideActivity guide = Robolectric.buildActivity(WorkGuideActivity.class).setup().get();
        // Two categories are seeded; each row holds a grid of its topics.
        waitUntil("categories", () -> rows(guide) == 2 && row(guide, 0) != null);
        View category = row(guide, 0);
        assertEquals("农业办事", text(category, R.id.name_tv));
        GridView cells = category.findViewById(R.id.gridview);
        View subsidy = cells.getAdapter().getView(0, null, cells);
        assertEquals("惠农补贴", text(subsidy, R.id.action_tv));
        tap(subsidy.findViewById(R.id.item_rl));
        Intent listIntent = shadowOf(guide).getNextStartedActivity();

        WorkGuideListActivity articles = Robolectric.buildActivity(WorkGuideListActivity.class, listIntent).setup().get();
        assertEquals("惠农补贴", text(articles.getWindow().getDecorView(), R.id.title));
        waitUntil("articles", () -> rows(articles) == 2 && row(articles, 0) != null);
        assertEquals("农机购置补贴申领指南", text(row(articles, 0), R.id.name_tv));
        ListView list = articles.findViewById(R.id.listview);
        list.performItemClick(row(articles, 0), 0, 0);
        Intent page = shadowOf(articles).getNextStartedActivity();
        // Articles open the page screen with type 5. That page renders right after setup, while
        // the type 1 case below fetches by id and has to wait.
        assertEquals(5, page.getIntExtra("type", 0));

        WorkGuideWapActivity wap = Robolectric.buildActivity(WorkGuideWapActivity.class, page).setup().get();
        WebView web = wap.findViewById(R.id.content_wv);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The article body is wrapped in a full HTML page template.
        assertTrue(html.contains("<p>持购机发票和身份证到乡镇农业服务中心申领。</p>") && html.contains("<html>"));

        Intent notes = new Intent().putExtra("id", "103").putExtra("type", 1).putExtra("name", "办理须知");
        WebView fetched = Robolectric.buildActivity(WorkGuideWapActivity.class, notes).setup().get().findViewById(R.id.content_wv);
        waitUntil("fetched page", () -> shadowOf(fetched).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(fetched).getLastLoadDataWithBaseURL().data.contains("<p>办理业务请携带身份证原件。</p>"));
    }

    @Test
    public void providersAreFilteredByTheTypeChosenInThePopup() throws Exception {
        LiftSeviceActivity providers = Robolectric.buildActivity(LiftSeviceActivity.class).setup().get();
        waitUntil("providers", () -> rows(providers) == 4 && row(providers, 0) != null);
        tap(providers.findViewById(R.id.service_type_tv));
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView types = pop.findViewById(R.id.recyclerViewLevel3);
        waitUntil("types", () -> types.findViewHolderForAdapterPosition(0) != null);
        assertEquals("家电维修", text(types.findViewHolderForAdapterPosition(0).itemView, R.id.pop_list_item_tv));
        types.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Choosing the first type in the popup narrows the four providers to the two of that type.
        waitUntil("filtered", () -> rows(providers) == 2);
        assertEquals("张师傅家电维修", text(row(providers, 0), R.id.list_item_title));
        assertEquals("老刘电器修理部", text(row(providers, 1), R.id.list_item_title));
        assertEquals("10年以上", text(row(providers, 1), R.id.list_item_date));
    }

    @Test
    public void communityPageShowsTheGridAndItsStaff() throws Exception {
        MyCommunityActivity community = Robolectric.buildActivity(MyCommunityActivity.class).setup().get();
        waitText(community, R.id.name_tv, "东坡村 | 岗上镇");
        assertEquals("管辖范围：东坡村一组至五组", top(community, R.id.desc_tv));
        assertEquals(2, rows(community));
        assertEquals("网格长", text(row(community, 0), R.id.list_item_state));
        // A staff member without a post shows a placeholder.
        assertEquals("暂无职务", text(row(community, 1), R.id.list_item_state));
        row(community, 1).findViewById(R.id.list_item_phone).performClick();
        // Tapping the phone icon dials that member's number.
        assertEquals("tel:13600002222", shadowOf(community).getNextStartedActivity().getDataString());
    }

    @Test
    public void declarationScreensCacheTheUserAndPickersReturnTheChosenEntry() throws Exception {
        for (Class<? extends Activity> screen : List.of(DeclareCommonDetailActivity.class, DeclareFlowDetailActivity.class)) {
            // Deleting the cached user first shows that each screen fetches and caches the user by
            // itself.
            SqlUtil.db.delete(UserBean.class);
            Robolectric.buildActivity(screen).setup();
            waitUntil("user cached", () -> SqlUtil.getUser() != null);
            assertEquals("李明", SqlUtil.getUser().getTrueName());
        }

        MachineToolsSelectListActivity kinds = Robolectric.buildActivity(MachineToolsSelectListActivity.class,
                new Intent().putExtra("from", 1)).setup().get();
        waitUntil("tool types", () -> rows(kinds) == 3 && row(kinds, 0) != null);
        row(kinds, 1).findViewById(R.id.rb).performClick();
        tap(kinds.findViewById(R.id.add_tv));
        // The tool-type picker opened with from=1 finishes with code 102 and puts the chosen name
        // under typetring.
        assertEquals(102, shadowOf(kinds).getResultCode());
        assertEquals("深松机", shadowOf(kinds).getResultIntent().getStringExtra("typetring"));

        ZuoyeTypeListActivity work = Robolectric.buildActivity(ZuoyeTypeListActivity.class,
                new Intent().putExtra("value", "深松")).setup().get();
        // Opened with 深松 as the current value, which preselects that row.
        waitUntil("work types", () -> rows(work) == 8 && row(work, 0) != null);
        // A one-element array lets the observer count reloads from inside the anonymous class.
        int[] loads = {0};
        ((ListView) work.findViewById(R.id.listview)).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                loads[0]++;
            }
        });
        ((TwinklingRefreshLayout) work.findViewById(R.id.refresh)).startRefresh();
        // The refresh reloads the list, and the preselection must survive the reload.
        waitUntil("work types again", () -> loads[0] > 0);
        assertEquals(8, rows(work));
        assertTrue(((CheckBox) row(work, 1).findViewById(R.id.rb)).isChecked());
        row(work, 2).findViewById(R.id.rb).performClick();
        tap(work.findViewById(R.id.sure_tv));
        // The ticked 旋耕 row replaces the preselected value in the result.
        assertEquals("旋耕", shadowOf(work).getResultIntent().getStringExtra("value"));

        // With no type chosen yet, 确定 without a pick closes the list and returns no type.
        ZuoyeTypeListActivity none = Robolectric.buildActivity(ZuoyeTypeListActivity.class).setup().get();
        waitUntil("work types", () -> rows(none) == 8);
        tap(none.findViewById(R.id.sure_tv));
        assertTrue(none.isFinishing());
        // A list opened without a value finishes on confirm and sets no result intent.
        assertNull(shadowOf(none).getResultIntent());
    }
}
