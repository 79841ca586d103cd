package com.zalrino.sunnytask.main;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.AppTestRunner;
import com.zalrino.sunnytask.Host;
import com.zalrino.sunnytask.activity.CompleteUserInfoActivity;
import com.zalrino.sunnytask.activity.ResetPsdActivity;
import com.zalrino.sunnytask.activity.UserManageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class UserManageActivityTest {

    @Test
    public void showsTheAccountAndLeadsToItsChanges() {
        // Reset runs before sign-in and start, so the screen reads the server's initial data and
        // not data left by another test.
        StandInServer.reset();
        SignedIn.pupil01();
        UserManageActivity screen = Host.start(UserManageActivity.class, null);
        assertEquals("pupil01", ((TextView) screen.findViewById(R.id.user_name_tv)).getText().toString());
        assertEquals("李小明", ((TextView) screen.findViewById(R.id.user_true_name_tv)).getText().toString());
        assertEquals("13800000001", ((TextView) screen.findViewById(R.id.user_phone_tv)).getText().toString());
        TextView password = screen.findViewById(R.id.user_psd_tv);
        // Only the transformation method is checked; the masked text itself is never compared.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        screen.findViewById(R.id.user_psd_bind_layout).performClick();
        // Each getNextStartedActivity call takes the next queued intent from Robolectric's shadow,
        // so the phone row's intent is read separately after its own click.
        assertEquals(ResetPsdActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.user_phone_bind_layout).performClick();
        Intent phone = shadowOf(screen).getNextStartedActivity();
        assertEquals(CompleteUserInfoActivity.class.getName(), phone.getComponent().getClassName());
        // The completion screen is told which flow it serves through the "tag" extra; the phone
        // route must pass "reSetTel".
        assertEquals("reSetTel", phone.getStringExtra("tag"));
    }
}
