/*
 * Prepares a task's questions for the answering page and reports results. Questions are sorted,
 * and answers saved locally are laid back onto them. Answers with text are tagged with their
 * top-level question model and posted together with unsaved reading records; once the server
 * confirms, the local rows are marked saved. Score and time totals walk the activity's sorted
 * question list, preferring local rows over server answers for each question.
 */
package com.zalrino.sunnytask.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.gson.Gson;
import com.zalrino.sunnytask.activity.TaskDetailActivity;
import com.zalrino.sunnytask.bean.HomeworkBean;
import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.bean.QuestionTypes;
import com.zalrino.sunnytask.bean.ReadRecord;
import com.zalrino.sunnytask.bean.UploadHomeworkBean;
import com.zalrino.sunnytask.callback.MyRequestCallBack;
import com.zalrino.sunnytask.config.Config;
import com.zalrino.sunnytask.dao.DataBaseUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import xl.kings.gif.ExtGifImageView;

/**
 * 做题页的题目处理：排序、本地作答合并、作答上传、得分与用时汇总
 */
public class QuestionUtil {
	/** 上传作答与朗读记录 */
	private static final String UploadStuAnswerList = Config.Host + "api/StudentTask/AndroidUploadStuAnswerList";
	/** 错题重做的结果 */
	private static final String SaveStuWrongQue = Config.Host + "api/StudentTask/AndroidSaveStuWrongQue";

	/** 大题按 Sort 排序，各大题的小题也按 Sort 排序 */
	public ArrayList<Question> SortQuestion(ArrayList<Question> questions) {
		Comparator<Question> bySort = new Comparator<Question>() {
			@Override
			public int compare(Question a, Question b) {
				// Orders by subtraction, so Sort 2 comes before Sort 5; equal values keep their
				// order because Collections.sort is stable.
				return a.getSort() - b.getSort();
			}
		};
		Collections.sort(questions, bySort);
		for (Question question : questions) {
			if (question.getSmallQuestions() != null) {
				Collections.sort(question.getSmallQuestions(), bySort);
			}
		}
		return questions;
	}

	/** 把本地还未上传的作答放回对应的大题或小题上 */
	public ArrayList<Question> getSaveDataFromDB(Context context, ArrayList<Question> questions,
			List<HomeworkBean> localHomeworkBeans) {
		for (HomeworkBean bean : localHomeworkBeans) {
			for (Question question : questions) {
				// Each big question is checked together with its small questions, so a local
				// answer matches at either level.
				List<Question> all = new ArrayList<Question>(Collections.singletonList(question));
				if (question.getSmallQuestions() != null) {
					all.addAll(question.getSmallQuestions());
				}
				for (Question part : all) {
					// Every part with the same ID is overwritten; when one question has several
					// local rows, the later row wins.
					if (part.getQuestionID().equals(bean.getQuestionID())) {
						Question.StuAnswerInfo answer = new Question.StuAnswerInfo();
						answer.setAnswer(bean.getStuAnswer());
						answer.setStuScore(bean.getStuScore());
						answer.setSpendTime(bean.getSpendTime());
						answer.setIsRight(bean.getIsRight());
						answer.setAnswerDate(bean.getAnswerDate());
						// The local IsSave flag becomes the answer's done flag.
						answer.setIsDone(bean.getIsSave());
						part.setStuAnswer(answer);
					}
				}
			}
		}
		return questions;
	}

	/** 作答所在的题：小题；没有小题或作答在大题上时是大题本身 */
	private static List<Question> parts(Question question) {
		List<Question> small = question.getSmallQuestions();
		// Models listed in SaveBigQueList keep the answer on the big question even when it has
		// small ones.
		if (small == null || small.isEmpty() || QuestionTypes.SaveBigQueList.contains(question.getQuestionModel())) {
			return Collections.singletonList(question);
		}
		return small;
	}

	/** 是否有需要上传的作答或朗读记录 */
	public static Boolean handleUploadList(List<UploadHomeworkBean> uploadHomeworkBeans, List<ReadRecord> readList) {
		// True when at least one answer is queued or at least one reading record still has IsSave
		// "0".
		return !uploadHomeworkBeans.isEmpty() || !unsaved(readList).isEmpty();
	}

