/*
 * Creates the TaskTypeFragment_ViewBinding that ButterKnife uses to bind a TaskTypeFragment's
 * views from the given source through the finder.
 */
package com.zalrino.sunnytask.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TaskTypeFragment_ViewBinder implements ViewBinder<TaskTypeFragment> {
  @Override public Unbinder bind(Finder finder, TaskTypeFragment target, Object source) {
    return new TaskTypeFragment_ViewBinding<>(target, finder, source);
  }
}
