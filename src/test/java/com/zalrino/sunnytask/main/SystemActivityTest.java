/*
 * Tests the settings screen: clearing caches, checking the version and logging out.
 * clearsEveryCache first fills each store, then requires all to be empty after the clear button: a
 * question file, a read record, a memory-cache bitmap and a disk-cache file. The version check
 * uses the same appVersions entry as the launch tests. Log-out needs a network and a confirming
 * tap before the server token and the saved user id are dropped.
 */
package com.zalrino.sunnytask.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.AppTestRunner;
import com.zalrino.sunnytask.Host;
import com.zalrino.sunnytask.activity.LoginActivity;
import com.zalrino.sunnytask.activity.SystemActivity;
import com.zalrino.sunnytask.application.MyApplication;
import com.zalrino.sunnytask.bean.ReadRecord;
import com.zalrino.sunnytask.dao.DataBaseUtil;
import com.zalrino.sunnytask.utils.FileUtils;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class SystemActivityTest {
    private Map<String, Object> pupil;
    private SystemActivity screen;

    @Before
    public void setUp() {
        pupil = SignedIn.pupil01();
        screen = Host.start(SystemActivity.class, null);
    }

    @Test
    public void clearsEveryCache() throws Exception {
        File unit = new File(FileUtils.getQuesFilePath("unit1.zip"));
        // The file is created empty; only its existence is checked afterwards.
        new FileOutputStream(unit).close();
        // t1 is the task id that the findAllRecordList lookup below uses.
        SharedPreferencesUtil.saveStuTaskID("t1");
        DataBaseUtil.insertReadRecord(screen, new ReadRecord());
        MyApplication.imageLoader.getMemoryCache().put("k", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // Eight zero bytes are stored under the URL; get later returns that entry's file, whose
        // existence is checked.
        MyApplication.imageLoader.getDiskCache().save("http://oss.tasks.example/a.png", new ByteArrayInputStream(new byte[8]), null);

        screen.findViewById(R.id.clear).performClick();
        Host.waitFor(() -> "清除缓存成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(unit.exists());
        assertTrue(DataBaseUtil.findAllRecordList(screen, "t1").isEmpty());
        assertTrue(MyApplication.imageLoader.getMemoryCache().keys().isEmpty());
        assertFalse(MyApplication.imageLoader.getDiskCache().get("http://oss.tasks.example/a.png").exists());
    }

    @Test
    public void checksTheVersionAsTheLaunchDoes() throws Exception {
        screen.findViewById(R.id.checkVersion).performClick();
        // With the server entry unchanged, the check reports the current version with a toast and
        // no dialog.
        Host.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()), 10000);

        @SuppressWarnings("unchecked")
        Map<String, Object> app = ((List<Map<String, Object>>) StandInServer.state().get("appVersions")).get(0);
        // Raising the server's version makes the second tap show the update dialog. The wait also
        // requires textView_tips, so an alert dialog without that view is not mistaken for it.
        app.put("AppVersion", "1.0.1");
        screen.findViewById(R.id.checkVersion).performClick();
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textView_tips) != null, 10000);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("目前不是最新版本，是否更新", ((TextView) update.findViewById(R.id.textView_tips)).getText().toString());
    }

    @Test
    public void logsOutAfterConfirming() throws Exception {
        screen.findViewById(R.id.commit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("你确定退出当前账号登录？", ((TextView) confirm.findViewById(R.id.textView_tips)).getText().toString());
        // Cancel only closes the dialog. The same dialog object is tapped again after the second
        // click, so the screen reuses one confirm dialog.
        confirm.findViewById(R.id.tvCancle).performClick();
        assertFalse(confirm.isShowing());

        screen.findViewById(R.id.commit).performClick();
        confirm.findViewById(R.id.tvSure).performClick();
        Host.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000);
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("outlog", login.getStringExtra("outlog"));
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        // Logging out removes the Token from the server record and leaves an empty saved user id.
        assertNull(pupil.get("Token"));
        assertEquals("", SharedPreferencesUtil.getUserID());
    }

    @Test
    public void logOutNeedsTheNetwork() {
        // Without an active network the screen shows the toast and no confirm dialog at all, and
        // the server token is kept.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen.findViewById(R.id.commit).performClick();
        assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(SignedIn.TOKEN, pupil.get("Token"));
    }
}
