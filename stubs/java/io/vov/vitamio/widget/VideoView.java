package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.kingsunsoft.ijkplayerlibrary.media.IjkVideoView;

import io.vov.vitamio.MediaPlayer;
import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Stand-in for Vitamio's VideoView. It plays through the platform player like the IjkVideoView
 * stand-in it extends, and hands Vitamio-style listeners a Vitamio MediaPlayer. A MediaController
 * set on it is shown and hidden by a touch.
 */
public class VideoView extends IjkVideoView implements android.widget.MediaController.MediaPlayerControl {

    private MediaController controller;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Wraps anew on each callback, so listeners get a different MediaPlayer object every time,
     * whereas Vitamio passes its one player.
     */
    private static MediaPlayer vitamio(IMediaPlayer mp) {
        return new MediaPlayer(((AndroidMediaPlayer) mp).getInternalMediaPlayer());
    }

    /** The maker's Vitamio picks a player type here; the platform player has only one. */
    public void setPlayType(int playType) {
    }

    public void setMediaController(MediaController controller) {
        this.controller = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            controller.setAnchorView(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (controller == null || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(event);
        }
        if (controller.isShowing()) {
            controller.hide();
        } else {
            controller.show();
        }
        return true;
    }

    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener l) {
        setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                l.onPrepared(vitamio(mp));
            }
        });
    }

    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener l) {
        setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                l.onCompletion(vitamio(mp));
            }
        });
    }

    public void setOnErrorListener(final MediaPlayer.OnErrorListener l) {
        setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                return l.onError(vitamio(mp), what, extra);
            }
        });
    }

    public void setOnInfoListener(final MediaPlayer.OnInfoListener l) {
        setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                return l.onInfo(vitamio(mp), what, extra);
            }
        });
    }

    /**
     * Always 0, so the MediaController's seek bar shows no buffered part; Vitamio's VideoView
     * reports the percentage from its buffering updates.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }
}
