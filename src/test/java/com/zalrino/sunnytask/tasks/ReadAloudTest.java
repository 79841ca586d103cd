/*
 * Drives the read-aloud pages of task st1001-1 through TaskHost. Each test signs in pupil 1001,
 * which also registers the task's media with the player shadow, then opens the task, turns to a
 * word or sentence page and records a synthetic voice. Results are checked on the page (score
 * badge, record and play buttons), in the toasts and dialogs shown, and in the StandInServer task
 * and upload maps the app writes back to. Two tests break or hold the server to check that the
 * recorder is released when scoring cannot finish.
 */
package com.zalrino.sunnytask.tasks;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.AppTestRunner;
import com.zalrino.sunnytask.Host;
import com.zalrino.sunnytask.activity.TaskInfoActivity;
import com.zalrino.sunnytask.utils.MediaPlayerUtil;
import com.zalrino.sunytask.dialog.ScoreDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.Map;

import stubserver.StandInServer;

import static com.zalrino.sunnytask.tasks.TaskHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C3: the read-aloud pages M1 (word and picture) and M2 (sentence). */
@RunWith(AppTestRunner.class)
public class ReadAloudTest {

    @Before
    public void setUp() throws Exception {
        TaskHost.signIn("1001");
    }

    /**
     * Waits up to 5 s for the shared MediaPlayerUtil player to start, then checks it was handed
     * this URL; DataSource.toDataSource puts the expected value in the form the shadow records.
     */
    private static void playing(String url) throws Exception {
        Host.waitFor(() -> MediaPlayerUtil.getInstance().isPlaying(), 5000);
        assertEquals(DataSource.toDataSource(url), shadowOf(MediaPlayerUtil.getInstance()).getDataSource());
    }

    @Test
    public void readAWordScoreItSaveItAndHearItBack() throws Exception {
        TaskHost.grantMicrophone();
        View page = TaskHost.page(TaskHost.open("st1001-1"), 0);
        assertEquals("apple", text(page, R.id.tv_name));
        ImageView photo = page.findViewById(R.id.img_photo);
        // The photo starts as the img_default placeholder, so only a drawable from another
        // resource shows that the picture has loaded.
        Host.waitFor(() -> photo.getDrawable() != null && shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.img_default, 10000);
        // The picture is sized to 85% of the screen width in integer pixels; for example, a 1080
        // px wide display gives 1080 * 85 / 100 = 918.
        assertEquals(page.getResources().getDisplayMetrics().widthPixels * 85 / 100, photo.getLayoutParams().width);
        page.findViewById(R.id.imgPlayMp3).performClick();
        playing("http://oss.tasks.example/task/apple.wav");

        // 320 ms of voice is expected to score 100, shown first in the ScoreDialog and then in the
        // page's badge, by which time the dialog has closed.
        TaskHost.say(page, 320);
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ScoreDialog, 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("100", text(dialog.getWindow().getDecorView(), R.id.textView_title));
        assertEquals("100", TaskHost.score(page));
        assertFalse(dialog.isShowing());

        Map<String, Object> word = TaskHost.question("st1001-1", "q102");
        // The answer reaches the server after the score is shown, so IsDone is polled rather than
        // read once.
        Host.waitFor(() -> Boolean.TRUE.equals(word.get("IsDone")), 10000);
        assertEquals(100, word.get("Score"));
        assertEquals(1, word.get("IsRight"));
        // q101 keeps its earlier score of 50, so saving this page changes only its own question.
        assertEquals(50, TaskHost.question("st1001-1", "q101").get("Score"));
        String url = (String) word.get("Url");
        // The saved Url is the upload's key with the storage host in front, so stripping that
        // prefix must find the stored recording.
        assertNotNull(StandInServer.map("uploads").get(url.replace("http://oss.tasks.example/", "")));

        // The new recording's URL has no media info until now; registering it lets the player
        // shadow prepare it for the replay button.
        TaskHost.media(url, 500);
        assertEquals(View.VISIBLE, page.findViewById(R.id.imgPlay).getVisibility());
        page.findViewById(R.id.imgPlay).performClick();
        playing(url);
    }

