/*
 * Builds a page of small questions by handing smallQuestions to buildPage; no voice evaluator is
 * used and no container is taken, so null goes in its place.
 */
package com.zalrino.sunnytask.widgets;

import android.app.Activity;
import android.content.Context;

import com.zalrino.sunnytask.bean.Question;

import java.util.List;

/**
 * 第 16 类题（Y16、S16、M16）：逐个小题作答，按小题数据选择选项或输入答案。
 * 页面与作答见 QuesBaseHolder.buildPage。
 */
public class QuesType16Holder extends QuesBaseHolder {

	public QuesType16Holder(Context context, Question question, int position, int count, String type, List<Question> smallQuestions, Activity activity) {
		super(context, question, position, activity);
		buildPage(question, position, count, type, null, smallQuestions, null);
	}
}
