/*
 * Exercises the question pages of TaskDetailActivity. The screen is opened through Host.screen
 * with an "id" (homework or single question) and a "type" mode, then its ViewPager pages are
 * answered the way a pupil would. page() moves the pager and takes that page's holder from the
 * static TaskDetailActivity.viewPagerListionerList. row() finds a part's row in ques_parts, and
 * answer() picks an option, types, or records speech there. Speech comes from the
 * ShadowAudioRecord source installed in setUp; it counts the samples it hands out, so answer() can
 * wait until enough audio was read. Results are checked on the page, in DataBaseUtil's local
 * records and in StandInServer's homework maps.
 */
package com.zalrino.sunnytask.holders;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.AppTestRunner;
import com.zalrino.sunnytask.Host;
import com.zalrino.sunnytask.activity.TaskDetailActivity;
import com.zalrino.sunnytask.activity.TaskReportActivity;
import com.zalrino.sunnytask.bean.HomeworkBean;
import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.dao.DataBaseUtil;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.widgets.QueTypeS24Holder;
import com.zalrino.sunnytask.widgets.QueTypeY20Holder;
import com.zalrino.sunnytask.widgets.QuesBaseHolder;
import com.zalrino.sunnytask.widgets.QuesType18Holder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The question pages of every model code (QuestionPageAdapter's holders) in TaskDetailActivity. */
@RunWith(AppTestRunner.class)
public class QuestionHoldersTest {
    /** 16-bit samples the microphone has given; the pupil speaks (a loud tone) for the first `voiced` of them. */
    private static volatile int samples, voiced;
    /**
     * Kept so a test can close one screen before opening another.
     */
    private ActivityController<TaskDetailActivity> controller;
    private TaskDetailActivity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Stores a login as pupil02 (user 1002), so the screen works as that pupil.
        SharedPreferencesUtil.saveUserDataToPreferences("", "1002", "pupil02", "123456", "王小红", 1, 1, "");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Every read fills the buffer with 16-bit little-endian samples; samples counts them
        // across calls.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Steps two bytes at a time; the bound stops before a lone trailing byte, which is
                // left unwritten.
                for (int i = offset; i + 1 < offset + size; i += 2, samples++) {
                    // One sample is 1/16 ms, as answer's voicedMs * 16 shows. The tone repeats
                    // every 16 samples: 0–7 at 8000 and 8–15 at -8000, which is 1 kHz. Samples
                    // past voiced are silence.
                    short s = samples < voiced ? (short) (samples % 16 < 8 ? 8000 : -8000) : 0;
                    // Low byte first: 8000 is 0x1F40, written as 0x40 then 0x1F.
                    data[i] = (byte) s;
                    data[i + 1] = (byte) (s >> 8);
                }
                // Always reports the full size as read.
                return size;
            }
        });
    }

    @Test
    public void everyModelCodeOpensAnswersAndIsSubmitted() throws Exception {
        // hw-190 in StuDoWork mode is the pupil doing the homework.
        open("hw-190", "StuDoWork");
        Set<String> models = new HashSet<>();
        int parts = 0;
        for (int i = 0; i < activity.SortquestionList.size(); i++) {
            Question q = activity.SortquestionList.get(i);
            QuesBaseHolder page = page(i);
            models.add(q.getQuestionModel());
            parts += parts(q).size();
            // Type 18 pages list one grid of choices per small question, each in its own row.
            if (page instanceof QuesType18Holder) {
                ListView list = page.getContainer().findViewById(R.id.item_homework_type18_listview);
                for (int k = 0; k < parts(q).size(); k++) {
                    View row = list.getAdapter().getView(k, null, list);
                    choose(row.findViewById(R.id.item_homework_type18_listview_gridView_selects), parts(q).get(k), true);
                }
            } else if (page instanceof QueTypeS24Holder) {
                GridView keys = page.getContainer().findViewById(R.id.gv_keyboard);
                for (char c : q.getBlankAnswer().get(0).getAnswer().toCharArray()) {
                    // The on-screen keyboard's key for a digit sits at that digit's position in
                    // "1234567890": '3' is key 2 and '0' is key 9.
                    keys.getAdapter().getView("1234567890".indexOf(c), null, keys).findViewById(R.id.keyboard_ll).performClick();
                }
            } else if (page instanceof QueTypeY20Holder) {
                // Y20 pages are answered with a photo instead of a typed or chosen answer.
                sendPhoto(page);
            } else {
                for (int k = 0; k < parts(q).size(); k++) answer(page, q, k, true, 200);
            }
            // Waits until the page's onResult reports true before moving to the next page.
            Host.waitFor(page::onResult, 10000);
        }
        // hw-190 holds 67 different model codes, one set for each page type the adapter knows.
        assertEquals(67, models.size());

        activity.findViewById(R.id.item_homework_public_resultbtn).performClick();
        Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("submmitFragment") != null, 20000);
        Map<String, Object> homework = StandInServer.find("homework", "StuTaskID", "hw-190");
        // The server keeps one answer per answered part.
        assertEquals(parts, ((Map<?, ?>) homework.get("Answers")).size());
        Fragment result = activity.getSupportFragmentManager().findFragmentByTag("submmitFragment");
        assertFalse(((TextView) result.getView().findViewById(R.id.work_submmit_tv)).getText().toString().contains("未完成"));
        result.getView().findViewById(R.id.submmit_bt_right).performClick();
        // Confirming the submit sets the homework's state at the server to "2".
        Host.waitFor(() -> "2".equals(homework.get("StuTaskState")), 10000);
    }

    @Test
    public void eachSmallQuestionScoresItsShareWhenRightAndNothingWhenWrong() throws Exception {
        open("hw-190", "StuDoWork");
        Question y8 = question("hq-Y8"), y2 = question("hq-Y2"), y11 = question("hq-Y11");
        QuesBaseHolder page = page(index("hq-Y8"));
        // Y8 part 1 answered wrong and part 2 right; neither part records anything, hence voicedMs
        // 0.
        answer(page, y8, 0, false, 0);
        answer(page, y8, 1, true, 0);
        // In do-work mode a part's result stays hidden after answering.
        assertEquals(View.GONE, row(page, y8, 1).findViewById(R.id.part_result).getVisibility());
        page = page(index("hq-Y2"));
        answer(page, y2, 0, true, 960); // "I like apples." said for as long as its three words take
        answer(page, y2, 1, false, 0); // silence
        page = page(index("hq-Y11"));
        answer(page, y11, 0, true, 300);
        // The same Y11 sentence read twice.
        answer(page, y11, 0, true, 300);

        Map<String, HomeworkBean> saved = new HashMap<>();
        // The records not yet sent to the server, keyed by question id; a small question's id is
        // its question's id plus "-1", "-2" and so on.
        for (HomeworkBean b : DataBaseUtil.findUnSaveQuestionList(activity, "hw-190")) saved.put(b.getQuestionID(), b);
        assertScore(saved.get("hq-Y8-1"), 0, "0");
        // Of Y8's two small questions, the right one scores 50 and the wrong one 0.
        assertScore(saved.get("hq-Y8-2"), 1, "50");
        assertScore(saved.get("hq-Y2-1"), 1, "50");
        assertScore(saved.get("hq-Y2-2"), 0, "0");
        // each reading of a Y11 sentence is a record of its own
        assertEquals(2, activity.ReadList.size());
        // Both readings are also stored locally.
        assertEquals(2, DataBaseUtil.findAllRecordList(activity, "hw-190").size());
    }

    @Test
    public void aReadAloudPartKeepsItsScoreInTheReport() throws Exception {
        open("hw-190", "StuDoWork");
        answer(page(index("hq-Y2")), question("hq-Y2"), 0, true, 960); // 50 of the question's 100
        activity.findViewById(R.id.item_homework_public_resultbtn).performClick();
        Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("submmitFragment") != null, 20000);
        activity.getSupportFragmentManager().findFragmentByTag("submmitFragment").getView().findViewById(R.id.submmit_bt_right).performClick();
        Map<String, Object> homework = StandInServer.find("homework", "StuTaskID", "hw-190");
        Host.waitFor(() -> "2".equals(homework.get("StuTaskState")), 10000);

        TaskReportActivity report = Host.start(TaskReportActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TaskReportActivity.class).putExtra("id", "hw-190"));
        ListView rows = report.findViewById(R.id.work_detail);
        // More than one row means the question rows have arrived after the header.
        Host.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1, 10000);
        int row = ((List<?>) homework.get("QuestionIDs")).indexOf("hq-Y2") + 1; // after the header
        // The read-aloud part's 50 appears as the question's score in the report.
        assertEquals("50", ((TextView) rows.getAdapter().getView(row, null, rows).findViewById(R.id.sorce)).getText().toString());
    }

    @Test
    public void practiceShowsTheResultAtOnce() throws Exception {
        // A single question id in GetQuestionInfo mode is practice: one page, with results shown
        // at once.
        open("hq-Y3", "GetQuestionInfo");
        Question q = activity.SortquestionList.get(0);
        QuesBaseHolder page = page(0);
        answer(page, q, 0, false, 0);
        // After a wrong pick, the right option (B) is shown at once.
        assertEquals("正确答案：B", result(page, q, 0));
        // In practice the same part can be answered again, and the result changes.
        answer(page, q, 0, true, 0);
        assertEquals("回答正确", result(page, q, 0));
        row(page, q, 0).findViewById(R.id.part_img).performClick(); // the question's picture, large
        Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("imageFragment") != null, 5000);
    }

    @Test
    public void aQuestionRedoneRightIsNoLongerWrongAndThePageLocks() throws Exception {
        // reDone mode offers the wrong questions of hw-191 again.
        open("hw-191", "reDone");
        Question y4 = question("hq-Y4"), y8 = question("hq-Y8");
        assertEquals(1, parts(y8).size()); // only its wrong small question
        QuesBaseHolder page = page(index("hq-Y8"));
        answer(page, y8, 0, true, 0);
        assertEquals("回答正确", result(page, y8, 0));
        List<?> wrong = (List<?>) StandInServer.find("homework", "StuTaskID", "hw-191").get("Wrong");
        // Once Y8's second small question is redone right, the server drops it from the homework's
        // Wrong list.
        Host.waitFor(() -> !wrong.contains("hq-Y8-2"), 5000);
        page = page(index("hq-Y4"));
        answer(page, y4, 0, false, 0);
        // The second, right answer to Y4 changes nothing: the page is locked after the first, so
        // Y4 still shows the right answer 13 and stays wrong.
        answer(page, y4, 0, true, 0);
        assertEquals("正确答案：13", result(page, y4, 0));
        assertTrue(wrong.contains("hq-Y4"));
    }

    @Test
    public void storedAnswersShowReadOnlyAndTheWrongBookShowsErrorRates() throws Exception {
        // StuDetails mode shows the stored answers.
        open("hw-191", "StuDetails");
        Question y4 = question("hq-Y4"), y8 = question("hq-Y8");
        QuesBaseHolder page = page(index("hq-Y4"));
        EditText typed = row(page, y4, 0).findViewById(R.id.part_edt);
        assertEquals("12", typed.getText().toString());
        // Stored answers are shown but cannot be edited.
        assertFalse(typed.isEnabled());
        assertEquals("正确答案：13", result(page, y4, 0));
        page = page(index("hq-Y8"));
        assertEquals("回答正确", result(page, y8, 0));
        assertEquals("正确答案：5", result(page, y8, 1));
        // The first screen is closed before the same homework opens in another mode.
        controller.close();

        // hightWrongLook mode shows each small question's error rate in place of its result.
        open("hw-191", "hightWrongLook");
        page = page(index("hq-Y8"));
        assertEquals("错误率：0%", result(page, question("hq-Y8"), 0));
        assertEquals("错误率：100%", result(page, question("hq-Y8"), 1));
    }

    private void open(String id, String type) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class).putExtra("id", id).putExtra("type", type);
        controller = Host.screen(TaskDetailActivity.class, intent);
        activity = controller.get();
        // The pager's adapter is set only once the questions have loaded.
        Host.waitFor(() -> activity.viewPager.getAdapter() != null, 10000);
    }

    private QuesBaseHolder page(int i) throws Exception {
        // false: jump without the smooth scroll, so the page is built at once.
        activity.viewPager.setCurrentItem(i, false);
        // The holder appears in the static list, at the page's index, once the page has been
        // built.
        Host.waitFor(() -> TaskDetailActivity.viewPagerListionerList.get(i) != null, 5000);
        return (QuesBaseHolder) TaskDetailActivity.viewPagerListionerList.get(i);
    }

    private int index(String questionId) {
        for (int i = 0; i < activity.SortquestionList.size(); i++) {
            if (activity.SortquestionList.get(i).getQuestionID().equals(questionId)) return i;
        }
        // An AssertionError carrying the id fails the test when no page has that question.
        throw new AssertionError(questionId);
    }

    private Question question(String questionId) {
        return activity.SortquestionList.get(index(questionId));
    }

    /** What a page answers: its small questions, or itself when it has none. */
    private static List<Question> parts(Question q) {
        // A question without small questions, null or empty, answers as its own single part.
        return q.getSmallQuestions() == null || q.getSmallQuestions().isEmpty() ? Collections.singletonList(q) : q.getSmallQuestions();
    }

    /** The row of a part: after the title and, with small questions, the question's own row. */
    private static View row(QuesBaseHolder page, Question q, int part) {
        ViewGroup list = page.getContainer().findViewById(R.id.ques_parts);
        // Skips the title, and with small questions also the question's own row. For example, Y8
        // part 1 is child 1 + 2 = 3, and the only part of a question without small questions is
        // child 1.
        return list.getChildAt(part + (parts(q).get(0) == q ? 1 : 2));
    }

    private static String result(QuesBaseHolder page, Question q, int part) {
        return ((TextView) row(page, q, part).findViewById(R.id.part_score)).getText().toString();
    }

    /** Picks an option, types the answer, or reads aloud for voicedMs, as the part's row offers. */
    private void answer(QuesBaseHolder page, Question q, int part, boolean right, int voicedMs) throws Exception {
        Question p = parts(q).get(part);
        View row = row(page, q, part);
        // Whichever control the row shows decides the way of answering: options, input, or else
        // recording.
        if (row.findViewById(R.id.part_options).getVisibility() == View.VISIBLE) {
            choose(row.findViewById(R.id.part_options), p, right);
        } else if (row.findViewById(R.id.part_input).getVisibility() == View.VISIBLE) {
            ((EditText) row.findViewById(R.id.part_edt)).setText(right ? p.getBlankAnswer().get(0).getAnswer() : "?");
            row.findViewById(R.id.part_sure).performClick();
        } else {
            Button record = row.findViewById(R.id.part_record);
            samples = 0;
            // voicedMs * 16 samples are tone: 960 ms gives 15360 samples.
            voiced = voicedMs * 16;
            record.performClick();
            // Records at least 200 ms (3200 samples) even for silence, so a recording of voicedMs
            // 0 still has a length.
            Host.waitFor(() -> samples >= Math.max(voicedMs, 200) * 16, 10000);
            record.performClick();
            // The button reads 录音 again once the recording has ended and been handled.
            Host.waitFor(() -> record.getText().toString().equals("录音"), 10000);
        }
    }

    private static void choose(AdapterView<?> options, Question p, boolean right) {
        int pick = 0;
        while ((p.getSelectList().get(pick).getIsAnswer() == 1) != right) pick++;
        // A null view with the position as the item id.
        options.performItemClick(null, pick, pick);
    }

    /** Picks a photo in the gallery (the host's part: the picked picture), which the page uploads. */
    private void sendPhoto(QuesBaseHolder page) {
        page.getContainer().findViewById(R.id.y20_album).performClick();
        // The album tap queues a picker intent, which is taken here to be answered below.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        Uri uri = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 8×8 PNG serves as the picked picture.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Reading the uri through the content resolver now yields those PNG bytes.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // Delivers the result to the activity as if the gallery had returned the uri, which leads
        // the page to upload the photo.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static void assertScore(HomeworkBean saved, int isRight, String score) {
        // Compares the record's right flag and its score, the score kept as a string.
        assertEquals(isRight, saved.getIsRight());
        assertEquals(score, saved.getStuScore());
    }
}
