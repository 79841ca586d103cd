/*
 * Plays one question's MP4 in an IjkVideoView with its own controller overlay, seek bar and loop
 * toggle, and turns the time played into a score stored on the Question. Setup runs through
 * intiView, which calls initDate; that sets the video URI and all player listeners, and each
 * prepare starts a once-a-second stall check. While playing, a self-reposting progress message
 * updates the seek bar and play time, then (except in "check" mode) recomputes the score and posts
 * the question to the parent handler. Full-screen playback returns its position and extra time
 * through onActivityResult, which resumes here. The fields time, spendTime, myVideoPosition,
 * isCompletion and isPlayAgain are shared by the handler, the player listeners and these
 * callbacks.
 */
package com.zalrino.sunnytask.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.king.percent.support.PercentRelativeLayout;
import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.activity.FullScreenActivity;
import com.zalrino.sunnytask.application.MyApplication;
import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.utils.LoadingSpeed;
import com.zalrino.sunnytask.utils.StringHelper;
import com.zalrino.sunnytask.utils.TimeUitl;
import com.kingsunsoft.ijkplayerlibrary.media.IjkVideoView;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * m37的ui碎片
 */
@SuppressLint("ValidFragment")

public class IJKM37Fragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {

    private String TAG = "M37Fragment";
    /**
     * Kept across onCreateView calls, so the layout is inflated once per fragment instance and
     * reused after its view is torn down.
     */
    private View view;
    /**
     * 计时器
     */
    private Timer timer;
    /**
     * Runs on the Timer thread and only posts CHANGE_UPDATE_PLAY_STATUS, so the stall check itself
     * runs in the handler.
     */
    private TimerTask task;
    /**
     * 累计播放时间
     */
    private int time = 0;
    /**
     * 播放花费时间
     */
    private int spendTime = 0;
    /**
     * 从全屏播放页面带回来的使用时间
     */
    private int useTime = 0;
    /**
     * Set as soon as intiView starts; setUserVisibleHint checks it so that becoming visible again
     * does not rerun setup and reload the video.
     */
    private boolean isRun = false;
    /**
     * fragmentd的可见状态
     */
    private boolean isVisible;
    /**
     * 是否是从全屏播放页面带回来的使用时间
     */
    private boolean isUse = false;
    /**
     * 视图是否为新创建
     */
    private boolean prantView = false;
    /**
     * 是否显示进度条
     */
    private boolean mShowing = false;
    /**
     * 是否正在拖动进度条
     */
    private boolean mDragging;
    /**
     * 滚动条当前进度
     */
    private int pos = 0;
    /**
     * 隐藏控制栏、更新进度条的消息
     */
    private final static int HIDE_MEDIA_CONTROLLER = 1;
    /**
     * Progress tick, reposted by the handler roughly every second while the player is playing and
     * no drag is in progress.
     */
    private final static int CHANGE_SEKKBAR_PROGRESS = 2;
    /**
     * 检测视频是否卡住，播放位置超过10秒不变时重新加载视频
     */
    private final static int CHANGE_UPDATE_PLAY_STATUS = 3;
    /**
     * Stays -1 until a progress tick or a full-screen result records a position. While it is -1,
     * onPrepared only shows the play button and the play button can only start. Once it is set, a
     * prepare after a reload starts playback by itself.
     */
    private int myVideoPosition = -1;
    /**
     * Set after a non-looping completion, when time already holds the full duration, so
     * setProgress can avoid counting the end position a second time.
     */
    private boolean isCompletion = false;
    /**
     * Wall-clock time at which a repeated position was first seen while playing; 0 means no
     * measurement, and each prepare resets it.
     */
    private long oldTime = 0;


    /**
     * Loop mode, toggled by imgPlay. When set, completion restarts the video; it is also handed to
     * the full-screen page.
     */
    private boolean isAgain;
    /**
     * Null when the system rebuilds the page through the empty constructor; onViewClicked returns
     * early in that case.
     */
    private Question question;
    /**
     * The code compares this with "check" (shows the stored result and enables seeking) and
     * "StuDoWork" (counts play time and scores).
     */
    private String type;
    /**
     * Cover frame from the video URL, fetched only on the first intiView.
     */
    private Bitmap bitmap;

