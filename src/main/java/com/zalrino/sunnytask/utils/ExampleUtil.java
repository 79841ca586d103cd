/*
 * Checks for blank strings and sets the push alias.
 */
package com.zalrino.sunnytask.utils;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

public class ExampleUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** 按班级设置推送别名，空串为清除 */
	public static void setAlias(Context context, String alias) {
		// A null alias becomes the empty string, which clears it; 0 is the sequence number.
		JPushInterface.setAlias(context, 0, alias == null ? "" : alias);
	}
}
