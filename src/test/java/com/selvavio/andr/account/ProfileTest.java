/*
 * Robolectric tests for the profile and settings screens: changing phone, nickname, email, real
 * name and avatar, opening every settings row, and logging out. Each test logs in a fresh number,
 * drives the screen with typed text and clicks, then waits for the toast the app shows. It also
 * checks what the stub server stored: account fields change at once, while nickname and avatar
 * changes only create audit rows. Image, SMS and email codes are read from the server's code map,
 * so no code is guessed.
 */
package com.selvavio.andr.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.selvavio.andr.R;
import com.selvavio.andr.activity.AlterPswActivity;
import com.selvavio.andr.activity.AuthActivity;
import com.selvavio.andr.activity.LoginActivity;
import com.selvavio.andr.activity.ModifyNickNameActivity;
import com.selvavio.andr.activity.ModifyPhoneActivity;
import com.selvavio.andr.activity.MyFeedbackListActivity;
import com.selvavio.andr.activity.SettingActivity;
import com.selvavio.andr.activity.TieEmailActivity;
import com.selvavio.andr.activity.UnregistAccountActivity;
import com.selvavio.andr.util.SpUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/** Profile changes (phone, nickname, email, real name) and the settings screen. */
public class ProfileTest extends AccountTestBase {

    @Test
    public void phoneChangesWithTheImageAndSmsCodes() throws Exception {
        JsonObject a = loginAs("13900000011");
        // A second account makes this number already bound, which the SMS request refuses.
        account("13900000012", "a123456");
        ModifyPhoneActivity m = start(ModifyPhoneActivity.class, "phone", "13900000011");
        assertEquals("您当前绑定的手机号是：13900000011", text(m, R.id.oldphone_tv));
        String img = awaitImageCode();
        type(m, R.id.new_phone_et, "13900000012");
        type(m, R.id.number_code_et, img);
        click(m, R.id.sms_code_tv);
        awaitToast("该手机号已被绑定");

        // Tapping the image asks for a fresh image code; the new one is read back from the server
        // under the same token key.
        click(m, R.id.number_code_iv);
        type(m, R.id.number_code_et, awaitImageCode());
        type(m, R.id.new_phone_et, "13900000013");
        click(m, R.id.sms_code_tv);
        type(m, R.id.sms_code_et, awaitCode("sms:13900000013"));
        // The button turns into a countdown once a code has been sent, so the send itself
        // succeeded.
        await("countdown", () -> text(m, R.id.sms_code_tv).endsWith("秒后重新获取"));
        click(m, R.id.sure_tv);
        awaitToast("手机号修改成功！");
        assertTrue(m.isFinishing());
        // The logged-in account's phone field is updated in the store.
        assertEquals("13900000013", a.get("mobilePhone").getAsString());
    }

    @Test
    public void nicknameGoesToReviewAndSettingsWaitsForIt() throws Exception {
        JsonObject a = loginAs("13900000014");
        SettingActivity s = start(SettingActivity.class);
        await("profile", () -> text(s, R.id.nick_tv).equals("用户0014"));
        // The row may be refused until the platform's control flags load, so the click is repeated
        // until the nickname screen opens.
        Intent open = clickWhenAllowed(s, R.id.nickname_rl, ModifyNickNameActivity.class.getName());

        ModifyNickNameActivity m = start(ModifyNickNameActivity.class, open);
        click(m, R.id.sure_btn);
        // Submitting without typing sends the current nickname, which is refused.
        awaitToast("新昵称不能和老昵称相同");
        type(m, R.id.name_et, "小星");
        click(m, R.id.sure_btn);
        awaitToast("昵称修改成功，请耐心等待审核");
        assertTrue(m.isFinishing());
        JsonObject audit = server.store.where("audit", "userId", a.get("id").getAsString()).get(0);
        assertEquals("小星", audit.get("updateAfter").getAsString());
        // The change only creates an audit row with the new name; the account keeps its old
        // nickname until review.
        assertEquals("用户0014", a.get("nikeName").getAsString());

        click(s, R.id.nickname_rl);
        // With a change under review the row shows a toast telling when the next change is
        // allowed, and opens no screen.
        await("wait toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("后，可再次修改"));
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void emailIsBoundWithTheCodeEnteredInTheDialog() throws Exception {
        JsonObject a = loginAs("13900000015");
        TieEmailActivity t = start(TieEmailActivity.class);
        assertEquals("您当前还未绑定邮箱，请绑定～", text(t, R.id.email_tip_tv));
        // An address without a dotted domain fails the format check before any code is sent.
        type(t, R.id.email_et, "user@mail");
        click(t, R.id.sure_btn);
        awaitToast("邮箱格式错误");
        type(t, R.id.email_et, "user@mail.example");
        click(t, R.id.sure_btn);
        awaitToast("验证码已发送！");
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.edit_tv)).setText(awaitCode("email:user@mail.example"));
        ViewGroup buttons = d.findViewById(R.id.buttonLayout);
        // The dialog's second button is the confirm button.
        assertEquals("确定", ((TextView) buttons.getChildAt(1)).getText().toString());
        buttons.getChildAt(1).performClick();
        awaitToast("邮箱绑定成功！");
        assertTrue(t.isFinishing());
        assertEquals("user@mail.example", a.get("userEmail").getAsString());
    }

