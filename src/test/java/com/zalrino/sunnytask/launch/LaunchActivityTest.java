/*
 * Checks the launch screen's version check against the first entry of StandInServer's appVersions
 * list. An equal version passes on to LoginActivity, a higher one brings up the update dialog, and
 * a forced one ends in an install intent. serverOffers rewrites that shared entry before a screen
 * starts, so each test first sets the server's answer and then polls with Host.waitFor for the
 * asynchronous result. Storage permissions are granted before every test.
 */
package com.zalrino.sunnytask.launch;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.AppTestRunner;
import com.zalrino.sunnytask.Host;
import com.zalrino.sunnytask.activity.LaunchActivity;
import com.zalrino.sunnytask.activity.LoginActivity;
import com.zalrino.sunnytask.utils.UpdataVersionDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class LaunchActivityTest {

    @Before
    public void setUp() {
        // Granting both storage permissions up front means no test runs into a permission request
        // on its way through the launch path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @SuppressWarnings("unchecked")
    private static void serverOffers(String version, boolean mustUpdate) {
        // Edits the first appVersions map in place, so the next version request sees the new
        // values. The unchecked cast holds only while the server state keeps that key as a list of
        // maps.
        Map<String, Object> app = ((List<Map<String, Object>>) StandInServer.state().get("appVersions")).get(0);
        app.put("AppVersion", version);
        app.put("IsMustUpdate", mustUpdate);
    }

    @Test
    public void sameVersionGoesOnToLogin() throws Exception {
        // The server entry is left untouched here, and the check is expected to start
        // LoginActivity rather than show a dialog.
        ShadowActivity launch = shadowOf(Host.start(LaunchActivity.class, null));
        Host.waitFor(() -> launch.peekNextStartedActivity() != null, 10000);
        assertEquals(LoginActivity.class.getName(), launch.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newerVersionAsksToUpdate() throws Exception {
        serverOffers("1.0.1", false);
        Host.screen(LaunchActivity.class, null);
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("目前不是最新版本，是否更新", ((TextView) dialog.findViewById(R.id.textView_tips)).getText().toString());
    }

    @Test
    public void aLaterCheckWithoutHandlerAsksOnItsOwnScreen() throws Exception {
        serverOffers("2.0", false); // newer than 1.0.0 part by part
        Activity first = Host.start(FragmentActivity.class, null);
        // The first dialog is made for the key "MainActivity" with no handler, on an activity that
        // is then closed.
        UpdataVersionDialog.getUpdataVersionDialog("MainActivity", first, null);
        Host.close(first);
        Activity second = Host.start(FragmentActivity.class, null);
        // The second lookup for the same key, made with the new activity, must show its dialog on
        // that activity and not on the closed one.
        UpdataVersionDialog.getUpdataVersionDialog("MainActivity", second, null).Check_APPVersion(false);
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("目前不是最新版本，是否更新", ((TextView) dialog.findViewById(R.id.textView_tips)).getText().toString());
    }

    @Test
    public void forcedUpdateDownloadsAndInstalls() throws Exception {
        // With IsMustUpdate true, no dialog is answered by the test, yet an ACTION_VIEW intent
        // with the package-archive MIME type must follow. The 15 s wait is longer than the others
        // because a download comes before the install.
        serverOffers("2.0.0", true);
        ShadowActivity launch = shadowOf(Host.start(LaunchActivity.class, null));
        Host.waitFor(() -> launch.peekNextStartedActivity() != null, 15000);
        Intent install = launch.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
