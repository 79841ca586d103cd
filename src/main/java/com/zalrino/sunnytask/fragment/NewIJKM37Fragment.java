/*
 * Plays one video question inside a paged exercise, tracks how long it has been watched, and turns
 * that into a score stored back on the Question. initFragmentView calls initDate, which loads the
 * video through the caching proxy and installs touch, info, completion, error and prepared
 * listeners; onPrepared then starts a once-a-second stall check. While playing, the handler's
 * CHANGE_SEKKBAR_PROGRESS loop calls setProgress each second; setProgress refreshes the seek bar
 * and time labels and, outside "check" mode, calls updata to score and sendMsg to notify the
 * parent handler. Full-screen viewing runs in another activity, and onActivityResult folds its
 * result into the same counters before resuming here.
 */
package com.zalrino.sunnytask.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.king.percent.support.PercentRelativeLayout;
import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.activity.BaseActivity;
import com.zalrino.sunnytask.activity.FullScreenActivity2019;
import com.zalrino.sunnytask.application.MyApplication;
import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.utils.LoadingSpeed;
import com.zalrino.sunnytask.utils.StringHelper;
import com.zalrino.sunnytask.utils.TimeUitl;
import com.kingsunsoft.ijkplayerlibrary.media.IjkVideoView;
import com.kingsunsoft.ijkplayerlibrary.media.PlayerManager;

import java.io.File;
import java.math.BigDecimal;
import java.util.Random;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The type field picks the mode. "check" shows the stored score and time and enables seeking,
 * while "StuDoWork" accumulates watch time and rescores on every progress tick; other values get
 * neither branch. Lint's ValidFragment check is suppressed because the page is built through the
 * four-argument constructor.
 */
@SuppressLint("ValidFragment")
public class NewIJKM37Fragment extends BaseZalriNoFragment implements SeekBar.OnSeekBarChangeListener, CacheListener {
    private String TAG = "M37Fragment";
    /**
     * Message code that hides the controller bar; it is posted 2000 ms after a touch shows the
     * bar.
     */
    private static final int HIDE_MEDIA_CONTROLLER = 0x01;
    private Question question;
    /**
     * Accumulated watch time from earlier passes. It is loaded from the question's spend time in
     * seconds, and in "StuDoWork" mode it is converted to milliseconds; each completed pass adds
     * the clip duration in milliseconds.
     */
    private int time = 0;
    /**
     * Watch time in milliseconds shown to the user: time plus the current position, recomputed by
     * setProgress and divided by 1000 when saved on the question.
     */
    private int spendTime = 0;
    private int useTime = 0;//本次全屏操作观看时长

    private boolean isRun = false;
    private boolean isUse = false;
    /**
     * Message code for the self-rescheduling progress loop in handler.
     */
    private static final int CHANGE_SEKKBAR_PROGRESS = 0x02;
    private boolean mShowing = false;
    /**
     * Last position returned by setProgress; the next tick's delay is derived from it.
     */
    private int pos = 0;
    /**
     * setProgress overwrites this on every tick, so after the first tick it is no longer -1 and
     * the play button switches to its pause/resume branch.
     */
    private int myVideoPosition = -1;//播放位置，初始化的时候定义为-1；用于判断视频是否播放过
    private boolean isCompletion = false;//是否播完成；true:播放完成，点击按钮重头播放，false：没有播放完成，点击按钮继续播放；
    /**
     * Set by the base class visibility callbacks; the progress loop stops rescheduling itself
     * while this is false.
     */
    private boolean isVisible;
    /**
     * Wall-clock time when the stall check first saw an unchanged position; zero means no stall is
     * being timed, and only onPrepared resets it.
     */
    private long oldTime = 0;
    /**
     * Also keeps the stall check and the error listener from starting a second reload until
     * onPrepared clears it.
     */
    private boolean isPlayAgain = false;//判断视频是否是再次播放
    private Bitmap bitmap;


    @BindView(R.id.vedioBG)
    ImageView vedioBG;

    @BindView(R.id.vv_dub_play)
    IjkVideoView vv_play;
    @BindView(R.id.mediacontroller_bottom_layout)
    com.king.percent.support.PercentRelativeLayout mediacontroller_layout;

    @BindView(R.id.pb_dub_story)
    ProgressBar pb_dub_story;
    @BindView(R.id.imgLayout)
    PercentRelativeLayout imgLayout;

    @BindView(R.id.tvPlayTime)
    TextView tvTime;