    @Test
    public void realNameCheckRefusesABadIdNumberAndTakesAValidOne() throws Exception {
        JsonObject a = loginAs("13900000016");
        AuthActivity au = start(AuthActivity.class);
        type(au, R.id.name_et, "张三");
        // Fourteen digits fail the length check.
        type(au, R.id.idCardNum_et, "11010519491231");
        click(au, R.id.sure_btn);
        awaitToast("身份证号格式错误");
        // Eighteen characters pass the format check, but this last character fails the check
        // digit.
        type(au, R.id.idCardNum_et, "110105194912310021");
        click(au, R.id.sure_btn);
        awaitToast("身份证号校验失败");
        // The same digits ending in X pass, and the real name is saved on the account.
        type(au, R.id.idCardNum_et, "11010519491231002X");
        click(au, R.id.sure_btn);
        awaitToast("实名认证已提交！");
        assertTrue(au.isFinishing());
        assertEquals("张三", a.get("trueName").getAsString());
    }

    @Test
    public void settingsRowsOpenTheirScreensAndLogOutFreesTheToken() throws Exception {
        JsonObject a = loginAs("13900000017");
        a.addProperty("userEmail", "old@mail.example");
        SettingActivity s = start(SettingActivity.class);
        await("profile", () -> text(s, R.id.email_tv).equals("old@mail.example"));
        assertEquals("13900000017", text(s, R.id.phone_tv));
        assertEquals(View.GONE, s.findViewById(R.id.authed_tv).getVisibility());
        // Rows and expected screens are paired by index; each click must start its own screen in
        // turn.
        int[] rows = {R.id.alt_email_rl, R.id.alt_phone_rl, R.id.auth_rl, R.id.feedback_rl, R.id.psw_rl, R.id.logoff_rl};
        Class<?>[] screens = {TieEmailActivity.class, ModifyPhoneActivity.class, AuthActivity.class,
                MyFeedbackListActivity.class, AlterPswActivity.class, UnregistAccountActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(s, rows[i]);
            Intent next = awaitStarted(s, screens[i]);
            // Only the email row passes the current address on, as the extra "email".
            if (i == 0) {
                assertEquals("old@mail.example", next.getStringExtra("email"));
            }
        }

        String token = token();
        click(s, R.id.exit_btn);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("是否退出登录？", ((TextView) d.findViewById(R.id.content)).getText().toString());
        d.findViewById(R.id.save_btn).performClick();
        // Logging out goes back to login with from 2, ends the server token and clears the stored
        // login flag.
        assertEquals(2, awaitStarted(s, LoginActivity.class).getIntExtra("from", 0));
        assertTrue(s.isFinishing());
        assertEquals("", server.store.tokens.get(token));
        assertTrue(!SpUtils.getBool(RuntimeEnvironment.getApplication(), "X_LOGIN"));
    }

    @Test
    public void avatarPickedAndCroppedIsUploadedForReview() throws Exception {
        JsonObject a = loginAs("13900000018");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The system crop screen, which this host lacks, and which the test plays below.
        ComponentName crop = new ComponentName("com.android.camera", "com.android.camera.CropImage");
        IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
        filter.addDataType("image/*");
        filter.addDataScheme("content");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(crop);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(crop, filter);

        SettingActivity s = start(SettingActivity.class);
        await("profile", () -> text(s, R.id.phone_tv).equals("13900000018"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The avatar row opens the picture picker library's screen, matched by package prefix.
        Intent gallery = clickWhenAllowed(s, R.id.head_rl, "com.luck.picture");

        // The gallery answers with one picture.
        File picked = new File(s.getExternalCacheDir(), "picked.jpg");
        writeJpeg(picked);
        // The picker's result is a list of one media item pointing to a real JPEG file.
        LocalMedia media = LocalMedia.generateLocalMedia(picked.getPath(), "image/jpeg");
        media.setRealPath(picked.getPath());
        ArrayList<LocalMedia> list = new ArrayList<>();
        list.add(media);
        shadowOf(s).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, list));

        Intent cropIntent;
        // The app may have started other activities for result before the crop; they are skipped
        // until the crop action appears.
        do {
            cropIntent = shadowOf(s).getNextStartedActivityForResult().intent;
        } while (!"com.android.camera.action.CROP".equals(cropIntent.getAction()));
        Uri out = cropIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The app created the crop output file under crop_output in the external cache; writing a
        // JPEG there acts as the cropped image.
        File[] outs = new File(s.getExternalCacheDir(), "crop_output").listFiles();
        writeJpeg(outs[0]);
        assertNotNull(out);
        // A successful crop result makes the app upload that file.
        shadowOf(s).receiveResult(cropIntent, Activity.RESULT_OK, new Intent());

        awaitToast("上传成功,等待审核");
        JsonObject audit = server.store.where("audit", "userId", a.get("id").getAsString()).get(0);
        // The avatar creates an audit row of type "2" whose new value is the uploaded file's
        // address on the stub server.
        assertEquals("2", audit.get("type").getAsString());
        assertTrue(audit.get("updateAfter").getAsString().startsWith(server.base() + "/api/upms/file?name="));
    }

    private static void writeJpeg(File f) throws Exception {
        // A 20 x 20 solid-colour bitmap compressed as JPEG at quality 90 gives a small, valid
        // image file.
        Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
    }
}
