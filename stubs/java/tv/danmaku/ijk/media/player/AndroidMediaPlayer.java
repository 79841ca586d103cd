package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;

/** Stand-in for ijkplayer's AndroidMediaPlayer: an IMediaPlayer over android.media.MediaPlayer. */
public class AndroidMediaPlayer implements IMediaPlayer {

    private final MediaPlayer player;

    /**
     * Takes the player; ijkplayer's AndroidMediaPlayer creates its own in a no-argument
     * constructor.
     */
    public AndroidMediaPlayer(MediaPlayer player) {
        this.player = player;
    }

    public MediaPlayer getInternalMediaPlayer() {
        return player;
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void seekTo(long msec) {
        player.seekTo((int) msec);
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }
}
