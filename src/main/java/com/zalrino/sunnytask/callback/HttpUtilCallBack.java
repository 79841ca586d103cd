/*
 * Single-method callback that receives the reply text of a successful request; it has no failure
 * method.
 */
package com.zalrino.sunnytask.callback;

public interface HttpUtilCallBack {
	void onSuccess(String successResult);
}
