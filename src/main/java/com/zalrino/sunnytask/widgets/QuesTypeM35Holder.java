/*
 * Builds a sentence-by-sentence read-aloud page: the caller's VoiceEvaluate and the sentences as
 * smallQuestions both go to buildPage with the container, so each sentence is recorded and scored
 * on its own.
 */
package com.zalrino.sunnytask.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.utils.VoiceEvaluate;

import java.util.List;

/**
 * M35 题：逐句（小题）朗读录音，每句各自评分。
 * 页面与作答见 QuesBaseHolder.buildPage。
 */
public class QuesTypeM35Holder extends QuesBaseHolder {

	public QuesTypeM35Holder(Context context, Question question, int position, int count, String type, VoiceEvaluate voiceEvaluate, List<Question> smallQuestions, ViewGroup container, Activity activity) {
		super(context, question, position, activity);
		buildPage(question, position, count, type, voiceEvaluate, smallQuestions, container);
	}
}
