/*
 * Binds the views of a TaskInfoActivity layout to the activity's fields and routes taps on five of
 * them to its onViewClicked method. The constructor looks up each id in source through the Finder
 * and casts it to the field's type. For each clickable view it keeps the view in a private field
 * and attaches a DebouncingOnClickListener. unbind reverses this: it nulls every bound field on
 * the activity, detaches the five listeners and drops the target, so it can run only once per
 * binding.
 */
package com.zalrino.sunnytask.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.king.percent.support.PercentRelativeLayout;
import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.widgets.ScrollViewPager;

/**
 * T is bounded by TaskInfoActivity so the constructor and unbind can read and write the activity's
 * view fields directly.
 */
public class TaskInfoActivity_ViewBinding<T extends TaskInfoActivity> implements Unbinder {
  /**
   * Set in the constructor and cleared at the end of unbind; a null value is how unbind detects a
   * second call.
   */
  protected T target;

  /**
   * Keeps the imgBack view only so that unbind can remove the click listener set on it.
   */
  private View view2131624112;

  /**
   * Keeps the tvTitle view so unbind can detach its listener.
   */
  private View view2131624210;

  /**
   * Keeps the rightLayout view so unbind can detach its listener.
   */
  private View view2131624731;

  /**
   * Keeps the leftLayout view so unbind can detach its listener.
   */
  private View view2131624730;

  /**
   * Keeps the imgToastTask view, which has no field on the activity and is bound only for its
   * click listener.
   */
  private View view2131624734;

  /**
   * Each lookup is required, so a layout that lacks one of these ids makes the Finder fail here
   * instead of leaving a field null. The quoted string names the field or method being bound.
   */
  public TaskInfoActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.mPager = finder.findRequiredViewAsType(source, R.id.viewpager, "field 'mPager'", ScrollViewPager.class);
    // findRequiredView followed by castView lets one lookup serve both the field and the listener.
    view = finder.findRequiredView(source, R.id.imgBack, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = finder.castView(view, R.id.imgBack, "field 'imgBack'", ImageView.class);
    view2131624112 = view;
    // DebouncingOnClickListener filters taps that come in quick succession before doClick is
    // called.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All five listeners call the same onViewClicked, so the activity has to tell the views
        // apart by the id of the view passed in.
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle' and method 'onViewClicked'");
    target.tvTitle = finder.castView(view, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    view2131624210 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views bound only as fields get no listener and need no private reference for unbind.
    target.tvNum = finder.findRequiredViewAsType(source, R.id.tvNum, "field 'tvNum'", TextView.class);
    target.imgFlag = finder.findRequiredViewAsType(source, R.id.imgFlag, "field 'imgFlag'", ImageView.class);
    view = finder.findRequiredView(source, R.id.rightLayout, "field 'rightLayout' and method 'onViewClicked'");
    target.rightLayout = finder.castView(view, R.id.rightLayout, "field 'rightLayout'", PercentRelativeLayout.class);
    view2131624731 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.leftLayout, "field 'leftLayout' and method 'onViewClicked'");
    target.leftLayout = finder.castView(view, R.id.leftLayout, "field 'leftLayout'", PercentRelativeLayout.class);
    view2131624730 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvWait = finder.findRequiredViewAsType(source, R.id.tv_wait, "field 'tvWait'", TextView.class);
    target.llWait = finder.findRequiredViewAsType(source, R.id.ll_wait, "field 'llWait'", LinearLayout.class);
    target.tv_news_busy = finder.findRequiredViewAsType(source, R.id.tv_news_busy, "field 'tv_news_busy'", TextView.class);
    target.reload = finder.findRequiredViewAsType(source, R.id.reload, "field 'reload'", ImageView.class);
    target.llBusy = finder.findRequiredViewAsType(source, R.id.ll_busy, "field 'llBusy'", LinearLayout.class);
    target.ll_net = finder.findRequiredViewAsType(source, R.id.ll_net, "field 'll_net'", LinearLayout.class);
    target.tvFail = finder.findRequiredViewAsType(source, R.id.tv_fail, "field 'tvFail'", TextView.class);
    target.reGetData = finder.findRequiredViewAsType(source, R.id.re_get_data, "field 'reGetData'", ImageView.class);
    target.llFail = finder.findRequiredViewAsType(source, R.id.ll_fail, "field 'llFail'", LinearLayout.class);
    // Only a listener is attached here; the activity has no field for this view.
    view = finder.findRequiredView(source, R.id.imgToastTask, "method 'onViewClicked'");
    view2131624734 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws instead of touching views that are already
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mPager = null;
    target.imgBack = null;
    target.tvTitle = null;
    target.tvNum = null;
    target.imgFlag = null;
    target.rightLayout = null;
    target.leftLayout = null;
    target.tvWait = null;
    target.llWait = null;
    target.tv_news_busy = null;
    target.reload = null;
    target.llBusy = null;
    target.ll_net = null;
    target.tvFail = null;
    target.reGetData = null;
    target.llFail = null;

    // Each listener is detached before its reference is dropped, since the anonymous listeners
    // hold the activity through target.
    view2131624112.setOnClickListener(null);
    view2131624112 = null;
    view2131624210.setOnClickListener(null);
    view2131624210 = null;
    view2131624731.setOnClickListener(null);
    view2131624731 = null;
    view2131624730.setOnClickListener(null);
    view2131624730 = null;
    view2131624734.setOnClickListener(null);
    view2131624734 = null;

    // Cleared last so the check at the top of unbind catches any later call.
    this.target = null;
  }
}
