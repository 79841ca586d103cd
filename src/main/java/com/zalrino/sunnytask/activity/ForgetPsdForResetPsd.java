/*
 * Lets the user set a new password for an account whose phone number and user ID arrive in the
 * launching Intent. Two password fields enable the submit button once both hold text, and a click
 * checks the network, validates the pair and POSTs it. The JSON reply is turned into a
 * RESET_SUCCESS or RESET_FAIL message on handler, and handleMessage then either clears stored
 * credentials and returns to LoginActivity or reports the failure. The progress dialog opened by
 * Loading stays up until one of these outcomes dismisses it.
 */
package com.zalrino.sunnytask.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.application.MyApplication;
import com.zalrino.sunnytask.callback.MyHandlerCallBack;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.MyProgressDialog;
import com.zalrino.sunnytask.utils.NetWorkHelper;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytask.widgets.MyHandler;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPsdForResetPsd extends BaseActivity implements MyHandlerCallBack
{
	@ViewInject(R.id.user_name)
	TextView userName;
	@ViewInject(R.id.psd_new)
	EditText psd_new_tv;
	@ViewInject(R.id.psd_new_sure)
	EditText psd_new_sure_tv;
	@ViewInject(R.id.commit_reset)
	Button commitReset;

	private String tag;
	private String userNameString;
	private String psdNewTx;
	private String psdNewSuerTx;
	private CharSequence newPsdTemString;
	private CharSequence reNewPsdTemString;
	private String phoneString;
	private String userID;
	private MyProgressDialog dialog;
	/**
	 * Chooses the screen title in initViews and defaults to false when the extra is absent.
	 */
	private boolean reSet;

	/**
	 * Message codes that analysisJson sends and handleMessage switches on.
	 */
	private static final int RESET_SUCCESS=1;
	private static final int RESET_FAIL=2;
	/**
	 * Built with this activity as its MyHandlerCallBack, so handleMessage below consumes the codes
	 * that analysisJson sends.
	 */
	private MyHandler handler=new MyHandler(this);
	
	@Override
	protected void initVariables()
	{
		this.userNameString = this.getIntent().getStringExtra("userName");
		this.tag = this.getIntent().getStringExtra("tag");

		SharedPreferencesUtil.initPreferences(getApplicationContext());
		userID=this.getIntent().getStringExtra("userId");
		phoneString=this.getIntent().getStringExtra("phone");
		reSet = getIntent().getBooleanExtra("reSet",false);
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setContentView(R.layout.s_activity_forgetpsd_setpsd);
		ViewUtils.inject(this);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		if (reSet){
			title_tv.setText("找回密码");
		}
		else{
			title_tv.setText("重置密码");
		}
		if (userNameString != null)
		{
			userName.setText("您的用户名是：" + userNameString);
		}

		psd_new_tv.addTextChangedListener(newPsdTextWatcher);
		psd_new_sure_tv.addTextChangedListener(reNewPsdTextWatcher);
	
		// The button starts disabled and only the two TextWatchers turn it on, once both fields
		// have text.
		commitReset.setEnabled(false);
	}
	@Override
	protected void loadData()
	{

	}
	@OnClick(R.id.common_back_layout)
	private void back(View v){
		finish();
		CheckActivityOut();
	}
	@OnClick(R.id.commit_reset)
	private void commit(View v){
	
		// With no connection nothing is read or sent, and no dialog is opened.
		if (!NetWorkHelper.IsHaveInternet(getApplicationContext())) {
			Toast_Util.ToastMsg(getApplicationContext(), "请连接网络", Toast.LENGTH_SHORT);
		} else {
			psdNewTx=psd_new_tv.getText().toString().trim();
			psdNewSuerTx=psd_new_sure_tv.getText().toString().trim();
			// The trimmed values are checked here, so a field of only spaces can enable the button
			// yet still fail the length check.
			boolean validate = validate(psdNewTx, psdNewSuerTx);
			if (validate)
			{    
				// Shown before the request so the non-cancelable dialog covers the whole round
				// trip; every path that dismisses it runs later in a callback.
				Loading("正在设置密码");
				HttpUtils httpUtils = MyHttpUtils
						.getInstence(getApplicationContext());
				RequestParams params = new RequestParams();
				params.addBodyParameter("Phone", phoneString);
				// Only the confirmation text is sent, and validate has just proven it equal to the
				// first field.
				params.addBodyParameter("NewPassword", psdNewSuerTx);
				params.addBodyParameter("AppID", "YOUR_APP_ID");
				params.addBodyParameter("UserID", userID);
	
				httpUtils.send(HttpRequest.HttpMethod.POST,
						"https://service.example/api/Account/ModifyByPhone", params,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								Log.e("TAG", "onSuccess:获取修改结果： "+ responseInfo.result);
								try {
									analysisJson(responseInfo.result);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(HttpException e, String msg) {
								Log.e("TAG", "onFailure: 修改失败失败");
								// The failure message is matched by exception class name to tell a
								// timeout or refused connection apart from other failures; both
								// branches dismiss the dialog.
								if (msg.contains("SocketTimeoutException") || msg.contains("ConnectException")) {
									disMissDialog();
									Toast_Util.ToastMsg(getApplicationContext(), "网络连接超时", Toast.LENGTH_SHORT);
								} else {
									disMissDialog();
									Toast_Util.ToastMsg(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT);
								}

							}
						});
			}
		}
	
		
	}

	TextWatcher newPsdTextWatcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// Keeps the latest text so the other watcher can test both fields, since each watcher
			// only receives its own field's text.
			newPsdTemString = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Both saved texts must be non-null and non-empty. The other field's value stays null
			// until that field is first edited, so typing in one field alone leaves the button
			// disabled.
			if (newPsdTemString != null && reNewPsdTemString != null
					&& newPsdTemString.length() > 0 && reNewPsdTemString.length() > 0)
			{
				commitReset.setBackgroundResource(R.drawable.shape_btn_pressbg);
				commitReset.setEnabled(true);
			}
			else
			{
				commitReset.setBackgroundResource(R.drawable.shape_btn_defaultbg);
				commitReset.setEnabled(false);
			}
		}
	};
	TextWatcher reNewPsdTextWatcher = new TextWatcher()
	{
	
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			reNewPsdTemString = s;
		}
	
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}
	
		@Override
		public void afterTextChanged(Editable s)
		{
			// Same rule as the first watcher, so the button state is the same whichever field
			// changed last.
			if (newPsdTemString != null && reNewPsdTemString != null
					&& newPsdTemString.length() > 0 && reNewPsdTemString.length() > 0)
			{
				commitReset.setBackgroundResource(R.drawable.shape_btn_pressbg);
				commitReset.setEnabled(true);
			}
			else
			{
				commitReset.setBackgroundResource(R.drawable.shape_btn_defaultbg);
				commitReset.setEnabled(false);
			}
		}
	};
	
	private boolean validate(String psdNewTx, String psdNewSuerTx)
	{
		boolean successed=false;
		// The accepted length is 6 to 16 inclusive. For example, 5 characters fails, 16 passes and
		// 17 fails the ">= 17" test.
		if(psdNewTx.length() < 6 ||psdNewTx.length() >= 17
				|| psdNewSuerTx.length() < 6
				|| psdNewSuerTx.length() >= 17){
			Toast_Util.ToastMsg(getApplicationContext(), "请输入6~16位新密码！", Toast.LENGTH_SHORT);
		}else if (!psdNewTx.equals(psdNewSuerTx)) {
			Toast_Util.ToastMsg(getApplicationContext(), "前后输入密码不一致！", Toast.LENGTH_SHORT);
		}else{
			successed=true;
		}
		
		return successed;
	}
	private void analysisJson(String resultJson) throws JSONException {
		JSONObject jsonObject = new JSONObject(resultJson);
		// getBoolean throws JSONException if "Success" is missing or not a boolean. onSuccess then
		// only prints the stack trace, and no message is sent.
		Boolean success = jsonObject.getBoolean("Success");
		if (success) {
			handler.sendEmptyMessage(RESET_SUCCESS);
		} else {
			handler.sendEmptyMessage(RESET_FAIL);
		}
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case RESET_SUCCESS:
				Toast_Util.ToastMsg(getApplicationContext(), "重置密码成功", Toast.LENGTH_LONG);
				// Clears the stored password and user ID so LoginActivity starts without the old
				// credentials.
				SharedPreferencesUtil.savaPsd("");
				disMissDialog();
				Intent intent = new Intent(this, LoginActivity.class);
				// The "outlog" extra is passed to LoginActivity on this successful path.
				intent.putExtra("outlog","outlog");
				SharedPreferencesUtil.savaPsd("");
				SharedPreferencesUtil.savaUserID("");
				startActivity(intent);
				finish();
				CheckActivityOut();
				// Called after starting LoginActivity and finishing this screen, so the back stack
				// leaves only the login screen.
				MyApplication.getInstance().removeAllActivity();

				break;
			case RESET_FAIL:
				disMissDialog();
				Toast_Util.ToastMsg(getApplicationContext(), "重置密码失败", Toast.LENGTH_SHORT);
				break;
		}
	}
	private void Loading(String msg) {
		// A new dialog is made on every call and replaces the field, so disMissDialog only reaches
		// the latest one.
		dialog = new MyProgressDialog(this,msg);
		dialog.show();
		dialog.setCancelable(false);
	}
	private void disMissDialog() {
		// The null and isShowing guard lets this run even if Loading never ran or the dialog is
		// already gone.
		if (null != dialog && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
