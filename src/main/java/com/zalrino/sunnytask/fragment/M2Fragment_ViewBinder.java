/*
 * Supplies ButterKnife's ViewBinder for M2Fragment. bind hands the work to a new
 * M2Fragment_ViewBinding for that target and source.
 */
package com.zalrino.sunnytask.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class M2Fragment_ViewBinder implements ViewBinder<M2Fragment> {
    @Override
    public Unbinder bind(Finder finder, M2Fragment target, Object source) {
        return new M2Fragment_ViewBinding<>(target, finder, source);
    }
}
