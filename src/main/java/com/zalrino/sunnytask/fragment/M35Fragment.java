/*
 * Shows one read-aloud question and grades the student's spoken answer. The question text is split
 * into lines for a list, and the reference audio plays through mediaPlayerRecord with a seek bar.
 * A recording session is evaluated through VoiceEvaluate under a countdown, the result is scored
 * and the score is shown. Clicks, timer threads and evaluation callbacks do little work
 * themselves: they post messages to handler, which changes the views and reports progress to the
 * parent through prantHandler. Play state lives in view tags, so every path that starts or stops a
 * player must keep those tags in step. The imgPlay tag is 0 for idle and 1 for playing; the
 * imgPlayMp3 tag also uses 2 for paused.
 */
package com.zalrino.sunnytask.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.king.percent.support.PercentRelativeLayout;
import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.adapter.TaskM35Adapter;
import com.zalrino.sunnytask.bean.EvaluateResult;
import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.callback.EvaluateCallBack;
import com.zalrino.sunnytask.utils.CheckPermissionUtils;
import com.zalrino.sunnytask.utils.StringHelper;
import com.zalrino.sunnytask.utils.StringUtils;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytask.utils.Values;
import com.zalrino.sunnytask.utils.VoiceEvaluate;
import com.zalrino.sunnytask.widgets.ProgressButton;
import com.zalrino.sunytask.dialog.ScoreDialog;
import com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.unisound.edu.oraleval.sdk.sep15.SDKError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Suppresses the lint check that flags the argument constructor. The question, mode and parent
 * handler live only in fields set there. A fragment built through the empty constructor therefore
 * has null question, type and prantHandler, and intiView skips all question setup.
 */
@SuppressLint("ValidFragment")
public class M35Fragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener, EasyPermissions.PermissionCallbacks {

