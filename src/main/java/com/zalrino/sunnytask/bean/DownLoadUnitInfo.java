/*
 * Describes one unit's resource package. The class has only getters, so its fields are filled by
 * parsing, never by its own code.
 */
package com.zalrino.sunnytask.bean;

/**
 * 一个单元的资源包（GetUnitResourceList 的一项）
 */
public class DownLoadUnitInfo {
	private String UnitID;
	/** 单元名称 */
	private String KeyWord;
	/** 资源包（zip）地址 */
	private String Url;
	private String MD5;

	public String getUnitID() {
		return UnitID;
	}

	public String getKeyWord() {
		return KeyWord;
	}

	public String getUrl() {
		return Url;
	}

	public String getMD5() {
		return MD5;
	}
}
