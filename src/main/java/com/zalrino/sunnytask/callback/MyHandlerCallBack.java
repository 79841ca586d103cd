/*
 * Mirrors Handler.handleMessage so an object can receive messages handed to it by a Handler.
 */
package com.zalrino.sunnytask.callback;

import android.os.Message;

public interface MyHandlerCallBack {
	void handleMessage(Message msg);
}
