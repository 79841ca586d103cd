/*
 * Plays a question's video in MyVideoView with a tap-toggled control bar, counts how long it has
 * played, and turns that count into a score stored on the Question, which is then posted to the
 * parent handler. onCreateView inflates the layout once and keeps it, and intiView calls initDate,
 * which sets the URI and all player listeners. Each onPrepared restarts a one-second stall-check
 * timer and, once a position has been recorded, resumes playback and starts the
 * CHANGE_SEKKBAR_PROGRESS loop. Each tick of that loop runs setProgress, which refreshes the bar
 * and labels and, outside "check" mode, runs updata and sendMsg. Full-screen playback hands back
 * through onActivityResult, which adds the time watched there.
 */
package com.zalrino.sunnytask.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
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
import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.utils.StringHelper;
import com.zalrino.sunnytask.utils.TimeUitl;
import com.zalrino.sunnytask.widgets.MyVideoView;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Built with the question to play, a mode string and the parent handler that receives score
 * updates; "check" only shows the saved time and score, while "StuDoWork" counts play time and
 * rescores on every progress tick.
 */
@SuppressLint("ValidFragment")
public class CopyM37Fragment extends BaseFragment {

    @BindView(R.id.vv_dub_play)
    MyVideoView vv_play;
    @BindView(R.id.mediacontroller_bottom_layout)
    PercentRelativeLayout mediacontroller_layout;
    @BindView(R.id.pb_dub_story)
    ProgressBar pb_dub_story;
    @BindView(R.id.mediacontroller_full)
    Button mediacontroller_full;

    @BindView(io.vov.vitamio.R.id.mediacontroller_play_pause)
    Button mediacontroller_play_pause;
    @BindView(io.vov.vitamio.R.id.mediacontroller_time_current)
    TextView mediacontroller_time_current;//当前时间
    @BindView(io.vov.vitamio.R.id.mediacontroller_time_total)
    TextView mediacontroller_time_total;//结束时间
    @BindView(R.id.seekBar)
    SeekBar seekBar;
    @BindView(R.id.imgPlay)
    ImageView imgPlay;

