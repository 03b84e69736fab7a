/*
 * Robolectric tests that drive the one-off donation flow against the stub server's in-memory
 * store. The form creates a trade and the payment screen asks for a third-party order. The test
 * then marks the trade paid itself, and the success, receipt, certificate, letter, record and
 * linking screens read it back. Each test logs in, or takes a guest token, before calling donate,
 * which returns the intent of the screen the form started. Screens and assertions share
 * server.store, so a test can change a trade that a screen then reads.
 */
package com.selvavio.andr.project;

import static com.selvavio.andr.project.ProjectScreensTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selvavio.andr.AppTestBase;
import com.selvavio.andr.R;
import com.selvavio.andr.activity.DonationCertificateActivity;
import com.selvavio.andr.activity.DonationOnceActivity;
import com.selvavio.andr.activity.DonationThankLetterActivity;
import com.selvavio.andr.activity.InvoiceRecodeActivity;
import com.selvavio.andr.activity.LoginActivity;
import com.selvavio.andr.activity.MyDonationActivity;
import com.selvavio.andr.activity.OnceDonateRelateActivity;
import com.selvavio.andr.activity.OnceDonateRelateSearchActivity;
import com.selvavio.andr.activity.PaySuccessActivity1;
import com.selvavio.andr.activity.PaymentSelectActivity;
import com.selvavio.andr.bean.MyDonationBean;
import com.selvavio.andr.util.SpUtils;
import com.selvavio.andr.views.CertificateDialog;
import com.selvavio.andr.views.RuleDialog;
import com.selvavio.andr.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DonationScreensTest extends AppTestBase {

    /** Opens the one-off form for p1, waits for its amounts, and submits with the given custom amount (null: a preset chip). */
    private Intent donate(String custom, int chip) throws Exception {
        // Set before the form starts, so the form's first load of the invoice config already sees
        // it. The success page later waits for an issued receipt, which depends on this.
        server.store.find("invoiceConfig", "tenantId", "org1").addProperty("donationAuto", true);
        DonationOnceActivity a = start(DonationOnceActivity.class, "projectId", "p1", "from", 1);
        ViewGroup chips = a.findViewById(R.id.donation_amount_list);
        // The form opens in its guest state, so a logged-in donor is known by the greeting that replaces it.
        boolean guest = !SpUtils.getBool(a, "X_LOGIN");
        // p1 offers three preset amounts. A guest is recognised by the visible login link, and a
        // logged-in donor by the greeting text in tip_tv.
        waitUntil("amounts and donor", () -> chips.getChildCount() == 3
                && (guest ? a.findViewById(R.id.login_tv).isShown() : text(a, R.id.tip_tv).startsWith("亲爱的")));
        if (guest) { // a guest's receipt titles answer 401: the form opens the login
            waitUntil("login asked", () -> shadowOf(a).peekNextStartedActivity() != null);
            // getNextStartedActivity consumes the login intent, so the later peek waits for the
            // payment screen rather than returning at once on this stale login start.
            assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        // The chip index picks the preset amount. In these tests chip 1 gives a 50.0 trade and
        // chip 2 gives a 100.0 trade.
        if (custom == null) {
            chips.getChildAt(chip).findViewById(R.id.amount_tv).performClick();
        } else {
            ((EditText) a.findViewById(R.id.amount_et)).setText(custom);
        }
        a.findViewById(R.id.sure_tv).performClick();
        // "." is tested before parseDouble, which would throw on it. Both refused cases start no
        // screen, so waiting at the next step would only time out.
        if (custom != null && (".".equals(custom) || Double.parseDouble(custom) == 0)) {
            return null;
        }
        waitUntil("payment screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        // Consuming the intent here leaves nothing queued for a later donate call on a new form.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void donatingOnceWithAPresetOrACustomAmountMakesAnUnpaidTrade() throws Exception {
        // The donor name and title come from the account: phone 13800000002 gives 用户0002.
        JsonObject me = loginAs("13800000002");
        // Chip 2 is the 100.0 preset, as the amount assertion checks.
        Intent pay = donate(null, 2);
        assertEquals(PaymentSelectActivity.class.getName(), pay.getComponent().getClassName());
        JsonObject t = server.store.byId("trade", pay.getStringExtra("orderId"));
        assertEquals(100.0, t.get("amount").getAsDouble(), 0);
        assertEquals(me.get("id").getAsString(), t.get("userId").getAsString());
        assertEquals("p1", t.get("projectId").getAsString());
        assertEquals("用户0002", t.get("donationName").getAsString());
        assertEquals("用户0002", t.get("title").getAsString());
        // payState 0 means the trade was created unpaid; submitting the form pays nothing.
        assertEquals(0, t.get("payState").getAsInt());

        // Called before each further round that clicks again in the same test.
        allowNextClick();
        t = server.store.byId("trade", donate("66.6", 0).getStringExtra("orderId"));
        assertEquals(66.6, t.get("amount").getAsDouble(), 0);

        allowNextClick();
        // The trade count is taken before the refused inputs, so the checks show that neither
        // refusal adds a trade.
        int trades = server.store.table("trade").size();
        assertNull(donate("0", 0));
        assertEquals("捐赠金额必须大于0", ShadowToast.getTextOfLatestToast());
        assertEquals(trades, server.store.table("trade").size());

        allowNextClick();
        assertNull(donate(".", 0));
        assertEquals("请选择捐赠金额或者填写捐赠金额", ShadowToast.getTextOfLatestToast());
        assertEquals(trades, server.store.table("trade").size());
    }

    @Test
    public void payingChoosesAMethodOfTheTradeAndEndsUnpaidWithoutTheApps() throws Exception {
        loginAs("13800000003");
        Intent pay = donate(null, 0);
        // Robolectric does not launch started activities, so the payment screen is built from the
        // intent the form returned.
        PaymentSelectActivity wx = Robolectric.buildActivity(PaymentSelectActivity.class, pay).setup().get();
        waitUntil("methods", () -> wx.findViewById(R.id.pay_rl1).isShown() && wx.findViewById(R.id.pay_rl2).isSelected());
        allowNextClick();
        wx.findViewById(R.id.pay_btn).performClick();
        JsonObject t = server.store.byId("trade", pay.getStringExtra("orderId"));
        // A thirdTradeNo on the trade shows that the order was placed. The Alipay row becoming
        // unclickable shows that the method is locked after paying starts.
        waitUntil("wechat order locked", () -> t.has("thirdTradeNo") && !wx.findViewById(R.id.pay_rl1).isClickable());
        assertEquals(10, t.get("payType").getAsInt());
        assertEquals(0, t.get("payState").getAsInt());
        // Without the WeChat app nothing answers, so the trade stays unpaid and no next screen
        // starts.
        assertNull(shadowOf(wx).getNextStartedActivity());

        allowNextClick();
        Intent pay2 = donate(null, 0);
        PaymentSelectActivity ali = Robolectric.buildActivity(PaymentSelectActivity.class, pay2).setup().get();
        waitUntil("methods", () -> ali.findViewById(R.id.pay_rl1).isShown());
        ali.findViewById(R.id.pay_rl1).performClick();
        allowNextClick();
        ali.findViewById(R.id.pay_btn).performClick();
        // Without the Alipay app the screen reports a cancelled or failed payment, yet the chosen
        // method is still stored on the trade.
        waitUntil("alipay ends unpaid", () -> "用户取消支付或支付失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(20, server.store.byId("trade", pay2.getStringExtra("orderId")).get("payType").getAsInt());
        assertNull(shadowOf(ali).getNextStartedActivity());
    }

    @Test
    public void afterTheTestPaysTheTradeItShowsSuccessMyDonationsCertificateAndLetter() throws Exception {
        loginAs("13800000004");
        Intent pay = donate(null, 1);
        PaymentSelectActivity wx = Robolectric.buildActivity(PaymentSelectActivity.class, pay).setup().get();
        waitUntil("methods", () -> wx.findViewById(R.id.pay_rl2).isSelected());
        allowNextClick();
        wx.findViewById(R.id.pay_btn).performClick();
        String id = pay.getStringExtra("orderId");
        waitUntil("payment asked", () -> server.store.byId("trade", id).has("thirdTradeNo"));
        // Payment never completes in these tests, so the trade is marked paid in the store before
        // the WeChat callback is simulated.
        JsonObject t = server.store.markPaid(id);

        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A separate entry activity handles the cancel response, because that response finishes
        // its activity.
        WXPayEntryActivity cancelEntry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        cancelEntry.onResp(cancelled);
        assertEquals("用户取消支付", ShadowToast.getTextOfLatestToast());
        assertTrue(cancelEntry.isFinishing() && shadowOf(cancelEntry).getNextStartedActivity() == null);
        // ERR_OK on the first entry starts the success page, which then loads the now-paid trade.
        entry.onResp(paid);
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(PaySuccessActivity1.class.getName(), next.getComponent().getClassName());
        PaySuccessActivity1 ok = Robolectric.buildActivity(PaySuccessActivity1.class, next).setup().get();
        waitUntil("success page", () -> text(ok, R.id.trade_no_tv).equals("捐赠流水号：" + t.get("tradeNo").getAsString()));
        // Chip 1 gave a 50.0 trade, shown here with the currency suffix.
        assertEquals("捐赠金额：50.0元", text(ok, R.id.amount_tv));
        // The receipt row appears only after the trade's receipt is issued, which donationAuto
        // enabled in donate.
        waitUntil("receipt issued", () -> ok.findViewById(R.id.invoic_opened_ly).isShown());
        allowNextClick();
        ok.findViewById(R.id.invoic_opened_ly).performClick();
        waitUntil("receipts", () -> shadowOf(ok).peekNextStartedActivity() != null);
        InvoiceRecodeActivity receipts = Robolectric.buildActivity(InvoiceRecodeActivity.class, shadowOf(ok).getNextStartedActivity()).setup().get();
        ListView issued = receipts.findViewById(R.id.listview);
        // Rows load asynchronously, so the wait needs both one child view and a non-null adapter
        // item before the title is read.
        waitUntil("the receipt", () -> issued.getChildCount() == 1 && issued.getAdapter().getItem(0) != null);
        assertEquals("票据抬头   用户0004", text(issued.getChildAt(0), R.id.name_tv));

        // Sharing needs the project loaded into the page's private field; shareReady checks it by
        // reflection.
        waitUntil("project for sharing", () -> server.store.byId("trade", id) != null && shareReady(ok));
        allowNextClick();
        ok.findViewById(R.id.share_btn).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("乡村儿童助学计划", String.valueOf(((TextView) card.findViewById(R.id.project_name_tv)).getText()));
        // The share card must carry a QR image before it can be saved.
        assertNotNull(((ImageView) card.findViewById(R.id.erweima_iv)).getDrawable());
        card.findViewById(R.id.save_btn).performClick();
        // Saving both toasts and dismisses the card.
        waitUntil("card saved", () -> "图片已保存到系统相册".equals(ShadowToast.getTextOfLatestToast()) && !card.isShowing());

        allowNextClick();
        ok.findViewById(R.id.donation_record_tv).performClick();
        waitUntil("my donations", () -> shadowOf(ok).peekNextStartedActivity() != null);
        MyDonationActivity mine = Robolectric.buildActivity(MyDonationActivity.class, shadowOf(ok).getNextStartedActivity()).setup().get();
        ListView list = mine.findViewById(R.id.listview);
        // This account paid exactly one trade in this test, so one row is expected.
        waitUntil("my donation row", () -> list.getAdapter().getCount() == 1);
        assertEquals("乡村儿童助学计划", ((MyDonationBean) list.getAdapter().getItem(0)).getProjectTitle());

        allowNextClick();
        ok.findViewById(R.id.certificate_btn).performClick();
        DonationCertificateActivity cert = Robolectric.buildActivity(DonationCertificateActivity.class, shadowOf(ok).getNextStartedActivity()).setup().get();
        waitUntil("certificate image", () -> ((ImageView) cert.findViewById(R.id.img)).getDrawable() != null);
        assertEquals("捐赠证书", text(cert, R.id.title));
        // Reset so the next assertion sees a toast from the certificate save, not the earlier card
        // save, which used the same text.
        ShadowToast.reset();
        allowNextClick();
        cert.findViewById(R.id.sure_tv).performClick();
        assertEquals("图片已保存到系统相册", ShadowToast.getTextOfLatestToast());

        // Set on the shared store object; the letter is still expected to greet the donor by name.
        t.addProperty("anonymous", true);
        DonationThankLetterActivity letter = start(DonationThankLetterActivity.class, "orderId", id);
        waitUntil("letter", () -> text(letter, R.id.thanks_tv).contains("尊敬的用户0004"));
        assertEquals("青禾公益基金会", text(letter, R.id.org_tv));
        ShadowToast.reset();
        letter.findViewById(R.id.sure_tv).performClick();
        assertEquals("图片已保存到系统相册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGuestDonationIsLinkedToAnAccountByItsPaymentNumberAndAmount() throws Exception {
        // A guest token without login makes donate take its guest branch through the login prompt.
        ProjectScreensTest.guestToken();
        Intent pay = donate(null, 1);
        JsonObject t = server.store.byId("trade", pay.getStringExtra("orderId"));
        // A guest trade gets the default donor name and a JSON null userId.
        assertEquals("爱心人士", t.get("donationName").getAsString());
        assertTrue(t.get("userId").isJsonNull());
        PaymentSelectActivity wx = Robolectric.buildActivity(PaymentSelectActivity.class, pay).setup().get();
        waitUntil("methods", () -> wx.findViewById(R.id.pay_rl2).isSelected());
        allowNextClick();
        wx.findViewById(R.id.pay_btn).performClick();
        waitUntil("payment number", () -> t.has("thirdTradeNo"));
        // Paid by the test, so it can be linked.
        server.store.markPaid(t.get("id").getAsString());

        JsonObject me = loginAs("13800000005");
        OnceDonateRelateActivity link = start(OnceDonateRelateActivity.class);
        EditText no = link.findViewById(R.id.order_tv);
        EditText amount = link.findViewById(R.id.amount_tv);
        allowNextClick();
        link.findViewById(R.id.submit_btn).performClick();
        // An empty submit is refused locally, before any request.
        assertEquals("请输入交易单号或订单号", ShadowToast.getTextOfLatestToast());
        no.setText(t.get("thirdTradeNo").getAsString());
        // 5 differs from the 50.0 paid with chip 1, so the server refuses the link.
        amount.setText("5");
        allowNextClick();
        link.findViewById(R.id.submit_btn).performClick();
        waitUntil("amount refused", () -> "捐赠金额与该笔捐赠不一致".equals(ShadowToast.getTextOfLatestToast()));
        amount.setText("50");
        allowNextClick();
        link.findViewById(R.id.submit_btn).performClick();
        waitUntil("linked", () -> "已成功关联".equals(ShadowToast.getTextOfLatestToast()));
        // The same JsonObject the store holds, so the userId set by linking is visible here.
        assertEquals(me.get("id").getAsString(), t.get("userId").getAsString());

        // A second account resubmitting the same number and amount is refused, because the trade
        // already has an owner.
        loginAs("13800000006");
        allowNextClick();
        link.findViewById(R.id.submit_btn).performClick();
        waitUntil("taken", () -> "该笔捐赠已关联其他账号".equals(ShadowToast.getTextOfLatestToast()));
        allowNextClick();
        link.findViewById(R.id.search_btn).performClick();
        assertEquals(OnceDonateRelateSearchActivity.class.getName(), shadowOf(link).getNextStartedActivity().getComponent().getClassName());
    }

    /** The success page has the project (getSimple) it shares. */
    private static boolean shareReady(PaySuccessActivity1 ok) {
        try {
            // getDeclaredField looks only on PaySuccessActivity1 itself. A renamed field fails the
            // test as an AssertionError rather than an unchecked exception.
            java.lang.reflect.Field f = PaySuccessActivity1.class.getDeclaredField("projectBean");
            f.setAccessible(true);
            // A non-null name means the project loaded, so the share card has its content.
            return ((com.selvavio.andr.bean.ProjectBean) f.get(ok)).getName() != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void certificatesLettersAndTradesAreOnlyForPaidTradesOfTheirOwner() throws Exception {
        JsonObject other = loginAs("13800000007");
        // Made directly in the store with 10 as the amount and left unpaid.
        JsonObject unpaid = server.store.newTrade(other.get("id").getAsString(), server.store.byId("project", "p1"), 10, "once");
        String id = unpaid.get("id").getAsString();
        start(DonationCertificateActivity.class, "orderId", id);
        // Both pages refuse an unpaid trade with their own toast.
        waitUntil("no certificate", () -> "捐赠尚未完成，暂无证书".equals(ShadowToast.getTextOfLatestToast()));
        start(DonationThankLetterActivity.class, "orderId", id);
        waitUntil("no letter", () -> "捐赠尚未完成，暂无感谢信".equals(ShadowToast.getTextOfLatestToast()));
        server.store.markPaid(id);
        // After the trade is paid, a different account opens it, and the success page treats it as
        // missing.
        loginAs("13800000008");
        start(PaySuccessActivity1.class, "orderId", id, "from", 1);
        waitUntil("not mine", () -> "交易不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aProjectWithFixedAmountsAndOneMethodOffersOnlyThose() throws Exception {
        loginAs("13800000009");
        DonationOnceActivity a = start(DonationOnceActivity.class, "projectId", "p2", "from", 1);
        ViewGroup chips = a.findViewById(R.id.donation_amount_list);
        // p2 has two fixed amounts; the title check confirms the project loaded.
        waitUntil("fixed amounts", () -> chips.getChildCount() == 2 && text(a, R.id.tv1).equals("山区饮水安全工程"));
        assertFalse(a.findViewById(R.id.amount_et).isShown());
        // No custom amount field and no invoice section are shown for this project.
        assertFalse(a.findViewById(R.id.invoice_ly).isShown());
        // Submitting without a chip click still yields a trade of 20.0, so one fixed amount is
        // already selected.
        a.findViewById(R.id.sure_tv).performClick();
        waitUntil("payment screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(20.0, server.store.byId("trade", pay.getStringExtra("orderId")).get("amount").getAsDouble(), 0);
        PaymentSelectActivity p = Robolectric.buildActivity(PaymentSelectActivity.class, pay).setup().get();
        waitUntil("wechat only", () -> p.findViewById(R.id.pay_rl2).isShown());
        // Only the WeChat row is shown, so no method choice is offered.
        assertFalse(p.findViewById(R.id.pay_rl1).isShown());
    }

    @Test
    public void certificateAndRuleDialogsShowTheirContentAndClose() throws Exception {
        OnceDonateRelateSearchActivity host = start(OnceDonateRelateSearchActivity.class);
        boolean[] saved = {false};
        // The image URL points at a file the stub does not serve; the test checks only the
        // buttons.
        CertificateDialog cert = new CertificateDialog.Builder(host).setData(server.base() + "/none.png", 1)
                .setCancelButton(v -> { }).setConfirmButton(v -> saved[0] = true).create();
        cert.show();
        // iv_cancel1 runs the confirm callback and closes the dialog, as the flag check shows.
        cert.findViewById(R.id.iv_cancel1).performClick();
        assertTrue(saved[0] && !cert.isShowing());
        RuleDialog.newInstance("<p>每队<b>3</b>人起</p>").show(host.getSupportFragmentManager(), "rule");
        // DialogFragment.show commits asynchronously, so the main looper must idle before the
        // fragment can be found.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RuleDialog rule = (RuleDialog) host.getSupportFragmentManager().findFragmentByTag("rule");
        // The HTML is rendered to plain text, so the tags disappear and only the words remain.
        assertEquals("每队3人起", String.valueOf(((TextView) rule.getView().findViewById(R.id.tv)).getText()).trim());
        rule.getView().findViewById(R.id.iv_cancel).performClick();
        // Dismissal is also a fragment transaction, so the looper idles again before the absence
        // check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("rule"));
    }
}
