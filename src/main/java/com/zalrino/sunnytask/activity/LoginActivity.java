/*
 * Login screen for the student app. initViews may skip the form: it forwards to the real-name
 * details screen, or it posts the success code when stored credentials and the logged-in flag
 * exist. Otherwise two text watchers enable the button only when both fields have text, and
 * validate() checks the input before login() sends it to the server. The reply goes through
 * getresLogin and then getLoginGson, which post handler codes: -1 shows an error toast and 1 opens
 * MainActivity. The reply's user data is stored in shared preferences. Two back presses within two
 * seconds clear the session and end the process.
 */
package com.zalrino.sunnytask.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.king.percent.support.PercentLinearLayout;
import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.bean.UserBean;
import com.zalrino.sunnytask.callback.HttpUtilCallBack;
import com.zalrino.sunnytask.callback.MyHandlerCallBack;
import com.zalrino.sunnytask.utils.ExampleUtil;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.MyProgressDialog;
import com.zalrino.sunnytask.utils.NetWorkHelper;
import com.zalrino.sunnytask.utils.Session;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.StringUtils;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytask.utils.UpdataVersionDialog;
import com.zalrino.sunnytask.utils.Values;
import com.zalrino.sunnytask.widgets.MyHandler;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnFocusChangeListener, MyHandlerCallBack {
	private Button btn_login;
	private EditText login_account_et;
	private EditText password_et;
	private TextView login_l1;
	private final static String TAG = "S_LoginActivity";
	/**
	 * Both initViews and the network parsing code hand their outcome to handleMessage through this
	 * handler.
	 */
	private final MyHandler mHandler = new MyHandler(this);
	private String tagString;
	private PercentLinearLayout back_iv;
	SimpleDraweeView my_image_view;
	/**
	 * Filled from the reply's Data object in getLoginGson.
	 */
	UserBean userInfo;
	private MyProgressDialog dialog;
	/**
	 * Last text seen in each field, written by the watchers' onTextChanged; both must be non-empty
	 * for the button to be enabled.
	 */
	private CharSequence nameEditTemString;
	private CharSequence psdEditTemString;
	private UpdataVersionDialog updataVersionDialog;

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Error path from getresLogin: it hides the progress dialog and toasts the text stored
		// under "error".
		case -1:
			disMissDialog();
			String error = msg.getData().getString("error");
			Toast_Util.ToastMsg(this, error, R.drawable.shape_toast_layout_bg);
			break;
		// Success path, reached both from a server login and from auto-login in initViews. It
		// records the login type and sets the push alias from the stored class ID. The progress
		// dialog is hidden later by onDestroy after finish().
		case 1:
			MobclickAgent.onEvent(getApplicationContext(), "student_account_login");
			SharedPreferencesUtil.saveLoginType("userLogin");
			ExampleUtil.setAlias(getApplicationContext(), SharedPreferencesUtil.getClassID());
			Log.e("登录成功", "登录成功=");
			startActivity(new Intent(this, MainActivity.class));
            finish();
			CheckActivityIn();
			break;
		case 2:
			disMissDialog();
			Toast_Util.ToastString(getApplicationContext(), R.string.login_ok);
			Intent intent2 = new Intent(this, MainActivity.class);
			startActivity(intent2);
            finish();
			CheckActivityIn();
			break;
		case 3:
			disMissDialog();
			break;
		case Values.VOICE_PLAY_EXERCISE_TYPE2:
			updataVersionDialog.MyDialog("updateVersion", "目前不是最新版本，是否更新", this);
			break;
		}

	}

	/**
	 * Returns false when the stored security phone is empty and true otherwise.
	 */
	private boolean userPerfert() {
		boolean complete = true;
		if (StringUtils.isEmpty(SharedPreferencesUtil.getSecurityPhone())) {
			complete = false;
		}
		return complete;
	}


	@Override
	protected void initVariables() {

	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.s_activity_login);
		((TextView) findViewById(R.id.title_tv)).setText("账号登录");
		((LinearLayout) findViewById(R.id.back_iv)).setVisibility(View.INVISIBLE);
		back_iv = (PercentLinearLayout) findViewById(R.id.back_iv);
		back_iv.setVisibility(View.GONE);
		// The "outlog" extra makes the screen skip all forwarding and always show the form.
		tagString = getIntent().getStringExtra("outlog");
		if (tagString != null && tagString.equals("outlog")) {

		} else {
			// A user whose last login was by real name is sent to the details screen, unless the
			// caller passed the "intent" extra as false.
			if ("trueNameLogin".equals(SharedPreferencesUtil.getLoginType())) {
				boolean isStart = getIntent().getBooleanExtra("intent", true);
				if (isStart) {
					Intent intent = new Intent(getApplicationContext(), LoginTruthActivityDetails.class);
					startActivity(intent);
                    finish();
					CheckActivityIn();
				}
			} else {
				// IsOutLogin is the flag getLoginGson sets true after a successful login. With a
				// stored user ID and true name, and a non-empty user ID and password, the form is
				// skipped by posting code 1.
				if (SharedPreferencesUtil.IsOutLogin()) {
					if (SharedPreferencesUtil.getUserID() != null && SharedPreferencesUtil.getTrueName() != null) {
						if (StringUtils.isEmpty(SharedPreferencesUtil.getUserID())
								|| StringUtils.isEmpty(SharedPreferencesUtil.getPassWord())) {

						} else {
							ExampleUtil.setAlias(getApplicationContext(), SharedPreferencesUtil.getClassID());
							Message msg = new Message();
							msg.what = 1;
							mHandler.sendMessage(msg);
							// Returns before any views are wired, because code 1 finishes this
							// activity.
							return;
						}

					}
				}
			}
		}
		btn_login = (Button) findViewById(R.id.btn_login);
		try {
			btn_login.setEnabled(false);
		} catch (Exception e) {
			MobclickAgent.reportError(getApplicationContext(), e);
		}
		login_l1 = (TextView) findViewById(R.id.login_l1);
		login_account_et = (EditText) findViewById(R.id.et_account);
		login_account_et.addTextChangedListener(userTextWatcher);
		password_et = (EditText) findViewById(R.id.et_password);
		password_et.addTextChangedListener(psdTextWatcher);
		password_et.setOnFocusChangeListener(this);
		login_account_et.setOnFocusChangeListener(this);
		login_account_et.requestFocus();
		// Prefills the stored phone and password and puts the cursor at the end of the account.
		// Each setText fires the watchers: after the account is set the password text is still
		// null, so the button stays disabled, and it becomes enabled once the password is set.
		if (SharedPreferencesUtil.getSecurityPhone() != null && SharedPreferencesUtil.getPassWord() != null) {
			login_account_et.setText(SharedPreferencesUtil.getSecurityPhone());
			login_account_et.setSelection(SharedPreferencesUtil.getSecurityPhone().length());
			password_et.setText(SharedPreferencesUtil.getPassWord());
		}
		findViewById(R.id.forget_psd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, PwdForgetVerifyTelActivity.class);
				startActivity(intent);
                finish();
				CheckActivityIn();
			}
		});
		btn_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The network check comes first, then validate(); login() reads both fields again
				// itself.
				if (NetWorkHelper.IsHaveInternet(getApplicationContext())) {
					if (validate()) {
						login(login_account_et.getText().toString(), password_et.getText().toString());
					}
				} else {
					Toast_Util.ToastString(getApplicationContext(), R.string.no_network);
				}
			}
		});

		login_l1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), LoginTruthActivity.class);
				if (tagString != null) {
					intent.putExtra("outlog", tagString);
				}
				startActivity(intent);
                finish();
				CheckActivityIn();
			}
		});
		checkWriteExternalPermission();
	}

	@Override
	protected void loadData() {

	}

	/**
	 * Returns whether this process or its caller holds the write-external-storage permission.
	 */
	private boolean checkWriteExternalPermission() {
		String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
		int res = checkCallingOrSelfPermission(permission);
		return (res == PackageManager.PERMISSION_GRANTED);
	}

	@Override
	protected void onResume() {
		JPushInterface.onResume(getApplicationContext());
		super.onResume();
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(getApplicationContext());
		super.onPause();
	}

	/**
	 * The request sends the trimmed field values, while the userPsd argument, untrimmed, is what
	 * getLoginGson stores later.
	 */
	private void login(String userName, String userPsd) {
		Log.i("MainActivity", "login in start!");
		String name = login_account_et.getText().toString().trim();
		String password = password_et.getText().toString().trim();
		Log.i("MainActivity", "获取了账号密码");
		Loading();
		RequestParams params = new RequestParams();
		params.addBodyParameter("UserName", name);
		params.addBodyParameter("Password", password);
		Log.i("MainActivity", "获取请求体");
		Log.i("MainActivity", "获取HttpUtils对象" + " " + "url = " + "https://st.server.example/api/StudentTask/LoginByUserName");
		// sendHttp receives the progress dialog; only onSuccess is handled here, and parsing
		// continues in getLoginGson.
		MyHttpUtils.sendHttp(dialog, getApplicationContext(), "https://st.server.example/api/StudentTask/LoginByUserName", params, new HttpUtilCallBack() {

			@Override
			public void onSuccess(String successResult) {
				getLoginGson(successResult, userPsd);
			}
		});
	}

	/*
	 * network网络模块的回调方法,解析json格式数据
	 */
	public void getLoginGson(String result, String psd) {
		// Proceeds only when getresLogin reports Success. Data is mapped to UserBean with Gson and
		// code 1 is posted. When UserID is present, the fields, psd, the logged-in flag and the
		// class name are saved. Any exception in this block shows a network-failure toast.
		if (getresLogin(result)) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				Gson gson = new Gson();
				userInfo = gson.fromJson(jsonObject.getString("Data"), UserBean.class);
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
				if (userInfo.getUserID() != null) {
					SharedPreferencesUtil.saveUserDataToPreferences(userInfo.getMOD_ED(), userInfo.ClassID,
							userInfo.getMOD_EDName(), userInfo.getGradeID(), userInfo.getGradeName(),
							userInfo.getBookReelID(), userInfo.getTelPhone(), userInfo.getUserID(),
							userInfo.getUserName(), psd, userInfo.getUserRoles(), userInfo.getTrueName(),
							userInfo.getAvatarUrl(), userInfo.getSchoolID(), userInfo.getStage(),
							userInfo.getEditionID(), userInfo.getAward(), userInfo.getSecurityPhone(),
							userInfo.getSource(), userInfo.getLastLoginDate(), userInfo.getToken());
					SharedPreferencesUtil.saveIsOutLogin(true);
					SharedPreferencesUtil.saveClassName(userInfo.getClassName());

					// The book list is saved as JSON only when it is non-empty, so an empty or
					// missing list leaves the previously stored value in place.
					if (userInfo.getBookList() != null && userInfo.getBookList().size() > 0) {
						Gson gson2 = new Gson();
						SharedPreferencesUtil.saveBookList(gson2.toJson(userInfo.getBookList()));
					}
				}
			} catch (Exception e1) {
				Toast_Util.ToastTisString(getApplicationContext(), "网络连接失败");
			}

		}

	}

	/**
	 * Returns true only when "Success" is true. A false flag posts -1 with the server's "Message".
	 * Invalid JSON or a missing key also posts -1, with a generic failure text. Example:
	 * {"Success":false,"Message":"x"} returns false and toasts x.
	 */
	private boolean getresLogin(String result) {
		boolean success = false;

		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getBoolean("Success")) {
				success = true;
			} else {
				Message msg = new Message();
				msg.what = -1;
				msg.getData().putString("error", jsonObject.getString("Message"));
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			disMissDialog();
			Message msg = new Message();
			msg.what = -1;
			msg.getData().putString("error", "登录失败");
			mHandler.sendMessage(msg);
		}
		return success;

	}

	/**
	 * 检查账号密码
	 * 
	 * @return 是否通过校验
	 * 
	 */
	private Boolean validate() {
		// Checks in order: empty account, empty password, then a password under 6 characters. The
		// first failing check focuses that field and shows a toast. Example: the password " 12345
		// " trims to 5 characters and fails the length check.
		String login_account = login_account_et.getText().toString().trim();
		String password = password_et.getText().toString().trim();
		Boolean valid;
		if (login_account.equals("") || login_account.length() == 0) {
			login_account_et.setFocusable(true);
			login_account_et.requestFocus();
			Toast_Util.ToastString(getApplicationContext(), R.string.input_username);
			valid = false;
		} else if (password.equals("") || password.length() == 0) {
			password_et.setFocusable(true);
			password_et.requestFocus();
			Toast_Util.ToastString(getApplicationContext(), R.string.input_password);
			valid = false;
		} else if (password.length() < 6) {
			password_et.setFocusable(true);
			password_et.requestFocus();
			Toast_Util.ToastString(getApplicationContext(), R.string.password_length);
			valid = false;
		} else {
			valid = true;
		}
		return valid;
	}

	private void Loading() {
		dialog = new MyProgressDialog(this, "登录中...");
		dialog.show();
		// A new dialog is created for every login and cannot be cancelled by the user; it is
		// hidden on error, on code 2 or 3, or in onDestroy.
		dialog.setCancelable(false);
	}

	private void disMissDialog() {
		try {
			// Exceptions from dismissing are caught and printed, so the callers in error handling
			// and onDestroy never throw from here.
			if (dialog != null && (dialog.isShowing())) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Time of the last back press that showed the exit hint; starting at 0 means the first press
	 * always shows it.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: back presses at 10000 ms and 11500 ms. The first is over 2000 ms after 0,
			// so it shows the hint and stores 10000. The second is only 1500 ms later, so the
			// session is cleaned up, logout runs and the process exits.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				Session ss = Session.getSession();
				ss.cleanUpSession();
				StringUtils.loginout(TAG, false, null, "");
				StringUtils.exitApplication();
				System.exit(0);
			}

			// The back key is consumed in both branches, so it never falls through to the default
			// handling that would close the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		 switch (v.getId()) {
		 case R.id.et_account:
		 break;

		 default:
		 break;
		 }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		disMissDialog();
	}

	/**
	 * Each watcher records its own field's text in onTextChanged. In afterTextChanged it enables
	 * the button with the pressed background only when both recorded texts are non-null and
	 * non-empty; otherwise it disables the button with the default background.
	 */
	TextWatcher psdTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			psdEditTemString = s;
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if ((psdEditTemString != null && nameEditTemString != null) && (psdEditTemString.length() > 0 && nameEditTemString.length() > 0)) {
				btn_login.setBackgroundResource(R.drawable.shape_btn_pressbg);
				btn_login.setEnabled(true);
			} else {
				btn_login.setBackgroundResource(R.drawable.shape_btn_defaultbg);
				btn_login.setEnabled(false);
			}
		}
	};
	/**
	 * Same rule as psdTextWatcher, applied from the account field.
	 */
	TextWatcher userTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			nameEditTemString = s;
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if ((psdEditTemString != null && nameEditTemString != null) && (psdEditTemString.length() > 0 && nameEditTemString.length() > 0)) {
				btn_login.setEnabled(true);
				btn_login.setBackgroundResource(R.drawable.shape_btn_pressbg);
			} else {
				btn_login.setEnabled(false);
				btn_login.setBackgroundResource(R.drawable.shape_btn_defaultbg);
			}
		}
	};

}