    /**
     * 上一次检测到的播放位置
     */
    private int old_duration;
    /**
     * Created and started once, on the first initDate, with this fragment's handler; interrupted
     * in onDestroy.
     */
    private LoadingSpeed mLoadSpeed;

    /**
     * The loading overlay and its two child views are built on the first showLoading call; until
     * then all three are null.
     */
    private LinearLayout loadingLayout;
    private ImageView loading;
    private TextView tvLoading;

    /**
     * Set when a stall or error reload starts, cleared in onPrepared.
     */
    private boolean isPlayAgain = false;


    /**
     * 循环播放开关
     */
    @BindView(R.id.imgPlay)
    ImageView imgPlay;
    /**
     * 分数布局
     */
    @BindView(R.id.sorceLayout)
    PercentRelativeLayout sorceLayout;
    /**
     * 分数
     */
    @BindView(R.id.tvScore)
    TextView tvScore;
    /**
     * 累计播放时长
     */
    @BindView(R.id.tv_name)
    TextView tvName;


    /**
     * Cover image, hidden once playback starts or a progress tick runs while visible.
     */
    @BindView(R.id.img_photo)
    ImageView imgPhoto;
    @BindView(R.id.vv_dub_play)
    IjkVideoView vv_play;
    /**
     * Hidden when the player finishes preparing.
     */
    @BindView(R.id.pb_dub_story)
    ProgressBar pb_dub_story;
    /**
     * Controller bar; a touch on the video shows it and it hides again after 2000 ms.
     */
    @BindView(R.id.mediacontroller_bottom_layout)
    PercentRelativeLayout mediacontroller_layout;
    @BindView(R.id.mediacontroller_full)
    Button mediacontroller_full;
    private String path;
    /**
     * 总显示时间
     */
    @BindView(io.vov.vitamio.R.id.mediacontroller_time_total)
    TextView mediacontroller_time_total;
    /**
     * 当前显示时间
     */
    @BindView(io.vov.vitamio.R.id.mediacontroller_time_current)
    TextView mediacontroller_time_current;
    /**
     * 进度条
     */
    @BindView(R.id.seekBar)
    SeekBar seekBar;

    /**
     * Shown while paused and hidden while playing; its background switches between the play and
     * pause drawables.
     */
    @BindView(io.vov.vitamio.R.id.mediacontroller_play_pause)
    Button mediacontroller_play_pause;
    /**
     * 播放时间
     */
    @BindView(R.id.tvPlayTime)
    TextView tvTime;

    /**
     * Replaced on every onCreateView and released in onDestroyView, so the bound views are valid
     * only between those two calls.
     */
    Unbinder unbinder;
    /**
     * Parent into which showLoading adds the loading overlay.
     */
    @BindView(R.id.imgLayout)
    PercentRelativeLayout imgLayout;

    /**
     * Receives the question with what 1006 on each progress tick and after a full-screen return.
     */
    private Handler prantHandler;
    /**
     * Compared with MyApplication's current index so that only the page matching it starts loading
     * when it becomes visible.
     */
    private int index;

    public IJKM37Fragment(Question question, String type, Handler handler, int index) {
        this.question = question;
        this.type = type;
        this.prantHandler = handler;
        this.index = index;
    }

    /**
     * Leaves question, type and the parent handler unset; the click handler checks for the missing
     * question.
     */
    public IJKM37Fragment() {

    }

