/*
 * Looks up the imgScore and layoutBottom views in the source and assigns them to the target's
 * fields. unbind() clears those fields and then drops its own target reference.
 */
package com.zalrino.sunnytask.activity;

import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.king.percent.support.PercentRelativeLayout;
import com.king.stsunnytaskstu.R;

public class ManageDetailsClassDetailsActivity_ViewBinding<T extends ManageDetailsClassDetailsActivity> implements Unbinder {
  protected T target;

  public ManageDetailsClassDetailsActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.imgScore = finder.findRequiredViewAsType(source, R.id.imgScore, "field 'imgScore'", ImageView.class);
    target.layoutBottom = finder.findRequiredViewAsType(source, R.id.layoutBottom, "field 'layoutBottom'", PercentRelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, so each binding can be unbound only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imgScore = null;
    target.layoutBottom = null;

    this.target = null;
  }
}
