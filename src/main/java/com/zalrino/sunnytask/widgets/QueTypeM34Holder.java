/*
 * Builds a question page whose answer form comes from the question data; its constructor takes the
 * mode first and the count before the position, and builds with no container.
 */
package com.zalrino.sunnytask.widgets;

import android.app.Activity;
import android.content.Context;

import com.zalrino.sunnytask.bean.Question;

/**
 * M34 题：作答在题上，按题目数据选择选项或输入答案。参数顺序是 QuestionPageAdapter 调用的顺序（模式在前，总数在位置前）。
 * 页面与作答见 QuesBaseHolder.buildPage。
 */
public class QueTypeM34Holder extends QuesBaseHolder {

	public QueTypeM34Holder(String type, Context context, Question question, int count, int position, Activity activity) {
		super(context, question, position, activity);
		buildPage(question, position, count, type, null, null, null);
	}
}
