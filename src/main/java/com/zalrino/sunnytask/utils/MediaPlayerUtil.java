/*
 * Routes all playback through one lazily created static MediaPlayer, so starting any sound first
 * resets, and so stops, the previous one.
 */
package com.zalrino.sunnytask.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * The one MediaPlayer the pages share for samples and recordings.
 */
public class MediaPlayerUtil {
    public static MediaPlayer INSTANCE;

    public static MediaPlayer getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MediaPlayer();
        }
        return INSTANCE;
    }

    /**
     * Prepares the URL (or file path) asynchronously; the caller's OnPreparedListener starts it.
     */
    public static void playFromIntenet(Context context, String url) {
        MediaPlayer player = getInstance();
        // reset returns the player to the idle state, the only state in which setDataSource is
        // allowed.
        player.reset();
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays an asset file at once.
     */
    public static void play(Context context, String assetPath) {
        MediaPlayer player = getInstance();
        player.reset();
        try {
            AssetFileDescriptor fd = context.getAssets().openFd(assetPath);
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            // The player keeps its own reference, so the asset descriptor may be closed right
            // after setDataSource.
            fd.close();
            // prepare is synchronous and blocks the calling thread until the asset is ready.
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops whatever plays or is being prepared.
     */
    public static void stop() {
        // Does nothing when no player has been created yet, rather than creating one.
        if (INSTANCE != null) {
            INSTANCE.reset();
        }
    }
}
