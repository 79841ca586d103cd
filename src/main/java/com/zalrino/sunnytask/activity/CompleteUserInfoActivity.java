/*
 * Binds a phone number to the logged-in account, in one of two modes chosen by the "tag" intent
 * extra: completing user info or changing the phone. getValidateNum checks the network and the
 * number, then sendMessege requests an SMS code. On success, handler code 3 disables the send
 * button and starts mThread, which posts a tick each second and -1 at the end. commit sends the
 * code to VerifyAndBind, and a non-empty Data reply opens a confirm dialog that calls ConfirmBind.
 * Results come back as message codes to handleMessage, which saves the phone and finishes the
 * screen.
 */
package com.zalrino.sunnytask.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.callback.MyHandlerCallBack;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.MyProgressDialog;
import com.zalrino.sunnytask.utils.NetWorkHelper;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.StringUtils;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytask.utils.Verificat;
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

/**完善信息界面 和修改手机一个界面
 * 重置手机界面
 * 
 */
public class CompleteUserInfoActivity extends BaseActivity implements MyHandlerCallBack {

	/**
	 * Used as the log tag and also passed to StringUtils.loginout in back.
	 */
	private final String TAG = "ResetTelActivity";
	/**
	 * Holds only the latest progress dialog from Loading, so disMissDialog closes that one; a
	 * second Loading before a dismissal replaces the reference.
	 */
	private MyProgressDialog dialog;
	@ViewInject(R.id.btn_set_tel)
	Button commit;
	@ViewInject(R.id.title_tv)
	TextView tvtitle;
	@ViewInject(R.id.validate_get)
	TextView sendVerfi;
	@ViewInject(R.id.edt_tel)
	EditText userTel;
	@ViewInject(R.id.edt_validate)
	EditText validateNum;
	@ViewInject(R.id.btn_jumpthis)
	Button mBtbJump;
	/**
	 * Passes posted messages to this activity's handleMessage through MyHandlerCallBack; codes 0,
	 * -1, 3, 5, 6 and 7 all arrive here.
	 */
	private MyHandler handler = new MyHandler(this);
	/**
	 * Compared against "CompleteUserInfo" and "reSetTel" in initViews, back and handleMessage;
	 * null or any other value keeps the layout's own texts, and case 7 then only dismisses the
	 * dialog.
	 */
	private String tag;
	/**
	 * Both fields are volatile because the countdown thread and the main thread each read and
	 * write them; istime keeps the loop alive and mtime counts the seconds left.
	 */
	private volatile boolean istime = true;
	private volatile int mtime = 60;
	private mThread mt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initVariables() {
		// 获取修改手机界面 跳转带过来的的tag
		tag = getIntent().getStringExtra("tag");
		// Preferences are set up here, before the getUserID, getToken and saveSecurityPhone calls
		// that the later steps make.
		SharedPreferencesUtil.initPreferences(getApplicationContext());
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.s_activity_resettel);
		// 注入
		ViewUtils.inject(this);
		if (tag != null && tag.equals("CompleteUserInfo")) {
			tvtitle.setText("完善信息");
			commit.setText("下一步");
		} else if (tag != null && tag.equals("reSetTel")) {
			tvtitle.setText("修改手机");
			commit.setText("确定");
			mBtbJump.setVisibility(View.GONE);
		}
		// 编辑框的监听事件
		userTel.addTextChangedListener(telTetxTextWatcher);
		validateNum.addTextChangedListener(ValiTetxTextWatcher);
		// Starts disabled; the two text watchers enable it once both fields hold text.
		commit.setEnabled(false);
	}

	@Override
	protected void loadData() {
	}

	// 点击事件注入！

	// 返回上一个界面
	@OnClick(R.id.back_backbtn)
	private void back(View v) {
		// In completion mode back goes through StringUtils.loginout instead of just closing the
		// screen.
		if (tag != null && tag.equals("CompleteUserInfo")) {
			StringUtils.loginout(TAG, true, this, "");
		} else {
			finish();
			CheckActivityOut();
		}
	}

	// 提交验证码并绑定手机
	@OnClick(R.id.btn_set_tel)
	private void commit(View v) {
		// Only the length is checked: "123" gives the toast, while "1234" or "12345" go on to the
		// request.
		if (validateNum.getText().toString().length() < 4) {
			Toast_Util.ToastMsg(getApplicationContext(), "请输入4位验证码", Toast.LENGTH_SHORT);
		} else {
			// The progress dialog cannot be cancelled, so each outcome below has to reach
			// disMissDialog, directly or through handler cases 5 and 6.
			Loading("");
			String verifyCode = validateNum.getText().toString();
			HttpUtils httpUtils = MyHttpUtils.getInstence(getApplicationContext());
			RequestParams params = new RequestParams();
			params.addBodyParameter("AppID", "YOUR_APP_ID");
			params.addBodyParameter("UserID", SharedPreferencesUtil.getUserID());
			params.addBodyParameter("VerifyCode", verifyCode);
			params.addBodyParameter("Phone", userTel.getText().toString().trim());
			params.addBodyParameter("Token", SharedPreferencesUtil.getToken());
			// 请求接口网址
			String url = "https://api.tasks.example/api/Account/VerifyAndBind";
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.e(TAG, "请求修改手机数据返回:" + responseInfo.result);
					try {
						JSONObject json = new JSONObject(responseInfo.result);
						boolean success = json.getBoolean("Success");
						if (success) {
							// A non-empty Data asks for confirmation and becomes the dialog text;
							// an empty Data posts code 5 with the trimmed phone.
							if (!json.get("Data").equals("") && json.get("Data") != null) {
								// 如果Data有数据，弹出dialog
								disMissDialog();
								MyDialog(json.get("Data").toString());
							} else {
								// 如果Data没有数据，直接成功
								Message msg = Message.obtain();
								msg.what = 5;
								msg.obj = userTel.getText().toString().trim();
								handler.sendMessage(msg);
							}
						} else {
							// 请求失败返回的信息
							Message msg = Message.obtain();
							msg.what = 6;
							msg.obj = json.getString("Message");
							handler.sendMessage(msg);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						// An unreadable answer ends the wait like a failed request.
						disMissDialog();
						Toast_Util.ToastMsg(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT);
					}
				}

				// 弹出dialog tips是dialog显示的文本
				private void MyDialog(String tips) {
					final AlertDialog dlg = new AlertDialog.Builder(CompleteUserInfoActivity.this).create();
					dlg.show();
					final Window window = dlg.getWindow();
					// The custom layout is set on the window after show(), replacing the dialog's
					// built-in content.
					window.setContentView(R.layout.s_dialog_removebinding);
					TextView textView_tips = (TextView) window.findViewById(R.id.textView_tips);
					Button button_confirm = (Button) window.findViewById(R.id.button_confirm);
					Button button_cancel = (Button) window.findViewById(R.id.button_cancel);

					if (tips != null) {
						textView_tips.setText(tips);
					}

					button_confirm.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							confirmBind();
							dlg.dismiss();
						}

						// 确定按钮事件 确认绑定
						private void confirmBind() {
							// ConfirmBind sends the phone, user ID and token, but no verification
							// code.
							Loading("");
							String userID = SharedPreferencesUtil.getUserID();
							HttpUtils httpUtils = MyHttpUtils.getInstence(getApplicationContext());
							RequestParams params = new RequestParams();
							params.addBodyParameter("AppID", "YOUR_APP_ID");
							params.addBodyParameter("UserID", userID);
							params.addBodyParameter("Phone", userTel.getText().toString().trim());
							params.addBodyParameter("Token", SharedPreferencesUtil.getToken());
							// 请求接口网址
							String url = "https://api.tasks.example/api/StudentTask/Account/ConfirmBind";
							httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									Log.i("TAG", "onSuccess: " + responseInfo.result.toString());
									// 返回json数据分析
									try {
										analysisJson(responseInfo.result);
									} catch (JSONException e) {
										e.printStackTrace();
										// An unreadable answer ends the wait like a failed request.
										disMissDialog();
										Toast_Util.ToastMsg(getApplicationContext(), "连接网络失败", Toast.LENGTH_SHORT);
									}
								}

								// 返回json数据分析
								private void analysisJson(String result) throws JSONException {
									JSONObject jsonObject = new JSONObject(result);
									boolean success = jsonObject.getBoolean("Success");
									// 如果接口返回true
									if (success) {
										disMissDialog();
										Message msg = Message.obtain();
										msg.what = 7;
										// The reply's Data becomes msg.obj; in completion mode
										// case 7 shows it as a toast.
										msg.obj = jsonObject.get("Data");
										handler.sendMessage(msg);
									} else {
										Message msg = Message.obtain();
										msg.what = 6;
										// The server's Message goes to case 6, which dismisses the
										// progress dialog and toasts it.
										msg.obj = jsonObject.get("Message");
										handler.sendMessage(msg);
									}
								}

								@Override
								public void onFailure(HttpException e, String msg) {
									disMissDialog();
									// A timeout is told apart by comparing the message string with
									// the exception class name, and gets its own toast.
									if (msg.equals("java.net.SocketTimeoutException")) {
										Toast_Util.ToastMsg(getApplicationContext(), "网络连接超时，请重试", Toast.LENGTH_SHORT);
									} else {
										Toast_Util.ToastMsg(getApplicationContext(), "连接网络失败", Toast.LENGTH_SHORT);
									}
								}
							});
						}
					});

					button_cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (dlg != null) {
								dlg.dismiss();
							}
						}
					});
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					disMissDialog();
					if (msg.equals("java.net.SocketTimeoutException")) {
						Toast_Util.ToastMsg(getApplicationContext(), "网络连接超时", Toast.LENGTH_SHORT);
					} else {
						Toast_Util.ToastMsg(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT);
					}
				}
			});
		}
	}

	// 验证手机号并获取验证码
	@OnClick(R.id.validate_get)
	private void getValidateNum(View v) {
		String telNum = userTel.getText().toString().trim();
		if (!NetWorkHelper.IsHaveInternet(this)) {
			Toast_Util.ToastMsg(this, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT);
		} else {
			// The network is checked first; validate runs only then, and a code is requested only
			// when validate returns true.
			if (validate()) {
				// 向手机发送验证码
				sendMessege(telNum);
			}
		}
	}

	@OnClick(R.id.btn_jumpthis)
	private void jumpThis(View v) {
		// Skipping opens the main screen without binding a phone.
		startActivity(new Intent(this, MainActivity.class));
		this.finish();
		CheckActivityOut();
	}

	// 发送验证码
	private void sendMessege(String telNum) {
		// 正在发送
		sendVerfi.setText("发送中...");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("Phone", telNum);
		params.addQueryStringParameter("type", "1");

		HttpUtils httpUtils = MyHttpUtils.getInstence(getApplicationContext());
		String url = "https://api.tasks.example/api/Account/SendVerifyCodeByPhone";
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e(TAG, "aaaaaaaaaaaaaaaa==" + responseInfo.result);
				String result = responseInfo.result;
				Log.e(TAG, "result==" + result);
				try {
					analysisJson(result);
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
			}

			// 解析json数据
			private void analysisJson(String result) throws JSONException {
				JSONObject jsonObject = new JSONObject(result);
				boolean success = jsonObject.getBoolean("Success");
				if (success) {
					// Code 3 starts the countdown and enables the commit button.
					handler.sendEmptyMessage(3);
				} else {
					sendVerfi.setText("获取验证码");
					Toast_Util.ToastMsg(getApplicationContext(), jsonObject.get("Message").toString(), Toast.LENGTH_SHORT);
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, "error==" + msg);
				sendVerfi.setText("获取验证码");
			}
		});
	}

	/**
	 * 对手机号码进行验证
	 * 
	 * @return 验证结果
	 */
	private boolean validate() {
		boolean result = false;
		String suername = userTel.getText().toString().trim();
		// An empty number moves focus to the phone field, shows a toast and returns false.
		if (suername.equals("") || suername.length() == 0) {
			focusUserTel();
			Toast_Util.ToastMsg(getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT);
		} else {
			if (Verificat.phoneFormat(suername) && (suername.length() != 11 || !suername.startsWith("1"))) {
				focusUserTel();
				Toast_Util.ToastMsg(getApplicationContext(), "非法手机号码", Toast.LENGTH_SHORT);
			} else {
				result = true;
			}
		}
		return result;

	}

	// 让edt获得焦点
	private void focusUserTel() {
		userTel.setFocusable(true);
		userTel.requestFocus();
	}

	// 显示加载提示框
	private void Loading(String message) {
		Log.e(TAG, "======发送中。。。。============" + message);
		// A new dialog is made on every call, and it cannot be cancelled, so the user cannot close
		// it while waiting.
		dialog = new MyProgressDialog(this, message);
		dialog.show();
		dialog.setCancelable(false);
	}

	// 加载提示框消除
	private void disMissDialog() {
		if (dialog != null)
			dialog.dismiss();
	}

	// 手机输入框监听事件
	TextWatcher telTetxTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Each watcher sees only its own field, so the last text of each is cached in
			// telTemString and ValidaeTemString for the shared check.
			telTemString = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			// Enabled only when both cached texts are non-null and non-empty: phone "138" with
			// code "" disables it. A field never edited is still null, so the button stays off.
			if (!(telTemString == null || ValidaeTemString == null || telTemString.length() <= 0 || ValidaeTemString.length() <= 0)) {
				commit.setBackgroundResource(R.drawable.shape_btn_pressbg);
				commit.setEnabled(true);
			} else {
				commit.setBackgroundResource(R.drawable.shape_btn_cancle_bg);
				commit.setEnabled(false);

			}
		}
	};

	// 验证码输入框监听事件
	TextWatcher ValiTetxTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			ValidaeTemString = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!(telTemString == null || ValidaeTemString == null || telTemString.length() <= 0 || ValidaeTemString.length() <= 0)) {
				commit.setBackgroundResource(R.drawable.shape_btn_pressbg);
				commit.setEnabled(true);
			} else {
				commit.setBackgroundResource(R.drawable.shape_btn_cancle_bg);
				commit.setEnabled(false);
			}
		}
	};
	/**
	 * Null until the first edit of the matching field.
	 */
	private CharSequence telTemString;
	private CharSequence ValidaeTemString;

	// 回调
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// Shows mtime as it is when the message is handled; the thread posts before
			// decrementing, so the first tick reads "重新发送60s".
			sendVerfi.setText("重新发送" + mtime + "s");
			break;
		case -1:
			// When the countdown ends the send button comes back, and commit is disabled even if
			// both fields hold text, until a field is edited or a new code is sent.
			sendVerfi.setEnabled(true);
			sendVerfi.setBackgroundResource(R.drawable.shape_txt_pressbg);
			sendVerfi.setText("获取验证码");
			// 禁用下一步的按钮
			commit.setBackgroundResource(R.drawable.shape_btn_cancle_bg);
			commit.setEnabled(false);
			// Clearing istime also stops a countdown thread still in its loop. Resetting mtime to
			// 60 lets the next countdown start from the full value.
			istime = false;
			mtime = 60;
			break;
		case 3:
			sendVerfi.setText("倒计时开始");
			sendVerfi.setEnabled(false);
			sendVerfi.setBackgroundResource(R.drawable.shape_txt_nor_bg);
			// istime must be true before the thread starts; after a -1 had cleared it, the new
			// loop would otherwise exit at once.
			istime = true;
			mt = new mThread();
			mt.start();
			Toast_Util.ToastMsg(getApplicationContext(), "已发送验证码到手机，请查看", Toast.LENGTH_SHORT);
			// 启动下一步的按钮
			commit.setBackgroundResource(R.drawable.shape_btn_pressbg);
			commit.setEnabled(true);
			break;
		case 4:
			disMissDialog();
			Toast_Util.ToastMsg(getApplicationContext(), "验证码错误", Toast.LENGTH_SHORT);
			break;
		case 5:
			disMissDialog();
			Toast_Util.ToastMsg(getApplicationContext(), "绑定手机成功", Toast.LENGTH_LONG);
			// The phone number is saved locally before finishing, so later screens read the newly
			// bound number. After a login the pupil goes on to the main screen, as case 7 does.
			SharedPreferencesUtil.saveSecurityPhone(userTel.getText().toString().trim());
			// Only completion mode opens the main screen; change-phone mode just returns to the
			// previous screen.
			if (tag != null && tag.equals("CompleteUserInfo")) {
				startActivity(new Intent(this, MainActivity.class));
			}
			finish();
			CheckActivityOut();
			break;
		case 6:
			disMissDialog();
			Toast_Util.ToastMsg(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT);
			break;
		// 确认绑定成功
		case 7:
			disMissDialog();
			// Both known modes save the phone and finish, but they differ in the toast: the
			// server's Data in completion mode, a fixed text for a phone change.
			if (tag != null && tag.equals("CompleteUserInfo")) {
				Toast_Util.ToastMsg(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT);
				SharedPreferencesUtil.saveSecurityPhone(userTel.getText().toString().trim());
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
				CheckActivityOut();
			} else if (tag != null && tag.equals("reSetTel")) {
				Toast_Util.ToastMsg(getApplicationContext(), "手机修改成功", Toast.LENGTH_LONG);
				SharedPreferencesUtil.saveSecurityPhone(userTel.getText().toString().trim());
				finish();
				CheckActivityOut();
			}
			break;
		default:
			break;
		}
	}

	// 倒计时线程
	class mThread extends Thread {
		@Override
		public void run() {
			super.run();
			// The loop runs until mtime reaches 0 (it then posts -1 once and ends) or until handler
			// code -1 sets istime to false.
			while (istime) {
				// Trace: mtime 60 posts a tick, sleeps one second and drops to 59. After 60 ticks
				// mtime is 0, so -1 is posted and the loop breaks, about a minute in all.
				if (mtime != 0) {
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);

					try {
						// An interrupt is ignored, so the decrement still runs and the count keeps
						// going.
						sleep(1000);
					} catch (Exception e) {

					}
					mtime--;
				} else {
					Message msg = new Message();
					msg.what = -1;
					handler.sendMessage(msg);
					break;
				}
			}
		}
	}

}
