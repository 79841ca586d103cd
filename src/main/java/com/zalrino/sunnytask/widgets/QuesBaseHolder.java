package com.zalrino.sunnytask.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.sunnytask.activity.TaskDetailActivity;
import com.zalrino.sunnytask.bean.HomeworkBean;
import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.bean.UploadHomeworkBean;
import com.zalrino.sunnytask.utils.DateDiff;

import java.util.ArrayList;
import java.util.List;

/**
 * 做题页 holder 的基类：页面视图、结果区（图标与文字）、返回图标，以及本页作答的上传与本地记录。
 * 构建时把自己登记为 TaskDetailActivity 第 position 页的监听。
 */
public abstract class QuesBaseHolder implements OnViewPagerListioner, View.OnClickListener {
	protected Context context;
	protected LayoutInflater inflater;
	protected Activity mActivity;
	private int mPosition;
	private View container;
	private ImageView backImg;
	private RelativeLayout result;
	private ImageView evaluate;
	private TextView score;
	private OnPublicBackResultListioner mOnPublicBackResultListioner;
	/** StuDoWork：作答在本页这道题上时的上传与本地记录 */
	protected UploadHomeworkBean uploadHomeworkBean;
	protected HomeworkBean localHomeworkBean;
	/** StuDoWork：按小题顺序，每道小题一条上传与本地记录 */
	protected List<UploadHomeworkBean> bigQueuploadHomeworkBeans = new ArrayList<UploadHomeworkBean>();
	protected List<HomeworkBean> localHomeworkBeanList = new ArrayList<HomeworkBean>();

	public QuesBaseHolder(Context context, Question question, int position, Activity activity) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		mActivity = activity;
		mPosition = position;
		TaskDetailActivity.setmViewPagerListioner(this, position);
	}

	public Context getContext() {
		return context;
	}

	public View getContainer() {
		return container;
	}

	public void setContainer(View container) {
		this.container = container;
	}

	public void setBackImg(ImageView backImg) {
		this.backImg = backImg;
		backImg.setOnClickListener(this);
	}

	public RelativeLayout getResult() {
		return result;
	}

	public void setResult(RelativeLayout result) {
		this.result = result;
	}

	public ImageView getEvaluate() {
		return evaluate;
	}

	public void setEvaluate(ImageView evaluate) {
		this.evaluate = evaluate;
	}

	public TextView getScore() {
		return score;
	}

	public void setScore(TextView score) {
		this.score = score;
	}

	/** 隐藏结果区 */
	public void ResultGone() {
		result.setVisibility(View.GONE);
	}

	public void setmOnPublicBackResultListioner(OnPublicBackResultListioner listener) {
		mOnPublicBackResultListioner = listener;
	}

	/** 题目内容（html）放进适应屏幕宽度的页面 */
	public String getHtmlData(String body) {
		return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
				+ "<style>img{max-width:100%;height:auto;}</style></head><body>" + body + "</body></html>";
	}

	@Override
	public void onClick(View v) {
		if (v == backImg && mOnPublicBackResultListioner != null) {
			mOnPublicBackResultListioner.onBack();
		}
	}

	@Override
	public int onPosition() {
		return mPosition;
	}

	/** 翻到这一页时从现在开始计用时 */
	@Override
	public void onPageChange() {
		DateDiff.setStartTime();
	}

	@Override
	public void onState(boolean state) {
	}

	@Override
	public void onDestrory() {
	}
}
