/*
 * Binds the activity's annotated views by returning a new
 * ManageDetailsClassDetailsActivity_ViewBinding over the given target, finder and source; that
 * object is also the Unbinder.
 */
package com.zalrino.sunnytask.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ManageDetailsClassDetailsActivity_ViewBinder implements ViewBinder<ManageDetailsClassDetailsActivity> {
  @Override
  public Unbinder bind(Finder finder, ManageDetailsClassDetailsActivity target, Object source) {
    return new ManageDetailsClassDetailsActivity_ViewBinding<>(target, finder, source);
  }
}
