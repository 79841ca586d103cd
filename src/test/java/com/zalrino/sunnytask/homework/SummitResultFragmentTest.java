/*
 * Tests of the submit flow in TaskDetailActivity for hw-102. Answers are entered with
 * Homework.choose and Homework.type. The submit button opens the fragment tagged submmitFragment,
 * and the server record and DataBaseUtil's local tables are checked afterwards. Removing the
 * record from the StandInServer homework list makes uploads fail until the same map is put back.
 */
package com.zalrino.sunnytask.homework;

import android.content.Intent;
import android.view.View;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.AppTestRunner;
import com.zalrino.sunnytask.Host;
import com.zalrino.sunnytask.activity.TaskDetailActivity;
import com.zalrino.sunnytask.activity.TaskReportActivity;
import com.zalrino.sunnytask.dao.DataBaseUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubserver.StandInServer;

import static com.zalrino.sunnytask.homework.Homework.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D4: submitting a homework: upload of the answers, the undone count, a failed upload and its retry, the submit. */
@RunWith(AppTestRunner.class)
public class SummitResultFragmentTest {

    @Before
    public void setUp() {
        Homework.signIn();
    }

    /** Taps the submit button and waits for the result page. */
    private static View submit(TaskDetailActivity a) throws Exception {
        a.findViewById(R.id.item_homework_public_resultbtn).performClick();
        // The fragment appears asynchronously, and getView stays null until its view is created,
        // so the wait needs both.
        Host.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("submmitFragment") != null
                && a.getSupportFragmentManager().findFragmentByTag("submmitFragment").getView() != null, 10000);
        return a.getSupportFragmentManager().findFragmentByTag("submmitFragment").getView();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> serverAnswers() {
        return (Map<String, Object>) Homework.homework("hw-102").get("Answers");
    }

    @Test
    public void answersUploadThenSubmitOpensReport() throws Exception {
        TaskDetailActivity a = Homework.questions("hw-102", "StuDoWork");
        // Three pages are answered: option 1 on page 0, then 42 and 54 on the two keyboard pages,
        // which gives the three server answers asserted below.
        Homework.choose(a, 0, 0, 1);
        Homework.type(a, 1, "4", "2");
        Homework.type(a, 2, "5", "4");
        View result = submit(a);
        assertEquals(3, serverAnswers().size());
        // Once uploaded, nothing is left in hw-102's unsaved list.
        assertTrue(DataBaseUtil.findUnSaveQuestionList(RuntimeEnvironment.getApplication(), "hw-102").isEmpty());

        result.findViewById(R.id.submmit_bt_right).performClick();
        Host.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 10000);
        Intent report = shadowOf(a).getNextStartedActivity();
        assertEquals(TaskReportActivity.class.getName(), report.getComponent().getClassName());
        // After the submit, the record reads state "2" and score "67", and the local question list
        // for hw-102 is emptied.
        assertEquals("2", Homework.homework("hw-102").get("StuTaskState"));
        assertEquals("67", Homework.homework("hw-102").get("StuScore"));
        assertTrue(DataBaseUtil.findAllQuestionList(RuntimeEnvironment.getApplication(), "hw-102").isEmpty());
    }

    @Test
    public void undoneQuestionsAreCountedAndContinueGoesToTheFirst() throws Exception {
        TaskDetailActivity a = Homework.questions("hw-102", "StuDoWork");
        // Only page 0 is answered and page 2 is then shown, which leaves two questions undone for
        // the count in the message.
        Homework.choose(a, 0, 0, 1);
        Homework.show(a, 2);
        View result = submit(a);
        assertEquals("很遗憾\n还有2题未完成哦！", text(result, R.id.work_submmit_tv));
        assertEquals("继续做题", text(result, R.id.submmit_bt_left));

        result.findViewById(R.id.submmit_bt_left).performClick();
        Host.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("submmitFragment") == null, 5000);
        // Continuing removes the submit fragment and moves to position 1, the first unanswered
        // page, not back to page 2, which was shown before submitting.
        assertEquals(1, a.viewPager.getCurrentItem());
    }

    @Test
    public void failedUploadIsRetried() throws Exception {
        TaskDetailActivity a = Homework.questions("hw-102", "StuDoWork");
        Homework.choose(a, 0, 0, 1);
        Map<String, Object> homework = Homework.homework("hw-102");
        // With the record gone, the upload fails; the map is kept so it can be added back.
        StandInServer.list("homework").remove(homework);
        View result = submit(a);
        assertEquals(View.VISIBLE, result.findViewById(R.id.ll_tissave).getVisibility());
        // While answers remain unsaved, the button that goes on to the report stays disabled.
        assertFalse(result.findViewById(R.id.submmit_bt_right).isEnabled());

        StandInServer.list("homework").add(homework);
        // Tapping the upload image retries; with the record back the upload succeeds, the status
        // text changes and the button is enabled.
        result.findViewById(R.id.gif_upload).performClick();
        Host.waitFor(() -> text(result, R.id.tx_tis).equals("太棒了！所有题目已保存成功！"), 10000);
        assertTrue(result.findViewById(R.id.submmit_bt_right).isEnabled());
        // The retry stored option index 1 as Answer "2" under small question hq-2-1.
        assertEquals("2", ((Map<?, ?>) serverAnswers().get("hq-2-1")).get("Answer"));
    }
}