	private static List<ReadRecord> unsaved(List<ReadRecord> readList) {
		List<ReadRecord> list = new ArrayList<ReadRecord>();
		for (ReadRecord record : readList) {
			// Only the exact string "0" counts as unsaved; null or any other value is skipped.
			if ("0".equals(record.getIsSave())) {
				list.add(record);
			}
		}
		return list;
	}

	/** 要上传的作答：本任务题目中有答案的，带上所属大题的题型 */
	public static List<UploadHomeworkBean> handleHomeWorkBean(ArrayList<Question> questions,
			List<UploadHomeworkBean> uploadHomeworkBeans) {
		List<UploadHomeworkBean> list = new ArrayList<UploadHomeworkBean>();
		for (UploadHomeworkBean bean : uploadHomeworkBeans) {
			// Answers with blank text are never uploaded.
			if (StringUtils.isEmpty(bean.getStuAnswer())) {
				continue;
			}
			for (Question question : questions) {
				// Matches on the bean's own ID or its parent ID, but only against top-level
				// questions. The break adds each bean once, and beans that match nothing are
				// dropped.
				if (question.getQuestionID().equals(bean.getQuestionID()) || question.getQuestionID().equals(bean.getParentID())) {
					// The bean is changed in place, so the caller's list also sees the model.
					bean.setQuestionModel(question.getQuestionModel());
					list.add(bean);
					break;
				}
			}
		}
		return list;
	}

