/*
 * Keeps one static DownloadManager and starts this service every time it is fetched; destroying
 * the service cancels every download but keeps the manager and its records.
 */
package com.zalrino.sunnytask.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 下载服务：下载进行时让进程保持运行；持有唯一的 DownloadManager，服务停止时停止所有下载
 */
public class DownloadService extends Service {
	private static DownloadManager DOWNLOAD_MANAGER;

	public static synchronized DownloadManager getDownloadManager(Context appContext) {
		// Runs on every call, even when the manager already exists; repeated starts deliver more
		// start commands to the one running instance.
		appContext.startService(new Intent(appContext, DownloadService.class));
		if (DOWNLOAD_MANAGER == null) {
			DOWNLOAD_MANAGER = new DownloadManager(appContext);
		}
		return DOWNLOAD_MANAGER;
	}

	public static void stopMySelf(Context appContext) {
		appContext.stopService(new Intent(appContext, DownloadService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; callers reach the manager through the static getter.
		return null;
	}

	@Override
	public void onDestroy() {
		if (DOWNLOAD_MANAGER != null) {
			DOWNLOAD_MANAGER.stopAllDownload();
		}
		super.onDestroy();
	}
}
