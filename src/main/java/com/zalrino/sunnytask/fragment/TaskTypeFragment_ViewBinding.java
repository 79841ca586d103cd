/*
 * Binds the views of a TaskTypeFragment layout into the fragment's fields and sends clicks on four
 * of them to the fragment's onViewClicked, then undoes all of it in unbind. The constructor looks
 * up each id in the given source through the Finder and casts it to the field's type. The four
 * clickable views are also kept in private fields so that unbind can detach their listeners.
 * unbind may run once per binding; it clears target at the end, so a second call throws
 * IllegalStateException.
 */
package com.zalrino.sunnytask.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.king.percent.support.PercentLinearLayout;
import com.king.percent.support.PercentRelativeLayout;
import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.myview.AVLoadingIndicatorView;
import com.zalrino.sunnytask.myview.PullToRefreshLayout;
import com.zalrino.sunnytask.myview.PullableListView;

public class TaskTypeFragment_ViewBinding<T extends TaskTypeFragment> implements Unbinder {
  /**
   * Kept so unbind can null the fragment's fields; it becomes null once unbind has run, which is
   * what marks the bindings as cleared.
   */
  protected T target;

  /**
   * Held only so unbind can remove this view's click listener; reGetDataView, TimeLayoutView and
   * imgTimeView below serve the same purpose for their views.
   */
  private View reloadView;

  private View reGetDataView;

  private View TimeLayoutView;

  private View imgTimeView;

  /**
   * Every lookup is a required one, so an id missing from the layout stops binding with an
   * exception whose message uses the quoted description string.
   */
  public TaskTypeFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.llWait = finder.findRequiredViewAsType(source, R.id.ll_wait, "field 'llWait'", LinearLayout.class);
    View view;
    // A clickable view is fetched as a plain View first and cast afterwards, so the same object
    // fills the field and is also stored for removing its listener later.
    view = finder.findRequiredView(source, R.id.btn_reload, "field 'reload' and method 'onViewClicked'");
    target.reload = finder.castView(view, R.id.btn_reload, "field 'reload'", Button.class);
    reloadView = view;
    // Each of the four listeners forwards to the same onViewClicked, so the fragment must tell the
    // clicked view apart by the id of the view it receives; the debouncing wrapper drops rapid
    // repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.re_get_data, "field 'reGetData' and method 'onViewClicked'");
    target.reGetData = finder.castView(view, R.id.re_get_data, "field 'reGetData'", ImageView.class);
    reGetDataView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ll_fail = finder.findRequiredViewAsType(source, R.id.ll_fail, "field 'll_fail'", LinearLayout.class);
    target.ll_finish = finder.findRequiredViewAsType(source, R.id.ll_finish, "field 'll_finish'", LinearLayout.class);
    target.fenleiPullIcon = finder.findRequiredViewAsType(source, R.id.fenlei_pull_icon, "field 'fenleiPullIcon'", ImageView.class);
    target.fenleiRefreshProgress = finder.findRequiredViewAsType(source, R.id.fenlei_refresh_progress, "field 'fenleiRefreshProgress'", AVLoadingIndicatorView.class);
    target.fenleiStateIv = finder.findRequiredViewAsType(source, R.id.fenlei_state_iv, "field 'fenleiStateIv'", ImageView.class);
    target.fenleiHeadView = finder.findRequiredViewAsType(source, R.id.fenlei_head_view, "field 'fenleiHeadView'", RelativeLayout.class);
    // The field names do not always match the ids, as with listView on news_listView and ll_net on
    // load_no_tis, so a layout change must keep these ids.
    target.listView = finder.findRequiredViewAsType(source, R.id.news_listView, "field 'listView'", PullableListView.class);
    target.fenleiPullupIcon = finder.findRequiredViewAsType(source, R.id.fenlei_pullup_icon, "field 'fenleiPullupIcon'", ImageView.class);
    target.fenleiLoadProgress = finder.findRequiredViewAsType(source, R.id.fenlei_load_progress, "field 'fenleiLoadProgress'", AVLoadingIndicatorView.class);
    target.fenleiLoadstateIv = finder.findRequiredViewAsType(source, R.id.fenlei_loadstate_iv, "field 'fenleiLoadstateIv'", ImageView.class);
    target.fenleiLoadmoreView = finder.findRequiredViewAsType(source, R.id.fenlei_loadmore_view, "field 'fenleiLoadmoreView'", RelativeLayout.class);
    target.refreshLayout = finder.findRequiredViewAsType(source, R.id.task_refreshview, "field 'refreshLayout'", PullToRefreshLayout.class);
    target.ll_loading = finder.findRequiredViewAsType(source, R.id.ll_loading, "field 'll_loading'", LinearLayout.class);
    target.ll_net = finder.findRequiredViewAsType(source, R.id.load_no_tis, "field 'll_net'", PercentRelativeLayout.class);
    target.ll_isnull = finder.findRequiredViewAsType(source, R.id.ll_isnull, "field 'll_isnull'", LinearLayout.class);
    target.tvTime = finder.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    view = finder.findRequiredView(source, R.id.TimeLayout, "field 'TimeLayout' and method 'onViewClicked'");
    target.TimeLayout = finder.castView(view, R.id.TimeLayout, "field 'TimeLayout'", PercentLinearLayout.class);
    TimeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.imgBG = finder.findRequiredViewAsType(source, R.id.imgBG, "field 'imgBG'", ImageView.class);
    view = finder.findRequiredView(source, R.id.imgTime, "field 'imgTime' and method 'onViewClicked'");
    target.imgTime = finder.castView(view, R.id.imgTime, "field 'imgTime'", ImageView.class);
    imgTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvFail = finder.findRequiredViewAsType(source, R.id.tv_fail_null, "field 'tvFail'", TextView.class);
    target.toastImg = finder.findRequiredViewAsType(source, R.id.toastImg, "field 'toastImg'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, since the first one has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling every bound field releases the fragment's references to views of a layout that may
    // already be gone.
    target.llWait = null;
    target.reload = null;
    target.reGetData = null;
    target.ll_fail = null;
    target.ll_finish = null;
    target.fenleiPullIcon = null;
    target.fenleiRefreshProgress = null;
    target.fenleiStateIv = null;
    target.fenleiHeadView = null;
    target.listView = null;
    target.fenleiPullupIcon = null;
    target.fenleiLoadProgress = null;
    target.fenleiLoadstateIv = null;
    target.fenleiLoadmoreView = null;
    target.refreshLayout = null;
    target.ll_loading = null;
    target.ll_net = null;
    target.ll_isnull = null;
    target.tvTime = null;
    target.TimeLayout = null;
    target.imgBG = null;
    target.imgTime = null;
    target.tvFail = null;
    target.toastImg = null;

    // Listeners are detached before the stored views are nulled, because after that the views can
    // no longer be reached.
    reloadView.setOnClickListener(null);
    reloadView = null;
    reGetDataView.setOnClickListener(null);
    reGetDataView = null;
    TimeLayoutView.setOnClickListener(null);
    TimeLayoutView = null;
    imgTimeView.setOnClickListener(null);
    imgTimeView = null;

    // Clearing target makes any later unbind call fail the check above.
    this.target = null;
  }
}
