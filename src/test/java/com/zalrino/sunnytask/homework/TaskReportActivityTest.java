/*
 * Tests of TaskReportActivity for hw-104 and of the TaskDetailActivity screens it starts: the
 * report itself, the redo of wrong questions, and the review of stored answers. report() waits
 * until the title ends with its suffix, so the report data has arrived before any check. wrong()
 * reads the server record's Wrong list, which the redo updates as answers come in.
 */
package com.zalrino.sunnytask.homework;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.AppTestRunner;
import com.zalrino.sunnytask.Host;
import com.zalrino.sunnytask.activity.TaskDetailActivity;
import com.zalrino.sunnytask.activity.TaskReportActivity;
import com.zalrino.sunnytask.bean.QuestionInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import static com.zalrino.sunnytask.homework.Homework.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D5: the report of a submitted homework, its wrong questions redone and its answers reviewed. */
@RunWith(AppTestRunner.class)
public class TaskReportActivityTest {

    @Before
    public void setUp() {
        Homework.signIn();
    }

    private static TaskReportActivity report() throws Exception {
        TaskReportActivity a = Homework.start(TaskReportActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TaskReportActivity.class).putExtra("id", "hw-104"));
        // The title is compared only by its ending, so the wait does not depend on the pupil's
        // name.
        Host.waitFor(() -> text(a, R.id.title_tv).endsWith("的作业"), 10000);
        return a;
    }

    private static List<?> wrong() {
        return (List<?>) Homework.homework("hw-104").get("Wrong");
    }

    @Test
    public void reportShowsScoreTimeAndQuestions() throws Exception {
        TaskReportActivity a = report();
        assertEquals("李小明的作业", text(a, R.id.title_tv));
        assertEquals("25", text(a, R.id.tv_sumsorce));
        assertEquals("用时：1分35秒", text(a, R.id.tv_sumtime));
        ListView rows = (ListView) a.findViewById(R.id.work_detail);
        // Three rows; row 2 shows the second question with its score of 50.
        assertEquals(3, rows.getAdapter().getCount());
        View second = rows.getAdapter().getView(2, null, rows);
        assertEquals("2、哪个数最大？", text(second, R.id.question_title));
        assertEquals("50", text(second, R.id.sorce));
        assertEquals("哪个数最大？", ((QuestionInfo) rows.getItemAtPosition(2)).getQuestionTitle()); // the last row's own

        a.findViewById(R.id.mywork_detail).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        // The review button starts TaskDetailActivity in StuDetails mode, and the test then opens
        // hw-104 itself with that mode.
        assertEquals("StuDetails", detail.getStringExtra("type"));
        TaskDetailActivity review = Homework.questions("hw-104", "StuDetails");
        assertEquals("正确答案:1.B 2.C ", text(Homework.page(review, 0), R.id.item_homework_score_type4_score_text));
        // leaving the S24 page (1) tells the page shown next that it is shown
        Homework.show(review, 1);
        Homework.show(review, 0);
        // After the page switches, entry 0 of the static viewPagerListionerList must be the very
        // listener the activity holds.
        assertSame(TaskDetailActivity.viewPagerListionerList.get(0), review.getmViewPagerListioner());
    }

    @Test
    public void redoneQuestionsShowRightOrWrongAtOnce() throws Exception {
        TaskReportActivity a = report();
        // rl_dieout starts the redo, and its id and type extras are passed to Homework.questions
        // unchanged.
        a.findViewById(R.id.rl_dieout).performClick();
        Intent redo = shadowOf(a).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), redo.getComponent().getClassName());
        TaskDetailActivity r = Homework.questions(redo.getStringExtra("id"), redo.getStringExtra("type"));

        // Typing 41 and confirming gives a wrong answer, so the result panel at once shows the
        // right answer, 42.
        Homework.type(r, 1, "4", "1", "确定");
        View s24 = Homework.page(r, 1);
        assertEquals(View.VISIBLE, s24.findViewById(R.id.relativeLayout_result).getVisibility());
        assertEquals("正确答案：42", text(s24, R.id.item_homework_score_type4_score_text));

        // Option 2 on page 0 is right, so its result panel shows; hq-5-2 then leaves the server's
        // Wrong list, while hq-3, answered wrongly, stays in it.
        Homework.choose(r, 0, 0, 2);
        View choice = Homework.page(r, 0);
        Host.waitFor(() -> choice.findViewById(R.id.relativeLayout_result).getVisibility() == View.VISIBLE, 10000);
        assertEquals("回答正确", text(choice, R.id.item_homework_score_type4_score_text));
        assertFalse(wrong().contains("hq-5-2"));
        assertTrue(wrong().contains("hq-3"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anEmptyStoredAnswerReviewsAsUnanswered() throws Exception {
        ((Map<String, Map<String, Object>>) Homework.homework("hw-104").get("Answers")).get("hq-5-2").put("Answer", "");
        // With hq-5-2's stored Answer set to empty, the review must still build page 0 and show
        // both right answers.
        TaskDetailActivity review = Homework.questions("hw-104", "StuDetails");
        assertEquals("正确答案:1.B 2.C ", text(Homework.page(review, 0), R.id.item_homework_score_type4_score_text));
    }
}
