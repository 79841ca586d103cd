/*
 * Gathers one task submission: the list of answers, a finish flag, the question IDs as a single
 * String, the student task ID and a date, each set and read without checks.
 */
package com.zalrino.sunnytask.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class postTaskBean  implements Serializable{

    /**
     * The getter returns this list itself, so callers that add answers through it change the bean.
     * It is null until setAnswerList runs.
     */
    private ArrayList<Question> AnswerList;

    private String IsFinish;

    private String QuestionIDs;

    private String StuTaskID;

    public String getStuTaskID()
    {
        return StuTaskID;
    }

    public void setStuTaskID(String stuTaskID)
    {
        StuTaskID = stuTaskID;
    }

    private String  date;

    public String getDate()
    {
        return date;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public ArrayList<Question> getAnswerList()
    {
        return AnswerList;
    }

    public void setAnswerList(ArrayList<Question> answerList)
    {
        AnswerList = answerList;
    }

    public String getIsFinish() {
        return IsFinish;
    }

    public void setIsFinish(String IsFinish) {
        this.IsFinish = IsFinish;
    }

    public String getQuestionIDs() {
        return QuestionIDs;
    }

    public void setQuestionIDs(String QuestionIDs) {
        this.QuestionIDs = QuestionIDs;
    }


}
