/*
 * Builds paths under the external-storage root folder and creates each subfolder when it is asked
 * for.
 */
package com.zalrino.sunnytask.utils;

import android.os.Environment;

import java.io.File;

/**
 * 本地文件目录：根目录 /shuTongStu
 */
public class FileUtils {

	public static String getSunnyTaskRootFile() {
		return Environment.getExternalStorageDirectory().getPath() + "/shuTongStu";
	}

	private static String dir(String name) {
		File file = new File(getSunnyTaskRootFile(), name);
		// The folder is made on each call, so the returned path, which ends in a slash, can be
		// written into at once.
		file.mkdirs();
		return file.getPath() + "/";
	}

	/** 安装包下载目录 */
	public static String getDownloadDir() {
		return dir("download");
	}

	/** 图片目录 */
	public static String getImageDir() {
		return dir("image");
	}

	/** 题目资源（单元包）路径 */
	public static String getQuesFilePath(String name) {
		return dir("ques") + name;
	}

	/** 单元包中题目图片的路径 */
	public static String getQuesImgFilePath(String unitId, String imgName) {
		// Gives ques/<unitId>/<imgName>; the unit folder itself is not created here.
		return getQuesFilePath(unitId) + "/" + imgName;
	}

	/** 目录中的文件数，不存在为0 */
	public static int getFileNum(String path) {
		String[] files = new File(path).list();
		// list() returns null for a missing path or a plain file, and both count as 0.
		return files == null ? 0 : files.length;
	}

	public static void deleteDir(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				// Children go first because a directory can only be deleted once it is empty.
				deleteDir(f);
			}
		}
		file.delete();
	}
}
