/*
 * Robolectric tests that drive the seed task's two video pages inside TaskInfoActivity: inline and
 * full-screen playback and the time it counts, the full-screen player's stall and failure
 * handling, release on close, recording or picking a video answer and uploading it, and the review
 * screen's rating and download. setUp logs in pupil 1001 and tells ShadowMediaPlayer the task
 * video's length and size. Each test then opens a page with open(), moves the main looper on with
 * play() and click(), and reads the server's copy back with leave() or uploaded(). The field task
 * must be set, by open() or directly, before page(), leave(), pick() or menu() run.
 */
package com.zalrino.sunnytask.video;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.AppTestRunner;
import com.zalrino.sunnytask.Host;
import com.zalrino.sunnytask.activity.FullScreenActivity2019;
import com.zalrino.sunnytask.activity.ManageDetailsClassDetailsActivity;
import com.zalrino.sunnytask.activity.TaskInfoActivity;
import com.zalrino.sunnytask.activity.YWRecordVideoActivity;
import com.zalrino.sunnytask.fragment.BaseFragment;
import com.zalrino.sunnytask.fragment.M38Fragment;
import com.zalrino.sunnytask.fragment.NewIJKM37Fragment;
import com.zalrino.sunnytask.utils.MyProgressDialog;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import stubserver.StandInServer;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs C6 (watch the task video) and C7 (video answer) through TaskInfoActivity, task st1001-v1 of the seed data. */
@RunWith(AppTestRunner.class)
public class VideoTaskTest {
    /**
     * The seed task's video question plays this URL; setUp gives it a 60 s length, and
     * aMissingVideoIsReloadedOnce finds questions by it.
     */
    private static final String VIDEO = "http://cdn.example/videos/hello.mp4";
    /**
     * Controller of the TaskInfoActivity now on screen; page(), leave() and pick() read it, so
     * each test sets it before calling them.
     */
    private ActivityController<TaskInfoActivity> task;
    /**
     * Static because the Gallery provider, which Robolectric creates itself, has to read the path
     * it hands out.
     */
    private static String gallery;

