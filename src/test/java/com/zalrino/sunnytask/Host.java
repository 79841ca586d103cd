/*
 * Keeps every activity controller a test builds in one static list, so screens can be closed by
 * identity during a test and all closed together by AppTestRunner afterwards; waitFor drives the
 * main looper in between.
 */
package com.zalrino.sunnytask;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in tests: starts screens and, as the system does, destroys them when done; runs the
 * main looper while the app waits on the network or a timer.
 */
public final class Host {
    /**
     * In start order; close leaves entries in place and only closeAll empties the list.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    private Host() {
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    public static void waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Idling first runs posted main-thread work before each check, so a result posted by a
            // background thread is handled before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Checked after the condition, so a condition met on the last pass still succeeds;
            // with timeoutMs 100 and 20 ms sleeps there are at most about six passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in " + timeoutMs + " ms");
            }
            Thread.sleep(20);
        }
    }

    /** Starts a screen (created, started, resumed); the runner destroys it at the test's end if the test has not. */
    public static <T extends Activity> ActivityController<T> screen(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        screens.add(controller);
        return controller.setup();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return screen(type, intent).get();
    }

    /** The system is done with a screen: paused, stopped and destroyed from whatever state it is in. */
    public static void close(Activity screen) {
        for (ActivityController<?> controller : screens) {
            if (controller.get() == screen) controller.close();
        }
    }

    /** Destroys every screen still alive, the newest first (called by AppTestRunner after each test). */
    public static void closeAll() {
        List<ActivityController<?>> open = new ArrayList<>(screens);
        // Cleared before closing, so the next test starts with an empty list even if a close
        // throws.
        screens.clear();
        for (int i = open.size() - 1; i >= 0; i--) {
            open.get(i).close();
        }
    }
}
