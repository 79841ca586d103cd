package com.king.percent.support;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the maker's PercentRelativeLayout: the support library's, under the maker's name. */
public class PercentRelativeLayout extends android.support.percent.PercentRelativeLayout {

    public PercentRelativeLayout(Context context) {
        super(context);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
