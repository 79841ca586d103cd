/*
 * Checks that a number is one or more ASCII digits; an empty string fails and a null one throws.
 */
package com.zalrino.sunnytask.utils;

/**
 * 输入校验
 */
public class Verificat {

	/** 号码是否全为数字；位数和开头由调用处再查 */
	public static boolean phoneFormat(String phone) {
		return phone.matches("[0-9]+");
	}
}
