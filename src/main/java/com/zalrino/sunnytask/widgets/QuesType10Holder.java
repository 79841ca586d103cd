/*
 * Builds the page for a question answered on itself by passing it straight to buildPage, with no
 * voice evaluator and no small questions.
 */
package com.zalrino.sunnytask.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.zalrino.sunnytask.bean.Question;

/**
 * 第 10 类题（Y10、S10、M10）：作答在题上，按题目数据选择选项或输入答案。
 * 页面与作答见 QuesBaseHolder.buildPage。
 */
public class QuesType10Holder extends QuesBaseHolder {

	public QuesType10Holder(Context context, Question question, int position, int count, String type, ViewGroup container, Activity activity) {
		super(context, question, position, activity);
		buildPage(question, position, count, type, null, null, container);
	}
}
