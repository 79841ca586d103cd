/*
 * Binds the recording-and-playback layout of M1Fragment. The constructor looks up a score area, a
 * photo, a name, a body layout, a status label, and the playback and record controls in source. It
 * stores each in target and throws at the first view that is missing or of the wrong type.
 * imgPlayMp3, the ProgressButton for recording and imgPlay share one debounced handler that calls
 * target.onViewClicked with the clicked view, leaving the fragment to branch on it. The three View
 * fields keep those views so unbind can remove their listeners. unbind then clears everything and
 * may run only once.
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

public class M1Fragment_ViewBinding<T extends M1Fragment> implements Unbinder {
    /**
     * Null once unbind has run, which the guard in unbind relies on.
     */
    protected T target;

    /**
     * Each is set together with its matching target field in the constructor, and is cleared in
     * unbind after its listener is removed.
     */
    private View imgPlayMp3View;
    private View imageButtonRecordView;
    private View imgPlayView;

    public M1Fragment_ViewBinding(final T target, Finder finder, Object source) {
        this.target = target;

        target.imgBackSign = finder.findRequiredViewAsType(source, R.id.imgBackSign, "field 'imgBackSign'", ImageView.class);
        target.tvScore = finder.findRequiredViewAsType(source, R.id.tvScore, "field 'tvScore'", TextView.class);
        target.sorceLayout = finder.findRequiredViewAsType(source, R.id.sorceLayout, "field 'sorceLayout'", PercentRelativeLayout.class);
        target.imgScore = finder.findRequiredViewAsType(source, R.id.imgScore, "field 'imgScore'", ImageView.class);
        // Fetched as a plain View so the same instance can be cast into imgPlayMp3 and then given
        // the listener.
        View view = finder.findRequiredView(source, R.id.imgPlayMp3, "field 'imgPlayMp3' and method 'onViewClicked'");
        target.imgPlayMp3 = finder.castView(view, R.id.imgPlayMp3, "field 'imgPlayMp3'", ImageView.class);
        imgPlayMp3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.imgPhoto = finder.findRequiredViewAsType(source, R.id.img_photo, "field 'imgPhoto'", ImageView.class);
        target.imgLayout = finder.findRequiredViewAsType(source, R.id.imgLayout, "field 'imgLayout'", PercentRelativeLayout.class);
        target.tvName = finder.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.bodyLayout = finder.findRequiredViewAsType(source, R.id.bodyLayout, "field 'bodyLayout'", PercentRelativeLayout.class);
        // The field imageButtonRecord is filled from the imageButton_record id and must be a
        // ProgressButton, or castView throws.
        view = finder.findRequiredView(source, R.id.imageButton_record, "field 'imageButtonRecord' and method 'onViewClicked'");
        target.imageButtonRecord = finder.castView(view, R.id.imageButton_record, "field 'imageButtonRecord'", ProgressButton.class);
        imageButtonRecordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The shared local view is reassigned for imgPlay only after the record button has been
        // saved in imageButtonRecordView.
        view = finder.findRequiredView(source, R.id.imgPlay, "field 'imgPlay' and method 'onViewClicked'");
        target.imgPlay = finder.castView(view, R.id.imgPlay, "field 'imgPlay'", ImageView.class);
        imgPlayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // tvPlayStatu is filled from the textView_evaluate_tips id, not an id matching its name.
        target.tvPlayStatu = finder.findRequiredViewAsType(source, R.id.textView_evaluate_tips, "field 'tvPlayStatu'", TextView.class);
        target.relativeLayout1 = finder.findRequiredViewAsType(source, R.id.relativeLayout1, "field 'relativeLayout1'", PercentRelativeLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A repeated unbind throws here rather than running on cleared fields.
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

        // Removing each listener ends the hold that the view has on target through the anonymous
        // class.
        imgPlayMp3View.setOnClickListener(null);
        imgPlayMp3View = null;
        imageButtonRecordView.setOnClickListener(null);
        imageButtonRecordView = null;
        imgPlayView.setOnClickListener(null);
        imgPlayView = null;

        // Clearing target last is what makes a later unbind throw.
        this.target = null;
    }
}
