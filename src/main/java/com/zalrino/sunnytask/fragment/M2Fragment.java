/*
 * Runs one spoken-answer question page. It shows the question image and text, plays the question
 * audio and records the learner reading the text aloud through a VoiceEvaluate session. The
 * returned result becomes a score from 0 to 100, and progress is reported to a parent Handler.
 * Clicks, timer ticks and evaluator callbacks post messages to the fragment's own handler, which
 * makes the state changes for playback, recording and scoring. State is shared through plain
 * fields (isRecording, isCancle, duration, taskScore) and through integer tags on the buttons,
 * where 0 means idle and 1 means playing or recording. A scored attempt goes: record tap,
 * permission check, start message, countdown, stop message, evaluator stop callback, score dialog,
 * then a timed dismissal that saves the result on the question.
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
 * The lint suppression is needed because of the three-argument constructor. A fragment that
 * Android re-creates itself goes through the empty constructor, so question, type and prantHandler
 * are then unset.
 */
@SuppressLint("ValidFragment")
public class M2Fragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {
    private String TAG = "M1Fragment";
    @BindView(R.id.imgBackSign)
    ImageView imgBackSign;
    /**
     * Latest score, capped at 100. It is set from the evaluator result, or read from the question
     * in StuDoWork and check mode, and is shown in tvScore when the score dialog is dismissed.
     */
    private int taskScore = 0;
    /**
     * Length of the question audio in ms, taken from the last onPrepared. It stays 0 until the
     * player has prepared, and while it is 0 a recording gets the ten second default limit.
     */
    private int mediaTime = 0;
    /**
     * When true, the next evaluator onStop is handled as a cancellation and posts
     * RECORD_CANCLE_STATUS instead of a score. A score message that arrives while it is true still
     * shows the dialog but does not schedule its dismissal. STOP_EVALUATE_EXERCISE clears it so
     * that a user stop is scored.
     */
    private boolean isCancle = false;
    /**
     * Follows setUserVisibleHint. While it is false, a start-evaluation message is ignored, so a
     * start that is queued for a page already swiped away records nothing.
     */
    private boolean isVisible = true;
    /**
     * True from the start message until the page is reset or the score dialog is dismissed. It
     * gates the stop tap and blocks question audio taps during that time.
     */
    private boolean isRecording = false;
    /**
     * True only right after onCreateView has inflated a new layout, so intiView runs once per
     * inflation and not when the cached view is handed back again.
     */
    private boolean prantView = false;
    private int screenW = 0;
    private CheckPermissionUtils permissionUtils;
    /**
     * Glide options that put img_default in place while loading, for a null model and on any load
     * error.
     */
    RequestOptions options;
    public M2Fragment() {
    }

    /**
     * Normal entry point. type selects the mode used throughout the class: "StuDoWork", "reDone",
     * "check" or "Exercise".
     */
    public M2Fragment(Question question, String type, Handler handler) {
        this.question = question;
        this.type = type;
        this.prantHandler = handler;
    }

    @BindView(R.id.imgLayout)
    PercentRelativeLayout imgLayout;
    @BindView(R.id.img_photo)
    ImageView imgPhoto;
    //题目图片下方布局
    @BindView(R.id.bodyLayout)
    PercentRelativeLayout bodyLayout;
    @BindView(R.id.imgPlay)
    ImageView imgPlay;
    @BindView(R.id.imgPlayMp3)
    ImageView imgPlayMp3;

