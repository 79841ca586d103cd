/*
 * Runs the phone check of a password recovery flow: the user asks for an SMS code for an
 * eleven-digit number, then submits a four-digit code for verification. Network callbacks and a
 * countdown thread report to the UI by posting integer codes to handler, and handleMessage reacts
 * to each one. Code 3 means a code was sent, 0 is a countdown tick, -1 ends the countdown, 4
 * carries the server message for a rejected code and 5 means the code was accepted. The isSend,
 * istime and mtime fields are shared between these callbacks, the thread and the UI. Acceptance
 * opens ForgetPsdForResetPsd with the phone number, and both back paths return to LoginActivity.
 */
package com.zalrino.sunnytask.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class PwdForgetVerifyTelActivity extends BaseActivity implements MyHandlerCallBack{
	private final String TAG = "ResetTelActivity";
	@ViewInject( R.id.title_tv )
	TextView													tvtitle;
	@ViewInject( R.id.edt_tel )
	EditText													userTel;

	/** 发送验证码 按钮 **/
	@ViewInject( R.id.validate_get )
	TextView													sendVerfi;
	/** 提交 **/
	@ViewInject( R.id.btn_set_tel )
	Button														commit;
	/** 验证码 **/
	@ViewInject( R.id.edt_validate )
	EditText													validateNum;
	@ViewInject( R.id.btn_jumpthis )
	Button														mBtbJump;
	private CharSequence									telTemString;
	private CharSequence									ValidaeTemString;
	private MyProgressDialog							dialog;
	private MyHandler											handler	= new MyHandler( this );
	/**
	 * Keeps the countdown loop running; it is volatile because mThread reads it while the UI
	 * thread clears it on code -1.
	 */
	private volatile boolean									istime	= true;
	private mThread												mt;
	/**
	 * Set only after the send request reports success, and cleared on failure or when the
	 * countdown ends, so commit will not verify without a live code.
	 */
	private boolean												isSend;
	/**
	 * Seconds left in the countdown; mThread decrements it and code -1 resets it to 60.
	 */
	private volatile int											mtime	= 60;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
	}

	@Override
	protected void initVariables() {
		SharedPreferencesUtil.initPreferences( getApplicationContext() );
		// 备注1：用于区分 是否首次设置手机号码，或者是重设，如果是首次设置就不能由返回键返回到用户设置页面
		tag = getIntent().getStringExtra( "tag" );
	}

	/**
	 * Read in initVariables from the "tag" extra and needed by initViews: "reSetTel" changes the
	 * submit text, and any other value, including null, hides the jump button.
	 */
	private String	tag;

	@Override
	protected void initViews( Bundle savedInstanceState ) {
		setContentView( R.layout.s_activity_resettel );
		ViewUtils.inject( this );
		tvtitle.setText( "找回密码" );
		userTel.addTextChangedListener( telTetxTextWatcher );
		validateNum.addTextChangedListener( ValiTetxTextWatcher );
		commit.setEnabled( false );
		if ( tag != null && tag.equals( "reSetTel" ) ) {
			commit.setText( "确定" );
		} else {
			mBtbJump.setVisibility( View.GONE );
		}
	}

	@Override
	protected void loadData() {
		
	}

	/**
	 * Both watchers store their field's latest text and then run the same check, so editing either
	 * field re-evaluates the submit button against both fields.
	 */
	TextWatcher	telTetxTextWatcher	= new TextWatcher() {

		@Override
		public void onTextChanged( CharSequence s, int start, int before, int count ) {
			telTemString = s;
		}

		@Override
		public void beforeTextChanged( CharSequence s, int start, int count, int after ) {

		}

		@Override
		public void afterTextChanged( Editable s ) {
			// Submit is enabled only for exactly 4 code characters and 11 phone characters. For
			// example, an 11-digit number with a 3-digit code leaves it disabled, as does a field
			// that is empty or not yet edited, whose stored text is still null.
			if ( telTemString != null && ValidaeTemString != null && telTemString.length() > 0 && ValidaeTemString.length() > 0 ) {
				if ( ValidaeTemString.length() != 4 || telTemString.length() != 11 ) {
					commit.setBackgroundResource( R.drawable.shape_btn_cancle_bg );
					commit.setEnabled( false );
				} else {
					commit.setBackgroundResource( R.drawable.shape_btn_pressbg );
					commit.setEnabled( true );
				}
			} else {
				commit.setBackgroundResource( R.drawable.shape_btn_cancle_bg );
				commit.setEnabled( false );
			}
		}
	};

	TextWatcher	ValiTetxTextWatcher	= new TextWatcher() {

		@Override
		public void onTextChanged( CharSequence s, int start, int before, int count ) {
			ValidaeTemString = s;
		}

		@Override
		public void beforeTextChanged( CharSequence s, int start, int count, int after ) {

		}

		@Override
		public void afterTextChanged( Editable s ) {
			if ( telTemString != null && ValidaeTemString != null && telTemString.length() > 0 && ValidaeTemString.length() > 0 ) {
				if ( ValidaeTemString.length() != 4 || telTemString.length() != 11 ) {
					commit.setBackgroundResource( R.drawable.shape_btn_cancle_bg );
					commit.setEnabled( false );
				} else {
					commit.setBackgroundResource( R.drawable.shape_btn_pressbg );
					commit.setEnabled( true );
				}
			} else {
				commit.setBackgroundResource( R.drawable.shape_btn_cancle_bg );
				commit.setEnabled( false );
			}
		}
	};

	/** 返回键 */
	@OnClick( R.id.back_iv )
	private void back( View v ) {
		Intent intent = new Intent( getApplicationContext(), LoginActivity.class );
		intent.putExtra( "outlog", "outlog" );
		startActivity( intent );
		finish();
		CheckActivityOut();
	}

	/** 提交 */
	@OnClick( R.id.btn_set_tel )
	private void commit( View v ) {
		// Checks run in order: a code shorter than 4 characters is refused first, then a code
		// submitted before any successful send.
		if ( validateNum.getText().toString().length() < 4 ) {
			Toast_Util.ToastMsg( getApplicationContext(), "请输入4位验证码", Toast.LENGTH_SHORT );
		} else if ( !isSend ) {// 没有发短信
			Toast_Util.ToastMsg( getApplicationContext(), "请点击发送验证码重新发送", Toast.LENGTH_SHORT );
		} else {
			Loading( "" );
			String verifyCode = validateNum.getText().toString();
			HttpUtils httpUtils = MyHttpUtils.getInstence( getApplicationContext() );
			RequestParams params = new RequestParams();
			params.addBodyParameter( "AppID", "APP_ID_PLACEHOLDER" );
			params.addBodyParameter( "VerifyCode", verifyCode );
			params.addBodyParameter( "Phone", userTel.getText().toString().trim() );
			// 判断验证码是否正确
			httpUtils.send( HttpRequest.HttpMethod.POST, "https://st.app.example/api/Account/VerifyAndGetUser", params, new RequestCallBack<String>() {
				@Override
				public void onSuccess( ResponseInfo<String> responseInfo ) {
					// The dialog is closed before parsing, so a response that fails to parse
					// leaves the screen idle with only a printed stack trace.
					disMissDialog();
					Log.e( TAG, "请求数据返回:" + responseInfo.result );
					try {
						JSONObject json = new JSONObject( responseInfo.result );
						// getBoolean throws when "Success" is missing, which lands in the catch
						// below; a false value forwards the server's "Message" text as code 4,
						// which is shown as a toast.
						boolean Success = json.getBoolean( "Success" );
						if ( Success ) {// 如果为true
							Message msg = Message.obtain();
							msg.what = 5;
							handler.sendMessage( msg );
						} else {
							Message msg = Message.obtain();
							msg.what = 4;
							msg.obj = json.getString( "Message" );
							handler.sendMessage( msg );
						}
					} catch ( JSONException e ) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure( HttpException e, String s ) {
					Log.e( "HH", "HttpException " + e.getExceptionCode() + ";s " + s );
					disMissDialog();
					// The error string is searched for the timeout exception name to choose
					// between the timeout toast and the general failure toast.
					if ( s.contains( "java.net.SocketTimeoutException" ) ) {
						Toast_Util.ToastMsg( getApplicationContext(), "网络连接超时", Toast.LENGTH_SHORT );
					} else
						Toast_Util.ToastMsg( getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT );
				}
			} );
		}
	}

	/** 获取短信验证码 */
	@OnClick( R.id.validate_get )
	private void getValidateNum( View v ) {
		String telNum = userTel.getText().toString().trim();
		// No request is made without connectivity, and the number must also pass validate.
		if ( !NetWorkHelper.IsHaveInternet( this ) ) {
			Toast_Util.ToastMsg( this, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT );
		} else {
			// 判断手机号码是否正确
			if ( validate() ) {
				sendMessege( telNum );
			}
		}
	}

	/***
	 * 发送短信验证码到手机上
	 * 
	 * @param telNum
	 */
	private void sendMessege( String telNum ) {
		Loading( "发送短信中..." );
		RequestParams params = new RequestParams();
		// AppID and Phone go in the query string, while UserID is added as a body parameter, all
		// on a GET request.
		params.addQueryStringParameter( "AppID", "APP_ID_PLACEHOLDER" );
		params.addBodyParameter( "UserID", SharedPreferencesUtil.getUserID() );
		params.addQueryStringParameter( "Phone", telNum );
		HttpUtils httpUtils = MyHttpUtils.getInstence( getApplicationContext() );
		httpUtils.send( HttpRequest.HttpMethod.GET, "http://st.app.example/api/Account/SendVerifyCodeByPhone", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading( long total, long current, boolean isUploading ) {
			}

			@Override
			public void onSuccess( ResponseInfo<String> responseInfo ) {
				disMissDialog();
				String result = responseInfo.result;
				try {
					analysisJson( result );
				} catch ( JSONException e ) {
					e.printStackTrace();
				}
			}

			private void analysisJson( String result ) throws JSONException {
				JSONObject json = new JSONObject( result );
				boolean Success = json.getBoolean( "Success" );
				// A false "Success" only closes the dialog; isSend keeps its previous value and no
				// countdown starts.
				if ( Success ) {// 如果为true
					isSend = true;
					handler.sendEmptyMessage( 3 );
				}
			}

			@Override
			public void onFailure( HttpException error, String msg ) {
				Log.e( TAG, "error==" + msg );
				disMissDialog();
				isSend = false;
			}
		} );
	}

	/**
	 * 验证手机号码正确性
	 * 
	 * @return
	 */
	private boolean validate() {
		boolean valid = false;

		// An empty number moves focus to the field with a prompt. The second branch rejects a
		// number that Verificat.phoneFormat accepts but that is not 11 characters long or does not
		// start with "1". Anything else passes.
		String suername = userTel.getText().toString().trim();
		// 判断手机号码是否符合要求
		if ( suername.equals( "" ) || suername.length() == 0 ) {
			focusUserTel();
			Toast_Util.ToastMsg( this, "请输入手机号码", R.drawable.shape_toast_layout_bg );
		} else if ( Verificat.phoneFormat( suername ) && ( suername.length() != 11 || !suername.startsWith( "1" ) ) ) {
			focusUserTel();
			Toast_Util.ToastMsg( this, "非法手机号码", R.drawable.shape_toast_layout_bg );
		} else
			valid = true;
		return valid;
	}

	/**
	 * 提示错误
	 */
	private void focusUserTel() {
		userTel.setFocusable( true );
		userTel.requestFocus();
	}

	/**
	 * 加载对话框
	 * 
	 * @param msg
	 */
	private void Loading( String msg ) {
		dialog = new MyProgressDialog( this, msg );
		dialog.show();
		dialog.setCancelable( false );
	}

	/**
	 * 取缔对话框
	 */
	private void disMissDialog() {
		if ( null != dialog ) {
			dialog.dismiss();
		}
	}

	@Override
	public void handleMessage( Message msg ) {
		// Code 3 disables the send button and starts a new countdown thread with istime set to
		// true; it also enables submit directly, whatever the field lengths are.
		if ( msg.what == 3 ) {
			disMissDialog();
			sendVerfi.setEnabled( false );
			sendVerfi.setBackgroundResource( R.drawable.shape_txt_nor_bg );
			istime = true;
			mt = new mThread( this );
			mt.start();
			Toast_Util.ToastMsg( getApplicationContext(), "已发送验证码到手机，请查看", Toast.LENGTH_SHORT );
			commit.setBackgroundResource( R.drawable.shape_btn_pressbg );
			commit.setEnabled( true );
		} else if ( msg.what == 0 ) {
			// The label shows mtime as it is when the message is handled; the thread sends before
			// it decrements, so the first tick reads 60.
			sendVerfi.setText( "重新发送" + mtime + "s" );
		} else if ( msg.what == -1 ) {
			// Countdown end: sending is allowed again, submit is disabled and isSend is cleared,
			// so a new code is needed; istime and mtime are reset for the next thread.
			isSend = false;
			sendVerfi.setEnabled( true );
			sendVerfi.setBackgroundResource( R.drawable.shape_txt_pressbg );
			sendVerfi.setText( "获取验证码" );
			commit.setBackgroundResource( R.drawable.shape_btn_cancle_bg );
			commit.setEnabled( false );
			istime = false;
			mtime = 60;
		} else if ( msg.what == 4 ) {
			disMissDialog();
			Toast_Util.ToastMsg( getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT );
		}else if(msg.what==5){ //验证码验证正确，跳转到重新设置密码页面 携带手机号码，到那个页面重设密码
			// The trimmed phone number and a reSet flag are handed to the reset screen, and this
			// screen closes.
			Intent intent=new Intent(this,ForgetPsdForResetPsd.class);
			intent.putExtra("phone",userTel.getText().toString().trim());
			intent.putExtra("reSet", true);
			startActivity(intent);
			finish();
			CheckActivityIn();
		}

	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		// Back is consumed on key down and acts like the back button, reopening LoginActivity with
		// the "outlog" extra instead of only finishing.
		if ( ( keyCode == KeyEvent.KEYCODE_BACK ) && ( event.getAction() == KeyEvent.ACTION_DOWN ) ) {// 表示按返回键
			// 时的操作
			Intent intent = new Intent( getApplicationContext(), LoginActivity.class );
			intent.putExtra( "outlog", "outlog" );
			startActivity( intent );
			finish();
			CheckActivityOut();
			return true; // 已处理
		}
		return super.onKeyDown( keyCode, event );
	}

	/**
	 * Countdown worker that reaches the activity through a WeakReference; it does nothing if the
	 * activity is already gone when run starts.
	 */
	private static class mThread extends Thread {
		WeakReference<Activity> reference;

		public mThread( Activity activity ) {
			reference = new WeakReference<Activity>( activity );
		}

		@Override
		public void run() {
			super.run();
			PwdForgetVerifyTelActivity mActivity = (PwdForgetVerifyTelActivity) reference.get();
			if ( mActivity != null ) {
				// Trace: with mtime at 60 it sends code 0, sleeps one second and drops to 59, and
				// so on. After the tick at 1, mtime reaches 0 and the loop exits about 60 seconds
				// after it started. An interrupted sleep is ignored, and the count still drops by
				// one.
				while ( mActivity.istime ) {
					if ( mActivity.mtime != 0 ) {
						Message msg = new Message();
						msg.what = 0;
						mActivity.handler.sendMessage( msg );
						try {
							Thread.sleep( 1000 );
						} catch ( Exception e ) {
						}
						mActivity.mtime--;
					} else {
						// The end of the countdown is sent once; the screen resets the flags.
						Message msg = new Message();
						msg.what = -1;
						mActivity.handler.sendMessage( msg );
						break;
					}
				}
			}

		}
	}
}
