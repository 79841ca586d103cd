/*
 * Tests the passage page, position 3 of task st1001-1: its lines, the original's player and seek
 * bar, the pupil's recording and its score, and freeing the recorder when scoring fails or the
 * page is left. setUp opens the page afresh for each test, with the microphone granted and an 8 s
 * original. TaskHost.say feeds a tone of a given length and TaskHost.score reads the result.
 * Playback is advanced on the main looper, while scoring and uploads are awaited with
 * Host.waitFor.
 */
package com.zalrino.sunnytask.tasks;

import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.AppTestRunner;
import com.zalrino.sunnytask.Host;
import com.zalrino.sunnytask.activity.TaskInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import stubserver.StandInServer;

import static com.zalrino.sunnytask.tasks.TaskHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C4: reading a passage line by line (M35). */
@RunWith(AppTestRunner.class)
public class PassageTest {
    private TaskInfoActivity screen;
    private View page;

    @Before
    public void setUp() throws Exception {
        TaskHost.signIn("1001");
        TaskHost.grantMicrophone();
        // The original lasts 8 s, which the page shows as 00:08.
        TaskHost.media("http://oss.tasks.example/task/morning.wav", 8000);
        screen = TaskHost.open("st1001-1");
        page = TaskHost.page(screen, 3);
    }

    @Test
    public void linesOriginalWithSeekBarAndTheReadingsScore() throws Exception {
        ListView lines = page.findViewById(R.id.listData);
        // Lays out the rows so getChildAt returns the line views.
        shadowOf(lines).populateItems();
        assertEquals(4, lines.getCount());
        assertEquals("A: Good morning, Miss White.", ((TextView) lines.getChildAt(0)).getText().toString());
        Host.waitFor(() -> "00:08".equals(text(page, R.id.tvTime)), 5000);

        page.findViewById(R.id.imgPlayMp3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // 2.5 s of playback gives progress 250, one unit per 10 ms, with 10 units of tolerance.
        assertEquals(250, ((SeekBar) page.findViewById(R.id.seekBar)).getProgress(), 10);
        // 2.5 s is shown as 00:02, in whole seconds.
        assertEquals("00:02", text(page, R.id.tvCurrentTime));

        // half the time the four lines take to say: the engine gives 50, the page 50 * 1.4
        TaskHost.say(page, 2080);
        assertEquals("70", TaskHost.score(page));
        Map<String, Object> passage = TaskHost.question("st1001-1", "q122");
        // The stored answer can arrive after the shown score, so the test waits for IsDone before
        // checking it and its parent q121.
        Host.waitFor(() -> Boolean.TRUE.equals(passage.get("IsDone")), 10000);
        assertEquals(70, passage.get("Score"));
        assertEquals(70, TaskHost.question("st1001-1", "q121").get("Score"));
    }

    @Test
    public void silenceStillScoresEight() throws Exception {
        // Zero voiced milliseconds means the recording is all silence.
        TaskHost.say(page, 0);
        assertEquals("8", TaskHost.score(page));
    }

    /** A scoring that fails (the recording cannot be stored) or that the pupil leaves unfinished frees the recorder again. */
    @Test
    public void recorderIsFreeAgainWhenTheScoringFailsOrIsLeft() throws Exception {
        // Map.put returns the previous uploads value, which is kept so it can be restored.
        Object uploads = StandInServer.state().put("uploads", "broken");
        TaskHost.say(page, 500);
        // After the failed upload, the record button is enabled again, as are the original's play
        // button, and the tips text is cleared.
        Host.waitFor(() -> page.findViewById(R.id.imageButton_record).isEnabled(), 10000);
        assertEquals("网络异常，请重试！", ShadowToast.getTextOfLatestToast());
        assertTrue(page.findViewById(R.id.imgPlayMp3).isEnabled());
        assertEquals("", text(page, R.id.textView_evaluate_tips));

        StandInServer.state().put("uploads", uploads);
        // Notes the threads alive before the second reading, so the OralEval threads this reading
        // starts can be picked out.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Set<Thread> scoring;
        synchronized (StandInServer.LOCK) { // the recording is stored (and scored) only after the page is left
            TaskHost.say(page, 500);
            scoring = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("OralEval") && !before.contains(t)).collect(Collectors.toSet());
            // Runs pending main-thread work before moving to page 4, which leaves the passage page
            // while the lock still holds the upload back.
            shadowOf(Looper.getMainLooper()).idle();
            TaskHost.page(screen, 4);
        }
        // Once the lock is released, the recording is stored under an oraleval/ key.
        Host.waitFor(() -> StandInServer.map("uploads").keySet().stream().anyMatch(k -> k.startsWith("oraleval/")), 10000);
        // its result reaches the page after the upload: it is dropped only while the page is left
        Host.waitFor(() -> scoring.stream().noneMatch(Thread::isAlive), 10000);
        // Back on the page, a full reading shows 70 again, which proves the recorder was freed.
        TaskHost.page(screen, 3);
        TaskHost.say(page, 2080);
        assertEquals("70", TaskHost.score(page));
    }

    /** Letting go of the seek bar plays the original from there and stops the pupil's own recording. */
    @Test
    public void seekBarStopsTheOwnRecording() throws Exception {
        TaskHost.say(page, 2080);
        TaskHost.score(page);
        Map<String, Object> passage = TaskHost.question("st1001-1", "q122");
        Host.waitFor(() -> Boolean.TRUE.equals(passage.get("IsDone")), 10000);
        // Registers the pupil's own recording URL from the server with a 5 s length, so it can be
        // played.
        TaskHost.media((String) passage.get("Url"), 5000);
        TaskHost.tap(page.findViewById(R.id.imgPlay));
        // mediaPlayer plays the pupil's recording, while mediaPlayerRecord plays the original.
        MediaPlayer own = ReflectionHelpers.getField(fragment(3), "mediaPlayer");
        Host.waitFor(own::isPlaying, 5000);

        SeekBar bar = page.findViewById(R.id.seekBar);
        // Drives the bar's listener as a finger would: start tracking, move, then let go.
        SeekBar.OnSeekBarChangeListener finger = shadowOf(bar).getOnSeekBarChangeListener();
        finger.onStartTrackingTouch(bar);
        // 500 units of 10 ms is the 5 s point of the original.
        bar.setProgress(500);
        finger.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("00:05", text(page, R.id.tvCurrentTime));
        // Playing the original from the new point has stopped the pupil's player.
        assertEquals(false, own.isPlaying());
    }

    /** The original's player goes with the page, also when it was only paused. */
    @Test
    public void originalIsReleasedWithThePage() throws Exception {
        page.findViewById(R.id.imgPlayMp3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        TaskHost.tap(page.findViewById(R.id.imgPlayMp3));
        // mediaPlayerRecord is the original's player, paused by the second tap.
        MediaPlayer original = ReflectionHelpers.getField(fragment(3), "mediaPlayerRecord");
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(original).getState());
        Host.close(screen);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(original).getState());
    }

    /**
     * Returns the fragment behind a pager position, so its private players can be read by
     * reflection.
     */
    private Fragment fragment(int position) {
        return ((FragmentPagerAdapter) ((ViewPager) screen.findViewById(R.id.viewpager)).getAdapter()).getItem(position);
    }
}