    @BindView(io.vov.vitamio.R.id.mediacontroller_play_pause)
    Button mediacontroller_play_pause;

    @BindView(R.id.mediacontroller_full)
    Button mediacontroller_full;
    @BindView(io.vov.vitamio.R.id.mediacontroller_time_total)
    TextView mediacontroller_time_total;
    @BindView(io.vov.vitamio.R.id.mediacontroller_time_current)
    TextView mediacontroller_time_current;
    @BindView(R.id.seekBar)
    SeekBar seekBar;

    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.imgScore)
    ImageView imgScore;
    @BindView(R.id.tvScore)
    TextView tvScore;
    @BindView(R.id.sorceLayout)
    PercentRelativeLayout sorceLayout;
    @BindView(R.id.imgPlay)
    ImageView imgPlay;

    /**
     * Source URL of the current video, set in initDate; onFragmentInvisible draws a cover only
     * once this is set.
     */
    private String path;
    private String type;

    Unbinder unbinder;
    //loading界面
    private LinearLayout loadingLayout;
    private ImageView loading;
    private TextView tvLoading;

    /**
     * The parent page's handler, which receives the updated question from sendMsg.
     */
    private Handler prantHandler;
    private int index;
    /**
     * Application-wide caching proxy; initDate plays through it, and this fragment receives its
     * cache progress through onCacheAvailable.
     */
    private HttpProxyCacheServer proxy;

    /**
     * Stores the question, the mode and the parent handler, and keeps pos as index. The handler
     * must be non-null for sendMsg to deliver updates.
     */
    public NewIJKM37Fragment(Question question, String type, Handler handler, int pos) {
        this.question = question;
        this.type = type;
        this.prantHandler = handler;
        this.index = pos;
    }

    /**
     * Empty constructor for system re-creation; it leaves question, type and the parent handler
     * null.
     */
    public NewIJKM37Fragment() {
    }

    /**
     * 通知父页面题目数据已更新
     */
    public void sendMsg() {
        // Sends message code 1006 with the question itself as obj, so the parent receives the same
        // object that updata has just changed.
        Message message = new Message();
        message.what = 1006;
        message.obj = question;
        prantHandler.sendMessage(message);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses a playing video and cancels the pending stall check. After that, only onPrepared
        // posts the stall check again.
        if (vv_play != null && vv_play.isPlaying()) {
            vv_play.pause();
            vv_play.destroyDrawingCache();
        }
        destoryTimer();
    }

    @Override
    public void onDestroy() {
        // Tears down in this order: playback, stall check, the LoadingSpeed started in initDate,
        // the cache listener, and queued progress and stall messages. The ButterKnife unbind comes
        // last because ButterKnife's unbind clears the bound view fields that the earlier steps
        // still read.
        super.onDestroy();
        if (vv_play != null && vv_play.isPlaying()) {
            vv_play.pause();
        }
        if (vv_play != null) {
            vv_play.stopPlayback();
        }
        destoryTimer();
        if (mLoadSpeed != null) {
            mLoadSpeed.interrupt();
        }
        if (proxy != null) {
            proxy.unregisterCacheListener(this);
        }
        if (handler != null) {
            if (handler.hasMessages(CHANGE_SEKKBAR_PROGRESS)) {
                handler.removeMessages(CHANGE_SEKKBAR_PROGRESS);
            }
            if (handler.hasMessages(CHANGE_UPDATE_PLAY_STATUS)) {
                handler.removeMessages(CHANGE_UPDATE_PLAY_STATUS);
            }
        }
        unbinder.unbind();
    }

    @Override
    protected void initView(View rootView) {
        // Binds the annotated views before initFragmentView uses them; the returned Unbinder is
        // released in onDestroy.
        unbinder = ButterKnife.bind(this, rootView);
        initFragmentView();
    }

    @Override
    protected void onFragmentInvisible() {
        // Clearing isVisible also makes the next progress tick pause the video instead of
        // rescheduling itself.
        isVisible = false;
        if (vv_play != null && vv_play.isPlaying()) {
            // A Glide frame at the current position replaces the video so the page shows a still
            // image. The position is in milliseconds and the frame time is in microseconds, so
            // 12500 ms becomes 12500000.
            if (vedioBG != null && !BaseActivity.isNull(path)) {
                vedioBG.setVisibility(View.VISIBLE);
                loadCover(vedioBG, question.getMp4Url(), getActivity(), vv_play.getCurrentPosition() * 1000L);
            }
            vv_play.pause();
            vv_play.destroyDrawingCache();
        }
        destoryTimer();
    }

    @Override
    protected void onFragmentVisible() {
        isVisible = true;
        // A page that was already answered shows its stored score and badge again when it becomes
        // visible.
        if (question != null && question.isDone()) {
            if (sorceLayout != null)
                sorceLayout.setVisibility(View.VISIBLE);
            if (tvScore != null) {
                tvScore.setText("" + question.getScore());
                changeScoreImg(question.getScore());
            }
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.copy_m37_fragment_layout;
    }

    private static final int CHANGE_UPDATE_PLAY_STATUS = 3;
    private int old_duration;


    /**
     * Runs all timed UI work on one queue: hiding the controller, the progress loop, the stall
     * check and the loading-speed text. Each repeating message reschedules itself, so removing its
     * pending message stops it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HIDE_MEDIA_CONTROLLER:
                    hide(); //当handler发送为1的时候隐藏按钮等控件
                    break;
                /*更新进度条及累计播放时长*/
                case CHANGE_SEKKBAR_PROGRESS:
                    // Only a visible page counts progress. An invisible page pauses the video and
                    // does not reschedule, which ends the loop until a play action posts the
                    // message again.
                    if (isVisible) {
                        pos = setProgress();
                        // In answering mode the score panel is hidden as soon as playback is being
                        // counted, because updata rescores on every tick.
                        if (type.equals("StuDoWork")) {
                            if (sorceLayout != null && sorceLayout.getVisibility() != View.GONE)
                                sorceLayout.setVisibility(View.GONE);
                        }
                        // The delay 1000 - pos % 1000 lines ticks up with whole seconds of
                        // playback: at 12345 ms the next tick comes after 655 ms.
                        if (vv_play != null)
                            this.sendMessageDelayed(obtainMessage(CHANGE_SEKKBAR_PROGRESS), 1000 - (pos % 1000));
                    } else {
                        // 如果切换到别的界面，停止播放
                        if (vv_play != null && vv_play.isPlaying()) {
                            vv_play.pause();
                        }
                    }
                    break;

                // 播放位置超过10秒未变化时重新加载视频
                case CHANGE_UPDATE_PLAY_STATUS:
                    if (vv_play != null) {
                        // Compares the position with the one read a second earlier; an unchanged
                        // position while isPlaying reports true counts as a stall.
                        int duration = vv_play.getCurrentPosition();
                        if (old_duration == duration && vv_play.isPlaying()) {
                            if (oldTime == 0) {
                                oldTime = System.currentTimeMillis();
                            }
                            // After more than 10000 ms of stall, and only if no reload is under
                            // way, this saves the position, stops the player and calls initDate,
                            // so onPrepared seeks back there. For example, a video stuck at 42000
                            // ms for 11 s reloads and resumes at 42000.
                            if (System.currentTimeMillis() - oldTime > 10000 && !isPlayAgain) {
                                isPlayAgain = true;
                                destoryTimer();

                                myVideoPosition = vv_play.getCurrentPosition();
                                vv_play.pause();
                                vv_play.stopPlayback();
                                initDate(myVideoPosition);
                            }
                        }
                        // Stored whether or not the player is playing, so the next check compares
                        // against the newest reading.
                        old_duration = duration;
                    }
                    // Checks again in a second, until destoryTimer removes it or a reload starts.
                    if (!isPlayAgain) {
                        sendEmptyMessageDelayed(CHANGE_UPDATE_PLAY_STATUS, 1000);
                    }
                    break;

                // Messages with what 110 carry a speed string in obj. The string is appended to
                // the loading caption only while the spinner image is visible.
                case 110:
                    if (loadingLayout != null && loading.getVisibility() == View.VISIBLE) {
                        String loadSpeed = "玩命加载中.." + (String) msg.obj;
                        tvLoading.setText(loadSpeed);
                    }
                    break;
            }
        }
    };

    /**
     * Runs 2000 ms after a touch shows the controller. If the bar was already hidden, nothing
     * changes on screen. Otherwise the bar hides and the play/pause button stays only when the
     * video is paused.
     */
    public void hide() {
        if (mShowing) {
            if (mediacontroller_layout != null)
                mediacontroller_layout.setVisibility(View.GONE);
            if (vv_play != null) {
                if (vv_play.isPlaying()) {
                    if (mediacontroller_play_pause != null)
                        mediacontroller_play_pause.setVisibility(View.GONE);
                } else {
                    if (mediacontroller_play_pause != null)
                        mediacontroller_play_pause.setVisibility(View.VISIBLE);
                }
            }
        }
        mShowing = false;
    }

    /**
     * Runs once after binding. It sets up the player with initDate(0) and draws a cover frame at 1
     * s (1000000 µs) for the unstarted video. It then fills the score and time views according to
     * type. Any exception is printed, and the page is left as far as setup got.
     */
    private void initFragmentView() {
        isRun = true;
        proxy = MyApplication.getProxy(getActivity());
        // setAlpha takes 0 to 255, so 80 leaves the controller background about a third opaque.
        mediacontroller_layout.getBackground().setAlpha(80);
        if (question != null) {
            try {
                initDate(0);

                if (vedioBG != null) {
                    //判断当前activity页面是否已经销毁
                    if (question != null && !getActivity().isDestroyed()) {
                        loadCover(vedioBG, question.getMp4Url(), getActivity(), 1000000);
                    }
                }

                if (type.equals("check")) {
                    sorceLayout.setVisibility(View.VISIBLE);
                    // In check mode, time stays in seconds from the question and is only
                    // displayed, because setProgress skips the counters in this mode.
                    time = question.getSpendTime();
                    tvScore.setText("" + question.getScore());
                    changeScoreImg(question.getScore());
                    tvName.setText("累计播放时长：" + StringHelper.secondToTime(time));
                    seekBar.setEnabled(true);
                    seekBar.setOnSeekBarChangeListener(this);

                } else if (type.equals("StuDoWork")) {
                    // A saved time in seconds is shown first and then converted to milliseconds,
                    // to match the player positions later added to it: 95 s becomes 95000.
                    if (question.getSpendTime() > 0) {
                        time = question.getSpendTime();
                        tvName.setText("累计播放时长：" + StringHelper.secondToTime(time));
                        time = time * 1000;
                    }
                    // A non-zero saved score means the question was answered before, so the score
                    // panel is shown.
                    if (question.getScore() != 0) {
                        sorceLayout.setVisibility(View.VISIBLE);
                        tvScore.setText("" + question.getScore());
                        changeScoreImg(question.getScore());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Cancels only the pending stall-check message; progress and controller messages stay queued.
     */
    private void destoryTimer() {
        if (handler != null) {
            if (handler.hasMessages(CHANGE_UPDATE_PLAY_STATUS)) {
                handler.removeMessages(CHANGE_UPDATE_PLAY_STATUS);
            }
        }
    }

    /**
     * Handles the full-screen, play/pause and loop buttons.
     */
    @OnClick({R.id.mediacontroller_full, io.vov.vitamio.R.id.mediacontroller_play_pause, R.id.imgPlay})
    public void onViewClicked(View view) {
        // A page the system rebuilt through the empty constructor has no question to play.
        if (question == null)
            return;
        switch (view.getId()) {
            case R.id.mediacontroller_full:
                // Passes the clip URL, the current position in milliseconds and the loop setting
                // to the full-screen activity under request code 1916, which onActivityResult
                // matches.
                if (question != null) {
                    Intent intent = new Intent(getActivity(), FullScreenActivity2019.class);
                    intent.putExtra("path", "" + question.getMp4Url());
                    intent.putExtra("time", vv_play.getCurrentPosition());
                    intent.putExtra("isAgain", isAgain);
                    intent.putExtra("checkBar", true);
                    getActivity().startActivityForResult(intent, 1916);
                }
                break;
            case io.vov.vitamio.R.id.mediacontroller_play_pause:
                if (myVideoPosition == -1) { //没有播放过直接播
                    if (vv_play != null && !vv_play.isPlaying()) {
                        vv_play.start();

                        if (vedioBG != null) {
                            vedioBG.setVisibility(View.GONE);
                        }
                        isCompletion = false;
                        // Starts the progress loop. Its first setProgress sets myVideoPosition, so
                        // later taps take the pause/resume branch.
                        handler.sendEmptyMessage(CHANGE_SEKKBAR_PROGRESS);
                        mediacontroller_play_pause.setBackgroundResource(R.drawable.dub_mediacontroller_pause);
                        mediacontroller_play_pause.setVisibility(View.GONE);
                        if (mediacontroller_layout != null)
                            mediacontroller_layout.setVisibility(View.GONE);
                    }
                } else {
                    if (vv_play != null) {
                        if (vv_play.isPlaying()) { //正在播放
                            vv_play.pause();
                            // Removing the pending tick stops the watch-time counters while the
                            // video is paused.
                            handler.removeMessages(CHANGE_SEKKBAR_PROGRESS);
                            mediacontroller_play_pause.setBackgroundResource(R.drawable.dub_mediacontroller_play);
                            mediacontroller_play_pause.setVisibility(View.VISIBLE);

                        } else {
                            vv_play.start();
                            isCompletion = false;
                            handler.sendEmptyMessage(CHANGE_SEKKBAR_PROGRESS);
                            mediacontroller_play_pause.setBackgroundResource(R.drawable.dub_mediacontroller_pause);
                            mediacontroller_play_pause.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case R.id.imgPlay:
                // Toggles loop mode. onCompletion restarts the clip when isAgain is true, and the
                // full-screen activity receives the same flag.
                if (isAgain == false) {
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
     * Builds a new PlayerManager over the view and loads the question URL through the cache proxy.
     * playIndex is a resume position in milliseconds; onPrepared uses it only when myVideoPosition
     * is not -1, and a value of 0 falls back to myVideoPosition. This runs at start, on a stall
     * and once after an error, so every step must tolerate repeat calls.
     */
    private void initDate(final int playIndex) {
        if (vv_play != null) {
            vv_play.setAspectRatio(0);
            player = new PlayerManager(getActivity(), vv_play);
            player.live(true);
            player.setScaleType("fillParent");
            path = question.getMp4Url();

            proxy.unregisterCacheListener(this); // one registration, whatever the reloads
            proxy.registerCacheListener(this, path);
            String proxyUrl = proxy.getProxyUrl(path);

            // The seek bar runs to 1000, so a fully cached file fills the secondary bar. Otherwise
            // the bar restarts at 0 and onCacheAvailable raises it.
            boolean fullyCached = proxy.isCached(path);
            if (fullyCached){
                if (seekBar != null)
                    seekBar.setSecondaryProgress(1000);
            }else{
                if (seekBar != null)
                    seekBar.setSecondaryProgress(0);
            }

            // Plays the proxy's URL rather than path, so the proxy serves the stream and reports
            // caching progress for it.
            vv_play.setVideoURI(Uri.parse(proxyUrl));
            vv_play.requestFocus();

            // Created once and reused across reloads; it is given this fragment's handler.
            if (mLoadSpeed == null) {
                mLoadSpeed = new LoadingSpeed(handler);
                mLoadSpeed.start();
            }

            // A touch on the video toggles the controller. Showing the bar also queues
            // HIDE_MEDIA_CONTROLLER for 2000 ms later, and hiding it by touch cancels that queued
            // message. Returning false leaves the touch event unconsumed.
            vv_play.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mediacontroller_layout != null && mediacontroller_layout.getVisibility() == View.GONE) {
                        mediacontroller_layout.setVisibility(View.VISIBLE);
                        mShowing = true;
                        if (vv_play != null) {
                            mediacontroller_play_pause.setVisibility(View.VISIBLE);
                        }
                        //触摸显示控制界面
                        Message msg = handler.obtainMessage(HIDE_MEDIA_CONTROLLER);
                        handler.sendMessageDelayed(msg, 2000);
                    } else {
                        if (mediacontroller_layout != null && mediacontroller_layout.getVisibility() == View.VISIBLE) {
                            mediacontroller_layout.setVisibility(View.GONE);
                            if (vv_play != null) {
                                if (vv_play.isPlaying()) {
                                    mediacontroller_play_pause.setVisibility(View.GONE);
                                } else {
                                    mediacontroller_play_pause.setVisibility(View.VISIBLE);
                                }
                            }
                            mShowing = false;

                            if (handler.hasMessages(HIDE_MEDIA_CONTROLLER)) {
                                handler.removeMessages(HIDE_MEDIA_CONTROLLER);
                            }
                        }
                    }
                    return false;
                }
            });

            // Buffering start shows the loading overlay; buffering end or the first rendered frame
            // hides it. Events are ignored once the fragment has no activity.
            vv_play.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                    if (getActivity() != null) {
                        switch (what) {
                            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:                      // 开始缓冲数据
                                showLoading();
                                break;
                            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:                        // 缓冲数据结束，可以播放了
                            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:                 // 视频开始渲染
                                hideLoading();
                                break;
                        }
                    }
                    return true;
                }
            });


            // Each finished pass adds the clip duration to time. Without loop mode, it marks
            // isCompletion, stops the progress loop and rewinds to 0 with the play icon showing;
            // while isCompletion holds, setProgress subtracts one duration, because the finished
            // pass is already in time. With loop mode, the clip restarts at once. After a 60000 ms
            // clip finishes once, time is 60000, so reaching 5000 on the next pass shows 65000.
            vv_play.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    if (mp != null) {
                        time = time + (int) mp.getDuration();
                        if (!isAgain) {
                            tvName.setText("累计播放时长：" + StringHelper.stringForTime(time));
                            isCompletion = true;
                            if (handler != null){
                                if (handler.hasMessages(CHANGE_SEKKBAR_PROGRESS)) {
                                    handler.removeMessages(CHANGE_SEKKBAR_PROGRESS);
                                }
                            }
                            mp.seekTo(0);
                            seekBar.setProgress(0);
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

            vv_play.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    // Reloads once from the last known position; isPlayAgain stays set until a
                    // prepare succeeds, so a source that keeps failing is left stopped. A value
                    // of -1 makes onPrepared show the unplayed state rather than resume.
                    // Returning true marks the error as handled.
                    destoryTimer();
                    if (!isPlayAgain) {
                        isPlayAgain = true;
                        initDate(myVideoPosition);
                    }

                    return true;
                }
            });

            // Stops a player that finished preparing after the fragment lost its activity. A video
            // played before (myVideoPosition not -1) resumes: the progress loop starts, the
            // controller hides, and it seeks to playIndex, or to myVideoPosition when playIndex is
            // 0. A video never played shows the planned time and a play button at progress 0.
            vv_play.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    if (getActivity() == null) {
                        if (mp != null)
                            mp.stop();
                        return;
                    }

                    try {
                        if (pb_dub_story != null) {
                            pb_dub_story.setVisibility(View.GONE);
                        }

                        mediacontroller_time_total.setText(StringHelper.stringForTime(vv_play.getDuration()));
                        if (myVideoPosition != -1) {
                            seekBar.setMax(1000);
                            handler.sendEmptyMessage(CHANGE_SEKKBAR_PROGRESS);
                            mediacontroller_play_pause.setBackgroundResource(R.drawable.dub_mediacontroller_pause);
                            mediacontroller_play_pause.setVisibility(View.GONE);
                            mediacontroller_layout.setVisibility(View.GONE);

                            if (playIndex == 0) {
                                vv_play.seekTo(myVideoPosition);
                            } else {
                                vv_play.seekTo(playIndex);
                            }
                            mp.start();
                            isCompletion = false;
                            question.setDone(true);

                        } else {
                            // A questionTime of 0 or less means no planned time, so the label
                            // shows the clip length converted by TimeUitl.ssToMM instead.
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

                        // Resetting these lets the stall check start fresh and fire again for this
                        // new load; the check then runs once a second.
                        oldTime = 0;
                        isPlayAgain = false;
                        destoryTimer();
                        handler.sendEmptyMessage(CHANGE_UPDATE_PLAY_STATUS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Loop mode, toggled by imgPlay. When true, a finished clip restarts and the full-screen
     * activity is told to loop.
     */
    private boolean isAgain = false;


    /**
     * Called on every progress tick. It maps the position onto the 0–1000 seek bar (30000 of
     * 120000 ms gives 250) and updates the time labels. Outside check mode it also recomputes
     * spendTime, rescores and notifies the parent. It returns the position in milliseconds, or 0
     * when there is no player.
     */
    private int setProgress() {
        if (vv_play == null) {
            return 0;
        }

        if (question != null) {
            if (question.getQuestionTime() <= 0) {
                int times = TimeUitl.ssToMM(vv_play.getDuration());
                tvTime.setText(times + "");

            } else {
                tvTime.setText(question.getQuestionTime() + "");
            }
        }

        int position = vv_play.getCurrentPosition();
        // Keeps the latest position for resuming after a pause, a reload or full screen.
        myVideoPosition = position;
        int duration = vv_play.getDuration();
        if (seekBar != null) {
            // A zero duration, as before the media reports its length, leaves the bar unchanged
            // and avoids division by zero. The long multiplication keeps 1000 * position within
            // range.
            if (duration > 0) {

                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }
        }
        if (mediacontroller_time_current != null) {
            mediacontroller_time_current.setText(StringHelper.stringForTime(position));
            if (!type.equals("check")) {
                if (isCompletion) {
                    spendTime = (time - duration) + position;
                    tvName.setText("累计播放时长：" + StringHelper.stringForTime(spendTime));
                } else {
                    // For example, 95000 ms carried in time plus position 20000 gives 115000 ms of
                    // accumulated watching.
                    spendTime = time + position;
                    tvName.setText("累计播放时长：" + StringHelper.stringForTime(spendTime));
                }
            }
        }

        if (vedioBG != null) {
            vedioBG.setVisibility(View.GONE);
        }
        if (!type.equals("check")) {
            updata();
            sendMsg();
        }
        return position;
    }

    /**
     * Saves spendTime on the question in whole seconds and derives a score. With no planned time,
     * reaching the clip length scores 100; otherwise the score is the current position as a share
     * of the clip, rounded half up, so 45000 of 60000 ms gives 75. With a planned time, that time
     * is in minutes and the score is seconds watched over planned seconds, so 90 s against 3
     * minutes gives 50.
     */
    public void updata() {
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
                    BigDecimal bigDecimal = new BigDecimal((position * 100) / (double) duration).setScale(0, BigDecimal.ROUND_HALF_UP);
                    score = bigDecimal.intValue();
                }
            }

        } else {
            BigDecimal bigDecimal = new BigDecimal(((spendTime / 1000) * 100) / (double) (question.getQuestionTime() * 60)).setScale(0, BigDecimal.ROUND_HALF_UP);
            score = bigDecimal.intValue();
        }


        // Scores are capped at 100. A score of 60 or more counts as right, and 1–59 as wrong. A
        // score that rounds to 0 still counts as right: more than 2000 ms watched gets
        // randomScore, and less gets 2.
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
            if (spendTime > 2000) {
                question.setScore(randomScore());
                question.setIsRight(1);
            } else {
                question.setScore(2);
                question.setIsRight(1);
            }
        }

    }

    /**
     * Returns 65 plus nextInt(10), so the value lies from 65 to 74.
     */
    private int randomScore() {
        int lowest = 65;
        Random random = new Random();
        int offset = random.nextInt(10);
        return lowest + offset;
    }

    /**
     * 全屏后回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Applies the full-screen result for request code 1916. It reads the returned position
        // (negative values become 0), the milliseconds watched there and the number of completed
        // passes.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1916 && data != null) {
            myVideoPosition = data.getIntExtra("time", 0);
            useTime = data.getIntExtra("useTime", 0);
            int playNum = data.getIntExtra("playNum", 0);

            if (myVideoPosition < 0)
                myVideoPosition = 0;

            // In answering mode, the full-screen time is added to spendTime. If no completed pass
            // is reported, ending within 2000 ms of the clip end still counts one pass in time.
            // Otherwise time grows by duration times playNum, so 2 passes of a 60000 ms clip add
            // 120000. The question is then rescored and sent to the parent.
            if (type.equals("StuDoWork")) {
                spendTime = spendTime + useTime;
                if (playNum <= 0) {
                    if ((Math.abs(myVideoPosition - vv_play.getDuration())) < 2000) {
                        time = time + vv_play.getDuration();
                    }
                } else {
                    if (vv_play != null)
                        time = time + vv_play.getDuration() * playNum;
                }
                if (tvName != null)
                    tvName.setText("累计播放时长：" + StringHelper.stringForTime(spendTime));
                question.setDone(true);

                updata();
                sendMsg();
            }

            // Resumes here at the returned position and restarts the progress loop. A position
            // within 2000 ms of the end, such as 59000 of 60000, restarts from 0 instead.
            if (vv_play != null) {
                // 接近结尾时从头开始
                if (Math.abs(myVideoPosition - vv_play.getDuration()) < 2000)
                    myVideoPosition = 0;
                vv_play.seekTo(myVideoPosition);
                vv_play.start();
                isCompletion = false;
                handler.sendEmptyMessage(CHANGE_SEKKBAR_PROGRESS);
                if (mediacontroller_layout != null)
                    mediacontroller_layout.setVisibility(View.GONE);
                if (mediacontroller_play_pause != null)
                    mediacontroller_play_pause.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Registered as the seek bar's listener only in check mode. It shows the time the thumb points
     * to, so progress 500 of a 200000 ms clip shows 100000 ms. The label updates for setProgress
     * changes as well as for drags.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mediacontroller_time_current != null && vv_play != null) {
            long duration = vv_play.getDuration();
            long newposition = (duration * progress) / 1000L;
            mediacontroller_time_current.setText(StringHelper.stringForTime((int) newposition));
        }
    }

    /**
     * Stops the progress loop and pauses during a drag, so setProgress does not move the thumb
     * under the finger.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (handler != null && handler.hasMessages(CHANGE_SEKKBAR_PROGRESS)) {
            handler.removeMessages(CHANGE_SEKKBAR_PROGRESS);
        }

        if (vv_play != null && vv_play.isPlaying()) {
            vv_play.pause();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks to the released fraction, progress * duration / 1000, computed with duration as a
        // long. It starts playback first if the video is paused, then restarts the progress loop.
        if (vv_play != null) {
            int progress = seekBar.getProgress();
            long duration = vv_play.getDuration();
            if (!vv_play.isPlaying()) {
                vv_play.start();
            }
            vv_play.seekTo((int) (progress * duration / 1000L));
        }
        if (handler != null) {
            handler.sendEmptyMessage(CHANGE_SEKKBAR_PROGRESS);
        }
    }

    /**
     * Builds the loading overlay on the first call: a spinner animation above a speed caption,
     * centred in imgLayout. Later calls only show it and restart the animation. When the play
     * button is visible, the newly built overlay is hidden at once.
     */
    private void showLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            ((AnimationDrawable) loading.getBackground()).start();
        } else {

            loadingLayout = new LinearLayout(getActivity());
            loading = new ImageView(getActivity());
            tvLoading = new TextView(getActivity());

            loadingLayout.setOrientation(LinearLayout.VERTICAL);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            loadingLayout.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lparams.gravity = Gravity.CENTER_HORIZONTAL;

            loading.setLayoutParams(lparams);

            // showLoading and hideLoading cast this background to AnimationDrawable, so the
            // resource must be an animation list.
            loading.setBackgroundResource(R.drawable.loading);

            LinearLayout.LayoutParams tvlparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvlparams.gravity = Gravity.CENTER_HORIZONTAL;

            tvLoading.setLayoutParams(tvlparams);
            tvLoading.setTextColor(Color.WHITE);
            tvLoading.setText("玩命加载中...0.0Kb/s");



            loadingLayout.addView(loading);
            loadingLayout.addView(tvLoading);

            if (imgLayout != null)
                imgLayout.addView(loadingLayout);

            ((AnimationDrawable) loading.getBackground()).start();
            if (mediacontroller_play_pause != null && mediacontroller_play_pause.getVisibility() == View.VISIBLE) {
                loadingLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stops the spinner and fades the overlay out over 500 ms, and onAnimationEnd then hides it.
     * Nothing happens if the overlay was never built or is already hidden.
     */
    private void hideLoading() {
        if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
            ((AnimationDrawable) loading.getBackground()).stop();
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

    private PlayerManager player;
    private LoadingSpeed mLoadSpeed;

    /**
     * Picks the badge by score band: 90 and above zonghe4, 70–89 zonghe3, 50–69 zonghe2, and below
     * 50 zonghe1. For example, 75 gives zonghe3.
     */
    private void changeScoreImg(int score) {
        int imgID = R.drawable.zonghe1;
        if (score >= 90) {
            imgID = R.drawable.zonghe4;
        } else if (score >= 70) {
            imgID = R.drawable.zonghe3;
        } else if (score >= 50) {
            imgID = R.drawable.zonghe2;
        }
        if (imgScore != null) {
            imgScore.setImageResource(imgID);
        }
    }

    //封面
    public void loadCover(ImageView imageView, String url, Context context, long frameTimeMicros) {
        // Draws the video frame at frameTimeMicros, using Glide's frame option in microseconds,
        // cropped to fill the view. The context must be an Activity because of the cast, and
        // nothing loads once that activity is destroyed.
        if (!((Activity) context).isDestroyed()) {
            Glide.with(context)
                    .setDefaultRequestOptions(
                            new RequestOptions()
                                    .frame(frameTimeMicros)
                                    .centerCrop()
                    )
                    .load(url)
                    .into(imageView);
        }
    }


    /**
     * 监听缓存情况
     */
    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        // Cache progress arrives as 0–100 percent and the seek bar runs to 1000, so it is scaled
        // by 10: 45 percent shows at 450.
        if(seekBar!=null)
            seekBar.setSecondaryProgress(percentsAvailable * 10);
    }

}
