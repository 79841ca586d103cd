/*
 * ViewPager with an optional fade between pages and a Scroller subclass that forces one scroll
 * duration. setTransitionEffect accepts only Standard and changes nothing.
 */
package com.zalrino.sunnytask.myview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 做题页的 ViewPager：翻页效果（Standard 为普通平移）与翻页时的淡入淡出
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Standard 是普通平移，不另加变换 */
	public void setTransitionEffect(TransitionEffect effect) {
	}

	/** 翻页时离开的页面淡出、进入的页面淡入 */
	public void setFadeEnabled(boolean enabled) {
		// Disabling passes null, which clears any page transformer set before.
		setPageTransformer(false, enabled ? new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				// Alpha is 1 at position 0 and falls linearly to 0 one page away, e.g. position
				// -0.25 gives 0.75; pages farther off stay at 0.
				page.setAlpha(1 - Math.min(1, Math.abs(position)));
			}
		} : null);
	}

	/** 固定翻页时长的 Scroller */
	public class FixedSpeedScroller extends Scroller {
		private int mDuration = 250;

		/**
		 * As an inner class it can only be created through a JazzyViewPager instance.
		 */
		public FixedSpeedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		public void setmDuration(int duration) {
			mDuration = duration;
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// The duration argument is ignored; every scroll uses mDuration, which is 250 ms
			// unless setmDuration changed it.
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}
	}
}
