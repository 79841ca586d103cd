/*
 * Application object created before any activity. onCreate stores the instance and sets up
 * preferences, Universal Image Loader, Fresco, FileDownloader and JPush, so later code can use
 * them directly. It also holds app-wide state reached through getInstance: the list of open
 * activities, a lazily created video cache proxy, the current question page index and the task
 * start time.
 */
package com.zalrino.sunnytask.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.danikula.videocache.HttpProxyCacheServer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.liulishuo.filedownloader.FileDownloader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
	/**
	 * Set at the start of onCreate; getInstance and getContext return null before then.
	 */
	private static MyApplication instance;
	public static ImageLoader imageLoader;
	public static DisplayImageOptions options;
	/** 打开的界面，退出时统一关闭 */
	public List<Activity> activities = new ArrayList<Activity>();
	private HttpProxyCacheServer proxy;
	/** 当前做题页 */
	private int index;
	private long taskStartTime;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		SharedPreferencesUtil.initPreferences(this);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// Shared display options that cache images both in memory and on disk.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		Fresco.initialize(this);
		FileDownloader.setup(this);
		JPushInterface.init(this);
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	/** 视频边下边播的缓存代理 */
	public static HttpProxyCacheServer getProxy(Context context) {
		// The cast requires this class to be the app's Application, as declared in the manifest.
		MyApplication app = (MyApplication) context.getApplicationContext();
		// Created on the first call and then reused, so the whole process shares one proxy.
		if (app.proxy == null) {
			app.proxy = new HttpProxyCacheServer(app);
		}
		return app.proxy;
	}

	public void pushActivity(Activity activity) {
		activities.add(activity);
	}

	public void popActivity(Activity activity) {
		activities.remove(activity);
	}

	public void removeAllActivity() {
		// Iterates over a copy so the list can change while activities finish without a
		// ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		// Cleared afterwards so no finished activity stays referenced.
		activities.clear();
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public long getTaskStartTime() {
		return taskStartTime;
	}

	public void setTaskStartTime(long taskStartTime) {
		this.taskStartTime = taskStartTime;
	}
}
