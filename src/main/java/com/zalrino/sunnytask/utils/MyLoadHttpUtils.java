/*
 * A static list of download handlers; it has no initializer, so it stays null until a caller
 * assigns it.
 */
package com.zalrino.sunnytask.utils;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.ArrayList;

/**
 * 做题页中正在进行的文件下载，离开做题页时取消
 */
public class MyLoadHttpUtils {
	public static ArrayList<HttpHandler<File>> arrayList;
}