    @BindView(R.id.sorceLayout)
    PercentRelativeLayout sorceLayout;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tvScore)
    TextView tvScore;
    @BindView(R.id.tvPlayTime)
    TextView tvTime;


    Unbinder unbinder;
    private View view;
    private String path;
    private Handler prantHandler;
    private String TAG = "M37Fragment";
    private Question question;
    private String type;
    private int taskScore = 0;
    /**
     * In "StuDoWork" mode this is milliseconds played before the current pass, and each completion
     * adds the full duration, so time plus the current position is the running total; in "check"
     * mode it holds the saved seconds, used only for the label.
     */
    private int time = 0;//记录累积时间
    /**
     * Milliseconds; updata stores it on the question divided by 1000, truncated to whole seconds.
     */
    private int spendTime = 0;//累计播放时长

    private boolean prantView = false;
    private boolean mShowing = false;//控制器是否显示
    private boolean isVisible;//页面是否可见
    private int pos = 0;
    /**
     * Stays -1 until the first progress tick, and while it is -1 onPrepared leaves the video
     * paused and the play button only starts playback; after that the button toggles play and
     * pause.
     */
    private int myVideoPosition = -1;//记录进度
    private boolean isCompletion = false;//是否播放完成

    private boolean isAgain;
    /**
     * Set on the first one-second check where the position has not moved while playing, and
     * cleared only in onPrepared.
     */
    private long oldTime = 0;//记录播放卡住的开始时间
    /**
     * Position seen at the previous one-second check, compared with the current one to detect a
     * stall.
     */
    private int old_duration;
    private boolean isPlayAgain = false;//是否重新创建VideoView

    /**
     * 隐藏控制器
     */
    private static final int HIDE_MEDIA_CONTROLLER = 1;
    /**
     * 视频播放进度条
     */
    private static final int CHANGE_SEKKBAR_PROGRESS = 2;
    private static final int CHANGE_UPDATE_PLAY_STATUS = 3;
    private Timer timer;
    private TimerTask task;
    private boolean mDragging;


    /**
     * The question, mode and parent handler are used without null checks in intiView, setProgress,
     * updata and sendMsg, so a page meant to play must come through this constructor.
     */
    public CopyM37Fragment(Question question, String type, Handler prantHandler) {
        this.question = question;
        this.type = type;
        this.prantHandler = prantHandler;
    }

    /**
     * Leaves question null, so intiView loads nothing and onViewClicked returns at once.
     */
    public CopyM37Fragment() {

    }

    /**
     * The page can become visible before or after its view exists, so every view access is
     * guarded; hiding the page also stops the stall timer, which only the next onPrepared
     * restarts.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            if (view != null) {
                if (question != null) {
                    // The saved score is shown only for a question already marked done.
                    if (question.isDone()) {
                        if (sorceLayout != null) {
                            sorceLayout.setVisibility(View.VISIBLE);
                        }
                        if (tvScore != null) {
                            tvScore.setText(question.getScore() + "");
                        }
                    }
                }
            }
        } else {
            isVisible = false;
            if (view != null) {
                if (vv_play != null) {
                    if (vv_play.isPlaying()) {
                        vv_play.pause();
                    }
                }
            }
            destoryTimer();
        }
    }

    /**
     * Runs from HIDE_MEDIA_CONTROLLER 2 seconds after a tap shows the controls; the play/pause
     * button stays visible only while the video is paused.
     */
    public void hide() {
        {
            // mShowing is cleared even when the controls were not showing, so a late message does
            // no harm.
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
            mShowing = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Nullable
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so only the first call builds the
        // player; later calls just rebind, because onDestroyView unbinds every time.
        if (view == null) {
            prantView = true;
            view = inflater.inflate(R.layout.other_m37_fragment_layout, null);
        } else {
            prantView = false;
        }
        unbinder = ButterKnife.bind(this, view);
        if (prantView) {
            intiView();
        }
        return view;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void intiView() {
        // Alpha 80 of 255 makes the control bar's background mostly transparent.
        mediacontroller_layout.getBackground().setAlpha(80);
        if (question != null) {
            // Starts loading the video with no resume position; initDate then falls back to
            // myVideoPosition, which is still -1, so playback waits for the button.
            initDate(0);
            if (type.equals("check")) {
                sorceLayout.setVisibility(View.VISIBLE);
                time = question.getSpendTime();
                tvScore.setText(question.getScore() + "");
                tvName.setText("累计播放时长：" + StringHelper.secondToTime(time));

            } else if (type.equals("StuDoWork")) {
                if (question.getSpendTime() > 0) {
                    time = question.getSpendTime();
                    tvName.setText("累计播放时长：" + StringHelper.secondToTime(time));
                    // Converts the saved seconds to milliseconds to match player positions; a
                    // saved 90 seconds becomes 90000.
                    time = time * 1000;
                    // Until the first tick, the running total is the saved one.
                    spendTime = time;
                }
                // A zero score means nothing has been scored yet, so the score panel stays hidden.
                if (question.getScore() != 0) {
                    sorceLayout.setVisibility(View.VISIBLE);
                    tvScore.setText(question.getScore() + "");
                }
            }
        }
    }

    /**
     * 初始化计时器
     */
    private void initTimer() {
        // Any earlier timer, task and queued tick are dropped first, so repeated prepares never
        // leave two timers running.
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
        // The TimerTask runs on the Timer's own thread, so it only posts a message and the stall
        // check itself runs in handleMessage on the handler's thread.
        task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(CHANGE_UPDATE_PLAY_STATUS);
            }
        };
        timer.schedule(task, 0, 1000);
    }

    /**
     * 销毁计时器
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

    /**
     * Serves three message types: hiding the controls, the self-rescheduling progress loop, and
     * the once-a-second stall check posted by the timer.
     */
    private Handler handler = new Handler() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HIDE_MEDIA_CONTROLLER:
                    hide();
                    break;
                case CHANGE_SEKKBAR_PROGRESS:
                    // While the page is hidden the loop pauses the video and ends instead of
                    // updating.
                    if (isVisible) {
                        pos = setProgress();
                        if (type.equals("StuDoWork")) {
                            if (sorceLayout != null) {
                                sorceLayout.setVisibility(View.GONE);
                            }
                        }
                        if (!mDragging && vv_play != null && vv_play.isPlaying()) {
                            msg = obtainMessage(CHANGE_SEKKBAR_PROGRESS);
                            // Schedules the next tick at the next whole second of playback: at
                            // position 2350 the delay is 1000 - 350 = 650 ms. The loop ends when
                            // the user drags, pauses or the video stops, and resumes only when
                            // something posts it again.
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
                        // 播放位置超过10秒未变化时，从当前位置重新加载视频
                        int duration = vv_play.getCurrentPosition();
                        if (old_duration == duration && vv_play.isPlaying()) {
                            if (oldTime == 0) {
                                oldTime = System.currentTimeMillis();
                            }
                            // isPlayAgain allows only one reload until onPrepared clears it.
                            if ((System.currentTimeMillis() - oldTime) > 10000 && !isPlayAgain) {
                                isPlayAgain = true;
                                destoryTimer();
                                // Passed to initDate as playIndex, so onPrepared seeks straight to
                                // it; a position of 0 makes it fall back to myVideoPosition, which
                                // is also 0 here.
                                myVideoPosition = vv_play.getCurrentPosition();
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


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound views, which is why onDestroy looks the player up again in the
        // kept view.
        unbinder.unbind();
    }

    @OnClick({R.id.mediacontroller_full, io.vov.vitamio.R.id.mediacontroller_play_pause, R.id.imgPlay})
    public void onViewClicked(View view) {
        // A page the system rebuilt through the empty constructor has no question to play.
        if (question == null)
            return;
        switch (view.getId()) {
            case R.id.mediacontroller_full:
                // Passes the current position and the loop flag so full screen continues from the
                // same spot; request code 1916 matches the check in onActivityResult.
                Intent intent = new Intent(getActivity(), FullScreenActivity.class);
                intent.putExtra("path", "" + question.getMp4Url());
                intent.putExtra("time", vv_play.getCurrentPosition());
                intent.putExtra("isAgain", isAgain);
                intent.putExtra("checkBar", true);
                getActivity().startActivityForResult(intent, 1916);
                break;
            case io.vov.vitamio.R.id.mediacontroller_play_pause:
                // Before the first progress tick the button only starts playback; a missing player
                // does nothing here and shows a toast only in the toggle branch.
                if (myVideoPosition == -1) {
                    if (vv_play != null && !vv_play.isPlaying()) {
                        vv_play.start();
                        isCompletion = false;
                        // Restarts the progress loop, which stopped when playback paused.
                        handler.sendEmptyMessage(CHANGE_SEKKBAR_PROGRESS);
                        mediacontroller_play_pause.setBackgroundResource(R.drawable.dub_mediacontroller_pause);
                        mediacontroller_play_pause.setVisibility(View.GONE);
                    }
                } else {
                    if (vv_play != null) {
                        if (vv_play.isPlaying()) {
                            //暂停
                            vv_play.pause();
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
                // Toggles looping; onCompletion reads isAgain to decide whether to rewind and
                // replay.
                if (isAgain) {
                    isAgain = false;
                    imgPlay.setBackgroundResource(R.drawable.oper_cycle);
                } else {
                    isAgain = true;
                    imgPlay.setBackgroundResource(R.drawable.oper_cycle2);
                }
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initDate(int playIndex) {
        path = question.getMp4Url();
        vv_play.setVideoURI(Uri.parse(path));
        vv_play.requestFocus();
        vv_play.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The first tap shows the controls and queues an auto-hide after 2000 ms; a second
                // tap hides them at once and cancels that pending hide. Returning false lets the
                // view handle the touch as well.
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
        try {
            vv_play.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                    // Every other info event, including buffering end, hides the spinner.
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        pb_dub_story.setVisibility(View.VISIBLE);
                    } else {
                        pb_dub_story.setVisibility(View.GONE);
                    }
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        /**
         * 播放结束监听
         */
        vv_play.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != null) {
                    // The whole duration is added because the position restarts from 0 on the next
                    // pass. Without looping, the position stays at the end, so setProgress
                    // subtracts the duration again: with time 0 and a 60000 ms video, time becomes
                    // 60000 and spendTime = 60000 - 60000 + 60000 = 60000.
                    time += mp.getDuration();
                    if (!isAgain) {
                        isCompletion = true;
                        mediacontroller_play_pause.setBackgroundResource(R.drawable.dub_mediacontroller_play);
                    } else {
                        // The seek bar is reset by hand because the progress loop may not tick
                        // before playback restarts.
                        mp.seekTo(0);
                        seekBar.setProgress(0);
                        mp.start();
                        isCompletion = false;
                    }
                }
            }
        });
        vv_play.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("HH", "PLAY ERROR ->" + myVideoPosition + "; ->" + vv_play.getCurrentPosition());
                vv_play.stopPlayback();

                // Stops playback and reloads once from the last recorded position; the reload
                // guard stays set until a prepare succeeds, so a source that keeps failing is left
                // stopped. Returning true marks the error as handled, so MediaPlayer does not
                // also call the completion listener.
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
                // Each prepare clears the stall state and the reload guard, then restarts the
                // stall timer.
                pb_dub_story.setVisibility(View.GONE);
                mediacontroller_time_total.setText(StringHelper.stringForTime(vv_play.getDuration()));
                // With a recorded position the video resumes on its own and the question is marked
                // done; on a first load it stays paused, shows the play button and waits for the
                // user.
                if (myVideoPosition != -1) {
                    // The seek bar runs from 0 to 1000, in thousandths of the duration.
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
                    // A question time of 0 or less means no set length, so the expected time shown
                    // comes from the video duration through TimeUitl.ssToMM.
                    if (question.getQuestionTime() <= 0) {
                        int times = TimeUitl.ssToMM(mp.getDuration());
                        tvTime.setText(times + "");
                    } else {
                        tvTime.setText(question.getQuestionTime() + "");
                    }
                    seekBar.setMax(1000);
                    seekBar.setProgress(0);
                    mediacontroller_play_pause.setBackgroundResource(R.drawable.dub_mediacontroller_play);
                    mediacontroller_play_pause.setVisibility(View.VISIBLE);
                }
                oldTime = 0;
                isPlayAgain = false;
                initTimer();
            }
        });
    }

    /**
     * Returns the current position in milliseconds, or 0 while the player is missing or the user
     * is dragging. It also stores that position in myVideoPosition, which later resumes and
     * reloads depend on.
     */
    private int setProgress() {
        if (vv_play == null || mDragging) {
            return 0;
        }
        if (question.getQuestionTime() <= 0) {
            int times = TimeUitl.ssToMM(vv_play.getDuration());
            tvTime.setText(times + "");
        } else {
            tvTime.setText(question.getQuestionTime() + "");
        }
        int position = vv_play.getCurrentPosition();
        myVideoPosition = position;
        int duration = vv_play.getDuration();
        if (seekBar != null) {
            if (duration > 0) {
                // The product is computed as a long because 1000 * position overflows an int
                // beyond about 2147483 ms; position 30000 of 120000 gives 250.
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }
        }
        if (mediacontroller_time_current != null) {
            mediacontroller_time_current.setText(StringHelper.stringForTime(position));
            // "check" mode shows the saved total and never recomputes it.
            if (!type.equals("check")) {
                if (isCompletion) {
                    spendTime = time - duration + position;
                    tvName.setText("累计播放时长：" + StringHelper.stringForTime(spendTime));
                } else {
                    spendTime = time + position;
                    tvName.setText("累计播放时长：" + StringHelper.stringForTime(spendTime));
                }
            }
        }
        // Each tick rescores and notifies the parent, so the parent always holds the latest score.
        if (!type.equals("check")) {

            updata();
            sendMsg();
        }
        return position;
    }

    /**
     * 刷新数据
     */
    public void updata() {
        // Without a question time, the score is 100 once the total played reaches the duration,
        // otherwise the percent of the video reached (position 45000 of 60000 gives 75). With a
        // question time in minutes, it is the percent of that time played: 180000 ms against 5
        // minutes gives 180 * 100 / 300 = 60.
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
                    BigDecimal rounded = new BigDecimal((double) (position * 100) / (double) duration).setScale(0, BigDecimal.ROUND_HALF_UP);
                    score = rounded.intValue();
                }
            }
        } else {
            BigDecimal rounded = new BigDecimal((double) (((spendTime / 1000) * 100)) / (double) (question.getQuestionTime() * 60)).setScale(0, BigDecimal.ROUND_HALF_UP);
            score = rounded.intValue();
        }
        // Scores of 100 or more are capped at 100, and 60 or more counts as right; from 1 to 59
        // the score is kept but marked wrong, and anything below 1 is stored as 0.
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
     * 通知活动修改得分
     */
    public void sendMsg() {
        // Posts message code 1006 with the updated question as obj to the parent handler.
        Message message = new Message();
        message.what = 1006;
        message.obj = question;
        prantHandler.sendMessage(message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1916) {
            // The returned position becomes the resume point for both this seek and later reloads;
            // a negative value is clamped to 0.
            myVideoPosition = data.getIntExtra("time", 0);
            // useTime is what was watched in full screen; its spendTime also holds the start
            // position, which this page has already counted.
            int playTime = data.getIntExtra("useTime", 0);
            if (myVideoPosition < 0) {
                myVideoPosition = 0;
            }
            if (vv_play != null) {
                vv_play.seekTo(myVideoPosition);
                vv_play.start();
                isCompletion = false;
            }
            if (type.equals("StuDoWork")) {
                // Worked example: spendTime 50000 plus 20000 watched in full screen gives 70000,
                // and with a return position of 40000, time becomes 30000, so the next tick at
                // 41000 shows 71000.
                spendTime += playTime;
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


    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroyView has unbound vv_play, so the player is taken from the kept view; it is
        // released whether or not it is still playing.
        if (view != null) {
            vv_play = (MyVideoView) view.findViewById(R.id.vv_dub_play);
        }
        if (vv_play != null) {
            // A playing video is paused first. Pending handler messages are cleared afterwards.
            if (vv_play.isPlaying()) {
                vv_play.pause();
            }
            vv_play.stopPlayback();
        }
        destoryTimer();
        if (handler != null) {
            if (handler.hasMessages(CHANGE_SEKKBAR_PROGRESS)) {
                handler.removeMessages(CHANGE_SEKKBAR_PROGRESS);
            }
            if (handler.hasMessages(CHANGE_UPDATE_PLAY_STATUS)) {
                handler.removeMessages(CHANGE_UPDATE_PLAY_STATUS);
            }
        }
    }
}
