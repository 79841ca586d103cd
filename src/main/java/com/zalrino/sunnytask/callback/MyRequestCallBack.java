/*
 * Request outcome callback: either the reply text or an xUtils HttpException with its message,
 * each with a tag string.
 */
package com.zalrino.sunnytask.callback;

import com.lidroid.xutils.exception.HttpException;

public interface MyRequestCallBack {
	void onSuccess(String result, String tag);

	void onFail(HttpException error, String msg, String tag);
}
