/*
 * Robolectric tests that drive the account screens against the stub server: account deletion,
 * account lookup, feedback threads, station letters, global search, agreements, version download,
 * the no-network screen and some shared dialogs. Each test logs in through the base class or uses
 * no login, then fills fields, clicks and waits for toasts, started intents or view changes while
 * the main looper's clock runs. After each step it checks both the screen and the server's
 * in-memory store (tables, codes, tokens). This shows that the app's requests really changed
 * server state.
 */
package com.selvavio.andr.account;

import static com.selvavio.andr.project.ProjectScreensTest.loadMore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selvavio.andr.R;
import com.selvavio.andr.activity.AboutUsActivity;
import com.selvavio.andr.activity.AboutUsWapActivity;
import com.selvavio.andr.activity.AccountSearchActivity;
import com.selvavio.andr.activity.AccountSearchResultActivity;
import com.selvavio.andr.activity.AllSearchActivity;
import com.selvavio.andr.activity.CancelAccountActivity;
import com.selvavio.andr.activity.FeedBackDetailActivity;
import com.selvavio.andr.activity.FeedbackActivity;
import com.selvavio.andr.activity.LoginActivity;
import com.selvavio.andr.activity.MyFeedbackListActivity;
import com.selvavio.andr.activity.NoNetWorkActivity;
import com.selvavio.andr.activity.NoticeDetaiActivity;
import com.selvavio.andr.activity.NoticesListActivity;
import com.selvavio.andr.activity.UnregistAccountActivity;
import com.selvavio.andr.activity.VersionTipActivity;
import com.selvavio.andr.activity.WorkGuideWapActivity;
import com.selvavio.andr.bean.NoticeBean;
import com.selvavio.andr.service.CheckVersionService;
import com.selvavio.andr.views.LoadingDialog;
import com.selvavio.andr.views.PolicyDialog;
import com.selvavio.andr.views.SwitchTextView;
import com.selvavio.stub.Json;
import com.selvavio.stub.StubServer;
import com.selvavio.stub.Times;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.ZipFile;

/** Account deletion and lookup, feedback, station letters, search, agreements and versions. */
public class AccountServicesTest extends AccountTestBase {

    @Test
    public void deletionIsRefusedWithTheServersReasons() throws Exception {
        // A trade recorded for this user on project p1 is what the server gives as the reason for
        // refusing deletion.
        JsonObject a = loginAs("13900000021");
        server.store.newTrade(a.get("id").getAsString(), server.store.byId("project", "p1"), 20, "once");
        CancelAccountActivity c = start(CancelAccountActivity.class);
        ViewGroup reasons = c.findViewById(R.id.error_layout);
        // Exactly one reason row is expected, matching the single open trade.
        await("reasons", () -> reasons.getChildCount() == 1);
        assertEquals(View.VISIBLE, c.findViewById(R.id.reason_layout).getVisibility());
        assertEquals(View.GONE, c.findViewById(R.id.unregist_layout).getVisibility());
        assertEquals("存在未完成的订单", ((TextView) reasons.getChildAt(0).findViewById(R.id.reason_title)).getText().toString());
        // A refused deletion must leave the account row in the store.
        assertTrue(server.store.table("account").contains(a));
    }

