/*
 * Covers password recovery. PwdForgetVerifyTelActivity proves a phone by SMS code and runs a
 * 60-second countdown on its send button. ForgetPsdForResetPsd sets the new password, and
 * ForgetPsdByUserActivity asks for the account bound to the phone. Tests step through the screens
 * with Screens. They read codes and passwords from StandInServer's state and, where a countdown
 * was started, end it with endCountdown so its thread does not outlive the test. verifyPhone
 * performs the whole phone check for the tests that only need what comes after it.
 */
package com.zalrino.sunnytask.account;

import android.content.Intent;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.AppTestRunner;
import com.zalrino.sunnytask.Host;
import com.zalrino.sunnytask.activity.ForgetPsdByUserActivity;
import com.zalrino.sunnytask.activity.ForgetPsdForResetPsd;
import com.zalrino.sunnytask.activity.LoginActivity;
import com.zalrino.sunnytask.activity.MainActivity;
import com.zalrino.sunnytask.activity.PwdForgetVerifyTelActivity;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.zalrino.sunnytask.account.Screens.endCountdown;
import static com.zalrino.sunnytask.account.Screens.getAndTypeCode;
import static com.zalrino.sunnytask.account.Screens.intent;
import static com.zalrino.sunnytask.account.Screens.next;
import static com.zalrino.sunnytask.account.Screens.smsCode;
import static com.zalrino.sunnytask.account.Screens.start;
import static com.zalrino.sunnytask.account.Screens.tap;
import static com.zalrino.sunnytask.account.Screens.text;
import static com.zalrino.sunnytask.account.Screens.type;
import static com.zalrino.sunnytask.account.Screens.verifyPhone;
import static com.zalrino.sunnytask.account.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class PasswordTest {
    /**
     * The bound phone of pupil01 (user 1001), whose password the reset tests change.
     */
    private static final String PHONE = "13800000001";

    /** A5: from the login screen's "forgot password", a code to the bound phone, the countdown, then the new-password screen. */
    @Test
    public void forgotPasswordVerifiesPhoneByCode() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        tap(login, R.id.forget_psd);
        PwdForgetVerifyTelActivity forget = start(next(login));
        assertEquals("找回密码", text(forget, R.id.title_tv));
        getAndTypeCode(forget, PHONE);
        // The send button stays disabled while the countdown runs.
        assertFalse(forget.findViewById(R.id.validate_get).isEnabled());
        // The countdown starts at 60, so the "59s" label shows that the first tick has been
        // handled on screen.
        Host.waitFor(() -> "重新发送59s".equals(text(forget, R.id.validate_get)), 5000);
        tap(forget, R.id.btn_set_tel);
        Intent reset = next(forget);
        assertEquals(ForgetPsdForResetPsd.class.getName(), reset.getComponent().getClassName());
        assertEquals(PHONE, reset.getStringExtra("phone"));
        endCountdown(forget);
    }

    @Test
    public void countdownEndsByItselfAtZero() throws Exception {
        PwdForgetVerifyTelActivity forget = start(PwdForgetVerifyTelActivity.class);
        getAndTypeCode(forget, PHONE);
        // mt is the screen's countdown thread and mtime its remaining seconds. Setting mtime to 1
        // makes the running loop reach its end at the next tick.
        Thread countdown = ReflectionHelpers.getField(forget, "mt");
        ReflectionHelpers.setField(forget, "mtime", 1);
        // join returns as soon as the thread ends, or after 1.5 s at most; isAlive then tells
        // which happened.
        countdown.join(1500); // the screen has not yet handled the end
        assertFalse(countdown.isAlive());
        Host.waitFor(() -> "获取验证码".equals(text(forget, R.id.validate_get)), 5000);
    }

    @Test
    public void phoneAndCodeAreChecked() throws Exception {
        PwdForgetVerifyTelActivity forget = start(PwdForgetVerifyTelActivity.class);
        // An empty phone, one of ten digits and one of eleven digits starting with 2 are each
        // refused by the screen before any request.
        String[][] phones = {{"", "请输入手机号码"}, {"1380000000", "非法手机号码"}, {"23800000001", "非法手机号码"}};
        for (String[] c : phones) {
            type(forget, R.id.edt_tel, c[0]);
            tap(forget, R.id.validate_get);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        type(forget, R.id.edt_tel, PHONE);
        // A three-digit code is refused before anything else is checked.
        type(forget, R.id.edt_validate, "123");
        tap(forget, R.id.btn_set_tel);
        assertEquals("请输入4位验证码", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.edt_validate, "1234");
        tap(forget, R.id.btn_set_tel);
        // No code was asked for, so a four-digit code is still refused. The server holds no code
        // for PHONE, which shows no request went out.
        assertEquals("请点击发送验证码重新发送", ShadowToast.getTextOfLatestToast());
        assertNull(smsCode(PHONE));
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        PwdForgetVerifyTelActivity forget = start(PwdForgetVerifyTelActivity.class);
        getAndTypeCode(forget, PHONE);
        // Makes a four-digit code that is certainly wrong: code "0420" becomes 421 and "0421",
        // while "9999" wraps through 10000 % 10000 to "0000".
        type(forget, R.id.edt_validate, String.format("%04d", (Integer.parseInt(smsCode(PHONE)) + 1) % 10000));
        tap(forget, R.id.btn_set_tel);
        waitForToast("验证码错误");
        assertNull(shadowOf(forget).getNextStartedActivity());
        endCountdown(forget);
    }

    /** A6: the new password replaces the old one at the server, also on a device another pupil used before. */
    @Test
    public void newPasswordLogsInAndOldOneNoLonger() throws Exception {
        // Marks the device as last used by user 1002, while the reset and the later login are for
        // pupil01 (user 1001).
        SharedPreferencesUtil.savaUserID("1002");
        // verifyPhone runs the whole phone check and returns the intent for the new-password
        // screen.
        ForgetPsdForResetPsd reset = start(verifyPhone(PHONE));
        assertEquals("找回密码", text(reset, R.id.title_tv));
        type(reset, R.id.psd_new, "abc12345");
        type(reset, R.id.psd_new_sure, "abc12345");
        tap(reset, R.id.commit_reset);
        // The success toast is read only after the login screen that the reset opens has started.
        LoginActivity login = start(next(reset));
        assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_account, "pupil01");
        type(login, R.id.et_password, "123456");
        tap(login, R.id.btn_login);
        // The old password is refused by the server after the reset.
        waitForToast("用户名或密码错误");
        type(login, R.id.et_password, "abc12345");
        tap(login, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void newPasswordRules() throws Exception {
        // Started directly with the phone and reSet extras, with no verification beforehand.
        ForgetPsdForResetPsd reset = start(intent(ForgetPsdForResetPsd.class).putExtra("phone", PHONE).putExtra("reSet", true));
        // Five and seventeen characters fall outside 6 to 16, and the third row has a confirmation
        // that differs from the new password.
        String[][] cases = {{"12345", "12345", "请输入6~16位新密码！"}, {"12345678901234567", "12345678901234567", "请输入6~16位新密码！"},
                {"123456", "1234567", "前后输入密码不一致！"}};
        for (String[] c : cases) {
            type(reset, R.id.psd_new, c[0]);
            type(reset, R.id.psd_new_sure, c[1]);
            tap(reset, R.id.commit_reset);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // New and confirmation now both read 123456 (the new one left from the last row). The
        // screen's checks pass, but the server refuses and the stored password stays 123456.
        type(reset, R.id.psd_new_sure, "123456");
        tap(reset, R.id.commit_reset);
        waitForToast("重置密码失败");
        assertEquals("123456", LoginTest.pupil("1001").get("Password"));
    }

    /** A8 (other version): after the phone is verified, the account name must be the one bound to it. */
    @Test
    public void findPasswordByUserName() throws Exception {
        // Run for its steps only; the intent it returns is dropped, and ForgetPsdByUserActivity is
        // started with the same phone instead.
        verifyPhone(PHONE);
        ForgetPsdByUserActivity byUser = start(intent(ForgetPsdByUserActivity.class).putExtra("phone", PHONE));
        // On this screen psd_new takes the account name, not a password.
        type(byUser, R.id.psd_new, "nobody");
        tap(byUser, R.id.commit_reset);
        waitForToast("您输入的账号有误，请重新输入！");
        type(byUser, R.id.psd_new, "pupil01");
        tap(byUser, R.id.commit_reset);
        ForgetPsdForResetPsd reset = start(next(byUser));
        // The reset screen opened from here names the account whose password it will change.
        assertEquals("您的用户名是：pupil01", text(reset, R.id.user_name));
        type(reset, R.id.psd_new, "new12345");
        type(reset, R.id.psd_new_sure, "new12345");
        tap(reset, R.id.commit_reset);
        waitForToast("重置密码成功");
        assertEquals("new12345", LoginTest.pupil("1001").get("Password"));
    }
}
