/*
 * Holds one task as a student sees it: task and student-task IDs, title, type, subject, edition,
 * unit IDs, send time, deadline and remaining time, plus the student's score and state and an
 * integer Score. Every field except Score is a String that is set and returned as given, so
 * callers must parse times and numbers.
 */
package com.zalrino.sunnytask.bean;

public class TaskStuBean {

	private String ID;
	private String SendTime;
	private String tcName;
	private String Edition;
	private String bkns;
	/**
	 * UnitIDs is a single String, and the bean does no splitting, so any separator between IDs is
	 * up to the caller.
	 */
	private String UnitIDs;
	private String RemainTime;
	private String SubjectID;
	private String TaskID;
	private String TaskTitle;
	private String TaskType;
	private String Deadline;
	/**
	 * StuScore (text) and Score (int) are stored independently, and neither setter updates the
	 * other.
	 */
	private String StuScore;
	private String StuTaskState;
	private String StuTaskID;
	/**
	 * As a primitive, Score reads 0 until setScore is called, so a zero cannot tell an unset score
	 * from a real one.
	 */
	private int Score;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getSendTime() {
		return SendTime;
	}

	public void setSendTime(String sendTime) {
		SendTime = sendTime;
	}

	public String getTcName() {
		return tcName;
	}

	public void setTcName(String tcName) {
		this.tcName = tcName;
	}

	public String getEdition() {
		return Edition;
	}

	public void setEdition(String edition) {
		Edition = edition;
	}

	public String getBkns() {
		return bkns;
	}

	public void setBkns(String bkns) {
		this.bkns = bkns;
	}

	public String getUnitIDs() {
		return UnitIDs;
	}

	public void setUnitIDs(String unitIDs) {
		UnitIDs = unitIDs;
	}

	public String getRemainTime() {
		return RemainTime;
	}

	public void setRemainTime(String remainTime) {
		RemainTime = remainTime;
	}

	public String getSubjectID() {
		return SubjectID;
	}

	public void setSubjectID(String subjectID) {
		SubjectID = subjectID;
	}

	public String getTaskID() {
		return TaskID;
	}

	public void setTaskID(String taskID) {
		TaskID = taskID;
	}

	public String getTaskTitle() {
		return TaskTitle;
	}

	public void setTaskTitle(String taskTitle) {
		TaskTitle = taskTitle;
	}

	public String getTaskType() {
		return TaskType;
	}

	public void setTaskType(String taskType) {
		TaskType = taskType;
	}

	public String getDeadline() {
		return Deadline;
	}

	public void setDeadline(String deadline) {
		Deadline = deadline;
	}

	public String getStuScore() {
		return StuScore;
	}

	public void setStuScore(String stuScore) {
		StuScore = stuScore;
	}

	public String getStuTaskState() {
		return StuTaskState;
	}

	public void setStuTaskState(String stuTaskState) {
		StuTaskState = stuTaskState;
	}

	public String getStuTaskID() {
		return StuTaskID;
	}

	public void setStuTaskID(String stuTaskID) {
		StuTaskID = stuTaskID;
	}

	public int getScore() {
		return Score;
	}

	public void setScore(int score) {
		Score = score;
	}

}