    @BindView(R.id.textView_evaluate_tips)
    TextView tvPlayStatu;
    //得分布局
    @BindView(R.id.sorceLayout)
    PercentRelativeLayout sorceLayout;
    @BindView(R.id.imgScore)
    ImageView imgScore;
    @BindView(R.id.tvScore)
    TextView tvScore;

    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.imageButton_record)
    ProgressButton imageButtonRecord;
    /**
     * Changed in place (score, isRight, done, urls) and sent as the message object to
     * prantHandler, so the parent sees the same instance.
     */
    private Question question;
    private String type;
    private VoiceEvaluate voiceEvaluate;

    private EvaluateResult parseJsonResult;
    Unbinder unbinder;
    private View view;
    /**
     * Receives what 1005 whenever the page is shown or reset. It receives what 1006 with the
     * question and arg1 1003 when a recording starts, and 1006 with arg1 1002 once a result is
     * saved.
     */
    private Handler prantHandler;
    //评测得分弹窗
    private ScoreDialog scoreDialog;

    //窗口定时器
    private Timer myTimer;
    /**
     * One-shot task that posts HOMEWORK_DISMISS_DAILOG 1.5 s after a score dialog is shown.
     */
    private TimerTask myTask;

    /**
     * Frame animation on imgPlayMp3 while the question audio plays. It is kept so that
     * PlayImg(false) can stop it.
     */
    private AnimationDrawable animationDrawable;

    //评测倒计时定时器
    private Timer timer;
    /**
     * Repeating task that counts duration down and stops the evaluation when it reaches zero.
     */
    private TimerTask countDownTask;
    /**
     * Remaining recording time in ms. It is also the progress bar maximum at start, and each
     * countdown tick posts the new value as the progress, so the bar drains toward 0.
     */
    private int duration = 0;

    /**
     * Recording limit in ms used when the question audio length is still unknown.
     */
    private int defultTime = 10 * 1000;

    @BindView(R.id.relativeLayout1)
    PercentRelativeLayout relativeLayout1;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached in the field, so when the fragment's view is re-created the
        // same hierarchy is returned without being inflated again.
        if (view == null) {
            prantView = true;
            view = inflater.inflate(R.layout.m2_fragment_layout, null);
        } else {
            prantView = false;
        }
        isCancle = false;
        // Binding is redone on every call because onDestroyView unbinds, and ButterKnife's unbind
        // sets the bound view fields to null.
        unbinder = ButterKnife.bind(this, view);
        permissionUtils = CheckPermissionUtils.getinstance();
        ScreenUtil.init(getActivity());
        screenW = ScreenUtil.screenWidth;
        // Built on every call, before intiView, because showImg uses it when the first image load
        // finishes.
        options = new RequestOptions()
                .placeholder(R.drawable.img_default)//出现在网络缓慢时
                .fallback(R.drawable.img_default)//出现在uri或者model为空时
                .error(R.drawable.img_default);//出现在所有异常时
        if (prantView)
            intiView();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind the @BindView fields are null, which is why most handler cases check the
        // views for null before using them.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops audio, timers, pending messages and any running evaluation so that none of them
        // outlive the fragment.
        clearCache();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On becoming visible the page goes back to an idle state: status text cleared, playback
        // button set by the saved score, and any evaluation, countdown or queued progress message
        // stopped.
        if (getUserVisibleHint()) {
            isVisible = true;
            isCancle = false;
            // setUserVisibleHint can be called before onCreateView; with no view there is nothing
            // to reset yet.
            if (view == null) {
                return;
            } else {
                if (tvPlayStatu != null) {
                    tvPlayStatu.setText("");
                }
                if (prantHandler != null) {
                    Message message = new Message();
                    message.what = 1005;
                    prantHandler.sendMessage(message);
                }
                // For a question that was already answered, a score of 0 or more shows the
                // recording playback button; a negative score hides it.
                if (question != null && question.isDone()) {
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
                    // In reDone mode the last score taken in this fragment is shown again, because
                    // taskScore is not reloaded from the question here.
                    if (type.equals("reDone")) {
                        tvScore.setText(taskScore + "");
                        changeScoreImg(taskScore);
                        sorceLayout.setVisibility(View.VISIBLE);
                    }
                }

                // Check mode shows playback only for a score above 0, which is stricter than the
                // done branch above, where 0 is enough.
                if (!StringUtils.isEmpty(type) && type.equals("check")) {
                    if (imgPlay != null) {
                        if (question.getScore() > 0) {
                            imgPlay.setVisibility(View.VISIBLE);
                            imgPlay.setBackgroundResource(R.drawable.img_play_record);
                            imgPlay.setTag(0);
                        } else {
                            imgPlay.setVisibility(View.GONE);
                        }
                    }

                }

                // isCancle is set before stopping so that the evaluator's onStop goes down the
                // cancel path instead of producing a score.
                if (voiceEvaluate != null) {
                    isCancle = true;
                    voiceEvaluate.stopIOralEvalSDK();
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
                // Progress messages already queued by the countdown are removed so that a stale
                // value does not refill the progress bar after the reset.
                if (handler.hasMessages(Values.VOICE_EVALUATE_COUNTDOWN_TYPE1)) {
                    handler.removeMessages(Values.VOICE_EVALUATE_COUNTDOWN_TYPE1);
                }
                if (imageButtonRecord != null) {
                    imageButtonRecord.setProgress(0);
                }
            }

        } else {
            // Hiding the page uses the same full reset that the error path uses.
            isVisible = false;
            upDataView();
        }
    }

    //清除页面状态
    private void upDataView() {
        // This resets the page when it is hidden or after an evaluation error. It stops audio,
        // cancels the evaluation with isCancle set, stops the countdown and its pending progress
        // messages, and frees the record button.
        if (tvPlayStatu != null) {
            tvPlayStatu.setText("");
        }
        // Only a running recording playback (tag 1) is stopped here. The stop for the record
        // button below stops the shared player whatever is playing, which also covers the question
        // audio.
        if (imgPlay != null && imgPlay.getTag() != null && (int) imgPlay.getTag() == 1) {
            MediaPlayerUtil.stop();
            imgPlay.setTag(0);
            imgPlay.setBackgroundResource(R.drawable.img_play_record);
        }
        if (imageButtonRecord != null) {
            MediaPlayerUtil.stop();
            imageButtonRecord.setTag(0);
        }
        if (voiceEvaluate != null) {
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
        // The attempt is over, so recording and question audio are allowed again.
        isRecording = false;
        if (imageButtonRecord != null) {
            imageButtonRecord.setProgress(0);
            imageButtonRecord.setEnabled(true);
        }
        // Returns the question audio button to its still icon and stops its frame animation.
        PlayImg(false);
    }

    /**
     * One-time setup for a freshly inflated view: it creates the evaluator, starts the image load,
     * prepares the question audio and fills the page for the current mode.
     */
    private void intiView() {

        //评测初始化
        if (voiceEvaluate == null) {
            voiceEvaluate = new VoiceEvaluate(getActivity());
        }

        if (question != null) {
            if (!getActivity().isDestroyed()) {
                // The first load only reads the bitmap's size. showImg then resizes imgPhoto and
                // loads the same URL into it with the placeholder options.
                Glide.with(this).asBitmap().load(question.getImgUrl()).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        int width = resource.getWidth();
                        int height = resource.getHeight();
                        showImg(width, height, question.getImgUrl());
                    }
                });
            }

            // Prepares the question audio without starting it, so that onPrepared can record
            // mediaTime for the first recording limit.
            playMedia(false);

            tvName.setText(question.getQuestionContent());
            imgPlay.setTag(0);
            imageButtonRecord.setTag(0);
            // reDone does nothing extra here, so a reDone page starts with the score area in its
            // layout state until a new score is made.
            if (type.equals("StuDoWork")) {
                if (question.isDone()) {
                    imgPlay.setVisibility(View.VISIBLE);
                    tvPlayStatu.setText("");
                    imageButtonRecord.setBackgroundResource(R.drawable.img_record);
                    imageButtonRecord.setTag(0);
                    taskScore = question.getScore();
                    tvScore.setText(taskScore + "");
                    changeScoreImg(taskScore);
                    sorceLayout.setVisibility(View.VISIBLE);
                }
            } else if (type.equals("reDone")) {

            } else if (type.equals("check")) {
                if (question != null) {
                    if (question.getScore() > 0) {
                        imgPlay.setVisibility(View.VISIBLE);
                        imgPlay.setBackgroundResource(R.drawable.img_play_record);
                        imgPlay.setTag(0);
                    } else {
                        imgPlay.setVisibility(View.GONE);
                    }
                    tvPlayStatu.setText("");
                    // Check mode shows the no-record icon, and record taps are ignored in
                    // onViewClicked for this mode.
                    imageButtonRecord.setBackgroundResource(R.drawable.norecord_icon);
                    imageButtonRecord.setTag(0);
                    taskScore = question.getScore();
                    tvScore.setText(taskScore + "");
                    changeScoreImg(taskScore);
                    sorceLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Buttons toggle on their tags: 0 starts an action through a handler message and 1 stops it,
     * so a second tap reverses the first.
     */
    @OnClick({R.id.imgPlay, R.id.imageButton_record, R.id.imgPlayMp3})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.imgPlay:
                if (imgPlay.getTag() == null) {
                    imgPlay.setTag(0);
                }
                if (imageButtonRecord != null) {
                    imageButtonRecord.setTag(0);
                }
                if (imgPlay != null && imgPlay.getTag() != null) {
                    // Tag 0 means idle. The playback message does the actual playing, and the tag
                    // is set to 1 right away so that the next tap stops it.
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
            case R.id.imageButton_record:
                // Review-only mode, so recording is never started.
                if (type != null && type.equals("check")) {
                    return;
                }
                if (imageButtonRecord != null) {
                    if (imageButtonRecord.getTag() == null) {
                        imageButtonRecord.setTag(0);
                    }
                    switch ((int) imageButtonRecord.getTag()) {
                        case 0:
                            // If the audio length is still unknown, the question audio is prepared
                            // again. Preparing may finish after this tap, so that attempt can
                            // still use the ten second default.
                            if (mediaTime <= 0) {
                                playMedia(false);
                            }
                            //停止正在播放的音频
                            if (imgPlay.getTag() != null) {
                                if (((int) imgPlay.getTag()) == 1) {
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
                            // With the permission granted, recording starts through the handler.
                            // Otherwise EasyPermissions asks for it, and the user has to tap again
                            // after granting it.
                            boolean hasPermission = permissionUtils.isHasAudioRecordingPermission(getActivity());
                            if (hasPermission) {
                                handler.sendEmptyMessage(Values.VOICE_EVALUATE_EXERCISE_TYPE1);
                            } else {
                                EasyPermissions.requestPermissions(getActivity(), "评测需要录音权限", 0, perms);
                            }
                            break;
                        case 1:
                            // Tag 1 means recording. The countdown is cancelled first so that it
                            // cannot send a second stop, and then the stop is posted.
                            if (isRecording) {
                                // The record button stays disabled until the score dialog closes
                                // (17895753) or upDataView resets the page. This stops a second
                                // stop tap while the result is pending.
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
                    }
                }
                break;
            case R.id.imgPlayMp3:
                //开启或停止播放题目音频
                if (!isRecording) {
                    if (imgPlayMp3.getTag() == null) {
                        imgPlayMp3.setTag(0);
                    }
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
                    }
                }
                break;
        }
    }

    /**
     * Chooses the question audio source and puts this page's listeners on the shared player.
     * status decides whether playback starts once it is prepared or only the length is read.
     */
    private void playMedia(boolean status) {
        //选择播放源
        QuestionUtil.selectMediaSource(getContext(), question.getUnitID(), question.getMp3Url());
        // Preparing is asynchronous, so duration and mediaTime are only known after this callback.
        // For example, a 4000 ms clip sets mediaTime 4000 and duration 9000.
        MediaPlayerUtil.getInstance().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                setDuration(mp.getDuration());
                mediaTime = mp.getDuration();
                // The start is skipped once the fragment has left its activity.
                if (getActivity() != null) {
                    if (status) {
                        mp.start();
                    }
                }
            }
        });
        // When the question audio ends, every button tag goes back to 0 and the animated icon
        // stops, so the next tap on any button starts fresh.
        MediaPlayerUtil.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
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
        // Returning false reports the error as unhandled. For a MediaPlayer the completion
        // listener is then called, which resets the buttons as above.
        MediaPlayerUtil.getInstance().setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });
    }


    /**
     * Adds five seconds to the audio length. For example, a 6000 ms clip gives duration 11000,
     * which becomes the progress maximum when recording starts.
     */
    public void setDuration(int mediaDuration) {
        this.duration = mediaDuration + 5 * 1000;
    }

    /**
     * Created with the looper of the thread that builds the fragment. Timer threads and evaluator
     * callbacks post here, so the view changes below run on that thread and in message order.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Start of question audio. Any recording playback is stopped first, and
                // playMedia(true) registers this page's listeners again and starts playing once
                // prepared.
                case Values.VOICE_PLAY_EXERCISE_TYPE1:
                    //停止播放
                    if (imgPlay != null && imgPlay.getTag() != null) {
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
                    if (imgBackSign != null) {
                        imgBackSign.clearAnimation();
                        imgBackSign.setVisibility(View.GONE);
                    }
                    // 播放题目音频
                    PlayImg(true);
                    isRecording = false;
                    if (imgBackSign != null) {
                        imgBackSign.setVisibility(View.GONE);
                    }
                    playMedia(true);
                    break;
                // Plays back the saved recording from question.getUrl(). imgBackSign shows an
                // animation while it plays.
                case Values.VOICE_PLAYBACK_EXERCISE_TYPE1://播放评测录音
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
                        // This replaces the completion and prepared listeners that playMedia set,
                        // and clears its own completion listener when done. The question audio
                        // listeners return only when playMedia runs again.
                        MediaPlayerUtil.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                MediaPlayerUtil.getInstance().setOnCompletionListener(null);
                                {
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
                            }
                        });

                        // Playback starts only once prepared and only while the fragment still has
                        // an activity; the animated image is loaded at the same time.
                        MediaPlayerUtil.getInstance().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                if (getActivity() != null) {
                                    mp.start();
                                    if (imgBackSign != null) {
                                        Glide.with(getActivity()).asGif().load(R.drawable.play_record_icon).into(imgBackSign);
                                    }
                                }
                            }
                        });
                    } else {
                        Toast_Util.ToastMsg(getContext(), "音频文件不存在", Toast.LENGTH_SHORT);
                        imgPlay.setBackgroundResource(R.drawable.img_play_record);
                        imgPlay.setTag(0);
                        tvPlayStatu.setText("");
                    }
                    break;
                // Stops the question audio and its icon animation. The button tag was already set
                // to 0 by the click.
                case Values.VOICE_PLAY_EXERCISE_CANCEL:
                    PlayImg(false);
                    MediaPlayerUtil.stop();
                    break;
                // Start of an evaluation. The previous result is hidden, the question is reset to
                // score 0, not right and not done, the parent is told, and then the countdown and
                // the evaluator are started.
                case Values.VOICE_EVALUATE_EXERCISE_TYPE1://开始评测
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
                            // Tag 1 makes the next record tap a stop. For example, mediaTime 0
                            // gives duration 10000, and mediaTime 3000 gives 8000; that value
                            // becomes the progress maximum.
                            imageButtonRecord.setTag(1);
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
                        // The task runs first with no delay and then every 4 ms.
                        createCountDownTask();
                        if (timer != null) {
                            timer.schedule(countDownTask, 0, 4);
                        }
                        // The callback is set before evaluate is called, so the evaluator's events
                        // reach this page.
                        yzs();
                        String content = question.getQuestionContent();
                        // Only the text after the first ASCII colon is read; if there is none, the
                        // text after the first full-width colon is used. For example, "A: good
                        // morning" evaluates " good morning", and "A：B:C" evaluates "C". If
                        // nothing follows the colon, "what" is sent.
                        if (content.contains(":") || content.contains("：")) {//去掉:号及之前的内容，以:或：为分割线
                            int splitIndex = content.contains(":") ? content.indexOf(":") : content.indexOf("：");
                            content = content.substring((splitIndex + 1), content.length());
                            if (StringUtils.isEmpty(content)) {
                                content = "what";//为空时用what代替
                            }
                            voiceEvaluate.evaluate(content);
                        } else {
                            voiceEvaluate.evaluate(question.getQuestionContent());
                        }
                    }
                    break;
                // Also reached when the countdown runs out. isCancle is cleared so that the
                // evaluator's onStop produces a score.
                case Values.STOP_EVALUATE_EXERCISE:
                    if (imageButtonRecord != null) {
                        if (imageButtonRecord.getTag() != null && (int) imageButtonRecord.getTag() != 0) {
                            if (tvPlayStatu != null) {
                                tvPlayStatu.setText("点击可结束录音");
                            }
                        }
                        isCancle = false;
                        imageButtonRecord.setBackgroundResource(R.drawable.topic_review);
                    }
                    if (voiceEvaluate != null) {
                        voiceEvaluate.stopIOralEvalSDK();
                    }
                    break;
                // Message for a finished score, with the score in arg1. It shows the playback
                // button and the dialog, and tags the record button 0 so that the next tap starts
                // a new attempt.
                case 17895749:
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
                        // Any exception while building or showing the dialog is printed and
                        // dropped.
                        scoreDialog = new ScoreDialog(getActivity(), msg.arg1);
                        scoreDialog.showDialog(1916, 0);
                        // The dismissal timer is scheduled only when the attempt was not
                        // cancelled.
                        if (!isCancle) {
                            creatDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // Network or evaluator error: after a short message, the page goes through the
                // same full reset used when it is hidden.
                case Values.HOMEWORK_ERROR_TYPE1:
                    Log.e(TAG, "评测网络异常");
                    Toast_Util.ToastMsg(getActivity(), "网络异常，请重试！", Toast.LENGTH_SHORT);
                    upDataView();
                    break;
                case 17895751:
                    Log.e("HH", "云之声异常");
                    break;
                // Runs 1.5 s after the dialog appears. It closes the dialog, shows the new score,
                // frees the record button and sends the question to the parent marked as done.
                case Values.HOMEWORK_DISMISS_DAILOG://窗口显示完成时间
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

                    tvScore.setText(taskScore + "");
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
                // arg1 is the remaining time from the countdown, so the bar shows what is left and
                // not what has elapsed.
                case Values.VOICE_EVALUATE_COUNTDOWN_TYPE1:
                    if (imageButtonRecord != null) {
                        imageButtonRecord.setProgress(msg.arg1);
                        if (imageButtonRecord.getTag() != null && (int) imageButtonRecord.getTag() != 0) {
                            tvPlayStatu.setText("点击可结束录音");
                        }
                    }
                    break;
                // Evaluator onStop after a cancel. The countdown and the button image are reset,
                // and no score is produced.
                case Values.RECORD_CANCLE_STATUS:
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
            }
        }
    };

    /**
     * Any earlier task and timer are cancelled first, so only one countdown runs at a time. A new
     * Timer is needed each time because a cancelled Timer cannot be scheduled again.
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
                // Each tick takes 3 from duration. For example, 8000 reaches -1 after 2667 ticks,
                // and at one tick every 4 ms that is at least about 10.7 s.
                duration = duration - 3;
                Message msg = new Message();
                msg.what = Values.VOICE_EVALUATE_COUNTDOWN_TYPE1;
                msg.arg1 = duration;
                handler.sendMessage(msg);
                //进度完成，超时，
                if (duration <= 0) {
                    // The task cancels itself so that STOP_EVALUATE_EXERCISE is posted once, even
                    // though the ticks would go on lowering duration.
                    cancel();
                    handler.sendEmptyMessage(Values.STOP_EVALUATE_EXERCISE);
                }
            }
        };
    }

    /**
     * Installs this attempt's evaluator callback. Audio, stop and error events are passed on to
     * VoiceEvaluate or turned into handler messages.
     */
    public void yzs() {
        voiceEvaluate.setCallback(new EvaluateCallBack(getContext(), new EvaluateCallBack.MyCallBack() {
            @Override
            public void onAudioData(IOralEvalSDK iOralEvalSDK, byte[] bytes, int offset, int len) {
                // Each captured audio chunk is passed to VoiceEvaluate; its file output is closed
                // in onStop.
                voiceEvaluate.startRecord(iOralEvalSDK, bytes, offset, len);
            }

            @Override
            public void onStop(IOralEvalSDK iOralEvalSDK, String result, boolean offline, String url, IOralEvalSDK.EndReason stopType) {
                // Closed before the branch, so it happens for cancel, empty result and scored
                // stops alike.
                voiceEvaluate.closeFileOut();
                if (isCancle) {
                    handler.sendEmptyMessage(Values.RECORD_CANCLE_STATUS);//取消评测
                } else if (result == null) {
                    // A stop without a result is reported like an SDK error, which resets the page.
                    handler.sendEmptyMessage(Values.HOMEWORK_ERROR_TYPE1);
                } else {
                    if (result != null) {
                        if (!isCancle) {
                            parseJsonResult = voiceEvaluate.parseJsonResult(result);
                            // The score is the square root of the first line's score times ten,
                            // capped at 100. For example, raw 64 gives 80, raw 49 gives 70 and raw
                            // 121 gives 110, which is capped to 100.
                            int score = (int) (Math.sqrt(parseJsonResult.getLines().get(0).getScore()) * 10);
                            Message msg1 = new Message();
                            if (score >= 100) {
                                score = 100;
                            }
                            msg1.arg1 = score;
                            msg1.obj = url;
                            taskScore = score;
                            question.setOnceTimeScore(score);
                            question.setScore(score);
                            // A score of 60 or more marks the question right; for example, 59 is
                            // wrong and 60 is right.
                            if (taskScore >= 60) {
                                question.setIsRight(1);
                            } else {
                                question.setIsRight(0);
                            }

                            // StuDoWork and reDone save the recording URL and show the score
                            // dialog. For any other type apart from Exercise, the score is stored
                            // on the question but no message is sent.
                            if (type.equals("StuDoWork") || type.equals("reDone")) {
                                question.setCurrScoreUrl(url);
                                question.setUrl(url);
                                msg1.what = 17895749;
                                handler.sendMessage(msg1);
                            } else if (type.equals("Exercise")) {
                                voiceEvaluate.stopIOralEvalSDK();
                                question.setUrl(url);
                                question.setCurrScoreUrl(url + "");
                                msg1.what = 17895749;
                                handler.sendMessage(msg1);
                            } else if (type.equals("reDone")) {
                                msg1.what = 17895748;
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(IOralEvalSDK iOralEvalSDK, SDKError sdkError, IOralEvalSDK.OfflineSDKError offlineSDKError) {
                Log.e(TAG, "onError--->err: " + sdkError.toString());
                Message msg1 = new Message();
                msg1.obj = sdkError;
                msg1.what = Values.HOMEWORK_ERROR_TYPE1;
                handler.sendMessage(msg1);
            }
        }));
    }

    /**
     * Any earlier dismissal timer is cancelled first, so only the newest dialog schedules
     * HOMEWORK_DISMISS_DAILOG.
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

        // One-shot delay of 1500 ms before the dialog is closed and the result saved.
        myTimer.schedule(myTask, 1500);
    }

    /**
     * Run from onDestroy. It stops audio, both timers and the queued playback, evaluation,
     * countdown and stop messages, and cancels an active recording.
     */
    public void clearCache() {
        if (imgPlay != null && imgPlay.getTag() != null && (int) imgPlay.getTag() == 1) {
            MediaPlayerUtil.stop();
            imgPlay.setTag(0);
        }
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
        // Removing these messages keeps queued work from touching the views or the player after
        // the fragment is gone.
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
        // isCancle is set first, so the evaluator's final onStop posts a cancel instead of a
        // score.
        if (isRecording) {
            if (voiceEvaluate != null) {
                isCancle = true;
                voiceEvaluate.stopIOralEvalSDK();
            }
        }
    }

    /**
     * true starts the frame animation on the question audio button; false stops it and puts back
     * the still play icon.
     */
    private void PlayImg(boolean isPlay) {
        if (imgPlayMp3 != null) {
            if (isPlay) {
                imgPlayMp3.setImageResource(R.drawable.lottery_animlist);
                // The cast relies on lottery_animlist being an animation-list drawable.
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

    //切换综合得分
    private void changeScoreImg(int score) {
        // Picks a badge by score band: 90 and up zonghe4, 70 to 89 zonghe3, 50 to 69 zonghe2, and
        // anything lower zonghe1. For example, 75 gives zonghe3.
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

    /*****************************************Glide图片显示*******************************************************************/
    private void showImg(int w, int h, String url) {

        // The image is 85% of the screen width and keeps its aspect ratio. For example, on a 1080
        // px screen a 600 by 400 image becomes 918 by 612.
        int imgW = screenW * 85 / 100;
        int imgHeiht = imgW * h / w;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgW, imgHeiht);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        if (imgPhoto != null) {
            imgPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
            imgPhoto.setLayoutParams(params);
            // Loads the URL a second time into the resized view, with the placeholder, fallback
            // and error images from options.
            Glide.with(getActivity()).load(url).apply(options).into(imgPhoto);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * If the user turned the permission down permanently, the app settings dialog is opened,
     * because the system will not ask again.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }
}
