/*
 * Plays one video question with its own overlay controls, counts how long the student has watched,
 * turns that into a score on the Question and posts it to the parent handler. onCreateView
 * inflates once, and intiView runs once the page is both visible and current; intiView calls
 * initDate, which loads the URI and sets the player listeners. Once the video is prepared, a Timer
 * posts a stall check each second. A self-rescheduling handler tick moves the seek bar and,
 * outside check mode, recomputes spendTime, the score and the parent message. time, spendTime,
 * myVideoPosition and isPlayAgain are shared by these paths and by the full-screen return.
 */
package com.zalrino.sunnytask.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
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
import com.zalrino.sunnytask.widgets.MyVideoView;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The lint warning is suppressed because the fragment takes its question, mode, parent handler and
 * page index through a non-default constructor.
 */
@SuppressLint("ValidFragment")
public class OtherM37Fragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener{

    private View view;
    private String TAG ="M37Fragment";
    /**
     * Kept separate from the question's own score and never updated by the code shown.
     */
    private int taskScore =0 ;
    private Question question;

    /**
     * Base of the running watch total: the saved spend time plus the full duration of each
     * completed pass. In StuDoWork it is in milliseconds; in check mode intiView stores seconds.
     */
    private int time = 0;
    /**
     * Watch total in milliseconds that updata divides by 1000 into the question's spend time.
     */
    private int spendTime=0;
    /**
     * Set by intiView so that later visibility changes do not load the video a second time.
     */
    private boolean isRun=false;
    private boolean isVisible;
    /**
     * True only on the call that inflated the view; a reused view leaves it false, so intiView is
     * not run again from onCreateView.
     */
    private boolean prantView=false;
    private Handler prantHandler;

    private String type;
    private int index;

    @BindView(R.id.imgPlay)
    ImageView imgPlay;
    @BindView(R.id.tvScore)
    TextView tvScore;
    @BindView(R.id.sorceLayout)
    PercentRelativeLayout sorceLayout;
    @BindView(R.id.tvPlayTime)
    TextView tvTime;
    @BindView(R.id.vv_dub_play)
    MyVideoView vv_play;
    Unbinder unbinder;
    @BindView(R.id.pb_dub_story)
    ProgressBar pb_dub_story;
    @BindView(R.id.mediacontroller_bottom_layout)
    PercentRelativeLayout mediacontroller_layout;

    /**
     * True while the controller bar was opened by a touch, so the delayed hide knows there is
     * something to close.
     */
    private boolean mShowing = false;

    private static final int HIDE_MEDIA_CONTROLLER = 1;

    @BindView(R.id.mediacontroller_full)
    Button mediacontroller_full;

    @BindView(R.id.mediacontroller_play_pause)
    Button mediacontroller_play_pause;

    @BindView(R.id.mediacontroller_time_current)
    TextView mediacontroller_time_current;
    @BindView(R.id.mediacontroller_time_total)
    TextView mediacontroller_time_total;
    @BindView(R.id.seekBar)
    SeekBar seekBar;

    private static final int CHANGE_SEKKBAR_PROGRESS = 2;
    private static final int CHANGE_UPDATE_PLAY_STATUS = 3;
    @BindView(R.id.tv_name)
    TextView tvName;
    /**
     * Set while the seek bar thumb is held, so setProgress stops writing progress under the
     * finger.
     */
    private boolean mDragging;
    /**
     * Last position in milliseconds returned by setProgress, used to align the next tick to the
     * whole second.
     */
    private int pos=0;
    private String path;

    /**
     * Playback position in milliseconds, or -1 until one is known. setProgress, a stall reload or
     * a full-screen return sets it, and onPrepared resumes playback only when it is not -1.
     */
    private int myVideoPosition=-1;
    /**
     * Set when a pass ends without looping, so setProgress does not count the finished pass twice.
     */
    private boolean isCompletion=false;
    /**
     * Wall-clock time of the first tick that found the position frozen since the last prepare; 0
     * means no stall is being timed.
     */
    private long oldTime=0;
    /**
     * Guard that allows only one reload, after an error or a long stall, until a prepare succeeds.
     */
    private boolean isPlayAgain=false;
    /**
     * Position seen by the previous stall check, compared with the current one each second.
     */
    private int old_duration;
    private Timer timer;
    private TimerTask task;
    /**
     * Loop mode toggled by imgPlay: when set, onCompletion restarts from 0 instead of stopping.
     */
    private boolean isAgain;
    @BindView(R.id.imgLayout)
    PercentRelativeLayout imgLayout;
    private LinearLayout loadingLayout;
    private ImageView loading;
    private TextView tvLoading;
    private LoadingSpeed mLoadSpeed;




