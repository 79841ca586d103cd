/*
 * Shows one speaking question as a page: its picture and text, a button that plays the sample
 * audio, a record button that sends the student's speech to the oral evaluation SDK through
 * VoiceEvaluate, and a button that replays the student's own recording. Timer ticks and SDK
 * callbacks don't touch views; they post messages to the handler field, which runs the steps in
 * order: start recording, count down, stop and submit, score, show the dialog, then report the
 * question to prantHandler. State is shared through fields such as isRecording, isCancle, duration
 * and taskScore, and through integer tags on the buttons, where 0 means idle and 1 means active.
 * The type string picks the mode, and visibility changes reset the page through setUserVisibleHint
 * and upDataView.
 */
package com.zalrino.sunnytask.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.king.percent.support.PercentRelativeLayout;
import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.bean.EvaluateResult;
import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.callback.EvaluateCallBack;
import com.zalrino.sunnytask.utils.CheckPermissionUtils;
import com.zalrino.sunnytask.utils.MediaPlayerUtil;
import com.zalrino.sunnytask.utils.QuestionUtil;
import com.zalrino.sunnytask.utils.ScreenUtil;
import com.zalrino.sunnytask.utils.StringUtils;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytask.utils.Values;
import com.zalrino.sunnytask.utils.VoiceEvaluate;
import com.zalrino.sunnytask.widgets.ProgressButton;
import com.zalrino.sunytask.dialog.ScoreDialog;
import com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.unisound.edu.oraleval.sdk.sep15.SDKError;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * The page receives its question, mode and parent handler through the three-argument constructor
 * rather than through fragment arguments, and it reports permission results to
 * onPermissionsGranted and onPermissionsDenied.
 */
@SuppressLint("ValidFragment")
public class M1Fragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {

    private String TAG = "M1Fragment";