    @BindView(R.id.listData)
    ListView listData;
    @BindView(R.id.tvCurrentTime)
    TextView tvCurrentTime;
    @BindView(R.id.seekBar)
    SeekBar seekBar;
    @BindView(R.id.tvTime)
    TextView tvTime;
    @BindView(R.id.imgPlayMp3)
    ImageView imgPlayMp3;
    @BindView(R.id.imgPlay)
    ImageView imgPlay;
    @BindView(R.id.time_layout)
    PercentRelativeLayout timeLayout;
    @BindView(R.id.imgAnima)
    ImageView imgAnima;
    @BindView(R.id.textView_evaluate_tips)
    TextView tvPlayStatu;
    @BindView(R.id.tvScore)
    TextView tvScore;
    @BindView(R.id.sorceLayout)
    PercentRelativeLayout sorceLayout;
    @BindView(R.id.imgBackSign)
    ImageView imgBackSign;
    @BindView(R.id.imgScore)
    ImageView imgScore;
    @BindView(R.id.imageButton_record)
    ProgressButton imageButtonRecord;
    /**
     * Rebound in every onCreateView and released in onDestroyView, because the inflated view
     * outlives single view lifecycles.
     */
    Unbinder unbinder;
    /**
     * Inflated once and returned again on later onCreateView calls, so list contents and player
     * state survive view re-creation.
     */
    private View view;
    private String TAG = "M35Fragment";
    private Question question;
    private ScoreDialog scoreDialog;
    /**
     * Last evaluated score. It is shown by the score views and copied from the question when a
     * finished or checked question is reopened.
     */
    private int taskScore = 0;
    /**
     * Length in milliseconds of the reference audio, set once it is prepared. While it is still 0,
     * recording falls back to defultTime.
     */
    private int mediaTime = 0;
    /**
     * Set whenever the reference audio is paused by a click and cleared on resume; the handler
     * cases do not read it.
     */
    private boolean isPause = false;
    private VoiceEvaluate voiceEvaluate;
    /**
     * True from the start of a recording until a result, error or hide ends it. Record clicks use
     * it to choose between start and stop.
     */
    private boolean isRecording = false;
    /**
     * Plays the question's mp3Url, the reference audio, and drives the seek bar. It is reused
     * through reset in playMedia.
     */
    private MediaPlayer mediaPlayerRecord;
    private CheckPermissionUtils permissionUtils;
    /**
     * Plays question.getUrl(), which onStop sets to the URL returned by the evaluation. Play
     * reuses it through reset.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Lines shown in the list.
     */
    private ArrayList<String> dataList = new ArrayList<>();
    /**
     * Copy of the lines that the start-recording case joins into the text sent for evaluation.
     */
    private ArrayList<String> tempList = new ArrayList<>();
    private EvaluateResult parseJsonResult;
    /**
     * True when evaluation was stopped because the page was hidden or destroyed. onStop then takes
     * the error path instead of scoring.
     */
    private boolean isCancle = false;
    private Timer timer;
    private TimerTask countDownTask;
    /**
     * True only on the onCreateView call that inflated the view, so intiView runs once per
     * fragment.
     */
    private boolean prantView = false;
    private boolean isVisible=false;
    /**
     * Recording limit of 60000 ms used when the reference length is not known.
     */
    private int defultTime=60*1000;
    /**
     * Remaining recording time in milliseconds. setDuration fills it, and the countdown task
     * decreases it from the timer thread.
     */
    private int duration=0;//录音时间
    private int pos=0;//音乐进度时间
    private TaskM35Adapter adapter;
    private AnimationDrawable animationDrawable;//录音动画
    /**
     * One-shot timer that turns the score dialog into the inline score display 1500 ms after it
     * appears.
     */
    private Timer myTimer;
    private TimerTask myTask;
    /**
     * Parent handler that receives message codes 1005 and 1006; for 1006 the question travels in
     * obj.
     */
    private Handler prantHandler;
    private String type;
    /**
     * Bound to the looper of the thread that constructs the fragment. Timer tasks and evaluation
     * callbacks post here so view changes happen on that looper.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 刷新原音播放进度
                case Values.CHANGE_SEKKBAR_PROGRESS: {
                    // Each tick updates the seek bar from the reference position. It also stops
                    // own-recording playback if it is running, so the two never sound together.
                    try {
                        pos = setProgress();
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        if (mediaPlayerRecord != null && mediaPlayerRecord.isPlaying()) {
                            // Reschedules on the next whole second of playback: pos 2300 gives a
                            // 700 ms delay, so the next tick reads about 3000. Ticks end once the
                            // reference audio stops playing.
                            sendMessageDelayed(obtainMessage(Values.CHANGE_SEKKBAR_PROGRESS), 1000 - pos % 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                // 开始录音评测
                case Values.VOICE_EVALUATE_EXERCISE_TYPE1:
                    // Starting a recording hides the old score and the playback button. Resetting
                    // the imgPlay tag to 0 makes the next playback click start, not stop.
                    if (sorceLayout != null) {
                        sorceLayout.setVisibility(View.GONE);
                    }
                    imgPlay.setVisibility(View.GONE);
                    imgPlay.setTag(0);
                    PlayImg(false);
                    tvPlayStatu.setText("点击可结束录音");
                    isRecording = true;
                    if (imageButtonRecord != null) {
                        // The limit matches the reference audio; for example, 45000 ms allows 45
                        // s. It is 60000 ms when onPrepared has not yet set mediaTime.
                        if (mediaTime <= 0){
                            duration = defultTime;
                        }else {
                            setDuration(mediaTime);
                        }
                        // The progress button counts down from this maximum as countdown messages
                        // arrive.
                        imageButtonRecord.setMax(duration);
                        imageButtonRecord.setBackgroundResource(R.drawable.oper_record);
                    }
                    // The question is marked unscored, not right and not done before the parent is
                    // told with 1006/1003. A page that is left mid-recording is therefore not
                    // counted as finished.
                    if (prantHandler != null){
                        question.setScore(0);
                        question.setIsRight(0);
                        question.setDone(false);
                        Message message=new Message();
                        message.what=1006;
                        message.obj=question;
                        message.arg1=1003;
                        prantHandler.sendMessage(message);
                    }
                    // The task runs at once and then every 4 ms, subtracting 3 per run. A 60000 ms
                    // limit takes 20000 runs, about 80 seconds if the timer keeps pace.
                    createCountDownTask();
                    if (timer != null) {
                        timer.schedule(countDownTask, 0, 4);
                    }
                    // The callback has to be installed before evaluate is called, so that audio
                    // chunks and the result reach this fragment.
                    yzs();
                    // A line of the form "&x:&text" contributes only the piece after the first
                    // ":&", e.g. "&A:&Hello" gives "Hello". Other lines are appended unchanged,
                    // with no separator between lines.
                    StringBuilder builder=new StringBuilder();
                    for (int i=0;i<tempList.size();i++){
                        String content=tempList.get(i);
                        if (content.startsWith("&")&&content.contains(":&")) {
                            String[] opString = content.split(":&");
                            builder.append(opString[1]);
                        }else {
                            builder.append(content);
                        }
                    }
                    voiceEvaluate.evaluate(builder.toString());
                    break;
                // 结束录音，等待评测结果
                case Values.STOP_EVALUATE_EXERCISE:
                    // Stopping the SDK ends recording. The score arrives later through onStop,
                    // which closes the file output and posts the result or an error.
                    tvPlayStatu.setText("评测中...");
                    imageButtonRecord.setVisibility(View.VISIBLE);
                    imageButtonRecord.setBackgroundResource(R.drawable.topic_review);
                    imgAnima.setVisibility(View.VISIBLE);
                    imgAnima.setImageResource(R.drawable.topic_review);
                    voiceEvaluate.stopIOralEvalSDK();
                    if (imgPlay != null) {
                        imgPlay.setVisibility(View.GONE);
                    }
                    break;
                // 显示得分
                case Values.HOMEWORK_DISMISS_DAILOG:
                    // Runs 1500 ms after the score dialog appears. It cancels the delay timer,
                    // swaps the dialog for the inline score and reports the question as done with
                    // 1006/1002.
                    if (myTimer != null) {
                        myTimer.cancel();
                        myTimer = null;
                    }
                    if (myTask != null) {
                        myTask.cancel();
                        myTask = null;
                    }
                    if (scoreDialog != null && scoreDialog.isShowing()) {
                        scoreDialog.dismiss();
                    }
                    sorceLayout.setVisibility(View.VISIBLE);
                    tvScore.setText(taskScore + "");
                    changeScoreImg(taskScore);
                    imgBackSign.setVisibility(View.GONE);
                    if (imgPlay != null) {
                        imgPlay.setVisibility(View.VISIBLE);
                    }
                    if (prantHandler != null){
                        question.setDone(true);
                        Message message=new Message();
                        message.what=1006;
                        message.obj=question;
                        message.arg1=1002;
                        prantHandler.sendMessage(message);
                    }
                    break;
                // 评测结束，弹出得分对话框
                case 17895749:
                    // Posted by onStop with the score in arg1. It re-enables recording, the seek
                    // bar and the reference button, shows the score dialog, and then arms
                    // creatDialog's 1500 ms timer.
                    imgPlay.setVisibility(View.VISIBLE);
                    tvPlayStatu.setText("");
                    seekBar.setEnabled(true);
                    imgAnima.setVisibility(View.VISIBLE);
                    imgAnima.setImageResource(R.drawable.oper_record);
                    imageButtonRecord.setImageResource(R.drawable.oper_record);
                    isRecording = false;
                    imageButtonRecord.setEnabled(true);
                    imgPlayMp3.setEnabled(true);
                    scoreDialog = new ScoreDialog(getActivity(), msg.arg1);
                    scoreDialog.showDialog(0, 0);
                    creatDialog();
                    break;
                case Values.HOMEWORK_ERROR_TYPE1:
                    // 评测 SDK 返回错误
                    Log.e(TAG, "评测网络异常");
                    // An error, a missing result or a cancel ends the attempt: the countdown
                    // stops, recording and the original are allowed again and the parent may
                    // page on.
                    if (countDownTask != null) {
                        countDownTask.cancel();
                        countDownTask = null;
                    }
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    // Countdown ticks already queued are dropped, so a late tick cannot disable
                    // the seek bar again after this reset.
                    removeMessages(Values.VOICE_EVALUATE_COUNTDOWN_TYPE1);
                    voiceEvaluate.stopIOralEvalSDK();
                    isRecording = false;
                    if (imageButtonRecord != null) {
                        tvPlayStatu.setText("");
                        seekBar.setEnabled(true);
                        imageButtonRecord.setProgress(0);
                        imageButtonRecord.setEnabled(true);
                        imgPlayMp3.setEnabled(true);
                    }
                    // Code 1005 is sent with no payload. The hide path in setUserVisibleHint sends
                    // the same code.
                    PlayImg(false);
                    if (prantHandler != null){
                        Message message=new Message();
                        message.what=1005;
                        prantHandler.sendMessage(message);
                    }
                    break;
                // This code is only logged; no state changes.
                case 17895751:
                    Log.e("test", "云之声异常");
                    break;
                // 播放自己的录音
                case Values.VOICE_PLAYBACK_EXERCISE_TYPE1: {
                    // Shows the playing indicator and plays the URL stored by the last evaluation.
                    // With no URL, a toast appears and the button returns to idle so the next
                    // click tries again.
                    imgBackSign.setVisibility(View.VISIBLE);
                    imgPlay.setBackgroundResource(R.drawable.oper_playback2);
                    tvPlayStatu.setText("");
                    if (!StringUtils.isEmpty(question.getUrl())) {
                        Play(question.getUrl());
                    } else {
                        Toast_Util.ToastMsg(getActivity(), "音频文件不存在", Toast.LENGTH_SHORT);
                        imgPlay.setBackgroundResource(R.drawable.oper_playback);
                        imgPlay.setTag(0);
                        tvPlayStatu.setText("");
                    }
                }
                break;
                // 播放原音
                case Values.VOICE_PLAY_EXERCISE_TYPE1:
                    // Own-recording playback is stopped first. playMedia then re-prepares the
                    // reference audio from the start, and its onPrepared starts playback because
                    // the click has already set the imgPlayMp3 tag to 1.
                    if (imgPlay != null && imgPlay.getTag() != null && (int) imgPlay.getTag() == 1) {
                        mediaPlayer.pause();
                        mediaPlayer.stop();
                        imgPlay.setTag(0);
                    }
                    // PlayImg changes views only when passed false, so this call leaves imgAnima
                    // as it is.
                    PlayImg(true);
                    playMedia();
                    break;
                // 录音倒计时进度
                case Values.VOICE_EVALUATE_COUNTDOWN_TYPE1:
                    // arg1 carries the remaining milliseconds computed on the timer thread. Each
                    // tick also keeps the seek bar disabled and the playback button hidden while
                    // recording.
                    if (imageButtonRecord != null) {
                        imageButtonRecord.setProgress(msg.arg1);
                    }
                    tvPlayStatu.setText("点击可结束录音");
                    seekBar.setEnabled(false);
                    if (imgPlay != null) {
                        imgPlay.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public M35Fragment() {

    }

    /**
     * Stores the question, the mode string compared throughout, and the parent handler. No view
     * exists yet at this point.
     */
    public M35Fragment(Question question, String type,Handler prantHandler) {
        this.question = question;
        this.type = type;
        this.prantHandler=prantHandler;
    }

