/*
 * Shows a student's task list with a pending tab and a done tab, fetched page by page from the
 * server into StuAdapter inside a pull-to-refresh list. onResume calls haveNet, which checks
 * connectivity and then calls getStutasks. The pull listener, the tab buttons and the filter popup
 * also end in getStutasks, which builds its query from the shared fields mPosition, page, Semester
 * and mSubjectID. It uses isRefresh and isLoadMore to decide whether to replace the list, append
 * to it or show an empty panel. Tapping a row opens a preview, report or work screen, first
 * fetching unit resources when local question files are missing. The flags canOnclick and finish
 * block repeated taps while a request or a screen launch is in progress.
 */
package com.zalrino.sunnytask.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.activity.EcriseActivity;
import com.zalrino.sunnytask.activity.HelpActivity;
import com.zalrino.sunnytask.activity.MainActivity;
import com.zalrino.sunnytask.activity.PreparedActivity;
import com.zalrino.sunnytask.activity.TaskDetailActivity;
import com.zalrino.sunnytask.activity.TaskReportActivity;
import com.zalrino.sunnytask.adapter.S_ListItemAdapter;
import com.zalrino.sunnytask.application.MyApplication;
import com.zalrino.sunnytask.bean.DownLoadUnitInfo;
import com.zalrino.sunnytask.bean.StuBook;
import com.zalrino.sunnytask.bean.TaskGradeBean;
import com.zalrino.sunnytask.bean.TaskStuBean;
import com.zalrino.sunnytask.callback.DissMissCallBack;
import com.zalrino.sunnytask.callback.NetworkCallBack;
import com.zalrino.sunnytask.config.Config;
import com.zalrino.sunnytask.myview.PullToRefreshLayout;
import com.zalrino.sunnytask.myview.PullableListView;
import com.zalrino.sunnytask.utils.DialogUtil;
import com.zalrino.sunnytask.utils.FileUtils;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.MyLog;
import com.zalrino.sunnytask.utils.MyProgressDialog;
import com.zalrino.sunnytask.utils.NetUtils;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.StringUtils;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytask.utils.XUtilsNetwork;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one switch in onClick handles the tab, retry, book, avatar
 * and title views that register this fragment as their listener.
 */
