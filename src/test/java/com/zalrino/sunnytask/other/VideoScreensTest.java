package com.zalrino.sunnytask.other;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.king.stsunnytaskstu.R;
import com.kingsunsoft.ijkplayerlibrary.media.IjkVideoView;
import com.zalrino.sunnytask.AppTestRunner;
import com.zalrino.sunnytask.Host;
import com.zalrino.sunnytask.activity.CopyFullScreenActivity;
import com.zalrino.sunnytask.activity.FullScreenActivity;
import com.zalrino.sunnytask.activity.TestPalyActivity;
import com.zalrino.sunnytask.activity.TestVedioAvtivity;
import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.fragment.CopyM37Fragment;
import com.zalrino.sunnytask.fragment.CopyM38Fragment;
import com.zalrino.sunnytask.fragment.CopyOtherM37Fragment;
import com.zalrino.sunnytask.fragment.IJKM37Fragment;
import com.zalrino.sunnytask.fragment.M37Fragment;
import com.zalrino.sunnytask.fragment.NewIJKM37Fragment;
import com.zalrino.sunnytask.fragment.OtherM37Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StandInServer;

import static com.zalrino.sunnytask.other.OtherHost.VIDEO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E4: each other video screen plays the task video and hands its time back as its code does. */
@RunWith(AppTestRunner.class)
public class VideoScreensTest {
    /**
     * Questions in the order the pages reported them; assertions read the last entry.
     */
    private final List<Question> reported = new ArrayList<>();
    /** The page's parent (TaskInfoActivity in the running app) that receives 1006 with the question. */
    private final Handler parent = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1006) reported.add((Question) msg.obj);
        }
    };
    /**
     * The video's length in ms from the server, also handed to the platform VideoView as its
     * duration.
     */
    private int length;

    @Before
    public void setUp() {
        OtherHost.signIn("1001");
        // Registering the length here lets every player made in a test prepare VIDEO.
        length = OtherHost.video();
    }

    private static void play(long ms) {
        // Advancing the main looper is how playback time passes, because the shadow player moves
        // its position with the looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Question question(String json) {
        return new Gson().fromJson(json, Question.class);
    }

    private static Question videoQuestion(int minutes) {
        // QuestionTime is in minutes and sets the target: with 1, 20 s watched scores 33 (20/60);
        // with 0, the tests expect 30 s of the 45 s video to score 67.
        return question("{\"QuestionID\":\"q37\",\"QuestionModel\":\"M37\",\"Mp4Url\":\"" + VIDEO + "\",\"QuestionTime\":" + minutes + "}");
    }

    /** Shows the page the way the task pager does: added to an activity, then made the visible page. */
    private static View show(Fragment page) {
        FragmentActivity host = Host.start(FragmentActivity.class, null);
        // The visible hint is set before the page is added, as a pager does, so a page that starts
        // work only when visible does so on creation.
        page.setUserVisibleHint(true);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // play(0) runs the tasks the page posted while it was created.
        play(0);
        return page.getView();
    }

    private static Intent fullScreen(String path, int time) {
        return new Intent(RuntimeEnvironment.getApplication(), FullScreenActivity.class).putExtra("path", path).putExtra("time", time);
    }

    /** Presses back on a full-screen player and returns what it hands back. */
    private static Intent back(Activity screen) {
        // onKeyDown is called directly, so the result must already be RESULT_OK after this call,
        // with no finish cycle in between.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent();
    }

    /** The device's player behind a platform VideoView (Robolectric's VideoView plays nothing itself). */
    private MediaPlayer prepared(VideoView view) throws Exception {
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(VIDEO);
        mp.prepare();
        ShadowVideoView shadow = shadowOf(view);
        assertEquals(VIDEO, shadow.getVideoURIString());
        shadow.setDuration(length);
        shadow.getOnPreparedListener().onPrepared(mp);
        return mp;
    }

    @Test
    public void fullScreenResumesAtTheGivenTimeAndHandsBackWhatWasWatched() {
        FullScreenActivity screen = Host.start(FullScreenActivity.class, fullScreen(VIDEO, 5000));
        play(10000);
        assertEquals("00:45", ((TextView) screen.findViewById(R.id.mediacontroller_time_total)).getText().toString());
        // Starting at 5000 and playing 10000 ms gives a position of 15000 and 10000 ms watched;
        // 00:45 above is the 45 s video.
        Intent result = back(screen);
        // the time watched is counted at each whole second of playback
        assertEquals(15000, result.getIntExtra("time", 0), 1000);
        assertEquals(10000, result.getIntExtra("useTime", 0), 1000);
    }

    /** One tick of a screen's stall check, sent by hand (the screen's wall-clock Timer stopped); a stuck tick reads one position twice. */
    private static void tick(Activity screen, boolean stuck) {
        // Both messages are queued before play(1000) runs them, so the position cannot move
        // between the two reads of a stuck tick.
        Handler check = ReflectionHelpers.getField(screen, "mHandler");
        check.sendEmptyMessage(3);
        if (stuck) check.sendEmptyMessage(3);
        play(1000);
    }

    /** The device's players, in the order they are made. */
    private static List<MediaPlayer> players() {
        List<MediaPlayer> made = new ArrayList<>();
        // The create listener is static on ShadowMediaPlayer, so the returned list collects every
        // player made after this call, in any screen.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(player));
        return made;
    }

    /** The address stops answering while the video plays: the player reports it, and every new load fails. */
    private static void unreachable(List<MediaPlayer> players) {
        // The exception is registered before the error fires, so the reload the error causes fails
        // at setDataSource.
        ShadowMediaPlayer.addException(DataSource.toDataSource(VIDEO), new IOException("unreachable"));
        shadowOf(players.get(players.size() - 1)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        // Runs at most 20 queued tasks and stops once the failure toast shows, so a screen that
        // keeps reloading cannot hang the test.
        for (int i = 0; i < 20 && !"视频加载失败".equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    @Test
    public void fullScreenStopsReloadingAVideoThatCannotLoad() {
        List<MediaPlayer> players = players();
        Host.start(FullScreenActivity.class, fullScreen(VIDEO, 0));
        play(1000);
        int loaded = players.size();
        unreachable(players);
        assertEquals("视频加载失败", ShadowToast.getTextOfLatestToast());
        // Exactly one more player: the one reload after the error, and none once that reload
        // fails.
        assertEquals(loaded + 1, players.size());
    }

    @Test
    public void vitamioTestScreenPlaysThroughItsController() {
        TestVedioAvtivity screen = Host.start(TestVedioAvtivity.class, null);
        io.vov.vitamio.widget.VideoView video = screen.findViewById(R.id.vitamio_videoview);
        play(0);
        assertEquals(length, video.getDuration());
        // a touch shows the controller; its play button starts the video
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The controller's play button is found by the platform id name "pause", in each window
        // the window manager holds, since the controller is not in the activity's own view tree.
        int playButton = Resources.getSystem().getIdentifier("pause", "id", "android");
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews()) {
            if (window.findViewById(playButton) != null) window.findViewById(playButton).performClick();
        }
        play(3000);
        assertTrue(video.isPlaying());
        // 3000 ms of looper time must give a position of 3000, within 100.
        assertEquals(3000, video.getCurrentPosition(), 100);
    }

    @Test
    public void copyFullScreenStartsThePlatformPlayerAtTheGivenTime() throws Exception {
        Intent intent = fullScreen(VIDEO, 5000).setClass(RuntimeEnvironment.getApplication(), CopyFullScreenActivity.class);
        CopyFullScreenActivity screen = Host.start(CopyFullScreenActivity.class, intent);
        // prepared does the prepare step the shadow VideoView cannot, and hands the screen's
        // prepared listener a real prepared player.
        MediaPlayer mp = prepared(screen.findViewById(R.id.vv_dub_play));
        play(0);
        assertTrue(mp.isPlaying());
        // The time extra 5000 becomes the player's position once the prepared callback has run.
        assertEquals(5000, mp.getCurrentPosition());
        assertEquals("00:45", ((TextView) screen.findViewById(R.id.mediacontroller_time_total)).getText().toString());
        // This screen's result also carries spendTime.
        assertTrue(back(screen).hasExtra("spendTime"));
    }

    /** The copy screen with its video started; Robolectric's VideoView does not move by itself, so seekTo stands for playback. */
    private VideoView copyScreenPlaying(int time) throws Exception {
        Intent intent = fullScreen(VIDEO, time).setClass(RuntimeEnvironment.getApplication(), CopyFullScreenActivity.class);
        VideoView video = Host.start(CopyFullScreenActivity.class, intent).findViewById(R.id.vv_dub_play);
        prepared(video);
        video.start();
        return video;
    }

    @Test
    public void copyFullScreenHandsBackWhereItWasPaused() throws Exception {
        VideoView video = copyScreenPlaying(5000);
        Activity screen = (Activity) video.getContext();
        // seekTo stands for 7 s of playback from 5000; pausing must then hand back 12000 as the
        // time.
        video.seekTo(12000);
        screen.findViewById(R.id.mediacontroller_play_pause).performClick();
        assertFalse(video.isPlaying());
        assertEquals(12000, back(screen).getIntExtra("time", 0));
    }

    /** Both platform-player screens: a brief stall, playback goes on, another brief stall over ten seconds later reloads nothing. */
    @Test
    public void fullScreensReloadOnlyAfterTenStuckSeconds() throws Exception {
        List<MediaPlayer> players = players();
        FullScreenActivity full = Host.start(FullScreenActivity.class, fullScreen(VIDEO, 0));
        play(0);
        VideoView copy = copyScreenPlaying(0);
        Activity[] screens = {full, (Activity) copy.getContext()};
        int loaded = players.size();
        for (Activity screen : screens) {
            // destoryTimer stops each screen's own Timer, so only the hand-sent ticks drive the
            // stall check.
            ReflectionHelpers.callInstanceMethod(screen, "destoryTimer");
            // First brief stall: a stuck tick on each screen.
            tick(screen, true);
        }
        // Moving the copy's position, then ticking once without a stuck read, ends the first stall
        // on both screens.
        copy.seekTo(3000);
        for (Activity screen : screens) tick(screen, false);
        Thread.sleep(10100); // the check measures a stall on the wall clock
        copy.seekTo(4000);
        // This stall starts fresh, so although over ten seconds have passed since the first,
        // neither screen reloads and the player count is unchanged.
        for (Activity screen : screens) tick(screen, true);
        assertEquals(loaded, players.size());
        assertTrue(copy.isPlaying());
    }

    @Test
    public void copyFullScreenStopsReloadingAVideoThatCannotLoad() throws Exception {
        ShadowVideoView video = shadowOf(copyScreenPlaying(0));
        // The first error causes one reload; the second, standing for that reload failing, must
        // give the failure toast instead of another reload.
        video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO); // the reload fails too
        assertEquals("视频加载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ijkTestScreenPlaysInLandscape() {
        Intent intent = fullScreen(VIDEO, 0).setClass(RuntimeEnvironment.getApplication(), TestPalyActivity.class);
        TestPalyActivity screen = Host.start(TestPalyActivity.class, intent);
        play(2000);
        IjkVideoView video = screen.findViewById(R.id.video_view);
        assertTrue(video.isPlaying());
        assertEquals(2000, video.getCurrentPosition(), 100);
        // The test screen requests landscape orientation for itself.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
    }

    @Test
    public void ijkTestScreenControlsWorkAndItsPlayerEndsWithIt() {
        Intent intent = fullScreen(VIDEO, 0).setClass(RuntimeEnvironment.getApplication(), TestPalyActivity.class);
        TestPalyActivity screen = Host.start(TestPalyActivity.class, intent);
        play(2000);
        IjkVideoView video = screen.findViewById(R.id.video_view);
        // Paused at about 2000; the extra second of looper time must not move the handed-back time
        // past 2000, within 100.
        screen.findViewById(R.id.mediacontroller_play_pause).performClick();
        assertFalse(video.isPlaying());
        play(1000);
        screen.findViewById(R.id.backLayout).performClick();
        assertEquals(2000, shadowOf(screen).getResultIntent().getIntExtra("time", 0), 100);

        TestPalyActivity again = Host.start(TestPalyActivity.class, intent);
        play(2000);
        IjkVideoView video2 = again.findViewById(R.id.video_view);
        Host.close(again); // left by the system back key, not through gotoBack
        // Closing without gotoBack must still stop the player.
        assertFalse(video2.isPlaying());
    }

    /** Vitamio (M37Fragment) and ijkplayer pages: play 30 s of 45 s, score 67, report it to the parent. */
    private void pagePlaysAndReports(Fragment page, Question q) {
        View view = show(page);
        // The page does not start on its own; the play button starts it.
        view.findViewById(R.id.mediacontroller_play_pause).performClick();
        play(30000);
        // 30 s of the 45 s video gives spendTime 30, score 67 (30/45) and isRight 1, and the same
        // Question object must reach the parent.
        assertEquals(30, q.getSpendTime());
        assertEquals(67, q.getScore());
        assertEquals(1, q.isRight());
        assertEquals(q, reported.get(reported.size() - 1));
        assertEquals("累计播放时长：00:30", ((TextView) view.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void vitamioPagePlaysAndReports() {
        Question q = videoQuestion(0);
        pagePlaysAndReports(new M37Fragment(q, "StuDoWork", parent, 0), q);
    }

    @Test
    public void ijkPagesPlayAndReport() {
        Question q = videoQuestion(0);
        pagePlaysAndReports(new IJKM37Fragment(q, "StuDoWork", parent, 0), q);
        Question q2 = videoQuestion(0);
        pagePlaysAndReports(new CopyOtherM37Fragment(q2, "StuDoWork", parent, 0), q2);
    }

    /** A page the system rebuilt through its empty constructor: tapping play does not crash it. */
    @Test
    public void aRebuiltPageIgnoresThePlayButton() {
        // Each page built with no arguments has no question; the test passes if tapping play and
        // running a second of tasks throws nothing.
        for (Fragment page : new Fragment[]{new CopyOtherM37Fragment(), new IJKM37Fragment(), new M37Fragment(), new OtherM37Fragment(), new CopyM37Fragment(), new NewIJKM37Fragment()}) {
            show(page).findViewById(R.id.mediacontroller_play_pause).performClick();
            play(1000);
        }
    }

    /** A video that stands still while the player still plays: 10 s later the page loads it again. */
    @Test
    public void aFrozenVideoIsReloaded() throws Exception {
        ShadowMediaPlayer.MediaInfo frozen = new ShadowMediaPlayer.MediaInfo(length, 0);
        // From 3000 ms the media buffers for 600000 ms, so the position stands still while the
        // player still reports playing.
        frozen.scheduleBufferUnderrunAtOffset(3000, 600000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), frozen);
        ShadowMediaPlayer.setMediaInfoProvider(source -> frozen); // and the cached copy
        int[] players = {0};
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players[0]++);
        for (Fragment page : new Fragment[]{new IJKM37Fragment(videoQuestion(0), "StuDoWork", parent, 0), new CopyOtherM37Fragment(videoQuestion(0), "StuDoWork", parent, 0)}) {
            // The count is reset for each page, so the loop below stops as soon as that page makes
            // its second player.
            players[0] = 0;
            show(page).findViewById(R.id.mediacontroller_play_pause).performClick();
            // the check runs once a second and measures the 10 s on the device's wall clock
            for (int i = 0; i < 20 && players[0] == 1; i++) {
                // Each round sleeps one real second and advances the looper one second; there are
                // at most 20 rounds, ending early once a reload has made a second player.
                Thread.sleep(1000);
                play(1000);
            }
            // Two players: the first load and the one reload.
            assertEquals(2, players[0]);
            Host.close(page.getActivity());
        }
    }

    /** Closing a page releases its player, also when its video was paused, and ends its speed reports. */
    @Test
    public void aClosedPageReleasesItsPlayer() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        for (Fragment page : new Fragment[]{new IJKM37Fragment(videoQuestion(0), "StuDoWork", parent, 0), new CopyOtherM37Fragment(videoQuestion(0), "StuDoWork", parent, 0), new M37Fragment(videoQuestion(0), "StuDoWork", parent, 0)}) {
            show(page);
            // M37Fragment has no mLoadSpeed; the other pages' speed thread is read before closing
            // so it can be joined afterwards.
            Thread speed = page instanceof M37Fragment ? null : ReflectionHelpers.getField(page, "mLoadSpeed");
            Host.close(page.getActivity());
            // The page's last-made player must have reached END, that is, been released.
            assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
            if (speed != null) {
                // Joins for up to 5000 ms; the thread must have ended by then.
                speed.join(5000);
                assertFalse(speed.isAlive());
            }
        }
        for (Fragment page : new Fragment[]{new OtherM37Fragment(videoQuestion(0), "StuDoWork", parent, 0), new CopyM37Fragment(videoQuestion(0), "StuDoWork", parent)}) {
            View button = show(page).findViewById(R.id.mediacontroller_play_pause);
            ShadowVideoView video = shadowOf((VideoView) page.getView().findViewById(R.id.vv_dub_play));
            button.performClick();
            play(1000);
            button.performClick(); // paused
            play(0);
            Host.close(page.getActivity());
            // The platform VideoView pages must end in STOP even though their video was paused
            // when the page closed.
            assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        }
    }

    /** Platform-VideoView pages: full screen hands back the time watched there; 20 s of 1 min scores 33. */
    private void fullScreenTimeCounts(Fragment page, Question q) throws Exception {
        View view = show(page);
        prepared(view.findViewById(R.id.vv_dub_play));
        view.findViewById(R.id.mediacontroller_full).performClick();
        // The page only records the start of FullScreenActivity. The test starts that activity
        // from the recorded intent and passes its result back to the page by hand, with request
        // code 1916.
        Intent open = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), open.getComponent().getClassName());
        FullScreenActivity full = Host.start(FullScreenActivity.class, open);
        // 20500 ms ensures 20 whole seconds are counted; 20 of the 60 s target scores 33.
        play(20500);
        page.onActivityResult(1916, Activity.RESULT_OK, back(full));
        play(0);
        assertEquals(20, q.getSpendTime());
        assertEquals(33, q.getScore());
        assertEquals(q, reported.get(reported.size() - 1));
    }

    @Test
    public void otherPageCountsTheFullScreenTime() throws Exception {
        Question q = videoQuestion(1);
        fullScreenTimeCounts(new OtherM37Fragment(q, "StuDoWork", parent, 0), q);
    }

    @Test
    public void copyPageCountsTheFullScreenTime() throws Exception {
        Question q = videoQuestion(1);
        fullScreenTimeCounts(new CopyM37Fragment(q, "StuDoWork", parent), q);
    }

    /** Pause and play again on the page: the next progress tick. */
    private static void playOn(Fragment page) {
        View button = page.getView().findViewById(R.id.mediacontroller_play_pause);
        button.performClick();
        // Each toggle is followed by play(0) so the page's click handling runs before the next
        // toggle.
        play(0);
        button.performClick();
        play(0);
    }

    /** Players that really play: 10 s inline, pause, 20 s in full screen from there, back. */
    private void inlineThenFullScreen(Fragment page) {
        View view = show(page);
        view.findViewById(R.id.mediacontroller_play_pause).performClick();
        play(10000);
        view.findViewById(R.id.mediacontroller_play_pause).performClick();
        play(0);
        view.findViewById(R.id.mediacontroller_full).performClick();
        FullScreenActivity full = Host.start(FullScreenActivity.class, shadowOf(page.getActivity()).getNextStartedActivity());
        play(20500);
        page.onActivityResult(1916, Activity.RESULT_OK, back(full));
        play(0);
    }

    @Test
    public void theNextTickKeepsTheFullScreenTime() throws Exception {
        Question other = videoQuestion(1);
        Fragment page = new OtherM37Fragment(other, "StuDoWork", parent, 0);
        fullScreenTimeCounts(page, other);
        playOn(page);
        // After the next tick, spendTime is still 20: the time watched in full screen is neither
        // lost nor added twice.
        assertEquals(20, other.getSpendTime());
        Question copy = videoQuestion(1);
        page = new CopyM37Fragment(copy, "StuDoWork", parent);
        fullScreenTimeCounts(page, copy);
        playOn(page);
        assertEquals(20, copy.getSpendTime());

        Question vitamio = videoQuestion(1);
        page = new M37Fragment(vitamio, "StuDoWork", parent, 0);
        inlineThenFullScreen(page);
        playOn(page);
        // 10 s inline plus 20 s in full screen makes 30, within 1; for the ijk page, 30 of 60 s
        // scores 50, within 2.
        assertEquals(30, vitamio.getSpendTime(), 1);
        Question ijk = videoQuestion(1);
        page = new CopyOtherM37Fragment(ijk, "StuDoWork", parent, 0);
        inlineThenFullScreen(page);
        playOn(page);
        assertEquals(30, ijk.getSpendTime(), 1);
        assertEquals(50, ijk.getScore(), 2);
    }

    /** A video the device cannot open: each page tries it once more, then leaves it stopped. */
    @Test
    public void aFailingVideoIsReloadedOnce() {
        // Every load of VIDEO throws for the rest of the test.
        ShadowMediaPlayer.addException(DataSource.toDataSource(VIDEO), new IOException("no network"));
        int[] players = {0};
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // Creating more than 30 players means reloading with no end, and the listener stops
            // the test there.
            if (++players[0] > 30) throw new AssertionError("reloads without end");
        });
        show(new IJKM37Fragment(videoQuestion(0), "StuDoWork", parent, 0));
        show(new M37Fragment(videoQuestion(0), "StuDoWork", parent, 0));
        show(new CopyOtherM37Fragment(videoQuestion(0), "StuDoWork", parent, 0));
        play(5000);
        // Three pages, each with one load and one retry, make 6 players.
        assertEquals(6, players[0]);
        // the platform player's own error reports: a reload sets new listeners, a second error none
        for (Fragment page : new Fragment[]{new OtherM37Fragment(videoQuestion(0), "StuDoWork", parent, 0), new CopyM37Fragment(videoQuestion(0), "StuDoWork", parent)}) {
            ShadowVideoView video = shadowOf((VideoView) show(page).findViewById(R.id.vv_dub_play));
            // The first error reloads and installs a new error listener; an error on that listener
            // installs none, so the same listener stays set.
            video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            MediaPlayer.OnErrorListener reloaded = video.getOnErrorListener();
            reloaded.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            assertSame(reloaded, video.getOnErrorListener());
        }
    }

    @Test
    public void videoReplyPageReportsTheWrittenAnswer() {
        Question q = question("{\"QuestionID\":\"q712\",\"QuestionModel\":\"M38\",\"SecondContent\":\"介绍你自己\"}");
        View view = show(new CopyM38Fragment(q, "StuDoWork", parent));
        ((EditText) view.findViewById(R.id.edPut)).setText("My name is Li Xiaoming.");
        play(0);
        // After the text changes and the looper runs, the parent has received the question with
        // the typed text as StuContent.
        assertEquals("My name is Li Xiaoming.", reported.get(reported.size() - 1).getStuContent());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void videoReplyReviewShowsOnlyTheChosenLabels() {
        Map<String, Object> stored = null;
        for (Map<String, Object> q : (List<Map<String, Object>>) StandInServer.find("stuTasks", "ID", "st1001-v2").get("Questions")) {
            if ("q812".equals(q.get("QuestionID"))) stored = q;
        }
        // In "check" mode the page shows the stored score and comment, and its label list holds
        // only the two chosen labels.
        View view = show(new CopyM38Fragment(question(new Gson().toJson(stored)), "check", parent));
        assertEquals("85", ((TextView) view.findViewById(R.id.tvScore1)).getText().toString());
        assertEquals("评    语：   发音清楚，表达自然，继续加油！", ((TextView) view.findViewById(R.id.tvRating)).getText().toString());
        assertEquals(2, ((ListView) view.findViewById(R.id.listView)).getAdapter().getCount());
    }
}
