/*
 * Drives the account screens under Robolectric against the test server's store. Each test opens a
 * screen, types into its fields and clicks its buttons, then waits for a toast or a started
 * screen. It then checks what the store and the local user record hold. The tests cover password
 * login, sign-up and password recovery through an image check plus an SMS code, changing the
 * password, and WeChat answers handed straight to WXEntryActivity. A login counts as done when
 * server.store.tokens maps the current token to the account's id and SqlUtil.getUser() reports the
 * same phone.
 */
package com.selvavio.andr.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.selvavio.andr.R;
import com.selvavio.andr.activity.AlterPswActivity;
import com.selvavio.andr.activity.DonationMonthOpenActivity;
import com.selvavio.andr.activity.LoginActivity;
import com.selvavio.andr.activity.LoginCodeActivity;
import com.selvavio.andr.activity.MainActivity;
import com.selvavio.andr.activity.ThirdLoginActivity;
import com.selvavio.andr.util.SpUtils;
import com.selvavio.andr.util.SqlUtil;
import com.selvavio.andr.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Sign-in by password, SMS code and WeChat; setting, recovering and changing the password. */
public class SignInTest extends AccountTestBase {

    @Test
    public void passwordLoginRefusesAWrongPasswordAndLogsInWithTheRightOne() throws Exception {
        JsonObject a = account("13900000001", "a123456");
        LoginActivity login = start(LoginActivity.class);
        // A token must be held before the first click, because the final check looks up that same
        // token's owner in the store.
        await("token", () -> !token().isEmpty());
        // Nobody is logged in: Tool.goLogin must not open a second login screen over this one.
        assertNull(shadowOf(login).getNextStartedActivity());

        // The screen's checks are tried in turn. An empty phone comes first, then the seven-digit
        // "1390000", which is too short to pass as a mobile number.
        click(login, R.id.sure_tv);
        awaitToast("请输入手机号");
        type(login, R.id.name_et, "1390000");
        click(login, R.id.sure_tv);
        awaitToast("手机号码输入有误");

        type(login, R.id.name_et, "13900000001");
        // A password one character off from the stored "a123456" gives the
        // wrong-account-or-password toast, and the screen must stay open rather than finish.
        type(login, R.id.psw_et, "a12345x");
        click(login, R.id.sure_tv);
        awaitToast("账号或密码错误");
        assertFalse(login.isFinishing());

        type(login, R.id.psw_et, "a123456");
        click(login, R.id.sure_tv);
        await("login finished", login::isFinishing);
        // After a good login, the store maps the current token to this account's id and the local
        // user record holds the same phone.
        assertEquals(a.get("id").getAsString(), server.store.tokens.get(token()));
        assertEquals("13900000001", SqlUtil.getUser().getMobilePhone());
    }

