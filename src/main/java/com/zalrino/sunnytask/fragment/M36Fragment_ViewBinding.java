/*
 * Looks up the fragment's views by resource id in the given source and stores them in the target's
 * fields, routing clicks on the two image views to the target's onViewClicked. The constructor
 * does all the binding; unbind reverses it once by nulling each field and detaching both click
 * listeners, and a second call throws because target is already cleared.
 */
package com.zalrino.sunnytask.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.king.percent.support.PercentRelativeLayout;
import com.king.stsunnytaskstu.R;

public class M36Fragment_ViewBinding<T extends M36Fragment> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the listener after the target's own field has been set to null.
   */
  private View imgPalyView;

  private View imgAgainView;

  public M36Fragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.listData = finder.findRequiredViewAsType(source, R.id.listData, "field 'listData'", ListView.class);
    View view;
    // The description names both the field and the click method, so a failed lookup reports which
    // binding needed the view.
    view = finder.findRequiredView(source, R.id.imgPaly, "field 'imgPaly' and method 'onViewClicked'");
    target.imgPaly = finder.castView(view, R.id.imgPaly, "field 'imgPaly'", ImageView.class);
    imgPalyView = view;
    // The debouncing listener drops a click that arrives while a previous one is still being
    // handled, so a double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.imgAgain, "field 'imgAgain' and method 'onViewClicked'");
    target.imgAgain = finder.castView(view, R.id.imgAgain, "field 'imgAgain'", ImageView.class);
    imgAgainView = view;
    // Both views share one handler, and onViewClicked receives the clicked view so it can tell
    // them apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvScore = finder.findRequiredViewAsType(source, R.id.tvScore, "field 'tvScore'", TextView.class);
    target.sorceLayout = finder.findRequiredViewAsType(source, R.id.sorceLayout, "field 'sorceLayout'", PercentRelativeLayout.class);
    target.tvCurrentTime = finder.findRequiredViewAsType(source, R.id.tvCurrentTime, "field 'tvCurrentTime'", TextView.class);
    target.tvTime = finder.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.timeLayout = finder.findRequiredViewAsType(source, R.id.time_layout, "field 'timeLayout'", PercentRelativeLayout.class);
    target.tvPlayTime = finder.findRequiredViewAsType(source, R.id.tvPlayTime, "field 'tvPlayTime'", TextView.class);
    target.imgScore = finder.findRequiredViewAsType(source, R.id.imgScore, "field 'imgScore'", ImageView.class);
    target.pbDubStartdub = finder.findRequiredViewAsType(source, R.id.pb_dub_startdub, "field 'pbDubStartdub'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target doubles as the bound flag, and null means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.listData = null;
    target.imgPaly = null;
    target.imgAgain = null;
    target.tvScore = null;
    target.sorceLayout = null;
    target.tvCurrentTime = null;
    target.tvTime = null;
    target.timeLayout = null;
    target.tvPlayTime = null;
    target.imgScore = null;
    target.pbDubStartdub = null;

    // Detaching the listeners stops the anonymous classes, which capture target, from keeping the
    // fragment reachable through these views.
    imgPalyView.setOnClickListener(null);
    imgPalyView = null;
    imgAgainView.setOnClickListener(null);
    imgAgainView = null;

    this.target = null;
  }
}
