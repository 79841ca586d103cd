/*
 * Builds and drives the view for one fill-in question that is answered with an on-screen math
 * keyboard. The constructor inflates the layout and then logic() fills in the title, content and
 * keyboard and sets the look by the type string. The detail modes show the stored answer and a
 * verdict, "hightWrongLook" shows the wrong rate, and the answering modes enable input with a
 * blinking cursor. Keyboard callbacks edit the answer text, compare it with the expected answer
 * and set isRight and score. In "StuDoWork" they also write progress to the upload bean and the
 * local database, and in "reDone" the sure key locks the question and saves the redo result.
 */
package com.zalrino.sunnytask.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.adapter.MathKeyBoardAdapter;
import com.zalrino.sunnytask.bean.HomeworkBean;
import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.bean.UploadHomeworkBean;
import com.zalrino.sunnytask.callback.MyRequestCallBack;
import com.zalrino.sunnytask.dao.DataBaseUtil;
import com.zalrino.sunnytask.utils.DateDiff;
import com.zalrino.sunnytask.utils.QuestionUtil;
import com.zalrino.sunnytask.utils.StringUtils;
import com.lidroid.xutils.exception.HttpException;

public class QueTypeS24Holder extends QuesBaseHolder implements OnViewPagerListioner, View.OnClickListener {

    private GridView gv_keyboard;
    private TextView questionContent;
    private RelativeLayout resultRelativeLayout;
    private ImageView img_result;
    private TextView tv_result;
    private TextView input_tv;
    public EditText input_edt;
    public Animation animation;
    private MathKeyBoardAdapter keyBoardAdapter;
    /**
     * Expected answer, compared character for character with the text typed into input_tv.
     */
    private String answerString;
    private String stuAnswerString;
    /**
     * Result of the latest grading, shared by the keyboard callbacks: score is this question's
     * share of 100, and isRight is 1 when correct and 0 otherwise.
     */
    private int score;
    private int isRight;
    private TextView title;
    /**
     * Mode string from the caller; the values tested are TeaDetail, StuDetails, Exercise,
     * StuDoWork, reDone and hightWrongLook.
     */
    private String type;
    private Button submit;
    private boolean isSubmitWork;
    /**
     * Cursor view that blinks inside the input box while answering.
     */
    private View s24_tv_position;
    private RelativeLayout rl_input;
    private Question question;//Question for doWork（作业只需要把question抽出来即可）
    private TextView secoudContent;
    /**
     * Holds the same object as question, so state set through one is seen through the other.
     */
    private Question smallQuestion;
    private int position;
    private int questionCout;

    //小学24个可输入试题的构造方法
    public QueTypeS24Holder(Context context, Question parentQuestion, int i, int questionCout, String type, ViewGroup container, Activity mActivity) {
        super(context, parentQuestion, i,mActivity);
        question = parentQuestion;
        smallQuestion = parentQuestion;
        // One-based number for the title; for example i = 0 with questionCout 5 shows
        // "1、title(1/5)".
        position = i + 1;
        this.questionCout = questionCout;
        this.type = type;
        // initialize() has to run first because logic() uses the views it looks up.
        initialize(container);
        logic();
    }

    private void initialize(ViewGroup container) {
        try {
            setContainer(inflater.inflate(R.layout.item_homework_types24, container,false));
        }catch (Exception e){
            setContainer(inflater.inflate(R.layout.item_homework_types24, container,false));
        }
        title = (TextView) getContainer().findViewById(R.id.description_view);
        questionContent = (TextView) getContainer().findViewById(R.id.tv_father);
        secoudContent = (TextView) getContainer().findViewById(R.id.secoudcontent);
        input_tv = (TextView) getContainer().findViewById(R.id.input_tv);


        s24_tv_position=getContainer().findViewById(R.id.s24_tv_position);
        rl_input = (RelativeLayout) getContainer().findViewById(R.id.rl_input);
        // Border colour by mode; any other type keeps the layout's default background.
        if (type.equals("TeaDetail") || type.equals("StuDetails")){
            rl_input.setBackgroundResource(R.drawable.s_bg_edt_shape_black_corner);
        }else if (type.equals("Exercise") || type.equals("StuDoWork") || type.equals("reDone")){
            rl_input.setBackgroundResource(R.drawable.s_bg_edt_shape_oringe_corner);
        }
        gv_keyboard = (GridView) getContainer().findViewById(R.id.gv_keyboard);
        resultRelativeLayout = (RelativeLayout) getContainer().findViewById(R.id.relativeLayout_result);
        img_result = (ImageView) getContainer().findViewById(R.id.item_homework_score_type4_succeed);
        tv_result = (TextView) getContainer().findViewById(R.id.item_homework_score_type4_score_text);
    }

