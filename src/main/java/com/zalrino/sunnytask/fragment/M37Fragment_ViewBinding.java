/*
 * Connects an M37Fragment's view fields to views found under a layout source, and sends clicks on
 * three of those views to the fragment's onViewClicked. The constructor looks up each view through
 * the Finder and casts it to the field's type. It keeps the three clickable views in private
 * fields so that unbind can later remove their listeners. unbind works only once: it clears
 * target, so a second call throws.
 */
package com.zalrino.sunnytask.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.king.percent.support.PercentRelativeLayout;
import com.king.stsunnytaskstu.R;

import io.vov.vitamio.widget.VideoView;

public class M37Fragment_ViewBinding<T extends M37Fragment> implements Unbinder {
  protected T target;

  /**
   * The clickable views are kept here rather than read back from the target, because unbind nulls
   * the target's fields before it removes the listeners.
   */
  private View view2131624158;

  private View view2131624161;

  private View view2131624165;

  /**
   * If a required view is absent or has the wrong type, the Finder throws, and the quoted
   * description names the field in that error.
   */
  public M37Fragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.vv_play = finder.findRequiredViewAsType(source, R.id.vv_dub_play, "field 'vv_play'", VideoView.class);
    // This id comes from io.vov.vitamio.R rather than the app's R, as do the other vitamio ids, so
    // the layout must use that library's id names.
    target.mediacontroller_time_current = finder.findRequiredViewAsType(source, io.vov.vitamio.R.id.mediacontroller_time_current, "field 'mediacontroller_time_current'", TextView.class);
    target.seekBar = finder.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", SeekBar.class);
    target.mediacontroller_time_total = finder.findRequiredViewAsType(source, io.vov.vitamio.R.id.mediacontroller_time_total, "field 'mediacontroller_time_total'", TextView.class);
    // The view is fetched as a plain View because the same object both fills the Button field and
    // receives the click listener.
    view = finder.findRequiredView(source, R.id.mediacontroller_full, "field 'mediacontroller_full' and method 'onViewClicked'");
    target.mediacontroller_full = finder.castView(view, R.id.mediacontroller_full, "field 'mediacontroller_full'", Button.class);
    view2131624158 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All three listeners call the same method with the clicked view, so onViewClicked must
        // tell the full-screen, play/pause and imgPlay views apart by that argument.
        target.onViewClicked(p0);
      }
    });
    target.mediacontroller_layout = finder.findRequiredViewAsType(source, R.id.mediacontroller_bottom_layout, "field 'mediacontroller_layout'", PercentRelativeLayout.class);
    target.pb_dub_story = finder.findRequiredViewAsType(source, R.id.pb_dub_story, "field 'pb_dub_story'", ProgressBar.class);
    view = finder.findRequiredView(source, io.vov.vitamio.R.id.mediacontroller_play_pause, "field 'mediacontroller_play_pause' and method 'onViewClicked'");
    target.mediacontroller_play_pause = finder.castView(view, io.vov.vitamio.R.id.mediacontroller_play_pause, "field 'mediacontroller_play_pause'", Button.class);
    view2131624161 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvTime = finder.findRequiredViewAsType(source, R.id.tvPlayTime, "field 'tvTime'", TextView.class);
    target.tvScore = finder.findRequiredViewAsType(source, R.id.tvScore, "field 'tvScore'", TextView.class);
    target.sorceLayout = finder.findRequiredViewAsType(source, R.id.sorceLayout, "field 'sorceLayout'", PercentRelativeLayout.class);
    target.tvName = finder.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    view = finder.findRequiredView(source, R.id.imgPlay, "field 'imgPlay' and method 'onViewClicked'");
    target.imgPlay = finder.castView(view, R.id.imgPlay, "field 'imgPlay'", ImageView.class);
    view2131624165 = view;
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
    // Only a completed unbind leaves target null, so this check catches a second call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vv_play = null;
    target.mediacontroller_time_current = null;
    target.seekBar = null;
    target.mediacontroller_time_total = null;
    target.mediacontroller_full = null;
    target.mediacontroller_layout = null;
    target.pb_dub_story = null;
    target.mediacontroller_play_pause = null;
    target.tvTime = null;
    target.tvScore = null;
    target.sorceLayout = null;
    target.tvName = null;
    target.imgPlay = null;

    // Removing the listeners drops the anonymous classes that capture target, so these views no
    // longer reach the fragment.
    view2131624158.setOnClickListener(null);
    view2131624158 = null;
    view2131624161.setOnClickListener(null);
    view2131624161 = null;
    view2131624165.setOnClickListener(null);
    view2131624165 = null;

    this.target = null;
  }
}