    public  OtherM37Fragment(){

    }

    /**
     * Stores what the page needs; nothing is loaded until the view exists and the page becomes
     * visible.
     */
    public OtherM37Fragment(Question question,String type,Handler prantHandler,int index){
        this.question=question;
        this.type=type;
        this.prantHandler=prantHandler;
        this.index=index;
    }



    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated view is kept in a field, so a recreated view hierarchy reuses it rather
        // than inflating a new one.
        if (view == null) {
            prantView=true;
            view = inflater.inflate(R.layout.other_m37_fragment_layout, null);
        }else {
            prantView=false;
        }

        // Binding runs on every call because onDestroyView unbinds, even when the same view is
        // reused.
        unbinder=ButterKnife.bind(this,view);

        // If the page is not yet visible here, setUserVisibleHint starts it later instead.
        if(prantView&&isVisible){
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

    }

    @Override
    public void  onDestroyView(){
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroyView has unbound vv_play, so the player is taken from the kept view; it is
        // released whether or not it is still playing.
        if (view != null) {
            vv_play = (MyVideoView) view.findViewById(R.id.vv_dub_play);
        }
        if(vv_play!=null&&vv_play.isPlaying()){
            vv_play.pause();
        }
        if(vv_play!=null){
            vv_play.stopPlayback();
        }
        // Also stops the LoadingSpeed instance and clears queued progress and stall messages, so
        // nothing touches the released player afterwards.
        destoryTimer();
        if (mLoadSpeed != null) {
            mLoadSpeed.interrupt();
        }
        if(handler!=null){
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
        // Starts the page only if it is the one MyApplication currently marks as active by index,
        // and only once, because of isRun.
        if(getUserVisibleHint()){
            isVisible=true;
            if(view!=null){
                if(!isRun&&index == MyApplication.getInstance().getIndex()){
                    intiView();
                }
                // A question that is already done shows its stored score each time the page
                // becomes visible again.
                if(question!=null&&question.isDone()){
                    if(sorceLayout!=null){
                        sorceLayout.setVisibility(View.VISIBLE);
                    }
                    if(tvScore!=null){
                        tvScore.setText(""+question.getScore());
                    }

                }
            }
        }else{
            // Leaving the page pauses playback and stops the stall timer. Queued progress ticks
            // that still arrive see isVisible false and pause again.
            isVisible=false;
            if(view!=null){
                if(vv_play!=null&&vv_play.isPlaying()){
                    vv_play.pause();
                    vv_play.destroyDrawingCache();
                }
            }
            destoryTimer();
        }

    }

    /**
     * Runs from the delayed HIDE_MEDIA_CONTROLLER message two seconds after a touch opened the
     * bar. The play button stays visible only while the video is paused.
     */
    public void hide() {
        if (mShowing) {
            if (mediacontroller_layout != null) {
                mediacontroller_layout.setVisibility(View.GONE);
            }
            if (vv_play != null) {
                if (vv_play.isPlaying()) {
                    if(mediacontroller_play_pause!=null){
                        mediacontroller_play_pause.setVisibility(View.GONE);
                    }
                } else if(!vv_play.isPlaying()){
                    if(mediacontroller_play_pause!=null){
                        mediacontroller_play_pause.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        mShowing = false;
    }

    /**
     * Must run after binding, since it reads bound views. Both modes load the video from position
     * 0; the seek-bar listener is set only in check mode, so dragging works only there.
     */
    private void intiView() {
        isRun=true;
        // Alpha 80 out of 255 makes the controller bar mostly see-through.
        mediacontroller_layout.getBackground().setAlpha(80);
        if(question!=null){
            initDate(0);
            // Check mode only displays the saved time and score; spendTime is not recomputed,
            // because setProgress and the tick skip that work for this type.
            if (type.equals("check")){
                sorceLayout.setVisibility(View.VISIBLE);
                time = question.getSpendTime();
                tvScore.setText(""+question.getScore());
                tvName.setText("累计播放时长："+ StringHelper.secondToTime(time));
                seekBar.setEnabled(true);
                seekBar.setOnSeekBarChangeListener(this);

            }else if(type.equals("StuDoWork")){
                // Saved spend time is in seconds; it is shown, then converted to milliseconds, so
                // that the tick can add the player position to it.
                if (question.getSpendTime()>0){
                    time = question.getSpendTime();
                    tvName.setText("累计播放时长："+ StringHelper.secondToTime(time));
                    time=time*1000;
                    // Until the first tick, the running total is the saved one.
                    spendTime=time;
                }
                // A score of 0 is treated as not scored yet, so the score panel stays hidden.
                if (question.getScore()!=0){
                    sorceLayout.setVisibility(View.VISIBLE);
                    tvScore.setText(""+question.getScore());
                }
            }
        }
    }

    /**
     * Any earlier timer, task and queued check are dropped first, so at most one stall check runs
     * per second. The task runs on the Timer thread and only posts a message, so the check itself
     * runs on the handler's thread.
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
        // First check immediately, then every 1000 ms.
        timer.schedule(task, 0L, 1000L);
    }

    /**
     * Can be called repeatedly; every field it clears is checked for null first.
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
        switch (view.getId()) {
            case R.id.mediacontroller_full:
                // Full screen gets the URL, the current position, the loop flag and a checkBar
                // flag. The activity starts it, so the result arrives in this fragment's
                // onActivityResult only if the activity forwards it.
                Intent intent = new Intent(getActivity(), FullScreenActivity.class);
                intent.putExtra("path",""+ question.getMp4Url());
                intent.putExtra("time", vv_play.getCurrentPosition());
                intent.putExtra("isAgain", isAgain);
                intent.putExtra("checkBar",true);
                getActivity().startActivityForResult(intent,1916);
                break;

            case R.id.mediacontroller_play_pause:
                // Before any position is known, the button can only start playback; afterwards it
                // toggles between pause and play.
                if(myVideoPosition==-1){
                    if (vv_play != null && !vv_play.isPlaying()) {
                        vv_play.start();
                        isCompletion=false;
                        // Starting playback also restarts the one-second progress tick, which
                        // otherwise stops whenever the player is not playing.
                        handler.sendEmptyMessage(CHANGE_SEKKBAR_PROGRESS);
                        mediacontroller_play_pause.setBackgroundResource(R.drawable.dub_mediacontroller_pause);
                        mediacontroller_play_pause.setVisibility(View.GONE);
                    }
                }else {
                    if (vv_play != null) {
                        if (vv_play.isPlaying()) {
                            vv_play.pause();
                            handler.removeMessages(CHANGE_SEKKBAR_PROGRESS);
                            mediacontroller_play_pause.setBackgroundResource(R.drawable.dub_mediacontroller_play);
                            mediacontroller_play_pause.setVisibility(View.VISIBLE);
                        } else if (!vv_play.isPlaying()) {
                            vv_play.start();
                            isCompletion=false;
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
                // Flips loop mode and swaps the icon to match; the change takes effect at the next
                // completion.
                if(!isAgain){
                    isAgain=true;
                    imgPlay.setBackgroundResource(R.drawable.oper_cycle2);
                }else {
                    isAgain=false;
                    imgPlay.setBackgroundResource(R.drawable.oper_cycle);
                }
                break;
        }
    }
    /**
     * playIndex is a resume position in milliseconds; 0 means resume from myVideoPosition if one
     * is known. Calling this again replaces every listener, so the error and stall paths use it to
     * rebuild playback.
     */
    private void initDate(final int playIndex) {
        path = question.getMp4Url();
        vv_play.setVideoURI(Uri.parse(path));
        vv_play.requestFocus();

        // The speed reporter is created once per fragment and gets this handler to post to; a
        // reload reuses it.
        if (mLoadSpeed == null) {
            mLoadSpeed = new LoadingSpeed(handler);
            mLoadSpeed.start();
        }


        /**
         * 触摸视频播放界面，切换MediaController显示
         */
        vv_play.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A tap on a hidden bar shows it and schedules the delayed hide; a tap on a
                // visible bar hides it at once and cancels that hide.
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
                        } else if(!vv_play.isPlaying()){
                            mediacontroller_play_pause.setVisibility(View.VISIBLE);
                        }

                    }
                    mShowing = false;

                    if (handler.hasMessages(HIDE_MEDIA_CONTROLLER)) {
                        handler.removeMessages(HIDE_MEDIA_CONTROLLER);
                    }
                }

                // Returning false lets the touch go on to the view's other handling.
                return false;
            }
        });

