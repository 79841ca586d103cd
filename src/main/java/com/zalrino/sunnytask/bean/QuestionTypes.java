/*
 * Lists every question model as an enum constant and keeps the fixed string lists that all
 * question types share: which models store their answer on the big question, and the key labels of
 * the three on-screen keyboard layouts. getType maps a model string straight onto a constant.
 */
package com.zalrino.sunnytask.bean;

import java.util.Arrays;
import java.util.List;

/**
 * 题型：每个 QuestionModel 编码一个值（Y、S、M 系列与 D1），以及各题型共用的常量
 */
public enum QuestionTypes {
	Y1, S1, M1, Y2, S2, M2, Y3, S3, M3, Y4, S4, M4, Y5, S5, M5, Y6, S6, M6, Y7, S7, M7,
	Y8, S8, M8, Y9, S9, M9, Y10, S10, M10, Y11, S11, M11, Y12, S12, M12, Y13, S13, M13,
	Y14, S14, M14, Y15, S15, M15, Y16, S16, M16, Y17, S17, M17, Y18, S18, M18, Y19, S19, M19,
	/**
	 * The constants after M19 break the Y/S/M triple pattern; ordinals follow declaration order,
	 * so inserting a constant earlier shifts every later ordinal.
	 */
	D1, S23, S24, S25, Y20, Y21, Y22, M34, M35, M36;

	/** 作答保存在大题本身（而不是小题）上的题型 */
	public static final List<String> SaveBigQueList = Arrays.asList("S24",
			"Y1", "S1", "M1", "Y3", "S3", "M3", "Y4", "S4", "M4", "Y5", "S5", "M5", "Y6", "S6", "M6", "Y7", "S7", "M7",
			"Y10", "S10", "M10", "Y12", "S12", "M12", "Y13", "S13", "M13", "Y14", "S14", "M14", "Y15", "S15", "M15",
			"Y19", "S19", "M19", "D1", "S23", "S25", "Y20", "Y21", "Y22", "M34", "M36");

	/** 英文键盘：小写、大写、符号 */
	public static final List<String> KBLowlerArrayList = Arrays.asList("q", "w", "e", "r", "t", "y", "u", "i", "o", "p",
			"a", "s", "d", "f", "g", "h", "j", "k", "l", "delete", "大写", "z", "x", "c", "v", "b", "n", "m", "符号", "空格", "确定");
	/**
	 * Same 31 positions as the lowercase list, with the shift key labelled 小写 instead of 大写, so an
	 * index means the same key in both lists.
	 */
	public static final List<String> KBCapitalData = Arrays.asList("Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P",
			"A", "S", "D", "F", "G", "H", "J", "K", "L", "delete", "小写", "Z", "X", "C", "V", "B", "N", "M", "符号", "空格", "确定");
	/**
	 * Shorter at 23 entries: ten digits, nine punctuation marks, then delete, 字母, 空格 and 确定; it
	 * has no 符号 key, so indexes don't line up with the letter lists.
	 */
	public static final List<String> KBSymbolArrayList = Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "0",
			",", ".", "?", "!", "'", "\"", "-", ":", ";", "delete", "字母", "空格", "确定");

	public static QuestionTypes getType(String questionModel) {
		// valueOf is case-sensitive and throws IllegalArgumentException for any string that is not
		// a constant name, such as "y1"; a null argument throws NullPointerException.
		return valueOf(questionModel);
	}
}
