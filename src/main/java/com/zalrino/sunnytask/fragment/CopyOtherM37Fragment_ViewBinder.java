/*
 * Supplies ButterKnife's ViewBinder for CopyOtherM37Fragment. Each bind call builds a new binding,
 * and unbinding it reverses only that binding.
 */
package com.zalrino.sunnytask.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CopyOtherM37Fragment_ViewBinder implements ViewBinder<CopyOtherM37Fragment> {
    @Override
    public Unbinder bind(Finder finder, CopyOtherM37Fragment target, Object source) {
        return new CopyOtherM37Fragment_ViewBinding<>(target, finder, source);
    }
}