        vv_play.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        // 开始缓冲，显示加载提示
                        System.out.println("视频卡顿，开始缓冲...");
                        showLoading();
                        break;

                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        // 缓冲结束，隐藏加载提示
                        System.out.println("缓冲结束...");
                        hideLoading();
                        break;

                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        // 开始渲染，隐藏加载提示
                        hideLoading();
                        break;
                }

                return true;
            }
        });

        // 监听视频播放完毕的回调
        vv_play.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != null) {
                    // Adding the full duration to time keeps the running total correct after the
                    // position jumps back to 0. For example, time 60000 with a 60000 ms video
                    // becomes 120000.
                    time +=mp.getDuration();
                    if(!isAgain){
                        mp.seekTo(0);
                        seekBar.setProgress(0);
                        isCompletion=true;
                        mediacontroller_play_pause.setBackgroundResource(R.drawable.dub_mediacontroller_play);
                    }else {
                        mp.seekTo(0);
                        seekBar.setProgress(0);
                        mp.start();
                        isCompletion=false;
                    }

                }

            }
        });
        vv_play.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Playback is rebuilt once from scratch; myVideoPosition becomes playIndex, so a
                // nonzero value is the point resumed from. isPlayAgain stays set until a prepare
                // succeeds, so a source that keeps failing is left stopped.
                vv_play.stopPlayback();
                destoryTimer();
                if (!isPlayAgain) {
                    isPlayAgain=true;
                    initDate(myVideoPosition);
                }
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;//注意此处必须为true
            }
        });

        vv_play.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                pb_dub_story.setVisibility(View.GONE);
                mediacontroller_time_total.setText(StringHelper.stringForTime(vv_play
                        .getDuration()));

                Log.e("HH", "setOnPreparedListener -> "+myVideoPosition+";playIndex = "+playIndex);

                // A known position means this prepare is a resume after an error, a stall or full
                // screen, so playback seeks and starts. Otherwise this is the first load, and it
                // waits on the play button.
                if (myVideoPosition!=-1) {
                    seekBar.setMax(1000);
                    handler.sendEmptyMessage(CHANGE_SEKKBAR_PROGRESS);
                    mediacontroller_play_pause.setBackgroundResource(R.drawable.dub_mediacontroller_pause);
                    mediacontroller_play_pause.setVisibility(View.GONE);
                    mediacontroller_layout.setVisibility(View.GONE);
                    // For example, a stall reload at 42000 passes playIndex 42000 and seeks there;
                    // an error reload passes myVideoPosition, which is also where it seeks.
                    if(playIndex==0){
                        vv_play.seekTo(myVideoPosition);
                    }else {
                        vv_play.seekTo(playIndex);
                    }
                    mp.start();
                    isCompletion = false;

                    // Being resumed is enough for the question to count as done.
                    question.setDone(true);
                } else {
                    // With no question time set, the label is derived from the video duration
                    // through TimeUitl.ssToMM; otherwise it shows the question time.
                    if (question.getQuestionTime() <= 0){
                        int times = TimeUitl.ssToMM(mp.getDuration());
                        tvTime.setText("" +times );
                    }else {
                        tvTime.setText("" +question.getQuestionTime() );
                    }

                    // The seek bar works in thousandths of the duration rather than in
                    // milliseconds.
                    seekBar.setMax(1000);
                    seekBar.setProgress(0);
                    mediacontroller_play_pause.setBackgroundResource(R.drawable.dub_mediacontroller_play);
                    mediacontroller_play_pause.setVisibility(View.VISIBLE);
                }
                // Resets and starts stall detection so a reload can be triggered again later.
                oldTime=0;
                isPlayAgain=false;
                initTimer();
            }
        });
    }


    /**
     * 设置播放进度条
     */
    private int setProgress() {
        // Returns 0 without touching anything while dragging, so the thumb is not moved under the
        // finger.
        int position=0;

        if (vv_play == null || mDragging) {
            return 0;
        }
        if (question.getQuestionTime() <= 0){
            int times = TimeUitl.ssToMM(vv_play.getDuration());
            tvTime.setText("" +times );
        }else {
            tvTime.setText("" +question.getQuestionTime() );
        }
         position = vv_play.getCurrentPosition();
        // Each tick records the position, which is what makes myVideoPosition leave -1 after
        // playback starts.
        myVideoPosition=position;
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
           if(!type.equals("check")){
               // After a completion, time already holds the full duration, so it is taken out
               // again before the position is added. For example, time 60000, duration 60000 and
               // position 20000 give 20000 rather than 80000.
               if(isCompletion){
                   spendTime =time-duration+position ;
                   tvName.setText("累计播放时长："+ StringHelper.stringForTime(spendTime));
               }else {
                   // For example, time 60000 and position 15000 give 75000 ms.
                   spendTime=time+position;
                   tvName.setText("累计播放时长："+ StringHelper.stringForTime(spendTime));
               }

           }
        }
        // Each tick outside check mode rescores the question and posts it to the parent, so the
        // parent always holds the latest values.
        if(!type.equals("check")){
            updata();
            sendMsg();
        }
        return position;
    }

    /**
     * Stores the watch time in whole seconds and marks the question done. The score is a rounded
     * percentage capped at 100; 60 or more counts as right.
     */
    public void updata(){
        question.setSpendTime(spendTime/1000);
        question.setDone(true);
        int score=0;
        if (question.getQuestionTime()<=0){
            if (vv_play!=null){
                int position=vv_play.getCurrentPosition();
                int duration=vv_play.getDuration();
                // With no question time, watching at least the video's length scores 100.
                // Otherwise the score comes from the current position; for example, 45000 of 60000
                // ms rounds to 75.
                if (spendTime>=duration){
                    score=100;
                }else {
                    BigDecimal rounded=new BigDecimal(((double)(position*100))/((double)duration)).setScale(0, BigDecimal.ROUND_HALF_UP);
                    score=rounded.intValue();
                }

            }

        }else {
            // Seconds watched are compared with questionTime times 60. For example, spendTime
            // 90500 gives 90 s after integer division; with questionTime 2 that is 9000 / 120 =
            // 75.
            BigDecimal rounded=new BigDecimal(((double)(spendTime/1000*100))/((double)(question.getQuestionTime()*60))).setScale(0, BigDecimal.ROUND_HALF_UP);
            score=rounded.intValue();
        }


        // Four bands: 100 or more is clamped to 100 and right; 60 to 99 is right; 1 to 59 keeps
        // the score but is wrong; anything lower becomes 0 and wrong.
        if(score>=100){
            question.setScore(100);
            question.setIsRight(1);
        }else if(score>=60){
            question.setScore(score);
            question.setIsRight(1);
        }else if(score>=1){
            question.setScore(score);
            question.setIsRight(0);
        }else {
            question.setScore(0);
            question.setIsRight(0);
        }
    }

    /**
     * Posts this question to the parent handler under what code 1006; the parent's handling is
     * outside this class.
     */
    public void sendMsg(){
        Message message=new Message();
        message.what=1006;
        message.obj=question;
        prantHandler.sendMessage(message);
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the full-screen request code is handled. Playback resumes at the returned position,
        // clamped to 0 if it is negative.
        if(requestCode==1916){
            myVideoPosition  = data.getIntExtra("time", 0);
            // useTime is what was watched in full screen; its spendTime also holds the start
            // position, which this page has already counted.
            int playTime=data.getIntExtra("useTime",0);
            if (myVideoPosition < 0) {
                myVideoPosition = 0;
            }

            if (vv_play != null) {
                vv_play.seekTo(myVideoPosition);
                vv_play.start();
                isCompletion=false;
            }

            if(type.equals("StuDoWork")){
                spendTime += playTime;
                // The next tick counts time plus position, so time keeps the full-screen part.
                time = spendTime - myVideoPosition;
                if(tvName!=null){
                    tvName.setText("累计播放时长：" + StringHelper.stringForTime(spendTime));
                }
                question.setDone(true);
                // The total changed outside the tick, so the score and the parent message are
                // refreshed at once.
                updata();
                sendMsg();
            }
        }

    }


    /**
     * 处理进度条消息
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {

                case HIDE_MEDIA_CONTROLLER:
                    hide();
                    break;

                case CHANGE_SEKKBAR_PROGRESS:
                    // A tick on a page that is no longer visible pauses the video and does not
                    // reschedule, which ends the loop.
                    if(isVisible){
                        pos = setProgress();
                        if(type.equals("StuDoWork")){
                            if(sorceLayout!=null){
                                sorceLayout.setVisibility(View.GONE);
                            }

                        }
                        // The tick reschedules itself only while the video plays and the thumb is
                        // not held; play, seek and prepare restart it.
                        if (!mDragging && vv_play!=null&&vv_play.isPlaying()) {
                            msg = obtainMessage(CHANGE_SEKKBAR_PROGRESS);
                            // Aims the next tick at the next whole second of the position; for
                            // example, position 12345 gives a delay of 655 ms.
                            sendMessageDelayed(msg, 1000 - (pos % 1000));
                        }
                    }else {
                        if (vv_play!=null&&vv_play.isPlaying()) {
                            vv_play.pause();
                        }
                    }
                    break;

                case CHANGE_UPDATE_PLAY_STATUS:
                    if (vv_play != null) {
                        int duration_now = vv_play.getCurrentPosition();
                        // 如果两次的值相同，说明视频卡顿
                        if (old_duration == duration_now && vv_play.isPlaying()) {
                            if (oldTime == 0) {
                                oldTime = System.currentTimeMillis();
                            }
                            long loading_time = System.currentTimeMillis();
                            if (loading_time - oldTime > 10 * 1000 && !isPlayAgain) {
                                isPlayAgain = true;
                                destoryTimer();
                                myVideoPosition=vv_play.getCurrentPosition();
                                vv_play.pause();
                                vv_play.stopPlayback();
                                initDate(myVideoPosition);
                            }
                        }

                        old_duration = duration_now;
                    }
                    break;

                // Speed update expected to carry a String in obj; it is shown only while the
                // loading overlay exists and its spinner is visible.
                case 110:
                    if (loadingLayout != null) {
                        if (loading.getVisibility() == View.VISIBLE) {
                            String loadSpeed = "玩命加载中.." + (String) msg.obj;
                            tvLoading.setText(loadSpeed);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Updates only the time label while dragging; the actual seek waits for release. For example,
     * progress 250 of a 120000 ms video shows 30000 ms.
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
     * Stops the tick and pauses, so neither the player nor setProgress moves the thumb during the
     * drag.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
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

        // Playback is started before seeking, so releasing the thumb always resumes playing at
        // progress times duration over 1000.
        if (vv_play != null) {
            int progress = seekBar.getProgress();
            long duration = vv_play.getDuration();
            if (!vv_play.isPlaying()) {
                vv_play.start();
            }
            vv_play.seekTo((int) ((progress * duration) / 1000L));
        }

        if (handler != null) {
            handler.sendEmptyMessage(CHANGE_SEKKBAR_PROGRESS);
        }
    }

    /**
     * The overlay is built only once, centered inside imgLayout; later calls just show it again.
     * The background is cast to AnimationDrawable, so R.drawable.loading must be a frame
     * animation.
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
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            loadingLayout.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lparams.gravity = Gravity.CENTER_HORIZONTAL;
            loading.setLayoutParams(lparams);
            loading.setBackgroundResource(R.drawable.loading);

            LinearLayout.LayoutParams tvlparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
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
        // Stops the frame animation, then fades the spinner out over 500 ms; the overlay is hidden
        // only when the fade ends, and a hidden overlay is left alone.
        if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
            ((AnimationDrawable) loading.getBackground()).stop();
            loading.clearAnimation();

            AlphaAnimation alpha = new AlphaAnimation(1, 0);
            alpha.setDuration(500);
            alpha.setFillAfter(true);
            alpha.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    loading.clearAnimation();
                    loadingLayout.setVisibility(View.GONE);
                }
            });
            loading.setAnimation(alpha);
            alpha.start();
        }

    }
}
