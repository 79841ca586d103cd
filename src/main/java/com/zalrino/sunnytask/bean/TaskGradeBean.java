/*
 * One selectable filter option with an ID, a display name and a current state that callers switch
 * through setState.
 */
package com.zalrino.sunnytask.bean;

/**
 * 任务筛选项（学期、学科）：State "1" 为选中
 */
public class TaskGradeBean {
	private String id;
	private String name;
	private String state;
	/** 默认是否选中 */
	private String defaultState;

	public TaskGradeBean(String id, String name, String state, String defaultState) {
		this.id = id;
		this.name = name;
		this.state = state;
		this.defaultState = defaultState;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getState() {
		return state;
	}

	/**
	 * Only the current state changes; the defaultState given to the constructor stays as it was.
	 */
	public void setState(String state) {
		this.state = state;
	}
}
