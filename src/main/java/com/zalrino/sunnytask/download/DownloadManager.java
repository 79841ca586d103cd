/*
 * Keeps an in-memory list of download records mirrored to the database and starts xUtils downloads
 * for them. The list is loaded once at construction; addNewDownload reuses the record with the
 * same file name, cancels its running handler, and wraps the caller's callback so every progress
 * and end event is first written to the record and database. The constructor is package-private,
 * so instances come from inside this package.
 */
package com.zalrino.sunnytask.download;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 单元资源包的下载：记录（DownloadInfo）保存在本地数据库，进度与状态随下载更新
 */
public class DownloadManager {
	private List<DownloadInfo> downloadInfoList;
	private DbUtils db;

	DownloadManager(Context appContext) {
		db = DbUtils.create(appContext);
		try {
			// A read failure starts from an empty list, so existing rows are not found by
			// getDownloadInfo for the life of this manager.
			downloadInfoList = db.findAll(DownloadInfo.class);
		} catch (DbException e) {
			downloadInfoList = new ArrayList<DownloadInfo>();
		}
	}

	/** 按文件名（单元ID）找下载记录，没有返回 null */
	public DownloadInfo getDownloadInfo(String fileName) {
		for (DownloadInfo info : downloadInfoList) {
			// Every record in the list must have a file name; a null name throws
			// NullPointerException here.
			if (info.getFileName().equals(fileName)) {
				return info;
			}
		}
		return null;
	}

	public void addNewDownload(String url, String fileName, String target, boolean autoResume, boolean autoRename,
			final RequestCallBack<File> callback) throws DbException {
		DownloadInfo info = getDownloadInfo(fileName);
		// First download for this name: the new record joins the list before it is saved.
		if (info == null) {
			info = new DownloadInfo();
			info.setFileName(fileName);
			downloadInfoList.add(info);
		} else if (info.handler != null) {
			// A second call for the same name cancels the running download and starts over on the
			// same record.
			info.handler.cancel();
		}
		info.setDownloadUrl(url);
		info.setFileSavePath(target);
		info.setState(HttpHandler.State.WAITING);
		// A DbException here reaches the caller before any download starts.
		db.saveOrUpdate(info);
		final DownloadInfo downloadInfo = info;
		// 15 * 1000 is the connection timeout in milliseconds, i.e. 15 seconds.
		info.handler = new HttpUtils(15 * 1000).download(url, target, autoResume, autoRename, new RequestCallBack<File>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				downloadInfo.setFileLength(total);
				downloadInfo.setProgress(current);
				// Every progress tick writes the record to the database, so frequent ticks mean
				// frequent writes.
				update(downloadInfo, HttpHandler.State.LOADING);
				// The caller's callback runs after the record is updated, so getDownloadInfo
				// already shows the new progress.
				callback.onLoading(total, current, isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				update(downloadInfo, HttpHandler.State.SUCCESS);
				callback.onSuccess(responseInfo);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				update(downloadInfo, HttpHandler.State.FAILURE);
				callback.onFailure(error, msg);
			}

			@Override
			public void onCancelled() {
				update(downloadInfo, HttpHandler.State.CANCELLED);
				callback.onCancelled();
			}
		});
	}

	private void update(DownloadInfo info, HttpHandler.State state) {
		info.setState(state);
		try {
			// Database errors are printed and ignored while the in-memory state still changes, so
			// the list and the table can differ.
			db.saveOrUpdate(info);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void removeDownload(DownloadInfo info) throws DbException {
		if (info.handler != null) {
			info.handler.cancel();
		}
		// Removed from the list before the row is deleted, so if delete throws the record is
		// already gone from memory.
		downloadInfoList.remove(info);
		db.delete(info);
	}

	public void removeDownloadALL() throws DbException {
		// Iterates a copy because removeDownload removes from downloadInfoList, and removing from
		// the live list while iterating it would throw ConcurrentModificationException.
		for (DownloadInfo info : new ArrayList<DownloadInfo>(downloadInfoList)) {
			removeDownload(info);
		}
	}

	/** 停止所有正在进行的下载 */
	void stopAllDownload() {
		// Handlers are cancelled but the records stay in the list and the database.
		for (DownloadInfo info : downloadInfoList) {
			if (info.handler != null) {
				info.handler.cancel();
			}
		}
	}
}
