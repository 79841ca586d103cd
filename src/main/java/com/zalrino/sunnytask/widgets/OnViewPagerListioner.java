package com.zalrino.sunnytask.widgets;

/**
 * 做题页（一个 ViewPager 页面）对 TaskDetailActivity 的回调
 */
public interface OnViewPagerListioner {
	/** 页面暂停（true）或继续（false） */
	void onState(boolean state);

	/** 这一页是否已作答完成 */
	boolean onResult();

	/** 这一页的位置 */
	int onPosition();

	/** 翻到这一页 */
	void onPageChange();

	/** 做题页关闭 */
	void onDestrory();
}
