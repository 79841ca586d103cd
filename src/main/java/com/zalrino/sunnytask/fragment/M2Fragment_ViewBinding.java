/*
 * Binds the M2Fragment layout to its fragment. The constructor looks up each required view by id
 * and stores it in the target's field. Three of these views (imgPlayMp3, imageButtonRecord,
 * imgPlay) also get click listeners, and all three forward to target.onViewClicked with the
 * clicked view. Those three views are kept in private fields, so unbind can still detach their
 * listeners after it has nulled the target's fields. A binding may be unbound once; a second call
 * throws.
 */
package com.zalrino.sunnytask.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.king.percent.support.PercentRelativeLayout;
import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.widgets.ProgressButton;

public class M2Fragment_ViewBinding<T extends M2Fragment> implements Unbinder {
  /**
   * Set by the constructor and nulled at the end of unbind. A null value means the binding has
   * already been cleared.
   */
  protected T target;

  /**
   * Kept apart from the target's field so that unbind can still reach the view and remove its
   * listener once target.imgPlayMp3 is null.
   */
  private View imgPlayMp3View;

  private View imageButtonRecordView;

  private View imgPlayView;

  public M2Fragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // Each quoted description is what ButterKnife reports when the id is absent from source or the
    // view has a different type. A missing or mistyped view stops the binding at that line.
    target.imgBackSign = finder.findRequiredViewAsType(source, R.id.imgBackSign, "field 'imgBackSign'", ImageView.class);
    target.tvScore = finder.findRequiredViewAsType(source, R.id.tvScore, "field 'tvScore'", TextView.class);
    target.sorceLayout = finder.findRequiredViewAsType(source, R.id.sorceLayout, "field 'sorceLayout'", PercentRelativeLayout.class);
    target.imgScore = finder.findRequiredViewAsType(source, R.id.imgScore, "field 'imgScore'", ImageView.class);
    View view = finder.findRequiredView(source, R.id.imgPlayMp3, "field 'imgPlayMp3' and method 'onViewClicked'");
    target.imgPlayMp3 = finder.castView(view, R.id.imgPlayMp3, "field 'imgPlayMp3'", ImageView.class);
    imgPlayMp3View = view;
    // The debounced listener drops rapid repeat clicks before they reach the fragment. It captures
    // target, so the view keeps the fragment reachable until unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.imgPhoto = finder.findRequiredViewAsType(source, R.id.img_photo, "field 'imgPhoto'", ImageView.class);
    target.imgLayout = finder.findRequiredViewAsType(source, R.id.imgLayout, "field 'imgLayout'", PercentRelativeLayout.class);
    target.tvName = finder.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.bodyLayout = finder.findRequiredViewAsType(source, R.id.bodyLayout, "field 'bodyLayout'", PercentRelativeLayout.class);
    // The variable view is reused for each clickable view. Its value is copied to a dedicated
    // field before it is overwritten.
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
    // tvPlayStatu is filled from R.id.textView_evaluate_tips, so renaming that id in the layout
    // must be matched here.
    target.tvPlayStatu = finder.findRequiredViewAsType(source, R.id.textView_evaluate_tips, "field 'tvPlayStatu'", TextView.class);
    target.relativeLayout1 = finder.findRequiredViewAsType(source, R.id.relativeLayout1, "field 'relativeLayout1'", PercentRelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // this.target is nulled at the end of unbind, so a repeat call fails here before it touches
    // any view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imgBackSign = null;
    target.tvScore = null;
    target.sorceLayout = null;
    target.imgScore = null;
    target.imgPlayMp3 = null;
    target.imgPhoto = null;
    target.imgLayout = null;
    target.tvName = null;
    target.bodyLayout = null;
    target.imageButtonRecord = null;
    target.imgPlay = null;
    target.tvPlayStatu = null;
    target.relativeLayout1 = null;

    // Clearing the listeners drops each view's reference to the captured target. The saved view
    // fields make this possible even though the target's fields were nulled above.
    imgPlayMp3View.setOnClickListener(null);
    imgPlayMp3View = null;
    imageButtonRecordView.setOnClickListener(null);
    imageButtonRecordView = null;
    imgPlayView.setOnClickListener(null);
    imgPlayView = null;

    this.target = null;
  }
}
