/*
 * Shows one student's homework report. initVariables takes the task id from the intent's "id"
 * extra and saves it to SharedPreferencesUtil. initViews inflates the layout and wires the click
 * listeners, and loadData needs those views to be bound first. loadData sends a GET request for
 * the report; on a successful response it posts the JSON to the handler. handleMessage then parses
 * the "Data" object into a WorkReportInfo and fills the score, time, date, wrong-question button
 * and question list. The two buttons open TaskDetailActivity with the same task id and a different
 * "type" extra.
 */
package com.zalrino.sunnytask.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.adapter.S_WorkReportAdapter;
import com.zalrino.sunnytask.bean.WorkReportInfo;
import com.zalrino.sunnytask.callback.MyHandlerCallBack;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.MyProgressDialog;
import com.zalrino.sunnytask.utils.NetWorkHelper;
import com.zalrino.sunnytask.utils.QuestionUtil;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytask.widgets.MyHandler;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskReportActivity extends BaseActivity implements View.OnClickListener,
		MyHandlerCallBack {
	/**
	 * 返回
	 */
	private LinearLayout backImageView;
	private MyProgressDialog dialog;
	private WorkReportInfo workReportInfo;
	private TextView stuname, sumSore, sumTime, submitTime , tv_dieout;
	private Button btn_work_detail;
	private RelativeLayout rl_dieout;
	private ListView workDetailListView;
	LinearLayout ll_loading, ll_fail, ll_isnull, ll_net;
	/**
	 * Used unchanged for the request when the intent has no "id" extra.
	 */
	private String StuTaskID = "e41e18c1-15a1-4dbc-a184-545533a2f0d7";
    private final String TAG = "S_TaskReport";
    /**
     * Starts true and is cleared on the first back tap, so finish and CheckActivityOut run only
     * once however often back is tapped.
     */
    private boolean finish = true;
    ImageView img_score;
    private ImageView reload;
  
    /**
     * onSuccess posts the parsed response through this handler, and this activity is passed as the
     * callback that receives it in handleMessage.
     */
    private  MyHandler handler=new MyHandler(this);
    
	@Override
	protected void initVariables() {
		//计数
		MobclickAgent.onEvent(getApplicationContext(), "student_check_workreport)");
		// With no extras, or no "id" key, the default id stays and nothing is written to
		// preferences.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if(bundle.containsKey("id")){
				StuTaskID = bundle.getString("id");
				Log.e(TAG, "StuTaskID===============" + StuTaskID);
				// Preferences are initialised with the application context before the id is saved.
				SharedPreferencesUtil.initPreferences(getApplicationContext());
				SharedPreferencesUtil.saveStuTaskID(StuTaskID);
				
			}
		}
		
      
	}

	/**
	 * 消息机制
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Must equal the what value set in onSuccess; any other message falls to default and is
		// ignored.
		case 17895699:
			ll_loading.setVisibility(View.INVISIBLE);
			JSONObject jsonObject = (JSONObject) msg.obj;
			try {
				Gson gson=new Gson();
				// The Data value is turned back into a JSON string for Gson. If the key is
				// missing, get throws JSONException, which is caught below with the loading view
				// already hidden.
				workReportInfo = gson.fromJson(jsonObject.get("Data").toString(), WorkReportInfo.class);

				// "0" or "false" means there are no wrong questions, so the button gets the
				// no-wrong background and is disabled. Any other value re-enables it.
				if(workReportInfo.getHasWrongQue().equals("0")||workReportInfo.getHasWrongQue().equals("false")){
					
					rl_dieout.setBackgroundResource(R.drawable.bg_no_wrong);
					tv_dieout.setText("错题消灭了");
					rl_dieout.setEnabled(false);
				}else{
					rl_dieout.setBackgroundResource(R.drawable.s_dieout);
					tv_dieout.setText("消灭错题");
					rl_dieout.setEnabled(true);
				}
				stuname.setText(workReportInfo.getTrueName()+"的作业");
				
				// A score below zero shows img_score in place of the number. For example, "-1"
				// shows the image, while "85" shows the text "85".
				int stuScore = Integer.parseInt(workReportInfo.getStuScore());
					if(stuScore>=0){
						img_score.setVisibility(View.GONE);
						sumSore.setVisibility(View.VISIBLE);
						sumSore.setText(workReportInfo.getStuScore());
					}else{
						sumSore.setVisibility(View.GONE);
						img_score.setVisibility(View.VISIBLE);
					}
				
				// The spend time string is parsed to an Integer and formatted by
				// QuestionUtil.transfationTime.
				sumTime.setText("用时："+QuestionUtil.transfationTime(Integer.valueOf(workReportInfo.getSpendTime())));
				submitTime.setText("提交时间："+workReportInfo.getSubmitDate());

				// A new adapter is built for each response, so a reload replaces the whole
				// question list.
				S_WorkReportAdapter workReportAdapter = new S_WorkReportAdapter(
						getApplicationContext(),
						workReportInfo.getQuestionList());
				workDetailListView.setAdapter(workReportAdapter);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.s_activity_task_report);

		// title_tv receives the text "系统设置" here, but stuname is bound to the same view, so
		// handleMessage later replaces it with the student's name followed by "的作业".
		TextView title = (TextView) findViewById(R.id.title_tv);
		title.setText("系统设置");
		
		backImageView = (LinearLayout) findViewById(R.id.back_iv);
		backImageView.setOnClickListener(this);

		stuname = (TextView) findViewById(R.id.title_tv);
		sumSore = (TextView) findViewById(R.id.tv_sumsorce);
		sumSore = (TextView) findViewById(R.id.tv_sumsorce);
		img_score = (ImageView) findViewById(R.id.img_score);
		sumTime = (TextView) findViewById(R.id.tv_sumtime);
		submitTime = (TextView) findViewById(R.id.tv_submit_time);
		tv_dieout = (TextView) findViewById(R.id.tv_dieout);
		
		btn_work_detail = (Button) findViewById(R.id.mywork_detail);
		btn_work_detail.setOnClickListener(this);
		rl_dieout = (RelativeLayout) findViewById(R.id.rl_dieout);
		rl_dieout.setOnClickListener(this);

		workDetailListView = (ListView) findViewById(R.id.work_detail);

		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		ll_net = (LinearLayout) findViewById(R.id.ll_net);
		ll_fail = (LinearLayout) findViewById(R.id.ll_fail);
		ll_isnull =(LinearLayout) findViewById(R.id.ll_isnull);
		reload = (ImageView) findViewById(R.id.reload);
		// reload is the retry control shown with ll_net; onClick sends it back to loadData.
		reload.setOnClickListener(this);
	}
    

	@Override
	protected void loadData() {
		// Without a connection only ll_net is shown and no request is sent. ll_loading keeps
		// whatever visibility it had before.
		if (!NetWorkHelper.IsHaveInternet(getApplicationContext())) {
			ll_net.setVisibility(View.VISIBLE);
			return;
		}else{
			ll_net.setVisibility(View.INVISIBLE);
		}
		ll_loading.setVisibility(View.VISIBLE);
		HttpUtils httpUtils = MyHttpUtils
				.getInstence(getApplicationContext());
		RequestParams params = new RequestParams();
		// The report is selected only by StuTaskID, sent as a query parameter.
		params.addQueryStringParameter("StuTaskID", StuTaskID);
		httpUtils.send(HttpRequest.HttpMethod.GET, "https://school.example/api/StudentTask/GetStuTaskReport", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException httpException,
							String msg) {
						// A timeout is recognised by comparing the message text. Both branches
						// show ll_net and differ only in the toast text.
						if (msg.equals("java.net.SocketTimeoutException")) {
							Toast_Util.ToastTisString(
									getApplicationContext(), "网络连接超时");
							ll_net.setVisibility(View.VISIBLE);
						} else {
							Toast_Util.ToastTisString(
									getApplicationContext(), "网络连接失败");
							ll_net.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(TAG,
								"作业报告数据:" + responseInfo.result);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseInfo.result);
							// A response with "Success" false shows ll_net and dismisses the
							// dialog when one is showing. The handler is never called in that
							// case.
							if (jsonObject.getBoolean("Success")) {
								Message msg = Message.obtain();
								msg.obj = jsonObject;
								msg.what = 17895699;
								handler.sendMessage(msg);
							} else {
								ll_net.setVisibility(View.VISIBLE);
								disMissDialog();
							}

						} catch (JSONException e) {
							ll_net.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			if(finish){
				finish = false;
				finish();
				CheckActivityOut();
			}
			break;
		case R.id.reload:
			// Retries the whole request, including the network check.
			loadData();
			break;
		// Opens TaskDetailActivity with type "reDone" so the student can redo the wrong questions
		// of this task. mywork_detail below opens the same activity with type "StuDetails".
		case R.id.rl_dieout://消灭错题
			Intent i = new Intent(this, TaskDetailActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putString("type", "reDone");
			bundle1.putString("id", StuTaskID);
			i.putExtras(bundle1);
			startActivity(i);
			MobclickAgent.onEvent(getApplicationContext(), "student_resolve_question");
			break;

		case R.id.mywork_detail:
			Intent intent = new Intent(this, TaskDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("type", "StuDetails");
			bundle.putString("id", StuTaskID);
			intent.putExtras(bundle);
			startActivity(intent);
			MobclickAgent.onEvent(getApplicationContext(), "student_check_workdetail");
			break;
		default:
			break;
		}
	}

	/**
	 * Dismisses only when a dialog exists and is showing, so calling it more than once or before a
	 * dialog is created does nothing.
	 */
	private void disMissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
