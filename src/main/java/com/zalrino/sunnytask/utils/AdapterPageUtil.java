/*
 * Sets text sizes on the question pages in raw pixels.
 */
package com.zalrino.sunnytask.utils;

import android.app.Activity;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 做题页的界面适配
 */
public class AdapterPageUtil {

	public AdapterPageUtil() {
	}

	public AdapterPageUtil(Activity activity) {
	}

	/** 以像素设置字号 */
	public void SetTextSize(TextView textView, int px) {
		// Pixel units bypass sp conversion, so the user's font scale is not applied.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
	}
}
