/*
 * Tells the enclosing pull-to-refresh layout whether the list rests at its top or bottom edge, so
 * a drag there counts as a pull rather than a scroll.
 */
package com.zalrino.sunnytask.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView inside a PullToRefreshLayout.
 */
public class PullableListView extends ListView implements PullToRefreshLayout.Pullable {

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        // Because && binds before ||, an empty list always allows pulling down; otherwise row 0
        // must be shown with its top at or below the list's top.
        return getCount() == 0 || getFirstVisiblePosition() == 0 && getChildAt(0) != null && getChildAt(0).getTop() >= 0;
    }

    @Override
    public boolean canPullUp() {
        return getCount() > 0 && getLastVisiblePosition() == getCount() - 1
                && getChildAt(getChildCount() - 1) != null && getChildAt(getChildCount() - 1).getBottom() <= getHeight();
    }
}
