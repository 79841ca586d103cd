/*
 * Turns a drawable resource into a BitmapDrawable for use as a view background.
 */
package com.zalrino.sunnytask.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 图片格式转换
 */
public class FormatTools {

	/** 资源图片作背景用的 Drawable */
	public Drawable bitmapBackground(Context context, int resId) {
		// Passing the resources lets the drawable take the display density into account.
		return new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), resId));
	}
}
