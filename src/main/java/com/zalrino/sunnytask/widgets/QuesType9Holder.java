/*
 * Builds a page of small questions via buildPage with the caller's container; like QuesType3Holder
 * it takes activity before container, and it passes no voice evaluator.
 */
package com.zalrino.sunnytask.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.zalrino.sunnytask.bean.Question;

import java.util.List;

/**
 * 第 9 类题（Y9、S9、M9）：逐个小题作答，按小题数据选择选项或输入答案。
 * 页面与作答见 QuesBaseHolder.buildPage。
 */
public class QuesType9Holder extends QuesBaseHolder {

	public QuesType9Holder(Context context, Question question, int position, int count, String type, List<Question> smallQuestions, Activity activity, ViewGroup container) {
		super(context, question, position, activity);
		buildPage(question, position, count, type, null, smallQuestions, container);
	}
}
