/*
 * Delegates the network availability check to NetWorkHelper.
 */
package com.zalrino.sunnytask.utils;

import android.content.Context;

public class NetUtils {

	/** 网络是否可用 */
	public static boolean netState(Context context) {
		return NetWorkHelper.IsHaveInternet(context);
	}
}
