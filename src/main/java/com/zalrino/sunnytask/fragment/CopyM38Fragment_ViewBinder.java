/*
 * Lets ButterKnife bind a CopyM38Fragment by building a CopyM38Fragment_ViewBinding for the given
 * target and view source.
 */
package com.zalrino.sunnytask.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CopyM38Fragment_ViewBinder implements ViewBinder<CopyM38Fragment> {
  @Override
  public Unbinder bind(Finder finder, CopyM38Fragment target, Object source) {
    return new CopyM38Fragment_ViewBinding<>(target, finder, source);
  }
}
