/*
 * Tests the change-password screen: the three fields, the commit button's enabled state, the local
 * checks made before any request, and the server's answer. pupil01's server record starts with
 * password 123456. A success therefore shows as that record's Password becoming the new value and
 * the saved password being emptied; every refusal leaves it at 123456. commit types, taps and
 * returns the latest toast, which suits the local checks because their toasts appear on the click
 * itself.
 */
package com.zalrino.sunnytask.main;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.AppTestRunner;
import com.zalrino.sunnytask.Host;
import com.zalrino.sunnytask.activity.LoginActivity;
import com.zalrino.sunnytask.activity.ResetPsdActivity;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ResetPsdActivityTest {
    private Map<String, Object> pupil;
    private ResetPsdActivity screen;

    @Before
    public void setUp() {
        pupil = SignedIn.pupil01();
        screen = Host.start(ResetPsdActivity.class, null);
    }

    private void type(String old, String fresh, String again) {
        ((EditText) screen.findViewById(R.id.psd_old)).setText(old);
        ((EditText) screen.findViewById(R.id.psd_new)).setText(fresh);
        ((EditText) screen.findViewById(R.id.psd_new_sure)).setText(again);
    }

    private String commit(String old, String fresh, String again) {
        type(old, fresh, again);
        screen.findViewById(R.id.commit_reset).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void passwordIsChangedAndThePupilLogsInAgain() throws Exception {
        type("123456", "abcdef", "abcdef");
        // The button is enabled once all three fields hold text.
        assertTrue(screen.findViewById(R.id.commit_reset).isEnabled());
        screen.findViewById(R.id.commit_reset).performClick();
        Host.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000);
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is started with the "outlog" extra, and the saved password is blanked
        // so it is not reused.
        assertEquals("outlog", login.getStringExtra("outlog"));
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        assertEquals("abcdef", pupil.get("Password"));
        assertEquals("", SharedPreferencesUtil.getPassWord());
    }

    @Test
    public void inputChecks() {
        type("", "abcdef", "abcdef");
        // With the old password empty the button stays disabled, so the checks below go through
        // commit, which fills all three fields first.
        assertFalse(screen.findViewById(R.id.commit_reset).isEnabled());
        // Lengths must lie in 6..16: a 5-character old password fails, and new passwords of 5 and
        // 17 characters fail with the new-password message.
        assertEquals("请输入6~16位密码！", commit("12345", "abcdef", "abcdef"));
        assertEquals("请输入6~16位新密码！", commit("123456", "abcde", "abcde"));
        assertEquals("请输入6~16位新密码！", commit("123456", "abcdefghijklmnopq", "abcdefghijklmnopq"));
        assertEquals("新密码前后输入不一致！", commit("123456", "abcdef", "abcdeg"));
        // With no active network the refusal comes before any request, which is why the server's
        // password is still 123456 below.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("请连接网络", commit("123456", "abcdef", "abcdef"));
        assertEquals("123456", pupil.get("Password"));
    }

    @Test
    public void wrongOldPasswordIsRefused() throws Exception {
        commit("111111", "abcdef", "abcdef");
        Host.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("123456", pupil.get("Password"));
        // After the server refuses, no screen is started.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
