/*
 * Serializable container for a list of questions plus a send date, three string fields named ys,
 * tj and sc, and two int values IsEvaluate and IsEnable, with getters and setters and no other
 * logic.
 */
package com.zalrino.sunnytask.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class QuestionBean implements Serializable{
	/**
	 * The setter stores the caller's list itself, so later changes to that list show through
	 * getQlist.
	 */
	private ArrayList<Question> Qlist;
	private String sendDate;
	private String ys;
	private String tj;
	private String sc;
	private int IsEvaluate;
	private int IsEnable;
	public int getIsEvaluate() {
		return IsEvaluate;
	}

	public void setIsEvaluate(int isEvaluate) {
		IsEvaluate = isEvaluate;
	}

	public int getIsEnable() {
		return IsEnable;
	}

	public void setIsEnable(int isEnable) {
		IsEnable = isEnable;
	}

	public String getSendDate() {
		return sendDate;
	}

	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}

	public String getYs() {
		return ys;
	}

	public void setYs(String ys) {
		this.ys = ys;
	}

	public String getTj() {
		return tj;
	}

	public void setTj(String tj) {
		this.tj = tj;
	}

	public String getSc() {
		return sc;
	}

	public void setSc(String sc) {
		this.sc = sc;
	}

	public ArrayList<Question> getQlist() {
		return Qlist;
	}

	public void setQlist(ArrayList<Question> qlist) {
		Qlist = qlist;
	}

}
