/*
 * ButterKnife's entry point for M36Fragment: it hands target, finder and source to a new
 * M36Fragment_ViewBinding and returns that as the Unbinder.
 */
package com.zalrino.sunnytask.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class M36Fragment_ViewBinder implements ViewBinder<M36Fragment> {
  @Override
  public Unbinder bind(Finder finder, M36Fragment target, Object source) {
    return new M36Fragment_ViewBinding<>(target, finder, source);
  }
}