	/**
	 * 上传作答与未上传的朗读记录（表单字段 FormData 为 JSON）。服务器确认后本地标为已上传。
	 */
	public static void AndroidUploadStuAnswerList(final Context context, final List<UploadHomeworkBean> uploadHomeworkList,
			List<ReadRecord> readList, final MyRequestCallBack callBack) {
		// Filtered once here, so the records marked saved on success are exactly the ones that
		// were sent.
		final List<ReadRecord> records = unsaved(readList);
		Map<String, Object> form = new HashMap<String, Object>();
		form.put("StudentID", SharedPreferencesUtil.getUserID());
		form.put("StuTaskID", SharedPreferencesUtil.getStuTaskID());
		form.put("AnswerList", uploadHomeworkList);
		form.put("ReadList", records);
		RequestParams params = new RequestParams();
		// All fields travel as one JSON string in the FormData body parameter.
		params.addBodyParameter("FormData", new Gson().toJson(form));
		MyHttpUtils.getInstence(context).send(HttpRequest.HttpMethod.POST, UploadStuAnswerList, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// A missing or false Success field, or a reply that is not JSON, falls
							// through to onFail with a null exception.
							if (new JSONObject(responseInfo.result).getBoolean("Success")) {
								// Rows are marked saved only after confirmation, so a failed
								// upload leaves them queued for the next try.
								DataBaseUtil.updateSaved(context, uploadHomeworkList, records);
								callBack.onSuccess(responseInfo.result, "AndroidUploadStuAnswerList");
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						callBack.onFail(null, responseInfo.result, "AndroidUploadStuAnswerList");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						callBack.onFail(error, msg, "AndroidUploadStuAnswerList");
					}
				});
	}

	/** 结果页重新上传：成功发 17895718，失败发 17895719 */
	public static void AndroidUploadStuAnswerListAgain(List<UploadHomeworkBean> uploadHomeworkList, List<ReadRecord> readList,
			final Handler handler, Context context, ExtGifImageView gif) throws JSONException {
		AndroidUploadStuAnswerList(context, uploadHomeworkList, readList, new MyRequestCallBack() {
			@Override
			public void onSuccess(String result, String tag) {
				handler.sendEmptyMessage(17895718);
			}

			@Override
			public void onFail(HttpException error, String msg, String tag) {
				handler.sendEmptyMessage(17895719);
			}
		});
	}

	/** 错题重做：提交一道题是否做对 */
	public static void SavaReDoAnswer(Activity activity, Context context, Question question, int isRight,
			final MyRequestCallBack callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("StudentID", SharedPreferencesUtil.getUserID());
		params.addBodyParameter("StuTaskID", SharedPreferencesUtil.getStuTaskID());
		params.addBodyParameter("QuestionID", question.getQuestionID());
		params.addBodyParameter("IsRight", String.valueOf(isRight));
		MyHttpUtils.getInstence(context).send(HttpRequest.HttpMethod.POST, SaveStuWrongQue, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Any HTTP reply counts as success here; the body is passed on unchecked.
						callBack.onSuccess(responseInfo.result, "SavaReDoAnswer");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						callBack.onFail(error, msg, "SavaReDoAnswer");
					}
				});
	}

	/** 每道作答题的 {得分, 用时}：本地数据库中的作答优先，否则用服务器返回的作答 */
	private static List<String[]> answers(TaskDetailActivity activity) {
		Map<String, HomeworkBean> local = new HashMap<String, HomeworkBean>();
		// Keyed by question ID, so among duplicate local rows the last one wins.
		for (HomeworkBean bean : DataBaseUtil.findAllQuestionList(activity, SharedPreferencesUtil.getStuTaskID())) {
			local.put(bean.getQuestionID(), bean);
		}
		List<String[]> list = new ArrayList<String[]>();
		for (Question question : activity.SortquestionList) {
			// parts() decides whether the answer is looked up on the big question or on each small
			// one.
			for (Question part : parts(question)) {
				HomeworkBean bean = local.get(part.getQuestionID());
				if (bean != null) {
					list.add(new String[]{bean.getStuScore(), bean.getSpendTime()});
				} else if (part.getStuAnswer() != null) {
					list.add(new String[]{part.getStuAnswer().getStuScore(), part.getStuAnswer().getSpendTime()});
				}
			}
		}
		return list;
	}

	private static float number(String s) {
		// Blank or null text gives 0; any other non-numeric text throws NumberFormatException.
		return StringUtils.isEmpty(s) ? 0 : Float.parseFloat(s);
	}

	/** 作业得分：各大题得分（小题得分之和）的平均 */
	public static String getSumSore(TaskDetailActivity activity) {
		float sum = 0;
		for (String[] answer : answers(activity)) {
			sum += number(answer[0]);
		}
		// Divides the summed part scores by the number of big questions. For example, parts
		// scoring 60 and 40 in one big question and 90 in another give 190 / 2 = 95.
		return String.valueOf(Math.round(sum / activity.SortquestionList.size()));
	}

	/** 作业用时，秒 */
	public static int getSumSpendTimes(TaskDetailActivity activity) {
		float sum = 0;
		for (String[] answer : answers(activity)) {
			sum += number(answer[1]);
		}
		return Math.round(sum);
	}

	/** 秒数显示为 "X分Y秒" */
	public static String transfationTime(int seconds) {
		// 125 gives "2分5秒"; under a minute the minutes part is left out, so 45 gives "45秒".
		return (seconds >= 60 ? seconds / 60 + "分" : "") + seconds % 60 + "秒";
	}

	/** 题目得分取整（四舍五入），空为 0 */
	public static String setQuestionScore(String score) {
		// Math.round rounds halves up: "85.5" gives "86", and "" gives "0".
		return String.valueOf(Math.round(number(score)));
	}

	/** 选项序号 1、2、3… 对应 A、B、C… */
	public static String getABCDEFG(int sort) {
		// Sort 3 gives 'C'; values below 1 give an empty string.
		return sort < 1 ? "" : String.valueOf((char) ('A' + sort - 1));
	}

	/** 出错信息：异常文字换成提示语 */
	public static String textHandle(Context context, String error) {
		// Checked first because a timeout message also contains "Exception" and would otherwise
		// get the generic text.
		if (error != null && error.contains("SocketTimeoutException")) {
			return "网络连接超时";
		}
		// Null or any other exception text becomes the generic failure message; plain server text
		// passes through.
		return error == null || error.contains("Exception") ? "网络连接失败" : error;
	}

	/** 地址中的中文等字符编码，保留地址结构字符 */
	public static String encodeUrl(String url) {
		// Characters in the allowed set stay as they are; keeping % stops already escaped
		// sequences from being encoded twice.
		return Uri.encode(url, ":/?&=#%@+,;~!*'()");
	}

	/** 播放单元资源中的音频：已下载到单元目录就播本地文件，否则播网络地址 */
	public static void selectMediaSource(Context context, String unitID, String mp3Url) {
		// The local name is the text after the last '/'; when there is no '/', lastIndexOf gives
		// -1 and the whole string is used.
		File file = new File(FileUtils.getQuesImgFilePath(unitID, mp3Url.substring(mp3Url.lastIndexOf("/") + 1)));
		// Playback is prepared asynchronously in both cases, so the caller's prepared listener
		// still has to start it.
		MediaPlayerUtil.playFromIntenet(context, file.exists() ? file.getPath() : mp3Url);
	}
}
