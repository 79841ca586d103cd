/*
 * Tests of TaskDetailActivity's question pages. For hw-102 they check that page order follows
 * SortquestionList, that answers land in DataBaseUtil's unsaved list, and that reopening rebuilds
 * the pages from that list. Further tests cover a homework that fails to load, and the hw-104
 * review opened while hw-102 is still open. localAnswers flattens the unsaved list into a map from
 * question ID to answer, so small questions appear under their own IDs, such as hq-2-1, next to
 * whole questions such as hq-3.
 */
package com.zalrino.sunnytask.homework;

import android.content.Intent;
import android.view.View;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.AppTestRunner;
import com.zalrino.sunnytask.Host;
import com.zalrino.sunnytask.activity.TaskDetailActivity;
import com.zalrino.sunnytask.bean.HomeworkBean;
import com.zalrino.sunnytask.dao.DataBaseUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StandInServer;

import static com.zalrino.sunnytask.homework.Homework.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** D3: the question pages of a homework, answered and kept in the local database. */
@RunWith(AppTestRunner.class)
public class TaskDetailActivityTest {

    @Before
    public void setUp() {
        Homework.signIn();
    }

    private static Map<String, String> localAnswers() {
        Map<String, String> answers = new HashMap<>();
        // Only unsaved rows are read, so answers already uploaded would not appear in this map.
        for (HomeworkBean b : DataBaseUtil.findUnSaveQuestionList(RuntimeEnvironment.getApplication(), "hw-102")) {
            answers.put(b.getQuestionID(), b.getStuAnswer());
        }
        return answers;
    }

    @Test
    public void pagesInSortOrderKeepAnswersLocally() throws Exception {
        TaskDetailActivity a = Homework.questions("hw-102", "StuDoWork");
        // SortquestionList holds the questions in page order: hq-2 on page 0, hq-3 on page 1.
        assertEquals("hq-2", a.SortquestionList.get(0).getQuestionID());
        assertEquals("hq-3", a.SortquestionList.get(1).getQuestionID());
        assertEquals("1、选一选(1/3)", text(Homework.page(a, 0), R.id.description_view));
        Homework.choose(a, 0, 0, 1);
        Homework.type(a, 1, "4", "2");
        assertEquals("42", text(Homework.page(a, 1), R.id.input_tv));
        // A choice is kept per small question, with option index 1 stored as "2"; a keyboard page
        // keeps its typed digits as one string.
        assertEquals("2", localAnswers().get("hq-2-1"));
        assertEquals("42", localAnswers().get("hq-3"));
    }

    @Test
    public void reopeningMergesLocalAnswersAndGoesToFirstUnfinished() throws Exception {
        TaskDetailActivity a = Homework.questions("hw-102", "StuDoWork");
        Homework.choose(a, 0, 0, 1);
        Homework.type(a, 1, "4", "2");
        Host.close(a); // the pages keep static state that onDestroy clears

        a = Homework.questions("hw-102", "StuDoWork");
        // With pages 0 and 1 answered, the reopened pager starts at 2, the first page without an
        // answer.
        assertEquals(2, a.viewPager.getCurrentItem());
        assertEquals("42", text(Homework.page(a, 1), R.id.input_tv));
        // The locally kept answer is merged into the first small question of the reloaded hq-2.
        assertEquals("2", a.SortquestionList.get(0).getSmallQuestions().get(0).getStuAnswer().getAnswer());
    }

    @Test
    public void backLeavesAHomeworkWhoseQuestionsDidNotLoad() throws Exception {
        // hw-none matches no homework, so no page is ever built; questions() would wait for a page
        // here, so the activity is started directly.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class).putExtra("id", "hw-none").putExtra("type", "StuDoWork");
        TaskDetailActivity a = Homework.start(TaskDetailActivity.class, intent);
        Host.waitFor(() -> a.findViewById(R.id.ll_net).getVisibility() == View.VISIBLE, 10000);
        // Back must finish the activity even though no question page exists.
        a.findViewById(R.id.item_homework_public_layout_backimg).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void anotherHomeworkOpenedMeanwhileShowsItsOwnPages() throws Exception {
        TaskDetailActivity first = Homework.questions("hw-102", "StuDoWork");
        Homework.show(first, 2); // page 0 leaves the pager and is kept
        // The review of hw-104 opens while the first activity still holds hw-102 pages, and page 0
        // must show hw-104's right answers.
        TaskDetailActivity review = Homework.questions("hw-104", "StuDetails");
        assertEquals("正确答案:1.B 2.C ", text(Homework.page(review, 0), R.id.item_homework_score_type4_score_text));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRightChoiceScoresTheQuestionsShare() throws Exception {
        Map<String, Object> question = StandInServer.find("homeworkQuestions", "QuestionID", "hq-2");
        ((List<Map<String, Object>>) question.get("SmallQuestions")).get(0).remove("MinQueCount"); // only the question has it
        TaskDetailActivity a = Homework.questions("hw-102", "StuDoWork");
        Homework.choose(a, 0, 0, 1);
        HomeworkBean saved = null;
        for (HomeworkBean b : DataBaseUtil.findUnSaveQuestionList(RuntimeEnvironment.getApplication(), "hw-102")) {
            if (b.getQuestionID().equals("hq-2-1")) saved = b;
        }
        // A right answer on hq-2-1 saves StuScore "100" even though that small question no longer
        // carries MinQueCount.
        assertEquals("100", saved.getStuScore());
    }
}
