/*
 * Single-method listener run when a dialog closes; it carries no data.
 */
package com.zalrino.sunnytask.callback;

/**
 * 对话框关闭的回调
 */
public interface DissMissCallBack {
	void onDissMiss();
}
