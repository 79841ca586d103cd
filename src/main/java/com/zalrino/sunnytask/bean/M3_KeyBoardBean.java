/*
 * Holds a key's name and type; name can be set and read, while type is only set.
 */
package com.zalrino.sunnytask.bean;

/**
 * 键盘上的一个键
 */
public class M3_KeyBoardBean {
	private String name;
	private String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}
}
