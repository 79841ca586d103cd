/*
 * Binds WebViewActivity's views and its back button click for ButterKnife. The constructor finds
 * each required view in source, stores it in the target's fields and hooks back_iv to
 * onViewClicked. unbind later nulls those fields, removes the click listener and drops the target,
 * so a binding can be unbound only once.
 */
package com.zalrino.sunnytask.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.king.percent.support.PercentRelativeLayout;
import com.king.stsunnytaskstu.R;

public class WebViewActivity_ViewBinding<T extends WebViewActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the click listener from back_iv.
   */
  private View view2131624061;

  public WebViewActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The findRequired lookups throw IllegalStateException naming the field or method when the id
    // is not found.
    target.titleTv = finder.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.webView = finder.findRequiredViewAsType(source, R.id.webView, "field 'webView'", BridgeWebView.class);
    target.Layout = finder.findRequiredView(source, R.id.Layout, "field 'Layout'");
    target.topBg = finder.findRequiredViewAsType(source, R.id.top_bg, "field 'topBg'", PercentRelativeLayout.class);
    target.imgBack = finder.findRequiredViewAsType(source, R.id.imgBack, "field 'imgBack'", ImageView.class);
    view = finder.findRequiredView(source, R.id.back_iv, "method 'onViewClicked'");
    view2131624061 = view;
    // The debouncing listener ignores clicks that come while an earlier click is still pending, so
    // a quick double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is null after the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleTv = null;
    target.webView = null;
    target.Layout = null;
    target.topBg = null;
    target.imgBack = null;

    view2131624061.setOnClickListener(null);
    view2131624061 = null;

    this.target = null;
  }
}
