/*
 * Tests of TaskFragment hosted by Homework.taskFragment. They cover the homework list by tab, the
 * unit dialog that downloads and unpacks a zip before opening a homework, the book shortcut into
 * EcriseActivity and on to an exercise, and pull-to-refresh. The list helper waits for an exact
 * row count, so each step that reloads the list passes the count it expects next. Dialogs are
 * found through ShadowDialog.getLatestDialog, and started screens through the host's
 * ShadowActivity.
 */
package com.zalrino.sunnytask.homework;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.AppTestRunner;
import com.zalrino.sunnytask.Host;
import com.zalrino.sunnytask.activity.EcriseActivity;
import com.zalrino.sunnytask.activity.TaskDetailActivity;
import com.zalrino.sunnytask.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.StandInServer;

import stubserver.StandInServer;

import static com.zalrino.sunnytask.homework.Homework.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D1: the homework list (other version), its unit download and the book shortcuts. */
@RunWith(AppTestRunner.class)
public class TaskFragmentTest {

    @Before
    public void setUp() {
        Homework.signIn();
    }

    private static ListView list(FragmentActivity host, int rows) throws Exception {
        ListView list = (ListView) host.findViewById(R.id.news_listView);
        // Waiting on the exact count keeps waiting while an earlier tab's rows are still shown,
        // not just until the adapter is non-empty.
        Host.waitFor(() -> list.getAdapter().getCount() == rows, 10000);
        return list;
    }

    @Test
    public void tabsListHomeworkAndPreviewsByState() throws Exception {
        FragmentActivity host = Homework.taskFragment();
        ListView list = list(host, 3);
        // The undone counter matches the three rows of the default tab.
        assertEquals("3", text(host, R.id.tv_task_unfinish_num));
        // Rows are built straight from the adapter, so rows outside the laid-out area can be
        // checked too.
        View preview = list.getAdapter().getView(1, null, list);
        assertEquals("预习资料来啦~", text(preview, R.id.task_item_tv_prompt));
        View expired = list.getAdapter().getView(2, null, list);
        assertEquals("赶紧补做吧!", text(expired, R.id.task_item_tv_prompt));
        assertEquals(View.VISIBLE, expired.findViewById(R.id.task_item_iv_stop).getVisibility());

        // task_ll_done switches to the finished tab, which holds one row with its score.
        host.findViewById(R.id.task_ll_done).performClick();
        list = list(host, 1);
        View done = list.getAdapter().getView(0, null, list);
        assertEquals("作业完成啦!", text(done, R.id.task_item_tv_prompt));
        assertEquals("100分", text(done, R.id.task_item_tv_scoree));
    }

    @Test
    public void homeworkDownloadsItsUnitThenOpens() throws Exception {
        FragmentActivity host = Homework.taskFragment();
        // A null view is passed because the tap only needs the position; the fragment answers with
        // the unit dialog.
        list(host, 3).performItemClick(null, 0, 0);
        // The dialog can exist before its unit list is inflated, so both are awaited.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lv_units) != null, 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView units = (ListView) dialog.findViewById(R.id.lv_units);
        assertEquals("Unit 1 Hello", text(units.getAdapter().getView(0, null, units), R.id.tv_unit_name));

        dialog.findViewById(R.id.btn_unit_download).performClick();
        ShadowActivity shadow = shadowOf(host);
        Host.waitFor(() -> shadow.peekNextStartedActivity() != null, 10000);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("hw-101", next.getStringExtra("id"));
        // apple.png from unit hu-301 has been unpacked into the question image folder before
        // TaskDetailActivity is started.
        assertTrue(new File(FileUtils.getQuesImgFilePath("hu-301", "apple.png")).isFile());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aUnitThatCannotBeExtractedIsOfferedAgain() throws Exception {
        // A zip with one 4096-byte entry is built in memory; keeping only its first 48 bytes
        // leaves the start of the entry but not the end of the archive.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("apple.png"));
            out.write(new byte[4096]);
        }
        StandInServer.map("uploads").put("units/hu-301.zip", Arrays.copyOf(zip.toByteArray(), 48)); // cut short on the server
        FragmentActivity host = Homework.taskFragment();
        list(host, 3).performItemClick(null, 0, 0);
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lv_units) != null, 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_unit_download).performClick();
        // The download button's text changes once unpacking fails; no screen is started then, and
        // the dialog stays open for another try.
        Host.waitFor(() -> "重新下载".equals(text(dialog.getWindow().getDecorView(), R.id.btn_unit_download)), 10000);
        assertEquals(null, shadowOf(host).peekNextStartedActivity());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void bookShortcutOpensItsUnitsAndAnExercise() throws Exception {
        FragmentActivity host = Homework.taskFragment();
        list(host, 3);
        // The shortcut's title is read only after the list has loaded.
        assertEquals("活动手册", text(host, R.id.tv_book_one));
        host.findViewById(R.id.rl_book_one).performClick();
        // The shortcut starts EcriseActivity without waiting, so the intent is already recorded.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(EcriseActivity.class.getName(), intent.getComponent().getClassName());

        // The shadow only records the intent, so the test starts EcriseActivity itself with it.
        EcriseActivity book = Homework.start(EcriseActivity.class, intent);
        ListView units = (ListView) book.findViewById(R.id.lv_ecrise);
        Host.waitFor(() -> units.getAdapter() != null && units.getAdapter().getCount() == 2, 10000);
        // Tapping unit 0 expands it: the two unit rows become three, with its question inserted at
        // position 1.
        units.performItemClick(null, 0, 0);
        assertEquals(3, units.getAdapter().getCount());
        View question = units.getAdapter().getView(1, null, units);
        assertEquals("Look and choose. 看图选择", text(question, R.id.question_name));
        units.performItemClick(question, 1, 1);
        intent = shadowOf(book).getNextStartedActivity();
        // A book exercise opens TaskDetailActivity in GetQuestionInfo mode, with the question's id
        // as the id extra.
        assertEquals("GetQuestionInfo", intent.getStringExtra("type"));

        TaskDetailActivity exercise = Homework.questions(intent.getStringExtra("id"), "GetQuestionInfo");
        assertEquals("1、Look and choose. 看图选择(1/1)", text(Homework.page(exercise, 0), R.id.description_view));
    }

    /** A pull-to-refresh that finds no homework any more ends, and the empty panel replaces the old rows. */
    @Test
    public void pullThatFindsNothingShowsTheEmptyPanel() throws Exception {
        FragmentActivity host = Homework.taskFragment();
        list(host, 3);
        // Clearing the server's homework list makes the next load return no rows.
        StandInServer.list("homework").clear();
        pull(host.findViewById(R.id.task_refreshview));
        Host.waitFor(() -> host.findViewById(R.id.ll_isnull).getVisibility() == View.VISIBLE, 10000);
        // The refresh view is hidden, not just emptied, once the empty panel shows.
        assertEquals(View.GONE, host.findViewById(R.id.task_refreshview).getVisibility());
    }

    /** A finger pulling the list down. */
    private static void pull(View v) {
        // All events share down time t; ten moves go 35 px further down each, 350 in all, and the
        // release lands at y 400.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 50 + 35 * i, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, 400, 0));
    }
}
