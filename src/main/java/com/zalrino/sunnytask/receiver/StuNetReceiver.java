/*
 * Shows a toast whenever a connectivity broadcast finds no usable network; the wording depends on
 * the page type given at construction, and a regained connection produces no message.
 */
package com.zalrino.sunnytask.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.zalrino.sunnytask.utils.NetWorkHelper;
import com.zalrino.sunnytask.utils.Toast_Util;

/**
 * 做题页的网络监听：断网时提示；做作业（StuDoWork）时作答仍保存在本地，联网后上传
 */
public class StuNetReceiver extends BroadcastReceiver {
	private final String type;

	public StuNetReceiver(Activity activity, String type, Handler handler) {
		this.type = type;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!NetWorkHelper.IsHaveInternet(context)) {
			// Only the "StuDoWork" type gets the note that answers are kept locally.
			Toast_Util.ToastString(context, "StuDoWork".equals(type) ? "网络已断开，作答会先保存在本地" : "网络已断开");
		}
	}
}