public class TaskFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Cleared when getStutasks starts and set again in both of its callbacks; while it is false, a
	 * tab tap only shows a toast, so a second list request cannot start.
	 */
	private boolean canOnclick = true;

	public boolean isPenDrawer;
	private View layout;
	public ImageView head_image;
	private ImageView head_image_bg;
	private PullableListView listView;
	private LinearLayout task_ll_done;
	private RelativeLayout task_ll_undone;
	private TextView task_tv_done,task_tv_undone;
	private GradeAdapter adapter;
	private SubjectAdapter subjectAdapter;
	/**
	 * Guards the list's item click: the first tap sets it false, and it becomes true again through
	 * haveNet, a failed unit request, or the dismissal of the unit download dialog, so repeated
	 * taps do not open several screens.
	 */
	private boolean finish = true;
	/**
	 * Sent as the Semester query value; the grade grid in the popup overwrites it with the chosen
	 * grade's name.
	 */
	private String Semester = "1";
	/**
	 * Subject filter sent as SubjectID with each request; the subject grid in the popup replaces
	 * it with the id of the tapped entry.
	 */
	private String mSubjectID = "3";
	/**
	 * Replaced in onCreateView by the stored user id before any request is made.
	 */
	private String StudentID = "753204225";
	/**
	 * Selected tab: 0 for pending and 1 for done. It picks the StuTaskState query value, the empty
	 * panel that is shown, and whether StuAdapter shows the finished tag.
	 */
	private int mPosition = 0;
	/**
	 * While this is null, showPopupWindow shows its failure panel and hides the subject grid
	 * instead of showing the grade and subject grids.
	 */
	private List<TaskGradeBean> gradeList = null;
	/**
	 * Subject choices for the popup grid; each entry carries an id sent as SubjectID and a state
	 * in which "1" marks the highlighted choice, and updateSubjectAdapter keeps that state on a
	 * single entry.
	 */
	private List<TaskGradeBean> subjectList = new ArrayList<TaskGradeBean>(Arrays.asList(new TaskGradeBean("0", "全部", "1","1"),
			new TaskGradeBean("3", "英语", "0","0"),
			new TaskGradeBean("1", "语文", "0","0"),
			new TaskGradeBean("2", "数学", "0","0")
	));
	private List<TaskStuBean> stuList = null;
	private StuAdapter stuAdapter;
	/**
	 * Zero-based page index sent as PageIndex; it is reset to 0 on every fresh load or pull-down
	 * and incremented only by onLoadMore.
	 */
	private int page = 0;
	/**
	 * True only while a pull gesture's request is running; getStutasks then keeps the list on
	 * screen instead of the loading panel and closes the gesture with refreshFinish or
	 * loadmoreFinish. Every response resets it to false.
	 */
	private boolean isRefresh = false;
	/**
	 * Meaningful only together with isRefresh: true appends the next page to the list, and false
	 * replaces the list.
	 */
	private boolean isLoadMore = false;
	private PullToRefreshLayout refreshLayout;
	private LinearLayout ll_loading, ll_fail, ll_isnull, ll_net,
			ll_finish;
	private ImageView iv_title_center;
	private TextView tv_title;
	private ImageView iv_title_right;
	private RelativeLayout rl_left;
	private LinearLayout rl_title_right;
	//书籍
	private ArrayList<StuBook> bookInfos;
	/**
	 * JSON array of books read from preferences; when it is null or empty, a help button is shown
	 * instead of the two book entries.
	 */
	private String bookListStrings;
	/**
	 * Badge that holds the unfinished count; it is hidden when the server's count is empty or "0".
	 */
	private LinearLayout tv_ll_unfinish;
	private TextView tv_task_unfinish_num;

	/**
	 * Returns null when there is no container, so no view or listener is set up. Preferences must
	 * be initialised before the user id and the book list are read from them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		// Inflated with attachToRoot false because the fragment manager attaches the returned view
		// itself.
		layout=inflater.inflate(R.layout.s_fragment_task, container, false);
		SharedPreferencesUtil.initPreferences(getActivity());
		StudentID = SharedPreferencesUtil.getUserID();
		bookListStrings = SharedPreferencesUtil.getBookList();
		// With no stored books, the title's right slot becomes a help button; otherwise the two
		// book entries and a separate help icon are shown.
		if (bookListStrings == null || bookListStrings.equals("")) {
			ImageView imageView = (ImageView) layout.findViewById(R.id.iv_title_right);
			imageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.selector_img_help));
			imageView.setVisibility(View.VISIBLE);

			rl_title_right = (LinearLayout) layout.findViewById(R.id.rl_title_right);
			rl_title_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), HelpActivity.class);
					startActivity(intent);
				}
			});
		} else {
			getBookList(layout);
		}
		initView();
		return layout;
	}

	/**
	 * Parses bookListStrings with Gson and fills the two book slots from entries 0 and 1, so the
	 * stored list must hold at least two books. Both slots send their clicks to onClick, which
	 * opens EcriseActivity for the matching index.
	 */
	private void getBookList(View v) {
		Gson gson = new Gson();
		bookInfos = gson.fromJson(bookListStrings, new TypeToken<List<StuBook>>() {
		}.getType());
		TextView tv_book_one = (TextView) v.findViewById(R.id.tv_book_one);
		tv_book_one.setText(bookInfos.get(0).getBookName());
		TextView tv_book_two = (TextView) v.findViewById(R.id.tv_book_two);
		tv_book_two.setText(bookInfos.get(1).getBookName());

		RelativeLayout rl_book_one = (RelativeLayout) v.findViewById(R.id.rl_book_one);
		rl_book_one.setVisibility(View.VISIBLE);
		rl_book_one.setOnClickListener(this);
		RelativeLayout rl_book_two = (RelativeLayout) v.findViewById(R.id.rl_book_two);
		rl_book_two.setVisibility(View.VISIBLE);
		rl_book_two.setOnClickListener(this);
		ImageView imageView = (ImageView) v.findViewById(R.id.help);
		imageView.setVisibility(View.VISIBLE);
	}

	/**
	 * Binds the views, sets the titles and tab colours, and installs the row click handler. It
	 * must run after layout is inflated, and getSlidMenu runs first so that head_image is bound
	 * before use.
	 */
	@TargetApi(19)
	private void initView() {
		getSlidMenu();
		// The translucent status bar is requested only on API 19 and above, where the flag exists.
		if (Build.VERSION.SDK_INT >= 19) {
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		tv_ll_unfinish = (LinearLayout) layout.findViewById(R.id.tv_ll_unfinish);
		tv_task_unfinish_num = (TextView) layout.findViewById(R.id.tv_task_unfinish_num);
		tv_title = (TextView) layout.findViewById(R.id.tv_title);
		iv_title_center = (ImageView) layout.findViewById(R.id.iv_title_center);
		rl_left = (RelativeLayout) layout.findViewById(R.id.rl_left);
		// iv_title_right is bound to the help icon, not to the iv_title_right view that
		// onCreateView sets up.
		iv_title_right = (ImageView) layout.findViewById(R.id.help);

		task_ll_undone = (RelativeLayout) layout.findViewById(R.id.task_ll_undone);
		task_ll_done = (LinearLayout) layout.findViewById(R.id.task_ll_done);
		task_tv_undone = (TextView) layout.findViewById(R.id.task_tv_undone);
		task_tv_done = (TextView) layout.findViewById(R.id.task_tv_done);

		ll_loading = (LinearLayout) layout.findViewById(R.id.ll_loading);
		ll_isnull = (LinearLayout) layout.findViewById(R.id.ll_isnull);
		tv_fail = (TextView) layout.findViewById(R.id.tv_fail);
		ll_net = (LinearLayout) layout.findViewById(R.id.ll_net);
		ll_fail = (LinearLayout) layout.findViewById(R.id.ll_fail);
		ll_finish = (LinearLayout) layout.findViewById(R.id.ll_finish);

		refreshLayout = (PullToRefreshLayout) layout.findViewById(R.id.task_refreshview);
		refreshLayout.setOnRefreshListener(refresh);
		listView = (PullableListView) layout.findViewById(R.id.news_listView);
		stuAdapter = new StuAdapter(getActivity());
		// The adapter starts empty; getStutasks fills it after each successful response.
		listView.setAdapter(stuAdapter);

		layout.findViewById(R.id.re_get_data).setOnClickListener(this);
		layout.findViewById(R.id.reload).setOnClickListener(this);

		rl_left.setVisibility(View.GONE);
		tv_title.setText("学习任务");
		iv_title_center.setBackgroundResource(R.drawable.s_iv_spinner);
		iv_title_center.setOnClickListener(this);
		iv_title_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), HelpActivity.class);
				startActivity(intent);
			}
		});
		task_tv_undone.setText("待完成");
		task_tv_done.setText("已完成");
		task_tv_undone.setTextColor(getResources().getColor(R.color.s_blue_22b2d6));
		task_tv_done.setTextColor(getResources().getColor(R.color.s_gray_66));
		task_ll_undone.setOnClickListener(this);
		task_ll_done.setOnClickListener(this);
		tv_title.setOnClickListener(this);
		// Routes a tapped task by its type and state. Type "1" opens PreparedActivity. Type "3" in
		// state "2" opens the report. In any other state the task opens TaskDetailActivity
		// directly when its unit files are present or when it lists no units; otherwise
		// getUnitInfo fetches the units first. After a screen is launched, finish stays false
		// until haveNet runs again on resume.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(finish){
					finish = false;
					TaskStuBean bean = (TaskStuBean) (parent.getAdapter()).getItem(position);
					if ("1".equals(bean.getTaskType())) {// 预习任务
						Intent intent = new Intent(getActivity(), PreparedActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("id", bean.getStuTaskID());
						intent.putExtras(bundle);
						startActivity(intent);
						MobclickAgent.onEvent(getActivity(), "student_preview");
					}
					if ("3".equals(bean.getTaskType())) {// 作业
						if ("2".equals(bean.getStuTaskState())) {
							// 已完成点击
							Intent intent = new Intent(getActivity(),TaskReportActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("id", bean.getStuTaskID());
							intent.putExtras(bundle);
							startActivity(intent);
							getActivity().overridePendingTransition(R.anim.s_in_from_right, R.anim.s_out_to_left);
						} else if ("3".equals(bean.getStuTaskState())) {
							// 已过期
							if(!isLoadSuccess(bean.getUnitIDs())){
								if(!StringUtils.isEmpty(bean.getUnitIDs())){
									getUnitInfo(bean.getUnitIDs(), bean.getStuTaskID(),bean.getTaskType());							
								}else{
									Intent intent = new Intent(getActivity(),TaskDetailActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("id", bean.getStuTaskID());
									bundle.putString("type", "StuDoWork");
									intent.putExtras(bundle);
									startActivity(intent);
									getActivity().overridePendingTransition(R.anim.s_in_from_right, R.anim.s_out_to_left);
									MobclickAgent.onEvent(getActivity(), "student_redo_homework");
								}
							}else{
								Intent intent = new Intent(getActivity(),TaskDetailActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("id", bean.getStuTaskID());
								bundle.putString("type", "StuDoWork");
								intent.putExtras(bundle);
								startActivity(intent);
								getActivity().overridePendingTransition(R.anim.s_in_from_right, R.anim.s_out_to_left);
								MobclickAgent.onEvent(getActivity(), "student_redo_homework");
							}
						} else {
							// For pending homework, a task with no units logs
							// "student_redo_homework", while a task whose files are present logs
							// "student_dohomework".
							if(!isLoadSuccess(bean.getUnitIDs())){
								if(!StringUtils.isEmpty(bean.getUnitIDs())){
									getUnitInfo(bean.getUnitIDs(), bean.getStuTaskID(),bean.getTaskType());							
								}else{
									Intent intent = new Intent(getActivity(),TaskDetailActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("id", bean.getStuTaskID());
									bundle.putString("type", "StuDoWork");
									intent.putExtras(bundle);
									startActivity(intent);
									getActivity().overridePendingTransition(R.anim.s_in_from_right, R.anim.s_out_to_left);
									MobclickAgent.onEvent(getActivity(), "student_redo_homework");
								}
							}else{
								Intent intent = new Intent(getActivity(),TaskDetailActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("id", bean.getStuTaskID());
								bundle.putString("type", "StuDoWork");
								intent.putExtras(bundle);
								startActivity(intent);
								getActivity().overridePendingTransition(R.anim.s_in_from_right, R.anim.s_out_to_left);
								MobclickAgent.onEvent(getActivity(), "student_dohomework");
							}
						}
					}
				}
			}
			
			// Splits the comma-separated unit ids and returns false as soon as a unit has a
			// question path whose file count is zero or less; units without a path are skipped.
			// Any exception, such as a null id string, also yields false. Example: for "12,15", if
			// unit 15's path holds no files, the result is false and the caller fetches the units.
			private boolean isLoadSuccess(String unitIDs) {
				boolean isSuccess = false;
				try{
					String[] str = unitIDs.split(",");
					for (int i = 0; i < str.length; i++) {
						String unitid = str[i];
						if(FileUtils.getQuesFilePath(unitid)!=null){
							if(FileUtils.getFileNum(FileUtils.getQuesFilePath(unitid))<=0){
								return isSuccess;
							}
						}
						
					}
					// Reached only when no unit reported an empty path, which includes the case
					// where no unit has a path at all.
					isSuccess = true;
				}catch(Exception e){
					
				}
				
				return isSuccess;
			}

			// Shows a progress dialog, asks the server for the resources of the given units, and
			// passes the result to DialogUtil.showUnitLoadDialog together with the task id and
			// type. finish becomes true again when that dialog is dismissed or when the request
			// fails.
			private void getUnitInfo(String unitIds , final String taskId , final String workType){
				Loading("请稍候...");
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("UnitIDs", unitIds);
				MyHttpUtils.getInstence(getActivity().getApplicationContext()).send(HttpRequest.HttpMethod.GET,
						Config.GetUnitResourceList, params,
						new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error,
							String msg) {
						disMissDialog();
						// Resetting finish lets the user tap the row again after a failed request.
						finish = true;
						if(error.equals("java.net.SocketTimeoutException")){
							Toast_Util.ToastTisString(getActivity().getApplicationContext(),
									"网络连接超时");					
						}else{
							Toast_Util.ToastTisString(getActivity().getApplicationContext(),
									"网络连接失败");	
						}
					}
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Gson gson = new Gson();
						try {
							// The progress dialog is closed before parsing, so the spinner goes
							// away whatever the body holds.
							disMissDialog();
							JSONObject jsonObject = new JSONObject(response.result);
							MobclickAgent.onEvent(getActivity(), "student_dohomework");
							// When Success is true, the Data array becomes the unit list and the
							// dialog is shown with the true flag. Otherwise the dialog is shown
							// with a null list and the false flag.
							if(jsonObject.getBoolean("Success")){
								// 显示一个dialog提示下载试题
								List<DownLoadUnitInfo> unitInfos = gson.fromJson(jsonObject.getString("Data").toString(), new TypeToken<List<DownLoadUnitInfo>>() {}.getType());
								DialogUtil.showUnitLoadDialog(getActivity(), unitInfos, taskId, workType, true, new DissMissCallBack() {
									@Override
									public void onDissMiss() {
										finish = true;
									}
								}); 
							}else{
								DialogUtil.showUnitLoadDialog(getActivity(), null, taskId, workType, false, new DissMissCallBack() {
									@Override
									public void onDissMiss() {
										finish = true;
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});

	}

	private TextView tv_fail;

	/**
	 * Shows the avatar. With no stored URL it uses the bundled student image; otherwise the image
	 * loader fetches the URL with memory and disk caching, showing a default image while loading
	 * and the student image for an empty URI or a failure.
	 */
	private void getSlidMenu() {
		head_image = (ImageView) layout.findViewById(R.id.head_image);
		head_image_bg = (ImageView) layout.findViewById(R.id.head_image_bg);
		head_image_bg.setVisibility(View.VISIBLE);
		head_image.setOnClickListener(this);
		head_image.setVisibility(View.VISIBLE);
		if (StringUtils.isEmpty(SharedPreferencesUtil.getAvatarUrl())) {
			head_image.setImageResource(R.drawable.student);
		} else {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.s_defult)
					.showImageForEmptyUri(R.drawable.student).showImageOnFail(R.drawable.student)
					.cacheInMemory().cacheOnDisc().build();
			MyApplication.imageLoader.displayImage(SharedPreferencesUtil.getAvatarUrl(), head_image, options);
		}

	}
	/**
	 * Central handler for every view that registers this fragment. A tab switch acts only when the
	 * tab actually changes and no request is running, and it resets paging before reloading. The
	 * book entries open EcriseActivity and finish the host activity.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.re_get_data:
		case R.id.reload:
			haveNet();
			break;
		case R.id.head_image:
			MainActivity activity = (MainActivity) getActivity();
			break;
		case R.id.rl_book_one:
			Intent intent = new Intent(getActivity(), EcriseActivity.class);
			intent.putExtra("title", bookInfos.get(0).getBookName());
			intent.putExtra("bookID", bookInfos.get(0).getBookID());
			getActivity().startActivity(intent);
			getActivity().finish();
			break;
		case R.id.rl_book_two:
			Intent intent1 = new Intent(getActivity(), EcriseActivity.class);
			intent1.putExtra("title", bookInfos.get(1).getBookName());
			intent1.putExtra("bookID", bookInfos.get(1).getBookID());
			getActivity().startActivity(intent1);
			getActivity().finish();
			break;
		case R.id.task_ll_undone:
			if (canOnclick) {
				// Tapping the tab that is already selected does nothing, so no duplicate request
				// is sent.
				if (mPosition != 0) {
					mPosition = 0;
					isRefresh = false;
					page = 0;
					task_tv_undone.setTextColor(getResources().getColor(R.color.s_blue_22b2d6));
					task_tv_done.setTextColor(getResources().getColor(R.color.s_gray_66));
					task_ll_undone.setBackgroundResource(R.drawable.s_task_title_left_press);
					task_ll_done.setBackgroundResource(R.drawable.s_task_title_right);
					getStutasks();
				}
			} else {
				Toast.makeText(getActivity(), "数据加载中,请勿频繁点击", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.task_ll_done:
			if (canOnclick) {
				if (mPosition != 1) {
					mPosition = 1;
					isRefresh = false;
					page = 0;
					task_tv_undone.setTextColor(getResources().getColor(R.color.s_gray_66));
					task_tv_done.setTextColor(getResources().getColor(R.color.s_blue_22b2d6));
					task_ll_undone.setBackgroundResource(R.drawable.s_task_title_right);
					task_ll_done.setBackgroundResource(R.drawable.s_task_title_left_press);
					getStutasks();
				}
			} else {
				Toast.makeText(getActivity(), "数据加载中,请勿频繁点击", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_title_center:
		case R.id.tv_title:
			// Both the arrow and the title open the grade and subject filter below the title.
			showPopupWindow(tv_title);
			break;
		}
	}

	/**
	 * Loads from scratch; it is called from onResume and from the two retry buttons. It resets
	 * finish and page, then shows the no-network panel when offline, or the loading panel and a
	 * new request when online.
	 */
	private void haveNet() {
		finish = true;
		page = 0;
		if (!NetUtils.netState(getActivity())) {
			ll_loading.setVisibility(View.GONE);
			ll_fail.setVisibility(View.GONE);
			ll_isnull.setVisibility(View.GONE);
			ll_fail.setVisibility(View.GONE);
			ll_finish.setVisibility(View.GONE);
			ll_net.setVisibility(View.VISIBLE);
		} else {
			ll_fail.setVisibility(View.GONE);
			ll_isnull.setVisibility(View.GONE);
			ll_net.setVisibility(View.GONE);
			ll_fail.setVisibility(View.GONE);
			ll_finish.setVisibility(View.GONE);
			ll_loading.setVisibility(View.VISIBLE);
			getStutasks();
		}
	}

	/**
	 * Fetches one page of 20 tasks; the TreeMap keeps the query keys in sorted order. Example: on
	 * the done tab after two pull-ups with the default filters, the query carries StuTaskState
	 * "4", PageIndex "2", PageCount "20" and SubjectID "3".
	 */
	private void getStutasks() {
		canOnclick = false;
		// Only a load that no gesture started swaps the list for the loading panel; during a pull,
		// the list stays visible under the gesture's own indicator.
		if (!isRefresh) {
			ll_fail.setVisibility(View.GONE);
			ll_isnull.setVisibility(View.GONE);
			ll_net.setVisibility(View.GONE);
			ll_finish.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.GONE);
			ll_loading.setVisibility(View.VISIBLE);
		}
		Map<String, Object> map = new TreeMap<>();
		map.put("StudentID", StudentID);
		if (mPosition == 0) {
			// The pending tab sends "2" and the done tab sends "4".
			map.put("StuTaskState", "2");
		} else {
			map.put("StuTaskState", "4");
		}
		map.put("Semester", Semester);
		map.put("PageIndex", page + "");
		map.put("PageCount", "20");
		map.put("SubjectID", mSubjectID);// 0=全部，1=语文，2=数学，3=英语
		XUtilsNetwork.doGetRequest(Config.GetStuTasks, map,
				new NetworkCallBack<String>() {

			@Override
			public void onSuccess(String data) {
				Log.e("HH", "==>"+data);
				try {
					// UnFinishCount is read from the Data object, which is parsed again on each
					// read. A missing count and "0" both hide the badge; any other value is shown
					// as its text.
					if (StringUtils.isEmpty(new JSONObject(new JSONObject(data).optString("Data")).optString("UnFinishCount"))) {
						tv_ll_unfinish.setVisibility(View.GONE);
					} else {
						if ("0".equals(new JSONObject(new JSONObject(data).optString("Data")).optString("UnFinishCount"))) {
							tv_ll_unfinish.setVisibility(View.GONE);
						} else {
							tv_task_unfinish_num.setText(new JSONObject(new JSONObject(data).optString("Data")).optString("UnFinishCount"));
							tv_ll_unfinish.setVisibility(View.VISIBLE);
						}
					}

					// If Data or StuTaskList is missing, optString returns an empty string and the
					// constructor throws JSONException. The catch below handles it, and the flags
					// are still reset afterwards.
					JSONArray array = new JSONArray(new JSONObject(new JSONObject(data).optString("Data")).optString("StuTaskList"));
					// For load-more, an empty page ends paging with code 2 instead of the 0 used
					// when rows arrive. On a fresh load or a pull-to-refresh it shows the empty
					// panel for the pending tab or the all-done panel for the done tab.
					if (array.length() == 0) {
						if (isRefresh && isLoadMore) {
							if (isLoadMore) {
								ll_fail.setVisibility(View.GONE);
								ll_isnull.setVisibility(View.GONE);
								ll_net.setVisibility(View.GONE);
								ll_loading.setVisibility(View.GONE);
								refreshLayout.setVisibility(View.VISIBLE);
								refreshLayout
									.loadmoreFinish(2);
							}
						} else {
							if (isRefresh) {
								refreshLayout.refreshFinish(0);
							}
							if (mPosition == 0) {
								ll_fail.setVisibility(View.GONE);
								ll_net.setVisibility(View.GONE);
								ll_loading.setVisibility(View.GONE);
								refreshLayout.setVisibility(View.GONE);
								ll_finish.setVisibility(View.GONE);
								ll_isnull.setVisibility(View.VISIBLE);
							} else {
								ll_fail.setVisibility(View.GONE);
								ll_net.setVisibility(View.GONE);
								ll_loading.setVisibility(View.GONE);
								refreshLayout.setVisibility(View.GONE);
								ll_isnull.setVisibility(View.GONE);
								ll_finish.setVisibility(View.VISIBLE);
							}
						}
					} else {
						// Rows are copied field by field with optString, so an absent field
						// becomes an empty string rather than null.
						stuList = new ArrayList<TaskStuBean>();
						for (int i = 0; i < array.length(); i++) {
							TaskStuBean bean = new TaskStuBean();
							JSONObject item = array.optJSONObject(i);
							bean.setSubjectID(item.optString("SubjectID"));
							bean.setStuTaskID(item.optString("StuTaskID"));
							bean.setTaskTitle(item.optString("TaskTitle"));
							bean.setTaskType(item.optString("TaskType"));
							bean.setDeadline(item.optString("Deadline"));
							bean.setStuTaskState(item.optString("StuTaskState"));
							bean.setStuScore(item.optString("StuScore"));
							// 剩余时间
							bean.setRemainTime(item.optString("RemainTime"));
							bean.setUnitIDs(item.optString("UnitIDs"));
							stuList.add(bean);
						}
						ll_fail.setVisibility(View.GONE);
						ll_isnull.setVisibility(View.GONE);
						ll_net.setVisibility(View.GONE);
						ll_loading.setVisibility(View.GONE);
						ll_finish.setVisibility(View.GONE);
						refreshLayout.setVisibility(View.VISIBLE);
						// A load-more appends the new page to the adapter and closes the footer. A
						// pull-down or a plain load replaces the list, and only the pull-down has
						// a header to close.
						if (isRefresh) {
							if (isLoadMore) {
								stuAdapter.addList(stuList);
								refreshLayout
									.loadmoreFinish(0);
							} else {
								stuAdapter.setList(stuList);
								refreshLayout
									.refreshFinish(0);
							}

						} else {
							stuAdapter.setList(stuList);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reset after every response, including a parse failure, so the next tab tap or
				// filter load is treated as a plain load.
				isRefresh = false;
				canOnclick = true;
			}

			@Override
			public void onFailure(String desc) {
				MyLog.i("获取全部任务列表fail========="+desc);
				if (isRefresh) {
					if (isLoadMore) {
						refreshLayout.loadmoreFinish(0);
					} else {
						refreshLayout.refreshFinish(0);
					}

				}
				isRefresh = false;
				ll_net.setVisibility(View.GONE);
				ll_loading.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.GONE);
				ll_isnull.setVisibility(View.GONE);
				ll_finish.setVisibility(View.GONE);
				ll_fail.setVisibility(View.VISIBLE);
				canOnclick = true;

			}
		});

	}

	/**
	 * Pull-down reloads page 0 and replaces the list; pull-up requests the next page and appends
	 * it. When offline, both show the no-network panel and close the gesture with code 1 instead
	 * of sending a request.
	 */
	private PullToRefreshLayout.OnRefreshListener refresh = new PullToRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			if (!NetUtils.netState(getActivity())) {
				ll_loading.setVisibility(View.GONE);
				ll_fail.setVisibility(View.GONE);
				ll_isnull.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.GONE);
				ll_finish.setVisibility(View.GONE);
				ll_net.setVisibility(View.VISIBLE);
				refreshLayout.refreshFinish(1);
			} else {
				isLoadMore = false;
				isRefresh = true;
				page = 0;
				getStutasks();
			}
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			if (!NetUtils.netState(getActivity())) {
				ll_loading.setVisibility(View.GONE);
				ll_fail.setVisibility(View.GONE);
				ll_isnull.setVisibility(View.GONE);
				ll_finish.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.GONE);
				ll_net.setVisibility(View.VISIBLE);
				refreshLayout.refreshFinish(1);
			} else {
				isLoadMore = true;
				isRefresh = true;
				// page advances before the request is sent, for example from 0 to 1 on the first
				// pull-up.
				page++;
				getStutasks();
			}
		}
	};

	/**
	 * Builds a full-width dropdown with grade and subject grids. Grid taps only move the highlight
	 * and set Semester or mSubjectID; the fetch button closes the popup and reloads page 0 with
	 * the chosen filters. When offline it shows the network panel instead, and with no grade list
	 * it shows the failure panel.
	 */
	private void showPopupWindow(View view) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View v = inflater.inflate(R.layout.s_task_popupwindow,
				new LinearLayout(getActivity()), false);
		LinearLayout task_popup_fail = (LinearLayout) v
				.findViewById(R.id.task_popup_fail);
		LinearLayout task_popup_netfail = (LinearLayout) v
				.findViewById(R.id.task_popup_netfail);
		LinearLayout task_popup_success = (LinearLayout) v
				.findViewById(R.id.task_popup_success);
		LinearLayout task_item_ll_subject = (LinearLayout) v
				.findViewById(R.id.task_item_ll_subject);

		GridView gridView = (GridView) v.findViewById(R.id.task_gv_grade);
		GridView gridViewSubject = (GridView) v.findViewById(R.id.task_gv_subject);
		Button task_btn_gettask = (Button) v.findViewById(R.id.task_btn_gettask);
		if (!NetUtils.netState(getActivity())) {
			task_popup_fail.setVisibility(View.GONE);

			task_popup_success.setVisibility(View.GONE);
			task_popup_netfail.setVisibility(View.VISIBLE);
		} else {
			if (gradeList == null) {
				task_popup_success.setVisibility(View.GONE);
				task_popup_netfail.setVisibility(View.GONE);

				task_item_ll_subject.setVisibility(View.GONE);
				gridViewSubject.setVisibility(View.GONE);

				task_popup_fail.setVisibility(View.VISIBLE);
			} else {
				// New adapters are created each time the popup opens, but they are bound to the
				// shared lists, so earlier selections stay highlighted.
				adapter = new GradeAdapter(getActivity());
				gridView.setAdapter(adapter);
				adapter.setList(gradeList);

				subjectAdapter = new SubjectAdapter(getActivity());
				gridViewSubject.setAdapter(subjectAdapter);
				subjectAdapter.setList(subjectList);

				task_popup_netfail.setVisibility(View.GONE);
				task_popup_fail.setVisibility(View.GONE);
				task_popup_success.setVisibility(View.VISIBLE);
			}
		}

		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		// Width of the screen in pixels, so that the popup spans the whole display.
		int width = wm.getDefaultDisplay().getWidth();

		final PopupWindow popupWindow = new PopupWindow(v, width,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		final WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		// Dims the activity window to 0.7 alpha while the popup is open; onDismiss and the fetch
		// button restore full opacity.
		lp.alpha = 0.7f;
		getActivity().getWindow().setAttributes(lp);
		// Being focusable and outside-touchable, with a background drawable set, lets a tap
		// outside the popup or the Back key dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xdddddd));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);
			}
		});

		// Anchored below the title with a 30-pixel vertical offset.
		popupWindow.showAsDropDown(view, 0, 30);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				TaskGradeBean grade = (TaskGradeBean) (parent.getAdapter())
						.getItem(position);
				update(position); // 刷新
				// Semester takes the grade's display name, not its id.
				Semester = grade.getName();

			}

		});
		gridViewSubject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				TaskGradeBean subject = (TaskGradeBean) (parent.getAdapter()).getItem(position);
				updateSubjectAdapter(position); // 刷新
				// mSubjectID takes the tapped subject's id, for example "2" for the 数学 entry.
				mSubjectID = subject.getId();

			}

		});
		task_btn_gettask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);
				popupWindow.dismiss();
				// With isRefresh false, getStutasks shows the loading panel and replaces the list.
				isRefresh = false;
				page = 0;
				getStutasks();
			}
		});
	}

	/**
	 * Keeps a single grade highlighted: it sets every state to "0", sets the tapped entry to "1",
	 * and passes the list to the adapter again so the grid redraws. Example: tapping position 2 of
	 * four leaves only entry 2 with state "1".
	 */
	private void update(int position) {
		for (int i = 0; i < gradeList.size(); i++) {
			gradeList.get(i).setState("0");
		}
		gradeList.get(position).setState("1");
		adapter.setList(gradeList);
	}

	/**
	 * Applies the same single-selection rule to subjects; tapping position 1 leaves 英语 (id "3") as
	 * the only highlighted entry.
	 */
	private void updateSubjectAdapter(int position) {
		for (int i = 0; i < subjectList.size(); i++) {
			subjectList.get(i).setState("0");
		}
		subjectList.get(position).setState("1");
		subjectAdapter.setList(subjectList);
	}

	/**
	 * Grid cell for a grade: it shows the name and shows the selection background only for state
	 * "1". The holder stored in the view's tag lets recycled cells skip findViewById.
	 */
	class GradeAdapter extends S_ListItemAdapter<TaskGradeBean> {
		public GradeAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(context, R.layout.s_task_grade_item,
						null);
				holder.task_grade_name = (TextView) convertView
						.findViewById(R.id.task_grade_name);
				holder.grade_iv = (ImageView) convertView
						.findViewById(R.id.grade_iv);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			TaskGradeBean bean = myList.get(position);
			// Both branches set the visibility, so a recycled cell never keeps a highlight from an
			// earlier position.
			if ("1".equals(bean.getState())) {
				holder.grade_iv.setVisibility(View.VISIBLE);
				holder.grade_iv.setBackgroundResource(R.drawable.s_grade_bg);
			} else {
				holder.grade_iv.setVisibility(View.GONE);
			}
			if (!StringUtils.isEmpty(bean.getName())) {
				holder.task_grade_name.setText(bean.getName());
			}
			return convertView;
		}

		class Holder {
			private TextView task_grade_name;
			private ImageView grade_iv;
		}
	}

	/**
	 * Uses the same cell layout and highlight rule as GradeAdapter, applied to the subject list.
	 */
	class SubjectAdapter extends S_ListItemAdapter<TaskGradeBean> {
		public SubjectAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SubjectHolder holder;
			if (convertView == null) {
				holder = new SubjectHolder();
				convertView = View.inflate(context, R.layout.s_task_grade_item, null);
				holder.task_subject_name = (TextView) convertView.findViewById(R.id.task_grade_name);
				holder.subject_iv = (ImageView) convertView.findViewById(R.id.grade_iv);
				convertView.setTag(holder);
			} else {
				holder = (SubjectHolder) convertView.getTag();
			}
			TaskGradeBean bean = myList.get(position);
			if ("1".equals(bean.getState())) {
				holder.subject_iv.setVisibility(View.VISIBLE);
				holder.subject_iv.setBackgroundResource(R.drawable.s_grade_bg);
			} else {
				holder.subject_iv.setVisibility(View.GONE);
			}
			if (!StringUtils.isEmpty(bean.getName())) {
				holder.task_subject_name.setText(bean.getName());
			}
			return convertView;
		}

		class SubjectHolder {
			private TextView task_subject_name;
			private ImageView subject_iv;
		}
	}

	/**
	 * Draws one task row. The finished tag depends on the selected tab; the icon, colours, score
	 * and prompt depend on the task type and state; the subject label and remaining time come from
	 * the bean.
	 */
	class StuAdapter extends S_ListItemAdapter<TaskStuBean> {
		public StuAdapter(Context context) {
			super(context);
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(context, R.layout.s_task_stu_item, null);
				holder.task_item_iv_state = (ImageView) convertView.findViewById(R.id.task_item_iv_state);
				holder.task_item_iv_tag_finish = (ImageView) convertView.findViewById(R.id.task_item_iv_tag_finish);
				holder.task_item_iv_stop = (ImageView) convertView.findViewById(R.id.task_item_iv_stop);
				holder.task_item_tv_subject = (TextView) convertView.findViewById(R.id.task_item_tv_subjectt);
				holder.task_item_tv_title = (TextView) convertView.findViewById(R.id.task_item_tv_title);
				holder.task_item_tv_prompt = (TextView) convertView.findViewById(R.id.task_item_tv_prompt);
				holder.task_item_tv_time = (TextView) convertView.findViewById(R.id.task_item_tv_time);
				holder.task_item_tv_score = (TextView) convertView.findViewById(R.id.task_item_tv_scoree);
				holder.no_sorce = (ImageView) convertView.findViewById(R.id.no_sorce);
				holder.task_item_tv_diliver = convertView.findViewById(R.id.task_item_tv_diliver);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The finished tag follows the selected tab, not the row's own state.
			if (mPosition == 1) {
				holder.task_item_iv_tag_finish.setVisibility(View.VISIBLE);
			} else {
				holder.task_item_iv_tag_finish.setVisibility(View.GONE);
			}
			TaskStuBean bean = myList.get(position);
			if (!StringUtils.isEmpty(bean.getTaskType())) {

				// Preview rows hide the time, score and divider; state "3" shows the stop mark and
				// state "2" hides it.
				if ("1".equals(bean.getTaskType())) {
					holder.task_item_tv_title.setTextColor(getResources().getColor(R.color.s_gray_66));
					holder.task_item_iv_state.setBackgroundResource(R.drawable.s_prep_finish);
					if ("3".equals(bean.getStuTaskState())) {
						// 已过期 待完成
						holder.task_item_iv_stop.setVisibility(View.VISIBLE);
					}
					if ("2".equals(bean.getStuTaskState())) {
						// 已完成
						holder.task_item_tv_title.setTextColor(getResources().getColor(R.color.s_gray_66));
						holder.task_item_iv_stop.setVisibility(View.GONE);
					}
					
					holder.task_item_tv_time.setVisibility(View.GONE);
					holder.task_item_tv_score.setVisibility(View.INVISIBLE);
					holder.no_sorce.setVisibility(View.INVISIBLE);
					holder.task_item_tv_diliver.setVisibility(View.GONE);
				}

				// Homework rows: states "0" and "1" are pending, "2" is done and shows a score,
				// and "3" is expired and shows the stop mark.
				if ("3".equals(bean.getTaskType())) {
					holder.task_item_tv_time.setVisibility(View.VISIBLE);
					holder.task_item_tv_diliver.setVisibility(View.VISIBLE);
					if ("0".equals(bean.getStuTaskState())
							|| "1".equals(bean.getStuTaskState())) {
						// 待完成
						holder.task_item_iv_state.setBackgroundResource(R.drawable.s_operation_new);
						holder.task_item_tv_title.setTextColor(getResources()
								.getColor(R.color.s_gray_4A));
						holder.task_item_tv_prompt.setTextColor(getResources()
								.getColor(R.color.s_gray_66));
						holder.task_item_tv_subject.setTextColor(getResources()
								.getColor(R.color.s_gray_33));
						holder.task_item_tv_time.setTextColor(getResources()
								.getColor(R.color.s_gray_66));
						holder.task_item_iv_stop.setVisibility(View.GONE);
						holder.task_item_tv_score.setVisibility(View.INVISIBLE);
						holder.no_sorce.setVisibility(View.INVISIBLE);
					}
					if ("2".equals(bean.getStuTaskState())) {
						// 已完成
						holder.task_item_iv_state.setBackgroundResource(R.drawable.s_operation_new);
						holder.task_item_tv_title.setTextColor(getResources()
								.getColor(R.color.s_gray_929191));
						holder.task_item_tv_prompt.setTextColor(getResources()
								.getColor(R.color.s_gray_929191));
						holder.task_item_tv_subject.setTextColor(getResources()
								.getColor(R.color.s_gray_929191));
						holder.task_item_tv_time.setTextColor(getResources()
								.getColor(R.color.s_gray_929191));
						// A negative score shows the no-score image instead of a number; otherwise
						// the score is shown with the 分 suffix, so "85" becomes "85分". StuScore
						// must parse as an integer at this point.
						if(Integer.valueOf(bean.getStuScore()) < 0){
							holder.task_item_tv_score.setText("100");
							holder.task_item_tv_score.setVisibility(View.INVISIBLE);
							holder.no_sorce.setVisibility(View.VISIBLE);
						}else{
							holder.no_sorce.setVisibility(View.INVISIBLE);
							holder.task_item_tv_score.setVisibility(View.VISIBLE);
							holder.task_item_tv_score.setText(bean.getStuScore() + "分");
						}
						holder.task_item_tv_time.setVisibility(View.GONE);
						holder.task_item_iv_stop.setVisibility(View.GONE);
						holder.task_item_tv_diliver.setVisibility(View.GONE);
					}
					if ("3".equals(bean.getStuTaskState())) {
						// 已过期
						holder.task_item_iv_state.setBackgroundResource(R.drawable.s_operation_new);
						holder.task_item_tv_title.setTextColor(getResources()
								.getColor(R.color.s_gray_4A));
						holder.task_item_tv_prompt.setTextColor(getResources()
								.getColor(R.color.s_gray_66));
						holder.task_item_tv_subject.setTextColor(getResources()
								.getColor(R.color.s_black));
						holder.task_item_tv_time.setVisibility(View.GONE);
						holder.task_item_iv_stop.setVisibility(View.VISIBLE);
						holder.task_item_tv_score.setVisibility(View.INVISIBLE);
						holder.no_sorce.setVisibility(View.INVISIBLE);
					}
				}

				// The prompt text is chosen by state, and for states "0" and "2" also by task
				// type.
				if ("0".equals(bean.getStuTaskState())) {
					if ("1".equals(bean.getTaskType())) {
						// 预习
						holder.task_item_tv_prompt.setText("预习资料来啦~");
					} else if ("3".equals(bean.getTaskType())) {
						// 作业
						holder.task_item_tv_prompt.setText("作业来啦~");
					}
				}
				if ("1".equals(bean.getStuTaskState())) {
					holder.task_item_tv_prompt.setText("还没完成哦,加油!");
				}
				if ("2".equals(bean.getStuTaskState())) {
					if ("1".equals(bean.getTaskType())) {
						holder.task_item_tv_prompt.setText("预习完成啦!");
					} else if ("3".equals(bean.getTaskType())) {
						holder.task_item_tv_prompt.setText("作业完成啦!");
					}
				}
				if ("3".equals(bean.getStuTaskState())) {
					holder.task_item_tv_prompt.setText("赶紧补做吧!");
				}
			}
			// Subject ids 1, 2 and 3 map to the same labels used in subjectList. Rows built by
			// getStutasks carry a non-null id because optString never returns null.
			if (bean.getSubjectID().equals("1")) {
				holder.task_item_tv_subject.setText("语文");
			} else if (bean.getSubjectID().equals("2")) {
				holder.task_item_tv_subject.setText("数学");
			} else if (bean.getSubjectID().equals("3")) {
				holder.task_item_tv_subject.setText("英语");
			}

			if (!StringUtils.isEmpty(bean.getTaskTitle())) {
				holder.task_item_tv_title.setText(bean.getTaskTitle());
			}
			// The remaining time is wrapped in a font tag so that Html.fromHtml colours only the
			// value.
			if (!StringUtils.isEmpty(bean.getRemainTime())) {
				String remainTime = bean.getRemainTime();
				holder.task_item_tv_time.setText(Html
						.fromHtml("截止时间:还有<font color=#e55054>" + remainTime
								+ "</font>"));
			}
			return convertView;
		}

		class Holder {
			private ImageView task_item_iv_state;
			private ImageView task_item_iv_tag_finish;
			private ImageView task_item_iv_stop;
			private TextView task_item_tv_subject;
			private TextView task_item_tv_title;
			private TextView task_item_tv_prompt;
			private TextView task_item_tv_time;
			private TextView task_item_tv_score;
			private ImageView no_sorce;
			private View task_item_tv_diliver;
		}
	}

	/**
	 * Reloads from scratch every time the fragment resumes, which also resets finish after a
	 * launched task screen closes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// 数据加载
		haveNet();
	}
	private MyProgressDialog dialog;
	
	/**
	 * Creates and shows a non-cancelable progress dialog only when none has been created yet and
	 * the host activity is not finishing.
	 */
	private void Loading(String string){
		
		if(dialog==null){
			Activity activity = getActivity();
			if(!activity.isFinishing()) {
				dialog = new MyProgressDialog(getActivity(), string);
				dialog.show();
				dialog.setCancelable(false);						
			}
		}
	}	
	/**
	 * Dismisses the dialog only if it exists and is showing; the instance itself is kept.
	 */
	private void disMissDialog(){
		if(dialog!=null){
			if(dialog.isShowing()){
				dialog.dismiss();
			}
		}
	}
}
