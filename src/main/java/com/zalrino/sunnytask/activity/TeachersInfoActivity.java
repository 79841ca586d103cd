/*
 * Lists the student's teachers. initVariables does all the view setup, creates the adapter and
 * starts Loading, while initViews and loadData are empty. Loading sends a GET request with the app
 * id and the stored user id. It parses "Data" into a list of Teachers and shows the list, or one
 * of four state panels: ll_net for network or parse errors, ll_isnull when "Success" is false, and
 * ll_fail when the list is empty. Teachers is the Gson row type, and ListAdapter draws each row
 * through a view holder.
 */
package com.zalrino.sunnytask.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.adapter.S_ListItemAdapter;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.StringUtils;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TeachersInfoActivity extends BaseActivity {
private  LinearLayout rl_left;
private TextView tv_title;
private ListView s_t_listview;

/**
 * Created once in initVariables and reused by every reload; each successful response sets it on
 * the list view again.
 */
private ListAdapter adapter;
/**
 * Replaced by the list Gson returns on each successful response.
 */
private List<Teachers> list = new ArrayList<Teachers>();
/**
 * Each outcome in Loading sets these four panels so that no more than one is visible.
 */
private LinearLayout ll_loading, ll_isnull, ll_fail, ll_net;
private ImageView reload;

	@Override
protected void initVariables() {
	// The layout is set and views are found here rather than in initViews, so Loading can run as
	// soon as they are bound.
	setContentView(R.layout.s_teachers_info);
	tv_title = (TextView) findViewById(R.id.title_tv);
	tv_title.setText("教师信息");
	s_t_listview = (ListView) findViewById(R.id.s_t_listview);
	
	ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
	ll_isnull = (LinearLayout) findViewById(R.id.ll_isnull);
	ll_net = (LinearLayout) findViewById(R.id.ll_net);
	ll_fail = (LinearLayout) findViewById(R.id.ll_fail);
	rl_left = (LinearLayout) findViewById(R.id.back_iv);
	reload = (ImageView) findViewById(R.id.reload);
	// The retry button calls Loading directly, with no connectivity check first.
	reload.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Loading();
		}
	});
	
	rl_left.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
			// Called after finish().
			CheckActivityOut();
		}
	});
	adapter = new ListAdapter(this);
	// The first request starts at the end of view setup, with ll_loading left as the layout
	// defines it.
	Loading();
}

	@Override
protected void initViews(Bundle savedInstanceState) {
	
}

