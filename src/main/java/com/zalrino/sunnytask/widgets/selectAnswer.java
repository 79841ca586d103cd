/*
 * Holds two option numbers for one choice question; both start at 0, which stands for none until a
 * setter changes them.
 */
package com.zalrino.sunnytask.widgets;

/**
 * 一道选择小题：所选选项与正确选项的序号（0 为没有）
 */
public class selectAnswer {
	private int selectAnswer;
	private int isAnswer;

	public int getSelectAnswer() {
		return selectAnswer;
	}

	public void setSelectAnswer(int selectAnswer) {
		this.selectAnswer = selectAnswer;
	}

	public int getIsAnswer() {
		return isAnswer;
	}

	public void setIsAnswer(int isAnswer) {
		this.isAnswer = isAnswer;
	}
}
