/*
 * Caches the display size in static fields, which stay 0 until init runs and keep the orientation
 * of that moment.
 */
package com.zalrino.sunnytask.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtil {
	public static int screenWidth;
	public static int screenHeight;

	/** 初始化屏幕的宽度和高度 */
	public static void init(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}
}
