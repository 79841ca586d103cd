/*
 * Drives the finished-task report end to end under Robolectric against StandInServer. A pupil
 * first does task st1001-1 in TaskInfoActivity. The report is then reached from MainActivity's
 * finished tab and its header, section rows and buttons are checked, before a row is reviewed
 * read-only, the task is redone and a teacher comment is opened in WebViewActivity. Every helper
 * follows one pattern: start a screen through Host, then poll with Host.waitFor until the view the
 * server's answer fills is there. Scores and comments are read and seeded straight in
 * StandInServer's maps, so the assertions check what the app stored as well as what it shows.
 */
package com.zalrino.sunnytask.report;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zalrino.sunnytask.AppTestRunner;
import com.zalrino.sunnytask.Host;
import com.zalrino.sunnytask.activity.MainActivity;
import com.zalrino.sunnytask.activity.ManageDetailsClassDetailsActivity;
import com.zalrino.sunnytask.activity.TaskInfoActivity;
import com.zalrino.sunnytask.activity.WebViewActivity;
import com.zalrino.sunnytask.bean.EventMessage;
import com.zalrino.sunnytask.bean.TaskStuBean;
import com.zalrino.sunnytask.fragment.TaskTypeFragment;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunytask.dialog.WeiXinShareDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C8 and C9: a finished task's report, its read-only review, redo, the teacher's comment page, and sharing. */
@RunWith(AppTestRunner.class)
public class ManageDetailsClassDetailsActivityTest {
    /**
     * Count of 16-bit samples handed out by say's fake audio source. It is volatile so that
     * Host.waitFor sees the count written by whichever thread reads the recorder.
     */
    private volatile int samples;

    /**
     * Before each test, signs a pupil in and saves a class name in shared preferences, which the
     * share test expects to find in the shared title and description. It also empties the recorded
     * shares, so a test sees only its own.
     */
    @Before
    public void setUp() {
        SharedPreferencesUtil.saveUserDataToPreferences("", "1001", "pupil01", "123456", "李小明", 1, 1, "");
        SharedPreferencesUtil.saveClassName("三年级(1)班");
        ShareAction.shared.clear();
        // what the device's player knows of the tasks' recordings
        for (String word : new String[]{"apple", "banana", "hello", "morning", "sarah", "pencil"}) {
            // Gives each task recording a 1000 ms duration and no preparation delay, so the app's
            // players can open these URLs.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://oss.tasks.example/task/" + word + ".wav"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Host.start(type, intent);
    }

    /**
     * Opens the report for taskId and waits up to 10 s for the list's adapter, which these tests
     * take as the sign that the report has arrived. populateItems then lays out the rows, so
     * getChildAt returns real row views.
     */
    private ManageDetailsClassDetailsActivity report(String taskId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManageDetailsClassDetailsActivity.class).putExtra("taskID", taskId);
        ManageDetailsClassDetailsActivity report = start(ManageDetailsClassDetailsActivity.class, intent);
        ListView rows = report.findViewById(R.id.details_list);
        Host.waitFor(() -> rows.getAdapter() != null, 10000);
        shadowOf(rows).populateItems();
        return report;
    }

    /**
     * Same pattern for the question screen: the pager's adapter appearing means the task's pages
     * exist, whatever type extra the intent carries.
     */
    private TaskInfoActivity pages(Intent intent) throws Exception {
        TaskInfoActivity screen = start(TaskInfoActivity.class, intent);
        Host.waitFor(() -> ((ViewPager) screen.findViewById(R.id.viewpager)).getAdapter() != null, 10000);
        return screen;
    }

