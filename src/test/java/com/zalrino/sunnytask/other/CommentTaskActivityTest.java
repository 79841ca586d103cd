/*
 * Drives the task review screen for task st1001-3 as user 2001. It checks what the screen shows
 * when the task is already evaluated, and what taps do when it is not. open builds the intent with
 * task id, pupil name and evaluation flag, starts the screen and waits until the ratings list has
 * rows. row inflates a list row through the adapter so its current data can be inspected. The
 * playback tests register a recording with Robolectric's media player shadow and advance the main
 * looper to let playback start and end.
 */
package com.zalrino.sunnytask.other;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.AppTestRunner;
import com.zalrino.sunnytask.Host;
import com.zalrino.sunnytask.activity.CommentTaskActivity;
import com.zalrino.sunnytask.adapter.RatingTaskAdpter;
import com.zalrino.sunnytask.utils.MediaPlayerUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class CommentTaskActivityTest {

    @Before
    public void setUp() {
        // signIn clears the cached preferences before saving, so each test starts as user 2001
        // even if an earlier test signed in someone else.
        OtherHost.signIn("2001");
    }

    private static CommentTaskActivity open(String taskId, int isEvaluate) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentTaskActivity.class)
                .putExtra("taskID", taskId).putExtra("stuName", "李小明").putExtra("IsEvaluate", isEvaluate);
        CommentTaskActivity screen = Host.start(CommentTaskActivity.class, intent);
        ListView ratings = screen.findViewById(R.id.listView);
        // Rating rows arrive after the screen starts, so every test waits for at least one before
        // touching any list; 10000 is the limit handed to Host.waitFor.
        Host.waitFor(() -> ratings.getAdapter().getCount() > 0, 10000);
        return screen;
    }

    private static View row(CommentTaskActivity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        // A null convertView makes the adapter inflate a fresh row from its current data, so the
        // row reflects clicks made earlier in the test.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void showsTheStoredLabelsCommentAndAnswers() throws Exception {
        CommentTaskActivity screen = open("st1001-3", 1);
        EditText comment = screen.findViewById(R.id.edInput);
        assertEquals("单词读得很准，句子再读得连贯一些。", comment.getText().toString());
        // With IsEvaluate 1 the stored comment is read-only and the post button is gone; the
        // IsEvaluate 0 tests below can tap labels instead.
        assertFalse(comment.isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.btnPost).getVisibility());

        View reading = row(screen, R.id.listView, 0);
        ViewGroup labels = reading.findViewById(R.id.flowlayout2);
        assertEquals("朗读", text(reading.findViewById(R.id.tvTitle)));
        // In this mode the labels sit in flowlayout2; the toggle test taps children of flowlayout.
        assertEquals(3, labels.getChildCount());
        assertEquals("发音准确", text(labels.getChildAt(0)));

        assertEquals(View.VISIBLE, screen.findViewById(R.id.LayoutDC).getVisibility());
        // The words section is visible with two rows, and the first sentence row of listViewJZ
        // carries the sentence text.
        assertEquals(2, ((ListView) screen.findViewById(R.id.listViewDC)).getAdapter().getCount());
        assertEquals("Hello, I'm Sarah.", text(row(screen, R.id.listViewJZ, 0).findViewById(R.id.tvContent)));
    }

    @Test
    public void aTappedLabelTogglesAndAnAnswerPlays() throws Exception {
        String recording = "http://oss.tasks.example/record/st1001-3/q302.mp3";
        OtherHost.media(recording, 2000);
        CommentTaskActivity screen = open("st1001-3", 0);
        ListView ratings = screen.findViewById(R.id.listView);
        ViewGroup labels = row(screen, R.id.listView, 0).findViewById(R.id.flowlayout);
        labels.getChildAt(1).performClick();
        // The tap is checked through the model, not the view: the second label of the first rating
        // must have IsS set to 1.
        assertEquals(1, ((RatingTaskAdpter) ratings.getAdapter()).getList().get(0).getEvaList().get(1).getIsS());

        ListView words = screen.findViewById(R.id.listViewDC);
        // Word row 1 has no answer, so it only shows a toast; row 0 is the one whose recording was
        // registered above.
        words.performItemClick(null, 1, 1);
        assertEquals("该学生未作答", ShadowToast.getTextOfLatestToast());
        words.performItemClick(null, 0, 0);
        // 500 ms lets the player prepare and start, after which the playing word is drawn in the
        // highlight colour _2D8FE7.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TextView pencil = row(screen, R.id.listViewDC, 0).findViewById(R.id.tvContent);
        assertEquals(screen.getResources().getColor(R.color._2D8FE7), pencil.getCurrentTextColor());
        ImageView trumpet = screen.findViewById(R.id.imgTrumpet2);
        // The trumpet image turns into an animated GIF while the recording plays.
        Host.waitFor(() -> trumpet.getDrawable() instanceof GifDrawable, 10000);
        // 3000 ms more outlasts the 2000 ms recording, so the word's colour must go back to
        // _626262.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        pencil = row(screen, R.id.listViewDC, 0).findViewById(R.id.tvContent);
        assertEquals(screen.getResources().getColor(R.color._626262), pencil.getCurrentTextColor());
    }

    @Test
    public void leavingWhileARecordingPreparesStopsIt() throws Exception {
        String recording = "http://oss.tasks.example/record/st1001-3/q302.mp3";
        // The second MediaInfo argument is a 500 ms preparation delay, so the screen is closed
        // while the player is still preparing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording), new ShadowMediaPlayer.MediaInfo(2000, 500));
        CommentTaskActivity screen = open("st1001-3", 0);
        ((ListView) screen.findViewById(R.id.listViewDC)).performItemClick(null, 0, 0);
        Host.close(screen);
        // 1000 ms passes the 500 ms delay; the shared MediaPlayerUtil player must not start
        // playing for a screen that is gone.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(MediaPlayerUtil.getInstance().isPlaying());
    }
}
