/*
 * Reports connectivity changes to a download callback. Each broadcast reads the mobile and Wi-Fi
 * network states and calls onNet(true) when Wi-Fi is connected, or when mobile is connected and
 * Wi-Fi is not. It calls onNet(false) when both states are known and neither is connected. In
 * every other case no call is made.
 */
package com.zalrino.sunnytask.receiver;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zalrino.sunnytask.callback.UnitDownLoadCallBack;

// 监听网络变化的工具类
public class DownloadNetReceiver extends BroadcastReceiver {
	public static DownloadNetReceiver receiver = null;
	ConnectivityManager cm;
	AlertDialog dlg;
	NetworkInfo mobileInfo,wifiInfo;
	/**
	 * These states persist between broadcasts, so if a later lookup returns no NetworkInfo, the
	 * previously stored state is used again.
	 */
	NetworkInfo.State wifiState = null;
	NetworkInfo.State mobileState = null;
	UnitDownLoadCallBack mCallBack;

	public DownloadNetReceiver(UnitDownLoadCallBack mCallBack) {
		this.mCallBack = mCallBack;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
			cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mobileInfo != null) {
				mobileState = mobileInfo.getState();
			}
			if (wifiInfo != null) {
				wifiState = wifiInfo.getState();
			}
			// Branch order matters: with Wi-Fi CONNECTED and mobile DISCONNECTED, the first two
			// tests fail on the Wi-Fi check and the third reports true; with Wi-Fi CONNECTED and
			// no mobile state at all, only the third test applies.
			if (wifiState != null && mobileState != null
					&& NetworkInfo.State.CONNECTED != wifiState
					&& NetworkInfo.State.CONNECTED == mobileState) {
				if (mCallBack != null) {
					Log.e("broacast", "网络来了");
					mCallBack.onNet(true);
				}
			} else if (wifiState != null && mobileState != null
					&& NetworkInfo.State.CONNECTED != wifiState
					&& NetworkInfo.State.CONNECTED != mobileState) {

				// Only the disconnect report is wrapped, so an exception thrown from the callback
				// here is printed instead of leaving onReceive.
				try {
					if (mCallBack != null) {
						Log.e("broacast", "网络中断");
						mCallBack.onNet(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (wifiState != null && NetworkInfo.State.CONNECTED == wifiState) {
				if (mCallBack != null) {
					Log.e("broacast", "网络来了");
					mCallBack.onNet(true);
				}
			}
		}
}
