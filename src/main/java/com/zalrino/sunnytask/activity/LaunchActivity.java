/*
 * Splash screen that runs only as the task root. It starts a version check whose helper holds
 * mhandler, and two of the codes that reach handleMessage start a two-second timer. When the timer
 * fires it posts the launch code, which opens LoginActivity and raises a stored launch counter.
 * Pausing cancels the timer and any queued launch message. Resuming after a cancelled countdown
 * posts launch at once instead of waiting again.
 */
package com.zalrino.sunnytask.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.RequiresApi;

import cn.jpush.android.api.JPushInterface;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.callback.MyHandlerCallBack;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.UpdataVersionDialog;
import com.zalrino.sunnytask.utils.Values;
import com.zalrino.sunnytask.widgets.MyHandler;
import com.lidroid.xutils.BitmapUtils;

import java.util.Timer;
import java.util.TimerTask;

public class LaunchActivity extends BaseActivity implements MyHandlerCallBack {
	/**
	 * The what code posted by the timer task and by onResume; only handleMessage consumes it.
	 */
	private static final int launch = 0x1003;
	private final MyHandler mhandler = new MyHandler(this);
	private Timer mTimer;
	/**
	 * Set once timer() has run, so onResume does nothing until one of the two timer-starting codes
	 * has arrived.
	 */
	private boolean isGetTimer;
	/**
	 * True once launch has been posted and cleared when a pause cancels the timer; the launch case
	 * acts only while it is true.
	 */
	private boolean mIsStart;
	private UpdataVersionDialog updataVersionDialog;
    public BitmapUtils bitmapUtils;
	private boolean isPause;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A second instance that is not the task root closes itself, so the splash and version
		// check do not run again over an existing task.
		if (!isTaskRoot()) {
			finish();
		} else {
			setContentView(R.layout.s_activity_launch);
			isGrantExternalRW(this);
			SharedPreferencesUtil.initPreferences(this);
			updataVersionDialog = new UpdataVersionDialog("LaunchActivity", this, mhandler);
			// mhandler is given to the helper; the non-launch codes handled in handleMessage are
			// the ones that start the timer or show the update prompt.
			updataVersionDialog.Check_APPVersion(false);
		}
	}

	/**
	 * Cancels any earlier timer so at most one countdown is pending, then posts launch after 2000
	 * ms from the timer's own thread through mhandler.
	 */
	private void timer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mTimer = new Timer();
		isGetTimer = true;
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mIsStart = true;
				Message msg = new Message();
				msg.what = launch;
				mhandler.sendMessage(msg);
			}
		}, 2000);

	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {

		case Values.STOP_EVALUATE_EXERCISE:
			timer();
			break;

		case Values.HOMEWORK_SUBMIT_TASK:
			timer();
			break;

		case launch:
			// A launch message that is already queued when the activity pauses is dropped here by
			// isPause, in addition to removeMessages in onPause.
			if (mIsStart && !isPause) {
				// Both branches open LoginActivity and finish; the stored count only goes up, e.g.
				// 0 is saved as 1, and 3 is saved as getLaunchTimes()+1 = 4.
				int times = SharedPreferencesUtil.getLaunchTimes();
				if (times == 0) {
					Intent intent = new Intent();
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
                    finish();
					SharedPreferencesUtil.saveLaunchTimes(1);
				} else {
					Intent intent = new Intent();
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
                    finish();
					SharedPreferencesUtil.saveLaunchTimes(SharedPreferencesUtil.getLaunchTimes() + 1);
				}
			}

			break;

		// This code shows the out-of-date prompt instead of starting the timer.
		case Values.VOICE_PLAY_EXERCISE_TYPE2:
			updataVersionDialog.MyDialog("updateVersion", "目前不是最新版本，是否更新", this);
			break;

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
	protected void onResume() {
		JPushInterface.onResume(this);
		super.onResume();
		isPause = false;
		// If the countdown had started but a pause cancelled it, launch is posted immediately on
		// return rather than restarting the two-second wait.
		if (isGetTimer) {
			if (!mIsStart) {
				final Message msg = Message.obtain();
				msg.what = launch;
				mhandler.sendMessage(msg);
				mIsStart = true;
			}
		}
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		isPause = true;
		// Cancelling drops the pending task, and clearing mIsStart lets onResume post launch
		// later; timer() always builds a new Timer.
		if (mTimer != null) {
			mTimer.cancel();
			mIsStart = false;
		}
		if (mhandler != null) {
			if (mhandler.hasMessages(launch)) {
				mhandler.removeMessages(launch);
			}
		}
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTimer != null) {
			mTimer.cancel();
			mIsStart = false;
		}
		if (mhandler != null) {
			if (mhandler.hasMessages(launch)) {
				mhandler.removeMessages(launch);
			}
		}
		// The version dialog is dismissed on both stop and destroy so it does not stay shown after
		// the activity leaves the screen.
		if (updataVersionDialog != null) {
			updataVersionDialog.disMissDialog();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (updataVersionDialog != null) {
			updataVersionDialog.disMissDialog();
		}
	}

}
