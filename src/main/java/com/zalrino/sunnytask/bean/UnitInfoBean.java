/*
 * Holds a unit's ID, name, count of selected questions and its question list, all read-only
 * through getters.
 */
package com.zalrino.sunnytask.bean;

import java.util.ArrayList;

/**
 * 书中的一个单元及其题目（练习目录）
 */
public class UnitInfoBean {
	private String UnitId;
	private String UnitName;
	private int NumSelected;
	private ArrayList<QuestionInfo> QuestionList;

	public String getUnitId() {
		return UnitId;
	}

	public String getUnitName() {
		return UnitName;
	}

	/** 已选题数 */
	public int getNumSelected() {
		return NumSelected;
	}

	/**
	 * Returns the stored list itself, so changes made by callers show in this bean.
	 */
	public ArrayList<QuestionInfo> getQuestionList() {
		return QuestionList;
	}
}
