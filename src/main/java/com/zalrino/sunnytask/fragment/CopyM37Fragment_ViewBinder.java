/*
 * Lets ButterKnife bind CopyM37Fragment by returning a CopyM37Fragment_ViewBinding built from the
 * given target, finder and source.
 */
package com.zalrino.sunnytask.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CopyM37Fragment_ViewBinder implements ViewBinder<CopyM37Fragment> {
  @Override
  public Unbinder bind(Finder finder, CopyM37Fragment target, Object source) {
    return new CopyM37Fragment_ViewBinding<>(target, finder, source);
  }
}
