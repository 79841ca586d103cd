/*
 * Shows the end-of-task result screen inside TaskDetailActivity. Its arguments give the number of
 * unanswered questions and whether the answers uploaded, and these set the text and whether
 * submitting is allowed. After a failed upload, tapping the animated image retries through
 * QuestionUtil, which reports back through the handler; the handler switches the screen to its
 * success or failure state and clears mIsUploading, which the click code also reads. The left
 * button returns to the question pager, and the right button posts the final score and time, then
 * on success deletes the local task and opens the report.
 */
package com.zalrino.sunnytask.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.activity.TaskDetailActivity;
import com.zalrino.sunnytask.activity.TaskReportActivity;
import com.zalrino.sunnytask.config.Config;
import com.zalrino.sunnytask.dao.DataBaseUtil;
import com.zalrino.sunnytask.utils.MediaPlayerUtil;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.MyProgressDialog;
import com.zalrino.sunnytask.utils.QuestionUtil;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import xl.kings.gif.ExtGifImageView;

public class SummitResultFragment extends BaseFragment {
	private RelativeLayout work_submmit_rl;
	private TextView work_submmit_tv,tx_tis;
	private Button submmit_bt_left, submmit_bt_right;
	/**
	 * Stays 0 when no arguments are passed, which keeps the layout's default finished-task look.
	 */
	private int numForUndone;// 未完成的题目数量
	private MyProgressDialog dialog;
	private Handler handler;
	ExtGifImageView gif_upload;
	private LinearLayout ll_tissave;
	TaskDetailActivity s_TaskDetailActivity;
	private View layout;
	/**
	 * Set true when a retry starts and set back to false by either handler message; while it is
	 * true, retry and continue taps do nothing.
	 */
	public boolean mIsUploading ;	
	/**
	 * Starts true, so a fragment created without arguments shows the uploaded state.
	 */
	private boolean isUploadSuccess=true;
	SpannableStringBuilder spannableStringBuilder;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		Log.e("HH", "SummitResultFragment COME");
		// Without a parent container no view is inflated and the fragment has no UI.
		if (container == null) {
			return null;
		}
		layout = inflater.inflate(R.layout.fragment_submmit, container, false);
		
		work_submmit_rl = (RelativeLayout) layout.findViewById(R.id.work_submmit_rl);
		work_submmit_tv = (TextView) layout.findViewById(R.id.work_submmit_tv);
		submmit_bt_left = (Button) layout.findViewById(R.id.submmit_bt_left);
		tx_tis = (TextView) layout.findViewById(R.id.tx_tis);
		ll_tissave = (LinearLayout) layout.findViewById(R.id.ll_tissave);
		submmit_bt_left.setOnClickListener(this);
		submmit_bt_right = (Button) layout.findViewById(R.id.submmit_bt_right);
		submmit_bt_right.setOnClickListener(this);
		gif_upload = (ExtGifImageView)layout.findViewById(R.id.gif_upload);
			
		s_TaskDetailActivity =(TaskDetailActivity)getActivity();
		
		if (getArguments() != null) {
			numForUndone = getArguments().getInt("numForUndone");	
			// Bundle.getBoolean returns false for a missing key, so a bundle lacking this key
			// gives the failure state.
			isUploadSuccess=getArguments().getBoolean("isUploadSuccess");			
		}
		
		// Only the unfinished case restyles the screen; with zero undone questions the layout's
		// own background and labels stay.
		if (numForUndone > 0) {
			work_submmit_rl.setBackgroundResource(R.drawable.bg_submmit_unfinish);
			work_submmit_tv.setText("很遗憾\n还有" + numForUndone + "题未完成哦！");
			work_submmit_tv.setTextColor(Color.rgb(255, 255, 255));
			submmit_bt_left.setText("继续做题");
			submmit_bt_left.setTextColor(Color.rgb(55, 205, 242));	
			submmit_bt_right.setText("提交");
			submmit_bt_right.setTextColor(Color.rgb(102, 102, 102));			
		} 
			
