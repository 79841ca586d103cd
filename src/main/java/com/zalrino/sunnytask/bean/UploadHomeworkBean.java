/*
 * Carries one answer in the shape sent to the server. The factory methods build it either as an
 * empty zero-score answer or from the answer stored on a Question, and setUploadHomeworkBean
 * overwrites the answer in place when the student answers again, restamping the time. Both
 * factories set IsSave to "0".
 */
package com.zalrino.sunnytask.bean;

import com.zalrino.sunnytask.utils.DateDiff;

/**
 * 向服务器上传的一道（小）题的作答
 */
public class UploadHomeworkBean {
	private String QuestionID;
	private String ParentID;
	private String StuAnswer;
	private String StuScore;
	private String SpendTime;
	private int IsRight;
	private String AnswerDate;
	private String IsSave;
	private String QuestionModel;

	public UploadHomeworkBean(String questionID, String parentID, String stuAnswer, String stuScore,
			String spendTime, int isRight, String answerDate, String isSave) {
		QuestionID = questionID;
		ParentID = parentID;
		StuAnswer = stuAnswer;
		StuScore = stuScore;
		SpendTime = spendTime;
		IsRight = isRight;
		AnswerDate = answerDate;
		IsSave = isSave;
	}

	/** 未作答：无答案，0分，用时0 */
	public static UploadHomeworkBean getNullUploadHomeworkBean(Question question) {
		// AnswerDate is set to now, so even an unanswered question carries a date; IsRight is 0.
		return new UploadHomeworkBean(question.getQuestionID(), question.getParentID(), null, "0", "0", 0,
				DateDiff.getCurrentTime(), "0");
	}

	/** 已作答：取题目上的学生作答（StuAnswer 不能为空） */
	public static UploadHomeworkBean getNoNullUploadHomeworkBean(Question question) {
		// A null StuAnswer makes the next line throw NullPointerException; score, time and date
		// are copied as the strings stored on the question.
		Question.StuAnswerInfo stuAnswer = question.getStuAnswer();
		return new UploadHomeworkBean(question.getQuestionID(), question.getParentID(), stuAnswer.getAnswer(),
				stuAnswer.getStuScore(), stuAnswer.getSpendTime(), stuAnswer.getIsRight(), stuAnswer.getAnswerDate(), "0");
	}

	/** 重新作答：答案、得分、用时（秒）、是否正确，作答时间为现在 */
	public void setUploadHomeworkBean(String stuAnswer, int stuScore, int spendTime, int isRight) {
		StuAnswer = stuAnswer;
		// Numbers are stored as decimal strings, e.g. a score of 5 and 37 seconds become "5" and
		// "37".
		StuScore = String.valueOf(stuScore);
		SpendTime = String.valueOf(spendTime);
		IsRight = isRight;
		// IsSave is left as it was; only the answer fields and the date change.
		AnswerDate = DateDiff.getCurrentTime();
	}

	public String getQuestionID() {
		return QuestionID;
	}

	public String getParentID() {
		return ParentID;
	}

	public String getStuAnswer() {
		return StuAnswer;
	}

	public String getSpendTime() {
		return SpendTime;
	}

	public String getAnswerDate() {
		return AnswerDate;
	}

	/**
	 * Neither the constructor nor the factories set the model, so it stays null until this is
	 * called.
	 */
	public void setQuestionModel(String questionModel) {
		QuestionModel = questionModel;
	}
}
