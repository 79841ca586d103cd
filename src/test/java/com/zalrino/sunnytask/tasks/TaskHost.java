/*
 * Helpers that act as the device and the signed-in pupil: they seed the app's preferences,
 * register media lengths with the player shadow, feed AudioRecord a synthetic voice and drive
 * TaskInfoActivity's pager. voice and spoken share the static samplesRead counter. voice resets it
 * and installs a source that advances it, while spoken, polled by say on the test thread, reads
 * it. The task and question lookups return StandInServer's maps, which the tests read to see what
 * the app saved.
 */
package com.zalrino.sunnytask.tasks;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.Host;
import com.zalrino.sunnytask.activity.TaskInfoActivity;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;


import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.Map;

import stubserver.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** The host's part in the task tests: a signed-in pupil, the media behind the task's URLs, a voice at the microphone. */
final class TaskHost {
    /** 16-bit samples handed to AudioRecord so far (the source is asked for anew on every read). */
    static volatile int samplesRead;

    private TaskHost() {
    }

    /** The state a log-in leaves in the app's preferences; returns the server's task list. */
    static List<Map<String, Object>> signIn(String userId) throws Exception {
        SharedPreferencesUtil.saveUserDataToPreferences("", userId, "pupil", "123456", "小明", 1, 1, "");
        for (Map<String, Object> t : StandInServer.list("stuTasks")) {
            for (Map<String, Object> q : questions(t)) {
                for (String key : new String[]{"Mp3Url", "Url"}) {
                    // Every question's model audio and recording URL gets a 1000 ms length so the
                    // player shadow can prepare it; the task list is then fetched again for the
                    // return value.
                    media((String) q.get(key), 1000);
                }
            }
        }
        return StandInServer.list("stuTasks");
    }

    /** What the device's player knows about a URL: its length in ms. */
    static void media(String url, int durationMs) {
        // Null and empty URLs are skipped, so a question's fields can be passed in directly
        // whether or not they are set.
        if (url != null && !url.isEmpty()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        }
    }

    static void grantMicrophone() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** The pupil speaks (a loud tone) for voicedMs, then is silent; readResult below 0 makes every read fail. */
    static void voice(final int voicedMs, final int readResult) {
        // Resetting the count here means spoken measures only this attempt's audio.
        samplesRead = 0;
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                if (readResult < 0) {
                    return readResult;
                }
                // Fills the buffer with little-endian 16-bit samples at 16 per ms. While voiced,
                // it writes 8 samples of 8000 and then 8 of -8000, a square wave repeating every
                // 16 samples; after that it writes zeros. The i + 1 bound leaves a trailing odd
                // byte unwritten, yet size is always returned.
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    short s = samplesRead < voicedMs * 16 ? (short) (samplesRead % 16 < 8 ? 8000 : -8000) : 0;
                    data[i] = (byte) s;
                    data[i + 1] = (byte) (s >> 8);
                    samplesRead++;
                }
                return size;
            }
        });
    }

    /** True once the microphone has given ms of audio. */
    static boolean spoken(int ms) {
        // At 16 samples per ms, spoken(420) needs 6720 samples.
        return samplesRead >= ms * 16;
    }

    /** TaskInfoActivity started as the unfinished list starts it, once its pages are up. */
    static TaskInfoActivity open(String taskId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskInfoActivity.class).putExtra("taskID", taskId);
        final TaskInfoActivity screen = Host.start(TaskInfoActivity.class, intent);
        // A non-null adapter is taken as the sign that the task's pages are up.
        Host.waitFor(() -> ((ViewPager) screen.findViewById(R.id.viewpager)).getAdapter() != null, 10000);
        return screen;
    }

    /** Turns to a page (as a swipe does) and returns its view. */
    static View page(TaskInfoActivity screen, int position) {
        ViewPager pager = screen.findViewById(R.id.viewpager);
        pager.setCurrentItem(position);
        // Idling the main looper lets the pager attach the page's fragment before its view is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    /** Taps record, speaks for voicedMs (then a little silence), taps record again. */
    static void say(View page, final int voicedMs) throws Exception {
        voice(voicedMs, 0);
        page.findViewById(R.id.imageButton_record).performClick();
        // Waits for voicedMs + 100 ms of samples, so say(page, 320) gives 320 ms of tone and then
        // 100 ms of silence (6720 samples) before the second tap stops recording.
        Host.waitFor(() -> spoken(voicedMs + 100), 10000);
        page.findViewById(R.id.imageButton_record).performClick();
    }

    /** A tap, then the main looper runs (ButterKnife takes one click per looper turn). */
    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Waits until the page shows its score badge, and returns the score shown. */
    static String score(final View page) throws Exception {
        Host.waitFor(() -> page.findViewById(R.id.sorceLayout).getVisibility() == View.VISIBLE, 10000);
        return text(page, R.id.tvScore);
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> questions(Map<String, Object> task) {
        return (List<Map<String, Object>>) task.get("Questions");
    }

    static Map<String, Object> task(String id) {
        return StandInServer.find("stuTasks", "ID", id);
    }

    static Map<String, Object> question(String taskId, String questionId) {
        for (Map<String, Object> q : questions(task(taskId))) {
            // Returns null when the task has no question with that ID.
            if (q.get("QuestionID").equals(questionId)) return q;
        }
        return null;
    }
}
