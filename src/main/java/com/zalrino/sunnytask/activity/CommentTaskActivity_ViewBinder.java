/*
 * Lets ButterKnife create a CommentTaskActivity_ViewBinding for an activity, passing on the finder
 * and source. The Unbinder it returns later releases those bindings.
 */
package com.zalrino.sunnytask.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CommentTaskActivity_ViewBinder implements ViewBinder<CommentTaskActivity> {
    @Override
    public Unbinder bind(Finder finder, CommentTaskActivity target, Object source) {
        return new CommentTaskActivity_ViewBinding<>(target, finder, source);
    }
}
