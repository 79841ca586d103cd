/*
 * Builds an answer-on-the-question page via buildPage; unlike most holders it takes no container
 * and passes null for it, as well as for voice and small questions.
 */
package com.zalrino.sunnytask.widgets;

import android.app.Activity;
import android.content.Context;

import com.zalrino.sunnytask.bean.Question;

/**
 * 第 14 类题（Y14、S14、M14）：作答在题上，按题目数据选择选项或输入答案。
 * 页面与作答见 QuesBaseHolder.buildPage。
 */
public class QuesType14Holder extends QuesBaseHolder {

	public QuesType14Holder(Context context, Question question, int position, int count, String type, Activity activity) {
		super(context, question, position, activity);
		buildPage(question, position, count, type, null, null, null);
	}
}
