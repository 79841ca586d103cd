/*
 * Builds an answer-on-the-question page through buildPage; this constructor takes activity before
 * container, the reverse of most sibling holders, so callers must order those arguments
 * accordingly.
 */
package com.zalrino.sunnytask.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.zalrino.sunnytask.bean.Question;

/**
 * 第 3 类题（Y3、S3、M3）：作答在题上，按题目数据选择选项或输入答案。
 * 页面与作答见 QuesBaseHolder.buildPage。
 */
public class QuesType3Holder extends QuesBaseHolder {

	public QuesType3Holder(Context context, Question question, int position, int count, String type, Activity activity, ViewGroup container) {
		super(context, question, position, activity);
		buildPage(question, position, count, type, null, null, container);
	}
}
