/*
 * Shows one question's video as a page, plays it with Vitamio, and in StuDoWork mode turns watch
 * time into a score that it writes onto the Question and posts to the parent handler. Setup runs
 * through intiView from either onCreateView or setUserVisibleHint, guarded by isRun, and initDate
 * then loads the URI and installs the player listeners. Once the player is prepared, two loops
 * share the handler. A Timer-driven watchdog reloads a player whose position stops moving, and a
 * progress tick refreshes the seek bar and time labels and recomputes the score through
 * setProgress, updata and sendMsg. Full-screen playback hands off to FullScreenActivity, and its
 * watched time is merged back in onActivityResult. Check mode only displays the saved score and
 * time.
 */
package com.zalrino.sunnytask.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.zalrino.sunnytask.utils.StringHelper;
import com.zalrino.sunnytask.utils.TimeUitl;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ValidFragment")
public class M37Fragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {
    private String TAG = "M37Fragment";

    /**
     * Message codes for the handler: hiding the controller after a touch, the per-second progress
     * tick, and the watchdog tick posted by the Timer.
     */
    private static final int HIDE_MEDIA_CONTROLLER = 1;
    private static final int CHANGE_SEKKBAR_PROGRESS = 2;
    private static final int CHANGE_UPDATE_PLAY_STATUS = 3;
    private int taskScore = 0;
    /**
     * In StuDoWork, the base of the watch total in milliseconds: the saved spend time times 1000,
     * plus the full duration of every play that reached its end. setProgress adds the current
     * position to it. In check mode it holds the saved seconds for the label.
     */
    private int time = 0;
    /**
     * Running watch total in milliseconds; updata stores it on the question in whole seconds.
     */
    private int spendTime = 0;
    private Question question;
    private String type;
    private View view;
    /**
     * Set once intiView has run, so a later visibility change does not load the video again.
     */
    private boolean isRun = false;
    /**
     * True only when the current onCreateView call inflated the layout; a repeated call reuses the
     * kept view and skips initialisation.
     */
    private boolean prantView = false;
    /**
     * True while the controller bar was opened by a touch; hide only changes the bar while it is
     * set.
     */
    private boolean mShowing = false;
    /**
     * Set while the user drags the seek bar; setProgress then returns early and the tick does not
     * reschedule itself.
     */
    private boolean mDragging;
    private String path;

    @BindView(R.id.vv_dub_play)
    VideoView vv_play;

    @BindView(io.vov.vitamio.R.id.mediacontroller_time_current)
    TextView mediacontroller_time_current;
    @BindView(io.vov.vitamio.R.id.mediacontroller_time_total)
    TextView mediacontroller_time_total;
    @BindView(R.id.tvPlayTime)
    TextView tvTime;

    @BindView(R.id.seekBar)
    SeekBar seekBar;
    @BindView(R.id.mediacontroller_bottom_layout)
    PercentRelativeLayout mediacontroller_layout;
    @BindView(R.id.sorceLayout)
    PercentRelativeLayout sorceLayout;
    @BindView(R.id.tvScore)
    TextView tvScore;

