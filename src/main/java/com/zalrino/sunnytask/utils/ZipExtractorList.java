/*
 * Wires a ZipExtractorTask to its adapter and callback, tells the callback that unzipping has
 * begun, then starts the task.
 */
package com.zalrino.sunnytask.utils;

import android.widget.BaseAdapter;

import com.zalrino.sunnytask.callback.UnitDownLoadCallBack;

/**
 * 解压队列：资源包一个接一个地解压
 */
public class ZipExtractorList {
	private static final ZipExtractorList INSTANCE = new ZipExtractorList();

	public ZipExtractorList getZipExtractorList() {
		return INSTANCE;
	}

	public void startzip(ZipExtractorTask task, BaseAdapter adapter, UnitDownLoadCallBack callBack) {
		// These fields must be set before execute() because onPostExecute reads them; an AsyncTask
		// can run only once, so each task comes through here one time.
		task.mAdapter = adapter;
		task.mCallBack = callBack;
		if (callBack != null) {
			callBack.onZiping();
		}
		// execute() 用串行执行器，任务依次运行
		task.execute();
	}
}
