/*
 * Exercises TaskInfoActivity end to end: opening a task from MainActivity's pending list,
 * recording a word page, saving on leave and submitting through the SureDialog. The outcome is
 * checked in StandInServer's task map. StuTaskState is expected to stay 2 when the pupil only
 * leaves and to become 4 on submit, with the task's Score recomputed. setUp signs in pupil 1001
 * and grants the microphone before each test.
 */
package com.zalrino.sunnytask.tasks;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.AppTestRunner;
import com.zalrino.sunnytask.Host;
import com.zalrino.sunnytask.activity.MainActivity;
import com.zalrino.sunnytask.activity.TaskInfoActivity;
import com.zalrino.sunnytask.bean.TaskStuBean;
import com.zalrino.sunnytask.fragment.TaskTypeFragment;
import com.zalrino.sunytask.dialog.SureDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;


import static com.zalrino.sunnytask.tasks.TaskHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C2: doing a task page by page, saving each answer, leaving, and submitting. */
@RunWith(AppTestRunner.class)
public class TaskInfoActivityTest {

    @Before
    public void setUp() throws Exception {
        TaskHost.signIn("1001");
        TaskHost.grantMicrophone();
    }

    private static ListView list(MainActivity main) throws Exception {
        // Waits until a visible TaskTypeFragment has rows, then returns that fragment's list; the
        // second loop returns null only if none is visible by then.
        Host.waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof TaskTypeFragment && f.isVisible() && ((ListView) f.getView().findViewById(R.id.news_listView)).getCount() > 0) return true;
            }
            return false;
        }, 10000);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TaskTypeFragment && f.isVisible()) return f.getView().findViewById(R.id.news_listView);
        }
        return null;
    }

    private static int position(ListView list, String taskId) {
        for (int i = 0; i < list.getCount(); i++) {
            // Returns -1 when no row has that task ID.
            if (((TaskStuBean) list.getItemAtPosition(i)).getID().equals(taskId)) return i;
        }
        return -1;
    }

    @Test
    public void doTheTaskFromTheListSubmitItAndSeeItsScore() throws Exception {
        ActivityController<MainActivity> home = Host.screen(MainActivity.class, null);
        ListView list = list(home.get());
        // populateItems lays the rows out as children, which getChildAt and performItemClick need.
        shadowOf(list).populateItems();
        int row = position(list, "st1001-1");
        list.performItemClick(list.getChildAt(row), row, 0);
        // The click only records the start request; the test pauses the home screen and starts
        // TaskInfoActivity itself with the same Intent.
        Intent open = shadowOf(home.get()).getNextStartedActivity();
        home.pause();
        TaskInfoActivity screen = Host.start(TaskInfoActivity.class, open);
        Host.waitFor(() -> ((ViewPager) screen.findViewById(R.id.viewpager)).getAdapter() != null, 10000);
        assertEquals(5, ((ViewPager) screen.findViewById(R.id.viewpager)).getAdapter().getCount());
        // The title names the page type with its place: page 1 of 5 here, and 4 of 5 after turning
        // to page 3.
        assertEquals("单词跟读(1/5)", text(screen.getWindow().getDecorView(), R.id.tvTitle).trim());

        View word = TaskHost.page(screen, 0);
        TaskHost.say(word, 320);
        assertEquals("100", TaskHost.score(word));
        Host.waitFor(() -> Boolean.TRUE.equals(TaskHost.question("st1001-1", "q102").get("IsDone")), 10000);
        TaskHost.page(screen, 3);
        assertEquals("朗读对话(4/5)", text(screen.getWindow().getDecorView(), R.id.tvTitle).trim());

        screen.findViewById(R.id.rightLayout).performClick();
        SureDialog sure = (SureDialog) ShadowDialog.getLatestDialog();
        // The confirm dialog shows the unanswered count: 4 after one answered word, and 5 in the
        // last test, where nothing is answered.
        assertEquals("4", text(sure.getWindow().getDecorView(), R.id.tvContent));
        sure.findViewById(R.id.tvSure).performClick();
        Host.waitFor(screen::isFinishing, 10000);
        Map<String, Object> task = TaskHost.task("st1001-1");
        // State 4 marks a submitted task. The Score of 13 that follows matches the mean of the
        // four parent scores, 50 / 4 = 12.5, rounded up.
        assertEquals(4, task.get("StuTaskState"));
        // parents: words (100 + 0) / 2 = 50, sentence 0, passage 0, listening 0
        assertEquals(13, task.get("Score"));

        home.resume();
        home.get().findViewById(R.id.tab_rb_b).performClick();
        list = list(home.get());
        shadowOf(list).populateItems();
        View done = list.getChildAt(position(list, "st1001-1"));
        assertEquals(View.GONE, done.findViewById(R.id.tvScore).getVisibility());
        // On the finished tab the submitted task shows the zonghe1 image while the score text
        // stays hidden.
        assertEquals(R.drawable.zonghe1, shadowOf(((ImageView) done.findViewById(R.id.imgScore)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void leavingSavesTheAnswersButKeepsTheTaskOpen() throws Exception {
        TaskInfoActivity screen = TaskHost.open("st1001-1");
        // Page 1 is a second word page, saved as question q103.
        View word = TaskHost.page(screen, 1);
        TaskHost.say(word, 320);
        TaskHost.score(word);
        // Back saves and closes without submitting, so the state stays 2 and only q103 changes.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.waitFor(screen::isFinishing, 10000);
        Map<String, Object> task = TaskHost.task("st1001-1");
        assertEquals(2, task.get("StuTaskState"));
        assertEquals(100, TaskHost.question("st1001-1", "q103").get("Score"));
        assertEquals(50, TaskHost.question("st1001-1", "q101").get("Score"));

        screen = TaskHost.open("st1001-1");
        // Reopening starts at the first page again, while the answered page still shows its saved
        // 100.
        assertEquals("单词跟读(1/5)", text(screen.getWindow().getDecorView(), R.id.tvTitle).trim());
        assertEquals("100", TaskHost.score(TaskHost.page(screen, 1)));
    }

    @Test
    public void submittingAsksFirstWhileQuestionsAreUnfinished() throws Exception {
        TaskInfoActivity screen = TaskHost.open("st1001-1");
        screen.findViewById(R.id.rightLayout).performClick();
        SureDialog sure = (SureDialog) ShadowDialog.getLatestDialog();
        assertEquals("5", text(sure.getWindow().getDecorView(), R.id.tvContent));
        // Cancel closes the dialog but neither finishes the screen nor changes the task's state.
        sure.findViewById(R.id.tvCancle).performClick();
        Host.waitFor(() -> true, 500);
        assertFalse(sure.isShowing());
        assertFalse(screen.isFinishing());
        assertEquals(2, TaskHost.task("st1001-1").get("StuTaskState"));
    }
}
