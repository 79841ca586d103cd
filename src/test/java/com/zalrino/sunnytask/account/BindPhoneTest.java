/*
 * Drives CompleteUserInfoActivity in its two modes, chosen by the "tag" extra: binding a phone
 * right after a true-name login, and changing the phone later. Each test logs in through
 * LoginTest.trueNameLogin and gets a code with Screens.getAndTypeCode. It then taps the bind
 * button and checks where the screen goes, the pupil records that LoginTest.pupil reads from
 * StandInServer, and the phone stored by SharedPreferencesUtil. Each test ends with endCountdown,
 * so the code countdown that getAndTypeCode started has stopped before the next test.
 */
package com.zalrino.sunnytask.account;

import android.app.AlertDialog;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.AppTestRunner;
import com.zalrino.sunnytask.Host;
import com.zalrino.sunnytask.activity.CompleteUserInfoActivity;
import com.zalrino.sunnytask.activity.MainActivity;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.zalrino.sunnytask.account.LoginTest.pupil;
import static com.zalrino.sunnytask.account.Screens.endCountdown;
import static com.zalrino.sunnytask.account.Screens.getAndTypeCode;
import static com.zalrino.sunnytask.account.Screens.intent;
import static com.zalrino.sunnytask.account.Screens.next;
import static com.zalrino.sunnytask.account.Screens.start;
import static com.zalrino.sunnytask.account.Screens.tap;
import static com.zalrino.sunnytask.account.Screens.text;
import static com.zalrino.sunnytask.account.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A7: binding a phone after a true-name login (tag CompleteUserInfo) and changing it (tag reSetTel). */
@RunWith(AppTestRunner.class)
public class BindPhoneTest {

    /** A pupil without a phone logs in by true name, binds a free phone and goes on to the main screen. */
    @Test
    public void completeInfoBindsFreePhoneAndOpensMain() throws Exception {
        // Logging in as 王小红 yields the CompleteUserInfoActivity intent tagged CompleteUserInfo,
        // because this pupil (user 1002) has no bound phone; LoginTest asserts both facts.
        CompleteUserInfoActivity complete = start(LoginTest.trueNameLogin("王小红", "654321"));
        // Per the test name, 13700000004 belongs to no pupil, so the bind goes through without a
        // question.
        getAndTypeCode(complete, "13700000004");
        tap(complete, R.id.btn_set_tel);
        waitForToast("绑定手机成功");
        assertEquals(MainActivity.class.getName(), next(complete).getComponent().getClassName());
        assertEquals("13700000004", pupil("1002").get("SecurityPhone"));
        // The code request started a countdown thread on this screen; it is ended here before the
        // test returns.
        endCountdown(complete);
    }

    /** The phone is bound to another pupil: the server asks, the user confirms, the phone moves and main opens. */
    @Test
    public void completeInfoConfirmsPhoneBoundElsewhere() throws Exception {
        CompleteUserInfoActivity complete = start(LoginTest.trueNameLogin("王小红", "654321"));
        assertEquals("完善信息", text(complete, R.id.title_tv));
        // 13800000001 is already pupil01's phone (user 1001), which is why the server asks before
        // moving it.
        getAndTypeCode(complete, "13800000001");
        tap(complete, R.id.btn_set_tel);
        // The dialog appears only after the server's reply, hence the wait instead of reading it
        // right after the tap.
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("该手机号已绑定账号pupil01，是否解除原绑定并绑定到当前账号？",
                ((TextView) ask.findViewById(R.id.textView_tips)).getText().toString());
        ask.findViewById(R.id.button_confirm).performClick();
        assertEquals(MainActivity.class.getName(), next(complete).getComponent().getClassName());
        assertEquals("13800000001", pupil("1002").get("SecurityPhone"));
        // Confirming takes the phone from user 1001 and gives it to 1002, so no pupil keeps the
        // same phone twice.
        assertNull(pupil("1001").get("SecurityPhone"));
        // The new phone is also stored locally, not only at the server.
        assertEquals("13800000001", SharedPreferencesUtil.getSecurityPhone());
        endCountdown(complete);
    }

    /** A free phone is bound at once. */
    @Test
    public void reSetTelBindsNewPhone() throws Exception {
        // Used only for the stored login of 李小明 (user 1001); the intent it returns is dropped.
        LoginTest.trueNameLogin("李小明", "123456");
        // The same activity opened with tag reSetTel becomes the change-phone screen, as its
        // different title below shows.
        CompleteUserInfoActivity change = start(intent(CompleteUserInfoActivity.class).putExtra("tag", "reSetTel"));
        assertEquals("修改手机", text(change, R.id.title_tv));
        getAndTypeCode(change, "13700000003");
        tap(change, R.id.btn_set_tel);
        waitForToast("绑定手机成功");
        // Unlike the CompleteUserInfo mode, this mode closes itself and opens no further screen.
        assertTrue(change.isFinishing());
        assertNull(shadowOf(change).getNextStartedActivity());
        assertEquals("13700000003", pupil("1001").get("SecurityPhone"));
        assertEquals("13700000003", SharedPreferencesUtil.getSecurityPhone());
        endCountdown(change);
    }
}
