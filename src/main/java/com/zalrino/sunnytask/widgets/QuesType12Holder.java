/*
 * Builds a single answer-on-the-question page by passing the question, its place in the list and
 * the caller's container to buildPage, without voice evaluation or small questions.
 */
package com.zalrino.sunnytask.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.zalrino.sunnytask.bean.Question;

/**
 * 第 12 类题（Y12、S12、M12）：作答在题上，按题目数据选择选项或输入答案。isSubmitWork 不影响本页。
 * 页面与作答见 QuesBaseHolder.buildPage。
 */
public class QuesType12Holder extends QuesBaseHolder {

	public QuesType12Holder(Context context, Question question, int position, int count, String type, boolean isSubmitWork, ViewGroup container, Activity activity) {
		super(context, question, position, activity);
		buildPage(question, position, count, type, null, null, container);
	}
}
