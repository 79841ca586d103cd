/*
 * Builds a page of small questions, each answered on its own: buildPage gets smallQuestions and
 * the caller's container, and null where a voice evaluator would go.
 */
package com.zalrino.sunnytask.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.zalrino.sunnytask.bean.Question;

import java.util.List;

/**
 * 第 17 类题（Y17、S17、M17）：逐个小题作答，按小题数据选择选项或输入答案。
 * 页面与作答见 QuesBaseHolder.buildPage。
 */
public class QuesType17Holder extends QuesBaseHolder {

	public QuesType17Holder(Context context, Question question, int position, int count, String type, List<Question> smallQuestions, ViewGroup container, Activity activity) {
		super(context, question, position, activity);
		buildPage(question, position, count, type, null, smallQuestions, container);
	}
}