		// Built once and reused both here and by the handler's failure case.
		spannableStringBuilder= new  SpannableStringBuilder();
		spannableStringBuilder.append("有题目上传失败啦！");
		spannableStringBuilder.append("点击上传   ");
		spannableStringBuilder.append(">>");
		// The first sentence is 9 characters (0 to 9, white); "click upload" is 4 characters plus
		// three spaces (9 to 16); so 9 to 14 is yellow bold over the four characters and one
		// space, 14 to 16 covers the other two spaces, and ">>" starts at 16.
		spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 9, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.WHITE), 14, 16, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.rgb(255,233,118)), 9, 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 9, 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
		
		// On success the submit button is active and the image ignores taps; on failure submit is
		// dimmed and disabled, the hint row appears, the image becomes the retry button and the
		// failure sound plays.
		if (isUploadSuccess){
			gif_upload.setEnabled(false);
			submmit_bt_right.setAlpha(1.0f);
			submmit_bt_right.setEnabled(true);					
		}else {		
			submmit_bt_right.setAlpha(0.5f);
			submmit_bt_right.setEnabled(false);
			ll_tissave.setVisibility(View.VISIBLE);	
			gif_upload.setEnabled(true);
		    gif_upload.setGifs(R.drawable.gif_upload_fail, R.drawable.gif_upload_fail);	
		    gif_upload.setOnClickListener(this);  
		   
			tx_tis.setText(spannableStringBuilder);
			MediaPlayerUtil.play(getActivity(), "audio/uploadfail.mp3");			
		}
			
		createHandler();
		return layout;
		
	}

	private void createHandler() {
		
		// A Handler built without a Looper binds to the thread running onCreateView, the main
		// thread, so the view changes below run on the UI thread.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				// Upload retry succeeded: show the success image, stop further retries and unlock
				// submitting.
				case 17895718:// 上传成功
					gif_upload.setGifs(R.drawable.gif_upload_successed, R.drawable.gif_upload_successed);
					gif_upload.setEnabled(false);
					isUploadSuccess=true;	
					tx_tis.setText("太棒了！所有题目已保存成功！");
					submmit_bt_right.setAlpha(1.0f);
					submmit_bt_right.setEnabled(true);
					mIsUploading = false;						
					break;

				// Retry failed again: restore the same failure state onCreateView sets up,
				// including the click listener on the image.
				case 17895719:// 上传失败
					MediaPlayerUtil.play(getActivity(), "audio/uploadfail.mp3");
					gif_upload.setGifs(R.drawable.gif_upload_fail, R.drawable.gif_upload_fail);
					tx_tis.setText(spannableStringBuilder);
					gif_upload.setEnabled(true);
					gif_upload.setOnClickListener(SummitResultFragment.this);
					submmit_bt_right.setAlpha(0.5f);
					submmit_bt_right.setEnabled(false);
					mIsUploading = false;
					break;

				default:
					break;
				}
				return false;
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.gif_upload:
			// Ignores taps while a retry is already running, so only one upload is in flight.
			if (mIsUploading == false){
				Log.i("test","上传");
				mIsUploading = true;
				// Stops the failure sound before the uploading animation starts.
				MediaPlayerUtil.stop();//先把音频停止
				gif_upload.setGifs(R.drawable.gif_upload_ing, R.drawable.gif_upload_ing);
				tx_tis.setText("有题目上传失败啦！保存中...");
				try {
					// The outcome is not returned here; it arrives later as a message to handler.
					QuestionUtil.AndroidUploadStuAnswerListAgain(s_TaskDetailActivity.uploadHomeworkList,
					s_TaskDetailActivity.ReadList, handler, s_TaskDetailActivity.getApplicationContext(),
					gif_upload);
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}
			break;
		case R.id.submmit_bt_left:
			if (mIsUploading == false){
				// Moves the pager to the first unanswered question, or to the first question when
				// all are answered.
				if (numForUndone > 0) {// 有未完成的，跳转到未完成的位置
					s_TaskDetailActivity.viewPager.setCurrentItem(s_TaskDetailActivity.firstUnFinishPosition);
				} else {// 在结果页点击继续做，跳到第一题
					s_TaskDetailActivity.viewPager.setCurrentItem(0);
				}

				FragmentTransaction mFragmentTransaction = s_TaskDetailActivity.manager
						.beginTransaction();
				// Removing this fragment uncovers the pager; commitAllowingStateLoss lets the
				// commit go through even after the activity has saved its state.
				mFragmentTransaction.remove(this);
				mFragmentTransaction.commitAllowingStateLoss();
			}			
			break;
		case R.id.submmit_bt_right:
			try{
				// Any exception from showing the dialog is swallowed so the submit request is
				// still sent.
				Loading("正在提交作业...");
			}catch(Exception e){}
			RequestParams params = new RequestParams();
			// The server gets the task id, the summed score and the total time spent across the
			// activity's questions.
			params.addBodyParameter("StuTaskID", SharedPreferencesUtil.getStuTaskID());
			params.addBodyParameter("StuScore", QuestionUtil.getSumSore((TaskDetailActivity) getActivity()));
			params.addBodyParameter("SpendTime", String.valueOf(QuestionUtil.getSumSpendTimes((TaskDetailActivity) getActivity())));
			MyHttpUtils.getInstence(this.getActivity()).send(HttpRequest.HttpMethod.POST, Config.ConfirmSubmitTask, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception, String errorMessage) {
							// Both callbacks dismiss the dialog first so it never stays up after
							// the request ends.
							disMissDialog();
							Toast_Util.ToastTisString(getActivity(), "网络不好，请重试");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							disMissDialog();
							try {
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								// The reply is JSON with a boolean Success; when false, its
								// Message text is shown to the user instead.
								if (jsonObject.getBoolean("Success")) {
									// 提交作业后，删除当前作业数据
									DataBaseUtil.deleteTask(getActivity().getApplicationContext(),
											SharedPreferencesUtil.getStuTaskID());
									// 跳转到作业报告页面
									Intent intent = new Intent(getActivity(), TaskReportActivity.class);
									intent.putExtra("id", SharedPreferencesUtil.getStuTaskID());
									startActivity(intent);
									// Finishing the activity keeps Back from returning to a task
									// whose local data was just deleted.
									getActivity().finish();

								} else {
									Toast_Util.ToastTisString(getActivity(), jsonObject.getString("Message").toString());
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
			
			break;
			
		default:
			break;
		}
	}
	
	private void Loading(String string) {
		// Creates the dialog only when none exists and the activity is still running; it is made
		// non-cancelable so the user cannot close it while the request runs.
		if (dialog == null) {
			final Activity activity = getActivity();
			if (!activity.isFinishing()) {
				dialog = new MyProgressDialog(getActivity(), string);
				dialog.show();
				dialog.setCancelable(false);
			}
		}
	}

	private void disMissDialog() {
		// Guards against dismissing a dialog that was never created or is already hidden.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	@Override
	public void onDestroy() {
		// Stops playback so the failure sound does not keep playing after the fragment is gone.
		MediaPlayerUtil.stop();
		super.onDestroy();
	};
	
	
	
}
