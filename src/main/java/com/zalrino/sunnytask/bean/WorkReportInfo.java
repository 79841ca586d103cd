/*
 * Read-only report of one submitted task: student name, score, time spent, submit date, whether
 * wrong questions exist, and the per-question list.
 */
package com.zalrino.sunnytask.bean;

import java.util.ArrayList;

/**
 * 作业报告（GetStuTaskReport 的 Data）
 */
public class WorkReportInfo {
	private String TrueName;
	private String StuScore;
	/** 用时，秒 */
	private String SpendTime;
	private String SubmitDate;
	/** "0"/"false" 表示没有错题 */
	private String HasWrongQue;
	private ArrayList<QuestionInfo> QuestionList;

	public String getTrueName() {
		return TrueName;
	}

	public String getStuScore() {
		return StuScore;
	}

	public String getSpendTime() {
		return SpendTime;
	}

	public String getSubmitDate() {
		return SubmitDate;
	}

	/**
	 * Returned as text rather than a boolean, so callers compare the string instead of parsing it.
	 */
	public String getHasWrongQue() {
		return HasWrongQue;
	}

	public ArrayList<QuestionInfo> getQuestionList() {
		return QuestionList;
	}
}
