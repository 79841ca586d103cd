/*
 * The constructor builds the page with the shared VoiceEvaluate and only then sizes rounds from
 * parts. Each scored recording comes back through onRecorded, which counts the round for that
 * small question and stores the record both in memory and in the database.
 */
package com.zalrino.sunnytask.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.zalrino.sunnytask.activity.TaskDetailActivity;
import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.bean.ReadRecord;
import com.zalrino.sunnytask.dao.DataBaseUtil;
import com.zalrino.sunnytask.utils.DateDiff;
import com.zalrino.sunnytask.utils.VoiceEvaluate;

import java.util.List;

/**
 * 第 11 类题（Y11、S11、M11）：逐个小题朗读录音（共用的 VoiceEvaluate），每个小题各自评分。做作业时每读一遍
 * 记一条朗读记录（第几遍、录音地址、得分、用时），放进 TaskDetailActivity.ReadList 并存进本地数据库，与作答一起上传。
 */
public class QuesType11Holder extends QuesBaseHolder {
	/** 本页每个小题已读的遍数 */
	private int[] rounds;

	public QuesType11Holder(Context context, Question question, int position, int count, String type,
			List<Question> smallQuestions, ViewGroup container, Activity activity) {
		super(context, question, position, activity);
		buildPage(question, position, count, type, VoiceEvaluate.getVoiceEvaluate(context), smallQuestions, container);
		// Created after buildPage because its size comes from parts; slot i counts the reads of
		// the small question at index i of parts.
		rounds = new int[parts.size()];
	}

	@Override
	protected void onRecorded(int i, String url, int score) {
		// Outside homework, or on another screen, nothing is recorded and rounds is not advanced;
		// this check is also what lets the cast to TaskDetailActivity below hold.
		if (!mType.equals("StuDoWork") || !(mActivity instanceof TaskDetailActivity)) {
			return;
		}
		ReadRecord record = new ReadRecord();
		record.setQuestionID(parts.get(i).getQuestionID());
		record.setParentID(parts.get(i).getParentID());
		// Pre-increment: the first read of small question i is round "1", the next "2", and
		// rounds[i] keeps that value.
		record.setRound(String.valueOf(++rounds[i]));
		record.setUrl(url);
		record.setStuScore(String.valueOf(score));
		record.setSpendTime(String.valueOf(DateDiff.getSeconds()));
		((TaskDetailActivity) mActivity).ReadList.add(record);
		DataBaseUtil.insertReadRecord(context, record);
	}
}