    private void logic() {
        // Starts the timer that add() and delete() read through DateDiff.getSeconds() to build the
        // spend time.
        DateDiff.setStartTime();
        title.setText(position + "、" + question.getQuestionTitle() + "(" + position + "/" + questionCout + ")");
        if (isSubmitWork&&type.equals("StuDoWork")){
            submit.setVisibility(View.VISIBLE);
        }
        questionContent.setText(smallQuestion.getQuestionContent());
        secoudContent.setText(smallQuestion.getSecondContent());
        keyBoardAdapter = new MathKeyBoardAdapter(context, type, S24KeyBoardOnclikLister);
        gv_keyboard.setAdapter(keyBoardAdapter);
        // Restores an existing student answer and marks the question finished so that onResult()
        // reports it as answered. In StuDoWork, the upload bean that add() and delete() update is
        // created here, from the question with or without a stored answer.
        if (type.equals("TeaDetail") || type.equals("StuDetails") || type.equals("StuDoWork")) {
            if (smallQuestion.getStuAnswer() != null) {
                stuAnswerString = smallQuestion.getStuAnswer().getAnswer();
                input_tv.setText(stuAnswerString);
                smallQuestion.setFinish(true);
                if (type.equals("StuDoWork")) {
                    uploadHomeworkBean = UploadHomeworkBean.getNoNullUploadHomeworkBean(question);
                }
            } else {
                if (type.equals("StuDoWork")) {
                    uploadHomeworkBean = UploadHomeworkBean.getNullUploadHomeworkBean(question);
                }
            }
        }
        // answerString has to be set before the verdict text below puts it into "正确答案：".
        getAnwserString();
        // Detail modes hide the keyboard and show the verdict instead; INVISIBLE keeps the
        // keyboard's space in the layout. A missing stored answer is shown as wrong.
        if (type.equals("TeaDetail") || type.equals("StuDetails")) {
            gv_keyboard.setVisibility(View.INVISIBLE);
            resultRelativeLayout.setVisibility(View.VISIBLE);
            if (smallQuestion.getStuAnswer() != null) {
                if (smallQuestion.getStuAnswer().getIsRight() == 1) {
                    img_result.setBackgroundResource(R.drawable.exercise_result_smile);
                    tv_result.setTextColor(Color.rgb(100, 169, 53));
                    if (type.equals("TeaDetail")) {
                        tv_result.setText("√");//√
                    } else if (type.equals("StuDetails")) {
                        tv_result.setText(context.getResources().getString(R.string.tis_answer_true));
                    }
                } else {
                    tv_result.setTextColor(Color.rgb(221, 97, 71));
                    tv_result.setText("正确答案：" + answerString);
                }
            } else {
                tv_result.setTextColor(Color.rgb(221, 97, 71));
                tv_result.setText("正确答案：" + answerString);
            }
        }

        // Review mode shows only the question's wrong rate with the sad icon.
        if (type.equals("hightWrongLook")) {
            gv_keyboard.setVisibility(View.INVISIBLE);
            resultRelativeLayout.setVisibility(View.VISIBLE);
            img_result.setBackgroundResource(R.drawable.exercise_result_cry);
            tv_result.setTextColor(Color.rgb(221, 97, 71));
            tv_result.setText("错误率：" + smallQuestion.getWrongRate() + "%");
        }
        // Answering modes make the box clickable and blink the cursor by fading alpha from 0 to 1
        // over 1000 ms, repeated up to 1000000 times.
        if (type.equals("Exercise") || type.equals("StuDoWork") || type.equals("reDone")) {
            rl_input.setOnClickListener(this);
            this.animation =
                    new AlphaAnimation(0,1);
            animation.setDuration(1000);//闪烁时间间隔　
            animation.setRepeatCount(1000000);//闪烁次数　
            s24_tv_position.setAnimation(animation);
            s24_tv_position.startAnimation(animation);
            s24_tv_position.setVisibility(View.VISIBLE);
            gv_keyboard.setVisibility(View.VISIBLE);
        }
    }

    private void getAnwserString() {
        // Uses only the first blank answer; an empty list would throw here.
        answerString = smallQuestion.getBlankAnswer().get(0).getAnswer();
    }

    @Override
    public void onPageChange() {
        super.onPageChange();
        if ((type.equals("reDone") && !smallQuestion.isFinish()) || type.equals("StuDoWork")) {
            s24_tv_position.requestFocus();
            s24_tv_position.setAnimation(animation);
            s24_tv_position.startAnimation(animation);
        }
    }

    @Override
    public boolean onResult() {
        // Tells the pager whether this question counts as answered.
        return smallQuestion.isFinish();
    }

    @Override
    public void onState(boolean state) {
        // animation is only created in the answering modes, so the other modes skip the restart.
        super.onState(state);
        if (animation != null) s24_tv_position.startAnimation(animation);
    }



