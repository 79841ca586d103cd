/*
 * Carries one question, its nested parts and the student's progress, and is Serializable so it can
 * travel in an Intent or Bundle. A parent question holds its child questions in SmallQuestions,
 * each a full Question. Choice options are in SelectList, blank answers in BlankAnswer, and the
 * student's stored answer in StuAnswer. Server fields come first, then the student's answer and
 * the teacher's comment, then flags the pages set while the question is on screen.
 */
package com.zalrino.sunnytask.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One question of a task as the server sends it (field names are the JSON keys) plus the
 * answer state the pages keep on it. A parent question has an empty ParentID.
 */
public class Question implements Serializable {
    private String QuestionID;
    private String ParentID;
    private String QuestionModel;
    private String QuestionTitle;
    private String QuestionContent;
    private String SecondContent;
    private String ImgUrl;
    private String Mp3Url;
    private String Mp4Url;
    private String UnitID;
    private String Unit;
    private String bkns;
    private int QuestionTime;
    /**
     * Position of the question among its siblings.
     */
    private int Sort;
    private int MinQueCount;
    private int WrongRate;
    private List<Question> SmallQuestions;
    private List<SelectList> SelectList;
    private List<BlankAnswerInfo> BlankAnswer;
    /**
     * The stored answer for this question, separate from the answer fields below, which the pages
     * write while the student works.
     */
    private StuAnswerInfo StuAnswer;
    // the student's answer
    private String Url;
    /**
     * Written only through its setter; nothing here reads it back.
     */
    private String CurrScoreUrl;
    private String StuContent;
    private int Score;
    private int OnceTimeScore;
    /**
     * An int rather than a boolean; isRight returns it as is, so callers compare numbers.
     */
    private int IsRight;
    private int SpendTime;
    /**
     * A boolean here, while StuAnswerInfo keeps its own IsDone as a String; the two are separate
     * and not synced.
     */
    private boolean IsDone;
    // the teacher's comment
    private String Cont;
    /**
     * The teacher's rating groups, each a ratingBean, the type whose Leval labels
     * RatingPrantItemAdpter shows.
     */
    private ArrayList<ratingBean> Eval;
    // page state
    private boolean Finish;
    /**
     * Selection of the whole question, separate from the Select flag of each option in SelectList.
     */
    private boolean Select;
    private boolean LayoutClickable;
    private boolean QuestionWorkOK;

    public String getQuestionID() { return QuestionID; }
    public String getParentID() { return ParentID; }
    public String getQuestionModel() { return QuestionModel; }
    public void setQuestionModel(String questionModel) { QuestionModel = questionModel; }
    public String getQuestionTitle() { return QuestionTitle; }
    public String getQuestionContent() { return QuestionContent; }
    public String getSecondContent() { return SecondContent; }
    public String getImgUrl() { return ImgUrl; }
    public String getMp3Url() { return Mp3Url; }
    public String getMp4Url() { return Mp4Url; }
    public String getUnitID() { return UnitID; }
    public String getUnit() { return Unit; }
    public String getBkns() { return bkns; }
    public int getQuestionTime() { return QuestionTime; }
    public int getSort() { return Sort; }
    public int getMinQueCount() { return MinQueCount; }
    public int getWrongRate() { return WrongRate; }
    public List<Question> getSmallQuestions() { return SmallQuestions; }
    public List<SelectList> getSelectList() { return SelectList; }
    public List<BlankAnswerInfo> getBlankAnswer() { return BlankAnswer; }
    public StuAnswerInfo getStuAnswer() { return StuAnswer; }
    public void setStuAnswer(StuAnswerInfo stuAnswer) { StuAnswer = stuAnswer; }
    public String getUrl() { return Url; }
    public void setUrl(String url) { Url = url; }
    public void setCurrScoreUrl(String currScoreUrl) { CurrScoreUrl = currScoreUrl; }
    public String getStuContent() { return StuContent; }
    public void setStuContent(String stuContent) { StuContent = stuContent; }
    public int getScore() { return Score; }
    public void setScore(int score) { Score = score; }
    public void setOnceTimeScore(int onceTimeScore) { OnceTimeScore = onceTimeScore; }
    /**
     * Despite the "is" prefix this returns the int IsRight.
     */
    public int isRight() { return IsRight; }
    public void setIsRight(int isRight) { IsRight = isRight; }
    /**
     * Writes the same field as setIsRight.
     */
    public void setRight(int right) { IsRight = right; }
    public int getSpendTime() { return SpendTime; }
    public void setSpendTime(int spendTime) { SpendTime = spendTime; }
    public boolean isDone() { return IsDone; }
    public void setDone(boolean done) { IsDone = done; }
    public String getCont() { return Cont; }
    public ArrayList<ratingBean> getEval() { return Eval; }
    public boolean isFinish() { return Finish; }
    public void setFinish(boolean finish) { Finish = finish; }
    public boolean isSelect() { return Select; }
    public void setSelect(boolean select) { Select = select; }
    public boolean isLayoutClickable() { return LayoutClickable; }
    public void setLayoutClickable(boolean layoutClickable) { LayoutClickable = layoutClickable; }
    public void setQuestionWorkOK(boolean questionWorkOK) { QuestionWorkOK = questionWorkOK; }

    /** One option of a choice question; IsAnswer is 1 for the right one. */
    public static class SelectList implements Serializable {
        /**
         * Option order; QuesType18Adapter turns it into the letter shown through
         * QuestionUtil.getABCDEFG.
         */
        private int Sort;
        private int IsAnswer;
        /**
         * Set by the page when the student picks the option; QuesType18Adapter draws it as the
         * pressed background.
         */
        private boolean Select;
        /**
         * Either the option text or the name of an image file in the unit's resources;
         * QuesType18Adapter checks for the file first.
         */
        private String SelectItem;

        public int getSort() { return Sort; }
        public String getSelectItem() { return SelectItem; }
        public int getIsAnswer() { return IsAnswer; }
        public boolean isSelect() { return Select; }
        public void setSelect(boolean select) { Select = select; }
    }

    /** The right answer of a blank. */
    public static class BlankAnswerInfo implements Serializable {
        private String Answer;

        public String getAnswer() { return Answer; }
    }

    /** The student's stored answer of a question page. */
    public static class StuAnswerInfo implements Serializable {
        /**
         * All fields are text except IsRight, so score and spend time must be parsed before doing
         * arithmetic on them.
         */
        private String Answer;
        private String StuScore;
        private String SpendTime;
        private int IsRight;
        private String AnswerDate;
        /**
         * A String here, unlike the boolean IsDone on Question.
         */
        private String IsDone;

        public String getAnswer() { return Answer; }
        public void setAnswer(String answer) { Answer = answer; }
        public String getStuScore() { return StuScore; }
        public void setStuScore(String stuScore) { StuScore = stuScore; }
        public String getSpendTime() { return SpendTime; }
        public void setSpendTime(String spendTime) { SpendTime = spendTime; }
        public int getIsRight() { return IsRight; }
        public void setIsRight(int isRight) { IsRight = isRight; }
        public String getAnswerDate() { return AnswerDate; }
        public void setAnswerDate(String answerDate) { AnswerDate = answerDate; }
        public String getIsDone() { return IsDone; }
        public void setIsDone(String isDone) { IsDone = isDone; }
    }
}
