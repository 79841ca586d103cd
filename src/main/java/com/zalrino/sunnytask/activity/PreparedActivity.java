/*
 * Shows a student's preview page. onCreate hides the title bar, registers a layout listener, reads
 * the task id from the intent extras and posts it to the preview endpoint; the response's "Data"
 * string is then loaded as a URL into the web view. A progress dialog is shown just before loading
 * and closed once page progress reaches 100. The layout listener compares the visible window frame
 * with the screen height to detect the soft keyboard and resizes the web view to match. Both back
 * paths step through web history before closing the screen, and onDestroy detaches the listener
 * and tears down the web view.
 */
package com.zalrino.sunnytask.activity;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.application.MyApplication;
import com.zalrino.sunnytask.callback.NetworkCallBack;
import com.zalrino.sunnytask.config.Config;
import com.zalrino.sunnytask.myview.ProgressWebView;
import com.zalrino.sunnytask.utils.MyLog;
import com.zalrino.sunnytask.utils.MyProgressDialog;
import com.zalrino.sunnytask.utils.XUtilsNetwork;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预习页面
 */
public class PreparedActivity extends BaseActivity implements View.OnClickListener {

	/** ID **/
	private String StuTaskID;
	/** 加载对话框 **/
	private MyProgressDialog	dialog;
	/** 加载web **/
	private ProgressWebView		webView;
	/**
	 * Listeners registered through addSoftKeyboardChangedListener; null arguments are ignored on
	 * both add and remove.
	 */
	private ArrayList<OnSoftKeyboardStateChangedListener> mKeyboardStateListeners;/* 注册软键盘状态变化监听的集合 */
	private ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener;/* 获取Activity最外层ui布局的变化的监听对象 */
	/**
	 * Last keyboard state seen by the layout listener, so it acts only on a hidden-to-shown or
	 * shown-to-hidden change rather than on every layout pass.
	 */
	private boolean													mIsSoftKeyboardShowing;															/* 软键盘是否已经显示 */
	/**
	 * Display height captured once in onCreate; the keyboard test measures how much of it the
	 * visible frame has lost.
	 */
	private int																			screenHeight;																				/* 屏幕高度 */


	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		// 去掉标题栏
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		// 设置界面整体上移,不会遮盖输入框
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );
		// The activity joins the application's list before super.onCreate, and the window feature
		// is requested before any content is set, as requestWindowFeature requires.
		MyApplication app = (MyApplication) getApplication();
		app.activities.add( this );
		super.onCreate( savedInstanceState );
		setContentView( R.layout.s_prepared_activity );
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		mIsSoftKeyboardShowing = false;
		mKeyboardStateListeners = new ArrayList<OnSoftKeyboardStateChangedListener>();

		/* 监听键盘的弹起与隐藏 */
		mLayoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressLint( "NewApi" )
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				//r will be populated with the coordinates of your view that area still visible.
				getWindow().getDecorView().getWindowVisibleDisplayFrame( r );
				// Example: screenHeight 1920 and a visible frame from 0 to 1100 give heightDiff
				// 820, which is above 1920 / 5 = 384, so the keyboard counts as showing.
				int heightDiff = screenHeight - ( r.bottom - r.top );
				boolean isKeyboardShowing = heightDiff > screenHeight / 5 ? true : false; // if more than 1/5 of the screen, its probably a keyboard...
				if ( isKeyboardShowing && !mIsSoftKeyboardShowing ) {
					mIsSoftKeyboardShowing = isKeyboardShowing;
					// Shrinks the web view by the lost height, e.g. 1700 - 820 = 880 pixels;
					// setLayoutParams causes another layout pass, and the flag set just above
					// keeps that pass from shrinking it again.
					int height = webView.getHeight();
					height = height - heightDiff;
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, height );
					webView.setLayoutParams( params );
				}
				if ( !isKeyboardShowing && mIsSoftKeyboardShowing ) {
					mIsSoftKeyboardShowing = isKeyboardShowing;
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
					webView.setLayoutParams( params );
				}

			}
		};
		getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener( mLayoutChangeListener );

		// initView must run first so that StuTaskID is read from the extras before getData sends
		// it.
		initView();
		getData();

	}

	@Override
	protected void initVariables() {

	}

	@Override
	protected void initViews( Bundle savedInstanceState ) {

	}

	@Override
	protected void loadData() {

	}

	private void initView() {
		webView = (ProgressWebView) findViewById( R.id.web );
		LinearLayout back_iv = (LinearLayout) findViewById( R.id.back_iv );
		TextView title_tv = (TextView) findViewById( R.id.title_tv );
		back_iv.setOnClickListener( this );
		title_tv.setVisibility(View.INVISIBLE);
		Bundle bundle = getIntent().getExtras();
		// Without an "id" extra, StuTaskID stays null and null is posted as the task id.
		if ( null != bundle && bundle.containsKey( "id" ) ) {
			StuTaskID = bundle.getString( "id" );
		}
	}

	private void getData() {
		Map<String, Object> map = new TreeMap<String, Object>();
		map.put( "StuTaskID", StuTaskID );
		MyLog.i( "stutaskid=========" + StuTaskID );
		XUtilsNetwork.doPostRequest( Config.GetStuPreview, map, new NetworkCallBack<String>() {
			@Override
			public void onSuccess( String result ) {
				MyLog.i( "获取预习信息success=========" + result );
				try {
					JSONObject json = new JSONObject( result );
					String success = json.optString( "Success" );
					// Only a "Success" value of "true" loads a page; a false flag, a network
					// failure or malformed JSON are only logged, so no page is shown and no dialog
					// opens.
					if ( "true".equals( success ) ) {
						String Data = json.optString( "Data" );
						doThing( Data );
						MyLog.i( "Data======" + Data );
					}
				} catch ( JSONException e ) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure( String error ) {
				MyLog.i( "获取预习fail=========" + error );
			}
		} );
	}

	/**
	 * Configures the web view and loads url, the "Data" string from the preview response; the
	 * dialog opens just before loading so that onProgressChanged can close it at 100.
	 */
	private void doThing( String url ) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort( true );
		webSettings.setLoadWithOverviewMode( true );
		webSettings.setJavaScriptEnabled( true );
		/* 设置页面是否支持缩放 */
		webSettings.setBuiltInZoomControls( false );
		webSettings.setSupportZoom( false );
		webView.requestFocusFromTouch();
		webView.setWebChromeClient( new WebChromeClient() {
			@Override
			public void onProgressChanged( WebView view, int newProgress ) {
				super.onProgressChanged( view, newProgress );
				if ( newProgress >= 100 ) {
					disMissDialog();
				}
			}
		} );

		/* 判断页面从当前WebView中打开 */
		webView.setWebViewClient( new WebViewClient() {
			// Loading the link in this same view and returning true keeps navigation inside the
			// web view and builds the history that the back key and back button walk through.
			@Override
			public boolean shouldOverrideUrlLoading( WebView view, String url ) {
				view.loadUrl( url );
				return true;
			}
		} );
		Loading();
		webView.loadUrl( url );
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		// Back first walks back through web history; the default handling runs only when there is
		// none.
		if ( ( keyCode == KeyEvent.KEYCODE_BACK ) && webView.canGoBack() ) {// 表示按返回键
			// 时的操作
			webView.goBack();
			return true;
		}
		return super.onKeyDown( keyCode, event );
	}

	@Override
	public void onClick( View v ) {
		switch ( v.getId() ) {
			case R.id.back_iv:
				if ( webView.canGoBack() ) {
					webView.goBack();
				} else {
					finish();
					CheckActivityOut();
				}
				break;
			default:
				break;
		}

	}

	/**
	 * 设置界面整体上移的回调接口
	 */
	public interface OnSoftKeyboardStateChangedListener {
		public void OnSoftKeyboardStateChanged( boolean show, int keyboardHeight );
	}

	public void addSoftKeyboardChangedListener( OnSoftKeyboardStateChangedListener listener ) {
		if ( listener != null ) {
			mKeyboardStateListeners.add( listener );
		}
	}

	public void removeSoftKeyboardChangedListener( OnSoftKeyboardStateChangedListener listener ) {
		if ( listener != null ) {
			mKeyboardStateListeners.remove( listener );
		}
	}

	@SuppressWarnings( "deprecation" )
	@SuppressLint( "NewApi" )
	@Override
	protected void onDestroy() {
		// removeOnGlobalLayoutListener exists only from Jelly Bean on, so older versions use the
		// deprecated removeGlobalOnLayoutListener instead.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
			getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener( mLayoutChangeListener );
		} else {
			getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener( mLayoutChangeListener );
		}
		if ( webView != null ) {
			webView.destroy();
			webView.clearHistory();
			// 清空缓存
			webView.clearCache( true );
		}
		super.onDestroy();
	}

	private void Loading() {
		// Each call creates a new dialog and replaces the field; the user cannot cancel it, so it
		// stays until progress reaches 100.
		dialog = new MyProgressDialog( this, "加载中..." );
		dialog.show();
		dialog.setCancelable( false );
	}

	private void disMissDialog() {
		// Exceptions thrown by dismiss are caught and only printed.
		try {
			if ( null != dialog && dialog.isShowing() ) {
				dialog.dismiss();
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
}
