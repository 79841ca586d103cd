/*
 * Tests the listening page of TaskInfoActivity, whose score depends on how long the pupil plays
 * the recording. Playback time is advanced on Robolectric's main looper instead of being waited
 * for. Each test opens a task through TaskHost, plays and pauses with taps, leaves by submitting,
 * going back or closing, and then reads the scores stored on the server.
 */
package com.zalrino.sunnytask.tasks;

import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.AppTestRunner;
import com.zalrino.sunnytask.Host;
import com.zalrino.sunnytask.activity.TaskInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;


import static com.zalrino.sunnytask.tasks.TaskHost.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** C5: listening (M36), scored by the time listened. */
@RunWith(AppTestRunner.class)
public class ListenTest {

    @Before
    public void setUp() throws Exception {
        TaskHost.signIn("1001");
        // Both recordings last 20 s, shorter than the 30 s listened to in the loop test.
        TaskHost.media("http://oss.tasks.example/task/colours.wav", 20000);
        TaskHost.media("http://oss.tasks.example/task/sarah.wav", 20000);
    }

    private static void listen(long ms) {
        // Advances the main looper's clock by ms and runs every task due in that time, so playback
        // and timers move without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void loopHalfOfTheMinuteAskedAndSubmit() throws Exception {
        TaskInfoActivity screen = TaskHost.open("st1001-2");
        View page = TaskHost.page(screen, 0);
        // The page asks for 1 here, and the results below fit one minute, of which 30 s scores 50.
        assertEquals("1", text(page, R.id.tvPlayTime));
        // imgAgain is tapped before play so that the 20 s recording keeps going past its end; 30.5
        // s of looper time is counted as 00:30.
        TaskHost.tap(page.findViewById(R.id.imgAgain));
        TaskHost.tap(page.findViewById(R.id.imgPaly));
        listen(30500);
        assertEquals("累计播放时长：00:30", text(page, R.id.tvTime));
        TaskHost.tap(page.findViewById(R.id.imgPaly));

        // nothing is left unfinished, so submitting asks nothing
        TaskHost.tap(screen.findViewById(R.id.rightLayout));
        Host.waitFor(screen::isFinishing, 10000);
        Map<String, Object> listening = TaskHost.question("st1001-2", "q202");
        // 30 of 60 s gives 50, and the parent q201 and the whole task get the same value.
        assertEquals(50, listening.get("Score"));
        assertEquals(30, listening.get("SpendTime"));
        assertEquals(50, TaskHost.question("st1001-2", "q201").get("Score"));
        assertEquals(50, TaskHost.task("st1001-2").get("Score"));
    }

    /** Without a time asked, the score is the share of the recording reached. */
    @Test
    public void scoreIsTheShareOfTheRecordingHeard() throws Exception {
        TaskInfoActivity screen = TaskHost.open("st1001-1");
        View page = TaskHost.page(screen, 4);
        // Waits until the page has filled tvPlayTime before playing.
        Host.waitFor(() -> "1".equals(text(page, R.id.tvPlayTime)), 5000);
        TaskHost.tap(page.findViewById(R.id.imgPaly));
        listen(15000);
        TaskHost.tap(page.findViewById(R.id.imgPaly));
        // Going back instead of submitting still stores the score.
        TaskHost.tap(screen.findViewById(R.id.leftLayout));
        Host.waitFor(screen::isFinishing, 10000);
        // 15 of the recording's 20 s gives 75, and the parent q131 gets the same.
        assertEquals(75, TaskHost.question("st1001-1", "q132").get("Score"));
        assertEquals(75, TaskHost.question("st1001-1", "q131").get("Score"));
    }

    /** The player goes with the page, also when the pupil had paused it. */
    @Test
    public void playerIsReleasedWithThePage() throws Exception {
        TaskInfoActivity screen = TaskHost.open("st1001-1");
        View page = TaskHost.page(screen, 4);
        Host.waitFor(() -> "1".equals(text(page, R.id.tvPlayTime)), 5000);
        TaskHost.tap(page.findViewById(R.id.imgPaly));
        listen(2000);
        TaskHost.tap(page.findViewById(R.id.imgPaly));
        ViewPager pager = screen.findViewById(R.id.viewpager);
        // Takes the page fragment's own player from its field mediaPlayer.
        MediaPlayer player = ReflectionHelpers.getField(((FragmentPagerAdapter) pager.getAdapter()).getItem(4), "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        Host.close(screen);
        // END means the player was released when the screen closed, even though it was only
        // paused.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
