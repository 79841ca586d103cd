/*
 * Connects the video-player layout of IJKM37Fragment to its fields. The constructor resolves each
 * id in source, casts it to the expected type, and stores it in target. The views include an
 * IjkVideoView, player buttons, a seek bar, two time labels, a progress bar, a photo, a name, and
 * score widgets. Clicks on the full-screen button, the play/pause button and imgPlay all go
 * through debouncing and reach target.onViewClicked with the clicked view as the argument. unbind
 * undoes the field assignments and listeners once, and the target field doubles as the
 * already-unbound flag.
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
import com.kingsunsoft.ijkplayerlibrary.media.IjkVideoView;

public class IJKM37Fragment_ViewBinding<T extends IJKM37Fragment> implements Unbinder {
    protected T target;

    /**
     * These three hold the views that have listeners. They are assigned as each listener is set
     * and are needed by unbind to remove the listeners again.
     */
    private View mediacontrollerFullView;
    private View mediacontrollerPlayPauseView;
    private View imgPlayView;

    public IJKM37Fragment_ViewBinding(final T target, Finder finder, Object source) {
        this.target = target;

        // vv_play is filled from the vv_dub_play id, and the view there must be an IjkVideoView or
        // the cast fails.
        target.vv_play = finder.findRequiredViewAsType(source, R.id.vv_dub_play, "field 'vv_play'", IjkVideoView.class);
        // The current-time and total-time labels use ids from io.vov.vitamio.R, so the layout has
        // to declare them with that library's ids.
        target.mediacontroller_time_current = finder.findRequiredViewAsType(source, io.vov.vitamio.R.id.mediacontroller_time_current, "field 'mediacontroller_time_current'", TextView.class);
        target.seekBar = finder.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", SeekBar.class);
        target.mediacontroller_time_total = finder.findRequiredViewAsType(source, io.vov.vitamio.R.id.mediacontroller_time_total, "field 'mediacontroller_time_total'", TextView.class);
        // Looked up as a plain View first because the same instance is cast into the field and
        // also given the listener.
        View view = finder.findRequiredView(source, R.id.mediacontroller_full, "field 'mediacontroller_full' and method 'onViewClicked'");
        target.mediacontroller_full = finder.castView(view, R.id.mediacontroller_full, "field 'mediacontroller_full'", Button.class);
        mediacontrollerFullView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.mediacontroller_layout = finder.findRequiredViewAsType(source, R.id.mediacontroller_bottom_layout, "field 'mediacontroller_layout'", PercentRelativeLayout.class);
        target.pb_dub_story = finder.findRequiredViewAsType(source, R.id.pb_dub_story, "field 'pb_dub_story'", ProgressBar.class);
        // The play/pause button's id also comes from io.vov.vitamio.R. The local view is
        // reassigned here, after its earlier value has been saved in mediacontrollerFullView.
        view = finder.findRequiredView(source, io.vov.vitamio.R.id.mediacontroller_play_pause, "field 'mediacontroller_play_pause' and method 'onViewClicked'");
        target.mediacontroller_play_pause = finder.castView(view, io.vov.vitamio.R.id.mediacontroller_play_pause, "field 'mediacontroller_play_pause'", Button.class);
        mediacontrollerPlayPauseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // tvTime comes from the tvPlayTime id.
        target.tvTime = finder.findRequiredViewAsType(source, R.id.tvPlayTime, "field 'tvTime'", TextView.class);
        target.tvScore = finder.findRequiredViewAsType(source, R.id.tvScore, "field 'tvScore'", TextView.class);
        target.sorceLayout = finder.findRequiredViewAsType(source, R.id.sorceLayout, "field 'sorceLayout'", PercentRelativeLayout.class);
        target.imgLayout = finder.findRequiredViewAsType(source, R.id.imgLayout, "field 'imgLayout'", PercentRelativeLayout.class);
        // imgPhoto is bound from the img_photo id, and it is the one field this binding clears
        // that CopyOtherM37Fragment_ViewBinding does not.
        target.imgPhoto = finder.findRequiredViewAsType(source, R.id.img_photo, "field 'imgPhoto'", ImageView.class);
        target.tvName = finder.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        view = finder.findRequiredView(source, R.id.imgPlay, "field 'imgPlay' and method 'onViewClicked'");
        target.imgPlay = finder.castView(view, R.id.imgPlay, "field 'imgPlay'", ImageView.class);
        imgPlayView = view;
        // Like the other two listeners, this one passes p0 so onViewClicked can tell which of the
        // three views was tapped.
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
        // Calling unbind a second time throws, because target was set to null at the end of the
        // first call.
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
        target.imgLayout = null;
        target.imgPhoto = null;
        target.tvName = null;
        target.imgPlay = null;

        // Each listener is removed before its holder field is cleared, since the field is the only
        // path left to that view.
        mediacontrollerFullView.setOnClickListener(null);
        mediacontrollerFullView = null;
        mediacontrollerPlayPauseView.setOnClickListener(null);
        mediacontrollerPlayPauseView = null;
        imgPlayView.setOnClickListener(null);
        imgPlayView = null;

        // Dropping target last makes any repeat call hit the guard above.
        this.target = null;
    }
}
