/*
 * Fills CommentTaskActivity's annotated view fields from source and attaches click listeners to
 * the back, post and share views, each forwarding to onViewClicked. Every lookup happens in the
 * constructor. A required view that is missing or of the wrong type makes the Finder throw, so no
 * field is left null. unbind clears all fields and listeners and may run only once, since a second
 * call throws.
 */
package com.zalrino.sunnytask.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.king.percent.support.PercentLinearLayout;
import com.king.percent.support.PercentRelativeLayout;
import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.widgets.Override_ListView;

public class CommentTaskActivity_ViewBinding<T extends CommentTaskActivity> implements Unbinder {
    /**
     * Non-null from construction until unbind. unbind uses null here to detect a second call.
     */
    protected T target;
    /**
     * These views are kept only so unbind can remove their click listeners.
     */
    private View backIvView;
    private View btnPostView;
    private View rightLlView;

    public CommentTaskActivity_ViewBinding(final T target, Finder finder, Object source) {
        this.target = target;
        target.titleTv = finder.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
        // back_iv is found once as a plain View and then cast, so the same instance fills the
        // field and gets the listener. The description names both uses for error messages.
        View view = finder.findRequiredView(source, R.id.back_iv, "field 'backIv' and method 'onViewClicked'");
        target.backIv = finder.castView(view, R.id.back_iv, "field 'backIv'", PercentLinearLayout.class);
        this.backIvView = view;
        // DebouncingOnClickListener ignores further clicks until the main thread re-enables it
        // after the current one, so rapid taps call onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.topBg = finder.findRequiredViewAsType(source, R.id.top_bg, "field 'topBg'", PercentRelativeLayout.class);
        target.listView = finder.findRequiredViewAsType(source, R.id.listView, "field 'listView'", Override_ListView.class);
        target.edInput = finder.findRequiredViewAsType(source, R.id.edInput, "field 'edInput'", EditText.class);
        View view2 = finder.findRequiredView(source, R.id.btnPost, "field 'btnPost' and method 'onViewClicked'");
        target.btnPost = finder.castView(view2, R.id.btnPost, "field 'btnPost'", Button.class);
        this.btnPostView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.scorllV = finder.findRequiredViewAsType(source, R.id.scorllV, "field 'scorllV'", ScrollView.class);
        target.tvTaskOreder = finder.findRequiredViewAsType(source, R.id.tvTaskOreder, "field 'tvTaskOreder'", TextView.class);
        target.imgTrumpet1 = finder.findRequiredViewAsType(source, R.id.imgTrumpet1, "field 'imgTrumpet1'", ImageView.class);
        target.listViewJZ = finder.findRequiredViewAsType(source, R.id.listViewJZ, "field 'listViewJZ'", Override_ListView.class);
        target.LayoutJZ = finder.findRequiredViewAsType(source, R.id.LayoutJZ, "field 'LayoutJZ'", PercentRelativeLayout.class);
        target.imgTrumpet2 = finder.findRequiredViewAsType(source, R.id.imgTrumpet2, "field 'imgTrumpet2'", ImageView.class);
        target.listViewDC = finder.findRequiredViewAsType(source, R.id.listViewDC, "field 'listViewDC'", Override_ListView.class);
        // The id comes from the io.vov.vitamio R class, matching the activity's annotation, and
        // the view is stored as a plain View without a cast.
        target.line3 = finder.findRequiredView(source, io.vov.vitamio.R.id.line3, "field 'line3'");
        target.tvT = finder.findRequiredViewAsType(source, R.id.tvT, "field 'tvT'", TextView.class);
        target.LayoutDC = finder.findRequiredViewAsType(source, R.id.LayoutDC, "field 'LayoutDC'", PercentLinearLayout.class);
        target.tvRating = finder.findRequiredViewAsType(source, R.id.tvRating, "field 'tvRating'", TextView.class);
        // right_ll has a click method but no field, so it is not cast and is kept only for unbind.
        View view3 = finder.findRequiredView(source, R.id.right_ll, "method 'onViewClicked'");
        this.rightLlView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    /**
     * Throws if the bindings were already cleared. Nulling the fields stops the activity holding
     * views, and removing the listeners stops the views reaching the activity through this
     * binding.
     */
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.titleTv = null;
        target.backIv = null;
        target.topBg = null;
        target.listView = null;
        target.edInput = null;
        target.btnPost = null;
        target.scorllV = null;
        target.tvTaskOreder = null;
        target.imgTrumpet1 = null;
        target.listViewJZ = null;
        target.LayoutJZ = null;
        target.imgTrumpet2 = null;
        target.listViewDC = null;
        target.line3 = null;
        target.tvT = null;
        target.LayoutDC = null;
        target.tvRating = null;
        this.backIvView.setOnClickListener(null);
        this.backIvView = null;
        this.btnPostView.setOnClickListener(null);
        this.btnPostView = null;
        this.rightLlView.setOnClickListener(null);
        this.rightLlView = null;
        // Clearing target last marks the binding as used, so a later call takes the exception
        // path.
        this.target = null;
    }
}
