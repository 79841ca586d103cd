/*
 * Static user steps shared by the account tests, built on Host and StandInServer. Each helper acts
 * on a given activity by view id. Where the screen answers later, it waits through Host.waitFor
 * with a 5 or 10 second limit instead of returning straight away. getAndTypeCode, endCountdown and
 * verifyPhone combine these steps into the SMS-code flow and expect the views edt_tel,
 * validate_get, edt_validate and btn_set_tel on the screen.
 */
package com.zalrino.sunnytask.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.Host;
import com.zalrino.sunnytask.activity.PwdForgetVerifyTelActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What a user does on the account screens: start a screen, type, tap, read the toast, read the SMS code. */
final class Screens {

    private Screens() {
    }

    static <T extends Activity> T start(Class<T> screen) {
        return Host.start(screen, null);
    }

    /**
     * The cast is unchecked: T is whatever the caller assigns to, and a wrong class shows up as a
     * ClassCastException at that assignment.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Host.start(screen, intent);
    }

    static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /**
     * The id must name an EditText on that screen, or the cast or the call fails.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * performClick runs the click listener at once; work it posts for later needs one of the waits
     * below.
     */
    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the screen the activity starts next. */
    static Intent next(Activity a) throws Exception {
        // peek leaves the intent queued while waiting; getNextStartedActivity then removes it, so
        // a later call sees only newer starts.
        Host.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 10000);
        return shadowOf(a).getNextStartedActivity();
    }

    static void waitForToast(String text) throws Exception {
        // Compares only the text of the latest toast shown.
        Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** The code the server "sent" by SMS to the phone. */
    static String smsCode(String phone) {
        // The server's "codes" map is keyed by phone, and the value is null when no code was sent
        // to it.
        return (String) ((Map<?, ?>) StandInServer.state().get("codes")).get(phone);
    }

    /** Asks for a code on a phone screen (forgot password or bind phone) and types it in once it arrives. */
    static void getAndTypeCode(Activity a, String phone) throws Exception {
        type(a, R.id.edt_tel, phone);
        tap(a, R.id.validate_get);
        // Waiting for the sent toast makes sure the code is in the server state before smsCode
        // reads it.
        waitForToast("已发送验证码到手机，请查看");
        type(a, R.id.edt_validate, smsCode(phone));
    }

    /** Lets the 60 s countdown run out (time jumps to its last second) so its thread ends: "send code" works again. */
    static void endCountdown(Activity a) throws Exception {
        // mtime is the countdown's remaining seconds; at 1 the running loop ends at its next tick.
        ReflectionHelpers.setField(a, "mtime", 1);
        // The send button is enabled again only after the screen has handled the countdown's end.
        Host.waitFor(() -> a.findViewById(R.id.validate_get).isEnabled(), 5000);
    }

    /** A5 up to the new-password screen: phone and SMS code on the forgot-password screen. */
    static Intent verifyPhone(String phone) throws Exception {
        PwdForgetVerifyTelActivity forget = start(PwdForgetVerifyTelActivity.class);
        getAndTypeCode(forget, phone);
        tap(forget, R.id.btn_set_tel);
        Intent reset = next(forget);
        // The countdown is ended before returning, so it does not keep running while the caller
        // works on the next screen.
        endCountdown(forget);
        assertEquals(phone, reset.getStringExtra("phone"));
        return reset;
    }
}
