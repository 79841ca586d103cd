/*
 * Blank-string checks, logout and exit helpers, and setting question text on views.
 */
package com.zalrino.sunnytask.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.widget.TextView;

import com.zalrino.sunnytask.activity.LoginActivity;
import com.zalrino.sunnytask.application.MyApplication;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 退出登录：清除登录状态，toLogin 时回到账号登录界面
	 */
	public static void loginout(String tag, boolean toLogin, Activity activity, String msg) {
		// Clears the login flag and the push alias before any navigation, so the logged-out state
		// holds even when no screen is opened.
		SharedPreferencesUtil.saveIsOutLogin(false);
		ExampleUtil.setAlias(MyApplication.getContext(), "");
		if (toLogin && activity != null) {
			if (!isEmpty(msg)) {
				Toast_Util.ToastString(activity.getApplicationContext(), msg);
			}
			Intent intent = new Intent(activity, LoginActivity.class);
			// The "outlog" extra goes with the intent, and the current activity is then finished
			// so going back does not return to it.
			intent.putExtra("outlog", "outlog");
			activity.startActivity(intent);
			activity.finish();
		}
	}

	/** 关闭所有界面 */
	public static void exitApplication() {
		MyApplication.getInstance().removeAllActivity();
	}

	/** 设置题号文字 */
	public static void setTextSHFace(TextView textView, String text, String questionModel) {
		// A null text leaves whatever the view already shows.
		if (text != null) {
			textView.setText(text);
		}
	}

	/** 设置题目内容（可含html） */
	public static void setTextSHPYFace(TextView textView, String content, String questionModel, Context context) {
		// Content is read as HTML; null shows an empty text.
		textView.setText(content == null ? "" : Html.fromHtml(content));
	}
}
