/*
 * Hosts the app's main tabbed screen, with two TaskTypeFragment instances built with 0 and 1, a
 * notice tab and a person tab, all switched by FragmentTabAdapter through the radio group. On
 * creation it registers itself with MyApplication, registers a broadcast receiver for pushed
 * messages and sets push notification builder 1. The isPause flag links onPause and onResume so
 * that task tabs refresh only when returning to the screen. It forwards activity and permission
 * results to the person tab, and it exits the whole app on a second back press within two seconds.
 */
package com.zalrino.sunnytask.activity;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.adapter.FragmentTabAdapter;
import com.zalrino.sunnytask.application.MyApplication;
import com.zalrino.sunnytask.download.DownloadService;
import com.zalrino.sunnytask.fragment.NoticeFragment;
import com.zalrino.sunnytask.fragment.PersonFragment;
import com.zalrino.sunnytask.fragment.TaskTypeFragment;
import com.zalrino.sunnytask.utils.ExampleUtil;
import com.zalrino.sunnytask.utils.Session;
import com.zalrino.sunnytask.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The list order is the tab order given to FragmentTabAdapter and must match menuTabs: index 0
	 * is comFragment and index 3 is the person tab.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();

	private TaskTypeFragment unFinishFragment;
	private TaskTypeFragment comFragment	;
	private NoticeFragment noticeFragment;
	private PersonFragment personCenterFragment;

	public RadioButton[] menuTabs = new RadioButton[4];

	/**
	 * Static, so it is reachable without an instance and is reassigned every time initView runs.
	 */
	public static RadioGroup rgs;

	private FragmentTabAdapter tabAdapter;

	/**
	 * Starting tab index handed to FragmentTabAdapter; 0 opens on comFragment.
	 */
	private int num = 0;
	boolean isPause = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_main);
		MyApplication.getInstance().pushActivity(this);
		initView();
		registerMessageReceiver();  // used for receive msg
		setStyleBasic();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skips the first onResume after creation, since isPause starts false. After any pause it
		// refreshes whichever task fragment is currently visible, so a tab the user is not looking
		// at is not reloaded.
		if (isPause){
			isPause = false;
			if (comFragment != null && comFragment.isVisible()) {
				comFragment.upData();
			}
			if (unFinishFragment != null && unFinishFragment.isVisible()) {
				unFinishFragment.upData();
			}
		}
	}

	@Override
	protected void initVariables() {

	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void onDestroy() {
		// The download service is stopped before super.onDestroy, and the activity is removed from
		// the application's activity stack afterwards.
		DownloadService.stopMySelf(getApplicationContext());
		super.onDestroy();
		MyApplication.getInstance().popActivity(this);
	}

	//for jpush
	public static boolean isForeground = false;
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// High priority lets this receiver be offered the broadcast before lower-priority
		// receivers of the same action.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the MESSAGE_RECEIVED_ACTION action is handled, and the extras line is added
			// only when ExampleUtil.isEmpty says extras is not empty.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append("message : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append("extras : " + extras + "\n");
				}
			}
		}
	}
	private MessageReceiver mMessageReceiver;

	private void setStyleBasic() {
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
		builder.statusBarDrawable = R.drawable.icon;
		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;  //设置为点击后自动消失
		builder.notificationDefaults = Notification.DEFAULT_SOUND;  //设置为铃声
		// Registers the builder under ID 1: status bar icon, dismissal on tap and the default
		// sound.
		JPushInterface.setPushNotificationBuilder(1, builder);
	}

	private void initView() {
		//初始化fragment并添加到集合
		comFragment = new TaskTypeFragment(0);
		unFinishFragment = new TaskTypeFragment(1);
		noticeFragment = new NoticeFragment();
		personCenterFragment = new PersonFragment();

		fragments.add(comFragment);
		fragments.add(unFinishFragment);
		fragments.add(noticeFragment);
		fragments.add(personCenterFragment);

		rgs = (RadioGroup) findViewById(R.id.tabs_rg);
		menuTabs[0] = (RadioButton) findViewById(R.id.tab_rb_a);
		menuTabs[1] = (RadioButton) findViewById(R.id.tab_rb_b);
		menuTabs[2] = (RadioButton) findViewById(R.id.tab_rb_c);
		menuTabs[3] = (RadioButton) findViewById(R.id.tab_rb_d);

		// The adapter receives the fragments, the container ID, the radio group and the starting
		// index, and it handles tab switching from here on.
		tabAdapter = new FragmentTabAdapter(this, fragments, R.id.tab_content, rgs,num);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tab_rb_a:
				break;
			case R.id.tab_rb_b:
				break;
			default:
				break;
		}

	}

	/**
	 * Time of the last back press that showed the exit hint; 0 means none yet.
	 */
	long exitTime = 0;// 退出程序时用的一个标记时间

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {// 判断是否按下返回键

			// Because exitTime starts at 0, the first press always shows the hint. For example,
			// with a press at 10,000 ms, a second at 11,500 ms (gap 1,500) exits, while one at
			// 12,500 ms (gap 2,500) shows the hint again and resets the time.
			if (System.currentTimeMillis() - exitTime > 2000) {

				Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// The exit path clears the session, runs the logout helper and exit routine,
				// finishes the activity, then ends the process.
				Session ss=Session.getSession();
				ss.cleanUpSession();
				StringUtils.loginout("S_MainActivity",false,null,"");
				StringUtils.exitApplication();
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());    //获取PID
				System.exit(0);
			}
			// Consuming every back press stops super.onKeyDown from finishing the activity on the
			// first press.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("S_MainActivity","onActivityResult: 回调头像");
		// Results go to the person tab only while it is visible; they are dropped when another tab
		// is showing.
		if (personCenterFragment != null && personCenterFragment.isVisible()){
				personCenterFragment.onActivityResult(requestCode,resultCode,data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (personCenterFragment != null && personCenterFragment.isVisible()){
			personCenterFragment.onRequestPermissionsResult(requestCode,permissions,grantResults);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPause = true;
	}
}
