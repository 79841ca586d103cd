/*
 * ButterKnife's entry point for M35Fragment: it builds an M35Fragment_ViewBinding, which does all
 * lookups, and returns it as the Unbinder.
 */
package com.zalrino.sunnytask.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class M35Fragment_ViewBinder implements ViewBinder<M35Fragment> {
  @Override
  public Unbinder bind(Finder finder, M35Fragment target, Object source) {
    return new M35Fragment_ViewBinding<>(target, finder, source);
  }
}
