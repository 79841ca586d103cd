/*
 * Gives ButterKnife the binder for M37Fragment: bind builds an M37Fragment_ViewBinding for the
 * target and source and returns it as the Unbinder.
 */
package com.zalrino.sunnytask.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class M37Fragment_ViewBinder implements ViewBinder<M37Fragment> {
  @Override
  public Unbinder bind(Finder finder, M37Fragment target, Object source) {
    return new M37Fragment_ViewBinding<>(target, finder, source);
  }
}
