/*
 * A title-less, transparent dialog whose only content is an animated GIF. Each show() fades the
 * window in over 300 ms and attaches the stored listener to that animator, so setListener must be
 * called before show() for the listener to get the start and end events.
 */
package com.zalrino.sunnytask.widgets;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.callback.MyAnimationListener;

import xl.kings.gif.ExtGifImageView;

/**
 * 上传作答时的动画对话框：显示时淡入，动画开始时监听开始上传，上传结束后由监听关闭
 */
public class MyGifLoadingDilog extends Dialog {
	private MyAnimationListener mListener;

	public MyGifLoadingDilog(Activity activity) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		ExtGifImageView gif = new ExtGifImageView(activity, null);
		gif.setGifs(R.drawable.gif_upload_ing, R.drawable.gif_upload_ing);
		setContentView(gif);
		// Back presses and outside taps cannot close it; the owner has to dismiss it.
		setCancelable(false);
	}

	public void setListener(MyAnimationListener listener) {
		mListener = listener;
	}

	@Override
	public void show() {
		super.show();
		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(getWindow().getDecorView(), "alpha", 0f, 1f).setDuration(300);
		fadeIn.addListener(mListener);
		fadeIn.start();
	}
}
