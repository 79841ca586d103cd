/*
 * Hosts ImageFragment pages in a bare FragmentActivity and checks which picture they show and that
 * a tap removes them; it also checks the math page's fixed text. open adds the page under the tag
 * imageFragment with commitNow, then waits until the PhotoView has a drawable. tap sends a down
 * and an up 50 ms apart at the view's centre and then idles the looper for one second.
 */
package com.zalrino.sunnytask.other;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.AppTestRunner;
import com.zalrino.sunnytask.Host;
import com.zalrino.sunnytask.fragment.ImageFragment;
import com.zalrino.sunnytask.fragment.MathFragment;
import com.zalrino.sunnytask.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import stubserver.StandInServer;
import uk.co.senab.photoview.PhotoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ImageFragmentTest {
    private static final String PICTURE = "http://oss.tasks.example/avatar/1001.png";
    private FragmentActivity host;

    @Before
    public void setUp() {
        // A fresh empty host activity for every test keeps fragments added by one test out of the
        // next test's fragment manager.
        host = Host.start(FragmentActivity.class, null);
    }

    private PhotoView open(String unitId, String url) throws Exception {
        ImageFragment page = ImageFragment.newInstance(unitId, url);
        // commitNow, not commit, so page.getView() on the next line is already non-null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page, "imageFragment").commitNow();
        PhotoView image = page.getView().findViewById(R.id.image);
        Host.waitFor(() -> image.getDrawable() != null, 10000);
        return image;
    }

    private static void tap(PhotoView image) {
        long t = SystemClock.uptimeMillis();
        float x = image.getWidth() / 2f, y = image.getHeight() / 2f;
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A single tap may be handled only after a delay that tells it apart from a double tap, so
        // one second of looper time is advanced before any check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void showsTheServedPictureAndATapClosesIt() throws Exception {
        PhotoView image = open("u301", PICTURE);
        // 160 is the intrinsic width of the served picture, which ties the drawable to the
        // server's file.
        assertEquals(160, image.getDrawable().getIntrinsicWidth());
        tap(image);
        assertNull(host.getSupportFragmentManager().findFragmentByTag("imageFragment"));
    }

    @Test
    public void aDownloadedUnitPictureIsShownBeforeTheUrl() throws Exception {
        // The unit's local question-image path receives the avatar bytes, while the URL given to
        // the page is one the server does not serve. The only check is open's wait for a drawable,
        // which can succeed only through the local file.
        File local = new File(FileUtils.getQuesImgFilePath("u301", "apple.png"));
        // The directory may not exist yet, and Files.write would fail without it.
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), (byte[]) StandInServer.map("uploads").get("avatar/1001.png"));
        open("u301", "http://oss.tasks.example/task/not-served/apple.png");
    }

    @Test
    public void mathPageIsEmpty() {
        MathFragment page = new MathFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // The math page's root is a view group whose first child holds the notice text.
        assertEquals("数学同步练习暂未开放", ((TextView) ((ViewGroup) page.getView()).getChildAt(0)).getText().toString());
    }
}
