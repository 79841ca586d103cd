/*
 * Builds a read-aloud page of small questions: the caller's VoiceEvaluate and smallQuestions both
 * go to buildPage along with the container, for recording and scoring per small question.
 */
package com.zalrino.sunnytask.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.utils.VoiceEvaluate;

import java.util.List;

/**
 * 第 2 类题（Y2、S2、M2）：逐个小题读内容录音，每个小题各自评分。
 * 页面与作答见 QuesBaseHolder.buildPage。
 */
public class QuesType2Holder extends QuesBaseHolder {

	public QuesType2Holder(Context context, Question question, int position, int count, String type, VoiceEvaluate voiceEvaluate, List<Question> smallQuestions, ViewGroup container, Activity activity) {
		super(context, question, position, activity);
		buildPage(question, position, count, type, voiceEvaluate, smallQuestions, container);
	}
}
