/*
 * One student's answer to one question, stored through xUtils DbUtils. The constructors fill
 * StudentID and TaskID from SharedPreferencesUtil and turn numeric scores and times into strings.
 * The setHomeworkBean overloads rewrite only the answer fields, and setOtherHomeworkBean also
 * retargets the question and date. The static factories build a record from a Question, either
 * blank or from its stored answer, and getUploadHomeworkBean copies one into an
 * UploadHomeworkBean.
 */
package com.zalrino.sunnytask.bean;

import com.zalrino.sunnytask.utils.DateDiff;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;

import java.util.List;

public class HomeworkBean {
	/**
	 * DbUtils uses this field as the table's id column.
	 */
	@Id()
	private int id;
	private String StudentID;
	private String TaskID;
	private String QuestionID;
	private String ParentID;
	private String StuAnswer;
	private String StuScore;
	private String SpendTime;
	private int IsRight;
	private String AnswerDate;
	//判断数据是否保存
	private String IsSave;
	/**
	 * 所属模式
	 */
	private String QuestionModel;
	/*所选信息,选题和跟读*/
	@Transient
	private List<ReadRecord> minReadRecordList;
	@Transient
	private List<ReadRecord> readRecordList;
	public List<ReadRecord> getMinReadRecordList() {
		return minReadRecordList;
	}

	public void setMinReadRecordList(List<ReadRecord> minReadRecordList) {
		this.minReadRecordList = minReadRecordList;
	}
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public List<ReadRecord> getReadRecordList() {
		return readRecordList;
	}

	public void setReadRecordList(List<ReadRecord> readRecordList) {
		this.readRecordList = readRecordList;
	}

	/**
	 * 这一遍的次数
	 */
	public String getRound() {
		return Round;
	}

	public void setRound(String round) {
		Round = round;
	}
	/**
	 * Only the nine-argument constructor and setRound assign this.
	 */
	private String Round;
	public String getQuestionModel() {
		return QuestionModel;
	}

	public void setQuestionModel(String questionModel) {
		QuestionModel = questionModel;
	}

	/**
	 * Leaves every field at its default, including StudentID and TaskID, which only the other
	 * constructors fill.
	 */
	public HomeworkBean() {
		
	}
	/**
	 * StudentID and TaskID are read from SharedPreferencesUtil at construction, so a bean keeps
	 * whichever user and task were current then.
	 */
	public HomeworkBean( String questionID, String parentID,
			String stuAnswer, String stuScore, String spendTime, int isRight,
			String answerDate, String isSave) {
		StudentID = SharedPreferencesUtil.getUserID();
		TaskID = SharedPreferencesUtil.getStuTaskID();
		QuestionID = questionID;
		ParentID = parentID;
		StuAnswer = stuAnswer;
		StuScore = stuScore;
		SpendTime = spendTime;
		IsRight = isRight;
		AnswerDate = answerDate;
		IsSave = isSave;
	}
	
	/**
	 * The int score becomes a string, e.g. 5 gives "5".
	 */
	public HomeworkBean( String questionID, String parentID,
			String stuAnswer, int stuScore, String spendTime, int isRight,
			String answerDate, String isSave) {
		StudentID = SharedPreferencesUtil.getUserID();
		TaskID = SharedPreferencesUtil.getStuTaskID();
		QuestionID = questionID;
		ParentID = parentID;
		StuAnswer = stuAnswer;
		StuScore = String.valueOf(stuScore);
		SpendTime = spendTime;
		IsRight = isRight;
		AnswerDate = answerDate;
		IsSave = isSave;
	}
	/**
	 * Both score and time are ints here, e.g. spendTime 30 gives "30".
	 */
	public HomeworkBean( String questionID, String parentID,
			String stuAnswer, int stuScore, int spendTime, int isRight,
			String answerDate, String isSave) {
		StudentID = SharedPreferencesUtil.getUserID();
		TaskID = SharedPreferencesUtil.getStuTaskID();
		QuestionID = questionID;
		ParentID = parentID;
		StuAnswer = stuAnswer;
		StuScore = String.valueOf(stuScore);
		SpendTime = String.valueOf(spendTime);
		IsRight = isRight;
		AnswerDate = answerDate;
		IsSave = isSave;
	}

