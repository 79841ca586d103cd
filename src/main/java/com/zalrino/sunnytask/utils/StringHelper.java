/*
 * Formats durations as clock text.
 */
package com.zalrino.sunnytask.utils;

import java.util.Locale;

public class StringHelper {

	/** 毫秒转为 mm:ss（超过一小时为 h:mm:ss） */
	public static String stringForTime(long timeMs) {
		return secondToTime(timeMs / 1000);
	}

	/** 秒转为 mm:ss（超过一小时为 h:mm:ss） */
	public static String secondToTime(long second) {
		long hours = second / 3600;
		long minutes = second / 60 % 60;
		long seconds = second % 60;
		// For example, 125 seconds is 0 hours, 2 minutes and 5 seconds, giving "02:05"; 3725
		// seconds gives "1:02:05".
		if (hours > 0) {
			return String.format(Locale.CHINA, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.CHINA, "%02d:%02d", minutes, seconds);
	}
}
