/*
 * Shows the units and questions of one book. initVariables reads the "title" and "bookID" extras,
 * initViews sets the title bar and finds the list, and loadData requests BookID's directory with a
 * GET. The response's Success flag decides the path: false shows the server's Message as a toast,
 * true parses Data into UnitInfoBean units and sets an EcriseAdapter on the list. loadData runs
 * after initViews because BaseActivity calls them in that order, so lv_ecrise already exists when
 * a response arrives.
 */
package com.zalrino.sunnytask.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.adapter.EcriseAdapter;
import com.zalrino.sunnytask.bean.UnitInfoBean;
import com.zalrino.sunnytask.config.Config;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONObject;

/**
 * 一本书的练习目录：单元与题目，点题目进入做题页（GetQuestionInfo）
 */
public class EcriseActivity extends BaseActivity {
	/**
	 * Endpoint built from Config.Host once per class load; loadData appends BookID as a query
	 * parameter.
	 */
	private static final String GetBookUnitQuestions = Config.Host + "api/StudentTask/GetBookUnitQuestions";
	private String title;
	private String bookID;
	private ListView lv_ecrise;

	@Override
	protected void initVariables() {
		title = getIntent().getStringExtra("title");
		bookID = getIntent().getStringExtra("bookID");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.s_activity_ecrise);
		((TextView) findViewById(R.id.title_tv)).setText(title);
		findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Runs after finish so the right-slide animation applies to this closing.
				CheckActivityOut();
			}
		});
		lv_ecrise = (ListView) findViewById(R.id.lv_ecrise);
	}

	@Override
	protected void loadData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("BookID", bookID);
		MyHttpUtils.getInstence(getApplicationContext()).send(HttpRequest.HttpMethod.GET, GetBookUnitQuestions, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// getBoolean throws when "Success" is missing, which lands in the
							// catch below and shows the generic failure toast.
							if (!json.getBoolean("Success")) {
								Toast_Util.ToastString(EcriseActivity.this, json.optString("Message"));
								return;
							}
							// The TypeToken keeps the generic type List<UnitInfoBean> at runtime,
							// which Gson needs to build UnitInfoBean elements.
							List<UnitInfoBean> units = new Gson().fromJson(json.getString("Data"),
									new TypeToken<List<UnitInfoBean>>() {
									}.getType());
							// A fresh adapter is built from the parsed units on each successful
							// response, with the saved edition ID from SharedPreferencesUtil.
							lv_ecrise.setAdapter(new EcriseAdapter<UnitInfoBean>(title, lv_ecrise, EcriseActivity.this, units,
									0, null, SharedPreferencesUtil.getEditionID()));
						} catch (Exception e) {
							e.printStackTrace();
							Toast_Util.ToastString(EcriseActivity.this, "获取练习目录失败");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Only transport failures reach here; server-side errors arrive through
						// onSuccess with Success false.
						Toast_Util.ToastString(EcriseActivity.this, "网络连接失败");
					}
				});
	}
}