    /**
     * 处理控制栏隐藏、进度更新、播放状态检测和加载速度显示
     */
    private Handler handler = new Handler() {
        // Dispatches controller hiding, load-speed text, progress ticks and stall checks, all on
        // this handler's looper.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HIDE_MEDIA_CONTROLLER:
                    hide();
                    break;
                // Messages with what 110 carry a speed string in obj. The text changes only once
                // the overlay exists and its spinner is visible.
                case 110:
                    if (loadingLayout != null && loading.getVisibility() == View.VISIBLE) {
                        String loadSpeed = (String) msg.obj;
                        String speed = "玩命加载中.." + loadSpeed;
                        tvLoading.setText(speed);
                    }
                    break;
                // The delay 1000 - pos % 1000 lines ticks up with whole seconds of video: pos 3400
                // gives 600 ms. Rescheduling stops while dragging or paused. If a tick arrives
                // while the page is hidden, it pauses the player instead.
                case CHANGE_SEKKBAR_PROGRESS:
                    if (isVisible) {
                        pos = setProgress();
                        if (type.equals("StuDoWork")) {
                            if (sorceLayout != null && sorceLayout.getVisibility() != View.GONE) {
                                sorceLayout.setVisibility(View.GONE);
                            }
                        }
                        if (imgPhoto != null && imgPhoto.getVisibility() != View.GONE) {
                            imgPhoto.setVisibility(View.GONE);
                        }
                        if (!mDragging && vv_play != null && vv_play.isPlaying()) {
                            msg = obtainMessage(CHANGE_SEKKBAR_PROGRESS);
                            sendMessageDelayed(msg, 1000 - (pos % 1000));
                        }
                    } else {
                        if (vv_play != null && vv_play.isPlaying()) {
                            vv_play.pause();
                        }
                    }

                    break;
                // Sampled once a second by the timer. A position equal to the previous sample
                // while the player reports playing counts as a stall. After 10000 ms the video is
                // reloaded from its current position. isPlayAgain blocks further reloads until
                // onPrepared clears it.
                case CHANGE_UPDATE_PLAY_STATUS:
                    if (vv_play != null) {
                        int duration = vv_play.getCurrentPosition();
                        //说明上一次的播放位置和这一刻的播放位置重复的
                        if (old_duration == duration) {
                            //说明正在播放中
                            if (vv_play.isPlaying()) {
                                if (oldTime == 0) {
                                    oldTime = System.currentTimeMillis();
                                }
                                if ((System.currentTimeMillis() - oldTime) > 10000 && !isPlayAgain) {
                                    isPlayAgain = true;
                                    //重新加载视频播放的整个过程
                                    destoryTimer();
                                    myVideoPosition = vv_play.getCurrentPosition();
                                    vv_play.pause();
                                    vv_play.stopPlayback();
                                    initDate(myVideoPosition);

                                }
                            }
                        }
                        // Stored on every sample, so the next comparison is always against the
                        // previous second.
                        old_duration = duration;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A retained view is reused, so prantView is true only for the inflate that creates it.
        if (view == null) {
            prantView = true;
            view = inflater.inflate(R.layout.copy_m37_fragment_layout, null);
        } else {
            prantView = false;
        }
        // Bound again each time because onDestroyView unbinds the previous binding.
        unbinder = ButterKnife.bind(this, view);
        // A new view is set up here only if the page is already visible; otherwise
        // setUserVisibleHint starts it later.
        if (prantView && isVisible) {
            intiView();
        }
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing is enough to stop progress updates, because the tick only reposts itself while
        // playing; the stall timer is stopped separately.
        if (view != null && vv_play != null && vv_play.isPlaying()) {
            vv_play.pause();
            vv_play.destroyDrawingCache();
        }
        destoryTimer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroyView has unbound vv_play, so the player is taken from the kept view; it is
        // released whether or not it is still playing.
        if (view != null) {
            vv_play = (IjkVideoView) view.findViewById(R.id.vv_dub_play);
        }
        if (vv_play != null) {
            if (vv_play.isPlaying()) {
                vv_play.pause();
            }
            vv_play.stopPlayback();
        }
        destoryTimer();
        if (mLoadSpeed != null) {
            mLoadSpeed.interrupt();
        }
        // Drops queued progress ticks and stall checks so that none run on a released player after
        // destruction.
        if (handler != null) {
            if (handler.hasMessages(CHANGE_SEKKBAR_PROGRESS)) {
                handler.removeMessages(CHANGE_SEKKBAR_PROGRESS);
            }
            if (handler.hasMessages(CHANGE_UPDATE_PLAY_STATUS)) {
                handler.removeMessages(CHANGE_UPDATE_PLAY_STATUS);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            if (view != null) {
                if (!isRun) {
                    if (index == MyApplication.getInstance().getIndex()) {
                        intiView();
                    }
                }
                if (question != null && question.isDone()) {
                    if (sorceLayout != null) {
                        sorceLayout.setVisibility(View.VISIBLE);
                    }
                    if (tvScore != null) {
                        tvScore.setText(question.getScore() + "");
                    }
                }

            }

        } else {
            isVisible = false;
            if (view != null && vv_play != null && vv_play.isPlaying()) {
                vv_play.pause();
                vv_play.destroyDrawingCache();
            }
            destoryTimer();
        }
    }


    /**
     * 隐藏滚动进度条方法
     */

    public void hide() {
        // Acts only while the bar is marked shown; the play button is left visible exactly when
        // the player is paused.
        if (mShowing) {
            if (mediacontroller_layout != null) {
                mediacontroller_layout.setVisibility(View.GONE);
            }
            if (vv_play != null) {
                if (vv_play.isPlaying()) {
                    if (mediacontroller_play_pause != null) {
                        mediacontroller_play_pause.setVisibility(View.GONE);
                    }
                } else if (!vv_play.isPlaying()) {
                    if (mediacontroller_play_pause != null) {
                        mediacontroller_play_pause.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // Cleared even when nothing was shown, so the next touch always starts from the hidden
        // state.
        mShowing = false;
    }

    /**
     * 初始化布局方法
     */
    private void intiView() {
        // The background alpha of 80 dims the controller bar. initDate(0) loads the video before
        // the mode-specific fields are filled. Any exception is printed, and the remaining steps
        // are skipped.
        isRun = true;
        mediacontroller_layout.getBackground().setAlpha(80);
        try {
            if (question != null) {
                initDate(0);
                // Check mode shows the stored score and play time and is the only mode that gets
                // the seek-bar listener.
                if (type.equals("check")) {
                    sorceLayout.setVisibility(View.VISIBLE);
                    time = question.getSpendTime();
                    tvScore.setText(question.getScore() + "");
                    tvName.setText("累计播放时长：" + StringHelper.secondToTime(time));
                    seekBar.setEnabled(true);
                    seekBar.setOnSeekBarChangeListener(this);
                } else if (type.equals("StuDoWork")) {
                    // The stored spendTime is in seconds, but time is kept in milliseconds for
                    // setProgress: 90 becomes 90000.
                    if (question.getSpendTime() > 0) {
                        time = question.getSpendTime();
                        tvName.setText("累计播放时长：" + StringHelper.secondToTime(time));
                        time = time * 1000;
                    }
                    if (question.getScore() != 0) {
                        sorceLayout.setVisibility(View.VISIBLE);
                        tvScore.setText(question.getScore() + "");
                    }
                }
                // Fetched only once; later setups reuse the same bitmap.
                if (bitmap == null) {
                    bitmap = getBitmapFormUrl(question.getMp4Url());
                }
                if (imgPhoto != null) {
                    imgPhoto.setImageBitmap(bitmap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化计时器
     */
    private void initTimer() {
        // Cancels any earlier timer and removes queued checks, so only one stall-check timer runs
        // at a time. The new task fires at once and then every 1000 ms.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (handler.hasMessages(CHANGE_UPDATE_PLAY_STATUS)) {
            handler.removeMessages(CHANGE_UPDATE_PLAY_STATUS);
        }
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(CHANGE_UPDATE_PLAY_STATUS);
            }
        };
        timer.schedule(task, 0, 1000);
    }

    /**
     * 销毁上一个时间实例
     */
    private void destoryTimer() {
        // Also removes stall checks already queued, so none fire after the timer stops.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (handler != null) {
            if (handler.hasMessages(CHANGE_UPDATE_PLAY_STATUS)) {
                handler.removeMessages(CHANGE_UPDATE_PLAY_STATUS);
            }
        }

    }

    @OnClick({R.id.mediacontroller_full, io.vov.vitamio.R.id.mediacontroller_play_pause, R.id.imgPlay})
    public void onViewClicked(View view) {
        // A page the system rebuilt through the empty constructor has no question to play.
        if (question == null)
            return;
        switch (view.getId()) {
            // Hands the current position and the loop flag to the full-screen page, started with
            // request code 1916, which onActivityResult matches.
            case R.id.mediacontroller_full:
                if (question != null) {
                    Intent intent = new Intent(getActivity(), FullScreenActivity.class);
                    intent.putExtra("path", "" + question.getMp4Url());
                    intent.putExtra("time", vv_play.getCurrentPosition());
                    intent.putExtra("isAgain", isAgain);
                    intent.putExtra("checkBar", true);
                    getActivity().startActivityForResult(intent, 1916);
                }
                break;
            case io.vov.vitamio.R.id.mediacontroller_play_pause:
                // With no recorded position the button can only start playback; afterwards it
                // toggles between pause and play.
                if (myVideoPosition == -1) {
                    if (vv_play != null && !vv_play.isPlaying()) {
                        vv_play.start();
                        isCompletion = false;
                        handler.sendEmptyMessage(CHANGE_SEKKBAR_PROGRESS);
                        mediacontroller_play_pause.setBackgroundResource(R.drawable.dub_mediacontroller_pause);
                        mediacontroller_play_pause.setVisibility(View.GONE);
                        if (mediacontroller_layout != null) {
                            mediacontroller_layout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (vv_play != null) {
                        if (vv_play.isPlaying()) {
                            vv_play.pause();
                            // Removing the tick stops the seek bar and score updates while paused.
                            handler.removeMessages(CHANGE_SEKKBAR_PROGRESS);
                            mediacontroller_play_pause.setBackgroundResource(R.drawable.dub_mediacontroller_play);
                            mediacontroller_play_pause.setVisibility(View.VISIBLE);
                        } else if (!vv_play.isPlaying()) {
                            vv_play.start();
                            isCompletion = false;
                            handler.sendEmptyMessage(CHANGE_SEKKBAR_PROGRESS);
                            mediacontroller_play_pause.setBackgroundResource(R.drawable.dub_mediacontroller_pause);
                            mediacontroller_play_pause.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(getActivity(), "视频加载中", Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            case R.id.imgPlay:
                // Only flips the flag and icon; onCompletion reads the flag the next time the
                // video ends.
                if (!isAgain) {
                    isAgain = true;
                    imgPlay.setBackgroundResource(R.drawable.oper_cycle2);
                } else {
                    isAgain = false;
                    imgPlay.setBackgroundResource(R.drawable.oper_cycle);
                }
                break;
        }
    }

    /**
     * 初始化视频播放
     *
     * @param playIndex 准备完成后跳转的播放位置，为0时使用上一次的播放位置
     */
    private void initDate(final int playIndex) {
        // Sets the URI and replaces every listener on each call, including the stall and error
        // reloads. playIndex 0 resumes from myVideoPosition; any other value is the seek target in
        // milliseconds.
        if (vv_play != null) {
            path = question.getMp4Url();
            vv_play.setVideoURI(Uri.parse(path));
            vv_play.requestFocus();
            // The speed reporter is created once and survives reloads.
            if (mLoadSpeed == null) {
                mLoadSpeed = new LoadingSpeed(handler);
                mLoadSpeed.start();
            }
            // Each touch toggles the controller bar. Returning false lets the event continue to
            // the video view.
            vv_play.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mediacontroller_layout.getVisibility() == View.GONE) {
                        mediacontroller_layout.setVisibility(View.VISIBLE);
                        mShowing = true;
                        if (vv_play != null)
                            mediacontroller_play_pause.setVisibility(View.VISIBLE);
                        // Schedules HIDE_MEDIA_CONTROLLER 2000 ms later; hiding by touch removes
                        // that pending message.
                        Message msg = handler.obtainMessage(HIDE_MEDIA_CONTROLLER);
                        handler.sendMessageDelayed(msg, 2000);
                    } else if (mediacontroller_layout.getVisibility() == View.VISIBLE) {
                        mediacontroller_layout.setVisibility(View.GONE);
                        if (vv_play != null) {
                            if (vv_play.isPlaying()) {
                                mediacontroller_play_pause.setVisibility(View.GONE);
                            } else if (!vv_play.isPlaying()) {
                                mediacontroller_play_pause.setVisibility(View.VISIBLE);
                            }
                        }
                        mShowing = false;
                        if (handler.hasMessages(HIDE_MEDIA_CONTROLLER)) {
                            handler.removeMessages(HIDE_MEDIA_CONTROLLER);
                        }
                    }
                    return false;
                }
            });

            vv_play.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                    // Buffering start shows the spinner; buffering end or the first rendered frame
                    // hides it. Returning true marks the info as handled.
                    switch (what) {
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_START://开始缓冲
                            System.out.println("视频卡顿，开始缓冲...");
                            showLoading();
                            break;
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_END://缓冲结束
                            System.out.println("缓冲结束...");
                            hideLoading();
                            break;
                        case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START://视频渲染
                            hideLoading();
                            break;
                    }
                    return true;
                }
            });

            //播放完毕时累计播放时间，循环模式下重新播放
            vv_play.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    // Adds the whole duration in milliseconds to time: time 0 and duration 60000
                    // gives 60000. Without loop mode the video rewinds and stays stopped; with
                    // loop mode it restarts at once.
                    if (mp != null) {
                        time = (int) (time + mp.getDuration());
                        if (!isAgain) {
                            mp.seekTo(0);
                            seekBar.setProgress(0);
                            isCompletion = true;
                            mediacontroller_play_pause.setBackgroundResource(R.drawable.dub_mediacontroller_play);
                        } else {
                            mp.seekTo(0);
                            seekBar.setProgress(0);
                            mp.start();
                            isCompletion = false;
                        }
                    }
                }
            });


            //播放出错时，重新播放刚才的视频
            vv_play.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    destoryTimer();
                    // Reloads once from the last known position; isPlayAgain stays set until a
                    // prepare succeeds, so a source that keeps failing is left stopped. Returning
                    // true reports the error as handled.
                    if (!isPlayAgain) {
                        isPlayAgain = true;
                        initDate(myVideoPosition);
                    }
                    return true;
                }
            });

            //初始化视频的时候，设置视频播放的具体位置
            vv_play.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    try {
                        if (pb_dub_story != null) {
                            pb_dub_story.setVisibility(View.GONE);
                        }
                        mediacontroller_time_total.setText(StringHelper.stringForTime(vv_play.getDuration()));

                        // A recorded position means a reload or resume, so playback starts by
                        // itself at the chosen position and the question is marked done. Otherwise
                        // only the expected time is shown and the user must press play.
                        if (myVideoPosition != -1) {
                            seekBar.setMax(1000);
                            handler.sendEmptyMessage(CHANGE_SEKKBAR_PROGRESS);
                            mediacontroller_play_pause.setBackgroundResource(R.drawable.dub_mediacontroller_pause);
                            mediacontroller_play_pause.setVisibility(View.GONE);
                            mediacontroller_layout.setVisibility(View.GONE);
                            // A playIndex of 0 means "resume where the last progress tick or reload
                            // left off".
                            if (playIndex == 0) {
                                vv_play.seekTo(myVideoPosition);
                            } else {
                                vv_play.seekTo(playIndex);
                            }
                            mp.start();
                            if (imgPhoto != null) {
                                imgPhoto.setVisibility(View.GONE);
                            }
                            isCompletion = false;

                            question.setDone(true);
                        } else {
                            // With no question time set, the shown time comes from the video
                            // duration through TimeUitl.ssToMM.
                            if (question.getQuestionTime() <= 0) {
                                int times = TimeUitl.ssToMM((int) mp.getDuration());
                                tvTime.setText(times + "");
                            } else {

                                tvTime.setText(question.getQuestionTime() + "");
                            }
                            seekBar.setMax(1000);
                            seekBar.setProgress(0);
                            mediacontroller_play_pause.setBackgroundResource(R.drawable.dub_mediacontroller_play);
                            mediacontroller_play_pause.setVisibility(View.VISIBLE);
                        }
                        // Every prepare clears the stall state and starts the stall check.
                        oldTime = 0;
                        isPlayAgain = false;
                        initTimer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * 设置滚动进度条进度改变
     *
     * @return 当前播放位置
     */
    private int setProgress() {
        // Returns 0 without changes while dragging or without a player. The position is also
        // stored in myVideoPosition, so a stall or error reload resumes there. The seek bar uses a
        // 0..1000 scale: position 30000 of 120000 gives 250.
        int position = 0;
        if (vv_play == null || mDragging) {
            return position;
        }
        if (question.getQuestionTime() <= 0) {
            int times = TimeUitl.ssToMM(vv_play.getDuration());
            tvTime.setText(times + "");
        } else {
            tvTime.setText(question.getQuestionTime() + "");
        }
        position = vv_play.getCurrentPosition();
        myVideoPosition = position;
        long duration = vv_play.getDuration();
        if (seekBar != null) {
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }
        }
        if (mediacontroller_time_current != null) {
            mediacontroller_time_current.setText(StringHelper.stringForTime(position));
            if (!type.equals("check")) {
                if (isCompletion) {
                    // After a non-looping completion, time already includes the full duration. It
                    // is subtracted so a position still reading the end is not counted twice: time
                    // 60000, duration 60000, position 60000 gives 60000.
                    spendTime = time - ((int) duration) + position;
                    tvName.setText("累计播放时长：" + StringHelper.stringForTime(spendTime));
                } else {
                    // Finished plays plus the current position: time 60000 and position 15000 give
                    // 75000.
                    spendTime = time + position;
                    tvName.setText("累计播放时长：" + StringHelper.stringForTime(spendTime));
                }
            }
        }
        // Outside check mode each tick stores the score on the question and posts it to the
        // parent.
        if (!type.equals("check")) {
            updata();
            sendMsg();
        }
        return position;

    }

    /**
     * 更新题目分数
     */
    public void updata() {
        // Stores whole seconds: 75400 ms gives 75. Without a question time, reaching the duration
        // scores 100, and otherwise the score is the position's share of the video. With a
        // question time in minutes the score is seconds played over that time: 90 s of 3 minutes
        // gives 50. Half-up rounding makes 59.5 a passing 60.
        question.setSpendTime(spendTime / 1000);
        question.setDone(true);
        int score = 0;
        if (question.getQuestionTime() <= 0) {
            if (vv_play != null) {
                int position = vv_play.getCurrentPosition();
                int duration = vv_play.getDuration();
                if (spendTime >= duration) {
                    score = 100;
                } else {
                    double percent = position * 100 / (double) duration;
                    BigDecimal rounded = new BigDecimal(percent).setScale(0, BigDecimal.ROUND_HALF_UP);
                    score = rounded.intValue();
                }
            }
        } else {
            double percent = (spendTime / 1000) * 100 / (double) (question.getQuestionTime() * 60);
            BigDecimal rounded = new BigDecimal(percent).setScale(0, BigDecimal.ROUND_HALF_UP);
            score = rounded.intValue();
        }
        // Scores are capped at 100; 60 or more marks the answer right, and below 1 stores 0.
        if (score >= 100) {
            question.setScore(100);
            question.setIsRight(1);
        } else if (score >= 60) {
            question.setScore(score);
            question.setIsRight(1);
        } else if (score >= 1) {
            question.setScore(score);
            question.setIsRight(0);
        } else {
            question.setScore(0);
            question.setIsRight(0);
        }
    }

    /**
     * 发送消息
     */
    public void sendMsg() {
        // A new Message each call, with obj holding this question object itself, so the parent
        // sees later changes to it.
        android.os.Message message = new android.os.Message();
        message.what = 1006;
        message.obj = question;
        prantHandler.sendMessage(message);
    }


    /**
     * 全屏接收数据，更新界面
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reads the returned position, extra time used and number of full plays; a negative
        // position is clamped to 0.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1916 && data != null) {
            myVideoPosition = data.getIntExtra("time", 0);
            useTime = data.getIntExtra("useTime", 0);
            int playNum = data.getIntExtra("playNum", 0);
            if (myVideoPosition < 0) {
                myVideoPosition = 0;
            }
            // Within 2000 ms of the end with no reported plays counts as one finished play;
            // otherwise duration times playNum is added to time. With duration 60000, a return at
            // 59000 adds 60000.
            if (type.equals("StuDoWork")) {
                spendTime = spendTime + useTime;
                if (playNum <= 0) {
                    if (Math.abs(myVideoPosition - vv_play.getDuration()) < 2000) {
                        time = time + vv_play.getDuration();
                    }
                } else {
                    if (vv_play != null) {
                        time = time + vv_play.getDuration() * playNum;
                    }
                }
                if (tvName != null) {
                    tvName.setText("累计播放时长：" + StringHelper.stringForTime(spendTime));
                }
                question.setDone(true);
                updata();
                sendMsg();
            }

            if (vv_play != null) {
                // A return within 2000 ms of the end restarts from 0: duration 60000 and position
                // 59000 give 0.
                if (Math.abs(myVideoPosition - (vv_play.getDuration())) < 2000) {
                    myVideoPosition = 0;
                }

                vv_play.seekTo(myVideoPosition);
                vv_play.start();
                if (imgPhoto != null)
                    imgPhoto.setVisibility(View.GONE);
                isCompletion = false;
                handler.sendEmptyMessage(CHANGE_SEKKBAR_PROGRESS);
                if (mediacontroller_layout != null) {
                    mediacontroller_layout.setVisibility(View.GONE);
                }
            }
        }


    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mediacontroller_time_current != null && vv_play != null) {
            long newposition = (long) vv_play.getDuration() * progress / 1000L;
            mediacontroller_time_current.setText(StringHelper.stringForTime((int) newposition));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mDragging = true;
        if (handler != null) {
            if (handler.hasMessages(CHANGE_SEKKBAR_PROGRESS)) {
                handler.removeMessages(CHANGE_SEKKBAR_PROGRESS);
            }
        }
        if (vv_play != null) {
            if (vv_play.isPlaying())
                vv_play.pause();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mDragging = false;
        if (vv_play != null) {
            int progress = seekBar.getProgress();
            long duration = vv_play.getDuration();
            if (!vv_play.isPlaying()) {
                vv_play.start();
                if (imgPhoto != null)
                    imgPhoto.setVisibility(View.GONE);
            }
            vv_play.seekTo((int) (duration * progress / 1000L));
        }
        if (handler != null) {
            handler.sendEmptyMessage(CHANGE_SEKKBAR_PROGRESS);
        }
    }

    /**
     * The overlay is built on the first call and added to imgLayout; later calls only show it
     * again. The cast needs the loading drawable to be frame animation.
     */
    private void showLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            AnimationDrawable anim = (AnimationDrawable) loading.getBackground();
            anim.start();
        } else {
            loadingLayout = new LinearLayout(getActivity());
            loading = new ImageView(getActivity());
            tvLoading = new TextView(getActivity());
            loadingLayout.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            loadingLayout.setLayoutParams(layoutParams);
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lparams.gravity = Gravity.CENTER_HORIZONTAL;
            loading.setLayoutParams(lparams);
            loading.setBackgroundResource(R.drawable.loading);
            LinearLayout.LayoutParams tvlparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tvlparams.gravity = Gravity.CENTER_HORIZONTAL;
            tvLoading.setLayoutParams(tvlparams);
            tvLoading.setTextColor(Color.WHITE);
            tvLoading.setText("玩命加载中...0.0Kb/s");
            loadingLayout.addView(loading);
            loadingLayout.addView(tvLoading);
            if (imgLayout != null) {
                imgLayout.addView(loadingLayout);
            }
            AnimationDrawable anim = (AnimationDrawable) loading.getBackground();
            anim.start();
        }
    }

    private void hideLoading() {
        // Runs only while the overlay is visible: it stops the frames, fades out over 500 ms and
        // hides the layout when the fade ends.
        if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
            AnimationDrawable anim = (AnimationDrawable) loading.getBackground();
            anim.stop();
            loading.clearAnimation();
            AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
            alpha.setDuration(500);
            alpha.setFillAfter(true);
            alpha.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    loading.clearAnimation();
                    loadingLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            loading.setAnimation(alpha);
            alpha.start();
        }
    }
}
