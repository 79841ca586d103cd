/*
 * Writes info-level log lines under one fixed tag for filtering.
 */
package com.zalrino.sunnytask.utils;

import android.util.Log;

public class MyLog {
	private static final String TAG = "StuTask";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
