/*
 * Tests the notices tab, fragment 2 of MainActivity, against StandInServer's messages list, which
 * the tests expect to hold two notices with only the second one unread. openNotices starts the
 * activity through a controller, clicks tab_rb_c and idles the looper before taking the fragment's
 * view. list() populates rows afresh on every call because the adapter changes after each server
 * reply. Tests edit the messages list before or after opening to produce the empty, fault and
 * refusal cases.
 */
package com.zalrino.sunnytask.main;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.AppTestRunner;
import com.zalrino.sunnytask.Host;
import com.zalrino.sunnytask.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class NoticeFragmentTest {
    /**
     * The controller is kept so a test can pause and resume the activity later.
     */
    private ActivityController<MainActivity> screen;
    private View page;

    @Before
    public void setUp() {
        SignedIn.pupil01();
    }

    private void openNotices() {
        screen = Host.screen(MainActivity.class, null);
        MainActivity main = screen.get();
        main.findViewById(R.id.tab_rb_c).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        page = main.fragments.get(2).getView();
    }

    private ListView list() {
        // The list is looked up from the page each time, not cached, so visibility checks see its
        // current state.
        ListView list = page.findViewById(R.id.s_c_list);
        shadowOf(list).populateItems();
        return list;
    }

    private String text(int row, int id) {
        return ((TextView) list().getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * A row counts as unread while its imgRed view is VISIBLE.
     */
    private boolean dot(int row) {
        return list().getChildAt(row).findViewById(R.id.imgRed).getVisibility() == View.VISIBLE;
    }

    @Test
    public void unreadNoticeIsMarkedReadWhenOpened() throws Exception {
        openNotices();
        Host.waitFor(() -> list().getCount() == 2, 10000);
        assertEquals("开学通知", text(0, R.id.title));
        assertEquals("本周五下午三点在教室召开家长会。", text(1, R.id.message));
        // The expected time is formatted from the same epoch millis in the host's zone, so the
        // check holds whatever time zone the tests run in.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(1536307200000L)), text(1, R.id.time));
        assertTrue(!dot(0) && dot(1));

        // Position and id 1 select the second row, the unread one.
        list().performItemClick(list().getChildAt(1), 1, 1);
        Host.waitFor(() -> !dot(1), 10000);
        // The server's record m2 must now have isr set to 1.
        assertEquals(1, StandInServer.find("messages", "_id", "m2").get("isr"));
        // An opened notice shows its whole message: its line limit becomes Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, ((TextView) list().getChildAt(1).findViewById(R.id.message)).getMaxLines());
    }

    @Test
    public void staysUnreadWhenTheServerRefuses() throws Exception {
        openNotices();
        Host.waitFor(() -> list().getCount() == 2, 10000);
        // With m2 removed from the server, marking it read cannot succeed; the test waits for the
        // latest dialog to close and expects the dot to stay.
        StandInServer.list("messages").remove(StandInServer.find("messages", "_id", "m2"));
        list().performItemClick(list().getChildAt(1), 1, 1);
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
        assertTrue(dot(1));
    }

    @Test
    public void emptyAndReloadPanels() throws Exception {
        StandInServer.list("messages").clear();
        openNotices();
        Host.waitFor(() -> page.findViewById(R.id.s_c_no_layout).getVisibility() == View.VISIBLE, 10000);

        // a fault on the server: the reload panel; after it is mended, 重新加载 shows the notices
        StandInServer.list("messages").add(new LinkedHashMap<String, Object>());
        page.findViewById(R.id.btn_reload).performClick();
        Host.waitFor(() -> page.findViewById(R.id.reload).getVisibility() == View.VISIBLE, 10000);
        // reset restores the server's default state, so the second reload brings back both notices
        // and shows the list again.
        StandInServer.reset();
        page.findViewById(R.id.btn_reload).performClick();
        Host.waitFor(() -> list().getCount() == 2 && list().getVisibility() == View.VISIBLE, 10000);
    }

    /** Coming back to the notices after all were withdrawn: only the empty panel shows, no old rows. */
    @Test
    public void emptyReloadHidesTheOldNotices() throws Exception {
        openNotices();
        Host.waitFor(() -> list().getCount() == 2, 10000);
        StandInServer.list("messages").clear();
        // Pausing and resuming makes the tab load again; with an empty answer, the old rows must
        // be hidden, not left under the empty panel.
        screen.pause().resume();
        Host.waitFor(() -> page.findViewById(R.id.s_c_no_layout).getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, list().getVisibility());
    }
}
