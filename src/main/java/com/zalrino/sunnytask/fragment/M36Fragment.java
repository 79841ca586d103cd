/*
 * Plays a question's audio, shows playback progress, and turns listening time into a score that it
 * pushes to a parent handler. intiView runs once per inflated view. For a question without its own
 * time, it prepares the MediaPlayer up front; otherwise it only shows the question time and lets
 * the first play click create the player. Starting playback posts CHANGE_SEKKBAR_PROGRESS. Each
 * tick, setProgress moves the bar, recomputes spendTime from time plus the current position, and
 * outside "check" mode calls updata and then sendMsg. The tick reschedules itself only while the
 * player is playing and the page is visible.
 */
package com.zalrino.sunnytask.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.king.percent.support.PercentRelativeLayout;
import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.adapter.TaskM35Adapter;
import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.utils.StringHelper;
import com.zalrino.sunnytask.utils.StringUtils;
import com.zalrino.sunnytask.utils.TimeUitl;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class M36Fragment extends BaseFragment {

    //隐藏控制
    private static final int HIDE_MEDIA_CONTROLLER = 1;
    /**
     * Message code for the progress loop. Each message runs setProgress and, while the player is
     * playing, posts the next message.
     */
    private static final int CHANGE_SEKKBAR_PROGRESS = 2;
    @BindView(R.id.tvScore)
    TextView tvScore;
    @BindView(R.id.sorceLayout)
    PercentRelativeLayout sorceLayout;
    @BindView(R.id.listData)
    ListView listData;
    @BindView(R.id.tvCurrentTime)
    TextView tvCurrentTime;
    @BindView(R.id.tvTime)
    TextView tvTime;
    @BindView(R.id.imgAgain)
    ImageView imgAgain;
    @BindView(R.id.imgScore)
    ImageView imgScore;
    @BindView(R.id.time_layout)
    PercentRelativeLayout timeLayout;
    @BindView(R.id.tvPlayTime)
    TextView tvPlayTime;
    @BindView(R.id.imgPaly)
    ImageView imgPaly;
    @BindView(R.id.pb_dub_startdub)
    ProgressBar pbDubStartdub;
    Unbinder unbinder;
    private View view;
    private MediaPlayer mediaPlayer;
    /**
     * A first onPrepared only displays the length. Any prepare after index is 1 starts playback
     * immediately. intiView sets 1 directly for questions with their own time.
     */
    private int index = -1;//-1 表示尚未首次准备
    private Question question;
    private String path;
    private AnimationDrawable animationDrawable;

    private int taskScore = 0;
    /**
     * Milliseconds from finished passes (onCompletion adds one duration each) plus, in StuDoWork,
     * the saved spend time. In check mode it holds the saved seconds and only feeds the label.
     */
    private int time = 0;
    private int spendTime = 0;//累计播放时长（毫秒）
    /**
     * Last position returned by setProgress. It is used to align the next tick to a whole second.
     */
    private int pos = 0;

    private ArrayList<String> dataList = new ArrayList<>();
    /**
     * Read by the completion listener: true rewinds and restarts the audio, false stops at the
     * end.
     */
    private boolean isAgain;//单曲循环

    private boolean isVisible;//是否对用户可见
    private TaskM35Adapter adapter;
    /**
     * True only on the onCreateView call that inflated the view, so intiView runs once per
     * inflation.
     */
    private boolean prantView = false;//是否第一次
    private String type;//进入题的类型是长续题还是老师批改
    private Handler prantHandler;//父层handler
    /**
     * Set when a non-looping pass ends. setProgress uses it so that the finished pass, already
     * added to time, is not counted twice.
     */
    private boolean isCompletion = false;
    /**
     * Gates the play/pause toggle. Only onPrepared sets it, and it stays true afterwards.
     */
    private boolean isPrepared = false;//准备就绪

    public M36Fragment() {
    }


    /**
     * The only path that sets question, type and prantHandler. With the empty constructor,
     * question stays null and intiView only sets up the progress bar.
     */
    public M36Fragment(Question question, String type, Handler prantHandler) {
        this.question = question;
        this.type = type;
        this.prantHandler = prantHandler;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView, so view != null marks a page that is already
        // loaded. Becoming visible re-shows a done question's score. Becoming hidden pauses
        // playback, which also lets the tick loop lapse because it only reschedules while playing.
        if (getUserVisibleHint()) {
            isVisible = true;
            if (view != null) {//加载过了
                if (question != null && question.isDone()) {
                    if (sorceLayout != null) {
                        sorceLayout.setVisibility(View.VISIBLE);
                    }
                    if (tvScore != null) {
                        tvScore.setText(question.getScore() + "");
                        changeScoreImg(question.getScore());
                    }
                }
            }
        } else {
            isVisible = false;
            if (view != null) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                PlayImg(false);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused on later onCreateView calls. Binding
        // still runs each time because onDestroyView unbinds.
        if (view == null) {
            prantView = true;
            view = inflater.inflate(R.layout.m36_fragment_layout, null);
        } else {
            prantView = false;
        }

        unbinder = ButterKnife.bind(this, view);
        // Running intiView again would append the content rows to dataList a second time and
        // prepare the audio again.
        if (prantView) {
            intiView();
        }
        return view;
    }

    private void intiView() {
        if (pbDubStartdub != null) {
            // A maximum of 1000 matches setProgress, which reports progress in thousandths of the
            // duration.
            pbDubStartdub.setMax(1000);
            pbDubStartdub.setProgress(0);
        }
        if (question != null) {
            // With no time of its own, the audio length is the target, so the player is prepared
            // now and the first onPrepared only shows the length. Otherwise index becomes 1, so
            // the player created on the first play click starts as soon as it is prepared.
            if (question.getQuestionTime() <= 0) {//按音频时长计时，准备音频
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                Play(question.getMp3Url());
            } else {
                tvPlayTime.setText(question.getQuestionTime() + "");
                index = 1;
            }
            if (!StringUtils.isEmpty(question.getQuestionContent())) {
                // A list is built only when the content contains a backslash followed by n. The
                // split pattern matches that pair only when a real line break follows it, so
                // content with the pair but no following break becomes a single row.
                if (question.getQuestionContent().contains("\\n")) {
                    String[] content = question.getQuestionContent().split("\\\\n\\n");
                    if (content != null && content.length > 0) {
                        for (String s : content) {
                            dataList.add(s);
                        }
                        adapter = new TaskM35Adapter(getActivity(), dataList);
                        listData.setAdapter(adapter);
                    }
                }
            }
            // check: time stays in seconds and is used only for display, because setProgress does
            // not recompute spendTime in this mode.
            if (type.equals("check")) {//老师批改
                sorceLayout.setVisibility(View.VISIBLE);
                time = question.getSpendTime();
                tvScore.setText(question.getScore() + "");
                changeScoreImg(question.getScore());
                tvTime.setText("累计播放时长："
                        + StringHelper.secondToTime(time));
            } else if (type.equals("StuDoWork")) {//学生做题
                if (question.getSpendTime() > 0) {
                    time = question.getSpendTime();
                    tvTime.setText("累计播放时长："
                            + StringHelper.secondToTime(time));
                    // Converted to milliseconds so that setProgress can add player positions to
                    // it.
                    time = time * 1000;
                }
                if (question.getScore() != 0) {
                    sorceLayout.setVisibility(View.VISIBLE);
                    tvScore.setText(question.getScore() + "");
                    changeScoreImg(question.getScore());
                }
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind nulls every @BindView field. Callbacks that run later therefore meet null views,
        // which PlayImg and changeScoreImg check for.
        unbinder.unbind();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * Writes spendTime (as whole seconds), done, score and isRight into question. Two score
     * formulas exist: position over duration for audio-timed questions, and spend seconds over
     * questionTime×60 for timed ones.
     */
    public void updata() {
        int score;
        question.setSpendTime(spendTime / 1000);
        question.setDone(true);
        if (question.getQuestionTime() <= 0) {//通过时长计算
            // Requires a player. setProgress, the caller shown here, has already returned 0 when
            // mediaPlayer is null.
            int position = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();
            // Listening for at least one full length scores 100, even when the current pass is
            // early in a loop.
            if (spendTime >= duration) {
                score = 100;
            } else {
                // Example: position 45000 of duration 60000 gives 4500000/60000 = 75.0, which
                // rounds to 75.
                BigDecimal percent = new BigDecimal((double) (position * 100) / duration);
                score = percent.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            }
        } else {
            // spendTime/1000 truncates before ×100. Example: 90500 ms → 90 s → 9000, divided by
            // questionTime 3 × 60 = 180, gives 50.
            BigDecimal percent = new BigDecimal((double) (spendTime / 1000 * 100) / (question.getQuestionTime() * 60));
            score = percent.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        }

        // A score of 60 or more is marked right (isRight 1). Scores from 1 to 59 keep their value
        // but are marked wrong. Anything rounding below 1 is stored as 0.
        if (score >= 100) {//满分
            question.setScore(100);
            question.setIsRight(1);
        } else if (score >= 60) {//及格
            question.setScore(score);
            question.setIsRight(1);
        } else if (score >= 1) {//小于60
            question.setScore(score);
            question.setIsRight(0);
        } else {//0分
            question.setScore(0);
            question.setIsRight(0);
        }
    }

    /**
     * Posts what 1006 with question to the parent handler, so prantHandler must come from the
     * three-argument constructor. Outside check mode it runs once per tick, so the parent gets the
     * question about once per playback second.
     */
    public void sendMsg() {
        Message message = new Message();
        message.what = 1006;
        message.obj = question;
        prantHandler.sendMessage(message);

    }

    /**
     * Handler bound to the looper of the thread that constructs the fragment. It drives the
     * progress loop.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHANGE_SEKKBAR_PROGRESS:
                    if (isVisible) {
                        pos = setProgress();
                        // In student mode the score layout is hidden on each tick during playback.
                        // setUserVisibleHint shows it again for a done question.
                        if (type.equals("StuDoWork")) {//学生答题
                            sorceLayout.setVisibility(View.GONE);
                        }
                        // 自已调用自己来定时刷新
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {//在播放才更新
                            // The delay targets the next whole second of playback. Example: pos
                            // 2300 → 1000 − 300 = 700 ms, so the next tick lands near 3000.
                            sendMessageDelayed(obtainMessage(CHANGE_SEKKBAR_PROGRESS), 1000
                                    - (pos % 1000));
                        }
                        break;
                    } else {//不可见时暂停播放
                        // On a hidden page the player is paused and no tick is posted, so the loop
                        // stays stopped until play is pressed again.
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                        PlayImg(false);
                    }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending ticks are dropped so that none runs setProgress against a released player after
        // destruction.
        if (handler != null && handler.hasMessages(CHANGE_SEKKBAR_PROGRESS)) {
            handler.removeMessages(CHANGE_SEKKBAR_PROGRESS);
        }
        // onDestroyView releases the player only while it plays; a paused or idle one goes here.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @OnClick({R.id.imgPaly, R.id.imgAgain})
    public void onViewClicked(View view) {
        switch (view.getId()) {

            case R.id.imgPaly:
                // If the player exists, the toggle acts only once it is prepared. Clicks before
                // onPrepared do nothing.
                if (mediaPlayer != null) {//原本有音频
                    if (isPrepared) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            PlayImg(false);
                        } else {
                            mediaPlayer.start();
                            isCompletion = false;
                            // Restarts the tick loop, which stopped rescheduling when playback
                            // paused.
                            handler.sendEmptyMessage(CHANGE_SEKKBAR_PROGRESS);
                            PlayImg(true);
                            if (question != null) {
                                question.setDone(true);
                            }
                        }
                    }
                } else {
                    // Created lazily here. By this point index is 1 (set in intiView or by an
                    // earlier onPrepared), so onPrepared starts playback by itself.
                    mediaPlayer = new MediaPlayer();
                    if (question != null) {
                        Play(question.getMp3Url());
                        question.setDone(true);
                    }
                }
                break;
            case R.id.imgAgain:
                // Only flips the flag and icon. The completion listener reads isAgain at the end
                // of each pass.
                if (!isAgain) {//开启单曲循环
                    isAgain = true;
                    imgAgain.setBackgroundResource(R.drawable.oper_cycle2);
                } else {//关闭单曲循环
                    isAgain = false;
                    imgAgain.setBackgroundResource(R.drawable.oper_cycle);
                }
                break;
        }
    }


    private void Play(String url) {
        try {
            // reset returns the player to idle, which setDataSource requires. A playing player is
            // paused and stopped first.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            // Preparation is asynchronous. Play clicks have no effect until onPrepared sets
            // isPrepared.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false lets MediaPlayer follow the error with a call to the
                    // completion listener.
                    return false;
                }
            });

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    isPrepared = true;
                    // When the fragment is detached, its views are not updated. isPrepared is
                    // already true at this point.
                    if (getActivity() == null) {
                        return;
                    }
                    // The first prepare only displays the length in tvPlayTime. Later prepares
                    // start playback, the tick loop and the stop icon at once.
                    if (index == -1) {//第一次
                        int time = 0;
                        if (question.getQuestionTime() <= 0) {//计算时长
                            time = TimeUitl.ssToMM(mp.getDuration());
                            tvPlayTime.setText(time + "");
                        } else {//需要时长
                            tvPlayTime.setText(question.getQuestionTime() + "");
                        }
                        index = 1;
                    } else {
                        tvPlayTime.setText(question.getQuestionTime() + "");
                        mp.start();
                        handler.sendEmptyMessage(CHANGE_SEKKBAR_PROGRESS);
                        PlayImg(true);
                        isCompletion = false;
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // A player without a valid length is ignored here, so time is left unchanged.
                    if (mp.getDuration() <= 0) {
                        return;
                    }
                    // Without looping, the pass ends and the play icon returns. With looping, the
                    // player rewinds, the bar resets to 0 and playback restarts.
                    if (!isAgain) {
                        isCompletion = true;
                        if (imgPaly != null) {
                            PlayImg(false);
                            imgPaly.setImageResource(R.drawable.oper_play);
                        }
                    } else {
                        isCompletion = false;
                        mp.seekTo(0);
                        pbDubStartdub.setProgress(0);
                        mp.start();
                    }
                    // Each finished pass adds one full length to time. setProgress then adds the
                    // current position on top.
                    time = time + mp.getDuration();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return false;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置进度条
     */
    private int setProgress() {
        long pos;
        int duration;
        int position = 0;
        if (mediaPlayer == null) {
            return 0;
        } else {
            position = mediaPlayer.getCurrentPosition();
            duration = mediaPlayer.getDuration();
        }
        // getDuration gives -1 when no length is known. In that case the tick updates nothing and
        // returns 0.
        if (duration == -1) {
            return 0;
        } else {
            if (question.getQuestionTime() <= 0) {//计算时长
                int time = TimeUitl.ssToMM(mediaPlayer.getDuration());
                tvPlayTime.setText(time + "");
            } else {//需要时长
                tvPlayTime.setText(question.getQuestionTime() + "");
            }
            if (pbDubStartdub != null && duration > 0) {
                // 1000L keeps the product a long. In int it would overflow for positions above
                // about 2147483 ms. Example: 15000 of 60000 ms → 250 of the bar's 1000.
                pos = 1000L * position / duration;
                pbDubStartdub.setProgress((int) pos);
            }
            if (tvTime != null && duration > 0) {
                if (!type.equals("check")) {//不是老师批改
                    // After completion, time already includes the pass. Example: earlier time 5000
                    // plus duration 30000 gives time 35000. With position 30000, 35000 − 30000 +
                    // 30000 = 35000 instead of 65000.
                    if (isCompletion) {//播放完成
                        spendTime = time - duration + position;
                    } else {
                        spendTime = time + position;
                    }
                    tvTime.setText("累计播放时长："
                            + StringHelper.stringForTime(spendTime));
                }
            }
            if (!type.equals("check")) {//不是老师查看
                // Each tick outside check mode rescores the question and hands it to the parent.
                updata();
                sendMsg();
            }
            return position;
        }
    }


    /**
     * Shows the stop icon while playing and the play icon otherwise. After unbind it does nothing.
     */
    private void PlayImg(boolean isPlay) {
        if (imgPaly != null) {
            if (isPlay) {
                imgPaly.setImageResource(R.drawable.oper_stop);
            } else {
                imgPaly.setImageResource(R.drawable.oper_play);
            }
        }
    }

    /**
     * 改变分数图标
     */
    private void changeScoreImg(int score) {
        // zonghe1 is the default for scores below 50. Example: 75 fails the 90 test, passes 70 and
        // gets zonghe3.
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
}
