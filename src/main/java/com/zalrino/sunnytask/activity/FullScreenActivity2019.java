/*
 * Plays one video, given by the intent's "path" extra, in a full-screen window with its own
 * controller overlay, and returns the watched position and time to the caller when it closes.
 * onCreate sets the window flags and calls initView. initView reads the extras, binds the views
 * and the PlayerManager, then calls initDate, which attaches the player listeners and starts
 * loading. A single Handler carries three messages: a self-rescheduling seekbar refresh, a
 * 2-second auto-hide of the controls, and a once-a-second stall check posted by a Timer that
 * starts in onPrepared. Errors and stalls both reload through initDate, guarded by isPlayAgain.
 * gotoBack builds the result, and the download buttons save the file with FileDownloader.
 */
package com.zalrino.sunnytask.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.king.percent.support.PercentRelativeLayout;
import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.fragment.BaseFragment;
import com.zalrino.sunnytask.utils.ScreenUtil;
import com.zalrino.sunnytask.utils.StringHelper;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytask.widgets.ProgressButton;
import com.kingsunsoft.ijkplayerlibrary.media.IjkVideoView;
import com.kingsunsoft.ijkplayerlibrary.media.PlayerManager;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Acts as the click listener for its own buttons and as the seekbar listener. The seekbar listener
 * is attached only when the "checkBar" extra is false.
 */