    @Test
    public void deletionAllowedTakesTheSmsCodeAndEndsTheAccount() throws Exception {
        JsonObject a = loginAs("13900000022");
        UnregistAccountActivity u = start(UnregistAccountActivity.class);
        click(u, R.id.sure_btn);
        // On this confirm dialog it is cancel_btn, not a confirm button, that carries on to the
        // deletion screen, as the awaited start below shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick(); // 去意已决
        Intent open = awaitStarted(u, CancelAccountActivity.class);

        CancelAccountActivity c = start(CancelAccountActivity.class, open);
        // The result panel starts hidden and only appears once the server has deleted the account.
        assertEquals(View.GONE, c.findViewById(R.id.result_layout).getVisibility());
        await("allowed", () -> c.findViewById(R.id.unregist_layout).getVisibility() == View.VISIBLE
                && text(c, R.id.oldphone_tv).endsWith("13900000022"));
        // The SMS request needs the image code first; awaitImageCode waits until the server has
        // drawn one for the current token.
        type(c, R.id.number_code_et, awaitImageCode());
        click(c, R.id.sms_code_tv);
        String sms = awaitCode("sms:13900000022");
        // A code sure to differ from the one sent: "654321" if the server drew "123456", otherwise
        // "123456".
        type(c, R.id.sms_code_et, sms.equals("123456") ? "654321" : "123456");
        click(c, R.id.sure_btn);
        awaitToast("验证码错误或已失效");
        server.store.codes.put("sms:13900000022", sms); // a refused try spends the code: sent again
        type(c, R.id.sms_code_et, sms);
        click(c, R.id.sure_btn);
        await("deleted", () -> c.findViewById(R.id.result_layout).getVisibility() == View.VISIBLE);
        assertFalse(server.store.table("account").contains(a));
        // The server maps the old token to an empty string once the session is ended, so the app's
        // stored token no longer logs anyone in.
        assertEquals("", server.store.tokens.get(token()));

        // The acknowledgement button leads back to login and closes this screen.
        click(c, R.id.know_btn);
        awaitStarted(c, LoginActivity.class);
        assertTrue(c.isFinishing());
    }

    @Test
    public void theSmsCodeButtonFetchesTheUserAgainWhenItFailedToLoad() throws Exception {
        loginAs("13900000027");
        // The first user-info request answers 500, so the screen opens without the user's phone
        // and shows the network toast with that code.
        failOnce("/api/user/user/getUserInfoByUserCenter");
        CancelAccountActivity c = start(CancelAccountActivity.class);
        awaitToast("网络异常，请检查后重试,错误码500");
        // The deletion form still appears even though the user failed to load.
        await("allowed", () -> c.findViewById(R.id.unregist_layout).getVisibility() == View.VISIBLE);
        type(c, R.id.number_code_et, awaitImageCode());
        // This first tap only fetches the user again; the phone line is filled in and the SMS code
        // is awaited only after the second tap.
        click(c, R.id.sms_code_tv);
        await("the user again", () -> text(c, R.id.oldphone_tv).endsWith("13900000027"));
        click(c, R.id.sms_code_tv);
        awaitCode("sms:13900000027");
    }

    @Test
    public void accountLookupByIdNumberAndName() throws Exception {
        // The account is not logged in; lookup matches it by real name plus ID number, both set
        // here.
        JsonObject a = account("13900000023", "a123456");
        a.addProperty("trueName", "李四");
        a.addProperty("idNum", "11010519491231002X");
        AccountSearchActivity s = start(AccountSearchActivity.class);
        type(s, R.id.name_et, "李四");
        // This 18-digit number is refused on the device, before any request, as the toast shows.
        type(s, R.id.phone_et, "110105194912310021");
        click(s, R.id.sure_tv);
        awaitToast("身份证号有误");
        type(s, R.id.name_et, "王五");
        // The right ID number with the wrong name: the server finds no match for this pair.
        type(s, R.id.phone_et, "11010519491231002X");
        // A gateway's error page, which no answer parser reads.
        answerOnce("/rest/appUser/query", req -> new StubServer.Raw("<html>502 Bad Gateway</html>".getBytes(StandardCharsets.UTF_8), "text/html"));
        // The one HTML answer cannot be parsed as JSON, so the app shows its parse-error toast
        // instead of opening a result.
        click(s, R.id.sure_tv);
        awaitToast("数据解析出错，请提交用户反馈");
        click(s, R.id.sure_tv);
        // With the stub answering normally, "no match" still opens the result screen, with status
        // 0, and the search screen stays open for another try.
        Intent none = awaitStarted(s, AccountSearchResultActivity.class);
        assertEquals(0, none.getIntExtra("status", -1));
        assertFalse(s.isFinishing());
        type(s, R.id.name_et, "李四");
        click(s, R.id.sure_tv);
        // The correct name and number find the account; this time the search screen finishes
        // behind the result.
        Intent found = awaitStarted(s, AccountSearchResultActivity.class);
        assertTrue(s.isFinishing());
        AccountSearchResultActivity r = start(AccountSearchResultActivity.class, found);
        assertEquals("您的登录账号为身份证号，初始密码为出生年月日的八位数字", text(r, R.id.tip_tv));
    }