    @Test
    public void smsCodeRegistersANewPhoneThenSetsItsPassword() throws Exception {
        // With from=1, LoginCodeActivity runs as passwordless login or register, as the title
        // shows.
        LoginCodeActivity code = start(LoginCodeActivity.class, "from", 1);
        assertEquals("免密登录/注册", text(code, R.id.title));
        String img = awaitImageCode();
        type(code, R.id.phone_et, "13900000002");
        // Whatever the real image code is, this guess differs from it: "4321" when the code is
        // "1234", otherwise "1234". After the refusal, the send button must still be enabled.
        type(code, R.id.img_code_et, img.equals("1234") ? "4321" : "1234");
        click(code, R.id.code_hint_tv);
        awaitToast("图形验证码错误");
        assertTrue(code.findViewById(R.id.code_hint_tv).isEnabled());

        // Tapping the picture fetches a fresh image code, which is entered correctly so that an
        // SMS code is issued for this phone.
        click(code, R.id.img_code_iv);
        String img2 = awaitImageCode();
        type(code, R.id.img_code_et, img2);
        click(code, R.id.code_hint_tv);
        String sms = awaitCode("sms:13900000002");
        // Once the SMS code is sent, the send button stays disabled while its countdown runs.
        await("countdown", () -> !code.findViewById(R.id.code_hint_tv).isEnabled());

        // The same trick as for the image code: a six-digit value that is sure to differ from the
        // real SMS code.
        type(code, R.id.code_et, "000000".equals(sms) ? "111111" : "000000");
        click(code, R.id.sure_tv);
        awaitToast("验证码错误或已失效");
        // The refused try spent the code: ask for a new one once the countdown allows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取验证码", text(code, R.id.code_hint_tv));
        assertTrue(code.findViewById(R.id.code_hint_tv).isEnabled());
        click(code, R.id.img_code_iv);
        type(code, R.id.img_code_et, awaitImageCode());
        // The spent code is dropped from the store first, so awaitCode waits for the newly issued
        // code instead of returning the old one.
        server.store.codes.remove("sms:13900000002");
        click(code, R.id.code_hint_tv);
        type(code, R.id.code_et, awaitCode("sms:13900000002"));
        click(code, R.id.sure_tv);

        // A correct code for a phone with no account creates one and logs it in. The code screen
        // passes from=1 on to AlterPswActivity and sets its own result code to 2.
        Intent next = awaitStarted(code, AlterPswActivity.class);
        assertEquals(1, next.getIntExtra("from", 0));
        assertEquals(2, shadowOf(code).getResultCode());
        JsonObject a = server.store.find("account", "mobilePhone", "13900000002");
        assertEquals(a.get("id").getAsString(), server.store.tokens.get(token()));
        // The X_LOGIN flag in shared preferences must be set after this login.
        assertTrue(SpUtils.getBool(code, "X_LOGIN"));
        // DonationMonthOpenActivity is opened only to read its greeting, which must include the
        // new account's loveId as stored on the server.
        DonationMonthOpenActivity month = start(DonationMonthOpenActivity.class, "projectId", "p2", "accountId", "org2");
        await("greeting with the love number", () -> text(month, R.id.tip_tv).contains("（爱心号：" + a.get("loveId").getAsString() + ")"));

        // The intent the code screen started is replayed, so the password screen gets the same
        // from=1 and titles itself for setting a password.
        AlterPswActivity psw = start(AlterPswActivity.class, next);
        assertEquals("设置密码", text(psw, R.id.title));
        type(psw, R.id.psw_et, "b123456");
        type(psw, R.id.psw_et1, "b123456");
        click(psw, R.id.sure_tv);
        await("password set", psw::isFinishing);
        // The account is the store's own entry, so the password set through the screen can be read
        // from it directly.
        assertEquals("b123456", a.get("password").getAsString());
    }

    @Test
    public void recoveringThePasswordByPhoneCodeSetsANewOne() throws Exception {
        JsonObject a = account("13900000003", "old1234");
        // With from=2 the screen runs password recovery. The same image-code and SMS steps then
        // lead to AlterPswActivity with from=2.
        LoginCodeActivity code = start(LoginCodeActivity.class, "from", 2);
        assertEquals("找回密码", text(code, R.id.title));
        type(code, R.id.phone_et, "13900000003");
        type(code, R.id.img_code_et, awaitImageCode());
        click(code, R.id.code_hint_tv);
        type(code, R.id.code_et, awaitCode("sms:13900000003"));
        click(code, R.id.sure_tv);
        Intent next = awaitStarted(code, AlterPswActivity.class);
        assertEquals(2, next.getIntExtra("from", 0));

        AlterPswActivity psw = start(AlterPswActivity.class, next);
        type(psw, R.id.psw_et, "new1234");
        type(psw, R.id.psw_et1, "new1234");
        click(psw, R.id.sure_tv);
        await("recovered", psw::isFinishing);
        assertEquals("new1234", a.get("password").getAsString());
    }

