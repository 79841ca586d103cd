/*
 * Holds one question record as plain text: a title, a score and a finish flag, student-side
 * details (student task ID, name, submit date, time spent, student score), and ParentID and
 * QuestionID that link it to other records. Every field is a String whose getter and setter read
 * or write it directly, with no checks or conversion, so callers must parse numbers and dates
 * themselves.
 */
package com.zalrino.sunnytask.bean;

import java.io.Serializable;

/**
 * Implements Serializable without declaring serialVersionUID, so Java derives one from the class
 * shape. Adding, removing or renaming a field changes that value, and instances serialized before
 * the change then fail to deserialize.
 */
public class QuestionInfo implements Serializable
{

    /**
     * Each field is null until its setter runs, so a getter on an unfilled instance returns null
     * rather than an empty string.
     */
    private String QuestionTitle;
    private String IsFinish;
    private String QuestionScore;
    private String StuTaskID;
    private String TrueName;
    private String SubmitDate;
    private String SpendTime;
    private String StuScore;
    private String sc;
    private String enm;
    private String bkns;
    private String ParentID;
    private String QuestionID;

    public String getQuestionTitle()
    {
        return QuestionTitle;
    }

    public void setQuestionTitle(String questionTitle)
    {
        QuestionTitle = questionTitle;
    }

    public String getIsFinish()
    {
        return IsFinish;
    }

    public void setIsFinish(String isFinish)
    {
        IsFinish = isFinish;
    }

    public String getQuestionScore()
    {
        return QuestionScore;
    }

    public void setQuestionScore(String questionScore)
    {
        QuestionScore = questionScore;
    }

    public String getStuTaskID()
    {
        return StuTaskID;
    }

    public void setStuTaskID(String stuTaskID)
    {
        StuTaskID = stuTaskID;
    }

    public String getTrueName()
    {
        return TrueName;
    }

    public void setTrueName(String trueName)
    {
        TrueName = trueName;
    }

    public String getSubmitDate()
    {
        return SubmitDate;
    }

    public void setSubmitDate(String submitDate)
    {
        SubmitDate = submitDate;
    }

    public String getSpendTime()
    {
        return SpendTime;
    }

    public void setSpendTime(String spendTime)
    {
        SpendTime = spendTime;
    }

    public String getStuScore()
    {
        return StuScore;
    }

    public void setStuScore(String stuScore)
    {
        StuScore = stuScore;
    }

    public String getSc()
    {
        return sc;
    }

    public void setSc(String sc)
    {
        this.sc = sc;
    }

    public String getEnm()
    {
        return enm;
    }

    public void setEnm(String enm)
    {
        this.enm = enm;
    }

    public String getBkns()
    {
        return bkns;
    }

    public void setBkns(String bkns)
    {
        this.bkns = bkns;
    }

    public String getParentID()
    {
        return ParentID;
    }

    public void setParentID(String parentID)
    {
        ParentID = parentID;
    }

    public String getQuestionID()
    {
        return QuestionID;
    }

    public void setQuestionID(String questionID)
    {
        QuestionID = questionID;
    }
}