    /**
     * The view is inflated without a parent and cached. Only the first inflate runs intiView, so
     * the list is not filled twice and the players are not prepared again. Binding runs every time
     * because onDestroyView unbinds.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            prantView = true;
            view = inflater.inflate(R.layout.m35_fragment_layout, null);
        } else {
            prantView = false;
        }
        isCancle = false;
        unbinder = ButterKnife.bind(this, view);
        permissionUtils = CheckPermissionUtils.getinstance();
        if (prantView) {
            intiView();
        }
        return view;
    }

    /**
     * ButterKnife's unbind sets the bound view fields to null, which is why many later paths check
     * views for null.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Players, timers and the SDK session are released here rather than in onDestroyView, because
     * the cached view and players are reused across view re-creation.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseCache();
    }

    /**
     * Driven by the pager. On show it restores the score and playback state of a done or checked
     * question. On hide it stops both players and cancels any live recording. Exceptions, for
     * example from a null type, are caught and printed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            isVisible = getUserVisibleHint();
            if (isVisible) {
                // 界面从不可见到可见的时候
                isCancle = false;
                if (view != null) {
                    if (imgBackSign != null) {
                        imgBackSign.setVisibility(View.GONE);
                    }
                    // A done question offers playback only when its score is above 0, since a zero
                    // score has no usable recording.
                    if (question!=null&&question.isDone()){
                        if (question.getScore()>0){
                            if (imgPlay != null) {
                                imgPlay.setVisibility(View.VISIBLE);
                                imgPlay.setBackgroundResource(R.drawable.oper_playback);
                                imgPlay.setTag(0);
                            }
                        }else {
                            if (imgPlay != null) {
                                imgPlay.setVisibility(View.GONE);
                            }
                        }
                        tvPlayStatu.setText("");
                        seekBar.setEnabled(true);
                        imageButtonRecord.setImageResource(R.drawable.oper_record);
                        isRecording = false;
                        imageButtonRecord.setEnabled(true);
                        imgPlayMp3.setEnabled(true);
                        sorceLayout.setVisibility(View.VISIBLE);
                        tvScore.setText(taskScore + "");
                        changeScoreImg(taskScore);
                    }
                    if (type.equals("check")){
                        if (question.getScore()>0){
                            if (imgPlay != null) {
                                imgPlay.setVisibility(View.VISIBLE);
                                imgPlay.setBackgroundResource(R.drawable.oper_playback);
                                imgPlay.setTag(0);
                            }
                        }else {
                            if (imgPlay != null) {
                                imgPlay.setVisibility(View.GONE);
                            }
                        }
                        if (tvPlayStatu!=null){
                            tvPlayStatu.setText("");
                        }
                    }
                }
            } else {
                // 界面从可见到不可见的时候
                if (imgBackSign != null) {
                    // Leaving the page stops own playback and pauses the reference audio with tag
                    // 2, so a later click resumes instead of restarting.
                    imgBackSign.setVisibility(View.GONE);
                }
                if (imgPlay != null && imgPlay.getTag() != null && (int) imgPlay.getTag() == 1) {
                    mediaPlayer.stop();
                    imgPlay.setTag(0);
                    imgPlay.setBackgroundResource(R.drawable.oper_playback);
                }
                if (mediaPlayerRecord != null && mediaPlayerRecord.isPlaying()) {
                    mediaPlayerRecord.pause();
                    isRecording = false;
                    if (imageButtonRecord != null) {
                        imageButtonRecord.setImageResource(R.drawable.oper_record);
                    }
                    if (imgPlayMp3 != null) {
                        imgPlayMp3.setTag(2);
                        imgPlayMp3.setBackgroundResource(R.drawable.oper_original_default);
                    }
                }
                PlayImg(false);
                // A recording cut off by hiding is cancelled: isCancle makes onStop post the error
                // case. The parent gets 1005 at once.
                if (isRecording) {
                    if (voiceEvaluate != null) {
                        isCancle = true;
                        voiceEvaluate.stopIOralEvalSDK();
                    }
                    if (prantHandler != null){
                        Message message=new Message();
                        message.what=1005;
                        prantHandler.sendMessage(message);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the players and evaluator when missing, then prepares the reference audio with tags
     * still 0 or null so that onPrepared only shows its length. After that it builds the list and
     * sets up the finished or checked state for the mode.
     */
    private void intiView() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        if (voiceEvaluate == null) {
            voiceEvaluate = new VoiceEvaluate(getActivity());
        }
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(this);
        }
        if (question != null) {
            imgPlay.setTag(0);
            imageButtonRecord.setBackgroundResource(R.drawable.oper_record);
            playMedia();
            // Content is split only when it holds a literal backslash-n pair. The outer regex
            // matches that pair followed by a real line break, so "Hi\\n\nThere" in Java notation
            // gives "Hi" and "There". A piece still holding the pair is split on real line breaks
            // and has the pairs removed. Content without the pair leaves the list empty and no
            // adapter set.
            if (!StringUtils.isEmpty(question.getQuestionContent()) && question.getQuestionContent().contains("\\n")) {
                String[] content = question.getQuestionContent().split("\\\\n\\n");
                if (content != null && content.length > 0) {
                    for (String s : content) {
                        if (s.contains("\\n")) {
                            String[] content2 = s.split("\\n");
                            if (content2 != null && content2.length > 0) {
                                for (String s1 : content2) {
                                    dataList.add(s1.replace("\\n", ""));
                                }
                            }
                        } else {
                            dataList.add(s);
                        }
                    }
                    tempList.clear();
                    tempList.addAll(dataList);
                    adapter = new TaskM35Adapter(getActivity(), dataList);
                    listData.setAdapter(adapter);
                }
            }
            // Reopening a finished homework question shows its stored score and makes its stored
            // URL the current one.
            if (type.equals("StuDoWork")){
                if (question.isDone()){
                    imgPlay.setVisibility(View.VISIBLE);
                    tvPlayStatu.setText("");
                    seekBar.setEnabled(true);
                    imageButtonRecord.setImageResource(R.drawable.oper_record);
                    isRecording = false;
                    imageButtonRecord.setEnabled(true);
                    imgPlayMp3.setEnabled(true);
                    sorceLayout.setVisibility(View.VISIBLE);
                    taskScore = question.getScore();
                    question.setCurrScoreUrl(question.getUrl());
                    tvScore.setText(taskScore + "");
                    changeScoreImg(taskScore);
                    imgBackSign.setVisibility(View.GONE);
                }
            }else if (type.equals("check")){
                if (imgPlayMp3.getTag() == null) {
                    imgPlayMp3.setTag(0);
                }
                if (question.getScore()>0){
                    if (imgPlay != null) {
                        imgPlay.setVisibility(View.VISIBLE);
                        imgPlay.setBackgroundResource(R.drawable.oper_playback);
                        imgPlay.setTag(0);
                    }
                }else {
                    if (imgPlay != null) {
                        imgPlay.setVisibility(View.GONE);
                    }
                }
                tvPlayStatu.setText("");
                seekBar.setEnabled(true);
                imgAnima.setVisibility(View.VISIBLE);
                imgAnima.setEnabled(false);
                imageButtonRecord.setImageResource(R.drawable.norecord_icon);
                isRecording = false;
                imageButtonRecord.setEnabled(false);
                imgPlayMp3.setEnabled(true);
                sorceLayout.setVisibility(View.VISIBLE);
                taskScore = question.getScore();
                question.setCurrScoreUrl(question.getUrl());
                tvScore.setText(taskScore + "");
                changeScoreImg(taskScore);
                imgBackSign.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Dispatches clicks by view id and keeps the two players exclusive. Starting one first stops
     * or pauses the other and updates its tag and background.
     */
    @OnClick({R.id.imgPlay, R.id.imageButton_record, R.id.imgAnima, R.id.imgPlayMp3})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.imgPlay:
                if (imgPlay.getTag() == null) {
                    imgPlay.setTag(0);
                }
                // Tag 0 starts own playback, pausing the reference audio into state 2 first. Tag 1
                // stops playback and hides the indicator.
                if ((int) imgPlay.getTag() == 0) {
                    if (imgPlayMp3.getTag() != null && (int) imgPlayMp3.getTag() == 1) {
                        isPause = true;
                        mediaPlayerRecord.pause();
                        imgPlayMp3.setTag(2);
                        PlayImg(false);
                        imgPlayMp3.setBackgroundResource(R.drawable.oper_original_default);
                        imageButtonRecord.setImageResource(R.drawable.oper_record);
                    }
                    handler.sendEmptyMessage(Values.VOICE_PLAYBACK_EXERCISE_TYPE1);
                    imgPlay.setTag(1);
                } else if ((int) imgPlay.getTag() == 1) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        mediaPlayer.stop();
                    }
                    imgPlay.setBackgroundResource(R.drawable.oper_playback);
                    imgPlay.setTag(0);
                    tvPlayStatu.setText("");
                    if (imgBackSign != null) {
                        imgBackSign.clearAnimation();
                        imgBackSign.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.imageButton_record:
            case R.id.imgAnima:
                // Record clicks are ignored in check mode. Outside it they toggle on isRecording:
                // start after stopping both players, or stop early by cancelling the countdown and
                // posting the stop case.
                if (!type.equals("check")) {
                    if (!isRecording) {
                        if (imgPlay.getTag() != null && (int) imgPlay.getTag() == 1) {
                            mediaPlayer.pause();
                            mediaPlayer.stop();
                            imgPlay.setBackgroundResource(R.drawable.oper_playback);
                            imgPlay.setTag(0);
                            tvPlayStatu.setText("");
                            imgBackSign.setVisibility(View.GONE);
                        }
                        if (imgPlayMp3.getTag() != null && (int) imgPlayMp3.getTag() == 1) {
                            isPause = true;
                            mediaPlayerRecord.pause();
                            imgPlayMp3.setTag(2);
                            imgPlayMp3.setBackgroundResource(R.drawable.oper_original_default);
                        }
                        imgPlayMp3.setEnabled(false);
                        // Without audio permission a request is made instead. onPermissionsGranted
                        // does nothing, so recording starts only on a later click.
                        boolean hasPermission = permissionUtils.isHasAudioRecordingPermission(getActivity());
                        if (hasPermission) {
                            handler.sendEmptyMessage(Values.VOICE_EVALUATE_EXERCISE_TYPE1);
                        } else {
                            EasyPermissions.requestPermissions(getActivity(), "评测需要录音权限", 0, perms);
                        }
                        imageButtonRecord.setImageResource(R.drawable.oper_record);
                    } else {
                        imageButtonRecord.setEnabled(false);
                        imgPlayMp3.setEnabled(false);
                        imgPlay.setVisibility(View.GONE);
                        // The countdown timer and its queued ticks are cleared before the stop
                        // case is posted, so the progress reset to 0 is not overwritten.
                        if (countDownTask != null) {
                            countDownTask.cancel();
                            countDownTask = null;
                        }
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        if (handler.hasMessages(Values.VOICE_EVALUATE_COUNTDOWN_TYPE1)){
                            handler.removeMessages(Values.VOICE_EVALUATE_COUNTDOWN_TYPE1);
                        }
                        imageButtonRecord.setProgress(0);
                        handler.sendEmptyMessage(Values.STOP_EVALUATE_EXERCISE);
                    }
                }
                break;

            case R.id.imgPlayMp3:
                if (imgPlayMp3.getTag() == null) {
                    imgPlayMp3.setTag(0);
                }
                if (imgBackSign != null) {
                    imgBackSign.setVisibility(View.GONE);
                }
                // Tag 0 prepares and plays the reference audio from the start. Tag 1 pauses it
                // into 2, and tag 2 resumes it unless a recording is running.
                if (imgPlayMp3 != null && (int) imgPlayMp3.getTag() == 0) {
                    if (imgPlay.getTag() != null && (int) imgPlay.getTag() == 1) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            mediaPlayer.stop();
                        }
                        imgPlay.setBackgroundResource(R.drawable.oper_playback);
                        imgPlay.setTag(0);
                        tvPlayStatu.setText("");
                        imgBackSign.setVisibility(View.GONE);
                    }
                    // The tag must be 1 before the message is handled, because playMedia's
                    // onPrepared starts playback only for a non-zero tag.
                    imgPlayMp3.setTag(1);
                    tvPlayStatu.setText("");
                    handler.sendEmptyMessage(Values.VOICE_PLAY_EXERCISE_TYPE1);
                    imgPlayMp3.setBackgroundResource(R.drawable.oper_stop_default);

                } else if ((int) imgPlayMp3.getTag() == 1) {
                    isPause = true;
                    mediaPlayerRecord.pause();
                    imgPlayMp3.setTag(2);
                    imageButtonRecord.setImageResource(R.drawable.oper_record);
                    PlayImg(false);
                    imgPlayMp3.setBackgroundResource(R.drawable.oper_original_default);
                } else if ((int) imgPlayMp3.getTag() == 2) {
                    if (imgPlay.getTag() != null && (int) imgPlay.getTag() == 1) {
                        mediaPlayer.stop();
                        imgPlay.setBackgroundResource(R.drawable.oper_playback);
                        imgPlay.setTag(0);
                        tvPlayStatu.setText("");
                    }
                    if (!isRecording) {
                        mediaPlayerRecord.start();
                        tvPlayStatu.setText("");
                        imgPlayMp3.setBackgroundResource(R.drawable.oper_stop_default);
                        isPause = false;
                        // Resuming restarts the per-second seek bar ticks, which stopped when the
                        // player was paused.
                        handler.sendEmptyMessage(Values.CHANGE_SEKKBAR_PROGRESS);
                        imgPlayMp3.setTag(1);
                        PlayImg(true);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Resets the shared reference player so setDataSource is valid on reuse, then prepares it
     * asynchronously. Its listeners decide whether to auto-start, reset the controls on
     * completion, and stop on error. Any exception is printed and leaves the player unprepared.
     */
    private void playMedia() {
        try {
            if (mediaPlayerRecord == null) {
                mediaPlayerRecord = new MediaPlayer();
            }
            mediaPlayerRecord.reset();
            mediaPlayerRecord.setDataSource(question.getMp3Url());
            mediaPlayerRecord.prepareAsync();
            mediaPlayerRecord.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                // The activity check skips work after the fragment is detached. The seek bar uses
                // a 0–1000 scale, so the position maps as per-mille of the length. Playback starts
                // here only when imgPlayMp3 was clicked, i.e. its tag is neither null nor 0.
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (getActivity() != null) {
                        setDuration(mp.getDuration());
                        mediaTime=mp.getDuration();
                        if (seekBar != null) {
                            seekBar.setMax(1000);
                            seekBar.setProgress(0);
                        }
                        if (tvTime != null) {
                            tvTime.setText(StringHelper.stringForTime(mp.getDuration()));
                        }
                        if ((imgPlayMp3 != null && imgPlayMp3.getTag() == null) || (imgPlayMp3 != null && (int) imgPlayMp3.getTag() == 0)) {
                            tvTime.setText(StringHelper.stringForTime(mp.getDuration()));
                        } else {
                            mp.start();
                            handler.sendEmptyMessage(Values.CHANGE_SEKKBAR_PROGRESS);
                        }
                    }
                }
            });
            mediaPlayerRecord.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                // End of the reference audio returns both buttons to idle and the seek bar to 0.
                // In check mode the status text and record image are reset as well.
                public void onCompletion(MediaPlayer mp) {
                    PlayImg(false);
                    if (type.equals("check")){
                        if (tvPlayStatu!=null){
                            tvPlayStatu.setText("");
                        }
                        if (imageButtonRecord!=null){
                            imageButtonRecord.setImageResource(R.drawable.oper_record);
                        }
                    }
                    if (imgPlay != null) {
                        imgPlay.setTag(0);
                    }
                    if (imgPlayMp3 != null) {
                        imgPlayMp3.setTag(0);
                        imgPlayMp3.setBackgroundResource(R.drawable.oper_original_default);
                    }
                    if (seekBar != null) {
                        seekBar.setProgress(0);
                    }
                }
            });
            mediaPlayerRecord.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                // Returning false makes MediaPlayer call the completion listener next, so an error
                // also resets the controls.
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e("HH", "onError " + what);
                    mp.stop();
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the remaining recording time that the countdown task decreases.
     */
    public void setDuration(int mediaDuration) {
        this.duration = mediaDuration;
    }

    /**
     * Cancels any earlier task and timer before building new ones, so only one countdown runs. The
     * task runs on the timer thread, decreases duration by 3 per run, and posts each value. At 0
     * or below it cancels itself and posts the stop case.
     */
    private void createCountDownTask() {
        if (countDownTask != null) {
            countDownTask.cancel();
            countDownTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        countDownTask = new TimerTask() {
            @Override
            public void run() {
                duration = duration - 3;
                Message m = new Message();
                m.what = Values.VOICE_EVALUATE_COUNTDOWN_TYPE1;
                m.arg1 = duration;
                handler.sendMessage(m);
                if (duration <= 0) {
                    cancel();
                    handler.sendEmptyMessage(Values.STOP_EVALUATE_EXERCISE);
                }
            }
        };
    }

    /**
     * Routes SDK callbacks to this fragment. Audio chunks go to VoiceEvaluate, and the final
     * result or error is turned into handler messages.
     */
    public void yzs() {
        voiceEvaluate.setCallback(new EvaluateCallBack(getActivity(), new EvaluateCallBack.MyCallBack() {

            @Override
            public void onAudioData(IOralEvalSDK iOralEvalSDK, byte[] bytes, int offset, int len) {
                voiceEvaluate.startRecord(iOralEvalSDK, bytes, offset, len);
            }

            // The file output is closed before the result is read.
            @Override
            public void onStop(IOralEvalSDK iOralEvalSDK, String resultJson, boolean offline, String url, IOralEvalSDK.EndReason endReason) {
                voiceEvaluate.closeFileOut();
                // Null results and cancelled sessions end the attempt unscored, like an SDK error;
                // the file output is closed in either case.
                if (resultJson != null && !isCancle) {
                    // The score is the sum of per-line scores times 14/10 in integer math, clamped
                    // to 8..100. For example, 30 and 25 give 55, and 55 × 14 / 10 = 77. A sum of
                    // 72 gives 1008 / 10 = 100, and a sum of 0 gives 8.
                    parseJsonResult = voiceEvaluate.parseJsonResult(resultJson);
                    int score = 0;
                    if (parseJsonResult.getLines() != null && parseJsonResult.getLines().size() > 0) {
                        for (int i=0;i<parseJsonResult.getLines().size();i++) {
                            score += parseJsonResult.getLines().get(i).getScore();
                        }
                    }
                    score = score * 14 / 10;
                    if (score <= 0) {
                        score = 8;
                    } else if (score >= 100) {
                        score = 100;
                    }
                    Message msg1 = new Message();
                    msg1.arg1 = score;
                    msg1.obj = url;
                    taskScore = score;
                    // A score of 60 or more marks the question right. Both the single-attempt
                    // score and the stored score take the new value.
                    if (taskScore >= 60){
                        question.setIsRight(1);
                    }else {
                        question.setIsRight(0);
                    }
                    question.setOnceTimeScore(score);
                    question.setScore(score);
                    // Only these types post the result case. Homework modes keep the evaluation
                    // URL as both playback and current-score URL, while Exercise also stops the
                    // SDK first.
                    if (type.equals("StuDoWork") || type.equals("reDone")) {
                        Log.e(TAG, "评测停止");
                        question.setCurrScoreUrl(url);
                        question.setUrl(url);
                        msg1.what = 17895749;
                        handler.sendMessage(msg1);
                    }else if (type.equals("Exercise")){
                        voiceEvaluate.stopIOralEvalSDK();
                        question.setUrl(url);
                        question.setCurrScoreUrl(url + "");
                        msg1.what = 17895749;
                        handler.sendMessage(msg1);
                    }else if (type.equals("reDone")){
                        msg1.what = 17895748;
                    }
                } else {
                    handler.sendEmptyMessage(Values.HOMEWORK_ERROR_TYPE1);
                }
            }

            @Override
            public void onError(IOralEvalSDK iOralEvalSDK, SDKError sdkError, IOralEvalSDK.OfflineSDKError offlineSDKError) {
                // The handler ends the attempt; the SDK error object travels in obj.
                Message msg1 = new Message();
                msg1.obj = sdkError;
                msg1.what = Values.HOMEWORK_ERROR_TYPE1;
                handler.sendMessage(msg1);
            }
        }));
    }

    /**
     * Replaces any pending timer so only one dismissal is scheduled, then posts the show-score
     * case once after 1500 ms.
     */
    private void creatDialog() {
        if (myTimer != null) {
            myTimer.cancel();
            myTimer = null;
        }
        if (myTask != null) {
            myTask.cancel();
            myTask = null;
        }
        myTimer = new Timer();
        myTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(Values.HOMEWORK_DISMISS_DAILOG);
            }
        };
        myTimer.schedule(myTask, 1500);
    }

    /**
     * Returns the reference position in milliseconds, or 0 when there is no player or it is
     * paused. The seek bar gets the per-mille value computed in long, e.g. 45000 of 180000 gives
     * 250; long keeps 1000 × position from overflowing int on long audio.
     */
    private int setProgress() {
        try {
            if (mediaPlayerRecord == null) {
                return 0;
            }
            if (mediaPlayerRecord.isPlaying()) {
                int currentPosition = mediaPlayerRecord.getCurrentPosition();
                int duration = mediaPlayerRecord.getDuration();
                if (seekBar != null && duration > 0) {
                    long pos = 1000L * currentPosition / duration;
                    seekBar.setProgress((int) pos);
                }
                if (tvCurrentTime != null) {
                    tvCurrentTime.setText(StringHelper.stringForTime(currentPosition));
                }
                return currentPosition;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Maps the per-mille progress back to a time for the label, e.g. 250 of 180000 ms shows 45000
     * ms. It runs for both user and code changes.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        long duration = mediaPlayerRecord.getDuration();
        long newposition = progress * duration / 1000L;
        tvCurrentTime.setText(StringHelper.stringForTime((int) newposition));
    }

    /**
     * Progress ticks are removed and playback is paused, so the tick loop does not move the thumb
     * during the drag.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        handler.removeMessages(Values.CHANGE_SEKKBAR_PROGRESS);
        if (mediaPlayerRecord != null && mediaPlayerRecord.isPlaying()) {
            mediaPlayerRecord.pause();
        }
    }

    /**
     * Releasing the thumb resumes the reference audio at the chosen per-mille point, marks it
     * playing, restarts ticks, and stops own playback if it was running.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        long duration = mediaPlayerRecord.getDuration();
        if (mediaPlayerRecord != null) {
            if (!mediaPlayerRecord.isPlaying()) {
                mediaPlayerRecord.start();
            }
            mediaPlayerRecord.seekTo((int) (progress * duration / 1000L));
        }
        imgPlayMp3.setTag(1);
        isPause = false;
        imgPlayMp3.setBackgroundResource(R.drawable.oper_stop_default);
        handler.sendEmptyMessage(Values.CHANGE_SEKKBAR_PROGRESS);
        PlayImg(true);
        if (imgPlay != null && imgPlay.getTag() != null && (int) imgPlay.getTag() == 1) {
            mediaPlayer.stop();
            imgPlay.setBackgroundResource(R.drawable.oper_playback);
            imgPlay.setTag(0);
            tvPlayStatu.setText("");
        }
    }

    /**
     * Plays a recording URL on the shared own-recording player after stopping and resetting it.
     * Preparation is asynchronous: onPrepared starts playback and shows the animated indicator.
     * Completion clears the prepared listener and returns the button to idle. An IOException from
     * setDataSource is printed and leaves the button in its playing look.
     */
    private void Play(String url) {
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                // Returning false makes MediaPlayer call the completion listener, which resets the
                // button.
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return false;
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    Glide.with(getActivity()).asGif().load(R.drawable.play_record_icon).into(imgBackSign);
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mediaPlayer.setOnPreparedListener(null);
                    imgPlay.setTag(0);
                    imgPlay.setBackgroundResource(R.drawable.oper_playback);
                    tvPlayStatu.setText("");
                    if (imgBackSign != null) {
                        imgBackSign.setVisibility(View.GONE);
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels timers first so no new messages are posted, then releases both players. It cancels a
     * live recording with isCancle set, so its callback takes the error path, and then drops
     * queued handler messages. Exceptions are caught and printed.
     */
    private void releaseCache() {
        try {
            if (myTimer != null) {
                myTimer.cancel();
                myTimer = null;
            }
            if (myTask != null) {
                myTask.cancel();
                myTask = null;
            }
            if (countDownTask != null) {
                countDownTask.cancel();
                countDownTask = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (handler.hasMessages(Values.VOICE_EVALUATE_COUNTDOWN_TYPE1)){
                handler.removeMessages(Values.VOICE_EVALUATE_COUNTDOWN_TYPE1);
            }
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (mediaPlayerRecord != null && mediaPlayerRecord.isPlaying()){
                mediaPlayerRecord.pause();
                mediaPlayerRecord.stop();
            }
            if (mediaPlayerRecord != null) {
                mediaPlayerRecord.release();
                mediaPlayerRecord = null;
            }
            if (handler.hasMessages(Values.VOICE_EVALUATE_COUNTDOWN_TYPE1)){
                handler.removeMessages(Values.CHANGE_SEKKBAR_PROGRESS);
            }
            if (isRecording && (voiceEvaluate != null)) {
                isCancle = true;
                voiceEvaluate.stopIOralEvalSDK();
            }
            if (handler != null) {
                if (handler.hasMessages(Values.VOICE_PLAY_EXERCISE_TYPE1)){
                    handler.removeMessages(Values.VOICE_PLAY_EXERCISE_TYPE1);
                }
                if (handler.hasMessages(Values.VOICE_EVALUATE_EXERCISE_TYPE1)){
                    handler.removeMessages(Values.VOICE_EVALUATE_EXERCISE_TYPE1);
                }
                if (handler.hasMessages(Values.VOICE_EVALUATE_COUNTDOWN_TYPE1)){
                    handler.removeMessages(Values.VOICE_EVALUATE_COUNTDOWN_TYPE1);
                }
                if (handler.hasMessages(Values.STOP_EVALUATE_EXERCISE)){
                    handler.removeMessages(Values.STOP_EVALUATE_EXERCISE);
                }
                if (handler.hasMessages(Values.VOICE_PLAYBACK_EXERCISE_TYPE1)){
                    handler.removeMessages(Values.VOICE_PLAYBACK_EXERCISE_TYPE1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Acts only for false, stopping the animation drawable and hiding imgAnima with the stop image
     * set; true changes nothing.
     */
    private void PlayImg(boolean isPlay) {
        if (imgAnima != null) {
            if (!isPlay) {
                if (animationDrawable != null) {
                    animationDrawable.stop();
                }
                imgAnima.clearAnimation();
                imgAnima.setVisibility(View.GONE);
                imgAnima.setImageResource(R.drawable.oper_stop);
            }
        }
    }

    /**
     * Picks the badge by threshold: 90+ gives zonghe4, 70+ zonghe3, 50+ zonghe2, and anything
     * lower zonghe1. For example, 77 shows zonghe3.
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

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * When audio permission is permanently denied, a settings dialog is shown, since the system
     * will not show the request again.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }
}
