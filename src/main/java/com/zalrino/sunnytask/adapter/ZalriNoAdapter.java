/*
 * Base of the list adapters, giving each an isEmpty test that defers to StringUtils.isEmpty.
 */
package com.zalrino.sunnytask.adapter;

import android.widget.BaseAdapter;

import com.zalrino.sunnytask.utils.StringUtils;

/**
 * Base of the app's list adapters.
 */
public abstract class ZalriNoAdapter extends BaseAdapter {

    protected boolean isEmpty(String s) {
        return StringUtils.isEmpty(s);
    }
}
