/*
 * Hands ButterKnife an OtherM37Fragment_ViewBinding for an OtherM37Fragment, and the returned
 * Unbinder later clears what it bound.
 */
package com.zalrino.sunnytask.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class OtherM37Fragment_ViewBinder implements ViewBinder<OtherM37Fragment> {
  @Override
  public Unbinder bind(Finder finder, OtherM37Fragment target, Object source) {
    return new OtherM37Fragment_ViewBinding<>(target, finder, source);
  }
}
