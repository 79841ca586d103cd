/*
 * Base for question pages. The constructor registers the holder with TaskDetailActivity at its
 * position; a subclass then calls buildPage, which inflates the page, adds a question row and one
 * row per answer item, and binds each item to a voice, choice or blank form. Every answer goes
 * through answer(), which updates the item and, in StuDoWork, the upload and local records at the
 * same index and the local database; finish() then shows results or, in reDone, locks and submits.
 * mType decides throughout what can be edited and what is shown.
 */
package com.zalrino.sunnytask.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.unisound.edu.oraleval.sdk.sep15.SDKError;
import com.zalrino.sunnytask.activity.TaskDetailActivity;
import com.zalrino.sunnytask.adapter.QuesType18Adapter;
import com.zalrino.sunnytask.application.MyApplication;
import com.zalrino.sunnytask.bean.HomeworkBean;
import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.bean.UploadHomeworkBean;
import com.zalrino.sunnytask.callback.EvaluateCallBack;
import com.zalrino.sunnytask.callback.MyRequestCallBack;
import com.zalrino.sunnytask.dao.DataBaseUtil;
import com.zalrino.sunnytask.fragment.ImageFragment;
import com.zalrino.sunnytask.myview.MyGridView;
import com.zalrino.sunnytask.utils.DateDiff;
import com.zalrino.sunnytask.utils.FileUtils;
import com.zalrino.sunnytask.utils.MediaPlayerUtil;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.QuestionUtil;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.StringUtils;
import com.zalrino.sunnytask.utils.VoiceEvaluate;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 做题页 holder 的基类：页面视图、结果区（图标与文字）、返回图标，以及本页作答的上传与本地记录。
 * 构建时把自己登记为 TaskDetailActivity 第 position 页的监听。
 */
public abstract class QuesBaseHolder implements OnViewPagerListioner, View.OnClickListener {
	protected Context context;
	protected LayoutInflater inflater;
	protected Activity mActivity;
	/**
	 * Page index in the ViewPager, returned by onPosition.
	 */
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
	/**
	 * Kept parallel to bigQueuploadHomeworkBeans and parts: index i in each list is the same
	 * answer item, so all three are filled in the same order.
	 */
	protected List<HomeworkBean> localHomeworkBeanList = new ArrayList<HomeworkBean>();

