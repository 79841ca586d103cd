/*
 * Plays one question's video in a pager page with an ijk player, counts how long the student has
 * watched, turns that into a score and reports the question to a parent handler. Playback starts
 * through intiView once the page is visible and its index matches the application's current index.
 * initDate then loads the source and wires the player listeners. Each prepare starts a
 * once-a-second stall check that reopens the source if the position stops moving. A
 * self-rescheduling progress tick on the shared handler moves the seek bar, updates spendTime and,
 * outside "check" mode, rescores the question through updata and posts it with sendMsg.
 * Full-screen playback returns its position and watched time through onActivityResult.
 */
package com.zalrino.sunnytask.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;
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
 * Lint's ValidFragment check is silenced because the question, type, parent handler and index
 * arrive through the four-argument constructor rather than arguments.
 */
@SuppressLint("ValidFragment")
public class CopyOtherM37Fragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {
    /**
     * Set on every onCreateView and released in onDestroyView, so the bound views are only valid
     * between those two calls.
     */
    Unbinder unbinder;
    @BindView(R.id.vv_dub_play)
    IjkVideoView vv_play;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tvScore)
    TextView tvScore;
    @BindView(R.id.tvPlayTime)
    TextView tvTime;
    @BindView(R.id.sorceLayout)
    PercentRelativeLayout sorceLayout;
    @BindView(R.id.mediacontroller_full)
    Button mediacontroller_full;
    @BindView(io.vov.vitamio.R.id.mediacontroller_play_pause)
    Button mediacontroller_play_pause;
    @BindView(io.vov.vitamio.R.id.mediacontroller_time_current)
    TextView mediacontroller_time_current;
    @BindView(io.vov.vitamio.R.id.mediacontroller_time_total)
    TextView mediacontroller_time_total;
    @BindView(R.id.seekBar)
    SeekBar seekBar;
    @BindView(R.id.pb_dub_story)
    ProgressBar pb_dub_story;
    @BindView(R.id.mediacontroller_bottom_layout)
    PercentRelativeLayout mediacontroller_layout;
    @BindView(R.id.imgLayout)
    PercentRelativeLayout imgLayout;
    @BindView(R.id.imgPlay)
    ImageView imgPlay;

    private String TAG = "M37Fragment";
    /**
     * Receives a message with what 1006 and the question as obj on every scoring update; it is set
     * only by the four-argument constructor.
     */
    private Handler prantHandler;
    private View view;
    /**
     * Compared with MyApplication's current index so that only the page the user is on starts
     * loading its video.
     */
    private int index;
    private Question question;
    private String path;
    /**
     * Mirrors the user-visible hint; a progress tick that finds it false pauses the video instead
     * of rescheduling.
     */
    private boolean isVisible;
    private int taskScore = 0;
    /**
     * In "StuDoWork" mode, milliseconds already played before the current pass: the saved total at
     * start, plus one full duration per completion. In "check" mode it holds the saved seconds and
     * only feeds the label.
     */
    private int time = 0;
    /**
     * Running total in milliseconds, time plus the current position; updata stores it in seconds
     * on the question.
     */
    private int spendTime = 0;
    /**
     * Set when intiView runs so later visibility changes do not load the video a second time.
     */
    private boolean isRun = false;
    /**
     * True only when onCreateView inflated a fresh view; a reused view skips intiView there.
     */
    private boolean prantView = false;
    private static final int HIDE_MEDIA_CONTROLLER = 1;
    private static final int CHANGE_SEKKBAR_PROGRESS = 2;
    private static final int CHANGE_UPDATE_PLAY_STATUS = 3;
    /**
     * True while the seek bar is being dragged; progress ticks neither read the position nor
     * reschedule while it is set.
     */
    private boolean mDragging;
    /**
     * True only after a touch showed the controller bar; hide() acts only when it is set.
     */
    private boolean mShowing = false;
    /**
     * Last position from setProgress, used to line the next tick up with a whole second.
     */
    private int pos = 0;
    private boolean isAgain;         //播放模式，true循环，false单次
    /**
     * -1 until a progress tick, a stall reopen or a full-screen return records a position. In
     * onPrepared, -1 selects the wait-for-user branch; any other value resumes there
     * automatically.
     */
    private int myVideoPosition = -1;
    private String type;
    /**
     * Set when a single-mode pass ends, so setProgress does not count the finished pass twice.
     */
    private boolean isCompletion = false;
    private Timer timer;
    private TimerTask task;
    /**
     * Holds the playback position seen at the previous stall check, not a duration.
     */
    private int old_duration;
    /**
     * Wall-clock milliseconds when the position was first seen standing still; 0 means no stall
     * has been seen since the last prepare.
     */
    private long oldTime = 0;
    /**
     * Set while a reopen after a stall or error is pending; onPrepared clears it, so only one
     * reopen runs per failed prepare.
     */
    private boolean isPlayAgain = false;
    /**
     * The loading overlay views are built lazily by the first showLoading call.
     */
    private LinearLayout loadingLayout;
    private ImageView loading;
    private TextView tvLoading;
    /**
     * Created with this handler and started on the first initDate, then interrupted in onDestroy.
     */
    private LoadingSpeed mLoadSpeed;

    /**
     * Created on the thread that builds the fragment, so every case runs on that thread's looper;
     * the Timer's background thread only posts to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HIDE_MEDIA_CONTROLLER:
                    hide();
                    break;
                case CHANGE_SEKKBAR_PROGRESS:
                    // Ticks run only while the page is visible; a hidden page pauses the video and
                    // the loop ends because nothing is rescheduled.
                    if (isVisible) {
                        pos = setProgress();
                        // In "StuDoWork" mode the score panel stays hidden while the video is
                        // being watched.
                        if (type.equals("StuDoWork")) {
                            if (sorceLayout != null) {
                                sorceLayout.setVisibility(View.GONE);
                            }
                        }
                        // Reschedules onto the next whole second of playback: at position 3250 the
                        // delay is 750, so the next tick reads about 4000. The loop stops when
                        // paused or dragging and is restarted by the play button, onPrepared or
                        // onStopTrackingTouch.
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
                // Stall check, run once a second by the Timer from initTimer.
                case CHANGE_UPDATE_PLAY_STATUS:
                    if (vv_play != null) {
                        int duration = vv_play.getCurrentPosition();
                        // The position has not moved since the last check even though the player
                        // claims to be playing.
                        if (old_duration == duration && vv_play.isPlaying()) {
                            if (oldTime == 0) {
                                oldTime = System.currentTimeMillis();
                            }
                            // After more than 10000 ms standing still, and with no reopen pending,
                            // the stall timer is stopped and the source reopened at the current
                            // position; onPrepared seeks there because playIndex is then nonzero.
                            if ((System.currentTimeMillis() - oldTime > 10000) && !isPlayAgain) {
                                isPlayAgain = true;
                                destoryTimer();
                                myVideoPosition = vv_play.getCurrentPosition();
                                vv_play.pause();
                                vv_play.stopPlayback();
                                initDate(myVideoPosition);
                            }
                        }
                        old_duration = duration;
                    }
                    break;
                // Shows the speed text carried in msg.obj, which must be a String, only while the
                // loading image is on screen.
                case 110:
                    if (loadingLayout != null && loading.getVisibility() == View.VISIBLE) {
                        String loadSpeed = "玩命加载中.." + (String) msg.obj;
                        tvLoading.setText(loadSpeed);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Used when the system recreates the fragment; question, type and the parent handler then stay
     * null.
     */
    public CopyOtherM37Fragment() {
    }

    /**
     * question, type ("check" or "StuDoWork" select behaviour below), the parent handler and the
     * page index must all be given for playback and reporting to work.
     */
    public CopyOtherM37Fragment(Question question, String type, Handler prantHandler, int index) {
        this.question = question;
        this.type = type;
        this.prantHandler = prantHandler;
        this.index = index;
    }

    @Nullable
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is kept across onCreateView calls, so a page whose view is destroyed and
        // recreated reuses the same layout and player.
        if (view == null) {
            prantView = true;
            view = inflater.inflate(R.layout.copy_m37_fragment_layout, null);
        } else {
            prantView = false;
        }
        // Rebinding is needed on every call because onDestroyView unbinds the views.
        unbinder = ButterKnife.bind(this, view);
        Log.e("HH", "onCreateView " + prantView + ";isVisible = " + isVisible + ";type = " + type);
        // Loads the video here only for a freshly inflated page that is already visible; otherwise
        // setUserVisibleHint starts it.
        if (prantView && isVisible) {
            intiView();
        }
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("HH", "onCreate " + view);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("HH", "onPause ");
        // Pauses only a playing video and stops the stall check, so a paused player is not
        // reopened by it.
        if (view != null && vv_play != null) {
            if (vv_play.isPlaying()) {
                vv_play.pause();
                vv_play.destroyDrawingCache();
            }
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
        if (vv_play != null && vv_play.isPlaying()) {
            vv_play.pause();
        }
        if (vv_play != null) {
            vv_play.stopPlayback();
        }
        destoryTimer();
        // Stops the loading-speed worker and drops pending progress and stall messages so nothing
        // touches the player after it is released.
        if (mLoadSpeed != null) {
            mLoadSpeed.interrupt();
        }
        if (handler != null) {
            if (handler.hasMessages(CHANGE_SEKKBAR_PROGRESS)) {
                handler.removeMessages(CHANGE_SEKKBAR_PROGRESS);
            }
            if (handler.hasMessages(CHANGE_UPDATE_PLAY_STATUS)) {
                handler.removeMessages(CHANGE_UPDATE_PLAY_STATUS);
            }
        }
    }

    /**
     * May run before onCreateView, when view is still null; isVisible is then recorded for
     * onCreateView to use.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("HH", "setUserVisibleHint getUserVisibleHint() " + getUserVisibleHint() + ";view = " + view);
        if (getUserVisibleHint()) {
            isVisible = true;
            if (view != null) {
                Log.e("HH", "setUserVisibleHint index = " + index + ";ps = " + MyApplication.getInstance().getIndex());
                // Loads the video the first time this page becomes the current one; later visits
                // keep the existing player.
                if (!isRun && index == MyApplication.getInstance().getIndex()) {
                    intiView();
                }
                // A question already done shows its saved score whenever its page comes back into
                // view.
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
            // Leaving the page pauses playback and stops the stall timer; a pending progress tick
            // will see isVisible false and end the loop.
            isVisible = false;
            if (view != null && vv_play != null && vv_play.isPlaying()) {
                vv_play.pause();
                vv_play.destroyDrawingCache();
            }
            destoryTimer();
        }
    }

    /**
     * 隐藏控制器
     */
    public void hide() {
        // Hides the controller bar; the play/pause button stays visible only while the video is
        // paused, so the user can still resume.
        if (mShowing) {
            //设置控制器的隐藏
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
        // Reset even when the bar was not shown by a touch.
        mShowing = false;
    }

    /**
     * Requires the views to be bound and type to be set; a null question leaves the page idle.
     */
    private void intiView() {
        isRun = true;
        // Alpha 80 of 255 makes the controller background mostly transparent.
        mediacontroller_layout.getBackground().setAlpha(80);
        if (question != null) {
            // Position 0 with myVideoPosition still -1 makes onPrepared wait for the play button
            // instead of starting.
            initDate(0);
            // "check" mode shows the saved score and play time, and is the only mode that attaches
            // the seek bar listener.
            if (type.equals("check")) {
                sorceLayout.setVisibility(View.VISIBLE);
                time = question.getSpendTime();
                tvScore.setText(question.getScore() + "");
                tvName.setText("累计播放时长：" + StringHelper.secondToTime(time));
                seekBar.setEnabled(true);
                seekBar.setOnSeekBarChangeListener(this);
            } else if (type.equals("StuDoWork")) {
                // The saved play time is in seconds: 95 is shown through secondToTime and becomes
                // 95000 ms for the running total.
                if (question.getSpendTime() > 0) {
                    time = question.getSpendTime();
                    tvName.setText("累计播放时长：" + StringHelper.secondToTime(time));
                    time = time * 1000;
                    // Until the first tick, the running total is the saved one.
                    spendTime = time;
                }
                // A score of 0 is treated as not yet scored, so the panel stays hidden.
                if (question.getScore() != 0) {
                    sorceLayout.setVisibility(View.VISIBLE);
                    tvScore.setText(question.getScore() + "");
                }
            }
        }
    }

    /**
     * Replaces any earlier timer and pending stall messages so only one stall check runs, then
     * posts a check immediately and every 1000 ms.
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
     * Stops the stall check; safe to call when no timer exists.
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
        if (handler != null && handler.hasMessages(CHANGE_UPDATE_PLAY_STATUS)) {
            handler.removeMessages(CHANGE_UPDATE_PLAY_STATUS);
        }
    }

    @OnClick({R.id.mediacontroller_full, R.id.mediacontroller_play_pause, R.id.imgPlay})
    public void onViewClicked(View view) {
        // A page the system rebuilt through the empty constructor has no question to play.
        if (question == null)
            return;
        // Each case uses a bound view, so clicks are expected only while the views are bound.
        switch (view.getId()) {
            case R.id.mediacontroller_full:
                if (question != null) {
                    // Opens full-screen playback at the current position, passing the loop mode.
                    // The activity starts it, so code 1916 arrives at the activity first;
                    // onActivityResult below handles it when the activity passes it on.
                    Intent intent = new Intent(getActivity(), FullScreenActivity.class);
                    intent.putExtra("path", question.getMp4Url() + "");
                    intent.putExtra("time", vv_play.getCurrentPosition());
                    intent.putExtra("isAgain", isAgain);
                    intent.putExtra("checkBar", true);
                    getActivity().startActivityForResult(intent, 1916);
                }
                break;
            case io.vov.vitamio.R.id.mediacontroller_play_pause:
                // Before any position is recorded the button can only start playback; afterwards
                // it toggles between pause and play.
                if (myVideoPosition == -1) {
                    if (vv_play != null) {
                        if (!vv_play.isPlaying()) {
                            vv_play.start();
                            isCompletion = false;
                            // Starting playback also restarts the progress tick loop.
                            handler.sendEmptyMessage(CHANGE_SEKKBAR_PROGRESS);
                            mediacontroller_play_pause.setBackgroundResource(R.drawable.dub_mediacontroller_pause);
                            mediacontroller_play_pause.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (vv_play != null) {
                        if (vv_play.isPlaying()) {
                            vv_play.pause();
                            // Removing the pending tick freezes the seek bar and the play-time
                            // total while paused.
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
                        // Reached only when the player view is not bound.
                        Toast.makeText(getActivity(), "视频加载中", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.imgPlay:
                // Toggles loop mode, which the completion listener reads at the end of each pass.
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
     * Requires question to be non-null and the player bound. playIndex 0 means "resume at
     * myVideoPosition"; any other value is the exact position to seek to. Listeners are set again
     * on every call.
     */
    private void initDate(final int playIndex) {
        if (vv_play != null) {
            path = question.getMp4Url();
            Log.e("HH", "path-> " + path + ";isVisible " + isVisible);
            vv_play.setVideoURI(Uri.parse(path));
            vv_play.requestFocus();
            if (mLoadSpeed == null) {
                mLoadSpeed = new LoadingSpeed(handler);
                mLoadSpeed.start();
            }
            // A tap shows the controller and posts a hide 2000 ms later; a tap while it is shown
            // hides it and drops that pending hide. Returning false leaves the touch for other
            // handlers.
            vv_play.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mediacontroller_layout.getVisibility() == View.GONE) {
                        mediacontroller_layout.setVisibility(View.VISIBLE);
                        mShowing = true;
                        if (vv_play != null) {
                            mediacontroller_play_pause.setVisibility(View.VISIBLE);
                        }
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
            /*设置视频信息监听器*/
            vv_play.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                    // Buffering start shows the loading overlay; buffering end or the first
                    // rendered frame hides it.
                    switch (what) {
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_START: // 视频缓存中
                            System.out.println("视频卡顿，开始缓冲...");
                            showLoading();
                            break;
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_END: // 视频缓存结束
                            System.out.println("缓冲结束...");
                            hideLoading();
                            break;
                        case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: // 视频开始渲染
                            hideLoading();
                            break;
                    }
                    return true;
                }
            });
            /*设置播放时间完成监听器*/
            vv_play.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    if (mp != null) {
                        // Adding the full duration lets the count keep growing across passes,
                        // since spendTime is time plus the position within the current pass.
                        time += mp.getDuration();
                        // Single mode rewinds and stops; loop mode rewinds and plays again
                        // straight away.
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
            /*设置播放出错监听器*/
            vv_play.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    Log.e("HH", "PLAY ERROR ->" + myVideoPosition + "; ->" + vv_play.getCurrentPosition());
                    vv_play.stopPlayback();
                    destoryTimer();
                    // Reopens the source once at the last recorded position; isPlayAgain stays set
                    // until a prepare succeeds, so a source that keeps failing is left stopped.
                    if (!isPlayAgain) {
                        isPlayAgain = true;
                        initDate(myVideoPosition);
                    }
                    return true;
                }
            });
            /*设置视频加载准备好监听器*/
            vv_play.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    // Hides the initial progress spinner and shows the total length once the
                    // duration is known.
                    pb_dub_story.setVisibility(View.GONE);
                    mediacontroller_time_total.setText(StringHelper.stringForTime(vv_play.getDuration()));
                    Log.e("HH", "setOnPreparedListener -> " + myVideoPosition + ";playIndex = " + playIndex);
                    // A recorded position means playback had already begun, so after a reopen or
                    // re-init the video resumes and plays without waiting for the user.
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
                        // A question time of 0 or less falls back to a value computed from the
                        // video's duration.
                        if (question.getQuestionTime() <= 0) {
                            int times = TimeUitl.ssToMM((int) mp.getDuration());
                            tvTime.setText(times + "");
                        } else {
                            tvTime.setText(question.getQuestionTime() + "");
                        }
                        // The seek bar runs from 0 to 1000, so each step is a thousandth of the
                        // video.
                        seekBar.setMax(1000);
                        seekBar.setProgress(0);
                        mediacontroller_play_pause.setBackgroundResource(R.drawable.dub_mediacontroller_play);
                        mediacontroller_play_pause.setVisibility(View.VISIBLE);
                    }
                    // Every prepare clears the stall state and starts the stall check.
                    oldTime = 0;
                    isPlayAgain = false;
                    initTimer();
                }
            });
        }
    }

    /**
     * Returns the current position in ms, or 0 when the player is not bound or a drag is in
     * progress. Along the way it records the resume point, moves the seek bar and labels, updates
     * spendTime and reports the score.
     */
    private int setProgress() {
        int position = 0;
        if (vv_play != null && !mDragging) {
            if (question.getQuestionTime() <= 0) {
                int times = TimeUitl.ssToMM(vv_play.getDuration());
                tvTime.setText(times + "");
            } else {
                tvTime.setText(question.getQuestionTime() + "");
            }
            position = vv_play.getCurrentPosition();
            myVideoPosition = position;
            int duration = vv_play.getDuration();
            if (seekBar != null) {
                if (duration > 0) {
                    // use long to avoid overflow
                    long pos = 1000L * position / duration;
                    seekBar.setProgress((int) pos);
                }
            }
            if (mediacontroller_time_current != null) {
                mediacontroller_time_current.setText(StringHelper.stringForTime(position));
                // "check" mode only displays progress; the other modes accumulate play time.
                if (!type.equals("check")) {
                    // While isCompletion is set, the duration already added to time is taken back
                    // out, so a tick still reading the end position counts the pass once. With
                    // time 60000, duration 60000 and position 60000 this gives 60000 rather than
                    // 120000.
                    if (isCompletion) {
                        spendTime = time - duration + position;
                        tvName.setText("累计播放时长：" + StringHelper.stringForTime(spendTime));
                    } else {
                        // With 95000 ms saved and position 30000 the total becomes 125000.
                        spendTime = time + position;
                        tvName.setText("累计播放时长：" + StringHelper.stringForTime(spendTime));
                    }
                }
            }
            // Outside "check" mode the question is rescored and sent to the parent on every tick,
            // about once a second.
            if (!type.equals("check")) {
                updata();
                sendMsg();
            }
        }
        return position;
    }

    /**
     * Stores the play time in whole seconds, marks the question done and sets its score and right
     * flag. It reads the player, so the views must still be bound.
     */
    public void updata() {
        question.setSpendTime(spendTime / 1000);
        question.setDone(true);
        int score = 0;
        // Without a set question time the score follows the position: 45000 of 180000 ms rounds to
        // 25. Once the running total reaches the video length the score is 100. With no player
        // bound it stays 0.
        if (question.getQuestionTime() <= 0) {
            if (vv_play != null) {
                int position = vv_play.getCurrentPosition();
                int duration = vv_play.getDuration();
                if (spendTime >= duration) {
                    score = 100;
                } else {
                    BigDecimal rounded = new BigDecimal((double) (position * 100) / duration).setScale(0, BigDecimal.ROUND_HALF_UP);
                    score = rounded.intValue();
                }
            }

        } else {
            // With a question time (multiplied by 60 here) the score is watched seconds over that
            // target: 125000 ms with a question time of 3 gives 12500 / 180 = 69.44, rounded to
            // 69.
            BigDecimal rounded = new BigDecimal((double) (spendTime / 1000 * 100) / (question.getQuestionTime() * 60)).setScale(0, BigDecimal.ROUND_HALF_UP);
            score = rounded.intValue();
        }
        // Scores are capped at 100; 60 and above count as right, and anything below 1 is stored as
        // 0.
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
     * Sends the question instance itself, so the parent sees later changes made by this fragment.
     */
    public void sendMsg() {
        Message message = new Message();
        message.what = 1006;
        message.obj = question;
        prantHandler.sendMessage(message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("HH", "onActivityResult37 DATA " + data);
        // Only the full-screen request is handled; the result carries the position to resume at
        // and the time watched there.
        if (requestCode == 1916) {
            if (data != null) {
                myVideoPosition = data.getIntExtra("time", 0);
                int useTime = data.getIntExtra("useTime", 0);
                // A negative returned position is treated as the start.
                if (myVideoPosition < 0) {
                    myVideoPosition = 0;
                }
                if (vv_play != null) {
                    vv_play.seekTo(myVideoPosition);
                    vv_play.start();
                    isCompletion = false;
                }
                if (type.equals("StuDoWork")) {
                    // Adds the full-screen time: spendTime 125000 plus useTime 20000 gives 145000.
                    // Resuming at 50000 sets time to 95000, so a tick at 51000 shows 146000.
                    spendTime += useTime;
                    // The next tick counts time plus position, so time keeps the full-screen part.
                    time = spendTime - myVideoPosition;
                    if (tvName != null) {
                        tvName.setText("累计播放时长：" + StringHelper.stringForTime(spendTime));
                    }
                    question.setDone(true);
                    updata();
                    sendMsg();
                }
            }
        }
    }

    /**
     * Runs for user drags and code updates alike, converting seek-bar progress into a time label:
     * progress 250 of a 180000 ms video shows 45000 ms.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mediacontroller_time_current != null && vv_play != null) {
            long newposition;
            long duration = vv_play.getDuration();
            newposition = (duration * progress) / 1000L;
            mediacontroller_time_current.setText(StringHelper.stringForTime((int) newposition));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the tick loop and pauses so the position does not move under the user's finger.
        mDragging = true;
        if (handler != null) {
            if (handler.hasMessages(CHANGE_SEKKBAR_PROGRESS)) {
                handler.removeMessages(CHANGE_SEKKBAR_PROGRESS);
            }
        }
        if (vv_play != null) {
            if (vv_play.isPlaying()) {
                vv_play.pause();
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Restarts playback if needed, seeks to the chosen thousandth of the duration and restarts
        // the tick loop.
        mDragging = false;
        if (vv_play != null) {
            int progress = seekBar.getProgress();
            long duration = vv_play.getDuration();
            long newposition;
            if (!vv_play.isPlaying()) {
                vv_play.start();
            }
            newposition = (duration * progress) / 1000L;
            vv_play.seekTo((int) newposition);
        }
        if (handler != null) {
            handler.sendEmptyMessage(CHANGE_SEKKBAR_PROGRESS);
        }
    }

    /**
     * The first call builds a centred image-and-text overlay inside imgLayout; later calls only
     * show it again. The loading drawable must be an animation list, since its background is cast
     * to AnimationDrawable.
     */
    private void showLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            ((AnimationDrawable) loading.getBackground()).start();
        } else {
            // If imgLayout is not bound the overlay is built but never attached.
            loadingLayout = new LinearLayout(getActivity());
            loading = new ImageView(getActivity());
            tvLoading = new TextView(getActivity());
            loadingLayout.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            loadingLayout.setLayoutParams(layoutParams);
            LinearLayout.LayoutParams Lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Lparams.gravity = Gravity.CENTER_HORIZONTAL;
            loading.setLayoutParams(Lparams);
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
            ((AnimationDrawable) loading.getBackground()).start();
        }
    }

    private void hideLoading() {
        // Does nothing unless the overlay is showing; it then stops the frame animation and fades
        // the image out over 500 ms.
        if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
            ((AnimationDrawable) loading.getBackground()).stop();
            loading.clearAnimation();
            AlphaAnimation alpha = new AlphaAnimation(1.0f, 0f);
            alpha.setDuration(500);
            alpha.setFillAfter(true);
            alpha.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The layout is hidden only when the fade ends, so the fade stays visible
                    // until it finishes.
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
