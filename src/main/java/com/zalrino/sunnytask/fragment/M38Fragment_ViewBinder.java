/*
 * Lets ButterKnife bind an M38Fragment by returning a new M38Fragment_ViewBinding for the target
 * and source, which serves as its Unbinder.
 */
package com.zalrino.sunnytask.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class M38Fragment_ViewBinder implements ViewBinder<M38Fragment> {
  @Override
  public Unbinder bind(Finder finder, M38Fragment target, Object source) {
    return new M38Fragment_ViewBinding<>(target, finder, source);
  }
}