    @Test
    public void changingThePasswordChecksBothFieldsAndTheServerRules() throws Exception {
        JsonObject a = loginAs("13900000004");
        AlterPswActivity psw = start(AlterPswActivity.class, "from", 3);
        assertEquals("修改密码", text(psw, R.id.title));
        // With a logged-in user and from=3, each empty or mismatched field gets its own toast, in
        // the order checked below.
        click(psw, R.id.sure_tv);
        awaitToast("请输入密码");
        type(psw, R.id.psw_et, "abc12");
        click(psw, R.id.sure_tv);
        awaitToast("请输入确认密码");
        type(psw, R.id.psw_et1, "abc13");
        click(psw, R.id.sure_tv);
        awaitToast("确认密码与密码不一致");
        type(psw, R.id.psw_et1, "abc12");
        click(psw, R.id.sure_tv);
        // "abc12" matches in both fields but has five characters, so it fails the 6–20 length
        // rule. The user must still be logged in afterwards.
        awaitToast("密码长度为6-20位");
        assertEquals("13900000004", SqlUtil.getUser().getMobilePhone());
        type(psw, R.id.psw_et, "abc123");
        type(psw, R.id.psw_et1, "abc123");
        click(psw, R.id.sure_tv);
        await("changed", psw::isFinishing);
        assertEquals("abc123", a.get("password").getAsString());
    }

    @Test
    public void weChatSignInEndsAsTheCodeHandlesEachAnswer() throws Exception {
        // This screen is built through a controller rather than start(), so it can be destroyed
        // later while a second copy is open.
        ActivityController<ThirdLoginActivity> c = Robolectric.buildActivity(ThirdLoginActivity.class,
                new Intent().putExtra("from", 1)).setup();
        ThirdLoginActivity third = c.get();
        click(third, R.id.wx_login_tv);
        // With the agreement box unticked, the WeChat button only shows the terms toast.
        awaitToast("请先阅读并同意《用户协议》和《隐私协议》");
        ((CheckBox) third.findViewById(R.id.check_box)).setChecked(true);
        click(third, R.id.wx_login_tv);
        // No WeChat app here: the SDK sends nothing and the screen stays as it is.
        assertNull(shadowOf(third).getNextStartedActivity());

        // WeChat's answers as the SDK would hand them to WXEntryActivity.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // A denied authorization ends in the refusal toast and nothing else.
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        entry.onResp(denied);
        awaitToast("登录失败,用户拒绝授权");

        // An approved answer with code "wxc1" makes the open ThirdLoginActivity start
        // LoginCodeActivity, which is titled for binding a phone.
        SendAuth.Resp ok = new SendAuth.Resp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        ok.code = "wxc1";
        entry.onResp(ok);
        LoginCodeActivity bind = start(LoginCodeActivity.class, awaitStarted(third, LoginCodeActivity.class));
        assertEquals("绑定手机号", text(bind, R.id.title));
        type(bind, R.id.phone_et, "13900000006");
        type(bind, R.id.img_code_et, awaitImageCode());
        click(bind, R.id.code_hint_tv);
        type(bind, R.id.code_et, awaitCode("sms:13900000006"));
        click(bind, R.id.sure_tv);
        // Binding finishes the screen with result code 1 and stores the bound phone as the local
        // user.
        await("bound", bind::isFinishing);
        assertEquals(1, shadowOf(bind).getResultCode());
        assertEquals("13900000006", SqlUtil.getUser().getMobilePhone());

        JsonObject a = account("13900000005", "a123456");
        // The account gets wxOpenId "wx_wxc2", which the next answer, carrying code "wxc2", must
        // resolve to.
        a.addProperty("wxOpenId", "wx_wxc2");
        ok.code = "wxc2";
        ThirdLoginActivity again = Robolectric.buildActivity(ThirdLoginActivity.class,
                new Intent().putExtra("from", 1)).setup().get();
        // The first screen is destroyed before the answer arrives. The result must therefore reach
        // the new copy, which opens MainActivity logged in as the known account.
        c.destroy();
        entry.onResp(ok);
        awaitStarted(again, MainActivity.class);
        assertEquals(a.get("id").getAsString(), server.store.tokens.get(token()));
        assertEquals("13900000005", SqlUtil.getUser().getMobilePhone());
    }
}
