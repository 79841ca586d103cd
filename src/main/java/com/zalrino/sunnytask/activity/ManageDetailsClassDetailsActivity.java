/*
 * Shows one student's graded homework report. loadData requests the report for the taskID extra,
 * and getGson parses the reply into the score, submit time, spend time and question list. The list
 * view shows top-level questions only, and those questions also decide whether the redo button,
 * the comment button and the bottom bar appear. Tapping a row opens TaskInfoActivity with that
 * question's child questions. An EventMessage with code 1001 picks an entry of shareList and opens
 * a share dialog; codes 1010 to 1012 then share that entry as a web link.
 */
package com.zalrino.sunnytask.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.king.percent.support.PercentRelativeLayout;
import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.adapter.ClassListDetailsAdapter;
import com.zalrino.sunnytask.bean.EventMessage;
import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.bean.QuestionBean;
import com.zalrino.sunnytask.utils.KingSoftParasJson;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.MyProgressDialog;
import com.zalrino.sunnytask.utils.ScreenUtil;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.TimeUitl;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunytask.dialog.WeiXinShareDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the share listener passed to ShareAction in share(), so onStart, onResult, onError
 * and onCancel below receive share outcomes.
 */
public class ManageDetailsClassDetailsActivity extends
		BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		UMShareListener {
	private Context mContext;
	private TextView mTitle;  //控件
	ListView listView;
	private TextView tvReset,tvCommentTask;
	private ClassListDetailsAdapter classListDetailsAdapter;
	private String taskID;// 作业ID
	private MyProgressDialog dialog;// 加载框
	TextView textView_score; // 最后得分 左
	TextView textView_date_tv; // 提交时间
	TextView textView_time_tv; // 完成时间长度 右中上
	@BindView(R.id.imgScore)
	ImageView imgScore; //得分星星
	@BindView(R.id.layoutBottom)
	PercentRelativeLayout layoutBottom;

	private ImageView imgShare; // 分享按钮
	/**
	 * Replaced by the parsed Qlist. It holds both parent and child questions, and onItemClick
	 * searches it for children by ParentID.
	 */
	private List<Question> questionInfo_list = new ArrayList<>(); // 题目集合数据
	/**
	 * Top-level questions (empty ParentID) in reply order. The adapter is built on this list, so a
	 * list position indexes it directly.
	 */
	private List<Question> bigList = new ArrayList<>(); // 大题
	/**
	 * Indexed by shareIndex. Only top-level questions of model M1, M2, M35 or M38 with a non-zero
	 * score are added.
	 */
	private List<Question> shareList = new ArrayList<>(); // 可以分享的题目
	/**
	 * True only when the parsed score is negative and shown as "-"; handed to the adapter.
	 */
	private boolean isRating = false; // 是否显示评价

	String StuScore; // 学生得分
	String SubmitDate; // 学生提交日期
	String SpendTime; // 学生完成时间
	/**
	 * Set from the String payload of event 1001 and read later to index shareList when a platform
	 * event arrives.
	 */
	private int shareIndex = 0; // 分享的题目下标
	/**
	 * Cached in onCreate and used by setViewParams to size the bottom buttons.
	 */
	private int screenWith = 0;
	// 控制 listview 点击事件
	long currentTime = 0L;
	/**
	 * Copied from the parsed bean; any value other than 1 blocks the comment page and keeps the
	 * comment button out of the bar.
	 */
	private int IsEvaluate = 0; // 是否点评 1表示点评，0 表示没有
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MobclickAgent.onEvent(getApplicationContext(), "teacher_score_detail");
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.class_fragment_item_details);
		ButterKnife.bind(this);
		ScreenUtil.init(this);
		// Read after ScreenUtil.init so that screenWidth already holds this device's width.
		screenWith = ScreenUtil.screenWidth;
		
		mTitle = (TextView) this.findViewById(R.id.title_tv);
		textView_score = (TextView) this.findViewById(R.id.textView_score);
		textView_date_tv = (TextView) this.findViewById(R.id.textView_date_tv);
		textView_time_tv = (TextView) this.findViewById(R.id.textView_time_tv);
		listView = (ListView) this.findViewById(R.id.details_list);
		listView.setOnItemClickListener(this);
		imgShare = (ImageView) this.findViewById(R.id.imgShare);
		imgShare.setVisibility(View.GONE);
		tvCommentTask = (TextView) this.findViewById(R.id.tvCommentTask);
		tvCommentTask.setOnClickListener(this);
        tvReset = (TextView) this.findViewById(R.id.tvReset);
        tvReset.setOnClickListener(this);
		this.findViewById(R.id.back_iv).setOnClickListener(this);

		// Kept for the redo, comment and share URLs; loadData reads the same extra again to start
		// the request.
		taskID = getIntent().getExtras().getString("taskID");
		mTitle.setText("我的作业");
	}

	@Override
	protected void initVariables() {
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
	}

	@Override
	protected void loadData() {
		// Requests the report only when the launching intent carries extras.
		if (getIntent().getExtras() != null) {
			getStuTaskReport(getIntent().getExtras().getString("taskID"));
		}
	}

	@Override
	public void onClick(View view) {
        Intent intent;
		switch (view.getId()) {
			case R.id.back_iv:// 返回按钮；
				finish();
				CheckActivityOut();
				break;
			case R.id.tvReset:
				MobclickAgent.onEvent(this,"zalrino_delErrTask");
                // Same target as a row tap, but with type reDone and the taskID instead of type
                // check and a question bundle.
                intent = new Intent(this, TaskInfoActivity.class);
                intent.putExtra("type","reDone");  // 重做作业
                intent.putExtra("taskID",taskID);
                this.startActivity(intent);
                CheckActivityIn();
				break;
			case R.id.tvCommentTask: // 查看点评
				// IsEvaluate stays 0 until a reply is parsed, so tapping before then always gives
				// this toast.
				if(IsEvaluate!=1){
					Toast_Util.ToastMsg(this, "老师还未点评！", Toast.LENGTH_SHORT);
					return;
				}
				intent = new Intent(this,WebViewActivity.class);
				// The comment page is addressed by taskID as a query parameter; drawId passes a
				// drawable resource ID to WebViewActivity.
				String url = "http://tasks.example/html/ShareStudy.html?StuTaskID="+taskID;
				intent.putExtra("url",url);
				intent.putExtra("title","查看点评");
				intent.putExtra("isTitleVisible",true); // 标题是否显示
				intent.putExtra("drawId",R.drawable.shape_no_corner_select);
				startActivity(intent);
				CheckActivityIn();
				break;
		}
	}


	/**
	 *  加载网络数据
	 * @param stuTaskID
	 */
	@SuppressLint("NewApi")
	private void getStuTaskReport(String stuTaskID) {
		// The progress dialog cannot be cancelled by the user, so both callbacks below must
		// dismiss it.
		Loading("数据加载中。。。");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("StuTaskID", stuTaskID);
		Log.e("HH","stuTaskID = "+stuTaskID+";taskID = "+taskID);
		HttpUtils httpUtils = MyHttpUtils.getInstence(getApplicationContext());
		httpUtils.send(HttpRequest.HttpMethod.GET,
                "http://tasks.example/api/StudentTask/GetStuTaskHistoryDetails",
				params, new RequestCallBack<Object>() {
					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						// The body is cast to String. Any exception thrown by getGson that is not
						// a JSONException, such as a NumberFormatException, is caught here and
						// only printed.
						String result = (String) responseInfo.result;
						disMissDialog();
						try {
							getGson(result);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						disMissDialog();
						Toast_Util.ToastString(mContext, "请求数据失败");
					}
				});
	}

	/**
	 *  json 数据解析
	 * @param result
	 */
	public void getGson(String result) {
		// A null or empty body only closes the dialog and leaves the screen unchanged.
		if (result == null || result.length()==0) {
			disMissDialog();
			return;
		}
		JSONObject object = null;
		try {
			object = new JSONObject(result);
			// A missing Success key throws JSONException, which leads to the toast below; Success
			// false leaves the screen unchanged.
			boolean success = object.getBoolean("Success");

			if (success) {
				String jsonObject = object.getString("Data");
				QuestionBean bean = KingSoftParasJson
						.getObjectByJson(jsonObject,
								QuestionBean.class);
				if (bean != null) {
					IsEvaluate = bean.getIsEvaluate();
					textView_date_tv.setText("提交时间：" + bean.getSendDate());

					SpendTime = bean.getYs(); // 完成时间
					// Ys must be an integer string. Otherwise parseInt throws
					// NumberFormatException, which escapes this method's catch, so the score and
					// the list stay unset.
					int showTime = TimeUitl.ssToMM(Integer.parseInt(SpendTime));
					textView_time_tv.setText(""+ showTime+" min");

					StuScore = bean.getSc();
					// A score of 0 or above hides the text and shows stars through changeView. A
					// negative score shows "-", hides the stars and turns on rating mode in the
					// adapter.
					if(Double.parseDouble(StuScore)>=0){
						textView_score.setText("" + StuScore);
						textView_score.setVisibility(View.GONE);
						isRating = false;
						changeView(Double.parseDouble(StuScore));
					}else {
						textView_score.setVisibility(View.VISIBLE);
						textView_score.setText("-");
						isRating = true;
						imgScore.setVisibility(View.GONE);
					}

					if (bean.getQlist() != null && bean.getQlist().size() > 0) {
						questionInfo_list = bean.getQlist();
						if (questionInfo_list != null && questionInfo_list.size() > 0) {
							// 解析数据，获取 大题 list 和 可分享的题目 list
							bigList.clear();
							shareList.clear();   //  可进行分享的题目
							for (int i = 0; i < questionInfo_list.size(); i++) {
								// ParentID must be non-null here; an empty ParentID marks a
								// top-level question.
								if (questionInfo_list.get(i).getParentID().equals("")) {
									// 子题目不显示，显示父题目
									if ((questionInfo_list.get(i).getQuestionModel().equals("M1")
											|| questionInfo_list.get(i).getQuestionModel().equals("M2")
											|| questionInfo_list.get(i).getQuestionModel().equals("M35")
											|| questionInfo_list.get(i).getQuestionModel().equals("M38"))
											&& questionInfo_list.get(i).getScore()!=0) {
										// M1、M2、M35、M38 且得分不为 0 的题目可分享
											shareList.add(questionInfo_list.get(i));
									}
									bigList.add(questionInfo_list.get(i));
								}
							}
						}
						// With no top-level questions the adapter, the buttons and the bar are
						// left untouched.
						if (bigList != null && bigList.size() > 0) {
							classListDetailsAdapter = new ClassListDetailsAdapter(mContext, bigList);
							classListDetailsAdapter.setRating(isRating); // 显示评价状态
							listView.setAdapter(classListDetailsAdapter);

							int countNumTab = 0;// M1、M2、M35 题目总数
							int countRightTab = 0;// 其中有几个题目答对
							for (int i = 0; i < bigList.size(); i++) {
								if (bigList.get(i).getQuestionModel().equals("M1")
										|| bigList.get(i).getQuestionModel().equals("M2")
										|| bigList.get(i).getQuestionModel().equals("M35")
										) {  // M38 不参与
									countNumTab++;
									if (bigList.get(i).isRight() == 1) {
										countRightTab++;
									}
								}
							}
							// Example: three M1/M2/M35 questions with two right gives 3 != 2, so
							// redo shows. All three right hides it, and so does countNumTab 0.
							// countRightTab 0 with countNumTab above 0 always shows it.
							if ((countRightTab != 0 && countNumTab == countRightTab) || countNumTab == 0) { // 全部答对，重做按钮隐藏
								tvReset.setVisibility(View.GONE);
								// Without redo, the bar appears only to hold the comment button.
								if (IsEvaluate != 1) {
									layoutBottom.setVisibility(View.GONE);
								} else {
									layoutBottom.setVisibility(View.VISIBLE);
									tvCommentTask.setVisibility(View.VISIBLE);
									setViewParams(tvCommentTask);
								}
							} else { // 全部答错或者部分对错，重做按钮显示
								tvReset.setVisibility(View.VISIBLE);
								// When IsEvaluate is 1, this branch leaves the bar, the comment
								// button and the button sizes as they already are.
								if (IsEvaluate != 1) {
									tvCommentTask.setVisibility(View.GONE);
									layoutBottom.setVisibility(View.VISIBLE);
									setViewParams(tvReset);
								}

							}
						}
					}
				}
			}
		} catch (JSONException e) {
			// Only JSONException reaches this toast; a malformed number is handled by the caller's
			// catch instead.
			disMissDialog();
			Toast_Util.ToastTisString(mContext, "解析失败，请返回重试");
		}
	}

	private void Loading(String title) {
		// Each call replaces the dialog field, so disMissDialog can only close the most recent
		// dialog.
		dialog = new MyProgressDialog(this, title);
		dialog.show();
		dialog.setCancelable(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
		// Two-second guard against repeated taps. Example: with the last accepted tap at t, a tap
		// at t+1500 ms is ignored and one at t+2500 ms is accepted.
		if (System.currentTimeMillis() - currentTime > 2000) {
			currentTime = System.currentTimeMillis();

			Intent intent = new Intent(this, TaskInfoActivity.class);
			intent.putExtra("type", "check"); // 查看作业
			List<Question> temList = new ArrayList<>();
			if (questionInfo_list != null && questionInfo_list.size() > 0) {
				for (int i = 0; i < questionInfo_list.size(); i++) {
					// Children are the entries whose ParentID equals the tapped row's QuestionID;
					// position indexes bigList because the adapter was built on it.
					if (questionInfo_list.get(i).getParentID().equals(bigList.get(position).getQuestionID())) {
						temList.add(questionInfo_list.get(i));
					}
				}
			}
			// A question with no children opens nothing, yet the two-second window has already
			// restarted.
			if (temList.size() > 0) {
				Bundle bundle = new Bundle();
				// The cast succeeds because temList is an ArrayList.
				bundle.putSerializable("Bean", (Serializable) temList);
				intent.putExtras(bundle);
				startActivity(intent);
				CheckActivityIn();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the dialog once the activity is no longer visible; onDestroy repeats the call for
		// the case where onStop was skipped.
		disMissDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		disMissDialog();
	}

	private void disMissDialog() {
		// dialog stays null until loadData has started a request.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveEvent(EventMessage event) {
		if (event != null) {
			switch (event.getCode()) {
				case 1001:
					// Code 1001 carries the shareList index as a String; a non-numeric payload
					// makes parseInt throw.
					String position = (String) event.getData();
					shareIndex = Integer.parseInt(position);
					WeiXinShareDialog wxDialog = new WeiXinShareDialog(this);
					wxDialog.showDialog(0,0);
					break;
				case 1010: // 微信朋友
				case 1011: // 微信朋友圈
				case 1012:  // QQ朋友
					MobclickAgent.onEvent(this,"zalrino_completeShare");
					// Reads the entry chosen by the last 1001 event, so shareIndex must be within
					// shareList.
					String QuestionID = shareList.get(shareIndex).getQuestionID();
					String model = shareList.get(shareIndex).getQuestionModel();
					String shareUrl = "http://tasks.example/share/index.html?StuTaskID=" + taskID + "&Question=" + QuestionID;
					String title;
					// M38 questions get a video title and every other shareable model gets an
					// audio title.
					if(model.equals("M38")){
						title = SharedPreferencesUtil.getTrueName()+ "同学" + "的视频分享";
					}else {
						title = SharedPreferencesUtil.getTrueName()+ "同学" + "的音频分享";
					}
					String content = "来自"+SharedPreferencesUtil.getClassName()+"班";
					// 1010 keeps WEIXIN; 1011 and 1012 replace it.
					SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
					if (event.getCode()==1011){
						platform = SHARE_MEDIA.WEIXIN_CIRCLE;
					}else if (event.getCode()==1012){
						platform = SHARE_MEDIA.QQ;
					}
					share(platform,shareUrl,title,content);
					break;
			}
		}
	}

	private void share(SHARE_MEDIA platform,String shareUrl,String title,String content){

		// The link gets the title, the class line as its description and the app icon as
		// thumbnail; this activity receives the callbacks.
		UMWeb web = new UMWeb(shareUrl);
		web.setTitle(title);
		web.setDescription(content);
		web.setThumb(new UMImage(this, R.drawable.app_icon));
		new ShareAction(this)
				.withMedia(web)
				.setPlatform(platform)
				.setCallback(this)
				.share();
	}

	@Override
	public void onStart(SHARE_MEDIA share_media) {

	}


	@Override
	public void onResult(SHARE_MEDIA platform) {
		// Compared by enum name rather than by constant.
		if (platform.name().equals("WEIXIN_FAVORITE")) {
			Toast.makeText(this, platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
		} else {
			if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
					&& platform != SHARE_MEDIA.EMAIL
					&& platform != SHARE_MEDIA.FLICKR
					&& platform != SHARE_MEDIA.FOURSQUARE
					&& platform != SHARE_MEDIA.TUMBLR
					&& platform != SHARE_MEDIA.POCKET
					&& platform != SHARE_MEDIA.PINTEREST
					&& platform != SHARE_MEDIA.INSTAGRAM
					&& platform != SHARE_MEDIA.GOOGLEPLUS
					&& platform != SHARE_MEDIA.YNOTE
					&& platform != SHARE_MEDIA.EVERNOTE) {
			}
		}
	}

	@Override
	public void onError(SHARE_MEDIA platform, Throwable throwable) {
		// The failure toast appears only for platforms missing from this list; for example QQ
		// shows it and SMS does not.
		if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
				&& platform != SHARE_MEDIA.EMAIL
				&& platform != SHARE_MEDIA.FLICKR
				&& platform != SHARE_MEDIA.FOURSQUARE
				&& platform != SHARE_MEDIA.TUMBLR
				&& platform != SHARE_MEDIA.POCKET
				&& platform != SHARE_MEDIA.PINTEREST
				&& platform != SHARE_MEDIA.INSTAGRAM
				&& platform != SHARE_MEDIA.GOOGLEPLUS
				&& platform != SHARE_MEDIA.YNOTE
				&& platform != SHARE_MEDIA.EVERNOTE) {
			Toast_Util.ToastMsg(this, platform + " 分享失败啦", Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onCancel(SHARE_MEDIA share_media) {
		// Shown for any platform.
		Toast_Util.ToastMsg(this, " 分享取消了", Toast.LENGTH_SHORT);
	}

	/**
	 * 根据成绩 显示 评级
	 * @param data
	 */
	private void changeView(double data) {
		// Starts with the lowest image. Example: 85 fails >= 90 but passes >= 70, giving sanxing;
		// exactly 50 gives liangxing; 49.9 keeps yixing.
		int imgID = R.drawable.yixing;
		if (data >= 90) {
			imgID = R.drawable.sixing;
		}else if (data >= 70) {
			imgID = R.drawable.sanxing;
		}else if (data >= 50 ) {
			imgID = R.drawable.liangxing;
		}
		imgScore.setImageResource(imgID);
		imgScore.setVisibility(View.VISIBLE);
	}

	/**
	 *  设置 VIEW 的宽高
	 * @param view
	 */
	private void setViewParams(TextView view){
		// Both sides scale with the screen width. Example: a width of 1080 gives 3068*1080/10000 =
		// 331 and 1144*1080/10000 = 123 pixels, with integer division truncating.
		int cWidth = 3068*screenWith/10000;
		int cHeight = 1144*screenWith/10000;
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				cWidth,cHeight);
		// New params replace any earlier size and rules, so the button ends up alone in the center
		// of its parent.
		param.addRule(RelativeLayout.CENTER_IN_PARENT); // centerInParent
		view.setLayoutParams(param);

	}
}
