/*
 * Checks for a connected active network.
 */
package com.zalrino.sunnytask.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkHelper {

	/** 是否有可用网络 */
	public static boolean IsHaveInternet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// A missing connectivity service or no active network both count as offline; an active
		// network must also be connected.
		return info != null && info.isConnected();
	}
}
