/*
 * Defines distinct integer event codes from 1000 to 1013 that callers compare to tell events
 * apart. A new code should take an unused value so that two events are never confused.
 */
package com.zalrino.sunnytask.utils;

public class EventCode {

	public final static  int EVENT_A = 1000;
	
	public final static  int EVENT_B = 1001;

	/**
	 * 滚动
	 */
	public final static  int EVENT_SCORLL = 1002;

	/**
	 * 滚动完成
	 */
	public final static  int EVENT_NOSCORLL = 1003;

	/**
	 * 任务全部完成
	 */
	public final static  int EVENT_DONE = 1004;

	/**
	 * 任务未完成
	 */
	public final static  int EVENT_NO_FINISH = 1005;

	/**
	 * 点击班级
	 */
	public final static  int EVENT_UPDATA = 1006;

	/**
	 * 单元滑块调用
	 */
	public final static  int EVENT_ONCLICK_2 = 1007;

	/**
	 * 点击班级滑块调用
	 */
	public final static  int EVENT_ONCLICK_1 = 1008;

	/**
	 * 任务上传
	 */
	public final static  int EVENT_UPLOAD = 1009;


	/**
	 * 单词回执成功
	 */
	public final static  int EVENT_C = 1010;
	
	/**
	 * 重新刷新任务
	 */
	public final static  int EVENT_D = 1011;


	public final static  int EVENT_QQ = 1012;

	/**
	 * 刷新未完成任务列表
	 */
	public final static  int EVENT_REUSH_UNFINISHTASK = 1013;

}