    @BindView(R.id.mediacontroller_full)
    Button mediacontroller_full;
    @BindView(R.id.pb_dub_story)
    ProgressBar pb_dub_story;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.imgPlay)
    ImageView imgPlay;

    /**
     * Loop flag toggled by the imgPlay button. When it is set, completion restarts the video from
     * zero. It is also passed on to full screen.
     */
    private boolean isAgain;

    /**
     * Position in milliseconds from the last progress tick, used to align the next tick to a whole
     * second of playback.
     */
    private int pos = 0;
    /**
     * Stays -1 until a progress tick or a full-screen return stores a position. While it is -1,
     * prepare leaves the video paused and the play button can only start. Afterwards prepare
     * resumes from this position and the button toggles.
     */
    private int myVideoPosition = -1;

    @BindView(io.vov.vitamio.R.id.mediacontroller_play_pause)
    Button mediacontroller_play_pause;

    /**
     * Set when a play ended without looping; setProgress then subtracts the duration already added
     * to time.
     */
    private boolean isCompletion = false;

    /**
     * Mirrors the user-visible hint; the progress tick pauses playback when it finds the page
     * hidden.
     */
    private boolean isVisible;

    /**
     * Wall-clock time at which the watchdog first saw no movement while playing. Only a new
     * prepare clears it, so the reload fires on the first unchanged tick more than 10 seconds
     * after that moment.
     */
    private long oldTime = 0;
    /**
     * Playback position seen by the previous watchdog tick.
     */
    private int old_duration;
    /**
     * Limits the watchdog and the error handler to one reload until the next successful prepare.
     */
    private boolean isPlayAgain = false;
    private Handler prantHandler;
    /**
     * Page index; setUserVisibleHint loads the video only when it equals the index kept in
     * MyApplication.
     */
    private int index;
    private Timer timer;
    private TimerTask task;


    /**
     * Constructor for re-creation by the system; question, type and the parent handler stay null
     * on this path.
     */
    public M37Fragment() {
    }

    /**
     * Takes the question, the mode string compared against check and StuDoWork, the parent handler
     * that receives score updates, and the page index.
     */
    @SuppressLint("ValidFragment")
    public M37Fragment(Question question, String type, Handler handler, int pos) {
        this.question = question;
        this.type = type;
        prantHandler = handler;
        index = pos;
    }

    Unbinder unbinder;

    @Nullable
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view destruction, so a page that comes back reuses it
        // instead of inflating again.
        if (view == null) {
            prantView = true;
            view = inflater.inflate(R.layout.m37_fragment_layout, null);
        } else {
            prantView = false;
        }

        // Binding runs on every call, because onDestroyView unbinds each time.
        unbinder = ButterKnife.bind(this, view);

        Log.e("HH", "onCreateView " + prantView + ";isVisible = " + isVisible);

        // The first inflate sets the page up only if it is already visible; otherwise
        // setUserVisibleHint does it later.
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
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings; the view itself stays in the field for reuse.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroyView has unbound vv_play, so the player is taken from the kept view; it is
        // released whether or not it is still playing.
        if (view != null) {
            vv_play = (VideoView) view.findViewById(R.id.vv_dub_play);
        }
        if (vv_play != null && vv_play.isPlaying()) {
            vv_play.pause();
        }
        if (vv_play != null) {
            vv_play.stopPlayback();
        }
        destoryTimer();
        // Queued tick and watchdog messages are removed so that none runs after the player is
        // stopped.
        if (handler != null && handler.hasMessages(CHANGE_SEKKBAR_PROGRESS)) {
            handler.removeMessages(CHANGE_SEKKBAR_PROGRESS);
        }
        if (handler != null && handler.hasMessages(CHANGE_UPDATE_PLAY_STATUS)) {
            handler.removeMessages(CHANGE_UPDATE_PLAY_STATUS);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("HH", "setUserVisibleHint getUserVisibleHint() " + getUserVisibleHint() + ";view = " + view);
        if (getUserVisibleHint()) {
            isVisible = true;
            if (view != null) {
                Log.e("HH", "setUserVisibleHint index = " + index + ";ps = " + MyApplication.getInstance().getIndex());
                // Loads the video only for the page the app marks as current, and only once, since
                // isRun stays set.
                if (!isRun && index == MyApplication.getInstance().getIndex()) {
                    intiView();
                }
                // An already answered question shows its stored score each time the page becomes
                // visible.
                if (question != null && question.isDone()) {
                    if (sorceLayout != null) {
                        sorceLayout.setVisibility(View.VISIBLE);
                    }
                    if (tvScore != null)
                        tvScore.setText("" + question.getScore());
                }
            }
        } else {
            isVisible = false;
            // Leaving the page pauses playback and stops the watchdog; the progress tick also
            // pauses playback if it fires while isVisible is false.
            if (view != null && vv_play != null && vv_play.isPlaying()) {
                vv_play.pause();
                vv_play.destroyDrawingCache();
            }
            destoryTimer();
        }
    }

    /**
     * Bound to the looper of the thread that creates the fragment; it carries the controller
     * auto-hide, the progress tick and the watchdog tick.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HIDE_MEDIA_CONTROLLER:
                    hide();
                    break;
                case CHANGE_SEKKBAR_PROGRESS:
                    if (isVisible) {
                        pos = setProgress();
                        // In StuDoWork the score panel is hidden while the progress tick runs.
                        if (type.equals("StuDoWork") && sorceLayout != null) {
                            sorceLayout.setVisibility(View.GONE);
                        }
                        if (!mDragging && vv_play != null && vv_play.isPlaying()) {
                            // Reschedules only while playing and not dragging, aligned to the next
                            // whole second of playback: at position 2350 ms the delay is 650 ms.
                            // When the tick finds playback stopped, the loop ends until a start,
                            // seek or prepare sends the message again.
                            msg = obtainMessage(CHANGE_SEKKBAR_PROGRESS);
                            sendMessageDelayed(msg, 1000 - (pos % 1000));

                        }
                    } else {
                        if (vv_play != null && vv_play.isPlaying()) {
                            vv_play.pause();
                        }
                    }
                    break;
                case CHANGE_UPDATE_PLAY_STATUS:
                    if (vv_play != null) {
                        // Despite its name this holds the current position, compared with the
                        // position from the previous tick.
                        int duration = (int) vv_play.getCurrentPosition();
                        if (old_duration == duration && vv_play.isPlaying()) {
                            if (oldTime == 0) {
                                oldTime = System.currentTimeMillis();
                            }
                            // After more than 10 s without movement since oldTime, reloads the
                            // source once through initDate, resuming at the current position.
                            if (System.currentTimeMillis() - oldTime > 10000 && !isPlayAgain) {
                                isPlayAgain = true;
                                destoryTimer();
                                myVideoPosition = (int) vv_play.getCurrentPosition();
                                vv_play.pause();
                                vv_play.stopPlayback();
                                initDate(myVideoPosition);
                            }
                        }
                        old_duration = duration;
                    }
                    break;
            }
        }
    };

    /**
     * Runs from the delayed HIDE_MEDIA_CONTROLLER message two seconds after a touch opened the
     * bar. It leaves the play/pause button visible only while playback is paused.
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
                    if (!vv_play.isPlaying() && mediacontroller_play_pause != null) {
                        mediacontroller_play_pause.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        mShowing = false;
    }

    /**
     * isRun is set before the Vitamio library check, so the page is not set up again even when the
     * check returns false.
     */
    private void intiView() {
        isRun = true;

        boolean status = LibsChecker.checkVitamioLibs(getActivity());

        Log.e("HH", "status --> " + status);

        if (status) {
            // Sets the controller bar background to alpha 80 of 255.
            mediacontroller_layout.getBackground().setAlpha((int) (0.5 * 160));

            if (question != null) {

                // Loads the source; playback starts only later, from onPrepared or the play
                // button.
                initDate(0);
                // Review mode shows the saved score and spend time and leaves the score untouched,
                // since setProgress skips updata for check.
                if (type.equals("check")) {
                    sorceLayout.setVisibility(View.VISIBLE);
                    time = question.getSpendTime();
                    tvScore.setText("" + question.getScore());
                    tvName.setText("累计播放时长：" + StringHelper.secondToTime(time));
                    seekBar.setEnabled(true);
                    // This is the only place the fragment registers itself as the seek bar's
                    // listener, so drag-to-seek is wired only in check mode.
                    seekBar.setOnSeekBarChangeListener(this);
                } else if (type.equals("StuDoWork")) {
                    // Continues from the saved total: 125 s becomes time 125000 ms, and
                    // setProgress then adds the current position to it.
                    if (question.getSpendTime() > 0) {
                        time = question.getSpendTime();
                        tvName.setText("累计播放时长：" + StringHelper.secondToTime(time));
                        time = time * 1000;
                        // Until the first tick, the running total is the saved one.
                        spendTime = time;
                    }
                    if (question.getScore() != 0) {
                        sorceLayout.setVisibility(View.VISIBLE);
                        tvScore.setText("" + question.getScore());
                    }
                }
            }

        }
    }

    /**
     * 开启timer
     */
    private void initTimer() {
        // The earlier timer, task and queued watchdog message are dropped first, so a new prepare
        // replaces the running watchdog rather than adding a second one.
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
                // The Timer thread only posts a message; the position check itself runs on the
                // handler's thread.
                handler.sendEmptyMessage(CHANGE_UPDATE_PLAY_STATUS);
            }
        };
        // The first tick fires immediately, then one follows every second.
        timer.schedule(task, 0, 1000);
    }

    /**
     * 销毁timer
     */
    private void destoryTimer() {
        // Each step checks for null, so repeated calls, or calls before any timer exists, do
        // nothing extra.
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

    @OnClick({R.id.mediacontroller_full, io.vov.vitamio.R.id.mediacontroller_play_pause, R.id.imgPlay})
    public void onViewClicked(View view) {
        // A page the system rebuilt through the empty constructor has no question to play.
        if (question == null)
            return;
        switch (view.getId()) {
            case R.id.mediacontroller_full:

                Intent intent = new Intent(getActivity(), FullScreenActivity.class);
                // Full screen receives the current position and the loop flag; its result returns
                // under request code 1916, which onActivityResult handles.
                intent.putExtra("path", question.getMp4Url() + "");
                intent.putExtra("time", vv_play.getCurrentPosition());
                intent.putExtra("isAgain", isAgain);
                intent.putExtra("checkBar", true);
                getActivity().startActivityForResult(intent, 1916);

                break;
            case R.id.imgPlay:
                // Toggles looping and swaps the icon to match.
                if (!isAgain) {
                    isAgain = true;
                    imgPlay.setBackgroundResource(R.drawable.oper_cycle2);
                } else {
                    isAgain = false;
                    imgPlay.setBackgroundResource(R.drawable.oper_cycle);
                }

                break;
            case io.vov.vitamio.R.id.mediacontroller_play_pause:
                // Before any position is stored, the button only starts playback; afterwards it
                // toggles between pause and play.
                if (myVideoPosition == -1) {
                    if (vv_play != null && !vv_play.isPlaying()) {
                        vv_play.start();
                        isCompletion = false;
                        // Starting playback restarts the progress tick loop.
                        handler.sendEmptyMessage(CHANGE_SEKKBAR_PROGRESS);
                        mediacontroller_play_pause.setBackgroundResource(R.drawable.dub_mediacontroller_pause);
                        mediacontroller_play_pause.setVisibility(View.GONE);
                    }
                } else {

                    if (vv_play != null) {
                        if (vv_play.isPlaying()) {
                            vv_play.pause();
                            // Pausing cancels the pending tick so the totals stop advancing.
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
        }
    }

    /**
     * Loads the question's video and installs the touch, info, completion, error and prepare
     * listeners. playIndex is a resume position in milliseconds, and 0 means resume from
     * myVideoPosition instead.
     */
    private void initDate(int playIndex) {
        path = question.getMp4Url();

        Log.e("HH", "path-> " + path + ";isVisible " + isVisible);
        vv_play.setPlayType(1);

        vv_play.setVideoURI(Uri.parse(path));
        vv_play.requestFocus();
        // Vitamio's own controller is turned off; this layout's bar is driven by the touch
        // listener and hide.
        vv_play.setMediaController(null);

        vv_play.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch toggles the controller bar: showing it queues an auto-hide after 2 s,
                // and hiding it cancels that pending message.
                if (mediacontroller_layout.getVisibility() == View.GONE) {
                    Message msg = handler.obtainMessage(HIDE_MEDIA_CONTROLLER);
                    mediacontroller_layout.setVisibility(View.VISIBLE);
                    mShowing = true;
                    if (vv_play != null) {
                        mediacontroller_play_pause.setVisibility(View.VISIBLE);
                    }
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
                // Returning false leaves the touch event unconsumed by this listener.
                return false;
            }
        });

        vv_play.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        /*To pause the VideoView, and show loading view.*/
                        pb_dub_story.setVisibility(View.VISIBLE);
                        mp.pause();
                        break;

                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        /*To start the VideoView, and hide loading view.*/
                        pb_dub_story.setVisibility(View.GONE);
                        mp.start();
                        break;

                    default:
                        break;
                }
                return true;
            }
        });

        vv_play.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                if (mp != null) {
                                                    // Each finished play adds the whole duration to
                                                    // time, even when looping; isCompletion tells
                                                    // setProgress whether to take it back out.
                                                    time += mp.getDuration();
                                                    // Without looping, rewinds to the start and stays
                                                    // stopped with the play icon shown.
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
                                        }
        );

        vv_play.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("HH", "PLAY ERROR ->" + myVideoPosition + "; ->" + vv_play.getCurrentPosition());
                // Reloads once from the last saved position; isPlayAgain stays set until a
                // prepare succeeds, so a source that keeps failing is left stopped.
                vv_play.stopPlayback();
                destoryTimer();
                if (!isPlayAgain) {
                    isPlayAgain = true;
                    initDate(myVideoPosition);
                }
                return true;
            }
        });

        vv_play.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                pb_dub_story.setVisibility(View.GONE);
                mediacontroller_time_total.setText(StringHelper.stringForTime((int) vv_play.getDuration()));
                Log.e("HH", "setOnPreparedListener -> " + myVideoPosition + ";playIndex = " + playIndex);
                // A stored position means a reload or a return, so the player seeks and starts at
                // once. Otherwise the video waits at zero for the play button.
                if (myVideoPosition != -1) {
                    // The seek bar works in thousandths of the duration.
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
                    // The time label shows the question's own time, or, when that is 0 or below, a
                    // value TimeUitl.ssToMM derives from the media duration.
                    if (question.getQuestionTime() <= 0) {
                        int times = TimeUitl.ssToMM((int) mp.getDuration());
                        tvTime.setText("" + times);
                    } else {
                        tvTime.setText("" + question.getQuestionTime());
                    }

                    seekBar.setMax(1000);
                    seekBar.setProgress(0);
                    mediacontroller_play_pause.setBackgroundResource(R.drawable.dub_mediacontroller_play);
                    mediacontroller_play_pause.setVisibility(View.VISIBLE);
                }
                // A new prepare resets and starts the stall watchdog.
                oldTime = 0;
                isPlayAgain = false;
                initTimer();
            }
        });

    }

    private int setProgress() {
        // Returns the current position in milliseconds, or 0 when there is no player or a drag is
        // in progress.
        if (vv_play == null || mDragging)
            return 0;
        if (question.getQuestionTime() <= 0) {
            int times = TimeUitl.ssToMM((int) vv_play.getDuration());
            tvTime.setText("" + times);
        } else {
            tvTime.setText("" + question.getQuestionTime());
        }


        int position = (int) vv_play.getCurrentPosition();
        // Each tick records the position, which becomes the resume point for a reload and switches
        // the play button to toggle mode.
        myVideoPosition = position;
        int duration = (int) vv_play.getDuration();
        if (seekBar != null) {
            if (duration > 0) {
                // Progress in thousandths: 45000 ms of a 180000 ms video gives 250. The long
                // multiply keeps large positions from overflowing int.
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }
        }

        if (mediacontroller_time_current != null) {
            mediacontroller_time_current.setText(StringHelper.stringForTime(position));
            if (!type.equals("check")) {
                // After a non-looping completion, time already includes the full duration, so it
                // is taken back out. With time 60000, duration 60000 and position 60000 the total
                // is 60000, not 120000.
                if (isCompletion) {
                    spendTime = time - duration + position;
                    tvName.setText("累计播放时长：" + StringHelper.stringForTime(spendTime));
                } else {
                    spendTime = time + position;
                    tvName.setText("累计播放时长：" + StringHelper.stringForTime(spendTime));
                }
            }
        }
        // Check mode never scores or reports; the other modes recompute the score and post the
        // question on every tick.
        if (!type.equals("check")) {
            updata();
            sendMsg();
        }

        return position;
    }

    /**
     * Turns spendTime into a score from 0 to 100 and a pass flag on the question. With no question
     * time, the score is 100 once spendTime reaches the duration, and otherwise the position as a
     * rounded percent of the duration. With a question time, whole watched seconds are set against
     * that time times 60: 150500 ms against 5 gives 150 of 300, so 50.
     */
    public void updata() {
        question.setSpendTime(spendTime / 1000);
        question.setDone(true);
        int score = 0;
        if (question.getQuestionTime() <= 0) {
            if (vv_play != null) {
                int position = (int) vv_play.getCurrentPosition();
                int duration = (int) vv_play.getDuration();
                if (spendTime >= duration) {
                    score = 100;
                } else {
                    BigDecimal rounded = new BigDecimal((double) (position * 100) / (double) duration)
                            .setScale(0, BigDecimal.ROUND_HALF_UP);
                    score = rounded.intValue();
                }
            }
        } else {
            double percent = (double) (spendTime / 1000 * 100) / (double) (question.getQuestionTime() * 60);
            BigDecimal rounded = new BigDecimal(percent)
                    .setScale(0, BigDecimal.ROUND_HALF_UP);
            score = rounded.intValue();
        }

        // Scores of 60 and above count as right (isRight 1), anything under 1 is stored as 0, and
        // values over 100 are capped at 100.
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
     * Posts the question instance itself, not a copy, to the parent handler under what 1006.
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
        switch (requestCode) {
            case 1916:
                // Resumes this page's player where full screen stopped, clamping a negative
                // position to 0.
                myVideoPosition = data.getIntExtra("time", 0);
                // useTime is what was watched in full screen; its spendTime also holds the start
                // position, which this page has already counted.
                int playTime = data.getIntExtra("useTime", 0);
                Log.e("HH", "onActivityResult " + myVideoPosition + ";type = " + type);
                if (myVideoPosition < 0) {
                    myVideoPosition = 0;
                }
                if (vv_play != null) {
                    vv_play.seekTo(myVideoPosition);
                    vv_play.start();
                    isCompletion = false;
                }

                // Example: spendTime 30000, and full screen watched 20000 ms, stopping at 30000.
                // spendTime becomes 50000 and time 20000, so a tick at position 31000 shows 51000.
                if (type.equals("StuDoWork")) {
                    spendTime += playTime;
                    // The next tick counts time plus position, so time keeps the full-screen part.
                    time = spendTime - myVideoPosition;
                    if (tvName != null)
                        tvName.setText("累计播放时长：" + StringHelper.stringForTime(spendTime));
                    question.setDone(true);
                    updata();
                    sendMsg();

                }
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps progress back to milliseconds for the time label on every change, whether set by a
        // tick or by a drag. Progress 500 of a 240000 ms video shows 120000 ms.
        if (mediacontroller_time_current != null && vv_play != null) {
            long duration = vv_play.getDuration();
            long newposition = (progress * duration) / 1000L;
            mediacontroller_time_current.setText(StringHelper.stringForTime((int) newposition));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the tick and pauses, so the position does not move during the drag.
        mDragging = true;

        if (handler != null && handler.hasMessages(CHANGE_SEKKBAR_PROGRESS)) {
            handler.removeMessages(CHANGE_SEKKBAR_PROGRESS);
        }

        if (vv_play != null && vv_play.isPlaying()) {
            vv_play.pause();
        }

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mDragging = false;
        if (vv_play != null) {
            int progress = seekBar.getProgress();
            long duration = vv_play.getDuration();
            // Starts playback before seeking and then restarts the tick loop, so when the player
            // exists a drag ends in playback at the chosen point.
            if (!vv_play.isPlaying()) {
                vv_play.start();
            }
            vv_play.seekTo((int) ((progress * duration) / 1000L));
        }
        if (handler != null) {
            handler.sendEmptyMessage(CHANGE_SEKKBAR_PROGRESS);
        }
    }

}
