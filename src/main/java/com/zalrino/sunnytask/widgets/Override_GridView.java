/*
 * A GridView measured with an AT_MOST height too large to limit it, so it reports the full height
 * of all its rows.
 */
package com.zalrino.sunnytask.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A GridView that is as tall as all its rows, for use inside a list row or a ScrollView.
 */
public class Override_GridView extends GridView {

    public Override_GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits, because the top two bits of a
        // MeasureSpec hold the mode.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }
}
