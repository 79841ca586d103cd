/*
 * One process-wide map for passing any objects between screens; cleanUpSession empties it.
 */
package com.zalrino.sunnytask.utils;

import java.util.HashMap;

/**
 * 进程内的会话数据
 */
public class Session extends HashMap<Object, Object> {
	private static final Session session = new Session();

	public static Session getSession() {
		return session;
	}

	public void cleanUpSession() {
		clear();
	}
}