    @Test
    public void asksForTheMicrophoneAndShowsTheRecorderFailure() throws Exception {
        TaskInfoActivity screen = TaskHost.open("st1001-1");
        View page = TaskHost.page(screen, 0);
        // Without RECORD_AUDIO granted, the first tap only asks for the permission.
        page.findViewById(R.id.imageButton_record).performClick();
        Host.waitFor(() -> shadowOf(screen).getLastRequestedPermission() != null, 5000);
        assertTrue(Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));

        TaskHost.grantMicrophone();
        // Every microphone read now returns a negative result, so recording fails even though the
        // permission is granted, and no score or saved answer may follow.
        TaskHost.voice(0, -3);
        page.findViewById(R.id.imageButton_record).performClick();
        Host.waitFor(() -> ShadowToast.showedToast("请先到系统设置开启麦克风权限！"), 10000);
        Host.waitFor(() -> "网络异常，请重试！".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(View.GONE, page.findViewById(R.id.sorceLayout).getVisibility());
        assertFalse(Boolean.TRUE.equals(TaskHost.question("st1001-1", "q102").get("IsDone")));
    }

    /** The engine's score is square-rooted times ten; a sentence is scored after its speaker's colon. */
    @Test
    public void scoreIsTheRootOfTheEnginesScore() throws Exception {
        TaskHost.grantMicrophone();
        TaskInfoActivity screen = TaskHost.open("st1001-1");
        View word = TaskHost.page(screen, 0);
        // Half the voice of the first test, 160 ms, is expected to show 70 instead of 100.
        TaskHost.say(word, 160);
        assertEquals("70", TaskHost.score(word));

        View sentence = TaskHost.page(screen, 2);
        assertEquals("A: Hello, I'm Miss White.", text(sentence, R.id.tv_name));
        TaskHost.say(sentence, 640);
        assertEquals("70", TaskHost.score(sentence));
    }

    /** A scoring that fails after the pupil stopped (the recording cannot be stored) frees the word and sentence pages again. */
    @Test
    public void recorderIsFreeAgainWhenTheScoringFails() throws Exception {
        TaskHost.grantMicrophone();
        // Marks uploads as broken, so storing the recording fails only after the pupil has
        // stopped.
        StandInServer.state().put("uploads", "broken");
        TaskInfoActivity screen = TaskHost.open("st1001-1");
        for (int position : new int[]{0, 2}) {
            View page = TaskHost.page(screen, position);
            TaskHost.say(page, 320);
            Host.waitFor(() -> page.findViewById(R.id.imageButton_record).isEnabled(), 10000);
            assertEquals("网络异常，请重试！", ShadowToast.getTextOfLatestToast());
            TaskHost.tap(page.findViewById(R.id.imgPlayMp3));
            Host.waitFor(() -> MediaPlayerUtil.getInstance().isPlaying(), 5000);
        }
    }

    /** The pupil stops, then turns the page before the score comes: the attempt is dropped and the page is free on return. */
    @Test
    public void recorderIsFreeAgainWhenThePupilLeavesBeforeTheScore() throws Exception {
        TaskHost.grantMicrophone();
        TaskInfoActivity screen = TaskHost.open("st1001-1");
        for (int position : new int[]{0, 2}) {
            View page = TaskHost.page(screen, position);
            int stored = StandInServer.map("uploads").size();
            synchronized (StandInServer.LOCK) { // the recording is stored (and scored) only after the page is left
                TaskHost.say(page, 320);
                // Runs the stop tap's work on the main thread before the page is turned, so the
                // attempt is already under way when the pupil leaves.
                shadowOf(Looper.getMainLooper()).idle();
                // Position + 1 is 1 for the word page and 3 for the sentence page; both exist in
                // the five-page task.
                TaskHost.page(screen, position + 1);
            }
            Host.waitFor(() -> StandInServer.map("uploads").size() > stored, 10000);
            TaskHost.page(screen, position);
            assertTrue(page.findViewById(R.id.imageButton_record).isEnabled());
            assertEquals(View.GONE, page.findViewById(R.id.sorceLayout).getVisibility());
            TaskHost.tap(page.findViewById(R.id.imgPlayMp3));
            Host.waitFor(() -> MediaPlayerUtil.getInstance().isPlaying(), 5000);
        }
    }
}
