/*
 * Shows a list dialog and forwards a tap to the handler as an empty message chosen by item index;
 * cancelling sends nothing.
 */
package com.zalrino.sunnytask.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

/**
 * 公用对话框
 */
public class DialogUtils {

	/** 更换头像：选拍照向 handler 发 17895737，选相册发 17895744 */
	public static void getHeadImageDialog(Context context, final Handler handler) {
		new AlertDialog.Builder(context).setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Any index other than 0 maps to the album code, so a new item would need its own
				// case here.
				handler.sendEmptyMessage(which == 0 ? 17895737 : 17895744);
			}
		}).setNegativeButton("取消", null).show();
	}
}
