/*
 * Independent static helpers that share no state: hash a file's bytes to MD5 hex, compare that
 * hash with an expected one, delete a file and report usable external storage in whole megabytes.
 */
package com.zalrino.sunnytask.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 资源包校验（MD5）与存储空间
 */
public class Util {

	/** 文件内容的 MD5，32位小写十六进制 */
	public static String getFileMD5String(File file) throws IOException {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Wrapping keeps the method's single IOException contract; every Java platform must
			// provide MD5, so this branch is not expected to run.
			throw new IOException(e);
		}
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			// Reads in 8 KB chunks so a large package is never held in memory whole; read returns
			// -1 only at end of file.
			for (int n; (n = in.read(buffer)) != -1; ) {
				digest.update(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : digest.digest()) {
			// %02x keeps the leading zero, so byte 0x0a becomes "0a" and the result is always 32
			// characters.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/** 算出的 MD5 与服务器给出的是否一致（不区分大小写） */
	public static boolean checkPassword(String md5, String expectedMd5) {
		// A null md5 throws NullPointerException, while a null expectedMd5 simply gives false.
		return md5.equalsIgnoreCase(expectedMd5);
	}

	public static void deleteFile(File file) {
		file.delete();
	}

	/** 存储卡可用空间，MB */
	public static long getSDFreeSize() {
		// Integer division truncates, so 1,572,864 usable bytes (1.5 MB) report as 1.
		return Environment.getExternalStorageDirectory().getUsableSpace() / (1024 * 1024);
	}
}
