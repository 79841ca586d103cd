/*
 * Persisted state of one download: URL, target path, progress and total length, the xUtils handler
 * state and a separate string stage. The live HttpHandler is transient and held in memory for
 * DownloadManager.
 */
package com.zalrino.sunnytask.download;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/**
 * 一个下载任务的记录（保存在本地数据库）。fileName 是单元ID。
 */
public class DownloadInfo {
	private long id;
	private String downloadUrl;
	private String fileName;
	private String fileSavePath;
	private long progress;
	private long fileLength;
	private HttpHandler.State state;
	/** "3"：已开始解压 */
	private String downloadstate;
	/**
	 * transient keeps the handler out of Java serialization; package-private so DownloadManager
	 * can set and cancel it directly.
	 */
	transient HttpHandler<File> handler;

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileSavePath(String fileSavePath) {
		this.fileSavePath = fileSavePath;
	}

	/**
	 * fileLength is 0 until the first progress update, so check it before dividing; e.g. progress
	 * 512 of length 2048 is 512 * 100 / 2048 = 25 percent.
	 */
	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public HttpHandler.State getState() {
		return state;
	}

	public void setState(HttpHandler.State state) {
		this.state = state;
	}

	public String getDownloadstate() {
		return downloadstate;
	}

	public void setDownloadstate(String downloadstate) {
		this.downloadstate = downloadstate;
	}
}
