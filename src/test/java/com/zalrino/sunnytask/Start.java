/*
 * Walks the app from its launcher screen through each screen that the previous one opens by
 * itself, saving a picture of every one. start() passes each activity to save(). It then waits up
 * to ten seconds for that activity to queue another start, and launches the queued intent's class
 * through Host. When no further start arrives, Host.waitFor's AssertionError ends the walk rather
 * than failing the test.
 */
package com.zalrino.sunnytask;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zalrino.sunnytask.activity.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on its host (Robolectric): starts the stand-in server (AppTestRunner), launches
 * the launcher activity (storage permission granted, as the host's part), lets its looper run until the next screen is up, and saves a PNG of each
 * screen to target/screens/. Run with: mvn -q test -Dtest=Start
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Granted before the first screen starts, so every screen in the walk already holds both
        // permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity screen = Host.start(LaunchActivity.class, null);
        while (screen != null) {
            save(screen);
            final Activity current = screen;
            try {
                // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity
                // below can still take it.
                Host.waitFor(() -> shadowOf(current).peekNextStartedActivity() != null, 10000);
            } catch (AssertionError noNextScreen) {
                break;
            }
            Intent next = shadowOf(current).getNextStartedActivity();
            // The class named in the intent's component is loaded by name. asSubclass throws
            // ClassCastException if that class is not an Activity.
            screen = next == null ? null : Host.start(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
    }

    private static void save(Activity activity) throws Exception {
        // The condition already holds and no time is allowed, so this call only does waitFor's own
        // pass before the decor view is measured and drawn.
        Host.waitFor(() -> true, 0);
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws IllegalArgumentException when the width or height is 0, so
        // the decor view must already have been laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result of mkdirs is ignored. It is false when the folder already exists, and the
        // path is relative to the working directory.
        dir.mkdirs();
        // Files are named by the activity's simple class name, so a screen reached twice
        // overwrites its earlier picture.
        try (FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