    @Test
    public void feedbackIsSentItsReplyShownAndAnsweredAgain() throws Exception {
        JsonObject a = loginAs("13900000024");
        // type 1 with a project id, tenant and name makes this feedback about a project; the name
        // is shown in the header.
        FeedbackActivity f = start(FeedbackActivity.class, "type", 1, "projectId", "p1", "tenantId", "org1",
                "projectName", "乡村儿童助学计划");
        assertEquals("乡村儿童助学计划", text(f, R.id.project_name_tv));
        click(f, R.id.sure_tv);
        // An empty form is refused at the first required field, the sender's name.
        awaitToast("请输入反馈人姓名");
        type(f, R.id.name_et, "赵六");
        type(f, R.id.phone_et, "13900000024");
        type(f, R.id.content_et, "项目照片什么时候更新？");
        // The counter is the content length over a 200-character limit: the question typed above
        // has 11 characters, so it reads 11/200.
        assertEquals("11/200", text(f, R.id.hint_num_tv));
        click(f, R.id.sure_tv);
        await("sent", f::isFinishing);
        // The sent feedback is stored under the user's id and linked to the project through
        // itemId.
        JsonObject fb = server.store.where("feedback", "userId", a.get("id").getAsString()).get(0);
        assertEquals("p1", fb.get("itemId").getAsString());
        // The organisation answers from its back office.
        server.store.add("feedbackReply", Json.of("parentId", fb.get("id").getAsString(), "staff", true,
                "creator", "青禾公益基金会", "content", "照片已于本周上传", "createTime", "2026-10-20 10:00:00"));

        // A staff reply in the store is what turns the list row's status to replied.
        MyFeedbackListActivity list = start(MyFeedbackListActivity.class);
        ListView lv = list.findViewById(R.id.listview);
        await("list", () -> lv.getAdapter().getCount() == 1 && lv.getAdapter().getItem(0) != null);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("已回复", ((TextView) row.findViewById(R.id.status_tv)).getText().toString());
        lv.performItemClick(row, 0, 0);
        // Clicking a row opens the detail screen; the started intent is replayed to build it.
        FeedBackDetailActivity d = start(FeedBackDetailActivity.class, awaitStarted(list, FeedBackDetailActivity.class));
        ViewGroup replies = d.findViewById(R.id.reply_layout);
        await("reply", () -> replies.getChildCount() == 1);
        assertTrue(((TextView) replies.getChildAt(0).findViewById(R.id.replay_content_tv)).getText().toString()
                .endsWith("青禾公益基金会回复 照片已于本周上传"));
        // Reply options appear only once the thread has a reply.
        assertEquals(View.VISIBLE, d.findViewById(R.id.reply_option_layout).getVisibility());

        ((RadioButton) d.findViewById(R.id.no_rb)).setChecked(true);
        click(d, R.id.sure_btn_tv);
        awaitToast("请输入回复内容");
        type(d, R.id.content_et, "谢谢，已看到");
        click(d, R.id.sure_btn_tv);
        awaitToast("提交成功！");
        // The thread now holds the staff reply plus the user's follow-up.
        assertEquals(2, server.store.where("feedbackReply", "parentId", fb.get("id").getAsString()).size());

        // Opening the detail again by id and parentId loads both replies; with the last word from
        // the user the unanswered panel shows.
        FeedBackDetailActivity d2 = start(FeedBackDetailActivity.class, "id", "p1", "parentId", fb.get("id").getAsString());
        await("thread", () -> ((ViewGroup) d2.findViewById(R.id.reply_layout)).getChildCount() == 2);
        assertEquals(View.VISIBLE, d2.findViewById(R.id.unanswer_layout).getVisibility());
        ((RadioButton) d2.findViewById(R.id.yes_rb)).setChecked(true);
        click(d2, R.id.sure_btn_tv);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("ended", d2::isFinishing);
        // The app's close request sets stop on the feedback row itself.
        assertTrue(fb.get("stop").getAsBoolean());
    }

