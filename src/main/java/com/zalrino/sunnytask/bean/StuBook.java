/*
 * Holds one book's ID and name as parsed from login data; both are read-only through getters.
 */
package com.zalrino.sunnytask.bean;

/**
 * 学生的一本书（登录信息中的 BookList）
 */
public class StuBook {
	private String BookID;
	private String BookName;

	public String getBookID() {
		return BookID;
	}

	public String getBookName() {
		return BookName;
	}
}