public class FullScreenActivity2019 extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private RelativeLayout backLayout;
    private RelativeLayout downLayout;
    private PercentRelativeLayout mediacontroller_layout;
    private ImageView mediacontroller_full;
    private ImageView imgPlay;
    private PlayerManager player;
    private ProgressButton downPro;
    private TextView mediacontroller_time_total;
    private TextView mediacontroller_time_current;
    private TextView home_search;
    private SeekBar seekBar;
    private ProgressBar pb_dub_story;
    private PercentRelativeLayout head_layout;
    private Button mediacontroller_play_pause;
    private IjkVideoView vv_play;
    /**
     * Playback position seen by the previous stall-check tick. If the next tick reads the same
     * value while playing, the video is treated as frozen.
     */
    private int old_duration;
    /**
     * Timer and task behind the one-second stall poll. initTimer replaces them and destoryTimer
     * cancels and clears them.
     */
    private Timer timer;
    private TimerTask task;
    /**
     * True while download progress callbacks arrive. While it is set, touches and hide() leave
     * head_layout as it is.
     */
    private boolean isDown;
    private String name;
    float scale;

    private final String TAG = "DubVideoViewLandActivity";
    private static final int HIDE_MEDIA_CONTROLLER = 1;
    private static final int CHANGE_SEKKBAR_PROGRESS = 2;
    private static final int CHANGE_UPDATE_PLAY_STATUS = 3;
    /**
     * Last known position in ms. It is overwritten from the "time" extra in initView, refreshed
     * each second by setProgress, and used both as the reload point and as the returned "time"
     * extra.
     */
    private int myVideoPosition = -1;
    /**
     * Position passed in through "time". gotoBack subtracts it from spendTime to get "useTime".
     */
    private int startTime = 0;
    private Intent intent;
    private boolean isCheck;
    private String fileName = "test.mp4";
    /**
     * Worked example: a 60 000 ms clip that looped once and now sits at 5 000 ms gives spendTime =
     * 60 000 + 5 000 = 65 000.
     */
    private int spendTime = 0;//总时间
    /**
     * Grows by one full duration each time playback completes.
     */
    private int currentTime = 0;//当前开始时间
    /**
     * 只用作循环播放
     */
    private boolean isAgain = false;
    /**
     * When true, the seekbar is disabled and has no change listener, so the user cannot seek.
     */
    private boolean checkBar = false;
    /**
     * Time at which a frozen position was first seen. A value of 0 means no stall is being timed.
     */
    private long oldTime = 0;
    /**
     * Set while a reload is pending. onPrepared clears it, and onError stops retrying while it is
     * set.
     */
    private boolean isPlayAgain = false;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private String path;
    /**
     * Number of completions. gotoBack returns this value minus one.
     */
    private int playNum = 0;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        public void handleMessage(Message msg) {
            int pos;
            switch (msg.what) {
                case HIDE_MEDIA_CONTROLLER:
                    hide();
                    break;
                case CHANGE_SEKKBAR_PROGRESS:
                    // setProgress returns 0 while dragging, so the refresh below does not
                    // reschedule in that state.
                    pos = setProgress();
                    // The refresh stops while dragging or paused. onPrepared, onStopTrackingTouch
                    // and the play button restart it.
                    if (!mDragging && vv_play.isPlaying()) {
                        msg = obtainMessage(CHANGE_SEKKBAR_PROGRESS);
                        // Aligns the next tick to the next whole second. At pos 3 400 the delay is
                        // 600 ms, so the time label changes right on 4 000.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
                case CHANGE_UPDATE_PLAY_STATUS:
                    //当遇到播放卡住的时候。progress 应该不变化。
                    //当前正在播放的进度。
                    int duration = vv_play.getCurrentPosition();
                    // Only a playing video counts as stuck. A paused one falls to the else branch
                    // and resets oldTime.
                    if (old_duration == duration && vv_play.isPlaying()) {//进度不变说明加载不出来。
                        // The first frozen tick starts the stall clock, and later frozen ticks
                        // measure against it.
                        if (oldTime == 0) {
                            oldTime = System.currentTimeMillis();
                        }
                        long nowTime = System.currentTimeMillis();
                        // After more than 10 seconds stuck, the stream is reloaded from the
                        // current position. oldTime is cleared to 0 in onPrepared and by any
                        // tick that finds the video moving (or paused).
                        if (nowTime - oldTime > 10 * 1000) {
                            // isPlayAgain allows one reload at a time. onPrepared clears it
                            // again.
                            if (!isPlayAgain) {
                                isPlayAgain = true;
                                // Stops the poll during the reload so no further checks fire.
                                // onPrepared restarts it.
                                destoryTimer();
                                // The current position is saved so that initDate resumes from this
                                // point.
                                myVideoPosition = vv_play.getCurrentPosition();
                                vv_play.pause();
                                vv_play.stopPlayback();
                                initDate(myVideoPosition);
                            }
                        }
                    } else {
                        oldTime = 0;
                    }
                    // Stored on every tick, frozen or not, for the next comparison.
                    old_duration = duration;
                    break;
            }
        }
    };
    private boolean mShowing = false;
    private boolean mDragging;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags and requestWindowFeature are applied before setContentView, because
        // Android requires window features to be requested before content is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏顶部电池信号条（全屏）
        setContentView(R.layout.ijkplay_layout);
        // All real setup happens here rather than in the BaseActivity hooks below, which stay
        // empty.
        initView();

    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected void loadData() {

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initDate(final int playIndex) {
        if (vv_play != null) {
            Uri uri = Uri.parse(path);
            vv_play.setVideoURI(uri);
            vv_play.requestFocus();
            try {
                vv_play.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(IMediaPlayer mediaPlayer, int what, int extra) {
                        // Any info code other than buffering start hides the spinner, including
                        // codes unrelated to buffering.
                        if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {//开始缓冲

                            pb_dub_story.setVisibility(View.VISIBLE);
                        } else
                        // 隐藏提示
                        {
                            pb_dub_story.setVisibility(View.GONE);
                        }

                        return true;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A tap toggles the bottom controls and the header. Returning false lets the touch
            // continue to the view's own handling.
            vv_play.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mediacontroller_layout.getVisibility() == View.GONE) {
                        mediacontroller_layout.setVisibility(View.VISIBLE);
                        if (!isDown) {
                            head_layout.setVisibility(View.VISIBLE);
                        }
                        mShowing = true;
                        if (vv_play != null) {
                            mediacontroller_play_pause.setVisibility(View.VISIBLE);
                        }
                        Message msg = mHandler.obtainMessage(HIDE_MEDIA_CONTROLLER);
                        // The shown controls hide themselves after 2 000 ms through
                        // HIDE_MEDIA_CONTROLLER and hide().
                        mHandler.sendMessageDelayed(msg, 2000);
                    } else if (mediacontroller_layout.getVisibility() == View.VISIBLE) {
                        mediacontroller_layout.setVisibility(View.GONE);
                        if (!isDown) {
                            head_layout.setVisibility(View.GONE);
                        }
                        if (vv_play != null) {
                            if (vv_play.isPlaying()) {
                                mediacontroller_play_pause.setVisibility(View.GONE);
                            } else {
                                mediacontroller_play_pause.setVisibility(View.VISIBLE);
                            }
                        }
                        mShowing = false;
                        // Removes the pending auto-hide so it cannot fire after a manual hide.
                        if (mHandler.hasMessages(HIDE_MEDIA_CONTROLLER)) {
                            mHandler.removeMessages(HIDE_MEDIA_CONTROLLER);
                        }
                    }
                    return false;
                }
            });
            vv_play.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    playNum++;
                    // Adds the finished clip's length so spendTime keeps counting across loops.
                    currentTime += mp.getDuration();
                    // Without looping, the refresh stops and the position is set to the full
                    // duration, so gotoBack reports the end of the clip.
                    if (!isAgain) {
                        if (mHandler != null) {
                            if (mHandler.hasMessages(CHANGE_SEKKBAR_PROGRESS)) {
                                mHandler.removeMessages(CHANGE_SEKKBAR_PROGRESS);
                            }
                        }
                        myVideoPosition = (int) mp.getDuration();
                        mediacontroller_play_pause.setBackgroundResource(R.drawable.dub_mediacontroller_play);
                        mHandler.removeMessages(CHANGE_SEKKBAR_PROGRESS);
                    } else {
                        // With the "isAgain" extra, playback rewinds to 0 and restarts on the same
                        // player without reloading.
                        mp.seekTo(0);
                        seekBar.setProgress(0);
                        mp.start();
                    }
                }
            });
            vv_play.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    // An error reloads once from myVideoPosition, which setProgress refreshes every
                    // second; if that reload fails as well before it plays, playback stops and the
                    // user is told. Returning true tells the player the error was handled.
                    vv_play.stopPlayback();
                    // Stops the stall poll as well, so it cannot start a second reload while this
                    // one is pending.
                    destoryTimer();
                    // isPlayAgain is still set, meaning an earlier reload has not reached
                    // onPrepared, so playback stops here.
                    if (isPlayAgain) {
                        pb_dub_story.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "视频加载失败", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    isPlayAgain = true;
                    initDate(myVideoPosition);
                    return true;
                }
            });
            vv_play.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    // The video size is stored for the portrait resize below.
                    mVideoWidth = mp.getVideoWidth();
                    mVideoHeight = mp.getVideoHeight();
                    pb_dub_story.setVisibility(View.GONE);
                    mediacontroller_time_total.setText(StringHelper.stringForTime(vv_play.getDuration()));
                    // In portrait mode ("isCheck") the view height is scaled from the video's
                    // aspect ratio. For example, a 1280x720 video with screenHeight 1920 gives vh
                    // = 720 * 1920 / 1280 = 1080.
                    if (isCheck) {
                        player.playInFullScreen(false);
                        int vh = mVideoHeight * screenHeight / mVideoWidth;
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, vh);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        vv_play.setLayoutParams(params);
                    }
                    // The seekbar works in permille of the duration (0 to 1000). setProgress,
                    // onProgressChanged and onStopTrackingTouch convert between this scale and ms.
                    seekBar.setMax(1000);
                    mHandler.sendEmptyMessage(CHANGE_SEKKBAR_PROGRESS);
                    mediacontroller_play_pause.setBackgroundResource(R.drawable.dub_mediacontroller_pause);
                    if (playIndex == 0) {
                        mp.seekTo(myVideoPosition);
                    } else {
                        mp.seekTo(playIndex);
                    }
                    mp.start();
                    // A successful prepare clears the stall clock and the reload guard, so a later
                    // stall or error may reload again.
                    oldTime = 0;
                    isPlayAgain = false;
                    // The stall poll starts only once playback has begun, so buffering before the
                    // first frame is never treated as a freeze.
                    initTimer();//开启轮询。用作判断
                }
            });
        }
    }

    @SuppressLint("LongLogTag")
    private void initView() {
        intent = getIntent();
        isCheck = intent.getBooleanExtra("isCheck", false);
        // The same "time" extra fills both the resume point and startTime. startTime stays fixed,
        // while myVideoPosition moves during playback.
        myVideoPosition = intent.getIntExtra("time", 0);
        startTime = intent.getIntExtra("time",0);
        path = intent.getStringExtra("path");
        checkBar = intent.getBooleanExtra("checkBar", false);
        isAgain = intent.getBooleanExtra("isAgain", false);
        ScreenUtil.init(this);//初始化屏幕的宽度和高度
        screenWidth = ScreenUtil.screenWidth;
        screenHeight = ScreenUtil.screenHeight;
        // Keeps the text after the last '/', for example "a/b/clip.mp4" gives "clip.mp4". With no
        // '/', lastIndexOf returns -1 and the whole path is kept. The result names the downloaded
        // file.
        fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
        backLayout = findViewById(R.id.backLayout);
        backLayout.setOnClickListener(this);
        downLayout = findViewById(R.id.downLayout);
        downLayout.setOnClickListener(this);
        //非横屏
        if (isCheck) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            downLayout.setVisibility(View.VISIBLE);
        }
        imgPlay = findViewById(R.id.imgPlay);
        imgPlay.setOnClickListener(this);
        downPro = findViewById(R.id.downPro);
        downPro.setOnClickListener(this);
        downPro.setMax(100);
        // The play/pause button and the time labels use ids from io.vov.vitamio.R, not from the
        // app's own R.
        mediacontroller_play_pause = findViewById(io.vov.vitamio.R.id.mediacontroller_play_pause);
        mediacontroller_play_pause.setOnClickListener(this);
        mediacontroller_full = findViewById(R.id.mediacontroller_full);
        mediacontroller_full.setOnClickListener(this);
        mediacontroller_full.setImageResource(R.drawable.dub_mediacontroller_full);
        seekBar = findViewById(R.id.seekBar);
        pb_dub_story = findViewById(R.id.pb_dub_story);
        home_search = findViewById(R.id.home_search);
        head_layout = findViewById(R.id.head_layout);
        mediacontroller_time_total = findViewById(io.vov.vitamio.R.id.mediacontroller_time_total);
        mediacontroller_time_current = findViewById(io.vov.vitamio.R.id.mediacontroller_time_current);
        mediacontroller_layout = findViewById(R.id.mediacontroller_bottom_layout);
        if (checkBar) {
            seekBar.setEnabled(false);
            seekBar.setOnSeekBarChangeListener(null);
        } else {
            seekBar.setEnabled(true);
            seekBar.setOnSeekBarChangeListener(this);
        }
        vv_play = findViewById(R.id.video_view);
        vv_play.setAspectRatio(0);
        // 初始化播放器
        player = new PlayerManager(this, vv_play);
        // 播放直播，禁用进度和时长
        player.live(true);
        player.setScaleType("fillParent");
        // 竖屏播放，禁用手势
        player.playInFullScreen(false);
        // 播放器的监听
        player.setPlayerStateListener(new PlayerManager.PlayerStateListener() {
            @Override
            public void onComplete() {
                // 监听播放结束
                Log.e(TAG, "complete");
            }

            @Override
            public void onError() {
                //监听播放出错时
                Log.e(TAG, "error");
            }

            @Override
            public void onLoading() {
                // 监听播放时因为缓冲而出现的加载状态
                Log.e(TAG, "loading");
            }

            @Override
            public void onPlay() {
                // 监听实际播放状态
                Log.e(TAG, "play");
            }
        });
        // initDate, called just below, sets the buffering info listener for the view.
        vv_play.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mediaPlayer, int what, int extra) {
                return false;
            }
        });
        // The first load starts at the position from the "time" extra.
        initDate(myVideoPosition);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button and the full-screen icon both leave through gotoBack, so the result
            // is always set.
            case R.id.backLayout:
            case R.id.mediacontroller_full:
                gotoBack();
                break;
            // Pausing also stops the seekbar refresh. The stall poll keeps running, but it ignores
            // a paused video.
            case io.vov.vitamio.R.id.mediacontroller_play_pause:

                if (vv_play != null) {
                    if (vv_play.isPlaying()) {
                        vv_play.pause();//挂起
                        mHandler.removeMessages(CHANGE_SEKKBAR_PROGRESS);
                        mediacontroller_play_pause.setBackgroundResource(R.drawable.dub_mediacontroller_play);
                        mediacontroller_play_pause.setVisibility(View.VISIBLE);
                        imgPlay.setBackgroundResource(R.drawable.dub_mediacontroller_play);

                    } else {
                        vv_play.start();
                        mHandler.sendEmptyMessage(CHANGE_SEKKBAR_PROGRESS);
                        imgPlay.setBackgroundResource(R.drawable.dub_mediacontroller_pause);
                        mediacontroller_play_pause.setBackgroundResource(R.drawable.dub_mediacontroller_pause);
                        mediacontroller_play_pause.setVisibility(View.GONE);
                    }
                    break;

                } else {
                    Toast.makeText(getApplicationContext(), "视频加载中", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.downLayout:
            case R.id.downPro:
                // The download directory is created if needed. A file with the same name there
                // blocks a second download.
                File mfile = new File(BaseFragment.fileDownPath);
                if (!mfile.exists()) {
                    mfile.mkdirs();
                }
                File mFile2 = new File(BaseFragment.fileDownPath + "/" + fileName);
                if (mFile2.exists()) {
                    Toast_Util.ToastMsg(this, "视频已存在，不可重复下载", Toast.LENGTH_SHORT);
                } else {
                    downMp4(path, BaseFragment.fileDownPath + "/" + fileName);
                    Toast_Util.ToastMsg(this, "已添加下载任务", Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            gotoBack();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The position is saved before stopping, so gotoBack can still return it after the
        // activity comes back.
        if (vv_play != null) {
            myVideoPosition = vv_play.getCurrentPosition();
            vv_play.stopPlayback();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (vv_play != null) {
            vv_play.stopPlayback();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // All three message kinds are removed along with the timer, so none of them runs against a
        // finished activity.
        if (vv_play != null) {
            vv_play.stopPlayback();
        }
        destoryTimer();
        if (mHandler != null) {
            if (mHandler.hasMessages(HIDE_MEDIA_CONTROLLER)) {
                mHandler.removeMessages(HIDE_MEDIA_CONTROLLER);
            }
            if (mHandler.hasMessages(CHANGE_SEKKBAR_PROGRESS)) {
                mHandler.removeMessages(CHANGE_SEKKBAR_PROGRESS);
            }
            if (mHandler.hasMessages(CHANGE_UPDATE_PLAY_STATUS)) {
                mHandler.removeMessages(CHANGE_UPDATE_PLAY_STATUS);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Converts permille to ms for the time label. A duration of 200 000 ms at progress 250
        // gives 50 000 ms. This runs both for user drags and for setProgress updates.
        long duration = vv_play.getDuration();
        long newposition = (duration * progress) / 1000L;
        mediacontroller_time_current.setText(StringHelper.stringForTime((int) newposition));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mDragging = true;
        mHandler.removeMessages(CHANGE_SEKKBAR_PROGRESS);
        if (vv_play != null && vv_play.isPlaying()) {
            vv_play.pause();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mDragging = false;
        int progress = seekBar.getProgress();
        long duration = vv_play.getDuration();
        if (vv_play != null) {
            if (!vv_play.isPlaying()) {
                vv_play.start();
            }
            // The position is computed in long because duration * 1000 can exceed the int range. A
            // one-hour clip is 3 600 000 ms, and 3 600 000 * 1000 is about 3.6e9.
            vv_play.seekTo((int) ((duration * progress) / 1000L));
        }
        mHandler.sendEmptyMessage(CHANGE_SEKKBAR_PROGRESS);
    }

    /**
     * Runs for HIDE_MEDIA_CONTROLLER. It acts only while the controls are marked shown, and it
     * keeps the play/pause button visible whenever playback is paused.
     */
    public void hide() {

        if (mShowing) {
            mediacontroller_layout.setVisibility(View.GONE);
            if (!isDown) {
                head_layout.setVisibility(View.GONE);
            }
            if (vv_play != null) {
                if (vv_play.isPlaying()) {
                    mediacontroller_play_pause.setVisibility(View.GONE);
                } else {
                    mediacontroller_play_pause.setVisibility(View.VISIBLE);
                }
            }
        }
        mShowing = false;
    }

    /**
     * 设置进度条位置
     */
    private int setProgress() {
        if (vv_play == null || mDragging) {
            return 0;
        }
        int position = vv_play.getCurrentPosition();
        int duration = vv_play.getDuration();
        if (seekBar != null) {
            if (duration > 0) {
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }
        }
        spendTime = currentTime + position;
        myVideoPosition = position;
        if (mediacontroller_time_current != null) {
            mediacontroller_time_current.setText(StringHelper.stringForTime(position));
        }
        return position;
    }

    /**
     * Returns the extras "time", "spendTime", "playNum" (completions minus one, so -1 when no play
     * finished) and "useTime" = spendTime - startTime. For example, startTime 10 000 and spendTime
     * 40 000 give useTime 30 000.
     */
    public void gotoBack() {
        Intent intent = new Intent();
        if (vv_play!=null){
            // Only a playing video updates the position here. Otherwise the value last saved by
            // setProgress, onPause or completion is kept.
            if (vv_play.isPlaying()){
                myVideoPosition = vv_play.getCurrentPosition();
                vv_play.pause();
            }
            vv_play.stopPlayback();
        }
        intent.putExtra("time", myVideoPosition);
        intent.putExtra("spendTime",spendTime);
        intent.putExtra("playNum",playNum-1);
        intent.putExtra("useTime",spendTime-startTime);
        setResult(RESULT_OK,intent);
        finish();
        CheckActivityOut();
    }

    /**
     * 开启轮询，用来判断播放是否出现阻塞感
     */
    private void initTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (task != null) {
            task.cancel();
            task = null;
        }
        //如果有发送过消息，并且没处理结束前销毁
        if (mHandler.hasMessages(CHANGE_UPDATE_PLAY_STATUS)) {
            mHandler.removeMessages(CHANGE_UPDATE_PLAY_STATUS);
        }

        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(CHANGE_UPDATE_PLAY_STATUS);
            }
        };
        timer.schedule(task, 0, 1000);
    }

    /**
     * 销毁轮询
     */
    private void destoryTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (task != null) {
            task.cancel();
            task = null;
        }

        if (mHandler != null && mHandler.hasMessages(CHANGE_UPDATE_PLAY_STATUS)) {
            mHandler.removeMessages(CHANGE_UPDATE_PLAY_STATUS);
        }
    }

    /**
     * Set in onPrepared and used for the portrait height calculation.
     */
    int mVideoWidth, mVideoHeight;

    /**
     * Downloads urlPath to savePath on any network type. The progress callbacks show a
     * whole-number percent on downPro and on the seekbar's secondary track.
     */
    private void downMp4(String urlPath, final String savePath) {
        FileDownloader.getImpl().create(urlPath)
                .setWifiRequired(false)
                .setPath(savePath)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // For example, 3 000 000 of 12 000 000 bytes gives 25. When both counts
                        // are 0 the division yields NaN, which the int cast turns into 0.
                        int percent = (int) (((double) soFarBytes / (double) totalBytes) * 100);
                        downPro.setVisibility(View.VISIBLE);
                        downPro.setProgress(percent);
                        if (seekBar != null) {
                            seekBar.setSecondaryProgress(percent);
                        }
                    }


                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        int percent = (int) (((double) soFarBytes / (double) totalBytes) * 100);
                        // Marks the download as active so taps and hide() stop toggling
                        // head_layout.
                        isDown = true;
                        downPro.setProgress(percent);
                        if (seekBar != null) {
                            seekBar.setSecondaryProgress(percent);
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void blockComplete(BaseDownloadTask task) {
                        isDown = false;
                        // 告诉系统相册，有新的文件
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + new File(savePath)));
                        sendBroadcast(intent);
                        // blockComplete runs on the downloader's thread; the views change on the
                        // main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                downPro.setProgress(0);
                                head_layout.setVisibility(View.GONE);
                                // The toast is skipped if the activity has already been destroyed
                                // when the download finishes.
                                if (!isDestroyed()) {
                                    Toast_Util.ToastMsg(FullScreenActivity2019.this, "已保存到相册", Toast.LENGTH_SHORT);
                                }
                            }
                        });
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // Completion and error only clear the download flag; neither updates the
                        // views.
                        isDown = false;
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        isDown = false;
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }
                }).start();

    }

}
