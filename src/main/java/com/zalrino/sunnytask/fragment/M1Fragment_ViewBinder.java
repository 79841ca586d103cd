/*
 * Supplies ButterKnife's ViewBinder for M1Fragment, returning a new M1Fragment_ViewBinding that
 * holds the bound views until unbind.
 */
package com.zalrino.sunnytask.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class M1Fragment_ViewBinder implements ViewBinder<M1Fragment> {
    @Override
    public Unbinder bind(Finder finder, M1Fragment target, Object source) {
        return new M1Fragment_ViewBinding<>(target, finder, source);
    }
}