    /**
     * The inflated layout is kept across onCreateView calls, so a second call reuses it and skips
     * intiView.
     */
    private View view;
    Unbinder unbinder;
    @BindView(R.id.imgPlay)
    ImageView imgPlay;
    @BindView(R.id.imgPlayMp3)
    ImageView imgPlayMp3;
    @BindView(R.id.textView_evaluate_tips)
    TextView tvPlayStatu;
    @BindView(R.id.imgBackSign)
    ImageView imgBackSign;
    /**
     * Progress bar whose max is set to the recording budget in duration, and whose progress is set
     * to the remaining budget on each countdown tick.
     */
    @BindView(R.id.imageButton_record)
    ProgressButton imageButtonRecord;
    @BindView(R.id.img_photo)
    ImageView imgPhoto;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.imgScore)
    ImageView imgScore;
    @BindView(R.id.tvScore)
    TextView tvScore;
    @BindView(R.id.sorceLayout)
    PercentRelativeLayout sorceLayout;
    @BindView(R.id.imgLayout)
    PercentRelativeLayout imgLayout;
    @BindView(R.id.bodyLayout)
    PercentRelativeLayout bodyLayout;
    @BindView(R.id.relativeLayout1)
    PercentRelativeLayout relativeLayout1;

    /**
     * Score last shown on this page, taken from the question in intiView or from a finished
     * evaluation, and used by the dismiss step and by the "reDone" branch of setUserVisibleHint.
     */
    private int taskScore = 0;
    private ScoreDialog scoreDialog;
    /**
     * Parsed SDK result; only the score of its first line is read.
     */
    private EvaluateResult parseJsonResult;
    /**
     * Sample audio length in milliseconds, set when the player reports it is prepared; it stays 0
     * until then, and start-recording then falls back to defultTime.
     */
    private int mediaTime = 0;
    /**
     * Timer and task for the recording countdown; createCountDownTask replaces both, and every
     * reset path cancels and clears both.
     */
    private Timer timer;
    private TimerTask countDownTask;
    private CheckPermissionUtils permissionUtils;
    /**
     * Set when an evaluation is stopped by a page reset or teardown, so onStop posts
     * RECORD_CANCLE_STATUS instead of a score; STOP_EVALUATE_EXERCISE and the visible branch of
     * setUserVisibleHint clear it first.
     */
    private boolean isCancle = false;
    private VoiceEvaluate voiceEvaluate;
    private Question question;
    /**
     * Page mode, compared against "StuDoWork", "reDone", "check" and "Exercise"; "check" blocks
     * recording, and only the other three produce a score message after evaluation.
     */
    private String type;
    /**
     * Parent handler that receives what 1005 on each visibility change and what 1006 with the
     * question when an attempt starts (arg1 1003) or ends (arg1 1002).
     */
    private Handler prantHandler;
    /**
     * False while the page is hidden; the start-recording message does nothing then, so a request
     * posted just before hiding is dropped.
     */
    private boolean isVisible = true;
    /**
     * True from the start-recording message until the dismiss step, a page reset or the
     * sample-play message; it gates stopping a recording and starting the sample.
     */
    private boolean isRecording = false;
    private AnimationDrawable animationDrawable;
    /**
     * True only when onCreateView inflated the layout on this call, which is the one case in which
     * intiView runs.
     */
    private boolean prantView = false;
    /**
     * Screen width used by showImg to size the picture.
     */
    private int screenW = 0;
    RequestOptions options;

    public M1Fragment() {

    }

    /**
     * Keeps the question, mode and parent handler that intiView, the click handler and the message
     * handler all read.
     */
    public M1Fragment(Question question, String type, Handler prantHandler) {
        this.question = question;
        this.type = type;
        this.prantHandler = prantHandler;
        Log.e("HH", "M1");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the cached layout when the view is created again after onDestroyView, keeping the
        // views' tags and state.
        if (view == null) {
            prantView = true;
            view = inflater.inflate(R.layout.m1_fragment_layout, null);
        } else {
            prantView = false;
        }
        // A new view starts with no pending cancel, so the next onStop is scored.
        isCancle = false;
        // Binding runs on every call because onDestroyView unbinds, even when the layout is
        // reused.
        unbinder = ButterKnife.bind(this, view);
        permissionUtils = CheckPermissionUtils.getinstance();
        ScreenUtil.init(getActivity());
        screenW = ScreenUtil.screenWidth;
        // Placeholder, fallback and error image for the picture that showImg loads.
        options = new RequestOptions()
                .placeholder(R.drawable.img_default)//加载成功之前占位图
                .fallback(R.drawable.img_default)
                .error(R.drawable.img_default);
        // Question content, picture and mode state are set up only on first inflation; a reused
        // view keeps what it showed before.
        if (prantView) {
            intiView();
        }
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife binding; the cached view itself stays in the field for reuse.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops playback, timers, queued messages and any running evaluation before the fragment
        // goes away.
        clearCache();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible resets the page and restores the saved result; becoming hidden runs
        // upDataView.
        if (getUserVisibleHint()) {
            isVisible = true;
            isCancle = false;
            // Before the first onCreateView the views don't exist yet, so nothing is reset then.
            if (view != null) {
                if (tvPlayStatu != null) {
                    tvPlayStatu.setText("");
                }
                // Tells the parent with what 1005 that this page changed visibility; upDataView
                // sends the same message on hide.
                if (prantHandler != null) {
                    Message message = new Message();
                    message.what = 1005;
                    prantHandler.sendMessage(message);
                }
                // A done question keeps its playback button only if its score is 0 or more, and
                // the record button returns to idle; in "reDone" mode the score panel shows
                // taskScore.
                if (question != null) {
                    if (question.isDone()) {
                        if (question.getScore() >= 0) {
                            imgPlay.setVisibility(View.VISIBLE);
                            imgPlay.setBackgroundResource(R.drawable.img_play_record);
                            imgPlay.setTag(0);
                        } else {
                            imgPlay.setVisibility(View.GONE);
                        }
                        tvPlayStatu.setText("");
                        imageButtonRecord.setBackgroundResource(R.drawable.img_record);
                        imageButtonRecord.setTag(0);
                        if (type.equals("reDone")) {
                            tvScore.setText("" + taskScore);
                            changeScoreImg(taskScore);
                            sorceLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // In "check" mode playback appears only for a score above 0, so a score of exactly
                // 0 hides it here, unlike the done branch above.
                if (!StringUtils.isEmpty(type)) {
                    if (type.equals("check") && imgPlay != null) {
                        if (question.getScore() > 0) {
                            imgPlay.setVisibility(View.VISIBLE);
                            imgPlay.setBackgroundResource(R.drawable.img_play_record);
                            imgPlay.setTag(0);
                        } else {
                            imgPlay.setVisibility(View.GONE);
                        }
                    }
                }
                // Any evaluation still running is stopped with isCancle set, so its onStop posts
                // RECORD_CANCLE_STATUS and no score is applied.
                if (voiceEvaluate != null) {
                    isCancle = true;
                    voiceEvaluate.stopIOralEvalSDK();
                }
                if (imgBackSign != null) {
                    imgBackSign.setVisibility(View.GONE);
                }
                // Cancels the countdown and drops queued ticks so a stale tick can't move the
                // progress bar after the reset.
                if (countDownTask != null) {
                    countDownTask.cancel();
                    countDownTask = null;
                }
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (handler.hasMessages(Values.VOICE_EVALUATE_COUNTDOWN_TYPE1)) {
                    handler.removeMessages(Values.VOICE_EVALUATE_COUNTDOWN_TYPE1);
                }
                if (imageButtonRecord != null) {
                    imageButtonRecord.setProgress(0);
                }
            }
        } else {

            isVisible = false;
            upDataView();

        }
    }


    /**
     * Resets the page to idle: stops playback and evaluation, cancels the countdown and re-enables
     * the record button. It runs when the page is hidden and after an SDK error or a stop without
     * a result.
     */
    private void upDataView() {
        if (tvPlayStatu != null) {
            tvPlayStatu.setText("");
        }
        if (imgPlay != null) {
            // Tag 1 on imgPlay means the student's recording is playing; only then is playback
            // stopped and the icon restored.
            if (imgPlay.getTag() != null && (int) imgPlay.getTag() == 1) {
                MediaPlayerUtil.stop();
                imgPlay.setTag(0);
                imgPlay.setBackgroundResource(R.drawable.img_play_record);
            }
        }

        if (imageButtonRecord != null) {
            // Stops the shared player whether or not the sample is playing, so no sample audio
            // continues after the reset.
            MediaPlayerUtil.stop();
            imageButtonRecord.setTag(0);
        }
        if (voiceEvaluate != null) {

            // Marks the stop as a cancel so the SDK's onStop does not score this attempt.
            isCancle = true;
            voiceEvaluate.stopIOralEvalSDK();
        }


        if (prantHandler != null) {
            Message message = new Message();
            message.what = 1005;
            prantHandler.sendMessage(message);
        }
        if (imgBackSign != null) {
            imgBackSign.setVisibility(View.GONE);
        }
        if (countDownTask != null) {
            countDownTask.cancel();
            countDownTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (handler.hasMessages(Values.VOICE_EVALUATE_COUNTDOWN_TYPE1)) {
            handler.removeMessages(Values.VOICE_EVALUATE_COUNTDOWN_TYPE1);
        }
        // The attempt is over, so recording and sample playback are allowed again.
        isRecording = false;
        if (imageButtonRecord != null) {
            imageButtonRecord.setProgress(0);
            imageButtonRecord.setEnabled(true);
        }

        // Stops the sample-play animation and restores its static icon.
        PlayImg(false);
    }

    /**
     * Sets up the page on first inflation: creates VoiceEvaluate once, loads the picture, prepares
     * the sample to learn its length, and fills in the saved result for the mode.
     */
    private void intiView() {
        if (voiceEvaluate == null) {
            voiceEvaluate = new VoiceEvaluate(getActivity());
        }
        if (question != null) {
            if (!getActivity().isDestroyed()) {
                // The bitmap is loaded only to read its size; showImg then loads the same URL
                // again into imgPhoto at a size that keeps the picture's proportions.
                Glide.with(this).asBitmap().load(question.getImgUrl()).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        int width = resource.getWidth();
                        int height = resource.getHeight();
                        showImg(width, height, question.getImgUrl());
                    }
                });
            }
            // Prepares the sample without playing it, so its onPrepared sets mediaTime and the
            // recording budget can follow the sample's length.
            playMedia(false);
            tvName.setText(question.getQuestionContent());
            imgPlay.setTag(0);
            imageButtonRecord.setTag(0);
            // In "StuDoWork" mode a done question restores its saved score into taskScore and
            // shows the score panel and playback button.
            if (type.equals("StuDoWork")) {
                if (question.isDone()) {
                    imgPlay.setVisibility(View.VISIBLE);
                    tvPlayStatu.setText("");
                    imageButtonRecord.setBackgroundResource(R.drawable.img_record);
                    imageButtonRecord.setTag(0);
                    taskScore = question.getScore();
                    tvScore.setText("" + taskScore);
                    changeScoreImg(taskScore);
                    sorceLayout.setVisibility(View.VISIBLE);
                }
            } else if (type.equals("reDone")) {

            } else if (type.equals("check") && question != null) {
                if (question.getScore() > 0) {
                    imgPlay.setVisibility(View.VISIBLE);
                    imgPlay.setBackgroundResource(R.drawable.img_play_record);
                    imgPlay.setTag(0);
                } else {
                    imgPlay.setVisibility(View.GONE);
                }
                tvPlayStatu.setText("");
                imageButtonRecord.setBackgroundResource(R.drawable.norecord_icon);
                imageButtonRecord.setTag(0);
                taskScore = question.getScore();
                tvScore.setText("" + taskScore);
                changeScoreImg(taskScore);
                sorceLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Each of the three buttons toggles by its tag: playback of the student's recording, start or
     * stop of recording, and play or cancel of the sample.
     */
    @OnClick({R.id.imgPlay, R.id.imageButton_record, R.id.imgPlayMp3})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.imgPlay:  //回放
                // A missing tag counts as idle.
                if (imgPlay.getTag() == null) {
                    imgPlay.setTag(0);
                }
                if (imageButtonRecord != null) {
                    imageButtonRecord.setTag(0);
                }
                if (imgPlay != null && imgPlay.getTag() != null) {
                    // Tag 0 posts the playback message and marks the button playing; tag 1 stops
                    // the shared player and restores the idle icon.
                    if ((int) imgPlay.getTag() == 0) {
                        handler.sendEmptyMessage(Values.VOICE_PLAYBACK_EXERCISE_TYPE1);
                        imgPlay.setTag(1);
                        PlayImg(false);

                    } else if ((int) imgPlay.getTag() == 1) {
                        MediaPlayerUtil.stop();
                        imgPlay.setBackgroundResource(R.drawable.img_play_record);
                        imgPlay.setTag(0);
                        tvPlayStatu.setText("");
                        if (imgBackSign != null) {
                            imgBackSign.clearAnimation();
                            imgBackSign.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case R.id.imageButton_record: //开始说话
                // "check" mode is read-only, so the record button does nothing there.
                if (!type.equals("check")) {
                    if (imageButtonRecord != null) {
                        // Record button tag 0 means idle and tag 1 means recording; the
                        // start-recording message sets 1 once recording begins.
                        if (imageButtonRecord.getTag() == null) {
                            imageButtonRecord.setTag(0);
                        }
                        switch ((int) imageButtonRecord.getTag()) {
                            case 0:  //开始录音
                                // If the sample's length is still unknown, it is prepared again;
                                // preparing is asynchronous, so this attempt may still get the
                                // 10000 budget if the start message runs first.
                                if (mediaTime <= 0) {
                                    playMedia(false);
                                }
                                // Any playback of the student's recording or of the sample is
                                // stopped before recording, because both use the shared player.
                                if (imgPlay.getTag() != null) {
                                    if ((int) imgPlay.getTag() == 1) {
                                        MediaPlayerUtil.stop();
                                        imgPlay.setBackgroundResource(R.drawable.img_play_record);
                                        imgPlay.setTag(0);
                                        tvPlayStatu.setText("");
                                    }
                                }
                                if (imgPlayMp3.getTag() != null) {
                                    if ((int) imgPlayMp3.getTag() == 1) {
                                        MediaPlayerUtil.stop();
                                        imgPlayMp3.setBackgroundResource(R.drawable.oper_playsentence);
                                        imgPlayMp3.setTag(0);
                                        tvPlayStatu.setText("");
                                    }
                                }
                                imageButtonRecord.setProgress(0);
                                // Without the recording permission the system request is shown and
                                // recording does not start; onPermissionsGranted does nothing, so
                                // the student has to tap again after granting.
                                boolean hasPermission = permissionUtils.isHasAudioRecordingPermission(getActivity());
                                if (hasPermission) {
                                    handler.sendEmptyMessage(Values.VOICE_EVALUATE_EXERCISE_TYPE1);
                                } else {
                                    EasyPermissions.requestPermissions(getActivity(), "评测需要录音权限", 0, perms); // 请求申请权限
                                }
                                break;
                            case 1:  //结束录音
                                // Stopping only applies after recording really started. The button
                                // stays disabled until the score dialog closes or upDataView resets
                                // the page, so a second tap cannot submit twice.
                                if (isRecording) {
                                    imageButtonRecord.setEnabled(false);
                                    if (countDownTask != null) {
                                        countDownTask.cancel();
                                        countDownTask = null;
                                    }
                                    if (timer != null) {
                                        timer.cancel();
                                        timer = null;
                                    }
                                    if (handler.hasMessages(Values.VOICE_EVALUATE_COUNTDOWN_TYPE1)) {
                                        handler.removeMessages(Values.VOICE_EVALUATE_COUNTDOWN_TYPE1);
                                    }
                                    imageButtonRecord.setProgress(0);
                                    handler.sendEmptyMessage(Values.STOP_EVALUATE_EXERCISE);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            case R.id.imgPlayMp3:  //播放例句
                // The sample can't be played or cancelled while a recording is running.
                if (!isRecording) {
                    if ((imgPlayMp3.getTag()) == null) {
                        imgPlayMp3.setTag(0);
                    }
                    // Tag 0 starts the sample and marks it playing; tag 1 cancels it and returns
                    // to 0.
                    switch ((int) imgPlayMp3.getTag()) {
                        case 0:
                            tvPlayStatu.setText("");
                            imgPlayMp3.setTag(1);
                            handler.sendEmptyMessage(Values.VOICE_PLAY_EXERCISE_TYPE1);
                            break;
                        case 1:
                            imgPlayMp3.setTag(0);
                            tvPlayStatu.setText("");
                            handler.sendEmptyMessage(Values.VOICE_PLAY_EXERCISE_CANCEL);
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Selects the sample source for the question and registers prepared, completion and error
     * listeners on the shared player. The prepared listener records the length; it starts playback
     * only when status is true and the fragment is still attached to an activity.
     */
    private void playMedia(final boolean status) {
        QuestionUtil.selectMediaSource(getContext(), question.getUnitID(), question.getMp3Url());
        MediaPlayerUtil.getInstance().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Sets duration to the length plus 5000 on every prepare; mediaTime keeps the raw
                // length for later recordings.
                setDuration(mp.getDuration());
                mediaTime = mp.getDuration();
                if (getActivity() != null) {
                    if (status) {
                        mp.start();
                    }
                }
            }
        });
        MediaPlayerUtil.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // When playback ends, every button goes back to idle and the sample icon stops
                // animating.
                PlayImg(false);
                if (tvPlayStatu != null) {
                    tvPlayStatu.setText("");
                }

                if (imgPlay != null) {
                    imgPlay.setTag(0);
                }
                if (imgPlayMp3.getTag() != null) {
                    imgPlayMp3.setTag(0);
                }
                if (imageButtonRecord != null) {
                    imageButtonRecord.setTag(0);
                }
            }
        });

        MediaPlayerUtil.getInstance().setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false means the error is not handled, so MediaPlayer then calls the
                // completion listener, which resets the buttons.
                return false;
            }
        });
    }

    /**
     * Remaining recording budget, decremented by the countdown task and used as the progress bar's
     * max and progress.
     */
    private int duration = 0;
    /**
     * Budget used when the sample's length is not known yet: 10000.
     */
    private int defultTime = 10 * 1000;

    //根据音频文件设置答题时间
    public void setDuration(int mediaDuration) {
        // Adds 5000 to the sample length; for example a 3000 ms sample gives a budget of 8000.
        duration = mediaDuration + 5 * 1000;
    }

    /**
     * Replaces any previous countdown with a new Timer and task, but does not schedule it; the
     * start-recording message schedules it at a 4 ms period right after this call.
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
                // Each tick takes 3 off duration, and recording start schedules ticks every 4 ms,
                // so the countdown runs slower than wall time. An 8000 ms budget needs about 2667
                // ticks, which is roughly 10.7 s or more.
                duration = duration - 3;
                Message msg = new Message();
                msg.what = Values.VOICE_EVALUATE_COUNTDOWN_TYPE1;
                msg.arg1 = duration;
                handler.sendMessage(msg);
                // At zero the task cancels itself and posts STOP_EVALUATE_EXERCISE, which submits
                // the recording just as a tap would; the Timer stays until the next reset clears
                // it.
                if (duration <= 0) {
                    cancel();
                    handler.sendEmptyMessage(Values.STOP_EVALUATE_EXERCISE);
                }
            }
        };

    }

    /**
     * Installs the SDK callback on VoiceEvaluate; the start-recording message calls this before
     * evaluate, so every result of that attempt reaches these methods.
     */
    public void yzs() {
        voiceEvaluate.setCallback(new EvaluateCallBack(getContext(), new EvaluateCallBack.MyCallBack() {
            @Override
            public void onAudioData(IOralEvalSDK iOralEvalSDK, byte[] bytes, int offset, int len) {
                // Each audio chunk from the SDK is handed to voiceEvaluate; its file output is
                // closed in onStop.
                voiceEvaluate.startRecord(iOralEvalSDK, bytes, offset, len);
            }

            @Override
            public void onStop(IOralEvalSDK iOralEvalSDK, String lastResult, boolean offline, String audioPath, IOralEvalSDK.EndReason endReason) {
                voiceEvaluate.closeFileOut();
                // A cancelled stop only resets the record button through RECORD_CANCLE_STATUS; the
                // question keeps the cleared score set at start.
                if (isCancle) {
                    handler.sendEmptyMessage(Values.RECORD_CANCLE_STATUS);
                } else if (lastResult == null) {
                    // A stop without a result is reported like an SDK error, which resets the page.
                    handler.sendEmptyMessage(Values.HOMEWORK_ERROR_TYPE1);
                } else {
                    if (lastResult != null && !isCancle) {
                        parseJsonResult = voiceEvaluate.parseJsonResult(lastResult);
                        // The score is the square root of the first line's raw score times 10,
                        // truncated: 49 gives 70, 36 gives 60, and 120 gives about 109, which is
                        // capped to 100 below.
                        int score = (int) (Math.sqrt(parseJsonResult.getLines().get(0).getScore()) * 10);

                        Message msg1 = new Message();
                        if (score >= 100) {
                            score = 100;
                        }
                        msg1.arg1 = score;
                        msg1.obj = audioPath;
                        taskScore = score;
                        question.setOnceTimeScore(score);
                        question.setScore(score);
                        // A score of 60 or more marks the answer right, so 59 is wrong and 60 is
                        // right.
                        if (taskScore >= 60) {
                            question.setIsRight(1);
                        } else {
                            question.setIsRight(0);
                        }
                        // "StuDoWork" and "reDone" store the audio path as both the playback and
                        // score URLs and post the score message; "Exercise" also stops the SDK
                        // first; in "check" mode no message is sent, so no dialog appears.
                        if (type.equals("StuDoWork") || type.equals("reDone")) {
                            question.setCurrScoreUrl(audioPath);
                            question.setUrl(audioPath);
                            msg1.what = 17895749;
                            handler.sendMessage(msg1);

                        } else if (type.equals("Exercise")) {
                            voiceEvaluate.stopIOralEvalSDK();
                            question.setUrl(audioPath);
                            question.setCurrScoreUrl(audioPath + "");
                            msg1.what = 17895749;
                            handler.sendMessage(msg1);
                        }

                    }
                }
            }

            @Override
            public void onError(IOralEvalSDK iOralEvalSDK, SDKError sdkError, IOralEvalSDK.OfflineSDKError offlineSDKError) {
                // Any SDK error becomes HOMEWORK_ERROR_TYPE1, which shows a toast and resets the
                // page through upDataView.
                Log.e(TAG, "onError--->err: " + sdkError.toString());
                Message msg1 = new Message();
                msg1.obj = sdkError;
                msg1.what = Values.HOMEWORK_ERROR_TYPE1;
                handler.sendMessage(msg1);
            }
        }));


    }

    private Timer myTimer;
    private TimerTask myTask;

    /**
     * Schedules HOMEWORK_DISMISS_DAILOG 1500 ms later on a fresh Timer, so the score dialog stays
     * up for 1.5 s before the result is applied; an earlier timer is cancelled first.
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
     * Runs every step of the page on the looper it was created with; timer threads and SDK
     * callbacks post here, so views are only changed in this method.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Values.VOICE_PLAY_EXERCISE_CANCEL:  //停止播放例句
                    // Stops the sample and its animation; the tag was already reset by the click.
                    PlayImg(false);
                    MediaPlayerUtil.stop();
                    break;
                // Score message: shows the playback button, resets the record button, shows the
                // dialog with the score, and schedules its dismissal unless a cancel came in
                // meanwhile. If creating or showing the dialog throws, the exception is printed
                // and creatDialog is skipped.
                case 17895749:  //更新分数
                    try {
                        if (imgPlay != null) {
                            imgPlay.setVisibility(View.VISIBLE);
                        }
                        if (tvPlayStatu != null) {
                            tvPlayStatu.setText("");
                        }
                        if (imageButtonRecord != null) {
                            imageButtonRecord.setBackgroundResource(R.drawable.img_record);
                            imageButtonRecord.setTag(0);
                        }
                        scoreDialog = new ScoreDialog(getActivity(), msg.arg1);
                        scoreDialog.showDialog(1916, 0);
                        if (!isCancle) {
                            creatDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // Closes the dialog and applies the result: shows the score and its image, clears
                // isRecording, re-enables recording, marks the question done and reports it to the
                // parent with arg1 1002.
                case Values.HOMEWORK_DISMISS_DAILOG:  //关闭dialog
                    if (myTimer != null) {
                        myTimer.cancel();
                        myTimer = null;
                    }
                    if (myTask != null) {
                        myTask.cancel();
                        myTask = null;
                    }
                    if (scoreDialog != null) {
                        if (scoreDialog.isShowing()) {
                            scoreDialog.dismiss();
                        }
                    }
                    tvScore.setText("" + taskScore);
                    changeScoreImg(taskScore);
                    sorceLayout.setVisibility(View.VISIBLE);
                    isRecording = false;
                    imageButtonRecord.setEnabled(true);
                    if (prantHandler != null) {
                        question.setDone(true);
                        Message message = new Message();
                        message.what = 1006;
                        message.obj = question;
                        message.arg1 = 1002;
                        prantHandler.sendMessage(message);
                    }
                    break;
                // After a cancelled evaluation, stops the countdown and restores the idle record
                // icon; the record tag is not reset here.
                case Values.RECORD_CANCLE_STATUS:  // 录音结束
                    if (countDownTask != null) {
                        countDownTask.cancel();
                        countDownTask = null;
                    }
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (handler.hasMessages(Values.VOICE_EVALUATE_COUNTDOWN_TYPE1)) {
                        handler.removeMessages(Values.VOICE_EVALUATE_COUNTDOWN_TYPE1);
                    }
                    if (imageButtonRecord != null) {
                        imageButtonRecord.setProgress(0);
                        imageButtonRecord.setBackgroundResource(R.drawable.img_record);
                    }
                    PlayImg(false);
                    break;
                // arg1 carries the remaining budget, so the progress falls from the max toward 0
                // as ticks arrive.
                case Values.VOICE_EVALUATE_COUNTDOWN_TYPE1:  //修改提交按钮按钮进度
                    if (imageButtonRecord != null) {
                        imageButtonRecord.setProgress(msg.arg1);
                        if (imageButtonRecord.getTag() != null) {
                            if ((int) imageButtonRecord.getTag() != 0) {
                                tvPlayStatu.setText("点击可结束录音");
                            }

                        }
                    }
                    break;
                // Submits the recording: shows the evaluating text while the record tag is 1,
                // clears isCancle so the result is scored, and stops the SDK, whose onStop then
                // delivers the result to the callback from yzs.
                case Values.STOP_EVALUATE_EXERCISE:  //提交录音
                    if (imageButtonRecord != null) {
                        if (imageButtonRecord.getTag() != null) {
                            if ((int) imageButtonRecord.getTag() != 0) {
                                if (tvPlayStatu != null) {
                                    tvPlayStatu.setText("评测中...");
                                }
                            }

                        }
                        isCancle = false;
                        imageButtonRecord.setBackgroundResource(R.drawable.topic_review);
                    }
                    if (voiceEvaluate != null) {
                        voiceEvaluate.stopIOralEvalSDK();
                    }
                    break;
                // Before the sample plays, any playback of the student's recording is stopped and
                // its play marker hidden, since both share one player.
                case Values.VOICE_PLAY_EXERCISE_TYPE1:  //播放例句
                    if (imgPlay != null) {
                        if (imgPlay.getTag() != null) {
                            if ((int) imgPlay.getTag() == 1) {
                                MediaPlayerUtil.stop();
                                imgPlay.setBackgroundResource(R.drawable.img_play_record);
                                imgPlay.setTag(0);
                                tvPlayStatu.setText("");
                                if (imgBackSign != null) {
                                    imgBackSign.clearAnimation();
                                    imgBackSign.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    if (imgBackSign != null) {
                        imgBackSign.clearAnimation();
                        imgBackSign.setVisibility(View.GONE);
                    }
                    PlayImg(true);
                    isRecording = false;
                    if (imgBackSign != null) {
                        imgBackSign.setVisibility(View.GONE);
                    }
                    // Re-registers the player listeners and starts the sample as soon as it is
                    // prepared.
                    playMedia(true);
                    break;
                // Starts an attempt only while the page is visible: hides the old score, marks
                // recording, clears the question's score in the parent (arg1 1003), sets the
                // budget, starts the countdown, installs the callback and starts the evaluation.
                case Values.VOICE_EVALUATE_EXERCISE_TYPE1:  //开始录音
                    if (isVisible) {
                        PlayImg(false);
                        isRecording = true;
                        if (sorceLayout != null) {
                            sorceLayout.setVisibility(View.GONE);
                        }
                        if (imgPlay != null) {
                            imgPlay.setVisibility(View.GONE);
                            imgPlay.setTag(0);
                        }
                        if (tvPlayStatu != null) {
                            tvPlayStatu.setText("点击可结束录音");
                        }
                        if (imageButtonRecord != null) {
                            imageButtonRecord.setTag(1);
                            // Budget is 10000 if the sample length is unknown, otherwise sample
                            // length plus 5000.
                            if (mediaTime <= 0) {
                                duration = defultTime;
                            } else {
                                setDuration(mediaTime);
                            }
                            imageButtonRecord.setMax(duration);
                            imageButtonRecord.setBackgroundResource(R.drawable.oper_record);
                        }

                        if (prantHandler != null) {
                            question.setScore(0);
                            question.setIsRight(0);
                            question.setDone(false);
                            Message message = new Message();
                            message.what = 1006;
                            message.obj = question;
                            message.arg1 = 1003;
                            prantHandler.sendMessage(message);
                        }
                        // The task must be created before it is scheduled; the 4 ms period drives
                        // the tick rate described in createCountDownTask.
                        createCountDownTask();
                        if (timer != null) {
                            timer.schedule(countDownTask, 0, 4);
                        }

                        // The callback is installed before evaluate so the results of this attempt
                        // reach it.
                        yzs();

                        String recordContent = question.getQuestionContent();
                        // "Q: hello" is evaluated as " hello"; an ASCII colon is used first,
                        // otherwise the first full-width colon, and if nothing follows the colon
                        // the text "what" is evaluated instead.
                        if (recordContent.contains(":") || recordContent.contains("：")) {
                            // 只评测冒号之后的内容
                            int colonIndex = recordContent.indexOf(":");
                            if (colonIndex < 0) {
                                colonIndex = recordContent.indexOf("：");
                            }
                            recordContent = recordContent.substring(colonIndex + 1, recordContent.length());
                            if (StringUtils.isEmpty(recordContent)) {
                                recordContent = "what";
                            }
                            voiceEvaluate.evaluate(recordContent);
                        } else {
                            voiceEvaluate.evaluate(question.getQuestionContent());
                        }
                    }
                    break;
                // Plays the student's stored recording from question.getUrl(); the listeners set
                // here replace the ones from playMedia, and the completion listener removes itself
                // after resetting the icons.
                case Values.VOICE_PLAYBACK_EXERCISE_TYPE1:  //播放录音
                    if (imgBackSign != null) {
                        imgBackSign.setVisibility(View.VISIBLE);
                    }
                    if (imgPlay != null) {
                        imgPlay.setBackgroundResource(R.drawable.oper_playback2);
                    }
                    if (tvPlayStatu != null) {
                        tvPlayStatu.setText("");
                    }
                    if (!StringUtils.isEmpty(question.getUrl())) {
                        MediaPlayerUtil.playFromIntenet(getContext(), question.getUrl());
                        MediaPlayerUtil.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                MediaPlayerUtil.getInstance().setOnCompletionListener(null);
                                if (imgPlay != null) {
                                    imgPlay.setTag(0);
                                    imgPlay.setBackgroundResource(R.drawable.img_play_record);
                                }
                                if (tvPlayStatu != null) {
                                    tvPlayStatu.setText("");
                                }
                                if (imgBackSign != null) {

                                    imgBackSign.setVisibility(View.GONE);
                                }
                            }
                        });
                        MediaPlayerUtil.getInstance().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                // Playback starts and the animated marker is loaded only while the
                                // fragment is attached to an activity.
                                if (getActivity() != null) {
                                    mp.start();
                                    if (imgBackSign != null) {
                                        Glide.with(getActivity()).asGif().load(R.drawable.play_record_icon).into(imgBackSign);
                                    }
                                }
                            }
                        });


                    } else {
                        // With no stored recording URL the student sees a toast and the button
                        // returns to idle.
                        Toast_Util.ToastMsg(getContext(), "音频文件不存在", Toast.LENGTH_SHORT);
                        imgPlay.setBackgroundResource(R.drawable.img_play_record);
                        imgPlay.setTag(0);
                        tvPlayStatu.setText("");
                    }


                    break;
                // Error path for SDK errors and for stops without a result; upDataView also stops
                // the SDK with isCancle set.
                case Values.HOMEWORK_ERROR_TYPE1:  //网络异常
                    Log.e(TAG, "评测网络异常");
                    Toast_Util.ToastMsg(getActivity(), "网络异常，请重试！", Toast.LENGTH_SHORT);
                    upDataView();
                    break;
                // Only logged; no state changes.
                case 17895751:
                    Log.e("HH", "云之声异常");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 展示播放切换图片
     * isPlay = true  展示播放
     *
     * @param isPlay
     */
    private void PlayImg(boolean isPlay) {
        // True swaps in the frame animation and starts it; false stops the saved animation and
        // restores the static sample icon. The drawable is kept in animationDrawable so a later
        // call can stop it.
        if (imgPlayMp3 != null) {
            if (isPlay) {
                imgPlayMp3.setImageResource(R.drawable.lottery_animlist);
                animationDrawable = (AnimationDrawable) imgPlayMp3.getDrawable();
                animationDrawable.start();
            } else {
                if (animationDrawable != null) {
                    animationDrawable.stop();
                }
                imgPlayMp3.clearAnimation();
                imgPlayMp3.setImageResource(R.drawable.oper_playsentence);
            }
        }
    }

    /**
     * Picks the score image by band: 90 and up, 70 to 89, 50 to 69, and below 50; for example 75
     * gives zonghe3 and 49 gives zonghe1.
     */
    private void changeScoreImg(int taskScore) {
        int imgID = R.drawable.zonghe1;
        if (taskScore >= 90) {
            imgID = R.drawable.zonghe4;
        } else if (taskScore >= 70) {
            imgID = R.drawable.zonghe3;
        } else if (taskScore >= 50) {
            imgID = R.drawable.zonghe2;
        }
        if (imgScore != null) {
            imgScore.setImageResource(imgID);
        }
    }

    /**
     * Called from onDestroy: stops playback, cancels both timers, removes queued step messages,
     * and cancels a running evaluation. The score and dismiss messages are not removed.
     */
    public void clearCache() {
        if (imgPlay != null) {
            if (imgPlay.getTag() != null) {
                if ((int) imgPlay.getTag() == 1) {
                    MediaPlayerUtil.stop();
                    imgPlay.setTag(0);
                }
            }
        }
        // Stops the shared player if anything is still playing, including the sample.
        if (MediaPlayerUtil.getInstance().isPlaying()) {
            MediaPlayerUtil.stop();
        }
        if (myTimer != null) {
            myTimer.cancel();
            myTimer = null;
        }
        if (myTask != null) {
            myTask.cancel();
            myTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (countDownTask != null) {
            countDownTask.cancel();
            countDownTask = null;
        }
        if (handler != null) {
            if (handler.hasMessages(Values.VOICE_PLAY_EXERCISE_TYPE1)) {
                handler.removeMessages(Values.VOICE_PLAY_EXERCISE_TYPE1);
            }
            if (handler.hasMessages(Values.VOICE_EVALUATE_EXERCISE_TYPE1)) {
                handler.removeMessages(Values.VOICE_EVALUATE_EXERCISE_TYPE1);
            }

            if (handler.hasMessages(Values.VOICE_EVALUATE_COUNTDOWN_TYPE1)) {
                handler.removeMessages(Values.VOICE_EVALUATE_COUNTDOWN_TYPE1);
            }

            if (handler.hasMessages(Values.STOP_EVALUATE_EXERCISE)) {
                handler.removeMessages(Values.STOP_EVALUATE_EXERCISE);
            }
            if (handler.hasMessages(Values.VOICE_PLAYBACK_EXERCISE_TYPE1)) {
                handler.removeMessages(Values.VOICE_PLAYBACK_EXERCISE_TYPE1);
            }
        }

        // Only a running recording is cancelled; isCancle makes its onStop post a cancel instead
        // of a score.
        if (isRecording) {
            if (voiceEvaluate != null) {
                isCancle = true;
                voiceEvaluate.stopIOralEvalSDK();
            }
        }


    }


    /**
     * Sizes the picture to 85% of the screen width and keeps its aspect ratio with integer math;
     * on a 1080 px screen an 800 x 600 image gets 918 x 688.
     */
    private void showImg(int width, int height, String imgUrl) {
        int w1 = screenW * 85 / 100;
        int h1 = w1 * height / width;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w1, h1);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        if (imgPhoto != null) {
            imgPhoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imgPhoto.setLayoutParams(params);
            // Loads the picture into the resized view with the placeholder options from
            // onCreateView.
            Glide.with(getActivity()).load(imgUrl).apply(options).into(imgPhoto);
        }
    }

    /**
     * Left empty; recording starts only when the student taps the record button again.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // When the permission was permanently denied, the system settings dialog is the only way
        // left to grant it, so it is shown.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            //当用户点击拒绝以后，再次申请权限会执行这里，显示AppSettingsDialog
            new AppSettingsDialog.Builder(this).build().show();
        }
    }
}
