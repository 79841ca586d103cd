/*
 * QuesBaseHolder calls onBack when its back image is tapped and a listener is registered.
 */
package com.zalrino.sunnytask.widgets;

/**
 * 做题页上的返回图标被点击
 */
public interface OnPublicBackResultListioner {
	void onBack();
}
