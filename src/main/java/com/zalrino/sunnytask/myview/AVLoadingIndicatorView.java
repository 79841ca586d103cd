/*
 * ProgressBar subclass with only the two-argument constructor, so it can be inflated from layout
 * XML but not created in code without attributes.
 */
package com.zalrino.sunnytask.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinning indicator of the pull-to-refresh head and load-more views.
 */
public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
