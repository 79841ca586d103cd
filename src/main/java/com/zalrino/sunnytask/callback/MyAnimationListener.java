/*
 * Ties the upload of answers and read records to the start of the loading dialog's animation.
 * uploadHomeworkList is what gets sent, while uploadHomeworkBeans is the wider set marked saved in
 * the database on success. Success and failure both close the dialog and post one message code to
 * the handler; with isBack set the same code is posted either way.
 */
package com.zalrino.sunnytask.callback;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;

import com.zalrino.sunnytask.activity.TaskDetailActivity;
import com.zalrino.sunnytask.bean.ReadRecord;
import com.zalrino.sunnytask.bean.UploadHomeworkBean;
import com.zalrino.sunnytask.dao.DataBaseUtil;
import com.zalrino.sunnytask.utils.QuestionUtil;
import com.zalrino.sunnytask.widgets.MyGifLoadingDilog;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传动画开始时上传作答与朗读记录，成功后本地的这些作答（含没有答案的）都标为已上传。结束后关闭对话框：返回时关闭做题页（作答仍在本地），
 * 提交时显示结果页（成功 17895697，失败 17895698）。
 */
public class MyAnimationListener extends AnimatorListenerAdapter {
	private final List<UploadHomeworkBean> uploadHomeworkBeans;
	private final List<UploadHomeworkBean> uploadHomeworkList;
	private final List<ReadRecord> readList;
	private final Handler handler;
	private final TaskDetailActivity activity;
	private final boolean isBack;
	private final MyGifLoadingDilog dialog;

	public MyAnimationListener(List<UploadHomeworkBean> uploadHomeworkBeans, List<UploadHomeworkBean> uploadHomeworkList,
			List<ReadRecord> readList, Handler handler, TaskDetailActivity activity, boolean isBack, MyGifLoadingDilog dialog) {
		this.uploadHomeworkBeans = uploadHomeworkBeans;
		this.uploadHomeworkList = uploadHomeworkList;
		this.readList = readList;
		this.handler = handler;
		this.activity = activity;
		this.isBack = isBack;
		this.dialog = dialog;
	}

	@Override
	public void onAnimationStart(Animator animation) {
		// Called each time the animator is started, and each call sends another upload.
		QuestionUtil.AndroidUploadStuAnswerList(activity.getApplicationContext(), uploadHomeworkList, readList,
				new MyRequestCallBack() {
					@Override
					public void onSuccess(String result, String tag) {
						// 没有答案而未上传的本地记录也已处理完
						DataBaseUtil.updateSaved(activity.getApplicationContext(), uploadHomeworkBeans, new ArrayList<ReadRecord>());
						dialog.dismiss();
						// With isBack set, success and failure post the same code, so the page
						// leaves without showing a result.
						handler.sendEmptyMessage(isBack ? 1118485 : 17895697);
					}

					@Override
					public void onFail(HttpException error, String msg, String tag) {
						dialog.dismiss();
						// No rows are marked on failure, so they keep IsSave "0" and
						// findUnSaveQuestionList will return them again.
						handler.sendEmptyMessage(isBack ? 1118485 : 17895698);
					}
				});
	}
}