    @Test
    public void generalFeedbackFromTheListWaitsForAReply() throws Exception {
        loginAs("13900000026");
        // A controller is kept so the list can be paused and resumed, which reloads it after the
        // new feedback is sent.
        ActivityController<MyFeedbackListActivity> c = Robolectric.buildActivity(MyFeedbackListActivity.class).setup();
        ListView lv = c.get().findViewById(R.id.listview);
        click(c.get(), R.id.add_feedback_tv);
        FeedbackActivity f = start(FeedbackActivity.class, awaitStarted(c.get(), FeedbackActivity.class));
        // Opened from the list without project extras, the form is a general feedback form with
        // its own title.
        assertEquals("反馈内容", text(f, R.id.title));
        type(f, R.id.name_et, "钱七");
        type(f, R.id.phone_et, "13900000026");
        type(f, R.id.content_et, "希望增加夜间模式");
        click(f, R.id.sure_tv);
        await("sent", f::isFinishing);
        c.pause().resume();
        await("listed", () -> lv.getAdapter().getItem(0) != null);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("意见反馈", ((TextView) row.findViewById(R.id.title_tv)).getText().toString());
        // With no reply stored yet, the new row waits for an answer.
        assertEquals("待回复", ((TextView) row.findViewById(R.id.status_tv)).getText().toString());
    }

