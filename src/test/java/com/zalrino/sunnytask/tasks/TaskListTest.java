/*
 * Tests MainActivity's two task tabs against StandInServer: the first lists the pupil's tasks in
 * state 2, the second those in state 4. tasks is the list signIn returns, and the tests edit it to
 * change what the next load receives. Putting "broken" in place of stuTasks makes loads fail.
 * Helpers find the visible TaskTypeFragment, wait for its list to hold an exact number of rows,
 * wait for its panels and fake a finger drag. An upward drag at the list's end loads more, and a
 * downward drag refreshes.
 */
package com.zalrino.sunnytask.tasks;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.AppTestRunner;
import com.zalrino.sunnytask.Host;
import com.zalrino.sunnytask.activity.MainActivity;
import com.zalrino.sunnytask.activity.ManageDetailsClassDetailsActivity;
import com.zalrino.sunnytask.activity.TaskInfoActivity;
import com.zalrino.sunnytask.bean.TaskStuBean;
import com.zalrino.sunnytask.fragment.TaskTypeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StandInServer;

import static com.zalrino.sunnytask.tasks.TaskHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** C1: the unfinished and finished task lists of MainActivity's first two tabs. */
@RunWith(AppTestRunner.class)
public class TaskListTest {
    /**
     * The server's stuTasks list; additions and removals here are seen by the app's next request.
     */
    private List<Map<String, Object>> tasks;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        tasks = TaskHost.signIn("1001");
    }

    /**
     * The view of whichever TaskTypeFragment is visible, so it follows tab clicks; null while none
     * is.
     */
    private View tab() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TaskTypeFragment && f.isVisible()) return f.getView();
        }
        return null;
    }

    private ListView rows(final int count) throws Exception {
        // Waits for exactly count rows with the pull layout visible, which rules out the failure
        // panel that hides it. populateItems then makes every item a child, so row can use child
        // indices.
        Host.waitFor(() -> tab() != null && ((ListView) tab().findViewById(R.id.news_listView)).getCount() == count
                && tab().findViewById(R.id.task_refreshview).getVisibility() == View.VISIBLE, 10000);
        ListView list = tab().findViewById(R.id.news_listView);
        shadowOf(list).populateItems();
        return list;
    }

    /** How many of the pupil's tasks the server holds in a state (other areas add tasks too). */
    private int count(int state) {
        int n = 0;
        for (Map<String, Object> t : tasks) {
            // Both sides are compared as strings, so a state stored as a number or as text matches
            // alike.
            if ("1001".equals(t.get("StudentID")) && String.valueOf(state).equals(String.valueOf(t.get("StuTaskState")))) n++;
        }
        return n;
    }

    private static View row(ListView list, String taskId) {
        for (int i = 0; i < list.getCount(); i++) {
            // Child i is item i only because populateItems made every item a child, starting from
            // the first.
            if (((TaskStuBean) list.getItemAtPosition(i)).getID().equals(taskId)) return list.getChildAt(i);
        }
        return null;
    }

    private void panel(final int id, String message) throws Exception {
        Host.waitFor(() -> tab().findViewById(id).getVisibility() == View.VISIBLE, 10000);
        if (message != null) assertEquals(message, text(tab(), R.id.tv_fail_null));
    }

    /** A finger moving over the pull layout from y0 to y1. */
    private void pull(float y0, float y1) {
        View v = tab().findViewById(R.id.task_refreshview);
        long t = SystemClock.uptimeMillis();
        // Goes down at y0, then makes ten moves 10 ms apart, each a tenth of the way, then lifts
        // at 120 ms. pull(400, 50) passes 365, 330, … 50, an upward drag, and pull(50, 400) drags
        // downward.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, y1, 0));
    }

    @Test
    public void bothTabsListThePupilsTasksAndOpenThem() throws Exception {
        main = Host.start(MainActivity.class, null);
        ListView list = rows(count(2));
        View row = row(list, "st1001-2");
        assertEquals("2018-09-05    Wednesday", text(row, R.id.tvTime));
        assertEquals("教师：张老师", text(row, R.id.tvName));
        assertEquals("人教版PEP：", text(row, R.id.tvClass));
        assertEquals("三年级上册 Unit 2", text(row, R.id.tvBook));
        assertEquals(View.GONE, row.findViewById(R.id.ScoreLayout).getVisibility());
        // Pending rows hide the score; clicking one starts TaskInfoActivity with the task ID as
        // taskID.
        list.performItemClick(row(list, "st1001-1"), list.indexOfChild(row(list, "st1001-1")), 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("st1001-1", open.getStringExtra("taskID"));

        main.findViewById(R.id.tab_rb_b).performClick();
        list = rows(count(4));
        row = row(list, "st1001-3");
        assertEquals(View.VISIBLE, row.findViewById(R.id.ScoreLayout).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tvScore).getVisibility());
        // A scored finished task shows an image instead of score text, while st1001-4 shows text
        // where a score would be.
        assertEquals(R.drawable.zonghe3, shadowOf(((ImageView) row.findViewById(R.id.imgScore)).getDrawable()).getCreatedFromResId());
        assertEquals("待评分", text(row(list, "st1001-4"), R.id.tvScore));
        list.performItemClick(row, list.indexOfChild(row), 0);
        open = shadowOf(main).getNextStartedActivity();
        assertEquals(ManageDetailsClassDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("st1001-3", open.getStringExtra("taskID"));
        // A finished task opens ManageDetailsClassDetailsActivity instead, which must not finish
        // at once.
        assertEquals(false, Host.start(ManageDetailsClassDetailsActivity.class, open).isFinishing());
    }

    @Test
    public void pagesOfTenPullToRefreshAndDateFilter() throws Exception {
        // Twelve copies of st1001-1, extra0 to extra11, with send times one day (86,400,000 ms)
        // apart, push the pending list past one page of ten.
        for (int i = 0; i < 12; i++) {
            Map<String, Object> t = new LinkedHashMap<>(TaskHost.task("st1001-1"));
            t.put("ID", "extra" + i);
            t.put("SendTime", String.valueOf(1533096000000L + i * 86400000L));
            tasks.add(t);
        }
        main = Host.start(MainActivity.class, null);
        int all = count(2);
        ListView list = rows(10);
        // Selecting the tenth row puts the list at its end, where an upward drag asks for the next
        // page; a second such drag must add nothing.
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        pull(400, 50);
        list = rows(all);
        pull(400, 50);
        Host.waitFor(() -> true, 500);
        assertEquals(all, rows(all).getCount());

        tab().findViewById(R.id.imgTime).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's month is zero-based, as in DatePicker; the filter leaves only st1001-2.
        picker.updateDate(2018, 8, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        list = rows(1);
        assertEquals("09/05", text(tab(), R.id.tvTime));
        assertEquals("st1001-2", ((TaskStuBean) list.getItemAtPosition(0)).getID());
        // Tapping the filter bar clears it: the bar hides and the first page of ten returns.
        tab().findViewById(R.id.TimeLayout).performClick();
        assertEquals(View.GONE, tab().findViewById(R.id.TimeLayout).getVisibility());
        rows(10);

        Map<String, Object> fresh = new LinkedHashMap<>(TaskHost.task("st1001-2"));
        fresh.put("ID", "fresh");
        // fresh gets a SendTime larger than any extra's, and after a downward drag it is expected
        // at the top of the first page.
        fresh.put("SendTime", "1536552000000");
        tasks.add(fresh);
        pull(50, 400);
        Host.waitFor(() -> "fresh".equals(((TaskStuBean) rows(10).getItemAtPosition(0)).getID()), 10000);
    }

    @Test
    public void emptyFailureAndOfflinePanels() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the tab shows the no-network panel and a toast instead of
        // loading.
        shadowOf(cm).setActiveNetworkInfo(null);
        main = Host.start(MainActivity.class, null);
        panel(R.id.load_no_tis, null);
        assertEquals("网络未连接，请检查网络状态", ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(online);
        StandInServer.state().put("stuTasks", "broken");
        tab().findViewById(R.id.btn_reload).performClick();
        panel(R.id.ll_fail, null);
        assertEquals(View.GONE, tab().findViewById(R.id.task_refreshview).getVisibility());

        StandInServer.state().put("stuTasks", tasks);
        // The same list object was put back, so removing the pupil's pending tasks here empties
        // the next answer.
        tasks.removeIf(t -> "1001".equals(t.get("StudentID")) && "2".equals(String.valueOf(t.get("StuTaskState"))));
        tab().findViewById(R.id.re_get_data).performClick();
        panel(R.id.ll_isnull, "作业全部完成，太棒啦~");

        tasks.clear();
        main.findViewById(R.id.tab_rb_b).performClick();
        panel(R.id.ll_isnull, "当前暂无已完成作业");
    }

    /** A load-more that fails, then 重新加载: the first page replaces the list rather than being added to it. */
    @Test
    public void reloadAfterAFailedLoadMoreStartsFromTheTop() throws Exception {
        for (int i = 0; i < 12; i++) {
            Map<String, Object> t = new LinkedHashMap<>(TaskHost.task("st1001-1"));
            t.put("ID", "extra" + i);
            t.put("SendTime", String.valueOf(1533096000000L + i * 86400000L));
            tasks.add(t);
        }
        main = Host.start(MainActivity.class, null);
        rows(10).setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        // The load-more fails, and re_get_data must then load the first page afresh; rows(10)
        // would never see exactly ten if that page were appended to the ten already shown.
        StandInServer.state().put("stuTasks", "broken");
        pull(400, 50);
        panel(R.id.ll_fail, null);
        StandInServer.state().put("stuTasks", tasks);
        tab().findViewById(R.id.re_get_data).performClick();
        rows(10);
    }

    /** A pull that finds no pending task any more ends, so a pull after a date filter refreshes again. */
    @Test
    public void pullAfterAnEmptyPullStillRefreshes() throws Exception {
        main = Host.start(MainActivity.class, null);
        rows(count(2));
        List<Map<String, Object>> pending = new ArrayList<>();
        // pending.add returns true, so every pending task is both removed and kept for later.
        tasks.removeIf(t -> "1001".equals(t.get("StudentID")) && "2".equals(String.valueOf(t.get("StuTaskState"))) && pending.add(t));
        pull(50, 400);
        panel(R.id.ll_isnull, "作业全部完成，太棒啦~");

        tasks.addAll(pending);
        tab().findViewById(R.id.imgTime).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2018, 8, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        rows(1);
        // The copy keeps st1001-2's send time, so it passes the date filter; the downward drag
        // must then show two rows.
        Map<String, Object> again = new LinkedHashMap<>(TaskHost.task("st1001-2"));
        again.put("ID", "again");
        tasks.add(again);
        pull(50, 400);
        rows(2);
    }

    /** The pupil leaves while the list is loading; the failure that comes later changes nothing. */
    @Test
    public void failureAfterLeavingIsIgnored() throws Exception {
        StandInServer.state().put("stuTasks", "broken");
        // Holding the lock keeps the server from answering until MainActivity is closed. The sleep
        // and the idle then deliver the failure to a closed screen, and the test passes if nothing
        // throws.
        synchronized (StandInServer.LOCK) { // the server answers once the screen is gone
            main = Host.start(MainActivity.class, null);
            Host.close(main);
        }
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system re-creates the main screen while the finished tab shows: that tab still lists finished tasks. */
    @Test
    public void finishedTabSurvivesRecreation() throws Exception {
        ActivityController<MainActivity> screen = Host.screen(MainActivity.class, null);
        main = screen.get();
        main.findViewById(R.id.tab_rb_b).performClick();
        rows(count(4));
        // recreate builds a new MainActivity from saved state, so main must be read again from the
        // controller.
        main = screen.recreate().get();
        assertNotNull(row(rows(count(4)), "st1001-3"));
    }
}
