/*
 * Plays a frame animation on one ImageView through static state, so getInstance must be called
 * before start or stop does anything. stop halts the animation and replaces the background with a
 * still image, and onDestrory drops both references. The View subclass itself plays no part in
 * these static methods.
 */
package com.zalrino.sunnytask.myview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.king.stsunnytaskstu.R;

public class FrameView extends View {

    /**
     * Static, so every caller shares one animation; a new getInstance call replaces the previous
     * view.
     */
    static AnimationDrawable mAnimationDrawable;
    static ImageView mImageView;

    public FrameView(Context context) {
        super(context);
    }

    /**
     * 获得实例
     * @param imageView
     */
    public static void getInstance(ImageView imageView) {
        mImageView = imageView;
        // The background is set from the animation resource and then read back, and the cast below
        // only works if that resource is a frame animation.
        mImageView.setBackgroundResource(R.anim.frameanimation);
        mAnimationDrawable = (AnimationDrawable) mImageView.getBackground();
    }

    /**
     * 开始播放动画
     */
    public static void start() {
        if (mAnimationDrawable != null) {
            mAnimationDrawable.start();
        }
    }
    /**
     * 停止时的处理，设置一张默认的图形
     */
    public static void stop() {
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
        }
        if (mImageView != null) {
            //停止动画后，设置背景
            mImageView.setBackgroundResource(R.drawable.voice_img3);
        }
    }
    /**
     * 界面消失时 进行资源销毁
     */
    public static void onDestrory() {
        mAnimationDrawable = null;
        mImageView = null;
    }
}