private void Loading() {
	HttpUtils httpUtils = MyHttpUtils
			.getInstence(getApplicationContext());
	RequestParams params = new RequestParams();
	params.addQueryStringParameter("AppID", "YOUR_APP_ID");
	// The user id comes from SharedPreferencesUtil, so it must have been stored before this screen
	// opens.
	params.addQueryStringParameter("UserID", SharedPreferencesUtil.getUserID());
	httpUtils.send(HttpRequest.HttpMethod.GET, "https://school.example/api/Account/GetTeachersByStuID", params,
			new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException httpException,
						String msg) {
					// The timeout branch sets the same panels as the lines after the if, so every
					// failure ends with ll_net visible. Only the toast text differs.
					if (msg.equals("java.net.SocketTimeoutException")) {
						Toast_Util.ToastTisString(
								getApplicationContext(), "网络连接超时");
						ll_net.setVisibility(View.VISIBLE);
						ll_loading.setVisibility(View.GONE);
						ll_fail.setVisibility(View.GONE);
						ll_isnull.setVisibility(View.GONE);
					} else {
						Toast_Util.ToastTisString(
								getApplicationContext(), "网络连接失败");
					}
					ll_net.setVisibility(View.VISIBLE);
					ll_loading.setVisibility(View.GONE);
					ll_fail.setVisibility(View.GONE);
					ll_isnull.setVisibility(View.GONE);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.e("S_TaskReport",
							"获取老师信息:" + responseInfo.result);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(responseInfo.result);
						if (jsonObject.getBoolean("Success")) {
							Gson gson = new Gson();
							// The parsed list replaces the old one. A null or empty result is
							// shown as ll_fail, not ll_isnull; a null Data leaves list null.
							if (list != null) list.clear();
							list = gson.fromJson(jsonObject.getString("Data"), new TypeToken<List<Teachers>>(){}.getType());
							if(list!=null&&list.size()!=0){
								// The adapter is attached before its list is set, and the list
								// view is shown only when there is at least one teacher.
								s_t_listview.setAdapter(adapter);
								adapter.setList(list);
								s_t_listview.setVisibility(View.VISIBLE);
								ll_net.setVisibility(View.GONE);
								ll_loading.setVisibility(View.GONE);
								ll_fail.setVisibility(View.GONE);
								ll_isnull.setVisibility(View.GONE);
							}else{
								ll_net.setVisibility(View.GONE);
								ll_loading.setVisibility(View.GONE);
								ll_fail.setVisibility(View.VISIBLE);
								ll_isnull.setVisibility(View.GONE);
							}
						} else {
							// The server answered but did not report success, and this case is
							// shown as the empty panel.
							ll_net.setVisibility(View.GONE);
							ll_loading.setVisibility(View.GONE);
							ll_fail.setVisibility(View.GONE);
							ll_isnull.setVisibility(View.VISIBLE);
						}

					} catch (JSONException e) {
						// A body that cannot be parsed, or has no "Success" or "Data" key, is
						// treated like a network failure.
						ll_net.setVisibility(View.VISIBLE);
						ll_loading.setVisibility(View.GONE);
						ll_fail.setVisibility(View.GONE);
						ll_isnull.setVisibility(View.GONE);
					}
				}
			});
}

	@Override
protected void loadData() {

}
	
	/**
	 * Gson fills the three private fields by their names, so UserName, TrueName and SubjectName
	 * must match the keys in each "Data" entry.
	 */
	public class Teachers{
		public String getUserName() {
				return UserName;
			}

			public void setUserName(String userName) {
				UserName = userName;
			}

			public String getTrueName() {
				return TrueName;
			}

			public void setTrueName(String trueName) {
				TrueName = trueName;
			}

			public String getSubjectName() {
				return SubjectName;
			}

			public void setSubjectName(String subjectName) {
				SubjectName = subjectName;
			}

			private String UserName;
			private String TrueName;
			private String SubjectName;
	}
	
	
	
	/**
	 * Reads rows from myList, which the superclass holds and setList supplies.
	 */
	class ListAdapter extends S_ListItemAdapter<Teachers> {

		public ListAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A new row is inflated only when no recycled view is given. Its holder is stored as
			// the tag so later calls can skip the findViewById lookups.
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(context,
						R.layout.s_teachers_info_item, null);

				holder.t_name = (TextView) convertView.findViewById(R.id.s_t_name);
				holder.t_type = (TextView) convertView.findViewById(R.id.s_t_type);
				holder.t_id = (TextView) convertView.findViewById(R.id.s_t_id);
				
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// position indexes straight into myList, so it must stay within the size of the list
			// last set.
			Teachers bean = myList.get(position);
			// Empty or missing values are skipped, so the matching TextView keeps whatever text it
			// already had.
			if(!StringUtils.isEmpty(bean.getTrueName())){
				holder.t_name.setText("姓名 ："+bean.getTrueName());
			}
			if(!StringUtils.isEmpty(bean.getSubjectName())){
				// The subject name comes before "老师", for example "数学老师".
				holder.t_type.setText(bean.getSubjectName()+"老师");
			}
			if(!StringUtils.isEmpty(bean.getUserName())){
				holder.t_id.setText("ID ："+bean.getUserName());
			}
			return convertView;
		}

		/**
		 * Caches the three TextViews of one row for reuse through the view's tag.
		 */
		class Holder {
			private TextView t_name,t_type,t_id;
		}

	}
	
}