    @Test
    public void aLetterReadMovesFromUnreadToRead() throws Exception {
        JsonObject a = loginAs("13900000025");
        ActivityController<NoticesListActivity> c = Robolectric.buildActivity(NoticesListActivity.class).setup();
        ListView lv = c.get().findViewById(R.id.listview);
        // The user starts with three unread letters; the adapter's first item may still be null
        // while loading, hence the second check.
        await("unread", () -> lv.getAdapter().getCount() == 3 && lv.getAdapter().getItem(0) != null);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("平台服务升级公告", ((TextView) row.findViewById(R.id.title_tv)).getText().toString());
        row.performClick();
        Intent open = awaitStarted(c.get(), NoticeDetaiActivity.class);
        // The newest letter, l3, sorts first and its id travels to the detail screen.
        assertEquals("l3", open.getStringExtra("id"));

        NoticeDetaiActivity d = start(NoticeDetaiActivity.class, open);
        await("letter", () -> text(d, R.id.name_tv).equals("平台服务升级公告"));
        assertEquals("来自平台", text(d, R.id.unit_tv));
        assertEquals("2026-10-12", text(d, R.id.time_tv));
        // The letter body goes into a WebView as HTML data, wrapped in a body element.
        String html = shadowOf((WebView) d.findViewById(R.id.content_tv)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<body><p>平台将于本周末升级"));

        // Viewing the letter records one read mark for the user in the store.
        await("marked read", () -> server.store.where("letterRead", "userId", a.get("id").getAsString()).size() == 1);
        // Resuming the list refetches it, so the read letter leaves the unread tab: three become
        // two.
        c.pause().resume();
        await("two unread", () -> lv.getAdapter().getCount() == 2);
        ((RadioButton) c.get().findViewById(R.id.read_radio)).setChecked(true);
        await("read", () -> lv.getAdapter().getCount() == 1 && lv.getAdapter().getItem(0) != null
                && ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.title_tv)).getText().toString()
                .equals("平台服务升级公告"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void searchFindsNoticesGuidesAndServices() throws Exception {
        AllSearchActivity s = start(AllSearchActivity.class);
        EditText box = s.findViewById(R.id.search_edit);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        awaitToast("请输入搜索词");
        // A search word with an emoji, a surrogate pair here, is refused before any request.
        box.setText("服务\uD83D\uDE00");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        awaitToast("搜索词不支持表情符");
        box.setText("服务");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ListView lv = s.findViewById(R.id.listview);
        // One search returns three rows of different kinds, each with its own layout, so each row
        // is read through its own view id.
        await("results", () -> lv.getAdapter().getCount() == 3 && lv.getAdapter().getItem(0) != null);
        assertEquals("爱心家政服务队", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.list_item_title)).getText().toString());
        assertEquals("平台服务升级公告", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.name_tv)).getText().toString());
        assertEquals("电话：010-66668888", ((TextView) lv.getAdapter().getView(2, null, lv).findViewById(R.id.type_tv)).getText().toString());
        // The notice row's msg_rl has its own click listener, so clicking a detached row view
        // still starts the detail screen with that letter's id.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.msg_rl).performClick();
        Intent notice = shadowOf(s).getNextStartedActivity();
        assertEquals(NoticeDetaiActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals(server.store.find("letter", "title", "平台服务升级公告").get("id").getAsString(), notice.getStringExtra("id"));
        // A finger on the rows a 360 x 640 dp phone shows: the guide row's text opens the guide, the
        // notice's type line the notice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After the 100 ms idle the list has laid out all three rows as children, so real touches
        // can reach them.
        assertEquals(3, lv.getChildCount());
        touch(lv, lv.getChildAt(2).findViewById(R.id.name_tv));
        assertEquals(WorkGuideWapActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        touch(lv, lv.getChildAt(1).findViewById(R.id.type_tv));
        assertEquals(NoticeDetaiActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());

        // Ten more services in the store give the second page something to return.
        for (int i = 0; i < 10; i++) {
            server.store.add("lifeService", Json.of("name", "便民服务" + i, "img", ""));
        }
        loadMore(s.findViewById(R.id.refresh));
        // Loading more adds one row to the adapter, taking it from three to four.
        await("the second page added", () -> lv.getAdapter().getCount() == 4);
    }

    /** A tap of a finger on a view inside the list, as the list receives it. */
    private static void touch(ListView lv, View target) {
        // The tap point is the target's window position minus the list's, giving list-local
        // coordinates, then moved 2 px into the target so it lands inside its bounds.
        int[] list = new int[2];
        int[] at = new int[2];
        lv.getLocationInWindow(list);
        target.getLocationInWindow(at);
        float x = at[0] - list[0] + 2;
        float y = at[1] - list[1] + 2;
        long now = SystemClock.uptimeMillis();
        // The down and up events share one down time and are 50 ms apart, so the list reads them
        // as a tap rather than a long press.
        lv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The list posts its click after the gesture ends, so the looper idles a second for the
        // started activity to be recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void agreementsComeFromTheServer() throws Exception {
        assertEquals("平台介绍", text(start(AboutUsActivity.class), R.id.title));
        // from selects which agreement to load: 1 is the user agreement; its text comes from the
        // server and is shown in the WebView.
        AboutUsWapActivity user = start(AboutUsWapActivity.class, "from", 1);
        assertEquals("用户协议", text(user, R.id.title));
        WebView w = user.findViewById(R.id.content_wv);
        await("user agreement", () -> shadowOf(w).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(w).getLastLoadDataWithBaseURL().data.contains("欢迎使用本平台"));
        // from 4 needs an organisation id under the key "Id" and loads that organisation's
        // monthly-deduction authorisation.
        AboutUsWapActivity entrust = start(AboutUsWapActivity.class, "from", 4, "Id", "org2");
        WebView w2 = entrust.findViewById(R.id.content_wv);
        await("entrust agreement", () -> shadowOf(w2).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(w2).getLastLoadDataWithBaseURL().data.contains("授权清泉公益促进会按月代扣"));
    }

    @Test
    public void versionCheckShowsTheLatestAndTheServiceDownloadsIt() throws Exception {
        // The stored version row supplies the app's update prompt: the version, its remark, and
        // the download address in createBy; compel 0 means the update is not forced.
        server.store.add("version", Json.of("plat", "androidJS", "version", "1.0.3", "remark", "修复捐赠记录显示",
                "createBy", "https://download.selvavio.example/download/selvavio-1.0.3.apk", "compel", 0, "createTime", Times.now()));
        VersionTipActivity v = start(VersionTipActivity.class);
        await("version", () -> text(v, R.id.version_tv).equals("1.0.3"));
        assertEquals("修复捐赠记录显示", text(v, R.id.version_msg_tv));
        click(v, R.id.sure_tv);
        // The confirm button opens the download address in a view intent rather than downloading
        // in place.
        Intent view = shadowOf(v).getNextStartedActivity();
        String url = view.getDataString();
        assertEquals("https://download.selvavio.example/download/selvavio-1.0.3.apk", url);

        // The service is started directly with the same address under downLoadUrl.
        CheckVersionService service = Robolectric.buildService(CheckVersionService.class,
                new Intent().putExtra("downLoadUrl", url)).create().startCommand(0, 1).get();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Completion is seen through notification 0, whose text changes when the file is fully
        // written.
        await("downloaded", () -> shadowOf(nm).getNotification(0) != null && "下载完成,点击安装。".equals(
                shadowOf(nm).getNotification(0).extras.getCharSequence("android.text").toString()));
        File apk = new File(service.getExternalCacheDir(), "yiminhui.apk");
        // The stub serves a zip whose version.txt holds the version, so reading it proves the
        // whole file arrived.
        try (ZipFile zip = new ZipFile(apk)) {
            assertEquals("1.0.3", new String(zip.getInputStream(zip.getEntry("version.txt")).readAllBytes(), "UTF-8"));
        }
        assertTrue(Files.size(apk.toPath()) > 0);
    }

    @Test
    public void noNetworkScreenHoldsBackAndClosesWhenANetworkConnects() {
        NoNetWorkActivity n = start(NoNetWorkActivity.class);
        // The back key is consumed, returning true, and the screen stays open.
        assertTrue(n.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(n.isFinishing());
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // A connectivity broadcast reporting connected Wi-Fi is what makes the screen close
        // itself.
        n.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        await("closed", n::isFinishing);
    }

    @Test
    public void dialogsAndTheNoticeSwitcherDoTheirWork() throws Exception {
        AboutUsActivity host = start(AboutUsActivity.class);
        PolicyDialog policy = new PolicyDialog.Builder(host).setCancelButton("不同意并退出APP", v -> { })
                .setConfirmButton("同意并继续", v -> { }).create();
        policy.show();
        TextView message = policy.findViewById(R.id.content);
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        // The first link in the policy text opens the user agreement, that is, the wap screen with
        // from 1.
        links[0].onClick(message);
        assertEquals(1, awaitStarted(host, AboutUsWapActivity.class).getIntExtra("from", -1));

        // An empty message falls back to the default loading text.
        Dialog loading = LoadingDialog.createLoadingDialog(host, "");
        assertEquals("加载中...", ((TextView) loading.findViewById(R.id.tv_message)).getText().toString());

        // The switcher is attached to a live screen so its timed switching runs; it should show
        // the second notice's title in its second child.
        SwitchTextView switcher = new SwitchTextView(host, null);
        ((ViewGroup) host.findViewById(android.R.id.content)).addView(switcher);
        NoticeBean first = new Gson().fromJson("{\"title\":\"第一条\"}", NoticeBean.class);
        NoticeBean second = new Gson().fromJson("{\"title\":\"第二条\"}", NoticeBean.class);
        switcher.startPlay(Arrays.asList(first, second));
        await("next notice", () -> "第二条".equals(((TextView) switcher.getChildAt(1)).getText().toString()));
    }
}
