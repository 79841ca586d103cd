/*
 * Row for one read-aloud round, stored through the xUtils database and uploaded alongside answers.
 * Student ID, task ID and answer date are taken from the current settings and clock when the
 * object is constructed, so a record built before the task changes keeps the old task ID.
 */
package com.zalrino.sunnytask.bean;

import com.zalrino.sunnytask.utils.DateDiff;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.lidroid.xutils.db.annotation.Id;

/**
 * 朗读题（Y11）一遍朗读的记录：保存在本地数据库，与作答一起上传
 */
public class ReadRecord {
	/**
	 * Primary key of the xUtils table.
	 */
	@Id
	private int id;
	private String StudentID = SharedPreferencesUtil.getUserID();
	private String TaskID = SharedPreferencesUtil.getStuTaskID();
	private String QuestionID;
	private String ParentID;
	/** 第几遍 */
	private String Round;
	/** 录音地址 */
	private String Url;
	private String StuScore;
	private String SpendTime;
	/**
	 * Stamped at construction, not when the round is saved or uploaded.
	 */
	private String AnswerDate = DateDiff.getCurrentTime();
	/** "1" 已上传 */
	private String IsSave = "0";

	public void setQuestionID(String questionID) {
		QuestionID = questionID;
	}

	public void setParentID(String parentID) {
		ParentID = parentID;
	}

	public void setRound(String round) {
		Round = round;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public void setStuScore(String stuScore) {
		StuScore = stuScore;
	}

	public void setSpendTime(String spendTime) {
		SpendTime = spendTime;
	}

	public String getIsSave() {
		return IsSave;
	}

	public void setIsSave(String isSave) {
		IsSave = isSave;
	}
}
