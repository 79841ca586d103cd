package com.kingsunsoft.ijkplayerlibrary.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Stand-in for the maker's ijkplayer view IjkVideoView: a SurfaceView that plays one video through
 * android.media.MediaPlayer and reports to ijkplayer-style listeners. start() and seekTo() called
 * while the video still prepares take effect once it is prepared.
 */
public class IjkVideoView extends SurfaceView implements SurfaceHolder.Callback {

    public static final int AR_ASPECT_FIT_PARENT = 0;
    /**
     * These are the values of ijkplayer's IRenderView constants, but its other ratios (fill, wrap
     * content, 16:9, 4:3) are not handled: any value but AR_ASPECT_FIT_PARENT fills the view.
     */
    public static final int AR_MATCH_PARENT = 3;

    private MediaPlayer player;
    private AndroidMediaPlayer mp;
    private boolean prepared;
    private boolean startWhenPrepared;
    private int seekWhenPrepared;
    private SurfaceHolder surface;
    private int aspectRatio = AR_ASPECT_FIT_PARENT;
    private int videoWidth;
    private int videoHeight;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        stopPlayback();
        final MediaPlayer player = new MediaPlayer();
        // Listeners get ijkplayer's AndroidMediaPlayer wrapper of the platform player, whereas
        // ijkplayer's sample IjkVideoView builds an IjkMediaPlayer unless it is set to use the
        // Android player.
        final AndroidMediaPlayer mp = new AndroidMediaPlayer(player);
        this.player = player;
        this.mp = mp;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                prepared = true;
                videoWidth = p.getVideoWidth();
                videoHeight = p.getVideoHeight();
                requestLayout();
                if (seekWhenPrepared != 0) {
                    p.seekTo(seekWhenPrepared);
                }
                if (startWhenPrepared) {
                    p.start();
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mp);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                return onErrorListener != null && onErrorListener.onError(mp, what, extra);
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer p, int what, int extra) {
                return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
            }
        });
        try {
            player.setDataSource(getContext(), uri);
            if (surface != null) {
                player.setDisplay(surface);
            }
            player.prepareAsync();
        } catch (IOException e) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (onErrorListener != null && IjkVideoView.this.mp == mp) {
                        onErrorListener.onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                    }
                }
            });
        }
    }

    public void start() {
        if (prepared) {
            player.start();
        } else {
            startWhenPrepared = true;
        }
    }

    public void pause() {
        if (prepared) {
            player.pause();
        }
        startWhenPrepared = false;
    }

    public void seekTo(int msec) {
        if (prepared) {
            player.seekTo(msec);
        } else {
            seekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public int getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public void stopPlayback() {
        if (player != null) {
            player.release();
            player = null;
            mp = null;
        }
        prepared = false;
        startWhenPrepared = false;
        seekWhenPrepared = 0;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }

    /** AR_ASPECT_FIT_PARENT keeps the video's proportions inside the view; AR_MATCH_PARENT fills it. */
    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio == AR_ASPECT_FIT_PARENT && videoWidth > 0 && videoHeight > 0) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else {
                width = height * videoWidth / videoHeight;
            }
            setMeasuredDimension(width, height);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
        if (player != null) {
            player.setDisplay(null);
        }
    }
}
