package com.zalrino.sunnytask.tasks;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.AppTestRunner;
import com.zalrino.sunnytask.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;
import java.util.Map;


import static com.zalrino.sunnytask.tasks.TaskHost.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** C4: reading a passage line by line (M35). */
@RunWith(AppTestRunner.class)
public class PassageTest {
    private View page;

    @Before
    public void setUp() throws Exception {
        TaskHost.signIn("1001");
        TaskHost.grantMicrophone();
        TaskHost.media("http://oss.tasks.example/task/morning.wav", 8000);
        page = TaskHost.page(TaskHost.open("st1001-1"), 3);
    }

    @Test
    public void linesOriginalWithSeekBarAndTheReadingsScore() throws Exception {
        ListView lines = page.findViewById(R.id.listData);
        shadowOf(lines).populateItems();
        assertEquals(4, lines.getCount());
        assertEquals("A: Good morning, Miss White.", ((TextView) lines.getChildAt(0)).getText().toString());
        Host.waitFor(() -> "00:08".equals(text(page, R.id.tvTime)), 5000);

        page.findViewById(R.id.imgPlayMp3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(250, ((SeekBar) page.findViewById(R.id.seekBar)).getProgress(), 10);
        assertEquals("00:02", text(page, R.id.tvCurrentTime));

        // half the time the four lines take to say: the engine gives 50, the page 50 * 1.4
        TaskHost.say(page, 2080);
        assertEquals("70", TaskHost.score(page));
        Map<String, Object> passage = TaskHost.question("st1001-1", "q122");
        Host.waitFor(() -> Boolean.TRUE.equals(passage.get("IsDone")), 10000);
        assertEquals(70, passage.get("Score"));
        assertEquals(70, TaskHost.question("st1001-1", "q121").get("Score"));
    }

    @Test
    public void silenceStillScoresEight() throws Exception {
        TaskHost.say(page, 0);
        assertEquals("8", TaskHost.score(page));
    }
}
