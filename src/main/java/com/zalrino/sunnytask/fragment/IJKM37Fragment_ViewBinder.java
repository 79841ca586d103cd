/*
 * Supplies ButterKnife's ViewBinder for IJKM37Fragment by building a fresh binding for each target
 * and source pair.
 */
package com.zalrino.sunnytask.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class IJKM37Fragment_ViewBinder implements ViewBinder<IJKM37Fragment> {
    @Override
    public Unbinder bind(Finder finder, IJKM37Fragment target, Object source) {
        return new IJKM37Fragment_ViewBinding<>(target, finder, source);
    }
}
