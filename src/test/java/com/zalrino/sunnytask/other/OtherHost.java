/*
 * Shared set-up for the tests in this package: signIn stores a pupil account under a given user
 * id, and media and video tell Robolectric's media player shadow how long a URL plays.
 */
package com.zalrino.sunnytask.other;

import com.zalrino.sunnytask.utils.SharedPreferencesUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.StandInServer;

/** The host's part in the other-version tests: a signed-in pupil and what the device's player knows of a URL. */
final class OtherHost {
    /**
     * video() looks this string up in the server's videos by their Url field, so it has to match
     * an entry exactly.
     */
    static final String VIDEO = "http://cdn.example/videos/01.mp4";

    private OtherHost() {
    }

    static void signIn(String userId) {
        // Dropping the static preferences first makes initPreferences build them again for the
        // current test's application, instead of keeping the one from an earlier test.
        SharedPreferencesUtil.preferences = null;
        SharedPreferencesUtil.initPreferences(RuntimeEnvironment.getApplication());
        SharedPreferencesUtil.saveUserDataToPreferences("", userId, "pupil", "123456", "小明", 1, 1, "");
    }

    /** The device can play the URL for ms milliseconds. */
    static void media(String url, int ms) {
        // The second MediaInfo argument is the preparation delay; 0 makes prepare finish at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    /** The device can play the task video, as long as the server lists it; returns that length. */
    static int video() {
        // The server map holds Duration as some Number, so it is read through intValue, in
        // milliseconds.
        int ms = ((Number) StandInServer.find("videos", "Url", VIDEO).get("Duration")).intValue();
        media(VIDEO, ms);
        return ms;
    }
}