    @Before
    public void setUp() {
        // Set again before every test, which undoes the .3gp path that onlyMp4FilesArePicked puts
        // here.
        gallery = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "clip.mp4").getPath();
        // preferences is static and outlives a test, so it is cleared before being set up again
        // for this test's application.
        SharedPreferencesUtil.preferences = null;
        SharedPreferencesUtil.initPreferences(RuntimeEnvironment.getApplication());
        // The user id "1001" saved here reappears in the uploaded object key checked in
        // recordsWritesAndUploadsAVideoAnswer (st1001-v1/1001/q712_…).
        SharedPreferencesUtil.saveUserDataToPreferences("", "1001", "pupil01", "123456", "李小明", 1, 0, "");
        // the device's decoder: the task video is one minute long, the videos are 640x360
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Every player the app makes reports 640x360. A test that calls setCreateListener again
        // replaces this listener, and its players then get no size from here.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 640);
            ReflectionHelpers.setField(shadow, "videoHeight", 360);
        });
    }

    @Test
    public void watchesTheVideoInlineAndFullScreen() throws Exception {
        View page = open("st1001-v1", NewIJKM37Fragment.class);
        // The controller shows 01:00 only once the player has read the 60000 ms length, so this
        // waits until the video is prepared.
        Host.waitFor(() -> "01:00".equals(text(page, io.vov.vitamio.R.id.mediacontroller_time_total)), 10000);
        click(page, io.vov.vitamio.R.id.mediacontroller_play_pause);
        // play(20) idles 20.5 s, which is why the tally reads 00:20.
        play(20);
        assertEquals("累计播放时长：00:20", text(page, R.id.tv_name));

        click(page, R.id.mediacontroller_full);
        ShadowActivity.IntentForResult full = shadowOf(task.get()).getNextStartedActivityForResult();
        // The full-screen intent carries the inline position in milliseconds: 20 s played gives
        // 20000, which is 20 here.
        assertEquals(20, full.intent.getIntExtra("time", 0) / 1000);
        // Paused and stopped as the system would do while the full-screen player covers the task
        // screen.
        task.pause().stop();
        ActivityController<FullScreenActivity2019> screen = Host.screen(FullScreenActivity2019.class, full.intent);
        // From 20 s, 41.5 s of idling would pass 61.5 s, but the player stops at the video's 60 s
        // end, so the time handed back is exactly 60000.
        play(41);
        Intent back = close(screen);
        assertEquals(60000, back.getIntExtra("time", 0));
        // Delivers the player's result as onActivityResult would receive it, and then the task
        // screen comes back to the front.
        shadowOf(task.get()).receiveResult(full.intent, Activity.RESULT_OK, back);
        task.restart().start().resume();
        play(5);
        // 01:05 is 20 s inline, plus 40 s in full screen (from 20 s to 60 s), plus 5 s inline
        // after coming back.
        assertEquals("累计播放时长：01:05", text(page, R.id.tv_name));

        Map<String, Object> watched = leave("q702");
        assertEquals(100, watched.get("Score"));
        // SpendTime is in seconds and matches the 65 s tally shown on the page.
        assertEquals(65, watched.get("SpendTime"));
        assertEquals(Boolean.TRUE, watched.get("IsDone"));
    }

    /** The full-screen player started on the task video by itself; the device's players are recorded as they are made. */
    private static FullScreenActivity2019 fullScreen(List<MediaPlayer> players) {
        // Replaces setUp's listener, so these players get no 640x360 size; every player made,
        // reloads included, is appended, and its count shows how often the video was loaded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FullScreenActivity2019.class).putExtra("path", VIDEO);
        FullScreenActivity2019 screen = Host.start(FullScreenActivity2019.class, i);
        // Runs the posted start-up work so the first player exists before the caller counts
        // players.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** One tick of the player's stall check, sent by hand (its wall-clock Timer stopped); a stuck tick reads one position twice. */
    private static void tick(FullScreenActivity2019 screen, boolean stuck) {
        Handler check = ReflectionHelpers.getField(screen, "mHandler");
        check.sendEmptyMessage(3);
        // Both messages sit in the queue before the looper runs, so they handle the same playback
        // position.
        if (stuck) check.sendEmptyMessage(3);
        // Runs the queued ticks and moves the player one second on before the next tick.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }

    /** A brief stall, playback goes on, then another brief stall over ten seconds later: nothing is reloaded. */
    @Test
    public void fullScreenReloadsOnlyAfterTenStuckSeconds() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        FullScreenActivity2019 screen = fullScreen(players);
        // Stops the screen's own Timer first, so that only the hand-sent ticks below reach the
        // check.
        ReflectionHelpers.callInstanceMethod(screen, "destoryTimer");
        // Baseline after start-up; any reload during the ticks would make the list longer than
        // this.
        int loaded = players.size();
        tick(screen, true);
        // A tick that sees the position move; the next stall counts from scratch after it.
        tick(screen, false);
        // 10.1 s of real time passes between the two stalls, so a check that timed from the first
        // stuck tick rather than the latest would reload here.
        Thread.sleep(10100); // the check measures a stall on the wall clock
        tick(screen, true);
        assertEquals(loaded, players.size());
    }

    @Test
    public void fullScreenStopsReloadingAVideoThatCannotLoad() {
        List<MediaPlayer> players = new ArrayList<>();
        fullScreen(players);
        int loaded = players.size();
        // the address stops answering while the video plays: the player reports it, and every new load fails
        ShadowMediaPlayer.addException(DataSource.toDataSource(VIDEO), new IOException("unreachable"));
        // The newest player reports an I/O error as a device player would.
        shadowOf(players.get(loaded - 1)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        // Runs main-looper tasks one at a time, at most 20, until the failure toast shows; the
        // bound keeps the loop from running forever if it never does.
        for (int i = 0; i < 20 && !"视频加载失败".equals(ShadowToast.getTextOfLatestToast()); i++) {
            ShadowLooper.runMainLooperOneTask();
        }
        assertEquals("视频加载失败", ShadowToast.getTextOfLatestToast());
        // Exactly one more player: the video was reloaded once after the error, and after that
        // failed load it was not reloaded again.
        assertEquals(loaded + 1, players.size());
    }

    @Test
    public void closingTheTaskReleasesAVideoThatIsNotPlaying() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Keeps the shadow of every player the page makes, so players that were replaced are
        // checked as well as the last one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        View page = open("st1001-v1", NewIJKM37Fragment.class);
        Host.waitFor(() -> "01:00".equals(text(page, io.vov.vitamio.R.id.mediacontroller_time_total)), 10000);
        Thread speed = null; // the page's download-speed reports
        for (Fragment f : task.get().getSupportFragmentManager().getFragments()) {
            // Takes the download-speed thread from the fragment whose view is the page that was
            // opened.
            if (f.getView() == page) speed = ReflectionHelpers.getField(f, "mLoadSpeed");
        }
        Host.close(task.get());
        assertFalse(players.isEmpty());
        // Every player recorded must have reached END, that is, been released, whatever state it
        // was in.
        for (ShadowMediaPlayer player : players) assertEquals(ShadowMediaPlayer.State.END, player.getState());
        // Waits at most 5 s for the thread to finish; if it still runs after that, the assertion
        // below fails.
        speed.join(5000);
        assertFalse(speed.isAlive());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aMissingVideoIsReloadedOnce() throws Exception {
        String missing = "http://cdn.example/videos/missing.mp4";
        // Changes the server's seed data before the page loads, so the page receives the missing
        // URL in place of VIDEO.
        for (Map<String, Object> q : (List<Map<String, Object>>) StandInServer.find("stuTasks", "ID", "st1001-v1").get("Questions")) {
            if (VIDEO.equals(q.get("Mp4Url"))) q.put("Mp4Url", missing);
        }
        // Every attempt to load the missing URL throws.
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("not found"));
        int[] players = {0};
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // Stops a reload loop with a failure after ten players instead of letting the test
            // hang.
            if (++players[0] > 10) throw new AssertionError("reloads without end");
        });
        open("st1001-v1", NewIJKM37Fragment.class);
        play(5);
        // Two players: the first load and exactly one reload.
        assertEquals(2, players[0]);
    }

    @Test
    public void aFrozenVideoIsReloaded() throws Exception {
        ShadowMediaPlayer.MediaInfo frozen = new ShadowMediaPlayer.MediaInfo(60000, 0);
        // At 3 s the position stops moving for 600 s, far longer than the test runs, while the
        // player stays in its playing state.
        frozen.scheduleBufferUnderrunAtOffset(3000, 600000); // stands still while the player plays
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), frozen);
        // Every data source gets the frozen info, which covers a cached copy whose path the test
        // does not know.
        ShadowMediaPlayer.setMediaInfoProvider(source -> frozen); // and the cached copy
        int[] players = {0};
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players[0]++);
        View page = open("st1001-v1", NewIJKM37Fragment.class);
        click(page, io.vov.vitamio.R.id.mediacontroller_play_pause);
        // the check runs once a second and measures the 10 s on the device's wall clock
        for (int i = 0; i < 20 && players[0] == 1; i++) {
            Thread.sleep(1000);
            ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        }
        // Exactly two players: the first load and one reload after the ten-second freeze.
        assertEquals(2, players[0]);
    }

    @Test
    public void recordsWritesAndUploadsAVideoAnswer() throws Exception {
        View page = open("st1001-v1", M38Fragment.class);
        ((EditText) page.findViewById(R.id.edPut)).setText("My name is Li Xiaoming.");
        // Granted before the menu is used, so that neither the task nor the recorder has to ask
        // for permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, RECORD_AUDIO, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        menu(page, R.id.btn_record_video);
        ShadowActivity.IntentForResult record = shadowOf(task.get()).getNextStartedActivityForResult();
        // Starts the recorder with the exact intent the task sent, so it writes to the path the
        // task chose.
        YWRecordVideoActivity camera = Host.start(YWRecordVideoActivity.class, record.intent);
        View button = camera.findViewById(R.id.btnRecord);
        button.performClick();
        // The button is selected while recording is under way.
        assertTrue(button.isSelected());
        // The task passes the output file in "urlPath"; the test writes the footage there itself
        // and gives it a 20 s length.
        String path = record.intent.getStringExtra("urlPath");
        byte[] footage = video(path, 20000); // what the camera writes
        play(20);
        button.performClick();
        assertTrue(camera.isFinishing());
        Intent result = shadowOf(camera).getResultIntent();
        // The recorder returns the recorded length in seconds under "data": 20 s of idling gives
        // 20.
        assertEquals(20, result.getIntExtra("data", 0));
        shadowOf(task.get()).receiveResult(record.intent, shadowOf(camera).getResultCode(), result);

        // The recorded file is deleted after the upload; the checks that follow confirm that the
        // upload ended at 100%.
        Host.waitFor(() -> !new File(path).exists(), 10000);
        MyProgressDialog progress = (MyProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("上传中 100%", progress.tv_msg.getText().toString());
        assertFalse(progress.isShowing());
        String key = uploaded();
        // The server holds byte for byte the 20000 bytes written to the recorded file.
        assertArrayEquals(footage, (byte[]) StandInServer.map("uploads").get(key));
        assertTrue(key.startsWith("st1001-v1/1001/q712_"));
        Map<String, Object> answer = leave("q712");
        // The saved answer points at the URL of the upload.
        assertEquals("http://oss.tasks.example/" + key, answer.get("Url"));
        assertEquals("My name is Li Xiaoming.", answer.get("StuContent"));
        assertEquals(-1, answer.get("Score"));
    }

    @Test
    public void reviewShowsTheRatingAndDownloadsTheVideo() throws Exception {
        String reply = "http://cdn.example/videos/reply-1001.mp4";
        // The pupil's reply video is 30 s long, so the review screen's player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(reply), new ShadowMediaPlayer.MediaInfo(30000, 0));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ManageDetailsClassDetailsActivity.class).putExtra("taskID", "st1001-v2");
        ManageDetailsClassDetailsActivity report = Host.start(ManageDetailsClassDetailsActivity.class, i);
        ListView rows = report.findViewById(R.id.details_list);
        // The report's list fills in from the server after it starts, so the test waits for an
        // adapter.
        Host.waitFor(() -> rows.getAdapter() != null, 10000);
        // Row 1, with id 1, is the M38 question; the view is made fresh, since the list has not
        // been laid out.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1); // the M38 question
        // The review opens a TaskInfoActivity from the intent the report sent; it replaces the
        // task field.
        task = Host.screen(TaskInfoActivity.class, shadowOf(report).getNextStartedActivity());
        View page = page(M38Fragment.class);
        assertEquals("85", text(page, R.id.tvScore1));
        ListView labels = page.findViewById(R.id.listView);
        assertEquals(2, labels.getAdapter().getCount());
        // The second of the two label rows.
        assertEquals("表达：   流利、自然", text(labels.getAdapter().getView(1, null, labels), R.id.tvTitle));
        assertEquals("评    语：   发音清楚，表达自然，继续加油！", text(page, R.id.tvRating));

        click(page, R.id.imgVedio);
        Intent full = shadowOf(task.get()).getNextStartedActivity();
        // In review, tapping the video box starts the full-screen player directly with isCheck
        // true, rather than opening the menu.
        assertTrue(full.getBooleanExtra("isCheck", false));
        ActivityController<FullScreenActivity2019> screen = Host.screen(FullScreenActivity2019.class, full);
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.downLayout).getVisibility());
        // Must come before the download tap, so that when the app binds FileDownloader's service
        // it gets the real service's binder.
        downloadService();
        screen.get().findViewById(R.id.downPro).performClick();
        assertEquals("已添加下载任务", ShadowToast.getTextOfLatestToast());
        File saved = new File(BaseFragment.fileDownPath, "reply-1001.mp4");
        // Waits for the whole 65536-byte file to arrive in the download folder.
        Host.waitFor(() -> saved.length() == 65536, 10000);
        screen.get().findViewById(R.id.downPro).performClick();
        // A second tap is refused because the file is already there.
        assertEquals("视频已存在，不可重复下载", ShadowToast.getTextOfLatestToast());
        close(screen);
    }

    @Test
    public void aVideoOverFiveMinutesIsRefused() throws Exception {
        View page = open("st1001-v1", M38Fragment.class);
        // 303600 ms is 5 min 3.6 s, just over the 300000 ms of five minutes.
        pick(page, 303600);
        assertEquals("视频文件超过5分钟，不允许上传", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, page.findViewById(R.id.imgPlay).getVisibility());
        // The refused video is never sent, so the server holds no key for this task.
        assertNull(uploaded());
    }

    @Test
    public void onlyMp4FilesArePicked() throws Exception {
        View page = open("st1001-v1", M38Fragment.class);
        // The Gallery provider hands out this path but still reports video/mp4, so the .3gp
        // extension is the only thing that differs from the other pick tests.
        gallery = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "clip.3gp").getPath();
        pick(page, 20000);
        assertEquals("请选择视频文件上传", ShadowToast.getTextOfLatestToast());
        assertNull(uploaded());
    }

    @Test
    public void aFailedUploadLeavesTheAnswerAsItWas() throws Exception {
        View page = open("st1001-v1", M38Fragment.class);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the upload fails at once, before any progress is reported.
        shadowOf(network).setActiveNetworkInfo(null);
        pick(page, 20000);
        MyProgressDialog progress = (MyProgressDialog) ShadowDialog.getLatestDialog();
        Host.waitFor(() -> !progress.isShowing(), 10000);
        // The dialog still shows the saving text because no progress ever arrived.
        assertEquals("视频保存...", progress.tv_msg.getText().toString());
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, page.findViewById(R.id.imgPlay).getVisibility());
        // The pupil's gallery file is left in place after the failure.
        assertTrue(new File(gallery).exists());
        // The network comes back before leaving, so that saving the task can reach the server.
        shadowOf(network).setActiveNetworkInfo(online);
        // The answer keeps no URL, because none was ever returned.
        assertNull(leave("q712").get("Url"));
        assertNull(uploaded());
    }

    @Test
    public void anUploadedGalleryVideoStaysOnTheDevice() throws Exception {
        View page = open("st1001-v1", M38Fragment.class);
        pick(page, 20000);
        MyProgressDialog progress = (MyProgressDialog) ShadowDialog.getLatestDialog();
        Host.waitFor(() -> !progress.isShowing(), 10000);
        assertEquals("上传中 100%", progress.tv_msg.getText().toString());
        // Unlike the recorded file in recordsWritesAndUploadsAVideoAnswer, which is deleted after
        // upload, a picked gallery file stays on the device.
        assertTrue(new File(gallery).exists());
        assertEquals("http://oss.tasks.example/" + uploaded(), leave("q712").get("Url"));
    }

    // ---- the host's part and the user's steps ----

    private View open(String taskId, Class<? extends Fragment> kind) throws Exception {
        // The "StuDoWork" type opens the task for the pupil to do, not for review.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TaskInfoActivity.class).putExtra("taskID", taskId).putExtra("type", "StuDoWork");
        task = Host.screen(TaskInfoActivity.class, i);
        // Waits until a page of the asked kind has been created with a view; page() returns null
        // until then.
        Host.waitFor(() -> page(kind) != null, 10000);
        ViewPager pager = task.get().findViewById(R.id.viewpager);
        for (int n = 0; n < pager.getAdapter().getCount(); n++) {
            // Selects every position whose adapter item is of the asked kind, so with several
            // matches the last one wins.
            if (kind.isInstance(((FragmentPagerAdapter) pager.getAdapter()).getItem(n))) pager.setCurrentItem(n); // swipes to it
        }
        // Lets the page change settle before the page's view is read again from the fragment
        // manager.
        ShadowLooper.idleMainLooper();
        return page(kind);
    }

    private View page(Class<? extends Fragment> kind) {
        for (Fragment f : task.get().getSupportFragmentManager().getFragments()) {
            // Returns the first attached fragment of the kind that has a view; it is null until
            // that fragment has been created.
            if (kind.isInstance(f) && f.getView() != null) return f.getView();
        }
        return null;
    }

    /** Leaves the task with back (it saves) and returns the server's copy of the question. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> leave(String questionId) throws Exception {
        // The back key makes the task save and then finish; the wait below ends when it is
        // finishing.
        task.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.waitFor(() -> task.get().isFinishing(), 10000);
        // Always reads task st1001-v1, whichever task was opened; it returns null if no question
        // has that id.
        for (Map<String, Object> q : (List<Map<String, Object>>) StandInServer.find("stuTasks", "ID", "st1001-v1").get("Questions")) {
            if (q.get("QuestionID").equals(questionId)) return q;
        }
        return null;
    }

    /** Back on the full-screen player: it finishes with its result, and the system destroys it. */
    private static Intent close(ActivityController<FullScreenActivity2019> screen) {
        screen.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.get().isFinishing());
        // Taken through pause, stop and destroy as the system would do; the result intent can
        // still be read afterwards.
        screen.pause().stop().destroy();
        return shadowOf(screen.get()).getResultIntent();
    }

    /** Taps the video box and an entry of the menu it opens. */
    private static void menu(View page, int entry) {
        click(page, R.id.imgVedio);
        // The menu is the newest popup window of the application.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A video file on the device: its bytes, and its length for the device's player. */
    private static byte[] video(String path, int durationMs) throws Exception {
        // Always 20000 bytes whatever the duration, seeded from the path's hash, so the same path
        // gives the same bytes.
        byte[] bytes = new byte[20000];
        new Random(path.hashCode()).nextBytes(bytes);
        Files.write(new File(path).toPath(), bytes);
        // Registers the length that the device's player reports for this file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return bytes;
    }

    /** The object key of the one video uploaded to the server, or null. */
    private static String uploaded() {
        for (String key : StandInServer.map("uploads").keySet()) {
            // Only keys under st1001-v1/ count; returns the first one found, or null when nothing
            // was uploaded for that task.
            if (key.startsWith("st1001-v1/")) return key;
        }
        return null;
    }

    /** The pupil picks the gallery's video, a file of the given length whose first frame the device can read. */
    private void pick(View page, int durationMs) throws Exception {
        video(gallery, durationMs);
        // A frame at time 0, so the app can read a thumbnail of the picked video.
        ShadowMediaMetadataRetriever.addFrame(gallery, 0, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        Robolectric.setupContentProvider(Gallery.class, "media");
        menu(page, R.id.btn_pick_video);
        ShadowActivity.IntentForResult picker = shadowOf(task.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        // The picker's answer; Gallery ignores the address and always returns the file at gallery.
        shadowOf(task.get()).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/1")));
        ShadowLooper.idleMainLooper();
    }

    /** The device's media store: the one video it holds is the file at gallery. */
    public static class Gallery extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row with the single column _data, the media store's file-path column; the
            // projection, selection and order are ignored.
            MatrixCursor rows = new MatrixCursor(new String[]{"_data"});
            rows.addRow(new Object[]{gallery});
            return rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider accepts no writes: nothing is inserted, deleted or updated.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The system binds FileDownloader's service (the library's own) when the app asks for it. */
    private static void downloadService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        // Builds FileDownloader's own service and takes the binder it hands out.
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get().onBind(bind);
        // Any bindService call for that component now receives this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class), binder);
    }

    /** Lets the given seconds (and half a second more) pass on the device. */
    private static void play(int seconds) {
        // The extra 500 ms carries playback past the last whole second: play(20) idles 20500 ms.
        ShadowLooper.idleMainLooper(seconds * 1000 + 500, TimeUnit.MILLISECONDS);
    }

    private static void click(View page, int id) {
        page.findViewById(id).performClick();
        // Runs the work the click posted before the caller reads the screen.
        ShadowLooper.idleMainLooper();
    }

    private static String text(View page, int id) {
        // The id has to name a TextView or one of its subclasses, otherwise the cast fails.
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
