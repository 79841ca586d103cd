/*
 * A main-thread Handler that forwards each message to a callback held only weakly, so queued
 * messages do not keep that callback alive; once it has been collected, messages are dropped
 * silently.
 */
package com.zalrino.sunnytask.widgets;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalrino.sunnytask.callback.MyHandlerCallBack;

import java.lang.ref.WeakReference;

/**
 * 弱引用持有回调的Handler，避免内存泄漏
 */
public class MyHandler extends Handler {
	private final WeakReference<MyHandlerCallBack> mCallBack;

	public MyHandler(MyHandlerCallBack callBack) {
		// Bound to the main looper whatever thread builds it, so handleMessage always runs on the
		// UI thread.
		super(Looper.getMainLooper());
		mCallBack = new WeakReference<MyHandlerCallBack>(callBack);
	}

	@Override
	public void handleMessage(Message msg) {
		MyHandlerCallBack callBack = mCallBack.get();
		if (callBack != null) {
			callBack.handleMessage(msg);
		}
	}
}
