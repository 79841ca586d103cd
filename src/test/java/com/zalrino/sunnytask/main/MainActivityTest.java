/*
 * Checks MainActivity's bottom tabs and its back-key exit. Each tab click is followed by idling
 * the main looper so the fragment transaction has run before visibility is checked. The exit test
 * swaps in a SecurityManager that turns System.exit into an exception, so the JVM running the
 * tests keeps going.
 */
package com.zalrino.sunnytask.main;

import android.os.Looper;
import android.view.KeyEvent;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.AppTestRunner;
import com.zalrino.sunnytask.Host;
import com.zalrino.sunnytask.activity.MainActivity;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class MainActivityTest {
    private MainActivity main;

    @Before
    public void setUp() {
        SignedIn.pupil01();
        main = Host.start(MainActivity.class, null);
    }

    @Test
    public void tabsSwitchTheContent() {
        assertTrue(main.fragments.get(0).isVisible());
        int[] tabs = {R.id.tab_rb_c, R.id.tab_rb_d, R.id.tab_rb_b, R.id.tab_rb_a};
        // shown[i] is the fragment index that tab i must reveal: tab_rb_c shows fragment 2,
        // tab_rb_d 3, tab_rb_b 1 and tab_rb_a 0.
        int[] shown = {2, 3, 1, 0};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            for (int f = 0; f < 4; f++) {
                // Exactly one fragment may be visible. For example, after tab_rb_d only f == 3 may
                // report true.
                assertEquals("tab " + i + ", fragment " + f, f == shown[i], main.fragments.get(f).isVisible());
            }
        }
    }

    @Test
    public void backTwiceLogsOutAndExits() {
        // The logged-out flag is set first so the test can see that the second back press clears
        // it.
        SharedPreferencesUtil.saveIsOutLogin(true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press only shows the toast and leaves both the activity and the flag as they
        // were.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertTrue(SharedPreferencesUtil.IsOutLogin());

        // the host process must survive the app's System.exit: turn it into an exception
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("the app did not exit");
        } catch (SecurityException exit) {
            // The message carries the status passed to System.exit, which must be 0.
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Removing the manager in finally keeps it from affecting later tests even when an
            // assertion above fails.
            System.setSecurityManager(null);
        }
        assertTrue(main.isFinishing());
        assertFalse(SharedPreferencesUtil.IsOutLogin());
    }
}
