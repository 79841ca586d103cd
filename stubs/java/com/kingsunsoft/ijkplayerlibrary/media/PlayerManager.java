package com.kingsunsoft.ijkplayerlibrary.media;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.GestureDetector;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Stand-in for the maker's PlayerManager: drives an IjkVideoView for an activity and tells a
 * PlayerStateListener when playback plays, loads (buffers), completes or fails. Listeners the app
 * later sets on the view itself take the place of these. The gestures of the original player
 * (volume, brightness, seeking) are not rebuilt: gestureDetector recognises none.
 */
public class PlayerManager {

    public interface PlayerStateListener {
        void onComplete();

        void onError();

        void onLoading();

        void onPlay();
    }

    public final GestureDetector gestureDetector;
    private final Activity activity;
    private final IjkVideoView videoView;
    private PlayerStateListener listener;

    public PlayerManager(Activity activity, IjkVideoView videoView) {
        this.activity = activity;
        this.videoView = videoView;
        gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener());
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                if (listener != null) {
                    listener.onPlay();
                }
            }
        });
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (listener != null && what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    listener.onLoading();
                } else if (listener != null && what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    listener.onPlay();
                }
                return false;
            }
        });
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                if (listener != null) {
                    listener.onError();
                }
                return true;
            }
        });
    }

    public void setPlayerStateListener(PlayerStateListener listener) {
        this.listener = listener;
    }

    /** Live play hides the original player's own progress bar; the app shows its own controls. */
    public void live(boolean live) {
    }

    /** Only landscape: the activity is turned to landscape. */
    public void setFullScreenOnly(boolean fullScreenOnly) {
        if (fullScreenOnly) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /** In the original player this turns its touch gestures on or off; none are rebuilt here. */
    public void playInFullScreen(boolean fullScreen) {
    }

    /** "fillParent" stretches the video over the view; anything else keeps its proportions. */
    public void setScaleType(String scaleType) {
        videoView.setAspectRatio("fillParent".equals(scaleType) ? IjkVideoView.AR_MATCH_PARENT : IjkVideoView.AR_ASPECT_FIT_PARENT);
    }

    public void play(String url) {
        videoView.setVideoPath(url);
        videoView.start();
    }

    public IjkVideoView getVideoView() {
        return videoView;
    }
}