	public HomeworkBean( String questionID, String parentID,
			String stuAnswer, String stuScore, String spendTime, int isRight,
			String answerDate, String isSave, String round) {
		StudentID = SharedPreferencesUtil.getUserID();
		TaskID = SharedPreferencesUtil.getStuTaskID();
		QuestionID = questionID;
		ParentID = parentID;
		StuAnswer = stuAnswer;
		StuScore = stuScore;
		SpendTime = spendTime;
		IsRight = isRight;
		AnswerDate = answerDate;
		IsSave = isSave;
		Round = round;
	}
	public String getStudentID() {
		return StudentID;
	}
	public void setStudentID(String studentID) {
		StudentID = studentID;
	}
	public String getTaskID() {
		return TaskID;
	}
	public void setTaskID(String taskID) {
		TaskID = taskID;
	}
	public String getQuestionID() {
		return QuestionID;
	}
	public void setQuestionID(String questionID) {
		QuestionID = questionID;
	}
	public String getParentID() {
		return ParentID;
	}
	public void setParentID(String parentID) {
		ParentID = parentID;
	}
	public String getStuAnswer() {
		return StuAnswer;
	}
	public void setStuAnswer(String stuAnswer) {
		StuAnswer = stuAnswer;
	}
	public String getStuScore() {
		return StuScore;
	}
	public void setStuScore(String stuScore) {
		StuScore = stuScore;
	}
	public String getSpendTime() {
		return SpendTime;
	}
	public void setSpendTime(String spendTime) {
		SpendTime = spendTime;
	}
	public int getIsRight() {
		return IsRight;
	}
	public void setIsRight(int isRight) {
		IsRight = isRight;
	}
	public String getAnswerDate() {
		return AnswerDate;
	}
	public void setAnswerDate(String answerDate) {
		AnswerDate = answerDate;
	}
	public String getIsSave() {
		return IsSave;
	}
	public void setIsSave(String isSave) {
		IsSave = isSave;
	}
	
	/**
	 * Updates only the answer fields; the IDs, AnswerDate, Round and QuestionModel are left as
	 * they were.
	 */
	public void setHomeworkBean(String stuAnswer, int stuScore,
			String spendTime, int isRight, String isSave) {
		StuAnswer = stuAnswer;
		StuScore = String.valueOf(stuScore);
		SpendTime = spendTime;
		IsRight = isRight;
		IsSave = isSave;
	}
	/**
	 * The float time goes through String.valueOf, so 12.5f gives "12.5" and 3f gives "3.0".
	 */
	public void setHomeworkBean(String stuAnswer, int stuScore,
			float spendTime, int isRight, String isSave) {
		StuAnswer = stuAnswer;
		StuScore = String.valueOf(stuScore);
		SpendTime = String.valueOf(spendTime);
		IsRight = isRight;
		IsSave = isSave;
	}
	public void setHomeworkBean(String stuAnswer, String stuScore,
			String spendTime, int isRight, String isSave) {
		StuAnswer = stuAnswer;
		StuScore = stuScore;
		SpendTime = spendTime;
		IsRight = isRight;
		IsSave = isSave;
	}
	/**
	 * Points the record at another question while keeping StudentID, TaskID, Round and
	 * QuestionModel.
	 */
	public void setOtherHomeworkBean(String questionID, String parentID,
			String stuAnswer, String stuScore, String spendTime, int isRight,
			String answerDate, String isSave) {
		QuestionID = questionID;
		ParentID = parentID;
		StuAnswer = stuAnswer;
		StuScore = stuScore;
		SpendTime = spendTime;
		IsRight = isRight;
		AnswerDate = answerDate;
		IsSave = isSave;
	}
	public void setOtherHomeworkBean(String questionID, String parentID,
			String stuAnswer, int stuScore, float spendTime, int isRight,
			String answerDate, String isSave) {
		QuestionID = questionID;
		ParentID = parentID;
		StuAnswer = stuAnswer;
		StuScore = String.valueOf(stuScore);
		SpendTime = String.valueOf(spendTime);
		IsRight = isRight;
		AnswerDate = answerDate;
		IsSave = isSave;
	}
	
	/**
	 * Reads only the argument, not this bean; null gives null. QuestionModel is copied separately
	 * since the constructor call doesn't take it, and Round and the record lists are not carried
	 * over.
	 */
	public UploadHomeworkBean getUploadHomeworkBean(HomeworkBean homeworkBean){
		UploadHomeworkBean  uploadHomeworkBean = null;
		if(homeworkBean!=null){
			uploadHomeworkBean = new UploadHomeworkBean( homeworkBean.getQuestionID(), homeworkBean.getParentID(),
					homeworkBean.getStuAnswer(), homeworkBean.getStuScore(), homeworkBean.getSpendTime(), 
					homeworkBean.getIsRight(), homeworkBean.getAnswerDate(), homeworkBean.getIsSave());
			uploadHomeworkBean.setQuestionModel(homeworkBean.getQuestionModel());
		}
		
		return uploadHomeworkBean;
		
	}
	/**
	 * Blank answer: null answer, score "0", time "0", IsRight 0, the current time and IsSave "0".
	 */
	public static HomeworkBean getNullHomeworkBean(Question childQuestion) {
		
		return new HomeworkBean(childQuestion.getQuestionID(), childQuestion.getParentID(), 
				null, 0, "0", 0, DateDiff.getCurrentTime(), "0");
		
	}
	/**
	 * childQuestion.getStuAnswer() must be non-null; its IsDone value becomes IsSave.
	 */
	public static HomeworkBean getNONullHomeworkBean(Question childQuestion) {
		
		return new HomeworkBean(childQuestion.getQuestionID(), childQuestion.getParentID(), 
				childQuestion.getStuAnswer().getAnswer(), childQuestion.getStuAnswer().getStuScore(), childQuestion.getStuAnswer().getSpendTime(), 
				childQuestion.getStuAnswer().getIsRight(), childQuestion.getStuAnswer().getAnswerDate(), childQuestion.getStuAnswer().getIsDone());
		
	}
	
}
