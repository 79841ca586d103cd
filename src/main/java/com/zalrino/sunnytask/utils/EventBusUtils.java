/*
 * Posts an event to the default EventBus, reaching every subscriber registered there.
 */
package com.zalrino.sunnytask.utils;

import com.zalrino.sunnytask.bean.EventMessage;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtils {

	public static void post(EventMessage event) {
		EventBus.getDefault().post(event);
	}
}
