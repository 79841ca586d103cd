/*
 * Hands ButterKnife a NewIJKM37Fragment_ViewBinding for a NewIJKM37Fragment, and the returned
 * Unbinder later clears the bound views.
 */
package com.zalrino.sunnytask.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NewIJKM37Fragment_ViewBinder implements ViewBinder<NewIJKM37Fragment> {
  @Override
  public Unbinder bind(Finder finder, NewIJKM37Fragment target, Object source) {
    return new NewIJKM37Fragment_ViewBinding<>(target, finder, source);
  }
}
