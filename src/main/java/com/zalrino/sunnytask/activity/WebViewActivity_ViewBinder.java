/*
 * Factory ButterKnife uses to bind a WebViewActivity: each bind call creates a
 * WebViewActivity_ViewBinding for the target and source and returns it as the Unbinder.
 */
package com.zalrino.sunnytask.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class WebViewActivity_ViewBinder implements ViewBinder<WebViewActivity> {
  @Override public Unbinder bind(Finder finder, final WebViewActivity target, Object source) {
    return new WebViewActivity_ViewBinding<>(target, finder, source);
  }
}