	public QuesBaseHolder(Context context, Question question, int position, Activity activity) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		mActivity = activity;
		mPosition = position;
		// Registered before the subclass builds the page, so the activity can reach this holder by
		// position from construction on.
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
		// The viewport meta and the img max-width rule keep wide images inside the screen width.
		return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
				+ "<style>img{max-width:100%;height:auto;}</style></head><body>" + body + "</body></html>";
	}

	@Override
	public void onClick(View v) {
		// Only the registered back image triggers onBack; subclasses call super first and then
		// check their own views.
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
		// Any pause or resume stops a recording in progress.
		stopRecording();
	}

	@Override
	public void onDestrory() {
		stopRecording();
	}

	// ---- 做题页共用（QuesType*、QueType* holder）：标题，题目行（内容、图片、音频），作答项与结果 ----
	private static final int NONE = 0, VOICE = 1, CHOICE = 2, BLANK = 3;
	/** 模式：StuDoWork、Exercise、reDone、StuDetails、TeaDetail、hightWrongLook */
	protected String mType;
	protected Question mQuestion;
	/** 作答项：交给本页的小题，没有时是大题本身；partRows 是对应的行 */
	protected List<Question> parts;
	/**
	 * partRows.get(i) is the row for parts.get(i); buildPage fills both together.
	 */
	protected List<View> partRows = new ArrayList<View>();
	/** 录音评分用，只有录音作答的题型有 */
	protected VoiceEvaluate mVoiceEvaluate;
	/**
	 * -1 means idle; otherwise it is the index being recorded, and a tap on any record button then
	 * stops rather than starts.
	 */
	private int recordingPart = -1;
	/** 错题重做全部答完后不再作答 */
	private boolean locked;

	/**
	 * 建页：标题 "n、标题(n/N)"，题目行，每个作答项一行。有小题时大题行只显示内容，小题行带序号 "(1) "。
	 */
	protected void buildPage(Question question, int position, int count, String type, VoiceEvaluate voiceEvaluate,
			List<Question> smallQuestions, ViewGroup container) {
		mQuestion = question;
		mType = type;
		mVoiceEvaluate = voiceEvaluate;
		// Inflated with attachToRoot false, so container only supplies layout params. The title
		// for position 2 of 10 named "Reading" becomes "3、Reading(3/10)".
		setContainer(inflater.inflate(R.layout.item_homework_ques, container, false));
		((TextView) getContainer().findViewById(R.id.description_view)).setText((position + 1) + "、"
				+ question.getQuestionTitle() + "(" + (position + 1) + "/" + count + ")");
		LinearLayout list = (LinearLayout) getContainer().findViewById(R.id.ques_parts);
		boolean small = smallQuestions != null && !smallQuestions.isEmpty();
		// With sub-questions the parent question gets a content-only row with no answer form;
		// without them the question itself is the only answer item.
		if (small) {
			addRow(list, question, "");
		}
		parts = small ? smallQuestions : Collections.singletonList(question);
		for (int i = 0; i < parts.size(); i++) {
			// Labels count from 1, so the first sub-question starts with "(1) "; bindPart(i) needs
			// row i already in partRows.
			partRows.add(addRow(list, parts.get(i), small ? "(" + (i + 1) + ") " : ""));
			bindPart(i);
		}
		// Timing starts only after every row is bound.
		DateDiff.setStartTime();
	}

	/** 一行题目：内容与第二段内容、图片（点开看大图）、音频 */
	private View addRow(LinearLayout list, final Question q, String label) {
		View row = inflater.inflate(R.layout.item_homework_ques_part, list, false);
		list.addView(row);
		// Content and second content are joined with <br/>, and a null content becomes empty text
		// rather than "null".
		StringUtils.setTextSHPYFace((TextView) row.findViewById(R.id.part_content), label
				+ (q.getQuestionContent() == null ? "" : q.getQuestionContent())
				+ (StringUtils.isEmpty(q.getSecondContent()) ? "" : "<br/>" + q.getSecondContent()), q.getQuestionModel(), context);
		if (!StringUtils.isEmpty(q.getImgUrl())) {
			ImageView img = (ImageView) row.findViewById(R.id.part_img);
			img.setVisibility(View.VISIBLE);
			showImage(img, q.getImgUrl());
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The large image is shown only when the host is a FragmentActivity;
					// commitAllowingStateLoss lets the tap work even after the activity state has
					// been saved.
					if (mActivity instanceof FragmentActivity) {
						((FragmentActivity) mActivity).getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
								ImageFragment.newInstance(mQuestion.getUnitID(), q.getImgUrl()), "imageFragment").commitAllowingStateLoss();
					}
				}
			});
		}
		if (!StringUtils.isEmpty(q.getMp3Url())) {
			row.findViewById(R.id.part_play).setVisibility(View.VISIBLE);
			row.findViewById(R.id.part_play).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each tap plays the item's audio again from the start through the shared
					// player.
					play(q.getMp3Url());
				}
			});
		}
		return row;
	}

	/** 单元资源中已下载的图片用本地文件，否则用网络地址 */
	protected void showImage(ImageView image, String url) {
		// The local name is the part after the last slash, so ".../img/a.png" looks for a.png in
		// the unit's image folder; an address with no slash uses the whole string.
		File file = new File(FileUtils.getQuesImgFilePath(mQuestion.getUnitID(), url.substring(url.lastIndexOf("/") + 1)));
		MyApplication.imageLoader.displayImage(file.exists() ? "file://" + file.getAbsolutePath() : url, image, MyApplication.options);
	}

	/** 播放音频（单元资源中已下载的用本地文件） */
	protected void play(String url) {
		// The listener is set before selectMediaSource is called, so it is already in place when
		// the shared player becomes ready.
		MediaPlayerUtil.getInstance().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		QuestionUtil.selectMediaSource(context, mQuestion.getUnitID(), url);
	}

	/** 作答方式按题目数据：交了 VoiceEvaluate 的录音，有选项的选择，有填空答案的输入，否则没有 */
	private int form(Question part) {
		// A VoiceEvaluate given to buildPage makes every item a voice item, ahead of any options
		// or blank answers it has.
		if (mVoiceEvaluate != null) {
			return VOICE;
		}
		if (part.getSelectList() != null && !part.getSelectList().isEmpty()) {
			return CHOICE;
		}
		return part.getBlankAnswer() != null && !part.getBlankAnswer().isEmpty() ? BLANK : NONE;
	}

	protected boolean canAnswer() {
		// Only the three answering modes take input, and reDone stops once locked; the detail and
		// wrong-rate modes are view only.
		return !locked && (mType.equals("StuDoWork") || mType.equals("Exercise") || mType.equals("reDone"));
	}

	/** 作答项 i：作答方式、已有作答（做作业与看作答时）与结果（看作答时；错题本显示错误率） */
	private void bindPart(final int i) {
		final Question part = parts.get(i);
		View row = partRows.get(i);
		Question.StuAnswerInfo stu = part.getStuAnswer();
		// An answer counts only when its text is non-empty.
		boolean answered = stu != null && !StringUtils.isEmpty(stu.getAnswer());
		// The records are added in the same call that binds row i, so the lists stay aligned with
		// parts.
		if (mType.equals("StuDoWork")) {
			// 与 QuesType18Holder 相同：每个作答项一条上传记录、一条本地记录，顺序与 parts 一致
			bigQueuploadHomeworkBeans.add(answered ? UploadHomeworkBean.getNoNullUploadHomeworkBean(part)
					: UploadHomeworkBean.getNullUploadHomeworkBean(part));
			localHomeworkBeanList.add(answered ? HomeworkBean.getNONullHomeworkBean(part) : HomeworkBean.getNullHomeworkBean(part));
		}
		// 练习和错题重做从头作答
		final String shown = answered && !mType.equals("Exercise") && !mType.equals("reDone") ? stu.getAnswer() : null;
		part.setDone(shown != null);
		if (shown != null) {
			part.setRight(stu.getIsRight());
			// The score comes back from QuestionUtil as text and is parsed, so text that is not a
			// number throws NumberFormatException.
			part.setScore(Integer.parseInt(QuestionUtil.setQuestionScore(stu.getStuScore())));
		}
		boolean answering = canAnswer();
		switch (form(part)) {
			case VOICE:
				row.findViewById(R.id.part_voice).setVisibility(View.VISIBLE);
				// The item's url is the recording that replay plays; it is null when no answer is
				// shown.
				part.setUrl(shown);
				final Button record = (Button) row.findViewById(R.id.part_record);
				// Hidden when answering is off; the click checks canAnswer again because locked
				// can change after binding.
				record.setVisibility(answering ? View.VISIBLE : View.GONE);
				record.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (canAnswer()) {
							record(i, record);
						}
					}
				});
				row.findViewById(R.id.part_replay).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!StringUtils.isEmpty(part.getUrl())) {
							play(part.getUrl());
						}
					}
				});
				break;
			case CHOICE:
				MyGridView grid = (MyGridView) row.findViewById(R.id.part_options);
				grid.setVisibility(View.VISIBLE);
				final List<Question.SelectList> options = part.getSelectList();
				for (Question.SelectList option : options) {
					// An option starts selected when its sort number as text equals the saved
					// answer, so sort 2 matches the answer "2".
					option.setSelect(String.valueOf(option.getSort()).equals(shown));
				}
				final QuesType18Adapter adapter = new QuesType18Adapter(mQuestion.getQuestionModel(), context,
						mQuestion.getUnitID(), options, mType, grid);
				grid.setAdapter(adapter);
				grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (!canAnswer()) {
							return;
						}
						for (int j = 0; j < options.size(); j++) {
							// Single choice: the tapped option is selected and every other one is
							// cleared.
							options.get(j).setSelect(j == position);
						}
						adapter.notifyDataSetChanged();
						int isRight = options.get(position).getIsAnswer() == 1 ? 1 : 0;
						// The stored answer is the sort number, not the letter; a right choice
						// passes full 100 and a wrong one 0.
						answer(i, String.valueOf(options.get(position).getSort()), isRight, 100 * isRight);
						finish(i);
					}
				});
				break;
			case BLANK:
				row.findViewById(R.id.part_input).setVisibility(View.VISIBLE);
				row.findViewById(R.id.part_sure).setVisibility(answering ? View.VISIBLE : View.GONE);
				final EditText edt = (EditText) row.findViewById(R.id.part_edt);
				// A null answer shows as an empty box.
				edt.setText(shown);
				edt.setEnabled(answering);
				// 做作业时每次改动都记下（同 QueTypeS24Holder），练习和错题重做按确定出结果
				edt.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// The watcher is added after setText, so the saved answer does not count
						// as new typing; in StuDoWork every change is recorded so the stored
						// answer always matches the box, and other modes wait for the confirm
						// button.
						if (mType.equals("StuDoWork")) {
							answerText(i, s.toString());
						}
					}
				});
				row.findViewById(R.id.part_sure).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Records and finishes in one step; finish shows a result only in Exercise
						// and reDone.
						if (canAnswer()) {
							answerText(i, edt.getText().toString());
							finish(i);
						}
					}
				});
				break;
			default:
				break;
		}
		if (mType.equals("hightWrongLook")) {
			// The wrong-question view shows the wrong rate with the sad icon whatever the answer
			// was.
			result(row, false, "错误率：" + part.getWrongRate() + "%");
		} else if (mType.equals("StuDetails") || mType.equals("TeaDetail")) {
			// Detail modes show the result at once, from the done, right and score values set
			// above.
			showResult(i);
		}
	}

	/** 填空：与第一个空的答案完全相同才算对（同 QueTypeS24Holder） */
	private void answerText(int i, String text) {
		// Exact, case-sensitive match, so key "Apple" and input "apple " score 0.
		int isRight = key(parts.get(i)).equals(text) ? 1 : 0;
		answer(i, text, isRight, 100 * isRight);
	}

	/**
	 * 记下作答项 i 的作答，得分为 full / 大题的 MinQueCount（答对 100 分的 3 道小题每道 33）。做作业时与
	 * QuesType18Holder 一样更新上传记录与本地记录（用时累计），存进本地数据库。
	 */
	protected void answer(int i, String answer, int isRight, int full) {
		Question part = parts.get(i);
		// Integer division: full 100 over MinQueCount 4 gives 25, and a wrong answer's full of 0
		// always gives 0.
		int score = full / mQuestion.getMinQueCount();
		// An empty answer marks the item not done, which keeps onResult false.
		part.setDone(!StringUtils.isEmpty(answer));
		part.setRight(isRight);
		part.setScore(score);
		if (mType.equals("StuDoWork")) {
			HomeworkBean local = localHomeworkBeanList.get(i);
			// The upload record gets the seconds since the timer last started, and the local
			// record adds them to the time it already holds.
			bigQueuploadHomeworkBeans.get(i).setUploadHomeworkBean(answer, score, DateDiff.getSeconds(), isRight);
			// The stored spend time is text parsed as a float, so it must hold a number.
			local.setHomeworkBean(answer, score, Float.parseFloat(local.getSpendTime()) + DateDiff.getSeconds(), isRight, "0");
			// Restarted so the next answer on this page is timed from now.
			DateDiff.setStartTime();
			DataBaseUtil.insertQuestionBean(context, local);
		}
	}

	/**
	 * 练习和错题重做当即显示结果。错题重做全部答完后锁定，提交整题是否全对；有小题时还提交各小题对错
	 * （同 QuesType18Holder）。
	 */
	protected void finish(int i) {
		// Items with no answer form have nothing to judge, so no result is shown for them.
		if ((mType.equals("Exercise") || mType.equals("reDone")) && form(parts.get(i)) != NONE) {
			showResult(i);
		}
		// Only reDone goes on, and only once every item is done; earlier answers return here.
		if (!mType.equals("reDone") || !onResult()) {
			return;
		}
		// Locking makes canAnswer false, so later taps and typing are ignored.
		locked = true;
		int isRight = 1;
		JSONArray split = new JSONArray();
		try {
			for (Question part : parts) {
				// isRight stays 1 only while every item is right; one wrong item makes the whole
				// question wrong.
				isRight = part.isRight() == 1 ? isRight : 0;
				split.put(new JSONObject().put("QuestionID", part.getQuestionID()).put("ParentID", mQuestion.getQuestionID())
						.put("IsRight", part.isRight()));
			}
			// When there are no sub-questions, parts[0] is the question itself, so the per-item
			// list is posted only for real sub-questions.
			if (parts.get(0) != mQuestion) {
				RequestParams params = new RequestParams();
				params.addBodyParameter("FormData", new JSONObject().put("SplitAnswerList", split)
						.put("StudentID", SharedPreferencesUtil.getUserID()).put("StuTaskID", SharedPreferencesUtil.getStuTaskID()).toString());
				// Both requests ignore their outcome; the page stays locked whatever the server
				// replies.
				MyHttpUtils.getInstence(context).send(HttpRequest.HttpMethod.POST,
						"http://school-api.example/api/StudentTask/AndroidSaveStuSplitWrongQue", params, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
							}

							@Override
							public void onFailure(HttpException error, String msg) {
							}
						});
			}
		} catch (JSONException e) {
			// A JSON error skips the per-item post, but the whole-question result below is still
			// sent.
			e.printStackTrace();
		}
		QuestionUtil.SavaReDoAnswer(mActivity, context, mQuestion, isRight, new MyRequestCallBack() {
			@Override
			public void onSuccess(String result, String tag) {
			}

			@Override
			public void onFail(HttpException error, String msg, String tag) {
			}
		});
	}

	/** 标准答案：IsAnswer 为 1 的选项字母，或第一个空的答案；录音等没有 */
	private String key(Question part) {
		if (form(part) == CHOICE) {
			StringBuilder sb = new StringBuilder();
			for (Question.SelectList option : part.getSelectList()) {
				if (option.getIsAnswer() == 1) {
					// The letters of all correct options are joined in list order, so a question
					// with several right options has a key of several letters.
					sb.append(QuestionUtil.getABCDEFG(option.getSort()));
				}
			}
			return sb.toString();
		}
		// Voice items and items with no form return null, and showResult then shows the score
		// instead.
		return form(part) == BLANK ? part.getBlankAnswer().get(0).getAnswer() : null;
	}

	/** 作答项 i 的结果：对（老师看 √）；错或未答给正确答案；没有标准答案的给得分 */
	protected void showResult(int i) {
		Question part = parts.get(i);
		// Right needs both done and isRight 1, so an unanswered item shows as wrong with the
		// correct answer.
		boolean right = part.isDone() && part.isRight() == 1;
		String key = key(part);
		// There are three texts: the score when there is no key, a tick or the right-answer text
		// for a right item, and otherwise the correct answer.
		result(partRows.get(i), right, key == null ? "得分：" + part.getScore() : right
				? (mType.equals("TeaDetail") ? "√" : context.getResources().getString(R.string.tis_answer_true)) : "正确答案：" + key);
	}

	private void result(View row, boolean right, String text) {
		row.findViewById(R.id.part_result).setVisibility(View.VISIBLE);
		row.findViewById(R.id.part_evaluate).setBackgroundResource(right ? R.drawable.exercise_result_smile : R.drawable.exercise_result_cry);
		TextView score = (TextView) row.findViewById(R.id.part_score);
		score.setText(text);
		// Green for right, red otherwise.
		score.setTextColor(right ? Color.rgb(100, 169, 53) : Color.rgb(221, 97, 71));
	}

	/**
	 * 录音：点一下开始，再点停止。评测结果按 M1Fragment 的算法得分（首行原始分开方乘 10，最高 100），60 分起算对；
	 * 录音地址是作答。
	 */
	private void record(final int i, final Button button) {
		// A second tap only stops the SDK; recordingPart and the button text are reset in onStop
		// or onError, not here.
		if (recordingPart >= 0) {
			mVoiceEvaluate.stopIOralEvalSDK();
			return;
		}
		// Set before evaluation starts, so a tap on any other item's record button also stops it.
		recordingPart = i;
		button.setText("停止");
		mVoiceEvaluate.setCallback(new EvaluateCallBack(context, new EvaluateCallBack.MyCallBack() {
			@Override
			public void onAudioData(IOralEvalSDK sdk, byte[] bytes, int offset, int len) {
				// Each audio chunk is handed back to VoiceEvaluate as it arrives.
				mVoiceEvaluate.startRecord(sdk, bytes, offset, len);
			}

			@Override
			public void onStop(IOralEvalSDK sdk, String result, boolean offline, String url, IOralEvalSDK.EndReason reason) {
				mVoiceEvaluate.closeFileOut();
				mVoiceEvaluate.stopIOralEvalSDK();
				recordingPart = -1;
				button.setText("录音");
				// A null result records nothing and leaves the item as it was.
				if (result != null) {
					// Example: a first-line score of 64 gives sqrt 8 × 10 = 80, and 121 gives 110,
					// capped at 100.
					int score = Math.min(100, (int) (Math.sqrt(mVoiceEvaluate.parseJsonResult(result).getLines().get(0).getScore()) * 10));
					// Stored first so the replay button plays the new recording.
					parts.get(i).setUrl(url);
					onRecorded(i, url, score);
					// 60 or more counts as right; the score is passed as full, so answer divides
					// it by MinQueCount.
					answer(i, url, score >= 60 ? 1 : 0, score);
					finish(i);
				}
			}

			@Override
			public void onError(IOralEvalSDK sdk, SDKError error, IOralEvalSDK.OfflineSDKError offlineError) {
				mVoiceEvaluate.stopIOralEvalSDK();
				recordingPart = -1;
				button.setText("录音");
			}
		}));
		// The reference text is the item's content with the HTML tags removed.
		mVoiceEvaluate.evaluate(Html.fromHtml(parts.get(i).getQuestionContent()).toString());
	}

	/** 一次录音评完（记下作答之前） */
	protected void onRecorded(int i, String url, int score) {
	}

	/** 每个作答项都已作答 */
	@Override
	public boolean onResult() {
		// Never empty after buildPage, because there is always at least one item, so the page
		// counts as finished only when every item is done.
		for (Question part : parts) {
			if (!part.isDone()) {
				return false;
			}
		}
		return true;
	}

	/** 离开、暂停或关闭做题页时停止录音 */
	private void stopRecording() {
		// Only stops the SDK; recordingPart and the button text are reset in the evaluation
		// callbacks.
		if (recordingPart >= 0) {
			mVoiceEvaluate.stopIOralEvalSDK();
		}
	}
}
