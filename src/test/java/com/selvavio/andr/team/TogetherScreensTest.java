/*
 * Drives the together-donation screens against the test server's store: creating and editing a
 * team, avatar upload, the team page with its helper-team ranking, starting a helper team, search,
 * the user's own teams and a project's team list. team and give seed teams and trades directly, so
 * each test sets up exact paid and unpaid amounts and then checks the totals the screens derive
 * from them. start is the shared launcher, which GroupScreensTest also imports, and each test logs
 * in before starting a screen. Screens fill in as server replies arrive, so assertions sit behind
 * waitUntil.
 */
package com.selvavio.andr.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.selvavio.andr.AppTestBase;
import com.selvavio.andr.R;
import com.selvavio.andr.activity.LoginActivity;
import com.selvavio.andr.activity.MineTogetherDonateActivity;
import com.selvavio.andr.activity.TogetherDonatePageActivity;
import com.selvavio.andr.activity.TogetherDonatePageDetailActivity;
import com.selvavio.andr.activity.TogetherMoreActivity;
import com.selvavio.andr.activity.TogetherSearchActivity;
import com.selvavio.andr.bean.MineTeamDonateBean;
import com.selvavio.andr.bean.TogetherDonateDetailBean;
import com.selvavio.andr.views.CreateTeamSuccessDialog;
import com.selvavio.andr.views.TogtherStasticDialog;
import com.selvavio.stub.Json;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TogetherScreensTest extends AppTestBase {

    static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /**
     * Extras come as key/value pairs. An Integer value goes in as an int extra, and any other
     * value is cast to String, so other types throw ClassCastException. A trailing key without a
     * value is ignored, because the loop needs k + 1 within bounds. For example, ("Id", "7",
     * "from", 2) gives a string Id and an int from.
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
        // The intent carries no component; buildActivity targets it at c and runs the activity up
        // to its resumed state.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    @Test
    public void startsATogetherTeamOnceItHasAName() throws Exception {
        JsonObject me = loginAs("13800000071");
        TogetherDonatePageActivity a = start(TogetherDonatePageActivity.class, "projectId", "p1", "from", 0);
        waitUntil("project and plan", () -> text(a, R.id.project_name_tv).equals("乡村儿童助学计划")
                && text(a, R.id.et_intro).equals("和我一起为乡村孩子捐一份学习用品。"));
        // The team count is taken before the nameless attempt so the test can prove that the empty
        // name was refused without writing a team.
        int teams = server.store.table("donateTogether").size();
        a.findViewById(R.id.btn_create).performClick();
        assertTrue(ShadowToast.showedToast("请输入队伍名称"));
        assertEquals(teams, server.store.table("donateTogether").size());

        type(a, R.id.et_name, "青禾一队");
        type(a, R.id.et_max_money, "1000");
        allowNextClick();
        a.findViewById(R.id.btn_create).performClick();
        waitUntil("success dialog", () -> ShadowDialog.getLatestDialog() instanceof CreateTeamSuccessDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.save_btn).performClick();
        waitUntil("team page", () -> shadowOf(a).peekNextStartedActivity() != null);
        JsonObject team = server.store.find("donateTogether", "companyName", "青禾一队");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TogetherDonatePageDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(team.get("id").getAsString(), next.getStringExtra("Id"));
        assertEquals(me.get("id").getAsString(), team.get("userId").getAsString());
        // The description was never typed; it is the plan text the form prefilled in et_intro,
        // stored unchanged.
        assertEquals("和我一起为乡村孩子捐一份学习用品。", team.get("description").getAsString());
        assertEquals(1000, team.get("targetAmount").getAsInt());
        // A team started directly on a project sits at level 1, matching what team() writes for a
        // team without a parent.
        assertEquals(1, team.get("level").getAsInt());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aPickedAndCroppedAvatarIsUploadedKeptAndBecomesTheTeamLogo() throws Exception {
        loginAs("13800000070");
        TogetherDonatePageActivity a = start(TogetherDonatePageActivity.class, "projectId", "p1", "from", 0);
        waitUntil("project", () -> text(a, R.id.project_name_tv).equals("乡村儿童助学计划"));
        // An 8x8 JPEG stands for the image the user picked.
        File picked = new File(a.getExternalCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        LocalMedia media = new LocalMedia();
        media.setRealPath(picked.getPath());
        media.setPath(picked.getPath());
        media.setMimeType("image/jpeg");
        media.setWidth(8);
        media.setHeight(8);
        ArrayList<LocalMedia> chosen = new ArrayList<>(List.of(media));
        ComponentName crop = new ComponentName("com.android.camera", "com.android.camera.CropImage");
        // A crop activity answering the CROP action for images is registered. Without a component
        // that resolves the intent, the screen would have nowhere to send its crop request.
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(crop);
        IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(crop, filter);
        // The picker's answer, as PictureSelector hands it back.
        Method result = TogetherDonatePageActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(a, PictureConfig.CHOOSE_REQUEST, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, chosen));
        Intent cropping = shadowOf(a).getNextStartedActivityForResult().intent;
        // The test assumes the screen created the crop's output file under crop_output before
        // starting the crop. The 16x16 JPEG written there plays the cropped result.
        File[] outputs = new File(a.getExternalCacheDir(), "crop_output").listFiles();
        try (FileOutputStream out = new FileOutputStream(outputs[0])) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(cropping, Activity.RESULT_OK, null);
        waitUntil("uploaded", () -> ShadowToast.showedToast("上传成功"));
        type(a, R.id.et_name, "有头像的队");
        a.findViewById(R.id.btn_create).performClick();
        waitUntil("team", () -> server.store.find("donateTogether", "companyName", "有头像的队") != null);
        String logo = server.store.find("donateTogether", "companyName", "有头像的队").get("logo").getAsString();
        HttpURLConnection served = (HttpURLConnection) new URL(logo).openConnection();
        assertEquals("image/jpeg", served.getContentType());
        byte[] image = served.getInputStream().readAllBytes();
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the logo URL returns a real JPEG rather
        // than an empty or placeholder body.
        assertTrue(image.length > 0 && (image[0] & 0xFF) == 0xFF && (image[1] & 0xFF) == 0xD8);
    }

    /** A together team of project p1 as the start form leaves it, under a parent when one is given. */
    static JsonObject team(JsonObject owner, String name, JsonObject parent) {
        // togetherType 2 marks the together kind. The level is one deeper than the parent's, or 1
        // at top level, for example a helper under a level-1 team gets level 2.
        JsonObject t = server.store.add("donateTogether", Json.of("togetherType", 2, "projectId", "p1", "projectName", "乡村儿童助学计划",
                "companyName", name, "description", name + "的说明", "targetAmount", 500, "userId", owner.get("id").getAsString(),
                "createTime", "2026-12-01 10:00:00", "level", parent == null ? 1 : parent.get("level").getAsInt() + 1));
        // code and companyCode can only be set after add, because they are derived from the id the
        // store assigns.
        t.addProperty("code", "TG" + t.get("id").getAsString());
        t.addProperty("companyCode", "TG" + t.get("id").getAsString());
        // Helper teams link to their parent by id, code and name, the same three fields the helper
        // form is expected to write.
        if (parent != null) {
            Json.merge(t, Json.of("pid", parent.get("id").getAsString(), "pcode", parent.get("code").getAsString(),
                    "pName", parent.get("companyName").getAsString()));
        }
        return t;
    }

    /** A together trade to a team, paid when the test says so (payment itself never pays). */
    static JsonObject give(JsonObject team, String donor, double amount, boolean paid) {
        // The trade has no donating account; paymentmethod 2 with the team id in paymentmethodKey
        // ties it to a together team.
        JsonObject t = server.store.newTrade(null, server.store.byId("project", "p1"), amount, "together");
        Json.merge(t, Json.of("paymentmethod", 2, "paymentmethodKey", team.get("id").getAsString(), "donationName", donor, "anonymous", false));
        return paid ? server.store.markPaid(t.get("id").getAsString()) : t;
    }

    @Test
    public void editsItsOwnTeamAndAStrangerCannot() throws Exception {
        JsonObject me = loginAs("13800000072");
        JsonObject t = team(me, "编辑前队伍", null);
        // from 2 with an Id opens the form on an existing team, which is why the button reads 保存
        // instead of creating.
        TogetherDonatePageActivity a = start(TogetherDonatePageActivity.class, "Id", t.get("id").getAsString(), "projectId", "p1", "from", 2);
        waitUntil("team loaded", () -> text(a, R.id.et_name).equals("编辑前队伍") && text(a, R.id.et_max_money).equals("500")
                && text(a, R.id.project_name_tv).equals("乡村儿童助学计划"));
        assertEquals("保存", text(a, R.id.btn_create));
        type(a, R.id.et_name, "编辑后队伍");
        a.findViewById(R.id.btn_create).performClick();
        waitUntil("saved", a::isFinishing);
        // The screen returns result code 1 when the edit is saved.
        assertEquals(1, shadowOf(a).getResultCode());
        assertEquals("编辑后队伍", t.get("companyName").getAsString());
        // The test reads t again after the save and expects the new name on it. The description it
        // set stays, so a save changes only what was edited.
        assertEquals("编辑前队伍的说明", t.get("description").getAsString());

        // A second account opens the same team; the save is refused with a toast and the stored
        // name stays as before.
        loginAs("13800000073");
        TogetherDonatePageActivity b = start(TogetherDonatePageActivity.class, "Id", t.get("id").getAsString(), "projectId", "p1", "from", 2);
        waitUntil("team loaded", () -> text(b, R.id.et_name).equals("编辑后队伍"));
        type(b, R.id.et_name, "别人的队伍");
        b.findViewById(R.id.btn_create).performClick();
        waitUntil("refused", () -> ShadowToast.showedToast("只有发起人可以编辑队伍"));
        assertEquals("编辑后队伍", t.get("companyName").getAsString());
    }

    @Test
    public void teamPageShowsMembersTotalsAndHelperRankingFromPaidTrades() throws Exception {
        JsonObject me = loginAs("13800000074");
        JsonObject p = team(me, "排行主队", null);
        JsonObject low = team(me, "助力甲队", p);
        JsonObject high = team(me, "助力乙队", p);
        // The parent team has 30 paid and 20 unpaid, helper 乙 has 50 paid and helper 甲 has
        // nothing. That gives the parent's own 30.00, the helpers' 50.00, and 1 partner on the
        // parent.
        give(p, "李雷", 30, true);
        give(p, "韩梅梅", 20, false);
        give(high, "王芳", 50, true);
        TogetherDonatePageDetailActivity a = start(TogetherDonatePageDetailActivity.class, "Id", p.get("id").getAsString(), "from", 0);
        LinearLayout ranking = a.findViewById(R.id.zhuli_listview);
        waitUntil("page", () -> text(a, R.id.amount_zhuli_tv).equals("50.00") && ranking.getChildCount() == 2
                && text(a, R.id.love_size_tv).startsWith("1位") && a.findViewById(R.id.love_listView) != null);
        assertEquals("排行主队", text(a, R.id.company_name_tv));
        // The share dialog checked here is the one the page opens on its own after loading.
        Dialog share = ShadowDialog.getLatestDialog();
        assertEquals("排行主队", ((TextView) share.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("为乡村儿童助学计划献爱心", ((TextView) share.findViewById(R.id.toghther_tv)).getText().toString());
        assertEquals("30.00", text(a, R.id.amount_current_tv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.edit_tv).getVisibility());
        assertEquals("李雷", ((TextView) ((ListView) a.findViewById(R.id.love_listView)).getAdapter()
                .getView(0, null, null).findViewById(R.id.love_broadcast_username_tv)).getText().toString());
        // The helper teams are ranked with the larger paid amount on top, so 乙 with 50 comes
        // before 甲 with 0.
        assertEquals("助力乙队", ((TextView) ranking.getChildAt(0).findViewById(R.id.name_tv)).getText().toString());
        assertEquals("携手1位爱心伙伴筹款50.0元", ((TextView) ranking.getChildAt(0).findViewById(R.id.des_tv)).getText().toString());
        assertEquals("助力甲队", ((TextView) ranking.getChildAt(1).findViewById(R.id.name_tv)).getText().toString());

        a.findViewById(R.id.together_detail_current_rl).performClick();
        waitUntil("totals dialog", () -> ShadowDialog.getLatestDialog() instanceof TogtherStasticDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        // 80.00 is the parent's paid 30 plus its helper's paid 50; the unpaid 20 stays out.
        assertEquals("80.00元", ((TextView) d.findViewById(R.id.tv_total_amount)).getText().toString());
        assertEquals("1次", ((TextView) d.findViewById(R.id.tv_sub_count)).getText().toString());
    }

    @Test
    public void aHelperTeamStartsUnderTheTeamItHelps() throws Exception {
        JsonObject me = loginAs("13800000075");
        JsonObject p = team(me, "被助力队", null);
        // The project's fundraising methods and the platformSecurity entries for the page's uri
        // are seeded so that the page decides to show the helper button.
        server.store.byId("project", "p1").addProperty("wechatFundraisingMethod", "1,2");
        server.store.add("platformSecurity", Json.of("uri", "/toglaun", "moduleCode", "Gyb_Wechat_Fqyqj", "invoke", false));
        // Another module entry of the page after it must not hide the button again.
        server.store.add("platformSecurity", Json.of("uri", "/toglaun", "moduleCode", "Gyb_Wechat_Xgnc", "invoke", false));
        // from 6 is the entry the page is started with for this case.
        TogetherDonatePageDetailActivity a = start(TogetherDonatePageDetailActivity.class, "Id", p.get("id").getAsString(), "from", 6);
        waitUntil("helper button", () -> a.findViewById(R.id.create_zhuli_tv).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.create_zhuli_tv).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        TogetherDonatePageActivity form = Robolectric.buildActivity(TogetherDonatePageActivity.class, next).setup().get();
        // The form must show the parent's name and prefill an intro before saving, or the helper
        // would be created without its parent link.
        waitUntil("parent shown", () -> text(form, R.id.zhuli_tv).equals("被助力队") && text(form, R.id.et_intro).length() > 0);
        type(form, R.id.et_name, "跟随助力队");
        form.findViewById(R.id.btn_create).performClick();
        waitUntil("helper created", () -> server.store.find("donateTogether", "companyName", "跟随助力队") != null);
        JsonObject helper = server.store.find("donateTogether", "companyName", "跟随助力队");
        assertEquals(p.get("id").getAsString(), helper.get("pid").getAsString());
        assertEquals(p.get("code").getAsString(), helper.get("pcode").getAsString());
        // The helper takes the parent's id and code and sits one level below it: 1 + 1 = 2.
        assertEquals(2, helper.get("level").getAsInt());
    }

    @Test
    public void searchFindsTeamsByNameWithTheirTotal() throws Exception {
        JsonObject me = loginAs("13800000076");
        give(team(me, "星火搜索队", null), "李雷", 40, true);
        // The two matching teams have 40 and 60 paid, so a search for 星火 should report 2 teams and
        // 100.0. The third team does not match the name and is left out.
        give(team(me, "星火搜索二队", null), "李雷", 60, true);
        team(me, "别的队伍", null);
        TogetherSearchActivity a = start(TogetherSearchActivity.class, "projectId", "p1", "from", 1);
        // The text shown for all teams is saved, so cancelling the search can be checked for a
        // return to exactly that view.
        waitUntil("all teams' totals", () -> text(a, R.id.search_content_tv).startsWith("共发起"));
        String all = text(a, R.id.search_content_tv);
        EditText search = a.findViewById(R.id.search_et);
        search.setText("星火");
        // The search runs from the keyboard's search action, not from a button.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = a.findViewById(R.id.listview);
        waitUntil("results", () -> text(a, R.id.search_content_tv).equals("共发起2次一起捐，累计捐赠100.0元") && list.getAdapter().getCount() == 2);
        assertEquals("星火搜索二队", ((TogetherDonateDetailBean) list.getAdapter().getItem(0)).getCompanyName());
        assertEquals("星火", text(a, R.id.search_name_tv));
        allowNextClick();
        a.findViewById(R.id.cancel_search).performClick();
        waitUntil("name cleared, all teams' totals again", () -> text(a, R.id.search_content_tv).equals(all)
                && a.findViewById(R.id.search_name_tv).getVisibility() == View.GONE);
    }

    @Test
    public void myTogetherTeamsWithTheirTotalsAndLoginFirst() throws Exception {
        // As a guest, opening the page sends the user to login first.
        asGuest();
        MineTogetherDonateActivity guest = start(MineTogetherDonateActivity.class);
        waitUntil("login asked", () -> shadowOf(guest).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        JsonObject me = loginAs("13800000077");
        JsonObject mine = team(me, "我的一起捐队", null);
        // The user's totals count only paid gifts, 25 + 15 = 40.00 over 2 donations. The unpaid 99
        // and the other account's team stay out, so the list holds the user's 2 teams.
        give(mine, "李雷", 25, true);
        give(mine, "韩梅梅", 15, true);
        give(mine, "王芳", 99, false);
        team(me, "还没有捐赠的队", null);
        team(server.store.add("account", Json.of("mobilePhone", "13800000078")), "别人的一起捐队", null);
        MineTogetherDonateActivity a = start(MineTogetherDonateActivity.class);
        ListView list = a.findViewById(R.id.listview);
        waitUntil("my teams", () -> text(a, R.id.total_donation_amount).equals("40.00") && list.getAdapter().getCount() == 2);
        assertEquals("共捐赠2次", text(a, R.id.donation_count));
        // The list order is not fixed, so the index of the team with no gifts is found by name
        // first.
        int empty = "还没有捐赠的队".equals(((MineTeamDonateBean) list.getAdapter().getItem(0)).getCompanyName()) ? 0 : 1;
        assertEquals("我的一起捐队", ((MineTeamDonateBean) list.getAdapter().getItem(1 - empty)).getCompanyName());
        // The team with no gifts has no certificate, so its button only shows a toast.
        list.getAdapter().getView(empty, null, list).findViewById(R.id.certificate_btn).performClick();
        waitUntil("no certificate yet", () -> ShadowToast.showedToast("队伍暂未获得证书"));
    }

    @Test
    public void projectTeamsRankedByLevelAndSort() throws Exception {
        JsonObject me = loginAs("13800000079");
        JsonObject first = team(me, "水源甲队", null);
        JsonObject second = team(me, "水源乙队", null);
        JsonObject helper = team(me, "水源助力队", first);
        // The three teams are moved to project p2, which this screen is opened on. The counts of 3
        // assume p2 holds no other teams.
        for (JsonObject t : new JsonObject[]{first, second, helper}) {
            t.addProperty("projectId", "p2");
        }
        give(first, "李雷", 10, true);
        give(second, "韩梅梅", 30, true);
        give(helper, "王芳", 25, true);
        TogetherMoreActivity a = start(TogetherMoreActivity.class, "projectId", "p2");
        ListView list = a.findViewById(R.id.listview);
        // 65.0 is 10 + 30 + 25, helper included. The list shows only the 2 top-level teams, while
        // both counts above include the helper.
        waitUntil("teams", () -> text(a, R.id.donation_amount_tv).equals("65.0") && list.getAdapter().getCount() == 2);
        assertEquals("3", text(a, R.id.creat_count_tv));
        assertEquals("3", text(a, R.id.donation_count_tv));
        // In the default order 甲 comes first even though 乙 collected more, and the first tab
        // switches to newest first, which puts 乙, created later, on top.
        assertEquals("水源甲队", ((TogetherDonateDetailBean) list.getAdapter().getItem(0)).getCompanyName());
        a.findViewById(R.id.tab_tv1).performClick();
        waitUntil("newest first", () -> "水源乙队".equals(((TogetherDonateDetailBean) list.getAdapter().getItem(0)).getCompanyName()));
    }
}

