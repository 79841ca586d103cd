/*
 * Shows a question whose shared content sits above a list of sub-questions, each answered by
 * picking one option in a grid, and behaves differently for each mode string in type. The
 * constructor inflates the layout and then Logic loads the content into a WebView, attaches the
 * inner ListAdapter over the sub-questions and, for "StuDoWork", seeds one upload bean and one
 * local bean per sub-question in list order. The grid click handlers later update selections,
 * correctness and those beans by row index, so both bean lists must stay aligned with
 * getSmallQuestions. In "reDone" mode a fully answered set is posted through SavaReDoAnswer, while
 * "StuDetails" and "TeaDetail" replay stored answers and a correct-answer summary.
 */
package com.zalrino.sunnytask.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.adapter.QuesType18Adapter;
import com.zalrino.sunnytask.bean.HomeworkBean;
import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.bean.UploadHomeworkBean;
import com.zalrino.sunnytask.callback.MyRequestCallBack;
import com.zalrino.sunnytask.dao.DataBaseUtil;
import com.zalrino.sunnytask.myview.MyGridView;
import com.zalrino.sunnytask.utils.DateDiff;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.QuestionUtil;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.StringUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuesType18Holder extends QuesBaseHolder implements OnPublicBackResultListioner,OnViewPagerListioner {
	int defaultDescripLine = 1;
	int maxDescripLine = 12;
	float tiny = 0.245f;
	private Question parentQuestion;
	private String type;
	private ListView listview;
	private TextView title;
	private QuesType18Adapter selectAdapter;
	private ListAdapter listAdapter;
	private WebView webView;
	private ScrollView scrollView;
	/**
	 * Zero-based page index of this question; the title shows it as a 1-based number.
	 */
	int position;
	
	/**
	 * Total page count, shown after the slash in the title.
	 */
	int maxPagesSize;
	/**
	 * Row index of the most recent grid click; it picks which row to scroll to next.
	 */
	private int mListPosition;
	int OnItemClickPosition;

	
	/**
	 * initialize must run before Logic because Logic uses the views that initialize looks up;
	 * DateDiff.setStartTime comes last and starts the timer that StuDoWork answers are measured
	 * against.
	 */
	public QuesType18Holder(Context context, Question question, int position,int mMaxPagessize,
			String mType, ViewGroup container,Activity mActivity) {
		super(context,question,position,mActivity);
		
		parentQuestion=question;
		type = mType;
		this.position=position;
		maxPagesSize=mMaxPagessize;
		type = mType;
		initialize(container);
		Logic();
		DateDiff.setStartTime();
	}

	private void initialize(ViewGroup container) {
		// If the first inflate throws, it is tried once more with the same arguments; a second
		// failure propagates out of the constructor.
		try {
			setContainer(inflater.inflate(
					R.layout.item_homework_type18, container, false));
		} catch (Exception e) {
			setContainer(inflater.inflate(
					R.layout.item_homework_type18, container, false));
		}
		title = (TextView) getContainer().findViewById(R.id.description_view);
		listview = (ListView) getContainer().findViewById(
				R.id.item_homework_type18_listview);
		scrollView = (ScrollView) getContainer().findViewById(
				R.id.item_homework_type18_scrollview);
		webView = (WebView) getContainer().findViewById(
				R.id.item_homework_type18_scrollview_wv);
		
		// Binds the result area views kept by the base class; ResultGone hides that area until a
		// mode decides to show it.
		setBackImg((ImageView) getContainer().findViewById(R.id.item_homework_public_backimg));
		setResult((RelativeLayout) getContainer().findViewById(R.id.relativeLayout_result));
		setEvaluate((ImageView) getContainer().findViewById(
				R.id.item_homework_score_type4_succeed));
		setScore((TextView) getContainer().findViewById(
				R.id.item_homework_score_type4_score_text));
		ResultGone();
	}

	public void Logic() {
		// Null or empty content hides the scroll view, so only the sub-question list is shown.
		if (parentQuestion.getQuestionContent() != null &&!"".equals(parentQuestion.getQuestionContent())) {

			
			// For content shorter than 60 characters the scroll view is resized after its first
			// layout: height is one third of the screen width and every margin is 3 percent, e.g.
			// width 1080 gives height 360 and margins of 32 (32.4 truncated).
			if(parentQuestion.getQuestionContent().length()<60){
				scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					
					@Override
					public void onGlobalLayout() {
						// Once is enough: new layout params request another layout pass.
						scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						// Without an activity there are no display metrics, so the view keeps its
						// layout-file size.
						if(mActivity!=null){
							DisplayMetrics mDisplayMetrics = new DisplayMetrics();
							mActivity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
							RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mDisplayMetrics.widthPixels/3);
							lp.addRule(RelativeLayout.BELOW, R.id.relativeLayout_title);
							lp.topMargin=(int)(mDisplayMetrics.widthPixels*0.03);
							lp.bottomMargin=(int)(mDisplayMetrics.widthPixels*0.03);
							lp.leftMargin=(int)(mDisplayMetrics.widthPixels*0.03);
							lp.rightMargin=(int)(mDisplayMetrics.widthPixels*0.03);
							scrollView.setLayoutParams(lp);
						}
					}
				});
			}
			// The content is rendered as HTML, declared as UTF-8 both in the MIME type and in the
			// encoding argument.
			webView.loadData(getHtmlData(parentQuestion.getQuestionContent()),
					"text/html; charset=utf-8", "utf-8");
		} else {
			scrollView.setVisibility(View.GONE);

		}
		// The adapter works on the question's own sub-question list, so selection flags changed by
		// the click handlers appear on the next notifyDataSetChanged.
		listAdapter = new ListAdapter(getContext(), parentQuestion.getSmallQuestions());
		listview.setAdapter(listAdapter);
		// Registers this holder so the base class can call onBack and onResult on it.
		this.setmOnPublicBackResultListioner(this);
		// The number appears twice, e.g. position 2 with maxPagesSize 5 gives "3、" + title +
		// "(3/5)".
		title.setText((position + 1) + "、" + parentQuestion.getQuestionTitle()+ "(" + (position + 1) + "/" + maxPagesSize+ ")");
		
		
		/**
		 * 处理学生作答
		 */
		if (type.equals("StuDoWork")) {
			// Starts as done and is cleared below as soon as any sub-question has no stored
			// answer.
			parentQuestion.setDone(true);
			for (int i = 0; i < parentQuestion.getSmallQuestions().size(); i++) {
				// Each sub-question, answered or not, adds exactly one upload bean and one local
				// bean, so index i in both lists matches sub-question i, which the StuDoWork click
				// handler depends on.
				Question question = parentQuestion.getSmallQuestions().get(i);
				//1.设置答案 StuAnswer
				if (question.getStuAnswer()==null||StringUtils.isEmpty(parentQuestion.getSmallQuestions().get(i).getStuAnswer().getAnswer())) {
					//未作答
					UploadHomeworkBean uploadHomeworkBean = UploadHomeworkBean.getNullUploadHomeworkBean(question);
					bigQueuploadHomeworkBeans.add(uploadHomeworkBean);
					// Unanswered sub-questions get a local bean with a null answer and zero score,
					// time and rightness.
					HomeworkBean homeworkBean = new HomeworkBean(question.getQuestionID(),question.getParentID(), null, 0, 0, 0,
							DateDiff.getCurrentTime(), "0");
					localHomeworkBeanList.add(homeworkBean);
					parentQuestion.setDone(false);
					continue;
				}else{
					// The stored answer is a 1-based option number, so "2" selects option index 1;
					// a non-numeric answer throws NumberFormatException.
					question.getSelectList().get(Integer.parseInt(parentQuestion.getSmallQuestions().get(i).getStuAnswer().getAnswer())-1).setSelect(true);
					question.setDone(true);
					
					UploadHomeworkBean uploadHomeworkBean = UploadHomeworkBean
							.getNoNullUploadHomeworkBean(question);
					bigQueuploadHomeworkBeans.add(uploadHomeworkBean);
					HomeworkBean homeworkBean = new HomeworkBean(question.getQuestionID(),
							question.getParentID(), question.getStuAnswer().getAnswer(),
							question.getStuAnswer().getStuScore(), question.getStuAnswer().getSpendTime(),
							question.getStuAnswer().getIsRight(), question.getStuAnswer().getAnswerDate(),
							"0");
					localHomeworkBeanList.add(homeworkBean);
				}

			}
		}

		// The wrong-question mode always shows the cry image plus one entry per sub-question, made
		// of the letter QuestionUtil.getABCDEFG gives for its sort followed by its wrong rate,
		// e.g. a rate of 40 adds "40% ".
		if (type.equals("hightWrongLook")) {// 错题本
			getResult().setVisibility(View.VISIBLE);
			getEvaluate().setBackgroundResource(R.drawable.exercise_result_cry);
			StringBuffer sb = new StringBuffer();
			sb.append("错误率：");
			for (int i = 0; i < parentQuestion.getSmallQuestions().size(); i++) {
				sb.append(QuestionUtil.getABCDEFG(parentQuestion.getSmallQuestions().get(i).getSort()) + parentQuestion.getSmallQuestions().get(i).getWrongRate()+"% ");
			}
			getScore().setText(sb);
		}
	}

	@Override
	public void onBack() {
		
	}
	
	/**
	 * 返回答题结果
	 */
	@Override
	public boolean onResult() {
		// Reports the done flag that Logic sets up and the StuDoWork click handler keeps current.
		return parentQuestion.isDone();
	}
	
	/**
	 * 错题重做提交
	 * @param isRight
	 * @param sb
	 * @throws JSONException
	 */
	public void SavaReDoAnswer(final Context context,final Question question,final int isRight,final StringBuffer sb) throws JSONException {

		// Two submissions happen: this helper call, whose success callback fills the result area,
		// and the direct POST below; a failure of the helper leaves the result area as it was.
		QuestionUtil.SavaReDoAnswer(mActivity,context, question, isRight, new MyRequestCallBack() {
			@Override
			public void onSuccess(String result, String tag) {
				getResult().setVisibility(View.VISIBLE);
				// A value of 1 shows the "correct" string with the smile image; any other value
				// shows the HTML correct-answer summary built by the click handler.
				if (isRight == 1) {
					getScore().setText(
							context.getResources().getString(R.string.tis_answer_true));
					getEvaluate().setBackgroundResource(
							R.drawable.exercise_result_smile);
				} else {
					
					getScore().setText(Html.fromHtml(sb.toString()));
					getEvaluate().setBackgroundResource(R.drawable.exercise_result_cry);
				}
			}
			@Override
			public void onFail(HttpException error, String msg,String tag) {
				
			}
		});

		HttpUtils httpUtils = MyHttpUtils.getInstence(context);
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		// Each entry holds the sub-question ID, this question's ID as ParentID, and the rightness
		// the click handler stored with setRight.
		for (int i = 0; i < question.getSmallQuestions().size(); i++) {
			try {
				JSONObject jsonObject2 = new JSONObject();
				jsonObject2.put("QuestionID", question.getSmallQuestions().get(i)
						.getQuestionID());
				jsonObject2.put("ParentID", question.getQuestionID());
				jsonObject2.put("IsRight",question.getSmallQuestions().get(i).isRight());
				
				jsonArray.put(jsonObject2);
			} catch (JSONException e) {
				// A failing entry is logged and skipped; the remaining entries are still sent.
				Log.e("SavaReDoAnswer","错题重做解析出错");
			}
		}
		// JSONException from these top-level puts is not caught here and goes to the caller.
		jsonObject.put("SplitAnswerList", jsonArray);
		jsonObject.put("StudentID", SharedPreferencesUtil.getUserID());
		jsonObject.put("StuTaskID", SharedPreferencesUtil.getStuTaskID());
		// The whole payload travels as one form field, FormData, holding the JSON text.
		params.addBodyParameter(new BasicNameValuePair("FormData", jsonObject
				.toString()));

		// The response is only logged; neither Success false nor a parse error changes the UI.
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://school-api.example/api/StudentTask/AndroidSaveStuSplitWrongQue", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e("SavaReDoAnswer","错题重做提交失败:" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("SubmitStuAnswer","提交信息" + responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							if (jsonObject.getBoolean("Success")) {
								Log.e("SavaReDoAnswer","错题重做提交成功"+jsonObject.get("Message"));
							} else {
								Log.e("SavaReDoAnswer", "错题重做提交失败"+ jsonObject.get("Message"));
							}
						} catch (JSONException e) {
							Log.e("SavaReDoAnswer","错题重做提交异常");
						}
					}
				});
	}
	
	// 小题列表项的视图缓存
	class ViewHolder_List {
		TextView tv_sotr;
		TextView tv_abcfefg;
		MyGridView selects;
	}

	/**
	 * Its rows are the sub-questions; each row binds its own option grid and, depending on type,
	 * either a click handler or the review summary.
	 */
	class ListAdapter extends BaseAdapter {

		private List<Question> selections;
		private Context context;

		public ListAdapter(Context context, List<Question> list) {
			this.context = context;
			this.selections = list;
		}

		@Override
		public int getCount() {
			return selections.size();
		}

		@Override
		public Object getItem(int position) {
			return selections.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		/**
		 * Every row is disabled, so the list rows themselves take no clicks; input comes only from
		 * the option grids.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(final int listPosition, View convertView,
				ViewGroup parent) {

			ViewHolder_List viewHolder_List = null;

			// A newly inflated row sets its typeface once and stores its holder in the tag; a
			// recycled row reuses the holder, so only the text and grid adapter below are rebound
			// per position.
			if (convertView == null) {
				viewHolder_List = new ViewHolder_List();
				convertView = inflater.inflate(
						R.layout.item_homework_type18_listview, parent, false);
				viewHolder_List.tv_abcfefg = (TextView) convertView
						.findViewById(R.id.item_homework_type18_listview_sort_abcdefg);
				viewHolder_List.tv_sotr = (TextView) convertView
						.findViewById(R.id.item_homework_type18_listview_sort_title);
				viewHolder_List.selects = (MyGridView) convertView
						.findViewById(R.id.item_homework_type18_listview_gridView_selects);
				// A transparent selector removes the grid's default press highlight.
				viewHolder_List.selects.setSelector(new ColorDrawable(0));
				// 设置字体
				StringUtils.setTextSHFace(viewHolder_List.tv_abcfefg, null, parentQuestion.getQuestionModel());
				System.out.println("listview当前是" + listPosition);
				convertView.setTag(viewHolder_List);
			} else {
				viewHolder_List = (ViewHolder_List) convertView.getTag();
			}
			// 设置文字内容
			StringUtils.setTextSHPYFace(viewHolder_List.tv_sotr, parentQuestion.getSmallQuestions().get(listPosition).getQuestionContent(), parentQuestion.getQuestionModel(),context);
			// The row label is 1-based, e.g. row 0 shows "(1) ".
			viewHolder_List.tv_abcfefg.setText("(" + (listPosition + 1) + ") ");

			// 设置选项内容

			if (parentQuestion.getSmallQuestions().get(listPosition).getSelectList() != null) {
				// A new option adapter is made on every bind, so the selectAdapter field only
				// refers to the most recently bound row.
				selectAdapter = new QuesType18Adapter(
						parentQuestion.getQuestionModel(),
						getContext(),
						parentQuestion.getUnitID(),
						parentQuestion.getSmallQuestions().get(listPosition).getSelectList(),
						type,viewHolder_List.selects);
				viewHolder_List.selects.setAdapter(selectAdapter);
				selectAdapter.notifyDataSetChanged();

				/**
				 * 选项点击与上下滚动
				 */
				if (type.equals("Exercise") || type.equals("StuDoWork")||type.equals("reDone")) {

					// Clicks are handled only in the Exercise, StuDoWork and reDone modes; the
					// listener is replaced on each bind and captures this row's listPosition.
					viewHolder_List.selects
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int gridViewPosition, long id) {
									System.out.println("listview当前选中的是" + listPosition);
									System.out.println("GridView当前选中的是" + gridViewPosition);
									mListPosition = listPosition;

									String myAnswer = "";
									// In Exercise and reDone, once every sub-question has a
									// selection all of them are locked with
									// setLayoutClickable(true), and any later click returns at the
									// check below.
									if (type.equals("Exercise")||type.equals("reDone")) {
										if (parentQuestion.getSmallQuestions().get(listPosition)
												.isLayoutClickable()) {
											return;
										}
										// Clears every flag before setting the clicked one, so
										// each sub-question keeps a single choice.
										for (int i = 0; i < parentQuestion.getSmallQuestions().get(listPosition).getSelectList().size(); i++) {
											parentQuestion.getSmallQuestions().get(listPosition)
													.getSelectList().get(i).setSelect(false);

										}
										//单选
										parentQuestion.getSmallQuestions().get(listPosition)
												.getSelectList()
												.get(gridViewPosition)
												.setSelect(true);
										notifyDataSetChanged();
										// After the last row the list scrolls back to the top;
										// otherwise the next row moves to the top over 500 ms,
										// e.g. with 4 rows a click on row 1 scrolls to row 2 and a
										// click on row 3 scrolls to row 0.
										if (mListPosition >= (parentQuestion
												.getSmallQuestions().size() - 1)) {
											listview.smoothScrollToPosition(0);
										} else {
											listview.smoothScrollToPositionFromTop(mListPosition + 1, 0, 500);
										}
										
										//获取各个题目的选择状况
										List<selectAnswer> list = new ArrayList<selectAnswer>(
												parentQuestion.getSmallQuestions().size());
										for (int i = 0; i < parentQuestion.getSmallQuestions().size(); i++) {
											selectAnswer sa = new selectAnswer();
											for (int j = 0; j < parentQuestion.getSmallQuestions().get(i).getSelectList().size(); j++) {
												if (parentQuestion.getSmallQuestions().get(i).getSelectList().get(j).isSelect()) {
													sa.setSelectAnswer(parentQuestion.getSmallQuestions().get(i).getSelectList().get(j).getSort());
												}
												if (1 == parentQuestion.getSmallQuestions().get(i).getSelectList().get(j).getIsAnswer()) {
													sa.setIsAnswer(parentQuestion.getSmallQuestions().get(i).getSelectList().get(j).getSort());
												}
											}
											list.add(sa);

										}

										// isworkOK becomes true when any sub-question has a
										// selected sort of 0, i.e. no selection yet.
										boolean isworkOK = false;
										int oksize=0;
										StringBuffer sb = new StringBuffer();
										sb.append("<font color=red>正确答案:</font>");
										
										for (int i = 0; i < list.size(); i++) {
											if (list.get(i).getSelectAnswer() == 0) {
												isworkOK = true;
												System.out.println("第" + i
														+ "道题未完成");
											}
											// Equal correct and selected sorts count as right:
											// setRight(1) and a green entry, otherwise setRight(0)
											// and a red one, each showing the number and correct
											// letter; e.g. correct sorts 2,1,4 with selections
											// 2,3,4 give oksize 2 and entries green, red, green.
											if(list.get(i).getIsAnswer()==list.get(i).getSelectAnswer()){
												oksize+=1;
												parentQuestion.getSmallQuestions().get(i).setRight(1);
												sb.append("<font color=#64A935>" + (i + 1)
														+ "."
														+QuestionUtil.getABCDEFG(list.get(i).getIsAnswer()) + " </font>");
											}else{
												parentQuestion.getSmallQuestions().get(i).setRight(0);
												sb.append("<font color=red>" + (i + 1)
														+ "."
														+QuestionUtil.getABCDEFG(list.get(i).getIsAnswer()) + " </font>");
											}
										}
										parentQuestion.getSmallQuestions().get(listPosition).setDone(true);
										System.out.println(sb.toString());

										// Only a fully answered set is locked and marked
										// QuestionWorkOK; in reDone it is submitted with isRight 1
										// only when oksize equals the sub-question count, so the
										// example above sends 0.
										if (!isworkOK) {
											for (int i = 0; i < parentQuestion.getSmallQuestions().size(); i++) {
												parentQuestion.getSmallQuestions().get(i).setLayoutClickable(true);
											}
											
											parentQuestion.setQuestionWorkOK(true);
											
											if (type.equals("reDone")) {//错题重做
												try {
													int isRight=1;
													if (oksize!=parentQuestion.getSmallQuestions().size()) {
														isRight=0;
													}
													SavaReDoAnswer(getContext(),parentQuestion,isRight,sb);
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										} 
										
									} else if (type.equals("StuDoWork")) {
										// The beans at this row's index are the ones Logic seeded
										// in the same order.
										Question question = parentQuestion.getSmallQuestions().get(listPosition);
										UploadHomeworkBean uploadHomeworkBean = bigQueuploadHomeworkBeans
												.get(listPosition);
										HomeworkBean localHomeworkBean = localHomeworkBeanList
												.get(listPosition);
										// The answer is stored as the clicked option's sort, as a
										// string.
										myAnswer=String.valueOf(question.getSelectList().get(gridViewPosition).getSort());
										int isRight = 0;

										// Clears every selection and, for the option marked
										// correct, compares its sort with the clicked one; a right
										// answer scores 100 divided by getMinQueCount in integer
										// division (4 gives 25, 3 gives 33). If no option is
										// marked correct, neither bean is updated.
										for (int i = 0; i < parentQuestion.getSmallQuestions().get(listPosition).getSelectList().size(); i++) {
											parentQuestion.getSmallQuestions().get(listPosition).getSelectList().get(i).setSelect(false);
											if (1 == parentQuestion.getSmallQuestions().get(listPosition).getSelectList().get(i).getIsAnswer()) {
												if(question.getSelectList().get(i).getSort()==question.getSelectList().get(gridViewPosition).getSort()){
			                                        isRight=1;
													uploadHomeworkBean.setUploadHomeworkBean(myAnswer,100/parentQuestion.getMinQueCount(),DateDiff.getSeconds(), isRight);
													// Spend time accumulates: the stored time (a numeric
													// string parsed as float) plus the seconds since the
													// last DateDiff.setStartTime.
													localHomeworkBean.setHomeworkBean(myAnswer,100/parentQuestion.getMinQueCount(),Float.parseFloat(localHomeworkBean.getSpendTime())+DateDiff.getSeconds(),1,"0");
												}else{
													// A wrong answer scores 0; the upload bean gets only
													// the seconds since the last timer start, while the
													// local bean adds them to its stored time.
													uploadHomeworkBean.setUploadHomeworkBean(myAnswer,0,DateDiff.getSeconds(), isRight);
													localHomeworkBean.setHomeworkBean(myAnswer,0,Float.parseFloat(localHomeworkBean.getSpendTime())+DateDiff.getSeconds(),0,"0");
												}
												
											}
										}
										// Restarts the timer so the next answer is measured from
										// here, then writes all local beans to the database.
										DateDiff.setStartTime();
										DataBaseUtil.insertQuestionBeanList(context, localHomeworkBeanList);
										parentQuestion.getSmallQuestions().get(listPosition).setDone(true);
										//判断是否完成任务
										parentQuestion.setDone(true);
										// The parent counts as done only when every sub-question
										// is done.
										for(int i=0;i<parentQuestion.getSmallQuestions().size();i++){
											if(!parentQuestion.getSmallQuestions().get(i).isDone()){
												parentQuestion.setDone(false);
												break;
											}
										}
										DateDiff.setStartTime();
										
										//标记当前选中的选项
										parentQuestion.getSmallQuestions().get(listPosition).getSelectList().get(gridViewPosition).setSelect(true);
										// The clicked option was flagged after the clearing loop
										// above; re-binding now shows it, and the same scroll rule
										// as in Exercise follows.
										notifyDataSetChanged();
										if (mListPosition >= (parentQuestion.getSmallQuestions().size() - 1)) {
											listview.smoothScrollToPosition(0);
										} else {
											listview.smoothScrollToPositionFromTop(mListPosition + 1, 0, 500);
										}
									}
								}


							});
				}
				
				/**
				 * 个人作答浏览和老师批阅浏览
				 */
				if (type.equals("StuDetails") || type.equals("TeaDetail")) {
					// Review modes mark each stored 1-based answer as selected for every
					// sub-question that has an option marked correct; this runs over all
					// sub-questions on every bind.
					for (int i = 0; i < parentQuestion.getSmallQuestions().size(); i++) {
						for (int j = 0; j < parentQuestion.getSmallQuestions().get(i).getSelectList().size(); j++) {
							if (1 == parentQuestion.getSmallQuestions().get(i).getSelectList().get(j).getIsAnswer()) {
								
								if (parentQuestion.getSmallQuestions().get(i).getStuAnswer() != null && !StringUtils.isEmpty(parentQuestion.getSmallQuestions().get(i).getStuAnswer().getAnswer())) {
									parentQuestion.getSmallQuestions().get(i).getSelectList()
									.get(Integer.parseInt(parentQuestion.getSmallQuestions().get(i).getStuAnswer().getAnswer())-1)
									.setSelect(true);
								}
							}
						}
					}
					// isRight becomes true when at least one sub-question is unanswered or
					// answered wrongly.
					boolean isRight = false;
					StringBuffer sb = new StringBuffer();
					sb.append("<font color=red>正确答案:</font>");
					for (int i = 0; i < parentQuestion.getSmallQuestions().size(); i++) {
						// With no stored answer the entry is red and shows the correct letter.
						if (parentQuestion.getSmallQuestions().get(i).getStuAnswer() == null) {
							isRight = true;
							for (int j = 0; j < parentQuestion.getSmallQuestions().get(i).getSelectList().size(); j++) {
								if (1 == parentQuestion.getSmallQuestions().get(i).getSelectList().get(j).getIsAnswer()) {
									sb.append("<font color=red>" + (i + 1)
											+ "."
											+QuestionUtil.getABCDEFG(parentQuestion.getSmallQuestions().get(i).getSelectList().get(j).getSort()) + " </font>");
								}
							}
						
						}else{
							for (int j = 0; j < parentQuestion.getSmallQuestions().get(i).getSelectList().size(); j++) {
								if (1 == parentQuestion.getSmallQuestions().get(i).getSelectList().get(j).getIsAnswer()) {
									// The stored rightness is compared with isAnswer, which is 1
									// here, so only a stored rightness of 1 gives a green entry.
									if(parentQuestion.getSmallQuestions().get(i).getStuAnswer().getIsRight()==parentQuestion.getSmallQuestions().get(i).getSelectList().get(j).getIsAnswer()){
										sb.append("<font color=#64A935>" + (i + 1)
												+ "."
												+QuestionUtil.getABCDEFG(parentQuestion.getSmallQuestions().get(i).getSelectList().get(j).getSort()) + " </font>");
									}else{
										isRight=true;
										sb.append("<font color=red>" + (i + 1)
												+ "."
												+QuestionUtil.getABCDEFG(parentQuestion.getSmallQuestions().get(i).getSelectList().get(j).getSort()) + " </font>");
									}
								}
							}
						}

					}
					// When all are right the teacher view shows "√" and the student view the
					// "correct" string, both with the smile image; otherwise the HTML summary is
					// shown with the cry image.
					if (!isRight) {
						if (type.equals("TeaDetail")) {
							getScore().setText("√");
						}else{
							getScore().setText(
									context.getResources().getString(R.string.tis_answer_true));
						}
						
						getEvaluate().setBackgroundResource(
								R.drawable.exercise_result_smile);
					} else {
						
						getScore().setText(Html.fromHtml(sb.toString()));
						getEvaluate().setBackgroundResource(R.drawable.exercise_result_cry);
					}
					this.notifyDataSetChanged();
					getResult().setVisibility(View.VISIBLE);
					convertView.setClickable(false);

				}
			}
			return convertView;
		}


	}

}