    /**
     * Handed to the keyboard adapter, which calls sure, delete and add as keys are pressed.
     */
    private MathKeyBoardAdapter.KeyBordOnClikListener
            S24KeyBoardOnclikLister = new MathKeyBoardAdapter.KeyBordOnClikListener() {

        @Override
        public void sure() {
            boolean isOk = isRight();
            if (isOk) {
                img_result.setBackgroundResource(R.drawable.exercise_result_smile);
                tv_result.setTextColor(Color.rgb(100, 169, 53));
                tv_result.setText(context.getResources().getString(R.string.tis_answer_true));

            } else {
                img_result.setBackgroundResource(R.drawable.exercise_result_cry);
                tv_result.setTextColor(Color.rgb(221, 97, 71));
                tv_result.setText("正确答案：" + answerString);
            }
            if (type.equals("StuDoWork")) {
                resultRelativeLayout.setVisibility(View.INVISIBLE);
            }
            // Redo is graded once: the box is locked, the keyboard and cursor are hidden, the
            // result is saved and the question is marked finished.
            if (type.equals("reDone")) {
                rl_input.setBackgroundResource(R.drawable.s_bg_edt_shape_black_corner);
                rl_input.setOnClickListener(null);
                resultRelativeLayout.setVisibility(View.VISIBLE);
                gv_keyboard.setVisibility(View.INVISIBLE);
                s24_tv_position.setAnimation(null);
                s24_tv_position.setVisibility(View.GONE);
                // Both callbacks are empty, so the screen and the finish flag stay the same
                // whether the save succeeds or fails.
                QuestionUtil.SavaReDoAnswer(mActivity,context, smallQuestion, isRight, new MyRequestCallBack() {
                    @Override
                    public void onSuccess(String result, String tag) {

                    }

                    @Override
                    public void onFail(HttpException error, String msg, String tag) {

                    }
                });
                smallQuestion.setFinish(true);
            }
        }

        @Override
        public void delete() {
            // Removes the last character and grades the shorter text; when the box is already
            // empty, the answer counts as wrong with 0 points.
            String string = input_tv.getText().toString();
            if (!StringUtils.isEmpty(string)) {
                input_tv.setText(string.substring(0, string.length() - 1));
                boolean isOk = isRight();
                if (isOk) {
                    // isRight() has already set isRight to 1 here.
                    score = 100 / question.getMinQueCount();
                } else {
                    isRight = 0;
                    score = 0;
                }
            } else {
                isRight = 0;
                score = 0;
            }
            // In StuDoWork the edited text is saved even when it is now empty.
            if (type.equals("StuDoWork")) {
                stuAnswerString = input_tv.getText().toString();
                uploadHomeworkBean.setUploadHomeworkBean(stuAnswerString, score,
                        Integer.parseInt(uploadHomeworkBean.getSpendTime()) + DateDiff.getSeconds(), isRight);
                // The first edit creates the local record and later edits update it; it is then
                // written to the database.
                if (localHomeworkBean == null) {
                    localHomeworkBean = new HomeworkBean(question.getQuestionID(), question.getParentID(),
                            stuAnswerString,
                            String.valueOf(score), uploadHomeworkBean.getSpendTime(),
                            isRight, uploadHomeworkBean.getAnswerDate(), "0");
                } else {
                    localHomeworkBean.setHomeworkBean(stuAnswerString, score, uploadHomeworkBean.getSpendTime(), isRight, "0");
                }
                DataBaseUtil.insertQuestionBean(context, localHomeworkBean);
            }
        }

        @Override
        public void add(String textString, View keyboard) {
            // Appends the key's text to the answer and grades the whole new string.
            String orgString = input_tv.getText().toString();
            input_tv.setText(orgString + textString);
            stuAnswerString = input_tv.getText().toString();
            boolean isOk = isRight();
            if (isOk) {
                isRight = 1;
                // Integer division gives each question an equal share: a min question count of 4
                // gives 25 and 3 gives 33.
                score = 100 / question.getMinQueCount();
            } else {
                isRight = 0;
                score = 0;
            }
            if (type.equals("StuDoWork")) {
                uploadHomeworkBean.setUploadHomeworkBean(stuAnswerString, score,
                        Integer.parseInt(uploadHomeworkBean.getSpendTime()) + DateDiff.getSeconds(), isRight);
                if (localHomeworkBean == null) {
                    localHomeworkBean = new HomeworkBean(question.getQuestionID(), question.getParentID(),
                            stuAnswerString,
                            String.valueOf(score), uploadHomeworkBean.getSpendTime(),
                            isRight, uploadHomeworkBean.getAnswerDate(), "0");
                } else {
                    localHomeworkBean.setHomeworkBean(stuAnswerString, score, uploadHomeworkBean.getSpendTime(), isRight, "0");
                }
                // Restarting the clock here means the next edit adds only the seconds after this
                // one.
                DateDiff.setStartTime();
                DataBaseUtil.insertQuestionBean(context, localHomeworkBean);
            }
            // Any key press marks the question finished, whatever the mode.
            smallQuestion.setFinish(true);
        }

        // Exact string match with no trimming, so "12" and "12 " differ. It also sets the shared
        // isRight field as a side effect.
        private boolean isRight() {
            boolean result = true;
            if (answerString.equals(input_tv.getText().toString())) {
                isRight = 1;
                result = true;
            } else {
                isRight = 0;
                result = false;
            }
            return result;
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Tapping the input box gives focus to the cursor and restarts its blinking.
        switch (v.getId()) {
            case R.id.rl_input:
                s24_tv_position.requestFocus();
                s24_tv_position.setAnimation(animation);
                s24_tv_position.startAnimation(animation);
                break;
            default:
                break;
        }
    }
}
