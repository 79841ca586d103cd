/*
 * Builds a page of small questions with no container parameter: buildPage gets smallQuestions,
 * null for the container and null for the voice evaluator.
 */
package com.zalrino.sunnytask.widgets;

import android.app.Activity;
import android.content.Context;

import com.zalrino.sunnytask.bean.Question;

import java.util.List;

/**
 * 第 8 类题（Y8、S8、M8）：逐个小题作答，按小题数据选择选项或输入答案。
 * 页面与作答见 QuesBaseHolder.buildPage。
 */
public class QuesType8Holder extends QuesBaseHolder {

	public QuesType8Holder(Context context, Question question, int position, int count, String type, List<Question> smallQuestions, Activity activity) {
		super(context, question, position, activity);
		buildPage(question, position, count, type, null, smallQuestions, null);
	}
}
