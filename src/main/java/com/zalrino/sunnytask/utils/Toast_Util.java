/*
 * Static helpers that build and show a Toast at once from a context and either text or a string
 * resource, so they are normally called on the UI thread.
 */
package com.zalrino.sunnytask.utils;

import android.content.Context;
import android.widget.Toast;

public class Toast_Util {

	public static void ToastString(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ToastString(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void ToastStringLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/** 提示信息 */
	public static void ToastTisString(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ToastMsg(Context context, String msg, int duration) {
		// Any duration other than LENGTH_LONG, such as 0 or a millisecond count like 3000, falls
		// back to LENGTH_SHORT.
		Toast.makeText(context, msg, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
