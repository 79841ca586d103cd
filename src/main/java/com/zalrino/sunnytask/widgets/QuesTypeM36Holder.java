/*
 * Builds a read-aloud page for the whole question with the caller's VoiceEvaluate; passing null
 * for smallQuestions keeps the recording and its score on the question itself.
 */
package com.zalrino.sunnytask.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.utils.VoiceEvaluate;

/**
 * M36 题：读题目内容录音，评分记在题上。
 * 页面与作答见 QuesBaseHolder.buildPage。
 */
public class QuesTypeM36Holder extends QuesBaseHolder {

	public QuesTypeM36Holder(Context context, Question question, int position, int count, String type, VoiceEvaluate voiceEvaluate, ViewGroup container, Activity activity) {
		super(context, question, position, activity);
		buildPage(question, position, count, type, voiceEvaluate, null, container);
	}
}
