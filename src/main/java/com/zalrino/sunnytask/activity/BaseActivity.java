/*
 * Gives every screen one startup order and a few shared helpers. onCreate registers the activity
 * on the default EventBus, then calls initVariables, initViews and loadData in that order. This
 * lets a subclass read its intent extras before building views, and build views before data
 * arrives to fill them. onDestroy unregisters the activity from the bus.
 */
package com.zalrino.sunnytask.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.bean.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// EventBus refuses to register an object with no @Subscribe method, so the empty
		// onReceiveEvent below lets every subclass register, even one that handles no events.
		EventBus.getDefault().register(this);
		initVariables();
		initViews(savedInstanceState);
		loadData();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the register call in onCreate; without it the default bus would keep
		// delivering to, and holding, a destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/** 初始化变量 */
	protected abstract void initVariables();

	/** 初始化界面 */
	protected abstract void initViews(Bundle savedInstanceState);

	/** 加载数据 */
	protected abstract void loadData();

	/** EventBus 事件 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveEvent(EventMessage event) {
	}

	/** 向左滑动 */
	public void CheckActivityIn() {
		// Affects only the transition that is pending, so call it right after startActivity or
		// finish.
		overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
	}

	/** 向右滑动 */
	public void CheckActivityOut() {
		overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
	}

	/** 获取当前APP版本号 */
	public String getVersion() {
		try {
			// Returns "" instead of throwing when the package lookup fails, so callers can show
			// the result directly.
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 读写存储权限，没有则申请 */
	public static boolean isGrantExternalRW(Activity activity) {
		// Below API 23 permissions are granted at install, so this returns true there. On false,
		// the user's answer arrives later in onRequestPermissionsResult with request code 1, and
		// the caller must retry then.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(activity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
			return false;
		}
		return true;
	}

	public void Elog(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static boolean isNull(String str) {
		// Treats null, blank text such as "  ", and the literal text "null" all as empty.
		return str == null || str.trim().length() == 0 || "null".equals(str);
	}
}
