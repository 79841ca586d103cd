/*
 * Binds the M35Fragment layout to its fragment. The constructor looks up every required view by id
 * and assigns it to the target's field. Four views (imgPlayMp3, imgAnima, imageButtonRecord,
 * imgPlay) also receive click listeners that call target.onViewClicked with the clicked view, so
 * the fragment has to tell them apart itself. Those four views are also kept in private fields so
 * unbind can detach the listeners after nulling the target's fields. unbind succeeds once per
 * binding and throws on any later call.
 */
package com.zalrino.sunnytask.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.king.percent.support.PercentRelativeLayout;
import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.widgets.ProgressButton;

public class M35Fragment_ViewBinding<T extends M35Fragment> implements Unbinder {
  /**
   * Non-null from construction until unbind finishes. The null check in unbind depends on this.
   */
  protected T target;

  /**
   * Each of the four view fields keeps a clickable view reachable for unbind, independent of the
   * target's fields, which are cleared first.
   */
  private View imgPlayMp3View;

  private View imgAnimaView;

  private View imageButtonRecordView;

  private View imgPlayView;

  public M35Fragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // If an id is missing or the view has a different type, ButterKnife raises an error that names
    // the quoted field, and the rest of the fields stay unassigned.
    target.imgBackSign = finder.findRequiredViewAsType(source, R.id.imgBackSign, "field 'imgBackSign'", ImageView.class);
    target.tvScore = finder.findRequiredViewAsType(source, R.id.tvScore, "field 'tvScore'", TextView.class);
    target.sorceLayout = finder.findRequiredViewAsType(source, R.id.sorceLayout, "field 'sorceLayout'", PercentRelativeLayout.class);
    target.listData = finder.findRequiredViewAsType(source, R.id.listData, "field 'listData'", ListView.class);
    View view = finder.findRequiredView(source, R.id.imgPlayMp3, "field 'imgPlayMp3' and method 'onViewClicked'");
    target.imgPlayMp3 = finder.castView(view, R.id.imgPlayMp3, "field 'imgPlayMp3'", ImageView.class);
    imgPlayMp3View = view;
    // The debounced listener drops clicks that come in quick succession. It holds the captured
    // target, so the fragment stays reachable from the view until unbind removes the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.tvCurrentTime = finder.findRequiredViewAsType(source, R.id.tvCurrentTime, "field 'tvCurrentTime'", TextView.class);
    // seekBar, tvCurrentTime and tvTime are assigned but get no listener here. Any seek handling
    // has to be registered by the fragment itself.
    target.seekBar = finder.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", SeekBar.class);
    target.tvTime = finder.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    // The variable view is overwritten for each clickable view. imgAnimaView takes its copy before
    // the next lookup replaces it.
    view = finder.findRequiredView(source, R.id.imgAnima, "field 'imgAnima' and method 'onViewClicked'");
    target.imgAnima = finder.castView(view, R.id.imgAnima, "field 'imgAnima'", ImageView.class);
    imgAnimaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.imgScore = finder.findRequiredViewAsType(source, R.id.imgScore, "field 'imgScore'", ImageView.class);
    target.timeLayout = finder.findRequiredViewAsType(source, R.id.time_layout, "field 'timeLayout'", PercentRelativeLayout.class);
    view = finder.findRequiredView(source, R.id.imageButton_record, "field 'imageButtonRecord' and method 'onViewClicked'");
    target.imageButtonRecord = finder.castView(view, R.id.imageButton_record, "field 'imageButtonRecord'", ProgressButton.class);
    imageButtonRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.imgPlay, "field 'imgPlay' and method 'onViewClicked'");
    target.imgPlay = finder.castView(view, R.id.imgPlay, "field 'imgPlay'", ImageView.class);
    imgPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // tvPlayStatu comes from R.id.textView_evaluate_tips. The field name and the id differ, so a
    // rename on either side must be mirrored here.
    target.tvPlayStatu = finder.findRequiredViewAsType(source, R.id.textView_evaluate_tips, "field 'tvPlayStatu'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Because this.target is nulled last, a second unbind throws here instead of acting on views
    // that are already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imgBackSign = null;
    target.tvScore = null;
    target.sorceLayout = null;
    target.listData = null;
    target.imgPlayMp3 = null;
    target.tvCurrentTime = null;
    target.seekBar = null;
    target.tvTime = null;
    target.imgAnima = null;
    target.imgScore = null;
    target.timeLayout = null;
    target.imageButtonRecord = null;
    target.imgPlay = null;
    target.tvPlayStatu = null;

    // Removing the four listeners breaks the view-to-fragment link that the captured target
    // creates. The saved view fields are what make this possible after the target's fields are
    // nulled.
    imgPlayMp3View.setOnClickListener(null);
    imgPlayMp3View = null;
    imgAnimaView.setOnClickListener(null);
    imgAnimaView = null;
    imageButtonRecordView.setOnClickListener(null);
    imageButtonRecordView = null;
    imgPlayView.setOnClickListener(null);
    imgPlayView = null;

    this.target = null;
  }
}