    /**
     * Makes position the current page before asking the adapter for that fragment's root view.
     */
    private static View page(TaskInfoActivity screen, int position) throws Exception {
        ViewPager pager = screen.findViewById(R.id.viewpager);
        pager.setCurrentItem(position);
        Host.waitFor(() -> true, 0);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    /** The pupil taps record, speaks a loud tone for voicedMs, and taps again; returns the score shown. */
    private String say(View page, final int voicedMs) throws Exception {
        // Resets the count so that the tone starts at the first sample read after this call.
        samples = 0;
        // Replaces the microphone for AudioRecord reads with a synthetic stream: a loud tone for
        // voicedMs, then silence.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Walks the buffer two bytes per sample, and with an odd size the last byte is
                // left untouched. At 16 samples per millisecond (16 kHz), voicedMs = 320 gives
                // 5120 samples of tone, followed only by zeros.
                for (int i = offset; i + 1 < offset + size; i += 2, samples++) {
                    // The tone is 8 samples at +8000 then 8 at -8000, a square wave with a period
                    // of 16 samples (1 kHz at 16 kHz).
                    short s = samples < voicedMs * 16 ? (short) (samples % 16 < 8 ? 8000 : -8000) : 0;
                    // Low byte first, then high byte: little-endian 16-bit PCM.
                    data[i] = (byte) s;
                    data[i + 1] = (byte) (s >> 8);
                }
                // Reports the whole request as filled, so the recorder never sees a short read.
                return size;
            }
        });
        page.findViewById(R.id.imageButton_record).performClick();
        // Stops only after 100 ms of silence beyond the tone, so the whole tone is in the
        // recording. For example, 320 ms voiced waits for (320 + 100) * 16 = 6720 samples.
        Host.waitFor(() -> samples >= (voicedMs + 100) * 16, 10000);
        // A second tap on the same button ends the recording, and the score layout turning visible
        // is taken as the score being ready.
        page.findViewById(R.id.imageButton_record).performClick();
        Host.waitFor(() -> page.findViewById(R.id.sorceLayout).getVisibility() == View.VISIBLE, 10000);
        return text(page, R.id.tvScore);
    }

    private static String text(Object screen, int id) {
        // Searches an Activity from its decor view and uses any View directly, so one helper
        // serves screens, list rows and pager pages.
        View root = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : (View) screen;
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int image(View view, int id) {
        // Compares images by the resource id Robolectric recorded when the drawable was created,
        // so a test can assert which picture is shown.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> question(String taskId, String questionId) {
        // Walks the Questions list of the server's task record and returns null when no question
        // has that id. Tests also edit the returned map in place to seed scores.
        for (Map<String, Object> q : (List<Map<String, Object>>) StandInServer.find("stuTasks", "ID", taskId).get("Questions")) {
            if (q.get("QuestionID").equals(questionId)) return q;
        }
        return null;
    }

    private static ListView finishedTab(MainActivity main) throws Exception {
        main.findViewById(R.id.tab_rb_b).performClick();
        // Uses a one-element array because the polling lambda can only write through an
        // effectively final holder.
        ListView[] list = new ListView[1];
        // Polls until the visible TaskTypeFragment has rows; fragments of other tabs may be held
        // by the manager without being visible.
        Host.waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof TaskTypeFragment && f.isVisible()) list[0] = f.getView().findViewById(R.id.news_listView);
            }
            return list[0] != null && list[0].getCount() > 0;
        }, 10000);
        shadowOf(list[0]).populateItems();
        return list[0];
    }

    @Test
    public void reportOfAFinishedTaskReviewRedoAndTheTeachersComment() throws Exception {
        // Grants the recording permission, which only this test of the class needs, because it
        // records.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the pupil does task st1001-1: reads the first word well, leaves the rest and submits
        TaskInfoActivity doing = pages(new Intent(RuntimeEnvironment.getApplication(), TaskInfoActivity.class).putExtra("taskID", "st1001-1"));
        // 320 ms of tone on the first page scores 100.
        assertEquals("100", say(page(doing, 0), 320));
        // Waits until the server has stored q102 as done, so the answer is saved before the task
        // is submitted.
        Host.waitFor(() -> Boolean.TRUE.equals(question("st1001-1", "q102").get("IsDone")), 10000);
        doing.findViewById(R.id.rightLayout).performClick();
        // Submitting with questions left open asks for confirmation, and tvSure accepts it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSure).performClick();
        Host.waitFor(doing::isFinishing, 10000);
        Host.close(doing);

        // the finished tab opens the report: parents words 50, sentence 0, passage 0, listening 0; task 13
        MainActivity main = start(MainActivity.class, new Intent());
        ListView tasks = finishedTab(main);
        int at = 0;
        while (!((TaskStuBean) tasks.getItemAtPosition(at)).getID().equals("st1001-1")) at++;
        tasks.performItemClick(tasks.getChildAt(at), at, 0);
        // Opens the report with the taskID extra the tap put into the intent, so the test also
        // checks that the list passes the right id.
        ManageDetailsClassDetailsActivity report = report(shadowOf(main).getNextStartedActivity().getStringExtra("taskID"));
        // The expected date comes from FinishTime, stored as milliseconds in a string and
        // formatted the same way as the header.
        String finished = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong((String) StandInServer.find("stuTasks", "ID", "st1001-1").get("FinishTime"))));
        assertEquals("提交时间：" + finished, text(report, R.id.textView_date_tv));
        assertEquals("1 min", text(report, R.id.textView_time_tv));
        assertEquals(R.drawable.yixing, image(report.getWindow().getDecorView(), R.id.imgScore));
        ListView rows = report.findViewById(R.id.details_list);
        assertEquals(4, rows.getCount());
        assertEquals("三年级上册>Unit 1> ", text(rows.getChildAt(0), R.id.details_item_title));
        assertEquals(R.drawable.liangxing, image(rows.getChildAt(0), R.id.imgScore));
        assertEquals(View.VISIBLE, report.findViewById(R.id.tvReset).getVisibility());
        // No comment exists on the server yet, so the comment button stays hidden.
        assertEquals(View.GONE, report.findViewById(R.id.tvCommentTask).getVisibility());

        // a row opens its questions read-only, with the stored scores
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // The row's intent carries type check, and the review screen it opens has two pages, shows
        // the stored score without recording and hides the submit area.
        Intent check = shadowOf(report).getNextStartedActivity();
        assertEquals("check", check.getStringExtra("type"));
        TaskInfoActivity review = pages(check);
        assertEquals(2, ((ViewPager) review.findViewById(R.id.viewpager)).getAdapter().getCount());
        View apple = page(review, 0);
        Host.waitFor(() -> apple.findViewById(R.id.sorceLayout).getVisibility() == View.VISIBLE, 5000);
        assertEquals("100", text(apple, R.id.tvScore));
        assertEquals(View.INVISIBLE, review.findViewById(R.id.rightLayout).getVisibility());
        Host.close(review); // the pupil goes back to the report

        // redo: the read-aloud questions under 60; banana now reaches 100, so the words reach 60
        report.findViewById(R.id.tvReset).performClick();
        Intent redoIntent = shadowOf(report).getNextStartedActivity();
        assertEquals("reDone", redoIntent.getStringExtra("type"));
        TaskInfoActivity redo = pages(redoIntent);
        // The redo screen opens with four pages.
        assertEquals(4, ((ViewPager) redo.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals("100", say(page(redo, 1), 320));
        redo.findViewById(R.id.rightLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSure).performClick();
        Host.waitFor(redo::isFinishing, 10000);
        Host.close(redo);
        assertEquals(60, question("st1001-1", "q101").get("Score"));
        // The asserted task scores fit the mean of the four sections: 50 / 4 = 12.5 shown as 13
        // before, and 60 / 4 = 15 here.
        assertEquals(15, StandInServer.find("stuTasks", "ID", "st1001-1").get("Score"));

        // the teacher comments; the report opens the comment page, whose back link closes it
        Map<String, Object> comment = new LinkedHashMap<>();
        comment.put("StuTaskID", "st1001-1");
        comment.put("Comment", "单词读得不错，句子和对话还要完成。");
        // Adding to the server's taskComments list is how the comment comes to exist. The report
        // is reopened because the first one loaded before the comment was there.
        StandInServer.list("taskComments").add(comment);
        report = report("st1001-1");
        report.findViewById(R.id.tvCommentTask).performClick();
        WebViewActivity web = start(WebViewActivity.class, shadowOf(report).getNextStartedActivity());
        assertEquals("查看点评", text(web, R.id.title_tv));
        WebView view = web.findViewById(R.id.webView);
        String html;
        // Fetches the URL the WebView was given from StandInServer over a plain stream. The \A
        // delimiter makes next() return the whole page.
        try (Scanner in = new Scanner(new URL(shadowOf(view).getLastLoadedUrl()).openStream(), "UTF-8")) {
            html = in.useDelimiter("\\A").next();
        }
        assertTrue(html.contains("张老师：单词读得不错，句子和对话还要完成。"));
        // what the page's script does when the back link is tapped (Robolectric's WebView runs no script)
        Matcher call = Pattern.compile("WebViewJavascriptBridge\\.callHandler\\('(\\w+)', '(.*?)', '(.*?)'\\)").matcher(html);
        assertTrue(call.find());
        Object bridge = shadowOf(view).getJavascriptInterface("WebViewJavascriptBridge");
        // Calls the object the activity registered under WebViewJavascriptBridge by reflection,
        // with the page's own arguments, just as the script would.
        bridge.getClass().getMethod("callHandler", String.class, String.class, String.class).invoke(bridge, call.group(1), call.group(2), call.group(3));
        // The screen finishing is the visible effect of the back link's handler.
        Host.waitFor(web::isFinishing, 5000);
    }

    @Test
    public void redoWithNothingAt60PostsNothing() throws Exception {
        // Seeds both questions below 60 on the server before the report loads, so the redo has
        // nothing that reaches 60.
        question("st1001-3", "q301").put("Score", 40);
        question("st1001-3", "q302").put("Score", 40);
        ManageDetailsClassDetailsActivity report = report("st1001-3");
        report.findViewById(R.id.tvReset).performClick();
        TaskInfoActivity redo = pages(shadowOf(report).getNextStartedActivity());
        // Submits without reading anything.
        redo.findViewById(R.id.rightLayout).performClick();
        assertEquals("没有做到60分的题目不能被消灭", ShadowToast.getTextOfLatestToast());
        Host.waitFor(() -> true, 500);
        assertFalse(redo.isFinishing());
        // The unchanged 40 shows that nothing was posted.
        assertEquals(40, question("st1001-3", "q301").get("Score"));
    }

    @Test
    public void commentNotWrittenYet() throws Exception {
        ManageDetailsClassDetailsActivity report;
        // While StandInServer.LOCK is held, the report has not arrived, so the tap meets a report
        // with no comment information yet.
        synchronized (StandInServer.LOCK) {
            // tapped before the report arrives: nothing says the teacher has commented
            report = start(ManageDetailsClassDetailsActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ManageDetailsClassDetailsActivity.class).putExtra("taskID", "st1001-4"));
            report.findViewById(R.id.tvCommentTask).performClick();
            assertEquals("老师还未点评！", ShadowToast.getTextOfLatestToast());
        }
        ListView rows = report.findViewById(R.id.details_list);
        Host.waitFor(() -> rows.getAdapter() != null, 10000);
        // Once the report arrives, a task without a comment hides the button and shows "-" as its
        // score, and the earlier tap has started no activity.
        assertEquals(View.GONE, report.findViewById(R.id.tvCommentTask).getVisibility());
        assertEquals("-", text(report, R.id.textView_score));
        assertTrue(shadowOf(report).getNextStartedActivity() == null);
    }

    @Test
    public void shareARecordingToMoments() throws Exception {
        ManageDetailsClassDetailsActivity report = report("st1001-3");
        // Posting this EventMessage on the default bus opens the share dialog, as asserted next;
        // the link shared below carries question q301.
        EventBus.getDefault().post(new EventMessage<String>(1001, "0"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof WeiXinShareDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.weixinQuan).performClick();
        // The share may be recorded after the click returns, so the test waits for it.
        Host.waitFor(() -> !ShareAction.shared.isEmpty(), 10000);
        ShareAction shared = ShareAction.shared.get(0);
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, shared.platform);
        assertEquals("http://tasks.example/share/index.html?StuTaskID=st1001-3&Question=q301", shared.media.url);
        assertEquals("李小明同学的音频分享", shared.media.title);
        assertEquals("来自三年级(1)班班", shared.media.description);
        // Choosing a platform closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
